package com.jalvono.er.util;

import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordEnumeration;
import com.jalvono.er.RecordFilter;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.SortedRecordSet;

import java.util.Collection;
import java.util.TreeSet;

/**
 * An implementation of the RecordSet interface based on TreeSet. Any Records added to the collection must
 * implement java.lang.Comparable.
 */
public class RecordTreeSet extends TreeSet<Record> implements SortedRecordSet
{
  //===========================================================================
  // RecordTreeSet Methods
  //===========================================================================
  /**
   * Create an empty RecordTreeSet.
   */
  public RecordTreeSet()
  {
  }

  /**
   * Create a RecordTreeSet from a single Record.
   */
  public RecordTreeSet(Record record)
  {
    // A null record gives an empty set with no QuerySelection.
    if (record != null)
    {
      add(record);
      theQuery = RecordCollectionHelper.createQuerySelection(record);
    }
  }

  /**
   * Create a RecordTreeSet from an array of Records.
   */
  public RecordTreeSet(Record[] records)
  {
    // Records must be mutually Comparable, or adding throws ClassCastException. No QuerySelection
    // is set.
    addAll(records);
  }

  /**
   * Create a RecordTreeSet from a RecordCollection.
   */
  public RecordTreeSet(RecordCollection records)
  {
    // Passes the RecordCollection check in addAll. Duplicates by comparison collapse, but the
    // source's QuerySelection is still carried over.
    addAll(records);
    theQuery = records.getQuerySelection();
  }

  /**
   * Create an empty RecordTreeSet.
   */
  public RecordCollection newInstance()
  {
    return new RecordTreeSet();
  }

  /**
   * Convert records to a RecordTreeSet if necessary.
   * 
   * @param records
   *          The Collection of Records to be converted.
   * @return The converted RecordTreeSet.
   */
  public static RecordTreeSet convert(RecordCollection records)
  {
    // Null gives a new empty set. An existing RecordTreeSet is returned as the same object, not
    // copied.
    if (records == null)
      records = new RecordTreeSet();
    else if (!(records instanceof RecordTreeSet))
      records = new RecordTreeSet(records);
    return (RecordTreeSet) records;
  }

  public final boolean addAll(Record[] records)
  {
    // Routed through the Collection overload below, which accepts only RecordCollection arguments.
    return addAll(new RecordVector(records));
  }

  public final boolean addAll(RecordIterator records)
  {
    boolean modified = false;
    // modified becomes true only when a record was not already present by comparison.
    while (records.hasNext())
      if (add(records.next()))
        modified = true;
    return modified;
  }

  public final boolean addAll(Collection<? extends Record> c)
  {
    // A plain java.util collection of Records is rejected with IllegalArgumentException. This
    // method is final because the constructors call addAll.
    if (!(c instanceof RecordCollection))
      throw new IllegalArgumentException("Not a RecordCollection: " + c);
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
   * @return An Iterator over the Records accepted by the specified Filter.
   */
  public RecordIterator records(RecordFilter filter)
  {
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
    return "$Id: RecordTreeSet.java,v 34.6 2007/07/10 17:54:41 devuser Exp $";
  }

  //===========================================================================
  // Attributes
  //===========================================================================
  private QuerySelection theQuery;
}
