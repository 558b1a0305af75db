/*
 * Maps change objects from the PLM SDK to and from the generic PlmObject model. Reading copies the
 * cover page, page two and page three rows into attributes, and turns the affected items,
 * attachments, workflow, references and history tables into relations. Writing finds a change by
 * its number, or creates one, then sets its values and updates or adds affected item rows. After a
 * write, the change is read back into a fresh representation. Request handlers such as
 * approveReject, getItemsAffected and updateAffectedItems do not throw: they record failures as
 * error statuses on a PlmInternalResponse. getEcoFromPlmObject is the one place where request
 * objects are resolved to SDK changes.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IRow;
import com.jalvono.api.IStatus;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.util.BlowFishEncrypter;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Service class for manipulating Changes.
 */
public class ChangeService extends DataObjectService
{
	/**
	 * Compared against the action passed to approveReject. Any other action string leaves the
	 * change untouched and returns a response with no error status.
	 */
	public static final String ACTION_APPROVE = "approve";
	public static final String ACTION_REJECT = "reject";
	/**
	 * Child entity name for the generic rows copied from the history, workflow and reference
	 * tables.
	 */
	public static final String ROW_ENTITY = "row";


	public ChangeService(Class clazz)
	{
		super(clazz);
	}


	/**
	 * Because of Advanced Change Management, we need to sometimes get the table
	 * that holds the references information and sometimes relationships
	 */
	public Integer getChangeReferenceTableId(Logger logger)
	{
		// Falls back to 0 when neither constant can be read or the class cannot be loaded. Callers
		// such as fillReference pass that 0 on as a table id.
		Integer result = Integer.valueOf(0);
		try
		{
			Class commonConstants = ClassHelper.forName("com.jalvono.api.ChangeConstants");
			Field tableIdField;
			try
			{
				// The constant is looked up by reflection, so this works whether the loaded
				// ChangeConstants declares TABLE_REFERENCES or only TABLE_RELATIONSHIPS. If the
				// field is missing, the exception falls through to the relationships lookup.
				// get(null) works because the field is static.
				tableIdField = commonConstants.getDeclaredField("TABLE_REFERENCES");
				result = (Integer)tableIdField.get(null);
			}
			catch(Exception e)
			{
				try
				{
					//we are dealing with ACM;
					tableIdField = commonConstants.getDeclaredField("TABLE_RELATIONSHIPS");
					result = (Integer)tableIdField.get(null);
				}
				catch(Exception ex)
				{
					logger.error("Could not locate a constant to represent either the references or relationships table in ChangeConstants");
					result = Integer.valueOf(0);
				}
			}
		}
		catch(ClassNotFoundException ex)
		{
			// A missing class leaves result at the 0 assigned above; the error is only logged.
			logger.error("Could not find ChangeConstants class to retrieve references table id");
		}
		return result;
	}
	
	/**
	 * Because of Advanced Change Management, we need to sometimes get the table
	 * that holds the references information and sometimes relationships
	 */
	public String getChangeReferenceRelationType(Logger logger)
	{
		// Only checks that one of the two fields exists; both branches give the same relation type
		// name. An empty string means neither constant exists or the class could not be loaded.
		String result = "";
		try
		{
			Class commonConstants = ClassHelper.forName("com.jalvono.api.ChangeConstants");
			Field tableIdField;
			try
			{
				tableIdField = commonConstants.getDeclaredField("TABLE_REFERENCES");
				result = "change-relationships-relation";
			}
			catch(Exception e)
			{
				try
				{
					//we are dealing with ACM;
					tableIdField = commonConstants.getDeclaredField("TABLE_RELATIONSHIPS");
					result = "change-relationships-relation";
				}
				catch(Exception ex)
				{
					logger.error("Could not locate a constant to represent either the references or relationships table in ChangeConstants");
					result = "";
				}
			}
		}
		catch(ClassNotFoundException ex)
		{
			logger.error("Could not find ChangeConstants class to retrieve references relation type");
		}
		return result;
	}

