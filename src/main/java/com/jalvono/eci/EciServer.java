package com.jalvono.eci;

import com.jalvono.share.concurrent.PooledExecutor;
import com.jalvono.share.lang.InterruptableThread;
import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A very simple server that enables clients to connect to a TCPIP port
 * and interact with them in order to request actions. The EciServer is
 * multi-threaded, i.e. it can accept multiple Ipc connection requests and
 * will handle multiple Ipc connections at the same time.
 *
 * <p>
 * Each accepted client connection is handled by a server runnable that is
 * executed by the server's executor. The port at which the server listens
 * is taken from the resource part of the given connection parameters and
 * is also available through the <code>getPort()</code> method.
 *
 * @see com.jalvono.eci.EciCallable
 */

public class EciServer extends InterruptableThread {

  /**
   * Default delay between multiple client connections attempts in ms.
   */
  
  public static final int DEFAULT_CONNECTION_DELAY = 100;
  
  /**
   * Maximum delay between multiple client connection attempts in ms.
   */
  
  public static final int MAX_CONNECTION_DELAY = 1000;
  
  
  /**
   * Minimum delay between multiple client connection attempts in ms.
   */
  
  public static final int MIN_CONNECTION_DELAY = 0;
  
  
  /**
   * The server socket used to establish new client Ipc connections through.
   */
  
  private ServerSocket theSocket = null;


  /**
   * The EciConParams that were originally used to create the server socket.
   * They are passed to each server runnable that is created to handle an
   * Ipc connection with a remote user.
   */
  
  private EciConParams theParams = null;

  
  /**
   * The EciCallableManager that was passed to the EciServer's constructor or
   * the one that the constructor created.
   */
  
  private EciCallableManager theCallManager = null;

  
  /**
   * Map the EciServer uses to associate connections with their connection
   * IDs, for managing the connections.
   */
  
  private HashMap<String, WeakReference<EciServerConnection>> theMap;
  
  
  /**
   * A Vector of EciServerListener instances that were added to the server
   * and that will get notified when a connection is attached to or detached
   * from the server.
   */
  
  private Vector<EciServerListener> theListeners;
  

  /**
   * Tells whether the EciServer is enabled or not. By default the server
   *  is enabled and can be disabled by the setEnabled() method. Support
   *  for a disabled EciServer allows to prevent additional client
   *  connections temporarily even if there are other such connections still
   *  running.
   */
  
  private boolean theEnabledFlag = true;

  
  /**
   * The number of milliseconds to wait before trying to accept another client
   *  connection after successfully accepting a client connection. The default
   *  is 100ms.
   */
  
  private int theDelay = DEFAULT_CONNECTION_DELAY;
  

  /**
   * The port that the server listens to. It is parsed from the resource
   *  part of the connection parameters given to the constructor.
   */
  
  private int thePort;
  

  /**
   * A user defined context object that is passed to each server thread.
   *  EciCallables invoked by the EciServer can then determine the context of
   *  the server and store or retrieve further information.
   */
  
  private Object theContext;
  

  /**
   * A list of allowed hosts. Whenever a host is not in this list, it is
   * not allowed to connect unless there are no allowed hosts.
   */
  
  private Vector<InetAddress> theAllowedHosts = new Vector<InetAddress>();
  
  
  /**
   * A list of denied hosts. Whenever a host is in this list, it is not
   * allowed to connect.
   */
  
  private Vector<InetAddress> theDeniedHosts = new Vector<InetAddress>();
  
  
  /**
   * Callback object that is set into the EciServerRunnables.
   */
  
  private EciCallbackListener theCallbackListener;
  
 
  /**
   * The executor that is used by this EciServer.
   */
  
  private PooledExecutor theExecutor;




  /**
   * Iterator over a collection of EciServerConnection instances.
   * <p>
   * Removing elements is not supported; the <code>remove()</code> method
   * always throws an <code>UnsupportedOperationException</code>.
   */
  
