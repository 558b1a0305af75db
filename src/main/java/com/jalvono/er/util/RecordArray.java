package com.jalvono.er.util;

import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordEnumeration;
import com.jalvono.er.RecordFilter;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;

import java.util.ArrayList;

/**
 * An List of Records with no explicit ordering based on java.util.ArrayList.
 */
public class RecordArray extends ArrayList<Record> implements RecordList
{
  //===========================================================================
  // RecordArray Methods
  //===========================================================================
  /**
   * Create an empty RecordArray.
   */
  public RecordArray()
  {
  }

  /**
   * Create a RecordArray from a single Record.
   */
  public RecordArray(Record record)
  {
    // A null record gives an empty array with no QuerySelection.
    if (record != null)
    {
      add(record);
      // The selection is null when the record is local or is neither an EntityRecord nor a
      // RelationRecord.
      theQuery = RecordCollectionHelper.createQuerySelection(record);
    }
  }

  /**
   * Create a RecordArray from an array of Records.
   */
  public RecordArray(Record[] records)
  {
    // Capacity is presized to the array length, but null entries are dropped, so the size may be
    // smaller. No QuerySelection is set.
    super(records.length);
    addAll(records);
  }

  /**
   * Create a RecordArray from a RecordCollection.
   */
  public RecordArray(RecordCollection records)
  {
    // Copies the elements in the collection's iteration order and carries over its QuerySelection.
    super(records);
    theQuery = records.getQuerySelection();
  }

  /**
   * Create an empty RecordArray.
   */
  public RecordCollection newInstance()
  {
    return new RecordArray();
  }

  /**
   * Convert records to a RecordArray if necessary.
   * 
   * @param records
   *          The Collection of Records to be converted.
   * @return The converted RecordArray.
   */
  public static RecordArray convert(RecordCollection records)
  {
    // Null gives a new empty array. An existing RecordArray is returned as the same object, so
    // changes to the result affect the argument.
    if (records == null)
      records = new RecordArray();
    else if (!(records instanceof RecordArray))
      records = new RecordArray(records);
    return (RecordArray) records;
  }

  /**
   * Final, because a constructor calls it and a subclass override would run before the subclass's
   * fields are set. Null entries are skipped, and the result is true only if something was added.
   */
  public final boolean addAll(Record[] records)
  {
    boolean modified = false;
    for (Record record : records)
    {
      if (record != null)
      {
        super.add(record);
        modified = true;
      }
    }
    return modified;
  }

  /**
   * Unlike the array variant, this adds nulls as the iterator yields them. The result is true if
   * the iterator yielded anything.
   */
  public final boolean addAll(RecordIterator records)
  {
    boolean modified = false;
    while (records.hasNext())
    {
      super.add(records.next());
      modified = true;
    }
    return modified;
  }

  /** Replaces the element at the specified index.
   * @param index The Index of the Record to be replaced.
   * @param record The replacement Record.
   * @return The replaced Record.
   */
  public Record setRecord(int index, Record record)
  {
    // An index outside 0..size-1 throws IndexOutOfBoundsException.
    return super.set(index, record);
  }

  /** Get the record at the specified index.
   * @param index The Index of the Record to be retrieved.
   * @return The Record or null.
   */
  public Record getRecord(int index)
  {
    // Returns null only where a null was stored. Out-of-range indexes throw.
    return super.get(index);
  }

  /**
   * @return An Iterator over the Records.
   */
  public RecordIterator records()
  {
    return new RecordIteratorImpl(this);
  }
  
  /** 
   * @return An Iterator over the Records accepted by the specified Filter.
   */
  public RecordIterator records(RecordFilter filter)
  {
    // Filtered lazily over this list; no copy is made.
    return new FilteredRecordIterator(this, filter);    
  }

  /**
   * @return An Enumeration over the Records.
   */
  public RecordEnumeration recordEnumeration()
  {
    return new RecordEnumerationImpl(this);
  }

  /**
   * Set the QuerySelection that specifies the Records in this Collection.
   */
  public void setQuerySelection(QuerySelection query)
  {
    // Stored as given. Later changes to the list do not update it.
    theQuery = query;
  }

  /**
   * @return The QuerySelection that specifies the Records in this Collection.
   */
  public QuerySelection getQuerySelection()
  {
    return theQuery;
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
    return "$Id: RecordArray.java,v 34.6 2007/07/10 17:54:41 devuser Exp $";
  }

  //===========================================================================
  // Attributes
  //===========================================================================
  private QuerySelection theQuery;
}
