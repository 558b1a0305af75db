/*
 * Holds one node of a name/value tree. There is no add method, so callers build the tree through
 * the live list that getChildren returns.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmMetaDataEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements <code>PlmMetaDataEntry</code>: a name, a value and child entries.
 */
public class PlmMetaDataEntryImpl implements PlmMetaDataEntry {

    private String mName;
    private String mValue;
    /**
     * Starts empty, so a leaf entry returns an empty list rather than null.
     */
    private List<PlmMetaDataEntry> mChildren = new ArrayList<PlmMetaDataEntry>();

    PlmMetaDataEntryImpl(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public List<PlmMetaDataEntry> getChildren() {
        return mChildren;
    }
}
