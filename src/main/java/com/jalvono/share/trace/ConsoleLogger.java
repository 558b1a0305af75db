/*
 * The level and both output streams are static and so shared by every instance; each instance
 * keeps only its category, set by init. configure swaps the level and streams and records the
 * settings in LoggerFactory.sProps, which isInternalDebugging reads. log filters by the shared
 * level, builds one line and prints it to the console and the file under the class lock.
 */
package com.jalvono.share.trace;

import com.jalvono.share.lang.StringHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Class ConsoleLogger is the logger that works without Log4j. It writes
 * "[date] LEVEL (Category) - message" lines to the console (System.out as
 * it was when configured) and, with the "file" appender, appends them to
 * the log file. Other appenders need {@link Log4jLogger}.
 */
public class ConsoleLogger extends AbstractLogger
{
    private static final String PREFIX = "console.";

    /**
     * Used until configure runs, and with sConsole set to System.out, logging works before any
     * configuration.
     */
    private static LoggerLevel sLevel = LoggerLevel.toLevel(LoggerLevel.getDefaultLevel());
    private static PrintStream sConsole = System.out;
    private static PrintStream sFile = null;

    private String mCategory = null;

    public ConsoleLogger()
    {
    }

    /**
     * Configure the level and the appenders of all console loggers.
     * Additional properties named "console.*" are kept, "console.debug=true"
     * lists the configuration on configure.
     */
    public static synchronized void configure(String level, String appenders, String fileName,
                                              String hostName, String portNumber, Properties addProps)
    {
        // Category levels are thus read as "console.logger.<name>".
        GenericProperties props = new GenericProperties(PREFIX, new String[] { "logger." });
        props.setLevel(level);
        props.setAppenders(appenders);
        props.setRootProperties(addProps);

        sLevel = LoggerLevel.toLevel(level);
        // The console is detached first and reattached only if listed, so with no appenders
        // nothing is printed.
        sConsole = null;
        if (props.hasAppender(LoggerFactory.APPENDER_CONSOLE))
        {
            sConsole = System.out;
            props.setConsoleProperties();
        }

        // The old file is closed even when the file appender is dropped, so reconfiguring never
        // leaves a stream open.
        if (null != sFile)
        {
            sFile.close();
            sFile = null;
        }
        if (props.hasAppender(LoggerFactory.APPENDER_FILE))
        {
            if (StringHelper.isEmpty(fileName))
            {
                fileName = LoggerFactory.FILE_DEFAULT;
            }
            props.setFileProperties(fileName);
            try
            {
                // Opens in append mode with autoflush, so earlier runs' lines stay.
                sFile = new PrintStream(new FileOutputStream(fileName, true), true);
            }
            catch (IOException e)
            {
                // The failure is only reported; sFile stays null and lines go to the console
                // alone.
                System.err.println("Cannot open log file " + fileName + ": " + e);
            }
        }

        LoggerFactory.sProps = props;
    }

    static boolean isInternalDebugging()
    {
        // Boolean.valueOf gives false for a missing property, and a null sProps before configure
        // also gives false.
        return null != LoggerFactory.sProps
            && Boolean.valueOf(LoggerFactory.sProps.getProperties().getProperty(PREFIX + "debug")).booleanValue();
    }

    public void init(String categoryName)
    {
        mCategory = categoryName;
    }

    public String getCategory()
    {
        return mCategory;
    }

    public LoggerLevel getLevel()
    {
        return sLevel;
    }

    public void log(LoggerLevel level, String msg, Throwable th)
    {
        if (!sLevel.isLoggable(level))
            return;

        // A new SimpleDateFormat per call, since that class is not thread-safe. The level is
        // padded to LOGGER_LEVEL_LENGTH for aligned columns and the category loses its package,
        // e.g. "a.b.Foo" becomes "Foo"; with a null msg the throwable's toString is the text.
        String line = "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z").format(new Date()) + "] "
            + StringHelper.fillRight(level.toString(), LoggerFactory.LOGGER_LEVEL_LENGTH, ' ')
            + " (" + StringHelper.getClassName(mCategory) + ") - " + (null == msg ? String.valueOf(th) : msg);

        // Same lock as the static synchronized configure, so streams are neither swapped nor
        // closed mid-line, and lines of different threads don't interleave.
        synchronized (ConsoleLogger.class)
        {
            print(sConsole, line, th);
            print(sFile, line, th);
        }
    }

    private static void print(PrintStream out, String line, Throwable th)
    {
        // A null stream means that appender is off and is skipped.
        if (null != out)
        {
            out.println(line);
            if (null != th)
                th.printStackTrace(out);
            out.flush();
        }
    }
}
