/*
 * Stores LocalDateTime values as epoch milliseconds, converting through the JVM's default time
 * zone in both directions.
 */
package io.github.galdedex.jooq.converter;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Objects;
import java.util.TimeZone;

import org.jooq.Converter;

public class MillisToLocalDateTimeConverter implements Converter<Long, LocalDateTime> {

    @Override
    public LocalDateTime from(Long databaseObject) {
        if (Objects.isNull(databaseObject)) {
            return null;
        }
        // With the default zone at UTC, 0 reads as midnight of the epoch day and 3600000 as one
        // o'clock that day; in a zone one hour ahead, each reads an hour later.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(databaseObject),
                TimeZone.getDefault().toZoneId());
    }

    @Override
    public Long to(LocalDateTime userObject) {
        if (Objects.isNull(userObject)) {
            return null;
        }
        // Writing must use the same default zone as reading for a round trip to return the
        // original value, and toEpochMilli drops anything finer than a millisecond.
        return userObject.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Override
    public Class<Long> fromType() {
        return Long.class;
    }

    @Override
    public Class<LocalDateTime> toType() {
        return LocalDateTime.class;
    }
}
