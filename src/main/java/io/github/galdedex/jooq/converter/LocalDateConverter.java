/*
 * Converts java.sql.Date columns to LocalDate and back, with null kept as null.
 */
package io.github.galdedex.jooq.converter;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Objects;

import org.jooq.Converter;

public class LocalDateConverter implements Converter<Date, LocalDate> {

  @Override
  public LocalDate from(Date databaseObject) {
    // toLocalDate and Date.valueOf both work on year, month and day, so the calendar day is kept
    // and there is no time part to carry.
    return Objects.isNull(databaseObject) ? null : databaseObject.toLocalDate();
  }

  @Override
  public Date to(LocalDate userObject) {
    return Objects.isNull(userObject) ? null : Date.valueOf(userObject);
  }

  @Override
  public Class<Date> fromType() {
    return Date.class;
  }

  @Override
  public Class<LocalDate> toType() {
    return LocalDate.class;
  }
}
