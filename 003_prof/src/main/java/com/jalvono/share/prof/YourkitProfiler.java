/*
 * Drives the YourKit profiling API through one Controller per instance and tracks locally whether
 * CPU measuring and allocation recording are running. Starting a kind that is already running
 * restarts it. Capturing a snapshot also ends that kind, so a new start is needed before the next
 * capture. API failures are logged rather than thrown, except in the constructor.
 */
package com.jalvono.share.prof;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.util.SysProperties;
import com.jalvono.share.util.VersionNumber;
import com.yourkit.api.Controller;

/**
 * The Yourkit Profiler implementation.
 */

class YourkitProfiler extends JavaProfilerFactory.AbstractJavaProfiler
{
    private Controller mController = null;
    private boolean mStartedCPU = false;
    private boolean mStartedMemory = false;
    /**
     * Fixed at construction from the Java version check and the counts flag; a later configure
     * does not change it.
     */
    private boolean mRunMethodCounts    = true;

    YourkitProfiler(Logger logger) throws Exception
    {
        super(logger);

        // Create the controller used for all profiling calls
        try
        {
            mController = new Controller();
        }
        catch (Exception e)
        {
            logger.error("Unable to create YourKit controller", e);
            // Rethrown so JavaProfilerFactory.getInstance logs it again and falls back to the
            // dummy profiler.
            throw e;
        }

        VersionNumber vn = SysProperties.getJavaVersionNumber();
        VersionNumber check = new VersionNumber("1.5.0");
        // Invocation counts are requested only when VersionNumber judges the running Java to be
        // 1.5.0 or later.
        boolean supportsMethodInvocationCounts = vn.isGreaterEqualMinor(check);
        mLogger.force("||| Support of method invocation counts: " + supportsMethodInvocationCounts + " (active: " + JavaProfilerFactory.sProfileCounts + ")");
        mRunMethodCounts = supportsMethodInvocationCounts && JavaProfilerFactory.sProfileCounts;
    }

    /** Starts the CPU profiling. */

    public void startCPU()
    {
        // A running measurement is stopped before starting again, so the mode chosen by
        // mRunMethodCounts takes effect.
        if (mStartedCPU)
        {
            stopCPU();
        }
        try
        {
            if (mRunMethodCounts)
            {
                mController.startCPUTimesAndCountsMeasuring();
            }
            else
            {
                mController.startCPUTimesMeasuring();
            }
            mLogger.force("/// CPU profiling started");
            // Set only after the start call returns, so a failed start leaves the flag false.
            mStartedCPU = true;
        }
        catch (Throwable t)
        {
            mLogger.error("||| Unable to start CPU profiling", t);
        }
    }


    /** Stops the CPU profiling. */

    public void stopCPU()
    {
        if (!mStartedCPU)
        {
            // Only a warning: stopCPUMeasuring is still called, and the flag is cleared even if
            // that call fails.
            mLogger.warn("||| CPU profiling has not been started");
        }
        try
        {
            mController.stopCPUMeasuring();
            mLogger.force("\\\\\\ CPU profiling stopped");
        }
        catch (Throwable t)
        {
            mLogger.error("||| Unable to stop CPU profiling", t);
        }
        mStartedCPU = false;
    }


    /** Captures a CPU profiling snapshot. */

    public void captureCPU()
    {
        captureCPUWithName();
    }


    /** Captures a CPU profiling snapshot. */

    public String captureCPUWithName()
    {
        String filename = null;
        if (!mStartedCPU)
        {
            mLogger.warn("||| CPU profing has not been started");
        }
        else
        {// next to false will stop the CPU profiling
            try
            {
                //next to true will keep the CPU profiling
                boolean continueCPUProfiling = false;
                filename = mController.captureCPUSnapshot(continueCPUProfiling);
                mLogger.force("||| CPU profiling written to file: " + filename);
                // Measuring ended with the capture; a failed capture leaves the flag as it was.
                mStartedCPU = false;
            }
            catch (Throwable t)
            {
                mLogger.error("||| Unable to capture CPU snapshot", t);
            }
        }
        // Null when measuring was not started or the capture failed.
        return filename;
    }

  //memory profiling

    /** Captures a memory profiling snapshot. */

    public void captureMemory()
    {
        captureMemoryWithName();
    }


    /** Captures a memory profiling snapshot. */

    public String captureMemoryWithName()
    {
        String filename = null;
        if (!mStartedMemory)
        {
            mLogger.warn("||| Memory profiling has not been started");
        }
        else
        {
            //next to true will keep the allocation profiling
            boolean continueAllocationRecording = false;
            try
            {
                filename= mController.captureMemorySnapshot(continueAllocationRecording);
                mLogger.force("||| Memory profiling written to file: " + filename);
                // The flag follows the false argument because recording ends with the capture;
                // unlike the CPU capture, a failure also clears it.
                mStartedMemory = continueAllocationRecording;
            }
            catch (Throwable t)
            {
                mLogger.error("||| Unable to capture Memory snapshot", t);
                mStartedMemory = false;
            }
        }
        return filename;
    }


    /** Starts the Memory profiling. */

    public void startMemory()
    {
        if (mStartedMemory)
        {
            stopMemory();
        }
        try
        {
            mController.startAllocationsRecording();
            mLogger.force("/// Memory profiling started");
            mStartedMemory = true;
        }
        catch (Throwable t)
        {
            mLogger.error("||| Unable to start Memory profiling", t);
        }
    }


    /** Stops the Memory profiling. */

    public void stopMemory()
    {
        if (!mStartedMemory)
        {
            // Unlike stopCPU, nothing is sent to the controller when recording was not started.
            mLogger.warn("||| Memory profiling has not been started");
        }
        else
        {
            try
            {
                mController.stopAllocationsRecording();
                mLogger.force("\\\\\\ Memory profiling stopped");
            }
            catch (Throwable t)
            {
                mLogger.error("||| Unable to stop Memory profiling", t);
            }
            // Cleared even when the stop call fails.
            mStartedMemory = false;
        }
    }

} // YourkitProfiler
