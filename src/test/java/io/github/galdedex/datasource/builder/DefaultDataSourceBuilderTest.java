/*
 * Checks that DefaultDataSourceBuilder turns the local Settings into a Hikari pool whose options
 * mirror each setting and that the pool answers a query. It also checks that the URL and driver
 * setters override the settings. Both tests need the PostgreSQL at the local URL.
 */
package io.github.galdedex.datasource.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaxxer.hikari.HikariDataSource;

import io.github.galdedex.example.Example.Settings;

import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DefaultDataSourceBuilderTest {

  private static final Settings SETTINGS = Settings.local(Optional.empty());

  @Test
  void buildsAPoolFromTheConfigThatAnswersQueries() throws Exception {
    // The pool, the connection and the result set share one try, so they close in reverse order
    // with the pool last.
    try (var pool = (HikariDataSource) new DefaultDataSourceBuilder(SETTINGS).build();
        var connection = pool.getConnection();
        var result = connection.createStatement().executeQuery("select 1")) {
      // The expected properties hold Boolean and Integer objects, as Settings.local gives them.
      // Properties equality compares values with equals, so a string such as "250" would not
      // match.
      final var properties = new Properties();
      properties.put("cachePrepStmt", true);
      properties.put("prepStmtCacheSize", 250);
      properties.put("prepStmtCacheSqlLimit", 2048);

      assertEquals(SETTINGS.url(), pool.getJdbcUrl());
      assertEquals("org.postgresql.Driver", pool.getDriverClassName());
      assertEquals("backend", pool.getUsername());
      // Each expected number is the Settings.local component of the same meaning, e.g. maxIdleTime
      // 60_000 as the idle timeout.
      assertEquals(4, pool.getMaximumPoolSize());
      assertEquals(1, pool.getMinimumIdle());
      assertEquals(60_000, pool.getIdleTimeout());
      assertEquals(1_800_000, pool.getMaxLifetime());
      assertEquals(5_000, pool.getConnectionTimeout());
      assertEquals(0, pool.getLeakDetectionThreshold());
      assertEquals(properties, pool.getDataSourceProperties());
      result.next();
      assertEquals(1, result.getInt(1));
    }
  }

  @Test
  void settersOverrideTheUrlAndDriver() {
    // The added parameter makes this URL differ from the settings one, so the assertion shows that
    // the setter won.
    final var url = SETTINGS.url() + "?ApplicationName=set";
    try (var pool = (HikariDataSource) new DefaultDataSourceBuilder(SETTINGS)
        .withJDBCUrl(url)
        .withDriverClassName("io.opentracing.contrib.jdbc.TracingDriver")
        .build()) {
      assertEquals(url, pool.getJdbcUrl());
      assertEquals("io.opentracing.contrib.jdbc.TracingDriver", pool.getDriverClassName());
    }
  }
}
