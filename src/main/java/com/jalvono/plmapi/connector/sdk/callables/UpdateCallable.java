/*
 * Runs an update over each top-level object and then over the objects reachable from it through
 * its relations. Each top-level object is pushed onto a stack that processObject drains.
 * processObject calls the handler for each object and its relations, and pushes the children.
 * Every handler response is appended to one list in call order. After a top-level object's tree is
 * done, getObject4Response reads the first object from that object's own response. If a
 * "get-complete-structure" handler exists for its entity, its structure is fetched and gathered
 * separately. The three-argument mergeResponses then combines the responses with those structures.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class UpdateCallable extends SdkCallable
{
    public UpdateCallable()
    {
        super(UpdateCallable.class);
    }

    /**
     * Shared by call, processObject and getObject4Response for the length of one call; call
     * replaces both at its start.
     */
    private Stack mObjects;
    private List mResponseList;

    @Override
    public PlmResponse call(PlmApiHandlerManager handlers, PlmContext context, String operationName,
            PlmRequest request)
    {
        mObjects = new Stack<PlmObject>();
        mResponseList = new ArrayList<Object>();
        List topLevelData = new ArrayList<PlmData>();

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
                PlmObject obj = null;
                try
                {
                    // Marks where this object's own response will land, since processObject
                    // appends it first. For example, with 3 responses already listed from earlier
                    // objects, index 3 belongs to this one.
                    int topLevelResponse = mResponseList.size();
                    // The stack holds only this object here, so its whole tree is handled before
                    // the next top-level object.
                    mObjects.push(object);
                    processObject(handlers, context, operationName, request.getHeader());

                    // Null when that response carries no data objects, in which case no structure
                    // is fetched.
                    obj = getObject4Response(topLevelResponse);
                    if (obj != null && handlers.hasHandler("get-complete-structure", obj.getEntity()))
                    {
                        PlmResponse response = handlers.call(context, "get-complete-structure", request
                                .getHeader(), obj);
                        topLevelData.add(response.getData());
                    }
                }
                catch (PlmException ex)
                {
                    // A PlmException from either step adds one error response for this object, and
                    // the loop moves on to the next top-level object. Responses already appended
                    // stay in the list. obj is still null if the exception came from
                    // processObject.
                    final PlmResponse reply = PlmImplHelper.createResponse(request);
                    String message = "PlmException while trying to get the complete structure of one of the top level" +
                            " objects when executing update-all";
                    PlmSdkStatusHelper.addErrorStatus(this.getLogger(), reply, obj, message, null, null, null, ex);
                    mResponseList.add(reply);
                }
            }
        }
        // Responses are merged in call order, together with the structures gathered for top-level
        // objects.
        return this.mergeResponses(request, mResponseList, topLevelData);
    }

    /**
     * Drains the stack depth first. Each popped object's relations are all called before any child
     * is handled, and the last child pushed is handled next. Example: A with relations to B and C
     * calls A, A-B, A-C, then handles C, then B.
     */
    private void processObject(PlmApiHandlerManager handlers, PlmContext context, String operationName,
            PlmHeader header) throws PlmException
    {
        while (!mObjects.isEmpty())
        {
            PlmObject object = (PlmObject) mObjects.pop();

            PlmResponse response = handlers.call(context, operationName, header, object);
            mResponseList.add(response);

            // An object whose status is error has none of its relations followed, so its whole
            // subtree is left out.
            if (!response.getStatus().isError())
            {

                Collection relations = object.getRelations();
                for (final Iterator i = relations.iterator(); i.hasNext();)
                {
                    PlmRelation relation = (PlmRelation) i.next();

                    // The skip note is added to the parent object's response, so no extra entry
                    // joins the list.
                    if (relation.isIgnore())
                    {
                        String message = new StringBuffer().append("Skipping '").append(
                                relation.getEntity().getName()).append("' with PLM id='").append(relation.getId())
                            .append("").append("' relation between parent with key=").append(relation.getKeyParent())
                            .append("  and child with key=").append(relation.getKeyChild()).append(
                                    " because ignore flag is set.").toString();
                        PlmSdkStatusHelper.addNoteStatus(this.getLogger(), response, relation, null, null, null, null,
                                new PlmException(message));
                    }
                    else
                    {
                        PlmResponse relationResponse = handlers.call(context, operationName, header, relation);
                        mResponseList.add(relationResponse);

                        // A child is followed only when the relation's status reports success,
                        // which is a separate check from the isError test on the object.
                        if (relationResponse.getStatus().isSuccess())
                        {
                            PlmObject child = relation.getChild();

                            // As with ignored relations, the note goes onto the parent object's
                            // response, not onto the relation's response.
                            if (child.isIgnore())
                            {
                                String message = new StringBuffer().append("Skipping '").append(
                                        child.getEntity().getName()).append("' object with key='").append(
                                        child.getKey()).append("' and PLM id='").append(child.getId()).append(
                                        "' because ignore flag is set.").toString();
                                PlmSdkStatusHelper.addNoteStatus(this.getLogger(), response, child, null, null, null,
                                        null, new PlmException(message));
                            }
                            else
                            {
                                mObjects.push(relation.getChild());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first object, in iteration order, from the data of the response at index.
     * Returns null when that response has no data or no objects. The index must lie within
     * mResponseList, or the list lookup throws.
     */
    public PlmObject getObject4Response(int index)
    {
        PlmResponse resp = (PlmResponse) mResponseList.get(index);
        PlmData dat = resp.getData();
        if (dat != null && dat.getObjects() != null && dat.getObjects().size() > 0)
        {
            return (PlmObject) dat.getObjects().iterator().next();
        }

        return null;
    }
}
