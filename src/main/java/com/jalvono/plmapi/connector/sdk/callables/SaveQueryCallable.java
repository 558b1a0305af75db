/*
 * Saves a query by passing the request to UserdataSaveQueryService.saveQuery and returning its
 * response.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.UserdataSaveQueryService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

public class SaveQueryCallable extends SdkCallable
{
    private UserdataSaveQueryService queryService;

    public SaveQueryCallable()
    {
        super(SaveQueryCallable.class);
        // Unlike the rename callables, the service is built once here and reused for every call on
        // this instance.
        queryService = new UserdataSaveQueryService(SaveQueryCallable.class);
    }

    @Override
    public PlmResponse call(PlmApiHandlerManager handlers, PlmContext context, String operationName, PlmRequest request)
    {
        return queryService.saveQuery(context, request);
    }
}
