package com.jalvono.er.util;

import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordEnumeration;
import com.jalvono.er.RecordFilter;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;

import java.util.Vector;

/**
 * A Vector of records that also carries the query the records came from.
 */
public class RecordVector
    extends Vector<Record>
    implements RecordList
{
    /**
     * Null unless set by a constructor or setQuerySelection; the no-argument and capacity
     * constructors leave it null.
     */
    private QuerySelection theQuery;

    public RecordVector()
    {
        super();
    }

    public RecordVector( int capacity )
    {
        super( capacity );
    }

    /**
     * A null record gives an empty vector with no query.
     */
    public RecordVector( Record record )
    {
        if ( record != null )
        {
            add( record );
            theQuery = RecordCollectionHelper.createQuerySelection( record );
        }
    }

    /**
     * A null array throws a NullPointerException at records.length; null elements are skipped.
     */
    public RecordVector( Record[] records )
    {
        super( records.length );
        // addAll is final, so no subclass override runs while the object is still being built.
        addAll( records );
    }

    /**
     * c must not be null; its elements are copied and its query is shared, not copied.
     */
    public RecordVector( RecordCollection c )
    {
        super( c );

        theQuery = c.getQuerySelection();
    }

    public RecordCollection newInstance()
    {
        return new RecordVector();
    }

    /**
     * Null gives a new empty vector, a RecordVector is returned as the same object, and any other
     * collection is copied.
     */
    public static RecordVector convert( RecordCollection c )
    {
        if ( c == null )
        {
            c = new RecordVector();
        }
        else if ( !( c instanceof RecordVector ) )
        {
            c = new RecordVector( c );
        }

        return ( RecordVector ) c;
    }

/**
 * Appends the given array of records to the container.
 *
 * @param records The array of records to be added.
 * @return <tt>true</tt> if this collection changed as a result of the call.
 */
    public final boolean addAll( Record[] records )
    {
        // Vector.add always returns true, so the result is true exactly when at least one non-null
        // record was in the array.
        boolean modified = false;

        for (Record r : records)
        {
            if ( r != null
                && add( r ) )
            {
                modified = true;
            }
        }

        return modified;
    }

/**
 * Appends all of the elements returned by the given iterator to the end of this collection, in the order
 * that they are returned by the iterator.
 *
 * @param it The iterator containing the elements to be added to this collection.
 * @return <tt>true</tt> if this collection changed as a result of the call.
 */
    public final boolean addAll( RecordIterator it )
    {
        boolean modified = false;

        // Unlike the array overload, null records from the iterator are added.
        while ( it.hasNext() )
        {
            if ( add( it.next() ) )
            {
                modified = true;
            }
        }

        return modified;
    }

/** @deprecated */
@Deprecated
    public Record setRecord( int index, Record oRecord )
    {
        // Same as set; returns the record that was replaced.
        return super.set( index, oRecord );
    }

    public RecordIterator records()
    {
        return new RecordIteratorImpl( this );
    }

    public RecordIterator records( RecordFilter filter )
    {
        return new FilteredRecordIterator( this, filter );
    }

    public RecordEnumeration recordEnumeration()
    {
        return new RecordEnumerationImpl( this );
    }

    public void setQuerySelection( QuerySelection query )
    {
        theQuery = query;
    }

    public QuerySelection getQuerySelection()
    {
        return theQuery;
    }

/**
 * Returns the element at the specified position in this list.
 *
 * @param index index of element to return.
 * @return the element at the specified position in this list.
 * @throws ArrayIndexOutOfBoundsException if the index is out of range (index &lt;
 * 0 || index &gt;= size()).
 */
    public Record getRecord( int index )
        throws ArrayIndexOutOfBoundsException
    {
        // Vector.get throws ArrayIndexOutOfBoundsException for index < 0 or >= size().
        return super.get( index );
    }
}
