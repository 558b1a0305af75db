package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Pool of connections to an Agile server. The pool is created on top of an
 * existing connection. To get a connection from this pool, call the
 * <code>getConnection()</code> method. This will return an existing connection
 * if one is available, or, if the size of the pool is less than its max
 * size, it will create a new connection to the server. The pool
 * will then keep track of connections checked out; if all connections are
 * checked out and the max size of the pool is reached, a call to
 * <code>getConnection()</code> will return the parent connection. To return
 * the connection back to this pool, use the <code>freeConnection()</code>
 * method.
 */
public class EciConPool
{
    /**
     * The parent connection, serving as template for pool connections.
     */
    private EciConnection theParentCon;

    /**
     * The collection of connections.
     */
    private Vector<EciConnection> thePool;

    /**
     * The collection of connections currently in use.
     */
    private Vector<EciConnection> theBusyCons;

    /**
     * The desired number of connections in the pool.
     */
    private int theDesiredSize;

    /**
     * The maximum number of connections in the pool.
     */
    private int theMaxSize;

    /**
     * Flag indicating whether or not this pool is still valid.
     */
    private boolean theValidFlag;

    /**
     * The maximum number of connections in the pool.
     */
    public static final int MAX_CONNECTIONS = 13;

    /**
     * Handles connections being closed (either directly or due to socket
     * problems).
     */
    private class ConListener extends EciServerConAdapter
    {
        /**
         * Invoked when the server closes the connection.
         */
        public void closed(EciServerConnection source)
        {
            // The whole pool depends on the parent, so losing it disposes every pool connection.
            if (source == theParentCon)
            {
                dispose(false);
            }
            else if (source instanceof EciCon)
            {
                // A pool connection closed by the server or by a socket fault leaves both thePool
                // and theBusyCons, so getConnection cannot hand it out again.
                removeConnection((EciCon) source);
            }
        }
        
        /**
         * Invoked when the server clones the connection.
         */
        public void cloned(EciServerConnection source, EciServerConnection clone)
        {
            // Only clones of pool connections get this listener; clones of the parent connection
            // are not watched.
            if (source instanceof EciCon)
                clone.addListener(this);
        }
    }

    /**
     * Create a pool with desired and max size both set to
     * <code>MAX_CONNECTIONS</code>.
     * 
     * @param parent a connection to the Agile server. This connection will
     * serve as the parent (or template) for all connections in the pool.
     */
    public EciConPool(EciConnection parent)
    {
        this(parent, MAX_CONNECTIONS, MAX_CONNECTIONS);
    }

    /**
     * Create a pool. The pool will grow and shrink according to load
     * between the desired size and the max size.
     * 
     * @param parent a connection to the Agile server. This connection will
     * serve as the parent (or template) for all connections in the pool.
     * @param desiredSize the desired number of connections in the pool. 
     */
    public EciConPool(EciConnection parent, int desiredSize)
    {
        this(parent, desiredSize, MAX_CONNECTIONS);
    }

    /**
     * Create a pool. The pool will grow and shrink according to load
     * between the desired size and the max size.
     * 
     * @param parent a connection to the Agile server. This connection will
     * serve as the parent (or template) for all connections in the pool.
     * @param desiredSize the desired number of connections in the pool.
     * @param maxSize the maximum number of connections for the pool.
     */
    public EciConPool(EciConnection parent, int desiredSize, int maxSize) 
        throws IllegalArgumentException
    {
        Trace.enter(this, null, "parent=" + parent + ", desiredSize=" + desiredSize +
                    ", maxSize=" + maxSize);
        // Clamping happens before the lower-bound check, so any value above MAX_CONNECTIONS is
        // accepted and reduced to 13.
        if (maxSize > MAX_CONNECTIONS)
        {
            trcMsg("Maximum size restricted to " + MAX_CONNECTIONS + "\n");
            maxSize = MAX_CONNECTIONS;
        }
        
        if (maxSize < 1)
            throw new IllegalArgumentException("maxSize must be >= 1");
        
        // desiredSize is not compared with maxSize. If it is larger, checkForClosing never closes
        // anything, because the pool size cannot reach it.
        if (desiredSize < 0)
            throw new IllegalArgumentException("desiredSize must be >= 0");
        
        theParentCon = parent;
        theDesiredSize = desiredSize;
        theMaxSize = maxSize;
        parent.addListener(new ConListener());
        thePool = new Vector<EciConnection>(maxSize);
        theBusyCons = new Vector<EciConnection>(maxSize);
        theValidFlag = true;
        Trace.leave(this, null, "");
    }

