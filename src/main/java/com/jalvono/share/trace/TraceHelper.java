/*
 * Builds a Properties set for the logger and hands it to Trace.loadState. It starts from fixed
 * defaults: Trace display flags and a log4j console appender with a timestamped pattern. If a file
 * name is given, that file is resolved through LocalFile.get and read, and its entries are laid
 * over the defaults, so the file wins key by key. A failure to resolve or read the file is printed
 * to System.err, and the defaults are still loaded.
 */
package com.jalvono.share.trace;

import com.jalvono.share.io.LocalFile;
import com.jalvono.share.io.LocalFileException;
import com.jalvono.share.util.TypedSysProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Used to perform default logger configuration.
 */
public final class TraceHelper {
    private TraceHelper() {};

    /**
     * Configures the logger with defaults, overridden by the given properties file.
     *
     * @param propertiesFile name/path of configuration properties for
     * the logger.
     */
    public static void configureDefault(String propertiesFile) {
        Properties loggerProps = new TypedSysProperties();
        // start with base trace properties
        loggerProps.setProperty(TraceConstants.TRACE_USE_LOG4J, "true");
        loggerProps.setProperty("Trace.UseLog4jFiltering", "true");

        loggerProps.setProperty("Trace.Enabled", "true");
        loggerProps.setProperty("Trace.ShowDate", "false");
        loggerProps.setProperty("Trace.ShowTime", "false");
        loggerProps.setProperty("Trace.ShowThread", "false");
        loggerProps.setProperty("Trace.ShowObject", "false");
        loggerProps.setProperty("Trace.ShowExceptions", "true");

        // Log4j defaults
        loggerProps.setProperty("log4j.rootLogger", ",console");
        loggerProps.setProperty("log4j.appender.console", "org.apache.log4j.ConsoleAppender");
        loggerProps.setProperty("log4j.appender.console.layout", "org.apache.log4j.PatternLayout");
        loggerProps.setProperty("log4j.appender.console.layout.ConversionPattern", "[%d{yyyy-MM-dd HH:mm:ss.SSS z}] %-5p (%c/%t) - %m%n");

        // A null name skips file loading, so only the built-in defaults are applied.
        if (null != propertiesFile) {
            URL url = null;

            try {
                url = LocalFile.get(propertiesFile);
                Properties props = new Properties();
                try {
                    InputStream in = url.openStream();
                    try {
                        // The finally block closes the stream even when load throws.
                        props.load( in);
                    } finally {
                        in.close();
                    }
                    // This is reached only after a load that did not throw, so a failed read
                    // merges none of the file's entries.
                    loggerProps.putAll(props);
                }
                catch (IOException e) {
                    // An IOException from opening or reading the URL ends up here, and
                    // configuration goes on with the defaults alone.
                    System.err.println("Unable to load logger properties");
                    e.printStackTrace();
                }
            } catch (LocalFileException e) {
                // Handles a file name that LocalFile cannot resolve; as with a read failure, the
                // defaults are still loaded below.
                System.err.println("Unable to load from trace properties file: " + propertiesFile);
                e.printStackTrace();
            }
            
        }

        // This runs on every path, including both failure cases. It uses the one-argument
        // overload, which loads masks as well.
        Trace.loadState(loggerProps);
    }


}
