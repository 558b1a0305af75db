package com.jalvono.share.trace;

final class TraceConstants {
    private TraceConstants(){};

    /**
     * A distinct object from Integer.valueOf(0), so compare it with equals, not ==.
     */
    static final Integer ZERO = new Integer(0);
    
    
    /**
     * Prefix of the mask and package-mask keys too, so matching on it also matches those.
     */
    static final String TRACE_PROP = "Trace.";

    /** Used for masks and debug/trace enabling of non-package-named classes.  */
    static final String TRACE_PROP_MASK = "Trace.Mask.";

    /** Used for masks and debug/trace enabling of package-named classes.  */
    static final String TRACE_PROP_PACKAGEMASK = "Trace.PackageMask.";

    static final String TRACE_USE_LOG4J = "Trace.UseLog4j";

    static final String TRACE_PROP_MASK_LOG4J_OLD = "log4j.category.";

    /** Used for masks and debug/trace enabling via Log4J. */
    static final String TRACE_PROP_MASK_LOG4J = "log4j.logger.";

    /** Used to signal whether System.err and System.out should be hooked. */
    static final String TRACE_HOOK_SYSTEM = "Trace.HookSystem";
}
