/*
 * Handles a PLM API request by mapping each request object's entity name, through the connector
 * configuration, to a repository entity and mask, and then creating, updating or deleting one
 * record for that object. execute stores the context and request, and init pulls the repository
 * and configuration from the context. methodHandler then loops over the request objects and stores
 * the current mapped names in fields that createObj, updateObj, deleteObj, getPlmObject and the
 * attribute helpers read. Values flow into a record through the context's target-attribute names
 * and back out through its source-attribute names. All per-request and per-object state sits in
 * instance fields that each call overwrites, so concurrent calls on one instance would share it.
 */
package com.jalvono.plmapi.handler.eci;

import com.jalvono.eci.EciCon;
import com.jalvono.er.Actor;
import com.jalvono.er.Record;
import com.jalvono.er.RecordList;
import com.jalvono.er.axalant.AxalantClass;
import com.jalvono.er.axalant.AxalantEntity;
import com.jalvono.er.axalant.AxalantRepository;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.eci.EciConnectorConfig;
import com.jalvono.plmapi.connector.eci.EciConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.trace.Trace;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a generic entity class. The entity name of each request object
 * selects the mapped Axalant entity and mask.
 * 
 */
public class Entity implements PlmObjectHandler {

   /**
    * Repository that createEntity asks for entities; set by init from the connector context.
    */
   private AxalantRepository rep;
   private EciCon session; // Agile session on which the request is running
   private PlmContext context;// request details.
   private PlmRequest request;// request details.
   /**
    * Entity name of the request object currently being processed; set per object in methodHandler
    * and read by getPlmObject, addProperties and setObjectSourceAttribute.
    */
   private String apiEntityName;
   /**
    * Repository entity name mapped from apiEntityName; createObj, updateObj and deleteObj pass it
    * to createEntity.
    */
   private String axalantEntityName;
   private String axalantMaskName;
   /**
    * Maps API entity names to repository entity and mask names; set by init.
    */
   private EciConnectorConfig configuration;
   
   /**
    * Only the action "create", matched case-insensitively, is dispatched; any other action returns
    * null.
    */
   public PlmResponse execute(PlmContext context, String action, PlmRequest request)
         throws PlmException {
      enter("execute", "context=" + context + ", action=" + action);
      PlmResponse plmRes = null;
      
      // Stored before init because init casts this context, and copyValues reads it later for
      // target-attribute lookups.
      this.context = context;
      this.request = request;
      
      // Must run before dispatch, since methodHandler reads configuration and createEntity reads
      // rep, and both are set only here.
      init();
      
    //check for the operation name
      if ("create".equalsIgnoreCase(action)) {
    	  plmRes =  create(context, request);
      }
      //any other action returns no response
       
      leave("execute", "");
      
      return plmRes;
   }
   
   /**
    * Every call asks the repository for an entity bound to the given mask, so each processed
    * object gets its own entity instance.
    */
   private AxalantEntity createEntity(String entityName, String maskName) {
      return rep.createAxalantEntity(entityName, maskName);
   }
   
   private void init() {
      enter("init", "");
      // The context must be an EciConnectorContext, otherwise this cast throws ClassCastException.
      this.session = ((EciConnectorContext) context).getEciSession();
      this.rep = ((EciConnectorContext) context).getRepository();
      this.configuration =((EciConnectorContext) context).getConnector().getConfiguration();
      leave("init", "");
   }
   
   private PlmResponse create(PlmContext context, PlmRequest plmRequest)
         throws PlmException {

      enter("create", "");
      
      PlmResponse plmResponse = methodHandler(context,plmRequest,"create");
      
      leave("create", "");
      
      return plmResponse;
   }

   /**
    * Works like create but passes "update" to methodHandler; delete below does the same with
    * "delete".
    */
   private PlmResponse update(PlmContext context, PlmRequest plmRequest)
	         throws PlmException {

	      enter("update", "");
	      
	      PlmResponse plmResponse = methodHandler(context,plmRequest,"update");
	      
	      leave("update", "");
	      
	      return plmResponse;
	   }

