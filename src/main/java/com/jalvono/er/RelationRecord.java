package com.jalvono.er;

/**
 * The interface of a relation record. A {@code RelationRecord} holds the
 * information to describe the relation between {@link EntityRecord entity records}.<p>
 * {@link EntityRecord Entity records} can be related to other
 * entity records.<p>
 */
public interface RelationRecord extends Record
{
	/**
	 * Returns the {@link Relation relation class} of this record.<p>
	 */
	Relation getRelation();

	/**
	 * Returns the parent entity of this relation record.
	 * @undocumented
	 */
	EntityRecord getParent();

	/**
	 * Returns the child entity of this relation record.
	 * @undocumented
	 */
	EntityRecord getChild();

	/**
	 * Sets the parent entity of this relation record.
	 * @undocumented
	 */
	void setParent(EntityRecord aParent) throws RepositoryException;

	/**
	 * Sets the child entity of this relation record.
	 * @undocumented
	 */
	void setChild(EntityRecord aChild) throws RepositoryException;
}
