/*
 * Runs a metadata load by dispatching each object of the request separately through the handler
 * manager and merging the individual responses into one. The search type comes from the
 * search-type header parameter or, failing that, from the operation name before its first dot. It
 * is written back into the header so the dispatched handlers see it. Objects flagged ignore get a
 * note response instead of a call. When the request carries no objects, one new object of the
 * search type is dispatched in their place.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplConstants;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class LoadMetaDataCallable extends SdkCallable {
    /**
     * Objects handed to the handler manager during the current call, in dispatch order.
     */
    private Stack mObjects;
    /**
     * One response per processed object, whether ignored or dispatched, later merged into the
     * result.
     */
    private List mResponseList;

    public LoadMetaDataCallable() {
        super(LoadMetaDataCallable.class);
    }

    public PlmResponse call(PlmApiHandlerManager requestHandlerManager,
                            PlmContext plmContext,
                            String operation,
                            PlmRequest request) {
        PlmResponse response = null;
        PlmData operationData = null;
        Collection<PlmObject> objects = null;


        // Both collections are replaced at the start of each call, so nothing from an earlier call
        // is merged.
        mObjects = new Stack();
        mResponseList = new ArrayList();

        // Get searchType parameter
        String searchType = request.getHeader().getParameterValue("search-type");

        if (null == searchType || searchType.length() == 0) {
            String opName = request.getHeader().getOperationName();
            // Example: the operation name item.load yields the search type item. A name without a
            // dot, or no name at all, ends the call here with a fatal status and no objects
            // processed.
            if (opName == null || opName.indexOf('.') < 0) {
                // create response with error
                response = PlmImplHelper.createResponse(request);
                String msg = "";
                try {
                    // The message quotes the reflective description of the SEARCH_ENTITY_TYPE
                    // constant. If that constant does not exist, a different fatal message is used
                    // instead.
                    msg = "Parameter " +
                            PlmImplConstants.class.getDeclaredField("SEARCH_ENTITY_TYPE").toString() +
                            " was not set in the PlmRequest header nor found in the operation name. LoadMetaData cannot continue.";
                    PlmStatusHelper.addFatalStatus(
                            this.getLogger(),
                            response,
                            null,
                            msg,
                            null,
                            PlmException.class.getName(),
                            null,
                            null);
                } catch (NoSuchFieldException e) {
                    msg = "Field PlmImplConstants.SEARCH_ENTITY_TYPE was not found.";
                    PlmStatusHelper.addFatalStatus(
                            this.getLogger(),
                            response,
                            null,
                            msg,
                            null,
                            null,
                            null,
                            e);
                }
                // end with status error
                return response;
            } else {
                searchType = opName.substring(0, opName.indexOf('.'));
                // add parameter
                request.getHeader().setParameter("search-type", searchType);
            }
        }

        // Determine if request contains data
        operationData = request.getData();
        objects = operationData.getObjects();
        Iterator iter = objects.iterator();
        PlmObject object = null;
        while (iter.hasNext()) {
            object = (PlmObject) iter.next();
            // Ignored objects are neither pushed nor dispatched. Each gets its own response
            // holding a note status, so the merged result still reports it.
            if (object.isIgnore()) {
                String errMsg =
                        "Skipping '" +
                                object.getEntity().getName() +
                                "' object with key='" + object.getKey() +
                                "' and PLM id='" + object.getId() +
                                "' because ignore flag is set.";
                response = PlmImplHelper.createResponse(request);
                PlmSdkStatusHelper.addNoteStatus(
                        this.getLogger(),
                        response,
                        object,
                        null, null, null, null,
                        new PlmException(errMsg));
                mResponseList.add(response);
                continue;
            }

            // Push object into Stack
            mObjects.push(object);

            // make call passing request header and PlmObject
            response = requestHandlerManager.call(
                    plmContext,
                    operation,
                    request.getHeader(),
                    object);

            mResponseList.add(response);
        }

        // This checks the request's object count, not the number dispatched: if every object was
        // ignored, no fallback object is created.
        if (operationData.getObjects().size() <= 0) {
            try {
                // Creating the object from the search type can throw. That failure becomes an
                // error response in the list instead of ending the call.
                object = PlmImplHelper.createObject(searchType);

                // make call passing request header and a new PlmObject of the search type
                response = requestHandlerManager.call(
                        plmContext,
                        operation,
                        request.getHeader(),
                        object);
                mResponseList.add(response);
            } catch (PlmException e) {
                response = PlmImplHelper.createResponse(request);
                PlmStatusHelper.addErrorStatus(
                        this.getLogger(),
                        response,
                        null,
                        null, null, null, null, e);

                mResponseList.add(response);
            }
        }

        // process mResponseList list and create single response
        response = this.mergeResponses(request, mResponseList);

        return response;
    }
}
