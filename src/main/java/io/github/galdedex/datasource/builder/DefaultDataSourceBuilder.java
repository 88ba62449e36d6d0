/*
 * Builds a HikariCP connection pool from a DataSourceConfig, letting callers override the JDBC URL
 * and driver class before build(). The pool, timeout and statement-cache settings are read from
 * the config at build time, while the URL and driver live in mutable fields that the with-methods
 * overwrite.
 */
package io.github.galdedex.datasource.builder;

import com.zaxxer.hikari.HikariDataSource;

import io.github.galdedex.datasource.config.DataSourceConfig;

import java.util.Objects;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultDataSourceBuilder implements DataSourceBuilder {

  private static final Logger logger = LogManager.getLogger();
  private final DataSourceConfig dataSourceConfig;
  /**
   * The PostgreSQL JDBC driver is used until withDriverClassName replaces it.
   */
  private String driverClassName = "org.postgresql.Driver";
  private String jdbcUrl;

  public DefaultDataSourceBuilder(DataSourceConfig dataSourceConfig) {
    this.dataSourceConfig = Objects.requireNonNull(dataSourceConfig);
    // The config URL is only the starting value; withJDBCUrl may later replace it with any string,
    // including null.
    this.jdbcUrl = dataSourceConfig.url();
  }

  @Override
  public DefaultDataSourceBuilder withJDBCUrl(String jdbcUrl) {
    this.jdbcUrl = jdbcUrl;
    return this;
  }

  @Override
  public DefaultDataSourceBuilder withDriverClassName(String driverClassName) {
    this.driverClassName = driverClassName;
    return this;
  }

  /**
   * Each call creates a new HikariDataSource, so two calls yield two independent pools.
   */
  @Override
  public DataSource build() {
    final var dataSource = new HikariDataSource();
    final var user = dataSourceConfig.username();

    dataSource.setDriverClassName(driverClassName);
    dataSource.setUsername(user);
    dataSource.setPassword(dataSourceConfig.password());
    dataSource.setMaximumPoolSize(dataSourceConfig.maxPoolSize());
    dataSource.setMinimumIdle(dataSourceConfig.minimumIdle());
    dataSource.setIdleTimeout(dataSourceConfig.maxIdleTime());
    dataSource.setMaxLifetime(dataSourceConfig.maxLifeTime());
    dataSource.setConnectionTimeout(dataSourceConfig.connectionTimeout());
    dataSource.setLeakDetectionThreshold(dataSourceConfig.leakDetectionThreshold());
    // The three prepared-statement cache values are handed to the underlying driver as data source
    // properties rather than set as pool options, so the driver named by driverClassName
    // interprets them.
    dataSource.addDataSourceProperty("cachePrepStmt", dataSourceConfig.cachePrepStmt());
    dataSource.addDataSourceProperty("prepStmtCacheSize", dataSourceConfig.prepStmtCacheSize());
    dataSource.addDataSourceProperty("prepStmtCacheSqlLimit", dataSourceConfig.prepStmtCacheSqlLimit());
    dataSource.setJdbcUrl(jdbcUrl);

    // Only the URL and user name are logged, not the password.
    logger.info("Creating a connection pool for \"{}\", user \"{}\"...", jdbcUrl, user);
    return dataSource;
  }
}
