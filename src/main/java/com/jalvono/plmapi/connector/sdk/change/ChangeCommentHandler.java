/*
 * Handles the comment message on a change: call sends every request to comment, which finds the
 * change from the request, resolves the users named in the users-ids header parameter, and reads
 * the comment text and three notification flags from the header. It then passes all of these to
 * the change's comment method. Each failure is recorded as an error status on the returned
 * response rather than thrown: a missing change, missing user ids, or an exception from the lookup
 * or the API.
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

import java.util.Vector;

/**
 * Implements the <code>comment</code> message for Change objects (those for which the subclass is Change).
 */
public class ChangeCommentHandler extends SdkHandler {

	/**
	 * Service used to locate the change addressed by the request; it is created once, in the
	 * constructor.
	 */
	private ChangeService changeService;

	/**
	 * Default Constructor.
	 */
	public ChangeCommentHandler() {
		super(ChangeCommentHandler.class);
		changeService = new ChangeService(ChangeCommentHandler.class);
	}

	/**
	 * {@inheritDoc}
	 */
	public PlmResponse call(PlmContext context, String messageName,
			PlmRequest request) {
		PlmResponse response = null;
		// The message name is not consulted; every call runs the comment operation.
		response = comment(context, request);
		return response;
	}

	/**
	 * Method to execute the <code>comment</code> message on the change object.
	 * @param context - the reference to the PlmContext
	 * @param request - PlmRequest object
	 * @return PlmResponse object
	 */
	private PlmResponse comment(PlmContext context, PlmRequest request) {

		// Created before any work so that each early return and each catch block can attach an
		// error status to the same response.
		PlmInternalResponse response = PlmImplHelper
				.createResponse(request, false);
		PlmObject object = null;

		try {
			// Read before the change lookup so that error statuses, including those in the catch
			// blocks, can name the request object they apply to; it stays null if this call
			// throws.
			object = PlmImplHelper.getFirstObject(request);
			IChange change = changeService.getEcoFromRequest(context, request);
			if (null == change) {
				String msg = "Could not locate the change object based on " +
						"the information in the request to execute 'change.comment'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
						object, null, null,
						PlmException.class.getName(), null, new PlmException(msg));
				return response;
			}
			// The users-ids value is handed to the user lookup as one string; only its absence is
			// checked here.
			String userIds = request.getHeader().getParameterValue("users-ids");
			if (null == userIds) {
				String msg = "Could not find the user ids in the request to execute "
						+ "'change.comment'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
						object, null, null,
						PlmException.class.getName(), null, new PlmException(msg));
				return response;
			}
			UserdataService userdataService = new UserdataService(getClass());
			IUser[] users = userdataService.getUsersFromIds(getSession(context), userIds);
			// convert array to vector and pass to API comment() method
			Vector usersVector = new Vector(users.length);
			// Copies the users in array order into a vector sized to the array.
			for (int i = 0; i < users.length; i++)
				usersVector.add(users[i]);

			// comment text; an absent value is sent as an empty string
			String comment = request.getHeader().getParameterValue("comment");
			if (null == comment)
				comment = "";
			// Only the exact lower-case string "true" turns a flag on, so "TRUE", "yes" or an
			// absent parameter all leave it false.
			boolean notifyOriginator = false;
			String strNotifyOriginator = request.getHeader().getParameterValue("notify-originator");
			if (String.valueOf(true).equals(strNotifyOriginator))
				notifyOriginator = true;
			boolean notifyChangeCoordinator = false;
			String strNotifyChangeCoordinator = request.getHeader().getParameterValue("notify-change-coordinator");
			if (String.valueOf(true).equals(strNotifyChangeCoordinator))
				notifyChangeCoordinator = true;
			boolean notifyChangeControlBoard = false;
			String strNotifyChangeControlBoard = request.getHeader().getParameterValue("notify-change-control-board");
			if (String.valueOf(true).equals(strNotifyChangeControlBoard))
				notifyChangeControlBoard = true;
			// The call's result is not inspected, so success shows up as a response with no error
			// status.
			change.comment(notifyOriginator,
					notifyChangeCoordinator,
					notifyChangeControlBoard,
					comment,
					usersVector);

		} catch (APIException ex) {
			// Both exception types are recorded against the request object under the exception's
			// class name, so the caller finds the failure in the response.
			String errMessage = null == ex.getCause() ? ex.getMessage()
					: ex.getCause().getMessage();
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(), null, ex);
		} catch (PlmException ex) {
			String errMessage = null == ex.getCause() ? ex.getMessage()
					: ex.getCause().getMessage();
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(), null, ex);
		}

		return response;
	}
}
