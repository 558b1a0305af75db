package com.jalvono.share.prof;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.DateTimeHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Creation of simple profiler objects and basic configuration. A profiler measures the time passed
 * between a start and a stop. Profiling messages can be logged immediately or collected and dumped
 * later.
 * 
 */
public final class ProfilerFactory {
    /**
     * The logger is obtained for the Profiler interface, so messages appear under that name.
     */
    protected static final transient Logger LOGGER = Trace.getLogger(Profiler.class);
    private static boolean sEnabled = false;
    private static boolean sCollecting = false;
    private static List<String> sInfo = new LinkedList<String>();
    /**
     * The static accessors synchronize on this lock, while profiler instances read the flags and
     * append to sInfo under their own monitor.
     */
    private static Object sLock = new Object();
    /**
     * Names are matched exactly with equals. A listed name makes start() and stop() return 0 and
     * record nothing.
     */
    private static List<String> sFilters = new LinkedList<String>();

    /**
     * Constructor defined to prevent instantiation of this factory as no public constructor is
     * defined. This will prevent sub-classing as well.
     */
    private ProfilerFactory() {
        // No-op
    }

    /**
     * Check the active state of profiling.
     * 
     * @return True if profiling is active.
     */
    public static boolean isEnabled() {
        synchronized (sLock) {
            return sEnabled;
        }
    }


    /**
     * Set profiling active.
     * 
     * @param enabled If true profiling is active.
     */
    public static void setEnabled(final boolean enabled) {
        setEnabled(enabled, false);
    }

    /**
     * Set profiling active.
     * 
     * @param enabled If true profiling is active.
     * @param doLog If true log an information statement about the new state.
     */
    public static void setEnabled(final boolean enabled, final boolean doLog) {
        synchronized (sLock) {
            sEnabled = enabled;
            if (doLog) {
                LOGGER.info("Profiling is " + (sEnabled ? "enabled" : "disabled") + ".");
            }
        }
    }

    /**
     * Configure the way profiling information is collected and dumped. If enabled all collected
     * information is cached until it is dumped via dumpCollected(). If disabled, log as soon as it
     * occurs.
     * 
     * @param enabled If true information is cached
     */
    public static void setCollecting(final boolean enabled) {
        synchronized (sLock) {
            sCollecting = enabled;
        }
    }

    /**
     * Check whether profiling information is collected instead of logged immediately.
     * 
     * @return True if information is collected.
     */
    public static boolean isCollecting() {
        synchronized (sLock) {
            return sCollecting;
        }
    }

    /**
     * Write the current collected list of profiled results. The dump is not done, if collecting is
     * disabled.
     */
    public static void dumpCollected() {
        synchronized (sLock) {
            // Messages are queued only while collecting. Any left queued when collecting is
            // switched off stay until collecting is on again and a dump runs.
            if (!sCollecting) {
                return;
            }
            for (Iterator<String> it = sInfo.iterator(); it.hasNext();) {
                LOGGER.info((String) it.next());
            }
            // The list is cleared after logging, so each message is written once.
            sInfo.clear();
        }
    }

    /**
     * Add a filter to prevent profiling a specific profiler.
     * 
     * @param filter Name of profilers to prevent profiling for.
     */
    public static void addFilter(final String filter) {
        sFilters.add(filter);
    }

    /**
     * Get a simple profiler with access to elapsed time, counters and derived rates.
     * 
     * @param name Name to identify the result in the log.
     * @return A new, unique instance of a simple profiler.
     */
    public static Profiler getSimple(final String name) {
        // Every call returns a new, uncached instance.
        return new ProfilerFactory.SimpleProfiler(name);
    }

    /**
     * Return a profiler that can be stopped and restarted later, accumulating the measured time.
     * 
     * @param name Name to identify the result in the log.
     * @param isMaster Is this a master (true) for given profiler.
     * @return A new, unique instance of a reusable profiler.
     */
    public static Profiler getReusable(final String name, final boolean isMaster) {
        return new ProfilerFactory.ReusableProfiler(name, isMaster);
    }

    /**
     * Profiler with a minimal overhead.
     */
    public static class SimpleProfiler extends AbstractProfiler {

        /**
         * Constructor.
         * 
         * @param name The name used to identify the profiled activities.
         */
        public SimpleProfiler(final String name) {
            super(name, false);
        }

