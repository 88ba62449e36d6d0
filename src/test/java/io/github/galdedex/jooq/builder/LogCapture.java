/*
 * Test appender that is attached to the root logger for a try-with-resources block and records
 * "LEVEL message" lines for tests to search.
 */
package io.github.galdedex.jooq.builder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Keeps the level and message of every event logged while it is open.
 */
class LogCapture extends AbstractAppender implements AutoCloseable {

    /**
     * Copy-on-write, so events logged from other threads can be added while a test reads the list.
     */
    final List<String> lines = new CopyOnWriteArrayList<>();
    private final LoggerContext context = (LoggerContext) LogManager.getContext(false);

    LogCapture() {
        super("capture", null, null, true, Property.EMPTY_ARRAY);
        // Started before it is attached, so Log4j hands events to it. updateLoggers makes existing
        // loggers pick up the changed root configuration.
        start();
        context.getConfiguration().getRootLogger().addAppender(this, null, null);
        context.updateLoggers();
    }

    @Override
    public void append(LogEvent event) {
        // getFormattedMessage fills the {} placeholders, e.g. "INFO READ statements executed: 2".
        lines.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
    }

    @Override
    public void close() {
        // Removed by its name, "capture". Until close runs, it keeps capturing.
        context.getConfiguration().getRootLogger().removeAppender(getName());
        context.updateLoggers();
    }
}
