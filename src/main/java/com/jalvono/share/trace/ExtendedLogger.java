package com.jalvono.share.trace;

/**
 * Interface ExtendedLogger is the logger handed out by {@link LoggerFactory}:
 * the log4j levels plus TRACE, SYS and FORCE (see {@link LoggerLevel}).
 */
public interface ExtendedLogger
{
    /**
     * Return current Category.
     */
    public String getCategory();

    /**
     * Return the level from which on messages are logged.
     */
    public LoggerLevel getLevel();

    /**
     * Each level has three forms: message only, message with throwable, throwable only.
     */
    public void fatal(String msg);
    public void fatal(String msg, Throwable th);
    public void fatal(Throwable th);

    public void error(String msg);
    public void error(String msg, Throwable th);
    public void error(Throwable th);

    public void warn(String msg);
    public void warn(String msg, Throwable th);
    public void warn(Throwable th);

    public void info(String msg);
    public void info(String msg, Throwable th);
    public void info(Throwable th);

    public void debug(String msg);
    public void debug(String msg, Throwable th);
    public void debug(Throwable th);

    public void trace(String msg);
    public void trace(String msg, Throwable th);
    public void trace(Throwable th);

    public void sys(String msg);
    public void sys(String msg, Throwable th);
    public void sys(Throwable th);

    public void force(String msg);
    public void force(String msg, Throwable th);
    public void force(Throwable th);

    /**
     * The generic forms take the level explicitly; AbstractLogger routes every level method
     * through them.
     */
    public void log(LoggerLevel level, String msg);
    public void log(LoggerLevel level, String msg, Throwable th);
    public void log(LoggerLevel level, Throwable th);
}
