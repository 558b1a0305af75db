/*
 * Maps manufacturers between the PLM object model and SDK data objects, identifying each one by
 * its single name attribute. That name id is also reported as the number field.
 * createBasicClonedObject and getCompeleteStructureHelper rely on the inherited
 * getObjectFromPlmObject to find the data object. The full-structure path runs that lookup, a
 * clone, a property copy from three page tables and then addConfiguredTables. When the object is
 * missing or of another type, "internal.found" is set to false on the incoming object, which is
 * then returned.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IManufacturer;
import com.jalvono.api.IRow;
import com.jalvono.api.ManufacturerConstants;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.ArrayList;

public class ManufacturerService extends DataObjectService {

	public ManufacturerService() {
		super(ManufacturerService.class);
	}
	
	public void addObjectProperties(PlmContext aPlmContext, IAgileSession aSession, IDataObject aDataObject, PlmObject aPlmObject, 
			String aClassName) throws APIException, PlmException {

		if (null == aDataObject)
			throw new PlmException("Cannot add object properties. Object was not found");
		
		IAgileClass cls = aDataObject.getAgileClass();
				
		getLogger().debug("getProperties : getValues : GeneralInfo");
		// Only the first row of each page table is read; an empty table makes iterator().next()
		// throw NoSuchElementException.
		IRow row = (IRow)aDataObject.getTable(ManufacturerConstants.TABLE_GENERALINFO).iterator().next();
		addPropertiesFromSdkRowToPlmChild(aPlmContext, row, aPlmObject, aClassName, cls.getName());

		getLogger().debug("getProperties : getValues : PageTwo");
		row = (IRow)aDataObject.getTable(ManufacturerConstants.TABLE_PAGETWO).iterator().next();
		addPropertiesFromSdkRowToPlmChild(aPlmContext, row, aPlmObject, aClassName, cls.getName());

		getLogger().debug("getProperties : getValues : PageThree");
		row = (IRow)aDataObject.getTable(ManufacturerConstants.TABLE_PAGETHREE).iterator().next();
		addPropertiesFromSdkRowToPlmChild(aPlmContext, row, aPlmObject, aClassName, cls.getName());
		
	}
	
	public void fillAttachments(PlmContext aPlmContext, IDataObject aDataObject, PlmObject aPlmObject) throws APIException, PlmException {
	}
    
	public PlmObject createBasicClonedObject(PlmContext aPlmContext, PlmObject aSourcePlmObject) throws PlmException {
    	
		//Get source attributes that id object
    	String mfrName = getObjectSourceAttribute(aPlmContext, aSourcePlmObject, null, ManufacturerConstants.ATT_GENERAL_INFO_NAME.toString(), 
    			aSourcePlmObject.getEntity().getName(), getLogger());
    	
    	String entityName = aSourcePlmObject.getEntity().getName();
    	// The entity name starts as the source object's entity. It is replaced by the data
    	// object's class name only when the lookup succeeds, and an APIException is swallowed so
    	// cloning still completes.
    	try {
    		// Get the data object if required
    		IDataObject dataObj = getObjectFromPlmObject(aPlmContext, aSourcePlmObject);
    		if (null != dataObj)
	    		// Set the entity for the object we are creating
    			entityName = dataObj.getAgileClass().getName();
    	} catch (APIException x) {}
		
		// Create object with the resolved entity
		PlmObject result = PlmFactory.createObject(entityName);
			
    	// Set the source attributes on the object
    	setObjectSourceAttribute(aPlmContext, result, null, ManufacturerConstants.ATT_GENERAL_INFO_NAME.toString(), mfrName);
    	
		// The result carries only the name attribute; other properties are added later by
		// addObjectProperties.
		return result;
	}

    /**
     * 	@return the Number field id for this service class
     */
	public Integer getNumberFieldId()
	{
		// Returns the name attribute id as the number field id, matching the single attribute that
		// createBasicClonedObject copies.
		return ManufacturerConstants.ATT_GENERAL_INFO_NAME;
	}
	
    /**
     * 	@return the base class for the base Class field for this service class
     */
	public Integer getBaseClassId()
	{
		return ManufacturerConstants.CLASS_MANUFACTURER_BASE_CLASS;
	}
		
	public String getEntityForSubclass(PlmContext aPlmContext, Integer aTableId, String aSubClassName)
	{
		// The superclass result is kept for every table except the attachments table, whose rows
		// map to "file".
		String result = super.getEntityForSubclass(aPlmContext, aTableId, aSubClassName);

		//Attachment rows map to the file entity
		if (ManufacturerConstants.TABLE_ATTACHMENTS.equals(aTableId))
		{
			return "file";
		}
		return result;
	}

	protected PlmObject getCompeleteStructureHelper(PlmContext aPlmContext, IAgileSession aSession, PlmObject aPlmObject) throws PlmException, APIException {
		
		//Get data object for object
		IDataObject dataObject = getObjectFromPlmObject(aPlmContext, aPlmObject);
		
		// A data object that is not an IManufacturer is treated the same as a failed lookup.
		if (null != dataObject && dataObject instanceof IManufacturer) {
			
			// createBasicClonedObject repeats the lookup, so the object is fetched twice on this
			// path.
			IManufacturer mfr = (IManufacturer)dataObject;
			
			// First clone generic info from provided object
			PlmObject plmObject = createBasicClonedObject(aPlmContext, aPlmObject);
			
			// Add details properties
			addObjectProperties(aPlmContext, getSession(aPlmContext), mfr, plmObject, mfr.getAgileClass().getName());
			
			// Prepare request
			PlmRequest request = PlmFactory.createRequest();
			//Add objects to request
			request.getData().addObject(plmObject);
			
			//Add optional tables
			PlmResponse response = addConfiguredTables(aPlmContext, request, new ArrayList());
				
			// The response is taken to contain at least one object; the first is the completed
			// manufacturer.
			return (PlmObject)response.getData().getObjects().iterator().next();

	
		} else {
			//Couldn't find object
			aPlmObject.setOptionValue("internal.found", String.valueOf(false));
			return aPlmObject;
		}
	}

	public PlmObject getFilesHelper(PlmContext aPlmContext, IAgileSession aSession, PlmObject aPlmObject) throws APIException, PlmException {
		// Returns the input object unchanged, unlike ManufacturerPartService.getFilesHelper, which
		// returns null.
		return aPlmObject;
	}
	    	
}
