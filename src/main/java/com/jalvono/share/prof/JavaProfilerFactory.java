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
 * Provides a profiler for use with supported Java profiling tools. Supported Java profiling tools are currently:
 * <ul>
 * <li>YourKit
 * </ul>
 * <p>
 * The actual type of profiler instantiated as a JavaProfiler is controlled by system properties that can be set via a
 * properties file (see <code>com.jalvono.share.util.TypedProperties</code>).
 *
 * @see com.jalvono.share.util.TypedProperties
 */
public final class JavaProfilerFactory
{
    /**
     * Public constants.
     */
    public static final String PROFILER_YOURKIT = "YourKit";

    /**
     * Configuration property names.
     */
    private static final String PROPS_PREFIX = "agile.javaprofiler";

    public static final String PROP_ACTIVE = PROPS_PREFIX + '.' + "active";

    public static final String PROP_PROFILER = PROPS_PREFIX + '.' + "profiler";

    public static final String PROP_PROFILE_CPU = PROPS_PREFIX + '.' + "cpu";

    public static final String PROP_PROFILE_MEMORY = PROPS_PREFIX + '.' + "memory";

    public static final String PROP_PROFILE_COUNTS = PROPS_PREFIX + '.' + "counts";

    /**
     * Logger for this class.
     */
    private static final transient Logger LOGGER = Trace.getLogger(JavaProfiler.class);

    /**
     * Name of the profiler. Could be one of (ignoring case):
     * <ul>
     * <li>"yourkit"
     * </ul>
     */
    private static String sProfiler;

    /**
     * Master switch to enable profiling. If profiling is not active, DummyProfilers are returned.
     */
    private static boolean sActive;

    /**
     * Turn on/off the profiling of CPU.
     */
    private static boolean sProfileCpu;

    /**
     * Turn on/off the profiling of memory.
     */
    private static boolean sProfileMemory;

    /**
     * Turn on/off capturing method invocation counts. <b>NOTE</b>: Only supported by YourKit on versions of Java &gt;=
     * 1.5.
     */
    private static boolean sProfileCounts;

    /**
     * The default named instances.
     */
    private static Map<String, JavaProfiler> sInstances = new HashMap<String, JavaProfiler>();

    /**
     * The dummy profiler used when profiling is not active.
     */
    private static JavaProfiler sDummyProfiler = null;

    /*
     * Initialize the class.
     */
    static
    {
        /*
         * Note that if there is a security exception, the logger will report something and go with the default shown.
         */
        try
        {
            // Boolean.getBoolean is true only when the property is set to "true", ignoring case.
            // An unset property, any other value, or a denied read leaves profiling off.
            sActive = Boolean.getBoolean(PROP_ACTIVE);
        }
        catch (final AccessControlException e)
        {
            LOGGER.warn(e);
        }
        
        try
        {
            // A denied read leaves sProfiler null, and the empty check below then turns it into
            // YourKit.
            sProfiler = System.getProperty(PROP_PROFILER);
        }
        catch (final AccessControlException e)
        {
            LOGGER.warn(e);
        }
        if (StringHelper.isEmpty(sProfiler))
        {
            sProfiler = PROFILER_YOURKIT;
        }
        String profileCpu = null;
        try
        {
            profileCpu = System.getProperty(PROP_PROFILE_CPU);  
        }
        catch (final AccessControlException e)
        {
            LOGGER.warn(e);
        }
        // An unset, empty or unreadable value means CPU profiling is on. Any value other than
        // "true" (ignoring case) turns it off.
        if (StringHelper.isEmpty(profileCpu))
        {
            sProfileCpu = true;
        }
        else
        {
            sProfileCpu = Boolean.valueOf(profileCpu).booleanValue();
        }
        
        String profileMemory = null;
        try
        {
            profileMemory = System.getProperty(PROP_PROFILE_MEMORY);
        }
        catch (final AccessControlException e)
        {
            LOGGER.warn(e);
        }
        // Memory profiling defaults to off, unlike CPU and counts.
        if (StringHelper.isEmpty(profileMemory))
        {
            sProfileMemory = false;
        }
        else
        {
            sProfileMemory = Boolean.valueOf(profileMemory).booleanValue();
        }
        
        String profileCounts = null;
        try
        {
            profileCounts = System.getProperty(PROP_PROFILE_COUNTS);
        }
        catch (final AccessControlException e)
        {
            LOGGER.warn(e);
        }
        // Counts default to on. YourkitProfiler still drops them when its Java version check
        // fails.
        if (StringHelper.isEmpty(profileCounts))
        {
            sProfileCounts = true;
        }
        else
        {
            sProfileCounts = Boolean.valueOf(profileCounts).booleanValue();
        }

        LOGGER.trace("JavaProfiler: active=" + sActive + ", profiler=" + sProfiler + ", cpu=" + sProfileCpu +
            ", memory=" + sProfileMemory + ", counts=" + sProfileCounts);
    }

    /**
     * Constructor.
     */
    private JavaProfilerFactory()
    {
        super();
    }

