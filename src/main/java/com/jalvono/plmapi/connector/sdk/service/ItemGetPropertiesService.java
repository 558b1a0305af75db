/*
 * Answers a get-properties request by loading the requested objects and then computing their
 * options.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.ext.PlmContext;

/**
 A top-level service for retrieving options.
 */
public class ItemGetPropertiesService extends ItemGetOptionService {

    public ItemGetPropertiesService(Class loggingClass) {
        super(loggingClass);
    }

    public PlmResponse getProperties(PlmContext context, PlmRequest request) {
        PlmResponse response = loadObjects(context, request);
        // The loaded objects are wrapped in a new getproperties request, and the options response
        // replaces the load response.
        response = getObjectOptions(context, PlmImplHelper.createRequest(response, "getproperties", true, true));
        return response;
    }
}
