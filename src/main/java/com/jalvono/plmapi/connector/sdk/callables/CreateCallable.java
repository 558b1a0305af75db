/*
 * Creates each non-ignored top-level object of the request, along with the tree reached through
 * its relations, making one handler call per object and one per relation. call resets the shared
 * stack and response list, pushes one top-level object, and processObject drains the stack,
 * appending every response to mResponseList in call order. The response at the index recorded
 * before the drain gives the created top object. Its complete structure is fetched when a handler
 * exists for its entity, and all responses and structures are merged at the end.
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

public class CreateCallable extends SdkCallable {

    public CreateCallable() {
        super(resolveCallableClass());
    }

    /**
     * Returns CreateCallable.class, obtained as the component type of an empty array and kept in
     * the static cachedClass. Concurrent first calls may each compute it, but they all store the
     * same Class.
     */
    private static Class resolveCallableClass() {
        Class result = cachedClass;
        if (result == null) {
            result = new CreateCallable[]{}.getClass().getComponentType();
            cachedClass = result;
        }
        return result;
    }

    /**
     * Executes the operation for each object of the request, together with its
     * relations and children, and collects the complete structure of the created objects.
     * 
     * @param mgr - Handler manager that dispatches the operation.
     * @param ctx - Context of the request.
     * @param infoId - Name of the operation to execute.
     * @param request - Holds the objects to process.
     * @return the merged response of all processed objects.
     */
    public PlmResponse call(PlmApiHandlerManager mgr, PlmContext ctx,
            String infoId, PlmRequest request) {
        // Both fields are replaced on each call, so responses from an earlier call on this
        // instance are not merged again.
        mObjects = new Stack();
        mResponseList = new ArrayList(); // holds the responses of all processed objects.
        List topLevelData = new ArrayList(); // holds the complete structure data of the top-level objects.
        PlmData data = request.getData();
        Iterator doItr = data.getObjects().iterator();
        while (doItr.hasNext()) {
            PlmObject po = (PlmObject) doItr.next();
            if (po.isIgnore()) {
                String message = new StringBuffer("Skipping '").append(po.getEntity().getName()).append("' object with key='").append(po.getKey()).append("' and PLM id='").append(po.getId()).append("' because ignore flag is set.").toString();
                PlmResponse resp = PlmImplHelper.createResponse(request);
                PlmSdkStatusHelper.addNoteStatus(getLogger(), resp, po, null, null, null, null, new PlmException(message));
                mResponseList.add(resp);
                continue;
            }
            mObjects.push(po);
            // The first response that processObject appends belongs to the top object itself, so
            // this index still finds it after the responses for its relations and children follow.
            int firstIdx = mResponseList.size();
        	processObject(mgr, ctx, infoId, request.getHeader());
        	PlmObject poResp = getObject4Response(firstIdx);
        	if (poResp != null && mgr.hasHandler("get-complete-structure", poResp.getEntity())) {
        	    PlmResponse resp = mgr.call(ctx, "get-complete-structure", request.getHeader(), poResp);
        	    topLevelData.add(resp.getData());
        	}
        }
        return mergeResponses(request, mResponseList, topLevelData);
    }

    /**
     * Returns the first object in the data of the newest response, or null when that response has
     * none. It needs at least one response in mResponseList, so call must have run first.
     */
    public PlmObject getObject4LastResponse() {
        PlmResponse resp = (PlmResponse) mResponseList.get(mResponseList.size()-1);
        PlmData dat = resp.getData();
        if (dat != null && dat.getObjects() != null && dat.getObjects().size() > 0) {
            return (PlmObject) dat.getObjects().iterator().next();
        }
        return null;
    }

    private PlmObject getObject4Response(int index) {
        PlmResponse resp = (PlmResponse) mResponseList.get(index);
        PlmData dat = resp.getData();
        if (dat != null && dat.getObjects() != null && dat.getObjects().size() > 0) {
            return (PlmObject) dat.getObjects().iterator().next();
        }
        return null;
    }
    /**
     * Walks the tree depth first: it pops an object, creates it, creates each of its relations,
     * and pushes the child of every relation that succeeded. A failed object or relation stops
     * descent below it, but its siblings go on. Children are only pushed, so all relations of an
     * object are created before any child, and children come off in reverse order: for A with
     * relations r1 to B and r2 to C, the calls run A, r1, r2, C, B.
     */
    private void processObject(PlmApiHandlerManager mgr, PlmContext ctx,
            String infoId, PlmHeader header) {
        while (!mObjects.isEmpty()) {
            PlmObject po = (PlmObject) mObjects.pop();
            PlmResponse resp = mgr.call(ctx, infoId, header, po);
            mResponseList.add(resp);
            if (resp.getStatus().isSuccess()) {
                Collection col = po.getRelations();
                Iterator itr = col.iterator();
                while (itr.hasNext()) {
                    PlmRelation rel = (PlmRelation) itr.next();
                    // Skipped relations and skipped children are noted on the parent object's
                    // response, so no extra response is added for them.
                    if (rel.isIgnore()) {
                        String message = new StringBuffer("Skipping '").append(rel.getEntity().getName()).append("' with PLM id='").append(rel.getId()).append("' relation between parent with key=").append(rel.getKeyParent()).append("  and child with key=").append(rel.getKeyChild()).append(" because ignore flag is set.").toString();
                        PlmSdkStatusHelper.addNoteStatus(getLogger(), resp, rel, null, null, null, null, new PlmException(message));
                        continue;
                    }
                    PlmResponse newResp = mgr.call(ctx, infoId, header, rel);
                    mResponseList.add(newResp);
                    if (newResp.getStatus().isSuccess()) {
                        PlmObject child = rel.getChild();
                        if (child.isIgnore()) {
                            String message = new StringBuffer("Skipping '").append(child.getEntity().getName()).append("' object with key='").append(child.getKey()).append("' and PLM id='").append(child.getId()).append("' because ignore flag is set.").toString();
                            PlmSdkStatusHelper.addNoteStatus(getLogger(), resp, child, null, null, null, null, new PlmException(message));
                            continue;
                        }
                        mObjects.push(rel.getChild());
                    }
                }
            }
        }
    }

    private Stack mObjects;
    private List mResponseList;
    private static Class cachedClass;

}
