/*
 * Updates the affected items of a change by passing the request to
 * ChangeService.updateAffectedItems; a new service is made per call and its response is returned
 * as is.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

public class UpdateAffectedItemsCallable extends SdkCallable
{
    public UpdateAffectedItemsCallable()
    {
        super(UpdateAffectedItemsCallable.class);
    }

    @Override
    public PlmResponse call(PlmApiHandlerManager handlers, PlmContext context, String operationName, PlmRequest request)
    {
        ChangeService changeService = new ChangeService(UpdateAffectedItemsCallable.class);
        return changeService.updateAffectedItems(context, request);
    }
}
