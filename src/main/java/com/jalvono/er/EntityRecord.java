/*
 * Record of an entity that can list records along a relation.
 */
package com.jalvono.er;

public interface EntityRecord extends Record {
    /**
     *  @see com.jalvono.er.Record#getRepositoryClass
     */
    public Entity getEntity();

    public RecordList getRecordList(Relation oRelation);
}
