/*
 * Exercises DefaultJooqBuilder against the local PostgreSQL. It covers the default listeners for
 * slow queries and per-type counts, caller providers added beside them, mapping of schema "app" to
 * "public", the SQL dialect setting, record listeners, and drawing connections from a given
 * DataSource builder. LogCapture collects log lines so the listeners' output can be asserted.
 */
package io.github.galdedex.jooq.builder;

import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.name;
import static org.jooq.impl.DSL.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galdedex.datasource.builder.DefaultDataSourceBuilder;
import io.github.galdedex.example.Example.Settings;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jooq.ExecuteContext;
import org.jooq.ExecuteListener;
import org.jooq.Field;
import org.jooq.RecordContext;
import org.jooq.RecordListener;
import org.jooq.SQLDialect;
import org.jooq.Table;
import org.jooq.impl.DefaultExecuteListenerProvider;
import org.jooq.impl.SQLDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DefaultJooqBuilderTest {

    private static final Settings SETTINGS = Settings.local(Optional.empty());
    /**
     * Named in schema "app", which the built DSLContext maps to "public", so in the database this
     * is public.builder_item.
     */
    private static final Table<?> ITEM = table(name("app", "builder_item"));
    private static final Field<Integer> ID = field(name("id"), SQLDataType.INTEGER);

    @BeforeAll
    static void createTable() {
        final var dsl = DefaultJooqBuilder.of(SETTINGS).build();
        dsl.createTableIfNotExists(ITEM).column(ID).execute();
        dsl.truncate(ITEM).execute();
    }

    @Test
    void defaultProvidersLogSlowQueriesAndCountsPerType() {
        try (var log = new LogCapture()) {
            final var dsl = DefaultJooqBuilder.of(SETTINGS).withDefaultProviders().build();
            // pg_sleep(0.6) holds the query for about 600 ms. The test expects this query, and
            // neither of the next two, to pass the slow-query threshold, giving exactly one
            // warning.
            dsl.select(field("pg_sleep(0.6)")).fetch();
            dsl.selectOne().fetch();
            dsl.insertInto(ITEM, ID).values(1).execute();

            final var slow = log.lines.stream().filter(line -> line.startsWith("WARN Slow query took")).toList();
            assertEquals(1, slow.size(), log.lines::toString);
            assertTrue(slow.get(0).contains("pg_sleep(0.6)"), slow::toString);
            // The two selects are READ and the insert is WRITE. The exact running counts 2 and 1
            // assume the counting listener starts at zero for this DSLContext.
            assertTrue(log.lines.contains("INFO READ statements executed: 2"), log.lines::toString);
            assertTrue(log.lines.contains("INFO WRITE statements executed: 1"), log.lines::toString);
        }
    }

    @Test
    void callerProvidersComeWithTheDefaults() {
        final List<String> seen = new CopyOnWriteArrayList<>();
        final ExecuteListener caller = new ExecuteListener() {
            @Override
            public void executeStart(ExecuteContext ctx) {
                seen.add(ctx.sql());
            }
        };
        try (var log = new LogCapture()) {
            final var dsl = DefaultJooqBuilder.of(SETTINGS)
                    .withProviders(DefaultExecuteListenerProvider.providers(caller))
                    .build();
            dsl.select(field("pg_sleep(0.6)")).fetch();

            assertEquals(1, seen.size());
            assertTrue(seen.get(0).contains("pg_sleep(0.6)"), seen::toString);
            assertTrue(log.lines.contains("INFO READ statements executed: 1"), log.lines::toString);
            assertTrue(log.lines.stream().anyMatch(line -> line.startsWith("WARN Slow query took")),
                    log.lines::toString);
        }
    }

    @Test
    void rendersTheInputSchemaAsTheOutputOneAndReachesIt() {
        final var dsl = DefaultJooqBuilder.of(SETTINGS).build();

        assertEquals(1, dsl.selectOne().fetchOne(0, Integer.class));
        // render only produces the SQL, so it shows the schema mapping without touching the
        // database.
        assertTrue(dsl.render(dsl.selectFrom(ITEM)).contains("\"public\".\"builder_item\""));
        dsl.insertInto(ITEM, ID).values(2).execute();
        // Queries the table by its "public" name directly. The count is 1 because id 2 is inserted
        // only here after the truncate.
        assertEquals(1, dsl.fetchCount(table(name("public", "builder_item")), ID.eq(2)));
    }

    @Test
    void sqlDialectChangesTheRenderedSql() {
        final var dsl = DefaultJooqBuilder.of(SETTINGS).withSqlDialect(SQLDialect.MYSQL).build();

        // MySQL quotes names with backticks, and the schema mapping still applies under that
        // dialect.
        assertTrue(dsl.render(dsl.selectFrom(ITEM)).contains("`public`.`builder_item`"));
    }

    @Test
    void recordListenersSeeLoadedRecords() {
        final List<Object> loaded = new CopyOnWriteArrayList<>();
        final RecordListener listener = new RecordListener() {
            @Override
            public void loadEnd(RecordContext ctx) {
                loaded.add(ctx.record().get(0));
            }
        };
        final var dsl = DefaultJooqBuilder.of(SETTINGS).withRecordListeners(listener).build();
        // The database computes 41 + 1, and loadEnd runs once for the single fetched record,
        // giving [42].
        dsl.select(field("41 + 1", Integer.class)).fetch();

        assertEquals(List.of(42), loaded);
    }

    @Test
    void drawsThePoolFromTheBuilderGiven() {
        // PostgreSQL's driver sends ApplicationName as the session's application_name, which
        // current_setting reads back. This proves the connection came from this builder and not
        // from the settings alone.
        final var builder = new DefaultDataSourceBuilder(SETTINGS)
                .withJDBCUrl(SETTINGS.url() + "?ApplicationName=given");
        final var dsl = DefaultJooqBuilder.of(SETTINGS, builder).build();

        assertEquals("given", dsl.fetchValue("select current_setting('application_name')"));
    }
}
