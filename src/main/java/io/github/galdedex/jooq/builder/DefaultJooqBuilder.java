/*
 * Assembles a jOOQ DSLContext: build() obtains a data source from the DataSourceBuilder, wraps it
 * in a connection provider, and derives a configuration with the chosen dialect, listener
 * providers, record listeners and schema-mapping settings. The with-methods only store values, so
 * they can be called in any order before build(). Each build() call runs dataSourceBuilder.build()
 * again, which with the builders shown opens a new Hikari pool for every DSLContext.
 */
package io.github.galdedex.jooq.builder;

import io.github.galdedex.datasource.builder.DataSourceBuilder;
import io.github.galdedex.datasource.builder.TraceableDataSourceBuilder;
import io.github.galdedex.jooq.config.JooqAppConfig;
import io.github.galdedex.jooq.listener.JooqSlowQueryListener;
import io.github.galdedex.jooq.listener.StatisticsListener;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.jooq.Configuration;
import org.jooq.ConnectionProvider;
import org.jooq.DSLContext;
import org.jooq.ExecuteListenerProvider;
import org.jooq.RecordListener;
import org.jooq.RecordListenerProvider;
import org.jooq.SQLDialect;
import org.jooq.conf.MappedSchema;
import org.jooq.conf.RenderMapping;
import org.jooq.conf.Settings;
import org.jooq.impl.DataSourceConnectionProvider;
import org.jooq.impl.DefaultConfiguration;
import org.jooq.impl.DefaultDSLContext;
import org.jooq.impl.DefaultExecuteListenerProvider;
import org.jooq.impl.DefaultRecordListenerProvider;

public class DefaultJooqBuilder {

    /**
     * Threshold in milliseconds that defaultProviders() passes to JooqSlowQueryListener.
     */
    private static final long SLOW_QUERY_THRESHOLD_MILLIS = 500;
    private final JooqAppConfig jooqAppConfig;
    private final DataSourceBuilder dataSourceBuilder;
    private SQLDialect sqlDialect = SQLDialect.POSTGRES;
    /**
     * Stays null until withProviders or withDefaultProviders runs; each of those replaces the
     * previous array rather than extending it.
     */
    private ExecuteListenerProvider[] providers;
    private RecordListenerProvider[] recordListenerProviders;

    private DefaultJooqBuilder(JooqAppConfig jooqAppConfig) {
        this.jooqAppConfig = jooqAppConfig;
        // JooqAppConfig extends DataSourceConfig, so one config feeds both the schema mapping and
        // the traceable data source.
        this.dataSourceBuilder = new TraceableDataSourceBuilder(jooqAppConfig);
    }

    private DefaultJooqBuilder(JooqAppConfig jooqAppConfig, DataSourceBuilder dataSourceBuilder) {
        this.jooqAppConfig = jooqAppConfig;
        this.dataSourceBuilder = dataSourceBuilder;
    }

    public static DefaultJooqBuilder of(JooqAppConfig jooqAppConfig) {
        return new DefaultJooqBuilder(jooqAppConfig);
    }

    public static DefaultJooqBuilder of(JooqAppConfig jooqAppConfig, DataSourceBuilder dataSourceBuilder) {
        return new DefaultJooqBuilder(jooqAppConfig, dataSourceBuilder);
    }

    public DefaultJooqBuilder withSqlDialect(SQLDialect sqlDialect) {
        this.sqlDialect = sqlDialect;
        return this;
    }

    public DefaultJooqBuilder withProviders(ExecuteListenerProvider... providers) {
        // Caller providers come first, followed by the two defaults; passing one provider yields
        // an array of three, and a call with no arguments still installs the defaults.
        this.providers = Stream.concat(Stream.of(providers), Stream.of(defaultProviders()))
                .collect(Collectors.toList())
                .toArray(new ExecuteListenerProvider[0]);
        return this;
    }

    public DefaultJooqBuilder withRecordListeners(RecordListener... recordListeners) {
        // Replaces any earlier record listener providers with one provider per listener given.
        this.recordListenerProviders = DefaultRecordListenerProvider.providers(recordListeners);
        return this;
    }

    public DefaultJooqBuilder withDefaultProviders() {
        this.providers = defaultProviders();
        return this;
    }

    public DSLContext build() {
        return new DefaultDSLContext(jooqConfig());
    }

    private DataSource dataSource() {
        return dataSourceBuilder.build();
    }

    private Configuration jooqConfig() {
        // Renders references to the input schema under the output schema's name, and pretty-prints
        // the generated SQL.
        final Settings settings = new Settings()
                .withRenderMapping(
                        new RenderMapping().withSchemata(
                                new MappedSchema()
                                        .withInput(jooqAppConfig.inputSchema())
                                        .withOutput(jooqAppConfig.outputSchema())))
                .withRenderFormatted(Boolean.TRUE);
        // Each derive returns a new configuration, so only the end of the chain carries every
        // setting; the data source is built here, when connectionProvider() runs.
        return new DefaultConfiguration()
                .derive(connectionProvider())
                .derive(providers)
                .derive(sqlDialect)
                .derive(settings)
                .derive(recordListenerProviders);
    }

    private ConnectionProvider connectionProvider() {
        return new DataSourceConnectionProvider(dataSource());
    }

    private ExecuteListenerProvider[] defaultProviders() {
        // New listener instances are made on each call, so separate builds never hold the same
        // listener objects.
        return DefaultExecuteListenerProvider.providers(
                new StatisticsListener(),
                new JooqSlowQueryListener(SLOW_QUERY_THRESHOLD_MILLIS)
        );
    }
}
