/*
 * Returns the daemon property values without their keys, in DaemonPropertyEnum declaration order,
 * after the admin password check. The reply has no count or keys, so a reader must rely on the
 * enum's declaration order to tell which value is which. A wrong password gives error 900.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.util.HashMap;

/** Class to handle requests to give back daemon properties. */
public class GetDaemonPropertiesHandler
extends AbstractHandler {

	/**
	 * Construct a daemon proxy request handler.
	 */
	public GetDaemonPropertiesHandler() {
		super();
	}
	/* (non-Javadoc)
	 * @see com.jalvono.eci.daemon.AbstractHandler#handleRequest(com.jalvono.eci.daemon.EciDaemon, java.util.HashMap)
	 */
	public StringList handleRequest(
			EciDaemon parentDaemon, HashMap<String, String> hash) {
		StringList result;
		String password = hash.get("password");
		if ( password.equals(
			parentDaemon.getDaemonProperty(DaemonPropertyEnum.ADMPWD)) ) {
			result = new StringArray();
	        // values() follows declaration order. With 23 constants the reply holds 23 values
	        // followed by 4 trailer entries, 27 in all.
	        for ( DaemonPropertyEnum prop : DaemonPropertyEnum.values() ) {
	        	if (prop == DaemonPropertyEnum.ADMPWD) {
	        		// The AdminPwd slot keeps its position but holds a mask, so later values do
	        		// not shift.
	        		result.add("*****");
	        	} else {
	        		String propVal = parentDaemon.getDaemonProperty(prop);
	        		result.add(propVal);
	        	}
	        }
			// The trailer is appended by hand here rather than built through buildResult.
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
		return 
	"$Id: GetDaemonPropertiesHandler.java,v 34.5 2007/03/05 16:25:14 rcsuser Exp $";
	}
}
