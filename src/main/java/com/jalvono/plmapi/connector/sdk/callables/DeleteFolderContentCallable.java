package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

public class DeleteFolderContentCallable extends SdkCallable
{

    public DeleteFolderContentCallable() {
        super(resolveCallableClass());
    }

    private static Class resolveCallableClass() {
        // The class is cached on first use. The component type of the empty array is this class.
        Class result = cachedClass;
        if (result == null)
        {
            result = new DeleteFolderContentCallable[] {}.getClass().getComponentType();
            cachedClass = result;
        }
        return result;
    }

    /**
     * Deletes the folder content described by the request.
     * 
     * @param mgr - Handler manager that dispatches the operation.
     * @param ctx - Context for the operation
     * @param infoId - Name of the operation to execute.
     * @param request - Holds the folder data of the request.
     * @return the response of the delete operation.
     */
    public PlmResponse call(PlmApiHandlerManager mgr, PlmContext ctx, String infoId, PlmRequest request)
    {
        // This reads the same static field as the constructor, so the service always gets the
        // DeleteFolderContentCallable class.
        Class result2 = cachedClass;

        if (result2 == null)
        {
            result2 = new DeleteFolderContentCallable[0].getClass().getComponentType();
            cachedClass = result2;
        }

        // The service handles the whole request in one call. The manager and infoId are not used.
        UserdataService userdataservice = new UserdataService(result2);
        PlmResponse response = userdataservice.deleteFolderContent(ctx, request);
        return response;
    }

    private static Class cachedClass;

    
}
