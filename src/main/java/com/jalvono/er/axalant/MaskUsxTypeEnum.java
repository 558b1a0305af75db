/*
 * Enumerates six mask user-exit kinds, each with a fixed integer code and a text description, and
 * looks them up by code through EnumHelper over values().
 */
package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

public enum MaskUsxTypeEnum implements IntEnum {
	PRE_MASK(0, "pre-mask"),
	POST_MASK(1, "post-mask"),
	SEL_ACTION(2, "select-action"),
	EDIT_ACTION(3, "edit-action"),
    PRE_ACTION(4, "pre-action"),
    POST_ACTION(5, "post-action");
    private final Integer value;
    private final String name;
    private MaskUsxTypeEnum(final int intValue, final String descr) {
        // The code is kept boxed: getInt unboxes it, and getValue returns the Integer itself.
        this.value = Integer.valueOf(intValue);
        this.name = descr;
    }
    
    @Override
    public int getInt() {
        return this.value;
    }
    
    @Override
    public String getDescription() {
        return this.name;
    }
    
    @Override
    public Object getValue() {
        return this.value;
    }
    
    /**
     * Returns six, the number of constants.
     */
    public static int getCount() {
        return values().length;
    }
    
    /**
     * Throws NoSuchElementException when no constant has the code; findInt below is the lookup
     * that declares no exception.
     */
    public static MaskUsxTypeEnum fromInt(final int value) throws NoSuchElementException {
        return EnumHelper.<MaskUsxTypeEnum>fromValue(values(), Integer.valueOf(value));
    }
    
    public static MaskUsxTypeEnum findInt(final int value) {
        return EnumHelper.<MaskUsxTypeEnum>findValue(values(), Integer.valueOf(value));
    }
}
