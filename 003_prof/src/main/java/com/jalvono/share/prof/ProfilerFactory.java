/*
 * Times named operations in wall-clock milliseconds under a process-wide on/off switch. Global
 * flags, a buffer of pending messages and a list of filtered names are shared by all profilers;
 * start and stop first skip filtered names, and the subclasses return 0 while profiling is
 * disabled. A profiler linked to a master through setMaster starts that master with its own start
 * and adds its time and calls to the master; the master's stop also stops it. Messages go straight
 * to the log, or into the buffer while collecting is on until dumpCollected writes them.
 */
package com.jalvono.share.prof;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.DateTimeHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Factory class so obtain an Profiler instance.
 * <br>
 * Profiling can be enabled/disabled at any moment to minimize performance impact.
 */

public final class ProfilerFactory
{
    protected static final transient Logger LOGGER = Trace.getLogger(Profiler.class);

    /**
     * Checked by every subclass start and stop; when false these return 0 without timing anything.
     */
    private static boolean sEnabled    = false;
    private static boolean sCollecting = false;
    /**
     * Pending start and done messages, filled only while sCollecting is true and guarded by sLock.
     */
    private static List sInfo = new LinkedList();
    private static Object sLock = new Object();
    /**
     * Operation names excluded from timing, matched with equals; the profilers lock the list
     * itself when reading it.
     */
    private static List sFilters = new LinkedList();

    /**
     * Classes cannot be instanciated.
     */

    private ProfilerFactory()
    {

    }


    /** Returns if profiling is enabled. */

    public static boolean isEnabled()
    {
        synchronized(sLock)
        {
            return sEnabled;
        }
    }


    /** Enables/disables profiling. */

    public static void setEnabled(boolean enabled)
    {
        setEnabled(enabled, false);
    }

    public static void setEnabled(boolean enabled, boolean doLog)
    {
        synchronized(sLock)
        {
            sEnabled = enabled;
            if (doLog)
            {
                LOGGER.info("Profiling is " + (sEnabled ? "enabled" : "disabled") + ".");
            }
        }
    }


    /** Enables/disables the collecting of profiled operations. */

    public static void setCollecting(boolean enabled)
    {
        synchronized(sLock)
        {
            sCollecting = enabled;
        }
    }


    /** Returns if collecting profiled operations is enabled. */

    public static boolean isCollecting()
    {
        synchronized(sLock)
        {
            return sCollecting;
        }
    }


    /** Dumps the collected profiled operations to the trace output.  */

    public static void dumpCollected()
    {
        synchronized(sLock)
        {
            // With collecting off nothing is written, and messages already buffered stay until
            // collecting is on again and this is called.
            if (!sCollecting)
            {
                return;
            }

            for (Iterator it = sInfo.iterator(); it.hasNext();)
            {
                LOGGER.info((String)it.next());
            }

            // Clearing under the same lock means each buffered message is written once.
            sInfo.clear();
        }
    }


    /**
     * Adds a filter of operation to which the profiler in any case will not apply for
     * (by not reporting any start/stop) to minimize noise in the logs.
     *
     * @param filter  Operation name to filter.
     */

    public static void addFilter(String filter)
    {
        // Duplicates are harmless, since only membership is tested.
        sFilters.add(filter);
    }


    /**
     * Returns a simple profiler.
     */

    public static Profiler getSimple(String name)
    {
        // Each call returns a new, independent profiler; nothing is cached by name.
        return new SimpleProfiler(name);
    }


    /**
     * Returns a reusable profiler instance.
     *
     * @param name      Name of timed operation.
     * @param isMaster  Returns if this profiler is acting as the root for other profiled operations.
     *
     * @return Profiler.
     */

    public static Profiler getReusable(String name, boolean isMaster)
    {
        return new ReusableProfiler(name, isMaster);
    }


    public static abstract class AbstractProfiler implements Profiler
    {
        /**
         * Durations come from System.currentTimeMillis, so dividing by this gives seconds.
         */
        private static final double FACTOR_SECS = 1000.0;

        protected long mFirstStart = 0;
        protected long mDuration   = 0;
        /**
         * Zero means not running; start sets the current time and stop resets it to zero.
         */
        protected long mStart      = 0;
        protected long mStop       = 0;
        protected boolean mDoLog   = false;
        protected String  mName    = "";
        /**
         * A master starts at -1: a reusable master goes to 0 when a child's first start starts it,
         * then to 1 from the child's increment, so it counts only child starts.
         */
        protected long mCount      = 0;
        protected AbstractProfiler mMaster = null;
        protected List mChildren   = new LinkedList();
        private boolean mIsMaster;

        protected AbstractProfiler(String name, boolean isMaster)
        {
            mName = name;
            mIsMaster = isMaster;
            mCount = mIsMaster ? -1 : 0;
        }

        /**
         * Starts the master only if it is not already running; the subclass does the timing, and
         * this return value is ignored.
         */
        public long start()
        {
            synchronized(this)
            {
                if (null != mMaster)
                {
                    if (0 == mMaster.mStart)
                    {
                        mMaster.start();
                    }
                }
            }
            return 0;
        }

