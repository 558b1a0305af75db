/*
 * Runs as a background thread that keeps the parent daemon's servers in order. Each pass it resets
 * assignment counts on ready servers, shuts down servers in an error state, probes prestarted
 * ready servers and drops unreachable ones, and shuts down non-prestart servers that have been
 * idle too long. run sleeps for the CONFREQ interval, then checks all non-BUSY servers before the
 * BUSY ones. Each check runs while holding that server's monitor. The loop ends once
 * setRunning(false) has been called and the current sleep and pass finish.
 */
package com.jalvono.eci.daemon;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.share.trace.Trace;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This Thread checks all attached Eci servers
 * next query is done after a specific amount of time
 */

class ControlThread extends Thread
{
    /**
     * Sleep between passes in milliseconds (60000, one minute), used when CONFREQ is unset, empty
     * or not an integer.
     */
    public static final int DEFAULT_FREQ = 60000;

    private EciDaemon theParentDaemon = null;

    /**
     * Loop condition of run, tested only between passes, so clearing it does not cut a sleep or
     * pass short.
     */
    private boolean theRunningFlag = false;

    ControlThread(EciDaemon parentDaemon, boolean running)
    {
        setName("ControlThread");
        // Marked as a daemon thread so it does not keep the JVM alive on its own.
        setDaemon(true);
        theParentDaemon = parentDaemon;
        theRunningFlag = running;
    }

    /**
     * The rules run in order, and more than one can apply in a single call: a server shut down for
     * an error state still goes through the later checks. A ServerLostException from any of its
     * calls removes the server from the parent daemon.
     */
    private void checkServer(AxalantServer server)
    {
        dbgMsg("Server at port: " + server.getPortNo());

        synchronized(server)
        {
            try
            {
                // Reset all servers which have assignements when in READY state
                if (server.getAssignNo() > 0)
                    if (server.getState() == ServerStateEnum.READY)
                    {
                        dbgMsg("Reset number of assignments\n");
                        server.setAssignNo(0);
                    }

                // Numeric states of 100 or more are treated as errors; if shutdown fails, this is
                // only logged and the server stays in the list.
                if (server.getState().getInt() >= 100)
                {
                    trcMsg("Server in error state " + server.getState().getInt() + "\n");
                    try
                    {
                        trcMsg("Shuting down the server\n");
                        server.shutdown();
                    }
                    catch (CallException e)
                    {
                        warnMsg("Shutdown call failed: " + e.getMessage() + "\n");
                    }
                    catch (ConnectionException e)
                    {
                        warnMsg("Shutdown call failed: " + e.getMessage() + "\n");
                    }
                }
                if (server.getServerType() == ServerTypeEnum.PRESTART)
                {
                    // Prestart Server
                    trcMsg("Server prestarted\n");
                    if (server.getState() == ServerStateEnum.READY)
                    {
                        // Test connection
                        try
                        {
                            // This call only tests the connection; any exception at all, not just
                            // ServerLostException, removes the server.
                            server.getConnToServer().call("eci_rea_edb_usr");
                        }
                        catch (Exception e)
                        {
                            trcMsg("Removing server from hashtable\n");
                            theParentDaemon.removeAxalantServer(server);
                        }
                    }
                }

                // Non Prestart Server, ready or busy, with 0 Client connected
                if (server.getServerType() == ServerTypeEnum.NON_PRESTART
                        && (server.getState() == ServerStateEnum.READY || server.getState() == ServerStateEnum.BUSY)
                        && server.getNumberOfConn() == 0)
                {
                    trcMsg("Server on port " + server.getPortNo() + " candidate for shutdown\n");
                    boolean doShutdown = false;
                    // -1 means no idle period is running; the first pass that sees the server idle
                    // stamps the current time before the remaining time is read.
                    if (server.getTimeWithoutConn() == -1)
                       server.setTimeWithoutConn(System.currentTimeMillis());

                    long lDiff = server.getTimeUntilShutdown();
                    trcMsg("Time until shutdown : " + lDiff + "\n");
                    // The assignment sets doShutdown; a remaining time of 0 or less, e.g. -5,
                    // triggers shutdown, while 1200 waits for a later pass.
                    if (doShutdown = (lDiff <= 0))
                    {
                        trcMsg("Timeout exceeded\n");
                    }
                    if (doShutdown)
                    {
                        try
                        {
                            trcMsg("Shutting down the server\n");
                            server.shutdown();
                        }
                        catch (CallException e)
                        {
                            warnMsg("Shutdown call failed: " + e.getMessage() + "\n");
                        }
                        catch (ConnectionException e)
                        {
                            warnMsg("Shutdown call failed: " + e.getMessage() + "\n");
                        }
                    }
                }
                else
                {
                    // Any server that is not an idle non-prestart candidate gets its idle stamp
                    // cleared, so a later idle period counts from zero again.
                    server.setTimeWithoutConn(-1);
                }
            }
            catch (ServerLostException e)
            {
                trcMsg("Removing server from hashtable\n");
                theParentDaemon.removeAxalantServer(server);
            }
        }
    }

