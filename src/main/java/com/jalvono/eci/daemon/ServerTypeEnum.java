/*
 * Defines the two ways a server can be started, each with an integer code and a display name, with
 * the same EnumHelper-based lookup, iteration and count helpers as the other integer-coded enums.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public enum ServerTypeEnum implements IntEnum, Serializable {

	NON_PRESTART(0, "NON-PRESTARTED"),
	PRESTART(1000, "PRESTARTED");
	private Integer theValue;

	private String theName;

	private static final long serialVersionUID = 20070303L;

	private ServerTypeEnum(int aValue, String aName) {
		theValue = Integer.valueOf(aValue);
		theName = aName;
	}

	public String getDescription() {
		return theName;
	}
	/**
	 * getValue and getInt expose the same code, the first as a boxed Integer and the second as a
	 * primitive int.
	 */
	public Object getValue() {
		return theValue;
	}

	public int getInt() {
		return theValue.intValue();
	}


	/**
	 * Only 0 and 1000 have constants, so any other integer finds no match.
	 */
	public static ServerTypeEnum fromInt(int aValue)
		throws NoSuchElementException {
		return EnumHelper.fromValue(values(), Integer.valueOf(aValue));
	}


	public static Iterator<ServerTypeEnum> enumerator(){
		return EnumHelper.iterator(values());
	}


	public static int getCount() {
		return values().length;
	}

	/**
	 *  The <code>getRCSId</code> returns a String that identifies the
	 *  version of this class file.
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: ServerTypeEnum.java,v 34.3 2007/03/05 16:25:14 devuser Exp $";
	}

}
