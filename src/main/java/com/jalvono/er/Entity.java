/*
 * Entity type of the repository: finds relations by target, type and role, names its table, and
 * creates records or loads them by ID, by selection, or by selection relative to a referencing
 * record.
 */
package com.jalvono.er;

public interface Entity extends RepositoryClass {
    public Relation getRelation(Entity oTarget, RelationTypeEnum type, String sRole)
         throws RepositoryException;

    public Relation [] getRelations();

    public Relation [] getRelations(Entity oTarget, RelationTypeEnum type, String sRole);

    public String getTableName();

    public boolean hasStructureRelation();

    public Record createRecord(Actor oActor);

    public EntityRecord createEntityRecord();

    public EntityRecord createEntityRecord(Actor oActor);

    public EntityRecord getRecord(String sId);

    public RecordList getRecordList(QuerySelection oSelection);

    public RecordList getRecordList(EntityRecord referencingRecord,
                                    QuerySelection oSelection);
}
