package com.jalvono.plmapi.ext.handler;

import com.jalvono.plmapi.ext.AbstractPlmApiCallForwarder;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

/**
 * An <code>AbstractPlmHandler</code> contains any common behaviors that can be
 * shared across all <code>PlmHandler</code> implementations.
 */
public abstract class AbstractPlmApiHandler extends AbstractPlmApiCallForwarder implements PlmApiHandler {

    private Logger mLogger = null;

    /**
     * Use only by subclasses
     */
    protected AbstractPlmApiHandler(Class clazz) {
        // The logger is keyed by the subclass passed in, so trace output is grouped per handler
        // implementation.
        mLogger = Trace.getLogger(clazz);
    }

    protected Logger getLogger() {
        return mLogger;
    }
}
