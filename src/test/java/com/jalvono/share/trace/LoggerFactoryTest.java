/*
 * Runs one scenario against both logger backends that LoggerFactory.init can select. It configures
 * console and file output at TRACE, logs one message per level, then lowers the threshold to SYS
 * and routes System.out, System.err and the DriverManager log writer through the logger.
 * System.out is swapped for a buffer, so the test can require the file and the console to hold
 * identical text. The finally block unhooks the streams and resets the JVM-wide state, so the next
 * run starts from the console backend.
 */
package com.jalvono.share.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;

import org.apache.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class LoggerFactoryTest {

    @ParameterizedTest
    @ValueSource(strings = {LoggerFactory.LOGGER_CONSOLE, LoggerFactory.LOGGER_LOG4J})
    void logsEachLevelToConsoleAndFileAndRedirectsTheSystemStreams(String loggerClass, @TempDir Path dir) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        Path file = dir.resolve("test.log");
        // Installed before the logger is configured, so console output from configure onward lands
        // in the buffer that is later compared with the file.
        System.setOut(new PrintStream(console, true));
        try {
            LoggerFactory.init(loggerClass, false);
            LoggerFactory.configure("TRACE", "console,file", file.toString(), null);
            ExtendedLogger log = LoggerFactory.getInstance("com.example.Demo");
            // The logger's toString must name the backend class, which proves that init switched
            // backends for each parameter.
            assertTrue(log.toString().contains(loggerClass), log.toString());
            log.sys("sys msg");
            log.debug("debug msg");
            log.trace("trace msg");
            log.info("info msg");
            log.warn("warn msg");
            log.error("error msg", new IllegalStateException("boom"));
            log.fatal("fatal msg");
            log.force("force msg");

            // SYS and DEBUG rank below TRACE, since their messages are asserted absent. Lowering
            // the threshold to SYS lets the hooked lines through, because they are expected at SYS
            // level.
            LoggerFactory.configure("SYS", "console,file", file.toString(), null);
            LoggerFactory.hookSystem();
            System.out.println("to stdout");
            System.err.println("to stderr");
            LoggerFactory.hookJDBC();
            DriverManager.println("to jdbc");
        } finally {
            // The hooks are undone in reverse order, and this runs even if a hook or a log call
            // fails, because System streams and the DriverManager writer belong to the whole JVM.
            LoggerFactory.unhookJDBC();
            LoggerFactory.unhookSystem();
            System.setOut(out);
            LoggerFactory.init(LoggerFactory.LOGGER_CONSOLE, false);
            // Clears the global log4j hierarchy that the LOGGER_LOG4J run configured.
            LogManager.resetConfiguration();
        }
        String logged = Files.readString(file);
        // Equality holds only if every line, including the stack trace of boom, reached both
        // targets with the same layout.
        assertEquals(logged, console.toString());
        assertFalse(logged.contains("sys msg") || logged.contains("debug msg"), logged);
        // The level is padded to five characters and the logger name is cut to its last segment,
        // so com.example.Demo appears as (Demo).
        for (String line : new String[] {"TRACE (Demo) - trace msg", "INFO  (Demo) - info msg",
                "WARN  (Demo) - warn msg", "ERROR (Demo) - error msg", "FATAL (Demo) - fatal msg",
                "FORCE (Demo) - force msg", "java.lang.IllegalStateException: boom",
                "SYS   (STDOUT) - to stdout", "SYS   (STDERR) - to stderr", "SYS   (JDBC) - to jdbc"}) {
            assertTrue(logged.contains(line), line + " in\n" + logged);
        }
    }

    @Test
    void rejectsAnIllegalLevel() {
        // An unknown level name must be refused with IllegalArgumentException rather than falling
        // back to some default.
        assertThrows(IllegalArgumentException.class,
            () -> LoggerFactory.configure("VERBOSE", "console", null, null));
    }
}
