/*
 * Passes java.sql.Date values through in both directions, with null kept as null.
 */
package io.github.galdedex.jooq.converter;

import java.sql.Date;
import java.util.Objects;

import org.jooq.Converter;

public class DateConverter implements Converter<Date, Date> {

  @Override
  public Date from(Date databaseObject) {
    // A new Date with the same millisecond value is returned each way, so changing the result
    // leaves the source object untouched.
    return Objects.isNull(databaseObject) ? null : new Date(databaseObject.getTime());
  }

  @Override
  public Date to(Date userObject) {
    return Objects.isNull(userObject) ? null : new Date(userObject.getTime());
  }

  @Override
  public Class<Date> fromType() {
    return Date.class;
  }

  @Override
  public Class<Date> toType() {
    return Date.class;
  }
}
