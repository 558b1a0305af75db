/*
 * Connects file-folder objects from the native PLM SDK to the connector's PlmObject model. Every
 * lookup goes through getObjectFromPlmObject. It resolves the native object through the parent
 * service, requires an IFileFolder, and switches the folder to the version named in the PlmObject.
 * The property, structure, check-out, approval and attachment methods then read the folder's title
 * block, page tables, files table and references or relationships table, and copy those rows into
 * PlmObjects and PlmRelations. getFile downloads one named attachment of a folder found by a
 * title-block field and keeps it in static maps that all instances share, keyed by value plus file
 * name and tagged with the folder version it was read from.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttachmentFile;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.IUser;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.SdkConnectorTableMapping;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.PlmServerFile;
import com.jalvono.plmapi.ext.impl.PlmServerFileImpl;
import com.jalvono.plmapi.util.BlowFishEncrypter;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.xml.XmlException;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class FilefolderService extends DataObjectService
{
	/**
	 * These are the action strings approveReject accepts. Any other action string leaves the
	 * folder untouched and returns a response with no error status.
	 */
	public static final String ACTION_APPROVE  = "approve";
	public static final String ACTION_REJECT   = "reject";
    /**
     * Cache of downloaded attachments, keyed by the folder field value followed directly by the
     * file name. For example, value FF-7 and file a.xml give the key FF-7a.xml. Writes to it and
     * the fast-path lookup in getFile synchronize on this map itself.
     */
    private static final HashMap<String, PlmServerFile>	sFileCacheMap	= new HashMap<String, PlmServerFile>();
    /**
     * Holds the folder version each cached attachment was read from, under the same keys as
     * sFileCacheMap. getFile writes both maps in the same synchronized block.
     */
    private static final HashMap<String, Integer>	  sCacheFileVersionMap = new HashMap<String, Integer>();
    /**
     * Holds one lock object per cache key, created the first time that key is requested and never
     * removed in the shown code. Concurrent downloads of the same attachment run one after
     * another, while different keys can be fetched in parallel.
     */
    private static final HashMap<String, Integer> sFFAccessSynchronizerMap	= new HashMap<String, Integer>();

	/**
	 * Returns the file-folder base class id, the class this service works with.
	 */
	public Integer getBaseClassId() 
	{
		return FileFolderConstants.CLASS_FILE_FOLDER_BASE_CLASS;
	}
	
	/**
	 * The title-block number is the attribute that identifies a file folder;
	 * createBasicClonedObject copies the same attribute.
	 */
	public Integer getNumberFieldId()
	{
		return FileFolderConstants.ATT_TITLE_BLOCK_NUMBER;
	}

	/**
	 * Constructor
	 * 
	 * @param callerClass
	 */
	public FilefolderService (Class callerClass) 
	{
		super(callerClass);
	}	

	/**
	 * Fills plmObject from a resolved file folder. It copies the class id and name as source
	 * attributes, the current version, several privilege flags as internal options, the single row
	 * of each of the title-block, page-two and page-three tables, and the configured relations.
	 * Throws PlmException when dataObject is not a file folder. Each privilege flag is stored as
	 * the string true or false.
	 */
	public void addObjectProperties(PlmContext context, IAgileSession session, IDataObject dataObject, PlmObject plmObject, String entity) throws APIException, PlmException {
		// first make sure it is realy a file-folder obj.
		if (!isFileFolder(dataObject)) 
		{
			throw new PlmException ("Object is not a FileFolder");
		}
		 
		
		IAgileClass cls = dataObject.getAgileClass();
        IUser user = session.getCurrentUser();
        // The privilege codes here and below are passed to hasPrivilege unchanged, and each result
        // is stored under the option named next to it.
        boolean isPending = user.hasPrivilege (17, dataObject);
     	setObjectSourceAttribute(context, plmObject, cls.getName(), "class-id", cls.getId().toString());		
		setObjectSourceAttribute(context, plmObject, cls.getName(), "class-name", cls.getName());
     	setObjectOption(plmObject, "internal.is-pending", String.valueOf(isPending));
		
     	
     	// This is the folder's current version, which getObjectFromPlmObject may already have
     	// switched to the version requested in the PlmObject.
     	String version =  ((IFileFolder)dataObject).getCurrentVersion().toString();
		String sourceAttribute = context.getSourceAttribute(plmObject.getEntity().getName(), FileFolderConstants.ATT_TITLE_BLOCK_VERSION.toString());
		setObjectAttribute(plmObject, sourceAttribute, version);
				
		
		boolean sendPriv = session.getCurrentUser().hasPrivilege(15, dataObject);
		setObjectOption(plmObject, "internal.has-send-privilege", String.valueOf(sendPriv));

		
     	boolean commentPriv = user.hasPrivilege (2, dataObject);
     	plmObject.setOptionValue("internal.has-comment-privilege", String.valueOf(commentPriv));

     	boolean approveRejectPriv = user.hasPrivilege (38, dataObject);
     	plmObject.setOptionValue("internal.has-approval-privilege", String.valueOf(approveRejectPriv));
		
		// copy the data of the single-row tables directly into the plmObject
		
		getLogger().debug("getProperties : getValues : TitleBlock");
		ITable table = dataObject.getTable(FileFolderConstants.TABLE_TITLEBLOCK);
        Iterator iter = table.iterator();
        // Only the first row is read. Under the java.util.Iterator contract, next() on a table
        // with no rows throws NoSuchElementException.
        IRow row = (IRow) iter.next(); // should be only one !?!
        addPropertiesFromSdkRowToPlmChild(context, row, plmObject, entity, cls.getName());
        
		getLogger().debug("getProperties : getValues : PageTwo");
        table = dataObject.getTable(FileFolderConstants.TABLE_PAGETWO);
        iter = table.iterator();
        row = (IRow) iter.next(); // should be only one !?!
        addPropertiesFromSdkRowToPlmChild(context, row, plmObject, entity, cls.getName());        
        
		getLogger().debug("getProperties : getValues : PageThree");
        table = dataObject.getTable(FileFolderConstants.TABLE_PAGETHREE);
        iter = table.iterator();
        row = (IRow) iter.next(); // only one.
        addPropertiesFromSdkRowToPlmChild(context, row, plmObject, entity, cls.getName());
        
        
		// Add any object relations
		addConfiguredObjectRelations(context, session, /*response*/ null , plmObject, dataObject);        
	}

	
	/**
	 * Returns the entity for the given table and subclass; rows of the files table always map to "file".
	 */
	public String getEntityForSubclass(PlmContext context, Integer tableId, String subclass) 
	{
		String result = super.getEntityForSubclass(context, tableId, subclass);
		
		if (FileFolderConstants.TABLE_FILES.equals(tableId))
		{
			// there is only one Entity for the specified Table ID, so no need
			// to look which child is connected to this table 
			result = "file";
		}
		
		return result;
	}
	
	
	/**
	 * Applies mode only when it changes something: CHECKOUT on a folder that is not checked out,
	 * and CHECKIN or CANCELCHECKOUT on one that is. Any other mode string, or a redundant request,
	 * changes nothing. When no object is found, object is returned as it came in.
	 */
	private PlmObject toggleCheckOutStatusFileFolder(PlmContext context, IAgileSession session, PlmObject object, String mode) throws PlmException, APIException
	{
		IDataObject dataObject = getObjectFromPlmObject(context, object);
		
		if (dataObject instanceof IFileFolder)
		{
			IFileFolder fileFolder = (IFileFolder)dataObject;
			
			if (null != dataObject)
			{
				// The three checks are separate ifs, but any one mode string can match at most one
				// of them.
				if ("CHECKOUT".equals(mode) && !fileFolder.isCheckedOut())
				{
					fileFolder.checkOutEx();
				}
				
				if ("CHECKIN".equals(mode) && fileFolder.isCheckedOut())
				{
					fileFolder.checkIn();
				}
				
				if ("CANCELCHECKOUT".equals(mode) && fileFolder.isCheckedOut())
				{
					fileFolder.cancelCheckout();
				}
				
				// now update the attributes in the PlmObject
				ITable table = fileFolder.getTable(FileFolderConstants.TABLE_TITLEBLOCK);
		        // Re-reads the title-block row after the SDK call, so the check-out state the call
		        // produced is copied back into object.
		        IRow row = (IRow) table.iterator().next();
		        addPropertiesFromSdkRowToPlmChild(context, row, object, object.getEntity().getName(), fileFolder.getAgileClass().getName());
			}
		}

		return object;
	}
	
	
	/**
	 * getCompeleteStructure for the object 
	 * @param session
	 * @param plmObject
	 * @return
	 * @throws APIException
	 * @throws PlmException
	 */
	protected PlmObject getCompeleteStructureHelper(PlmContext context, IAgileSession session, PlmObject plmObject) throws PlmException, APIException 
	{
		// Rebuilds the object only when its entity name, or the class mapped to that entity, is
		// filefolder. The clone first carries only number and version, and addObjectProperties
		// then refills it from the native folder. Any other object is returned unchanged.
		if ("filefolder".equals(plmObject.getEntity().getName()) || "filefolder".equals(getClassForEntity(context, plmObject.getEntity().getName())))
		{
			// only use this if the client has added the filefolder entity 
			// or if the client has a class with this name 
			PlmObject basicObj = createBasicClonedObject(context, plmObject);
			// getObjectFromPlmObject receives the clone, so the version copied into the clone
			// decides which folder version is read.
			addObjectProperties(context, session, getObjectFromPlmObject(context, basicObj), basicObj, basicObj.getEntity().getClassName());
			return basicObj;
		}
		
		
		// fallback
		return plmObject;
	}
	
	
	
	/**
	 * Create a PlmObject that has only the basic identifying information of the source object
	 * @param source
	 * @return
	 * @throws PlmException 
	 */
	public PlmObject createBasicClonedObject(PlmContext context, PlmObject source) throws PlmException
	{
		// handles the easy, default case
		
		String objectNumber = getObjectSourceAttribute(context, source, null, FileFolderConstants.ATT_TITLE_BLOCK_NUMBER.toString(), source.getEntity().getName(), getLogger());
		// Number and version are read through the source entity's attribute mapping before any
		// lookup, so they are kept even if the lookup below fails.
		String objectVersion = getObjectSourceAttribute(context, source, null, FileFolderConstants.ATT_TITLE_BLOCK_VERSION.toString(), source.getEntity().getName(), getLogger());
		
		String entityName = source.getEntity().getName();
		
		// ok, let see if we get something more specific
		try
		{
			// The entity name is narrowed to the one mapped for the folder's subclass. An
			// APIException during this lookup is swallowed and the source entity name is kept. A
			// PlmException, such as the one raised for a non-folder object, still propagates.
			IDataObject ff = getObjectFromPlmObject(context, source);
			if (null != ff)
			{
				String subclass = ff.getAgileClass().getName();
				if (!StringHelper.isEmpty(subclass))
					entityName = getEntityForSubclass(context, subclass);
			}
		}
		catch (APIException ignored){}
		
		
		// string it together
		PlmObject result = PlmFactory.createObject(entityName);
		// Only number and version are copied. Options, other attributes and relations of source
		// are not carried over.
		setObjectSourceAttribute(context, result, null, FileFolderConstants.ATT_TITLE_BLOCK_NUMBER.toString(), objectNumber);
		setObjectSourceAttribute(context, result, null, FileFolderConstants.ATT_TITLE_BLOCK_VERSION.toString(), objectVersion);		
		
		return result;
		
	}	
	
	/**
	 * Return the native SDK object for the given ID
	 * @throws PlmException If the object could not be found or is not an instance of the required class
	 */
	public IDataObject getObjectFromPlmObject(PlmContext context, PlmObject object) throws APIException, PlmException
	{
		IDataObject dataObject = super.getObjectFromPlmObject(context, object);
		if (null != dataObject && dataObject instanceof IFileFolder)
		{
			IFileFolder fFolder = (IFileFolder)dataObject;
			
			// The requested version comes from the attribute named version. When that attribute is
			// absent, the folder keeps the version the SDK loaded.
			String version = getAttributeValue(object, "version");
			
			if (null != version)
			{
				try
				{
					// The version text is parsed as a float and truncated, so 3, 3.0 and 3.7 all
					// select version 3. A parse or SDK failure falls back to the first entry of
					// getVersions(), the same entry getFile stores as latestVersion.
					Integer ffVersion = new Integer(new Float(version).intValue());
					fFolder.setCurrentVersion(ffVersion);
				} 
				catch (Exception ex)
				{
					fFolder.setCurrentVersion(fFolder.getVersions()[0]);
				}
			}
			return fFolder;
		}
		else if (null != dataObject)
		{
			// we should throw an exception, as we found a object, but it is not an IFileFolder
			throw new PlmException("Object found is not an IFileFolder.");
		}
		
		// not an error, just not found
		return null;
	}
		
	
	
	
	
	/**
	 * Add transfer objects for the object relationship to the current item - adds PlmRelations, PlmObjects
	 * @param response
	 * @param context
	 * @param dataObject
	 * @param plmObject
	 * @param objects
	 */
	protected void addObjectRelationships(PlmResponse response, PlmContext context, IDataObject dataObject, PlmObject plmObject, Stack objects, int revisionResolution, boolean recursive, boolean  includeAllRelations) throws APIException, PlmException, XmlException 
	{
		// Works in two stages. With includeAllRelations, each row of the files table becomes a
		// file PlmObject linked through a document-file-relation. Then, for any folder, each row
		// of the references or relationships table becomes a relation to an object whose entity is
		// mapped from the referent's subclass. When recursive is set, those related objects are
		// pushed onto objects with their number and class id filled in.
		boolean isFF = isFileFolder(dataObject);
		
		if (includeAllRelations && isFF) 
		{
			IFileFolder fileFolder = (IFileFolder)dataObject;
			ITable filesTable = fileFolder.getTable(FileFolderConstants.TABLE_FILES);
			Iterator iter = filesTable.iterator();
			
			if (iter.hasNext())
			{
				// Check-out user and date are read once per folder and copied onto every file row.
				// A null or empty user writes no check-out data at all, and a null date becomes an
				// empty string.
				Object checkoutUser = fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER);
				Object checkoutDate = fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE);
		        while (iter.hasNext()) 
		        {
		            IRow fileRow = (IRow) iter.next();
		            
		            PlmObject file = PlmFactory.createObject("file");
	            	PlmRelation fileRelation = plmObject.createRelation("document-file-relation", file);
	            	addPropertiesFromSdkRowToPlmChild(context, fileRow, fileRelation, fileRelation.getEntity().getName(), null);  
	            	// cad-last-view-date comes from getTimestamp for this row and replaces any
	            	// value copied from the row's own columns just above.
	            	setObjectAttribute(fileRelation, "cad-last-view-date", getTimestamp(context, dataObject, fileRow));
	            	
	            	if (null != checkoutUser && !"".equals(checkoutUser.toString()))
	            	{
	            		setObjectSourceAttribute(context, file, null, FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER.toString(), checkoutUser.toString());
	            		setObjectOption(plmObject, "internal.check-out-user", checkoutUser.toString());
		            	setObjectSourceAttribute(context, file, null, FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE.toString(), (null == checkoutDate?"":checkoutDate.toString()));
	            		setObjectOption(plmObject, "internal.check-out-date", (null == checkoutDate?"":checkoutDate.toString()));
	            	}
		            IDataObject referent = null;
		            // A row whose referent cannot be fetched is still reported;
		            // populateFileBasicAttributes then receives null.
		            try { referent = fileRow.getReferent();}catch (Exception ex) {referent = null;}
		            populateFileBasicAttributes(fileRow,file,referent); 
		        }
			}
		}
		
		// add "related items" - the Reference/Relations tables of the FileFolder object
		getLogger().debug("getStructure: load Reference(A9.2.1)/Relations(A9.2.2) table");
		ITable referenceTable = null;
		Integer classId = FileFolderConstants.CLASS_FILE_FOLDERS_CLASS;
		if (isFF)
		{
			// The table id is found by reflection. When neither constant exists, the id is 0 and
			// an error status has already been added to response.
			Integer tableId = getFileFolderReferenceTableId(response, plmObject);
			referenceTable = ((IFileFolder)dataObject).getTable(tableId);
			
			getLogger().debug("getStructure: Reference");
			Iterator iter = null;
			if (referenceTable != null)
			{
				iter = referenceTable.iterator();
	
				while (iter.hasNext()) 
				{
					getLogger().debug("getStructure: get Reference entry data");
					IRow referenceRow = (IRow) iter.next();

		            // Unlike the files rows above, a failure to fetch the referent here is not
		            // caught and propagates as APIException.
		            IDataObject child = referenceRow.getReferent();
					Map rowValues = referenceRow.getValues();
	            		            
		            PlmObject component = PlmFactory.createObject(getEntityForSubclass(context, child.getAgileClass().getName()));
		            // The relation entity depends on the table id and on both entity names, so
		            // references to different target entities can map to different relation
		            // entities.
		            String relationEntity = getRelationName(context, tableId, plmObject.getEntity().getName(), component.getEntity().getName());
	            	PlmRelation relation = plmObject.createRelation(relationEntity, component);		            
	            	addPropertiesFromSdkRowToPlmChild(context, referenceRow, relation, relationEntity, null); 
		            
		            Object componentNumber = null;
		    		getLogger().debug("getStructure: get reference entry data loaded");
		            if (recursive)
		            {
			            // The number is taken from the row's value map, using the attribute id
			            // found by reflection as the key. If no value is stored under that id,
			            // String.valueOf below writes the text null.
			            componentNumber = rowValues.get(getFileFolderReferenceNumberId(response, plmObject)); // assume the reference number attribute only exists if the table exists 		            
			            classId = FileFolderConstants.CLASS_FILE_FOLDERS_CLASS;
			            String componentEntity = component.getEntity().getName();
						// class-id is always set to the file-folders class id, whatever the
						// referent's own class is. The number goes into the attribute that the
						// component's entity maps to the item title-block number.
						component.setAttributeValue("class-id", classId.toString());
		    			component.setAttributeValue(context.getSourceAttribute(componentEntity, ItemConstants.ATT_TITLE_BLOCK_NUMBER.toString()), String.valueOf(componentNumber));		    	            			
		    			// Pushed components are not expanded here; they stay on the stack for the
		    			// caller.
		    			objects.push(component);		    			 
		            }		            
		        }
			}
		}
	}
	
	
	/**
	 * Looks up the attribute id of the reference number in the references or relationships table
	 */
	public Integer getFileFolderReferenceNumberId(PlmResponse response, PlmChild object)
	{
		// Tries the constant ATT_REFERENCES_NUMBER first, then ATT_RELATIONSHIPS_RELATED_TO, so it
		// works with whichever one FileFolderConstants declares. If neither is found, or the class
		// itself is not found, it returns 0 and adds an error status to response.
		Integer result = new Integer(0);
		
		try {
			Class commonConstants = ClassHelper.forName("com.jalvono.api.FileFolderConstants");
			try {
				// either references or relationships, depending on which constant the SDK declares
				Field tableIdField = commonConstants.getDeclaredField("ATT_REFERENCES_NUMBER");
				// The field is static, so get is called with a null instance.
				result = (Integer)tableIdField.get(null);
			} 
			catch (Exception e) 
			{
				// figure out some other way to map the relationship type
				try {
					Field tableIdField = commonConstants.getDeclaredField("ATT_RELATIONSHIPS_RELATED_TO");
					result = (Integer)tableIdField.get(null);
				} 
				catch (Exception ex) 
				{
					String msg = "Could not locate a constant to represent either the references or relationships table in FileFoldersConstants";
					PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, "PLMAPI", PlmException.class.getName(), null, null);
					result = new Integer(0);
				}				
			}
		} 
		catch (ClassNotFoundException ex) 
		{
			String msg = "Could not find ChangeConstants class to retrieve references table id";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, "PLMAPI", PlmException.class.getName(), null, null);
		}
		
		return result;
	}
	
	/**
	 * Looks up the id of the references or relationships table
	 */
	public Integer getFileFolderReferenceTableId(PlmResponse response, PlmChild object)
	{
		// Performs the same reflective lookup as getFileFolderReferenceNumberId, but for
		// TABLE_REFERENCES and then TABLE_RELATIONSHIPS. A result of 0 marks failure, and
		// addObjectRelationships then asks the folder for table 0.
		Integer result =  new Integer(0);
		
		try {
			Class commonConstants = ClassHelper.forName("com.jalvono.api.FileFolderConstants");
			try {
				// either references or relationships, depending on which constant the SDK declares
				Field tableIdField = commonConstants.getDeclaredField("TABLE_REFERENCES");
				result = (Integer)tableIdField.get(null);
			} 
			catch (Exception e) 
			{
				// figure out some other way to map the relationship type
				try {
					Field tableIdField = commonConstants.getDeclaredField("TABLE_RELATIONSHIPS");
					result = (Integer)tableIdField.get(null);
				} 
				catch (Exception ex) 
				{
					String msg = "Could not locate a constant to represent either the references or relationships table in FileFoldersConstants";
					PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, "PLMAPI", PlmException.class.getName(), null, null);
					result = new Integer(0);
				}				
			}
		} 
		catch (ClassNotFoundException ex) 
		{
			String msg = "Could not find ChangeConstants class to retrieve references table id";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, "PLMAPI", PlmException.class.getName(), null, null);
		}
		
		return result;
	}
	


	/**
	 * @param ctx
	 * @param request
	 * @param action
	 * @return
	 */
	public PlmResponse approveReject(PlmContext ctx, PlmRequest request, String action)
	{
		// Approves or rejects the first object in the request. It passes the users listed in the
		// users-ids header parameter, the decrypted approve-reject-password parameter and an
		// optional comment. Every failure is recorded as an error status on the returned response
		// rather than thrown, including a missing object, missing user ids, or an APIException or
		// PlmException.
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = getSession(ctx);

		PlmObject object = null;
		
		if (null != request.getData().getObjects() && request.getData().getObjects().size() > 0)
		{
			// Only the first object is used; any further objects in the request are ignored.
			object = (PlmObject)request.getData().getObjects().iterator().next();
		}		
		
		if (null == object)
		{
			String msg = new StringBuffer().append("Could not locate the object information in the request to execute '").append(action).append("'").toString();
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI", PlmException.class.getName(), null, new PlmException(msg));
			
			return response;
		}		
		
		
		try
		{
			IDataObject dataObject = getObjectFromPlmObject(ctx, object);
			if (null == dataObject)
			{
				String msg = new StringBuffer().append("Could not locate the object based on the information in the request to execute '").append(action).append("'").toString();
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI", PlmException.class.getName(), null, new PlmException(msg));
				
				return response;
			}

			if (!(dataObject instanceof IFileFolder))
			{
				String msg = new StringBuffer().append("Did not find a proper instance of a IFileFolder based on the information in the request to execute '").append(action).append("'").toString();
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI", PlmException.class.getName(), null, new PlmException(msg));
				
				return response;
			}
			
			
			IFileFolder fFolder = (IFileFolder)dataObject;			
			// The user ids arrive as one string, which UserdataService.getUsersFromIds turns into
			// IUser objects.
			String userIds = request.getHeader().getParameterValue("users-ids");
			if (null == userIds)
			{
				String msg = new StringBuffer().append("Could not find the user ids in the request to execute '").append(action).append("'").toString();
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI", PlmException.class.getName(), null, new PlmException(msg));
				
				return response;
			}
			
			
			UserdataService userdataService = new UserdataService (getClass());
			IUser[] users = userdataService.getUsersFromIds(session, userIds);

			// The approve and reject calls below are given the users as a Vector, so the array is
			// copied element by element.
			Vector usersVector = new Vector(users.length);
			for (int i=0; i< users.length; i++)
			{
				usersVector.add(users[i]);
			}
			
			
			String encryptedPwd = request.getHeader().getParameterValue("approve-reject-password");
			
			// The password arrives encrypted in the header and is decrypted before it is passed to
			// approve or reject.
			String password = BlowFishEncrypter.decrypt(encryptedPwd);
						
			
			String comment = request.getHeader().getParameterValue("comment");
			// A missing comment is sent as an empty string.
			if (null == comment)
				comment = "";
			
			
			// An action other than approve or reject skips both calls, and the response carries no
			// error.
			if (ACTION_APPROVE.equals(action))
			{
				fFolder.approve (password, comment, usersVector);							
			}
			else if (ACTION_REJECT.equals(action))
			{
				fFolder.reject  (password, comment, usersVector);
			}
		}
		catch (APIException ex)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}
		catch (PlmException ex)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}
		
		return response; 
	}
	

	/**
	 * toggles the check out status of a FileFolder
	 * @param session
	 * @param plmObject
	 * @return
	 */
	public PlmObject toggleCheckOutStatusHelper(PlmContext context, IAgileSession session, PlmObject plmObject, String mode) throws PlmException, APIException
	{
		// Dispatch here checks only the entity's class name, whereas getCompeleteStructureHelper
		// checks the entity name or the class mapped to it.
		if ("filefolder".equals(plmObject.getEntity().getClassName()))
		{
			return toggleCheckOutStatusFileFolder(context, session, plmObject, mode);
		}
		
		// fall back to parent implementation for everything we do not like to treat specifically.
		super.toggleCheckOutStatusHelper(context, session, plmObject, mode);
		
		return plmObject;
	}


	
	/**
	 * Builds a new PlmObject from the resolved folder through getPlmObject and adds its
	 * attachments to it. The incoming object is used only to locate the folder, in the version it
	 * names.
	 */
	public PlmObject getFilesHelper(PlmContext context, IAgileSession session, PlmObject object) throws APIException,	PlmException 
	{
		// Get the object and its properties
		IAgileObject agObject = getObjectFromPlmObject(context, object);
		IDataObject fileFolder = (IDataObject) agObject;

		// Get the object
		PlmObject result = getPlmObject(context, fileFolder, null);
		
		fillAttachments(context, fileFolder, result);
		
		return result;
	}

	
	/**
	 * Adds the attached files of the data object to the plmObject, if a table mapping
	 * for the container-file relation exists.
	 */
	public void fillAttachments(PlmContext context, IDataObject dataObject, PlmObject plmObject) throws APIException, PlmException
	{
		// Nothing is added when no table mapping links container-file-relation to the file entity.
		SdkConnectorTableMapping connectorTableMapping = getTableMappingByRelationAndChildName(context, "container-file-relation", "file");
		
		if(connectorTableMapping != null)
		{
			fillFromTable(context, dataObject, plmObject, "container-file-relation", connectorTableMapping.getChildEntityName(), connectorTableMapping.getId());
		}
	}	

	/**
	 * @param ctx
	 * @param userIds
	 * @param object
	 * @return
	 */
	public String[] getUsersWithDiscoverPrivilege(PlmContext ctx, String userIds, PlmObject object) throws APIException, PlmException
	{
		// Returns the result of hasPrivilege for the listed users with privilege code 23 on the
		// object. A missing object or null userIds raises PlmException before any users are looked
		// up.
		IDataObject dataObject = getObjectFromPlmObject(ctx, object);
		if (null == dataObject)
		{
			String msg = "Could not locate the object based on the information in the request to execute 'get-users-with-privilege'";
			throw new PlmException (msg);
		}
				
		if (null == userIds)
		{
			String msg = "Could not find the user ids in the request to execute 'getuserswithprivilege'";
			throw new PlmException (msg);
		}
		
		UserdataService userdataService = new UserdataService (getClass());
		IUser[] users = userdataService.getUsersFromIds(getSession(ctx), userIds);
		 
		return hasPrivilege(users, 23, dataObject);
	}



	
	
    
    
	/**
	 * Fetches an attachment from the folder whose title-block number equals ffNumber.
	 */
	public PlmServerFile getFile(PlmContext ctx, String ffNumber, String fileName) throws PlmException {
		return getFile(ctx, FileFolderConstants.ATT_TITLE_BLOCK_NUMBER,  ffNumber,fileName);
		
	}
	
	
	/**
	 * Finds the folder whose fieldId attribute equals value, takes getVersions()[0] as its latest
	 * version, and returns the attachment whose name matches fileName, ignoring case. A cached
	 * file stored for that same version is returned immediately. Otherwise the download runs under
	 * a per-key lock, and its result replaces the cache entry and version. Throws PlmException
	 * when the folder, files table, rows, a file name or the named file cannot be obtained.
	 */
	public PlmServerFile getFile(PlmContext ctx, Integer fieldId, String value, String fileName) throws PlmException 
	{
		String keyStr =new  StringBuffer().append(value).append(fileName).toString();
		PlmServerFile cachedServerFile =null;
		    
		    IAgileSession session =	getSession(ctx);
		    
			java.util.Map params = new java.util.HashMap();
			params.put(fieldId, value);
			
			IFileFolder ff = null;
			Integer latestVersion =null;
			try {
				// The lookup uses the field map and the class code 55. The first entry of
				// getVersions() is the version this method compares with the cached one.
				ff = (IFileFolder) session.getObject(55, params );
				if (null != ff) {
					ff.refresh();
					latestVersion =(Integer)ff.getVersions()[0];
				}
			} catch (APIException e1) {
				throw new PlmException("Unable to get configuration file folder:"+value,e1);
			}
			
			if(null == ff) {
				throw new PlmException("Unable to get configuration file folder:"+value);
			}
			
			// Fast path: the shared map lock is held only for the lookup, so a cache hit needs no
			// per-key lock.
			synchronized(sFileCacheMap){
				if (sFileCacheMap.containsKey(keyStr)){
					System.out.println("File found in buffer : "+keyStr);
					Integer version = (Integer)sCacheFileVersionMap.get(keyStr);
					if (latestVersion.equals(version)){
						System.out.println("Getting file from Buffer : "+keyStr);
						return  (PlmServerFile)sFileCacheMap.get(keyStr);
					}
				}
			}
					
			{
				
				Integer syncFFObject =null;
				
				// The per-key lock is created under the map's own lock, so two threads asking for
				// the same key get the same lock object.
				synchronized(sFFAccessSynchronizerMap){
					syncFFObject	=	(Integer)sFFAccessSynchronizerMap.get(keyStr);
				if (syncFFObject == null){
					// new Integer always creates a distinct instance, so keys whose hash codes
					// happen to be equal still get separate locks.
					syncFFObject = new Integer(keyStr.hashCode());
					sFFAccessSynchronizerMap.put(keyStr, syncFFObject);
				}
				}
				
				
				
				synchronized(syncFFObject){
					
					Integer cacheVersion =((Integer) sCacheFileVersionMap.get(keyStr));
					if ( cacheVersion != null && latestVersion.compareTo(cacheVersion) < 0){
						return  (PlmServerFile)sFileCacheMap.get(keyStr);
					}
					
					System.out.println("File not found in buffer : "+keyStr);
					
					ITable table =null;
					try {
						// The folder is refreshed and switched to its latest version again inside
						// the lock, so the version stored with the file is the one the files table
						// is read from.
						ff.refresh();
								latestVersion =(Integer)ff.getVersions()[0];
								ff.setCurrentVersion(latestVersion);
								table = ff.getTable(FileFolderConstants.TABLE_FILES);
					} catch (APIException e) {
						throw new PlmException("Unable to get attachements for file folder: "+value,e);
					}
					
					if(null == table) {
						throw new PlmException("Unable to get attachements for file folder: "+value);
					}
			
					ITwoWayIterator it =null;
					try {
						it = table.getTableIterator();
					} catch (APIException e) {
						throw new PlmException("Unable to get table iterator for file folder: "+value,e);
					}
					
					// An empty files table fails with its own message, separate from a table that
					// lacks the requested name.
					if(!it.hasNext()) {
						throw new PlmException("No attachements for file folder: "+value);
					}
					
					InputStream stream = null;
					while (it.hasNext()) {
						IRow row = (IRow)it.next();
						
			        	String rowFileName = null;
			        	try {
			        		rowFileName = (String) row.getValue(FileFolderConstants.ATT_FILES_FILE_NAME);	
			        	} catch (APIException e){
			        		throw new PlmException("Unable to get file name for file folder: "+value,e);
			        	}
			        	
			        // A row without a file name aborts the whole search, even when a later row
			        // would match.
			        if(null == rowFileName) {
			        		throw new PlmException("Unable to get file name for file folder: "+value);
			        }

			        // Matching ignores case. If several rows match, the stream of the last
			        // matching row is the one kept.
			        if( fileName.equalsIgnoreCase(rowFileName) ) {
			        		IAttachmentFile file = (IAttachmentFile) row;
			                try {
			                	System.out.println("Trying to get File : "+keyStr);
			                	 stream= file.getFile();
			                	 System.out.println("Got File : "+keyStr);
			                } catch (APIException e) {
			                    throw new PlmException("Unable to get file for file folder: "+value,e);
			                }
			        	 }
			           
					}
					
					if(null == stream) {
						throw new PlmException("Unable to find file "+fileName+" in file folder: "+value);
					}
					
					synchronized(sFileCacheMap){
						
						System.out.println("Buffering File : "+keyStr);
						// The stream is wrapped with the value, the file name and the version as
						// text. Cache and version map are updated together under the same map lock
						// that the fast-path lookup holds.
						cachedServerFile =(PlmServerFile) new PlmServerFileImpl(value,fileName,latestVersion.toString(),stream);
						sFileCacheMap.put(keyStr,cachedServerFile);
						sCacheFileVersionMap.put(keyStr,latestVersion);
						return (PlmServerFile)cachedServerFile;
					}
					
				}
			}
				
	}						
	
	
}
