package com.jalvono.share.prof;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;
import com.jalvono.share.util.TypedProperties;

import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates Java Profilers, i.e. implementations of the JavaProfiler interface, based on the
 * configuration. Holds the flag to completely de-/activate profiling and caches instances per name.
 * 
 */
public final class JavaProfilerFactory {
    /**
     * YourKit profiler.
     */
    public static final String PROFILER_YOURKIT = "YourKit";
    private static final String PROPS_PREFIX = "agile.javaprofiler";
    /**
     * Flag to activate/de-activate the profiling of Java applications.
     */
    public static final String PROP_ACTIVE = PROPS_PREFIX + ".active";
    /**
     * Flag to select the profiler type, if is active.
     */
    public static final String PROP_PROFILER = PROPS_PREFIX + ".profiler";
    /**
     * CPU profiling on and off, when profiler is active.
     */
    public static final String PROP_PROFILE_CPU = PROPS_PREFIX + ".cpu";
    /**
     * Memory profiling on and off, when profiler is active.
     */
    public static final String PROP_PROFILE_MEMORY = PROPS_PREFIX + ".memory";
    /**
     * Method invocation counts collected on and off, when profiler is active.
     */
    public static final String PROP_PROFILE_COUNTS = PROPS_PREFIX + ".counts";

    /**
     * The logger is obtained for the JavaProfiler interface, not for this factory, so factory
     * messages appear under that name.
     */
    private static final transient Logger LOGGER = Trace.getLogger(JavaProfiler.class);
    private static String sProfiler;
    private static boolean sActive;
    private static boolean sProfileCpu;
    private static boolean sProfileMemory;
    private static boolean sProfileCounts;
    private static Map<String, JavaProfiler> sInstances = new HashMap<String, JavaProfiler>();
    private static JavaProfiler sDummyProfiler = null;

    static {
        // Accessing system properties may be denied.
        try {
            // Boolean.getBoolean is true only if the property reads "true", ignoring case. If it
            // is absent or access is denied, profiling stays inactive.
            sActive = Boolean.getBoolean(PROP_ACTIVE);
        } catch (AccessControlException e) {
            LOGGER.warn(e);
        }
        try {
            sProfiler = System.getProperty(PROP_PROFILER);
        } catch (AccessControlException e) {
            LOGGER.warn(e);
        }
        // This covers both an unset property and a denied read, since sProfiler is then still
        // null.
        if (StringHelper.isEmpty(sProfiler)) {
            sProfiler = PROFILER_YOURKIT;
        }
        String profileCpu = null;
        try {
            profileCpu = System.getProperty(PROP_PROFILE_CPU);
        } catch (AccessControlException e) {
            LOGGER.warn(e);
        }
        // Defaults when a property is unset, empty or unreadable: cpu on, memory off, counts on.
        // Any other value than "true" (ignoring case) turns the flag off rather than keeping the
        // default.
        if (StringHelper.isEmpty(profileCpu)) {
            sProfileCpu = true;
        } else {
            sProfileCpu = Boolean.valueOf(profileCpu).booleanValue();
        }
        String profileMemory = null;
        try {
            profileMemory = System.getProperty(PROP_PROFILE_MEMORY);
        } catch (AccessControlException e) {
            LOGGER.warn(e);
        }
        if (StringHelper.isEmpty(profileMemory)) {
            sProfileMemory = false;
        } else {
            sProfileMemory = Boolean.valueOf(profileMemory).booleanValue();
        }
        String profileCounts = null;
        try {
            profileCounts = System.getProperty(PROP_PROFILE_COUNTS);
        } catch (AccessControlException e) {
            LOGGER.warn(e);
        }
        if (StringHelper.isEmpty(profileCounts)) {
            sProfileCounts = true;
        } else {
            sProfileCounts = Boolean.valueOf(profileCounts).booleanValue();
        }
        LOGGER.trace("JavaProfiler: active=" + sActive + ", profiler=" + sProfiler + ", cpu="
                + sProfileCpu + ", memory=" + sProfileMemory + ", counts=" + sProfileCounts);
    }


    /**
     * Constructor defined to prevent instantiation of this factory as no public constructor is
     * defined. This will prevent sub-classing as well.
     */
    private JavaProfilerFactory() {
        // No-op
    }

