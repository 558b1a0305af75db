package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

/**
 * Graphic command enumeration.
 */
public enum GraphicCommandEnum implements StringEnum {
     /**  Possible values. */
    INVALID(
            "INVALID"
            ),

    TEXT(
            "TEXT"
            ),

    RECT(
            "RECT"
            ),

    CIRC(
            "CIRC"
            ),

    LINE(
            "LINE"
            );


    private final String value;

    /**
     * Constructs a new Enum with the specified value.
     * @param aValue The string value.
     */
    private GraphicCommandEnum(String aValue) {
        this.value = aValue;

    }

    /**
     * @throws NoSuchElementException if the specified value is not a valid value.
     */
    public static GraphicCommandEnum fromValue(String aValue) throws NoSuchElementException {
        // INVALID is an ordinary constant in values(), so it is searched like the others.
        return EnumHelper.fromValue(values(), aValue);
    }

    /**
     * @return the Enumeration if found, or null otherwise.
     */
    public static GraphicCommandEnum findValue(String aValue) {
        return EnumHelper.findValue(values(), aValue);
    }


    public String getString() {
        return value;
    }

    public String getDescription() {
        // Always null, because these constants carry no display text. Callers that show
        // descriptions must handle null.
        return null;
    }

   /**
    * @return Same as getString.
    */
    public Object getValue() {
        return value;
    }
    

    public String getRCSId () {
        return GraphicCommandEnum.getClassRCSId();
    }

    public static String getClassRCSId () {
        return "$Id: GraphicCommandEnum.java,v 34.6 2007/03/30 11:44:12 jdoe Exp $";
    }
}
