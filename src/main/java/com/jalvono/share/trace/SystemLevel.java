package com.jalvono.share.trace;

import org.apache.log4j.Level;

/**
 * SystemLevel defines a custom log4j level called SYS, which lies just
 * above the lowest possible level.  Its syslog equivalent is 7.
 */
public class SystemLevel extends Level
{
    private static final int SYSLOG_EQUIVALENT = 7;

    /**
     * The System level for logging information.
     */
    public static final Level SYS = new SystemLevel();

    /**
     * Instantiate a <code>SystemLevel</code> object.
     */
    protected SystemLevel()
    {
        // The log4j name is "SYS" and the syslog value 7. The int value is LoggerLevel.SYS, which
        // toLevel(int) compares against.
        super(LoggerLevel.SYS, "SYS", SYSLOG_EQUIVALENT);
    }

    /**
     * Convert an integer passed as argument to a level.  For the system
     * level value <code>SYS</code> is returned, any other value is
     * converted by the default Level code.
     * <p/>
     *
     * @param i The integer to convert to a level.
     * @return The SystemLevel level value.
     */
    public static Level toLevel(int i)
    {
        // Level.toLevel knows only log4j's built-in levels, so the SYS value has to be matched
        // first.
        if (LoggerLevel.SYS == i)
        {
            return SYS;
        }

        //be paranoid
        return Level.toLevel(i);
    }

    /**
     * Convert the string passed as argument to a system level.
     * <p/>
     *
     * @param sArg The string to convert to a level.
     * @return The SystemLevel level value.
     */
    public static Level toLevel(String sArg)
    {
        // A null or unknown name yields SYS rather than log4j's usual default.
        return toLevel(sArg, SYS);
    }

    /**
     * Convert the string passed as argument to a system level.
     * <p/>
     *
     * @param sArg         The string to convert to a level.
     * @param defaultValue The value to return if we got an unexpected string
     * @return The SystemLevel level value.
     */
    public static Level toLevel(String sArg, Level defaultValue)
    {
        if (null == sArg)
            return defaultValue;

        // The comparison ignores case, so "sys" and "Sys" give SYS too. Other names are matched by
        // log4j itself with the same default.
        String stringVal = sArg.toUpperCase();
        if (stringVal.equals("SYS"))
        {
            return SYS;
        }

        //be paranoid
        return Level.toLevel(sArg, defaultValue);
    }
}
