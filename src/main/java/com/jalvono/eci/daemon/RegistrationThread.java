package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;

import java.util.concurrent.Executor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This thread listens for connections and only allows the
 * JDPRequests.REQ_REGISTER request on them.
 */
class RegistrationThread extends Thread
{
    /** The ServerSocket to listen on */
    private ServerSocket serverSocket;

    /** The parent Daemon object that will service these requests */
    private EciDaemon theDaemon;

    /** The executor that runs the request threads */
    private Executor theExecutor;

    /** Depth of socket listen queue. */
    static protected final int BACKLOG_DEPTH = 100;

    /**
     * Construct the thread object.
     * @param daemon   The parent EciDaemon.
     * @param port     The TCP/IP port the socket should listen on.
     * @param executor The executor for an EciDaemonThread.
     * @throws IOException If the server socket cannot be created.
     */
    RegistrationThread(EciDaemon daemon, int port, Executor executor)
    throws IOException
    {
	theDaemon = daemon;
	theExecutor = executor;

	setName("RegistrationThread");
	// As a daemon thread it does not keep the JVM alive once all other threads have ended.
	setDaemon(true);

	// The port is bound here, so a port already in use fails the constructor with IOException
	// rather than run(). Up to 100 connections may wait in the queue.
	serverSocket = new ServerSocket(port, BACKLOG_DEPTH);
    }

    /**
     * This is the main loop of the thread, which accepts connections
     * while the parent daemon is running.
     */
    public void run()
    {
	infoMsg("Waiting for requests\n");

	// Loop until we're no longer up and running
	while (theDaemon.isRunning()) {
	    // isRunning is checked only between connections. A blocked accept waits until a client
	    // connects or the socket fails.
	    try {
		// Wait for a connection...
		Socket client = null;

		try {
		    client = serverSocket.accept();
		} catch (IOException e) {
		    errMsg("Socket.accept failed: " + e + "\n");
		    Trace.printStackTrace(this, e);
		    // The exception is rethrown to the outer catch, which logs it again. The loop then
		    // goes on as long as the daemon runs.
		    throw e;
		} catch (Throwable t) {
		    errMsg("Socket.accept failed: " + t + "\n");
		    Trace.printStackTrace(this, t);
		    throw t;
		}

		// Big try block to handle failed request executions.

		try {
		    // Now run the client
		    EciDaemonThread runIt = new EciDaemonThread(theDaemon, client);
		    // Connections on this port may only register. Every other request code is answered
		    // with error 2.
		    runIt.allowRequest(JDPRequests.REQ_REGISTER);
		    // The request runs on the executor so the accept loop is not held up. A failed
		    // hand-over is logged and the loop goes on.
		    theExecutor.execute(runIt);
		} catch (Throwable t) {
		    errMsg("Unable to execute request: " + t);
		    Trace.printStackTrace(this, t);
		}

	    } catch (Throwable t) {
		// Big catch-all for just-in-case.
		errMsg("RegistrationThread main loop caught " + t + "\n");
		Trace.printStackTrace(this, t);
	    }
	}

	try {
	    // The server socket is closed only after the loop has ended, so the port stays bound while
	    // the daemon runs.
	    serverSocket.close();
	} catch (Throwable t) {
	    // Ignore. We're closing down.
	}

	infoMsg("Stopped waiting for requests\n");
    }

    /**
     * For traceability and version controlling.
     * @return The RCS id from the current file.
     */
    public String getRCSId() {
        return getClassRCSId();
    }


    /**
     * For traceability and version controlling.
     * @return The RCS id from the current file.
     */
    public static String getClassRCSId() {
        return "$Id: RegistrationThread.java,v 34.4 2007/03/05 16:25:14 brg Exp $";
    }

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
