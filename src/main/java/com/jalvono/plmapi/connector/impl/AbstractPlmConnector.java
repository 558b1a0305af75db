/*
 * Provides the shared request dispatch for PLM connectors: subclasses supply callable and handler
 * names, the context, per-object handlers and an optional asynchronous service. init must run
 * before execute so that the callable manager exists. execute reads the request header and either
 * fetches a stored asynchronous result by job id, queues the request and returns a job id at once,
 * or calls delegateCall directly. delegateCall maps the operation name through a static table,
 * otherwise chooses a callable or an object handler from the name's shape, and turns failures into
 * error statuses.
 */
package com.jalvono.plmapi.connector.impl;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.PlmStatus;
import com.jalvono.plmapi.api.PlmUserData;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.api.om.PlmCADModelType;
import com.jalvono.plmapi.api.om.PlmChangeOrder;
import com.jalvono.plmapi.api.om.PlmDocumentType;
import com.jalvono.plmapi.api.om.PlmFileFolder;
import com.jalvono.plmapi.api.om.PlmPartRevision;
import com.jalvono.plmapi.api.om.impl.PlmDocumentTypeImpl;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.callable.PlmApiCallable;
import com.jalvono.plmapi.ext.callable.PlmApiCallableManager;
import com.jalvono.plmapi.ext.handler.PlmApiHandler;
import com.jalvono.plmapi.ext.impl.PlmApiCallableLoader;
import com.jalvono.plmapi.ext.impl.PlmApiCallableManagerImpl;
import com.jalvono.plmapi.ext.impl.PlmApiHandlerLoader;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.plmapi.service.async.AsyncException;
import com.jalvono.plmapi.service.async.AsyncService;
import com.jalvono.plmapi.service.async.Message;
import com.jalvono.plmapi.service.async.MessageKey;
import com.jalvono.share.util.DateTime;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Abstract implementation of the PlmConnector interface.
 */
public abstract class AbstractPlmConnector implements PlmConnector
{
    /**
     * Wait time passed to getResponseMessage when a polling request looks up a stored result.
     */
    private   static final int DEFAULT_TIMEOUT = 1000;
    /**
     * Prefix of the parameter string sent with queued messages, producing polling=true or
     * polling=false.
     */
    protected static final String POLLING = "polling";
    /**
     * Sender name passed to sendMessage for asynchronous requests; it is null until setUserName is
     * called.
     */
    private   String mUserName;
    private   PlmApiCallableManager mCallableManager;
    private   PlmApiCallableLoader  mCallableLoader;
    private   PlmApiHandlerLoader   mHandlerLoader;
    /**
     * Static table from operation names to callable names, filled once when the class loads and
     * only read afterwards, by delegateCall. Several object-specific action names collapse onto
     * one callable; for example, every ACTION_QUICK_SEARCH constant maps to quick-search. Names
     * missing from the table fall through to the other branches of delegateCall.
     */
    private static HashMap<String,String> functionNameMap = new HashMap<String,String>();

