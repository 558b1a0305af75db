/*
 * Reports the state of one server, chosen by the request's "sessionID" entry, after the admin
 * password check. The daemon looks the server up with getServerWithSessionId. A found server gives
 * four key=value lines followed by the success trailer. A null lookup gives error 12. A busy
 * server gives error 13. A lost server also gives error 13, and that server is then removed from
 * the daemon's table.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.util.HashMap;

/** Class to handle requests for information about a specific server. */
public class GetInfoServerHandler
extends AbstractHandler {

	/**
	 * Construct a daemon proxy request handler.
	 */
	public GetInfoServerHandler() {
		super();
	}
	/* (non-Javadoc)
	 * @see com.jalvono.eci.daemon.AbstractHandler#handleRequest(com.jalvono.eci.daemon.EciDaemon, java.util.HashMap)
	 */
	public StringList handleRequest(EciDaemon parentDaemon,
			HashMap<String, String> hash) {
		StringList result;
		String password = hash.get("password");
		if ( password.equals(
			parentDaemon.getDaemonProperty(DaemonPropertyEnum.ADMPWD) ) ) {
			String sessionID = hash.get("sessionID");
			AxalantServer axaServ = null;
			try {
				// Both exceptions caught below come out of this lookup, so no partial result
				// exists when they occur.
				axaServ =
					parentDaemon.getServerWithSessionId(sessionID, true);
				if ( axaServ != null ) {
					result = new StringArray();
					// ServerType and ServerState are sent as the integer codes from getInt(), not
					// as descriptions.
					result.add("ServerType=" + axaServ.getServerType().getInt());
					result.add("ServerState=" + axaServ.getState().getInt());
					result.add("NumberOfConn=" + axaServ.getLastNumberOfConn());
					result.add("TimeoutShutdown=" + axaServ.getTimeUntilShutdown());
					result.add(String.valueOf(0));
					result.add("0");
					result.add(String.valueOf(0));
					result.add("Successful request");
				} else {
					// Only a null lookup result, not an exception, leads to code 12.
					result = 
						buildErrorResult(
							12, "Error: no server with the requested ID");
				}
			} catch (com.jalvono.eci.daemon.ServerBusyException sbe) {
				// Busy and lost servers share code 13, so only the message text tells them apart.
				result = 
					buildErrorResult(
						13, "Error: server with requested ID is busy");
			} catch (com.jalvono.eci.daemon.ServerLostException sle) {
				// Server was lost: remove from hashtable
				result = 
					buildErrorResult(
						13, "Error: lost server with requested ID");
				// The error result has already been assigned, and the removal does not change what
				// is returned.
				Trace.trcMsg(this, "Removing server from hashtable (was lost)\n");
				parentDaemon.removeAxalantServer(sessionID);
			}
		} else {
			result = 
				buildErrorResult(900, "Error: Wrong administration password");
		}
		return result;
	}
	public static String getClassRCSId() {
		return "$Id: GetInfoServerHandler.java,v 34.6 2007/03/05 16:25:14 rcsuser Exp $";
	}
}
