/*
 * Drives the YourKit controller API for JavaProfilerFactory. The constructor creates a Controller
 * and decides whether CPU profiling should also record method invocation counts, from the running
 * Java version and the factory's counts setting. The mStartedCPU and mStartedMemory flags track
 * what this instance believes is running. Start methods restart a running mode by stopping it
 * first, and capture methods snapshot only when the matching flag is set, clearing it after a
 * successful snapshot so a later capture warns until profiling is started again. Controller
 * failures are logged rather than thrown, except during construction.
 */
package com.jalvono.share.prof;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.util.SysProperties;
import com.jalvono.share.util.VersionNumber;
import com.yourkit.api.Controller;

/**
 * Provider of YourKit profiling through the YourKit controller API.
 *
 * @see JavaProfilerFactory
 */
class YourkitProfiler extends JavaProfilerFactory.AbstractJavaProfiler
{
    /**
     * See Yourkit controller documentation.
     */
    private Controller mController = null;

    /**
     * Flag for if CPU profiling is active.
     */
    private boolean mStartedCPU = false;

    /**
     * Flag for if Memory profiling is active.
     */
    private boolean mStartedMemory = false;

    /**
     * Turn on/off capturing method invocation counts. By default, we capture them.
     */
    private boolean mRunMethodCounts = true;

    /**
     * Create the object.
     *
     * @param logger
     *            the Logger object for tracing
     * @throws Exception
     *             if something goes wrong during initialization.
     */
    YourkitProfiler(final Logger logger) throws Exception
    {
        super(logger);

        try
        {
            this.mController = new Controller();
        }
        catch (final Exception e)
        {
            logger.error("Unable to create YourKit controller", e);
            // Rethrown so that JavaProfilerFactory.getInstance catches it, logs it, blanks the
            // profiler name so later calls skip YourKit, and falls back to the shared dummy
            // profiler.
            throw e;
        }

        // Method invocation counts are only captured on Java 1.5 or later.
        final VersionNumber vn = SysProperties.getJavaVersionNumber();
        final VersionNumber check = new VersionNumber("1.5.0");
        final boolean supportsMethodInvocationCounts = vn.isGreaterEqualMinor(check);
        getLogger().force("||| Support of method invocation counts: "+supportsMethodInvocationCounts+
            " (active: "+JavaProfilerFactory.isProfileCounts()+")");
        
        // Both conditions must hold, so with the counts property set to false the counts stay off
        // whatever the runtime version; the factory's default for that property is true.
        this.mRunMethodCounts = supportsMethodInvocationCounts && JavaProfilerFactory.isProfileCounts();
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#captureCPU()
     */
    public void captureCPU()
    {
        captureCPUWithName();                
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#captureCPUWithName()
     */
    public String captureCPUWithName()
    {
        String filename = null;
        // Because this is always false, a successful snapshot marks CPU profiling as no longer
        // started, and the next capture only warns until startCPU is called again.
        final boolean continueCPUProfiling = false;

        if (!mStartedCPU)
        {
            getLogger().warn("||| CPU profing has not been started");
        }
        else
        {
            try
            {
                filename = this.mController.captureSnapshot(0L);
                getLogger().force("||| CPU profiling written to file: " + filename);
                // Skipped when captureSnapshot throws, so mStartedCPU stays true after a failed
                // CPU snapshot.
                this.mStartedCPU = continueCPUProfiling;
            }
            catch (final Throwable t)
            {
                getLogger().error("||| Unable to capture CPU snapshot", t);
            }
        }

        return filename;                
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#captureMemory()
     */
    public void captureMemory()
    {
        captureMemoryWithName();        
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#captureMemoryWithName()
     */
    public String captureMemoryWithName()
    {
        String filename = null;
        final boolean continueAllocationRecording = false;
        if (!mStartedMemory)
        {
            getLogger().warn("||| Memory profiling has not been started");
        }
        else
        {
            try
            {
                filename = this.mController.captureSnapshot(1L);
                getLogger().force("||| Memory profiling written to file: " + filename);
                this.mStartedMemory = continueAllocationRecording;
            }
            catch (final Throwable t)
            {
                getLogger().error("||| Unable to capture Memory snapshot", t);
                // A failed memory snapshot clears the flag as well, so both outcomes leave memory
                // profiling marked as stopped.
                this.mStartedMemory = false;
            }
        }

        return filename;        
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#startCPU()
     */
    public void startCPU()
    {
        // If started, then reset
        if (mStartedCPU)
        {
            // stopCPU clears mStartedCPU even when the controller call fails, so the start below
            // still runs.
            stopCPU();
        }

        try
        {
            // YourKit CPU profiling mode flags; 12 also records method invocation counts
            if (mRunMethodCounts)
            {
                // The same newline-separated list of package patterns is passed in both branches;
                // only the mode value differs.
                this.mController.startCPUProfiling(12L,
                    "com.sun.*\njava.*\njavax.*\nsun.*\njrockit.*");
            }
            else
            {
                this.mController.startCPUProfiling(4L, "com.sun.*\njava.*\njavax.*\nsun.*\njrockit.*");
            }

            getLogger().force("/// CPU profiling started");
            // Set only after the controller call returns; a throw leaves the flag unchanged.
            this.mStartedCPU = true;
        }
        catch (final Throwable t)
        {
            getLogger().error("||| Unable to start CPU profiling", t);
        }
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#startMemory()
     */
    public void startMemory()
    {
        // If started, then reset
        if (mStartedMemory)
        {
            stopMemory();
        }

        try
        {
            // YourKit allocation recording mode flags
            this.mController.startAllocationRecording(66L);
            getLogger().force("/// Memory profiling started");
            // As with CPU, the flag is set only once the controller call has succeeded.
            this.mStartedMemory = true;
        }
        catch (final Throwable t)
        {
            getLogger().error("||| Unable to start Memory profiling", t);
        }
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#stopCPU()
     */
    public void stopCPU()
    {
        if (!mStartedCPU)
        {
            getLogger().warn("||| CPU profiling has not been started");
        }

        // The controller is called even when the flag says CPU profiling is not running, after the
        // warning above.
        try
        {
            this.mController.stopCPUProfiling();
            getLogger().force("\\\\\\ CPU profiling stopped");
        }
        catch (final Throwable t)
        {
            getLogger().error("||| Unable to stop CPU profiling", t);
        }
        // Cleared whether or not stopCPUProfiling threw.
        this.mStartedCPU = false;
    }

    /**
     * @see com.jalvono.share.prof.JavaProfiler#stopMemory()
     */
    public void stopMemory()
    {
        if (!mStartedMemory)
        {
            getLogger().warn("||| Memory profiling has not been started");
        }
        else
        {
            // Unlike stopCPU, the controller is called only when memory profiling is marked as
            // started.
            try
            {
                this.mController.stopAllocationRecording();
                getLogger().force("\\\\\\ Memory profiling stopped");
            }
            catch (final Throwable t)
            {
                getLogger().error("||| Unable to stop Memory profiling", t);
            }
            // Cleared even if stopAllocationRecording threw, so a later startMemory will not call
            // stopMemory first.
            this.mStartedMemory = false;
        }
    }
}
