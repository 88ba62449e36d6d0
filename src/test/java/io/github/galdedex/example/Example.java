package io.github.galdedex.example;

import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.name;
import static org.jooq.impl.DSL.table;

import io.github.galdedex.jooq.builder.DefaultJooqBuilder;
import io.github.galdedex.jooq.config.JooqAppConfig;
import io.github.galdedex.jooq.converter.BigDecimalConverter;

import java.math.BigDecimal;
import java.util.Optional;

import org.jooq.impl.SQLDataType;

/**
 * Builds a DSLContext over the local PostgreSQL as a caller would, writes a few rows to a table
 * named in the input schema "app" (rendered as "public") and prints them back.
 */
public class Example {

    /**
     * The caller's settings: each component answers the JooqAppConfig method of its name.
     */
    public record Settings(String url, String username, String password, int maxPoolSize,
            int minimumIdle, int maxIdleTime, long connectionTimeout, boolean cachePrepStmt,
            int prepStmtCacheSize, int prepStmtCacheSqlLimit, long leakDetectionThreshold,
            long maxLifeTime, Optional<Boolean> shouldTrace, String inputSchema,
            String outputSchema) implements JooqAppConfig {

        public static Settings local(Optional<Boolean> shouldTrace) {
            return new Settings("jdbc:postgresql://127.0.0.1:5432/backend", "backend", "backend", 4, 1,
                    60_000, 5_000, true, 250, 2048, 0, 1_800_000, shouldTrace, "app", "public");
        }
    }

    public static void main(String[] args) {
        final var dsl = DefaultJooqBuilder.of(Settings.local(Optional.empty()))
                .withDefaultProviders()
                .build();
        final var item = table(name("app", "example_item"));
        final var id = field(name("id"), SQLDataType.INTEGER);
        final var price = field(name("price"),
                SQLDataType.DOUBLE.asConvertedDataType(new BigDecimalConverter()));

        dsl.dropTableIfExists(item).execute();
        dsl.createTable(item).columns(id, price).execute();
        dsl.insertInto(item, id, price)
                .values(1, new BigDecimal("0.1"))
                .values(2, new BigDecimal("2.5"))
                .execute();
        System.out.println(dsl.select(id, price).from(item).orderBy(id).fetch());
    }
}
