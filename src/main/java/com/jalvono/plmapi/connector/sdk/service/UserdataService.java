/*
 * Serves per-user requests over a PLM session: the home and recently visited folder trees, the
 * list of active users, preference updates, and renaming, creating or deleting entries inside the
 * user's folders. Each public request handler creates a response with PlmImplHelper, takes the
 * session from the context, does its work and records any caught checked exception as an error
 * status on that response, which it always returns. addObjects converts a folder tree recursively
 * into PlmObjects joined by "content" relations, passing items, file folders and changes to the
 * matching sibling services. Handlers that take a folder or object id search the recently visited
 * folder first and fall back to the home folder.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IQuery;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.IUser;
import com.jalvono.api.UserConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class UserdataService extends SdkService {
  
  /**
   * The localizer class is handed unchanged to SdkService, which supplies the session, logger and
   * attribute helpers used below.
   */
  public UserdataService(Class localizerClass) {
    super(localizerClass);
  }

  /**
   * Builds the whole home folder tree through addObjects with no parent, so the returned root is
   * the single top-level object in the response and every descendant hangs off it through
   * relations. Any API or PLM failure becomes a "USERDATA" error status.
   */
  public PlmResponse getHomeFolder(PlmContext context, PlmRequest request) {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    IAgileSession session = getSession(context);
    try {
      PlmData data = response.getData();
      IFolder homeFolder = session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME);
      // addObjects never returns null for an IFolder, so the root object added below is always
      // present when no exception is thrown.
      PlmObject folderObject = addObjects(context, session, homeFolder, null);
      data.addObject(folderObject);
    }
    catch (APIException ex) {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA",
                                        ex.getClass().getName(), null, ex);
    }
    catch (PlmException ex) {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA",
                                        ex.getClass().getName(), null, ex);
    }
    
    return response;
  }

  public PlmResponse getRecentlyVisitedFolder(PlmContext context, 
                                              PlmRequest request) {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    IAgileSession session = getSession(context);
    try {
      PlmData data = response.getData();
      IFolder recentVisitFolder =
          session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT);
      PlmObject folderObject = addObjects(context, session, recentVisitFolder, null);
      data.addObject(folderObject);
      // The option is set only on the root folder object, not on its descendants, so a client can
      // tell this tree apart from the home folder tree built the same way.
      setObjectOption(folderObject, "internal.is-recently-visited-folder", 
                      String.valueOf(true));
    }
    catch (APIException ex) {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_ADD_RECENTLYVISITED",
                                        ex.getClass().getName(), null, ex);
    }
    catch (PlmException ex) {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_ADD_RECENTLYVISITED",
                                        ex.getClass().getName(), null, ex);
    }
    
    return response;
  }

  // Matches the given ids against all active users
  public IUser[] getUsersFromIds(IAgileSession session, String userIds) 
                                                         throws APIException {
    // Each requested id is compared as text with String.valueOf of every active user's object id.
    // The inner break keeps only the first matching user per id. Results follow the order of the
    // requested ids. An id that appears twice yields that user twice. Ids that match no active
    // user, including inactive users, are dropped without error. Each call runs one full
    // active-user query.
    ArrayList users = new ArrayList();
    IUser[] allActiveUsers = getActiveUsers(session);
    Object[] _ids = PlmImplHelper.convertToArray(userIds);
    for (int i=0; i<_ids.length; i++) {
      for (int j=0; j<allActiveUsers.length; j++) {
        String strId = String.valueOf(allActiveUsers[j].getObjectId());
        if (String.valueOf(_ids[i]).equals(strId)) {
          users.add(allActiveUsers[j]);
          break;
        }
      }
    }
    
    return (IUser[])users.toArray(new IUser[users.size()]);
  }
  
  /**
   * The criteria select name columns, but the referent iterator yields the matched objects
   * themselves. Only those that are IUser instances are kept, so the result may be empty but is
   * never null.
   */
  protected IUser[] getActiveUsers(IAgileSession session) throws APIException {
    ArrayList users = new ArrayList();
    String criteria = 
        "Select [General Info.First Name], [General Info.Last Name] from [Users] where [Status] == 'Active'";
    IQuery query = (IQuery) session.createObject(-5, criteria);
    ITwoWayIterator it = query.execute().getReferentIterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (obj instanceof IUser) {
        users.add(obj);
      }
    }
    
    return (IUser[])users.toArray(new IUser[users.size()]);
  }
  
  /**
   * Converts one object into a PlmObject and, when parentObject is non-null, links it under that
   * parent with a "content" relation. Returns null for types it does not handle and for queries
   * whose entity or criteria cannot be resolved. The type checks are separate ifs rather than
   * else-ifs, so an object that matches more than one later branch ends with the result of the
   * last matching branch.
   */
  public PlmObject addObjects(PlmContext context, 
                              IAgileSession session, IAgileObject agObject,
                              PlmObject parentObject) throws PlmException, APIException {
    PlmObject plmObject = null;
    if (agObject instanceof IFolder) {
      IFolder folder = (IFolder)agObject;
      plmObject = PlmFactory.createObject("folder");
      setObjectAttribute(plmObject, "name", folder.getName());
      setObjectAttribute(plmObject, "id", String.valueOf(folder.getObjectId()));
      // "has-parent" is "true" whenever getParentNode returns non-null, which lets a client
      // recognise a top-level folder without following relations.
      setObjectAttribute(plmObject, "has-parent", 
                         String.valueOf((folder.getParentNode() != null)));
      setObjectAttribute(plmObject, "type", 
                         String.valueOf(folder.getFolderType().getTypeId()));
      
      // Each child is converted with this folder as its parent, so children reach the result only
      // through the relation. The return value is not needed here, and children that convert to
      // null are left out of the tree.
      Iterator iter = folder.iterator();
      while (iter.hasNext()) {
        IAgileObject childObject = (IAgileObject)iter.next();
        addObjects(context, session, childObject, plmObject);
      }
    }
    
    // A saved query becomes a "savedquery" object only if an entity can be resolved for its class.
    // The lookup climbs the superclass chain until getEntityForSubclass returns non-null. For
    // example, a subclass with no mapping whose parent class is mapped resolves to the parent's
    // entity, and the parent's class name is then used for criteria processing. If no class on the
    // chain maps, or processCriteria returns null, the query produces no object.
    if (agObject instanceof IQuery) {
      IQuery query = (IQuery)agObject;
      IAgileClass agClass = query.getQueryClass();
      QueryService qrySrvc = new QueryService(getClass());
      if (null != agClass) {
        String subclass = agClass.getName();
        String entity = getEntityForSubclass(context, subclass);
        while (null == entity && agClass.getSuperClass() != null) {
          agClass = agClass.getSuperClass();
          entity = getEntityForSubclass(context, agClass.getName());
        }
        
        if (null != entity) {
          String updatedCriteria = 
            qrySrvc.processCriteria(context, entity, agClass.getName(), query.getCriteria(), true);
          if (null != updatedCriteria) {
            plmObject = PlmFactory.createObject("savedquery");
            setObjectAttribute(plmObject, "name", agObject.getName());
            setObjectAttribute(plmObject, "id", String.valueOf(agObject.getObjectId()));
            setObjectAttribute(plmObject, "criteria", updatedCriteria);
            setObjectAttribute(plmObject, "entity", entity);
            setObjectAttribute(plmObject, "case-sensitive", 
                               String.valueOf(query.isCaseSensitive()));
            setObjectAttribute(plmObject, "parameters", 
                               PlmImplHelper.convertToDelimitedString(query.getParams()));
            // The option is the string "true" or "false" depending on whether getQueryType()
            // equals 2.
            setObjectOption(plmObject, "internal.is-system-query", 
                            String.valueOf((query.getQueryType() == 2)));
          }
        }
      }
      else {
        // The guard keeps the message from being built when debug logging is off.
        if (getLogger().isDebugEnabled()) {
          getLogger().debug("The IAgileClass of this query is unknown : " + 
                            query.getName());
        }
      }
    } // QUERY

    if (agObject instanceof IItem) {
      // this is an item - should be a part or a document
      ItemService handlerService = new ItemService(getClass());
      if (handlerService.isDocument(agObject)) {
        plmObject = handlerService.getPlmObject(context, (IDataObject)agObject, null);
      }
      else {
        plmObject = handlerService.getPlmObject(context, (IDataObject)agObject, null);
      }
      
      // The node-id option carries the underlying object id, the same value that the folder and
      // object lookups below compare against.
      if (null != plmObject) {
        plmObject.setOptionValue("internal.node-id", String.valueOf(agObject.getObjectId()));
      }
    }
    if (agObject instanceof IFileFolder) {
      FilefolderService handlerService = new FilefolderService(getClass());
      plmObject = handlerService.getPlmObject(context, (IDataObject)agObject, null);
      if (null != plmObject) {
        plmObject.setOptionValue("internal.node-id", String.valueOf(agObject.getObjectId()));
      }
    }
    if (agObject instanceof IChange) {
      ChangeService changeHandlerService = new ChangeService(getClass());
      plmObject = changeHandlerService.getPlmObject(context, (IDataObject)agObject, null);
      if (null != plmObject) {
        plmObject.setOptionValue("internal.node-id", String.valueOf(agObject.getObjectId()));
      }
    }
    // Root calls pass a null parent, and objects that did not convert stay null, so a relation is
    // created only when both ends exist.
    if (null != parentObject && null != plmObject) {
      parentObject.createRelation("content", plmObject);
    }
    
    return plmObject;
  }

  /**
   * Returns one "user" object per active user with its id and first and last name. String.valueOf
   * turns a null name value into the text "null" rather than failing. A failure partway through
   * leaves the users already added in the response next to the error status.
   */
  public PlmResponse getActiveUsers(PlmContext context, PlmRequest request) {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    IAgileSession session = getSession(context);
    
    try {
      IUser[] allUsers = getActiveUsers(session);
      for (int i=0; i<allUsers.length; i++) {
        PlmObject po = PlmFactory.createObject("user");
        po.setAttributeValue("id", String.valueOf(allUsers[i].getObjectId()));
        po.setAttributeValue("first-name", 
                             String.valueOf(allUsers[i].getValue(UserConstants.ATT_GENERAL_INFO_FIRST_NAME)));
        po.setAttributeValue("last-name", 
                             String.valueOf(allUsers[i].getValue(UserConstants.ATT_GENERAL_INFO_LAST_NAME)));
        response.getData().addObject(po);
      }
    }
    catch (APIException ex) {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_GET_ACTIVEUSERS",
                                        ex.getClass().getName(), null, ex);
    }
    catch (PlmException ex) {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_GET_ACTIVEUSERS",
                                        ex.getClass().getName(), null, ex);
    }
    
    return response;
  }
  
  /**
   * Only the first non-null object in the request data is applied. Its "language" and "timezone"
   * attributes are written to the first row of the current user's preferences table. Empty or
   * missing attributes leave that preference unchanged. The update still counts as done even when
   * both attributes are empty. If there is no data object at all, a "No data" error is recorded
   * under "PLMAPI".
   */
  public PlmResponse updateUserData(PlmContext context, PlmRequest request) {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    IAgileSession session = getSession(context);
    if (null != request.getData()) {
      ////////////////////////////////////////
      // Only one can be updated at a time
      ////////////////////////////////////////
      try {
        PlmData data = request.getData();
        boolean isUpdated = false;
        Collection items = data.getObjects();
        if (null != items && items.size() > 0) {
          Iterator iter = items.iterator();
          while (iter.hasNext()) {
            PlmObject item = (PlmObject)iter.next();
            if (null != item) {
              IUser user = session.getCurrentUser();
              ITable userPref = user.getTable(UserConstants.TABLE_PREFERENCES);
              // Preferences are read from and written to the first row of the table only.
              IRow row = (IRow)userPref.iterator().next();
              String lang = item.getAttributeValue("language");
              if (!StringHelper.isEmpty(lang)) {
                row.setValue(UserConstants.ATT_PREFERENCES_LANGUAGE, lang);
              }
              String tZone = item.getAttributeValue("timezone");
              if (!StringHelper.isEmpty(tZone)) {
                row.setValue(UserConstants.ATT_PREFERENCES_TIME_ZONE, tZone);
              }
              isUpdated = true;
              break;
            }
          }
        }
        // This status is reached when the collection is null, empty or holds only null entries.
        if (!isUpdated) {
          PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_UPDATE",
                                            PlmException.class.getName(), null,
                                            new PlmException("The method cannot be executed"));
        }
      }
      catch (APIException ex) {
        PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_UPDATE",
                                          ex.getClass().getName(), null, ex);
      }
      catch (PlmException ex) {
        PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_UPDATE",
                                          ex.getClass().getName(), null, ex);
      }
    }
    else {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "PLMAPI",
                                        PlmException.class.getName(), null,
                                        new PlmException("No data"));
    }
    return response;
  }
  
  /**
   * Depth-first search that tests the folder itself before its children and recurses only into
   * subfolders. Non-folder children are never matched. The first match in iteration order is
   * returned, or null if the id is absent. Ids are compared as text, for example "1234" against
   * String.valueOf of the object id.
   */
  public IFolder findFolderById(IFolder parentFldr, String nodeId) throws APIException {
    if (String.valueOf(parentFldr.getObjectId()).equals(nodeId)) {
      return parentFldr;
    }
    Iterator iter = parentFldr.iterator();
    while (iter.hasNext()) {
      IAgileObject childObject = (IAgileObject)iter.next();
      if (childObject instanceof IFolder) {
        IFolder fldr = findFolderById((IFolder)childObject, nodeId);
        if (null != fldr) return fldr;
      }
    }
    return null;
  }
  
  /**
   * Reads "object-id" and "new-name" from the request header. An object found in the recently
   * visited tree is renamed there, and the home tree is searched only when that lookup fails. An
   * id found in neither tree leaves the response without data and without any error status. Only
   * API exceptions are caught here.
   */
  public PlmResponse renameObject(PlmContext context, PlmRequest request) {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    
    String objectId = request.getHeader().getParameterValue("object-id");
    String newName = request.getHeader().getParameterValue("new-name");
    if (null != objectId && null != newName) {
      IAgileSession session = getSession(context);
      try {
        IFolder parentFldr = session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT);
        IAgileObject agObject = findObjectById(parentFldr, objectId);
        if (null != agObject) {
          renameObject(agObject, newName);
        }
        else {
          parentFldr = session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME);
          agObject = findObjectById(parentFldr, objectId);
          if (null != agObject) {
            renameObject(agObject, newName);
          }
        }
      }
      catch (APIException ex) {
        PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_RENAME_OBJECT",
                                          ex.getClass().getName(), null, ex);
      }
    }
    else {
      String msg = "Missing id or new name when attempting to rename an object.";
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_RENAME_OBJECT",
                                        PlmException.class.getName(), null, new PlmException(msg));
    }
    
    return response;
  }
  
  /**
   * Only folders and saved queries can be renamed. Any other object type is accepted and left
   * unchanged without an error.
   */
  private void renameObject(IAgileObject agObject,
                            String newName) throws APIException {
    if (agObject instanceof IFolder) {
      ((IFolder)agObject).setName(newName);
    }
    if (agObject instanceof IQuery) {
      ((IQuery)agObject).setName(newName);
    }
  }
  
  /**
   * Unlike findFolderById, this also matches non-folder children, such as saved queries, by their
   * own ids. Folders are matched on entry to the recursive call rather than in the else branch.
   */
  private IAgileObject findObjectById(IFolder parentFldr, 
                                      String nodeId) throws APIException {
    if (String.valueOf(parentFldr.getObjectId()).equals(nodeId)) {
      return parentFldr;
    }
    Iterator iter = parentFldr.iterator();
    while (iter.hasNext()) {
      IAgileObject childObject = (IAgileObject)iter.next();
      if (childObject instanceof IFolder) {
        IAgileObject obj = findObjectById((IFolder)childObject, nodeId);
        if (null != obj) return obj;
      }
      else {
        if (String.valueOf(childObject.getObjectId()).equals(nodeId)) {
          return childObject;
        }
      }
    }
    return null;
  }
  
  /**
   * Reads "parent-folder" and "child-folder" from the request header and creates the child under
   * the first folder found with that id, searching recently visited first. The new folder is
   * converted through addObjects, so the response holds its attributes and any contents it already
   * has. If the parent is not found, nothing is created and no error status is added.
   */
  public PlmResponse createFolder(PlmContext context, PlmRequest request) {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    String parentId = request.getHeader().getParameterValue("parent-folder");
    String childName = request.getHeader().getParameterValue("child-folder");
    if (null != parentId && null != childName) {
      IAgileSession session = getSession(context);
      try {
        IFolder parent = session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT);
        IFolder foundFolder = findFolderById(parent, parentId);
        
        if (null != foundFolder) {
          IFolder childFolder = createFolder(session, foundFolder, childName);
          PlmObject folderObject = addObjects(context, session, childFolder, null);
          response.getData().addObject(folderObject);
        }
        else {
          parent = session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME);
          foundFolder = findFolderById(parent, parentId);
          if (null != foundFolder) {
            IFolder childFolder = createFolder(session, foundFolder, childName);
            PlmObject folderObject = addObjects(context, session, childFolder, null);
            response.getData().addObject(folderObject);
          }
        }
      }
      catch (APIException ex) {
        PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_CREATE_FOLDER",
                                          ex.getClass().getName(), null, ex);
      }
      catch (PlmException ex) {
        PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_CREATE_FOLDER",
                                          ex.getClass().getName(), null, ex);
      }
    }
    else {
      String msg = "Missing parent id or child name when attempting to create a folder.";
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_CREATE_FOLDER",
                                        PlmException.class.getName(), null, new PlmException(msg));
    }
    
    return response;
  }
  
  /**
   * Removes one entry from the located parent folder, searching recently visited first and then
   * home. Only direct children of that parent are considered, so an id belonging to a deeper
   * descendant does nothing. Neither a missing parent nor a missing child adds an error status.
   */
  public PlmResponse deleteFolderContent(PlmContext context, PlmRequest request) {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    String parentId = request.getHeader().getParameterValue("parent-folder");
    String childId = request.getHeader().getParameterValue("child-folder");
    if (null != parentId && null != childId) {
      IAgileSession session = getSession(context);
      try {
        IFolder parent = session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT);
        IFolder foundFolder = findFolderById(parent, parentId);
        if (null != foundFolder) {
          deleteContentFromFolder(foundFolder, childId);
        }
        else {
          parent = session.getCurrentUser().getFolder(FolderConstants.TYPE_HOME);
          foundFolder = findFolderById(parent, parentId);
          if (null != foundFolder) {
            deleteContentFromFolder(foundFolder, childId);
          }
        }
      }
      catch (APIException ex) {
        PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_DELETE_FOLDER",
                                          ex.getClass().getName(), null, ex);
      }
    }
    else {
      String msg = "Missing parent or child ids when attempting to execute \'delete-folder-content\'";
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "USERDATA_DELETE_FOLDER",
                                        PlmException.class.getName(), null, new PlmException(msg));
    }
    
    return response;
  }
  
  /**
   * The legal-value map passes the parent folder and the name to createObject, and the result is
   * cast to IFolder.
   */
  private IFolder createFolder(IAgileSession session,
                               IFolder parent,
                               String childName) throws APIException {
    HashMap legals = new HashMap();
    legals.put(FolderConstants.ATT_PARENT_FOLDER, parent);
    legals.put(FolderConstants.ATT_FOLDER_NAME, childName);
    return (IFolder)session.createObject(-4, legals);
  }
  
  /**
   * Stops at the first child whose id text matches, so the iterator is not used after the removal.
   * If no child matches, the folder is left unchanged.
   */
  private void deleteContentFromFolder(IFolder folder, 
                                       String nodeId) throws APIException {
    Iterator iter = folder.iterator();
    while (iter.hasNext()) {
      IAgileObject childObject = (IAgileObject)iter.next();
      String childId = String.valueOf(childObject.getObjectId());
      if (childId.equals(nodeId)) {
        folder.remove(childObject);
        return;
      }
    }
  }
  
}