    /**
     * Configure this object from the given properties. <b>Caution</b>: The default for general profiling is inactive.
     *
     * @param props
     *            the properties to read the configuration from.
     */
    public static void configure(final TypedProperties props)
    {
        LOGGER.enter("configure", "");
        // Every setting is overwritten. A key absent from props returns to the built-in default,
        // not to the system property value read at class load. Profilers already cached in
        // sInstances keep their type. Start, stop and capture read the CPU and memory flags on
        // each call, so those changes reach existing profilers at once.
        sActive = props.getBoolean(PROP_ACTIVE, false);
        sProfiler = props.getString(PROP_PROFILER, PROFILER_YOURKIT);
        sProfileCpu = props.getBoolean(PROP_PROFILE_CPU, true);
        sProfileMemory = props.getBoolean(PROP_PROFILE_MEMORY, false);
        sProfileCounts = props.getBoolean(PROP_PROFILE_COUNTS, true);
        LOGGER.leave("configure", "active=" + sActive + ", profiler=" + sProfiler + ", cpu=" + sProfileCpu + ", memory=" +
            sProfileMemory + ", counts=" + sProfileCounts);
    }

    /**
     * Get an instance of a profiler. Falls back to a dummy profiler if profiling is not active or the profiling
     * tool-specific instance could not be created.
     *
     * @return the profiler.
     */
    public static JavaProfiler getInstance()
    {
        JavaProfiler result = null;

        // While active, every call builds a new YourkitProfiler with its own controller. Only the
        // dummy is shared.
        if (sActive && PROFILER_YOURKIT.equalsIgnoreCase(sProfiler))
        {
            try
            {
                result = new YourkitProfiler(LOGGER);
            }
            catch (final Throwable t)
            {
                LOGGER.error("Could not instantiate YourKit profiler", t);
                // Clear the profiler so we don't attempt to re-instantiate
                // it on next call.
                sProfiler = "";
            }
        }

        if (result == null)
        {
            // One DummyProfiler is created lazily and returned to every caller that gets no
            // YourKit profiler.
            if (null == sDummyProfiler)
            {
                sDummyProfiler = new DummyProfiler(LOGGER);
            }

            result = sDummyProfiler;
        }

        return result;
    }

    /**
     * Get an instance of a named profiler.
     *
     * @param name
     *            the name of the profiler.
     * @return the profiler.
     */
    public static JavaProfiler getInstance(final String name)
    {
        // The first call for a name fixes its profiler. Later configure() calls do not replace the
        // cached one. A null name is a valid HashMap key.
        JavaProfiler jp = sInstances.get(name);

        if (null == jp)
        {
            jp = getInstance();
            sInstances.put(name, jp);
        }

        return jp;
    }

    /**
     * Provide a general abstract class for implementation of the JavaProfiler interface.
     */
    protected abstract static class AbstractJavaProfiler implements JavaProfiler
    {
        /**
         * Logger instance.
         */
        private Logger mLogger;

        /**
         * Create an instance.
         */
        protected AbstractJavaProfiler(final Logger logger)
        {
            this.mLogger = logger;
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#capture()
         */
        public void capture()
        {
            // The snapshot names are discarded, but snapshots are still taken for the enabled
            // modes.
            captureWithName();
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#captureWithName()
         */
        public StringList captureWithName()
        {
            // The list always has two entries: the CPU snapshot name first and the memory one
            // second. Each is null when that mode is off or the capture gives no name.
            final StringArray result = new StringArray();

            if (sProfileCpu)
            {
                result.add(captureCPUWithName());
            }
            else
            {
                result.add(null);
            }

            if (sProfileMemory)
            {
                result.add(captureMemoryWithName());
            }
            else
            {
                result.add(null);
            }

            return result;
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#start()
         */
        public void start()
        {
            if (sProfileCpu)
            {
                startCPU();
            }

            if (sProfileMemory)
            {
                startMemory();
            }
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#stop()
         */
        public void stop()
        {
            // The flags are read again here rather than remembered from start(). A configure()
            // between the two calls therefore changes which modes get stopped.
            if (sProfileCpu)
            {
                stopCPU();
            }

            if (sProfileMemory)
            {
                stopMemory();
            }
        }

        /**
         * Return the logger for use by subclasses.
         *
         * @return the logger.
         */
        protected Logger getLogger()
        {
            return this.mLogger;
        }
    }

    /**
     * Dummy profiler for use when profiling isn't active.
     */
    public static class DummyProfiler extends AbstractJavaProfiler
    {
        /**
         * Create the object.
         */
        public DummyProfiler(final Logger logger)
        {
            super(logger);
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#captureCPU()
         */
        public void captureCPU()
        {
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#captureCPUWithName()
         */
        public String captureCPUWithName()
        {
            return null;
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#captureMemory()
         */
        public void captureMemory()
        {
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#captureMemoryWithName()
         */
        public String captureMemoryWithName()
        {
            return null;
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#startCPU()
         */
        public void startCPU()
        {
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#startMemory()
         */
        public void startMemory()
        {
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#stopCPU()
         */
        public void stopCPU()
        {
        }

        /**
         * @see com.jalvono.share.prof.JavaProfiler#stopMemory()
         */
        public void stopMemory()
        {
        }
    }

    /**
     * Read by the YourkitProfiler constructor, so a change to counts only affects profilers built
     * afterwards.
     */
    static boolean isProfileCounts() {
        return sProfileCounts;
    }
}
