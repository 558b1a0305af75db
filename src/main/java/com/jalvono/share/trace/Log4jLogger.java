package com.jalvono.share.trace;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;

import java.net.URL;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.or.ObjectRenderer;
import org.apache.log4j.or.RendererMap;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Class Log4jLogger is a wrapper around Log4j.
 */
public class Log4jLogger extends AbstractLogger
{
    /**
     * Null until init(String) is called. Every logging method, getLevel and toString dereference
     * it.
     */
    private org.apache.log4j.Logger mLogger = null;

    /**
     * Set once BasicConfigurator has been used and never cleared, so every later configuration
     * first resets the basic configuration again.
     */
    static private boolean sIsBaseConfig = false;
    /**
     * Static, so only the first init(String) installs the renderer. Later loggers skip the check,
     * even if the repository has been replaced since.
     */
    static private boolean sRendererInstalled = false;

    /**
     * Initialize Logger debugging.
     */
    private static void init()
    {
        // set internal debug to quiet mode
        // this means INFO messages will not be printed
        LogLog.setQuietMode(!isInternalDebugging());
    }

    /**
     * Reset any previous configuration and configure Log4j from a URL,
     * properties or a configuration file name; a basic configuration is
     * used if none is given.
     */
    @SuppressWarnings("deprecation")
	private static void doConfigure(Object config)
    {
        // shutdown closes and flushes the existing appenders before resetConfiguration removes
        // them, so open log files are released before reconfiguring.
        if (LoggerFactory.sIsConfigured)
        {
            LogManager.shutdown();
            LogManager.resetConfiguration();
        }
        if (sIsBaseConfig)
        {
            BasicConfigurator.resetConfiguration();
        }
        // init() is skipped on this path, so the internal quiet mode stays as it was.
        if (null == config)
        {
            BasicConfigurator.configure();
            sIsBaseConfig = true;
        }
        else
        {
            // Must run before PropertyConfigurator, so quiet mode is already in effect while the
            // configuration is parsed. It reads log4j.debug from LoggerFactory.sProps, not from
            // the config argument.
            init();

            if (config instanceof URL)
            {
                PropertyConfigurator.configure((URL) config);
            }
            else if (config instanceof Properties)
            {
                PropertyConfigurator.configure((Properties) config);
            }
            else
            {
                // Any other config type is cast to String and resolved through URLHelper.search; a
                // non-String argument throws ClassCastException.
                PropertyConfigurator.configure(URLHelper.search((String) config));
            }
        }
    }

    /**
     * For debugging only - configure this Logger with syserr.
     */
    public static void configure()
    {
        doConfigure(null);
    }

    /**
     * you can either set the property file name here to read the Log4j.properties
     * or you can configure the Log4j logger directly with the following
     * configure methods.
     *
     */
    public static void configure(String configFile)
    {
        doConfigure(configFile);
    }

    public static void configure(URL configFile)
    {
        doConfigure(configFile);
    }

    public static void configure(Properties props)
    {
        doConfigure(props);
    }

    public static void configure(String level, String appenders, String errorLogFile)
    {
        configure(level, appenders, errorLogFile, null, null, null);
    }

