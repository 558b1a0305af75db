package com.jalvono.share.trace;

import org.apache.log4j.Level;

/**
 * <p>Defines the <code>Logger</code> priority levels.</p>
 * <p/>
 * <p>This class is a typesafe enum and cannot be
 * subclassed.</p>
 */
public final class LoggerLevel
{
    ////////////Constants

    private static final int TRACE_LEVEL_OFFSET = 1000;

    /**
     * The <code>ALL</code> priority define the lowest possible logging priority.
     */
    public static final int ALL = Integer.MIN_VALUE;
    /**
     * Levels are ordered by their int value: ALL < SYS < DEBUG < TRACE < INFO < WARN < ERROR <
     * FATAL < FORCE < OFF. All ten values must stay distinct, or the switch statements below will
     * not compile.
     */
    public static final LoggerLevel LEVEL_ALL = new LoggerLevel(ALL);

    /**
     * The <code>SYS</code> priority is for system messages.  It is the
     * second lowest possible level.
     */
    public static final int SYS = Integer.MIN_VALUE + 1;
    /**
     * SYS sits one step above ALL, so only an ALL threshold lets in less important messages.
     */
    public static final LoggerLevel LEVEL_SYS = new LoggerLevel(SYS);

    /**
     * The <code>DEBUG</code> Priority is designed for developers or admins that
     * want to see both low level and higher level messages.  It should only
     * really be logged to a file, and not to some place that will be intensly
     * viewed by dozens of other users.
     */
    public static final int DEBUG = Level.DEBUG_INT;
    public static final LoggerLevel LEVEL_DEBUG = new LoggerLevel(DEBUG);

    /**
     * The <code>TRACE</code> Priority is designed for admins that
     * want to see both low level and higher level messages.  It lies just
     * below <code>INFO</code>.
     */
    public static final int TRACE = Level.INFO_INT - TRACE_LEVEL_OFFSET;
    /**
     * With log4j's INFO_INT of 20000, TRACE is 19000. That is above DEBUG (10000) and below INFO.
     */
    public static final LoggerLevel LEVEL_TRACE = new LoggerLevel(TRACE);

    /**
     * The <code>INFO</code> priority designates informational messages
     * highlighting overall progress of the application.  This may include
     * user status informatino, errors that do not prevent a function from
     * working, etc. The key distinction between DEBUG or TRACE and INFO is
     * that INFO is meaninful, yet non-intrusive.
     */
    public static final int INFO = Level.INFO_INT;
    public static final LoggerLevel LEVEL_INFO = new LoggerLevel(INFO);

    /**
     * The <code>WARN</code> Priority designates potentially
     * harmful situations. This may include deprecated methods, use of 
     * fringe code, high-risk architecture choices, duplicate calls, etc.
     */
    public static final int WARN = Level.WARN_INT;
    public static final LoggerLevel LEVEL_WARN = new LoggerLevel(WARN);

    /**
     * The <code>ERROR</code> Priority designates error events that
     * might still allow the application to continue running.
     */
    public static final int ERROR = Level.ERROR_INT;
    public static final LoggerLevel LEVEL_ERROR = new LoggerLevel(ERROR);

    /**
     * The <code>FATAL</code> Priority designates very severe error events.
     */
    public static final int FATAL = Level.FATAL_INT;
    public static final LoggerLevel LEVEL_FATAL = new LoggerLevel(FATAL);

    /**
     * This priority is special.  It says forward to the designated <code>Logger</code>
     * no matter what the current filters may be and no matter what is the
     * current system status.  It forces the message to be logged by the
     * system.  Note that it does not force it to actually be directed to
     * a file or printed.  It just forces it to move on to the next step.
     */
    public static final int FORCE = Level.OFF_INT - 1;
    /**
     * log4j's OFF_INT is Integer.MAX_VALUE, so FORCE is the highest level that can still be
     * logged.
     */
    public static final LoggerLevel LEVEL_FORCE = new LoggerLevel(FORCE);

    /**
     * The <code>Level.OFF</code> Priority is a special level that can be used to
     * turn off logging.
     */
    public static final int OFF = Level.OFF_INT;
    public static final LoggerLevel LEVEL_OFF = new LoggerLevel(OFF);

