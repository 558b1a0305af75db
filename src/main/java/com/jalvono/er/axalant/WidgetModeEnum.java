/*
 * Lists the widget modes, each pairing a short code with a display name and a flag telling whether
 * the mode edits data; lookups by code go through the shared enum helper.
 */
package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

/**
 * The WidgetModeEnum enumerates the possible widget modes.
 */
public enum WidgetModeEnum implements StringEnum
{
    /**
     * Browse uses an empty code and is the only mode that is not an edit mode.
     */
    BROWSE("",     "Browse", false),
    INSERT("I",    "Insert", true),
    UPDATE("U",    "Update", true),
    VIEW("V",      "View",   true);

private final String value;
private final String name;
private final boolean editModeFlag;

private WidgetModeEnum(final String aValue, final String aName,
			final boolean editMode)
{
    value = aValue;
    name = aName;
    editModeFlag = editMode;
} // WidgetModeEnum

public boolean isEditMode()
{
    return editModeFlag;
}

public static WidgetModeEnum fromValue(String aValue)
    throws NoSuchElementException
{
    return EnumHelper.fromValue(values(), aValue);
} // fromValue

public static WidgetModeEnum findValue(String aValue)
{
    return EnumHelper.findValue(values(), aValue);
} // findValue

public static int getCount()
{
    return values().length;
} // getCount

    //
    // Public instance methods
    //
public String getString() { return value; }
public String getDescription() { return name; }
/**
 * Returns the short code, the same value getString gives.
 */
public Object getValue() { return value; }

}
