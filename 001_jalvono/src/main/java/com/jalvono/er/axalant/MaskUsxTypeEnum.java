package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Integer;

public final class MaskUsxTypeEnum extends Enum_<MaskUsxTypeEnum> implements IntEnum {
	public static final MaskUsxTypeEnum PRE_MASK = new MaskUsxTypeEnum("PRE_MASK", 0, 0, "pre-mask");
	public static final MaskUsxTypeEnum POST_MASK = new MaskUsxTypeEnum("POST_MASK", 1, 1, "post-mask");
	public static final MaskUsxTypeEnum SEL_ACTION = new MaskUsxTypeEnum("SEL_ACTION", 2, 2, "select-action");
	public static final MaskUsxTypeEnum EDIT_ACTION = new MaskUsxTypeEnum("EDIT_ACTION", 3, 3, "edit-action");
    public static final MaskUsxTypeEnum PRE_ACTION = new MaskUsxTypeEnum("PRE_ACTION", 4, 4, "pre-action");
    public static final MaskUsxTypeEnum POST_ACTION = new MaskUsxTypeEnum("POST_ACTION", 5, 5, "post-action");
    private final Integer value;
    private final String name;
    private static final MaskUsxTypeEnum[] ALL_VALUES = {PRE_MASK, POST_MASK, SEL_ACTION, EDIT_ACTION, PRE_ACTION,
            POST_ACTION};
    
    static {
        // register the constants with the retrotranslator enum runtime
        Enum_.setEnumConstants(MaskUsxTypeEnum.class, values());
    }
    
    public static final MaskUsxTypeEnum[] values() {
        return (MaskUsxTypeEnum[]) ALL_VALUES.clone();
    }
    
    public static MaskUsxTypeEnum valueOf(final String name) {
        return (MaskUsxTypeEnum) Enum_.valueOf(MaskUsxTypeEnum.class, name);
    }
    
    private MaskUsxTypeEnum(final String enumName, final int ordinal, final int intValue, final String descr) {
        super(enumName, ordinal);
        this.value = _Integer.valueOf(intValue);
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
    
    public static int getCount() {
        return values().length;
    }
    
    public static MaskUsxTypeEnum fromInt(final int value) throws NoSuchElementException {
        return EnumHelper.<MaskUsxTypeEnum>fromValue(values(), _Integer.valueOf(value));
    }
    
    public static MaskUsxTypeEnum findInt(final int value) {
        return EnumHelper.<MaskUsxTypeEnum>findValue(values(), _Integer.valueOf(value));
    }
}
