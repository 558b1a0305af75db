package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IChange;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.INode;
import com.jalvono.api.IProperty;
import com.jalvono.api.IQuery;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.NodeConstants;
import com.jalvono.api.PropertyConstants;
import com.jalvono.api.UserConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Retrieve user specific data for the currently logged-in user.
 * - Preferred Interface Server
 * - Preferred language
 * - Preferred time zone
 */
public class UserData implements PlmObjectHandler {

	private static final Logger LOGGER = Trace.getLogger(UserData.class);
	
	/**
	 * Default Constructor
	 */
	public UserData() {
		
	}
	
	/**
	 * Retrieve the current user's preferred file server URL, language and time zone,
	 * together with the default time zone id of this process.
	 * @param context The context to execute with. 
	 * @param request The request.
	 * @return The response with the user data.
	 */
	public PlmResponse getUserData(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.ifsurl'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			// Assumes the preferences table has at least one row; on an empty table next() throws
			// NoSuchElementException, which neither catch clause handles.
			IUser user = (IUser)session.getCurrentUser();
			ITable table = user.getTable(UserConstants.TABLE_PREFERENCES);

			//Note that this table contains one row:
			IRow row = (IRow)table.iterator().next();
			String ifsURL = null;
			Object prefIFS = row.getValue(UserConstants.ATT_PREFERENCES_PREFERRED_FILE_SERVER);
			Object lang = row.getValue(UserConstants.ATT_PREFERENCES_LANGUAGE);
			String language = (new StringBuffer().append("").append(lang)).toString();
			Object time = row.getValue(UserConstants.ATT_PREFERENCES_TIME_ZONE);
			String timezone = (new StringBuffer().append("").append(time)).toString();
			// Appending a null to a StringBuffer yields the text "null", so a missing time zone is
			// sent as "". Any value containing "null" is blanked too, while a null language still
			// goes out as "null".
			if(timezone.indexOf("null") != -1)
            {
                timezone = "";
            }
			@SuppressWarnings("unused")
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss z", Locale.US);
			// This is the time zone of the JVM running this handler, not the user's preference,
			// and is returned as proxy-timezone-id.
			TimeZone tZ = TimeZone.getDefault();
			String localTZID = tZ.getID();

			// fs-url stays null unless every step resolves: a preferred file server is set, the
			// server location node exists, it has a child of that name, and that child has the
			// locator property.
			if(prefIFS != null)
			{
				String preferredIFS = prefIFS.toString();
				IAdmin m_administrator = (IAdmin) session.getAdminInstance();
				INode serverLocation = m_administrator.getNode(NodeConstants.NODE_SERVER_LOCATION);
				if(serverLocation != null)
				{
					INode ifs = (INode)serverLocation.getChild(preferredIFS);
					if(ifs != null)
					{
						IProperty ifsURLProp = (IProperty)ifs.getProperty(PropertyConstants.PROP_FILE_SERVER_INTERNAL_LOCATOR);
						if(ifsURLProp != null)
							ifsURL = (String) ifsURLProp.getValue();
					}
				}
			}
			
			PlmData resultData = (PlmData)response.getData();
			PlmObject object = PlmFactory.createObject("userdata");
			object.setAttributeValue("fs-url", ifsURL);
			object.setAttributeValue("language", language);
			object.setAttributeValue("timezone", timezone);
			object.setAttributeValue("proxy-timezone-id", localTZID);
			resultData.addObject(object);
		} catch(APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
		return response;
	}
	
