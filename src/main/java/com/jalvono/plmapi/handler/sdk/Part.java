/*
 * Handles part requests against a PLM server through an SDK session taken from the request
 * context. execute maps an action string to a handler, and each request-level handler loops over
 * the request's objects and adds one result per object to a response. The structure handlers first
 * find the parent part, or create it from mapped attributes. They then resolve or create each
 * child and add or update a row in the parent's BOM, or in its redline BOM while a change is
 * pending. Rows are matched on the child-number cell. Checked SDK and PLM exceptions stop the loop
 * and become an error response.
 */
package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IItem;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.HandlerHelper;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Supplies part-specific settings to the ObjectHandler base: the relation entity name, the base
 * class id and the quick search types. It also adds the part-to-part and part-to-document
 * structure operations.
 */
public class Part extends ObjectHandler implements PlmObjectHandler {

	private static final Logger LOGGER = Trace.getLogger(Part.class);

	public static final int SAVE_ONLY_IF_NOT_CHECKEDOUT = 1;
	
	public static final int SAVE_ONLY_IF_UNCHANGED = 2;
	
	public static final int SAVE_ONLY_IF_CHECKEDOUT_BY_USER = 3;
	
	/**
	 * The same entity name is passed to context.getTargetAttribute in assignPartRelation, so
	 * attribute mappings for BOM rows must be registered under it.
	 */
	protected String getRelationEntityName() {
		return "part-part-relation";
	}

	/**
	 * A null result means no file relation entity name is given for parts.
	 */
	protected String getFileRelationEntityName() {
		return null;
	}
	
	protected Integer getBaseClassId() {
		return ItemConstants.CLASS_PARTS_CLASS;
	}

	/**
	 * A new one-element array is built on each call, so a caller that changes it does not affect
	 * later calls.
	 */
	protected int[] getQuickSearchTypes(){
		int[] result = {2};
		return result;
	}
	
	/**
	 * Callers in this class treat a null result as "no such object on the server" and then either
	 * create the object or throw.
	 */
	protected IAgileObject getObjectFromPlmObject(final IAgileSession session, final PlmContext context, 
			final PlmObject plmObject) throws PlmException, APIException{
		
		return SdkHelper.getObjectFromPlmObject(session, context, plmObject);
	}

	protected Logger getLogger(){
		return LOGGER;
	}

	/**
	 * Every action is compared with equalsIgnoreCase, so "LOAD" and "load" take the same branch.
	 * An unrecognised action returns an error response that names the action instead of throwing.
	 */
	public PlmResponse execute(final PlmContext context, final String action, final PlmRequest request){
		if("loadmetadata".equalsIgnoreCase(action)){
			return loadMetaData(context, request);
		}else if("create".equalsIgnoreCase(action)){
			return create(context, request);
		}else if("delete".equalsIgnoreCase(action)){
			return delete(context, request);
		}else if("load".equalsIgnoreCase(action)){
			return getPart(context, request);
		}else if("update".equalsIgnoreCase(action)){
			return update(context, request);
		}else if("getoptions".equalsIgnoreCase(action)){
			return getObjectOptions(context, request);
		}else if("getproperties".equalsIgnoreCase(action)){
			// The load response, even an error one, is turned into a getoptions request, so the
			// options come from the objects that were just loaded.
			PlmResponse response = getPart(context, request);
			return getObjectOptions(context, PlmImplHelper.createRequest(response, "getoptions", true, true));
		}else if("createstructure".equalsIgnoreCase(action) || 
				"createrelations".equalsIgnoreCase(action)){
			// Both action names reach the same part-part assignment, which by default also deletes
			// previous BOM rows.
			return assignPartRelations(context, request);
		}else if("getstructure".equalsIgnoreCase(action)){
			return getStructure(context,request,true);
		}else if("getcompletestructure".equalsIgnoreCase(action)){
			return getCompleteStructure(context, request);
		}else if("getnextautonumber".equalsIgnoreCase(action)){
			return getNextAutoNumber(context, request);
		}else if("getcadassociation".equalsIgnoreCase(action)){
			return getCADAssociation(context, request);
		}else if("getwhereused".equalsIgnoreCase(action)){
			return getWhereUsed(context, request);
		}else if("createdocumentrelations".equalsIgnoreCase(action)){
			return assignPartDocumentRelations(context, request);
		}else if("addtorecentlyvisited".equalsIgnoreCase(action)){
			return addToRecentlyVisited(context, request);
		}else if("quicksearch".equalsIgnoreCase(action)){
			return quickSearch(context, request);
		}else if("executequery".equalsIgnoreCase(action)){
			return executeQuery(context, request);
		}else if("findObject".equalsIgnoreCase(action)){
			// The check ignores case like the others, so "findobject" also matches this branch.
			return findObject(context, request);
		}else if("createbaseline".equalsIgnoreCase(action)){
			return createBaseline(context, request);
		}else if("getassigneditem".equalsIgnoreCase(action)){
			return getParentItemAssignment(context, request);
		}else if("getrevisiontocad".equalsIgnoreCase(action)){
			return getRevisionToCad(context, request);
		}else if("getuserswithprivilege".equalsIgnoreCase(action)){
			return getUsersWithPrivilege(context, request);
		}else if("sendtousers".equalsIgnoreCase(action)){
			return sendToUsers(context, request);

		}
		// Reached only when no branch above matched.
		return PlmImplHelper.
		createErrorResponse(request, "The action " + action + " not supported");
	}
	
	
	/**
	 * Loads each requested part in request order. A null object collection yields an empty success
	 * response. The first exception stops the loop, and the error response is built from the same
	 * response object that already holds the earlier results.
	 */
	private PlmResponse getPart(final PlmContext context, final PlmRequest request){
		
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		// Without a session no data is read; the caller gets an error response at once.
		if(null == session){
			String msg = "Could not locate valid SDK session in context " + 
				"to execute 'Part.getpart'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		PlmData data = request.getData();
		PlmData resultData = response.getData();
		try{
			Collection objects = data.getObjects();
			if(null != objects){
				Iterator iter = objects.iterator();
				while(iter.hasNext()){
					PlmObject object =(PlmObject)iter.next();
					resultData.addObject(getPart(context, session,object));
				}
			}
		}catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		}catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
		return response;
	}

