/*
 * Handles a folder rename by passing the whole request and context to UserdataService.renameObject
 * and returning its response unchanged; the handler manager and operation name are not used.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

public class RenameFolderCallable extends SdkCallable
{
    public RenameFolderCallable()
    {
        super(RenameFolderCallable.class);
    }

    @Override
    public PlmResponse call(PlmApiHandlerManager handlers, PlmContext context, String operationName, PlmRequest request)
    {
        // A new service is built on every call, tagged with this class.
        final UserdataService userdataService = new UserdataService(RenameFolderCallable.class);
        return userdataService.renameObject(context, request);
    }
}
