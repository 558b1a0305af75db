package com.jalvono.plmapi.connector.eci;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.ConTypeEnum;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciCallableResult;
import com.jalvono.eci.EciCallbackServer;
import com.jalvono.eci.EciClient;
import com.jalvono.eci.EciClientParams;
import com.jalvono.eci.EciCon;
import com.jalvono.eci.EciConParams;
import com.jalvono.eci.EciConnectionFactory;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConAdapter;
import com.jalvono.eci.EciServerConnection;
import com.jalvono.er.axalant.AxalantRepository;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmArrayObject;
import com.jalvono.plmapi.api.impl.PlmEciHelper;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.ConnectParameters;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.impl.AbstractPlmConnector;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.PlmServerFile;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.plmapi.service.async.AsyncService;
import com.jalvono.share.callable.CallableResultListener;
import com.jalvono.share.io.LocalFile;
import com.jalvono.share.io.LocalFileException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.UUID;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A specific instance for an ECI based SDK implementation. This class provides
 * access to all ECI specific functionality.
 */
public class EciConnector extends AbstractPlmConnector {

  private EciClientParams clientParams;
  
  private EciConParams connParams;
 
  private EciCon connectionCon;  
    
  private EciConnectorConfig mConfig;
  
  private AxalantRepository rep;
  
  private EciCallbackServer server;
  
  private HashMap<String, Object> handlers = new HashMap<String, Object>();
  
  // for call back function
  private boolean isJobWaiting = false;
  private boolean isCallPollingWaiting = false;
  /**
   * As a string literal this monitor is shared by every connector instance, so clones that share
   * the callback queues also share the wake-ups.
   */
  private String theCallBackLock = "";
  
  private FIFOList callBackQueueToClient = new FIFOList(new ArrayList());
  private FIFOList callBackQueueToServer = new FIFOList(new ArrayList());
  private HashMap callBackQueueListener = new HashMap();
  private HashMap callBackQueueToServerMap = new HashMap();
  
  private HashMap<String, PlmResponse> callRequest = new HashMap<String, PlmResponse>();

  /**
   * FIFOList for call back
   *
   */
  public class FIFOList {
      protected ArrayList mList = null;
      private Object previousObject = null;

      public FIFOList(ArrayList list) {
          mList = list;
      }

      public synchronized void add(Object option) {
          mList.add(option);
      }

      /**
       * Returns null when empty. The removed element is remembered so that a callback lost to an
       * HTTP timeout can be resent.
       */
      public synchronized Object remove() {
          if (mList != null && mList.size() > 0) {
              Object result = mList.remove(0);
              previousObject = result;
              return result;
          }
          return null;
      }
      
      public boolean hasElement() {
          if (mList != null && mList.size() > 0) {
              return true;
          }
          return false;
      }
      
      public synchronized Object getPreviousObject() {
          return previousObject;
      }
  }  
  
  /**
   * Receives server callbacks, turns each into a response queued for the polling client, and
   * blocks the server's call until the client posts the result under the same job id.
   */
  class DefaultCallback extends AbstractEciCallable {

      private FIFOList queuePar = null;
      private HashMap queueResponseMapPar = null;

      private HashMap listenerQ = null;

      public DefaultCallback(FIFOList queue, FIFOList response) {
          this.queuePar = queue;

      }

      public DefaultCallback(FIFOList queue, HashMap response, HashMap listenQ) {
          this.queuePar = queue;
          this.queueResponseMapPar = response;
          this.listenerQ = listenQ;          
      }

      public DefaultCallback(HashMap queue) {
          this.queueResponseMapPar = queue;
      }
      