	/**
	 * Resolves one part and converts it. When nothing matches it throws, which aborts the whole
	 * batch in the caller.
	 */
	private PlmObject getPart(final PlmContext context, final IAgileSession session, final PlmObject object)
	throws APIException, PlmException{
		IAgileObject agObject = SdkHelper.getObjectFromPlmObject(session, context, object);
		//It is supposed to be IDataObject
		IDataObject part = (IDataObject)agObject;
		if(part == null){  
			throw new PlmException("The Part doesn't exists for the Given Parameters ");
		}
		PlmObject retPartObject = getPlmObject(context,session, agObject, null);
		return retPartObject;
	}
	
	
	/**
	 * The session comes straight from an SdkConnectorContext, or otherwise from the context
	 * parameter "SdkSessionMapKey".
	 */
	PlmResponse assignPartDocumentRelations(final PlmContext context, final PlmRequest request){
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = null;
		if(context instanceof SdkConnectorContext){
			session = ((SdkConnectorContext)context).getSdkSession();
		}else{
			session = (IAgileSession)context.getParameterValue(
					"SdkSessionMapKey");
		}
		if(null == session){
			String msg = "Could not locate valid SDK session in context " + 
				"to execute 'Part.createStructure'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		PlmData data = request.getData();
		PlmData resultData = response.getData();
		try{
			Collection objects = data.getObjects();
			if(null != objects){
				Iterator iter = objects.iterator();
				while(iter.hasNext()){
					PlmObject partMaster =(PlmObject)iter.next();
					// The returned object replaces the request object in the result, so the caller
					// sees the server-side view of each parent.
					partMaster = assignPartDocumentRelations(context,session, partMaster);
					resultData.addObject(partMaster);
				}
			}
		}catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		}catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
		return response;
	}

