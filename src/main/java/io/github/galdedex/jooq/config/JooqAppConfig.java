/*
 * Adds to the data source settings the two schema names that DefaultJooqBuilder maps at render
 * time.
 */
package io.github.galdedex.jooq.config;

import io.github.galdedex.datasource.config.DataSourceConfig;

public interface JooqAppConfig extends DataSourceConfig {

  String inputSchema();

  String outputSchema();
}
