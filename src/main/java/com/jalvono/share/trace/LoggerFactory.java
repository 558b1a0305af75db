/*
 * Holds process-wide logging settings in static fields and hands out one cached LoggerWrapper per
 * category name, backed by a Log4jLogger or a ConsoleLogger depending on the sClass name. The
 * configure overloads store level, appenders, file, host and port. They merge properties from a
 * log_local.properties or log.properties resource plus the caller's, push everything to the chosen
 * backend, and make existing wrappers refetch. The first getInstance configures with the current
 * settings if no configure call came before. Optional hooks redirect System.out, System.err and
 * the DriverManager log writer into loggers, saving the previous targets so the unhook methods can
 * restore them.
 */
package com.jalvono.share.trace;

import com.jalvono.share.io.FileHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class LoggerFactory 
{
    public final static int LOGGER_LEVEL_LENGTH = 5;    

    //////////////////// LOGGER IMPLEMENTATION //////////////////////
    
    public final static String LOGGER_CONSOLE = "com.jalvono.share.trace.ConsoleLogger";      
    public final static String LOGGER_LOG4J = "com.jalvono.share.trace.Log4jLogger";
    
    /**
     * Any sClass other than LOGGER_LOG4J selects the console backend in configure, create and
     * isInternalDebugging, not just this exact value.
     */
    public final static String LOGGER_DEFAULT = LOGGER_CONSOLE;
    
    //////////////////// LEVEL TYPES //////////////////////

    public final static String LEVEL_ALL = LoggerLevel.toString(LoggerLevel.ALL);
    public final static String LEVEL_SYS = LoggerLevel.toString(LoggerLevel.SYS);
    public final static String LEVEL_DEBUG = LoggerLevel.toString(LoggerLevel.DEBUG);
    public final static String LEVEL_TRACE = LoggerLevel.toString(LoggerLevel.TRACE);
    public final static String LEVEL_INFO = LoggerLevel.toString(LoggerLevel.INFO);
    public final static String LEVEL_WARN = LoggerLevel.toString(LoggerLevel.WARN);
    public final static String LEVEL_ERROR = LoggerLevel.toString(LoggerLevel.ERROR);
    public final static String LEVEL_FATAL = LoggerLevel.toString(LoggerLevel.FATAL);
    public final static String LEVEL_FORCE = LoggerLevel.toString(LoggerLevel.FORCE);
    public final static String LEVEL_OFF = LoggerLevel.toString(LoggerLevel.OFF);
    
    /**
     * Resolves through LoggerLevel's default level, INFO, so this is the string "INFO"; the LEVEL_
     * strings are the forms LoggerLevel.checkLevel accepts.
     */
    public final static String LEVEL_DEFAULT = LoggerLevel.toString(LoggerLevel.getDefaultLevel());

    
    //////////////////// APPENDERS //////////////////////
    
    public final static String APPENDER_CONSOLE = "console";
    public final static String APPENDER_FILE = "file";
    public final static String APPENDER_SOCKET = "socket";
    public final static String APPENDER_MAIL = "mail";
    public final static String APPENDER_SWING = "swing";

    /**
     * Appender lists are comma-joined names: APPENDER_CONSOLE_FILE is "console,file" and
     * APPENDER_ALL is "console,file,socket".
     */
    public final static String APPENDER_CONSOLE_FILE = APPENDER_CONSOLE + "," + APPENDER_FILE;
    
    public final static String APPENDER_DEFAULT = APPENDER_CONSOLE;
    public final static String APPENDER_ALL = APPENDER_CONSOLE_FILE + "," + APPENDER_SOCKET;
    
    //////////////////// DEFAULTS //////////////////////

    public final static String FILE_DEFAULT = "eigner.log";
    public final static String SOCKET_DEFAULT = "4445";
    public final static String HOST_DEFAULT = "localhost";
    public final static String SENDER_DEFAULT = "logger@vendor.example";

    //////////////////// STATIC VARIABLES //////////////////////
    
    private static String sClass = LOGGER_DEFAULT;
    private static String sLevel = LEVEL_DEFAULT;
    private static String sAppenders = APPENDER_DEFAULT;
    private static String sFileName = FILE_DEFAULT;
    private static String sHostName = HOST_DEFAULT;
    private static String sPortNumber = SOCKET_DEFAULT;

    /**
     * Cache from category name to LoggerWrapper; a category keeps the same wrapper until
     * removeInstance drops it.
     */
    private static Map sLoggers = new HashMap();
    static LoggerProperties sProps;
    
    /**
     * Streams that were in place before hookSystemOut or hookSystemErr replaced them; null while
     * unhooked.
     */
    private static PrintStream sSystemOut = null;
    private static PrintStream sSystemErr = null;
    
    /**
     * sOut and sErr are non-null exactly while the matching hook is installed, and configure tests
     * them to decide whether to reinstall the hooks.
     */
    private static ExtendedLogger sOut = null;
    private static ExtendedLogger sErr = null;
    private static ExtendedLogger sJDBC = null;

    private static PrintWriter sJdbcOut = null;
    
    /**
     * Set at the end of configure(Properties); while it is false, create runs a configure with the
     * current settings before building a wrapper.
     */
    static boolean sIsConfigured = false;
    
    /**
     * Accumulates across calls: file and caller properties are merged in and never removed, so a
     * later value for a key overwrites an earlier one.
     */
    private static Properties sAdditionalProperties = new Properties();
    
    private LoggerFactory() {};    

    public static void init()
    {
        // Commons Logging reads this system property to choose its LogFactory implementation, so
        // commons-logging callers are routed to the named factory class.
        System.setProperty("org.apache.commons.logging.LogFactory","com.eigner.commons.logging.CommonsLoggerFactory");
    }
    
    public static String getLogger()
    {
        return sClass;
    }
    
    public static String getLevel()
    {
        return sLevel;
    }

    public static String getAppenders()
    {
        return sAppenders;
    }

    public static String getFileName()
    {
        return sFileName;
    }
    
    /**
     * Only stores the backend class name; existing wrappers keep their backend until a configure
     * or refetchInstance refetches them.
     */
    public static void init(String logger, boolean doHooking)
    {
        sClass = logger;
        if (true == doHooking)
            hookSystem();
    }

    public static void configure(Properties props)
    {
        // The local file wins: log.properties is searched only when log_local.properties is not
        // found, so at most one resource is loaded.
        URL logUrl = URLHelper.search("/log_local.properties");
        if (null == logUrl)
			logUrl = URLHelper.search("/log.properties");

        if (null != logUrl)
        {
            try
            {
                // A resource that fails to read is skipped silently, and the properties gathered
                // by earlier calls stay in place.
                sAdditionalProperties.putAll(FileHelper.getPropertiesFromURL(logUrl, null));
            }            
            catch (IOException e) {}
        }
        
        // append on incoming parameter properties
        if (null != props)
            sAdditionalProperties.putAll(props);
        
        // The backend receives the whole accumulated property set, so properties from an earlier
        // configure call still apply.
        if (StringHelper.equals(LOGGER_LOG4J, sClass))
        {
            Log4jLogger.configure(sLevel, sAppenders, sFileName, sHostName, sPortNumber, sAdditionalProperties);
        }
        else
        {
            ConsoleLogger.configure(sLevel, sAppenders, sFileName, sHostName, sPortNumber, sAdditionalProperties);
        }
        
        // Dumps the backend's merged properties to System.out, which may at this point be the
        // hooked logger stream.
        if (isInternalDebugging())
        {
            getProperties().getProperties().list(System.out);
        }
        
        // for any existing ones, we need to refetch them
        Iterator it = sLoggers.values().iterator();
        while (it.hasNext())
        {
            LoggerWrapper logger = (LoggerWrapper)it.next();
            logger.refetch(sClass);
        }
        
        // we gotta rehook, because level could have changed
        if (null != sOut)
        {
            // Reinstalling uses the no-argument hooks, so a stream first hooked under a custom
            // category is re-hooked under STDOUT or STDERR.
            unhookSystemOut();
            hookSystemOut();
        }

        if (null != sErr)
        {
            unhookSystemErr();
            hookSystemErr();
        }

        sIsConfigured = true;
    }
    
    public static void configure(String level, String appenders, String fileName, Properties additionalProps) 
        throws IllegalArgumentException
    {
        // Validation comes first, so an unknown level throws before any setting changes; the match
        // is case-sensitive, so "DEBUG" passes and "debug" throws. Host and port keep their
        // earlier values.
        LoggerLevel.checkLevel(level);
        sLevel = level;
        sAppenders = appenders;
        sFileName = fileName;
        
        configure(additionalProps);
    }

    public static void configure(String level, String appenders, String fileName, String hostName, String portNumber, 
        Properties additionalProps) 
        throws IllegalArgumentException
    {
        // Same as the four-setting overload, but this one also replaces host and port, which are
        // passed to the backend as strings.
        LoggerLevel.checkLevel(level);
        sLevel = level;
        sAppenders = appenders;
        sFileName = fileName;
        sHostName = hostName;
        sPortNumber = portNumber;
        
        configure(additionalProps);
    }
    

    public static void reconfigure(Properties props)
    {
        int foundProps = 0;

        if (null != props)
        {
            Iterator it = props.keySet().iterator();
            while (it.hasNext())
            {
                String key = (String)it.next();
                String value = props.getProperty(key);
                String check = sAdditionalProperties.getProperty(key);
                
                // we only want to avoid duplicate properties
                if (true == StringHelper.isEmpty(check) || !check.equals(value))
                {                
                    // Example: with a=1 stored, passing {a=1} leaves foundProps at 0 and returns
                    // early, while {a=2} or {b=1} is stored and leads to a full configure. An
                    // empty stored value always counts as a change.
                    sAdditionalProperties.setProperty(key, value);
                    foundProps++;
                }
            }
        }
        
        // avoid unneeded configure if nothing new
        if (0 == foundProps)
        {
            return;
        }
        
        // we don't pass in props, since we stored them into our additional props
        configure((Properties)null);
    }
    

    public static ExtendedLogger getInstance(String category) 
    {
        // On the first request for a category the new wrapper is created, initialised with the
        // category and cached, so later calls return the same object.
        LoggerWrapper logger = (LoggerWrapper)sLoggers.get(category);
        if (null == logger)
        {
            logger = create();
            logger.init(category);
            
            sLoggers.put(category, logger);
        }
        
        return logger;
    }

    public static ExtendedLogger getInstance(Class clazz) 
    {
        // Uses the fully qualified class name as the category, so a class and its getName() string
        // share one wrapper.
        return getInstance(clazz.getName());
    }
    
    public static void removeInstance(String category)
    {
        LoggerWrapper logger = (LoggerWrapper)sLoggers.get(category);
        if (null != logger)
        {
            // Only removes the cache entry; callers holding the wrapper can still use it, and the
            // next getInstance for this category builds a new one.
            sLoggers.remove(category);
            logger = null;
        }
    }
    
    public static ExtendedLogger refetchInstance(String category)
    {
        LoggerWrapper logger = (LoggerWrapper)sLoggers.get(category);
        if (null == logger)
        {
            // we didn't have an instance before, so we'll make one
            return getInstance(category);
        }
        else
        {
            // Refreshes the cached wrapper against the current backend name without replacing it,
            // so references already handed out see the refetch.
            logger.refetch(sClass);
            return logger;
        }
    }
    
    
    public static void hookSystem()
    {
        hookSystemOut();
        hookSystemErr();
    }
    
    public static ExtendedLogger hookSystemOut()
    {
        return hookSystemOut("STDOUT");
    }
    
    public static ExtendedLogger hookSystemOut(String category)
    {                
        // Installs at most once: while sOut is set, later calls return the existing logger and
        // ignore the category argument.
        if (null == sOut)
        {
            sOut = LoggerFactory.getInstance(category);
            
            // installing logger adapters
    
            sSystemOut = System.out;
            // The saved original stream is passed to the adapter and kept for unhookSystemOut;
            // lines written to System.out are logged at the SYS level.
            System.setOut(new LoggerPrintStream(sOut, LoggerLevel.LEVEL_SYS, sSystemOut));
            
            sOut.info("Installed System.out logger adapter");
        }
        
        return sOut;
    }
    
    public static ExtendedLogger hookSystemErr()
    {
        return hookSystemErr("STDERR");
    }
    
    public static ExtendedLogger hookSystemErr(String category)
    {
        // Same install-once rule as hookSystemOut, with System.err logged at SYS under the STDERR
        // category by default.
        if (null == sErr)
        {
            sErr = LoggerFactory.getInstance(category);
    
            sSystemErr = System.err;
            System.setErr(new LoggerPrintStream(sErr, LoggerLevel.LEVEL_SYS, sSystemErr));
            
            sErr.info("Installed System.err logger adapter");
        }
        
        return sErr;
    }
    
    public static void unhookSystem()
    {
        unhookSystemOut();
        unhookSystemErr();
    }
    
    public static void unhookSystemOut()
    {
        // Flushes the adapter so buffered text reaches the logger first; call this only while
        // hooked, because it restores whatever hookSystemOut saved.
        System.out.flush();    
        System.setOut(sSystemOut);
        
        // Clearing sOut lets a later hookSystemOut install again.
        sSystemOut = null;
        sOut = null;
    }

    public static void unhookSystemErr()
    {
        System.err.flush();
        System.setErr(sSystemErr);
        
        sSystemErr = null;
        sErr = null;
    }
        

    public static void hookJDBC()
    {
        sJDBC = getInstance("JDBC");

        // Keeps the previous DriverManager log writer, which may be null, so unhookJDBC can put it
        // back.
        sJdbcOut = DriverManager.getLogWriter();
        DriverManager.setLogWriter(new LoggerPrintWriter(sJDBC));
        sJDBC.info("Installed JDBC adapater");
    }
    
    public static void unhookJDBC()
    {
        DriverManager.setLogWriter(sJdbcOut);
        
        sJdbcOut = null;
        sJDBC = null;
    }
    
    private static LoggerWrapper create()
    {
        LoggerWrapper logger = null;

        // If the factory wasn't configured yet, configure it with the current settings first
        if (!sIsConfigured)
        {
            // Lazy first configuration with the current settings, defaults included; passing
            // sAdditionalProperties back merges the set into itself and changes nothing.
            configure(sLevel, sAppenders, sFileName, sHostName, sPortNumber, sAdditionalProperties);
        }
        
        logger = new LoggerWrapper();

        // The backend is chosen when the wrapper is built, and a later backend change reaches the
        // wrapper only through refetch.
        if (StringHelper.equals(LOGGER_LOG4J, sClass))
        {
            logger.setLogger(new Log4jLogger());
        }
        else
        {
            logger.setLogger(new ConsoleLogger());
        }
        
        return logger;
    }

    public static LoggerProperties getProperties()
    {
        return sProps;
    }
    
    static boolean isInternalDebugging()
    {
        if (StringHelper.equals(LOGGER_LOG4J, sClass))
            return Log4jLogger.isInternalDebugging();
        else
            return ConsoleLogger.isInternalDebugging();
    }
    
}