  public class ConnectionIterator
    implements Iterator<EciServerConnection>
  {

    /**
     * The underlying Iterator instance.
     */
    
    private Iterator<EciServerConnection> it;
    
    
    /**
     * The number of elements in the collection (at the time this iterator
     * has been constructed).
     */
    
    private int theSize;


    /**
     * Constructs an Iterator instance for the given collection of objects.
     *
     * @param   c the collection for which to create an iterator.
     */
    
    /*package*/ ConnectionIterator (Collection<EciServerConnection> c) {
      // The size is taken once. It is the snapshot size and does not shrink as next() is called.
      it = c.iterator();
      theSize = c.size();
    }
    

    /**
     * Return the size of the collection on which this iterator works.
     *
     * @return  the size of the collection on which this iterator works.
     */
    
    public int size() {
      // This is the total number of elements, not the number still remaining.
      return theSize;
    }
    

    /**
     * Tells whether another object is available in the underlying collection
     * or not.
     *
     * @return  <code>true</code> if the underlying collection contains another
     * object, <code>false</code> otherwise.
     */
    
    public boolean hasNext() {
      return it.hasNext();
    }
    

    /**
     * Return the next object from the collection. The method must not be called
     * if there are no other objects in the collection, i.e. if
     * <code>hasNext()</code> returns <code>false</code>.
     *
     * @return  the next object from the collection.
     */
    
    public EciServerConnection next() {
      return it.next();
    }
    

    /**
     * The same as calling <code>next()</code>.
     *
     * @return  the next object from the collection.
     * @see     #next
     */
    
    public EciServerConnection nextConnection() {
      return it.next();
    }
    

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always.
     */
    
    public void remove() {
      throw new UnsupportedOperationException("Not supported");
    }
    

  }  /* end of inner class ConnectionIterator */
  
  
  
  /**
   * The subclass of the <code>IpcServerRunnable</code> class that handles
   * a single client connection of this EciServer and removes itself from
   * the server's map of connections when it is closed.
   */
  
  private class EciServerRunnable extends IpcServerRunnable {
    
    /**
     * Constructor receives the connection parameters, the client socket
     * and the callable manager used to handle the client's requests.
     */
    
    EciServerRunnable
      (EciConParams aParams, Socket aSocket, EciCallableManager aCallMan)
      throws IOException, SecurityException
    {
      super (aParams, aSocket, aCallMan);
    }
    
    
    /**
     * Closes the Ipc connection and removes the thread used to handle a
     * specific connection from the EciServer's map of client connections.
     */
    
    public void close() {
      // A failing close of the Ipc connection is only logged. Removal from the map and the detach
      // event still follow.
      try {
        super.close();
      } catch (IOException ioe) {
        EciServer.this.errMsg ("Caught " + ioe + " while closing thread\n");
        Trace.printStackTrace (EciServer.this, ioe);
      }
      EciServer.this.trcMsg ("Removing thread with ID " + getConnectionId()
        + " from the map\n");
      // Every access to theMap (put in run(), get, snapshot, remove) locks the map itself. Any new
      // access must use the same lock, because HashMap is not thread safe.
      synchronized (EciServer.this.theMap) {
        EciServer.this.theMap.remove (getConnectionId());
      }
      // The detach event fires even when super.close() threw, and only after the entry has left
      // the map. Listeners therefore never find the detached connection through getConnection().
      EciServer.this.fireDetached (this);
    }
    
  } /* class EciServerRunnable */
  
  
  //**************************************************************************
  //
  // Constructors
  //
  //**************************************************************************


  /**
   * Constructor creates the server socket that is used to accept new Ipc
   * connection requests from clients, using a
   * <code>DefaultEciCallableManager</code>.
   * <p>
   * The constructor parses the resource part of the given EciParams to
   * find the port number at which to listen for incoming client Ipc
   * connection requests. By default no context object is passed to
   * the EciCallables. Applications may set the context by calling the
   * <code>setContext()</code> method.
   *
   * @param   params the parameters holding the resource part which
   * will be parsed to find the port.
   *
   * @throws  java.lang.NumberFormatException if the port number in the resource
   * part of the EciParams cannot be parsed
   * @throws  IOException if the ServerSocket could not be created.
   *
   * @see #setContext
   *
   */
  
