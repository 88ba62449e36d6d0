/*
 * Fluent contract for setting a JDBC URL and driver class name, then building a DataSource.
 */
package io.github.galdedex.datasource.builder;

import javax.sql.DataSource;

public interface DataSourceBuilder {

  DataSourceBuilder withJDBCUrl(String jdbcUrl);

  DataSourceBuilder withDriverClassName(String driverClassName);

  DataSource build();
}