	/**
	 * Only entities named "part", in any case, are processed; any other entity is returned
	 * unchanged. A parent missing on the server is created with the default subclass and the
	 * attributes mapped for "create". If no attribute maps, nothing is created and the method
	 * throws.
	 */
	PlmObject assignPartDocumentRelations(final PlmContext context, final IAgileSession session, PlmObject parentPart)
			throws PlmException, APIException {

		if (parentPart == null){
			LOGGER.error("The Given relation has no parent Described");
			throw new PlmException("The parent Part is null for the given");
		}
		String entityName = parentPart.getEntity().getName();
		
		if(!"part".equalsIgnoreCase(entityName)){
			return parentPart;
		}
		Map objAttributes = parentPart.getAttributes();		
		IAgileObject agParentObject = SdkHelper.getObjectFromPlmObject(session,context, parentPart);
		if(agParentObject == null ){
			//Create the object
			String subclassName = SdkHelper.getDefaultSubclassName(context,entityName);
			Map fields = new HashMap();
			extractTargetFieldValue(context,entityName,subclassName, objAttributes, fields,"create");		
			if(fields.size() > 0){				
				agParentObject = session.createObject(SdkHelper.getSubClassId(session,subclassName), fields);
			}
		}
		IDataObject agParentPart = (IDataObject) agParentObject;
		if(agParentObject == null){
			throw new PlmException("The Part not found in PLM server");
		}
		Collection relations = parentPart.getRelations();
		// Keeps only relations of type part-document-relation; a null result skips the loop.
		relations = HandlerHelper.getRelationTypes(relations,
				"part-document-relation");
		// The parent view is rebuilt before any relation row is written.
		parentPart = getPlmObject(context, session, agParentObject, parentPart);	
		if(null != relations){
			Iterator iter = relations.iterator();
			while(iter.hasNext()){
				PlmRelation relation = (PlmRelation)iter.next();
				assignPartDocumentRelation(context, session,agParentPart, relation);	
			}	
		}
		return parentPart;
	}