   private PlmResponse delete(PlmContext context, PlmRequest plmRequest)
	         throws PlmException {

	      enter("delete", "");
	      
	      PlmResponse plmResponse = methodHandler(context,plmRequest,"delete");
	      
	      leave("delete", "");
	      
	      return plmResponse;
	   }

   /**
    * Collects one result object per request object into the data of a helper request, then wraps
    * that data in a response. For example, two request objects yield two result objects in the
    * response, built with status "S" and code "0". If the request data has no object collection,
    * no response is built and null is returned.
    */
   private PlmResponse methodHandler(PlmContext context, PlmRequest plmRequest,String method)
	         throws PlmException {

	    enter("methodHandler", "");
	    
	    // This request copy serves only as a container for the result objects; its data is what
	    // the response is built from.
	    PlmRequest tmpRequest=PlmImplHelper.createRequest(plmRequest,plmRequest.getHeader().getOperationName(),false,false); 
	    PlmResponse plmResponse = null;
   
        PlmData plmRequestData=plmRequest.getData();
        
        PlmData plmResultData=tmpRequest.getData();
        
        Collection plmRequestObjects=plmRequestData.getObjects();
        
        if (null != plmRequestObjects) {
        	Iterator iter=plmRequestObjects.iterator();
        	while (iter.hasNext()) {
        		PlmObject plmRequestObject=(PlmObject)iter.next();
        		apiEntityName=plmRequestObject.getEntity().getName();
        		// Overwritten for each object, so objects of different entity names in one request
        		// each use their own mapping.
        		axalantEntityName=configuration.getAxalantEntityName(apiEntityName);
        		
        		
        		// This throw sits outside the try below, so it propagates unwrapped. Records
        		// written for earlier objects in the loop stay written, and no response is built.
        		if (axalantEntityName == null) {
        			throw new PlmException("No mapping entity mapping found for entity name="+apiEntityName);
        		} 
        		
        		// The mask name is looked up by the same API entity name and may be null; it is
        		// passed to createEntity as is.
        		axalantMaskName=configuration.getMaskName(apiEntityName);
        		
        		try {
        			PlmObject resObj;
        			if (method.equalsIgnoreCase("create")) {
        				resObj=createObj(context, plmRequestObject);	
        			} else if ("update".equalsIgnoreCase(method)) {
        				 resObj=updateObj(context, plmRequestObject);
        			} else if ("delete".equalsIgnoreCase(method)) {
        				 resObj=deleteObj(context, plmRequestObject);
        			} else {
        		      throw new PlmException( "Unsupported method="+method);
        		   }
        			//add object to return data
        			plmResultData.addObject(resObj);
        			

        		} catch (Exception e) {
        	        // The message of the cause is preferred when one exists, so an exception
        	        // wrapping another reports the inner message; the original exception is still
        	        // kept as the cause of the new PlmException.
        	        String message = (null == e.getCause()) ? e.getMessage() : e.getCause().getMessage();
        	        
        	        errMsg("Error while creating the new document. Error is: " +message);
        	        
        	        throw new PlmException(message, e);
        	    }
        	}
        	//Create response according to number of objects manipulated with
        	plmResponse = PlmImplHelper.createResponse(plmRequest, plmResultData, "S",
                    "0", "");
        } 
       
	    leave("methodHandler", "");

	    return plmResponse;
   }
   
    
   /**
    * Copies each request attribute into the record under the field name the context maps it to.
    * Attributes with no mapping are skipped silently. The record must already be locked by the
    * caller, because values are set here and written afterwards.
    */
   void copyValues(PlmObject plmReqObject,Record oRecord,Actor actor,String apiEntityName){
       enter ("copyValues","apiEntityName="+apiEntityName);

   	//iterate through all attributes in request document and copy from PLM API to Agile
       Map objAttributes = plmReqObject.getAttributes(); 
   	
       if (null != objAttributes) {
       
       	Iterator iter=objAttributes.keySet().iterator();
       	
           while(iter.hasNext()) {
               Object key=iter.next();
               // Each map value must be a PlmAttribute, otherwise this cast throws
               // ClassCastException.
               PlmAttribute value=(PlmAttribute)objAttributes.get(key);
               //convert to String
               String attribName=String.valueOf(key);
               //get field name for attribute
               String targetAttribute=context.getTargetAttribute(apiEntityName,attribName);
               //could be that attribute doesn't exists in target
               if (null != targetAttribute) {
               	//copy value to Agile
               	oRecord.setValue(actor,targetAttribute, value.getValue());
               }
           }
       }
       leave("copyValues","apiEntityName="+apiEntityName);
   }
   