      @Override
      public EciPar callEci(EciServerConnection con, String function, EciPar par) throws CallException {

          EciParBuffer eciParBuffer = new EciParBuffer();
          eciParBuffer.addNew(par.toVector());
          eciParBuffer.addNew("function=" + function);
          // A fresh id per callback ties the client's answer back to this waiting thread.
          String jobID = UUID.getString();
          PlmRequest request = PlmImplHelper.createRequest();
          PlmHeader head = request.getHeader();
          PlmData data = request.getData();
          try {
              PlmObject object = PlmEciHelper.createObjectEci(new EciPar(eciParBuffer));
              data.addObject(object);
          } catch (PlmException e) {
          }
          head.setParameter("job-id", jobID);
          PlmResponse response = PlmImplHelper.createResponse(request, true);
          // The job id is registered as a listener before the response is queued and pollers are
          // woken, so a client answer can never arrive for an id that delegateCall cannot yet look
          // up.
          synchronized (listenerQ) {
              this.listenerQ.put(jobID, jobID);
          }
          this.queuePar.add(response);
          synchronized (theCallBackLock) {
              theCallBackLock.notifyAll();
          }
          EciPar res = new EciPar();
          // wait until the client's result for this job has been delivered
          synchronized (jobID) {                          
              try {
                  setJobWaiting(true);
                  while (!hasResult(jobID)) {
                      jobID.wait();
                  }
                  setJobWaiting(false);

              } catch (InterruptedException exc) {
                  exc.printStackTrace();
              }
          }

          // Without a result map, or when the client sent no object or a non-array object, the
          // server receives an empty EciPar.
          if (queueResponseMapPar != null) {
              PlmRequest plmRequest = removeResult(jobID);
              if (plmRequest != null) {
                  PlmData reqData = plmRequest.getData();
                  if (reqData != null) {
                      Collection coll = reqData.getObjects();
                      if (coll != null && coll.size() > 0) {
                          PlmObject resObject = (PlmObject) coll.iterator().next();
                          if (resObject instanceof PlmArrayObject) {
                              res = ((PlmArrayObject) resObject).getEciPar();
                          } else {
                              res = new EciPar();
                          }
                      }
                  }
              }
          }
          return res;
      }

      public String getName() {
          return "DefaultCallback";
      }

      private boolean hasResult(String jobID) {
          synchronized (queueResponseMapPar) {
              return queueResponseMapPar.containsKey(jobID);
          }
      }

      private PlmRequest removeResult(String jobID) {
          synchronized (queueResponseMapPar) {
              return (PlmRequest) queueResponseMapPar.remove(jobID);
          }
      }
  }

  /**
   * Initializes the ECI connector using default settings from the
   * <code>plm-api-eci.xml</code> file.
   * @throws PlmConnectorException In case anything goes wrong.
   */
  public EciConnector() throws PlmConnectorException {
    init();
  }

  /**
   * Returns the configuration associated with this class.
   *
   * @return the configuration associated with this class.
   */
  public EciConnectorConfig getConfiguration() {
    return mConfig;
  }

  /**
   * Executes a function via the underlying RPC mechanism
   *
   * @param function the function to call
   * @param inPar an EciPar containing the input parameters for the call.
   * @return the EciPar parameter with the return values from the call.
   * @throws CallException if anything goes wrong with the call.
   */
  public EciPar
    execute(String function, EciPar inPar) throws CallException {
    enter("execute", "function=" + function);

    // Set on every call, so a timeout set elsewhere on this connection does not carry over.
    connectionCon.setTimeout(0);

    EciPar resPar = connectionCon.call(function, inPar);

    leave("execute", resPar.toString());

    return resPar;
  }

  /**
   * Executes a function via the underlying RPC mechanism
   *
   * @param function the function to call
   * @param inPar an EciPar containing the input parameters for the call.
   * @param listener CallableResultListener to be notified when the result is available.
   * @throws CallException if anything goes wrong with the call.
   */
  public void execute(String function, EciPar inPar, CallableResultListener listener) throws CallException {
    enter("execute", "function=" + function);

    EciCallableResult callResult = connectionCon.execute(function, inPar);

    callResult.setListener(listener);

    leave("execute", "String function,EciPar inPar,CallableResultListener listener");
  }

  /**
   * Returns the name of this implementation. The value will be 'Agile e-series
   * ECI Connector'.
   *
   * @return the name of this implementation.
   */
  public String
    getName() {
    return "Agile e-series ECI Connector";
  }

