package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * This class implements the approve operation for changes.
 */
public class ChangeApproveHandler extends SdkHandler
{
	/**
	 * Created per handler with this class, so the service is bound to the approve handler.
	 */
	private ChangeService changeService;

	/**
	 * Constructor for the handler.
	 */
	public ChangeApproveHandler()
	{
		super(ChangeApproveHandler.class);
		this.changeService = new ChangeService(ChangeApproveHandler.class);
	}

	/**
	 * Implement the 'approve' operation for the change handler. The request is
	 * passed on to the approve/reject logic of the change service.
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
		// The operation name is ignored; this handler always approves.
		return this.approve(context, request);
	}


	/**
	 * Executes the command.
	 * @param request APIRequest object received from client.
	 * @param context Server context associated with the call.
	 * @return APIResponse object with results of the command.
	 */
	private PlmResponse approve(PlmContext context, PlmRequest request)
	{
		// Approve and reject share one path in the change service, and this literal selects
		// approval. The response is built entirely by the service.
		return this.changeService.approveReject(context, request, "approve");
	}
}