        /**
         * Start the profiler. If disabled globally return 0. If filtered explicitly return 0.
         * 
         * @see com.jalvono.share.prof.ProfilerFactory.AbstractProfiler#start()
         * @return The time in miliseconds of the start.
         */
        @Override
        public long start() {
            synchronized (sFilters) {
                // The filter is checked before the enabled flag, so a filtered name returns 0 even
                // when profiling is enabled.
                if (sFilters.contains(getName())) {
                    return 0;
                }
            }
            synchronized (this) {
                // Profiling disabled globally
                if (!sEnabled) {
                    return 0;
                }
                // This starts the master first if it is not running, so the master's start time is
                // never later than this one's.
                super.start();
                // The count is reset rather than incremented, so a simple profiler always reports
                // one call.
                resetCount(1);
                incMasterCount();
                setStart();
                String msg = ">>> Profiling started on operation \"" + getName() + "\"";
                if (sCollecting) {
                    sInfo.add(msg);
                } else {
                    LOGGER.info(msg);
                }
                // Only a stop() after a successful start() logs the done message; stop() clears
                // the flag again.
                setDoLog(true);
            }
            // This is wall-clock milliseconds since the epoch, the value set by setStart().
            return getStart();
        }

        /**
         * Stop the profiler if active.
         * 
         * @see com.jalvono.share.prof.ProfilerFactory.AbstractProfiler#stop()
         * @return The result of the stop operation of the parent class or 0 if this profiler is
         *         disabled.
         */
        @Override
        public long stop() {
            synchronized (sFilters) {
                if (sFilters.contains(getName())) {
                    return 0;
                }
            }
            synchronized (this) {
                // Profiling disabled globally
                if (!sEnabled) {
                    return 0;
                }
                return super.stop();
            }
        }
    }

    /**
     * Profiler that can be started and stopped multiple times and is therefore useful for profiling
     * parts of a loop.
     */
    public static class ReusableProfiler extends AbstractProfiler {

        /**
         * Constructor.
         * 
         * @param name The name used to identify the profiled activities.
         * @param isMaster Is this a master (true) for given profiler.
         */
        public ReusableProfiler(final String name, final boolean isMaster) {
            super(name, isMaster);
        }

        /**
         * Start the profiler. A running measurement is stopped first, then a new one is started
         * and the counter is incremented.
         * 
         * @see com.jalvono.share.prof.ProfilerFactory.AbstractProfiler#start()
         * @return The time in miliseconds of the start.
         */
        @Override
        public long start() {
            synchronized (sFilters) {
                if (sFilters.contains(getName())) {
                    return 0;
                }
            }
            synchronized (this) {
                // Profiling disabled globally
                if (!sEnabled) {
                    return 0;
                }
                // Any running slice is closed first, so its time is added before mStart is
                // overwritten. When nothing runs, stop() returns 0 and changes nothing. The
                // monitor is re-entrant, so this nested call does not block.
                stop();
                super.start();
                incCount();
                incMasterCount();
                setStart();
                String msg = ">>> Profiling started on operation \"" + getName() + "\"";
                if (sCollecting) {
                    sInfo.add(msg);
                } else {
                    LOGGER.info(msg);
                }
                setDoLog(true);
                return getStart();
            }
        }

        /**
         * Stop the profiler if active.
         * 
         * @see com.jalvono.share.prof.ProfilerFactory.AbstractProfiler#stop()
         * @return The result of the stop operation of the parent class.
         */
        @Override
        public long stop() {
            synchronized (sFilters) {
                if (sFilters.contains(getName())) {
                    return 0;
                }
            }
            synchronized (this) {
                // Profiling disabled globally
                if (!sEnabled) {
                    return 0;
                }
                return super.stop();
            }
        }
    }

    /**
     * Base class for profilers. The measured time slices between start and stop are accumulated
     * to the duration. A profiler may have a master, to which its durations and counts are added,
     * and children, which are stopped together with it.
     */
    public abstract static class AbstractProfiler implements Profiler {
        private static final double FACTOR_SECS = 1000.0;
        private long mDuration = 0;
        private long mStart = 0;
        private long mStop = 0;
        private boolean mDoLog = false;
        private String mName = ""; // NOPMD
        private long mCount = 0;
        private AbstractProfiler mMaster = null;
        private List<Profiler> mChildren = new LinkedList<Profiler>();
        private boolean mIsMaster;

        /**
         * Constructor.
         * 
         * @param name The name used to identify the profiled activities.
         * @param isMaster Is this a master (true) for given profiler.
         */
        protected AbstractProfiler(final String name, final boolean isMaster) {
            mName = name;
            mIsMaster = isMaster;
            // A master starts at -1, so its own first start brings it to 0 and only the children's
            // starts are counted. Example: the master started once and children started 3 times
            // gives -1 + 1 + 3 = 3.
            mCount = (mIsMaster ? -1 : 0);
        }