  /**
   * Initializes the connector by first loading the connector configuration and
   * then calling the superclass init() method.
   *
   * @throws PlmConnectorException in case of a problem during initialization.
   */
  public void init() throws PlmConnectorException {
    enter("init", "");

    try {
      URL configUrl = LocalFile.get("/plm-api-eci.xml");
      trcMsg("CfgUrl=" + configUrl);
      mConfig = new EciConnectorConfig(configUrl.openStream());
 
    } catch (IOException e) {
      throw new PlmConnectorException("Could not initialize SDK connector. Error is: " + e.getMessage(), e);
    } catch (LocalFileException e) {
        throw new PlmConnectorException("Could not initialize SDK connector. Error is: " + e.getMessage(), e);
    }

    // getCallables() and getHandlers() read mConfig, so the configuration is loaded before the
    // superclass initialization.
    super.init();
    
    leave("init", "");
  }

  /**
   * Reloads only the configuration; unlike init() it does not rerun the superclass initialization.
   */
  public void loadConnectorConfig() throws PlmConnectorException {
    try {
        URL configUrl = LocalFile.get("/plm-api-eci.xml");
        trcMsg("CfgUrl=" + configUrl);
        mConfig = new EciConnectorConfig(configUrl.openStream());
      } catch (IOException e) {
        throw new PlmConnectorException("Could not initialize SDK connector. Error is: " + e.getMessage(), e);
      } catch (LocalFileException e) {
          throw new PlmConnectorException("Could not initialize SDK connector. Error is: " + e.getMessage(), e);
      }
  }
  
  /**
   * Connects to the ECI RPC server daemon.
   *
   * @param params The parameter object needed to establish a connection with the server.
   * @throws PlmConnectorException
   */
  public void connect( ConnectParameters params ) throws PlmConnectorException {

    enter("connect", "params=" + params.toString());

    try {
        // If there is already a connection to the daemon then just
        // ignore the call.
        if (null == connectionCon) {
            // Delegate the actual connection establishment to the appropriate
            // method depending on the authentication and authorization 
            // mechanism used by the API consumer.
          login(params);
        }
    } catch (Exception ex) {
    	// login() wraps every failure in a PlmException, so the cause passed on is the underlying
    	// error.
    	throw new PlmConnectorException( "Problem when trying to establish an ECI session", ex.getCause() );
    }
    
    leave("connect", "");
  }

  /**
   * Disconnects from ECI RPC server.
   *
   * @throws PlmConnectorException In case of a problem during disconnect.
   */
  public void disconnect() throws PlmConnectorException {
    enter("disconnect", "");

    if ( connectionCon != null) {
      connectionCon.dispose();
      // Clearing the field lets a later connect() log in again.
      connectionCon = null;
    }

    leave("disconnect", "");
  }

  public AxalantRepository getRepository() {
	  return rep;
  }
  
  /**
   * Returns null while the connection checks out, otherwise a fatal status carrying the message of
   * the cause if there is one.
   */
  public PlmFatalStatus isConnected() {
	  enter("isConnected", "");
	  try {
		  EciCon con = connectionCon;
		  if (con == null) {
			  throw new ConnectionException("No connection established");
		  }
		  con.check(); 
	  } catch (ConnectionException e) {
		  String message = null == e.getCause() ?
			  							e.getMessage() :
			  							e.getCause().getMessage();
		  String msg = "Error while trying to determine status of connection: " + message;
	      return PlmStatusHelper.addFatalStatus(null, null, null, msg, null, null, null, e);
	  }
	  leave("isConnected", "");
	  return null;
  }

  /**
   * Retrieves the handler class to execute the action specified in the
   * parameter object. Validates the handler class to make sure it implements
   * the PlmObjectHandler interface - logs an error otherwise.
   *
   * @param objectName The PLM object name to get the action handler for.
   * @return The handler class that will execute the action.
   */
  public PlmObjectHandler getActionHandler( String objectName ) {
    enter("getActionHandler", "objectName=" + objectName);

    Object handler = null;
    
    String handlerClassName = mConfig.getObjectHandlerClass(objectName);
    // Handlers are cached per object name, so one instance serves all later calls for that object.
    if (handlers != null && handlers.size() > 0 && handlers.get(objectName) != null) {
        return (PlmObjectHandler) handlers.get(objectName);
    } 
    Class clazz = null;
    try {
      clazz = Class.forName(handlerClassName);
    } catch (ClassNotFoundException e) {
      errMsg("Could not locate handler class: " + handlerClassName);
    }
    
    /* Instantiate the class */
    try {
      handler = clazz.newInstance();
    } catch (InstantiationException e) {
      errMsg("Could not instantiate object from class: " + handlerClassName);
    } catch (IllegalAccessException e) {
      errMsg("Could not instantiate object from class: " + handlerClassName);
    }

    if (!(handler instanceof PlmObjectHandler)) {
      errMsg("Class: " + handlerClassName + " does not implement SdkObjectHandler.");
    }

    leave("getActionHandler", "");
    if (handlers != null) {
        handlers.put(objectName, handler);
    }
    
    return (PlmObjectHandler) handler;
  }

