package io.github.galdedex.datasource.builder;

import com.zaxxer.hikari.HikariDataSource;

import io.github.galdedex.datasource.config.DataSourceConfig;

import java.util.Objects;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds a HikariCP pool from DataSourceConfig. The URL starts as config.url() and the driver as
 * the PostgreSQL driver, until a setter overrides them.
 */
public class DefaultDataSourceBuilder implements DataSourceBuilder {

  private static final Logger logger = LogManager.getLogger();
  private final DataSourceConfig dataSourceConfig;
  private String driverClassName = "org.postgresql.Driver";
  private String jdbcUrl;

  public DefaultDataSourceBuilder(DataSourceConfig dataSourceConfig) {
    this.dataSourceConfig = Objects.requireNonNull(dataSourceConfig);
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

  @Override
  public DataSource build() {
    // HikariDataSource is both the settings object and the pool, so it is returned directly. With
    // the no-arg constructor the pool starts on the first getConnection, not here.
    final var hikariConfig = new HikariDataSource();
    final var user = dataSourceConfig.username();

    hikariConfig.setDriverClassName(driverClassName);
    hikariConfig.setUsername(user);
    hikariConfig.setPassword(dataSourceConfig.password());
    hikariConfig.setMaximumPoolSize(dataSourceConfig.maxPoolSize());
    hikariConfig.setMinimumIdle(dataSourceConfig.minimumIdle());
    hikariConfig.setIdleTimeout(dataSourceConfig.maxIdleTime());
    hikariConfig.setMaxLifetime(dataSourceConfig.maxLifeTime());
    hikariConfig.setConnectionTimeout(dataSourceConfig.connectionTimeout());
    hikariConfig.setLeakDetectionThreshold(dataSourceConfig.leakDetectionThreshold());
    // These three go to the JDBC driver as data source properties, not Hikari settings.
    hikariConfig.addDataSourceProperty("cachePrepStmt", dataSourceConfig.cachePrepStmt());
    hikariConfig.addDataSourceProperty("prepStmtCacheSize", dataSourceConfig.prepStmtCacheSize());
    hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", dataSourceConfig.prepStmtCacheSqlLimit());
    hikariConfig.setJdbcUrl(jdbcUrl);

    // Only the URL and user name are logged; the password is kept out of the log.
    logger.info("Creating a connection pool for \"{}\", user \"{}\"...", jdbcUrl, user);
    return hikariConfig;
  }
}
