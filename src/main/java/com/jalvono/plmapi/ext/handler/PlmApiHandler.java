package com.jalvono.plmapi.ext.handler;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmApiCallForwarder;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * The interface used by the PLM API framework to operate handler extensions.
 * Handlers are used to process a <code>PlmRequest</code> on a per entity
 * operation. For example, item/create might result in a particular
 * implementation being called.
 * <p>
 * <code>PlmHandler</code> operation generally involve drilling down to specific
 * entity operations such as payment-processed/create or item/update. The
 * <code>PlmHandlerManager</code> uses a similar registration implementation
 * mechanism to the <code>PlmCallableManager</code>, and will locate the
 * appropriate impl based on the information provided by the initial caller.
 * <p>
 * <strong>Note:</strong> <code>PlmHandler</code> impls are responsible for
 * checking the <code>PlmRequest</code> objects for logical validation.
 */
public interface PlmApiHandler extends PlmApiCallForwarder {

    /**
     * Performs the operation defined for the <code>PlmApiHandler</code>.
     *
     * @param context the context to perform this operation
     * @param operation the operation to do
     * @param request the request to perform the operation on
     * @return a response object from the operation
     */
    PlmResponse call(PlmContext context, String operation, PlmRequest request);

}
