package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringList;

import java.util.HashMap;

/**
 * Class to handle dummy requests for internal server ports.
 */
public class Internal2Handler extends AbstractHandler
{
	/**
	 * Construct an internal request handler.
	 */
	public Internal2Handler()
	{
		super();
	}

	/**
	 * @see com.jalvono.eci.daemon.AbstractHandler#handleRequest(com.jalvono.eci.daemon.EciDaemon, java.util.HashMap)
	 */
	public StringList handleRequest(EciDaemon parentDaemon, 
		HashMap<String, String> hash)
	{
		// This always replies with code 0 and a fixed text, whatever the request contents or the
		// daemon's state.
		return buildResult(0, "0", 0, "Req. 992");
	}

	public static String getClassRCSId() {
		return "$Id: Internal2Handler.java,v 34.5 2007/03/05 16:25:14 rcsuser Exp $";
	}
}
