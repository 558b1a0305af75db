package com.jalvono.eci.daemon;

import com.jalvono.share.lang.AbstractDetailedException;

/**
 * Thrown when the properties of a server request are incomplete, malformed,
 * or do not match a running server (for example a wrong password).
 */
public class ServerPropertiesException extends AbstractDetailedException {

	/**
	 * @param msg the error message sent back to the client.
	 * @param errorCode the error code sent back to the client.
	 */
	public ServerPropertiesException(String msg, int errorCode) {
		super(msg, errorCode);
	}

	/**
	 * @return the error code sent back to the client.
	 */
	public int getErrorCode() {
		// The error code is stored as the return code of AbstractDetailedException. This method
		// only exposes it under the name the daemon uses.
		return getRC();
	}

	public static String getClassRCSId() {
		return "$Id$";
	}
}
