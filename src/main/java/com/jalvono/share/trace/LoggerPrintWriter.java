package com.jalvono.share.trace;

import java.io.PrintWriter;

/**
 * Class LoggerPrintWriter logs every line printed to it at level SYS, e.g. as
 * the log writer of the JDBC DriverManager.
 */
public class LoggerPrintWriter extends PrintWriter
{
    public LoggerPrintWriter(ExtendedLogger logger)
    {
        // Autoflush is on, so each println reaches the logging stream at once instead of waiting
        // in the writer's buffer.
        super(new LoggerPrintStream(logger, LoggerLevel.LEVEL_SYS, System.err), true);
    }
}
