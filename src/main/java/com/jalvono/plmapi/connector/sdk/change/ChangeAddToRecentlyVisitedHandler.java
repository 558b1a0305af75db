package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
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
 * Add a change to the recently visited folder.
 */
public class ChangeAddToRecentlyVisitedHandler extends SdkHandler
{
	private ChangeService changeService;

	/**
	 * Constructor for the handler.
	 */
	public ChangeAddToRecentlyVisitedHandler()
	{
		super(ChangeAddToRecentlyVisitedHandler.class);
		this.changeService = new ChangeService(ChangeAddToRecentlyVisitedHandler.class);
	}

	/**
	 * Implement the add to recently visited operation for the change handler. Each
	 * object in the data element of the request is resolved to an Agile object, which
	 * is then added to the recently visited folder of the current user.
	 * @param context Server context associated with the call.
	 * @param operation The operation that was sought to be executed. This operation is
	 * 			the same as specified in the server descriptor for this callable, and can
	 * 			be used to vary behavior, but in most cases it can be ignored. This is
	 * 			typically used when one callable supports multiple operations. For example,
	 * 			a callable implementing the Part interface might be able to provide
	 * 			the get, query and create operations.
	 * @param request APIRequest object received from client.
	 * @return APIResponse object with results of the command.
	 */
	public PlmResponse call(PlmContext context,
			String operation,
			PlmRequest request)
	{
		return this.addToRecentlyVisited(context, request);
	}


	/**
	 * Executes the command.
	 * @param request APIRequest object received from client.
	 * @param context Server context associated with the call.
	 * @return APIResponse object with results of the command.
	 */
	protected PlmResponse addToRecentlyVisited(PlmContext context, PlmRequest request)
	{
		// The response is created before any work so that every failure below ends up as an error
		// status on it rather than escaping to the caller.
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = this.changeService.getSession(context);

		// Declared outside the try so the catch can attach the error to the object that was being
		// processed when the failure happened.
		PlmObject object = null;

		try
		{
			//
			// Define the object type for which we are requesting the action.
			//
			if ((request.getData() != null) && (request.getData().getObjects() != null))
			{
				Iterator iterator = request.getData().getObjects().iterator();
				while (iterator.hasNext())
				{
					object = (PlmObject)iterator.next();

					String number = "";
					try
					{
						IDataObject change = this.changeService.getObjectFromPlmObject(context, object);
						// Objects that do not resolve to an Agile object are skipped with no
						// status recorded for them.
						if (null != change)
						{
							session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT).add(change);
						}
					}
					catch (APIException e)
					{
						// Report the message of the innermost cause.
						Throwable t = e;
						String errMsg = t.getMessage();
						// Walks down to the innermost cause; errMsg ends up as that cause's
						// message, which may be null.
						while (null != t.getCause())
						{
							t = t.getCause();
							errMsg = t.getMessage();
						}
						errMsg = new StringBuffer()
							.append("Exception while trying to add the object with number '")
							.append(number)
							.append("' to the recently visited folder. Error is: ")
							.append(errMsg).toString();
						// Leaving the loop here means later objects are not added, while objects
						// already added stay in the folder.
						throw new PlmException(errMsg, e);
					}
				}
			}
		}
		catch (PlmException e)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, e);
		}

		// With null data or a null object list the response comes back with no status at all.
		return response;
	}
}
