/*
 * Converts a Byte column to Boolean and back, with null kept as null.
 */
package io.github.galdedex.jooq.converter;

import java.util.Objects;

import org.jooq.Converter;

public class BooleanConverter implements Converter<Byte, Boolean> {

  @Override
  public Boolean from(Byte databaseObject) {
    // Only 1 reads as true, so 0, 2 and -1 all read as false, while writes produce only 0 or 1.
    return Objects.isNull(databaseObject) ? null : databaseObject == 1;
  }

  @Override
  public Byte to(Boolean userObject) {
    return userObject == null ? null : userObject ? (byte) 1 : (byte) 0;
  }

  @Override
  public Class<Byte> fromType() {
    return Byte.class;
  }

  @Override
  public Class<Boolean> toType() {
    return Boolean.class;
  }
}
