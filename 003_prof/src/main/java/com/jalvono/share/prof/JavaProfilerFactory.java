/*
 * Chooses and hands out JavaProfiler objects from process-wide settings. A static block reads the
 * settings from system properties, and configure can replace them later. getInstance then either
 * builds a YourKit-backed profiler or falls back to one shared do-nothing profiler. Named
 * instances are cached, so the settings in force at a name's first lookup decide its profiler. The
 * nested base class reads the CPU and memory flags on each call and turns combined start, stop and
 * capture into per-kind calls that subclasses implement.
 */
package com.jalvono.share.prof;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;
import com.jalvono.share.util.TypedProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Static factory for obtaining a profiler instance.
 */

public final class JavaProfilerFactory
{
    /**
     * Each key is the JavaProfiler class name plus a suffix, used both as a system property name
     * and as a TypedProperties key in configure.
     */
    public static final String PROP_ACTIVE        = JavaProfiler.class.getName() + ".active";
    public static final String PROP_PROFILER      = JavaProfiler.class.getName() + ".profiler";
    public static final String PROP_PROFILE_CPU   = JavaProfiler.class.getName() + ".cpu";
    public static final String PROP_PROFILE_MEMORY= JavaProfiler.class.getName() + ".memory";
    public static final String PROP_PROFILE_COUNTS= JavaProfiler.class.getName() + ".counts";

    public static final String PROFILER_YOURKIT   = "YourKit";

    private static final transient Logger LOGGER = Trace.getLogger(JavaProfiler.class);

    /**
     * Only a case-insensitive match with PROFILER_YOURKIT yields a real profiler; any other value
     * gives the dummy.
     */
    private static String sProfiler;
    /**
     * Protected so the nested base class and YourkitProfiler can read them; the base class reads
     * them on every call, so a configure between start and capture changes which kinds are
     * captured.
     */
    protected static boolean sActive;
    protected static boolean sProfileCpu;
    protected static boolean sProfileMemory;
    protected static boolean sProfileCounts;
    /**
     * Name-to-profiler cache filled by getInstance(String); entries are never removed.
     */
    private static Map sInstances = new HashMap();
    /**
     * Created on the first fallback and then shared by every caller that does not get a YourKit
     * profiler.
     */
    private static JavaProfiler sDummyProfiler = null;

    static
    {
        // Boolean.getBoolean is true only when the property exists and equals "true" ignoring
        // case, so profiling is off by default.
        sActive = Boolean.getBoolean(PROP_ACTIVE);
        sProfiler = System.getProperty(PROP_PROFILER);
        if (StringHelper.isEmpty(sProfiler))
        {
            sProfiler = PROFILER_YOURKIT;
        }

        // An unset or empty value keeps the default (CPU on, memory off, counts on); any other
        // text goes through Boolean.valueOf, so "yes", for example, counts as false.
        String profileCpu = System.getProperty(PROP_PROFILE_CPU);
        if (StringHelper.isEmpty(profileCpu))
        {
            sProfileCpu = true;
        }
        else
        {
            sProfileCpu = Boolean.valueOf(profileCpu).booleanValue();
        }

        String profileMemory = System.getProperty(PROP_PROFILE_MEMORY);
        if (StringHelper.isEmpty(profileMemory))
        {
            sProfileMemory = false;
        }
        else
        {
            sProfileMemory = Boolean.valueOf(profileMemory).booleanValue();
        }

        String profileCounts = System.getProperty(PROP_PROFILE_COUNTS);
        if (StringHelper.isEmpty(profileCounts))
        {
            sProfileCounts = true;
        }
        else
        {
            sProfileCounts = Boolean.valueOf(profileCounts).booleanValue();
        }
        LOGGER.trace("JavaProfiler: active="+sActive+", profiler="+sProfiler+", cpu="+sProfileCpu+", memory="+sProfileMemory+", counts="+sProfileCounts);

    }


    /**
     * Classes cannot be instanciated.
     */

    private JavaProfilerFactory()
    {

    }


    /**
     * Configures the profiler factory.
     */

