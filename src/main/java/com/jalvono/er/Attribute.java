/*
 * Describes one named, typed value of a record: its current value and string form, conversion and
 * comparison of candidate values, dirty and null state, and flags that mirror those of the
 * MetaAttribute it also exposes.
 */
package com.jalvono.er;

public interface Attribute {

    public Object getValue();

    public String getString();

    public Object convertValue(Object oValue);

    public boolean compareValue(Object oValue);

    public boolean compareValue(Attribute oAttr);

    public boolean isDirty();

    public String getName();

    public AttributeTypeEnum getType();

    public String getTypeLength();

    public Class<?> getClassForType();

    public boolean isNull();

    public boolean isMandatory();

    public boolean isKey();

    public boolean isUnique();

    public boolean isWritable();

    public boolean isBinary();

    public MetaAttribute getMetaAttribute();
}
