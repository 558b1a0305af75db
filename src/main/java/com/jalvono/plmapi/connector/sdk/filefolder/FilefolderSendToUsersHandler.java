/*
 * Handles the 'sendtousers' behavior by sending one file folder object to a list of users. call
 * hands the request to sendToUsers, which takes the request's object, turns it into a backend
 * object through FilefolderService, reads the 'users-ids' and optional 'comment' header
 * parameters, resolves the ids through UserdataService and sends the object. Each missing input
 * ends the method early with an error status on the response. API and Plm exceptions are recorded
 * on the response rather than thrown.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IUser;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;

public class FilefolderSendToUsersHandler extends SdkHandler
{
	/**
	 * Built once in the constructor and reused for every call on this handler instance.
	 */
	private FilefolderService filefolderService;

	/**
	 * Empty Constructor
	 */
	public FilefolderSendToUsersHandler()
	{
		super(FilefolderSendToUsersHandler.class);
		filefolderService = new FilefolderService(
				FilefolderSendToUsersHandler.class);
	}	
	
	/**
	 * @see SdkHandler#call(PlmContext, String, PlmRequest)
	 */
	public PlmResponse call(PlmContext context, String behaviorName,
			PlmRequest request)
	{
		return sendToUsers(context, request);
	}

	/**
	 * Finds the users to send to and gets the object from the request and
	 * tries to send to the users
	 * 
	 * @param context
	 * @param request
	 * @return a PlmResponse
	 */
	protected PlmResponse sendToUsers(PlmContext context, PlmRequest request)
	{
		// The response is created first so that every exit path, including each error return,
		// hands back this same object with its statuses added.
		PlmInternalResponse response = PlmImplHelper.createResponse(request,
				false);

		// The session is fetched before any checks, but it is only needed later for resolving the
		// user ids.
		IAgileSession session = getSession(context);
		PlmObject plmObject = null;

		// locate the PlmObject
		if(null != request.getData().getObjects()
			&& request.getData().getObjects().size() > 0)
		{
			// Only the first object the collection's iterator yields is used; any further objects
			// in the request are ignored.
			plmObject = (PlmObject) request.getData().getObjects().iterator()
					.next();
		}

		if(null == plmObject)
		{
			// plmObject is still null here, so the error status is added with no object attached.
			String msg = "Could not find a PlmObject in the request to execute 'sendtousers'";
			PlmSdkStatusHelper.addErrorStatus(getLogger(),
				response,
				plmObject,
				msg,
				"PLMAPI",
				PlmException.class.getName(),
				null,
				null);
			return response;
		}

		try
		{
			IAgileObject agObject = 
				filefolderService.getObjectFromPlmObject(context, plmObject);
			// A null result means the lookup found nothing, which is reported as an error status
			// rather than an exception.
			if (null == agObject)
			{
				String msg = "Could not locate the " +
					"object based on the information in the request to execute 'sendtousers'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(),
					response,
					plmObject,
					msg,
					"PLMAPI",
					PlmException.class.getName(),
					null,
					null);
				return response;
			}
			
			// The ids arrive as one header string, and turning it into users is left to
			// UserdataService.getUsersFromIds.
			String userIdList = request.getHeader().getParameterValue(
					"users-ids");
			// Only a null value is rejected; an empty string passes this check and goes on to the
			// user lookup.
			if(null == userIdList)
			{
				String msg = "Could not find the user ids in the request to execute 'sendtousers'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(),
					response,
					plmObject,
					msg,
					"PLMAPI",
					PlmException.class.getName(),
					null,
					null);
				return response;
			}
			// we now have the appropriate information to try and perform the
			// action
			UserdataService userdataService = new UserdataService(getClass());
			IUser[] users = userdataService.getUsersFromIds(session,
					userIdList);
			String comment = request.getHeader().getParameterValue("comment");
			// A missing comment becomes an empty string, so send never receives a null comment.
			if(null == comment)
			{
				comment = "";
			}

			((IDataObject) agObject).send(users, comment);
		}
		catch(APIException ex)
		{
			// No message is given, so the status is built from the caught exception; execution
			// then falls through to return the response.
			PlmSdkStatusHelper.addErrorStatus(getLogger(),
				response,
				plmObject,
				null,
				"PLMAPI",
				PlmException.class.getName(),
				null,
				ex);
		}
		catch(PlmException ex)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(),
				response,
				plmObject,
				null,
				"PLMAPI",
				PlmException.class.getName(),
				null,
				ex);
		}
		return response;
	}
}
