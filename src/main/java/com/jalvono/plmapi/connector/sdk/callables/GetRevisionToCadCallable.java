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
import java.util.List;
import java.util.Stack;

/**
 * This class contains the business logic for GetRevisionToCAD.
 *
 */
public class GetRevisionToCadCallable extends SdkCallable {

	// TODO Look into whether these should be local variables or streamed
	// somehow
	/**
	 * Stack of objects to process
	 */
	private Stack mObjects;

	/**
	 * List of responses
	 */
	private List mResponseList;

	/**
	 * Public constructor
	 */
	public GetRevisionToCadCallable() {
		super(GetRevisionToCadCallable.class);
	}

	/**
	 * This call is a bulkable call so it must callFramework the manager for
	 * each PlmObject in the request.
	 *
	 * @param plmApiHandlerManager The PlmApiHandlerManager object
	 * @param plmContext Th PlmContext object
	 * @param operationName name of the operation
	 * @param plmRequest PlmRequest object
	 * @return PlmResponse
	 */
	@Override
	@SuppressWarnings("unchecked")
	public PlmResponse call(PlmApiHandlerManager plmApiHandlerManager,
			PlmContext plmContext, String operationName, PlmRequest plmRequest) {

		// Resets the stack and response list on every call, so nothing left from a previous call
		// on this instance is merged.
		mObjects = new Stack();
		mResponseList = new ArrayList();

		PlmData data = plmRequest.getData();
		List<PlmObject> objects = data.getObjects();
		// Yields one response per request object, in order, with ignored objects included. With no
		// objects, an empty list is merged.
		for (PlmObject object : objects) {

			// Check the ignore flag. If the flag is set to 'true', skip this
			// object
			// Append status
			if (object.isIgnore()) {
				// The note text names the skipped object's entity, key and PLM id.
				String msg = new StringBuffer().append("Skipping '")
						.append(object.getEntity().getName())
						.append("' object with ")
						.append("key='")
						.append(object.getKey())
						.append("' and PLM id='")
						.append(object.getId())
						.append("' because ignore flag is set.").toString();

				// A response created from the request stands in for the ignored object, so it is
				// still represented after merging.
				PlmResponse response = PlmImplHelper
						.createResponse(plmRequest);

				// Marks the skip as a note status whose exception holds the message.
				PlmSdkStatusHelper.addNoteStatus(GetRevisionToCadCallable.this
						.getLogger(), response, object, null, null, null, null,
						new PlmException(msg));

				mResponseList.add(response);
				// Stops here so the ignored object is neither pushed nor handed to the handler
				// manager.
				continue;
			}

			// Only objects that go on to the handler are pushed.
			mObjects.push(object);

			/*
			 * Since GetRevisionToCAD is designated as a "Bulkable" call,
			 * delegate to the
			 * handler manager for each PlmObject in the batch.
			 */
			PlmResponse response = plmApiHandlerManager.call(plmContext,
					operationName, plmRequest.getHeader(), object);
			// Each handler response keeps its object's position in the list that is merged.
			mResponseList.add(response);

		}

		// Merge responses before sending back
		return mergeResponses(plmRequest, mResponseList);
	}
}