	/**
	 * Update the currently logged in users publicly modifiable data.
	 * 
	 * @param context The PlmContext to use.
	 * @param request The request used to update the data.
	 * @return The response to the request.
	 */
	private PlmResponse updateUserData(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = null;
		if(context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext)context).getSdkSession();
		} else {
			session = (IAgileSession)context.getParameterValue("SdkSessionMapKey");
		}
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.update'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		//First let's make sure there is data:
		if(request.getData() == null) {
			return PlmImplHelper.createErrorResponse(response, "No data");
		}
		
		try {
			PlmData data = request.getData();
			//The IFS url should never be allowed to be updated. It's only read.
			Collection objects = data.getObjects();
			//The incoming data should only contain one set of attributes. If there are more we'll just ignore them.
			if(objects != null && objects.size() > 0) {
				// Only the first non-null object is applied, because the loop returns right after
				// writing it. Null entries are skipped.
				for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
					PlmObject object = (PlmObject) iterator.next();
					if(null == object) {
						continue;
					}
					
					IUser user = (IUser)session.getCurrentUser();
					ITable table = user.getTable(UserConstants.TABLE_PREFERENCES);
					IRow row = (IRow)table.iterator().next();
					// Only language and time zone are written; any other attribute on the object,
					// including fs-url, is ignored.
					row.setValue(UserConstants.ATT_PREFERENCES_LANGUAGE, object.getAttributeValue("language"));
					row.setValue(UserConstants.ATT_PREFERENCES_TIME_ZONE, object.getAttributeValue("timezone"));
					return response; //Reconfigure if you want to process multiple PlmObjects...
				}
			}
		} catch(APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
		// Reached when there are no objects or all of them are null, so nothing was written.
		return PlmImplHelper.createErrorResponse(response, "The method cannot be executed");
	}
	
	/**
	 * Dispatch the requested action to the matching handler method.
	 */
	public PlmResponse execute(PlmContext context, String action, PlmRequest request) throws PlmException {
		// "ifsurl" and "getdata" both return the full user data.
		if("ifsurl".equalsIgnoreCase(action)) {
			return getUserData(context, request);
		} else if("getdata".equalsIgnoreCase(action)) {
			return getUserData(context, request);
		} else if("update".equalsIgnoreCase(action)) {
			return updateUserData(context, request);
		} else if("getrecentlyvisitedfolder".equalsIgnoreCase(action)) {
			return getRecentlyVisitedFolder(context, request);
		} else if("gethomefolder".equalsIgnoreCase(action)) {
			return getHomeFolder(context, request);
		} else if("deletefoldercontent".equalsIgnoreCase(action)) {
			return deleteFolderContent(context, request);
		} else if("createfolder".equalsIgnoreCase(action)) {
			return createFolder(context, request);
		} else if("rename".equalsIgnoreCase(action)) {
			return renameObject(context, request);
		} else if("savequery".equalsIgnoreCase(action)) {
			return saveQuery(context, request);
		} else if("getactiveusers".equalsIgnoreCase(action)) {
			return getActiveUsers(context, request);
		}
		// Unknown actions produce an error response built from the request, not from a response
		// object.
		return PlmImplHelper.createErrorResponse(request, "The method not supported");
	}
	
	/**
	 * Retrieve the users recently visited folder.
	 * @param context The context to execute with. 
	 * @param request The request with the data.
	 * @return The users recently visited folder.
	 */
	private PlmResponse getRecentlyVisitedFolder(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.getrecentlyvisitedfolder'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			PlmData data = (PlmData)response.getData();
			IFolder folder = (IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT);
			PlmObject object = addObjects(context, session, folder, null);
			data.addObject(object);
			// This option marks the returned root folder so it can be told apart from the home
			// folder, which is returned without it.
			SdkHelper.setObjectOption(object, "internal.is-recently-visited-folder", String.valueOf(true));
		} catch (APIException ex) {
			LOGGER.error("APIException while trying to load the user's recently visited folder.", ex);
			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			LOGGER.error("PlmException while trying to load the user's recently visited folder.", ex);
			return PlmImplHelper.createErrorResponse(response, ex);
		}
		return response;
	}
	
	/**
	 * Retrieve the users home folder.
	 * @param context The context to execute with. 
	 * @param request The request with the data.
	 * @return The users home folder.
	 */
	private PlmResponse getHomeFolder(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.gethomefolder'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			PlmData data = (PlmData)response.getData();
			IFolder homeFolder = (IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME);
			PlmObject object = addObjects(context, session, homeFolder, null);
			data.addObject(object);
		} catch (APIException ex) {
			LOGGER.error("APIException while trying to load the user's recently visited folder.", ex);
			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			LOGGER.error("PlmException while trying to load the user's recently visited folder.", ex);
			return PlmImplHelper.createErrorResponse(response, ex);
		}
		return response;
	}
	
	/**
	 * Create a new folder under an existing folder under a users recently visited or home folders. 
	 * @param context The context to execute with. 
	 * @param request The request with the data.
	 * @return The newly created folder.
	 */
	private PlmResponse createFolder(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		String parentFolderId = request.getHeader().getParameterValue("parent-folder");
		String childFolderName = request.getHeader().getParameterValue("child-folder");
		if(null == parentFolderId || null == childFolderName) {
			String msg = "Missing parent id or child name when attempting to create a folder.";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.createfolder'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			// The recently visited tree is searched before the home tree, and the first folder
			// with the id wins. If neither has it, the response succeeds with no data.
			IFolder folder = findFolderById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT), parentFolderId);
			if(null != folder) {
				PlmObject resultPlmObj = addObjects(context, session, createFolder(session, folder, childFolderName), null);
				response.getData().addObject(resultPlmObj);
			} else {
				folder = findFolderById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME), parentFolderId);
				if(null != folder) {
					PlmObject resultPlmObj = addObjects(context, session, createFolder(session, folder, childFolderName), null);
					response.getData().addObject(resultPlmObj);
				}
			}
		} catch (APIException ex) {
			LOGGER.error("APIException while trying to remove content from a folder.", ex);
			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			LOGGER.error("PlmException while trying to load the user's recently visited folder.", ex);
			return PlmImplHelper.createErrorResponse(response, ex);
		}
		return response;
	}
		
	/**
	 * Rename an object (query or folder).
	 * @param context The context to execute with. 
	 * @param request The request with the data.
	 * @return The response.
	 */
	private PlmResponse renameObject(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		String objectId = request.getHeader().getParameterValue("object-id");
		String objectName = request.getHeader().getParameterValue("new-name");
		if(null == objectId || null == objectName) {
			String msg = "Missing id or new name when attempting to rename an object.";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.createfolder'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			// Same search order as createFolder. The id may also match a folder. If nothing
			// matches, the response still succeeds.
			IAgileObject object = findObjectById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT), objectId);
			if(null != object) {
				renameObject(object, objectName);
			} else {
				object = findObjectById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME), objectId);
				if(null != object) {
					renameObject(object, objectName);
				}
			}
		} catch (APIException ex) {
			LOGGER.error("APIException while trying to remove content from a folder.", ex);
			return SdkHelper.createErrorResponse(response, ex);
		} 
		return response;
	}
	
	/**
	 * Rename an object.
	 * 
	 * @param object The object to renanme.
	 * @param name The new name.
	 * @throws APIException The exception if the user call fails.
	 */
	private void renameObject(IAgileObject object, String name) throws APIException {
		// An object that is neither a folder nor a query keeps its name without any error.
		if(object instanceof IFolder) {
			((IFolder)object).setName(name);
		}
		if(object instanceof IQuery) {
			((IQuery)object).setName(name);
		}
	}
	
	/**
	 * Create a new folder. Throws an exception if the folder is not created.
	 * 
	 * @param session The session to execute with.
	 * @param parent The parent folder.
	 * @param name The new folder name.
	 * @return The new folder.
	 * @throws APIException The exception if the user call fails.
	 */
	private IFolder createFolder(IAgileSession session, IFolder parent, String name) throws APIException {
		HashMap params = new HashMap();
		params.put(FolderConstants.ATT_PARENT_FOLDER, parent);
		params.put(FolderConstants.ATT_FOLDER_NAME, name);
		return (IFolder)session.createObject(-4, params);
	}
	
	/**
	 * Delete an object from a folder. Does not delete the object, only removes it from the folder.
	 * @param context The context to execute with. 
	 * @param request The request with the data.
	 * @return The response.
	 */
	private PlmResponse deleteFolderContent(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		String parentFolderId = request.getHeader().getParameterValue("parent-folder");
		// For deletion the "child-folder" parameter carries the id of the object to remove, which
		// need not be a folder.
		String childObjectId = request.getHeader().getParameterValue("child-folder");
		if(null == parentFolderId || null == childObjectId) {
			String msg = "Missing parent or child ids when attempting to execute 'userdata.deletefoldercontent'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.deletefoldercontent'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			IFolder folder = findFolderById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT), parentFolderId);
			if(null != folder) {
				// If the parent folder is in neither tree, or the child is not a direct entry of
				// it, the response still succeeds.
				deleteContentFromFolder(folder, childObjectId);
			} else {
				folder = findFolderById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME), parentFolderId);
				if(null != folder) {
					deleteContentFromFolder(folder, childObjectId);
				}
			}
		} catch (APIException ex) {
			LOGGER.error("APIException while trying to remove content from a folder.", ex);
			return SdkHelper.createErrorResponse(response, ex);
		} 
		return response;
	}
	
	/**
	 * Save a query using the data in the request.
	 * @param context The context to execute with. 
	 * @param request The request with the data.
	 * @return The response.
	 */
	private PlmResponse saveQuery(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		String parentFolderId = request.getHeader().getParameterValue("parent-folder");
		if(null == parentFolderId) {
			String msg = "Missing parent folder when attempting to execute 'userdata.savequery'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.savequery'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			IQuery query = SdkHelper.getQueryFromData(context, request.getData(), null);
			if(null == query || null == query.getName()) {
				String msg = "Could not create a query object from the data in the request.";
				return PlmImplHelper.createErrorResponse(response, msg);
			}
			IFolder folder =findFolderById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT), parentFolderId);
			if(null != folder) {
				// The query is saved under its own name. If the parent is in neither tree, an
				// error response follows instead.
				query.saveAs(query.getName(), folder);
				return response;
			} else {
				folder = findFolderById((IFolder)session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME), parentFolderId);
				if(null != folder) {
					query.saveAs(query.getName(), folder);
					return response;
				}
			}
			//If we got here the query was not saved, so let's return an error to inform the user.
			String msg = "Could not find the parent folder to save the query.";
			return PlmImplHelper.createErrorResponse(response, msg);
		} catch (APIException ex) {
			LOGGER.error("APIException while trying to save the query.", ex);
			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			LOGGER.error("PlmException while trying to save the query.", ex);
			return PlmImplHelper.createErrorResponse(response, ex);
		} 
	}
	
	/**
	 * Retrieve a list of all active users through the connector.
	 * 
	 * @param context The context to execute with.
	 * @param request The request.
	 * @return The response.
	 */
	private PlmResponse getActiveUsers(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);
		if(null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'userdata.getactiveusers'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}
		try {
			IUser[] users = SdkHelper.getActiveUsers(session);
			for(int i = 0; i < users.length; i++) {
				PlmObject user = PlmFactory.createObject("user");
				user.setAttributeValue("id", String.valueOf(users[i].getObjectId()));
				// String.valueOf turns a missing name into the text "null".
				user.setAttributeValue("first-name", String.valueOf(users[i].getValue(UserConstants.ATT_GENERAL_INFO_FIRST_NAME)));
				user.setAttributeValue("last-name", String.valueOf(users[i].getValue(UserConstants.ATT_GENERAL_INFO_LAST_NAME)));
				response.getData().addObject(user);
			}
		} catch (APIException ex) {
			LOGGER.error("APIException while trying to save the query.", ex);
			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			LOGGER.error("PlmException while trying to save the query.", ex);
			return PlmImplHelper.createErrorResponse(response, ex);
		} 
		return response;
	}
	
	/**
	 * Recursively add all items in a folder to the PlmObject hierarchy and then
	 * return the top-level object.
	 * 
	 * @param context The context to execute with.
	 * @param session The session to execute with.
	 * @param agObject The object to convert; folders are scanned recursively.
	 * @param parentObject The parent PlmObject to relate the result to, or null.
	 * @return The top-level PlmObject
	 * @throws PlmException A PlmException exception.
	 * @throws APIException An Agile SDK exception.
	 */
	private PlmObject addObjects(PlmContext context, IAgileSession session, IAgileObject agObject, PlmObject parentObject) throws PlmException, APIException {
		// If agObject matches several of the type checks below, each later block replaces object,
		// so the last match decides the result. An unsupported type returns null and is not linked
		// to the parent.
		PlmObject object = null;
		//See if it's a folder:
		if(agObject instanceof IFolder) {
			IFolder folder = (IFolder) agObject;
			//Create a folder object:
			object = PlmFactory.createObject("folder");
			SdkHelper.setObjectAttribute(object, "name", folder.getName());
			SdkHelper.setObjectAttribute(object, "id", String.valueOf(folder.getObjectId()));
			// True when the folder has a parent node, so a top-level folder reports false.
			SdkHelper.setObjectAttribute(object, "has-parent", String.valueOf(folder.getParentNode() != null));
			SdkHelper.setObjectAttribute(object, "type", String.valueOf(folder.getFolderType().getTypeId()));
			//See if there are children to add:
			for(Iterator iter = folder.iterator(); iter.hasNext();) {
				IAgileObject childObject = (IAgileObject)iter.next();
				addObjects(context, session, childObject, object);
			}
		}
		if(agObject instanceof IQuery) {
			IQuery query = (IQuery) agObject;
			//Convert the criteria and parameters into a format suitable represent the current context/user.
			IAgileClass agClass = query.getQueryClass();
			if(null != agClass) {
				//When returning PLM API queries, always use the entity and select-class name:
				String entityName = agClass.getName();
				// Climbs superclasses until one has a name. After the loop agClass is the named
				// class, so both names passed below are the same.
				while(null == entityName && agClass.getSuperClass() != null) {
					agClass = agClass.getSuperClass();
					entityName = agClass.getName();
				}
				if(null != entityName) {
					String processedCriteria = SdkHelper.processCriteria(context, entityName, agClass.getName(), query.getCriteria(), true);
					// A query whose criteria cannot be processed yields null and is left out of
					// the folder's content.
					if(null != processedCriteria) {
						object = PlmFactory.createObject("savedquery");
						SdkHelper.setObjectAttribute(object, "name", agObject.getName());
						SdkHelper.setObjectAttribute(object, "id", String.valueOf(agObject.getObjectId()));
						SdkHelper.setObjectAttribute(object, "criteria", processedCriteria);
						SdkHelper.setObjectAttribute(object, "entity", entityName);
						SdkHelper.setObjectAttribute(object, "case-sensitive", String.valueOf(query.isCaseSensitive()));
						SdkHelper.setObjectAttribute(object, "parameters", PlmImplHelper.convertToDelimitedString(query.getParams()));
						//Query type 2 marks a system query
						SdkHelper.setObjectOption(object, "internal.is-system-query", String.valueOf(query.getQueryType() == 2));
					}
				}
			} else {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug(new StringBuffer().append("The IAgileClass of this query is unknown : ").append(query.getName()).toString());
				}
			}
		}
		if(agObject instanceof IItem) {
			if(SdkHelper.isDocument(agObject)) {
				object = new Document().getPlmObject(context, session, agObject, null);
			} else {
				object = new Part().getPlmObject(context, session, agObject, null);
			}
			object.setOptionValue("internal.node-id", String.valueOf(agObject.getObjectId()));
		}
		if(agObject instanceof IFileFolder) {
			object = new FileFolder().getPlmObject(context, session, agObject, null);
			object.setOptionValue("internal.node-id", String.valueOf(agObject.getObjectId()));
		}
		if(agObject instanceof IChange) {
			object = new Change().getPlmObject(context, session, agObject, null);
			object.setOptionValue("internal.node-id", String.valueOf(agObject.getObjectId()));
		}
		if(null != parentObject && null != object) {
			parentObject.createRelation("content", object);
		}
		return object;
	}

	/**
	 * Search the tree structure for a folder with a specific id.
	 * 
	 * @param parentFolder The parent folder.
	 * @param id The id to use as a search key.
	 * @return The IFolder with the id, or null if not found.
	 * @throws APIException The exception if the user call fails.
	 */
	private IFolder findFolderById(IFolder parentFolder, String id) throws APIException {
		// Depth-first search in folder order. Ids are compared as the decimal text of
		// getObjectId(), so the request must send the id in that form.
		if(String.valueOf(parentFolder.getObjectId()).equals(id)) {
			return parentFolder;
		}
		for(Iterator iter = parentFolder.iterator(); iter.hasNext();) {
			IAgileObject object = (IAgileObject)iter.next();
			if(object instanceof IFolder) {
				IFolder folder = findFolderById((IFolder)object, id);
				if(null != folder) {
					return folder;
				}
			}
		}
		return null;
	}
	
	/**
	 * Search the tree structure for a an item with a specific id.
	 * 
	 * @param parentFolder The parent folder.
	 * @param id The id to use as a search key.
	 * @return The IAgileObject with the id, or null if not found.
	 * @throws APIException The exception if the user call fails.
	 */
	private IAgileObject findObjectById(IFolder parentFolder, String id) throws APIException {
		if(String.valueOf(parentFolder.getObjectId()).equals(id)) {
			return parentFolder;
		}
		for(Iterator iter = parentFolder.iterator(); iter.hasNext();) {
			IAgileObject object = (IAgileObject)iter.next();
			// Subfolders are searched recursively, and their own id is checked on entry to that
			// call. The continue skips a second comparison here.
			if(object instanceof IFolder) {
				IAgileObject obj = findObjectById((IFolder)object, id);
				if(null != obj) {
					return obj;
				}
				continue;
			}
			if(String.valueOf(object.getObjectId()).equals(id)) {
				return object;
			}
		}
		return null;
	}
	
	/**
	 * Delete an object from a folder. Does not delete the object from Agile.
	 * 
	 * @param folder The folder to remove from.
	 * @param objectId The object id to remove.
	 * @throws APIException The exception if the user call fails.
	 */
	private void deleteContentFromFolder(IFolder folder, String objectId) throws APIException {
		// Only direct entries of this folder are checked. It stops after the first match, so one
		// entry is removed even if ids repeat.
		for(Iterator iter = folder.iterator(); iter.hasNext();) {
			IAgileObject object = (IAgileObject)iter.next();
			if(String.valueOf(object.getObjectId()).equals(objectId)) {
				folder.remove(object);
				return;
			}
		}
	}

}
