package com.jalvono.share.prof;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.DateTimeHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Factory for creating performance profiling tools (aka Profiler) and managing them collectively. Also provides an
 * abstract base implementation of them.
 */
public final class ProfilerFactory
{
    /**
     * Logger for this class.
     */
    protected static final transient Logger LOGGER = Trace.getLogger(Profiler.class);

    /**
     * Master switch to turn profiling off. This is how profiling can be totally disabled globally in the application.
     * Once an instance knows it is not enabled (the application default), it just gets out of the way.
     */
    private static boolean sEnabled = false;

    /**
     * Flag that indicates that instead of letting each profiler log its info when it fires, the info is collected and
     * only logged when dumpCollected is called.
     */
    private static boolean sCollecting = false;

    /**
     * List of profiler log info collected while sCollecting is set.
     */
    private static List<String> sInfo = new LinkedList<String>();

    /**
     * The sync lock.
     */
    private static Object sLock = new Object();

    /**
     * Names of profilers that are ignored.
     */
    private static List<String> sFilters = new LinkedList<String>();

    /**
     * Create an instance.
     */
    private ProfilerFactory()
    {
        super();
    }

    /**
     * Check whether profiling is enabled or not (globally).
     *
     * @return true if enabled, else false.
     */
    public static boolean isEnabled()
    {
        synchronized (sLock)
        {
            return sEnabled;
        }
    }

    /**
     * Set the whether profiling is enabled or not (globally).
     *
     * @param enabled
     *            true if enabled, else false.
     */
    public static void setEnabled(final boolean enabled)
    {
        ProfilerFactory.setEnabled(enabled, false);
    }

    /**
     * Set the whether profiling is enabled or not (globally).
     *
     * @param enabled
     *            true if enabled, else false.
     * @param doLog
     *            log the change in state.
     */
    public static void setEnabled(final boolean enabled, final boolean doLog)
    {
        synchronized (sLock)
        {
            sEnabled = enabled;

            if (doLog)
            {
                LOGGER.info("Profiling is " + (sEnabled ? "enabled" : "disabled") + ".");
            }
        }
    }

    /**
     * Set the whether profiling collects vs. logs as it executes or not (globally).
     *
     * @param enabled
     *            true if enabled, else false.
     */
    public static void setCollecting(final boolean enabled)
    {
        synchronized (sLock)
        {
            sCollecting = enabled;
        }
    }

    /**
     * Check whether profiling is collecting or not (globally).
     *
     * @return true if enabled, else false.
     */
    public static boolean isCollecting()
    {
        synchronized (sLock)
        {
            return sCollecting;
        }
    }

    /**
     * Dump the collected profile info that has been generated so far the log.
     */
    public static void dumpCollected()
    {
        synchronized (sLock)
        {
            // Nothing is logged or cleared while not collecting. Messages gathered before
            // setCollecting(false) stay queued until collecting is switched back on and this is
            // called again.
            if (!sCollecting)
            {
                return;
            }

            Iterator<String> it = sInfo.iterator();
            while (it.hasNext())
            {
                LOGGER.info(it.next());
            }
            // Cleared after logging so each message is logged once.
            sInfo.clear();
        }
    }

    /**
     * Names are matched by equals against profiler names. The start and stop of a filtered
     * profiler return 0 and record nothing. Filters are never removed.
     */
    public static void addFilter(final String filter)
    {
        sFilters.add(filter);
    }

    /**
     * Get a new instance of a simple Profiler. This profile should be used transiently and ended via stop(). It can be
     * reused later via start() if you keep its reference around.
     *
     * @param name
     *            the name of the operation that we'll be profiling.
     * @return the instance of the profiler.
     * @see com.jalvono.share.prof.Profiler
     */
    public static Profiler getSimple(final String name)
    {
        return new SimpleProfiler(name);
    }

    /**
     * Get a new instance of a reusable Profiler. This profile should be used by maintaining a reference to it and
     * re-calling start(); its start() will call stop() for you.
     *
     * @param name
     *            the name of the operation that we'll be profiling.
     * @param isMaster
     *            true if this profiler is the master profiler to be used to collect additional profiler results.
     * @return the instance of the profiler.
     * @see com.jalvono.share.prof.Profiler
     */
    public static Profiler getReusable(final String name, final boolean isMaster)
    {
        return new ReusableProfiler(name, isMaster);
    }

    /**
     * Implementation.
     */
    public static class SimpleProfiler extends AbstractProfiler
    {
        public SimpleProfiler(final String name)
        {
            super(name, false);
        }

