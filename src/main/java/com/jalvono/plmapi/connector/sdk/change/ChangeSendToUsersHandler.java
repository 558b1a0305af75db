/*
 * Sends a change to a set of users with an optional comment. It resolves the change from the whole
 * request through ChangeService and reads the "users-ids" header value. UserdataService turns
 * those ids into user objects using the context's session, and the change's send method is then
 * called. A missing change, missing user ids, or any API or PLM exception becomes an error status
 * on the response instead of being thrown.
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
 * 
 * <p>
 * Handle 'change.sendtousers' operation.
 * </p>
 * 
 */
public class ChangeSendToUsersHandler extends SdkHandler {
	private ChangeService changeService = new ChangeService(ChangeSendToUsersHandler.class);

	public ChangeSendToUsersHandler() {
		super(ChangeSendToUsersHandler.class);
	}

	/**
	 * The operation name is not used.
	 */
	public PlmResponse call(PlmContext context, String opName, PlmRequest request) {
		return sendToUsers(context, request);
	}

	private PlmResponse sendToUsers(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		PlmObject object = null;

		try {
			// The first object is kept only so that exception statuses can be attached to it; the
			// change itself is resolved separately from the request.
			object = PlmImplHelper.getFirstObject(request);
			IChange change = changeService.getEcoFromRequest(context, request);

			if (null == change) {
				String msg = "Could not locate the change object based on the request.";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null,
					"CHANGE_SENDTOUSER", PlmException.class.getName(), null,
					new PlmException(msg));

				return response;
			}

			// get the users to send the change to
			String userIds = request.getHeader().getParameterValue("users-ids");

			// Only an absent header stops here; any other value, including an empty one, is passed
			// on to UserdataService.
			if (null == userIds) {
				String msg = "Could not find the user ids in the request to execute 'change.sendtousers'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null,
					"CHANGE_SENDTOUSER", PlmException.class.getName(), null,
					new PlmException(msg));

				return response;
			}

			UserdataService userdataService = new UserdataService(this.getClass());

			IUser[] users = userdataService.getUsersFromIds(this.getSession(context), userIds);

			String comment = request.getHeader().getParameterValue("comment");
			// An absent comment is sent as an empty string.
			if (null == comment) {
				comment = "";
			}

			change.send(users, comment);

			// On success the response carries no added status.
			return response;
		}
		catch (APIException ex) {

			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(),
				null, ex);

			return response;
		}
		catch (PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(),
				null, ex);

			return response;

		}
	}
}