  public EciServer (EciConParams params)
    throws java.lang.NumberFormatException, IOException
  {
    // A new DefaultEciCallableManager is created for each server, so servers built with this
    // constructor share no manager.
    this(params, new DefaultEciCallableManager());
  }

  /**
   * Constructor creates the server socket that is used to accept new Ipc
   * connection requests from clients.
   * <p>
   * The constructor parses the resource part of the given EciParams to
   * find the port number at which to listen for incoming client Ipc
   * connection requests. By default no context object is passed to
   * the EciCallables. Applications may set the context by calling the
   * <code>setContext()</code> method.
   *
   * @param   params the parameters holding the resource part which
   * will be parsed to find the port.
   * @param callManager the callable manager that is used to invoke
   * EciCallables.
   * @throws  java.lang.NumberFormatException if the port number in the resource
   * part of the EciParams cannot be parsed
   * @throws  IOException if the ServerSocket could not be created.
   *
   * @see #setContext
   *
   */
  
  public EciServer
    (EciConParams params, EciCallableManager callManager)
    throws java.lang.NumberFormatException, IOException
  {
    enter (null, "params=" + params + ", callMan=" + callManager);
    theParams = params;
    theCallManager = callManager;
    // The port is parsed before any socket is created, so a bad resource fails without binding
    // anything. A resource of "0" makes the ServerSocket pick a free port. thePort stays 0 (as
    // toString() shows), while getPort() reports the real one.
    thePort = Integer.parseInt (params.getResource());
    theExecutor  = new PooledExecutor();
    try {
      // ServerSocket(int) binds on all local interfaces. The host in the parameters does not
      // restrict where the server listens.
      theSocket = new ServerSocket(thePort);
    } catch (IOException e) {
      errMsg ("Could not listen on port " + thePort + "\n");
      Trace.printStackTrace (this, e);
      throw e;
    }
    theMap = new HashMap<String,WeakReference<EciServerConnection>>();
    theListeners = new Vector<EciServerListener>();
    leave (null, "");
  }

  //**************************************************************************
  //
  // Public method(s)
  //
  //**************************************************************************

  /**
   * Set the EciCallbackListener instance that is accessible
   * within this EciServer's threads.
   *
   * @param listener the listener that is accessible
   * within this EciServer's threads.
   */
  
  public void setCallbackListener(EciCallbackListener listener) {
    theCallbackListener = listener;
  }
 
  /**
   * Retrieve the EciCallbackListener instance that is accessible
   * within this EciServer's threads.
   *
   * @return the Listener that is accessible
   * within this EciServer's threads.
   */
  
  public EciCallbackListener getCallbackListener() {
    return theCallbackListener;
  }
  
  /**
   * Set a user defined executor to be used in this server to execute
   * EciServerRunnables within a certain thread group. 
   *
   * @param executor a thread pool executor defining a thread
   * group within which Runnables are executed.
   * @throws IllegalArgumentException if the executor is <code>null</code>.
   */
  public void setExecutor(PooledExecutor executor) {
    enter ("setExecutor", "executor=" + executor);
    // Only connections accepted after this call run on the new executor. terminate() drains only
    // the executor current at that time.
    if(executor == null) {
      throw new IllegalArgumentException("Executor is null");
    }
    theExecutor = executor;
    leave("setExecutor", "");

  }

  /**
   * Retrieve the user defined executor to be used in this server to execute
   * EciServerRunnables within a certain thread group.
   * 
   * @see #setExecutor
   * @return  the user defined executor to be used in this server to execute
   * EciServerRunnables within a certain thread group.
   */
  
