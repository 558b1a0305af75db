/*
 * Serves PLM API requests for "change" entities by turning each action into SDK calls on change
 * orders, and converts the SDK results back into PlmObjects. execute chooses a handler from the
 * action name, compared case-insensitively. Almost every handler then follows the same path: get
 * the SDK session from the context, resolve the change from the request's "change" objects through
 * getEcoFromPlmObject, run the SDK operation, and return a PlmInternalResponse, turning
 * APIException and PlmException into error responses. getPlmObject and getChangeStructure build
 * the outgoing "change" object from the three page tables; getChangeStructure also adds privilege
 * options and relations for affected items, attachments, workflow, references and history. The
 * "internal.next-status-id" option written by getChangeStructure is the value changeStatus later
 * reads back and matches against the change's next statuses, and updateAffectedRow matches
 * relations to affected item rows by item number.
 */
package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IQuery;
import com.jalvono.api.IQuickSearch;
import com.jalvono.api.IRoutable;
import com.jalvono.api.IRow;
import com.jalvono.api.IStatus;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.IUser;
import com.jalvono.api.IUserGroup;
import com.jalvono.api.IWorkflow;
import com.jalvono.api.ItemConstants;
import com.jalvono.api.UserGroupConstants;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmAttributeDefinition;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.om.PlmChangeOrder;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.plmapi.util.BlowFishEncrypter;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.xml.XmlException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no instance state: the only fields are static constants, and every handler takes its
 * session and data from the context and request it is given.
 */
public class Change implements PlmObjectHandler
{    
    private final static Logger LOGGER = Trace.getLogger(Change.class);
    /**
     * The same constants drive the case-insensitive dispatch in execute and the exact comparison
     * in approveReject. approveReject can use plain equals because approve and reject always pass
     * these constants, never the caller's spelling.
     */
    private final static String ACTION_APPROVE = "approve";
    private final static String ACTION_REJECT = "reject";

    /**
     * Entity name given to the child objects that fillFromTable creates for the history, reference
     * and workflow relations.
     */
    private final static String ROW_ENTITY = "row";

    
    /**
     * Executes the handler method associated with the particular action and returns the
     * PlmResponse.
     *
     * @param context     The PlmContext object.
     * @param action      Name of the operation being performed by the handler.
     * @param request     The PlmRequest object.
     *
     * @return The PlmResponse containing the return PlmObjects.
     */
    public PlmResponse execute(PlmContext context, String action, PlmRequest request)
                        throws PlmException
    {
        // Only RuntimeException is caught here. A PlmException thrown by handlers such as
        // isUserAssigned or sendToUsers reaches the caller of execute instead of becoming an error
        // response.
        try
        {
            // Each test uses equalsIgnoreCase, so "Create" and "CREATE" both reach createECO. A
            // null action matches none of the tests and falls through to the error in the final
            // else.
            if ("loadmetadata".equalsIgnoreCase(action))
                return loadMetaData(context, request);
            else if ("create".equalsIgnoreCase(action))
                return createECO(context, request);
            else if ("update".equalsIgnoreCase(action))
                return updateECO(context, request);
            else if ("deletefromchange".equalsIgnoreCase(action))
                return deleteFromChange(context, request);
            else if ("affecteditems".equalsIgnoreCase(action))
                return getItemsAffected4Change(context, request);
            else if ("updateitems".equalsIgnoreCase(action))
                return updateAffectedItems(context, request);
            else if ("getcompletestructure".equalsIgnoreCase(action)
                    || "getproperties".equalsIgnoreCase(action))
                return getCompleteStructure(context, request);
            else if ("isuserassigned".equalsIgnoreCase(action))
                return isUserAssigned(context, request);
            else if ("changestatus".equalsIgnoreCase(action))
                return changeStatus(context, request);
            else if ("sendtousers".equalsIgnoreCase(action))
                return sendToUsers(context, request);
            else if ("comment".equalsIgnoreCase(action))
                return comment(context, request);
            else if (ACTION_APPROVE.equalsIgnoreCase(action))
                return approve(context, request);
            else if (ACTION_REJECT.equalsIgnoreCase(action))
                return reject(context, request);
            else if ("getuserswithprivilege".equalsIgnoreCase(action))
                return getUsersWithPrivilege(context, request);
            else if ("quicksearch".equalsIgnoreCase(action))
                return quickSearch(context, request);
            else if ("executequery".equalsIgnoreCase(action))
                return executeQuery(context, request);
            else if ("addtorecentlyvisited".equalsIgnoreCase(action))
            	return addToRecentlyVisited(context, request);
            else
            {
                // Unrecognised actions do not throw; the action name is placed in the error
                // response text.
                return PlmImplHelper.createErrorResponse(request, "The action " + action + " not supported");
            }
        }
        catch (RuntimeException ex)
        {
            // Unchecked failures, such as a ClassCastException from the casts to IChange or a
            // NullPointerException when the request has no data, come back as error responses
            // instead of propagating.
            return PlmImplHelper.createErrorResponse(request, ex);
        }
    }

