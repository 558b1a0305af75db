package com.jalvono.share.trace;

/**
 * Interface Logger is a wrapper around the logging service.
 *
 * Log4j or java.util.logging.
 *
 */
public interface Logger
{
    /**
     * Return current Category.
     *
     * @see Logger (Logger)
     */
    String getCategory();

    /**
     * Debug level.
     */
    void debug(String msg);

    /**
     * Debug level.
     */
    void debug(String msg, Throwable th);

    /**
     * Overloads are chosen at compile time: an argument typed as Object binds here even when it
     * holds a String.
     */
    void debug(Object obj);

    /**
     * Info level.
     */
    void info(String msg);

    /**
     * Info level.
     */
    void info(String msg, Throwable th);

    void info(Object obj);

    /**
     * Trace the message.
     * If no trace level is supported by the logging
     * the debug level is used instead.
     *
     * @param msg Message to trace
     */
    void trace(String msg);
    void enter(String classAndMethod, String params);
    /**
     * A bare null as the second argument is ambiguous between the two leave overloads and does not
     * compile.
     */
    void leave(String classAndMethod, Throwable throwable);
    void leave(String classAndMethod, String result);

    /**
     * Trace the message.
     * If no trace level is supported by the logging
     * the debug level is used instead.
     *
     * @param msg Message to trace
     * @param th Throwable to trace
     */
    void trace(String msg, Throwable th);

    void trace(Object obj);

    /**
     * Change the StackTrace of the Throwable
     * into a string and log it.
     *
     * @param t Throwable to look at
     */
    void printStackTrace(Throwable t);

    /**
     * Warn level.
     */
    void warn(String msg);

    /**
     * Warn level.
     */
    void warn(String msg, Throwable th);

    void warn(Object msg);

    /**
     * Error level.
     *
     * @param msg the Message to print
     */
    void error(String msg);

    /**
     * Error level.
     *
     * @param msg the Message to print
     * @param th the Exception to print
     */
    void error(String msg, Throwable th);


    /**
     * Error level.
     *
     * @param obj the Object to print
     */
    void error(Object obj);

    /**
     * Fatal error level.
     */
    void fatal(String msg);

    void fatal(Object obj);

    /**
     * Fatal error level.
     */
    void fatal(String msg, Throwable th);

    /**
     * Unlike the LoggerLevel overloads of Log4jLogger, the level is passed here as a string. A
     * bare null message selects the String overload, not the Object one.
     */
    void log(String level, String msg);

    void log(String level, Object msg);

    void log(String level, String msg, Throwable th);

    /**
     * If the loglevel is INFO.
     */
    boolean isInfoEnabled();

    /**
     * If the loglevel is TRACE.
     */
    boolean isTraceEnabled();

    /**
     * If the loglevel is DEBUG.
     */
    boolean isDebugEnabled();

    /**
     * If a loglevel X is enabled.
     */
    boolean isEnabledFor(String level);


    /**
     * Force level output on console.
     * @param msg the Message to print
     */
    void force(String msg);

    /**
     * Force level output on console.
     * @param msg the Message to print
     * @param th the Exception to print
     */
    void force(String msg, Throwable th);

    /**
     * Force level output on console.
     * @param obj the Object to print
     */
    void force(Object obj);
}
