package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RecordMap;
import com.jalvono.er.SortedRecordMap;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * An implementation of the SortedRecordMap interface based on TreeMap.
 */
public class RecordTreeMap<K> extends TreeMap<K, Record> implements SortedRecordMap<K>
{
  //===========================================================================
  // RecordTreeMap Methods
  //===========================================================================
  /**
   * Create an empty RecordTreeMap ordered by the natural ordering of its keys.
   */
  public RecordTreeMap()
  {
    // Keys must be mutually Comparable, or put throws ClassCastException.
    super();
  }

  /**
   * Create an empty RecordTreeMap ordered by the specified Comparator.
   */
  public RecordTreeMap(Comparator<K> comparator)
  {
    super(comparator);
  }

  /*
   * Create a RecordTreeMap with the same mappings as the specified Map.
   */
  public RecordTreeMap(RecordMap<K> map)
  {
    // The overload is chosen by static type, so an argument declared as RecordMap takes this
    // constructor even if the object is also sorted.
    super(map);
  }

  /*
   * Create a RecordTreeMap with the same mappings and ordering as the specified sorted Map.
   */
  public RecordTreeMap(SortedRecordMap<K> map)
  {
    super(map);
  }

  /** @return The first key in the Map, as a Record. */
  public Record firstRecord()
  {
    // The cast holds only when keys are Records, otherwise ClassCastException. An empty map throws
    // NoSuchElementException.
    return (Record) firstKey();
  }

  /** @return The last key in the Map, as a Record. */
  public Record lastRecord()
  {
    // Same preconditions as firstRecord.
    return (Record) lastKey();
  }

  /** @return true if this Record is a key or a value of the map. */
  public boolean contains(Record rec)
  {
    // containsKey throws ClassCastException for a record not comparable with the keys.
    // containsValue is a linear scan.
    return containsKey(rec) || containsValue(rec);
  }

  /** @return The Record mapped to the specified key. */
  public Record getRecord(Object key)
  {
    return super.get(key);
  }

  /** Associates the specified Record with the specified key in this map (optional operation). */
  public Record putRecord(K key, Record rec)
  {
    // Null is returned both when there was no mapping and when the previous value was null.
    return super.put(key, rec);
  }

  /** Removes the mapping for this key from this map if present (optional operation). */
  public Record removeRecord(Object key)
  {
    return super.remove(key);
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
    return "$Id: RecordTreeMap.java,v 34.4 2007/02/20 13:16:51 devuser Exp $";
  }
}
