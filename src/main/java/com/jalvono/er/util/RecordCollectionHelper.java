package com.jalvono.er.util;

import com.jalvono.er.Actor;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.LockException;
import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.er.RelationRecord;
import com.jalvono.er.RepositoryClass;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.query.EntityQuerySelection;
import com.jalvono.er.query.RelationQuerySelection;
import com.jalvono.share.trace.Trace;

/**
 * A Helper class for implementers of the RecordCollection interfaces.
 */
public final class RecordCollectionHelper
{
  //===========================================================================
  // RecordCollectionHelper Methods
  //===========================================================================
  /**
   * Create a new Query Selection to retrieve the RecordList that would create
   * the specified value.
   * 
   * @param list
   *          A Record
   * @return The new QuerySelection.
   */
  public static QuerySelection createQuerySelection(Record list)
  {
    QuerySelection result = null;
    // The first branch resolves to EntityRecord.class and caches it in a static field. Concurrent
    // first calls only repeat the lookup and store the same Class.
    Class c = entityRecordClass;

    if (c == null)
    {
      c = new EntityRecord[0].getClass().getComponentType();
      entityRecordClass = c;
    }
    // A record that is an instance of both types gets an entity selection, because this test comes
    // first.
    if (c.isInstance(list))
      result = createQuerySelection((EntityRecord) list);
    else
    {
      c = relationRecordClass;
      if (c == null)
      {
        // Resolves to RelationRecord.class and is cached like the entity class.
        c = new RelationRecord[0].getClass().getComponentType();
        relationRecordClass = c;
      }
      if (c.isInstance(list))
        result = createQuerySelection((RelationRecord) list);
    }
    // Null for a null record, since isInstance(null) is false, and for any other record type.
    return result;
  }

  /**
   * Create a new Query Selection to retrieve the EntityList that would create the specified value.
   * 
   * @param list
   *          An EntityRecord
   * @return The new QuerySelection.
   */
  public static QuerySelection createQuerySelection(EntityRecord list)
  {
    // Local records and null get no selection.
    return list != null && !list.isLocal() ? new EntityQuerySelection(list) : null;
  }

  /**
   * Create a new Query Selection to retrieve the RelationList that would create the specified value.
   * 
   * @param list
   *          A RelationRecord
   * @return The new QuerySelection.
   */
  public static QuerySelection createQuerySelection(RelationRecord list)
  {
    // Local records and null get no selection. Otherwise the selection is keyed on the record's
    // relation, parent, id attribute and id.
    return list != null && !list.isLocal() ? new RelationQuerySelection(list) : null;
  }