    /**
     * Dynamic configure of the Java Profiler.
     * 
     * @param props Instance of TypedProperties holding properties for the configuration of the Java
     *        Profiler.
     */
    public static void configure(TypedProperties props) {
        LOGGER.enter("configure", "");
        // Every setting is overwritten. Keys missing from props fall back to the same defaults as
        // the static block, not to the previous values. Profilers already cached in sInstances are
        // not replaced.
        sActive = props.getBoolean(PROP_ACTIVE, false);
        sProfiler = props.getString(PROP_PROFILER, PROFILER_YOURKIT);
        sProfileCpu = props.getBoolean(PROP_PROFILE_CPU, true);
        sProfileMemory = props.getBoolean(PROP_PROFILE_MEMORY, false);
        sProfileCounts = props.getBoolean(PROP_PROFILE_COUNTS, true);
        LOGGER.leave("configure", "active=" + sActive + ", profiler=" + sProfiler + ", cpu="
                + sProfileCpu + ", memory=" + sProfileMemory + ", counts=" + sProfileCounts);
    }

    /**
     * Create and return an instance of an implementation of the JavaProfiler interface. If
     * profiling is active and the YourKit profiler is selected, a YourKit profiler is created.
     * Otherwise, or if it cannot be created, a shared dummy profiler is returned.
     * 
     * @return A valid implementation of the JavaProfiler interface.
     */
    public static JavaProfiler getInstance() {
        JavaProfiler result = null;
        // The name is compared ignoring case, so "yourkit" also selects YourKit. Each call builds
        // a new YourKit profiler; only the dummy is shared.
        if (sActive && PROFILER_YOURKIT.equalsIgnoreCase(sProfiler)) {
            try {
                // Throwable is caught so that Errors, such as a failure to load the YourKit API
                // classes, also fall back to the dummy.
                result = new YourkitProfiler(LOGGER);
            } catch (Throwable t) {
                LOGGER.error("Could not instantiate YourKit profiler", t);
                // Ensure to use the dummy profiler further on:
                sProfiler = "";
            }
        }
        if (result == null) {
            // The dummy is created on first need and then returned to every caller.
            if (null == sDummyProfiler) {
                sDummyProfiler = new DummyProfiler(LOGGER);
            }
            result = sDummyProfiler;
        }
        return result;
    }

    /**
     * Return the profiler cached under the given name, creating it on first use.
     * 
     * @param name Name to use for and to identify a specific profiler.
     * @return The JavaProfiler stored for that name.
     */
    public static JavaProfiler getInstance(String name) {
        // The first profiler returned for a name is kept for good. Later configuration changes do
        // not alter it, and several names may hold the same dummy.
        JavaProfiler jp = sInstances.get(name);
        if (null == jp) {
            jp = getInstance();
            sInstances.put(name, jp);
        }
        return jp;
    }

    /**
     * Used if profiling is inactive or no real profiler is available; does nothing.
     * 
     */
    public static class DummyProfiler extends AbstractJavaProfiler {

        /**
         * Constructor.
         * 
         * @param logger Reference to the logger to use.
         */
        public DummyProfiler(final Logger logger) {
            super(logger);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void captureCPU() {
            // No-op
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String captureCPUWithName() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void captureMemory() {
            // No-op
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String captureMemoryWithName() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void startCPU() {
            // No-op
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void startMemory() {
            // No-op
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void stopCPU() {
            // No-op
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void stopMemory() {
        }
    }

    /**
     * Abstract base class for profilers, dispatching the combined calls to CPU and memory
     * profiling according to the configuration.
     * 
     */
    protected abstract static class AbstractJavaProfiler implements JavaProfiler {
        private Logger mLogger;

        /**
         * Constructor.
         * 
         * @param logger Reference to the logger to be used.
         */
        protected AbstractJavaProfiler(final Logger logger) {
            mLogger = logger;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void capture() {
            // The snapshot names are discarded.
            captureWithName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public StringList captureWithName() {
            // The result always has exactly two entries: index 0 for CPU and index 1 for memory,
            // with null for a disabled kind. Example: cpu on, memory off gives [cpuName, null].
            StringArray result = new StringArray();
            // CPU snapshot first, memory snapshot second
            if (sProfileCpu) {
                result.add(captureCPUWithName());
            } else {
                result.add(null);
            }
            if (sProfileMemory) {
                result.add(captureMemoryWithName());
            } else {
                result.add(null);
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void start() {
            // The flags are read at call time, so configure() affects existing profilers. stop()
            // checks the same flags, so they must be unchanged between start() and stop() for
            // everything started to be stopped.
            if (sProfileCpu) {
                startCPU();
            }
            if (sProfileMemory) {
                startMemory();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void stop() {
            if (sProfileCpu) {
                stopCPU();
            }
            if (sProfileMemory) {
                stopMemory();
            }
        }

        /**
         * Helper method that gives the inheriting classes access to the logger used to record
         * activities.
         * 
         * @return The logger currently used for recording activities.
         */
        protected Logger getLogger() {
            return mLogger;
        }
    }

    /**
     * YourkitProfiler reads this once, in its constructor.
     */
    static boolean isProfileCounts() {
        return sProfileCounts;
    }
}
