package com.jalvono.plmapi.handler.eci;

import com.jalvono.eci.EciCon;
import com.jalvono.er.Actor;
import com.jalvono.er.Record;
import com.jalvono.er.axalant.AxalantClass;
import com.jalvono.er.axalant.AxalantRepository;
import com.jalvono.er.axalant.AxalantType;
import com.jalvono.er.axalant.MetaEntity;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.eci.EciConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the API Handler for Documents
 * <p>
 * Handles a request to create a new Document
 * <p>
 * Maps any attributes provided in the {@link com.jalvono.plmapi.api.PlmObject} 
 * to the Agile document
 * 
 */

public class  Document implements PlmObjectHandler
{
	/**
	 * These fields are overwritten by every execute call, and create reads rep and context from
	 * them, so one instance serves one request at a time.
	 */
	AxalantRepository rep = null;
	EciCon session = null;
	PlmContext context = null;
	PlmRequest request = null;
	/**
	 * The component type of Document[] is Document.class.
	 */
	private static final Logger LOGGER = Trace.getLogger(Document[].class.getComponentType());
	protected final static String OBJECT_NAME = "document";
	
	/**
	 * Executes the Action and return a response. It can execute any operation on the system 
	 * and returns the operation status to the caller. 
	 * 
	 * @param oCxt
	 * Contains the session information that will be used by the executing agent 
	 * 
	 * @param action
	 * The name of the operation that must be used to get the result
	 * 
	 * @param oRequest
	 * The actual request
	 * 
	 * @return
	 * Response object containing the success or failure status and the data
	 * 
 	 * @throws PlmException
 	 * Generic exception that can be used by the caller to take appropriate action
	 */
	public PlmResponse execute(PlmContext oCxt, String action, PlmRequest oRequest) throws PlmException 
	{
		enter("execute", "context=" + oCxt + ", action=" + action);

		this.context = oCxt;
		this.request = oRequest;
     
		PlmResponse plmRes = null;
		
		// init must run before create, which needs the repository built from this call's session.
		init();
		
		// Only "create", in any letter case, is handled. Any other action returns null.
		if ("create".equalsIgnoreCase(action))
		{
			plmRes = create(oCxt, oRequest);
		}
		leave("execute", "");
		return plmRes;
	}

	/**
	 * Initializes an ECI session so it's functionality can be used.
	 */
	private void init()
	{
		enter("init", "");
		
		session = null;
		// The context must be an EciConnectorContext. Any other context fails here with a
		// ClassCastException.
		session = ((EciConnectorContext)context).getEciSession();
		
		rep = AxalantRepository.createRepository(session);
		
		leave("init", "");
	}

    /**
     * Creates Agile Document objects for all API PlmObjects of a request
     * 
     * @param context
     * Contains the session information that will be used by the executing agent 
     * 
     * @param plmRequest
     * The API request object
     *  
     * @return
     * API Response object containing the Agile Documents created
     *      
     */
	private PlmResponse create(PlmContext context, PlmRequest plmRequest)
			throws PlmException {

		enter("create", "");

		// The result request takes the operation name of the incoming one. Its data container
		// collects one created object per request object.
		PlmRequest tmpRequest = PlmImplHelper.createRequest(plmRequest, plmRequest.getHeader()
				.getOperationName(), false, false);
		PlmData plmRequestData = plmRequest.getData();
		PlmData plmResultData = tmpRequest.getData();
		Collection plmRequestObjects = plmRequestData.getObjects();
		PlmResponse plmResponse = null;

		// A null object collection still gives a success response, with no objects in it. The
		// first failing object throws and ends the loop, and documents already written are not
		// undone here.
		if (null != plmRequestObjects) {
			Iterator iter = plmRequestObjects.iterator();
			while (iter.hasNext()) {
				PlmObject plmRequestObject = (PlmObject) iter.next();
				plmResultData.addObject(create(context, plmRequestObject));
			}
		}

		// The "S" status with code "0" is only reached when every object was created, because any
		// failure throws before this point.
		plmResponse = PlmImplHelper.createResponse(plmRequest, plmResultData, "S", "0", "");
		
		leave("create", "");
		return plmResponse;

	}

