package com.jalvono.er.query;

import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.RecordList;
import com.jalvono.share.util.StringList;

/**
 * Selection over an entity. The entity is kept as the superclass's repository class.
 */
public class EntityQuerySelection extends RepositoryClassQuerySelection {

  /**
   * Create an empty entity query selection for the specified entity.
   * @param entity entity for empty query selection
   */
  public EntityQuerySelection(Entity entity) {
    // Null name and value give an empty selection.
    this(entity, (String) null, (String) null);
  }

  public EntityQuerySelection(EntityRecord record) {
    // Selects the single record whose id attribute equals its id. The record must be non-null.
    this(record.getEntity(), record.getIdAttributeName(), record.getId());
  }

  /**
   * Create a query selection for the specified entity with a single
   * attribute name equal to the attribute value.
   * @param entity entity to get records from
   * @param name attribute name
   * @param value attribute value
   */
  public EntityQuerySelection(Entity entity, String name, String value) {
    super(entity, name, value);
  }

  /**
   * Create a default query selection for the specified entity with an "and" of
   * attributes names with attributes values.
   * @param entity entity to get records from
   * @param names attributes names
   * @param values attributes values
   */
  public EntityQuerySelection(Entity entity, StringList names,
                              StringList values) {
    super(entity, names, values);
  }

  /**
   * Get entity corresponding to this query selection.
   * @return query selection entity
   */
  public Entity getEntity() {
    return (Entity) getRepositoryClass();
  }

  public RecordList getRecordList() {
    // The entity evaluates this selection directly.
    return getEntity().getRecordList(this);
  }

  public RepositoryClassQuerySelection clone(StringList names,
                                             StringList values) {
    return new EntityQuerySelection(getEntity(), names, values);
  }

  /**
   * Clone query selection with different entity.
   * @param entity entity for the new query selection
   * @return different EntityQuerySelection
   */
  public EntityQuerySelection clone(Entity entity) {
    // Keeps this selection's names and values. Only the entity changes.
    return new EntityQuerySelection(entity, getNames(), getValues());
  }

  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: EntityQuerySelection.java,v 34.4 2007/02/20 14:16:22 jdoe Exp $";
  }
}
