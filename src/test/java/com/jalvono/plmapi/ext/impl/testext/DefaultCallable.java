/*
 * A test callable that answers any operation with a response made from the request by
 * PlmImplHelper.createResponse, and sets header parameter "called" to the simple name of the
 * instance's runtime class, so a test can read which callable answered.
 */
package com.jalvono.plmapi.ext.impl.testext;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.callable.AbstractPlmApiCallable;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/** The default callable of the package: names itself in the response. */
public class DefaultCallable extends AbstractPlmApiCallable {

    public DefaultCallable() {
        super(DefaultCallable.class);
    }

    public PlmResponse call(PlmApiHandlerManager pm, PlmContext context, String operation, PlmRequest request) {
        PlmResponse response = PlmImplHelper.createResponse(request);
        response.getHeader().setParameter("called", getClass().getSimpleName());
        return response;
    }
}
