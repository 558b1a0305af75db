/*
 * Assigns a workflow to a change. It takes the first request object of class "change" that
 * resolves to a data object and reads that object's "workflow-name" option. It then matches the
 * name against the workflows the change offers. With several workflows a matching name is
 * required. With exactly one, that workflow is applied when no name was given or the name matches.
 * With none, the request returns without a status. Failures are reported as error statuses on the
 * response.
 */
package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IWorkflow;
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

import java.util.Iterator;

/**
 * <p>
 * Implement 'change.setworkflow' operation.
 * </p>
 * 
 */
public class ChangeSetWorkflowHandler extends SdkHandler {
	private ChangeService changeService = new ChangeService(ChangeSetWorkflowHandler.class);

	public ChangeSetWorkflowHandler() {
		super(ChangeSetWorkflowHandler.class);
	}

	public PlmResponse call(PlmContext context, String opName, PlmRequest request) {
		return setWorkflow(context, request);
	}

	private PlmResponse setWorkflow(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		this.changeService.getSession(context);
		PlmData data = request.getData();

		IDataObject dataObject = null;
		IChange change = null;
		PlmObject object = null;

		try {
			String par = null;
			if (null != data && data.getObjects().size() > 0) {
				Iterator iter = data.getObjects().iterator();
				while (iter.hasNext()) {
					object = (PlmObject) iter.next();
					// par is overwritten for each object scanned. When a change resolves, the loop
					// breaks there, so the name used is that change object's own option.
					par = object.getOptionValue("workflow-name");
					if ("change".equals(object.getEntity().getClassName())) {
						dataObject = changeService.getObjectFromPlmObject(context, object);

						if (null != dataObject) {
							break;
						}
					}

				}

			}

			// Covers an empty request, no object of class "change", and change objects that do not
			// resolve.
			if ((null == dataObject) || (!(dataObject instanceof IDataObject))) {
				String msg = "Could not locate the change object based on the information in the request to execute 'change.setworkflow'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null,
					"CHANGE_SETWORKFLOW", PlmException.class.getName(), null,
					new PlmException(msg));

				return response;
			}

			change = (IChange) dataObject;

			if (change == null) {
				return response;
			}

			IWorkflow[] workFlows = change.getWorkflows();

			// With more than one workflow a name is required. A null option matches none of them
			// and ends in the error below.
			if ((workFlows != null) && (workFlows.length > 1)) {

				for (int i = 0; i < workFlows.length; i++) {
					IWorkflow workflow = workFlows[i];
					// A null workflow entry compares as an empty name.
					String tmpWorkflow = (null != workflow) ? workflow.getName() : "";

					// The requested name is trimmed and compared ignoring case, so " Default "
					// selects a workflow named "default". The first match in array order wins.
					if ((null != par) && par.trim().equalsIgnoreCase(tmpWorkflow)) {
						change.setWorkflow(workflow);
						PlmImplHelper.createRequest();

						return response;
					}
				}

				String msg = "Could not locate the workflow for the change based on the information in the request to execute 'change.setworkflow'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null,
					"CHANGE_SETWORKFLOW", PlmException.class.getName(), null,
					new PlmException(msg));

				return response;
			}

			// A null or empty workflow array returns without any status.
			if ((workFlows == null) || (workFlows.length != 1)) {
				return response;
			}

			{
				IWorkflow workflow = workFlows[0];
				String tmpWorkflow = (null != workflow) ? workflow.getName() : "";

				// A single workflow is applied when no name was requested, or when the trimmed
				// name matches it ignoring case.
				if ((null == par) || par.trim().equalsIgnoreCase(tmpWorkflow)) {
					change.setWorkflow(workflow);
					return response;
				}

				String msg = "Could not locate the workflow for the change based on the information in the request to execute 'change.setworkflow'";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null,
					"CHANGE_SETWORKFLOW", PlmException.class.getName(), null,
					new PlmException(msg));

				return response;
			}
		}
		catch (APIException ex) {
			// Exception statuses are attached to the last object scanned, which is null when the
			// data section was empty.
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