  public PooledExecutor getExecutor() {
    return theExecutor;
  }

  /**
   * Runs the EciServer in a thread; the thread continuously waits for
   * client Ipc connection requests and hands each accepted connection
   * to the executor, which handles the client request and sends responses
   * back to the client.
   *
   */
  
  public void run() {
    enter ("run", "");
    setName ("EciServer");
    Socket clientSocket = null;

    while (!isInterrupted()) {
      try {
        trcMsg ("Waiting for client\n");
        clientSocket = theSocket.accept();
        try {
          // The TCP connection has already been accepted at this point. A disabled server closes
          // it at once, so the client sees a connect followed by a close rather than a refusal.
          if (!isEnabled()) {
            trcMsg ("Rejecting client request from " + clientSocket
              + ", server is disabled\n");
            clientSocket.close();
            // continue skips the delay below, so rejected clients do not slow down accepting the
            // next request.
            continue;  // while (!isInterrupted())
          } else if (!isHostAllowed (clientSocket.getInetAddress ())) {
            trcMsg ("Rejecting client request from " + clientSocket
              + ", host not allowed to connect\n");
            clientSocket.close ();
            continue;  // while (!isInterrupted())
          }
          trcMsg ("Accepting client request from " + clientSocket + "\n");
          EciServerRunnable server =
            new EciServerRunnable (theParams, clientSocket, theCallManager);
          
          /* Pass over server context to the Runnable
           * such that EciCallables have access to the context
           * of the server. */
          
          server.setContext (theContext);
          // Context and callback listener are set before execute(), so the runnable already has
          // them when its thread starts.
          server.setCallbackListener (theCallbackListener);

          theExecutor.execute(server);
          trcMsg ("Adding thread with ID " +
            server.getConnectionId() + " to the map\n");
          synchronized (theMap) {
            // The map holds only weak references, so it does not keep a finished connection alive.
            // Entries whose connection has been collected stay in the map until close() removes
            // them. Readers must be ready for get() to return null.
            theMap.put(server.getConnectionId(), new WeakReference(server));
          }
          fireAttached (server);
          // A delay of 0 skips the sleep entirely. Otherwise the accepting thread pauses for
          // theDelay ms (for example 100 ms by default) after each accepted connection.
          if (theDelay > 0) {
            sleep (theDelay);
          }
        } catch (InterruptedException e) {
          trcMsg ("EciServer has been interrupted");
        } catch (Throwable t) {
          /*
           * Also catching out of memory etc.
           */
          errMsg ("Unable to start IPC thread: " + t + "\n");
          Trace.printStackTrace (this, t);
        }
      } catch (IOException e) {
        trcMsg ("Terminating loop: " + e + "\n");

        /* The server socket failed or was closed: stop the accept loop. */
        
        interrupt();
      }
    }
    // The socket may already be null when terminate() closed it first. The field is cleared
    // afterwards so getPort() then returns -1.
    if (theSocket != null) {
      try {
        theSocket.close();
      } catch (Throwable t) {
        trcMsg ("Caught " + t + " while closing server socket\n");
        Trace.printStackTrace (this, t);
      }
      theSocket = null;
    }

    leave ("run", "");
  }

  
  /**
   * Enable the server such that clients can connect. By default the
   * server is enabled but this method allows to disable the server
   * temporarily such that clients cannot connect while already
   * existing client connections are processed before they terminate.
   *
   * @param   enabled if <code>true</code> the server is enabled and
   * can accept client connection requests, it <code>false</code>
   * the server won't accept client connection requests.
   *
   */
  
  public void setEnabled (boolean enabled) {
    enter ("setEnabled", "enabled=" + enabled);
    theEnabledFlag = enabled;
    leave ("setEnabled", "");
  }


  /**
   * Returns <code>true</code> if the server accepts client connection
   * requests or <code>false</code> otherwise.
   *
   * @return  <code>true</code> the server is enabled and
   * can accept client connection requests, it <code>false</code>
   * the server won't accept client connection requests.
   *
   */
  
