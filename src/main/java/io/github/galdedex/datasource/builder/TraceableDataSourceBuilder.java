/*
 * Wraps a DefaultDataSourceBuilder made from the same config and, when the config's shouldTrace
 * flag is true, rewrites the URL and switches the driver so JDBC calls pass through the
 * OpenTracing JDBC driver. build() hands its final URL to the delegate last, so any URL the
 * delegate held before is overwritten.
 */
package io.github.galdedex.datasource.builder;

import io.github.galdedex.datasource.config.DataSourceConfig;

import java.util.Objects;

import javax.sql.DataSource;

public class TraceableDataSourceBuilder implements DataSourceBuilder {

  private final DataSourceConfig dataSourceConfig;
  private final DataSourceBuilder delegate;
  private String jdbcUrl;

  public TraceableDataSourceBuilder(DataSourceConfig dataSourceConfig) {
    this.dataSourceConfig = Objects.requireNonNull(dataSourceConfig);
    this.jdbcUrl = dataSourceConfig.url();
    this.delegate = new DefaultDataSourceBuilder(dataSourceConfig);
  }

  @Override
  public DataSourceBuilder withJDBCUrl(String jdbcUrl) {
    this.jdbcUrl = jdbcUrl;
    delegate.withJDBCUrl(jdbcUrl);
    return this;
  }

  @Override
  public DataSourceBuilder withDriverClassName(String driverClassName) {
    // Always throws, because build() chooses the driver itself.
    throw new UnsupportedOperationException("Driver class name couldn't be changed for Traceable Data Source");
  }

  @Override
  public DataSource build() {
    // The rewrite works on a copy, so every build starts from the URL that was set.
    var jdbcUrl = this.jdbcUrl;
    // An empty shouldTrace counts as false, and a null URL skips the rewrite.
    if (dataSourceConfig.shouldTrace().orElse(false) && jdbcUrl != null) {
      delegate.withDriverClassName("io.opentracing.contrib.jdbc.TracingDriver");

      jdbcUrl = jdbcUrl.replaceFirst("jdbc:", "jdbc:tracing:");
      if (jdbcUrl.contains("?")) {
        jdbcUrl = jdbcUrl.concat("&traceWithActiveSpanOnly=true");
      } else {
        jdbcUrl = jdbcUrl.concat("?traceWithActiveSpanOnly=true");
      }
    }
    return delegate
        .withJDBCUrl(jdbcUrl)
        .build();
  }
}
