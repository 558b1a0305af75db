package com.jalvono.eci.daemon;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.io.Serializable;
import java.util.Iterator;

/** Class to distiguish different versions of the daemon. */
public enum DaemonVerEnum
implements StringEnum, Serializable {

    /** Initial daemon version. */
    JDP1_0("JDP/1.0", "JDP/1.0"),
    /** Second daemon version. */
    JDP1_1("JDP/1.1", "JDP/1.1");

	/**
	 * Both constants pass identical text for value and name, so getString, getValue and
	 * getDescription all return the same protocol tag, e.g. "JDP/1.1".
	 */
	private String theValue;
	private String theName;

	private static final long serialVersionUID = 19990303L;

	private DaemonVerEnum(String value, String name) {
        theValue = value;
        theName = name;
	}
	/**
     * Returns the String value of this enum.
     *
     * @return String value for this enum.
     */
	public String getString() {
		return theValue;
	}
	/**
	 * Returns the name of this enum.
	 *
	 * @return Name for this enum.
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
		return theValue;
	}

	/**
	 * Returns the <code>DaemonVerEnum</code> which corresponds to the specified
	 * <code>String</code> value.
	 *
	 * @param  value   the <code>String</code> value to convert
	 *
	 * @return the equivalent <code>DaemonVerEnum</code>
	 */
	public static DaemonVerEnum fromString(String value) {
        // values() returns a new array in declaration order on each call, so lookups never see a
        // shared, modifiable array.
        return EnumHelper.findValue(values(), value);
	}
    /**
     * Returns an <code>Iterator</code> of <code>DaemonVerEnums</code>.
     *
     * @return An <code>Iterator</code> over all defined enums.
     */
	public static Iterator<DaemonVerEnum> enumerator() {
		return EnumHelper.iterator(values());
	}
    /**
     * Method to return number of supported enums.
     *
     * @return Number of supported enum values.
     */
	public static int getCount() {
		// With the two constants declared above this returns 2; adding a protocol version raises
		// it.
		return values().length;
	}
	
	public String getRCSId() {
		return getClassRCSId();
	}

	//---------------------------------------------------------------------------
	// BEGIN RCS-ONLY INFORMATION
	//---------------------------------------------------------------------------
	private static final String theRCSId =
		"$Id: DaemonVerEnum.java,v 34.3 2007/03/05 16:25:14 rcsuser Exp $";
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
