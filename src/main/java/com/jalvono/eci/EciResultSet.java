package com.jalvono.eci;

import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This is the result object for several ECI functions.
 *
 */


public interface EciResultSet extends Iterable<StringList>
{
    /**
     * Returned by getColumnIndex for an unknown name; check for it before passing the index on to
     * getString(int, int).
     */
    static final int NO_SUCH_COLUMN = -1;
    static final int NO_SUCH_ROW    = -1;

    /**
     * Returns the EciPar used for this result set.
     *
     * @return EciPar EciPar object used for this result set.
     */
    EciPar getEciPar();

    /**
     * Retrieve the index of the first column/parameter that is unused. This is included
     * to allow clients to instantiate several EciResultSet objects based on one (internal) buffer.
     *
     * @return int Index of the first unused column in the underlying EciPar NV block
     */
    int getFirstUnusedIndex();

    /**
     * Returns the size of this result set.
     *
     * @return int size of this result set
     */
    int size();

    /**
     * Returns the number of rows in this result object.
     *
     * @return Number of rows in the result set
     */
    int getRowCount();

    /**
     * Checks wheter there are no parameters to return.
     *
     * @return boolean True if the result set is empty, false otherwise.
     */
    boolean isEmpty();

    /**
     * Returns the number of columns in this result object. Can be used as index range
     * limit for getString() at some point.
     *
     * @return Number of columns in this result set.
     */
    int getColumnCount();

    /**
     * Set the row for subsequent retrievals.
     *
     * @param row Row to set internal pointer to.
     */
    void setCurrentRow(int row);

    /**
     * Retrieve the currently active row.
     *
     * @return The currently active row.
     */
    int getCurrentRow();

    /**
     * Check if there is another row beyond the current row in this EciResultSet.
     *
     * @return true if there is another row in this resultSet.
     */
    boolean hasNext();

    /**
     * Set the pointer to the first row for this iterator.
     * 
     * @throws NoSuchElementException if the EciResultSet is empty.
     */
    void firstRow() throws NoSuchElementException;

    /**
     * Advance the pointer for this iterator. Throws an exception is there is no such row.
     * @throws NoSuchElementException if there is no next row.
     */
    void nextRow() throws NoSuchElementException;

    /**
     * The returned RowIterator keeps its own position, so walking it does not stand in for
     * setCurrentRow, firstRow or nextRow.
     */
    RowIterator rows();
    
    /**
     * Returns an enumerator over the names of the columns contained
     * in this result set.
     *
     * @return StringIterator enumerator over the names of the columns.
     */
    StringIterator names();

    /**
     * Returns the index of the given column in this EciResultSet, or NO_SUCH_COLUMN if no such column exists.
     *
     * @param columnName The name of the column to retrieve the index for.
     * @return The index to the column columnName or NO_SUCH_COLUMN.
     */
    int getColumnIndex(String columnName);

    /**
     * Returns the name of the column for the column index column.
     *
     * @param column The index of the column to retrieve the name for.
     * @return The name of the column column.
     * @exception ArrayIndexOutOfBoundsException if an invalid column index is given
     */
    String getColumnName(int column) throws ArrayIndexOutOfBoundsException;

    /**
     * Check whether the specified column exists.
     *
     * @param columnName The column name.
     * @return true is the column exists in this EciResultSet.
     */
    boolean hasColumn(String columnName);

    /**
     * Returns the data for the specified column, row.
     *
     * @param row Row to retrieve data for.
     * @param column Column to retrieve data for.
     * @return String data found at the given coordinates.
     *
     * @exception ArrayIndexOutOfBoundsException if an invalid index is given
     */
    String getString(int row, int column) throws ArrayIndexOutOfBoundsException;

    /**
     * Returns the data for the specified column, row.
     *
     * @param row Row to retrieve data for.
     * @param columnName The column to retrieve data for.
     * @return String data found at the given coordinates.
     *
     * @exception IllegalArgumentException if an invalid column is given
     */
    String getString(int row, String columnName) throws ArrayIndexOutOfBoundsException, IllegalArgumentException;

    /**
     * Returns a StringList containing the data for the specified row.
     *
     * @param row The index of the row to fetch.
     * @return StringList containing the data for the desired row.
     */
    StringList getRow(int row) throws ArrayIndexOutOfBoundsException;

    /**
     * Returns an EciResultSet containing the specified row from this EciResultSet.
     *
     * @param row The index of the row to fetch.
     * @return A row as EciResultSet.
     */
    EciResultSet getRowAsSet(int row) throws ArrayIndexOutOfBoundsException;

    /**
     * Returns an EciResultSet containing the current row from this EciResultSet.
     *
     * @return A row as EciResultSet.
     */
    EciResultSet getRowAsSet();

    /**
     * Get the value for the current row and the requested column.
     * This is equivalent to <code>getString(getRow(), column)</code>.
     *
     * @param column The column to retrieve the data for.
     * @return The data at the intersection between the current row and the column.
     */
    String getString(int column);

    /**
     * Get the value for the current row and the requested column.
     * This is equivalent to <code>getString(getRow(), column)</code>.
     *
     * @param columnName The column to retrieve the data for.
     * @return The data at the intersection between the current row and the column.
     *
     * @throws IllegalArgumentException if an invalid column is requested.
     */
    String getString(String columnName) throws IllegalArgumentException;

    /**
     * Return the value for the current row, all columns.
     *
     * @return The current row of this EciResultSet.
     */
    StringList getRow();

    /**
     * Merges the data held in another EciResultSet into this one.
     * If the target EciResultSet contains columns not found in this EciResultSet, these will
     * be added to this EciResultSet with the data for the current row, which then will span
     * multiple rows to contain the data in the added EciResultSet.
     *
     * @param aSet The EciResultSet to pull the new information from.
     */
    void merge(EciResultSet aSet) throws IllegalArgumentException;

    /**
     * Single forward pass over rows 0 to getRowCount() - 1, fetched through getRow(int). It reads
     * rows by index only and never calls setCurrentRow, so the result set's current row stays
     * where it was. There is no reset; create a new instance to start over.
     */
    class RowIterator implements Iterator<StringList>
    {
        private EciResultSet theResultSet;
        private int row;
        /**
         * Holds a reference, not a copy, so changes to the result set during iteration are
         * visible.
         */
        public RowIterator(EciResultSet resultSet)
        {
            theResultSet = resultSet;
            row = 0;
        }
        
        public boolean hasNext()
        {
            // The row count is read on every call, so rows added meanwhile are still visited, and
            // a shrinking set ends the pass early.
            return row < theResultSet.getRowCount();
        }
        
        public StringList next()
        {
            // Delegates so both methods share the exhaustion check and throw
            // NoSuchElementException past the end, as Iterator requires.
            return nextRow();
        }
        
        public StringList nextRow()
        {
            if (!hasNext())
                throw new NoSuchElementException("No more rows");
            
            // Post-increment reads the current index and then advances. With two rows, the first
            // call reads row 0 and leaves row at 1, and the second reads row 1 and leaves 2, after
            // which hasNext is false.
            return theResultSet.getRow(row++);
        }
        
        public void remove()
        {
            // Rows cannot be removed through this iterator; the call always throws.
            throw new UnsupportedOperationException("Not allowed to remove elements");
        }
    }
}