    /**
     * Build the Log4j properties for the given level and appenders and
     * configure Log4j with them.
     */
    public static void configure(String level, String appenders, String errorLogFile,
                                 String loggerHost, String loggerPort, Properties addProps)
    {
        // Replaced before configuring, because isInternalDebugging reads log4j.debug from these
        // properties while doConfigure runs.
        LoggerFactory.sProps = new Log4jProperties();

        LoggerFactory.sProps.setLevel(level);
        LoggerFactory.sProps.setAppenders(appenders);

        LoggerFactory.sProps.setRootProperties(addProps);

        if (LoggerFactory.sProps.hasAppender("console"))
        {
            LoggerFactory.sProps.setConsoleProperties();
        }

        if (LoggerFactory.sProps.hasAppender("file"))
        {
            if (StringHelper.isEmpty(errorLogFile))
            {
                // Default used when the file appender is requested without a file name.
                errorLogFile = "eigner.log";
            }
            LoggerFactory.sProps.setFileProperties(errorLogFile);
        }

        if (LoggerFactory.sProps.hasAppender("socket"))
        {
            if (StringHelper.isEmpty(loggerHost))
            {
                loggerHost = "localhost";
            }
            if (StringHelper.isEmpty(loggerPort))
            {
                // Both socket defaults are passed as strings, for example "localhost" and "4445".
                loggerPort = "4445";
            }
            LoggerFactory.sProps.setSocketProperties(loggerHost, loggerPort);
        }

        if (LoggerFactory.sProps.hasAppender("swing"))
        {
            LoggerFactory.sProps.setSwingProperties();
        }

        // Goes through doConfigure, so any earlier configuration is shut down and reset first.
        configure(LoggerFactory.sProps.getProperties());
    }

    /**
     * Binds this wrapper to the Log4j logger of the category; it must be called before any other
     * instance method.
     */
    public void init(String categoryName)
    {
        //
        // Log4J Rendering
        //
        mLogger = org.apache.log4j.Logger.getLogger(categoryName);

        //
        // Set rendering for exceptions
        //
        if (!sRendererInstalled)
        {
            LoggerRepository lr = mLogger.getLoggerRepository();

            if (lr instanceof Hierarchy)
            {
                Hierarchy hier = (Hierarchy) lr;
                RendererMap map = hier.getRendererMap();
                ObjectRenderer or;

                or = map.get(Throwable.class);
                // An existing ThrowableRenderer is kept; any other Throwable renderer is replaced.
                if (null == or || !(or instanceof ThrowableRenderer))
                {
                    hier.addRenderer(Throwable.class, new ThrowableRenderer());
                }
            }

            // Set even when the repository is not a Hierarchy, so installation is never retried.
            sRendererInstalled = true;
        }
    }

    public LoggerLevel getLevel()
    {
        Level logLevel = mLogger.getLevel();

        // Log4j returns null when this category has no level of its own. The factory-wide level is
        // used instead of the level inherited from parent categories.
        if (null == logLevel)
        {
            return LoggerLevel.toLevel(LoggerLevel.toInt(LoggerFactory.getLevel()));
        }
        else
        {
            return LoggerLevel.toLevel(logLevel.toInt());
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("class=").append(getClass());
        sb.append(", category=").append(mLogger.getName());
        sb.append(", level=").append(getLevel().toString());
        sb.append(", object=").append(super.toString());
        return sb.toString();
    }


    /**
     * Output a problem with the highest priority.
     * With only a message.
     *
     * @param msg the Message to print
     */
    @Override
    public void fatal(String msg)
    {
        log(LoggerLevel.LEVEL_FATAL, msg);
    }

    /**
     * @param msg the Message to print
     * @param th the Throwable to print
     */
    @Override
    public void fatal(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_FATAL, msg, th);
    }

    /**
     * @param th the Throwable to print
     */
    @Override
    public void fatal(Throwable th)
    {
        log(LoggerLevel.LEVEL_FATAL, th);
    }

    /**
     * Error level.
     * @param msg the Message to print
     */
    @Override
    public void error(String msg)
    {
        log(LoggerLevel.LEVEL_ERROR, msg);
    }

    /**
     * Error level.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    @Override
    public void error(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_ERROR, msg, th);
    }

    /**
     * Error level.
     * @param th the Exception to print
     */
    @Override
    public void error(Throwable th)
    {
        log(LoggerLevel.LEVEL_ERROR, th);
    }

    /**
     * Warn level.
     * @param msg the Message to print
     */
    @Override
    public void warn(String msg)
    {
        log(LoggerLevel.LEVEL_WARN, msg);
    }

    /**
     * Warn level.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    @Override
    public void warn(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_WARN, msg, th);
    }

    /**
     * Warn level.
     * @param th the Exception to print
     */
    @Override
    public void warn(Throwable th)
    {
        log(LoggerLevel.LEVEL_WARN, th);
    }

