package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

/**
 * The List of possible States accepted by an Event.
 */
public enum EventStateEnum implements StringEnum {
     /**  Possible values. */
    STATE_ALL(
            "ALL",
            "All states"),

    STATE_WDG(
            "WDG",
            "Widget state"),

    STATE_SEL(
            "SEL",
            "Selection state"),

    /**
     * The stored code is "MAS", not "EDT". getString and getValue return "MAS" for this constant,
     * so a code cannot be inferred from the constant name.
     */
    STATE_EDT(
            "MAS",
            "Edit state"),

    STATE_VIEW(
            "VIE",
            "View mode state");

    private final String value;
    private final String name;

    /**
     * Constructs a new Enum with the specified value and description.
     * @param aValue The string value.
     * @param aName The description of this Enum for display text.
     */
    private EventStateEnum(String aValue, String aName) {
        this.value = aValue;
        this.name = aName;

    }

    /**
     * @throws NoSuchElementException if the specified value is not a valid value.
     */
    public static EventStateEnum fromValue(String aValue) throws NoSuchElementException {
        // Throws NoSuchElementException on an unknown code, while findValue returns null instead.
        // Choose between them by whether a miss is an error.
        return EnumHelper.fromValue(values(), aValue);
    }

    /**
     * @return the Enumeration if found, or null otherwise.
     */
    public static EventStateEnum findValue(String aValue) {
        return EnumHelper.findValue(values(), aValue);
    }


    /**
     * getString and getValue return the same code, and getDescription returns the display text.
     */
    public String getString() {
        return value;
    }

    public String getDescription() {
        return name;
    }

   /**
    * @return Same as getString.
    */
    public Object getValue() {
        return value;
    }
    

    public String getRCSId () {
        return EventStateEnum.getClassRCSId();
    }

    public static String getClassRCSId () {
        return "$Id: EventStateEnum.java,v 34.6 2007/06/25 08:19:59 jdoe Exp $";
    }
}
