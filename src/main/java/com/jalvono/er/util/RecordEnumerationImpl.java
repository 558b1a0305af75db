package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordEnumeration;

import java.util.Iterator;

/**
 * An implementation of the RecordEnumeration interface.
 */
public class RecordEnumerationImpl implements RecordEnumeration
{
  //===========================================================================
  // RecordEnumerationImpl Methods
  //===========================================================================
  /**
   * Create a new Enumeration for a Collection.
   */
  public RecordEnumerationImpl(RecordCollection records)
  {
    // Wraps the collection's plain iterator. Order and concurrent-modification behaviour are those
    // of the underlying java.util collection.
    it = records.iterator();
  }

  //===========================================================================
  // RecordEnumeration Methods
  //===========================================================================
  /**
   * @return true is there are more Records.
   */
  public boolean hasMoreElements()
  {
    return it.hasNext();
  }

  /**
   * @return The next Record.
   */
  public Record nextElement()
  {
    // Past the end this throws NoSuchElementException from the underlying iterator, unlike
    // FilteredRecordIterator.next, which returns null.
    return it.next();
  }

  /**
   * @see RecordEnumeration#nextRecord
   */
  public Record nextRecord()
  {
    // Alias kept for the RecordEnumeration interface.
    return nextElement();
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
    return "$Id: RecordEnumerationImpl.java,v 34.3 2007/02/20 13:16:51 devuser Exp $";
  }
  //===========================================================================
  // Attributes
  //===========================================================================
  private Iterator<Record> it;
}
