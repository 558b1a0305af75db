package com.jalvono.eci.daemon;

/**
 * Thrown when a server that the daemon started no longer answers.
 */
public class ServerLostException extends Exception {

	/**
	 * Version-control id of this file, kept for traceability like the other daemon classes.
	 */
	public static String getClassRCSId() {
		return "$Id$";
	}
}
