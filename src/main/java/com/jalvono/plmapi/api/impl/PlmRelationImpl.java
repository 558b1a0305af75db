/*
 * Links a parent object to a child object and also carries the two objects' keys. The keys are set
 * separately through setKeys, so they can be read even when the child reference is null.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;

/**
 * Implements <code>PlmRelation</code>.
 */
public class PlmRelationImpl extends PlmChildImpl implements PlmRelation {

    private PlmObject mParent;
    private PlmObject mChild;
    private String mKeyParent;
    private String mKeyChild;

    PlmRelationImpl(PlmEntity entity, String id, PlmObject parent, PlmObject child) {
        super(entity, id);
        mParent = parent;
        mChild = child;
    }

    public PlmObject getParent() {
        return mParent;
    }

    public PlmObject getChild() {
        return mChild;
    }

    /**
     * Replacing the child does not touch mKeyChild, so setKeys must also be called if the key has
     * to follow.
     */
    void setChild(PlmObject child) {
        mChild = child;
    }

    public String getKeyParent() {
        return mKeyParent;
    }

    public String getKeyChild() {
        return mKeyChild;
    }

    void setKeys(String keyParent, String keyChild) {
        mKeyParent = keyParent;
        mKeyChild = keyChild;
    }
}