  public boolean isEnabled (){
  	return theEnabledFlag;
  }

  
  /**
   * Defines the delay after accepting a client connection before accepting
   * a new client connection. The delay can be specified between 0 and 1000.
   * Any other value throws an IllegalArgumentException.
   *
   * @param	delay the delay in milliseconds after accepting a new connection.
   *
   * @throws  IllegalArgumentException if the delay is less than
   * <code>MIN_CONNECTION_DELAY</code> or greater than <code>MAX_CONNECTION_DELAY</code>.
   */
  
  public void setConnectionDelay (int delay)
    throws IllegalArgumentException
  {
    enter ("setConnectionDelay", "delay=" + delay);
    // Both bounds are inclusive: 0 and 1000 are accepted, while -1 and 1001 throw.
    if (delay < MIN_CONNECTION_DELAY || delay > MAX_CONNECTION_DELAY) {
      throw new IllegalArgumentException
        ("Illegal connection delay " + delay + "\n");
    }
    theDelay = delay;
    leave ("setConnectionDelay", "");
  }
  

  /**
   * Returns the EciCallableManager that the EciServer uses to invoke
   * EciCallables.
   *
   * @return  the EciCallableManager that the EciServer uses to invoke
   * EciCallables.
   * @deprecated use {@link #getCallableManager()} instead.
   */
  
  @Deprecated
  public EciCallableManager getCallMan() {
    return theCallManager;
  }

  /**
   * Returns the EciCallableManager that the EciServer uses to invoke
   * EciCallables.
   *
   * @return  the EciCallableManager that the EciServer uses to invoke
   * EciCallables.
   */
  
  public EciCallableManager getCallableManager() {
    return theCallManager;
  }

  /**
   * Sets the user defined context for this EciServer, internal server threads
   * created afterwards have access to this context. Already existing
   * connections are not updated. By default no context object is passed
   * to the server threads.
   *
   * @param context a user defined context object that is passed to all
   * server threads created for client Ipc requests.
   */
  
  public void setContext(Object context) {
    // Without propagation, existing connections keep the context they were given at accept time.
    setContext( context, false);
  }
  

  /**
   * Sets the user defined context for this EciServer, internal server threads
   * have access to this context. By default no context object is passed
   * to the server threads.
   *
   * @param context a user defined context object that is passed to all
   * server threads created for client Ipc requests.
   * @param propagateContext if <code>true</code> the new context is also set
   * into already existing connection callables of this EciServer, if
   * <code>false</code> only future connection callables are provided with the
   * new context information.
   */
  
 synchronized public void setContext (Object context, boolean propagateContext) {
    theContext = context;
    if(propagateContext == true) {
      EciServerConnection con;
      ConnectionIterator iter = connections();
      while (iter.hasNext()) {
        con = iter.nextConnection();
        ((EciServerRunnable)con).setContext(theContext);
      }
    }
  }
  

  /**
   * Returns the user defined context for this EciServer. Returns
   * <code>null</code> if no user defined context was set yet.
   *
   * @return the user defined context object that is passed to the
   * EciServer or <code>null</code>.
   */
  
  public Object getContext() {
    return theContext;
  }
  

  /**
   * Get the port at which the <code>EciServer</code> listenes
   * for client connections.
   *
   * @return  the port of the socket that accepts connection requests from
   * clients, or -1 if the socket has been closed.
   */
  
  public int getPort() {
    // Reading the field once keeps the null check and getLocalPort() on the same object.
    // terminate() or the end of run() may set theSocket to null concurrently. With port 0 in the
    // resource this returns the port the system actually picked, not 0.
    ServerSocket s = theSocket;
    return s == null ? -1 : s.getLocalPort();
  }
  

  /**
   * Terminates the EciServer by closing the ServerSocket through which
   * it accepts incoming client connection requests, interrupting the
   * accepting thread, closing all current connections and draining the
   * executor.
   */
  
