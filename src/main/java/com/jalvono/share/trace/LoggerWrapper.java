package com.jalvono.share.trace;

/**
 * Class LoggerWrapper is the logger that {@link LoggerFactory} hands out for a
 * category. It delegates to the current logger implementation, which
 * <code>refetch</code> replaces when the factory is configured again.
 */
public class LoggerWrapper extends AbstractLogger
{
    private AbstractLogger mLogger = null;
    private String mCategory = null;

    public LoggerWrapper()
    {
    }

    /**
     * Must be called before init, log or refetch, since mLogger starts out null. A category set
     * earlier is passed on, so a replaced delegate keeps the wrapper's category.
     */
    public synchronized void setLogger(AbstractLogger logger)
    {
        mLogger = logger;
        if (null != mCategory)
            mLogger.init(mCategory);
    }

    public void init(String categoryName)
    {
        mCategory = categoryName;
        mLogger.init(categoryName);
    }

    /**
     * Replace the delegate by a new instance of the named logger class.
     *
     * @param loggerClassName class name of an {@link AbstractLogger}
     */
    public void refetch(String loggerClassName)
    {
        try
        {
            setLogger((AbstractLogger) Class.forName(loggerClassName).getDeclaredConstructor().newInstance());
        }
        catch (Exception e)
        {
            // On failure the old delegate stays in place and reports the error itself.
            mLogger.error("Cannot create logger " + loggerClassName + ", keeping " + mLogger.getClass().getName(), e);
        }
    }

    public String getCategory()
    {
        return mCategory;
    }

    public LoggerLevel getLevel()
    {
        return mLogger.getLevel();
    }

    public void log(LoggerLevel level, String msg)
    {
        log(level, msg, null);
    }

    public void log(LoggerLevel level, Throwable th)
    {
        // hasMsg false selects the delegate's form without a message rather than passing a null
        // message.
        log(level, null, th, false);
    }

    public void log(LoggerLevel level, String msg, Throwable th)
    {
        log(level, msg, th, true);
    }

    /**
     * Log through the delegate; what it prints to a {@link LoggerPrintStream}
     * meanwhile goes to that stream's original stream.
     */
    private void log(LoggerLevel level, String msg, Throwable th, boolean hasMsg)
    {
        // The previous flag is saved and put back in finally. A nested call through another
        // wrapper then can't clear the outer call's flag, even if the delegate throws.
        Boolean outer = LoggerPrintStream.sLogging.get();
        LoggerPrintStream.sLogging.set(Boolean.TRUE);
        try
        {
            if (hasMsg)
                mLogger.log(level, msg, th);
            else
                mLogger.log(level, th);
        }
        finally
        {
            LoggerPrintStream.sLogging.set(outer);
        }
    }

    public String toString()
    {
        return "wrapper of " + mLogger;
    }
}