    /**
     * Returns a string representation of this object suitable for debugging.
     *
     * @return a string suitable for debugging.
     */
    public String toString()
    {
        return "EciConPool[size=" + getSize() + ", maxSize=" + getMaxSize() +
            (isValid() ? ", busy=" + theBusyCons.size() : ", disposed") + "]\n";
    }

    /**
     * Returns <code>true</code> if this pool has not yet been disposed and the
     * parent connection is still valid,
     * @return <code>true</code> if this pool has not yet been disposed.
     */
    public boolean isValid()
    {
        // Becomes false as soon as the parent disconnects, even before dispose runs.
        return theValidFlag && theParentCon != null && theParentCon.isConnected(); 
    }
    
    /**
     * Returns the current size of the pool.
     * @return the current size of the pool.
     */
    public int getSize()
    {
        return thePool.size();        
    }
    
    /**
     * Returns the maximum number of connections for this pool.
     * @return the maximum number of connections for this pool.
     */
    public int getMaxSize()
    {
        return theMaxSize;
    }
    
    /**
     * Gets the desired size for the pool.
     *
     * @return the desired size of the pool
     */
    public int getDesiredSize()
    {
        return theDesiredSize;
    }

    /**
     * Disposes this pool. Successive calls have no effect.
     */
    protected synchronized void dispose(boolean silent)
    {
        Trace.enter(this, "dispose", "");
        // When the parent is already disconnected, isValid() is false, so nothing is closed or
        // cleared here.
        if (isValid())
        {
            // Iterate over a copy, because closing a connection may fire closed() and remove it
            // from thePool mid-loop, which would make iteration over the live Vector throw
            // ConcurrentModificationException.
            Vector<EciCon> v = (Vector<EciCon>) thePool.clone();
            for (EciCon con : v) 
            {
                try 
                {
                    closeConnection(con);
                } 
                catch (Throwable t) 
                {
                    // silent is true when called from call() after the server died, where close
                    // errors are expected.
                    if (!silent)
                    {
                        errMsg("Could not closed connection " + con + ": " + 
                            t + "\n");
                        Trace.printStackTrace(this, t);
                    }
                }
            }
            
            // Both lists are cleared even if some closes failed.
            thePool.clear();
            theBusyCons.clear();
            theValidFlag = false;
        }
        Trace.leave(this, "dispose", "");        
    }
    
    /**
     * Sets the encoding for pool connections.
     * @param enc the encoding for pool connections.
     * @exception UnsupportedEncodingException if the encoding is not supported.
     */
    public void setEncoding(java.lang.String enc)
        throws UnsupportedEncodingException
    {
        Trace.enter(this, "setEncoding", "enc=" + enc);
        if (isValid())
        {
            synchronized (thePool)
            {
                // The parent is changed first, so an unsupported encoding leaves the pool
                // untouched. A failure on a pool connection leaves the earlier ones already
                // switched.
                theParentCon.setEncoding(enc);
                for (EciConnection con : thePool)
                    con.setEncoding(enc);
            }
        }
        Trace.leave(this, "setEncoding", "");
    }
    
