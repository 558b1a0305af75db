/*
 * Stand-in for the YourKit Java profiler's controller API (com.yourkit.api.Controller),
 * which no package registry serves. It has only the members that
 * com.jalvono.share.prof.YourkitProfiler calls. There is no profiler runtime behind it:
 * like the real API without a profiler agent in the JVM, creating a controller fails,
 * so JavaProfilerFactory falls back to its DummyProfiler.
 */
package com.yourkit.api;

public class Controller
{
    private static final String NO_AGENT = "No YourKit profiler agent is loaded in this JVM";

    /**
     * This always throws, even with an agent loaded, where YourKit's controller would connect.
     */
    public Controller() throws Exception
    {
        throw new Exception(NO_AGENT);
    }

    public String captureSnapshot(long snapshotFlags) throws Exception
    {
        throw new Exception(NO_AGENT);
    }

    public void startCPUProfiling(long mode, String filters) throws Exception
    {
        throw new Exception(NO_AGENT);
    }

    public void stopCPUProfiling() throws Exception
    {
        throw new Exception(NO_AGENT);
    }

    public void startAllocationRecording(long mode) throws Exception
    {
        throw new Exception(NO_AGENT);
    }

    public void stopAllocationRecording() throws Exception
    {
        throw new Exception(NO_AGENT);
    }
}