   /**
    * Creates a record, locks it, copies the request values into it, writes it and unlocks it; this
    * order keeps every setValue and the write inside the lock. The stored values are then read
    * back into the request object and into a new response object.
    */
   private PlmObject createObj(PlmContext context, PlmObject plmReqObject)
	         throws Exception {

	    enter("create", "");
	    PlmObject plmResponseObject = null;
	    
	    AxalantEntity oEntity= createEntity(axalantEntityName, axalantMaskName);
      
	    // Fixed-id actor that serves as the identity for the lock, the writes and the unlock on
	    // the record.
	    Actor actor = new Actor() {
	          @Override
	          public String getId() {
	             return "AxalantTest";
	          }
	       };
	    
        Record oRecord = oEntity.createRecord(actor);
        
        oRecord.lock(actor,"creation");
        
        //copy values to new record
        copyValues(plmReqObject,oRecord,actor,apiEntityName);
        //save record changes
        oRecord.write(actor);
        
        oRecord.unlock(actor);
        
        trcMsg("Record before write: " + oRecord + "\n" );
        
        // This fills mapped record fields back into the request object itself. getPlmObject then
        // builds a separate object from the same record for the response.
        addProperties(context, oRecord, plmReqObject);

	    plmResponseObject = getPlmObject(context, oEntity, oRecord);
	      
	    leave("create", "");

	    return plmResponseObject;
   }
   
   
   /**
    * Selects the record whose C_ID field equals the request's "cid" attribute and then updates it
    * with the same lock, copy, write and unlock order as createObj. A missing or empty cid, or no
    * match, raises PlmException.
    */
   private PlmObject updateObj(PlmContext context, PlmObject plmReqObject)
	         throws Exception {

	    enter("updateObj", "");
	    PlmObject plmResponseObject = null;
	    
	    AxalantEntity oEntity= createEntity(axalantEntityName, axalantMaskName);
     
	    Actor actor = new Actor() {
	          @Override
	          public String getId() {
	             return "AxalantTest";
	          }
	       };
	    
	   //get cid from request object
	   String selectFieldName="C_ID";
	   String selectFieldValue=plmReqObject.getAttributeValue("cid");
	   
	   if ((null == selectFieldValue) || (selectFieldValue.length() == 0)) {
	       throw new PlmException("No  cid value found to select record");
	   }
	   
	   // When several records match, only the first one is updated.
	   RecordList oRecords=oEntity.getRecordList(selectFieldName, selectFieldValue);
	   
	   if (oRecords.size() == 0) {
		   throw new PlmException("PlmObject not found with id="+selectFieldValue);
	   }
	   
       Record oRecord = oRecords.getRecord(0);
       
       oRecord.lock(actor,"update");
       
       //copy values to the record
       copyValues(plmReqObject,oRecord,actor,apiEntityName);
       //save record changes
       oRecord.write(actor);
       oRecord.unlock(actor);
       
       trcMsg("Record before write: " + oRecord + "\n" );
      
       addProperties(context, oRecord, plmReqObject);

	   plmResponseObject = getPlmObject(context, oEntity, oRecord);
	      
	   leave("updateObj", "");

	   return plmResponseObject;
  }
   
