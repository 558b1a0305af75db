/*
 * Tests the global enabled switch of ProfilerFactory and the fallback of JavaProfilerFactory.
 * Disabled profilers return 0 and measure nothing; when enabled, a child starts its master and its
 * time falls within the master's. The switch is static, so the test turns it off again in finally
 * for the tests that follow.
 */
package com.jalvono.share.prof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.jalvono.share.util.TypedProperties;

import org.junit.jupiter.api.Test;

class ProfilerTest {

    @Test
    void measuresOnlyWhenEnabledAndAddsChildTimeToItsMaster() throws InterruptedException {
        ProfilerFactory.setEnabled(false);
        Profiler off = ProfilerFactory.getSimple("off");
        assertEquals(0L, off.start());
        off.stop();
        assertEquals(0L, off.getDuration());

        ProfilerFactory.setEnabled(true);
        try {
            Profiler master = ProfilerFactory.getReusable("all", true);
            Profiler step = ProfilerFactory.getSimple("step");
            step.setMaster(master);
            assertTrue(step.start() > 0L);
            // Starting the child started the master, which was never started directly.
            assertTrue(master.getStart() > 0L, "a child starts its master");
            Thread.sleep(20);
            step.stop();
            master.stop();
            // The bound sits below the 20 ms sleep to allow for clock granularity.
            assertTrue(step.getDuration() >= 15L, step.getDurationAsString());
            assertTrue(master.getDuration() >= step.getDuration());
            // A duration looks like 0:00:00.020.
            assertTrue(step.getDurationAsString().matches("\\d+:\\d\\d:\\d\\d\\.\\d{3}"), step.getDurationAsString());
        } finally {
            ProfilerFactory.setEnabled(false);
        }
    }

    @Test
    void javaProfilerFallsBackToTheDummyWithoutAProfilerAgent() {
        TypedProperties props = new TypedProperties();
        props.setProperty(JavaProfilerFactory.PROP_ACTIVE, "true");
        JavaProfilerFactory.configure(props);
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        JavaProfiler profiler;
        try {
            profiler = JavaProfilerFactory.getInstance();
        } finally {
            System.setErr(err);
        }
        // Without the agent, getInstance writes this error and returns the dummy.
        assertTrue(buf.toString().contains("Could not instantiate YourKit profiler"), buf.toString());
        assertTrue(profiler instanceof JavaProfilerFactory.DummyProfiler);
        // Any name gives the same dummy instance.
        assertSame(profiler, JavaProfilerFactory.getInstance("named"));
    }
}
