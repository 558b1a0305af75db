/*
 * Runs a callback server over an ECI connection. Init opens a connection from the given
 * parameters, switches it to client mode with "eci_set_con_mode", detaches its socket through
 * disable(), and passes connection, socket and callable manager to the inherited IpcServerRunnable
 * init. close() first stops the manager's running tasks, then closes the connection and the
 * inherited server.
 */
package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java.io.IOException;
import java.net.Socket;

public class DefaultEciCallbackServer extends IpcServerRunnable implements EciCallbackServer {
  private Socket theSocket;
  private EciCallableManager theCallManager;
  private EciCon theConnection;

  @Override
public void init(EciConnection con, EciCallableManager callManager) throws ConnectionException, IOException {
    init(con.getParams(), callManager);
  }

  @Override
public void init(EciConParams params, EciCallableManager callManager) throws ConnectionException, IOException {
    enter(null, "params=" + params + ", callMan=" + callManager);
    
    // Client parameters are refused before any connection is opened.
    if (params instanceof EciClientParams) {
      throw new ConnectionException("Cannot start server using EciClientParams");
    }
    
    // A null manager is replaced by the default one from createCallableManager.
    if (callManager == null) {
      callManager = this.createCallableManager();
    }
    
    try {
      theConnection = (EciCon)EciConnectionFactory.connect(params);
      theConnection.call("eci_set_con_mode", "client");
      theSocket = theConnection.disable();
      theCallManager = callManager;
      init(theConnection, theSocket, theCallManager);
    }
    catch (ConnectionException exc) {
      errMsg("Unable to open callback connection: " + exc + "\n");
      Trace.printStackTrace(this, exc);
      throw new ConnectionException("Unable to open callback connection", exc);
    }
    catch (CallException exc) {
      errMsg("Unable to set callback connection mode: " + exc + "\n");
      Trace.printStackTrace(this, exc);
      // Closing is best effort here, because the connection is already open, and any error while
      // closing it is swallowed.
      try { theConnection.close(true); }
      catch (Throwable ignored) { }
      throw new ConnectionException("Unable to set callback connection mode", exc);
    }
    
    leave("init", "");
  }

  protected EciCallableManager createCallableManager() {
    EciCallableManager cm = new DefaultEciCallableManager();
    // Starting from a cached pool with one core thread keeps one worker alive, while extra idle
    // threads end after 10 seconds.
    ThreadPoolExecutor executor = 
      (ThreadPoolExecutor)Executors.newCachedThreadPool();
    executor.setCorePoolSize(1);
    executor.setKeepAliveTime(10, TimeUnit.SECONDS);
    cm.setExecutor(executor);
    return cm;
  }
  
  protected synchronized void initConnection() {
  }

  public EciCallableManager getCallableManager() {
    return theCallManager;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: DefaultEciCallbackServer.java,v 34.2 2007/07/10 17:56:19 jdoe Exp $";
  }

  public void close() throws IOException {
    enter("close", "");
    // Close acts only after a successful init, and it nulls both fields, so a second call does
    // nothing.
    if (theConnection != null && theSocket != null) {
      try {
        // Waits at most 10 seconds; if interrupted, it logs the error and still closes the
        // connection.
        theCallManager.shutdown(10, TimeUnit.SECONDS);
      }
      catch (InterruptedException exc) {
        errMsg("Could not shutdown all running tasks.");
      }
      theConnection.close();
      theSocket = null;
      theConnection = null;
      super.close();
    }
    leave("close", "");
  }
 
}