  public PlmContext getContext() {
    enter("getContext", "");

    EciConnectorContext result = new EciConnectorContext(this);
    result.setEciSession(connectionCon);  
  
    leave("getContext", "");

    return result;
  }
  
  /**
   * Gets the Axalant (API/Source) attribute name mapping for the specified PLM (I.e. Agile destination) 
   * attribute on the entity specified.
   * 
   * @param entity The entity name top perform the mapping on.
   * @param attribute The Axalant (Agile side) attribute name.
   * @return The mapped PLM name for the Axalant side attribute (specified) 
   */
  public String 
    getAttributeMapping( String entity, String attribute ) {

    return mConfig.getTargetAttribute( entity, attribute );
    
  }

  public String getSourceAttribute(String entity, String destinationAttribute) {
      return mConfig.getSourceAttribute(entity, destinationAttribute);
  }

  public String getTargetAttribute(String entity, String sourceAttribute) {
      return mConfig.getTargetAttribute(entity, sourceAttribute);
  }

  /**
   * Establishes the ECI session described by the given parameters and, if
   * requested, starts the callback server.
   * 
   * @param params
   * @throws PlmException
   */
  private void login(ConnectParameters params) throws PlmException {
	try { 
	  String server = params.getServerURL(); 
	  URI urlDaemon = new URI(server);

	  String userName = params.getUsername();
	  String password = params.getPassword();
	  String applicationPath = urlDaemon.getPath();
	  // A path of "/name" gives application "name". An empty path makes substring throw, which
	  // surfaces as the PlmException below.
	  String application = applicationPath.substring(1, applicationPath.length());	
	  String plmHost = urlDaemon.getHost();
	  // URI.getPort() returns -1 when the URL has no port, so daemonPort is then "-1".
	  String daemonPort = String.valueOf(urlDaemon.getPort());	  
	  String startCallBack = (String) params.getParameterValue("plm-connect-start-callback");
	  trcMsg("plmHost=" + plmHost + ", daemonPort=" + daemonPort + ", userName=" + userName + ", pwd=***" + ", app=" + application);
	  // Only the callback mode creates the repository and the callback server; in the other mode
	  // getRepository() keeps returning null.
	  if (startCallBack != null && "true".equals(startCallBack)) {
        clientParams = new EciClientParams(plmHost, daemonPort, userName, password, application, "SCOPE=PRIVATE");
	    connectionCon = new EciClient(clientParams);
	    try {
	      // This is the first call on the new client. If it fails, the client is disposed and the
	      // field cleared, so a later connect() starts over instead of skipping login.
	      connectionCon.call("eci_rea_edb_usr");
	    } catch (Exception e) {
	      connectionCon.dispose();
	      connectionCon = null;
	      throw e;
	    }
	    rep = AxalantRepository.createRepository(connectionCon);
	    startCallbackServer(connectionCon.getParams());
	  } else {
	    connParams = new EciConParams(ConTypeEnum.TCPIP, plmHost, daemonPort, "", "", userName, password);
	    connectionCon = new EciCon(connParams);
	  }  
	} catch (Exception e) {
	  throw new PlmException( "There was a problem when trying to establish a ECI session", e );
	} catch (Throwable t) {	    
	  throw new PlmException( "There was a problem when trying to establish a ECI session", t );
	}
  }

  public String getAttributeValue4Source(String object, String sourceAttName, String attributeName) {
      return mConfig.getAttributeValueForSource(object, sourceAttName, attributeName);
  }