    static
    {
        functionNameMap.put(PlmDocumentType.ACTION_EXECUTE_QUERY, "execute-query");
        functionNameMap.put(PlmPartRevision.ACTION_EXECUTE_QUERY, "execute-query");
        functionNameMap.put(PlmFileFolder.ACTION_EXECUTE_QUERY, "execute-query");
        functionNameMap.put(PlmChangeOrder.ACTION_EXECUTE_QUERY, "execute-query");
        functionNameMap.put(PlmChangeOrder.ACTION_CHANGE_STATUS, "change-status");

        functionNameMap.put(PlmChangeOrder.ACTION_GET_USERS_WITH_PRIVILEGE, "get-users-with-privilege");
        functionNameMap.put(PlmDocumentType.ACTION_GET_USERS_WITH_PRIVILEGE, "get-users-with-privilege");
        functionNameMap.put(PlmPartRevision.ACTION_GET_USERS_WITH_PRIVILEGE, "get-users-with-privilege");
        functionNameMap.put(PlmFileFolder.ACTION_GET_USERS_WITH_PRIVILEGE, "get-users-with-privilege");

        // Literal keys such as this one match only when the operation name is exactly this string.
        functionNameMap.put("document.assignfiles", "assign-files");
        functionNameMap.put("query", "query");

        functionNameMap.put(PlmChangeOrder.ACTION_QUICK_SEARCH, "quick-search");
        functionNameMap.put(PlmPartRevision.ACTION_QUICK_SEARCH, "quick-search");
        functionNameMap.put(PlmDocumentType.ACTION_QUICK_SEARCH, "quick-search");
        functionNameMap.put(PlmCADModelType.ACTION_QUICK_SEARCH, "quick-search");
        functionNameMap.put(PlmFileFolder.ACTION_QUICK_SEARCH, "quick-search");

        functionNameMap.put(PlmChangeOrder.ACTION_IS_USER_ASSIGNED, "is-user-assigned");
        functionNameMap.put(PlmFileFolder.ACTION_IS_USER_ASSIGNED, "is-user-assigned");

        functionNameMap.put(PlmChangeOrder.ACTION_LOAD_METADATA, "load-meta-data");
        functionNameMap.put(PlmPartRevision.ACTION_LOAD_METADATA, "load-meta-data");
        functionNameMap.put(PlmDocumentType.ACTION_LOAD_METADATA, "load-meta-data");
        functionNameMap.put(PlmFileFolder.ACTION_LOAD_METADATA, "load-meta-data");
        
        functionNameMap.put(PlmChangeOrder.ACTION_COMMENT, "comment");
        functionNameMap.put(PlmFileFolder.ACTION_COMMENT, "comment");

        functionNameMap.put(PlmChangeOrder.ACTION_APPROVE, "approve");
        functionNameMap.put(PlmFileFolder.ACTION_APPROVE, "approve");

        functionNameMap.put(PlmChangeOrder.ACTION_REJECT, "reject");
        functionNameMap.put(PlmFileFolder.ACTION_REJECT, "reject");

        functionNameMap.put(PlmChangeOrder.ACTION_SEND_TO_USERS, "send-to-users");
        functionNameMap.put(PlmFileFolder.ACTION_SEND_TO_USERS, "send-to-users");
        functionNameMap.put(PlmDocumentType.ACTION_SEND_TO_USERS, "send-to-users");
        functionNameMap.put(PlmPartRevision.ACTION_SEND_TO_USERS, "send-to-users");

        functionNameMap.put(PlmDocumentType.ACTION_CREATE, "create");
        functionNameMap.put(PlmCADModelType.ACTION_CREATE, "create");
        functionNameMap.put(PlmPartRevision.ACTION_CREATE, "create");
        functionNameMap.put(PlmChangeOrder.ACTION_CREATE, "create");

        functionNameMap.put("part-document-relation.create", "create-relations");

        functionNameMap.put(PlmDocumentType.ACTION_DELETE, "delete");
        functionNameMap.put(PlmPartRevision.ACTION_DELETE, "delete");

        functionNameMap.put(PlmDocumentType.ACTION_UPDATE, "update");
        functionNameMap.put(PlmPartRevision.ACTION_UPDATE, "update");
        functionNameMap.put(PlmChangeOrder.ACTION_UPDATE, "update");

        functionNameMap.put(PlmChangeOrder.ACTION_ADD_TO_RECENTLY_VISITED, "add-to-recently-visited");
        functionNameMap.put(PlmDocumentType.ACTION_ADD_TO_RECENTLY_VISITED, "add-to-recently-visited");
        functionNameMap.put(PlmPartRevision.ACTION_ADD_TO_RECENTLY_VISITED, "add-to-recently-visited");
        functionNameMap.put(PlmFileFolder.ACTION_ADD_TO_RECENTLY_VISITED, "add-to-recently-visited");

        functionNameMap.put(PlmChangeOrder.ACTION_AFFECTED_ITEMS, "get-affected-items");
        // A bare get has no dot, so without this entry it would be sent to a callable named get;
        // here it is routed to load instead.
        functionNameMap.put("get", "load");
        functionNameMap.put(PlmPartRevision.ACTION_LOAD, "load");
       
        functionNameMap.put(PlmDocumentType.ACTION_LOCATE_AND_CHECK_OUT, "locate-and-checkout");
        functionNameMap.put(PlmDocumentType.ACTION_UPDATE_CHECK_OUT_STATUS, "update-checkout-status");
        functionNameMap.put(PlmFileFolder.ACTION_UPDATE_CHECK_OUT_STATUS, "update-checkout-status");
      
        functionNameMap.put(PlmDocumentTypeImpl.ACTION_LOCATE_FILES, "locate-files");
       
        functionNameMap.put(PlmDocumentType.ACTION_CREATE_RELATIONS, "create-structure");
        functionNameMap.put(PlmDocumentType.ACTION_ASSIGN_DOCUMENT, "create-structure");
        functionNameMap.put(PlmPartRevision.ACTION_CREATE_RELATIONS, "create-structure");
        functionNameMap.put(PlmPartRevision.ACTION_CREATE_STRUCTURE, "create-structure");
      
        functionNameMap.put(PlmDocumentType.ACTION_GET_COMPLETE_STRUCTURE, "get-complete-structure");
        functionNameMap.put(PlmPartRevision.ACTION_GET_COMPLETE_STRUCTURE, "get-complete-structure");
        functionNameMap.put(PlmChangeOrder.ACTION_GET_COMPLETE_STRUCTURE, "get-complete-structure");
        functionNameMap.put(PlmFileFolder.ACTION_GET_COMPLETE_STRUCTURE, "get-complete-structure");
        // The file-folder properties action is served by get-complete-structure, whereas documents
        // and parts use get-properties.
        functionNameMap.put(PlmFileFolder.ACTION_GET_PROPERTIES, "get-complete-structure");
                    
        functionNameMap.put(PlmDocumentType.ACTION_GET_STRUCTURE, "get-structure");
        functionNameMap.put(PlmPartRevision.ACTION_GET_STRUCTURE, "get-structure");
       
        functionNameMap.put(PlmDocumentType.ACTION_GET_CAD_ASSOCIATION, "get-cad-association");
        functionNameMap.put(PlmPartRevision.ACTION_GET_CAD_ASSOCIATION, "get-cad-association");
        
        functionNameMap.put(PlmDocumentType.ACTION_GET_ASSIGNED_ITEM, "get-assigned-item");
        functionNameMap.put(PlmDocumentType.ACTION_GET_PROPERTIES, "get-properties");    
        functionNameMap.put(PlmPartRevision.ACTION_GET_PROPERTIES,"get-properties");
        functionNameMap.put(PlmPartRevision.ACTION_GET_ASSIGNED_ITEM, "get-assigned-item");
        // Creating a document baseline is served by the create-snapshot callable.
        functionNameMap.put(PlmDocumentType.ACTION_CREATE_BASELINE, "create-snapshot");
        functionNameMap.put(PlmChangeOrder.ACTION_UPDATE_ITEMS, "update-affected-items");
        functionNameMap.put(PlmChangeOrder.ACTION_DELETE_FROM_CHANGE, "remove-affected-items");
        
        functionNameMap.put(PlmUserData.ACTION_CREATE_FOLDER, "create-folder");
        functionNameMap.put(PlmUserData.ACTION_RENAME, "rename-folder");
        functionNameMap.put(PlmUserData.ACTION_DELETE_FOLDER_CONTENT, "delete-folder-content");  
        functionNameMap.put(PlmUserData.ACTION_GET_RECENTLY_VISITED_FOLDER, "get-recently-visited-folder");
        functionNameMap.put(PlmUserData.ACTION_GET_ACTIVE_USERS, "get-active-users"); 
        functionNameMap.put(PlmUserData.ACTION_GET_HOME_FOLDER, "get-home-folder");
        
        functionNameMap.put(PlmDocumentType.ACTION_GET_NEXT_AUTONUMBER, "get-next-autonumber");
        functionNameMap.put(PlmPartRevision.ACTION_GET_NEXT_AUTONUMBER, "get-next-autonumber");
        functionNameMap.put(PlmDocumentType.ACTION_GET_FILES, "get-files");
        
        functionNameMap.put(PlmDocumentType.ACTION_GET_WHEREUSED, "get-where-used");
        functionNameMap.put(PlmPartRevision.ACTION_GET_WHEREUSED, "get-where-used");
       
        functionNameMap.put(PlmDocumentType.ACTION_GET_REVISION_TO_CAD, "get-revision-to-cad");
        functionNameMap.put(PlmPartRevision.ACTION_GET_REVISION_TO_CAD, "get-revision-to-cad");
      
        functionNameMap.put(PlmDocumentType.ACTION_FIND_OBJECT, "find");
        functionNameMap.put(PlmPartRevision.ACTION_FIND_OBJECT, "find");
       
        functionNameMap.put(PlmDocumentType.ACTION_CHECK_IN, "check-in");
        functionNameMap.put(PlmDocumentType.ACTION_CHECK_OUT, "check-out");
        
        // Reserving and unreserving files use literal keys for document and filefolder, and each
        // pair shares one callable.
        functionNameMap.put("document.reserve-files", "reserve-files");
        functionNameMap.put("filefolder.reserve-files", "reserve-files");
        functionNameMap.put("document.unreserve-files", "unreserve-files");
        functionNameMap.put("filefolder.unreserve-files", "unreserve-files");
    }