    /**
     * Creates an Agile Document object from an API PlmObject
     * 
     * @param context
     * Contains the session information that will be used by the executing agent 
     * 
     * @param plmReqObject
     * The API request object
     * 
     * @return
     * API object representation of the created document
     *      
     */
	private PlmObject create(PlmContext context, PlmObject plmReqObject)
			throws PlmException {

		enter("create", "");

	    PlmObject plmResponseObject = null;

		Record oRecord = null;

		try
		{
			/** 
			 * The higher level MetaEntity "EDB-DOCUMENT" and the lower level
			 * MetaEntity "EDB-DOC-CFR" describe the document type to create.
			 */
    		MetaEntity oMetaEntity = rep.createMetaEntity("EDB-DOCUMENT", "EDB-DOC-CFR");

    		// The document type is fixed, so every request object creates the same kind of
    		// document whatever its attributes.
    		AxalantType metaType =  rep.createAxalantType(oMetaEntity, "3D_MODEL", "EDB-DOC-DRW-TFR");
    		
    		/**
    		 * Create the Agile entityRecord, create the Entity in Agile and persist it.
    		 */
			oRecord = metaType.createEntityRecord();

			// Create an actor.
			Actor actor = new Actor() {
				public String getId() {
					return "AxalantTest";
				}
			};

			// The record stays locked from here until the write, and the same actor must be passed
			// to lock, setValue, write and unlock.
			oRecord.lock(actor, "creation");

			Map objAttributes = plmReqObject.getAttributes();
			
			/**
			 * Set all the attributes sent by the PlmObject, map to the corresponding Agile
			 * attributes and set values for Agile object.
			 */
			if (null != objAttributes) 
			{
				Iterator iter = objAttributes.keySet().iterator();	
				while (iter.hasNext()) 
				{
					Object key = iter.next();
					PlmAttribute value = (PlmAttribute) objAttributes.get(key);
					
					String attribName = String.valueOf(key);
					String targetAttribute = context.getTargetAttribute(
							OBJECT_NAME, attribName);
					
					// Attributes with no target mapping for "document" are skipped without an
					// error.
					if (null != targetAttribute)
					{
			   	        // Set an attribute.
   				        oRecord.setValue(actor, targetAttribute, value.getValue());
					}
				}
			}
			
			// Save the record.
			oRecord.write(actor);
			oRecord.unlock(actor);

			trcMsg("Record before write: " + oRecord + "\n");
			
			// Mapped values are first copied from the written record back into the request object.
			// The response object is then built from the record in the same way.
			addProperties(context, oRecord, plmReqObject);
			plmResponseObject = (PlmObject) getPlmObject(context, metaType, oRecord);		

		}
		catch (Exception e)
		{
			// The cause's message is preferred when there is one, so the caller sees the
			// underlying error rather than the wrapper's.
			String message = null == e.getCause() ? e.getMessage() : e
					.getCause().getMessage();
			errMsg("Error while creating the new document. Error is: " + message);
			throw new PlmException(message, e);
		}
		
		leave("create", "");
		return plmResponseObject;
	}

    /**
     * Creates an API PlmObject from an Agile AxalantClass object
     * 
     * @param axalantClass
     * The Agile object
     *  
     * @return
     * API PlmObject
     *      
     */	
	private PlmObject getPlmObject(PlmContext cxt, AxalantClass axalantClass,
			Record record) throws PlmException {

		PlmObject plmResultObject = null;
		try {
			// The response object is always of type "document", whatever the request object's
			// entity was.
			plmResultObject = PlmFactory.createObject(OBJECT_NAME);
			addProperties(cxt,record, plmResultObject);

		} catch (Exception e) {
			String errMessage = null == e.getCause() ? e.getMessage() : e
					.getCause().getMessage();
			throw new PlmException("Could not create representation of Agile object. Error is: " + errMessage, e);
		}
		
		return plmResultObject;
	}

    /**
     * Sets the value of attributes set by the Agile system in the PlmObject
     * 
     * @param cxt
     * Context
     * 
     * @param record
     * Agile record
     * 
     * @param plmObject
     * API Response object
     *      
     */	
	private void addProperties(PlmContext cxt, Record record, PlmObject plmObject) throws PlmException {
		
        enter("addProperties", "");
        
        // Only record attributes that have a source mapping for "document" are copied, and each is
        // read as a string.
        for (Iterator is = record.getAttributeNames(); is.hasNext();) {
            String attName = (String) is.next();
            String sourceAttribute = cxt.getSourceAttribute(OBJECT_NAME, attName);
            if (sourceAttribute != null)
            {
                String strValue = record.getString(attName);
                setObjectSourceAttribute(cxt, plmObject, attName, strValue);
            }
        }
        leave("addProperties", "");
	}

   /**
    * The record attribute name is mapped to its API attribute name here, and unmapped names leave
    * the object unchanged.
    */
   private void setObjectSourceAttribute(PlmContext cxt, PlmObject object,
            String targetAttribute, String value) throws PlmException {
        String attribute = cxt.getSourceAttribute(OBJECT_NAME, targetAttribute);
        if (null != attribute) {
            object.setAttributeValue(attribute, value);
        }
    }	
	
	protected void errMsg(String sMsg)
	{
		Trace.errMsg(this, sMsg);
	}
	protected void dbgMsg(String sMsg)
	{
		Trace.dbgMsg(this, sMsg);
	}
	protected void trcMsg(String sMsg)
	{
		Trace.trcMsg(this, sMsg);
	}
	protected void enter(String sMethod, String sParams)
	{
		Trace.enter(this, sMethod, sParams);
	}
	protected void leave(String sMethod, String sMsg)
	{
		Trace.leave(this, sMethod, sMsg);
	}
	protected void leave(String sMethod, Exception oEx)
	{
		Trace.leave(this, sMethod, oEx);
	}
}
