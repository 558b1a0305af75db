package com.jalvono.er.query;

import com.jalvono.er.EntityRecord;
import com.jalvono.er.QueryException;
import com.jalvono.share.util.StringList;

/**
 * Entity selection restricted to the children of a parent record. The entity must have a structure
 * relation.
 */
public class EntityStructureQuerySelection extends EntityQuerySelection {

  private EntityRecord theParent;

  /**
   * Create an empty child query selection linked to the specified parent.
   * @param parent parent record for child query selection
   */
  public EntityStructureQuerySelection(EntityRecord parent) {
    this(parent, (String) null, (String) null);
  }

  /**
   * Create a child query selection for the parent record and a simple search
   * on the attribute name that equals the attribute value. If name and value
   * are null then the query selection is empty.
   * @param parent parent record
   * @param name attribute search name
   * @param value attribute search value
   */
  public EntityStructureQuerySelection(EntityRecord parent, String name,
                                       String value) {
    // The parent must be non-null, because its entity is read here.
    super(parent.getEntity(), name, value);
    // Must follow super(), since setParent reads the entity the superclass stored.
    setParent(parent);
  }

  /**
   * Create a child query selection for the parent record and a list of
   * attribute name that equals the corresponding attribute value.
   * @param parent parent record
   * @param names attributes search names
   * @param values attributes search values
   */
  public EntityStructureQuerySelection(EntityRecord parent,
                                       StringList names, StringList values) {
    super(parent.getEntity(), names, values);
    setParent(parent);
  }
  public boolean isEmpty() {
    // Empty when there is no parent or there are no criteria.
    return(theParent == null) || super.isEmpty();
  }

  public EntityRecord getParent() {
    return(theParent);
  }

  protected final void setParent(EntityRecord parent)
      throws QueryException {
    // The parent is stored before the check, so a failing check still leaves it set.
    theParent = parent;
    if (!getEntity().hasStructureRelation()) {
      throw new QueryException("Entity " + getEntity().getName()
            + " has no structure relation");
    }
  }
  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: EntityStructureQuerySelection.java,v 34.4 2007/07/10 17:54:51 jdoe Exp $";
  }

}
