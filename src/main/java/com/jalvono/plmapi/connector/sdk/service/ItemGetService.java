package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IDataObject;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Collection;
import java.util.Iterator;

/**
 * Extension for "item-get" command
 * 
 */
public class ItemGetService extends ItemService {

	/**
	 * Init this service properties
	 * 
	 * @param stub The stub calling this extension
	 */
	public ItemGetService(Class stub) {
		super(stub);
	}

	/**
	 * Implements "get" command for Items: 
	 * PlmResponse item-get (PlmData items)
	 * 
	 * @param context - Service context (attached user information, etc.)
	 * @param request - Request to process
	 * 
	 * @return Response has PLM_Items list object.
	 */
	public PlmResponse getItemObject(PlmContext context, PlmRequest request) {
		// Unlike the revision-to-cad command, no load-option is read here, and each object is
		// converted as a whole.
		PlmInternalResponse response = PlmImplHelper.createResponse(request,
				false);
		PlmData data = request.getData();
		PlmData resultData = response.getData();

		PlmObject object = null;
		try {
			Collection objects = data.getObjects();
			// A request with no objects is not an error here. It yields an empty result list.
			if (null != objects) {
				for (Iterator iter = objects.iterator(); iter.hasNext();) {
					object = (PlmObject) iter.next();
					IAgileObject dataObject = getObjectFromPlmObject(context,
							object);
					// There is one result per request object, in iteration order. The third
					// argument is always null in this command.
					resultData.addObject(getPlmObject(context, (IDataObject) dataObject, null));
				}
			}
		} catch (APIException e) {
			// Objects converted before the failure stay in resultData, so the caller receives
			// partial results together with the error status.
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
			return response;
		} catch (PlmException e) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
			return response;
		}

		return response;
	}


}