    /**
     * Obtains the SDK session from the context, locates the change orders given in the
     * request and adds them to the current user's recently visited folder.
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * @return The PlmResponse with error if any
     */
    protected PlmResponse addToRecentlyVisited(PlmContext context, PlmRequest request) {
        // On success this response is returned as is: the objects are only added to the folder, so
        // no data is returned.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        IAgileSession session = null;
        // An SdkConnectorContext supplies its session directly. Any other context has to carry the
        // session under the "SdkSessionMapKey" parameter.
        if(context instanceof SdkConnectorContext) {
            session = ((SdkConnectorContext)context).getSdkSession();
        }
        else {
            session = (IAgileSession)context.getParameterValue("SdkSessionMapKey");
        }
        if(null==session) {
            return PlmImplHelper.createErrorResponse(response,
            "Could not locate an Agile session to modify the recently visited folder.");
        }
        
        try {
            // A request with no data or no objects leaves the loop unentered and returns the empty
            // success response.
            if(null!=request.getData() && null!=request.getData().getObjects())
            {
            	Iterator iterator = request.getData().getObjects().iterator();
            	while(iterator.hasNext()) {
                    PlmObject object = (PlmObject)iterator.next();
                    String number = "";
                    try {
                        // create is false, so a number not found, or "#AUTO_NUMBER", is never
                        // created here. Such objects come back null and are skipped without an
                        // error.
                        IAgileObject agObject = getEcoFromPlmObject(context, session, object, false);
                        // The object goes into the current user's folder of type
                        // FolderConstants.TYPE_RECENT_VISIT.
                        if(null!=agObject)
                            session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT).add(agObject);
                    }
                    catch(APIException e) {
                        // Report the message of the innermost cause
                        Throwable t = e;
                        String errMsg = t.getMessage();
                        // Each step replaces errMsg, so the deepest cause wins. For example, an
                        // APIException caused by X, which is caused by Y, reports Y's message.
                        while (null != t.getCause()) {
                            t = t.getCause();
                            errMsg = t.getMessage();
                        }
                        errMsg = "Exception while trying to add the object with number '" + number +
                            "' to the recently visited folder. Error is: " + errMsg;
                        // The first failure ends the whole loop. Objects handled before it stay in
                        // the folder, later ones are not tried, and the catch below converts this
                        // into the error response.
                        throw new PlmException(errMsg, e);
                    }
            	}
            }
        }
        catch(PlmException pe) {
            // Only PlmException is caught at this level, because the APIException inside the loop
            // has already been rewrapped as one.
            return PlmImplHelper.createErrorResponse(response, pe);
        }
        return response;
    }

    /**
     * Used to load the meta data associated with this object. This is what gets put in
     * the DB as the meta data.
     *
     * @param context   The PlmContext obejct
     * @param request   The PlmRequest object
     *
     * @return The PlmResponse with the meta data
     */
    private PlmResponse loadMetaData(PlmContext context, PlmRequest request)
    {
        // The meta data is a tree. root holds "subclasses", with one entry per subclass (name and
        // id) containing its "autonumbers", and "lists", with one entry per selection attribute
        // containing its values plus an optional "nextstatuses" entry.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        PlmMetaDataEntry root = PlmImplHelper.createMetaDataEntry("root");
        PlmMetaDataEntry subclasses = PlmImplHelper.createMetaDataEntry("subclasses");
        PlmImplHelper.addChildMetaDataEntry(root, subclasses);

        // The entity name decides which subclasses count as known and which attribute definitions
        // are read for value lists.
        String entityName = SdkHelper.extractEntityNameFromRequest(request);
        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            return PlmImplHelper.createErrorResponse(response, 
                "The agile session was not found to process this request.");
        }

        try {
            // First add any descendant sub classes for the entity
            IAgileClass[] agileClasses = session.getAdminInstance().
                getAgileClass(ChangeConstants.CLASS_CHANGE_ORDERS_CLASS).
                getSubclasses();
            // If the change orders class reports no subclasses, or a null array, the ECO class
            // alone is used, so the loop below has at least one class to test.
            if(null==agileClasses || 0==agileClasses.length) {
                agileClasses = new IAgileClass[] {
                    session.getAdminInstance().getAgileClass(ChangeConstants.CLASS_ECO)
                };
            }

            for(int i=0; i<agileClasses.length; i++)
            {
                // A subclass is written only when the context maps it to the requested entity;
                // unmapped subclasses leave no entry at all.
                if(SdkHelper.isKnownSubclassForEntity(context, entityName, agileClasses[i].getName()))
                {
                    PlmMetaDataEntry subClassEntry =
                        PlmImplHelper.createMetaDataEntry(agileClasses[i].getName(), agileClasses[i].getId());
                    PlmImplHelper.addChildMetaDataEntry(subclasses, subClassEntry);

                    PlmMetaDataEntry autonumbers = PlmImplHelper.createMetaDataEntry("autonumbers");
                    PlmImplHelper.addChildMetaDataEntry(subClassEntry, autonumbers);
    
                    // Each auto-number source is recorded by name and id under the subclass's
                    // "autonumbers" entry.
                    IAutoNumber[] autoNumbers = agileClasses[i].getAutoNumberSources();
                    for(int j=0; j<autoNumbers.length; j++) {
                        PlmMetaDataEntry autoNumberEntry =
                            PlmImplHelper.createMetaDataEntry(autoNumbers[j].getName(), autoNumbers[j].getId());
                        PlmImplHelper.addChildMetaDataEntry(autonumbers, autoNumberEntry);
                    }
                }
            }

            // Next, add any of the drop-down values for fields mapped in the connector to SDK attributes.
            PlmMetaDataEntry lists = PlmImplHelper.createMetaDataEntry("lists");
            PlmImplHelper.addChildMetaDataEntry(root, lists);
            // Value lists depend on the entity definition from PlmImplHelper. An unknown entity
            // name leaves "lists" empty apart from any next statuses.
            PlmEntity entity = PlmImplHelper.getDefinition().getEntity(entityName);
            if(null != entity)
            {
                Collection definitions = entity.getAttributeDefinitions();
                if(null != definitions)
                {
                    Iterator iter = definitions.iterator();
                    while(iter.hasNext())
                    {
                        PlmAttributeDefinition attrDef = (PlmAttributeDefinition)iter.next();
                        // Only the two selection types have value lists to load; every other
                        // attribute type is passed over.
                        if("single-selection".equals(attrDef.getType())
                            || "multiple-selection".equals(attrDef.getType()))
                        {
                            // The target mapping has to be a numeric SDK attribute id. A name, or
                            // a null mapping, makes new Integer throw NumberFormatException, which
                            // is logged below while the loop goes on to the next attribute.
                            String strAttribId = context.getTargetAttribute(entityName, attrDef.getName());
                            try {
                                Integer attribId = new Integer(strAttribId);
                                IAgileList list = null;
                                // The attribute is looked up on the change orders base class, so
                                // every subclass shares one value list per attribute.
                                list = session.getAdminInstance().
                                    getAgileClass(ChangeConstants.CLASS_CHANGE_ORDERS_CLASS).
                                    getAttribute(attribId).getSearchableValues();
                                if(null != list) {
                                    PlmMetaDataEntry listEntry =
                                        PlmImplHelper.createMetaDataEntry(attrDef.getName());
                                    PlmImplHelper.addChildMetaDataEntry(lists, listEntry);
                                    
                                    // Each child of the list is cast to IAgileList, and the string
                                    // form of its value becomes one entry under the attribute.
                                    Object[] values = list.getChildren();
                                    for(int i=0; i<values.length; i++) {
                                        PlmMetaDataEntry listValueEntry =
                                            PlmImplHelper.createMetaDataEntry(
                                                String.valueOf(((IAgileList)values[i]).getValue()));
                                        PlmImplHelper.addChildMetaDataEntry(listEntry, listValueEntry);
                                    }
                                }
                            }
                            catch(APIException ex) {
                                // An API failure for one attribute is logged and that attribute is
                                // skipped, so the other lists and the response are still produced.
                                LOGGER.error("APIException while trying to load the possible values for attribute '" +
                                    attrDef.getName() + "' mapped to SDK attribute '" + strAttribId + "'. Error is: " +
                                    ex.getMessage());
                            }
                            catch(NumberFormatException ex) {
                                LOGGER.error("Attribute '" + attrDef.getName() + "', defined as of type '" +
                                    attrDef.getType() + "' is not properly mapped to an SDK attribute, " +
                                    "could not load its possible values.");
                            }
                        }
                    }
                }
            }
            
            // Next ... if any object is specified and if that object is a change, then determine
            // any possible next status(es) to which it may be moved.
            PlmData data = request.getData();
            // Next statuses are worked out only when the request names exactly one object. With
            // zero or several objects this section adds nothing.
            if(null!=data && null!=data.getObjects() && 1==data.getObjects().size()) {
                PlmObject object = (PlmObject)data.getObjects().iterator().next();
                // With create false this only looks the change up. An APIException here discards
                // the whole tree and returns an error response.
                IAgileObject agObject = getEcoFromPlmObject(context, session, object, false);
                if(null!=agObject && agObject instanceof IChange) {
                    IChange change = (IChange)agObject;
                    IStatus status = change.getStatus();
                    // A change without a current status gets no "nextstatuses" entry.
                    if(null!=status) {
                        status.getStatusType();
                        // The entries carry the name and object id of each next status.
                        // changeStatus later matches an id of this kind, through
                        // getNextStatusById, against the same getNextStatuses array.
                        IStatus[] validstati = change.getNextStatuses();
                        change.getDefaultNextStatus();
                        
                        PlmMetaDataEntry statusList =
                            PlmImplHelper.createMetaDataEntry("nextstatuses");
                        PlmImplHelper.addChildMetaDataEntry(lists, statusList);
                        
                        for(int index=0; index<validstati.length; index++) {
                            PlmMetaDataEntry statusEntry =
                                PlmImplHelper.createMetaDataEntry(String.valueOf(validstati[index].getName()),
                                    validstati[index].getObjectId());
                            PlmImplHelper.addChildMetaDataEntry(statusList, statusEntry);
                        }
                    }
                }
            }
        }
        catch(APIException e) {
            // API failures are reported through SdkHelper and PlmException through PlmImplHelper.
            // Either way the meta data built so far is dropped, because setMetaData is reached
            // only on success.
            return SdkHelper.createErrorResponse(response, e);
        }
        catch(PlmException e) {
            return PlmImplHelper.createErrorResponse(response, e);
        }

        // Lastly, add the root meta data entry to the response
        response.setMetaData(root);

        return response;
    }

    /**
     * Creates an ECO object in the Agile PLM and returns a PlmResponse with the object
     * created or an error response if any occurs in this operation
     *
     * @param context   The PlmContext object
     * @param request   The PlmRequest object
     *
     * @return The PlmResponse
     */
    private PlmResponse create(PlmContext context, PlmRequest request)
    {
        // Entry point for one create request: each object in the request is turned into a new
        // change by the three-argument create, and the results are gathered in the response data.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();
        try {
            Collection objects = data.getObjects();
            
            if(null != objects) {
                Iterator iter = objects.iterator();
                while(iter.hasNext()) {
                    PlmObject object = (PlmObject)iter.next();
                    // Objects are processed in collection order. The first failure goes to a catch
                    // below, which returns an error response, so objects already created are not
                    // reported.
                    resultData.addObject(create(context, session, object));
                }
            }
        }
        catch(APIException e) {
            return SdkHelper.createErrorResponse(response, e); 
        }
        catch(PlmException e) {
            return PlmImplHelper.createErrorResponse(response, e);
        }
        return response;       
    }

    /**
     * Creates a single change and returns it as a "change" PlmObject. The new change's class id
     * and cover page number are used to fetch it again through getEco before the PlmObject is
     * built.
     */
    private PlmObject create(PlmContext context, IAgileSession session, PlmObject object)
        throws APIException, PlmException
    {
        // Determine the requested change subclass
        Integer classId = ChangeConstants.CLASS_ECO;
        // The "subclass" option must hold a numeric class id. Any parse failure, for example
        // "abc", silently keeps CLASS_ECO.
        try {
            if(null != object.getOption("subclass")) {
                classId = new Integer(object.getOptionValue("subclass"));
            }
        }
        catch(Exception ex) {
            // TODO: Possibly log this?
        }

        // Retrieve the change object's class and then create the change object
        IAdmin admin = session.getAdminInstance();
        IAgileClass ecoClass = admin.getAgileClass(classId);
        IAutoNumber[] autoNumbersPart = ecoClass.getAutoNumberSources();
        // The class's first auto-number source numbers the new change. A class with no sources
        // would fail here with ArrayIndexOutOfBoundsException.
        IChange change = (IChange) session.createObject(ecoClass, autoNumbersPart[0]);  

        // Now, add the cover page attributes.
        Map objAttributes = object.getAttributes();
        Map fields = new HashMap();
        if(null != objAttributes)
        {
          Iterator iter = objAttributes.keySet().iterator();
          while(iter.hasNext())
          {
              Object key = iter.next();
              PlmAttribute attribute = (PlmAttribute)objAttributes.get(key);
              String attribName = String.valueOf(key);
              // Attribute values are cast to String for the auto-number test, so a non-string
              // value raises ClassCastException here.
              String attrValue = (String)attribute.getValue();
              // A "number" attribute holding "#AUTO_NUMBER" is skipped so the number assigned at
              // creation is not overwritten.
              if("number".equalsIgnoreCase(attribName) && "#AUTO_NUMBER".equalsIgnoreCase(attrValue)) {
                  continue;
              }

              // Retrieve the appropriate agile attribute and assign the value.
              String strAttribute = SdkHelper.getTargetAttribute(context,
                  object.getEntity().getName(), change.getAgileClass().getName(), attribName);
              // A numeric mapping such as "1047" becomes the Integer attribute id 1047; any other
              // text, such as "Title", is used as the attribute key as is. A null mapping fails
              // the parse and is also stored as null, so the check below skips it.
              Object targetAttribute = null;
              try {
                  targetAttribute = new Integer (strAttribute);
              }
              catch(NumberFormatException e) {
                  targetAttribute = strAttribute;
              }

              if(null==targetAttribute) {
                  continue;
              }
              change.setValue(targetAttribute, attribute.getValue());
          }
        }
        
        // Assign the change's workflow.
        IWorkflow wf = change.getWorkflow();
        change.setWorkflow(wf);
        // Reading the class id and number back from the change gives the exact subclass and the
        // assigned number even when the request held "#AUTO_NUMBER".
        classId = (Integer) change.getAgileClass().getId();
        Object identifier = change.getValue(ChangeConstants.ATT_COVER_PAGE_NUMBER);
        return getPlmObject(context, session, 
            Change.getEco(session, classId, String.valueOf(identifier)), null);
    }

    /**
     * Looks the object up by class id and number and casts the result. The class id may be a base
     * class such as CLASS_CHANGE_ORDERS_CLASS.
     */
    public static IAgileObject getEco(IAgileSession session, Integer classId, String objectId)
            throws APIException
    {
        LOGGER.debug("getObject: try to find object with id " + objectId);
        return (IAgileObject)session.getObject(classId, objectId);
    }

    /**
     * Fills a "change" PlmObject from an SDK data object. A new one is created only when plmObject
     * is null; otherwise the given object is filled in place and returned.
     */
    public PlmObject getPlmObject(PlmContext context, IAgileSession session,
            IAgileObject object, PlmObject plmObject)
        throws PlmException
    {
        try {
            if(null == plmObject)
            {
                plmObject = PlmFactory.createObject("change");
            }
    
            // The cast requires an IDataObject; quickSearch and executeQuery pass search results
            // straight in.
            IDataObject dataObj = (IDataObject)object;        
            IAgileClass cls = dataObj.getAgileClass (); 
            // These values are fixed: every object is reported with "internal.is-pending" set to
            // "false" and an empty revision.
            String revision = "";
            boolean isPending = false;
            SdkHelper.setObjectAttribute(plmObject, "class-id", cls.getId().toString());
            SdkHelper.setObjectAttribute(plmObject, "class-name", cls.getName());
            SdkHelper.setObjectOption(plmObject, "internal.is-pending", String.valueOf(isPending));
            // The revision goes under whatever source attribute the "change" mapping pairs with
            // the title block revision attribute of this subclass.
            SdkHelper.setObjectSourceAttribute(context, plmObject, cls.getName(),
                SdkHelper.getSourceAttribute(context, "change", dataObj.getAgileClass().getName(),
                    ItemConstants.ATT_TITLE_BLOCK_REV.toString()), revision);
    
            LOGGER.debug ("getProperties : getValues : TitleBlock");
            // Each page table is read through its first row only; iterator().next() on an empty
            // table would throw NoSuchElementException.
            IRow row = (IRow)dataObj.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next();
            SdkHelper.addProperties(context, row, plmObject, "change", cls.getName());
    
            LOGGER.debug ("getProperties : getValues : PageTwo");
            row = (IRow)dataObj.getTable(ChangeConstants.TABLE_PAGETWO).iterator().next();
            SdkHelper.addProperties(context, row, plmObject, "change", cls.getName());
    
            LOGGER.debug ("getProperties : getValues : PageThree");
            row = (IRow)dataObj.getTable(ChangeConstants.TABLE_PAGETHREE).iterator().next();
            SdkHelper.addProperties(context, row, plmObject, "change", cls.getName());    
        }
        catch(APIException e) {
            // The message comes from the direct cause when there is one, otherwise from the
            // exception itself; only one level is unwrapped.
            String errMessage = (null==e.getCause()) ? e.getMessage() : e.getCause().getMessage();
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                errMessage, e);
        }
        catch(PlmException e) {
            // A PlmException from the SdkHelper calls is wrapped the same way, so callers always
            // see the "Could not create representation" prefix.
            String errMessage = (null==e.getCause()) ? e.getMessage() : e.getCause().getMessage();
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                errMessage, e);
        }
        
        return plmObject;
    }

    /**
     * Determines whether the current user is an approver or observer, directly or
     * through a user group, of the change's current status.
     *
     * @param context   The PlmContext object
     * @param request   The PlmRequest object
     *
     * @return The PlmResponse
     */
    private PlmResponse isUserAssigned(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // Only the response header is set here; the response carries no data objects.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'change.isuserassigned'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        try {
            // The first "change" object that resolves to an existing change is used; the rest are
            // ignored.
            IChange change = getEcoFromRequest(context, session, request);
            if(null == change) {
                String msg = "Could not locate the change object based on the information in the request " +
                    "to execute 'change.isuserassigned'";
                return PlmImplHelper.createErrorResponse(response, msg);                
            }

            IUser user = session.getCurrentUser();  
            IRoutable route = (IRoutable) change;
            // A change with no current status is reported as not assigned, since both checks below
            // are skipped.
            IStatus stat = route.getStatus();
            boolean userAssigned = false;
            if (stat != null) {
                // Approvers may be single users or user groups. A group is searched through the
                // referents of its TABLE_USERS table, and the !userAssigned loop conditions stop
                // at the first match.
                IDataObject app[] = route.getApproversEx(stat);
                for (int inx = 0; !userAssigned && inx < app.length; inx++) {
                    if (app[inx] instanceof IUser) {
                        if (user.equals( app[inx])) {
                            userAssigned = true;
                        }
                    }
                    else if (app[inx] instanceof IUserGroup) {
                        IUserGroup grp = (IUserGroup) app[inx];
                        ITable grpUsers = grp.getTable (UserGroupConstants.TABLE_USERS);
                        Iterator i = grpUsers.getReferentIterator ();
                        while(!userAssigned && i.hasNext()) {
                            IUser grpuser = (IUser) i.next();
                            if (user.equals(grpuser)) {
                                userAssigned = true;
                            }                            
                        }
                    }
                }
                if (!userAssigned) {
                    // Observers are searched only when the user is not already an approver, and
                    // only for the current status, with the same user-or-group test.
                    IDataObject obs[] = route.getObserversEx(route.getStatus());
                    for (int inx = 0; !userAssigned && inx < obs.length; inx++) {
                        if (obs[inx] instanceof IUser) {
                            if (user.equals(obs[inx])) {
                            userAssigned = true;
                            }
                        }
                        else if (obs[inx] instanceof IUserGroup) {
                            IUserGroup grp = (IUserGroup) obs[inx];
                            ITable grpUsers = grp.getTable (UserGroupConstants.TABLE_USERS);
                            Iterator i = grpUsers.getReferentIterator ();
                            while(!userAssigned && i.hasNext()) {
                                IUser grpuser = (IUser) i.next();
                                if (user.equals(grpuser)) {
                                    userAssigned = true;
                                }                            
                            }
                        }
                    }
                }
            }
            // The answer goes into the header parameter "user-is-assigned" as "true" or "false".
            response.getHeader().setParameter("user-is-assigned", String.valueOf(userAssigned));
        }
        catch(APIException ex) {
            // Unlike most handlers, API failures here are thrown as PlmException, which execute
            // does not catch, so they reach execute's caller.
            String errMessage = (null==ex.getCause()) ? ex.getMessage() : ex.getCause().getMessage();
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                errMessage, ex);
        }

        return response;
    }

    /**
     * Attempts to change the status of the IChange object provided in the request.
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * 
     * @return The PlmResponse.
     * @exception PlmException Thrown if any error occurs.
     */
    private PlmResponse changeStatus(PlmContext context, PlmRequest request)
        throws PlmException
    {
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'change.changestatus'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        IChange change = null;
        PlmObject object = null;
        IStatus nextStatus = null;
        try {
            // When data is present its object collection is expected to be non-null. The loop
            // stops at the first "change" object that resolves to an existing change.
            if(null!=data && data.getObjects().size()>0) {
                Iterator iter = data.getObjects().iterator();
                while(iter.hasNext()) {
                    object = (PlmObject)iter.next();
                    if("change".equals(object.getEntity().getName())) {
                        change = getEcoFromPlmObject(context, session, object, false);
                        if(null != change) {
                            break;
                        }
                    }
                }
            }

            // If no object resolves, this error is returned; the message names
            // 'change.isuserassigned' even though this handler is changestatus.
            if(null == change) {
                String msg = "Could not locate the change object based on the information in the request " +
                    "to execute 'change.isuserassigned'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }

            // The target status id is read from the object that located the change.
            // getChangeStructure writes the same option from the default next status.
            String nextStatusId = SdkHelper.getObjectOptionValue(object, "internal.next-status-id");
            // Null results when the option is missing or its id is not among the change's current
            // next statuses.
            nextStatus = getNextStatusById(change, nextStatusId);
        }
        catch(APIException ex) {
            // This error response also receives the object that was being examined when the
            // failure happened.
            return SdkHelper.createErrorResponse(response, object, ex);
        }

        if(nextStatus == null) {
            String msg = "Could not locate the next status to which to move the change object.";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        try {
            // Disable any warnings listed in the request.
            String[] errorCodes = request.getHeader().getParameterValues("disabled-warnings");
            if(null != errorCodes)
            {
                for(int i=0; i<errorCodes.length; i++) {
                    change.getSession().disableWarning(new Integer(String.valueOf(errorCodes[i])));
                }
            }

            // The approvers and observers passed along are those already configured for the target
            // status on the change itself.
            change.changeStatus(nextStatus, false, "", false, false, null,
                    change.getApproversEx(nextStatus), change.getObserversEx(nextStatus), false);
            // The same codes are enabled again after a successful status change.
            if(null != errorCodes)
            {
                for(int i=0; i<errorCodes.length; i++) {
                    change.getSession().enableWarning(new Integer(String.valueOf(errorCodes[i])));
                }
            }
        }
        catch(APIException ex) {
            String msg;

            // The message prefers the root cause. A localized message that is null or empty falls
            // back to the plain message, at either level.
            if (ex.getRootCause() != null)
            {
               msg = ex.getRootCause().getLocalizedMessage();
               if (msg == null || msg.length() == 0)
               {
                  msg = ex.getRootCause().getMessage();
               }
            }
            else
            {
               msg = ex.getLocalizedMessage();
               if (msg == null || msg.length() == 0)
               {
                  msg = ex.getMessage();
               }
            }
            
            // A real error becomes an error response. A warning becomes a response of type "W"
            // that carries its error code and echoes the request data. Sending that code back in
            // "disabled-warnings" makes a later call disable it before changeStatus runs.
            if(!ex.isWarning()) {
                LOGGER.error("API Exception while trying to move change to a new status. Error is: " +
                    msg, ex);
                return PlmImplHelper.createErrorResponse(response,msg);
            }
            else {
                LOGGER.error("API Exception while trying to move change to a new status. Error is: " +
                    msg, ex);
                return PlmImplHelper.createResponse(request, request.getData(), 
                    "W", String.valueOf((Object)ex.getErrorCode()), msg);
            }
        }

        return response;
    }

    /**
     * Attempts to send the IChange object to the users and comments provided in the request.
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * 
     * @return The PlmResponse.
     * @exception PlmException Thrown if any error occurs.
     */
    private PlmResponse sendToUsers(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // The response carries no data; success is shown only by the absence of an error.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'change.sendtousers'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        try {
            IChange change = getEcoFromRequest(context, session, request);
            if(null == change) {
                String msg = "Could not locate the change object based on the information in the request " +
                    "to execute 'change.sendtousers'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }

            // "users-ids" is a single header value; SdkHelper.getUsersFromIds turns it into the
            // user array.
            String userIds = request.getHeader().getParameterValue("users-ids");
            if(null == userIds) {
                String msg = "Could not find the user ids in the request to execute 'change.sendtousers'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }
            IUser[] users = SdkHelper.getUsersFromIds(session, userIds);

            // A missing comment is sent as the empty string.
            String comment = request.getHeader().getParameterValue("comment");
            if(null == comment) {
                comment = "";
            }

            // The change is sent to all resolved users with the one comment; nothing is read back
            // from the change.
            change.send(users, comment);
            return response;
        }
        catch(APIException ex) {
            String errMessage = (null==ex.getCause()) ? ex.getMessage() : ex.getCause().getMessage();
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                errMessage, ex);
        }
    }

    /**
     * Attempts to comment on the IChange object provided in the request.
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * 
     * @return The PlmResponse.
     * @exception PlmException Thrown if any error occurs.
     */
    private PlmResponse comment(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // The structure matches sendToUsers, with the users passed as a Vector and three
        // notification flags added.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'change.comment'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        try {
            IChange change = getEcoFromRequest(context, session, request);
            if(null == change) {
                String msg = "Could not locate the change object based on the information in the request to " +
                    "execute 'change.comment'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }

            String userIds = request.getHeader().getParameterValue("users-ids");
            if(null == userIds) {
                String msg = "Could not find the user ids in the request to execute 'change.comment'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }
            IUser[] users = SdkHelper.getUsersFromIds(session, userIds);
            // The resolved users are copied into a Vector in array order for the comment call.
            Vector usersVector = new Vector(users.length);
            for(int i=0; i<users.length; i++) {
                usersVector.add(users[i]);
            }

            String comment = request.getHeader().getParameterValue("comment");
            if(null == comment) {
                comment = "";
            }

            // Each notification flag is true only for the exact text "true". "TRUE", "yes" or a
            // missing parameter all leave it false.
            boolean notifyOriginator = false;
            String strNotifyOriginator = request.getHeader().getParameterValue(
                "notify-originator");
            if(String.valueOf(true).equals(strNotifyOriginator)) {
                notifyOriginator = true;
            }

            boolean notifyChangeCoordinator = false;
            String strNotifyChangeCoordinator = request.getHeader().getParameterValue(
                "notify-change-coordinator");
            if(String.valueOf(true).equals(strNotifyChangeCoordinator)) {
                notifyChangeCoordinator = true;
            }

            boolean notifyChangeControlBoard = false;
            String strNotifyChangeControlBoard= request.getHeader().getParameterValue(
                "notify-change-control-board");
            if(String.valueOf(true).equals(strNotifyChangeControlBoard)) {
                notifyChangeControlBoard = true;
            }

            // The flags, comment text and user Vector are all passed in one call.
            change.comment(notifyOriginator, notifyChangeCoordinator, 
                notifyChangeControlBoard, comment, usersVector);
            return response;
        }
        catch(APIException ex) {
            String errMessage = (null==ex.getCause()) ? ex.getMessage() : ex.getCause().getMessage();
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                errMessage, ex);
        }
    }

    /**
     * Method to approve an IChange object in the Agile PLM.
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * 
     * @return The PlmResponse.
     * @exception PlmException Thrown if any error occurs.
     */
    private PlmResponse approve(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // Delegates with ACTION_APPROVE, so approveReject takes its approve branch.
        return approveReject(context, request, ACTION_APPROVE);
    }

    /**
     * Method to reject an IChange object in the Agile PLM.
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * 
     * @return The PlmResponse.
     * @exception PlmException Thrown if any error occurs.
     */
    private PlmResponse reject(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // Delegates with ACTION_REJECT, so approveReject takes its reject branch.
        return approveReject(context, request, ACTION_REJECT);
    }

    /**
     * Attempts to approve or reject the IChange object provided in the request.
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * @param action The action under consideration.
     * 
     * @return The PlmResponse.
     * @exception PlmException Thrown if any error occurs.
     */
    private PlmResponse approveReject(PlmContext context, PlmRequest request, String action)
        throws PlmException
    {
        // Both approve and reject go through here, so the error messages name 'change.approve' for
        // either action.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'change.approve'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        try {
            IChange change = getEcoFromRequest(context, session, request);
            if(null == change) {
                String msg = "Could not locate the change object based on the information in the request " +
                    "to execute 'change.approve'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }

            String userIds = request.getHeader().getParameterValue("users-ids");
            if(null == userIds) {
                String msg = "Could not find the user ids in the request to execute 'change.approve'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }
            IUser[] users = SdkHelper.getUsersFromIds(session, userIds);
            // The users are copied into a Vector in array order for the approve and reject calls.
            Vector usersVector = new Vector(users.length);
            for(int i=0; i<users.length; i++) {
                usersVector.add(users[i]);
            }

            // The password arrives encrypted in the "approve-reject-password" header and is
            // decrypted with BlowFishEncrypter before it is given to the SDK.
            String encryptedPwd = request.getHeader().getParameterValue(
                "approve-reject-password");
            String password = BlowFishEncrypter.decrypt(encryptedPwd);

            String comment = request.getHeader().getParameterValue("comment");
            if(null == comment) {
                comment = "";
            }

            // Any action other than the two constants performs nothing and still returns the
            // success response.
            if(ACTION_APPROVE.equals(action)) {
                change.approve(password, comment, usersVector);
            }
            else if(ACTION_REJECT.equals(action)) {
                change.reject(password, comment, usersVector);
            }            
        }
        catch(APIException ex) {
            String errMessage = (null==ex.getCause()) ? ex.getMessage() : ex.getCause().getMessage();
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                errMessage, ex);
        }
        return response;
    }
    
    /**
     * Returns the ids of the requested users that hold privilege 23 on the IChange
     * object provided in the request.
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * 
     * @return The PlmResponse containing the user ids.
     * @exception PlmException Thrown if any error occurs.
     */
    private PlmResponse getUsersWithPrivilege(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // The matching ids go back in the response header, not in the data.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'getuserswithprivilege'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        try {
            IChange change = getEcoFromRequest(context, session, request);
            if(null == change) {
                String msg = "Could not locate the change object based on the information in the request " +
                    "to execute 'getuserswithprivilege'";
                return PlmImplHelper.createErrorResponse(response, msg);                
            }

            String userIds = request.getHeader().getParameterValue("users-ids");
            if(null == userIds) {
                String msg = "Could not find the user ids in the request to execute 'getuserswithprivilege'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }
            IUser[] users = SdkHelper.getUsersFromIds(session, userIds);
            ArrayList ids = new ArrayList();
            for(int i=0; i<users.length; i++) {
                // Privilege code 23 is tested for each requested user against this change; users
                // without it are left out.
                if(users[i].hasPrivilege(23, change)) {
                    Object userIdObj = users[i].getObjectId();
                    // Object ids may be Strings or Integers and are both collected as Strings. An
                    // id of any other type is dropped without notice.
                    if(userIdObj instanceof String) {
                        ids.add(userIdObj);
                    }
                    else if(userIdObj instanceof Integer) {
                        ids.add(((Integer)users[i].getObjectId()).toString());
                    }
                }
            }
            // The ids are written back under the same "users-ids" name they were read from. If no
            // user qualifies, an empty array is written.
            response.getHeader().setParameter("users-ids", (String[])ids.toArray(new String[ids.size()]));            
        }
        catch(APIException ex) {
            String errMessage = (null==ex.getCause()) ? ex.getMessage() : ex.getCause().getMessage();
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                errMessage, ex);
        }

        return response;
    }


    
    /*
     * Creates a new change object from the given PlmObject, sets its cover page
     * attributes and workflow, adds the affected item rows from its relations and
     * returns the PlmObject representation of the new change.
     * 
     * @param context   the PlmContext object
     * @param session   the Agile session
     * @param object    the PlmObject describing the change
     * 
     * @return PlmObject the "change" entity object
     */ 
    PlmObject createECO(PlmContext context, IAgileSession session, PlmObject object)
        throws APIException, PlmException, XmlException
    {
        // Retrieves the Change Object's class
        Integer classId = ChangeConstants.CLASS_ECO;
        // The "subclass" option is parsed as a class id exactly as in create; a missing or
        // unparsable value keeps CLASS_ECO.
        try {
            if(null != object.getOption("subclass")) {
                classId = new Integer(object.getOptionValue("subclass"));
            }
        }
        catch(Exception ex) {
            // TODO: Possibly log this?
        }

        // Retrieve the change object's class and then create the change object.
        IAdmin admin = session.getAdminInstance();
        IAgileClass ecoClass = admin.getAgileClass(classId);
        IAutoNumber[] autoNumbersPart = ecoClass.getAutoNumberSources();
        // The first auto-number source of the class numbers the change. A class without sources
        // fails with ArrayIndexOutOfBoundsException, which execute reports as an error response.
        IChange change = (IChange) session.createObject(ecoClass, autoNumbersPart[0]);  

        // Now, add the cover page attributes.
        Map objAttributes = object.getAttributes();
        Map fields = new HashMap();
        if(null != objAttributes)
        {
          Iterator iter = objAttributes.keySet().iterator();
          while(iter.hasNext())
          {
              Object key = iter.next();
              PlmAttribute attribute = (PlmAttribute)objAttributes.get(key);
              String attribName = String.valueOf(key);
              String attrValue = (String)attribute.getValue();
              // The "#AUTO_NUMBER" placeholder in "number" is skipped so the generated number
              // stays.
              if("number".equalsIgnoreCase(attribName) && "#AUTO_NUMBER".equalsIgnoreCase(attrValue)) {
                  continue;
              }

              // Retrieve the appropriate agile attribute and assign the value.
              String strAttribute = SdkHelper.getTargetAttribute(context,
                  object.getEntity().getName(), 
                  change.getAgileClass().getName(), attribName);
              // A numeric mapping becomes an Integer attribute id and any other text is used as
              // the key as is; a null mapping ends up null and is skipped.
              Object targetAttribute = null;
              try {
                  targetAttribute = new Integer (strAttribute);
              }
              catch(NumberFormatException e) {
                  targetAttribute = strAttribute;
              }

              if(null==targetAttribute) {
                  continue;
              }
              change.setValue(targetAttribute, attribute.getValue());
          }
        }
        
        // Assign the change's workflow.
        IWorkflow wf = change.getWorkflow();
        // The change's own workflow is assigned back before the affected items are added.
        change.setWorkflow(wf);

        // Add the affected items from the relations
        ITable affectedItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        // With create set to true, relations whose item number matches an existing row update it,
        // and every other "change-item-relation" relation adds a new row.
        updateAffectedRow(context, affectedItems, object.getRelations(), true);
        
        PlmObject plmECO = PlmFactory.createObject("change");
        // The PlmObject is built from the change object in hand rather than from a fresh lookup,
        // as create does.
        plmECO = getPlmObject(context, session, change, plmECO);            
        return plmECO;
    }

    private PlmResponse createECO(PlmContext context, PlmRequest request)
    {
        // Handles the "create" action. Only "change" objects are created; objects of other
        // entities are skipped without an error.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        // The session is found the same way as in addToRecentlyVisited: from an
        // SdkConnectorContext, or else from "SdkSessionMapKey".
        IAgileSession session = null;
        if(context instanceof SdkConnectorContext) {
            session = ((SdkConnectorContext)context).getSdkSession();
        }
        else {
            session = (IAgileSession)context.getParameterValue("SdkSessionMapKey");
        }
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();
        try {
            // A request without data makes this call throw NullPointerException, which execute
            // reports as an error response.
            Collection objects = data.getObjects();
            
            if(null != objects) {
                Iterator iter = objects.iterator();
                while(iter.hasNext()) {
                    PlmObject object = (PlmObject)iter.next();
                    if("change".equals(object.getEntity().getName())) {
                        // Each new change is added to the response in request order. The first
                        // failure returns an error response, and changes made before it are not
                        // listed.
                        resultData.addObject(createECO(context, session, object));
                    }
                }
            }
        }
        catch(XmlException e) {
            return PlmImplHelper.createErrorResponse(response, e);           
        }
        catch(APIException e) {
            return SdkHelper.createErrorResponse(response, e); 
        }
        catch(PlmException e) {
            return PlmImplHelper.createErrorResponse(response, e);
        }

        return response;       
    }

    private PlmResponse updateECO(PlmContext context, PlmRequest request)
    {
        // Handles the "update" action. Unlike createECO, every object is passed to the update
        // regardless of its entity name.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = null;
        if(context instanceof SdkConnectorContext) {
            session = ((SdkConnectorContext)context).getSdkSession();
        }
        else {
            session = (IAgileSession)context.getParameterValue("SdkSessionMapKey");
        }
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();
        try {
            Collection objects = data.getObjects();
            
            if(null != objects) {
                Iterator iter = objects.iterator();
                while(iter.hasNext()) {
                    PlmObject object = (PlmObject)iter.next();
                    // The first failure returns an error response, and objects updated before it
                    // are not reported.
                    resultData.addObject(updateECO(context, session, object));
                }
            }
        }
        catch(XmlException e) {
            return PlmImplHelper.createErrorResponse(response, e);           
        }
        catch(APIException e) {
            return SdkHelper.createErrorResponse(response, e); 
        }
        catch(PlmException e) {
            return PlmImplHelper.createErrorResponse(response, e);
        }

        return response;
    }

    /*
     * Updates the fields and existing affected item rows of the change object
     * described by the given PlmObject.
     * 
     * @param context   the PlmContext object
     * @param session   the Agile session
     * @param object    the PlmObject describing the change
     * 
     * @return PlmObject the "change" entity object
     */
    PlmObject updateECO(PlmContext context, IAgileSession session, PlmObject object)
        throws APIException, PlmException, XmlException
    {
        Map objAttributes = object.getAttributes();
        // create is false, so the change must already exist. A number that finds nothing leaves
        // change null, and the next call on it raises a NullPointerException that execute reports.
        IChange change = getEcoFromPlmObject(context, session, object, false);
        Map fields = new HashMap();
        // The attribute-to-field mapping is done in "update" mode by ObjectHandler and then
        // applied in one setValues call.
        ObjectHandler.extractTargetFieldValue(context, 
            object.getEntity().getName(), change.getAgileClass().getName(),
            objAttributes, fields, "update");
        change.setValues(fields);
        
        ITable affectedItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        // With create set to false, only relations whose item number matches an existing row are
        // applied; the others are ignored.
        updateAffectedRow(context, affectedItems, object.getRelations(), false);
        
        PlmObject plmECO = PlmFactory.createObject("change");
        plmECO = getPlmObject(context, session, change, plmECO);            
        return plmECO;
    }
   
    /*
     * Handles the 'getcompletestructure' and 'getproperties' actions: returns each
     * requested change with its options, privileges, pages and related tables.
     * 
     * @param context   the PlmContext object
     * @param request   the PlmRequest object
     * 
     * @return PlmResponse containing the "change" entity objects
     */

    private PlmResponse getCompleteStructure(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // Each resolved change gets one new "change" object in the response, built from its stored
        // state rather than from the request's attributes.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'change.getcompletestructure'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        // The request must carry data: a null data object throws NullPointerException here, before
        // the empty check.
        Collection objects = data.getObjects();
        
        if(null == objects || objects.size() == 0) {
            String msg = "Could not find any objects in request to execute 'change.getcompletestructure'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }
        
        Iterator iter = objects.iterator();
        try {
            while(iter.hasNext()) {
                PlmObject object = (PlmObject)iter.next();
                // Objects of other entities produce nothing in the response.
                if("change".equals(object.getEntity().getName())) {
                    IChange change = getEcoFromPlmObject(context, session, object, false);
                    PlmObject plmObject = PlmImplHelper.createObject("change");
                    // The request object's options are copied first, so the caller's options come
                    // back on the answer. getChangeStructure can then overwrite the "internal."
                    // options it computes.
                    copyOptions(object, plmObject);

                    if(null != change) {
                        SdkHelper.setObjectAttribute(plmObject, "class-name", change.getAgileClass().getName());                        
                    }
                    // This runs even when change is null, and getChangeStructure dereferences it.
                    // A change that cannot be found therefore ends in a NullPointerException that
                    // execute reports.
                    getChangeStructure(context, session, change, plmObject);
                    PlmData plmData = response.getData();
                    plmData.addObject(plmObject);

                }
            }
        }
        catch(APIException e) {
            // Only APIException is caught; a PlmException from getChangeStructure propagates out
            // of execute.
            return SdkHelper.createErrorResponse(response, e); 
        }
        return response;
    }

    private void copyOptions(PlmObject sourceObj, PlmObject targetObj) throws PlmException {
        // Every option key, cast to String, is copied with its value. A null or empty option map
        // copies nothing.
        Map map = sourceObj.getOptions();
        if(sourceObj!=null && map!=null && map.size()>0) {
            Iterator keys = map.keySet().iterator();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                String optionValue = sourceObj.getOptionValue(key);
                targetObj.setOptionValue(key, optionValue);
            }
        }
    }

    /*
     * Handles the 'updateitems' action: updates or creates the affected item rows
     * of each requested change.
     * 
     * @param context   the PlmContext object
     * @param request   the PlmRequest object
     * 
     * @return PlmResponse containing the "change" entity objects
     */
    private PlmResponse updateAffectedItems(PlmContext context, PlmRequest request)
    {
        // Handles the "updateitems" action. Each "change" object is resolved or created, its
        // affected item rows are updated or added, and the full structure is returned.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();
        try {
            Collection objects = data.getObjects();
            
            if(null != objects) {
                Iterator iter = objects.iterator();
                while(iter.hasNext()) {
                    PlmObject object = (PlmObject)iter.next();
                    if("change".equals(object.getEntity().getName())) {
                        // Other entities are skipped. The first failure returns an error response
                        // without the results gathered so far.
                        resultData.addObject(updateAffectedItems(context, session, object));
                    }
                }
            }
        }
        catch(XmlException e) {
            return PlmImplHelper.createErrorResponse(response, e);           
        }
        catch(APIException e) {
            return SdkHelper.createErrorResponse(response, e); 
        }
        catch(PlmException e) {
            return PlmImplHelper.createErrorResponse(response, e);
        }
        return response;
    }
    
    /*
     * This method is called by the framework in response to the Deletefromchange action name.
     * Delete the Affected Item passed in the PLMObject from the IChange passed in the data
     * of the request.
     * 
     * Header: disabled-warnings
     * 
     * @param context The PlmContext object.
     * @param request The PlmRequest object.
     * 
     * @return PlmResponse The standard response object.
     * @exception PlmException Thrown whenever any error occurs.
     */ 
    PlmResponse deleteFromChange(PlmContext context, PlmRequest request)
        throws PlmException
    {
        // The response carries no data on success; warnings and errors are reported as in
        // changeStatus.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = SdkHelper.getSessionFromContext(context);
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'change.deletefromchange'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        IChange change = null;
        PlmObject object = null;
        try {
            // The first "change" object that resolves is used. Its relations, not those of other
            // objects, name the items to remove.
            if(null!=data && data.getObjects().size()>0) {
                Iterator iter = data.getObjects().iterator();
                while(iter.hasNext()) {
                    object = (PlmObject)iter.next();
                    if("change".equals(object.getEntity().getName())) {
                        change = getEcoFromPlmObject(context, session, object, false);
                        if(null != change) {
                            break;
                        }
                    }
                }
            }
            if(null == change) {
                String msg =
                    "Could not locate the change object based on the information in the request to " +
                    "execute 'change.deletefromchange'";
                return PlmImplHelper.createErrorResponse(response, msg);
            }
        }
        catch(APIException ex) {
            // The error response includes the object that was being examined when the lookup
            // failed.
            return SdkHelper.createErrorResponse(response, object, ex);
        }

        // Relations of every type are walked below; whether an entry counts depends only on
        // whether its child resolves to an item.
        Collection relations = object.getRelations();
        if(null == relations) {
            String msg = "Could not the relations for the change object to execute 'change.deletefromchange'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        // The header codes are parsed as Integers, and a non-numeric code throws
        // NumberFormatException inside the try.
        String[] errorCodes = request.getHeader().getParameterValues("disabled-warnings");
        try 
        {
            if(null != errorCodes)
            {
                for(int i=0; i<errorCodes.length; i++) {
                    change.getSession().disableWarning(new Integer(String.valueOf(errorCodes[i])));
                }
            }

            // Now remove each row
            Iterator iter = relations.iterator();
            while(iter.hasNext()) {
                PlmRelation relation = (PlmRelation)iter.next();
                PlmObject child = relation.getChild();
                // A child that does not resolve, or that is not an item, is skipped without an
                // error.
                IDataObject item = 
                    (IDataObject)SdkHelper.getObjectFromPlmObject(session, context, child);
                if(null == item || !SdkHelper.isItem(item)) {
                    continue;
                }
                // The table is fetched again for each relation. Only the first row whose referent
                // equals the item is removed, so duplicate rows need one relation each.
                ITable affectedItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
                Iterator i = affectedItems.iterator();
                while (i.hasNext()) 
                {
                    IRow row = (IRow) i.next();
                    IDataObject obj = (IDataObject) row.getReferent();
                    if (obj.equals(item)) 
                    {
                        affectedItems.removeRow(row);
                        break;
                    }
                }
            }
            
            // The disabled warnings are enabled again once all relations are processed.
            if(null != errorCodes)
            {
                for(int i=0; i<errorCodes.length; i++) {
                    change.getSession().enableWarning(new Integer(String.valueOf(errorCodes[i])));
                }
            }
        }
        catch(APIException ex) {
            String msg;

            // The root cause is preferred, and its localized message falls back to the plain one
            // when null or empty, as in changeStatus.
            if (ex.getRootCause() != null)
            {
               msg = ex.getRootCause().getLocalizedMessage();
               if (msg == null || msg.length() == 0)
               {
                  msg = ex.getRootCause().getMessage();
               }
            }
            else
            {
               msg = ex.getLocalizedMessage();
               if (msg == null || msg.length() == 0)
               {
                  msg = ex.getMessage();
               }
            }
            
            // A warning returns type "W" with its error code but, unlike changeStatus, without
            // echoing the request data.
            if(!ex.isWarning()) {
                LOGGER.error("API Exception while trying to move change to a new status. Error is: " +
                    msg, ex);
                return PlmImplHelper.createErrorResponse(response,msg);
            }
            else {
                LOGGER.error("API Exception while trying to move change to a new status. Error is: " +
                    msg, ex);
                return PlmImplHelper.createResponse(request, "W", 
                    String.valueOf((Object)ex.getErrorCode()), msg);
            }
        }

        return response;
    }

    /**
     * create is true here, so a number that finds nothing, or "#AUTO_NUMBER", makes
     * getEcoFromPlmObject create a change from the object's attributes.
     */
    PlmObject updateAffectedItems(PlmContext context, IAgileSession session,
            PlmObject object) throws APIException, PlmException, XmlException {
        // Locate the change object, creating it if it does not exist.
        IChange change = getEcoFromPlmObject(context, session, object, true);
        // Null means the change was neither found nor created, which becomes a thrown PlmException
        // rather than an error response.
        if(null != change) {
            ITable affectedItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
            // With create set to true, matched rows are updated and unmatched relations become new
            // rows.
            updateAffectedRow(context, affectedItems, object.getRelations(), true);
            PlmObject plmECO = PlmFactory.createObject("change");
            plmECO = getPlmObject(context, session, change, plmECO);
            // getPlmObject fills the attributes, and getChangeStructure then adds the options,
            // page properties and all relation lists to the same object.
            getChangeStructure(context, session, change, plmECO);
            return plmECO;
        }
        else {
            throw new PlmException("The change object specified could not be located or created.");
        }
    }
    
    /**
     * Only relations whose entity is "change-item-relation" are applied; other relation types in
     * the collection are ignored.
     */
    void updateAffectedRow(PlmContext context, ITable table, Collection relations, boolean create)
        throws APIException, PlmException
    {
        Iterator iterator = relations.iterator();
        while(iterator.hasNext()) {
            PlmRelation changeItemRelation = (PlmRelation)iterator.next();
            if("change-item-relation".equals(changeItemRelation.getEntity().getName())) {
                updateAffectedRow(context, table, changeItemRelation, create);
            }
        }
    }

    /**
     * Applies one relation: it finds the row with the same item number, then updates that row or,
     * when create is true, adds a new one.
     */
    void updateAffectedRow(PlmContext context, ITable table, PlmRelation plmRelation, boolean create)
        throws APIException, PlmException
    {
        // The early return applies only when both arguments are null.
        if (plmRelation == null && table == null)
        {
            return;
        }
        IRow updateRow = null;
        if(plmRelation != null && table != null) {
            // The relation attribute holding the item number is whatever source attribute the
            // "change-item-relation" mapping pairs with the affected item number. A missing
            // mapping leaves updateItemNr null, so no row matches.
            String attrAffItemNumber = 
                context.getSourceAttribute("change-item-relation", 
                    ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER.toString());
            String updateItemNr = (null==attrAffItemNumber) ? null : 
                (String) plmRelation.getAttributeValue(attrAffItemNumber);
            // The loop has no break, so when several rows share the item number the last one is
            // updated. For example, two rows for "P-100" mean the second is chosen.
            Iterator iterator = table.iterator();
            while (iterator.hasNext()) {
                IRow row = (IRow) iterator.next();
                String itemNr = (String) row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);
                if (itemNr.equals(updateItemNr)) {
                    updateRow = row;
                }
            }
        }

        // Update row
        Map objAttributes = plmRelation.getAttributes();
        // Only relation attributes whose mapping parses as an Integer id are kept; unlike the
        // cover page mapping, name mappings are dropped. Lookups use a null subclass.
        Map fields = new HashMap();
        if(null != objAttributes) {
            Iterator iter = objAttributes.keySet().iterator();
            while(iter.hasNext()) {
                Object key = iter.next();
                PlmAttribute attribute = (PlmAttribute)objAttributes.get(key);
                String attribName = String.valueOf(key);
                String strAttribute = SdkHelper.getTargetAttribute(context, "change-item-relation",
                    null, attribName);
                Integer targetAttribute = null;
                try {
                    targetAttribute = new Integer(strAttribute);
                }
                catch(NumberFormatException e) {
                    // Do nothing
                }            

                if(null == targetAttribute) continue;
                fields.put(targetAttribute, attribute.getValue());
            }
        }
        
        // An existing row receives all mapped fields at once. When create is false and no row
        // matched, the relation is ignored.
        if (updateRow != null) {
            updateRow.setValues(fields);
        }
        // If no row exists, create a new one.
        else if(create) {
            // The lifecycle phase is set after the row has been created
            Object phase = null;
            // The phase is taken out of the map before createRow and applied in a second
            // setValues.
            if(fields.containsKey(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE)) {
                phase = fields.remove(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE);
            }

            updateRow = table.createRow(fields);
            
            if(null != phase) {
                try {
                    fields.clear();
                    fields.put(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE, phase);
                    updateRow.setValues(fields);
                }
                catch(APIException ex) {
                    // A failure to set the phase is only logged; the new row stays in the table
                    // without it.
                    LOGGER.error("Error while trying to set the lifecycle phase to '" + phase +
                        "'. Error is: " + ex.getMessage(), ex);
                }
            }
        }
    }

    /*
     * Handles the 'affecteditems' action: adds the parts and documents affected by
     * each requested change to the response.
     * 
     * @param context   the PlmContext object
     * @param request   the PlmRequest object
     * 
     * @return PlmResponse containing the affected items
     */
    PlmResponse getItemsAffected4Change(PlmContext context, PlmRequest request)
    {
        // Handles the "affecteditems" action. The parts and documents are added as objects to the
        // response data, not as relations.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = null;
        if(context instanceof SdkConnectorContext) {
            session = ((SdkConnectorContext)context).getSdkSession();
        }
        else {
            session = (IAgileSession)context.getParameterValue("SdkSessionMapKey");
        }
        if(null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.getWhereUsed'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();
        try {
            Collection objects = data.getObjects();
            
            if(null == objects || objects.size()==0) {
                return PlmImplHelper.createErrorResponse(response,
                    "No objects were found in the request from which to obtain the WhereUsed");
            }

            Iterator iter = objects.iterator();
            while(iter.hasNext()) {
                PlmObject object = (PlmObject)iter.next();                
                // The ECO class id and the "change" entity are fixed here. Non-change objects
                // return early inside the static method and add nothing.
                getItemsAffected4Change(context, session, resultData, object, ChangeConstants.CLASS_ECO,
                    "change");
            }
        }
        catch(XmlException ex) {
            return PlmImplHelper.createErrorResponse(response, ex);           
        }
        catch(APIException ex) {
            return SdkHelper.createErrorResponse(response, ex); 
        }
        catch(PlmException ex) {
            return PlmImplHelper.createErrorResponse(response, ex);
        }
        return response;
    }
    
    public static java.util.List getItemsAffected4Change(PlmContext context, 
        IAgileSession agileSession, PlmData data, PlmObject reqObject, Object classId, String entity)
        throws APIException, PlmException, XmlException 
    {
        LOGGER.debug ("getObjectsWhereUsed: load WhereUsed table");
        String entityReq = reqObject.getEntity().getName();
        // Any other entity returns null without touching data. The entity test ignores case.
        if(!entity.equalsIgnoreCase(entityReq)) return null;
        
        // The change is looked up by its "number" attribute in the given class, and the result is
        // cast to IChange.
        String changeId = reqObject.getAttributeValue("number");
        IAgileObject agObject = agileSession.getObject(classId, changeId);
        ITable affectedItemsTable = 
            ((IChange)agObject).getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        LOGGER.debug ("getAffectedItems: AffectedItems");
        
        List resultList = new ArrayList();
        if (affectedItemsTable != null)
        {
            Iterator iter = affectedItemsTable.iterator();

            while (iter.hasNext())
            {
                LOGGER.debug ("getAffectedItems: get AffectedItems entry data");
                IRow affectedItemsRow = (IRow) iter.next();
                PlmObject object = null;
                IAgileObject agItem = null;
                String objectEntity = "";
                // The item number read from the row is used to look up the full item.
                String itemNumber = (String) affectedItemsRow.getValue(
                    ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);

                // Rows are sorted by the row's class id. Rows of the documents class are looked up
                // as CLASS_DOCUMENT objects, and rows of the parts class as CLASS_PART objects.
                if (ItemConstants.CLASS_DOCUMENTS_CLASS.equals(affectedItemsRow.getClassId()))
                {
                    agItem = agileSession.getObject(ItemConstants.CLASS_DOCUMENT, itemNumber);
                    objectEntity = "document";
                    object = PlmFactory.createObject(objectEntity);
                }
                else if (ItemConstants.CLASS_PARTS_CLASS.equals(affectedItemsRow.getClassId()))
                {
                    agItem = agileSession.getObject(ItemConstants.CLASS_PART, itemNumber);
                    objectEntity = "part";
                    object = PlmFactory.createObject(objectEntity);
                }
                SdkHelper.addObjectProperties(context, agileSession, agItem, object);
                // Each converted item is appended to the caller's data in table order.
                data.addObject(object);
            }
        }
              
        return resultList;
    }
    
    /**
     * Returns the first "change" object in the request that resolves to an existing change, or
     * null if none does or the request has no data. Nothing is created.
     */
    private IChange getEcoFromRequest(PlmContext context, IAgileSession session, PlmRequest request)
        throws APIException
    {
        PlmData data = request.getData();
        IChange change = null;
        if(null!=data && data.getObjects().size()>0) {
            Iterator iter = data.getObjects().iterator();
            while(iter.hasNext()) {
                PlmObject object = (PlmObject)iter.next();
                if("change".equals(object.getEntity().getName())) {
                    change = getEcoFromPlmObject(context, session, object, false);
                    if(null != change) {
                        break;
                    }
                }
            }
        }
        return change;
    }

    private void getChangeStructure(PlmContext context, IAgileSession session, 
        IChange change, PlmObject object)
        throws PlmException, APIException
    {
        // The default next status's object id is stored as "internal.next-status-id", the option
        // changeStatus reads back.
        IStatus nextStatus = change.getDefaultNextStatus();
        if(null != nextStatus) {
            SdkHelper.setObjectOption(object, "internal.next-status-id", String.valueOf((Object)nextStatus.getObjectId()));
        }

        // Record the current user's privileges on the change in the object options
        IUser user = session.getCurrentUser();
        // The result of privilege 28 is stored only when a default next status exists; without
        // one, the option is not set at all.
        boolean changeStatusPriv = user.hasPrivilege(28, change);
        if(null != nextStatus) {
            SdkHelper.setObjectOption(object, "internal.has-change-status-privilege", String.valueOf(changeStatusPriv));
        }
        
        // The results of privileges 15, 2 and 38 are always stored as "true" or "false" options.
        boolean sendPriv = user.hasPrivilege(15, change);
        
        SdkHelper.setObjectOption(object, "internal.has-send-privilege", String.valueOf(sendPriv));

        boolean commentPriv = user.hasPrivilege(2, change);
        SdkHelper.setObjectOption(object, "internal.has-comment-privilege", String.valueOf(commentPriv));

        boolean approveRejectPriv = user.hasPrivilege(38, change);
        SdkHelper.setObjectOption(object, "internal.has-approval-privilege", String.valueOf(approveRejectPriv));

        String subclassName = change.getAgileClass().getName();
        // Only the first row of each page table is read, keyed by the object's entity name and the
        // change's subclass.
        IRow row = (IRow)change.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next();
        SdkHelper.addProperties(context, row, object, object.getEntity().getName(), subclassName);

        row = (IRow)change.getTable(ChangeConstants.TABLE_PAGETWO).iterator().next();
        SdkHelper.addProperties(context, row, object, object.getEntity().getName(), subclassName);

        row = (IRow)change.getTable(ChangeConstants.TABLE_PAGETHREE).iterator().next();
        SdkHelper.addProperties(context, row, object, object.getEntity().getName(), subclassName);
        
        // The relation lists are added in this order: affected items, attachments, workflow,
        // references, history.
        fillAffectedItems(context, change, object);
        fillAttachments(context, change, object);
        fillWorkflow(context, change, object);
        fillReference(context, change, object);
        fillHistory(context, change, object);  
    }

    /**
     * Each row of the given table becomes one child object of childEntity, linked by a
     * relationType relation that carries the row's mapped properties.
     */
    private void fillFromTable(PlmContext context, IChange change, PlmObject object, 
        String relationType, String childEntity, Integer tableType) throws APIException, PlmException {
        ITable history = change.getTable(tableType);
        Iterator iterHistory = history.iterator();
        int i = 0;
        while (iterHistory.hasNext())
        {
            i++;
            IRow row = (IRow) iterHistory.next();
            IDataObject dataObject = (IDataObject) row.getReferent();            
            PlmObject child = PlmFactory.createObject(childEntity);
            // Only "file" children get basic file attributes from the row and its referent; the
            // other children stay empty and all data is on the relation.
            if("file".equals(childEntity)) {
                SdkHelper.populateFileBasicAttributes(row, child, dataObject);
            }
            PlmRelation affItemsRelation = object.createRelation(relationType, child);
            // Relation properties are mapped with a null subclass, so the same mapping applies to
            // every change subclass.
            SdkHelper.addProperties(context, row, affItemsRelation, relationType, null);
        }
    }

    private void fillHistory(PlmContext context, IChange change, PlmObject object)
        throws APIException, PlmException
    {
        // Each history row becomes a "row" child under "change-history-relation".
        fillFromTable(context, change, object, "change-history-relation", ROW_ENTITY, 
            ChangeConstants.TABLE_HISTORY);
    }

    private void fillReference(PlmContext context, IChange change, PlmObject object)
        throws APIException, PlmException
    {
        // The relation type and the table id both come from SdkHelper, not from ChangeConstants.
        fillFromTable(context, change, object, SdkHelper.getChangeReferenceRelationType(), 
            ROW_ENTITY, SdkHelper.getChangeReferenceTableId());
    }

    private void fillWorkflow(PlmContext context, IChange change, PlmObject object)
        throws APIException, PlmException
    {
        // Each workflow row becomes a "row" child under "change-workflow-relation".
        fillFromTable(context, change, object, "change-workflow-relation", ROW_ENTITY, 
            ChangeConstants.TABLE_WORKFLOW);
    }

    private void fillAttachments(PlmContext context, IChange change, PlmObject object)
        throws APIException, PlmException
    {
        // Each attachment row becomes a "file" child under "change-file-relation", so
        // fillFromTable also copies the basic file attributes.
        fillFromTable(context, change, object, "change-file-relation", "file", 
            ChangeConstants.TABLE_ATTACHMENTS);
    }

    private void fillAffectedItems(PlmContext context, IChange change, PlmObject object)
        throws APIException, PlmException
    {
        // Rows whose referent is not an item are skipped. Documents become "document" children and
        // every other item becomes a "part", linked by "change-item-relation".
        ITable affItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        Iterator iter = affItems.iterator();
        int i = 0;
        while (iter.hasNext())
        {
            i++;
            IRow row = (IRow) iter.next();
            IDataObject dataObject = (IDataObject) row.getReferent();
            if(!SdkHelper.isItem(dataObject)) { continue; }
            String entityName = (SdkHelper.isDocument(dataObject)) ? "document" : "part";
            PlmObject child = PlmFactory.createObject(entityName);
            SdkHelper.populateChildBasicAttributes(context, dataObject, child);
            PlmRelation affItemsRelation = object.createRelation("change-item-relation", child);
            SdkHelper.addProperties(context, row, affItemsRelation, "change-item-relation", null);
        }
    }

    private IChange getEcoFromPlmObject(PlmContext context, IAgileSession session, PlmObject object,
        boolean create)
        throws APIException
    {
        Map objAttributes = object.getAttributes();
        // The "#AUTO_NUMBER" placeholder is never looked up, so such an object can only be
        // created, and only when create is true.
        String changeNumber = SdkHelper.getObjectAttributeValue(object, "number");
        IChange change = null;
        if(!"#AUTO_NUMBER".equals(changeNumber)) {
            // The lookup uses the change orders base class, so a change of any subclass is found
            // by its number alone.
            change = (IChange)session.getObject(ChangeConstants.CLASS_CHANGE_ORDERS_CLASS, changeNumber);
        }

        // A new change is made only when the lookup found nothing and creation is allowed.
        if(null==change && create) {
            Integer classId = ChangeConstants.CLASS_ECO;
            try {
                // The "subclass" option is parsed like in createECO; a missing or invalid value
                // keeps CLASS_ECO.
                if(null != object.getOption("subclass")) {
                    classId = new Integer(object.getOptionValue("subclass"));
                }
            }
            catch(Exception ex) {
                // TODO: Possibly log this?
            }

            // Map the attributes to the fields of the new change.
            Map fields = new HashMap();
            if(null != objAttributes)
            {
              Iterator iter = objAttributes.keySet().iterator();
              while(iter.hasNext())
              {
                  Object key = iter.next();
                  PlmAttribute attribute = (PlmAttribute)objAttributes.get(key);
                  String attribName = String.valueOf(key);

                  // Retrieve the appropriate agile attribute and assign the value.
                  String strAttribute = SdkHelper.getTargetAttribute(context,
                      object.getEntity().getName(), 
                      SdkHelper.getSubclassName(session, classId), attribName);
                  Object targetAttribute = null;
                  try {
                      // A numeric mapping becomes an Integer attribute id and any other text is
                      // used as the key; a null mapping is skipped. Unlike createECO, "number" is
                      // not removed first.
                      targetAttribute = new Integer (strAttribute);
                  }
                  catch(NumberFormatException e) {
                      targetAttribute = strAttribute;
                  }

                  if(null == targetAttribute) {
                      continue;
                  }
                  fields.put(targetAttribute, attribute.getValue());
              }
            }
            // SdkHelper creates the change from the mapped fields, with the cover page number
            // attribute passed along.
            change = (IChange)SdkHelper.createObject(session, classId, fields,
                ChangeConstants.ATT_COVER_PAGE_NUMBER, null);
        }
        return change;
    }

    private IStatus getNextStatusById(IChange change, String statusId)
        throws APIException
    {
        // Object ids are compared as strings, so an Integer id 3 matches the option text "3". A
        // null statusId matches nothing and returns null.
        IStatus[] validstati = change.getNextStatuses();
        for(int i = 0; i < validstati.length; i++) {
            if(String.valueOf((Object)validstati[i].getObjectId()).equals(statusId)) {
                return validstati[i];
            }
        }
        return null;
    }

    
   protected PlmResponse quickSearch(PlmContext context,
         PlmRequest request)
   {
       // Matching objects go into the response data as "change" objects built by getPlmObject.
       PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

       IAgileSession session = SdkHelper.getSessionFromContext(context);
       if(null == session) {
           String msg = new StringBuffer()
           .append("Could not locate valid SDK session in context to execute '")
           .append(PlmChangeOrder.ACTION_QUICK_SEARCH).append("'")
           .toString();
           return PlmImplHelper.createErrorResponse(response, msg);
       }

       PlmData data = response.getData();
       String searchText = request.getHeader().getParameterValue("search-text");
       // A missing or empty "search-text" header is rejected before any SDK call is made.
       if(null==searchText || "".equals(searchText)) {
           return PlmImplHelper.createErrorResponse(response, "Text to search for is null or empty.");
       }
       String entityName = SdkHelper.extractEntityNameFromRequest(request);
       try {
           IQuickSearch quickSearch = (IQuickSearch)
               session.createObject(-6, searchText);
           int[] searchIDs = {3};
           quickSearch.setQueryTypes(searchIDs);
           ITable results = quickSearch.execute();
           // Setting the page size to the result count puts the whole result in one page.
           results.setPageSize(results.size());
           ITwoWayIterator it = results.getReferentIterator();
           while(it.hasNext()) {
               IDataObject dataObject = (IDataObject)it.next();
               IAgileClass agileClass = dataObject.getAgileClass();
               // A result is kept only if the current user holds privilege 12 on it and its class
               // is a known subclass of the requested entity.
               if(session.getCurrentUser().hasPrivilege(12, dataObject) &&
                   SdkHelper.isKnownSubclassForEntity(context, entityName, agileClass.getName())) {                   
                   // Each kept result is converted with getPlmObject, which reads its cover page,
                   // page two and page three tables.
                   data.addObject(getPlmObject(context, session, dataObject, null));
               }
           }
       }
       catch(APIException ex) {
           LOGGER.error("APIException while trying to execute the quick search.", ex);
           return SdkHelper.createErrorResponse(response, ex);
       }
       catch(PlmException ex) {
           LOGGER.error("PlmException while trying to execute the quick search.", ex);
           return PlmImplHelper.createErrorResponse(response, ex);
       }
       return response;
   }
   
   protected PlmResponse executeQuery(PlmContext context, PlmRequest request)
   {
       // One query is built and run for each subclass mapped to "change", and all the results are
       // combined in the response data.
       PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

       IAgileSession session = SdkHelper.getSessionFromContext(context);
       if(null == session) {
           String msg = new StringBuffer()
               .append("Could not locate valid SDK session in context to execute '")
               .append(PlmChangeOrder.ACTION_EXECUTE_QUERY).append("'")
               .toString();
           return PlmImplHelper.createErrorResponse(response, msg);
       }

       try {
           String entityName = SdkHelper.extractEntityNameFromRequest(request);
           // The subclass list always comes from the "change" mapping, while the result filter
           // below uses the entity named in the request.
           Collection subclasses = SdkHelper.getSubClassesForEntity(context, "change");
           if(null != subclasses)
           {
               Iterator iter = subclasses.iterator();
               while(iter.hasNext())
               {
                  String subclassName = (String)iter.next();
                  IQuery query = SdkHelper.getQueryFromData(context, request.getData(), subclassName);
                  // A subclass whose query cannot be built from the request data is logged as a
                  // warning and skipped; the other subclasses still run.
                  if(null == query) {
                      String msg = new StringBuffer()
                          .append("Could not create a query from the data in the request for subclass: ")
                          .append(subclassName).append(".")
                          .toString();
                      LOGGER.warn(msg);
                      continue;
                  }
                  ITable results = query.execute();
                  // As in quickSearch, the page size is set to the result count so that every
                  // result is iterated.
                  results.setPageSize(results.size());
                  ITwoWayIterator it = results.getReferentIterator();
                  while(it.hasNext()) {
                      IDataObject dataObject = (IDataObject)it.next();
                      IAgileClass agileClass = dataObject.getAgileClass();
                      // The same filter as quickSearch applies: privilege 12 on the result and a
                      // known subclass of the requested entity.
                      if(session.getCurrentUser().hasPrivilege(12, dataObject) &&
                          SdkHelper.isKnownSubclassForEntity(context, entityName, agileClass.getName())) {                   
                          response.getData().addObject(getPlmObject(context, session, dataObject, null));
                      }
                  }
                  // Each query is deleted once its results have been read, on the path where no
                  // exception is thrown.
                  query.delete();
               } // end while subclasses.iterator
           }
       }
       catch(APIException ex) {
           // The first failure ends all remaining subclass queries, and the results gathered so
           // far are discarded.
           LOGGER.error("APIException while trying to execute the query. Error message is: " +
               ex.getMessage(), ex);
           return SdkHelper.createErrorResponse(response, ex);
       }
       catch(PlmException ex) {
           LOGGER.error("PlmException while trying to load the user's recently visited folder.", ex);
           return PlmImplHelper.createErrorResponse(response, ex);
       }
       return response;
   }
   
   protected IAgileObject getObjectFromPlmObject(IAgileSession session, PlmContext context, 
       PlmObject object, boolean create) throws PlmException, APIException {
       // Only the order of the session and context arguments differs; it finds, or creates when
       // asked, the change exactly as getEcoFromPlmObject does.
       return getEcoFromPlmObject(context, session, object, create);
   }
}