        public long start()
        {
            synchronized (sFilters)
            {
                if (sFilters.contains(getName()))
                {
                    return 0;
                }
            }

            synchronized (this)
            {
                if (!sEnabled)
                {
                    return 0L;
                }

                // super.start() runs before setStart(), so an idle master is started first and its
                // start time never follows the child's.
                super.start();
                // Each start counts as one call, while mDuration keeps adding across restarts.
                resetCount(1L);
                // The master counts the starts of its children.
                incMasterCount();

                setStart();

                final String msg = ">>> Profiling started on operation \"" + getName() + "\"";
                if (sCollecting)
                {
                    sInfo.add(msg);
                }
                else
                {
                    LOGGER.info(msg);
                }

                // Enables the done message in stop(). stop() clears it again, so only a
                // measurement begun here is logged.
                setDoLog(true);
            }

            return getStart();
        }

        public long stop()
        {
            synchronized (sFilters)
            {
                if (sFilters.contains(getName()))
                {
                    return 0;
                }
            }

            synchronized (this)
            {
                if (!sEnabled)
                {
                    return 0L;
                }
                return super.stop();
            }
        }
    }

    /**
     * Implementation.
     */
    public static class ReusableProfiler extends AbstractProfiler
    {
        public ReusableProfiler(final String name, final boolean isMaster)
        {
            super(name, isMaster);
        }

        public long start()
        {
            synchronized (sFilters)
            {
                if (sFilters.contains(getName()))
                {
                    return 0;
                }
            }

            synchronized (this)
            {
                if (!sEnabled)
                {
                    return 0L;
                }

                // Finish any running measurement before restarting.
                stop();

                super.start();
                // Unlike SimpleProfiler, the count accumulates over every restart.
                incCount();
                incMasterCount();

                setStart();

                final String msg = ">>> Profiling started on operation \"" + getName() + "\"";
                if (sCollecting)
                {
                    sInfo.add(msg);
                }
                else
                {
                    LOGGER.info(msg);
                }

                setDoLog(true);

                return getStart();
            }
        }

        public long stop()
        {
            synchronized (sFilters)
            {
                if (sFilters.contains(getName()))
                {
                    return 0;
                }
            }

            synchronized (this)
            {
                if (!sEnabled)
                {
                    return 0L;
                }
                return super.stop();
            }
        }
    }

    /**
     * Baseclass implementation. <b>NOTE</b>: This class allows only one thread to use it at a time!
     */
    public abstract static class AbstractProfiler implements Profiler
    {
        /**
         * Milliseconds per second.
         */
        private static final double FACTOR_SECS = 1000d;

        /**
         * Time maintenance.
         */
        private long mDuration = 0;

        private long mStart = 0;

        private long mStop = 0;

        private boolean mDoLog = false;

        /**
         * Misc maintenance.
         */
        private String mName = "";

        private long mCount = 0;

        /**
         * For nested profiles.
         */
        private AbstractProfiler mMaster = null;

        /**
         * Child profilers that are stopped together with this one.
         */
        private List<Profiler> mChildren = new LinkedList<Profiler>();

        /**
         * Whether this profiler is a master profiler.
         */
        private boolean mIsMaster;

        /**
         * Create an instance.
         */
        protected AbstractProfiler(final String name, final boolean isMaster)
        {
            this.mName = name;
            this.mIsMaster = isMaster;
            // A master starts at -1 so its own first start, which brings the count to 0, is not
            // counted; only its children's starts are. For example, a master started by a child
            // that then starts three times reports 3 calls.
            this.mCount = mIsMaster ? -1L : 0L;
        }

        /**
         * @see com.jalvono.share.prof.Profiler#start()
         */
        public long start()
        {
            synchronized (this)
            {
                // Start the master profiler if one
                if (null != mMaster && 0L == mMaster.mStart)
                {
                    // Only an idle master (start time 0) is started, so a running master keeps its
                    // start time.
                    mMaster.start();
                }
            }

            // Returns 0; the subclasses return the real start time from getStart().
            return 0L;
        }

