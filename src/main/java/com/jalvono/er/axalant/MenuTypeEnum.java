package com.jalvono.er.axalant;

import com.jalvono.share.enums.IntEnum;

/**
 * Menu Type enumeration class: the menus and button bars of a mask.
 * The declaration order is the order of the menu names in a mask
 * definition; the int value is the index of the menu in a mask, the
 * button bars having the highest ones.
 */
public enum MenuTypeEnum implements IntEnum
{
    /**
     * Declaration order differs from value order: MEN_SEL is 1 while MEN_NOS is 0, and likewise
     * for the button bars.
     */
    MEN_SEL(1, "Select menu"),
    MEN_NOS(0, "Noselect menu"),
    MEN_EDT(2, "Edit menu"),
    BUT_SEL(4, "Select buttons"),
    BUT_NOS(3, "Noselect buttons"),
    BUT_EDT(5, "Edit buttons");


    // Private constructor
private MenuTypeEnum(int value, String description)
{
    theValue = Integer.valueOf(value);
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

public int getInt()
{
    return theValue.intValue();
} // getInt

/**
 * Returns true for the types of button bars.
 */
public boolean isButton()
{
    // Menus use values 0 to 2 and button bars 3 to 5, so this test relies on BUT_NOS being the
    // lowest button value. A menu given a value of 3 or more would count as a button.
    return getInt() >= BUT_NOS.getInt();
} // isButton

/**
 * Returns true for the types of edit menus and edit button bars.
 */
public boolean isEDT()
{
    return this == MEN_EDT || this == BUT_EDT;
} // isEDT

public static int getCount()
{
    // There are six constants, one per menu or button-bar slot.
    return values().length;
} // getCount

private Integer theValue;
private String theDescription;
}
