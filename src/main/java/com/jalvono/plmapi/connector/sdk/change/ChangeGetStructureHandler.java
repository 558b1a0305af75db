/*
 * Answers the get-structure message for changes. For each object in the request, the service finds
 * the matching stored object. If that object is a change, a new response object is created for the
 * entity of its class, the request object's options are copied onto it, and the change's structure
 * is filled in. Any failure stops the loop and is recorded as an error status on the response.
 */
package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Collection;
import java.util.Iterator;

/**
 * Implements the <code>get-structure</code> message for Change objects (those for which the subclass is Change).
 */
public class ChangeGetStructureHandler extends SdkHandler {

	private ChangeService changeService;

	/**
	 * Default Constructor.
	 */
	public ChangeGetStructureHandler() {
		super(ChangeGetStructureHandler.class);
		changeService = new ChangeService(ChangeGetStructureHandler.class);
	}

	/**
	 * {@inheritDoc}
	 */
	public PlmResponse call(PlmContext context, String messageName,
			PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		PlmData data = request.getData();
		PlmObject currentObject = null;

		try {
			// An absent or empty object list is not thrown; it produces an error status and an
			// empty data set.
			Collection objects = data.getObjects();
			if (null != objects && objects.size() != 0) {
				for (Iterator iter = objects.iterator(); iter.hasNext();) {
					// Kept outside the loop so the catch blocks can report which object was being
					// processed; objects added before the failure stay in the response.
					currentObject = (PlmObject) iter.next();

					IDataObject dataObject = changeService
							.getObjectFromPlmObject(context, currentObject);
					if (null == dataObject) {
						throw new PlmException("Could not locate the"
								+ " change object corresponding to the given object");
					}
					// A stored object that is not a change is rejected with the same message as a
					// missing one.
					if (dataObject instanceof IChange) {
						IChange change = (IChange) dataObject;
						String changeEntity = ((IDataObject) change)
								.getAgileClass().getName();
						PlmObject plmObject = PlmImplHelper.createObject(changeService.getEntityForSubclass(context, changeEntity));
						changeService.copyOptions(currentObject, plmObject);
						// The options are copied first, then the structure is written into
						// plmObject before it is added to the response data.
						changeService.getChangeStructure(context, change, plmObject, false);
						response.getData().addObject(plmObject);
					} else {
						throw new PlmException("Could not locate the"
								+ " change object corresponding to the given object");
					}
				}
			} else {
				String msg = "No objects were found in the request from which to obtain the affected-items";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null,
						null, "PLMAPI", null,
						null, new PlmException(msg));
			}
		} catch (APIException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
					currentObject, null, null,
					null, null, ex);
			getLogger().debug ( ex );
		} catch (PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
					currentObject, null, null,
					null, null, ex);
			getLogger().debug ( ex );
		}

		return response;

	}
}
