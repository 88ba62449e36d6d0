/*
 * Checks the six converters in this package. Null passes through each both ways, and each keeps
 * its own value rule: decimal form of doubles, byte-to-boolean mapping, copying of dates, wrapping
 * of unsigned ints, and epoch millis in the default zone.
 */
package io.github.galdedex.jooq.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Date;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.jooq.Converter;
import org.jooq.types.UInteger;
import org.junit.jupiter.api.Test;

class ConvertersTest {

  @Test
  void nullStaysNullBothWays() {
    for (Converter<?, ?> converter : List.of(new BigDecimalConverter(), new BooleanConverter(),
        new DateConverter(), new IntegerConverter(), new LocalDateConverter(),
        new MillisToLocalDateTimeConverter())) {
      // The cast to Converter<Object, Object> lets one loop call from and to with null on
      // converters of differing types.
      assertNull(((Converter<Object, Object>) converter).from(null), converter::toString);
      assertNull(((Converter<Object, Object>) converter).to(null), converter::toString);
    }
  }

  @Test
  void bigDecimalKeepsTheShortestDecimal() {
    final var converter = new BigDecimalConverter();

    // BigDecimal equality also compares scale, so the result must be exactly "0.1" with scale 1,
    // not the long binary expansion of the double 0.1.
    assertEquals(new BigDecimal("0.1"), converter.from(0.1));
    assertEquals(0.1, converter.to(new BigDecimal("0.1")));
  }

  @Test
  void onlyOneReadsAsTrue() {
    final var converter = new BooleanConverter();

    assertEquals(true, converter.from((byte) 1));
    assertEquals(false, converter.from((byte) 0));
    // Any byte other than 1, such as 2, reads as false, while writing gives only 1 or 0.
    assertEquals(false, converter.from((byte) 2));
    assertEquals((byte) 1, converter.to(true));
    assertEquals((byte) 0, converter.to(false));
  }

  @Test
  void dateIsCopiedBothWays() {
    final var converter = new DateConverter();
    final var date = Date.valueOf("2026-12-17");

    assertEquals(date, converter.from(date));
    // assertNotSame requires a new Date each way, so changing the result cannot alter the input.
    assertNotSame(date, converter.from(date));
    assertEquals(date, converter.to(date));
    assertNotSame(date, converter.to(date));
  }

  @Test
  void unsignedIntegersAboveIntRangeWrap() {
    final var converter = new IntegerConverter();

    assertEquals(7, converter.from(UInteger.valueOf(7)));
    // 4294967295 is the largest unsigned 32-bit value, and its bits read as an int give -1.
    assertEquals(-1, converter.from(UInteger.valueOf(4294967295L)));
    assertEquals(UInteger.valueOf(7), converter.to(7));
  }

  @Test
  void localDateKeepsTheDateFields() {
    final var converter = new LocalDateConverter();

    assertEquals(LocalDate.of(2026, 12, 17), converter.from(Date.valueOf("2026-12-17")));
    assertEquals(Date.valueOf("2026-12-17"), converter.to(LocalDate.of(2026, 12, 17)));
  }

  @Test
  void epochMillisRoundTripInTheDefaultZone() {
    final var converter = new MillisToLocalDateTimeConverter();
    final var time = LocalDateTime.of(2026, 12, 17, 10, 30, 15, 123_000_000);
    // The expected millis are computed in the system default zone, so the test holds in any zone.
    // The time has whole milliseconds, so the round trip can come back equal.
    final var millis = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    assertEquals(millis, converter.to(time));
    assertEquals(time, converter.from(millis));
  }
}