  public void terminate() {
    enter ("terminate", "");
    // A second call, or a call after run() has closed the socket, does nothing because the field
    // is then null. Connections are closed and the executor drained only in the branch that finds
    // a socket.
    if (theSocket != null) {
      trcMsg("Closing ServerSocket on port " +
        theSocket.getLocalPort() + "\n");
      try {
        theSocket.close();
        theSocket = null;
        interrupt(true);
      } catch (Throwable t) {
        errMsg ("Unable to close ServerSocket: " + t + "\n");
        Trace.printStackTrace (this, t);
      }
      // connections() returns a snapshot list, so closing works on a copy. Each
      // EciServerRunnable.close() removes itself from theMap under its lock, and iterating the map
      // itself here would hit those concurrent removals.
      ConnectionIterator it = connections();
      while (it.hasNext()) {
        try {
          EciServerConnection con = it.nextConnection();
          trcMsg ("Closing connection " + con + "\n");
          con.close();
        } catch (java.io.IOException e) {
          trcMsg ("Could not close: " + e + "\n");
        }
      }
      theExecutor.drain();
    }
    leave ("terminate", "");
  }
  


  /**
   * Returns the <code>EciServerConnection</code> whose client connection
   * is associated with the specified connection id.
   *
   * @param id  the connection id for which to return the corresponding
   * <code>EciServerConnection</code>.
   * @return  the <code>EciServerConnection</code> whose client connection
   * is associated with the specified <code>id</code> or <code>null</code>
   * if no client connection is associated with the specified connection id.
   */
  
  public EciServerConnection getConnection (String id) {
    WeakReference<EciServerConnection> r;
    synchronized (theMap) {
      r = theMap.get (id);
    }
    // The entry can still exist while its referent has been cleared. In both that case and the
    // unknown-id case the result is null.
    return r != null ? r.get () : null;
  }
  

  /**
   * Calls {@link com.jalvono.eci.EciServerConnection#setAuthenticated} with
   * <code>false</code> for all currently active connections. That way
   * subsequently invoked requests will have to be re-authenticated.
   */
  
  public void resetAuthenticated() {
    enter ("resetAuthenticated", "");
    ConnectionIterator it = connections();
    while (it.hasNext()) {
      EciServerConnection con = it.nextConnection();
      con.setAuthenticated (false);
    }
    leave ("resetAuthenticated", "");
  }
  
  
  /**
   * Allows connections from the given host. By default any host is allowed
   * and can connect to the server. However, calling this method results in
   * allowing the host for conecting to the server. Thus, after adding a
   * first allowed host, only the allowed hosts can connect to the server.
   * If the host cannot be resolved and no host has been allowed yet, no
   * host is allowed to connect any more.
   * <p>
   * <b>Note:</b> You can not disable an allowed host for connecting as this
   * would boil down to denying the host.
   *
   * @param   host the name of the host to allow connecting to the server.
   * All known addressed of the host will be allowed to connect.
   * @return  <code>true</code> if the addresses of the host could be
   * determined, <code>false</code> otherwise.
   */
  
  public boolean allowHost(String host) {
    enter ("allowHost", "host=" + host);
    boolean bSuccess = false;
    try {
      InetAddress[] addr = InetAddress.getAllByName(host);
      for (int i=0; i<addr.length; i++) {
        // Addresses already present are not added twice. Resolving one name can yield several
        // addresses, and every one of them is added.
        if (!theAllowedHosts.contains (addr[i])) {
          trcMsg ("Allowing connections from " + addr[i] + "\n");
          theAllowedHosts.add (addr[i]);
        }
      }
      bSuccess = true;
    } catch (UnknownHostException e) {
      errMsg ("Unknown host: " + host + "\n");
    } catch (java.lang.SecurityException e) {
      errMsg ("No rights to look for host addresses: " + e + "\n");
    } catch (Throwable t) {
      errMsg ("Unable to determine host address: " + t + "\n");
    } finally {
      if (!bSuccess && theAllowedHosts.isEmpty()) {
        // A failed first lookup leaves a null entry so the allowed list is no longer empty. No
        // accepted socket has a null address, so from then on every host is rejected, as
        // documented above. The entry is added only while the list is still empty, so an earlier
        // successful allowHost() keeps its hosts.
        theAllowedHosts.add (null);
      }
    }
    leave ("allowHost", "success=" + bSuccess);
    return bSuccess;
  }
  
  
  /**
   * Denies connections from the given host.
   *
   * @param   host the name of the host to be denied to connect to the server.
   * All known addressed of the host will be denied to connect.
   * @return  <code>true</code> if the addresses of the host could be
   * determined, <code>false</code> otherwise.
   */
  
