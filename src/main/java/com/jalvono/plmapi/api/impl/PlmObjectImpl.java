/*
 * A PLM object with a key and outgoing relations. createRelation builds each relation from this
 * object to a given child and copies both keys onto it, and inject pulls another object's state
 * into this one.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.share.util.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements <code>PlmObject</code>.
 */
public class PlmObjectImpl extends PlmChildImpl implements PlmObject {

    private String mKey;
    private List<PlmRelation> mRelations = new ArrayList<PlmRelation>();

    PlmObjectImpl(PlmEntity entity, String id) {
        super(entity, id);
    }

    public String getKey() {
        return mKey;
    }

    void setKey(String key) {
        mKey = key;
    }

    public Collection getRelations() {
        return mRelations;
    }

    public boolean hasRelations() {
        return !mRelations.isEmpty();
    }

    public PlmRelation createRelation(String entity, PlmObject child) {
        PlmRelationImpl relation = new PlmRelationImpl(PlmDefinitionImpl.getLenientEntity(entity),
                UUID.getString(), this, child);
        // The keys are copied when the relation is made, so a later setKey on either object leaves
        // this relation's keys unchanged. A null child gives a null child key.
        relation.setKeys(mKey, (null == child) ? null : child.getKey());
        mRelations.add(relation);
        return relation;
    }

    /**
     * The cast requires the source to extend PlmChildImpl. Its relations are appended, not swapped
     * in, so existing relations stay and duplicates are possible.
     */
    public void inject(PlmObject source) {
        copyFrom((PlmChildImpl) source);
        mKey = source.getKey();
        mRelations.addAll(source.getRelations());
    }
}