    /**
     * Builds the two loaders and the callable manager. Until this runs, getCallableManager returns
     * null. The Class objects are cached in static fields, so later instances reuse them.
     * Callables are registered before handlers, both from the name lists that the subclass
     * returns.
     */
    @SuppressWarnings("unchecked")
	protected void init() throws PlmConnectorException
    {
        Class callableClass = callableClassCache;
        if (callableClass == null)
        {
            // new X[0].getClass().getComponentType() yields X.class itself, so the loader receives
            // the fully qualified interface name.
            callableClass = new PlmApiCallable[0].getClass().getComponentType();
            callableClassCache = callableClass;
        }
        mCallableLoader = new PlmApiCallableLoader(callableClass.getName());

        Class handlerClass = handlerClassCache;
        if (handlerClass == null)
        {
            handlerClass = new PlmApiHandler[0].getClass().getComponentType();
            handlerClassCache = handlerClass;
        }
        mHandlerLoader = new PlmApiHandlerLoader(handlerClass.getName());

        // The manager is given this connector; registration must follow its creation.
        mCallableManager = new PlmApiCallableManagerImpl(this);
        mCallableManager.registerCallables(getCallables());
        mCallableManager.registerHandlers(getHandlers());
    }

    @SuppressWarnings("unchecked")
	protected abstract StringArray getCallables();
    
