/*
 * Answers the get-users-with-privilege message for a change. The change is located from the
 * request and the users named in the users-ids header parameter are resolved. The service then
 * returns the ids for those users checked against a fixed privilege on the change, and these are
 * written back into the response header under the same users-ids name. Missing input and thrown
 * exceptions become error statuses on the response.
 */
package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.IChange;
import com.jalvono.api.IUser;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * Implements the <code>get-users-with-privilege</code> message for Change objects (those for which the subclass is Change).
 */
public class ChangeGetUsersWithPrivilegeHandler extends SdkHandler {

	private ChangeService changeService;

	/**
	 * Default Constructor.
	 */
	public ChangeGetUsersWithPrivilegeHandler() {
		super(ChangeGetUsersWithPrivilegeHandler.class);
		changeService = new ChangeService(ChangeGetUsersWithPrivilegeHandler.class);
	}

	/**
	 * {@inheritDoc}
	 */
	public PlmResponse call(PlmContext context, String messageName,
			PlmRequest request) {
		PlmResponse response = null;
		response = getUsersWithPrivilege(context, request);
		return response;
	}

	/**
	 * Method to execute the <code>get-users-with-privilege</code> message on the change object.
	 * @param context - the reference to the PlmContext
	 * @param request - PlmRequest object
	 * @return PlmResponse object
	 */
	private PlmResponse getUsersWithPrivilege(PlmContext context, PlmRequest request) {

		PlmInternalResponse response = PlmImplHelper
				.createResponse(request, false);
		PlmObject object = null;

		try {
			// Captured first so that exceptions caught below are reported against this object; the
			// two early error statuses pass null instead and use the PLMAPI source.
			object = PlmImplHelper.getFirstObject(request);
			IChange change = changeService.getEcoFromRequest(context, request);
			if (null == change) {
				String msg = "Could not locate the change object based on " +
						"the information in the request to execute 'get-users-with-privilege'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
						null, null, "PLMAPI",
						PlmException.class.getName(), null, new PlmException(msg));
				return response;
			}
			String userIds = request.getHeader().getParameterValue("users-ids");
			// Without user ids there is nothing to check, so the request ends with an error status
			// and no users-ids header.
			if (null == userIds) {
				String msg = "Could not find the user ids in the request to execute 'get-users-with-privilege'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
						null, null, "PLMAPI",
						PlmException.class.getName(), null, new PlmException(msg));
				return response;
			}
			UserdataService userdataService = new UserdataService(getClass());
			IUser[] users = userdataService.getUsersFromIds(getSession(context), userIds);
			// privilege id 23 is checked for each user on the change
			String[] ids = changeService.hasPrivilege(
								users,
								23,
								change);
			// The response reuses the request's parameter name, so a caller reads the returned ids
			// from the same parameter it filled in.
			response.getHeader().setParameter("users-ids", ids);

		} catch (APIException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(), null, ex);
		} catch (PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(), null, ex);
		}
		// Returned in every case; its status tells success from failure.
		return response;

	}
}
