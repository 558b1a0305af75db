package com.jalvono.plmapi.ext.impl;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.ext.PlmApiExtensionException;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.callable.PlmApiCallable;
import com.jalvono.plmapi.ext.callable.PlmApiCallableManager;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;
import com.jalvono.share.util.StringArray;

/**
 * Implementation of <code>PlmCallableManager</code>
 */
public class PlmApiCallableManagerImpl implements PlmApiCallableManager {

    private PlmApiCallableLoader mLoader;
    /** 
     * Handler packages recorded at registration; they are passed to the
     * handler manager on the first call.
     */
    private StringArray mHandlers = new StringArray();
    private PlmApiHandlerManager mHandlerManager;
    private boolean mInited = false;

    /**
     * Construct using correct loader and hook up the handler manager
     * based upon the connected environnment
     */
    public PlmApiCallableManagerImpl(PlmConnector connector) {
        // The callable loader comes from the connector. The handler manager gets its own instance
        // tied to the same connector.
        mLoader = connector.getCallableLoader();
        mHandlerManager = new PlmApiHandlerManagerImpl(connector);
    }

    /**
     * @see PlmApiCallableManager#registerCallables(String)
     */
    public void registerCallables(String pkg) {
        mLoader.register(pkg);
    }

    /**
     * @see PlmApiCallableManager#registerCallables(StringArray)
     */
    public void registerCallables(StringArray pkgs) {
        mLoader.register(pkgs);
    }

    /**
     * @see PlmApiCallableManager#registerHandlers(String)
     */
    public void registerHandlers(String pkg) {
        // Handler packages are only recorded here. They reach the handler manager on the first
        // call().
        mHandlers.add(pkg);
    }

    /**
     * @see PlmApiCallableManager#registerHandlers(StringArray)
     */
    public void registerHandlers(StringArray pkgs) {
        mHandlers.addAll(pkgs);
    }

    /**
     * @see PlmApiCallableManager#call(PlmContext, String, PlmRequest)
     */
    public PlmResponse call(PlmContext context, String operation, PlmRequest request) throws PlmException {
        PlmApiCallable callable = null;
        try {
            // The entity is null because callable names depend only on the operation.
            callable = mLoader.lookup(null, operation);
        } catch (PlmApiExtensionException e) {
            // Both a missing named callable and a missing default surface as a PlmException, with
            // the extension error kept as the cause.
            throw new PlmException(new StringBuffer()
                    .append("Operation '").append(operation).append("' unknown").toString(), e);
        }

        // Initialize the handler manager implementation.
        if (!mInited) {
            // This runs once, on the first call whose callable lookup succeeded. Packages added
            // through registerHandlers after that are never passed to the handler manager.
            mHandlerManager.register(mHandlers);
            mInited = true;
        }

        // Handlers use their manager instance.
        return callable.call(mHandlerManager, context, operation, request);
    }

}