        public long stop()
        {
            synchronized(sFilters)
            {
                if (sFilters.contains(mName))
                {
                    return 0;
                }
            }

            synchronized(this)
            {
                // A profiler that was never started or is already stopped returns 0 and changes
                // nothing.
                if (0 >= mStart)
                {
                    return 0;
                }

                // Children are stopped first, each adding its span to this profiler's mDuration
                // before this one adds its own.
                for (Iterator it = mChildren.iterator(); it.hasNext();)
                {
                    Profiler profiler = (Profiler)it.next();
                    profiler.stop();
                }

                mStop = System.currentTimeMillis();
                long diff = mStop - mStart;
                // Spans accumulate across restarts, so the logged time is the running total, not
                // the last span.
                mDuration += diff;
                if (mDoLog)
                {
                    String format = DateTimeHelper.format(mDuration);
                    String msg = "<<< Done profiling on operation \"" + mName + "\": " + format + ".";
                    if (sCollecting)
                    {
                        synchronized(sLock)
                        {
                            sInfo.add(msg);
                        }
                    }
                    else
                    {
                        LOGGER.info(msg);
                    }
                }
                mStart = 0;
                if (mMaster != null)
                {
                    // A master's total therefore sums its own spans and every child span; a 300 ms
                    // child inside a 500 ms master leaves the master at 800.
                    mMaster.mDuration += diff;
                }
                mDoLog = false;
                return mStop;
            }
        }

        public long getDuration()
        {
            return mDuration;
        }

        public String getDurationAsString()
        {
            return DateTimeHelper.format(getDuration());
        }

        public double getSeconds()
        {
            return getDuration()/FACTOR_SECS;
        }

        public String toString()
        {
            synchronized(this)
            {
                if (0 == mStart && 0 == mDuration)
                {
                    return "";
                }

                double secs = getSeconds();
                // A zero duration reports the raw count as calls per second; 2500 ms over 5 calls
                // gives 2.5 sec, 2.0 calls/sec and 0.5 secs/call.
                double callsPerSecs = 0.0 == secs ? mCount : mCount / secs;
                // Double division, so a count of 0 yields an infinite or NaN value rather than an
                // exception.
                double secsPerCall  = secs / mCount;

                return mName + "\t: " + secs + " sec. for " + mCount +
                        " calls,\tcalls/sec=" + callsPerSecs +
                        ",\tsecs/call=" + secsPerCall;
            }
        }

        public void setMaster(Profiler master)
        {
            // The cast throws ClassCastException for a Profiler that is not an AbstractProfiler.
            mMaster = (AbstractProfiler)master;
            mMaster.mChildren.add(this);
        }

        public long getStart()
        {
            return mStart;
        }

        public long getStop()
        {
            return mStop;
        }

    } // AbstractProfiler

    /**
     * Reusable profiler class.
     */

    public static class ReusableProfiler extends AbstractProfiler
    {
        public ReusableProfiler(String name, boolean master)
        {
            super(name, master);
        }

        public long start()
        {
            synchronized(sFilters)
            {
                if (sFilters.contains(mName))
                {
                    return 0;
                }
            }

            synchronized(this)
            {
                if (!sEnabled)
                {
                    return 0;
                }

                // Closing a running span first makes a restart add its time instead of losing it;
                // when not running, this stop returns 0 at once.
                stop();
                super.start();
                // Counted on each start, so a reusable profiler reports how often it ran.
                ++mCount;
                if (null != mMaster)
                {
                    ++(mMaster.mCount);
                }
                mStart = System.currentTimeMillis();
                String msg = ">>> Profiling started on operation \"" + mName + "\"";
                if (sCollecting)
                {
                    synchronized(sLock)
                    {
                        sInfo.add(msg);
                    }
                }
                else
                {
                    LOGGER.info(msg);
                }
                mDoLog = true;
                return mStart;
            }
        }

        public long stop()
        {
            synchronized(sFilters)
            {
                if (sFilters.contains(mName))
                {
                    return 0;
                }
            }

            synchronized(this)
            {
                // If profiling is disabled while a span is open, the span stays open; the next
                // start after re-enabling closes it, including the disabled time.
                if (!sEnabled)
                {
                    return 0;
                }
                return super.stop();
            }
        }
    } // ReusableProfiler


    /**
     * Simple profiler class.
     */

    public static class SimpleProfiler extends AbstractProfiler
    {
        public SimpleProfiler(String name)
        {
            super(name, false);
        }

        public long start()
        {
            synchronized(sFilters)
            {
                if (sFilters.contains(mName))
                {
                    return 0;
                }
            }

            synchronized(this)
            {
                if (!sEnabled)
                {
                    return 0;
                }
                // Unlike the reusable profiler, a running span is not stopped first, so a second
                // start overwrites mStart and the earlier time is lost.
                super.start();
                // Fixed at 1, so toString reports a single call however often it is restarted.
                mCount = 1;
                if (null != mMaster)
                {
                    ++(mMaster.mCount);
                }
                mStart = System.currentTimeMillis();
                String msg = ">>> Profiling started on operation \"" + mName + "\"";
                if (sCollecting)
                {
                    synchronized(sLock)
                    {
                        sInfo.add(msg);
                    }
                }
                else
                {
                    LOGGER.info(msg);
                }
                mDoLog = true;
            }
            return mStart;
        }

        public long stop()
        {
            synchronized(sFilters)
            {
                if (sFilters.contains(mName))
                {
                    return 0;
                }
            }

            synchronized(this)
            {
                if (!sEnabled)
                {
                    return 0;
                }
                return super.stop();
            }
        }
    } // SimpleProfiler

} // ProfilerFactory
