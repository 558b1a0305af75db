package com.jalvono.share.trace;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Class LoggerPrintStream logs every line printed to it at one level, e.g. to
 * take the place of System.out. A line printed while the same thread is
 * logging (an appender writing to the replaced stream) goes to the original
 * stream instead.
 */
public class LoggerPrintStream extends PrintStream
{
    /** Set while a thread logs through a {@link LoggerWrapper} or a LoggerPrintStream. */
    static final ThreadLocal<Boolean> sLogging = new ThreadLocal<Boolean>();

    /**
     * @param logger the logger to log the lines to
     * @param level the level of the lines
     * @param original the stream for lines printed while logging
     */
    public LoggerPrintStream(ExtendedLogger logger, LoggerLevel level, PrintStream original)
    {
        // Autoflush on; the underlying stream only logs on '\n', so flush alone emits nothing.
        super(new LineOutputStream(logger, level, original), true);
    }

    private static class LineOutputStream extends OutputStream
    {
        private ExtendedLogger mLogger;
        private LoggerLevel mLevel;
        private PrintStream mOriginal;
        private ByteArrayOutputStream mLine = new ByteArrayOutputStream();

        LineOutputStream(ExtendedLogger logger, LoggerLevel level, PrintStream original)
        {
            mLogger = logger;
            mLevel = level;
            mOriginal = original;
        }

        /**
         * Synchronized so bytes from several threads do not mix in the shared line buffer. The
         * line is decoded with the platform default charset.
         */
        public synchronized void write(int b)
        {
            if ('\n' == b)
            {
                String line = mLine.toString();
                mLine.reset();
                // Strips the CR of a CRLF ending, so the logged text carries no trailing '\r'.
                if (line.endsWith("\r"))
                    line = line.substring(0, line.length() - 1);

                // The same thread is already logging, e.g. an appender writing to the replaced
                // System.out. Logging again would recurse.
                if (null != sLogging.get())
                {
                    mOriginal.println(line);
                    return;
                }
                sLogging.set(Boolean.TRUE);
                try
                {
                    mLogger.log(mLevel, line);
                }
                finally
                {
                    // Cleared in finally, so a failing log call does not leave the thread marked
                    // as logging.
                    sLogging.set(null);
                }
            }
            else
            {
                // Text without a final newline stays buffered until the next newline.
                mLine.write(b);
            }
        }
    }
}
