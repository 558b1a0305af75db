package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IRoutable;
import com.jalvono.api.IRow;
import com.jalvono.api.IStatus;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.IUserGroup;
import com.jalvono.api.UserGroupConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.plmapi.util.BlowFishEncrypter;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.Iterator;
import java.util.Vector;

public class FileFolder extends ObjectHandler implements PlmObjectHandler {

	private static final Logger LOGGER = Trace.getLogger(FileFolder.class);
	private static final String ACTION_APPROVE = "approve";
	private static final String ACTION_REJECT = "reject";

    protected String getRelationEntityName(){
		return null;
    }
	
    protected String getFileRelationEntityName() {
		return null;
    }

    protected Logger getLogger() {
		return LOGGER;
	}	
	
	
	protected Integer getBaseClassId() {
		return FileFolderConstants.CLASS_FILE_FOLDERS_CLASS;
	}

	/**
	 * A new array is returned on each call, so callers may modify it.
	 */
	protected int[] getQuickSearchTypes() {
		//quick search type id for file folders
		int i[] = {
				55
		};
		return i;
	}
	
	
	/**
	 * The context is not needed here, because the folder is resolved from the object's number and
	 * version alone.
	 */
	protected  IAgileObject getObjectFromPlmObject(IAgileSession session,PlmContext context, PlmObject object) throws PlmException,																					APIException {

		return getFileFolderFromObject(session, object);		
	}

	 protected PlmObject delete(PlmContext context,IAgileSession session,
	    		PlmObject object) throws APIException, PlmException {
        // Deletion always fails for file folders, whatever the object.
        throw new PlmException ("delete function is not supported for file object");		 
	 }

	/**
	 * Executes the actions on the object. It should at the minimum support
	 * quicksearch, executequery, getproperties, and updatecheckoutstatus.
	 * 
	 * @param context
	 *            The context within which the entity is executed
	 * @param action
	 *            The action to be executed on the entity
	 * @param request
	 *            The request to process
	 * @return PLM API Response with response data
	 */
	public PlmResponse execute(PlmContext context, String action, PlmRequest request) throws PlmException {

		// Action names match case-insensitively. getproperties and getcompletestructure are served
		// by the same handler.
		if ("loadmetadata".equalsIgnoreCase(action)) 
		{
			return loadMetaData(context, request);
		} 
		else if ("getcompletestructure".equalsIgnoreCase(action)) 
		{
			return getFileFolderStructure(context, request);
		} 
		else if ("getproperties".equalsIgnoreCase(action)) 
		{
			return getFileFolderStructure(context, request);
		} 		
		else if ("quicksearch".equalsIgnoreCase(action)) 
		{
			return quickSearch(context, request);
		} 
		else if ("executequery".equalsIgnoreCase(action)) 
		{
			return executeQuery(context, request);
		} 
		else if ("updatecheckoutstatus".equalsIgnoreCase(action)) 
		{
			return changeCheckOutStatus(context, request);
		} 
		else if ("getuserswithprivilege".equalsIgnoreCase(action)) 
		{
			return getUsersWithPrivilege(context, request);
		} 
		else if ("sendtousers".equalsIgnoreCase(action)) 
		{
			return sendToUsers(context, request);
		} 
		else if ("isuserassigned".equalsIgnoreCase(action)) 
		{
			return isUserAssigned(context, request);
		} 
		else if ("comment".equalsIgnoreCase(action)) 
		{
			return comment(context, request);
		} 
		else if (ACTION_APPROVE.equalsIgnoreCase(action)) 
		{
			return approve(context, request);
		} 
		else if (ACTION_REJECT.equalsIgnoreCase(action)) 
		{
			return reject(context, request);
		} 
		else if ("addtorecentlyvisited".equalsIgnoreCase(action)) 
		{
			return addToRecentlyVisited(context, request);
		} 
		else 
		{
			// Unknown actions produce an error response and never throw.
			return PlmImplHelper.createErrorResponse(request,
					"The action " + action + " not supported");
		}
	}
	
