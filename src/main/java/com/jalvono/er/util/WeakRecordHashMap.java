/*
 * Adapts WeakValueHashMap to RecordMap by casting its untyped results to Record; the
 * single-argument put and remove both key on rec.getId(), so they pair with
 * getRecord(rec.getId()).
 */
package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RecordMap;
import com.jalvono.share.util.WeakValueHashMap;

public class WeakRecordHashMap
  extends WeakValueHashMap
  implements RecordMap
{
  public WeakRecordHashMap()
  {
    super();
  }
  
  public WeakRecordHashMap( int initialCapacity )
    throws IllegalArgumentException
  {
    super( initialCapacity );
  }
  
  public WeakRecordHashMap( int initialCapacity, int loadFactor )
    throws IllegalArgumentException
  {
    super( initialCapacity, loadFactor );
  }
  

/*************************
 * RecordMap methods *
 *************************/
  
  public boolean contains( Record rec )
  {
    // Checks the record as a key and as a value, so a record stored under its id is still found.
    return ( containsKey( rec )
        || containsValue( rec ) );
  }
  
  public Record getRecord( Object key )
  {
    return ( Record ) super.get( key );
  }
  
  public Record putRecord( Object key, Record rec )
  {
    return ( Record ) super.put( key, rec );
  }
  
  public Record putRecord( Record rec )
  {
    return putRecord( rec.getId(), rec );
  }
  
  public Record removeRecord( Object key )
  {
    return ( Record ) super.remove( key );
  }
  
  public Record removeRecord( Record rec )
  {
    // Removes by id, so whatever entry sits under that id goes, even a different record.
    return ( Record ) super.remove( rec.getId() );
  }

  public String getRCSId()
  {
    return WeakRecordHashMap.getClassRCSId();
  }

  public static String getClassRCSId()
  {
    return "$Id: WeakRecordHashMap.java,v 34.4 2007/02/20 13:16:51 devuser Exp $";
  }
}