    public void run()
    {
        enter("run", "");
        // Reused each pass to hold BUSY servers deferred to the second loop.
        Vector<AxalantServer> busyServers = new Vector<AxalantServer>();

        while (theRunningFlag)
        {
            try
            {
                int sleepTime = DEFAULT_FREQ;
                String freq = theParentDaemon.getDaemonProperty(DaemonPropertyEnum.CONFREQ);
                // For example, CONFREQ "30000" gives 30-second passes, while "abc" logs a warning
                // and keeps 60000.
                if (freq != null && freq.length() > 0)
                {
                    try
                    {
                        sleepTime = Integer.parseInt(freq);
                    }
                    catch (NumberFormatException e)
                    {
                        warnMsg("Illegal control thread frequency " + freq + ", using default\n");
                    }
                }
                // An interrupt only ends the sleep early; the pass still runs.
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e)
            {
            }

            busyServers.clear();
            // First cycle through inactive servers to reset assign no
            Enumeration<AxalantServer> i = theParentDaemon.servers();
            while (i.hasMoreElements())
            {
                AxalantServer server = i.nextElement();
                // State is read here without the server's lock, so a server may change state
                // before checkServer runs on it.
                if (server.getState() != ServerStateEnum.BUSY)
                    checkServer(server);
                else
                    busyServers.add(server);
            }

            i = busyServers.elements();
            while (i.hasMoreElements())
            {
                AxalantServer server = i.nextElement();
                checkServer(server);
            }

            busyServers.clear();
        }
        leave("run", "");
    }

    /**
     * Does not interrupt the thread, so the change takes effect at the next loop test.
     */
    public void setRunning(boolean newValue)
    {
        theRunningFlag = newValue;
    }


    public String getRCSId()
    {
        return getClassRCSId();
    }

    public static String getClassRCSId()
    {
        // Fixed revision-control identifier returned by both getRCSId methods.
        return "$Id: ControlThread.java,v 34.5 2007/03/05 16:25:14 brg Exp $";
    }

// Start of the various tracing functions
    protected void fatalMsg(String msg) {Trace.fatalMsg(this, msg);}
    /**
     * The trace helpers forward to Trace, with this thread as the source.
     */
    protected void errMsg(String msg) {Trace.errMsg(this, msg);}
    protected void warnMsg(String msg) {Trace.warnMsg(this, msg);}
    protected void infoMsg(String msg) {Trace.infoMsg(this, msg);}
    protected void trcMsg(String msg) {Trace.trcMsg(this, msg);}
    protected void dbgMsg(String msg) {Trace.dbgMsg(this, msg);}

    protected void enter(String method, String params) {Trace.enter(this, method, params);}
    protected void leave(String method, String msg) {Trace.leave(this, method, msg);}
    protected void leave(String method, Exception e) {Trace.leave(this, method, e);}

    protected boolean isTraced() {return Trace.isTraced(this);}
    protected boolean isDebugged() {return Trace.isDebugged(this);}
    // End of the various tracing function
}