  public boolean denyHost(String host) {
    enter ("denyHost", "host=" + host);
    boolean bSuccess = false;
    try {
      // Unlike allowHost(), a failed lookup here leaves both lists unchanged, so a name that
      // cannot be resolved denies nothing.
      InetAddress[] addr = InetAddress.getAllByName(host);
      for (int i=0; i<addr.length; i++) {
        if (!theDeniedHosts.contains (addr[i])) {
          trcMsg ("Denying connections from " + addr[i] + "\n");
          theDeniedHosts.add (addr[i]);
        }
      }
      bSuccess = true;
    } catch (UnknownHostException e) {
      errMsg ("Unknown host: " + host + "\n");
    } catch (Throwable t) {
      errMsg ("Unable to determine host address: " + t + "\n");
    }
    leave ("denyHost", "success=" + bSuccess);
    return bSuccess;
  }


  /**
   * Returns an <code>Iterator</code> that allows iterating connections.
   * The <code>ConnectionIterator</code> works on a snapshot of the
   * connections that are still referenced at the time this method is
   * called.
   *
   * @return  an <code>Iterator</code> instance that allows iterating all
   *      current Ipc connections.
   */
  
  
  public ConnectionIterator connections() {
      ArrayList<EciServerConnection> l =
        new ArrayList<EciServerConnection>();
      EciServerConnection con;
      synchronized (theMap) {
        // Cleared references are skipped here but left in the map. The snapshot holds strong
        // references, so the listed connections stay reachable for as long as the iterator does.
        for (WeakReference<EciServerConnection> r: theMap.values()) {
          con = r.get();
          if (con != null) {
            l.add (con);
          }
        }
      }
      return new ConnectionIterator (l);
  }


  
  /**
   * Adds an EciServerListener instance that gets notified when a connection
   * is attached to or detached from this EciServer.
   *
   * @param   listener an EciServerListener instance that gets notified whenever
   * a connection gets attached to or detached from this EciServer.
   */
  
  synchronized public void addListener (EciServerListener listener)
    throws IllegalArgumentException
  {
    theListeners.add (listener);
  }




  /**
   * Removes an EciServerListener instance from this EciServer.
   *
   * @param   listener the EciServerListener instance that is
   * to be removed from this EciServer.
   */
  
  synchronized public void removeListener (EciServerListener listener)
    throws IllegalArgumentException
  {
    theListeners.remove (listener);
  }




  //**************************************************************************
  //
  // Public methods (from java.lang.Object)
  //
  //**************************************************************************

  
  /**
   * Create a string representation of this EciServer.
   *
   * @return a string representation of this EciServer.
   */
  
  public String toString() {
    return
      "EciServer[port=" + thePort +
      ", enabled=" + theEnabledFlag +
      ", #connections=" + theMap.size() +
      "]";
  }

  
  /**
   * Gets the RCS id of this class.
   *
   * @return the RCS id of this class.
   */
  
  public String getRCSId() {
    return getClassRCSId();
  }

  
  //**************************************************************************
  //
  // Public class methods
  // 
  //**************************************************************************
  

  /**
   * Gets the RCS id of this class.
   *
   * @return the RCS id of this class.
   */
  
