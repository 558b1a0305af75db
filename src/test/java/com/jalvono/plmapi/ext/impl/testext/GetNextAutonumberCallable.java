/*
 * A test callable that delegates its work: it asks the handler manager to run operation "create"
 * in the same context, with the request's header and its first data object, and returns that
 * handler's response as its own.
 */
package com.jalvono.plmapi.ext.impl.testext;

import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.callable.AbstractPlmApiCallable;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/** A callable registered by package: hands the first object to its "create" handler. */
public class GetNextAutonumberCallable extends AbstractPlmApiCallable {

    public GetNextAutonumberCallable() {
        super(GetNextAutonumberCallable.class);
    }

    public PlmResponse call(PlmApiHandlerManager pm, PlmContext context, String operation, PlmRequest request) {
        // The cast throws ClassCastException when the first data object is not a PlmChild.
        return pm.call(context, "create", request.getHeader(), (PlmChild) request.getData().getObjects().get(0));
    }
}