    @SuppressWarnings("unchecked")
	protected abstract StringArray getHandlers();

    @SuppressWarnings("unchecked")
	public PlmApiCallableLoader getCallableLoader()
    {
    	
        return mCallableLoader;
    }
    @SuppressWarnings("unchecked")
	public PlmApiHandlerLoader getHandlerLoader()
    {
        return mHandlerLoader;
    }

    /**
     * Final entry point. The header's request-type parameter picks the path, and responses pass
     * through setEndTimeStamp before they are returned.
     */
    public final PlmResponse execute( PlmRequest request ) throws PlmException
    {
        PlmResponse result  = null;
        String operationName = request.getHeader().getOperationName();
        PlmHeader header = request.getHeader();
        
        if(header != null) {
	        String jobID = null,
	               tmpId = null;
	        // The job id is kept twice: jobID feeds the polling branch, and tmpId is copied back
	        // onto synchronous responses.
	        tmpId = header.getParameterValue("job-id");
	        jobID = tmpId;
	        String type = header.getParameterValue("request-type");
	        if (type != null && getAsyncService() == null) {
	            type = null; // no async service: the connector's handlers answer asynchronous requests
	        }
	        //If the request is from client to get already executed data.
	        if(type != null && "result-polling-request".equals(type)) {
	            // Checks the job id before the key is built; a missing or non-numeric id (parseInt
	            // of null also throws NumberFormatException) yields an error response instead of
	            // an exception.
	            try { Integer.parseInt(jobID); }
	            catch(NumberFormatException exc) {
	                exc.printStackTrace();
	                PlmResponse response = PlmImplHelper.createErrorResponse(request, "The Channel requested is not valid. Please check for the correct channel ID");
	                setEndTimeStamp(response.getStatus());
					return response;
	            }	            
	            // The key is built from the numeric id with both other fields set to zero; for
	            // example, job-id 42 gives MessageKey(42, 0, 0).
	            MessageKey key = new MessageKey(Integer.parseInt(jobID), 0, 0);
	            try {
	                AsyncService asyncService = getAsyncService();
	                Message message = asyncService.getResponseMessage(DEFAULT_TIMEOUT, key);
	                
	                // A stored message with non-empty data is a finished result, so it is parsed
	                // as XML and unmarshalled into the response returned to the client.
	                if(message != null && message.getData() != null && message.getData().length() > 0) {
		                String respData = message.getData();
		                XmlDocument document = new XmlDocument(respData);		                
		                result = PlmResponseHelper.unmarshal(document);
		                setEndTimeStamp(result.getStatus());
		                return result;
		            } else {
		                // No result yet: response-type result-polling-later-response and the same
		                // job id are written onto the request header before a success response is
		                // built from that request, so the client knows to poll again.
		                PlmData data = request.getData();
		                header.setParameter("response-type", "result-polling-later-response");
		                header.setParameter("job-id", jobID);
		                PlmResponse response = PlmImplHelper.createSuccessResponse(request, data);		                
		                setEndTimeStamp(response.getStatus());
		                return response;
		            }	            
	            } catch(AsyncException exc) {
	                exc.printStackTrace();
	                PlmResponse response = PlmImplHelper.createErrorResponse(request, exc.getMessage());
	                setEndTimeStamp(response.getStatus());
	                return response;
	            } catch(XmlException exc) {		            
		            exc.printStackTrace();
		            PlmResponse response = PlmImplHelper.createErrorResponse(request, exc.getMessage());
		            setEndTimeStamp(response.getStatus());
		            return response;
	            }	            
	        } else if(type != null && "result-asynch-request".equals(type)) {            	            
	            // Asynchronous path: the whole request is marshalled to XML and queued, and the
	            // client gets back only a job id to poll with.
	            AsyncService service = getAsyncService();	            
	            XmlDocument plmRequestElement = PlmRequestHelper.marshal(request);
	            try {
	                // Polling stays true unless attrib-asynch-request-notify is exactly "true"; in
	                // that case the message carries polling=false.
	                boolean  polling    = true;
	                String notify = header.getParameterValue("attrib-asynch-request-notify");
	                if(notify != null && "true".equals(notify))
	                    polling = false;
	                // The message is tagged with the user, the operation and this connector's key,
	                // and the polling flag travels as a single name=value string.
	                MessageKey key = service.sendMessage(mUserName, operationName, getConnectorKey(), (POLLING + "=" + polling), plmRequestElement.toString());	                
	                result = PlmImplHelper.createSuccessResponse(request, request.getData());
	                result.getHeader().setParameter("response-type", "result-polling-later-response");
	                // The id from the key returned by the service becomes the job id that the
	                // client later sends with result-polling-request.
	                result.getHeader().setParameter("job-id", ("" + key.getID()));	                
	            } catch(AsyncException exc) {	                
	                exc.printStackTrace();
	                // A queueing failure produces an error response, which still receives its end
	                // timestamp below.
	                result = PlmImplHelper.createErrorResponse(request, exc.getMessage());
	            }	        	
	        } else {
	            // Synchronous path, also taken when the request-type was cleared because no async
	            // service exists.
	            result = delegateCall(operationName, request);
	            String rType = result.getHeader().getParameterValue("response-type");
	            // The incoming job id is echoed only onto responses that have a response-type
	            // other than result-callback-poll-result-response (compared ignoring case); a
	            // response without a response-type gets no job id.
	            if(rType != null && !rType.equalsIgnoreCase("result-callback-poll-result-response")) {	                
	                result.getHeader().setParameter("job-id", tmpId);
	            } 
	        }
        }
        // Reached by the asynchronous and synchronous branches; the polling branch has already
        // returned.
        setEndTimeStamp(result.getStatus());
        return result;
    }
    
