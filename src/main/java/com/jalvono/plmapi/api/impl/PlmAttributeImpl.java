package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmAttribute;

import java.util.Locale;

/**
 * Implements <code>PlmAttribute</code>: a value with its unit, data type
 * and dirty flag.
 */
public class PlmAttributeImpl implements PlmAttribute {

    private String mName;
    private String mValue;
    private String mUnit;
    private String mDataType;
    private boolean mDirty;

    PlmAttributeImpl(String name, String value, String unit, String dataType, boolean dirty) {
        mName = name;
        mValue = value;
        mUnit = unit;
        mDataType = dataType;
        mDirty = dirty;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * The attribute holds one value for all locales.
     *
     * @see PlmAttribute#getValue(Locale)
     */
    public String getValue(Locale locale) {
        return mValue;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getDataType() {
        return mDataType;
    }

    public boolean isDirty() {
        return mDirty;
    }

    /**
     * Sets the value and marks the attribute dirty.
     */
    void setValue(String value) {
        // Any call marks the attribute dirty, even when the value is unchanged or null.
        mValue = value;
        mDirty = true;
    }

    PlmAttributeImpl copy() {
        // Keeps the dirty flag, so a copy of a changed attribute still counts as changed.
        return new PlmAttributeImpl(mName, mValue, mUnit, mDataType, mDirty);
    }
}