    /**
     * Updates session information for all connections in the pool.
     */
    public void getUserInfo()
    {
        Trace.enter(this, "getUserInfo", "");
        if (isValid())
        {
            synchronized (thePool)
            {
                // One try covers the whole loop, so the first failure skips the remaining
                // connections.
                try
                {
                    theParentCon.getUserInfo();
                    for (EciConnection con : thePool)
                        con.getUserInfo();
                }
                catch (Throwable t)
                {
                    errMsg("Unable to update user info: " + t.getMessage() + "\n");
                    Trace.printStackTrace(this, t);
                }
            }
        }
        Trace.leave(this, "getUserInfo", "");
    }

    /**
     * Adopts authentication information from the main connection for all
     * connections in this pool.
     */
    public void adoptAuth()
    {
        Trace.enter(this, "adoptAuth", "");
        if (isValid())
        {
            synchronized (thePool)
            {
                try
                {
                    // Only EciCon instances adopt authentication; the parent is the source and is
                    // not updated.
                    for (EciConnection con : thePool)
                        if (con instanceof EciCon)
                            ((EciCon) con).adoptAuth(theParentCon);
                }
                catch (Throwable t)
                {
                    errMsg("Unable to adopt authentication: " +
                           t.getMessage() + "\n");
                    Trace.printStackTrace(this, t);
                }
            }
        }
        Trace.leave(this, "adoptAuth", "");
    }

    /**
     * Checks out a connection and makes a server call. The connection is
     * returned to the pool.
     * 
     * @param method the fully qualified method name to call, such as
     * "com.jalvono.cm.page.ChangeOrderPage.add"
     * @exception CallException if an AgileEsi error occurs
     * @exception ConnectionException if a socket error or equivalent occurs,
     * or if the server disconnects the session.
     * @exception IllegalStateException if already closed
     * @return a reference to a new return parameter buffer
     */
    public EciPar call(String method)
        throws CallException,
               ConnectionException,
               IllegalStateException
    {
        return call(method, new EciPar());
    }

    /**
     * Checks out a connection and makes a server call, passing in the input
     * parameter buffer by value. The connection is returned to the pool.
     * 
     * @param method the fully qualified method name to call, such as
     * "com.jalvono.cm.page.ChangeOrderPage.add"
     * @param script the input parameter script buffer to use
     * @exception CallException if an AgileEsi error occurs
     * @exception ConnectionException if a socket error or equivalent occurs,
     * or if the server disconnects the session.
     * @exception IllegalStateException if already closed
     * @return a reference to a new return parameter buffer
     */
    public EciPar call(String method, EciParBuffer script)
        throws CallException,
               ConnectionException,
               IllegalStateException
    {
        return call(method, new EciPar(script));
    }

    /**
     * Checks out a connection and makes a server call, passing in the input
     * parameter. The connection is returned to the pool. 
     * 
     * @param method the fully qualified method name to call, such as
     * "com.jalvono.cm.page.ChangeOrderPage.add"
     * @param par the input parameter to pass by reference to the server.
     * @exception CallException if an AgileEsi error occurs
     * @exception ConnectionException if a socket error or equivalent occurs,
     * or if the server disconnects the session.
     * @exception IllegalStateException if already closed
     * @return a reference to the return parameter passed in
     */
    public EciPar call(String method, EciPar par)
        throws CallException,
               ConnectionException,
               IllegalStateException
    {
        if (thePool == null)
            throw new IllegalStateException("Pool has been disposed\n");

        EciPar retPar = null;
        
        // Get the next available con, check it out.
        EciConnection con = getConnection();

        try
        {
            retPar = con.call(method, par);
        }
        catch (ConnectionException e)
        {
            // A failure on a pool connection may be local, so probe the parent. Only if the parent
            // also fails is the pool disposed. The exception is rethrown either way.
            if (con != theParentCon) 
            {
                try 
                {
                    theParentCon.check();
                } 
                catch (Throwable t) 
                {
                    errMsg("Connection to server died: " + e);
                    Trace.printStackTrace(this, e);
                    dispose(true);                    
                }
            }
            
            throw e;
        }
        finally
        {
            // Runs on success and failure alike, so a pool connection is never left marked busy.
            // After dispose the lists are empty, and freeing is then a no-op.
            checkForClosing(con);
        }

        return retPar;
    }
    
