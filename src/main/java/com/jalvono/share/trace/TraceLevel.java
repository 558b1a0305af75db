/*
 * A log4j Level subclass that adds a TRACE level. Its lookups return TRACE for the
 * LoggerLevel.TRACE value or the name "TRACE", and defer to Level otherwise.
 */
package com.jalvono.share.trace;

import org.apache.log4j.Level;

public class TraceLevel extends Level
{
    private static final int SYSLOG_EQUIVALENT = 6;
    
    public static final Level TRACE = new TraceLevel();
    
    protected TraceLevel()
    {
        // level value between DEBUG (10000) and INFO (20000)
        super(LoggerLevel.TRACE, "TRACE", SYSLOG_EQUIVALENT);
    }

    public static Level toLevel(int level)
    {
        if (LoggerLevel.TRACE == level)
        {
            return TRACE;
        }
        return Level.toLevel(level);
    }
    
    public static Level toLevel(String sArg)
    {
        // The fallback is TRACE, so null gives TRACE, and so does any name Level does not know.
        return toLevel(sArg, TRACE);
    }

    public static Level toLevel(String sArg, Level defaultValue)
    {
        if (sArg == null)
        {
            return defaultValue;
        }
      
        // Uppercasing makes the match case-insensitive, so "trace" and "Trace" both return TRACE.
        String stringVal = sArg.toUpperCase();
        if (stringVal.equals("TRACE"))
        {
            return TRACE;
        }
        
        return Level.toLevel(sArg, defaultValue);
    }
}