    /**
     * log4j has no names for SYS, TRACE and FORCE, so these strings name them. toString, toInt and
     * toLevel(String) must all use the same spelling.
     */
    static final String TRACE_STR = "TRACE";
    static final String SYS_STR = "SYS";
    static final String FORCE_STR = "FORCE";


    ////////////Members

    private int level;        //the log level


    ////////////ctors

    /**
     * The level used when none is specified.
     */
    private static final LoggerLevel DEFAULT_LEVEL = LEVEL_INFO;

    /**
     * Defines the <code>Logger</code> priority levels.
     */
    private LoggerLevel(int level)
    {
        // The constructor is private, so the ten constants are the only instances.
        this.level = level;
    }


    ////////////Methods

    public int getLevel()
    {
        return level;
    }

    public static int getDefaultLevel()
    {
        // DEFAULT_LEVEL is declared after LEVEL_INFO, so it is already set when this runs.
        return DEFAULT_LEVEL.getLevel();
    }

    ////////////All/SYS/Debug/Trace/Info/Warn/Error/Fatal/Force/Off

    public boolean isAll()
    {
        // Each isX is true when this level, used as a threshold, lets X through. isAll is true
        // only for ALL, and isOff is true for every level.
        return isLoggable(ALL);
    }

    public boolean isSys()
    {
        return isLoggable(SYS);
    }

    public boolean isDebug()
    {
        return isLoggable(DEBUG);
    }

    public boolean isInfo()
    {
        return isLoggable(INFO);
    }

    public boolean isWarn()
    {
        return isLoggable(WARN);
    }

    public boolean isError()
    {
        return isLoggable(ERROR);
    }

    public boolean isFatal()
    {
        return isLoggable(FATAL);
    }

    public boolean isTrace()
    {
        return isLoggable(TRACE);
    }

    public boolean isForce()
    {
        return isLoggable(FORCE);
    }

    public boolean isOff()
    {
        return isLoggable(OFF);
    }
    
    ////////////Returns whether this level is less than or equal to
    ////////////other level.

    public boolean isLoggable(LoggerLevel loggerLevel)
    {
        int otherLevel = loggerLevel.getLevel();
        // A lower threshold lets more through. Equal levels count as loggable.
        return level <= otherLevel;
    }

    public boolean isLoggable(int loggerLevel) throws IllegalArgumentException
    {
        // Throws IllegalArgumentException for any int that is not one of the ten constants.
        return isLoggable(LoggerLevel.toLevel(loggerLevel));
    }

    ////////////Returns whether this level is greater than or equal to
    ////////////other level.

    public boolean isShowable(LoggerLevel loggerLevel)
    {
        int otherLevel = loggerLevel.getLevel();
        // This is the reverse of isLoggable: true when a message at this level reaches the given
        // threshold.
        return level >= otherLevel;
    }

    public static LoggerLevel[] getAllPossibleLevels()
    {
        // A new array is built on each call, in ascending level order, so callers may change it.
        LoggerLevel[] list = {
            LEVEL_ALL,
            LEVEL_SYS,
            LEVEL_DEBUG,
            LEVEL_TRACE,
            LEVEL_INFO,
            LEVEL_WARN,
            LEVEL_ERROR,
            LEVEL_FATAL,
            LEVEL_FORCE,
            LEVEL_OFF
        };

        return list;
    }
    
    /**
     * Returns the string representation of this priority.
     */
    public String toString()
    {
        return toString(level);
    }

    public static String toString(int level) throws IllegalArgumentException
    {
        String result = "";

        // An unknown int throws rather than returning the empty default.
        switch (level)
        {
            case ALL:
                result = Level.ALL.toString();
                break;
            case SYS:
                result = SYS_STR;
                break;
            case DEBUG:
                result = Level.DEBUG.toString();
                break;
            case TRACE:
                result = TRACE_STR;
                break;
            case INFO:
                result = Level.INFO.toString();
                break;
            case WARN:
                result = Level.WARN.toString();
                break;
            case ERROR:
                result = Level.ERROR.toString();
                break;
            case FATAL:
                result = Level.FATAL.toString();
                break;
            case FORCE:
                result = FORCE_STR;
                break;
            case OFF:
                result = Level.OFF.toString();
                break;
            default:
                throw new IllegalArgumentException("Illegal level value: " + level);
        }

        return result;
    }

