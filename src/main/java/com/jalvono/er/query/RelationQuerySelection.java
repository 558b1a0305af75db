package com.jalvono.er.query;

import com.jalvono.er.EntityRecord;
import com.jalvono.er.RecordList;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationRecord;
import com.jalvono.share.util.StringList;

/**
 * Selects the records of a Relation that are related to one parent record, optionally matched on
 * keys. The parent is kept here because the base class has no notion of it.
 */
public class RelationQuerySelection extends RepositoryClassQuerySelection
{
  //===========================================================================
  // RelationQuerySelection Methods
  //===========================================================================
  /**
   * Create a new QuerySelection of all visible relation records of a class that are related to
   * the parent with the specified get key.
   */
  public RelationQuerySelection(RelationRecord record)
  {
    // Keys the selection on the record's own id attribute and id, under the record's relation and
    // parent.
    this(record.getRelation(), record.getParent(), record.getIdAttributeName(), record.getId());
  }

  /**
   * Create a new QuerySelection of all visible related records of this class related to the
   * specified parent.
   */
  public RelationQuerySelection(Relation relation, EntityRecord parent)
  {
    // The casts pick the String overload. A bare null would be ambiguous between the String and
    // StringList constructors.
    this(relation, parent, (String) null, (String) null);
  }

  /**
   * Create a new QuerySelection of all records of this class that are related to the
   * parent with the specified get key. The parent may be null.
   * 
   * @param relation
   *          The Repository Class from which the Records are selected
   * @param parent
   *          The parent to which the Records must be related or null
   * @param key
   *          The key name to which the records must match or null
   * @param value
   *          The key value to which the records must match or null
   */
  public RelationQuerySelection(Relation relation, EntityRecord parent, String key, String value)
  {
    super(relation, key, value);

    theParent = parent;
  }

  /**
   * Create a new QuerySelection of all records of this class that are related to the
   * specified records. The set of records may be null or empty.
   * 
   * @param relation
   *          The Relation from which the Records are selected
   * @param parent
   *          The parent to which the Records must be related or null
   * @param keys
   *          The key names to which the records must match or null
   * @param values
   *          The key values to which the records must match or null
   */
  public RelationQuerySelection(Relation relation, EntityRecord parent, StringList keys, StringList values)
  {
    super(relation, keys, values);

    theParent = parent;
  }

  /**
   * @return true if this QuerySelection selects no Records.
   */
  public boolean isEmpty()
  {
    // A selection without a parent counts as empty, even when the class and keys are set.
    return super.isEmpty() || theParent == null;
  }


  /**
   * @return The parent Record to which the Records must be related or null
   *         if none.
   */
  public EntityRecord getParent()
  {
    return theParent;
  }

  /**
   * @return The Relation from which the Records are selected.
   */
  public Relation getRelation()
  {
    // This cast holds because every constructor passes a Relation to super, and the base field is
    // private and set only in constructors.
    return (Relation) getRepositoryClass();
  }

  //===========================================================================
  // RCSObject Methods
  //===========================================================================
  /**
   * @return The file revision.
   */
  public String getRCSId()
  {
    return getClassRCSId();
  }

  /**
   * @return The class revision.
   */
  public static String getClassRCSId()
  {
    return "$Id: RelationQuerySelection.java,v 34.3 2007/02/05 09:53:34 devuser Exp $";
  }

  //===========================================================================
  // Selection Methods
  //===========================================================================
  public RecordList getRecordList()
  {
    // The parent is passed alongside this selection, so the Relation resolves records by both. A
    // null parent is passed through unchanged.
    return getRelation().getRecordList(getParent(), this);
  }

  /**
   * This override keeps the copy a RelationQuerySelection with the same relation and parent. The
   * inherited clone would drop the parent.
   */
  public RepositoryClassQuerySelection clone(StringList names, StringList values)
  {
    return new RelationQuerySelection(getRelation(), getParent(), names, values);
  }

  //===========================================================================
  // Attributes
  //===========================================================================
  private EntityRecord theParent;
}