  public String getAttributeValue4Destination(String object, String destinationAttName, String attributeName) {
      return mConfig.getAttributeValueForDestination(object, destinationAttName, attributeName);
  }

  public String getRCSId() {
    return getClassRCSId(); // Always use static method
  }

  public static String getClassRCSId() {
    return "$Id: EciConnector.java,v 34.23 2007/10/05 16:49:04 devuser Exp $";
  }

  private final void startCallbackServer(EciConParams params) {
      // Started at most once per connector. An IOException is only traced, leaving the session
      // connected without a callback server.
      if (server == null) {
          server = null;
          try {
              server = EciConnectionFactory.createCallbackServer(params);
              server.getCallableManager().register(null, new DefaultCallback(callBackQueueToClient, callBackQueueToServerMap, callBackQueueListener));
              server.addListener(new CallbackServerListener());
              server.start();
          } catch (IOException e) {
              Trace.errMsg("The error has occured During Call back Start");
          }
      }        
  }
  /**
   * Issues an error message direct to the tracing mechanism. Will in most cases
   * result in a message in either the stderr or a configured tracing file.
   *
   * @param sMsg The error message string.
   */
  protected void
    errMsg(String sMsg) {
    Trace.errMsg(this, sMsg);
  }

  /**
   * Issues an debug message direct to the tracing mechanism. Will in most cases
   * result in a message in either the stderr or a configured tracing file.
   *
   * @param sMsg The debug message string.
   */
  protected void
    dbgMsg(String sMsg) {
    Trace.dbgMsg(this, sMsg);
  }

  /**
   * Issues an trace message direct to the tracing mechanism. Will in most cases
   * result in a message in either the stderr or a configured tracing file.
   *
   * @param sMsg The trace message string.
   */
  protected void
    trcMsg(String sMsg) {
    Trace.trcMsg(this, sMsg);
  }

  /**
   * Issues an enter message direct to the tracing mechanism. Will in most cases
   * result in a message in either the stderr or a configured tracing file.
   *
   * @param sMethod The method name of the current method/function.
   * @param sParams A string of the current parameters to the method/function.
   */
  protected void
    enter(String sMethod, String sParams) {
    Trace.enter(this, sMethod, sParams);
  }

  /**
   * Issues an leave message with the returning string text to the tracing
   * mechanism. Will in most cases result in a message in either the stderr or a
   * configured tracing file.
   *
   * @param sMethod The method name of the current method/function.
   * @param sMsg A string containing the return value of the method/function.
   */
  protected void
    leave(String sMethod, String sMsg) {
    Trace.leave(this, sMethod, sMsg);
  }

  /**
   * Issues an leave message with the returning exception to the tracing
   * mechanism. Will in most cases result in a message in either stderr or a
   * configured tracing file.
   *
   * @param sMethod The method name of the current method/function.
   * @param e The exception being returned.
   */
  protected void
    leave(String sMethod, Exception e) {
    Trace.leave(this, sMethod, e);
  }

  public FIFOList getCallBackQeueToClient() {
      return callBackQueueToClient;
  }
  
  public FIFOList getCallBackQeueToServer() {
      return callBackQueueToServer;
  }

  public HashMap getCallBackQeueListener() {
      return callBackQueueListener;
  }

  public HashMap getCallBackQeueToServerMap() {
      return callBackQueueToServerMap;
  }

  protected StringArray getCallables() {
    return mConfig.getCallables();
  }

  protected StringArray getHandlers() {
    return mConfig.getHandlers();
  }

  protected String getConnectorKey() {
    return "agile.plmapi.eci";
  }

  protected AsyncService getAsyncService() {
    return null;
  }
  
  public PlmServerFile getFile(String ffNumber, String fileName) throws PlmException {
      return null;
  }

  public String getConnectorId() {
    return "agile.plmapi.eci";
  }
  
  /**
   * The new connector reads its own configuration and has its own handler cache and request-id
   * table. It shares the callback queues, listener map and callback server with this one, so
   * callbacks raised by the single server can be answered through any clone. Returns null if the
   * new connector cannot be initialized.
   */
  public synchronized EciConnector clone() {
      EciConnector newConnector = null;
      try {
          newConnector = new EciConnector();
          newConnector.setConnectionID();
          newConnector.cloneConnectorData(this);
      } catch (PlmConnectorException e) {
          e.printStackTrace();
      }
      return newConnector;
  }

