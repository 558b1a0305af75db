package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordIterator;

import java.util.Iterator;

/**
 * The default implementation of the RecordIterator interface.
 */
public class RecordIteratorImpl implements RecordIterator
{
  //===========================================================================
  // RecordIteratorImpl Methods
  //===========================================================================
  /**
   * Create a new Iterator for a Collection.
   */
  public RecordIteratorImpl(RecordCollection records)
  {
    // Iterates the collection's plain iterator, in its order.
    this(records.iterator());
  }

  /**
   * Create a new Iterator from another Iterator.
   */
  public RecordIteratorImpl(Iterator<Record> anIterator)
  {
    // FilteredRecordIterator reads its source through hasNext and next here, so changing them
    // changes filtering too.
    it = anIterator;
  }

  //===========================================================================
  // RecordIterator Methods
  //===========================================================================
  /**
   * @return true is there are more Records.
   */
  public boolean hasNext()
  {
    return it.hasNext();
  }

  /**
   * @return The next Record.
   */
  public Record next()
  {
    // Exhaustion behaviour is the wrapped iterator's; java.util collections throw
    // NoSuchElementException.
    return it.next();
  }

  /**
   * @return The next Record
   * @see RecordIterator#nextRecord
   */
  public Record nextRecord()
  {
    return next();
  }

  /**
   * Remove the last Record returned by next.
   */
  public void remove()
  {
    // Removes from the underlying collection. IllegalStateException or
    // UnsupportedOperationException from the wrapped iterator propagates.
    it.remove();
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
    return "$Id: RecordIteratorImpl.java,v 34.4 2007/02/20 13:16:51 devuser Exp $";
  }

  //===========================================================================
  // Attributes
  //===========================================================================
  private Iterator<Record> it;
}
