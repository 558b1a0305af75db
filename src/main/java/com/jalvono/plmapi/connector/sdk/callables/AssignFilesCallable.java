package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Each object is dispatched on its own, and the loop does not stop when a response has fatals.
 */
public class AssignFilesCallable extends SdkCallable {

    public AssignFilesCallable() {
        super(resolveCallableClass());
    }

    private static Class resolveCallableClass() {
        // The first call stores the class in the static field and later calls reuse it. The
        // component type of the empty array is this class itself.
        Class result = cachedClass;
        if (result == null) {
            result = new AssignFilesCallable[]{}.getClass().getComponentType();
            cachedClass = result;
        }
        return result;
    }

    /**
     * Executes the operation for each object of the request that is not ignored.
     * 
     * @param mgr - Handler manager that dispatches the operation.
     * @param ctx - Context of the request.
     * @param infoId - Name of the operation to execute.
     * @param request - Holds the objects to process.
     * @return the merged response of all processed objects.
     */
    public PlmResponse call(PlmApiHandlerManager mgr, PlmContext ctx,
            String infoId, PlmRequest request) {
        // Both fields are reset on every call, so no objects or responses carry over from an
        // earlier call.
        mObjects = new Stack();
        mResponseList = new ArrayList(); // holds the responses of all processed objects.
        PlmData data = request.getData();
        Iterator itr = data.getObjects().iterator();
        while (itr.hasNext()) {
            PlmObject po = (PlmObject) itr.next();
            // An ignored object is neither pushed nor dispatched. It still gets a note response,
            // so the merged result has one entry per object, in request order.
            if (po.isIgnore()) {
                String message = new StringBuffer("Skipping '").append(po.getEntity().getName()).append("' object with key='").append(po.getKey()).append("' and PLM id='").append(po.getId()).append("' because ignore flag is set.").toString();
                PlmResponse resp = PlmImplHelper.createResponse(request);
                PlmSdkStatusHelper.addNoteStatus(getLogger(), resp, po, null, null, null, null, new PlmException(message));
                mResponseList.add(resp);
                continue;
            }
            mObjects.push(po);
            PlmResponse resp = mgr.call(ctx, infoId, request.getHeader(), po);
            mResponseList.add(resp);
        }
        return mergeResponses(request, mResponseList);
    }

    private Stack mObjects;
    private List mResponseList;
    private static Class cachedClass;
}