  private void cloneConnectorData(EciConnector fromConnector) {
      callBackQueueListener = fromConnector.callBackQueueListener;
      callBackQueueToClient = fromConnector.callBackQueueToClient;
      callBackQueueToServer = fromConnector.callBackQueueToServer;
      callBackQueueToServerMap = fromConnector.callBackQueueToServerMap;
      isCallPollingWaiting = fromConnector.isCallPollingWaiting;
      isJobWaiting = fromConnector.isJobWaiting;
      connectionCon = new EciCon(fromConnector.connectionCon);
      server = fromConnector.server;  
  }

  public PlmResponse delegateCall(String operationName, 
            PlmRequest request) {
      enter("delegateCall", "operationName=" + operationName);

      try {
          String type = request.getHeader().getParameterValue("request-type");
          // An init operation is answered by echoing the request data without contacting the
          // server.
          if (operationName.equalsIgnoreCase("init")) {
              leave("delegateCall", "");
              return PlmImplHelper.createResponse(request, request.getData());
          }
          if ("result-callback-polling-request".equalsIgnoreCase(type)) { // call back result poll from client
              // A poll thread is already blocked on theCallBackLock. Hand over a queued callback
              // directly if there is one, and wake the waiter either way so it re-checks the
              // queue.
              if (isCallPollingWaiting()) { 
                  synchronized (theCallBackLock) {               
                      if (callBackQueueToClient.hasElement()) {
                          PlmResponse response = (PlmResponse) callBackQueueToClient.remove();
                          response.getHeader().setParameter("response-type", "result-callback-poll-result-response");
                          theCallBackLock.notifyAll();
                          leave("delegateCall", "send a call back to client");
                          return response;
                      } else {
                          theCallBackLock.notifyAll();
                      }
                  }
              }  else if (callBackQueueToClient.getPreviousObject() != null) {
                  PlmResponse resp = (PlmResponse) callBackQueueToClient.getPreviousObject();
                  resp.getHeader().getParameterValue("job-id"); 
                  if (!request.getHeader().getParameterValue("job-id").equals(resp.getHeader().getParameterValue("job-id"))) {
                      resp.getHeader().setParameter("response-type", "result-callback-poll-result-response");
                      leave("delegateCall", "send a call back to client again because of HTTP connection timeout");
                      return resp;
                  } 
              }
              // Blocks only when nothing is queued and no callback job is waiting for a client
              // answer. The wait ends when callEci queues a job, the callback server closes, or
              // another poll notifies.
              synchronized (theCallBackLock) {
                  if (!callBackQueueToClient.hasElement() && !isJobWaiting()) {
                      try {
                          setCallPollingWaiting(true);
                          theCallBackLock.wait();
                          setCallPollingWaiting(false);                            
                      } catch (InterruptedException e) {
                          e.printStackTrace();
                      }                    
                  } 
              }           
              if (callBackQueueToClient.hasElement()) {                
                  PlmResponse response = (PlmResponse) callBackQueueToClient.remove();
                  response.getHeader().setParameter("response-type", "result-callback-poll-result-response");
                  leave("delegateCall", "send a call back to client");
                  return response;
              } else {
                  PlmResponse response = PlmImplHelper.createResponse(request, request.getData());
                  response.getHeader().setParameter("response-type", "result-polling-later-response");
                  leave("delegateCall", "send a dummy call back to client");
                  return response;
              }
          } else if ("result-callback-result-request".equalsIgnoreCase(type)) { // call back result from client
              String jobID = request.getHeader().getParameterValue("job-id");
              String listenerStr;
              synchronized (callBackQueueListener) {
                  listenerStr = (String) callBackQueueListener.get(jobID);
              }
              trcMsg("send call back result from client to e6 server");
              // The result is stored before the notify, so hasResult() is already true when the
              // waiting callback thread wakes.
              synchronized (callBackQueueToServerMap) {
                  callBackQueueToServerMap.put(jobID, request);
              }
              // The monitor must be the very String instance that callEci stored under this job
              // id, since that is the object the callback thread waits on; an equal string taken
              // from the request would not wake it. An unknown job id yields null here, and the
              // resulting exception comes back as an error response.
              synchronized (listenerStr) {
                  listenerStr.notifyAll();
              }
              leave("delegateCall", "");
              return PlmImplHelper.createResponse(request, request.getData());
          } else {
              // Only the most recent request id is remembered. A repeated id means the client
              // resent the request after an HTTP timeout. If the first execution is still running,
              // the repeat waits for it. Otherwise it gets the stored response, which is then
              // removed, so a further repeat executes again.
              String rID = request.getRequestId();
              synchronized (callRequest) {
                  if (!callRequest.containsKey(rID)) { // for HTTP timeout
                      callRequest.clear();
                      callRequest.put(rID, null);
                  } else {
                      trcMsg("call again because of HTTP connection timeout: " + operationName);
                      if (callRequest.get(rID) == null) {
                          while (callRequest.get(rID) == null) {
                              // wait() releases callRequest, letting the first execution store its
                              // response and call notifyAll below.
                              callRequest.wait();
                          }
                          leave("delegateCall", "return call response from e6 server to client");
                          return callRequest.get(rID);
                      } else {
                          PlmResponse res = callRequest.get(rID);
                          callRequest.remove(rID);
                          leave("delegateCall", "return call response from e6 server to client");
                          return res;
                      }
                  }
              }                                
              // The action name is split at the first dot, e.g. "a.b.c" gives object "a" and
              // action "b.c". A name without a dot is rejected.
              int pos = operationName.indexOf(".");
              if (pos == -1) {
                  throw new PlmException("Function " + "delegateCall() is failing with a missing dot in action name in " + 
                          getClass().getName() + ".");
              }
              String object = operationName.substring(0, pos);
              String action = operationName.substring(pos + 1);
              PlmObjectHandler handler = getActionHandler(object);  
              trcMsg("send call to e6 server: " + action);
              PlmResponse callResponse = handler.execute(getContext(), action, request);
              synchronized (callRequest) {
                  callRequest.put(rID, callResponse);
                  callRequest.notifyAll();
              }
              leave("delegateCall", "return call response from e6 server to client");
              return callResponse;
          }    
      } catch (Throwable t) {
          PlmResponse response = PlmImplHelper.createResponse(request);
          PlmStatusHelper.addErrorStatus(Trace.getLogger("EciConnector"), response, null, t.getMessage(), "EciConnector/delegateCall", t.getClass().getName(), null, t);
          leave("delegateCall", "return error response from e6 server to client");
          return response;
      }
  }
  
