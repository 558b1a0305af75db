package com.jalvono.share.trace;

import com.jalvono.share.lang.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class GenericProperties holds the settings of a logger configuration:
 * level, appenders and properties whose names start with a common prefix
 * (e.g. "log4j."). Categories are properties named
 * prefix + category prefix + category name (e.g. "log4j.logger.kodo").
 */
public class GenericProperties implements LoggerProperties
{
    private String mPrefix;
    private String[] mCategoryPrefixes;
    private Properties mProps = new Properties();
    /**
     * Replaced by setLevel; setRootProperties reads it, so the level must be set before that call.
     */
    private String mLevel = LoggerFactory.LEVEL_DEFAULT;
    private List mAppenders = new ArrayList();
    private StringBuffer mInfo = new StringBuffer();

    /**
     * @param prefix prefix of every property name
     * @param categoryPrefixes prefixes of category properties after the prefix,
     *        the first one is used to add categories
     */
    public GenericProperties(String prefix, String[] categoryPrefixes)
    {
        mPrefix = prefix;
        mCategoryPrefixes = categoryPrefixes;
    }

    public String getLevel()
    {
        return mLevel;
    }

    public void setLevel(String level)
    {
        mLevel = level;
    }

    /**
     * Set the root category to the level and appenders; add the categories
     * and other prefixed properties of additionProps.
     */
    public void setRootProperties(Properties additionProps)
    {
        // Needs setLevel and setAppenders first. E.g. level INFO with appenders console and file
        // gives "console.rootLogger" = "INFO, console, file".
        addProperty("rootLogger", getLevel() + ", " + getAppendersAsString());
        if (null != additionProps)
        {
            addCategories(additionProps);
        }
    }

    public void setConsoleProperties()
    {
        appendInfo("console");
    }

    public void setFileProperties(String fileName)
    {
        // Only the file name is recorded; no appender class is set in this base version.
        addProperty("appender.file.File", fileName);
        appendInfo("file(" + fileName + ")");
    }

    public void setSocketProperties(String hostName, String portNumber)
    {
        // The host appears only in the info text, not in a property.
        addProperty("appender.socket.Port", portNumber);
        appendInfo("socket(" + hostName + ":" + portNumber + ")");
    }

    public void setSwingProperties()
    {
        appendInfo("swing");
    }

    public void addProperties(Properties props)
    {
        mProps.putAll(props);
    }

    /**
     * @param appenders comma separated appender names
     */
    public void setAppenders(String appenders)
    {
        mAppenders.clear();
        // Comma and space both separate names, so "console, file" and "console,file" give two
        // entries. Null gives an empty list; duplicates are kept.
        StringTokenizer st = new StringTokenizer(null == appenders ? "" : appenders, ", ");
        while (st.hasMoreTokens())
        {
            mAppenders.add(st.nextToken());
        }
    }

    public List getAppenders()
    {
        return mAppenders;
    }

    public boolean hasAppender(String appender)
    {
        // Exact, case-sensitive match against the tokens from setAppenders.
        return mAppenders.contains(appender);
    }

    public Properties getProperties()
    {
        return mProps;
    }

    public String getAppendersAsString()
    {
        String result = "";
        Iterator it = mAppenders.iterator();
        while (it.hasNext())
        {
            result = StringHelper.append(result, ", ", (String) it.next());
        }
        return result;
    }

    public String getInfo()
    {
        return "level=" + mLevel + ", appenders=" + mInfo;
    }

    /**
     * Set the property prefix + name.
     */
    public void addProperty(String name, String value)
    {
        // Takes the name without prefix, while getProperty takes the full name.
        mProps.setProperty(mPrefix + name, value);
    }

    /**
     * @param name full property name
     */
    public String getProperty(String name)
    {
        return mProps.getProperty(name);
    }

    /**
     * Set the level of a category.
     */
    public void addCategory(String name, String level)
    {
        // Always uses the first category prefix, e.g. "log4j." + "logger." + name.
        addProperty(mCategoryPrefixes[0] + name, level);
    }

    /**
     * Add every property of props whose name starts with the prefix.
     */
    public void addCategories(Properties props)
    {
        Iterator it = props.keySet().iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            // Keys are copied as full names, not re-prefixed; keys of other prefixes are dropped.
            // A non-String key fails the cast.
            if (key.startsWith(mPrefix))
                mProps.setProperty(key, props.getProperty(key));
        }
    }

    /**
     * Whether a level is set for the category under any category prefix.
     */
    public boolean checkCategory(String name)
    {
        // Checks every category prefix, so a level given under "category." also counts as set.
        for (int i = 0; i < mCategoryPrefixes.length; i++)
        {
            if (null != mProps.getProperty(mPrefix + mCategoryPrefixes[i] + name))
                return true;
        }
        return false;
    }

    /**
     * Add an appender description to the info.
     */
    public void appendInfo(String info)
    {
        StringHelper.append(mInfo, ", ", info);
    }
}