  public static String getClassRCSId() {
    return "$Id: EciServer.java,v 34.14 2007/02/23 14:46:56 devuser Exp $";
  }

  
  /**
   * Main entry point that allows creating an EciServer from the command line.
   * 
   * @param args an array of Strings, containing the command line arguments.
   * The first (and only) argument must be the port at which to listen for incoming
   * Ipc connections.
   */
  public static void main(String[] args) {
    if(args.length != 1) {
      System.out.println("Usage: com.jalvono.eci.EciServer <port-number>");
      return;
    }
    Trace.addMask(1);
    Trace.addMask(2);
    EciConParams params =
        new EciConParams(ConTypeEnum.TCPIP, "localhost", args[0], "<client>", "EciServer");
    try {
      EciServer ds = new EciServer(params);
      // start() returns at once. The accept loop runs on this thread until the socket fails or is
      // closed.
      ds.start();
    } catch (Throwable t) {
      Trace.errMsg("Exception caught: " + t + "\n");
      Trace.printStackTrace(t);
    }
  }
  
  //**************************************************************************
  //
  // Protected methods
  //
  //**************************************************************************


  /**
   * Tells whether a given host is allowed to connect to the server or not.
   *
   * @param   host the address of the host to be checked to be allowed
   * to connect to the server.
   * @return  <code>true</code> if the host is allowed to connect,
   * <code>false</code> otherwise. 
   */
  
  protected boolean isHostAllowed (InetAddress host) {
    // A denied entry wins over an allowed one. An empty allowed list means every host that is not
    // denied may connect. Once the list has any entry, even the null added by allowHost(), only
    // listed addresses pass.
    return (!theDeniedHosts.contains (host) &&
      (theAllowedHosts.isEmpty() || theAllowedHosts.contains (host)));
  }
  
  
  //**************************************************************************
  //
  // Private methods
  //
  //**************************************************************************


  /**
   * Notifies all listeners that a connection has been attached.
   */
  
  private void fireAttached(EciServerConnection con) {
    // Notification works on a copy, so a listener may add or remove listeners during the callback
    // without disturbing the loop. Each listener gets its own try block, so one that throws does
    // not keep the others from being notified.
    Vector<EciServerListener> v = (Vector<EciServerListener>)theListeners.clone ();
    for (EciServerListener l: v) {
      try {
        l.attached (con);
      } catch (Throwable t) {
        errMsg ("Caught " + t + " while fireing ATTACHED event\n");
        Trace.printStackTrace (this, t);
      }
    }
  }


  /**
   * Notifies all listeners that a connection has been detached.
   */
  
  private void fireDetached (EciServerConnection con) {
    // The same copy and per-listener isolation apply here. This runs on the thread that closes the
    // connection, not on the accepting thread.
    Vector<EciServerListener> v = (Vector<EciServerListener>)theListeners.clone ();
    for (EciServerListener l: v) {
      try {
        l.detached (con);
      } catch (Throwable t) {
        errMsg ("Caught " + t + " while firing DETACHED event\n");
        Trace.printStackTrace (this, t);
      }
    }
  }

  
  
  protected void fatalMsg(String aMessage) {
    Trace.fatalMsg(this, aMessage);
  }

  protected void errMsg(String aMessage) {
    Trace.errMsg(this, aMessage);
  }

  protected void warnMsg(String aMessage) {
    Trace.warnMsg(this, aMessage);
  }

  protected void infoMsg(String aMessage) {
    Trace.infoMsg(this, aMessage);
  }

  protected void trcMsg(String aMessage) {
    Trace.trcMsg(this, aMessage);
  }

  protected void dbgMsg(String aMessage) {
    Trace.dbgMsg(this, aMessage);
  }

  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }

  protected void leave(String method, String comment) {
    Trace.leave(this, method, comment);
  }

  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }

  protected boolean isTraced() {
    return Trace.isTraced(this);
  }

  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }

  
} /* public class EciServer extends InterruptableThread */
