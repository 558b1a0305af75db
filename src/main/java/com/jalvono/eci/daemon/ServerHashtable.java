package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ServerHashtable extends Hashtable to create a specialized
 * collection of AxalantServer objects keyed by session ID.  It has
 * methods, putServer(), getServer() etc which work on these servers.
 */
class ServerHashtable extends Hashtable<String, AxalantServer>
{
    /**
     * Construct an enumerator object. This enumerator object
     * contains a copy of the set of AxalantServer objects stored in the
     * specified hashtable. This copied set of objects insulates an
     * enumeration from unpredictable changes to the hashtable contents.
     *
     */
    class ServerEnumeration implements Enumeration<AxalantServer>
    {
        /** Actual data. */
        private Enumeration<AxalantServer> theIteration;

        /**
         * Default constructor
         */
	    public ServerEnumeration()
        {
            /*
             * Construct a enumeration object with a synchronized copy
             * of the live element enumeration, to avoid enumeration
             * just-in-time contention problems.
             */
            synchronized (ServerHashtable.this) {
                // The copy is made while holding the table's own monitor, which Hashtable's
                // synchronized methods also use, so no put or remove can change the table
                // mid-copy.
                Vector<AxalantServer> v = new Vector<AxalantServer>(size());
                // This must be super.elements(): this class overrides elements() to build a
                // ServerEnumeration, so calling it here would recurse without end.
                Enumeration<AxalantServer> it = ServerHashtable.super.elements();

                while (it.hasMoreElements()) {
                    v.addElement(it.nextElement());
                }

                // Walks the private Vector copy, so servers added or removed after construction
                // are not seen by this enumeration.
                theIteration = v.elements();
            }
        }

        public boolean hasMoreElements()
        {
            return theIteration.hasMoreElements();
        }

        public AxalantServer nextElement()
        {
            return theIteration.nextElement();
        }
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: ServerHashtable.java,v 34.5 2007/03/05 16:25:14 brg Exp $";
    }
    /*----------------------------------------------------------------------*/
    /*                              Methods                                 */
    /*----------------------------------------------------------------------*/

    /**
     * Store the AxalantServer object under its session ID.
     *
     * @param server The server
     * @return The server previously stored under that session ID, or null.
     */
    AxalantServer putServer(AxalantServer server)
    {
        AxalantServer prevValue;
        // server must not be null; its session ID is read here before the put.
        enter("putServer", "server=" + server + ", id=" + server.getSessionId());

        // A second server with the same session ID replaces the first, and the replaced one is
        // returned. Hashtable rejects a null key, so the session ID must not be null.
        prevValue = put(server.getSessionId(), server);

        leave("putServer", "prevValue=" + prevValue);
        return prevValue;
    }

    /**
     * Retrieve the AxalantServer object that corresponds to a session ID.
     *
     * @param id Session ID
     * @return An AxalantServer object
     */
    AxalantServer getServer(String id)
    {
        enter("getServer", "id = " + id);
        AxalantServer result;

        // null for an unknown ID; a null id throws NullPointerException from Hashtable.
        result = get(id);
        leave("getServer", "result=" + result);

        return result;
    }

    /**
     * Remove a server from the data structure.
     *
     * @param server Server to remove.
     * @return The removed server.
     */
    AxalantServer removeServer(AxalantServer server)
    {
        AxalantServer value;
        enter("removeServer", "server=" + server);

        // Removal is by session ID only, so a different object stored under the same ID is removed
        // as well.
        value = removeServer(server.getSessionId());

        leave("removeServer", "value=" + value);
        return value;
    }

    /**
     * Remove the Axalant server specified by "id" from the hash table.
     * Return the server or null if it was not there.
     *
     * @param id The session ID
     * @return The removed server.
     */
    AxalantServer removeServer(String id)
    {
        enter("removeServer", "id=" + id);
        // Absence is not an error: null is returned and only a trace message is written.
        AxalantServer value = remove(id);
        if(null == value) {
            trcMsg("Server not found\n");
        }

        leave("removeServer", "value=" + value);
        return value;
    }

    /**
     * Enumerate the servers in this table.
     * @return An enumerator object of the set of AxalantServer objects at that moment.
     */
    public synchronized Enumeration<AxalantServer> elements()
    {
        // Overrides Hashtable.elements so every caller gets a snapshot instead of a live view; the
        // constructor's lock on this table simply re-enters this monitor.
        return servers();
    }

    /**
     * Return a ServerEnumeration object, which is insulated
     * from changes in the hashtable while being enumerated.
     * To be enumerated, the elements() method should usually be used.
     * @return The Enumeration, which can be used to iterate the contained elements.
     */
    ServerEnumeration servers()
    {
	    // Each call copies the whole table, so the cost grows with the number of servers.
	    return new ServerEnumeration();
    }

    /*----------------------------------------------------------------------*/
    /*                           Logging Methods                            */
    /*----------------------------------------------------------------------*/

    /**
     * Display a FATAL message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void fatalMsg(String msg) {
        Trace.fatalMsg(this, msg);
    }

    /**
     * Display an ERROR message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void errMsg(String msg) {
        Trace.errMsg(this, msg);
    }

    /**
     * Display a WARNING message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void warnMsg(String msg) {
        Trace.warnMsg(this, msg);
    }

    /**
     * Display an INFO message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void infoMsg(String msg) {
        Trace.infoMsg(this, msg);
    }

    /**
     * Display a TRACE message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void trcMsg(String msg) {
        Trace.trcMsg(this, msg);
    }

    /**
     * Display a DEBUG message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void dbgMsg(String msg) {
        Trace.dbgMsg(this, msg);
    }

    /**
     * Encode the trace output for an entry into a method.
     * @param method The name of the method
     * @param params String containing name=value pairs for the method parameters
     */
    protected void enter(String method, String params) {
        Trace.enter(this, method, params);
    }

    /**
     * Encode the trace output for a function return.
     * @param method  The name of the method
     * @param retval  String containing the return value.
     */
    protected void leave(String method, String retval) {
        Trace.leave(this, method, retval);
    }

    /**
     * Encode the trace output for a function that
     * returns due to an exception.
     * @param method The name of the method
     * @param e The exception that was thrown.
     */
    protected void leave(String method, Exception e) {
        Trace.leave(this, method, e);
    }

    /**
     * Is trace-only output enabled?
     * @return true if iJet tracing is enabled.
     */
    protected boolean isTraced() {
        return Trace.isTraced(this);
    }

    /**
     * Is debug output enabled? Debug output is a superset
     * of trace output, which means if you turn debug on,
     * you get both types of messages. If you just turn
     * trace on, you get only trace messages.
     * @return true if iJet debug is enabled
     */
    protected boolean isDebugged() {
        return Trace.isDebugged(this);
    }
}
