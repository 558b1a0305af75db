/*
 * Every level method of the eight levels (FATAL to FORCE) comes in three overloads that pass a
 * fixed LoggerLevel to the matching log overload, and the two-argument log overloads fill the
 * missing message or throwable with null, so all output ends in the abstract three-argument log.
 * Subclasses supply init, that log method, and getCategory and getLevel from ExtendedLogger.
 */
package com.jalvono.share.trace;

/**
 * Class AbstractLogger is the base of the logger implementations
 * ({@link ConsoleLogger}, {@link Log4jLogger}) that a {@link LoggerWrapper}
 * delegates to. Each level method logs through the <code>log</code> methods.
 */
public abstract class AbstractLogger implements ExtendedLogger
{
    public AbstractLogger()
    {
    }

    /**
     * Bind this logger to a category.
     */
    public abstract void init(String categoryName);

    /**
     * The single output point for all levels; either msg or th may arrive as null, because the
     * shorter overloads pass null for the part they lack.
     */
    public abstract void log(LoggerLevel level, String msg, Throwable th);

    public void log(LoggerLevel level, String msg)
    {
        // A message without throwable, so th is null here.
        log(level, msg, null);
    }

    public void log(LoggerLevel level, Throwable th)
    {
        // A throwable without message, so msg is null here; implementations must handle that, e.g.
        // by printing the throwable instead.
        log(level, null, th);
    }

    /**
     * Each group below maps one level name to its LoggerLevel constant; adding a level means three
     * such overloads here and in ExtendedLogger.
     */
    public void fatal(String msg) { log(LoggerLevel.LEVEL_FATAL, msg); }
    public void fatal(String msg, Throwable th) { log(LoggerLevel.LEVEL_FATAL, msg, th); }
    public void fatal(Throwable th) { log(LoggerLevel.LEVEL_FATAL, th); }

    public void error(String msg) { log(LoggerLevel.LEVEL_ERROR, msg); }
    public void error(String msg, Throwable th) { log(LoggerLevel.LEVEL_ERROR, msg, th); }
    public void error(Throwable th) { log(LoggerLevel.LEVEL_ERROR, th); }

    public void warn(String msg) { log(LoggerLevel.LEVEL_WARN, msg); }
    public void warn(String msg, Throwable th) { log(LoggerLevel.LEVEL_WARN, msg, th); }
    public void warn(Throwable th) { log(LoggerLevel.LEVEL_WARN, th); }

    public void info(String msg) { log(LoggerLevel.LEVEL_INFO, msg); }
    public void info(String msg, Throwable th) { log(LoggerLevel.LEVEL_INFO, msg, th); }
    public void info(Throwable th) { log(LoggerLevel.LEVEL_INFO, th); }

    public void debug(String msg) { log(LoggerLevel.LEVEL_DEBUG, msg); }
    public void debug(String msg, Throwable th) { log(LoggerLevel.LEVEL_DEBUG, msg, th); }
    public void debug(Throwable th) { log(LoggerLevel.LEVEL_DEBUG, th); }

    public void trace(String msg) { log(LoggerLevel.LEVEL_TRACE, msg); }
    public void trace(String msg, Throwable th) { log(LoggerLevel.LEVEL_TRACE, msg, th); }
    public void trace(Throwable th) { log(LoggerLevel.LEVEL_TRACE, th); }

    public void sys(String msg) { log(LoggerLevel.LEVEL_SYS, msg); }
    public void sys(String msg, Throwable th) { log(LoggerLevel.LEVEL_SYS, msg, th); }
    public void sys(Throwable th) { log(LoggerLevel.LEVEL_SYS, th); }

    public void force(String msg) { log(LoggerLevel.LEVEL_FORCE, msg); }
    public void force(String msg, Throwable th) { log(LoggerLevel.LEVEL_FORCE, msg, th); }
    public void force(Throwable th) { log(LoggerLevel.LEVEL_FORCE, th); }
}
