/*
 * Combined start, stop and capture act on CPU and memory profiling together, the per-kind methods
 * act on one, and WithName variants return capture results.
 */
package com.jalvono.share.prof;

import com.jalvono.share.util.StringList;

/**
 * The interface to a Java profiler.
 */

public interface JavaProfiler
{
    void start();
    void stop();
    
    void capture();
    StringList captureWithName();
    void startCPU();
    void stopCPU();
    void captureCPU();
    String captureCPUWithName();
    void startMemory();
    void stopMemory();
    void captureMemory();
    String captureMemoryWithName();
    
}