	/**
	 * The object must be an IDataObject; that cast is not guarded. When plmObject is null, a new
	 * object is created for the entity mapped from the subclass name. Otherwise the given object
	 * is filled in and returned. SDK and PLM exceptions are rewrapped with the message of their
	 * cause when there is one.
	 */
	public PlmObject getPlmObject(PlmContext context, IAgileSession session, IAgileObject object, PlmObject plmObject) throws PlmException
	{
		try
		{
			if(plmObject == null)
			{
				String name = ((IDataObject) object).getAgileClass().getName();
				plmObject = PlmFactory.createObject(getEntityForSubclass(context, name));
			}
	
			IDataObject dataObj = (IDataObject) object;
			IAgileClass cls = dataObj.getAgileClass();
			String revision = "";
			boolean isPending = false;
	
			// class-name gets the raw subclass name here, while addObjectProperties stores the
			// mapped entity name instead.
			setObjectAttribute(plmObject, "class-id", cls.getId().toString());
			setObjectAttribute(plmObject, "class-name", cls.getName());

					// The pending flag is always recorded as false, and the revision source
					// attribute is set from the empty revision string.
					setObjectOption(plmObject, "internal.is-pending", String.valueOf(isPending));

					setObjectSourceAttribute(context, plmObject, cls.getName(), getSourceAttribute(context,getEntityForSubclass(
						context, ((IDataObject) object).getAgileClass().getName()), ((IDataObject) object).getAgileClass().getName(),
									  ItemConstants.ATT_TITLE_BLOCK_REV.toString()), revision);
	
					getLogger().debug("getProperties : getValues : TitleBlock");
					// Each page is read from the first row of its table. The table must hold at
					// least one row, or next() throws NoSuchElementException, which this method
					// does not catch.
					IRow row = (IRow) dataObj.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next();
					addPropertiesFromSdkRowToPlmChild(context,row, plmObject, getEntityForSubclass(context,
						cls.getName()), cls.getName());
	
					getLogger().debug("getProperties : getValues : PageTwo");
					row = (IRow) dataObj.getTable(ChangeConstants.TABLE_PAGETWO).iterator().next();
					addPropertiesFromSdkRowToPlmChild(context,row, plmObject, getEntityForSubclass(context,
						cls.getName()), cls.getName());
	
					getLogger().debug("getProperties : getValues : PageThree");
					row = (IRow) dataObj.getTable(ChangeConstants.TABLE_PAGETHREE).iterator().next();
					addPropertiesFromSdkRowToPlmChild(context,row, plmObject, getEntityForSubclass(context,
						cls.getName()), cls.getName());
	
		}
		catch (APIException e)
		{
			// Uses the cause's message when there is one, so the text reads "...Error is: <cause
			// message>"; the original exception is kept as the cause.
			String errMessage = (null == e.getCause()? e.getMessage() : e.getCause().getMessage());
			throw new PlmException("Could not create representation of Agile object. Error is: " + errMessage, e);
		}
		catch (PlmException e)
		{
			String errMessage = (null == e.getCause()? e.getMessage() : e.getCause().getMessage());
			throw new PlmException("Could not create representation of Agile object. Error is: " + errMessage, e);
		}
		return plmObject;
	}

	public Integer getBaseClassId()
	{
		return ChangeConstants.CLASS_CHANGE_BASE_CLASS;
	}

	public Integer getNumberFieldId()
	{
		return ChangeConstants.ATT_COVER_PAGE_NUMBER;
	}
	
	/**
	 * Rejects anything that is not a change before reading any table. The caller chooses the
	 * entity used to map the three page rows.
	 */
	public void addObjectProperties(PlmContext context, IAgileSession session, IDataObject dataObject, PlmObject plmObject, String entity) throws APIException, PlmException
	{
		//Add object propeties
		if(isChange(dataObject) == false)
		{
			throw new PlmException("Object is not a change.");
		}
		
		IAgileClass cls = dataObject.getAgileClass();
		setObjectAttribute(plmObject, "class-id", cls.getId().toString());
		// The mapped entity name is stored as class-name, not the raw subclass name that
		// getPlmObject stores.
		setObjectAttribute(plmObject, "class-name", getEntityForSubclass(
			context, cls.getName()));
		
		// Add CoverPage Table properties
		getLogger().debug("getProperties : getValues : CoverPage");
		IRow row = (IRow) dataObject.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next();
		addPropertiesFromSdkRowToPlmChild(context,row, plmObject, entity, cls.getName());

		// Add Page2 Table properties
		getLogger().debug("getProperties : getValues : PageTwo");
		row = (IRow) dataObject.getTable(ChangeConstants.TABLE_PAGETWO).iterator().next();
		addPropertiesFromSdkRowToPlmChild(context,row, plmObject, entity, cls.getName());

		// Add Page3 Table properties
		getLogger().debug("getProperties : getValues : PageThree");
		row = (IRow) dataObject.getTable(ChangeConstants.TABLE_PAGETHREE).iterator().next();
		addPropertiesFromSdkRowToPlmChild(context,row, plmObject, entity, cls.getName());
	}
	
