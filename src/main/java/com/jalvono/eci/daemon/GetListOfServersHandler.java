/*
 * Lists every server known to the daemon, after the admin password check. The reply begins with
 * "active" or "blocked" and then the server count. Each server follows: a separator line, each
 * entry of its Properties as key=value, and then port, session id, state description and time
 * until shutdown. "End of Servers" closes the list, followed by the usual four-entry success
 * trailer. A wrong password gives error 900.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/** Class to handle requests to give back the list of active servers. */
public class GetListOfServersHandler
extends AbstractHandler {

	/**
	 * Construct a daemon proxy request handler.
	 */
	public GetListOfServersHandler()
	{
		super();
	}

	/**
	 * @see com.jalvono.eci.daemon.AbstractHandler#handleRequest(com.jalvono.eci.daemon.EciDaemon, java.util.HashMap)
	 */
	public StringList handleRequest(
			EciDaemon parentDaemon, HashMap<String, String> hash) {
		// Written before the password check, so it is traced for rejected requests too.
		trcMsg("handleRequest(GetListOfServersHandler)");
		StringList result;
		String password = hash.get("password");
		if (password.equals(parentDaemon.getDaemonProperty(DaemonPropertyEnum.ADMPWD))) {
			result = new StringArray();
			// The active flag, the size and the enumeration are all read while holding the server
			// table's monitor, so the count and the listed entries come from one locked span.
			synchronized (parentDaemon.getServerTable()) {
				if (parentDaemon.isActive()) {
					result.add("active");
				} else {
					result.add("blocked");
				}
				trcMsg("Number of servers = " + 
					parentDaemon.getServerTable().size());
				// This count lets a reader know how many "-- listing properties --" blocks follow.
				// For example, 2 servers give "2" and then two blocks.
				result.add(String.valueOf(parentDaemon.getServerTable().size()));
				Enumeration<AxalantServer> it = parentDaemon.servers();
				AxalantServer axaServ = null;
				while ( it.hasMoreElements() ) {
					axaServ = it.nextElement();
					// Each server's block opens with this marker because the number of property
					// lines varies from server to server.
					result.add("-- listing properties --");
					Properties prop = axaServ.getProp();
					// propertyNames() also includes keys from the Properties defaults, so
					// inherited entries are listed too.
					Enumeration<?> enumKeys = prop.propertyNames();
					while ( enumKeys.hasMoreElements() ) {
						String key = (String)(enumKeys.nextElement()); 
						Object value = prop.getProperty(key);
						result.add(key + "=" + value);
					}
					result.add("Port No.=" + axaServ.getPortNo());
					result.add("SessionId=" + axaServ.getSessionId());
					// Unlike GetInfoServerHandler, the state is sent as its description, not its
					// integer code.
					result.add("ServerState=" + 
						axaServ.getState().getDescription());
					result.add("TimeoutShutdown=" +
						axaServ.getTimeUntilShutdown());
				}
				// The terminator is added inside the lock, and the trailer is added after the lock
				// is released.
				result.add("End of Servers");
			}
			result.add(String.valueOf(0));
			result.add("0");
			result.add(String.valueOf(0));
			result.add("Successful request");
		} else {
			result =
				buildErrorResult(900, "Error: Wrong administration password");
		}
		return result;
	}
	public static String getClassRCSId() {
		return "$Id: GetListOfServersHandler.java,v 34.6 2007/03/05 16:25:14 rcsuser Exp $";
	}
}
