package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

import java.util.HashMap;

/**
 * Handles requests to register (or reregister) an
 * Axalant 'server' with an iJet process.
 */
public class RegisterServerHandler extends AbstractHandler
{
    /**
     * Register the server with the requested session ID on the requested port.
     * @param parentDaemon The parent EciDaemon.
     * @param hash The parameters passed as part of the request.
     * @return The result of the request.
     */
    public StringList handleRequest(EciDaemon parentDaemon, HashMap<String, String> hash)
    {
	// Each later step may replace the result set before it. Codes used: 12 no server, 13 busy,
	// lost or bad port, 101 registration failed.
	StringList result = null;
	String sessionID = hash.get("sessionID");
	AxalantServer axaServ = null;

	// Retrieve or create the server...
	try {

	    axaServ = parentDaemon.getServerWithSessionId(sessionID, true);

	} catch (ServerBusyException e) {

	    // This server is currently busy.
	    result = buildErrorResult(13,
		    "Error: server with requested ID is busy");

	} catch (ServerLostException e) {

	    // A server existed with the given ID, but it was gone.
	    result = buildErrorResult(13,
		    "Error: lost server with requested ID");

	    // Get rid of the server from the hashtable.
	    Trace.trcMsg(this, "Removing server from hashtable (was lost)\n");
	    // Dropped from the daemon's table so later lookups by this session ID no longer find the
	    // lost server.
	    parentDaemon.removeAxalantServer(sessionID);
	}

	// Check if we have retrieved the server...
	if (axaServ == null) {
	    result = buildErrorResult(12,
		    "Error: no server with the requested ID");
	} else {

	    // Yes, we got the server...
	    if (result == null) {
		// Success is assumed first; the port and registration steps below overwrite it when they
		// fail.
		result = buildResult(0,
			"0",
			0,
			"Successful request");
	    }

	    // Get the port, if any, from the hash.
	    int port = 0;
		
	    try {
		// A missing "port" entry gives null, which parseInt rejects with NumberFormatException,
		// reported as code 13.
		port = Integer.parseInt(hash.get("port"));

	    } catch (Exception e) {
	        result = buildErrorResult(13,
		        "Error: Illegal request: Could not get port number");
	    }

	    // Try to register the server on the port.
	    try {
		if (!axaServ.register(port)) {
		    result = buildErrorResult(101,
			    "Error: Could not register server");
		}
	    } catch (Exception e) {
		result = buildErrorResult(101,
			"Error: Caught exception during registration");
	    }
	}
	return result;
    }

    public static String getClassRCSId() {
        return "$Id: RegisterServerHandler.java,v 34.7 2007/03/05 16:25:14 brg Exp $";
    }
}
