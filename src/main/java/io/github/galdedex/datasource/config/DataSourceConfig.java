/*
 * Supplies connection and pool settings that DefaultDataSourceBuilder copies into HikariCP, plus
 * the trace flag read by TraceableDataSourceBuilder.
 */
package io.github.galdedex.datasource.config;

import java.util.Optional;

public interface DataSourceConfig {

  String url();

  String username();

  String password();

  int maxPoolSize();

  int minimumIdle();

  int maxIdleTime();

  long connectionTimeout();

  boolean cachePrepStmt();

  int prepStmtCacheSize();

  int prepStmtCacheSqlLimit();

  long leakDetectionThreshold();

  long maxLifeTime();

  /**
   * TraceableDataSourceBuilder treats an empty value as false.
   */
  Optional<Boolean> shouldTrace();
}
