/*
 * Converts jOOQ's unsigned UInteger to a signed Integer and back, with null kept as null.
 */
package io.github.galdedex.jooq.converter;

import java.util.Objects;

import org.jooq.Converter;
import org.jooq.types.UInteger;

public class IntegerConverter implements Converter<UInteger, Integer> {

  @Override
  public Integer from(UInteger databaseObject) {
    // Values within the signed int range, such as 42, come through unchanged in both directions.
    return Objects.isNull(databaseObject) ? null : databaseObject.intValue();
  }

  @Override
  public UInteger to(Integer userObject) {
    return Objects.isNull(userObject) ? null : UInteger.valueOf(userObject);
  }

  @Override
  public Class<UInteger> fromType() {
    return UInteger.class;
  }

  @Override
  public Class<Integer> toType() {
    return Integer.class;
  }
}