    /**
     * Keeps an end time that a callable or helper has already set and fills in the current time
     * only when it is missing.
     */
    private void setEndTimeStamp(PlmStatus plmStatus) {
    	if(plmStatus.getEndTimeStamp() == null) {
    		plmStatus.setEndTimeStamp(new DateTime());
    	}
    }

    public abstract PlmContext getContext();
    
    public abstract PlmObjectHandler getActionHandler( String objectName );
    
    public String getRCSId()
    {
        return getClassRCSId();
    }

    public static String getClassRCSId()
    {
        return "$Id: AbstractPlmConnector.java,v 34.61 2007/09/11 15:29:45 devuser Exp $";
    }

    public PlmApiCallableManager getCallableManager()
    {
        return mCallableManager;
    }

    /**
     * Resolves an operation in order: the name mapped in functionNameMap, then, for an unmapped
     * name without a dot, a callable of exactly that name, then, for an unmapped dotted name, the
     * handler for the object before the first dot. A connection check runs before any of these.
     * Any Throwable raised by the calls is recorded as an error status instead of being thrown.
     */
    public PlmResponse delegateCall( String operationName, PlmRequest request )
    {
        // The request should be for one of:
        //     <atom><action>  // in this case, operation name = object-atom.action

        PlmResponse response = PlmImplHelper.createResponse(request, false);
        PlmApiCallableManager callableManager = getCallableManager();
        
        // The lookup comes first, so a mapped name wins even when it contains a dot.
        String callableName = functionNameMap.get(operationName);
        // Index of the first dot, or -1 when there is none; later dots stay in the action, e.g.
        // a.b.c gives object a and action b.c.
        int pos = operationName.indexOf(".");
        // A non-null fatal status means no call is attempted: the freshly created response is
        // returned carrying only that status.
        PlmFatalStatus plmFatalStatus = isConnected();
        if (null != plmFatalStatus) {
            response.getStatus().add(plmFatalStatus);
            return response;
            
        }
        
        try
        {
        	 if (null != callableName) {
        		 // The context is fetched from the subclass on each call and passed with the
        		 // mapped callable name.
        		 response = callableManager.call(getContext(), callableName, request);
        		 return response;
        	 } else if(callableName == null && pos == -1) {
            	response = callableManager.call(getContext(), operationName, request);
            	return response;
            } else if(pos != -1 && callableName == null) {
                String object = operationName.substring(0, pos);
                String action = operationName.substring((pos + 1));
                PlmObjectHandler handler = getActionHandler(object);
                response = handler.execute(getContext(), action, request);
                return response;
            } else {
        	   PlmResponse errorResponse = response;
        	   Class exceptionClass = exceptionClassCache;
        	   if (exceptionClass == null)
        	   {
        	       exceptionClass = new PlmException[0].getClass().getComponentType();
        	       exceptionClassCache = exceptionClass;
        	   }
           
        	   PlmStatusHelper.addErrorStatus(null, errorResponse,
        		   null, "Unrecognized operation.", "AbstractPlmConnector",
        		   exceptionClass.getName(), null, null);
        	   return response;
            }
        }
        catch (Throwable t)
        {
           // response is still the one created at the start here, because a call that throws never
           // assigns its result.
           PlmStatusHelper.addErrorStatus(null, response, null, null, null, null, null, t);
        }        

        return response;
    }

    protected abstract String getConnectorKey();

    protected abstract AsyncService getAsyncService();

    protected void setUserName(String userName)
    {
        mUserName = userName;
    }
    
    /**
     * Stays "0" until setConnectionID is called on this instance.
     */
    protected String connectionID = "0";
    /**
     * Counter shared by all connector instances and used to number connections.
     */
    private static int count = 0;

    /**
     * Increments the shared counter and stores its new value as this instance's id, so ids start
     * at 1; for example, the third call across all instances yields "3".
     */
    public synchronized void setConnectionID() {
        count++;
        connectionID = new Integer(count).toString();
    }

    public String getConnectionID() {
        return connectionID;
    }

    public PlmConnector clone() {
        // returns this instance rather than a copy
        return this;
    }

    public void setEncoding( String encoding ) throws java.io.UnsupportedEncodingException {}
    /**
     * Returns "UTF-8" as a constant.
     */
    public String getEncoding() { return "UTF-8"; }
    /**
     * Class caches filled lazily by init and delegateCall and shared by all instances.
     */
    static Class callableClassCache;
    static Class handlerClassCache;
    static Class exceptionClassCache;
}
