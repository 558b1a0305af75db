/*
 * Enumerates the attribute types, each pairing a display string with the Java class that holds its
 * values. The same string is returned by getDescription, getString and getValue. Lookups by that
 * string delegate to EnumHelper over values().
 */
package com.jalvono.er;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.Date;
import java.util.NoSuchElementException;

import javax.swing.Icon;

public enum AttributeTypeEnum implements StringEnum {
    ANY("Any", Object.class),
    BINARY("Binary", byte[].class),
    BOOLEAN("Boolean", Boolean.class),
    DATE("Date", Date.class),
    ICON("Icon", Icon.class),
    INTEGER("Integer", Integer.class),
    REAL("Real", Double.class),
    STRING("String", String.class),

    /**
     * MONEY keeps its values as String rather than as a numeric class.
     */
    MONEY("Money", String.class);

    private
        AttributeTypeEnum(String sValue, Class<?> typeClass) {
        theValue = sValue;
        theClass = typeClass;
    }

    public String getDescription() {
        return theValue;
    }

    public String getString() {
        return theValue;
    }

    /**
     * Declares NoSuchElementException for an unmatched string, whereas findValue declares no
     * exception.
     */
    public static AttributeTypeEnum fromValue(String sValue)
        throws NoSuchElementException {
        return EnumHelper.fromValue(AttributeTypeEnum.values(), sValue);
    }

    public static AttributeTypeEnum findValue(String sValue) {
        return EnumHelper.findValue(AttributeTypeEnum.values(), sValue);
    }

    /**
     * Counts the constants, nine here.
     */
    public static int getCount() {
        return AttributeTypeEnum.values().length;
    }

    public Class<?> getClassForType() {
        return theClass;
    }

    public String getValue() {
        return theValue;
    }

    private String theValue;

    private Class<?> theClass;
}