	/**
	 * Creates the meta data entry for the file folder class: its subclasses with their
	 * autonumbers and, for a single requested file folder, its versions
	 * 
	 * @param context
	 *            The context within which the entity is executed
	 * @param request
	 *            The request to process
	 * @return PLM API Response with metadata
	 */
	protected PlmResponse loadMetaData(PlmContext context, PlmRequest request) 
	{				
		PlmInternalResponse response = PlmImplHelper.createResponse(request,false);
		
		PlmMetaDataEntry root = PlmImplHelper.createMetaDataEntry("root");

		PlmMetaDataEntry subclasses = PlmImplHelper.createMetaDataEntry("subclasses");
		PlmImplHelper.addChildMetaDataEntry(root, subclasses);
		
		//Sub class data
		IAgileSession session = SdkHelper.getSessionFromContext(context);		
		if ( null == session) {
			return PlmImplHelper.createErrorResponse(response, new PlmException("The agile session was not found to process this request."));
		}
		
		try {
			// The admin instance resolves the base file folder class, and its subclasses fill the
			// "subclasses" node.
			IAgileClass sClass = (IAgileClass)session.getAdminInstance().getAgileClass(getBaseClassId());

			//Add subclasses and their autonumbers
			IAgileClass[] agileClasses = sClass.getSubclasses();
			for ( int i = 0;i < agileClasses.length;i++) {
				//Sub-class
				PlmMetaDataEntry subClassEntry = PlmImplHelper.createMetaDataEntry(agileClasses[i].getName(),agileClasses[i].getId());
				PlmImplHelper.addChildMetaDataEntry(subclasses, subClassEntry);
				//Sub-class autonumbers
				PlmMetaDataEntry autonumbers = PlmImplHelper.createMetaDataEntry("autonumbers");
				PlmImplHelper.addChildMetaDataEntry(subClassEntry, autonumbers);
				IAutoNumber[] autoNumbers = agileClasses[i].getAutoNumberSources();
				for ( int j = 0; j < autoNumbers.length;j++) {
					PlmMetaDataEntry autoNumberEntry = PlmImplHelper.createMetaDataEntry(autoNumbers[j].getName(), autoNumbers[j].getId());
					PlmImplHelper.addChildMetaDataEntry(autonumbers, autoNumberEntry);					
				}			
			}			
			
			//add versions if they exist 
			PlmData data = (PlmData)request.getData();
			// Versions are added only when exactly one object is requested. Zero or several
			// objects produce metadata with no "versions" node at all.
			if ( null != data && null != data.getObjects() && data.getObjects().size() == 1) {
				PlmObject object = (PlmObject)data.getObjects().iterator().next();
				IFileFolder ffolder = getFileFolderFromObject(session, object);
				if ( null != ffolder) {
					PlmMetaDataEntry versions = PlmImplHelper.createMetaDataEntry("versions");
					PlmImplHelper.addChildMetaDataEntry(root, versions);
					Object[] ffVersions = ffolder.getVersions();
					for (int i = 0; i < ffVersions.length;i++) {
						// Each version value becomes a string that serves as both the entry name
						// and its id.
						String version = String.valueOf(ffVersions[i]);
						PlmMetaDataEntry versionEntry = PlmImplHelper.createMetaDataEntry(version,version);
						PlmImplHelper.addChildMetaDataEntry(versions, versionEntry);						
					}
				}
			}
		} catch (APIException e) {
			// Any failure discards the partially built subclass tree and returns only the error.
			return SdkHelper.createErrorResponse(response, e);
		}
		catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e); 
		}
		
		//Add the metadata entry
		response.setMetaData(root);
		return response;
	}	
	
	/**
	 *  Support for action of getcompletestructure.  Allows retrieving an entity structure that contains 
	 *  the full set of information for an entity.
	 * @param request
	 * @return PlmResponse
	 */
	private PlmResponse getFileFolderStructure(PlmContext context, PlmRequest request) throws PlmException {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		//Get the session
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if ( null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'getcompletestructure'";
			return PlmImplHelper.createErrorResponse(response, msg);			
		}
		
		//For each file folder in the request, get the information
		PlmData data = request.getData();
		PlmData responseData = response.getData();
		if ( null != data && null != data.getObjects()) {
			for (Iterator iter = data.getObjects().iterator(); iter.hasNext();) {
				PlmObject object = (PlmObject) iter.next();
				// Objects of any other entity are skipped silently and produce no entry in the
				// response.
				if ( "filefolder".equals(object.getEntity().getName())) 
				{
					try {
						// The response object carries only number and version, so every other
						// property comes from a fresh lookup and not from the request.
						PlmObject basicObj = createBasicClonedObject(context,object);
						responseData.addObject(basicObj);				   
						getFileFolderProperties(context,session, basicObj);						
					} catch (APIException ex) { 
						// The first SDK failure aborts the whole request, and objects after it are
						// never processed.
						return SdkHelper.createErrorResponse(response, ex);						
					}
				}
			}			
		}		
		return response;
	}
	
	
	/**
	 *  Handles the checkout state transitions on a FileFolder object: CHECKOUT, CHECKIN and CANCELCHECKOUT
	 * @param context
	 * @param session
	 * @param object
	 * @param mode
	 * @return
	 * @throws APIException
	 * @throws PlmException
	 */
	protected PlmObject toggleCheckOutStatus(PlmContext context, IAgileSession session, PlmObject object, String mode) throws APIException,  PlmException {
		IFileFolder fileFolder = getFileFolderFromObject(session, object);
		if (null != fileFolder) {
			// Each transition runs only from the matching checkout state, so a repeated request is
			// a no-op. An unrecognised mode changes nothing but still refreshes the properties.
			if ("CHECKOUT".equals(mode) && !fileFolder.isCheckedOut()) {
				fileFolder.checkOutEx();
			}
			if ("CHECKIN".equals(mode) && fileFolder.isCheckedOut()) {
				fileFolder.checkIn();
			}
			if ("CANCELCHECKOUT".equals(mode) && fileFolder.isCheckedOut()) {
				fileFolder.cancelCheckout();
			}
			//Do a fresh properties population because some data could have changed on the agile side
			ITable table = fileFolder.getTable(FileFolderConstants.TABLE_TITLEBLOCK);
			// The title block table must hold at least one row, because next() on an empty
			// iterator throws. The first row is the one used for the properties.
			IRow row = (IRow)table.iterator().next();
			SdkHelper.addProperties(context,row, object, object.getEntity().getName(), fileFolder.getAgileClass().getName());						
		}
		// The same request object is returned, now updated with fresh properties.
		return object;		
	}	

	/**
	 * Get the file folder properties
	 * 
	 * @param session
	 * @param object
	 * @throws APIException
	 * @throws PlmException 
	 */
	private void getFileFolderProperties(PlmContext context, IAgileSession session, PlmObject object) throws APIException, PlmException {
		
		IFileFolder fFolder = getFileFolderFromObject(session, object);
		if ( null != fFolder) {
		    SdkHelper.setObjectAttribute(object,"class-name", fFolder.getAgileClass().getName());
		}
		else {
			// When the folder is not found, class-name and the privilege options stay unset, and
			// internal.found=false is already on the object.
			return;
		}

		//Set the version on the object so the UI could use it
		object.setAttributeValue("version",String.valueOf(fFolder.getCurrentVersion()));

		//check the privileges current user has
		IUser user = (IUser)session.getCurrentUser();		
		//check for Send privilege
		boolean sendPriv = user.hasPrivilege(15,fFolder);
		// Privilege results are sent as the strings "true" or "false".
		object.setOptionValue("internal.has-send-privilege",String.valueOf(sendPriv));
		//check for Comment privilege
		boolean commentPriv = user.hasPrivilege(2,fFolder);
		object.setOptionValue("internal.has-comment-privilege",String.valueOf(commentPriv));
        //check if user has approve and reject privilege for the file folder; 
		//if he does, they have permission to approve or reject the folder
		boolean approveRejectPriv = user.hasPrivilege(38,fFolder);
		object.setOptionValue("internal.has-approval-privilege",String.valueOf(approveRejectPriv));
		//Do a fresh properties population because some data could have changed on the agile side
		ITable table = fFolder.getTable(FileFolderConstants.TABLE_TITLEBLOCK);
		// As in toggleCheckOutStatus, only the first title block row is read, so the table must
		// not be empty.
		IRow row = (IRow)table.iterator().next();
		SdkHelper.addProperties(context,row, object, object.getEntity().getName(), fFolder.getAgileClass().getName());
		

		//add configured relation objects
		SdkHelper.addConfiguredObjectRelations(context, session, object, fFolder);
		
	}
	
	/**
	 *  Given a object get the file folder from the session
	 * 
	 * @param session
	 * @param object
	 * @return
	 * @throws APIException 
	 */
	private IFileFolder getFileFolderFromObject(IAgileSession session, PlmObject object) throws APIException, PlmException {
		String ffNumber = SdkHelper.getObjectAttributeValue(object,"number");
		// A missing number or an unknown folder marks the request object with internal.found=false
		// and returns null. Every caller treats null as "not found" and not as an error, so the
		// object itself carries the signal back to the client.
		if ( null == ffNumber) {
			object.setOptionValue("internal.found", String.valueOf(false));		
			return null;
		}
		IDataObject dataObject = (IDataObject)session.getObject(getBaseClassId(), ffNumber);
		if ( dataObject == null) {
			object.setOptionValue("internal.found", String.valueOf(false));		
			return null;
		}
		IFileFolder fFolder = (IFileFolder)dataObject;		
		
		// With no "version" attribute, the folder keeps whatever current version the SDK returned
		// it with.
		String version = SdkHelper.getObjectAttributeValue(object, "version");
		if ( null != version) {
			try {
				// The version text is parsed as a float and truncated, so "2.0" selects version 2
				// and "3.7" selects 3. Any failure, whether a non-numeric value or the SDK
				// rejecting the version, falls back to the first entry of getVersions().
				Integer ffVersion = new Integer(	 (int)((new Float(version)).floatValue()) );
				fFolder.setCurrentVersion(ffVersion);				
			}
			catch (Exception ex) { 
				//no-op move to the first version
				fFolder.setCurrentVersion(fFolder.getVersions() [ 0 ] );	
			}
		}
		
		return fFolder;
	}

	/**
	 * Only the title block number and version are copied, so stale or client-supplied attributes
	 * on the source never reach the response.
	 */
	protected PlmObject createBasicClonedObject(PlmContext context, PlmObject source) throws PlmException {		
		//Do not create an EXACT copy of the object.  Extract number-version (create PlmObject)...

		String objectNumber= SdkHelper.getObjectSourceAttribute(context, source, null, FileFolderConstants.ATT_TITLE_BLOCK_NUMBER.toString(), source.getEntity().getName());
		String objectVersion= SdkHelper.getObjectSourceAttribute(context, source, null, FileFolderConstants.ATT_TITLE_BLOCK_VERSION.toString(), source.getEntity().getName());

		PlmObject result = PlmFactory.createObject(source.getEntity().getName());

        SdkHelper.setObjectSourceAttribute(context,result, null, FileFolderConstants.ATT_TITLE_BLOCK_NUMBER.toString(), objectNumber);
        SdkHelper.setObjectSourceAttribute(context,result, null, FileFolderConstants.ATT_TITLE_BLOCK_VERSION.toString(), objectVersion);
		return result;
	}	

	
	/**
	 * Returns a response with header parameter "user-is-assigned" set to "true" if the current user is
	 * assigned to the filefolder; otherwise false
	 * 
	 * @param context
	 * @param request
	 * @return PlmResponse
	 */
	protected PlmResponse isUserAssigned(PlmContext context, PlmRequest request) {
		
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);		

		//Get the session
		IAgileSession session = SdkHelper.getSessionFromContext(context); 
		if ( null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'isuserassigned'";
			return PlmImplHelper.createErrorResponse(response, msg);			
		}

		//Get the object
		PlmObject object = null;
		// Only the first object in the request is used and any others are ignored.
		// request.getData() must not be null here.
		if ( null != request.getData().getObjects() && request.getData().getObjects().size() > 0) {
			object = (PlmObject)request.getData().getObjects().iterator().next();			
		}
		if ( null == object) {
			String msg = "Could not locate the object information in the request to execute 'isuserassigned'";
			return PlmImplHelper.createErrorResponse(response, msg);						
		}
		
		try {
			//Get the agile object from the request			 
			IFileFolder fFolder = (IFileFolder)getFileFolderFromObject(session, object);
			if ( null == fFolder) {
				String msg = "Could not locate the object based on the information in the request to execute 'isuserassigned'";
				return PlmImplHelper.createErrorResponse(response, msg);					
			}		
			
			IUser user = (IUser)session.getCurrentUser();
			IRoutable route       = (IRoutable) fFolder;
            IStatus stat = route.getStatus();
            boolean userAssigned = false;
            // With no current status, nobody is treated as assigned and the header is still set to
            // "false".
            if (stat != null) {
               IDataObject[] app = route.getApproversEx(stat);
               // The loop stops at the first match. Users listed directly are compared as they
               // are, and groups are expanded through the referents of their users table.
               for(int inx=0;(!userAssigned)&&(inx<app.length);inx++) {
                  if(app[inx] instanceof IUser) {
                     if(user.equals(app[inx])) {
                        userAssigned=true;
                     }
                  }
                  else if(app[inx] instanceof IUserGroup) {
                     IUserGroup grp = (IUserGroup) app[inx];                     
                     ITable grpUsers = grp.getTable(UserGroupConstants.TABLE_USERS);
                     for(Iterator i=grpUsers.getReferentIterator();(!userAssigned)&&i.hasNext();) {
                        IUser grpuser = (IUser) i.next();
                        if(user.equals(grpuser)) {
                           userAssigned=true;
                        }
                     }
                  }
               }

               // Observers are searched only when no approver matched, so an approver
               // short-circuits the observer lookup.
               if(!userAssigned) {
                  IDataObject[] obs = route.getObserversEx(route.getStatus());
                  for(int inx=0;(!userAssigned)&&(inx<obs.length);inx++) {
                     if(obs[inx] instanceof IUser) {
                        if(user.equals(obs[inx])) {
                           userAssigned=true;
                        }
                     }
                     else if(obs[inx] instanceof IUserGroup) {
                        IUserGroup grp = (IUserGroup) obs[inx];
                        ITable grpUsers = grp.getTable(UserGroupConstants.TABLE_USERS);
                        for(Iterator i=grpUsers.getReferentIterator();(!userAssigned)&&i.hasNext();) {
                           IUser grpuser = (IUser) i.next();
                           if(user.equals(grpuser)) {
                              userAssigned=true;
                           }
                        }
                     }
                  }
               }
            }

			response.getHeader().setParameter("user-is-assigned", String.valueOf(userAssigned));							
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		}
		catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}		
		return response;
	}
	
	/**
	 * Sends a comment to the users
	 * 
	 * @param request The request to process.  The following headers will be included
	 *     users-ids
	 *     comment
	 *     notify-originator
	 *     notify-change-coordinator
	 *     notify-change-control-board
	 *  return PlmResponse
	 */
	private PlmResponse comment(PlmContext context, PlmRequest request) {
		
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		//Get the session
		IAgileSession session = SdkHelper.getSessionFromContext(context); 
		if ( null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'comment'";
			return PlmImplHelper.createErrorResponse(response, msg);			
		}

		//Get the object
		PlmObject object = null;
		if ( null != request.getData().getObjects() && request.getData().getObjects().size() > 0) {
			object = (PlmObject)request.getData().getObjects().iterator().next();			
		}
		if ( null == object) {
			String msg = "Could not locate the object information in the request to execute 'isuserassigned'";
			return PlmImplHelper.createErrorResponse(response, msg);						
		}
		
		
		try {
			//Get the agile object from the request			 
			IFileFolder fFolder = (IFileFolder)getFileFolderFromObject(session, object);
			if ( null == fFolder) {
				String msg = "Could not locate the object based on the information in the request to execute 'comment'";
				return PlmImplHelper.createErrorResponse(response, msg);					
			}		

			//Get the user ids 
			String userIds = request.getHeader().getParameterValue("users-ids");
			if ( null == userIds) {
				String msg = "Could not find the user ids in the request to execute 'comment'";
				return PlmImplHelper.createErrorResponse(response, msg);					
			}		
			IUser[] users = SdkHelper.getUsersFromIds(session,userIds);
			// The SDK comment, approve and reject calls take the recipients as a Vector, so the
			// array is copied into one.
			Vector usersVector = new Vector(users.length);
			for (int i = 0; i < users.length; i++) {
				usersVector.add(users[i]);
			}

			//Get the comment			
			String comment = request.getHeader().getParameterValue("comment");
			// A missing comment is sent as an empty string and not rejected.
			if ( null == comment) {
				comment = "";
			}
			
			//Get notify settings
			boolean notifyOriginator = false;
			String strNotifyOriginator = (String) request.getHeader().getParameterValue("notify-originator");
			// Only the exact string "true" turns a flag on. An absent value, "TRUE" or "yes" all
			// leave it false.
			if ( String.valueOf(true).equals(strNotifyOriginator)) {
				notifyOriginator = true;
			}
			
			boolean notifyChangeCoordinator = false;
			String strNotifyChangeCoordinator = (String) request.getHeader().getParameterValue("notify-change-coordinator");
			// Parsed the same way as notify-originator: only the exact string "true" enables it.
			if ( String.valueOf(true).equals(strNotifyChangeCoordinator)) {
				notifyChangeCoordinator = true;
			}
			
			boolean notifyChangeControlBoard = false;
			String strNotifyChangeControlBoard = (String) request.getHeader().getParameterValue("notify-change-control-board");
			// Parsed the same way as notify-originator: only the exact string "true" enables it.
			if ( String.valueOf(true).equals(strNotifyChangeControlBoard)) {
				notifyChangeControlBoard = true;
			}

			//Invoke the comment operation
			fFolder.comment(notifyOriginator, notifyChangeCoordinator, notifyChangeControlBoard, comment, usersVector);									
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		}
		catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}		
		return response;		
	}

	private PlmResponse approve(PlmContext context, PlmRequest request) {
		return approveReject(context, request, ACTION_APPROVE);
	}
	
	private PlmResponse reject(PlmContext context, PlmRequest request) {
		return approveReject(context, request, ACTION_REJECT);
	}	

	/**
	 * Approve and reject share the same validation order: session, first request object, resolved
	 * folder, recipient ids. The first missing item ends the request with an error naming the
	 * action.
	 */
	private PlmResponse approveReject(PlmContext context, PlmRequest request, String action){
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		
		//Get the session
		IAgileSession session = SdkHelper.getSessionFromContext(context); 
		if ( null == session) {
			String msg = new StringBuffer("Could not locate valid SDK session in context to execute '").
				append(action).append("'").toString();
			return PlmImplHelper.createErrorResponse(response, msg);			
		}

		//Get the object
		PlmObject object = null;
		if ( null != request.getData().getObjects() && request.getData().getObjects().size() > 0) {
			object = (PlmObject)request.getData().getObjects().iterator().next();			
		}
		if ( null == object) {
			String msg = new StringBuffer("Could not locate the object information in the request to execute '").
					append(action).append("'").toString();
			return PlmImplHelper.createErrorResponse(response, msg);						
		}
		
		try {
			//Get the agile object from the request			 
			IFileFolder fFolder = (IFileFolder)getFileFolderFromObject(session, object);
			if ( null == fFolder) {
				String msg = new StringBuffer("Could not locate the object based on the information in the request to execute '").
						append(action).append("'").toString();
				return PlmImplHelper.createErrorResponse(response, msg);					
			}		
			
			//Get the recipients
			String userIds = (String) request.getHeader().getParameterValue("users-ids");
			// Recipient ids are required, while the comment is optional.
			if ( null == userIds) {
				String msg = new StringBuffer("Could not find the user ids in the request to execute '").
					append(action).append("'").toString();
				
				return PlmImplHelper.createErrorResponse(response, msg);					
			}		
			IUser[] users = SdkHelper.getUsersFromIds(session,userIds);
			Vector usersVector = new Vector(users.length);
			for (int i = 0; i < users.length; i++) {
				usersVector.add(users[i]);
			}
			
			//Grab the password
			String encryptedPwd = (String)request.getHeader().getParameterValue("approve-reject-password");
			// The password arrives encrypted in the header and is decrypted before being passed to
			// approve or reject.
			String password = BlowFishEncrypter.decrypt(encryptedPwd); 
			
			//Grab the comment			
			String comment = (String)request.getHeader().getParameterValue("comment");
			if ( null == comment) {
				comment = "";
			}
			
			//Execute the action
			if (ACTION_APPROVE.equals(action)) {
				fFolder.approve(password, comment, usersVector);
			}
			else if (ACTION_REJECT.equals(action)) {
				fFolder.reject(password, comment, usersVector);
			}
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		}
		catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}		
		return response;		
	}
	

}
