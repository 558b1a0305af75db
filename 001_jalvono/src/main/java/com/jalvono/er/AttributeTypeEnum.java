package com.jalvono.er;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.Date;
import java.util.NoSuchElementException;

import javax.swing.Icon;

public final
    class AttributeTypeEnum extends net.sf.retrotranslator.runtime.java.lang.Enum_<AttributeTypeEnum>
                            implements StringEnum {
    // cached class objects, filled on first use by the constant initializers below
    static Class objectType;
    static Class iconType;
    static Class byteType;
    static Class stringType;
    static Class doubleType;
    static Class booleanType;
    static Class attributeTypeEnumType;
    static Class dateType;
    static Class integerType;

    public static final AttributeTypeEnum ANY = new AttributeTypeEnum("ANY", 0, "Any", ((Object[])(Object[])java.lang.reflect.Array.newInstance(objectType = (objectType != null ? objectType : (objectType = new Object[0].getClass().getComponentType())), 0)).getClass().getComponentType());
    public static final AttributeTypeEnum BINARY = new AttributeTypeEnum("BINARY", 1, "Binary", ((byte[])java.lang.reflect.Array.newInstance(byteType = (byteType != null ? byteType : (byteType = new byte[0].getClass().getComponentType())), 0)).getClass());
    public static final AttributeTypeEnum BOOLEAN = new AttributeTypeEnum("BOOLEAN", 2, "Boolean", ((Boolean[])(Boolean[])java.lang.reflect.Array.newInstance(booleanType = (booleanType != null ? booleanType : (booleanType = new Boolean[0].getClass().getComponentType())), 0)).getClass().getComponentType());
    public static final AttributeTypeEnum DATE = new AttributeTypeEnum("DATE", 3, "Date", ((Date[])(Date[])java.lang.reflect.Array.newInstance(dateType = (dateType != null ? dateType : (dateType = new Date[0].getClass().getComponentType())), 0)).getClass().getComponentType());
    public static final AttributeTypeEnum ICON = new AttributeTypeEnum("ICON", 4, "Icon", ((Icon[])(Icon[])java.lang.reflect.Array.newInstance(iconType = (iconType != null ? iconType : (iconType = new Icon[0].getClass().getComponentType())), 0)).getClass().getComponentType());
    public static final AttributeTypeEnum INTEGER = new AttributeTypeEnum("INTEGER", 5, "Integer", ((Integer[])(Integer[])java.lang.reflect.Array.newInstance(integerType = (integerType != null ? integerType : (integerType = new Integer[0].getClass().getComponentType())), 0)).getClass().getComponentType());
    public static final AttributeTypeEnum REAL = new AttributeTypeEnum("REAL", 6, "Real", ((Double[])(Double[])java.lang.reflect.Array.newInstance(doubleType = (doubleType != null ? doubleType : (doubleType = new Double[0].getClass().getComponentType())), 0)).getClass().getComponentType());
    public static final AttributeTypeEnum STRING = new AttributeTypeEnum("STRING", 7, "String", ((String[])(String[])java.lang.reflect.Array.newInstance(stringType = (stringType != null ? stringType : (stringType = new String[0].getClass().getComponentType())), 0)).getClass().getComponentType());

    public static final AttributeTypeEnum MONEY = new AttributeTypeEnum("MONEY", 8, "Money", ((String[])(String[])java.lang.reflect.Array.newInstance(stringType = (stringType != null ? stringType : (stringType = new String[0].getClass().getComponentType())), 0)).getClass().getComponentType());

    private static final AttributeTypeEnum[] VALUES = new AttributeTypeEnum[] {
        ANY, BINARY, BOOLEAN, DATE, ICON, INTEGER, REAL, STRING, MONEY
    };
    
    static {
        net.sf.retrotranslator.runtime.java.lang.Enum_.setEnumConstants(((AttributeTypeEnum[])(AttributeTypeEnum[])java.lang.reflect.Array.newInstance(attributeTypeEnumType = (attributeTypeEnumType != null ? attributeTypeEnumType : (attributeTypeEnumType = new AttributeTypeEnum[0].getClass().getComponentType())), 0)).getClass().getComponentType(), values());
    }

    public static final AttributeTypeEnum[] values() {
        try {
            return (AttributeTypeEnum[]) VALUES.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static AttributeTypeEnum valueOf(String name) {
        return (AttributeTypeEnum) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(AttributeTypeEnum.class, name);
    }

    private
        AttributeTypeEnum(String s, int i, String sValue, Class<?> typeClass) {
        super(s, i);
        theValue = sValue;
        theClass = typeClass;
    }

    public String getDescription() {
        return theValue;
    }

    public String getString() {
        return theValue;
    }

    public static AttributeTypeEnum fromValue(String sValue)
        throws NoSuchElementException {
        return EnumHelper.fromValue(AttributeTypeEnum.values(), sValue);
    }

    public static AttributeTypeEnum findValue(String sValue) {
        return EnumHelper.findValue(AttributeTypeEnum.values(), sValue);
    }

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

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { 
        throw (T)t; 
    } 
}