  /**
   * Lock this value.
   * 
   * @param actor
   *          The requesting Actor to whom the return values are locked.
   * @return The values that were locked.
   * @throws UnsupportedOperationException
   *           Always; not yet implemented.
   */
  public static RecordCollection lock(Actor actor, RecordCollection c) throws UnsupportedOperationException
  {
    // This method and the four below it trace entry and then always throw; no matching leave trace
    // is written.
    enter(c, "lock", "actor=" + actor);
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * Unlock this value after last write. Any unlocked values in the value will be unchanged.
   * 
   * @param actor
   *          The requesting Actor to whom the return values are locked.
   * @return The values that were unlocked.
   * @throws UnsupportedOperationException
   *           Always; not yet implemented.
   */
  public static boolean unlock(Actor actor, RecordCollection c) throws UnsupportedOperationException
  {
    enter(c, "unlock", "actor=" + actor);
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * Refresh this value.
   * 
   * @param actor
   *          The requesting Actor to whom the return values are locked.
   * @throws LockException
   *           The values must be locked by the Actor.
   * @throws UnsupportedOperationException
   *           Always; not yet implemented.
   */
  public static void refresh(Actor actor, RecordCollection c) throws LockException, UnsupportedOperationException
  {
    enter(c, "refresh", "owner=" + actor);
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * Write this value.
   * 
   * @param actor
   *          The requesting Actor to whom the return values are locked.
   * @throws LockException
   *           The values must be locked by the Actor.
   * @throws UnsupportedOperationException
   *           Always; not yet implemented.
   */
  public static void write(Actor actor, RecordCollection c) throws LockException, UnsupportedOperationException
  {
    enter(c, "write", "owner=" + actor);
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * Delete this value.
   * 
   * @throws LockException
   *           The values must be locked by the Actor.
   * @throws UnsupportedOperationException
   *           Always; not yet implemented.
   */
  public static void delete(RecordCollection c) throws LockException, UnsupportedOperationException
  {
    enter(c, "delete", "");
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * Create a new QuerySelection whose result is equal to the specified records collection. The
   * QuerySelection is created by the RepositoryClass of the first Record. If the list is empty, null
   * is returned.
   * <p>
   * This operation is NOT safe in that the resulting QuerySelection may not reflect record changes,
   * deletions, or new records that would be returned by a subsequent reselection from the server.
   * 
   * @param records
   *          The Records on which the QuerySelection is based.
   * @return A QuerySelection that retrieves an equivalent set of records.
   * @throws RepositoryException
   *           Communications error in creating the new QuerySelection.
   */
  public static QuerySelection createQuerySelection(RecordList records) throws RepositoryException
  {
    // records must be non-null. It is also used as the trace owner.
    enter(records, "createQuerySelection", "records=" + records);

    QuerySelection result = null;

    // An empty list gives null without consulting any class.
    if (!records.isEmpty())
    {
      // The class is taken from the first record only; the rest are not checked. isHomogeneous can
      // test that.
      RepositoryClass clazz = records.get(0).getRepositoryClass();
      result = clazz.createQuerySelection(records);
    }
    leave(records, "createQuerySelection", "query=" + result);
    return result;
  }

  /**
   * Create a new QuerySelection that which will return a superset of the collection of records.
   * 
   * @param clazz
   *          All of the Records must be of this class
   * @param records
   *          The values to which the QuerySelection must generalize
   * @return The QuerySelection, or null if records is empty.
   */
  public static QuerySelection createQuerySelection(RepositoryClass clazz, RecordList records)
  {
    enter(records, "createQuerySelection", "class=" + clazz + ", records=" + records);

    QuerySelection result = null;

    // clazz is dereferenced only when records is non-empty, so it may be null for an empty list.
    if (!records.isEmpty())
      result = clazz.createQuerySelection(records);
    leave(records, "createQuerySelection", "query=" + result);
    return result;
  }

  /**
   * @param records
   *          The Records to be checked.
   * @return true if all Records belong to the same RepositoryClass; true for an empty collection.
   */
  public static boolean isHomogeneous(RecordCollection records)
  {
    // An empty collection counts as homogeneous.
    boolean result = true;

    RecordIterator it = records.records();
    if (it.hasNext())
    {
      // The first record is compared again in the overload's fresh iteration, which always
      // matches.
      result = isHomogeneous(records, it.next().getRepositoryClass());
    }
    return result;
  }

  public static boolean isHomogeneous(RecordCollection records, RepositoryClass clazz)
  {
    boolean result = true;
    RecordIterator it = records.records();
    // Classes are compared by identity, and the loop stops at the first mismatch.
    while (result && it.hasNext())
      result = clazz == it.next().getRepositoryClass();
    return result;
  }

  //===========================================================================
  // Trace Methods
  //===========================================================================
  protected static void errMsg(Object c, String sMsg)
  {
    // These are static, so the trace owner is passed explicitly instead of this.
    Trace.errMsg(c, sMsg);
  }

  protected static void dbgMsg(Object c, String sMsg)
  {
    Trace.dbgMsg(c, sMsg);
  }

  protected static void trcMsg(Object c, String sMsg)
  {
    Trace.trcMsg(c, sMsg);
  }

  protected static void enter(Object c, String sMethod, String sParams)
  {
    Trace.enter(c, sMethod, sParams);
  }

  protected static void leave(Object c, String sMethod, String sMsg)
  {
    Trace.leave(c, sMethod, sMsg);
  }

  protected static void leave(Object c, String sMethod, Exception exception)
  {
    Trace.leave(c, sMethod, exception);
  }

  //===========================================================================
  // Constructors and Attributes
  //===========================================================================
  private RecordCollectionHelper()
  {
  }

  /**
   * Package-private caches filled on first use by createQuerySelection(Record).
   */
  static Class entityRecordClass;

  static Class relationRecordClass;
}