    /**
     * Checks to see if this connection should be closed. If not, the 
     * connection is returned to the pool.
     * @param con the connection to check.
     */
    private void checkForClosing(EciConnection con)
    {
        // Close or free connection before going away.
        if (con != theParentCon)
        {
            try
            {
                boolean closeIt = false;
                synchronized (thePool)
                {
                    // Shrink rule: close only when the pool is at or above the desired size and
                    // more than two other connections are idle. The count of busy connections
                    // still includes con, since it is not freed yet. Example: desired 5, pool 8,
                    // busy 3 gives 5 idle, so con is closed; pool 6, busy 4 gives 2 idle, so con
                    // is freed.
                    closeIt = thePool.size() >= getDesiredSize() &&
                              (thePool.size() - theBusyCons.size()) > 2;
                }
                // The lock is released before closing, so a slow close does not block
                // getConnection. closeConnection never touches thePool or theBusyCons; dropping a
                // closed connection from both relies on ConListener.closed().
                if (closeIt)
                    closeConnection(con);
                else
                    freeConnection(con);
            }
            catch (Throwable t)
            {
                errMsg("Unable to close connection " +
                       con + ": " + t + "\n");
                Trace.printStackTrace(this, t);
                try
                {
                    // Drop the connection from both lists so a connection in an unknown state is
                    // not reused.
                    removeConnection(con);
                }
                catch (Throwable t2)
                {
                    Trace.printStackTrace(this, t);
                }
            }
        }        
    }

    /**
     * Adds a listener for this pool.
     *
     * @param listener the listener to add.
     * @exception IllegalArgumentException if <code>listener</code> is
     *            <code>null</code>
     * @see #removeListener
     */
    public void addListener(EciServerConListener listener)
        throws IllegalArgumentException, IllegalStateException
    {
        synchronized (thePool)
        {
            // The parent is registered outside the try, so its exception propagates before any
            // pool connection is touched. Connections created after this call are not covered by
            // this loop.
            theParentCon.addListener(listener);
            for (EciConnection con : thePool)
            {
                try
                {
                    con.addListener(listener);
                }
                catch (Throwable t)
                {
                    errMsg("Unable to add listener " + listener +
                           " to connection " + con + "\n");
                    Trace.printStackTrace(this, t);
                }
            }
        }
    }

    /**
     * Remove a listener from this pool.
     *
     * @param listener the listener to remove.
     * @exception IllegalArgumentException if the listener is not registered
     *            in this object.
     * @see #addListener
     */
    public void removeListener(EciServerConListener listener)
        throws IllegalArgumentException 
    {
        synchronized (thePool)
        {
            theParentCon.removeListener(listener);
            for (EciConnection con : thePool)
            {
                try
                {
                    con.removeListener(listener);
                }
                catch (IllegalArgumentException e)
                {
                    trcMsg("Unable to remove listener " + listener +
                           " from connection " + con + "\n");
                }
                catch (Throwable t)
                {
                    errMsg("Unable to remove listener " + listener +
                           " from connection " + con + "\n");
                    Trace.printStackTrace(this, t);
                }
            }
        }
    }
    
    /**
     * Creates a new connection to the server.
     *
     * @return A new connection to the server, or <code>null</code>
     * if the max size has been reached.
     */
    private EciConnection createConnection()
        throws ConnectionException
    {
        Trace.enter(this, "createConnection", "");

        EciConnection con = null;
        // Returns null when the pool is full. This is only called while holding the thePool lock,
        // so the size check and the add cannot race with another getConnection. Other callers wait
        // while the new connection is established.
        if (thePool.size() < theMaxSize)
        {
            con = EciConnectionFactory.connect(theParentCon);
            thePool.add(con);
        }
        Trace.leave(this, "createConnection", "con=" + con);
        return con;
    }