   /**
    * Selects the record by C_ID in the same way as updateObj, deletes it while it is locked, and
    * then builds the response from the fields still readable on that record object.
    */
   private PlmObject deleteObj(PlmContext context, PlmObject plmReqObject)
	         throws Exception {

	    enter("delete", "");
	    PlmObject plmResponseObject = null;
	    
	    AxalantEntity oEntity= createEntity(axalantEntityName, axalantMaskName);
   
	    Actor actor = new Actor() {
	          @Override
	          public String getId() {
	             return "AxalantTest";
	          }
	       };
	    
	   //get cid from request object
	   String selectFieldName="C_ID";
	   String selectFieldValue=plmReqObject.getAttributeValue("cid");
	   
	   if ((null == selectFieldValue) || (selectFieldValue.length() == 0)) {
	       throw new PlmException("No  cid value found to select record");
	   }
	   
	   RecordList oRecords=oEntity.getRecordList(selectFieldName, selectFieldValue);
	   
	   if (oRecords.size() == 0) {
		   throw new PlmException("PlmObject not found with id="+selectFieldValue);
	   }
	   
       Record oRecord = oRecords.getRecord(0);
       
       oRecord.lock(actor,"delete");
       
       // Unlike setValue and write, delete takes no actor argument.
       oRecord.delete();
       
       oRecord.unlock(actor);
       
 
       addProperties(context, oRecord, plmReqObject);

	   plmResponseObject = getPlmObject(context, oEntity, oRecord);
	   
	   leave("delete", "");

	   return plmResponseObject;
  }
   
   /**
    * Builds a new object of the current API entity type and fills it from the record through
    * addProperties. Any failure is wrapped in a PlmException that carries the cause's message when
    * one exists.
    */
   private PlmObject getPlmObject(PlmContext context,
         AxalantClass axalantClass, Record record) throws PlmException {

      try {
         // Create PlmObject instance from PLM Factory
     	 PlmObject plmResultObject = PlmFactory.createObject(apiEntityName);

         // Then call addProperties method
         addProperties(context, record, plmResultObject);
         return plmResultObject;
      } catch (Exception e) {
         String errMessage = (null == e.getCause()) ? e.getMessage() : e
               .getCause().getMessage();
             throw new PlmException(
                    "Could not create representation of Agile object. Error is: "
                          + errMessage, e);
      }
   }
   
   /**
    * Walks every field name of the record and copies the string value of each field that has a
    * source-attribute mapping for the current API entity. Unmapped fields are left out of the
    * object.
    */
   private void addProperties(PlmContext context, Record record,
         PlmObject object) throws PlmException {

      enter("addProperties", "");

      // It might be better to create new map from fields returned by
      // getAttributeNames to create best alignment for target attribute names
      // i.e. will be able to filter out extra fields which are not
      // specified in a mapping file ?
      Iterator is = record.getAttributeNames();

      while (is.hasNext()) {
         String attName = (String) is.next();
         String sourceAttribute = context.getSourceAttribute(apiEntityName,
               attName);

         // If source attribute is found then...
         if (sourceAttribute != null) {
            String strValue = record.getString(attName);
            // Then call setObjectSourceAttribute
            setObjectSourceAttribute(context, object, attName, strValue);
         }

      }
      leave("addProperties", "");
   }
   
   
   /**
    * The parameter holds a record field name, and the source-attribute lookup from addProperties
    * is repeated here with the same arguments before the value is set.
    */
   private void setObjectSourceAttribute(PlmContext context, PlmObject object,
         String targetAttribute, String value) throws PlmException {

      String attribute = context.getSourceAttribute(apiEntityName, targetAttribute);

      // If source attribute found then...
      if (null != attribute) {
         // Call setAttributeValue on PlmObject set with attribute and value
         object.setAttributeValue(attribute, value);
      }

   }

   /**
    * These trace helpers pass this instance as the source of each message.
    */
   protected void errMsg(String sMsg) {
      Trace.errMsg(this, sMsg);
   }

   protected void dbgMsg(String sMsg) {
      Trace.dbgMsg(this, sMsg);
   }

   protected void trcMsg(String sMsg) {
      Trace.trcMsg(this, sMsg);
   }

   protected void enter(String sMethod, String sParams) {
      Trace.enter(this, sMethod, sParams);
   }

   protected void leave(String sMethod, String sMsg) {
      Trace.leave(this, sMethod, sMsg);
   }

   protected void leave(String sMethod, Exception e) {
      Trace.leave(this, sMethod, e);
   }
}
