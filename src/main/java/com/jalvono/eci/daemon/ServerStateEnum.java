/*
 * Defines the integer-coded states of a server, each paired with a short display name: setup
 * states use codes from 0 to 10, and error states use codes of 100 and above. fromInt and
 * enumerator pass the values() array to EnumHelper, fromInt for a lookup by boxed integer and
 * enumerator for iteration.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public enum ServerStateEnum implements IntEnum, Serializable {

	BEGIN(0, "Begin"),
	FREEPORT(3, "FreePort"),
	SERVPROP(4, "ServProp"),
	START(5, "Start"),
	TESTCON(6, "TestCon"),
	FURPROP(7, "FurProp"),
	READY(8, "Ready"),
	BUSY(9, "Busy"),
	CHECK(10, "Check"),
	/**
	 * Every error state has a code of at least 100 and every other state a code of 10 or less, so
	 * a test of getInt() >= 100 separates the two groups.
	 */
	ERR_HOST(100, "ERR_HOST"),
	ERR_STORE(200, "ERR_STORE"),
	ERR_PORT(300, "ERR_PORT"),
	ERR_START(500, "ERR_START"),
	ERR_CON(600, "ERR_CON"),
	ERR_FURPR(700, "ERR_FURPR"),
	ERR_LOST(800, "ERR_LOST");
	private Integer theValue;

	private String theName;

	private static final long serialVersionUID = 20070303L;

	private ServerStateEnum(int aValue, String aName) {
		theValue = Integer.valueOf(aValue);
		theName = aName;
	}

	/**
	 * Codes with no constant, such as 1 or 2, find no match here, and the method is declared to
	 * throw NoSuchElementException.
	 */
	public static ServerStateEnum fromInt(int aValue)
		throws NoSuchElementException {
		return EnumHelper.fromValue(values(), Integer.valueOf(aValue));
	}


	public static Iterator<ServerStateEnum> enumerator(){
		return EnumHelper.iterator(values());
	}


	public static int getCount() {
		return values().length;
	}

	public int getInt() {
		return theValue.intValue();
	}

	public String getDescription() {
		return theName;
	}

	public Object getValue() {
		return theValue;
	}

	/**
	 *  The <code>getRCSId</code> returns a String that identifies the
	 *  version of this class file.
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: ServerStateEnum.java,v 34.3 2007/03/05 16:25:14 devuser Exp $";
	}

}