    /**
     * Gets a connection from the pool. If all connections are busy and the
     * max size is reached, the parent connection is returned.
     *
     * @return a connection from this pool
     */
    public EciConnection getConnection()
        throws ConnectionException
    {
        Trace.enter(this, "getConnection", "pool=" + this);

        EciConnection result = null;
        
        synchronized (thePool)
        {
            // Returns the first idle connection in the order the connections were created.
            for (EciConnection con : thePool)
            {
                // first non-busy connection is the answer.
                if (!theBusyCons.contains(con))
                {
                    result = con;
                    break;
                }
            }
            
            if (result == null)
                result = createConnection();

            if (result == null)
            {
                trcMsg("Maximum pool size reached, returning parent connection\n");
                // The parent is shared and is never added to theBusyCons. checkForClosing skips
                // it, so it is never freed or closed by the pool.
                result = theParentCon;
            }
            else 
            {
                // Mark this as busy
                theBusyCons.add(result);
            }
        }
        
        Trace.leave(this, "getConnection", "con=" + result + ", pool=" + this);
        return result;
    }

    /**
     * Returns a connection to the pool by no longer marking it as busy.
     *
     * @param con the connection being freed back to the pool.
     */
    public void freeConnection(EciConnection con)
    {
        Trace.enter(this, "freeConnection", "con=" + con + ", pool=" + this);
        
        synchronized (thePool)
        {
            // Removing a connection that is not busy, or the parent, changes nothing.
            theBusyCons.remove(con);
        }
        
        Trace.leave(this, "freeConnection", "pool=" + this);
    }

    /**
     * Closes the connection and logs any errors. 
     * @param con the connection to close
     */
    private void closeConnection(EciConnection con)
    {
        Trace.enter(this, "closeConnection", "con=" + con);
        
        try
        {
            con.close();
        }
        catch (Throwable t)
        {
            errMsg("Unable to close connection " +
                   con + ": " + t.getMessage() + "\n");
            Trace.printStackTrace(this, t);
        }        
    }
    
    /**
     * Removes the connection from the pool and frees it.
     * @param con the connection to remove from the pool
     */
    private void removeConnection(EciConnection con)
    {
        synchronized (thePool)
        {
            thePool.remove(con);
            // freeConnection locks thePool again; this is allowed because Java monitors are
            // reentrant.
            freeConnection(con);
        }        
    }

    /**
     * @see          Trace
     */
    public String getRCSId() { return getClassRCSId(); }

    /**
     * Gets the Id.
     */
    public static String getClassRCSId() {
        return "$Id: EciConPool.java,v 34.11 2007/08/06 13:32:56 devuser2 Exp $";
    }

    /**
     * Trace helpers.
     */
    protected void fatalMsg(String msg) { Trace.fatalMsg(this, msg); }

    protected void errMsg(String msg) { Trace.errMsg(this, msg); }

    protected void warnMsg(String msg) { Trace.warnMsg(this, msg); }

    protected void infoMsg(String msg) { Trace.infoMsg(this, msg); }

    protected void trcMsg(String msg) { Trace.trcMsg(this, msg); }

    protected void dbgMsg(String msg) { Trace.dbgMsg(this, msg); }

    protected void enter(String method, String params)
    {
        Trace.enter(this, method, params);
    }

    protected void leave(String method, String msg)
    {
        Trace.leave(this, method, msg);
    }

    protected void leave(String method, Exception e)
    {
        Trace.leave(this, method, e);
    }

    protected boolean isTraced()
    {
        return Trace.isTraced(this);
    }

    protected boolean isDebugged()
    {
        return Trace.isDebugged(this);
    }

}
