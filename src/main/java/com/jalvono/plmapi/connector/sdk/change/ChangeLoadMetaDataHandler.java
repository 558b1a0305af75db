/*
 * Handles the change.loadmetadata command by building a metadata tree under an entry named "root".
 * Under "subclasses" it lists each change-order subclass by name and id, with that subclass's
 * auto-number sources under "autonumbers". Under "lists" it puts the lifecycle-phase values in
 * "LifeCyclePhaseList". When the request holds exactly one object that resolves to a change with a
 * status, it also adds that change's next statuses as "nextstatuses". The tree is attached to the
 * response only if every step succeeds. An APIException or PlmException instead returns the
 * response with a CHANGE_LOADMETADATA error status and no metadata.
 */
package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IStatus;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * This is the handler for the change.loadmetadata command
 * 
 * 
 */
public class ChangeLoadMetaDataHandler extends SdkHandler {

	/**
	 * Created once in the constructor and used only to resolve the optional change object from the
	 * request.
	 */
	private ChangeService changeService;

	/**
	 * Constructor used to create an instance of the class.
	 */
	public ChangeLoadMetaDataHandler() {
		super(ChangeLoadMetaDataHandler.class);
		changeService = new ChangeService(ChangeLoadMetaDataHandler.class);
	}

	@Override
	public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
		return loadMetaData(context, request);
	}

	/**
	 * Implementation of the change.loadmetadata command
	 */
	private PlmResponse loadMetaData(PlmContext context, PlmRequest request) {
		
		PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, false);

		// Target shape: root, with subclasses holding subclass entries that each contain
		// autonumbers, and lists holding LifeCyclePhaseList and, when applicable, nextstatuses.
		PlmMetaDataEntry root = PlmImplHelper.createMetaDataEntry("root");
		PlmMetaDataEntry subclasses = PlmImplHelper.createMetaDataEntry("subclasses");
		PlmImplHelper.addChildMetaDataEntry(root, subclasses);
		
		IAgileSession session = getSession(context);
		
		try{
			// Subclasses are read from the change-orders class of the admin instance.
			IAgileClass[] agileClasses = session.getAdminInstance().getAgileClass(ChangeConstants.CLASS_CHANGE_ORDERS_CLASS).getSubclasses();
			// If there are no subclasses, whether null or empty, the ECO class alone is listed, so
			// "subclasses" then has exactly one entry.
			if(agileClasses == null || agileClasses.length == 0){
				agileClasses = new IAgileClass[1];
				agileClasses[0] = session.getAdminInstance().getAgileClass(ChangeConstants.CLASS_ECO);
			}
			for(int i = 0; i < agileClasses.length; i++){
				// Each subclass entry carries both the class name and its id.
				PlmMetaDataEntry subClassEntry = PlmImplHelper.createMetaDataEntry(agileClasses[i].getName(), agileClasses[i].getId());
				PlmImplHelper.addChildMetaDataEntry(subclasses, subClassEntry);
				
				// Add auto numbers to sub class entry
				PlmMetaDataEntry autonumbers = PlmImplHelper.createMetaDataEntry("autonumbers");
				PlmImplHelper.addChildMetaDataEntry(subClassEntry, autonumbers);
				// Each auto-number source adds one child entry with its name and id under this
				// subclass's "autonumbers" entry.
				IAutoNumber[] autoNumbers = agileClasses[i].getAutoNumberSources();
				for(int j = 0; j < autoNumbers.length; j++){
					PlmMetaDataEntry autoNumberEntry = PlmImplHelper.createMetaDataEntry(autoNumbers[j].getName(), autoNumbers[j].getId());
					PlmImplHelper.addChildMetaDataEntry(autonumbers, autoNumberEntry);
				}
			}		
			
			// Add lists for the lifecycle phases
			PlmMetaDataEntry lists = PlmImplHelper.createMetaDataEntry("lists");
			PlmImplHelper.addChildMetaDataEntry(root, lists);
			
			// Phase values come from the searchable values of the affected-items lifecycle-phase
			// attribute on the change-orders class, cast to a list.
			IAgileList lifeCyclePhaseList = (IAgileList)session.getAdminInstance().getAgileClass(ChangeConstants.CLASS_CHANGE_ORDERS_CLASS).getAttribute(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE).getSearchableValues();
			PlmMetaDataEntry lifeCycleListEntry = PlmImplHelper.createMetaDataEntry("LifeCyclePhaseList");
			PlmImplHelper.addChildMetaDataEntry(lists, lifeCycleListEntry);
	
			// Each child is cast to a list and its value is turned into a string with
			// String.valueOf to form the entry name; these entries have no id.
			Object[] listValues = lifeCyclePhaseList.getChildren();
			for(int i = 0; i < listValues.length; i++){
				PlmMetaDataEntry listValueEntry = PlmImplHelper.createMetaDataEntry(String.valueOf(((IAgileList)listValues[i]).getValue()));
				PlmImplHelper.addChildMetaDataEntry(lifeCycleListEntry, listValueEntry);
			}

			// add the list of next statuses, if change object can be located
			PlmData data = request.getData();
			// Next statuses are only looked up when the request carries exactly one object; zero
			// or several objects skip this step without an error.
			if(null != data && null != data.getObjects() && data.getObjects().size() == 1){
				PlmObject object = (PlmObject) data.getObjects().iterator().next();
				IDataObject agObject = changeService.getObjectFromPlmObject(context, object);
				// An object that does not resolve, or resolves to something other than a change,
				// adds nothing and reports no error.
				if(null != agObject && agObject instanceof IChange){
					IChange change = (IChange)agObject;
					IStatus status = change.getStatus();
					if(status != null){
						status.getStatusType();
						IStatus[] validstati = change.getNextStatuses();
						change.getDefaultNextStatus();
						
						PlmMetaDataEntry statusList = PlmImplHelper.createMetaDataEntry("nextstatuses");
						PlmImplHelper.addChildMetaDataEntry(lists, statusList);
						for (int index = 0; index < validstati.length; index++) {
							// Each next status adds an entry named by the status name and
							// identified by its object id.
							PlmMetaDataEntry statusEntry = PlmImplHelper.createMetaDataEntry(String.valueOf(validstati[index].getName()), validstati[index].getObjectId());
							PlmImplHelper.addChildMetaDataEntry(statusList, statusEntry);
						}					
					}
				}
			}
		}catch (APIException e){
			// The early return skips setMetaData, so any partly built tree is dropped and the
			// client gets only the error status.
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "CHANGE_LOADMETADATA", e.getClass().getName(), null, e);
			return response;
		}catch (PlmException e){
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "CHANGE_LOADMETADATA", e.getClass().getName(), null, e);
			return response;
		}	
		
		// The metadata is attached only after every lookup succeeded.
		response.setMetaData(root);
		return response;
	}
	
}
