package com.jalvono.share.resource;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Defines the types of resources that exist.
 * The naming pattern of classes/bundles is imposed by the <code>getResource()</code> method in class <code>ResourceManager</code>
 * 
 * @see ResourceManager
 * 
 */
public enum ResourceTypeEnum implements StringEnum
{
	/**
	 * message resources
	 */
	MESSAGE("Msg", "Message ID's"),
	/**
	 * menu resources
	 */
	MENU("Menu", "Menu ID's"),
	/**
	 * dialog resources
	 */
	DIALOG("Dialog", "Dialog ID's");

	private String theValue;

	private String theName;

	private ResourceTypeEnum(String value, String name)
	{
		theValue = value;
		theName = name;
	}

	/**
	 * String representation of enum (e.g. "Msg")
	 */
	public String getString()
	{
		return theValue;
	}

	/**
	 * Descriptive full name of enum constant
	 */
	public String getDescription()
	{
		return theName;
	}

	/**
	 * Get a value that uniquely identifies this object
	 * 
	 * @return a generic value
	 */
	public Object getValue()
	{
		// Same string as getString(), so the short code (for example "Msg") is what identifies a
		// constant.
		return theValue;
	}

	/**
	 * Retrieve matching enum constant from string representation
	 */
	public ResourceTypeEnum fromString(String value)
			throws NoSuchElementException
	{
		// Matches against the short code such as "Dialog", not the description; input with no
		// match is declared to throw NoSuchElementException.
		return EnumHelper.fromValue(values(), value);
	}

	public static Iterator<ResourceTypeEnum> enumerator()
	{
		return EnumHelper.iterator(values());
	}

	public static int getCount()
	{
		// Returns 3 for the constants shown.
		return values().length;
	}
}
