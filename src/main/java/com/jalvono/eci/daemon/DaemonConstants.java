package com.jalvono.eci.daemon;

/**
 * Constants shared by the daemon and its clients.
 */
public final class DaemonConstants {

	/**
	 * The protocol a client announces in a daemon request,
	 * the string of {@link DaemonVerEnum#JDP1_1}.
	 */
	public static final String DAEMON_PROTOCOL = "JDP/1.1";

	/**
	 * The class holds constants only and is never instantiated.
	 */
	private DaemonConstants() {
	}

	/**
	 * Return RCS version info.
	 *
	 * @return Version information.
	 */
	public static String getClassRCSId() {
		return "$Id$";
	}
}
