/*
 * Returns every daemon property as key/value pairs to a caller that supplies the admin password.
 * The reply starts with the property count. Then, for each DaemonPropertyEnum in declaration
 * order, it holds the property's string key followed by its current value, with AdminPwd masked.
 * Four success trailer entries end the reply; a wrong password yields error 900 instead.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.util.HashMap;
import java.util.Iterator;

/** Class to handle requests to give back daemon properties (full). */
public class GetDaemonProperties2Handler
extends AbstractHandler {

	/**
	 * Construct a daemon request handler.
	 */
	public GetDaemonProperties2Handler() {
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
	        Iterator<DaemonPropertyEnum> it = DaemonPropertyEnum.enumerator();
	        // getCount is values().length. With the 23 constants declared, the reply has 1 count
	        // entry, 46 pair entries and 4 trailer entries, 51 in all.
	        int nrProp = DaemonPropertyEnum.getCount();
	        result.add(String.valueOf(nrProp));
	        while ( it.hasNext() ) {
	        	DaemonPropertyEnum prop = it.next();
	        	// getValue returns the same string as getString, such as "MaxThreads", so the cast
	        	// always succeeds.
	        	result.add((String)(prop.getValue()));
	        	if (prop == DaemonPropertyEnum.ADMPWD) {
	        		// The stored password is replaced by a fixed mask, so the reply never carries
	        		// it.
	        		result.add("*****");
	        	} else {
	        		String propVal = parentDaemon.getDaemonProperty(prop);
	        		result.add(propVal);
	        	}
	        }
			// These four entries are the same values other handlers pass to buildResult on
			// success.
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
	"$Id: GetDaemonProperties2Handler.java,v 34.6 2007/03/05 16:25:14 rcsuser Exp $";
	}
}
