/*
 * Handles the change.getworkflow command by finding a change object in the request, reading its
 * workflows and returning their names in the "workflow-name-list" header parameter. call passes
 * straight to getWorkflow. The handler resolves the first request object whose entity is "change"
 * and that the shared ChangeService can look up. Lookup and workflow errors are added to the
 * response as error statuses instead of being thrown. If no change resolves, the response carries
 * a CHANGE_GETWORKFLOW error and no workflow list.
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
 * This is the handler class for the change.getworkflow command
 * 
 * The change.getworkflow command gets a list of possible Workflows for the given change object
 * 
 * Specification:
 * <p>
 * <Body>
 *    <Data>
 *       <Objects>
 *          <Object entity="change" id="21003" />
 *       </Objects>
 *    </Data>
 * </Body>
 * <p>
 * 
 *
 */
public class ChangeGetWorkflowHandler extends SdkHandler {

	/**
	 * Created once in the constructor and shared by every call made on this handler instance.
	 */
	private ChangeService changeService;

	/**
	 * Constructor used to create an instance of the class.
	 */
	public ChangeGetWorkflowHandler() {
		super(ChangeGetWorkflowHandler.class);
		changeService = new ChangeService(ChangeGetWorkflowHandler.class);
	}

	@Override
	public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
		return getWorkflow(context, request);
	}

	/**
	 * Implementation of the change.getworkflow command
	 */
	private PlmResponse getWorkflow(PlmContext context, PlmRequest request) {

		// The response is created before anything else so that every exit, including the catch
		// blocks, returns it with any status attached.
		PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, false);
		changeService.getSession(context);

		PlmData data = request.getData();
		IDataObject dataObject = null;
		IChange change = null;
		// Declared outside the try so the catch blocks can attach the last request object examined
		// to the error status.
		PlmObject object = null;

		try{
			// Locate the object based on whatever came in the request 
			if(null != data && data.getObjects().size() > 0){
				@SuppressWarnings("unchecked")
                Iterator<PlmObject> iter = data.getObjects().iterator();
				// Objects whose entity class name is not "change" are skipped, and the first
				// change the service resolves ends the loop; for objects [item, unresolvable
				// change, change 21003], change 21003 is used.
				while(iter.hasNext()){
					object = iter.next();
					if("change".equals(object.getEntity().getClassName())){
						dataObject = changeService.getObjectFromPlmObject(context, object);
						if(null != dataObject){
							break;
						}
					}
				}
			}		
			if(null == dataObject || !(dataObject instanceof IDataObject)){
				String msg = "Could not locate the change object based on the information in the request to execute 'change.getworkflow'";
				// No object is attached to this error, even though the loop may have examined
				// several.
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "CHANGE_GETWORKFLOW", PlmException.class.getName(), null, new PlmException(msg));
				return response;
			}
			// The cast relies on the service returning an IChange for a "change" entity.
			change = (IChange)dataObject;

			if (change != null) {

				// get workflows

				IWorkflow[]workFlows = change.getWorkflows();
				if (workFlows != null) {
					// Names keep the order of getWorkflows; two workflows give a two-element
					// array, and an empty result still sets an empty list, while null sets no
					// parameter.
					String [] workflowStrings = new String[workFlows.length];
					for (int i = 0; i < workFlows.length; i++) {
						IWorkflow workflow = workFlows[i];
						workflowStrings[i] = workflow.getName();
					}
					response.getHeader().setParameter("workflow-name-list", workflowStrings);
				}
			}
		}catch (APIException ex){
			// Covers failures from the object lookup and from getWorkflows, reported against the
			// last object the loop looked at.
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}catch (PlmException ex){
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}
		return response;
	}
}
