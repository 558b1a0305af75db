/*
 * Handles the change.isuserassigned command by deciding whether the session's current user is
 * routed on a change at its current status. The change comes from the request through
 * ChangeService. Approvers for the status are searched first, and observers only if the user was
 * not found among them. A listed user matches by equals, and a listed user group matches if its
 * users table contains the user. The answer goes into the "user-is-assigned" header parameter as
 * "true" or "false". API and PLM errors become error statuses on the response.
 */
package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IRoutable;
import com.jalvono.api.IStatus;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.IUserGroup;
import com.jalvono.api.UserGroupConstants;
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

import java.util.Iterator;

/**
 * This is the handler class for the change.isuserassigned command
 *
 */
public class ChangeIsUserAssignedHandler extends SdkHandler {

	/**
	 * Created once in the constructor and reused for every call on this handler.
	 */
	private ChangeService changeService;

	/**
	 * Constructor used to create an instance of the class.
	 */
	public ChangeIsUserAssignedHandler() {
		super(ChangeIsUserAssignedHandler.class);
		changeService = new ChangeService(ChangeIsUserAssignedHandler.class);
	}

	@Override
	public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
		return isUserAssigned(context, request);
	}

	/**
	 * Implementation of the change.isuserassigned command
	 */
	private PlmResponse isUserAssigned(PlmContext context, PlmRequest request) {

		PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, false);
		// Kept outside the try so both catch blocks can name the request's first object in their
		// error status.
		PlmObject object = null;

		try{
			// Locate the object based on whatever came in the request 
			object = PlmImplHelper.getFirstObject(request);
			IChange change = changeService.getEcoFromRequest(context, request);
			// A request that resolves to no change gets a CHANGE_ISUSERASSIGNED error status and
			// no "user-is-assigned" parameter.
			if(null == change){
				String msg = "Could not locate the change object based on the information in the request to execute 'change.isuserassigned'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "CHANGE_ISUSERASSIGNED", PlmException.class.getName(), null, new PlmException(msg));
				return response;
			}
			// The user is taken from the session for this context, so the answer depends on who
			// made the request.
			final IUser user = getSession(context).getCurrentUser();
			// The cast treats every resolved change as routable so that its approvers and
			// observers can be read.
			final IRoutable route = (IRoutable) change;

			final IStatus stat = route.getStatus();
			// Stays false when the change has no current status, because both searches are
			// skipped.
			boolean userAssigned = false;
			if (stat != null) {
				// Check if user is an approver:
				IDataObject[] app = route.getApproversEx(stat);
				IUserGroup grp;
				// The !userAssigned test stops the scan at the first match, and entries that are
				// neither a user nor a group are ignored.
				for (int inx = 0; !userAssigned && inx < app.length; ++inx) {
					if (app[inx] instanceof IUser) {
						if (user.equals(app[inx])) {
							userAssigned = true;
						}
					} else if (app[inx] instanceof IUserGroup) {
						grp = (IUserGroup) app[inx];
						// Group membership is read from the group's users table by iterating its
						// referents. A user who appears only through a listed group therefore
						// counts as assigned.
						final ITable grpUsers = grp.getTable(UserGroupConstants.TABLE_USERS);
						@SuppressWarnings("unchecked")
						Iterator<IUser> i = grpUsers.getReferentIterator();
						while (!userAssigned && i.hasNext()) {
							IUser grpuser = i.next();
							if (user.equals(grpuser)) {
								userAssigned = true;
							}
						}
					}
				}
				// User was not an Approver so let's check if user is an Observer:
				if (!userAssigned) {
					// Observers are fetched for the status read again from the route, not for
					// stat, and are matched the same way as approvers.
					IDataObject[] obs = route.getObserversEx(route.getStatus());
					for (int inx = 0; !userAssigned && inx < obs.length; ++inx) {
						if (obs[inx] instanceof IUser) {
							if (user.equals(obs[inx])) {
								userAssigned = true;
							}
						} else if (obs[inx] instanceof IUserGroup) {
							grp = (IUserGroup) obs[inx];
							final ITable grpUsers = grp.getTable(UserGroupConstants.TABLE_USERS);
							@SuppressWarnings("unchecked")
							Iterator<IUser> i = grpUsers.getReferentIterator();
							while (!userAssigned && i.hasNext()) {
								IUser grpuser = i.next();
								if (user.equals(grpuser)) {
									userAssigned = true;
								}
							}
						}
					}
				}
			}
			// For example, a user who is not an approver but belongs to a group listed as observer
			// yields "true".
			response.getHeader().setParameter("user-is-assigned", String.valueOf(userAssigned));
		}catch (APIException ex){
			// Failures from the lookup, the status or the member tables are reported against the
			// first request object.
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}catch (PlmException ex){
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}
		return response;
	}
}
