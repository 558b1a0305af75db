/*
 * A test handler that builds a response from the request with PlmImplHelper.createResponse, its
 * flag set to true, and puts the simple name of the runtime class into header parameter "called";
 * DocumentCreateHandler extends it unchanged, so the same code reports "DocumentCreateHandler" for
 * an instance of that subclass.
 */
package com.jalvono.plmapi.ext.impl.testext;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.AbstractPlmApiHandler;

/** A handler registered by package: returns the request's objects and names itself. */
public class PartCreateHandler extends AbstractPlmApiHandler {

    public PartCreateHandler() {
        super(PartCreateHandler.class);
    }

    public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
        PlmResponse response = PlmImplHelper.createResponse(request, true);
        response.getHeader().setParameter("called", getClass().getSimpleName());
        return response;
    }
}
