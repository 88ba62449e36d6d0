package io.github.galdedex.jooq.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jooq.ExecuteContext;
import org.jooq.ExecuteListener;
import org.jooq.ExecuteType;

/**
 * Counts the statements executed through its DSLContext per ExecuteType and logs the running
 * count of that type as each one runs.
 */
public class StatisticsListener implements ExecuteListener {

    private static final Logger logger = LogManager.getLogger();
    private final Map<ExecuteType, AtomicLong> counts = new ConcurrentHashMap<>();

    @Override
    public void executeStart(ExecuteContext ctx) {
        final var type = ctx.type();
        final var count = counts.computeIfAbsent(type, key -> new AtomicLong()).incrementAndGet();
        logger.info("{} statements executed: {}", type, count);
    }
}
