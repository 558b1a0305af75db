package com.jalvono.share.prof;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.util.SysProperties;
import com.jalvono.share.util.VersionNumber;
import com.yourkit.api.Controller;

/**
 * Implementation of the JavaProfiler interface to profile with the YourKit Java Profiler library.
 * 
 */
class YourkitProfiler extends JavaProfilerFactory.AbstractJavaProfiler {

    private Controller mController = null;
    private boolean mStartedCPU = false;
    private boolean mStartedMemory = false;
    private boolean mRunMethodCounts = true;


    /**
     * Constructor.
     * 
     * @param logger Reference to the logger to be used.
     * @throws Exception The YourKit profiler Controller instance could not be instantiated.
     */
    YourkitProfiler(final Logger logger) throws Exception {
        super(logger);
        try {
            // The exception is logged and rethrown so the factory falls back to the dummy
            // profiler.
            mController = new Controller();
        } catch (Exception e) {
            logger.error("Unable to create YourKit controller", e);
            throw e;
        }

        // Method invocation counts are only used with Java versions greater or equal 1.5.0
        VersionNumber vn = SysProperties.getJavaVersionNumber();
        VersionNumber check = new VersionNumber("1.5.0");
        boolean supportsMethodInvocationCounts = vn.isGreaterEqualMinor(check);
        getLogger().force(
                "||| Support of method invocation counts: " + supportsMethodInvocationCounts
                        + " (active: " + JavaProfilerFactory.isProfileCounts() + ")");
        // Method counts run only if the version check passes and the factory's counts flag was set
        // when this instance was built. Later configure() calls do not change it.
        mRunMethodCounts = supportsMethodInvocationCounts && JavaProfilerFactory.isProfileCounts();
    }

    /**
     * Start the CPU profiling. The profiling mode depends on whether method invocation counts are
     * supported and enabled.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#startCPU()
     */
    @Override
    public void startCPU() {
        // A running CPU profiling is stopped before it is started again.
        if (mStartedCPU) {
            stopCPU();
        }
        try {
            // Excludes JDK and vendor internal code
            String excludes = "com.sun.*\njava.*\njavax.*\nsun.*\njrockit.*";
            // The mode passed depends only on mRunMethodCounts; the exclusions are the same in
            // both cases.
            if (mRunMethodCounts) {
                mController.startCPUProfiling(12L, excludes);
            } else {
                mController.startCPUProfiling(4L, excludes);
            }
            getLogger().force("/// CPU profiling started");
            // The flag is set only after the call returns, so it stays false on failure.
            mStartedCPU = true;
        } catch (Throwable t) {
            getLogger().error("||| Unable to start CPU profiling", t);
        }
    }

    /**
     * Stop the CPU profiling.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#stopCPU()
     */
    @Override
    public void stopCPU() {
        // The stop is attempted even when not marked as started, with only a warning. The flag is
        // cleared whether or not the call fails.
        if (!mStartedCPU) {
            getLogger().warn("||| CPU profiling has not been started");
        }
        try {
            mController.stopCPUProfiling();
            getLogger().force("\\\\\\ CPU profiling stopped");
        } catch (Throwable t) {
            getLogger().error("||| Unable to stop CPU profiling", t);
        }
        mStartedCPU = false;
    }

    /**
     * Capture a CPU snapshot.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#captureCPU()
     */
    @Override
    public void captureCPU() {
        captureCPUWithName();
    }

    /**
     * Capture a CPU snapshot; CPU profiling is considered stopped afterwards.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#captureCPUWithName()
     * @return The name of the snapshot file or null if none was written.
     */
    @Override
    public String captureCPUWithName() { // NOPMD
        String filename = null; // NOPMD
        if (!mStartedCPU) {
            getLogger().warn("||| CPU profing has not been started");
        } else {
            try {
                boolean continueCPUProfiling = false;
                filename = mController.captureSnapshot(0L);
                // Snapshotting also stops profiling
                getLogger().force("||| CPU profiling written to file: " + filename);
                // The flag is cleared after a successful snapshot, so a following startCPU() does
                // not stop first. On failure the flag stays set.
                mStartedCPU = continueCPUProfiling;
            } catch (Throwable t) {
                getLogger().error("||| Unable to capture CPU snapshot", t);
            }
        }
        return filename;
    }


    /**
     * Capture a memory snapshot.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#captureMemory()
     */
    @Override
    public void captureMemory() {
        captureMemoryWithName();
    }

    /**
     * Capture a memory snapshot; memory profiling is considered stopped afterwards.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#captureMemoryWithName()
     * @return The name of the snapshot file or null if none was written.
     */
    @Override
    public String captureMemoryWithName() { // NOPMD
        String filename = null; // NOPMD
        if (!mStartedMemory) {
            getLogger().warn("||| Memory profiling has not been started");
        } else {
            // Snapshotting also stops profiling
            boolean continueAllocationRecording = false;
            try {
                filename = mController.captureSnapshot(1L);
                getLogger().force("||| Memory profiling written to file: " + filename);
                mStartedMemory = continueAllocationRecording;
            } catch (Throwable t) {
                getLogger().error("||| Unable to capture Memory snapshot", t);
                // Here the flag is cleared even when the snapshot fails.
                mStartedMemory = false;
            }
        }
        return filename;
    }

    /**
     * Start the memory profiling.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#startMemory()
     */
    @Override
    public void startMemory() {
        if (mStartedMemory) {
            // Running allocation recording is stopped before it is started again.
            stopMemory();
        }
        try {
            mController.startAllocationRecording(66L);
            getLogger().force("/// Memory profiling started");
            // The flag is set only after the call returns, so it stays false on failure.
            mStartedMemory = true;
        } catch (Throwable t) {
            getLogger().error("||| Unable to start Memory profiling", t);
        }
    }

    /**
     * Stop the memory profiling.
     * 
     * @see com.jalvono.share.prof.JavaProfiler#stopMemory()
     */
    @Override
    public void stopMemory() {
        // Unlike stopCPU(), the controller is called only when recording is marked as started.
        if (!mStartedMemory) {
            getLogger().warn("||| Memory profiling has not been started");
        } else {
            try {
                mController.stopAllocationRecording();
                getLogger().force("\\\\\\ Memory profiling stopped");
            } catch (Throwable t) {
                getLogger().error("||| Unable to stop Memory profiling", t);
            }
            mStartedMemory = false;
        }
    }
}
