package com.jalvono.share.trace;

import org.apache.log4j.Level;

/**
 * ForceLevel defines a custom log4j level called FORCE, which lies just
 * below OFF: a message at this level passes every level filter.
 */
public class ForceLevel extends Level
{
    private static final int SYSLOG_EQUIVALENT = 0;

    /**
     * The Force level for logging information.
     */
    public static final Level FORCE = new ForceLevel();

    protected ForceLevel()
    {
        // OFF_INT - 1 puts FORCE above FATAL, so only OFF suppresses it.
        super(Level.OFF_INT - 1, "FORCE", SYSLOG_EQUIVALENT);
    }

    public static Level toLevel(int i)
    {
        // Level.toLevel(int) does not know this custom value, so it is checked first.
        if (Level.OFF_INT - 1 == i)
        {
            return FORCE;
        }
        return Level.toLevel(i);
    }

    public static Level toLevel(String sArg)
    {
        // An unknown string yields FORCE here, not DEBUG.
        return toLevel(sArg, FORCE);
    }

    public static Level toLevel(String sArg, Level defaultValue)
    {
        if (null == sArg)
            return defaultValue;

        // The name is matched regardless of case.
        if (sArg.toUpperCase().equals("FORCE"))
        {
            return FORCE;
        }
        return Level.toLevel(sArg, defaultValue);
    }
}