    /**
     * The match is exact and case-sensitive. A null or unknown name throws
     * IllegalArgumentException.
     */
    public static int toInt(String level) throws IllegalArgumentException
    {
        if (Level.ALL.toString().equals(level))
            return ALL;

        if (SYS_STR.toString().equals(level))
            return SYS;

        if (Level.DEBUG.toString().equals(level))
            return DEBUG;

        if (Level.INFO.toString().equals(level))
            return INFO;

        if (Level.WARN.toString().equals(level))
            return WARN;

        if (Level.ERROR.toString().equals(level))
            return ERROR;

        if (Level.FATAL.toString().equals(level))
            return FATAL;

        if (TRACE_STR.equals(level))
            return TRACE;

        if (FORCE_STR.equals(level))
            return FORCE;

        if (Level.OFF.toString().equals(level))
            return OFF;

        throw new IllegalArgumentException("Illegal level value: " + level);
    }

    /**
     * Returns a <code>Logger</code> priority based the specified int level.
     */
    public static LoggerLevel toLevel(int level) throws IllegalArgumentException
    {
        // This default is always replaced or the method throws. An unknown int does not fall back
        // to INFO.
        LoggerLevel result = DEFAULT_LEVEL;

        switch (level)
        {
            case ALL:
                result = LEVEL_ALL;
                break;
            case SYS:
                result = LEVEL_SYS;
                break;
            case DEBUG:
                result = LEVEL_DEBUG;
                break;
            case TRACE:
                result = LEVEL_TRACE;
                break;
            case INFO:
                result = LEVEL_INFO;
                break;
            case WARN:
                result = LEVEL_WARN;
                break;
            case ERROR:
                result = LEVEL_ERROR;
                break;
            case FATAL:
                result = LEVEL_FATAL;
                break;
            case FORCE:
                result = LEVEL_FORCE;
                break;
            case OFF:
                result = LEVEL_OFF;
                break;
            default:
                throw new IllegalArgumentException("Illegal level value: " + level);
        }

        return result;
    }

    /**
     * Returns a <code>Logger</code> priority based the specified <code>String</code>.
     */
    public static LoggerLevel toLevel(String level) throws IllegalArgumentException
    {
        // The names are the same as in toInt. A null or unknown name throws rather than giving the
        // default.
        if (Level.ALL.toString().equals(level))
            return LEVEL_ALL;

        if (SYS_STR.toString().equals(level))
            return LEVEL_SYS;

        if (Level.DEBUG.toString().equals(level))
            return LEVEL_DEBUG;

        if (Level.INFO.toString().equals(level))
            return LEVEL_INFO;

        if (Level.WARN.toString().equals(level))
            return LEVEL_WARN;

        if (Level.ERROR.toString().equals(level))
            return LEVEL_ERROR;

        if (Level.FATAL.toString().equals(level))
            return LEVEL_FATAL;

        if (TRACE_STR.equals(level))
            return LEVEL_TRACE;

        if (FORCE_STR.equals(level))
            return LEVEL_FORCE;

        if (Level.OFF.toString().equals(level))
            return LEVEL_OFF;

        throw new IllegalArgumentException("Illegal level value: " + level);
    }

    /**
     * log4j's Level.toLevel(int) knows only its own levels and returns DEBUG for others. For that
     * reason SYS, TRACE and FORCE go to their own classes.
     */
    static Level toLog4jLevel(LoggerLevel level) 
    {
        int intLevel = level.getLevel();
        
        if (LoggerLevel.SYS == intLevel)
            return SystemLevel.toLevel(intLevel);
        else if (LoggerLevel.TRACE == intLevel)
            return TraceLevel.toLevel(intLevel);
        else if (LoggerLevel.FORCE == intLevel)
            return ForceLevel.toLevel(intLevel);
        else
            return Level.toLevel(intLevel);
    }
    
    /**
     * Returns false for null or any name that toLevel(String) rejects.
     */
    public static boolean isValidLevel(String level)
    {
        try
        {
            LoggerLevel.checkLevel(level);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        
        return true;
    }

    public static void checkLevel(String level) throws IllegalArgumentException
    {
        // The result is discarded; only the exception matters.
        LoggerLevel.toLevel(level);
    }
}