        /**
         * Start the master profiler if it is not running yet.
         * 
         * @see com.jalvono.share.prof.Profiler#start()
         * @return Always 0.
         */
        @Override
        public long start() {
            synchronized (this) {
                // The master's overridden start() runs, so a filtered or disabled master still
                // returns early.
                if (null != mMaster && 0 == mMaster.mStart) {
                    mMaster.start();
                }
            }
            return 0;
        }

        /**
         * Stop measurements and add the duration to the total.
         * 
         * @see com.jalvono.share.prof.Profiler#stop()
         * @return The internal current stop value.
         */
        @Override
        public long stop() {
            synchronized (sFilters) {
                if (sFilters.contains(mName)) {
                    return 0;
                }
            }
            synchronized (this) {
                // A profiler that is not running returns 0 and leaves its duration untouched, so a
                // repeated stop() is harmless.
                if (0 >= mStart) {
                    return 0;
                }
                // Stop the children
                for (Iterator<Profiler> it = mChildren.iterator(); it.hasNext();) {
                    Profiler profiler = (Profiler) it.next();
                    profiler.stop();
                }
                mStop = System.currentTimeMillis();
                long diff = mStop - mStart;
                mDuration += diff;
                if (mDoLog) {
                    // The message shows the cumulated duration, not just this slice.
                    String format = DateTimeHelper.format(mDuration);
                    String msg = "<<< Done profiling on operation \"" + mName + "\": " + format
                            + ".";
                    if (sCollecting) {
                        sInfo.add(msg);
                    } else {
                        LOGGER.info(msg);
                    }
                }
                // Zero marks "not running". The running check above and the master check in
                // start() rely on it.
                mStart = 0;
                if (mMaster != null) {
                    mMaster.mDuration += diff;
                }
                mDoLog = false;
                return mStop;
            }
        }

        /**
         * Return the cumulated duration.
         * 
         * @see com.jalvono.share.prof.Profiler#getDuration()
         * @return The cumulated duration in milliseconds.
         */
        @Override
        public long getDuration() {
            return mDuration;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDurationAsString() {
            return DateTimeHelper.format(getDuration());
        }

        /**
         * Return the cumulated duration in seconds.
         * 
         * @see com.jalvono.share.prof.Profiler#getSeconds()
         * @return The cumulated duration in seconds.
         */
        @Override
        public double getSeconds() {
            // Milliseconds to seconds: 1500 ms gives 1.5.
            return getDuration() / FACTOR_SECS;
        }

        /**
         * Return a formatted string describing this profiler.
         * 
         * @return String to write to log/screen.
         */
        @Override
        public String toString() {
            synchronized (this) {
                // A profiler that was never started and has no duration prints as an empty string.
                if (0 == mStart && 0 == mDuration) {
                    return "";
                }
                double secs = getSeconds();
                // With zero seconds, the rate falls back to the raw count. Example: 2.0 s for 4
                // calls gives 2.0 calls/sec and 0.5 secs/call. With a count of 0, the double
                // division gives NaN or Infinity, not an exception.
                double callsPerSecs = (0.0 == secs ? mCount : mCount / secs);
                double secsPerCall = (secs / mCount);
                return mName + "\t: " + secs + " sec. for " + mCount // NOPMD
                        + " calls,\tcalls/sec=" + callsPerSecs + ",\tsecs/call=" + secsPerCall;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setMaster(final Profiler master) {
            // The master must be an AbstractProfiler, otherwise the cast throws. Registering as a
            // child makes the master's stop() stop this profiler too. A second call registers it
            // again.
            mMaster = (AbstractProfiler) master;
            mMaster.mChildren.add(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getStart() {
            return mStart;
        }

        /**
         * Set the start time.
         */
        protected void setStart() {
            mStart = System.currentTimeMillis();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getStop() {
            return mStop;
        }

        /**
         * Return the given name identifying the profiled activities.
         * 
         * @return The set name.
         */
        protected String getName() {
            return mName;
        }

        /**
         * Return the current counter.
         * 
         * @return The current counter.
         */
        protected long getCount() {
            return mCount;
        }

        /**
         * Reset the counter to a new value.
         * 
         * @param count New counter.
         */
        protected void resetCount(final long count) {
            mCount = count;
        }

        /**
         * Increment the current counter by 1.
         */
        protected void incCount() {
            mCount++;
        }

        /**
         * Increment the counter of the master profiler if available.
         */
        protected void incMasterCount() {
            if (null != mMaster) {
                mMaster.mCount++;
            }
        }

        /**
         * Set the flag to log the cumulated duration at the next stop.
         * 
         * @param doLog If true log the next cumulated duration.
         */
        protected void setDoLog(final boolean doLog) {
            mDoLog = doLog;
        }
    }
}
