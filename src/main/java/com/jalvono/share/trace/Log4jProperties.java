package com.jalvono.share.trace;

import com.jalvono.share.lang.BooleanHelper;
import com.jalvono.share.lang.StringHelper;

import java.util.Properties;

/**
 * This class is a property class which create appender, layout and level
 * properties for log4j configuration.
 */
public class Log4jProperties extends GenericProperties
{
    //
    // constants
    //
    private static final String DEFAULT_SHORT_PATTERN = "[%d{yyyy-MM-dd HH:mm:ss.SSS z}] %-5p (%c{1}) - %m%n";
    /**
     * The long pattern prints the full category name; the short one prints only its last component
     * (%c{1}).
     */
    private static final String DEFAULT_LONG_PATTERN = "[%d{yyyy-MM-dd HH:mm:ss.SSS z}] %-5p (%c) - %m%n";
    private static final boolean USE_HUB = true;

    //
    // members
    //
    private boolean isDebug = false;

    /**
     * Create a Log4j Properties instance.
     */
    public Log4jProperties()
    {
        // New categories are written as "log4j.logger."; existing ones are found under either
        // "logger." or "category.".
        super("log4j.", new String[] { "logger.", "category." });
    }

    /**
     * Create the initial root logger properties.
     * This method set the log level for the "root" category
     * and assign all appenders to it.
     * @param additionProps additional category properties, may be null
     */
    public void setRootProperties(Properties additionProps)
    {
        String clazzName = "";

        // TRACE and SYS are not built-in log4j levels. The "LEVEL#class" form names the class that
        // parses them. The comparison is case-sensitive.
        if (("TRACE".equals(getLevel())))
        {
            clazzName = "#" + TraceLevel.class.getName();
        }
        else if (("SYS".equals(getLevel())))
        {
            clazzName = "#" + SystemLevel.class.getName();
        }

        // E.g. "TRACE#com.jalvono.share.trace.TraceLevel, console, file".
        addProperty("rootLogger", getLevel() + clazzName + ", " + getAppendersAsString());

        if (null != additionProps)
        {
            addCategories(additionProps);
        }

        String error = "ERROR";

        // log only errors for kodo
        String[] kodoPackages = {
            "kodo",
            "com.solarmetric",
        };
        // Runs after the additional properties are added, so a level given there for these
        // packages is kept; checkCategory sees it.
        addCategories(kodoPackages, error);

        // Read only from the copied additional properties. isDebug affects only appender patterns
        // set after this call.
        String isDebugStr = getProperty("log4j.debug");
        if (!StringHelper.isEmpty(isDebugStr))
        {
            isDebug = BooleanHelper.primitiveFrom(isDebugStr);
        }
    }

    /**
     * Add the categories with the given level unless they are already defined.
     */
    private void addCategories(String[] categories, String level)
    {
        for (int i = 0; i < categories.length; i++)
        {
            String name = categories[i];
            if (!checkCategory(name)) addCategory(name, level);
        }
    }


    /**
     * Add all console appender property values with the valid values to the
     * property  file.
     * It is allowed to assign multiple appenders to one category including the root category.
     */
    public void setConsoleProperties()
    {
        //
        // Add appender property
        //
        String propName = "appender.console";

        addProperty(propName, "org.apache.log4j.ConsoleAppender");
        addProperty(propName + ".layout", "org.apache.log4j.PatternLayout");
        addProperty(propName + ".layout.ConversionPattern", isDebug ? DEFAULT_LONG_PATTERN : DEFAULT_SHORT_PATTERN);

        appendInfo("console");
    }


    /**
     * Add all file appender property values with the valid values to the
     * property  file.
     * It is allowed to assign multiple appenders to one category including the root category.
     */
    public void setFileProperties(String errorLogFile)
    {
        //
        // Add appender property
        //
        String propName = "appender.file";
        addProperty(propName, "org.apache.log4j.DailyRollingFileAppender");
        addProperty(propName + ".File", errorLogFile);
        // Rolls the file once a day; the rolled file gets "." and the day's date appended to its
        // name.
        addProperty(propName + ".File.DatePattern", "'.'yyyy-MM-dd");
        addProperty(propName + ".layout", "org.apache.log4j.PatternLayout");
        addProperty(propName + ".layout.ConversionPattern", isDebug ? DEFAULT_LONG_PATTERN : DEFAULT_SHORT_PATTERN);

        appendInfo("file(" + errorLogFile + ")");
    }


    /**
     * Add all socket appender property values with the valid values to the
     * property  file.
     * It is allowed to assign multiple appenders to one category including the root category.
     */
    public void setSocketProperties(String loggerHost, String loggerPort)
    {
        //
        // Add appender property
        //
        String propName = "appender.socket";
        // SocketHubAppender listens on the port for clients. The host goes only into the info
        // text.
        addProperty(propName, "org.apache.log4j.net.SocketHubAppender");
        addProperty(propName + ".Port", loggerPort);

        appendInfo("socket(" + loggerHost + ":" + loggerPort + ")");
    }

    /**
     * Add all swing appender property values with the valid values to the
     * property  file.
     * It is allowed to assign multiple appenders to one category including the root category.
     */
    public void setSwingProperties()
    {
        //
        // Add appender property
        //
        String propName = "appender.swing";
        addProperty(propName, "org.apache.log4j.lf5.LF5Appender");

        appendInfo("swing");
    }
}