        /**
         * @see com.jalvono.share.prof.Profiler#stop()
         */
        public long stop()
        {
            synchronized (sFilters)
            {
                if (sFilters.contains(this.mName))
                {
                    return 0;
                }
            }

            synchronized (this)
            {
                // A profiler that is not running returns 0 and records nothing. stop() may
                // therefore be called repeatedly, and ReusableProfiler.start() can call it on
                // first use.
                if (0L >= mStart)
                {
                    return 0L;
                }

                // Children stop first, each adding its elapsed time to this profiler's mDuration
                // before this one's own elapsed time is added. For example, a master running 100
                // ms with a child running 30 ms inside it ends with 130 ms.
                for (final Iterator<Profiler> it = mChildren.iterator(); it.hasNext();)
                {
                    final Profiler profiler = it.next();
                    profiler.stop();
                }

                mStop = System.currentTimeMillis();

                // Uses wall-clock milliseconds, so a system clock change during a run affects
                // diff.
                final long diff = mStop - mStart;
                mDuration += diff;

                if (mDoLog)
                {
                    // Logs the duration accumulated over all runs, not just this one.
                    final String format = DateTimeHelper.format(mDuration);
                    final String msg = "<<< Done profiling on operation \"" + this.mName + "\": " + format + ".";
                    if (sCollecting)
                    {
                        sInfo.add(msg);
                    }
                    else
                    {
                        LOGGER.info(msg);
                    }
                }

                // Zero marks the profiler idle; start() of a child and this method both test for
                // it.
                mStart = 0L;

                // Add the elapsed time to the master profiler if we're a child
                if (null != mMaster)
                {
                    mMaster.mDuration += diff;
                }

                mDoLog = false;

                // Returns the stop timestamp, not the elapsed time.
                return mStop;
            }
        }

        /**
         * Get the stored duration of this object.
         *
         * @return the duration in milliseconds.
         */
        public long getDuration()
        {
            return mDuration;
        }

        /**
         * Get the stored duration of this object, formatted.
         *
         * @return the duration.
         */
        public String getDurationAsString()
        {
            return DateTimeHelper.format(getDuration());
        }

        /**
         * Calculate the recorded duration of this object in seconds.
         *
         * @return the duration in seconds.
         */
        public double getSeconds()
        {
            // For example, 1500 ms gives 1.5 seconds.
            return getDuration() / FACTOR_SECS;
        }

        /**
         * @see Object#toString()
         */
        public String toString()
        {
            synchronized (this)
            {
                // A profiler never started and with nothing recorded gives an empty string.
                if (0L == mStart && 0L == mDuration)
                {
                    return "";
                }

                final double secs = getSeconds();

                // With zero seconds, the call count is reported as calls/sec instead of dividing
                // by zero. For example, 2.5 s over 5 calls gives 2.0 calls/sec and 0.5 secs/call.
                final double callsPerSecs = 0.0 != secs ? mCount / secs : mCount;
                // A count of 0 makes this a floating-point division, giving NaN or Infinity rather
                // than an exception.
                final double secsPerCall = secs / mCount;

                return mName + "\t: " + secs + " sec. for " + mCount + " calls,\t" + "calls/sec=" + callsPerSecs +
                    ",\tsecs/call=" + secsPerCall;
            }
        }

        /**
         * Set the master profiler. This is only useful for the child profilers.
         *
         * @param master
         *            the master profiler.
         */
        public void setMaster(final Profiler master)
        {
            // master must be an AbstractProfiler or the cast throws ClassCastException. Each call
            // appends this profiler to the master's children, and a previous master keeps it in
            // its list.
            this.mMaster = (AbstractProfiler)master;
            this.mMaster.mChildren.add(this);
        }

        /**
         * Access the start time.
         *
         * @return the start time.
         */
        public long getStart()
        {
            return mStart;
        }

        /**
         * Set the start time.
         */
        protected void setStart()
        {
            mStart = System.currentTimeMillis();
        }

        /**
         * Access the stop time.
         *
         * @return the stop time.
         */
        public long getStop()
        {
            return mStop;
        }

        /**
         * Get the name of this Profiler.
         *
         * @return the name.
         */
        protected String getName()
        {
            return mName;
        }

        /**
         * Get the call count for this Profiler.
         *
         * @return the call count.
         */
        protected long getCount()
        {
            return mCount;
        }

        /**
         * Reset the call count for this Profiler.
         *
         * @param count
         *            the count to reset to.
         */
        protected void resetCount(final long count)
        {
            mCount = count;
        }

        /**
         * Increment the call count for this Profiler (ReusableProfiler).
         */
        protected void incCount()
        {
            mCount++;
        }

        protected void incMasterCount()
        {
            if (null != mMaster)
            {
                mMaster.mCount++;
            }
        }

        protected void setDoLog(final boolean doLog)
        {
            mDoLog = doLog;
        }
    }
}
