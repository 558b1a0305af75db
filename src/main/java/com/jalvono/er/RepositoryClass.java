package com.jalvono.er;

import com.jalvono.share.util.StringIterator;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * Meta information about the records of a data universe or
 * the relation between entities in a data universe.<p>
 * The method {@link #createRecord()} creates a new {@link Record} for
 * a repository class. The class
 * maintains meta information about the attributes of its records.<p>
 */
public abstract interface RepositoryClass extends Mappable
{
	/**
	 * These strings are property names for addPropertyChangeListener(String, listener). Listeners
	 * registered with one of these names hear only that kind of change.
	 */
	String PROP_CLASS_REMOVED = "ClassRemoved";
	String PROP_CLASS_MODIFIED = "ClassModified";
	/**
	 * The Obj names cover records of the class and the Class names cover the class itself.
	 * Changing a string silently disconnects listeners that used the old literal.
	 */
	String PROP_OBJ_ADDED = "ObjectAdded";
	String PROP_OBJ_REMOVED = "ObjectRemoved";
	String PROP_OBJ_MODIFIED = "ObjectModified";

	/**
	 * The repository the class is contained in.
	 */
	Repository getRepository();

	/**
	 * Create a new {@link Record} for this {@link RepositoryClass}.
	 *
	 * @return a new {@link Record}.
	 */
	Record createRecord();


	/**
	 * Create a new {@link Record} for this {@link RepositoryClass} on behalf
	 * of an actor.
	 *
	 * @param actor the actor about to create the new record.
	 * @return a new {@link Record}.
	 */
	Record createRecord(Actor actor);


	/**
	 * Returns true if this class has an attribute named aName.
	 * @param aName the name of an {@link MetaAttribute attribute}.
	 */
	boolean hasAttribute(String aName);

	/**
	 * The {@link MetaAttribute attribute} of this {@link RepositoryClass}
	 * named aName.
	 * @param aName the name of an {@link MetaAttribute attribute}.
	 * @@undocumented
	 */
	MetaAttribute getAttribute(String aName);

	/**
	 * Returns true if this class has a key attribute named aName.
	 * @@undocumented
	 */
	boolean hasKeyAttribute(String aName);

	/**
	 * The key attribute of this {@link RepositoryClass}
	 * named aName.
	 * @@undocumented
	 */
	MetaAttribute getKeyAttribute(String aName);

	/**
	 * Returns true if this class has a system attribute named aName.
	 * @@undocumented
	 */
	boolean hasSysAttribute(String aName);

	/**
	 * The system attribute of this {@link RepositoryClass}
	 * named aName.
	 * @@undocumented
	 */
	MetaAttribute getSysAttribute(String aName);

	/**
	 * The number of {@link MetaAttribute attributes} of this
	 * {@link RepositoryClass}.
	 */
	int getAttributeNum();

	/**
	 * Returns an iterator over the list of {@link MetaAttribute}s of this
	 * {@link RepositoryClass}.
	 * @@undocumented
	 */
	Iterator<? extends MetaAttribute> getAttributes();

	/**
	 * Returns an iterator over the list of key attributes of this
	 * {@link RepositoryClass}.
	 */
	Iterator<? extends MetaAttribute> getKeyAttributes();

	/**
	 * Returns an iterator over the list of system attributes of this
	 * {@link RepositoryClass}.
	 */
	Iterator<? extends MetaAttribute> getSysAttributes();

	/**
	 * Returns an iterator over the list of names of {@link MetaAttribute}s of
	 * this {@link RepositoryClass}.
	 */
	StringIterator getAttributeNames();

	/**
	 * Returns an iterator over the list of names of key attributes of this
	 * {@link RepositoryClass}.
	 */
	StringIterator getKeyAttributeNames();

	/**
	 * Returns an iterator over the list of names of system attributes of this
	 * {@link RepositoryClass}.
	 */
	StringIterator getSysAttributeNames();

	/**
	 * The name of this {@link RepositoryClass}.
	 */
	String getName();

	/**
	 * The SQL table name for records of this class.<p>
	 */
	String getTableName();

	/**
	 * The id attribute of this class.<p>
	 */
	MetaAttribute getIdAttribute();

	/**
	 * The blob or chunk attribute. This attribute is used to identify a
	 * blob or a chunk of data for the record.
	 * @undocumented
	 */
	MetaAttribute getBlobAttribute();

	/**
	 * The name of the id attribute of this class.<p>
	 */
	String getIdAttributeName();

	/**
	 * The name of the "icon" to be associated with
	 * this class.
	 * @@undocumented
	 */
	String getIconName();

	/**
	 * Returns a {@link RecordList} with the {@link Record}s of this
	 * {@link RepositoryClass} that match aQry.<p>
	 * @param aQry the selection used to filter out the objects processed.
	 * @throws RepositoryException if the records could not be retrieved.
	 */
	RecordList getRecordList(QuerySelection aQry) throws RepositoryException;

	/**
	 * Computes a {@link RecordList} from aRecords filtered for this
	 * {@link RepositoryClass}.<p>
	 * If a database query is needed, method
	 * {@link RepositoryClass#getRecordList(QuerySelection)} can be used.<p>
	 */
	RecordList filter(RecordCollection aRecords);

	/**
	 * Compute the number of records in this {@link RepositoryClass} that match aQry.<p>
	 * @param aQry the selection
	 * @return number of matching records
	 */
	int countRecords(QuerySelection aQry);


	/**
	 * Returns a new {@link QuerySelection} for this {@link RepositoryClass}
	 * initialized with the {@link Record}s of aRecordCollection.<p>
	 */
	QuerySelection createQuerySelection(RecordCollection aRecordCollection);

	/**
	 * @param aListener
	 */
	void addPropertyChangeListener(PropertyChangeListener aListener);

	/**
	 * @param aName
	 * @param aListener
	 */
	void addPropertyChangeListener(String aName, PropertyChangeListener aListener);

	/**
	 * @param aListener
	 */
	void removePropertyChangeListener(PropertyChangeListener aListener);

	/**
	 * @param aName
	 * @param aListener
	 */
	void removePropertyChangeListener(String aName, PropertyChangeListener aListener);

}
