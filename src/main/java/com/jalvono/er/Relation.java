package com.jalvono.er;

/**
 * The interface of a relation class. A {@code Relation} is a special kind
 * of repository class. It is used to describe the relation between two
 * entities.
 * {@link Entity Entities} of the parent class (={@link #getParentEntity}) can be related to entities of
 * the child class (={@link #getChildEntity}).<p>
 * A {@code Relation} class can be used to create as many
 * {@link RelationRecord relation records} as necessary to describe the
 * relation between the pairs of {@link EntityRecord entity records}.<p>
 * Each {@code Relation} is of a certain {@link RelationTypeEnum type}.<p>
 */
public interface Relation extends RepositoryClass {

	/**
	 * Returns the {@link Entity parent entity} of this {@code Relation}.<p>
	 * Entities of the parent class (={@code getParentEntity()}) can be
	 * related to entities of the child class (={@code getChildEntity()}).<p>
	 */
	Entity getParentEntity();

	/**
	 * Returns the {@link Entity child entity} of this {@code Relation}.<p>
	 * Entities of the parent class (={@code getParentEntity()}) can be
	 * related to entities of the child class (={@code getChildEntity()}).<p>
	 */
	Entity getChildEntity();

	/**
	 * The type of the relation, see {@link RelationTypeEnum}.<p>
	 */
	String getType();

	/**
	 * The SQL table name for records of this class.
	 */
	String getTableName();

	/**
	 * The SQL view name for records of this class.
	 */
	String getView();

	/**
	 * The child id attribute.
	 */
	MetaAttribute getChildIdAttribute();

	/**
	 * The name of the child id attribute.
	 */
	String getChildIdAttributeName();

	// Methods for creating relation records
	// -------------------------------------

	/**
	 * Creates a new, empty record for this {@code Relation} class.<p>
	 */
	Record createRecord();

	/**
	 * Creates a new record for this {@code Relation} class.<p>
	 * @param aParent the parent entity record of this relation.
	 * @param aChild the child entity record of this relation.
	 */
	Record createRecord(EntityRecord aParent, EntityRecord aChild);


	/**
	 * Creates a new record for this {@code Relation} class.<p>
	 * @param anActor the actor creating the relation.
	 * @param aParent the parent entity record of this relation.
	 * @param aChild the child entity record of this relation.
	 */
	Record createRecord(Actor anActor, EntityRecord aParent, EntityRecord aChild);

	/**
	 * Retrieves all {@link RelationRecord relation records} for this
	 * {@code Relation} class that have {@code Parent = aParent}.
	 * @@undocumented
	 */
	RecordList getRecordList(EntityRecord aParent);

	/**
	 * Retrieves all {@link RelationRecord relation records} for this
	 * {@code Relation} class that have {@code Parent = aParent}.<p>
	 * The selected relations can be further restricted by a given qry.
	 * @@undocumented
	 */
	RecordList getRecordList(EntityRecord aParent, QuerySelection aQry);
}
