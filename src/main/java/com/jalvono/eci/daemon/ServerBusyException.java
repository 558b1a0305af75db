package com.jalvono.eci.daemon;

/**
 * Thrown when a server that a client asks for is busy.
 */
public class ServerBusyException extends Exception {

	/**
	 * Version-control id of this file, kept for traceability like the other daemon classes.
	 */
	public static String getClassRCSId() {
		return "$Id$";
	}
}
