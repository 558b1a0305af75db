/*
 * Sends each top-level object in the request to the handler registered for the incoming operation
 * name, one object at a time and in request order. Objects flagged as ignore are never sent;
 * instead, each gets its own response with a note status holding the skip message. All responses
 * are collected in a list and merged into the single reply by mergeResponses. Relations on the
 * objects are not followed.
 */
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

public class ReserveFilesCallable extends SdkCallable
{
    public ReserveFilesCallable()
    {
        super(ReserveFilesCallable.class);
    }

    private Stack mObjects;
    private List mResponseList;

    @Override
    public PlmResponse call(PlmApiHandlerManager handlers, PlmContext context, String operationName,
            PlmRequest request)
    {
        // Both lists are rebuilt on every call, so responses from an earlier request never reach
        // this merge. Because they are instance fields, overlapping calls on one instance would
        // share them.
        mObjects = new Stack<PlmObject>();
        mResponseList = new ArrayList<PlmObject>();

        PlmData data = request.getData();
        for (final Iterator i = data.getObjects().iterator(); i.hasNext();)
        {
            PlmObject object = (PlmObject) i.next();

            if (object.isIgnore())
            {
                String message = new StringBuffer().append("Skipping '").append(object.getEntity().getName())
                    .append("' object with key='").append(object.getKey()).append("' and PLM id='")
                    .append(object.getId()).append("' because ignore flag is set.").toString();
                PlmResponse responseForIgnore = PlmImplHelper.createResponse(request);
                PlmSdkStatusHelper.addNoteStatus(this.getLogger(), responseForIgnore, object, null, null, null, null,
                        new PlmException(message));
                mResponseList.add(responseForIgnore);
            }
            else
            {
                mObjects.push(object);
                // The request header is passed on unchanged with each object, and the handler's
                // response is stored whatever its status.
                PlmResponse response = handlers.call(context, operationName, request.getHeader(), object);
                mResponseList.add(response);
            }
        }
        return this.mergeResponses(request, mResponseList);
    }
}
