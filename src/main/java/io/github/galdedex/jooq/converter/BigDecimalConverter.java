/*
 * Converts database Double values to BigDecimal and back, with null passing through as null.
 */
package io.github.galdedex.jooq.converter;

import java.math.BigDecimal;
import java.util.Objects;

import org.jooq.Converter;

public class BigDecimalConverter implements Converter<Double, BigDecimal> {

  @Override
  public BigDecimal from(Double databaseObject) {
    // BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 becomes 0.1
    // rather than the long binary expansion.
    return Objects.isNull(databaseObject) ? null : BigDecimal.valueOf(databaseObject);
  }

  @Override
  public Double to(BigDecimal userObject) {
    return Objects.isNull(userObject) ? null : userObject.doubleValue();
  }

  @Override
  public Class<Double> fromType() {
    return Double.class;
  }

  @Override
  public Class<BigDecimal> toType() {
    return BigDecimal.class;
  }
}
