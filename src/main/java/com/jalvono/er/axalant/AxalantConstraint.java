/*
 * Maps a repository constraint onto a relation between an owner entity's master (the parent) and a
 * child entity built from the constraint's meta data. A two-stage init first checks that the meta
 * object is a MetaConstraint, then registers the map id and record classes, wires up parent and
 * child, and builds a meta mask when neither entity is a null class. Reads, selects and record
 * creation are forwarded to the child entity. Creating relation records in any other way, and
 * deleting them, always throws RepositoryException.
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciResultSet;
import com.jalvono.er.Actor;
import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.MapException;
import com.jalvono.er.Record;
import com.jalvono.er.RecordList;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.util.RecordVector;
import com.jalvono.er.util.RepositoryClassFilter;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

/**
* Axalant Constraint Management.
*/
public class AxalantConstraint extends AxalantRelation
{
  /**
   * Throws RepositoryException unless oMeta is a MetaConstraint. The MetaConstraint class is
   * cached on first use.
   */
  public void init (AxalantRepository r, Entity owner, MetaRelation oMeta) throws MapException, RepositoryException
  {
    Class metaConstraintClass = metaConstraintClassCache;

    if (metaConstraintClass == null)
    {
      metaConstraintClass = new MetaConstraint[0].getClass().getComponentType();
      metaConstraintClassCache = metaConstraintClass;
    }

    if (!metaConstraintClass.isInstance(oMeta))
    {
      throw new RepositoryException("AxalantConstraint needs a MetaConstraint object");
    }
    init (r, owner, (MetaConstraint)oMeta);
  }

  public void init (AxalantRepository oRepository, Entity oParent, MetaConstraint meta) throws MapException, RepositoryException
  {
    // Registers under the id from getMapId. For example, a constraint named "Parts" maps as
    // "Constraint.Parts".
    this.init(oRepository, getMapId(meta));
    Class entityRecordClass = entityRecordClassCache;

    if (entityRecordClass == null)
    {
      entityRecordClass = new AxalantEntityRecord[0].getClass().getComponentType();
      entityRecordClassCache = entityRecordClass;
    }

    // both record classes are set to AxalantEntityRecord
    Class recordClass = entityRecordClassCache;

    if (recordClass == null)
    {
      recordClass = new AxalantEntityRecord[0].getClass().getComponentType();
      entityRecordClassCache = recordClass;
    }

    // Passes AxalantEntityRecord as both record implementation classes.
    setRecordImpl(entityRecordClass, recordClass);


    // The owner must be an AxalantEntity, and its master is used as the parent instead of the
    // owner itself.
    AxalantEntity parent = ((AxalantEntity) oParent).getMaster();
    AxalantEntity child = oRepository.createAxalantEntity(meta.getChild(), meta.getMask());
    setMetaRelation(meta);
    setParentEntity(parent);
    setChildEntity(child);

    trcMsg("Reading constraint " + getName());
    trcMsg("   Parent = " + parent);
    trcMsg("   Child  = " + child);

    // The meta mask is created only when neither parent nor child is a null class. In both null
    // cases the constraint is left without a mask, and only a trace message is written.
    if (parent.isNullClass())
    {
      trcMsg("Detected null parent for constraint " + getName());
    }
    else if (child.isNullClass())
    {
      trcMsg("Detected null child for constraint " + getName());
    }
    else
    {
      // Converts the constraint's type enum into a mask type and passes it along with the parent
      // and child entity names and the view.
      MetaMask mask = oRepository.createMetaMask(meta.getMask(), getMaskTypeEnum(meta.getTypeEnum()), parent.getName(), child.getName(), meta.getView());
      setMetaMask(mask);
    }
  }

  public MetaConstraint getMetaConstraint ()
  {
    return (MetaConstraint)getMetaRelation();
  }

  /**
   * Runs the list through a RepositoryClassFilter built from the child entity and casts the
   * filtered result back to RecordList.
   */
  public RecordList getChildRecordList (RecordList list) throws RepositoryException
  {
    // only return records matching the child entity of this constraint
    return (RecordList)(new RepositoryClassFilter(getChildEntity())).filter(list);
  }

  static String getMapId (MetaConstraint meta)
  {
    return "Constraint." + meta.getName();
  }

  /**
   * Forwards to the child entity, so the USX runs with the child's settings rather than the
   * relation's.
   */
  protected int callNoselectUsx (UsxContext context, String sName, UsxParam oUsxPar) throws CallException, CallableException
  {
    return ((AxalantEntity) getChildEntity()).callNoselectUsx(context, sName, oUsxPar);
  }

  protected int callSelectUsx (UsxContext context, String sName, UsxParam usxPar) throws CallException, CallableException
  {
    return ((AxalantEntity) getChildEntity()).callSelectUsx(context, sName, usxPar);
  }

  EciResultSet writeToServer (AxalantRelationRecord record, boolean checkReservation) throws RepositoryException, ConnectionException, CallException
  {
    return super.writeToServer(record, checkReservation);
  }

  /**
   * Delegates to the child entity, so the record is a plain entity record of the child and not a
   * relation record.
   */
  public Record createRecord (Actor owner) throws RepositoryException
  {
    // To create a child record use the ChildEntity itself
    return getChildEntity().createEntityRecord(owner);
  }

  /**
   * The parent argument is ignored. With no child this behaves like createRecord(owner), and any
   * non-null child leads to a RepositoryException.
   */
  public Record createRecord (Actor owner, EntityRecord parent, EntityRecord child) throws RepositoryException
  {
    if (child == null)
    {
      return createRecord(owner);
    }
    throw new RepositoryException("Cannot create a constraint record");
  }

  Record createRecord (EntityRecord parent, StringList values) throws RepositoryException
  {
    throw new RepositoryException("Cannot create a constraint record");
  }

  void deleteFromServer (AxalantRelationRecord record, boolean checkReservation, boolean useTrashcan) throws RepositoryException
  {
    throw new RepositoryException("Cannot delete a constraint record");
  }

  /**
   * The parent argument is not used. Each row becomes an entity record of the child entity. A row
   * that fails with RepositoryException is logged and skipped, so the returned list can hold fewer
   * than count records.
   */
  protected RecordList createRecords (EntityRecord parent, EciResultSet resultSet)
  {
    int count = resultSet.size();
    RecordVector v = new RecordVector();
    v.ensureCapacity(count);
    for (int i = 0; i < count; i++)
    {
      EciResultSet rowSet = resultSet.getRowAsSet(i);
      try
      {
        // do NOT use parent to create a record
        v.add(getAxalantRepository().createEntityRecord(getChildEntity(), rowSet));
      }
      catch (RepositoryException e) // catch all repository exceptions and continue
      {
        errMsg("Could not create record for list[" + rowSet + "]: " + e);
        Trace.printStackTrace(this, e);
      }
    }
    return v;
  }
  /**
   * Both caches start as null and are filled by the init methods.
   */
  static Class metaConstraintClassCache;
  static Class entityRecordClassCache;

  public String getRCSId () { return getClassRCSId(); }
  public static String getClassRCSId () { return "$Id: AxalantConstraint.java,v 34.6 2007/02/22 17:43:43 dev Exp $"; }

}