	protected void fillHistory(PlmContext context,IChange change, PlmObject object) throws APIException, PlmException
	{
		// The relation name comes from the table id, the parent entity and the "row" child entity.
		// A missing mapping is an error, not a skip.
		String relationName = getRelationName(context,ChangeConstants.TABLE_HISTORY, object.getEntity().getName(), ROW_ENTITY);
		if(null == relationName) 
		{
			String msg = "Relation ship type not found defined for parent_entity="
					+  object.getEntity().getName()  + "\" and child_entity="+ ROW_ENTITY + "\"";
			throw new PlmException(msg);
		}
		fillFromTable(context,change, object, relationName, ROW_ENTITY, ChangeConstants.TABLE_HISTORY);
	}

	protected void fillReference(PlmContext context,IChange change, PlmObject object) throws APIException, PlmException
	{
		// Uses the table id that getChangeReferenceTableId picks, so the same relation lookup
		// serves both table layouts.
		Integer tableId = getChangeReferenceTableId(getLogger());
		String relationName = getRelationName(context,tableId, object.getEntity().getName(), ROW_ENTITY);
		if(null == relationName) 
		{
			String msg = "Relation ship type not found defined for parent_entity="
					+  object.getEntity().getName()  + "\" and child_entity="+ ROW_ENTITY + "\"";
			throw new PlmException(msg);
		}
		fillFromTable(context,change, object, relationName, ROW_ENTITY, tableId);
	}

	protected void fillWorkflow(PlmContext context,IChange change, PlmObject object) throws APIException, PlmException
	{
		// Like fillHistory, but copies the workflow table. The relation must be mapped or a
		// PlmException is thrown.
		String relationName = getRelationName(context,ChangeConstants.TABLE_WORKFLOW, object.getEntity().getName(), ROW_ENTITY);
		if(null == relationName) 
		{
			String msg = "Relation ship type not found defined for parent_entity="
					+  object.getEntity().getName()  + "\" and child_entity="+ ROW_ENTITY + "\"";
			throw new PlmException(msg);
		}
		fillFromTable(context,change, object, relationName, ROW_ENTITY, ChangeConstants.TABLE_WORKFLOW);
	}

	protected void fillAffectedItems(PlmContext context, IChange change, PlmObject object) throws APIException, PlmException
	{
		// Only rows whose referent is an item produce a child; rows for any other kind of object
		// are skipped without notice.
		ITable affItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
		Iterator iter = affItems.iterator();
		int i=0;
		while(iter.hasNext())
		{
			i++;
			IRow row = (IRow)iter.next();
			IDataObject dataObject = (IDataObject)row.getReferent();
			if(isItem(dataObject))
			{
				String entityName = getEntityForSubclass(context, dataObject.getAgileClass().getName());
				PlmObject child = PlmFactory.createObject(entityName);
				// The child gets only its basic attributes. The row's own columns go onto the
				// relation below, not onto the child.
				populateChildBasicAttributes(context,dataObject, child);
				// The relation is looked up per row because the child entity depends on the item's
				// subclass. A missing mapping stops the loop after relations for earlier rows have
				// already been added.
				String relationName = getRelationName(context,ChangeConstants.TABLE_AFFECTEDITEMS, object.getEntity().getName(), entityName);
				if(null == relationName) 
				{
					String msg = "Relation ship type not found defined for parent_entity="
							+  object.getEntity().getName()  + "\" and child_entity="+ entityName  + "\"";
					throw new PlmException(msg);
				}
				PlmRelation affItemsRelation = object.createRelation(relationName, child);
				addPropertiesFromSdkRowToPlmChild(context,row, affItemsRelation, relationName, null);
			}
		}
	}
	
	/**
	 * Retrieves a change object from the given request.
	 * 
	 * @param context
	 *            The context in which the service can execute operations
	 * @param request
	 *            The request having the change object.
	 * @return The change object from the given request, <code>null</code> if no
	 *         change object exist in the request.
	 * @throws PlmException
	 * @throws APIException
	 */
	public IChange getEcoFromRequest(PlmContext context, PlmRequest request) throws PlmException, APIException
	{
		PlmData data = (PlmData) request.getData();
		IChange change = null;

		// The first object of class "change" that resolves to an IChange wins; later objects are
		// ignored. Resolution never creates a change.
		if((null != data) && (data.getObjects().size() > 0))
		{
			Iterator iter = data.getObjects().iterator();
			while(iter.hasNext())
			{
				PlmObject object = (PlmObject) iter.next();
				if("change".equals(object.getEntity().getClassName()))
				{
					IDataObject dataObject = getObjectFromPlmObject(context,object);
					if((null != dataObject) && (dataObject instanceof IChange))
					{
						change = (IChange) dataObject;
						break;
					}
				}
			}
		}
		return change;
	}

