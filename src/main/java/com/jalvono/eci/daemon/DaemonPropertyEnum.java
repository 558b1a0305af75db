package com.jalvono.eci.daemon;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.io.Serializable;
import java.util.Iterator;

/** Class to define properties of the daemon. */
public enum DaemonPropertyEnum
implements StringEnum, Serializable {

	/** Name of the startup script. */
	START_CMD("StartCmd",
			"Name of the startup script"),
	/** Name of the startup script with account info. */
	ACCOUNT_START_CMD(
			"AccountStartCmd",
			"Name of the startup script with account info"),
	/** Version of the server. */
	SERVER_VERSION(
			"ServerVersion", "Version of the server"),
	/** Mapping class. */
	MAPPING(
			"Mapping", "Mapping class"),
	/** Maximum number of threads. */
	MAX_THR(
			"MaxThreads", "Maximum number of threads"),
	/** Number of requests to queue. */
	MAX_REQ(
			"MaxRequests", "Number of requests to queue"),
	/** Delay [ms] before a new thread is spawned. */
	THREAD_DELAY(
		"ThreadDelay", "Delay [ms] before a new thread is spawned"),
	/** Daemon port number. */
	PORT(
			"Port", "Daemon port number"),
	/** Range of port numbers. */
	PORT_RANGE(
			"PortRange", "Range of port numbers"),
	/** Port for administrative requests. */
	ADMPORT(
			"AdminPort", "Port for administrative requests"),
	/** Port for server registration requests. */
	REGPORT(
			"RegistrationPort",
			"Port for server registration requests"),
	/** Timeout for shutdown of servers. */
	TOUT_SD(
			"Timeout_SD", "Timeout for shutdown of servers"),
	/** Timeout for ECI calls to a server. */
	TOUT_CALL(
			"Timeout_Call", "Timeout for ECI calls to a server"),
	/** Timeout for client-daemon communication. */
	TOUT_DC(
			"Timeout_DC",
			"Timeout for client-daemon communication"),
	/** Timeout for server startup. */
	TOUT_STARTUP(
			"Timeout_Startup", "Timeout for server startup"),
	/** Timeout for server termination. */
	TOUT_TERMINATE(
			"Timeout_Terminate",
			"Timeout for server termination"),
	/** Timeout for busy server. */
	TOUT_BUSY(
			"Timeout_Busy", "Timeout for busy server"),
	/** Password for administration interactions. */
	ADMPWD(
			"AdminPwd",
			"Password for administration interactions"),
	/** Server control frequency. */
	CONFREQ(
			"ControlFreq", "Server control frequency"),
	/** Daemon log file. */
	LOGFILE(
			"LogFile", "Daemon log file"),
	/** Process log directory. */
	LOGDIR(
			"ProcessLogDir", "Process log directory"),
	/** Encoding to use for byte/character conversions. */
	ENCODING(
		"Encoding", "Encoding to use for byte/character conversions"),
	/** Version of the daemon. */
	VERSION(
			"Version", "Version of the daemon");

	/**
	 * Declaration order matters: GetDaemonPropertiesHandler returns one entry per constant in this
	 * order, so adding or reordering constants changes the layout of its reply.
	 */
	private String theValue;
	/**
	 * Holds the human-readable description returned by getDescription, while theValue holds the
	 * property key, e.g. "MaxThreads".
	 */
	private String theName;

	private static final long serialVersionUID = 20070303L;

	private DaemonPropertyEnum(String value, String name) {
        theValue = value;
        theName = name;
	}
	/**
     * Returns the enum which corresponds to the specified String value.
     *
     * @param sValue specifies the String value to convert
     * @return the equivalent enum object.
     */
    public static DaemonPropertyEnum fromString(String sValue) {
        // values() returns a fresh copy of the constant array on every call, so the helper cannot
        // alter the enum's own order.
        return EnumHelper.findValue(values(), sValue);
    }
    
    /**
     * Returns an iterator over the enums.
     *
     * @return An iterator over all defined enums.
     */
    public static Iterator<DaemonPropertyEnum> enumerator() {
    	return EnumHelper.iterator(values());
    }
    
    /**
     * Method to return number of supported enums.
     *
     * @return Number of supported enum values.
     */
    public static int getCount() {
        // Equals the number of constants declared above, which is also the number of property
        // entries in the GetDaemonPropertiesHandler reply.
        return values().length;
    }
    
    /**
     * Returns the String value representation of this enum.
     *
     * @return String value for this enum.
     */
	public String getString() {
		return theValue;
	}
	/**
	 * Returns the description of this enum.
	 *
	 * @return Description for this enum.
	 */
	public String getDescription() {
		return theName;
	}
	/**
	 * Returns the value of this enum.
	 *
	 * @return Value of this enum.
	 */
	public Object getValue() {
		// Returns the same key string as getString, not the description.
		return theValue;
	}
	public String getRCSId() {
		// Instance access to the class-wide version string, so callers holding an enum value need
		// no static reference.
		return getClassRCSId();
	}

	//---------------------------------------------------------------------------
	// BEGIN RCS-ONLY INFORMATION
	//---------------------------------------------------------------------------
	private static final String theRCSId =
		"$Id: DaemonPropertyEnum.java,v 34.4 2007/03/05 16:25:14 rcsuser Exp $";
	/**
	 * Return RCS version info.
	 *
	 * @return Version information.
	 */
	public static String getClassRCSId() {
		return theRCSId;
	}
	//---------------------------------------------------------------------------
	// END RCS-ONLY INFORMATION
	//---------------------------------------------------------------------------
}
