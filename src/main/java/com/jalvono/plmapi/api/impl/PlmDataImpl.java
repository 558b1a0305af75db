/*
 * Holds the objects of a request or response in one list kept in insertion order; the list itself
 * is handed out, so callers change it directly.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements <code>PlmData</code>: an ordered list of objects.
 */
public class PlmDataImpl implements PlmData {

    private List<PlmObject> mObjects = new ArrayList<PlmObject>();

    public List getObjects() {
        return mObjects;
    }

    public void addObject(PlmObject object) {
        mObjects.add(object);
    }

    public void addAll(PlmData data) {
        // Null data adds nothing, since createResponse can pass null through.
        if (null != data) {
            mObjects.addAll(data.getObjects());
        }
    }
}