	/**
	 * Delegates with create set to false, so null comes back instead of a new change when nothing
	 * matches.
	 */
	public IDataObject getObjectFromPlmObject(PlmContext context, PlmObject object) throws PlmException, APIException
	{
		return getEcoFromPlmObject(context,object, false);
	}
	
    private IDataObject getEcoFromPlmObject(PlmContext context, PlmObject object, boolean create) throws APIException
	{
    	// Resolution order: an empty number gives null. Any other number except "#AUTO_NUMBER" is
    	// looked up in the change orders class. When nothing is found, or the number is
    	// "#AUTO_NUMBER", a change is created only if create is true; otherwise null is returned.
    	IAgileSession session = getSession(context);
    	Map objAttributes = object.getAttributes();
		String changeNumber = getObjectAttributeValue(object,"number");
		if (StringHelper.isEmpty(changeNumber))
		{
			return null;
		}

    	IChange change = null;
		if(!"#AUTO_NUMBER".equals(changeNumber))
		{
	    	// The lookup always uses the change orders class, whatever subclass option the object
	    	// carries.
	    	change = (IChange) session.getObject(ChangeConstants.CLASS_CHANGE_ORDERS_CLASS, changeNumber);
		}	
		if((null == change) && (create == true))
		{
			// Create a map of the fields which will be set via the create
			Integer classId = ChangeConstants.CLASS_ECO;
			try
			{
				if(null != object.getOption("subclass"))
				{			
					classId = new Integer(object.getOptionValue("subclass"));
				}
			}
			catch(Exception ex)
			{
				;// DO NOTHING
			}
			
			Map fields = new HashMap();
			if(null != objAttributes)
			{
				Iterator iter = objAttributes.keySet().iterator();
				while(iter.hasNext())
				{
					Object key = iter.next();
					PlmAttribute attribute = (PlmAttribute) objAttributes.get(key);
					String attribName = String.valueOf(key);

					// Each attribute name is mapped to a target for the entity and subclass. A
					// numeric mapping such as "1047" becomes the Integer key 1047; any other text
					// stays a string key. A null mapping also throws NumberFormatException, so
					// targetAttribute ends up null and that attribute is skipped.
					String strAttribute = getTargetAttribute(context,object.getEntity().getName(), getSubclassName(session, classId), attribName);
					Object targetAttribute;
					try
					{
						targetAttribute = new Integer(strAttribute);
					}
					catch(NumberFormatException e)
					{
						//It's not an attribute but a string identifier of attribute
						targetAttribute = strAttribute;
					}
					
					if(null != targetAttribute)
					{
						fields.put(targetAttribute, attribute.getValue());
					}
				}
			}		
			change = (IChange) createObject(session, classId, fields, ChangeConstants.ATT_COVER_PAGE_NUMBER, null);
		}
        return change;
	}

    public PlmResponse approveReject(PlmContext context, PlmRequest request, String action)
    {
    	// The response is always returned; each failure becomes an error status on the first
    	// request object instead of an exception.
    	PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        try
        {
        	IChange change = getEcoFromRequest(context,request);
        	if(null == change)
        	{
        		String msg = "Could not locate the change object based on the information in the request to execute 'change.approve'";
        		PlmObject plmObject = PlmImplHelper.getFirstObject(request);
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject,msg, null, null, null, null);
				return response;
        	}
        	// The users-ids header is required. It is resolved to users by UserdataService, and
        	// those users are handed on as a Vector in the same order.
        	String userIds = request.getHeader().getParameterValue("users-ids");
			if (null == userIds)
        	{
        		String msg = "Could not find the user ids in the request to execute 'change.approve'";
        		PlmObject plmObject = PlmImplHelper.getFirstObject(request);
        		PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, msg, null, null, null, null);
				return response;
        	}
    		UserdataService userdataService = new UserdataService(getClass());
    		IUser[] users = userdataService.getUsersFromIds(getSession(context), userIds);
			Vector usersVector = new Vector(users.length);
			for (int i=0; i < users.length; i++)
	    	{
				usersVector.add(users[i]);
	    	}
			
			// The password header arrives encrypted and is decrypted before being passed to
			// approve or reject. A missing comment becomes the empty string.
			String encryptedPwd = request.getHeader().getParameterValue("approve-reject-password");
			String password = BlowFishEncrypter.decrypt(encryptedPwd);
			String comment = (String)request.getHeader().getParameterValue("comment");
			if(null == comment)
			{
				comment="";
			}
			
