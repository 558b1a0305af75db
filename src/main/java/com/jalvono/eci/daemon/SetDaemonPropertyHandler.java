package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringList;

import java.util.HashMap;

/**
 * Handles requests that change a daemon property.
 */
public class SetDaemonPropertyHandler extends AbstractHandler {

	/**
	 * Requests the targeted daemon to change its property.
	 *
	 * @param parentDaemon a reference to the daemon that created this request handler.
	 * @param parameters a set of key request parameters.
	 * @return the result of the request.
	 */
	public StringList handleRequest(EciDaemon parentDaemon, HashMap<String, String> parameters) {
		StringList result;
		String password = parameters.get("password");

		// The request must carry "password", and it must equal the daemon's ADMPWD property.
		// Otherwise the reply is error 900 and no property is touched.
		if (password.equals(parentDaemon.getDaemonProperty(DaemonPropertyEnum.ADMPWD))) {
			String key = parameters.get("key");
			String newValue = parameters.get("value");

			// Any exception while resolving the key or storing the value becomes error 901, and
			// the cause is not passed back to the caller.
			try {
				parentDaemon.setDaemonProperty(DaemonPropertyEnum.fromString(key), newValue);
				result = buildResult(0, "0", 0, "Successful request");
			} catch (Exception e) {
				result = buildErrorResult(901, "Could not change daemon property");
			}

		}
		else
			result = buildErrorResult(900, "Error: Wrong administration password");

		return result;
	}

	/**
	 *  The <code>getRCSId</code> returns a String that identifies the
	 *  version of this class file.
	 */
	public static String getClassRCSId() {
		return "$Id: SetDaemonPropertyHandler.java,v 34.5 2007/03/05 16:25:14 devuser Exp $";
	}

} // SetDaemonPropertyHandler
