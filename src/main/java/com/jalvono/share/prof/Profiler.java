package com.jalvono.share.prof;

/**
 * Interface to a Profiler.
 */

public interface Profiler
{
    /** Starts the profiling. */
    public long start();

    /** Stops the profiling. */
    public long stop();

    /** Returns the time when the profiler started. */
    public long getStart();
    /** Returns the time when the profiler stopped. */
    public long getStop();

    /** Returns the duration of the profiling as a numeric value. */
    public long getDuration();

    /** Returns the duration of the profiling as a String instance. */
    public String getDurationAsString();

    /**
     * Sets the master profiler.  The master profiler is used to sum up the input
     * from a group of profilers, very usefull when timing something.
     *
     * @param master   Profiler.
     */
    public void setMaster(Profiler master);
}
