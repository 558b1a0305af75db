package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultCallable extends SdkCallable {

    public DefaultCallable() {
        super(resolveCallableClass());
    }

    /**
     * The class is cached on first use. The component type of the empty array is this class.
     */
    private static Class resolveCallableClass() {
        Class result = cachedClass;
        if (result == null) {
            result = new DefaultCallable[]{}.getClass().getComponentType();
            cachedClass = result;
        }
        return result;
    }

    /**
     * Executes the operation for each object of the request, stopping at the first fatal response.
     * 
     * @param mgr - Handler manager that dispatches the operation.
     * @param ctx - Context of the request.
     * @param infoId - Name of the operation to execute.
     * @param request - Holds the objects to process.
     * @return the merged response of all processed objects.
     */
    public PlmResponse call(PlmApiHandlerManager mgr, PlmContext ctx, String infoId, PlmRequest request) {
        // Objects are dispatched in order, and the first response with fatals is kept and ends the
        // loop. With objects A, B and C and fatals on B, the result merges A and B, and C is never
        // sent.
        List responseList = new ArrayList(); // holds the responses of all processed objects.
        PlmData data = request.getData();
        Iterator itr = data.getObjects().iterator();
        while (itr.hasNext()) {
            PlmObject po = (PlmObject) itr.next();
            PlmResponse resp = mgr.call(ctx, infoId, request.getHeader(), po);
            if (resp.getStatus().hasFatals()) {
                responseList.add(resp);
                return mergeResponses(request, responseList);
            }
            responseList.add(resp);
        }
        // When the request has no objects, an empty list is merged.
        return mergeResponses(request, responseList);
    }

    private static Class cachedClass;
}