  public void setEncoding(String encoding) throws UnsupportedEncodingException {
      connectionCon.setEncoding(encoding);
  }

  public String getEncoding() {
      return connectionCon.getEncoding();
  }
  
  private synchronized void setJobWaiting(boolean w) {
      this.isJobWaiting = w;
  }

  private synchronized boolean isJobWaiting() {
      return this.isJobWaiting;
  }
  
  private synchronized void setCallPollingWaiting(boolean w) {
      this.isCallPollingWaiting = w;
  }

  private synchronized boolean isCallPollingWaiting() {
      return this.isCallPollingWaiting;
  }
  
  /**
   * Allows capturing of the callback server close event.
   * 
   * 
   */
  private class CallbackServerListener extends EciServerConAdapter {
      /**
       * Besides dropping the session, a fatal-status response is queued and pollers are woken, so
       * a client blocked in a poll learns that the connection was lost.
       */
      public void closed( EciServerConnection con ) {
          trcMsg( "Callback server closed\n" );
          try {
              disconnect();
          } catch (PlmConnectorException e) {
              errMsg( e.getMessage() );
          }
          PlmResponse response = PlmImplHelper.createResponse(PlmImplHelper.createRequest());
          PlmStatusHelper.addFatalStatus(Trace.getLogger("EciConnector"), response, null, "ConnectionException", "EciConnector/CallbackServerListener", "ConnectionException", null, new ConnectionException("The RPC connection is reset by peer"));
          callBackQueueToClient.add(response);
          synchronized(theCallBackLock) {
              theCallBackLock.notifyAll();
          }
      }
  }
}
