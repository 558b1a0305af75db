package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IStatus;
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
import com.jalvono.share.lang.StringHelper;

import java.util.Iterator;

/**
 * ChangeChangeStatusHandler implements the change status operation, which
 * moves a change to a new status in the SDK environment.
 */
public class ChangeChangeStatusHandler extends SdkHandler
{
	private ChangeService changeService;

	/**
	 * Constructor for the handler.
	 */
	public ChangeChangeStatusHandler()
	{
		super(ChangeChangeStatusHandler.class);
		this.changeService = new ChangeService(ChangeChangeStatusHandler.class);
	}

	/**
	 * Implement the call method for the change status operation.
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
		return this.changeStatus(context, request);
	}


	/**
	 * Executes the command.
	 * @param request APIRequest object received from client.
	 * @param context Server context associated with the call.
	 * @return APIResponse object with results of the command.
	 */
	private PlmResponse changeStatus(PlmContext context, PlmRequest request)
	{
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		// The returned session is not kept; warning codes below are switched on the change's own
		// session.
		this.changeService.getSession(context);
		PlmData data = request.getData();
		IDataObject dataObject = null;
		IChange change = null;
		PlmObject object = null;

		IStatus nextStatus = null;

		try
		{
	 		if (null != data && data.getObjects().size() > 0)
			{
				//
				// Obtain the change based on the PlmObject info.
				//
				Iterator iter = data.getObjects().iterator();
				while (iter.hasNext())
				{
					object = (PlmObject)iter.next();
					// Only entities whose class name is exactly "change" are tried. The first one
					// that resolves is used, and later objects in the request are ignored.
					if ("change".equals(object.getEntity().getClassName()))
					{
						dataObject = this.changeService.getObjectFromPlmObject(context, object);
						if (null != dataObject)
						{
							break;
						}
					}
				}
			}

			if (null == dataObject || !(dataObject instanceof IDataObject))
			{
				String msg = "Could not locate the change object based on the information in the request to execute 'change.isuserassigned'";
				// When nothing resolves, the error is attached to the last object iterated.
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, null, null, null, null);
				return response;
			}

			change = (IChange)dataObject;

			//
			// Obtain the next status by id or name as given in the object options.
			//
			String nextStatusId = this.changeService.getObjectOptionValue(object, "internal.next-status-id");
			nextStatus = this.getNextStatusFromAttribute(change, nextStatusId);
		}
		catch (APIException ex)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
			return response;
		}
		catch (PlmException ex)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
			return response;
		}

		// A status that is not among the change's allowed next statuses ends here as an error
		// status.
		if (null == nextStatus)
		{
			String msg = "Could not locate the next status to which to move the change object.";
			PlmSdkStatusHelper.addErrorStatus(getLogger(),
					response,
					object,
					null,
					null,
					PlmException.class.getName(),
					null,
					new PlmException(msg));
			return response;
		}

		try
		{
			// Each entry of the "disabled-warnings" header must parse as an integer warning code,
			// because it is turned into an Integer before being disabled.
			String strDisabledErrorCodes = request.getHeader().getParameterValue("disabled-warnings");
			Object[] errorCodes = null == strDisabledErrorCodes ? null : PlmImplHelper.convertToArray(strDisabledErrorCodes);
			if (null != errorCodes)
			{
				for (int i=0; i<errorCodes.length; i++)
				{
					// Listed warnings are disabled on the change's session before the status
					// change so they do not interrupt it.
					change.getSession().disableWarning(new Integer(String.valueOf(errorCodes[i])));
				}
			}

			// Approvers and observers are taken from those defined for the target status.
			change.changeStatus(nextStatus, false, "", false, false, null,
					change.getApproversEx(nextStatus),
					change.getObserversEx(nextStatus),
					false);

			// Re-enabling restores the same codes on the session once the status change has gone
			// through.
			if (null != errorCodes)
			{
				for (int i=0; i<errorCodes.length; i++)
				{
					change.getSession().enableWarning(new Integer(String.valueOf(errorCodes[i])));
				}
			}
		}
		catch (APIException ex)
		{
			// Prefers the root cause's localized message and falls back to its plain message when
			// that is empty.
			String msg = null;
			if (ex.getRootCause() != null)
			{
				msg = ex.getRootCause().getLocalizedMessage();
				if (StringHelper.isEmpty(msg))
				{
					msg = ex.getRootCause().getMessage();
				}
			}
			else
			{
				msg = ex.getLocalizedMessage();
				if (StringHelper.isEmpty(msg))
				{
					msg = ex.getMessage();
				}
			}

			// A warning-type exception is reported as a warn status rather than an error. Both
			// paths log at error level.
			if (ex.isWarning())
			{
				this.getLogger().error(new StringBuffer()
						.append("API Exception while trying to move change to a new status. Error is: ")
						.append(msg).toString(), ex);
				PlmSdkStatusHelper.addWarnStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
				return response;
			}

			this.getLogger().error(new StringBuffer()
					.append("API Exception while trying to move change to a new status. Error is: ")
					.append(msg).toString(), ex);
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
			return response;
		}

		return response;
	}


	/**
	 * Get the next status to be used from the status attribute information as it was
	 * read from the client request.
	 * <br>
	 * @param change The change.
	 * @param status The next status that was supplied.
	 * @return The next status, and null if by name or id it could not be found.
	 * @throws APIException If there are problems finding information for the
	 * 			the change object.
	 */
	private IStatus getNextStatusFromAttribute(IChange change, String status) throws APIException
	{
		// Only statuses reachable from the current one are candidates. An id of 6137 matches the
		// option "6137", while a name must match exactly, case included. A null option matches
		// nothing and yields null.
		IStatus[] validstati = change.getNextStatuses();

		for (int i=0; i<validstati.length; i++)
		{
			if (String.valueOf(validstati[i].getObjectId()).equals(status)
					|| validstati[i].getName().equals(status))
			{
				return validstati[i];
			}
		}

		return null;
	}
}
