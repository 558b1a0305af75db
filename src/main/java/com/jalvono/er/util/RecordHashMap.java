package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RecordMap;

import java.util.HashMap;

/**
 * An implementation of the RecordMap interface based on HashMap.
 */
public class RecordHashMap<K> extends HashMap<K, Record> implements RecordMap<K>
{
  //===========================================================================
  // RecordHashMap Methods
  //===========================================================================
  /**
   * Create an empty HashMap with the default initial capacity (16) and the default load factor (0.75).
   */
  public RecordHashMap()
  {
    super();
  }

  /**
   * Create an empty HashMap with the specified initial capacity and the default load factor (0.75).
   * 
   * @throws IllegalArgumentException
   *           initialCapacity is negative
   */
  public RecordHashMap(int initialCapacity) throws IllegalArgumentException
  {
    super(initialCapacity);
  }

  /**
   * Create an empty HashMap with the specified initial capacity and load factor.
   * 
   * @throws IllegalArgumentException
   *           initialCapacity is negative or loadFactor is nonpositive
   */
  public RecordHashMap(int initialCapacity, int loadFactor) throws IllegalArgumentException
  {
    // An int load factor widens to float, so fractional factors such as 0.75 cannot be passed
    // here.
    super(initialCapacity, loadFactor);
  }

  /*
   * Create a HashMap with the same mappings as the specified Map. The HashMap is created with default load
   * factor (0.75) and an initial capacity sufficient to hold the mappings in the specified Map.
   */
  public RecordHashMap(RecordMap<K> map)
  {
    super(map);
  }

  /**
   * @return true if this Record is a key or a value of the map.
   */
  public boolean contains(Record rec)
  {
    // containsValue scans every entry, so this is linear in the map size. The key test depends on
    // Record's equals and hashCode.
    return containsKey(rec) || containsValue(rec);
  }

  /**
   * @return The Record mapped to the specified key.
   */
  public Record getRecord(Object key)
  {
    return super.get(key);
  }

  /**
   * Associates the specified Record with the specified key in this map (optional operation).
   * 
   * @param key
   *          The key to which the Record is mapped.
   * @param rec
   *          The Record.
   * @return The previously mapped value.
   */
  public Record putRecord(K key, Record rec)
  {
    // Null is returned both when there was no mapping and when the previous value was null.
    return super.put(key, rec);
  }

  /**
   * Removes the mapping for this key from this map if present (optional operation).
   */
  public Record removeRecord(Object key)
  {
    // Returns null when the key was absent.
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
    return "$Id: RecordHashMap.java,v 34.3 2007/02/05 09:53:35 devuser Exp $";
  }
}