	/**
	 * Adds or updates the BOM row for one document relation of the parent. The parent item is
	 * looked up again, the table is chosen, the child is resolved or created, and the BOM is
	 * scanned for a row with the same child number. That row is updated; without one, a new row is
	 * created.
	 */
	void assignPartDocumentRelation(final PlmContext context, final IAgileSession session, 
			IDataObject agileObject, final PlmRelation relationPar)
	throws PlmException, APIException{
		Map relationFieldMap = new HashMap();
		PlmRelation relation = relationPar;
		
		Map objAttributesLcl = relation.getAttributes();
		//Check for condition if the Part have the relation already
		PlmObject plmChildObject = relation.getChild();
		IItem parentItem = null;
		Map fieldLcl = new HashMap();				
		boolean isInBOM = false;
		IRow relationRow = null;
		ITable bomTable = null;		
		if(isItem(agileObject)){
			parentItem = (IItem)agileObject;
			if(parentItem != null){
				// Looks the item up again by class id and title-block number. If that lookup
				// returns null, the original instance is kept.
				IAgileObject parentItemTmp = SdkHelper.getObject(session,(Integer)parentItem.getAgileClass().getId(),
						(String)parentItem.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER),null);
			
				if(parentItemTmp != null) 
					parentItem = (IItem)parentItemTmp;
			}
			agileObject = (IDataObject)parentItem;
			IChange parentItemChange = parentItem.getChange();
			// For example, an item with no change, or with a released change, uses the regular BOM
			// table. An item under a pending, unreleased change uses the redline BOM, so edits go
			// into that change.
			if(parentItemChange == null || (parentItemChange!= null && parentItemChange.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) ){
				bomTable = parentItem.getTable(ItemConstants.TABLE_BOM);
			}else{//It is in change
				bomTable = parentItem.getTable(ItemConstants.TABLE_REDLINEBOM);	
			}
		}
		if(plmChildObject != null){
			try{
				
				IAgileObject agChildObject = SdkHelper.getObjectFromPlmObject(session,context, plmChildObject);
				PlmObject child = null;
				// A child that cannot be found on the server is created before the relation row
				// refers to it.
				if(agChildObject == null)
				child = create(context, session, plmChildObject);
				else
					child = plmChildObject;
				
				String childNumber = relation.getAttributeValue("child-number");
				// When the relation carries no child-number, it takes the child's "number" so that
				// the BOM scan below has a key to match on.
				if(StringHelper.isEmpty(childNumber)){
					childNumber = child.getAttributeValue("number");
					relation.setAttributeValue("child-number", childNumber);
				}
				//Assign the document relations of the child document
				Document document = new Document();
				plmChildObject = document.assignDocumentRelations(context,session,plmChildObject, true);
				// Only an attribute map that is present but empty gets child-number put into it,
				// so the new row still has at least the child key.
				if(objAttributesLcl != null  && objAttributesLcl.size() == 0){
					objAttributesLcl.put("child-number",plmChildObject.getAttribute("number"));
				}
				
			}catch (PlmException e) {			
				// A PlmException is logged and rethrown unchanged. Any other exception below is
				// wrapped into a PlmException that keeps only the message.
				LOGGER.error("The object creation for the ID : " + plmChildObject.getAttributeValue("number"),e);			
				throw e;
			}catch(Exception e){
				LOGGER.error("Error in creating child object "+e.getMessage(),e);
				throw new PlmException("Error in creating child object "+e.getMessage());
			}
		}
		// The target attribute mapped for child-number must parse as an integer here, otherwise a
		// NumberFormatException escapes. When several rows match, the last one wins because the
		// loop does not stop.
		if(bomTable != null && !bomTable.isEmpty()){
			String childDocuNumber = relation.getAttributeValue("child-number");
			Iterator documentStructure = bomTable.iterator();
			while(documentStructure != null && documentStructure.hasNext()){
				IRow element = (IRow)documentStructure.next();
				String attribName = String.valueOf("child-number");
				String strAttribute = context.getTargetAttribute(
						"part-document-relation",attribName);
				if(element.getCell(new Integer(strAttribute)) != null){
					String childNumber = (String)element.getCell(new Integer(strAttribute)).getValue();	
					if (childNumber != null && childNumber.equals(childDocuNumber)) {
						// Already relation exists
						isInBOM = true;
						relationRow = element;
					}
				}				
			}			
		}
		// Each relation attribute is mapped to a target attribute. A numeric mapping such as "12"
		// becomes Integer 12, a non-numeric name stays a String, and a null mapping also fails to
		// parse, which gives the String null, so that entry is skipped.
		if (null != objAttributesLcl && objAttributesLcl.size() > 0) {
			Iterator iterLcl = objAttributesLcl.keySet().iterator();

			while (iterLcl.hasNext()) {
				Object key = iterLcl.next();
				PlmAttribute attribute = (PlmAttribute) objAttributesLcl.get(key);
				String attribName = String.valueOf(key);
				String strAttribute = context.getTargetAttribute(
						"part-document-relation",attribName);
				relationFieldMap.put(attribName, strAttribute);
				Object targetAttribute = null;
				try {
					targetAttribute = new Integer(strAttribute);
				} catch (NumberFormatException e) {
					targetAttribute = strAttribute;
				}
				if (null != targetAttribute) {
					// When the row already exists, the BOM item number is left out so the existing
					// row keeps its value.
					if(isInBOM && ItemConstants.ATT_BOM_ITEM_NUMBER.equals(targetAttribute)){
						 continue;
					}
					fieldLcl.put(targetAttribute, attribute.getValue());
				}

			}
		}
		// A new row needs a writable table and at least one field. A read-only table always
		// throws, even when there is nothing to write. When the parent is not an item, bomTable
		// stays null and nothing is written.
		if (!isInBOM && bomTable != null && !bomTable.isReadOnly() && fieldLcl.size() > 0) {
			relationRow = bomTable.createRow(fieldLcl);
		}else if(bomTable != null && bomTable.isReadOnly()){
			throw new PlmException("The BOM table is readonly may be other user has locked it");
		}
		else if (isInBOM && bomTable != null && !bomTable.isReadOnly()
				&& fieldLcl.size() > 0) {
			relationRow.setValues(fieldLcl);
		}

	}
	
	
	/**
	 * Deletion of earlier rows is on by default. Only a "delete-rows" header value exactly equal
	 * to "false" turns it off; a missing value or any other value leaves it on.
	 */
	PlmResponse assignPartRelations(final PlmContext context, final PlmRequest request){
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = null;
		if(context instanceof SdkConnectorContext){
			session = ((SdkConnectorContext)context).getSdkSession();
		}else{
			session = (IAgileSession)context.getParameterValue(
					"SdkSessionMapKey");
		}
		if(null == session){
			String msg = "Could not locate valid SDK session in context " + 
				"to execute 'Part.createStructure'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		PlmData data = request.getData();
		PlmData resultData = response.getData();
		boolean deleteRows = true;
		if(String.valueOf(false).equals(request.getHeader()
				.getParameterValue("delete-rows"))){
			deleteRows = false;
		}
		try{
			Collection objects = data.getObjects();
			if(null != objects){
				Iterator iter = objects.iterator();
				while(iter.hasNext()){
					PlmObject partMaster =(PlmObject)iter.next();
					partMaster = assignPartRelations(context,session, partMaster, deleteRows);
					resultData.addObject(partMaster);
				}
			}
		}catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		}catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
		return response;
	}
	
	protected PlmObject toggleCheckOutStatus(final PlmContext context, 
			 final IAgileSession session, final PlmObject object, final String mode) throws APIException, PlmException{
		return null;
	}

	/**
	 * Same find-or-create flow for the parent as the document variant, but for part-part
	 * relations. After all relations are applied it can prune previous BOM rows.
	 */
	PlmObject assignPartRelations(final PlmContext context, final IAgileSession session, PlmObject parentPart, 
			final boolean deleteRows)
			throws PlmException, APIException {

		if (parentPart == null){
			LOGGER.error("The Given relation has no parent Described");
			throw new PlmException("The parent Part is null for the given");
		}
		String entityName = parentPart.getEntity().getName();
		
		if(!"part".equalsIgnoreCase(entityName)){
			return parentPart;
		}
		Map objAttributes = parentPart.getAttributes();		
		IAgileObject agParentObject = SdkHelper.getObjectFromPlmObject(session,context, parentPart);
		if(agParentObject == null ){
			//Create the object
			String subclassName = SdkHelper.getDefaultSubclassName(context,entityName);
			Map fields = new HashMap();
			extractTargetFieldValue(context,entityName,subclassName, objAttributes, fields,"create");		
			if(fields.size() > 0){				
				agParentObject = session.createObject(SdkHelper.getSubClassId(session,subclassName), fields);
			}
		}
		IDataObject agParentPart = (IDataObject) agParentObject;
		if(agParentObject == null){
			throw new PlmException("The Part not found in PLM server");
		}
		Collection relations = parentPart.getRelations();
		relations = HandlerHelper.getRelationTypes(relations,
				"part-part-relation");
		// The parent view is rebuilt before the relation rows are written, as in the document
		// variant.
		parentPart = getPlmObject(context, session, agParentObject, parentPart);	
		if(null != relations){
			Iterator iter = relations.iterator();
			while(iter.hasNext()){
				PlmRelation relation = (PlmRelation)iter.next();
				assignPartRelation(context, session,agParentPart, relation);
				
			}	
		}
		//Try to delete the previous relations
		if(deleteRows){
				// Removal of earlier rows uses the full relation list just applied, which can be
				// null when no part-part relations were given. Nested calls pass false, so only
				// the top-level parent is pruned.
				deletePreviousRelations(context, session, agParentPart, relations, "CAX_BOM");
		}
		return parentPart;
	}

	/**
	 * Part-part counterpart of assignPartDocumentRelation. It also creates children that carry the
	 * auto-number marker and recurses into each child's own structure. Non-numeric attribute
	 * mappings are dropped, and a row is created even when no field maps.
	 */
	void assignPartRelation(final PlmContext context, final IAgileSession session, 
			IDataObject agileObject, final PlmRelation relationPar)
	throws PlmException, APIException{
		Map relationFieldMap = new HashMap();
		PlmRelation relation = relationPar;
		
		Map objAttributes = relation.getAttributes();
		//Check for condition if the Part have the relation already
		PlmObject plmChildObject = relation.getChild();
		IItem parentItem = null;
		Map fields = new HashMap();				
		boolean isInBOM = false;
		IRow relationRow = null;
		ITable bomTable = null;		
		if(isItem(agileObject)){
			parentItem = (IItem)agileObject;
			if(parentItem != null){
				IAgileObject parentItemTmp = SdkHelper.getObject(session,(Integer)parentItem.getAgileClass().getId(),
						(String)parentItem.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER),null);
			
				if(parentItemTmp != null) 
					parentItem = (IItem)parentItemTmp;
			}
			agileObject = (IDataObject)parentItem;
			IChange parentItemChange = parentItem.getChange();
			if(parentItemChange == null || (parentItemChange!= null && parentItemChange.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) ){
				bomTable = parentItem.getTable(ItemConstants.TABLE_BOM);
			}else{//It is in change
				bomTable = parentItem.getTable(ItemConstants.TABLE_REDLINEBOM);	
			}
		}
		if(plmChildObject != null){
			try{
				
				IAgileObject agChildObject = SdkHelper.getObjectFromPlmObject(session,context, plmChildObject);
				PlmObject child = null;
				// The "#AUTO_NUMBER" value forces creation even when the lookup found an object,
				// so the server assigns a new number.
				if(agChildObject == null || "#AUTO_NUMBER".equals(plmChildObject.getAttributeValue("number")) )
				child = create(context, session, plmChildObject);
				else
					child = plmChildObject;
				
				String childNumber = relation.getAttributeValue("child-number");
				if(StringHelper.isEmpty(childNumber)){
					childNumber = child.getAttributeValue("number");
					relation.setAttributeValue("child-number", childNumber);
				}
				// Recursion follows the structure: a document child gets its document relations,
				// and a part child gets its own part-part relations.
				if("document".equalsIgnoreCase(plmChildObject.getEntity().getName())){
					new Document().assignDocumentRelations(context, session, plmChildObject, true);
				}else if("part".equalsIgnoreCase(plmChildObject.getEntity().getName())){
					// Passing false keeps nested parts from deleting their existing rows; they
					// only add or update rows.
					assignPartRelations(context, session, plmChildObject, false);
				}
			}catch (PlmException e) {			
				LOGGER.error("The object creation for the ID : " + plmChildObject.getAttributeValue("number"),e);			
				throw e;
			}catch(Exception e){
				LOGGER.error("Error in creating child object "+e.getMessage(),e);
				throw new PlmException("Error in creating child object "+e.getMessage());
			}
		}
		if(bomTable != null && !bomTable.isEmpty()){
			String childDocuNumber = relation.getAttributeValue("child-number");
			Iterator documentStructure = bomTable.iterator();
			while(documentStructure != null && documentStructure.hasNext()){
				IRow element = (IRow)documentStructure.next();
				String attribName = String.valueOf("child-number");
				String strAttribute = context.getTargetAttribute(
						"part-part-relation",attribName);
				// As in the document variant, the child-number mapping must be numeric or new
				// Integer throws.
				if(element.getCell(new Integer(strAttribute)) != null){
					String childNumber = (String)element.getCell(new Integer(strAttribute)).getValue();	
					if (childNumber != null && childNumber.equals(childDocuNumber)) {
						// Already relation exists
						isInBOM = true;
						relationRow = element;
					}
				}				
			}			
		}
		if (null != objAttributes) {
			Iterator attribIter = objAttributes.keySet().iterator();

			while (attribIter.hasNext()) {
				Object key = attribIter.next();
				PlmAttribute attribute = (PlmAttribute) objAttributes.get(key);
				String attribName = String.valueOf(key);
				String strAttribute = context.getTargetAttribute(
						"part-part-relation",attribName);
				relationFieldMap.put(attribName, strAttribute);
				Object targetAttribute = null;
				try {
					targetAttribute = new Integer(strAttribute);
				} catch (NumberFormatException e) {
					// Unlike the document variant, a non-numeric or null mapping is dropped here
					// rather than passed on as a name.
					targetAttribute = null;
				}
				if (null != targetAttribute) {
					if(isInBOM && ItemConstants.ATT_BOM_ITEM_NUMBER.equals(targetAttribute)){
						 continue;
					}
					fields.put(targetAttribute, attribute.getValue());
				}

			}
		}
		// Here a missing row is created even when the field map is empty, which differs from the
		// document variant.
		if (!isInBOM && bomTable != null && !bomTable.isReadOnly()) {
				relationRow = bomTable.createRow(fields);
	     }else if(bomTable != null && bomTable.isReadOnly()){
				throw new PlmException("The BOM table is readonly may be other user has locked it");
		  }
		else if (isInBOM && bomTable != null && !bomTable.isReadOnly()) {
			relationRow.setValues(fields);
		}

	}
	
	/**
	 * Throws if the object is null or is not found on the server; the "number" attribute is used
	 * only in that message. On success it returns the input object unchanged.
	 */
	protected PlmObject delete(final PlmContext context, final IAgileSession session, 
			final PlmObject object) throws APIException, PlmException
	{
		
		if(object == null){
			LOGGER.error("The given object is null");
			throw new PlmException("The given object is null");
		}
		PlmAttribute attribute = object.getAttribute("number");		
		String docNr = attribute.getValue();
		
		IAgileObject agObject = SdkHelper.getObjectFromPlmObject(session,context, object);
		
		if(agObject == null){
			throw new PlmException("The Part for the given identity = "+docNr+" does not exist");
		}
		
		
		IDataObject part = (IDataObject)agObject;
		part.delete();
		return object;
	}
	
	
	/**
	 * Removes every row of the regular BOM, never the redline BOM, whose child-number cell equals
	 * the relation's child-number. The mapping is read for the relation's own entity name.
	 */
	void removeRelation(final PlmContext context, final IAgileSession session, 
			final IDataObject agileObject, final PlmRelation relationPar)
	throws APIException, PlmException{
		String relationEntity = relationPar.getEntity().getName();
		PlmRelation relation = relationPar;		
			
			ITable bomTable = agileObject.getTable(ItemConstants.TABLE_BOM);
			List<IRow> rowsToDelete = new ArrayList<IRow>();
			if (bomTable != null
					&& !bomTable.isEmpty()) {
				String childDocuNumber = relation
						.getAttributeValue("child-number");
				Iterator documentStructure = bomTable.iterator();
				while (documentStructure != null
						&& documentStructure.hasNext()) {
					IRow element = (IRow) documentStructure.next();
					String attribName = String
							.valueOf("child-number");
					String strAttribute = context.getTargetAttribute(
							relationEntity, attribName);
					if(element.getCell(new Integer(strAttribute)) != null){
						String childNumber = (String) element.getCell(
								new Integer(strAttribute)).getValue();
							if (childNumber != null && childNumber.equals(childDocuNumber)) {
								rowsToDelete.add(element);
							}
					}
				}
				// Rows are removed only after the scan, so the iterator never sees the table
				// change while it walks it.
				for(int i=0;i<rowsToDelete.size();i++){
					bomTable.remove(rowsToDelete.get(i));
				}
			}			
				
	}
	
	
	
	/**
	 * Reads the parent's BOM and lets getRelations4Type keep only document-class children,
	 * building part-document-relation objects.
	 */
	Collection findDocumentRelations(final PlmContext context, 
			final IAgileObject agileObject,final PlmObject plmObject) throws APIException, PlmException{
		IAgileSession session = SdkHelper.getSessionFromContext(context);		
		ITable bomTable = ((IDataObject)agileObject).getTable(ItemConstants.TABLE_BOM);		
		return getRelations4Type(context, plmObject, session, bomTable, ItemConstants.CLASS_DOCUMENTS_CLASS
				,"part-document-relation");
	}
	
	/**
	 * Same as findDocumentRelations, but for children of the parts class and the
	 * part-part-relation entity.
	 */
	Collection findPartRelations(final PlmContext context, 
			final IAgileObject agileObject,final PlmObject plmObject) throws APIException, PlmException{
		IAgileSession session = SdkHelper.getSessionFromContext(context);		
		ITable attachments = ((IDataObject)agileObject).getTable(ItemConstants.TABLE_BOM);
		return getRelations4Type(context, plmObject, session, attachments,ItemConstants.CLASS_PARTS_CLASS,
				"part-part-relation");
	}
	
	
	
	
	//Find the relation based on the Plm object relation parameters and the Agile object context
	PlmRelation findDocumentRelation(final PlmContext context, 
			final IAgileObject agileObject,final PlmRelation plmRelation) throws APIException, PlmException{
		// Works on a single relation: getRelation4Type looks in the BOM for the one matching the
		// given relation among document-class rows.
		IAgileSession session = SdkHelper.getSessionFromContext(context);		
		ITable relationsTable = ((IDataObject)agileObject).getTable(ItemConstants.TABLE_BOM);
		return getRelation4Type(context, plmRelation, session, relationsTable,ItemConstants.CLASS_DOCUMENTS_CLASS,
				"part-document-relation");
	}
	
	//Find the relation based on the Plm object relation parameters and the Agile object context
	PlmRelation findPartRelation(final PlmContext context, 
			final IAgileObject agileObject,final PlmRelation plmRelation) throws APIException, PlmException{
		// Part-class counterpart of findDocumentRelation, using the same BOM table and the
		// part-part-relation mappings.
		IAgileSession session = SdkHelper.getSessionFromContext(context);		
		ITable relationsTable = ((IDataObject)agileObject).getTable(ItemConstants.TABLE_BOM);
		return getRelation4Type(context, plmRelation, session, relationsTable, ItemConstants.CLASS_PARTS_CLASS,
				"part-part-relation");
	}
	
	
}
