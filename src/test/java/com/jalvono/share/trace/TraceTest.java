/*
 * Exercises TraceInstance, a named trace configuration loaded from Properties. It checks which
 * levels a Logger reports enabled under per-class and per-package masks, and the line format
 * written to System.err. It also checks the log4j mode, where log4j logger settings decide the
 * levels and messages leave as log4j events. The load helper always sets Trace.Enabled, and each
 * test passes its own instance name to getInstance.
 */
package com.jalvono.share.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class TraceTest {

    private static TraceInstance load(String app, String... keyValues) {
        Properties props = new Properties();
        props.setProperty("Trace.Enabled", "true");
        // keyValues alternates keys and values. An odd count throws ArrayIndexOutOfBoundsException
        // when the last key is read.
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        TraceInstance trace = TraceInstance.getInstance(app);
        trace.loadState(props);
        return trace;
    }

    @Test
    void classMasksAndInheritedPackageMasksSelectTheLevels() {
        // Masks act as bits: the class mask 2 enables debug, and mask 1 on the ancestor package
        // com.jalvono adds trace. Info is in neither, so it stays off; mask 7 in the next test
        // includes info as well.
        TraceInstance trace = load("masks",
            "Trace.Mask." + TraceTest.class.getName(), "2",
            "Trace.PackageMask.com.jalvono", "1");
        Logger log = trace.getLogger(TraceTest.class);
        assertTrue(log.isDebugEnabled());
        assertTrue(log.isTraceEnabled(), "package mask of a parent package");
        assertFalse(log.isInfoEnabled());
        // String lies outside com.jalvono, so neither mask reaches it.
        assertFalse(trace.getLogger(String.class).isTraceEnabled());

        // The Logger obtained earlier sees the change, so the test requires masks to be read at
        // call time rather than cached in the logger.
        trace.removePackageMask("com.jalvono", TraceInstance.MASK_TRACE);
        assertFalse(log.isTraceEnabled());
        // Disabling the whole instance silences even the levels the class mask grants.
        trace.setEnabled(false);
        assertFalse(log.isDebugEnabled());
    }

    @Test
    void printsTimeThreadClassPromptAndMessageOnStderr() {
        // Trace.Mask.* gives mask 7 to every class, which enables both trcMsg and info.
        TraceInstance trace = load("format", "Trace.Mask.*", "7");
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            trace.trcMsg(TraceTest.class, "hello");
            trace.setShowTime(true);
            trace.getLogger(TraceTest.class).info("world");
        } finally {
            System.setErr(err);
        }
        String thread = Pattern.quote("[" + Thread.currentThread().getName() + "]");
        // \R matches any line break, so the split does not depend on the platform separator.
        String[] lines = buf.toString().split("\\R");
        assertEquals(2, lines.length, buf.toString());
        // Without show-time a line starts with hours and minutes and tags the class in brackets.
        // After setShowTime(true), Logger output carries seconds and milliseconds after a
        // one-character flag, either a space or '!', and has no class tag.
        assertTrue(lines[0].matches("\\d\\d:\\d\\d " + thread + " - \\[TraceTest\\] hello"), lines[0]);
        assertTrue(lines[1].matches("[ !]\\d\\d:\\d\\d:\\d\\d,\\d{3} " + thread + " - world"), lines[1]);
    }

    @Test
    void log4jFilteringTakesMasksFromLoggerLevelsAndLogsThroughTheAdapter() {
        // With UseLog4jFiltering, the log4j.logger entry for this class at TRACE decides the
        // levels: trace is expected enabled and debug disabled.
        TraceInstance trace = load("log4j", "Trace.UseLog4j", "true", "Trace.UseLog4jFiltering", "true",
            "log4j.logger." + TraceTest.class.getName(), "TRACE");
        assertTrue(trace.isLog4jFilteringEnabled());
        List<LoggingEvent> events = new ArrayList<LoggingEvent>();
        AppenderSkeleton recorder = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        // Attached to the root logger, the recorder receives this class's events through log4j
        // additivity. It is removed in finally because the root logger is global.
        org.apache.log4j.Logger.getRootLogger().addAppender(recorder);
        try {
            Logger log = trace.getLogger(TraceTest.class);
            assertTrue(log.isTraceEnabled());
            assertFalse(log.isDebugEnabled());
            // Debug is filtered out, so only the trace call may produce an event.
            log.debug("hidden");
            log.trace("step");
        } finally {
            org.apache.log4j.Logger.getRootLogger().removeAppender(recorder);
        }
        assertEquals(1, events.size());
        LoggingEvent event = events.get(0);
        // The event's logger name must be the fully qualified class name, not the short name used
        // on stderr.
        assertEquals(TraceTest.class.getName(), event.getLoggerName());
        assertEquals("TRACE", event.getLevel().toString());
        assertEquals("step", event.getRenderedMessage());
    }
}
