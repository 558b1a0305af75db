/*
 * Handles an administrative request that switches the daemon to inactive. It first compares the
 * request's "password" entry with the daemon's AdminPwd property. On a match it calls
 * setActive(false) and returns a success result; on a mismatch it returns error 900 and leaves the
 * daemon state unchanged.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringList;

import java.util.HashMap;

/** Class to handle requests to disable server startup. */
public class DisableDaemonHandler
extends AbstractHandler {

	/**
	 * Construct a daemon request handler.
	 */
	public DisableDaemonHandler() {
		super();
	}
	/* (non-Javadoc)
	 * @see com.jalvono.eci.daemon.AbstractHandler#handleRequest(com.jalvono.eci.daemon.EciDaemon, java.util.HashMap)
	 */
	public StringList handleRequest(
	EciDaemon parentDaemon, HashMap<String, String> hash) {
		StringList result;
		String password = hash.get("password");
		// The comparison is case-sensitive String.equals, so any difference in case or spacing
		// fails with 900.
		if ( password.equals(
		parentDaemon.getDaemonProperty(DaemonPropertyEnum.ADMPWD) ) ) {
			// Runs only after the password matches.
			parentDaemon.setActive(false);
			result = buildResult(0, "0", 0, "Successful request");
		} else {
			result = 
				buildErrorResult(900, "Error: Wrong administration password");
		}
		return result;
	}
	public static String getClassRCSId() {
		return "$Id: DisableDaemonHandler.java,v 34.5 2007/03/05 16:25:14 rcsuser Exp $";
	}
}
