package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordFilter;
import com.jalvono.er.RecordIterator;

/**
 * An implementation of the RecordIterator interface filters the results of
 * another iterator in on-the-fly manner.
 */
public class FilteredRecordIterator extends RecordIteratorImpl
{
  //===========================================================================
  // FilteredRecordIterator Methods
  //===========================================================================
  /**
   * Create a new RecordIterator for a RecordCollection that passes the specified Filter.
   * @param records The Collection to be filtered.
   * @param filter The Filter to be invoked.
   */
  public FilteredRecordIterator(RecordCollection records, RecordFilter filter)
  {
    // Filters the collection's own iterator, so iteration order is the collection's.
    this(records.records(), filter);
  }

  /**
   * Create a new RecordIterator from another filtered according to the specified Filter.
   * @param records The Iterator to be filtered.
   * @param filter The Filter to be invoked.
   */
  public FilteredRecordIterator(RecordIterator records, RecordFilter filter)
  {
    // The source iterator lives in the superclass. fetch reads raw records through super.hasNext
    // and super.next.
    super(records);
    theFilter = filter;    
  }
  
  //===========================================================================
  // RecordIterator Methods
  //===========================================================================
  /**
   * @return true if there is a Record.
   */
  public boolean hasNext()
  {
    // May consume source records while looking ahead for the next accepted one, which is buffered
    // in theRecord.
    return getCurrentRecord() != null;
  }

  /**
   * @return the next Record, or null if no Records are remaining.
   */
  public Record next()
  {
    // Returns null once exhausted rather than throwing NoSuchElementException.
    Record result = getCurrentRecord();
    
    // Looks ahead immediately, so the record being returned is never handed out twice.
    fetch();
    return result;
  }

  /**
   * Remove the current Record.
   * @throws UnsupportedOperationException: Always.
   */
  public void remove()
  {
    // The source iterator has already moved past the returned record while looking ahead, so its
    // remove would act on a different record.
    throw new UnsupportedOperationException("remove not supported");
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
    return "$Id: FilteredRecordIterator.java,v 34.5 2007/07/10 17:54:41 devuser Exp $";
  }

  //===========================================================================
  // Internal Methods
  //===========================================================================
  protected Record getCurrentRecord()
  {
    // Null means either nothing is buffered yet or the source is exhausted. In the second case
    // fetch returns at once.
    if (theRecord == null)
      fetch();
    return theRecord;
  }

  /** Advance to the next Record accepted by the Filter, or null if none remain. */
  protected void fetch()
  {
    // Cleared first, so a rejected last record is not left buffered.
    theRecord = null;
    while (theRecord == null && super.hasNext())
    {
      theRecord = super.next();
      // The filter is called with every source record, including nulls. A null never reaches the
      // caller, because the loop keeps going.
      if (!theFilter.accepts(theRecord))
        theRecord = null;
    }
  }
  
  //===========================================================================
  // Attributes
  //===========================================================================
  private RecordFilter theFilter;

  private Record theRecord;
}