        	if(ChangeService.ACTION_APPROVE.equals(action) == true)
        	{
        		change.approve(password, comment, usersVector);
        	}
        	else if(ChangeService.ACTION_REJECT.equals(action) == true)
        	{
        		change.reject(password, comment, usersVector);
        	}
        }
        catch(APIException ex)
        {
        	PlmObject plmObject = PlmImplHelper.getFirstObject(request);
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, null, null, null, null, ex);
        }
        catch(PlmException ex)
        {
        	PlmObject plmObject = PlmImplHelper.getFirstObject(request);
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, null, null, null, null, ex);
        }
        catch(Throwable ex)
        {
        	// Any other failure, including runtime errors, also becomes an error status. It uses
        	// the cause's message when there is one.
        	String errMessage = (null == ex.getCause()? ex.getMessage() : ex.getCause().getMessage());
        	PlmObject plmObject = PlmImplHelper.getFirstObject(request);
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, errMessage, null, null, null, ex);
        }
        return response;
    }
	
	public void updateAffectedRow(PlmContext context, ITable table, Collection relations, boolean create) throws APIException,PlmException
	{
		// Only relations whose entity class is "change-item-relation" are applied; all other
		// relations are ignored. The create flag is passed through unchanged.
		Iterator iterator = relations.iterator();
		while(iterator.hasNext())
		{
			PlmRelation changeItemRelation = (PlmRelation)iterator.next();
			if ("change-item-relation".equals(changeItemRelation.getEntity().getClassName()) == true)
			{
				updateAffectedRowHelper(context,table,changeItemRelation,create);
			}
		}
	}
	
	public void updateAffectedRowHelper(PlmContext context, ITable table, PlmRelation plmRelation, boolean create) throws APIException,PlmException
	{
		if((plmRelation == null) &&  (table == null))
		{
			return;
		}
		IRow updateRow = null;
		// Rows are matched by affected item number, read from the relation through the context's
		// source attribute for that column. If there is no mapping, updateItemNr is null, so no
		// row matches and only the create branch can run.
		String attrAffItemNumber = context.getSourceAttribute("change-item-relation", ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER.toString());
		String updateItemNr = ((null == attrAffItemNumber) ? null : (String)plmRelation.getAttributeValue(attrAffItemNumber));
		
		Iterator iterator = table.iterator();
		while(iterator.hasNext())
		{
			IRow row = (IRow)iterator.next();
			String itemNr = (String) row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);

			// The loop does not stop at a match, so when several rows share the number, the last
			// one is updated.
			if(itemNr.equals(updateItemNr) == true)
			{
				updateRow = row;
			}
		}

		Map objAttributes = plmRelation.getAttributes();
		Map fields = new HashMap(); 
		if(null != objAttributes)
		{
			Iterator iter = objAttributes.keySet().iterator();
			while(iter.hasNext())
			{
				Object key = iter.next();
				PlmAttribute attribute = (PlmAttribute) objAttributes.get(key);
				String attribName = String.valueOf(key);
				// Only attributes whose target maps to a numeric id are kept. A name that maps to
				// plain text is dropped here, whereas getEcoFromPlmObject keeps such names as
				// string keys.
				String strAttribute = getTargetAttribute(context,"change-item-relation", null, attribName);
				Integer targetAttribute = null;
				try
				{
					targetAttribute = new Integer(strAttribute);
				}
				catch(NumberFormatException e)
				{
					//It's not an attribute but a string identifier of attribute
					;//DO NOTHING
				}
				if(null != targetAttribute)
				{
					fields.put(targetAttribute, attribute.getValue());
				}
			}
		}		
		
		// An existing row is updated in place. A new row is created only when no row matched and
		// create is true; otherwise the relation is ignored.
		if(updateRow != null)
		{
			updateRow.setValues(fields);
		}	
		else if(create == true)
		{
			//Attempt to create new erow
			Object phase = null;
			// The lifecycle phase is held back from createRow and set in a second step on the new
			// row.
			if(fields.containsKey(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE))
			{
				phase = fields.remove(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE);
			}
			updateRow=table.createRow(fields);
			if(null != phase)
			{
				try
				{
					fields.clear();
					fields.put(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE, phase);
					updateRow.setValues(fields);
				}
				catch(APIException ex)
				{
					// A failure to set the phase is only logged, so the row stays created without
					// it.
					getLogger().error("Error while trying to set the lifecycle phase to '" + phase + "'. Error is: " + ex.getMessage(), ex);
				}
			}
		}
		
	}


	public void getItemsAffectedHelper(PlmContext context, IAgileSession agileSession, PlmData data, PlmObject reqObject, Object classId)
			throws APIException, PlmException
	{
		ITable affectedItemsTable = null;
		getLogger().debug("getItemsAffected4Change: load Affected items table");
		// Only "change" request objects, matched without regard to case, are processed; any other
		// entity returns without adding data.
		String entityReq = reqObject.getEntity().getClassName();

		if(!"change".equalsIgnoreCase(entityReq))
		{
			return;
		}

		String changeId = getAttributeValue(reqObject, "number");
		// Loads the change by number under the class id the caller supplied. The result is cast to
		// IChange before its affected items table is read.
		IAgileObject agObject = agileSession.getObject(classId, changeId);
		affectedItemsTable = ((IChange) agObject).getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
		getLogger().debug("getAffectedItems: AffectedItems");
		if(affectedItemsTable != null)
		{
			Iterator iter = affectedItemsTable.iterator();
			while(iter.hasNext())
			{
				getLogger().debug("getAffectedItems: get AffectedItems entry data");
				IRow affectedItemsRow = (IRow) iter.next();
				PlmObject object = null;
				IAgileObject agItem = null;
				String objectEntity = "";

				String itemNumber = (String) affectedItemsRow.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);
				// Rows are sorted by the row's class id. Document rows are reloaded under the
				// document class and part rows under the part class; rows of any other class are
				// skipped.
				if((ItemConstants.CLASS_DOCUMENTS_CLASS).equals(affectedItemsRow.getClassId()))
				{
					agItem = agileSession.getObject(ItemConstants.CLASS_DOCUMENT, itemNumber);
					objectEntity = ((IDataObject) agItem).getAgileClass().getName();
					object = PlmFactory.createObject(getEntityForSubclass(context, objectEntity));

				}
				else if((ItemConstants.CLASS_PARTS_CLASS).equals(affectedItemsRow.getClassId()))
				{
					agItem = agileSession.getObject(ItemConstants.CLASS_PART, itemNumber);
					objectEntity = ((IDataObject) agItem).getAgileClass().getName();
					object = PlmFactory.createObject(getEntityForSubclass(context, objectEntity));
				}
				if(null == object)
				{
					continue;
				}
				ItemService itemService = new ItemService(getClass());
				// The full item properties come from ItemService. Each item is added to the result
				// data as a top-level object, not as a relation of the change.
				itemService.addObjectProperties(context, agileSession, (IDataObject) agItem, object, (object.getEntity().getClassName()));
				data.addObject(object);
			}
		}
	}

	public PlmResponse getItemsAffected(PlmContext context, PlmRequest request, Integer agileChangeClassId)
	{
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = getSession(context);

		PlmData data = request.getData();
		PlmData resultData = response.getData();
		PlmObject currentObject = null;
		try
		{
			Collection objects = data.getObjects();
			// An empty or missing object list produces one error status tagged "PLMAPI" and no
			// data.
			if((null == objects) || (objects.size() == 0))
			{
				String msg = "No objects were found in the request from which to obtain the affected-items";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "PLMAPI", null, null, new PlmException(msg));
				return response;
			}

			Iterator iter = objects.iterator();
			// The first exception stops the loop and is reported against the object being
			// processed. Items already added for earlier objects stay in the response data.
			while(iter.hasNext())
			{
				currentObject = (PlmObject) iter.next();
				getItemsAffectedHelper(context, session, resultData, currentObject, agileChangeClassId);
			}
		}
		catch(APIException ex)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, currentObject, null, null, null, null, ex);
			getLogger().debug(ex);
		}
		catch(PlmException ex)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, currentObject, null, null, null, null, ex);
			getLogger().debug(ex);
		}
		return response;
	}
	


	public PlmObject createBasicClonedObject(PlmContext context, PlmObject source) throws PlmException
	{
		// Only the number and change type are carried over from the source into a fresh object of
		// the same entity; every other attribute is left out.
		String objectNumber = getObjectSourceAttribute(context,source, null, ChangeConstants.ATT_COVER_PAGE_NUMBER.toString(), source.getEntity().getName(), getLogger());
		String changeType = getObjectSourceAttribute(context,source, null, ChangeConstants.ATT_COVER_PAGE_CHANGE_TYPE.toString(), source.getEntity().getName(), getLogger());
		PlmObject result = PlmFactory.createObject(source.getEntity().getName());
		setObjectSourceAttribute(context,result, null, ChangeConstants.ATT_COVER_PAGE_NUMBER.toString(), objectNumber);
		setObjectSourceAttribute(context,result, null, ChangeConstants.ATT_COVER_PAGE_CHANGE_TYPE.toString(),changeType);
		return result;
	}

	
	public PlmObject getCompeleteStructureHelper(PlmContext context, IAgileSession session, PlmObject object)
			throws PlmException, APIException
	{
		// Throws when the request object does not resolve to a change. It never creates one.
		IDataObject dataObject = getObjectFromPlmObject(context,object);		
		if((null == dataObject) || (dataObject instanceof IChange == false))
		{
			throw new PlmException("Could not locate the change object corresponding to the given object");
		}
		
		IChange change = (IChange) dataObject; 
		String changeEntity = ((IDataObject)change).getAgileClass().getName();
		PlmObject plmObject = PlmImplHelper.createObject(getEntityForSubclass(context, changeEntity));
		// The new object takes the request object's options, then class-name is set to the raw
		// subclass name before the full structure is filled in.
		copyOptions(object, plmObject);
		if(null != change)
		{
			setObjectAttribute(plmObject, "class-name", change.getAgileClass().getName());
		}
		
		getChangeStructure(context, change, plmObject, true);
		return plmObject;
	}

	public void getChangeStructure(PlmContext context, IChange change, PlmObject object, boolean includeAllRelations)
			throws PlmException, APIException
	{
		// The next status id and the change-status privilege flag are recorded only when the
		// change has a default next status. The other privilege flags are always set.
		IStatus nextStatus = change.getDefaultNextStatus();	
		if(nextStatus != null)
		{
			setObjectOption(object, "internal.next-status-id", String.valueOf((Object) nextStatus.getObjectId()));	
		}
		
		IUser user = getSession(context).getCurrentUser();
		// Each hasPrivilege check with a numeric id is stored as a true/false option on the
		// object; the option name is the only label the code gives each id.
		boolean changeStatusPriv = user.hasPrivilege(28, change);
		if(nextStatus != null)
		{
			setObjectOption(object, "internal.has-change-status-privilege", String.valueOf(changeStatusPriv));
		}
		
		boolean sendPriv = user.hasPrivilege(15, change);
		setObjectOption(object, "internal.has-send-privilege", String.valueOf(sendPriv));
		
		boolean commentPriv = user.hasPrivilege(2, change);
		setObjectOption(object, "internal.has-comment-privilege", String.valueOf(commentPriv));
		
		boolean approveRejectPriv = user.hasPrivilege(38, change);
		setObjectOption(object, "internal.has-approval-privilege", String.valueOf(approveRejectPriv));

		String subclassName = change.getAgileClass().getName();
		
		IRow row = (IRow)change.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next();
		// All three pages are mapped with the object's own entity name and the change's subclass
		// name. Each table needs at least one row.
		addPropertiesFromSdkRowToPlmChild(context,row, object, object.getEntity().getName(), subclassName);

		row = (IRow)change.getTable(ChangeConstants.TABLE_PAGETWO).iterator().next();
		addPropertiesFromSdkRowToPlmChild(context,row, object, object.getEntity().getName(), subclassName);

		row = (IRow)change.getTable(ChangeConstants.TABLE_PAGETHREE).iterator().next();
		addPropertiesFromSdkRowToPlmChild(context,row, object, object.getEntity().getName(), subclassName);

		fillAffectedItems(context,change, object);
		// Affected items are always filled. Attachments, workflow, references and history are
		// added only for the complete structure; each fill throws when its relation is not mapped.
		if(includeAllRelations == true)
		{
			fillAttachments(context,change, object);
			fillWorkflow(context,change, object);
			fillReference(context,change, object);
			fillHistory(context,change, object);
		}
	}

	public PlmResponse updateAffectedItems(PlmContext context, PlmRequest request)
	{
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = getSession(context);

		// Get SDK session from our context
		if(null == session)
		{
			String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, "PLMAPI", null, null, null, new PlmException(msg));
			return response;
		}

		// Defaults to true; only the exact header value "false" turns off creating missing
		// changes.
		boolean createIfNonExistent = true;
		String createFlag = request.getHeader().getParameterValue("create-if-does-not-exist");
		if(String.valueOf(false).equals(createFlag))
		{
			createIfNonExistent = false;
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();
		PlmObject currentObject = null;
		try
		{
			// Only objects of class "change" are processed, each giving one updated object in the
			// result data. The first failure stops the loop and records the exception class name
			// in the status.
			Collection objects = data.getObjects();
			if(null != objects)
			{
				Iterator iter = objects.iterator();
				while(iter.hasNext())
				{
					currentObject = (PlmObject) iter.next();
					if("change".equals(currentObject.getEntity().getClassName()) == true)
					{
						resultData.addObject(updateAffectedItems(context,currentObject, createIfNonExistent));
					}
				}
			}
		}
		catch(APIException e)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, currentObject, null, null, e.getClass().getName(), null, e);
		}
		catch(PlmException e)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, currentObject, null, null, e.getClass().getName(), null, e);
		}
		return response;
	}

	public PlmObject updateAffectedItems(PlmContext context, PlmObject object, boolean createIfNonExisting) throws APIException, PlmException
	{
		IChange change = null;

		IAgileSession session = getSession(context);


		// createIfNonExisting only decides whether the change itself may be created. Missing
		// affected rows are always created, because true is passed below.
		change = (IChange)getEcoFromPlmObject(context,object, createIfNonExisting);
		if(null != change)
		{
			ITable affectedItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);

			updateAffectedRow(context,affectedItems, object.getRelations(), true);

			// The result is read back from the change after the update, and includes affected
			// items but no other relations.
			PlmObject plmECO = PlmFactory.createObject("change");
			plmECO = getPlmObject(context, session, change, plmECO);

			getChangeStructure(context,change, plmECO, false);

			return plmECO;
		}
		throw new PlmException("The change object specified could not be located or created.");
	}
	

	public IStatus getNextStatusById(IChange change, String statusId) throws APIException
	{
		// Compares the text form of each valid next status's object id with statusId and returns
		// the first match. It returns null when nothing matches, including when statusId is null.
		IStatus[] validstati = change.getNextStatuses();
		for(int i = 0; i < validstati.length; i++)
		{
			if(String.valueOf((Object) validstati[i].getObjectId()).equals(statusId))
			{
				return validstati[i];
			}
		}
		return null;
	}


	public PlmObject getFilesHelper(PlmContext context, IAgileSession session, PlmObject object) throws APIException, PlmException
	{
		// Builds the change's representation and adds only its attachments as "file" relations.
		IAgileObject agObject = getObjectFromPlmObject(context,object);
		IDataObject change = (IDataObject) agObject;

		PlmObject result = getPlmObject(context,change, null);
		fillAttachments(context,change, result);
		return result;
	}

	public void fillAttachments(PlmContext context, IDataObject dataObject, PlmObject plmObject) throws APIException,PlmException
	{
		// Attachments become relations to "file" children; a missing mapping throws instead of
		// skipping.
		String relationName = getRelationName(context,ChangeConstants.TABLE_ATTACHMENTS, plmObject.getEntity().getName(), "file");
		if(null == relationName) 
		{
			String msg = "Relation ship type not found defined for parent_entity="
					+  plmObject.getEntity().getName()  + "\" and child_entity="+ "file" + "\"";
			throw new PlmException(msg);
		}
		fillFromTable(context,dataObject, plmObject, relationName, "file", ChangeConstants.TABLE_ATTACHMENTS);
	}
	

	public String[] getUsersWithDiscoverPrivilege(PlmContext context, String userIds, PlmObject object) throws APIException, PlmException
	{
        // The object is resolved before the user ids are checked. Both must be present, or a
        // PlmException is thrown.
        IDataObject dataObject = getObjectFromPlmObject(context,object);
        if(null == dataObject)
        {
        	String msg = "Could not locate the object based on the information in the request to execute 'get-users-with-privilege'";
			throw new PlmException(msg);
        }
    	if (null == userIds)
    	{
    		String msg = "Could not find the user ids in the request to execute 'getuserswithprivilege'";
			throw new PlmException(msg);
    	}
    	
    	UserdataService userdataService = new UserdataService(getClass());
    	IUser[] users = userdataService.getUsersFromIds(getSession(context), userIds);
    	// The users resolved from the ids are checked against the object with privilege id 23 by
    	// the inherited hasPrivilege.
    	return hasPrivilege(users, 23, dataObject);
    }
  
	protected PlmObject update(PlmContext context, PlmObject object, boolean createIfNonExistent) throws APIException, PlmException
	{
		// A null object is logged and rejected before a session is obtained.
		if(object == null)
		{
			getLogger().error("The given object is null");
			throw new PlmException("The given object is null");
		}

		IAgileSession session = getSession(context);

		Map objAttributes = object.getAttributes();
		IChange change = (IChange)getEcoFromPlmObject(context,object, createIfNonExistent);
		if(null == change)
		{
			throw new PlmException("The change object specified could not be located or created.");
		}

		Map fields = new HashMap();		
		// extractTargetFieldValue fills fields from the object's attributes in "update" mode for
		// the change's subclass, and they are written in one setValues call.
		extractTargetFieldValue(context,object.getEntity().getName(), change.getAgileClass().getName(), objAttributes, fields, "update");
		change.setValues(fields);

		ITable affectedItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
		// Existing affected rows are updated, but no new rows are created here, because false is
		// passed.
		updateAffectedRow(context,affectedItems, object.getRelations(), false);

		PlmObject plmECO = PlmFactory.createObject("change");
		// Returns a fresh representation read from the updated change. It holds the attributes
		// only, without the structure relations.
		plmECO = getPlmObject(context, session, change, plmECO);

		return plmECO;
	}

}
