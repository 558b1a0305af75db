package com.jalvono.er.query;

import com.jalvono.er.RecordList;
import com.jalvono.er.RepositoryClass;
import com.jalvono.share.util.StringList;

/**
 * Selects the Records of one RepositoryClass, optionally restricted to matching keys and values.
 * Subclasses add further restrictions.
 */
public class RepositoryClassQuerySelection extends DefaultQuerySelection
{
  //===========================================================================
  // RepositoryClassQuerySelection Methods
  //===========================================================================
  /**
   * Create a new QuerySelection of all Records of this class.
   */
  public RepositoryClassQuerySelection(RepositoryClass repositoryClass)
  {
    // The casts pick the String overload. A bare null would be ambiguous with the StringList
    // constructor.
    this(repositoryClass, (String) null, (String) null);
  }

  /**
   * Create a new QuerySelection of all Records of this class that have the key with the specified value.
   * 
   * @param repositoryClass
   *          The Repository Class from which the Records are selected
   * @param name
   *          The key name to which the Records must match or null
   * @param value
   *          The key value to which the Records must match or null
   */
  public RepositoryClassQuerySelection(RepositoryClass repositoryClass, String name, String value)
  {
    super(name, value);

    theRepositoryClass = repositoryClass;
  }

  /**
   * Create a new QuerySelection of all Records of this class that have any of the specified keys and values.
   * 
   * @param repositoryClass
   *          The Repository Class from which the Records are selected
   * @param names
   *          The key names to which the Records must match or null
   * @param values
   *          The key values to which the Records must match or null
   */
  public RepositoryClassQuerySelection(RepositoryClass repositoryClass, StringList names, StringList values)
  {
    super(names, values);

    theRepositoryClass = repositoryClass;
  }

  /**
   * @return true if this QuerySelection selects no Records.
   */
  public boolean isEmpty()
  {
    // A null class makes the selection empty, whatever keys were given.
    return theRepositoryClass == null || super.isEmpty();
  }

  /**
   * @return The Repository Class from which the Records are selected.
   */
  public RepositoryClass getRepositoryClass()
  {
    return theRepositoryClass;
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
    return "$Id: RepositoryClassQuerySelection.java,v 34.4 2007/02/20 14:16:22 devuser Exp $";
  }

  //===========================================================================
  // Selection Methods
  //===========================================================================
  public RecordList getRecordList()
  {
    // Requires a non-null class; a selection built with null throws NullPointerException here.
    // Check isEmpty first.
    return getRepositoryClass().getRecordList(this);
  }

  /**
   * Count the number of selected records.
   * 
   * @return The count.
   */
  public int countRecords()
  {
    // Same precondition as getRecordList: the class must be non-null.
    return getRepositoryClass().countRecords(this);
  }

  /**
   * Only the keys are replaced; the class is kept. Subclasses override this so the copy keeps
   * their own state, as RelationQuerySelection does with its parent.
   */
  public RepositoryClassQuerySelection clone(StringList names, StringList values)
  {
    return new RepositoryClassQuerySelection(getRepositoryClass(), names, values);
  }

  //===========================================================================
  // Attributes
  //===========================================================================
  private RepositoryClass theRepositoryClass;
}
