/*
 * Gives SDK-backed callables one SdkService, built in the constructor for the same class passed to
 * the superclass. Session lookup, APIException error responses, option values and source
 * attributes all go to that service. PlmException errors go to PlmImplHelper instead. Server
 * version and URL come from the context only when it is an SdkConnectorContext; any other context
 * gets the literal "n/a".
 */
package com.jalvono.plmapi.connector.sdk.common;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileSession;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.connector.sdk.service.SdkService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.callable.AbstractPlmApiCallable;

public abstract class SdkCallable extends AbstractPlmApiCallable {

    /**
     * Set once in the constructor and used by every delegating method, so subclasses never build
     * their own service.
     */
    private SdkService sdkService = null;

    /**
     * Creates an instance of SdkCallable.
     */
    protected SdkCallable(Class clazz) {
        super(clazz);
        sdkService = new SdkService(clazz);
    }

    protected IAgileSession getSession(PlmContext context) {
        return sdkService.getSession(context);
    }

    /**
     * A plain PlmContext has no server details, so callers get "n/a" rather than null and can log
     * or display it directly.
     */
    protected String getServerVersion(PlmContext context) {
        if (context instanceof SdkConnectorContext) {
            return ((SdkConnectorContext) context).getServerVersion();
        } else {
            return "n/a";
        }
    }

    protected String getServerURL(PlmContext context) {
        if (context instanceof SdkConnectorContext) {
            return ((SdkConnectorContext) context).getServerURL();
        } else {
            return "n/a";
        }
    }

    protected PlmResponse createErrorResponse(PlmInternalResponse response,
                                              APIException e) {
        return sdkService.createErrorResponse(response, e);
    }

    protected PlmResponse createErrorResponse(PlmInternalResponse response,
                                              PlmObject object,
                                              APIException e) {
        return sdkService.createErrorResponse(response, object, e);
    }

    /**
     * Unlike the APIException overloads, this one needs no service, because a PlmException already
     * carries the PLM API error.
     */
    protected PlmResponse createErrorResponse(PlmInternalResponse response,
                                              PlmException e) {
        return PlmImplHelper.createErrorResponse(response, e);
    }

    /**
     * The superclass logger is passed along so lookup problems are logged under the concrete
     * callable's class.
     */
    protected String getObjectOptionValue(PlmChild object, String optionName) {
        return sdkService.getObjectOptionValue(object, optionName, getLogger());
    }

    public String getObjectSourceAttribute(PlmContext context,
                                           PlmObject object,
                                           String subclassName,
                                           String targetAttribute,
                                           String entityName) {
        return sdkService.getObjectSourceAttribute(context, object,
                                                   subclassName, targetAttribute,
                                                   entityName, getLogger());
    }
}
