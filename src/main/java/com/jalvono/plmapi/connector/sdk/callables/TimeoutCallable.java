/*
 * Checks that the context holds an SDK session, then blocks the calling thread for a fixed time.
 * After that it returns the response created at the start, with no status added.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.api.IAgileSession;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/**
 *
 * A simple callable that will sleep the thread for a fixed number of millis. Useful to test your agile
 * server timeout setting.
 *
 */
public class TimeoutCallable extends SdkCallable
{

	/**
	 * 2 * 60 * 1000 = 120000 milliseconds, that is, two minutes.
	 */
	private static final int MILLIS = 2 * 60 * 1000;

	public TimeoutCallable()
	{
		super(TimeoutCallable.class);
	}

	@Override
	public PlmResponse call(PlmApiHandlerManager handlers, PlmContext context, String operationName,
			PlmRequest request)
	{
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = this.getSession(context);
		// Without a session the error response is returned at once and the thread never sleeps.
		if (null == session)
		{
			String message = "Could not locate valid SDK session in context to execute 'userdata.ifsurl'";
			String context2 = "Timeout callable caused this message.";
			PlmStatusHelper.addErrorStatus(this.getLogger(), response, null, message, context2, PlmException.class
					.getName(), null, null);
			return response;
		}

		try
		{
			Thread.sleep(MILLIS);
		}
		catch (InterruptedException e)
		{
			// An interrupt ends the wait early. The stack trace is printed, and the same response
			// is still returned; the thrown exception has cleared the thread's interrupt flag.
			e.printStackTrace();
		}
		return response;
	}
}
