/*
 * Schema-level description of an attribute: name, type, length, value class and flags such as key,
 * unique, writable or significant.
 */
package com.jalvono.er;

public interface MetaAttribute {
    public String getName();

    public AttributeTypeEnum getType();

    public String getTypeLength();

    public Class<?> getClassForType();

    public boolean isMandatory();
    
    public boolean isKey();
    
    public boolean isSignificant();

    public boolean isUnique();
    
    public boolean isWritable();

    public boolean isBinary();
}