    /**
     * @param msg the Message to print
     */
    @Override
    public void info(String msg)
    {
        log(LoggerLevel.LEVEL_INFO, msg);
    }

    /**
     * Info level.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    @Override
    public void info(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_INFO, msg, th);
    }

    /**
     * Info level.
     * @param th the Exception to print
     */
    @Override
    public void info(Throwable th)
    {
        log(LoggerLevel.LEVEL_INFO, th);
    }

    /**
     * Debug level.
     * @param msg the Message to print
     */
    @Override
    public void debug(String msg)
    {
        log(LoggerLevel.LEVEL_DEBUG, msg);
    }

    /**
     * Debug level.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    @Override
    public void debug(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_DEBUG, msg, th);
    }

    /**
     * Debug level.
     * @param th the Exception to print
     */
    @Override
    public void debug(Throwable th)
    {
        log(LoggerLevel.LEVEL_DEBUG, th);
    }

    /**
     * Trace level.
     * @param th the Exception to print
     */
    public void trace(Throwable th)
    {
        log(LoggerLevel.LEVEL_TRACE, th);
    }

    /**
     * Trace level.
     * @param msg the Message to print
     */
    public void trace(String msg)
    {
        log(LoggerLevel.LEVEL_TRACE, msg);
    }

    /**
     * Trace level.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    public void trace(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_TRACE, msg, th);
    }

    /**
     * System level.
     * @param msg the Message to print
     */
    public void sys(String msg)
    {
        log(LoggerLevel.LEVEL_SYS, msg);
    }

    /**
     * System level.
     * @param th the Exception to print
     */
    public void sys(Throwable th)
    {
        log(LoggerLevel.LEVEL_SYS, th);
    }

    /**
     * System level.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    public void sys(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_SYS, msg, th);
    }

    /**
     * @param level of the priority of the logging event.
     * @param msg the Message to print
     */
    public void log(LoggerLevel level, String msg)
    {
        // Every level-specific method ends in one of these three. Filtering is left to Log4j after
        // LoggerLevel.toLog4jLevel maps the level.
        mLogger.log(LoggerLevel.toLog4jLevel(level), msg);
    }

    /**
     * @param level of the priority of the logging event.
     * @param th the Exception to print
     */
    public void log(LoggerLevel level, Throwable th)
    {
        mLogger.log(LoggerLevel.toLog4jLevel(level), th);
    }

    /**
     * @param level of the priority of the logging event.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    public void log(LoggerLevel level, String msg, Throwable th)
    {
        mLogger.log(LoggerLevel.toLog4jLevel(level), msg, th);
    }

    /**
     * "Force level".
     * @param msg the Message to print
     * @param th the Exception to print
     */
    public void force(String msg, Throwable th)
    {
        log(LoggerLevel.LEVEL_FORCE, msg, th);
    }

    /**
     * "Force level".
     * @param msg the Message to print
     */
    public void force(String msg)
    {
        log(LoggerLevel.LEVEL_FORCE, msg);
    }

    /**
     * "Force level".
     * @param th the Exception to print
     */
    public void force(Throwable th)
    {
        log(LoggerLevel.LEVEL_FORCE, th);
    }

    /**
     * Return current Category.
     *
     * @return String category name
     * @see Logger (Logger)
     */
    public String getCategory()
    {
        return this.mLogger.getName();
    }

    /**
     * Whether the "log4j.debug" property of the current configuration is set.
     */
    static boolean isInternalDebugging()
    {
        boolean isDebug = false;

        if (null != LoggerFactory.sProps)
        {
            String str = LoggerFactory.sProps.getProperties().getProperty("log4j.debug", null);
            if (str != null)
            {
                // Only "true", ignoring case, enables debugging; a missing factory configuration
                // or missing key gives false.
                isDebug = Boolean.valueOf(str).booleanValue();
            }
        }

        return isDebug;
    }
}
