package com.jalvono.er.util;

import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordEnumeration;
import com.jalvono.er.RecordFilter;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordSet;

import java.util.Collection;
import java.util.HashSet;

/**
 * An implementation of the RecordSet interface based on HashSet.
 */
public class RecordHashSet extends HashSet<Record> implements RecordSet
{
  //===========================================================================
  // RecordHashSet Methods
  //===========================================================================
  /**
   * Create an empty RecordHashSet.
   */
  public RecordHashSet()
  {
  }

  /**
   * Create a RecordHashSet from a single Record.
   */
  public RecordHashSet(Record record)
  {
    // A null record gives an empty set with no QuerySelection.
    if (record != null)
    {
      add(record);
      theQuery = RecordCollectionHelper.createQuerySelection(record);
    }
  }

  /**
   * Create a RecordHashSet from an array of Records.
   */
  public RecordHashSet(Record[] records)
  {
    // Goes through addAll(Record[]); duplicates by equals collapse. No QuerySelection is set.
    addAll(records);
  }

  /**
   * Create a RecordHashSet from a RecordCollection.
   */
  public RecordHashSet(RecordCollection records)
  {
    // The source's QuerySelection is carried over even if duplicates make the set smaller than the
    // source.
    addAll(records);
    theQuery = records.getQuerySelection();
  }

  /**
   * Create an empty RecordHashSet.
   */
  public RecordCollection newInstance()
  {
    return new RecordHashSet();
  }

  /**
   * Convert records to a RecordHashSet if necessary.
   * 
   * @param records
   *          The Collection of Records to be converted.
   * @return The converted RecordHashSet.
   */
  public static RecordHashSet convert(RecordCollection records)
  {
    // Null gives a new empty set. An existing RecordHashSet is returned as the same object, not
    // copied.
    if (records == null)
      records = new RecordHashSet();
    else if (!(records instanceof RecordHashSet))
      records = new RecordHashSet(records);
    return (RecordHashSet) records;
  }

  public final boolean addAll(Record[] records)
  {
    // Wraps the array so the Collection overload does the adding.
    return addAll(new RecordVector(records));
  }

  public final boolean addAll(RecordIterator records)
  {
    boolean modified = false;
    // modified becomes true only when a record was not already present.
    while (records.hasNext())
      if (add(records.next()))
        modified = true;
    return modified;
  }

  public final boolean addAll(Collection<? extends Record> c)
  {
    // Final, because the constructors call addAll and a subclass override would run before the
    // subclass's fields are set.
    return super.addAll(c);
  }

  /**
   * @return An Iterator over the Records.
   */
  public RecordIterator records()
  {
    return new RecordIteratorImpl(this);
  }

  /**
   * @return An Enumeration over the Records.
   */
  public RecordEnumeration recordEnumeration()
  {
    return new RecordEnumerationImpl(this);
  }

  /** 
   * @return An Iterator over the Records accepted by the specified Filter.
   */
  public RecordIterator records(RecordFilter filter)
  {
    return new FilteredRecordIterator(this, filter);    
  }

  /**
   * Set the QuerySelection that specifies the Records in this Collection.
   */
  public void setQuerySelection(QuerySelection query)
  {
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
    return "$Id: RecordHashSet.java,v 34.5 2007/07/10 17:54:41 devuser Exp $";
  }

  //===========================================================================
  // Attributes
  //===========================================================================
  private QuerySelection theQuery;
}
