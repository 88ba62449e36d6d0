/*
 * Checks TraceableDataSourceBuilder. With shouldTrace true, each build swaps in the tracing driver
 * and rewrites the PostgreSQL URL to its tracing form with traceWithActiveSpanOnly=true. With
 * false or absent, the driver and URL stay, and setting the driver is always refused.
 */
package io.github.galdedex.datasource.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaxxer.hikari.HikariDataSource;

import io.github.galdedex.example.Example.Settings;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class TraceableDataSourceBuilderTest {

  private static final String URL = "jdbc:postgresql://127.0.0.1:5432/backend";
  private static final String TRACED = "jdbc:tracing:postgresql://127.0.0.1:5432/backend";
  private static final String TRACING_DRIVER = "io.opentracing.contrib.jdbc.TracingDriver";

  @Test
  void tracingSwitchesTheDriverAndRewritesTheUrlOnEveryBuild() throws Exception {
    // Two builds from the same builder must give the same URL, so a rewrite is never applied on
    // top of an earlier one.
    final var builder = new TraceableDataSourceBuilder(Settings.local(Optional.of(true)));
    try (var first = (HikariDataSource) builder.build();
        var second = (HikariDataSource) builder.build();
        var connection = second.getConnection();
        var result = connection.createStatement().executeQuery("select 1")) {
      assertEquals(TRACING_DRIVER, first.getDriverClassName());
      assertEquals(TRACED + "?traceWithActiveSpanOnly=true", first.getJdbcUrl());
      assertEquals(TRACING_DRIVER, second.getDriverClassName());
      assertEquals(TRACED + "?traceWithActiveSpanOnly=true", second.getJdbcUrl());
      result.next();
      assertEquals(1, result.getInt(1));
    }
    // When the URL already has a query string, the flag is joined with "&" rather than a second
    // "?".
    try (var withParameters = (HikariDataSource) builder.withJDBCUrl(URL + "?ApplicationName=t").build()) {
      assertEquals(TRACED + "?ApplicationName=t&traceWithActiveSpanOnly=true", withParameters.getJdbcUrl());
    }
  }

  @Test
  void withoutTracingTheUrlAndDriverStay() {
    // Optional.of(false) and Optional.empty() must both behave as no tracing.
    for (var shouldTrace : new Optional[] {Optional.of(false), Optional.empty()}) {
      try (var pool = (HikariDataSource) new TraceableDataSourceBuilder(Settings.local(shouldTrace)).build()) {
        assertEquals("org.postgresql.Driver", pool.getDriverClassName());
        assertEquals(URL, pool.getJdbcUrl());
      }
    }
  }

  @Test
  void driverClassNameCannotBeChanged() {
    final var builder = new TraceableDataSourceBuilder(Settings.local(Optional.empty()));

    // The driver follows from shouldTrace, so the builder rejects any explicit driver, even the
    // default one.
    assertThrows(UnsupportedOperationException.class, () -> builder.withDriverClassName("org.postgresql.Driver"));
  }
}
