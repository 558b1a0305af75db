package com.jalvono.eci.daemon;

import com.jalvono.share.lang.AbstractDetailedException;

/**
 * Thrown by {@link AxalantServer#init()} when a server could not be started
 * or did not answer.
 */
public class ServerStartUpException extends AbstractDetailedException {

	/**
	 * @param msg the error message sent back to the client.
	 * @param details what went wrong, or <code>null</code>.
	 * @param errorCode the error code sent back to the client.
	 */
	public ServerStartUpException(String msg, String details, int errorCode) {
		// details may be null. The error code is stored as the return code of
		// AbstractDetailedException and read back by getErrorCode.
		super(msg, details, errorCode);
	}

	/**
	 * @return the error code sent back to the client.
	 */
	public int getErrorCode() {
		return getRC();
	}

	public static String getClassRCSId() {
		return "$Id$";
	}
}
