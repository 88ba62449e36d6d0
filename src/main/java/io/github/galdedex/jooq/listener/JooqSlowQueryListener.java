package io.github.galdedex.jooq.listener;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jooq.ExecuteContext;
import org.jooq.ExecuteListener;

/**
 * Logs a warning with the elapsed time and the SQL of each execution that takes longer than the
 * threshold. The start time is kept in the ExecuteContext, so concurrent queries are timed apart.
 */
public class JooqSlowQueryListener implements ExecuteListener {

    private static final Logger logger = LogManager.getLogger();
    private static final String START_NANOS = JooqSlowQueryListener.class.getName() + ".start";
    private final long thresholdMillis;

    public JooqSlowQueryListener(long thresholdMillis) {
        this.thresholdMillis = thresholdMillis;
    }

    @Override
    public void executeStart(ExecuteContext ctx) {
        ctx.data(START_NANOS, System.nanoTime());
    }

    @Override
    public void executeEnd(ExecuteContext ctx) {
        final var start = (Long) ctx.data(START_NANOS);
        final var elapsedMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        if (elapsedMillis > thresholdMillis) {
            logger.warn("Slow query took {} ms: {}", elapsedMillis, ctx.sql());
        }
    }
}