    public static void configure(TypedProperties props)
    {
        LOGGER.enter("configure","");
        
        // Passes the same defaults as the static block, so values read earlier from system
        // properties are replaced by whatever props returns.
        sActive = props.getBoolean(PROP_ACTIVE, false);
        sProfiler = props.getString(PROP_PROFILER, PROFILER_YOURKIT);
        sProfileCpu = props.getBoolean(PROP_PROFILE_CPU, true);
        sProfileMemory = props.getBoolean(PROP_PROFILE_MEMORY, false);
        sProfileCounts = props.getBoolean(PROP_PROFILE_COUNTS, true);

        LOGGER.leave("configure","active="+sActive+", profiler="+sProfiler+", cpu="+sProfileCpu+", memory="+sProfileMemory+", counts="+sProfileCounts);
    }


    /**
     * Returns the profiler instance registered under the given name, creating
     * and registering one on first use.
     *
     * @param name  Instance name.
     *
     * @return  Java profiler instance for specified name.
     */

    public static JavaProfiler getInstance(String name)
    {
        // The cache keeps whatever the first lookup returned, so a later configure or a failed
        // YourKit start does not change an existing name's profiler; several names may map to the
        // same dummy object.
        JavaProfiler jp = (JavaProfiler)sInstances.get(name);
        if (null == jp)
        {
            jp = JavaProfilerFactory.getInstance();
            sInstances.put(name,jp);
        }
        return jp;
    }


    /**
     * Returns the dummy profiler or the profiler instance specified by the configuration.
     */

    public static JavaProfiler getInstance()
    {
        JavaProfiler result = null;

        if (sActive)
        {
            if (PROFILER_YOURKIT.equalsIgnoreCase(sProfiler))
            {
                try
                {
                    // Each call builds a new YourKit profiler; only the named lookup reuses one.
                    result = new YourkitProfiler(LOGGER);
                }
                catch (Throwable t)
                {
                    LOGGER.error("Could not instantiate YourKit profiler", t);
                    // Clearing the name makes later calls go straight to the dummy until configure
                    // sets it again; catching Throwable also covers errors.
                    sProfiler = "";
                }
            }
        }

        if (result == null)
        {
            if (null == sDummyProfiler)
            {
                sDummyProfiler = new DummyProfiler(LOGGER);
            }
            result = sDummyProfiler;
        }

        return result;
    }


    protected static abstract class AbstractJavaProfiler implements JavaProfiler
    {
        protected Logger mLogger;

        protected AbstractJavaProfiler(Logger logger)
        {
            mLogger = logger;
        }

        public void capture()
        {
            captureWithName();
        }

        /**
         * Always returns two entries, CPU first and memory second, with null for a disabled kind
         * so positions stay fixed; with CPU on and memory off the list is [cpuName, null].
         */
        public StringList captureWithName()
        {
            StringArray result = new StringArray();
            if (sProfileCpu)
            {
                result.add(captureCPUWithName());
            }
            else
            {
                result.add((String)null);
            }
            if (sProfileMemory)
            {
                result.add(captureMemoryWithName());
            }
            else
            {
                result.add((String)null);
            }
            return result;
        }

        /**
         * A disabled kind is left untouched, so the flags should match between paired start and
         * stop calls.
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

        public void stop()
        {
            if (sProfileCpu)
            {
                stopCPU();
            }
            if (sProfileMemory)
            {
                stopMemory();
            }
        }
    } // AbstractJavaProfiler


    // Dummy implementation

    public static class DummyProfiler extends AbstractJavaProfiler
    {
        /**
         * Every operation does nothing and both captures return null, so captureWithName yields
         * [null, null].
         */
        public DummyProfiler(Logger logger)
        {
            super(logger);
        }

        public void startCPU()
        {
        }

        public void stopCPU()
        {
        }

        public void captureCPU()
        {
        }

        public String captureCPUWithName()
        {
            return null;
        }

        public void startMemory()
        {
        }

        public void stopMemory()
        {
        }

        public void captureMemory()
        {
        }

        public String captureMemoryWithName()
        {
            return null;
        }
    } // DummyProfiler


} // JavaProfilerFactory
