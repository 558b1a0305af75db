package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

/**
 * Widget Type enumeration class.
 */
public enum WidgetTypeEnum implements StringEnum
{
    /**
     * getValue and getString both return the code, so ENT gives "WDG_TYP_ENT". getDescription
     * returns the text.
     */
    AGG("WDG_TYP_AGG", "Aggregate widget"),
    ENT("WDG_TYP_ENT", "Entity widget"),
    FIL("WDG_TYP_FIL", "Free widget"),
    REF("WDG_TYP_REF", "Refine widget"),
    /**
     * WidgetMaskParser.isEntity treats TYP widgets as entities, as well as ENT widgets.
     */
    TYP("WDG_TYP_TYP", "Type widget");


    // Private constructor
private WidgetTypeEnum(String value, String description)
{
    theValue = value;
    theDescription = description;
} // constructor

public String getDescription()
{
    return theDescription;
} // getDescription

public Object getValue()
{
    return theValue;
} // getValue

public String getString()
{
    return theValue;
} // getString


// Return the WidgetTypeEnum that corresponds to the given value.
public static WidgetTypeEnum fromValue(String value)
    throws NoSuchElementException
{
    return EnumHelper.fromValue(values(), value);
} // fromValue

/**
 * Find the WidgetTypeEnum that corresponds to the given value.
 */
public static WidgetTypeEnum findValue(String value)
{
    return EnumHelper.findValue(values(), value);
} // findValue

public static int getCount()
{
    return values().length;
} // getCount

/**
 * Assigned only in the constructor.
 */
private String theValue;
private String theDescription;
}
