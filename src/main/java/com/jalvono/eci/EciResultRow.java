package com.jalvono.eci;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is used to iterate over the rows of an EciResultSet. It operates on a "parent"
 * EciResultSet, and maintains a cursor which only ever points to a single row. Attempting to access
 * a row other than the one pointed at by the cursor is not allowed.
 * 
 */
public class EciResultRow implements EciResultSet
{
    private EciResultSet theResultSet;

    private int theCurrentRow;

    /**
     * Create a new EciResultRow pointing to the "parent" EciResultSet's current row. The
     * EciResultRow does not get its own cursor, it simply points to the row the "parent" EciResultSet's
     * cursor points to at construction time.
     * 
     * @param resultSet The result set whose row will be represented by this object
     */
    public EciResultRow(EciResultSet resultSet)
    {
        // The parent's cursor is read only once, so moving it later does not move this row.
        this(resultSet, resultSet.getCurrentRow());
    }

    /**
     * Create a new EciResultRow pointing to the given row of the "parent" EciResultSet. The
     * EciResultRow does not get its own cursor.
     * 
     * @param resultSet The result set whose row will be represented by this object
     * @param row The row of the result set to be represented
     */
    public EciResultRow(EciResultSet resultSet, int row)
    {
        theResultSet = resultSet;
        // row may be NO_SUCH_ROW, which makes this view empty. No range check is made here, so a
        // bad index fails only when a value is read.
        theCurrentRow = row;
    }

    public EciPar getEciPar()
    {
        // A row view owns no EciPar, so this is null even when the parent was built from one.
        return null;
    }

    public int getFirstUnusedIndex()
    {
        // The view owns no lists of an EciPar, so there is no index to report.
        return EciResultSet.NO_SUCH_ROW;
    }

    /**
     * Returns the number of rows in this EciResultRow, which is always 1.
     * 
     * @return 1
     */
    public int size()
    {
        // This stays 1 even for an empty view, while getRowCount returns 0 then.
        return 1;
    }

    public int getRowCount()
    {
        return isEmpty() ? 0 : 1;
    }

    /**
     * Check if this is an empty (without rows) EciResultSet.
     * 
     * @return true if this EciResultSet contains no rows, false otheriwse.
     */
    public boolean isEmpty()
    {
        return (theCurrentRow == EciResultSet.NO_SUCH_ROW);
    }

    public int getColumnCount()
    {
        return theResultSet.getColumnCount();
    }

    public String getColumnName(int column) throws ArrayIndexOutOfBoundsException
    {
        return theResultSet.getColumnName(column);
    }

    /**
     * Set the currently active row for this EciResultRow.
     * 
     * @param row The row to set the cursor to.
     * @throws NoSuchElementException if row is not equal to 0
     */
    public synchronized void setCurrentRow(int row) throws NoSuchElementException
    {
        // Only index 0, the single row, is accepted. The view keeps no cursor, so nothing changes.
        if (row != 0) throw new NoSuchElementException("No row at index " + row);
    }

    /**
     * Get the currently active row number for this EciResultRow.
     * 
     * @return The current row
     */
    public int getCurrentRow()
    {
        // Callers always see row 0. theCurrentRow is only used to reach into the parent.
        return isEmpty() ? EciResultSet.NO_SUCH_ROW : 0;
    }

    /**
     * Check if this EciResultRow contains more than just the current row.
     * 
     * @return true if there is another row in the underlying EciResultSet beyond the current row (which
     *         will always be false).
     */
    public synchronized boolean hasNext()
    {
        // The only row is already the current one, so there is never a next one.
        return false;
    }

    /**
     * Set the current row to be the first row, i.e. 0. This is a no-op if this EciResultRow is not
     * empty.
     * 
     * @throws NoSuchElementException if this EciResultSet is empty
     */
    public synchronized void firstRow() throws NoSuchElementException
    {
        // There is no cursor to reset, so a non-empty view needs no work.
        if (isEmpty()) throw new NoSuchElementException("Result set is empty");
    }

    /**
     * Advance the cursor to the next row. Since there is only one row in this EciResultSet, we can not
     * advance beyond that row, thus this method will throw the relevant exception.
     * 
     * @throws NoSuchElementException
     */
    public synchronized void nextRow() throws NoSuchElementException
    {
        // This throws even on the first call, so loops driven by nextRow stop after the one row.
        throw new NoSuchElementException("No more rows");
    }

    public RowIterator rows()
    {
        return new RowIterator(this);
    }
    
    public Iterator<StringList> iterator()
    {
        return new RowIterator(this);
    }

    public StringIterator names()
    {
        return theResultSet.names();
    }

    /**
     * Returns the index of the given column in this EciResultSet, or NO_SUCH_COLUMN if no such
     * column exists.
     * 
     * @param columnName The name of the column to retrieve the index for.
     * @return The index to the column columnName or NO_SUCH_COLUMN.
     */
    public int getColumnIndex(String columnName)
    {
        return theResultSet.getColumnIndex(columnName);
    }

    /**
     * Check whether the specified column exists.
     * 
     * @param columnName The column name.
     * @return true is the column exists in this EciResultSet.
     */
    public boolean hasColumn(String columnName)
    {
        return theResultSet.hasColumn(columnName);
    }

    public String getString(int row, int column) throws ArrayIndexOutOfBoundsException
    {
        // The caller's index is in this view's numbering, where only 0 exists. It is mapped onto
        // the parent's row.
        if (row != 0) throw new ArrayIndexOutOfBoundsException("Illegal row");
        return theResultSet.getString(theCurrentRow, column);
    }

    public String getString(int row, String columnName) throws ArrayIndexOutOfBoundsException,
            IllegalArgumentException
    {
        if (row != 0) throw new ArrayIndexOutOfBoundsException("Illegal row");
        return theResultSet.getString(theCurrentRow, columnName);
    }

    public StringList getRow(int row) throws ArrayIndexOutOfBoundsException
    {
        if (row != 0) throw new ArrayIndexOutOfBoundsException("Illegal row");
        return theResultSet.getRow(theCurrentRow);
    }

    /**
     * Get the value for the current row and the requested column. This is equivalent to
     * <code>getString(getRow(), column)</code>.
     * 
     * @param column The column to retrieve the data for.
     * @return The data at the intersection between the current row and the column.
     */
    public String getString(int column)
    {
        // No row check is made here, and the parent's row is read directly.
        return theResultSet.getString(theCurrentRow, column);
    }

    /**
     * Get the value for the current row and the requested column. This is equivalent to
     * <code>getString(getRow(), column)</code>.
     * 
     * @param columnName The column to retrieve the data for.
     * @return The data at the intersection between the current row and the column.
     * @throws IllegalArgumentException if an invalid column is requested.
     */
    public String getString(String columnName) throws IllegalArgumentException
    {
        return theResultSet.getString(theCurrentRow, columnName);
    }

    /**
     * Return the value for the current row, all columns.
     * 
     * @return The current row
     */
    public StringList getRow()
    {
        return theResultSet.getRow(theCurrentRow);
    }

    public EciResultSet getRowAsSet(int row) throws ArrayIndexOutOfBoundsException
    {
        if (row != 0) throw new ArrayIndexOutOfBoundsException("Illegal row");
        // The view already is the one-row set, so no new object is made.
        return this;
    }

    public EciResultSet getRowAsSet()
    {
        return this;
    }

    /**
     * Merges the data held in another EciResultSet into this one. If the target EciResultSet contains
     * columns not found in this EciResultSet, these will be added to this EciResultSet with the data
     * for the current row, which then will span multiple rows to contain the data in the added EciResultSet.
     * 
     * @param aSet The EciResultSet to pull the new information from.
     */
    public synchronized void merge(EciResultSet aSet) throws IllegalArgumentException
    {
        /*
         * If we have more than one row, extract this one singular row and create an EciResultSet containing
         * just this row, so the merge does not affect the other rows of the parent.
         */
        if (theResultSet.getRowCount() > 1)
        {
            // The cast assumes the parent is an EciResultSetImpl. From here on this row works on a
            // clone of the names and of its row's values, so columns added by the merge never
            // reach the parent's other rows, and later changes to the parent no longer show
            // through.
            theResultSet = ((EciResultSetImpl) theResultSet).getRowAsClone(theCurrentRow);
            // The clone holds the single row at index 0, so the stored index has to follow it.
            theCurrentRow = 0;
        }

        // With a parent of one row or none, the merge goes into the parent itself, and its new
        // columns appear in every view of that parent.
        theResultSet.merge(aSet);
    }

    public String toString()
    {
        if (isEmpty())
        {
            return "resultSet[empty]";
        }
        // Without tracing, the default Object string keeps the values out of the log.
        if (!isTraced())
        {
            return super.toString();
        }
        return "resultSet[\n   names=" + theResultSet.names() + ",\n   values=" + getRow() + "]";
    }

    /**
     * Returns the RCS id of this class.
     * 
     * @return java.lang.String
     */
    public String getRCSId()
    {
        return getClassRCSId();
    }

    /**
     * Returns the RCS id of this class.
     */
    public static String getClassRCSId()
    {
        return ("$Id: EciResultRow.java,v 34.6 2007/02/23 14:46:56 devuser Exp $");
    }

    /**
     * Write log message with level fatal.
     * 
     * @param msg
     */
    protected void fatalMsg(String msg)
    {
        Trace.fatalMsg(this, msg);
    }

    /**
     * Write log message with level error.
     * 
     * @param msg
     */
    protected void errMsg(String msg)
    {
        Trace.errMsg(this, msg);
    }

    /**
     * Write log message with level warning.
     * 
     * @param msg
     */
    protected void warnMsg(String msg)
    {
        Trace.warnMsg(this, msg);
    }

    /**
     * Write log message with level info.
     * 
     * @param msg
     */
    protected void infoMsg(String msg)
    {
        Trace.infoMsg(this, msg);
    }

    /**
     * Write log message with level trc.
     * 
     * @param msg
     */
    protected void trcMsg(String msg)
    {
        Trace.trcMsg(this, msg);
    }

    /**
     * Write log message with level dbg.
     * 
     * @param msg
     */
    protected void dbgMsg(String msg)
    {
        Trace.dbgMsg(this, msg);
    }

    /**
     * Record method entry.
     * 
     * @param method method
     * @param params parameters
     */
    protected void enter(String method, String params)
    {
        Trace.enter(this, method, params);
    }

    /**
     * Record method exit.
     * 
     * @param method method
     * @param msg text
     */
    protected void leave(String method, String msg)
    {
        Trace.leave(this, method, msg);
    }

    /**
     * Record method exit with exception.
     * 
     * @param method method
     * @param e exception
     */
    protected void leave(String method, Exception e)
    {
        Trace.leave(this, method, e);
    }

    /**
     * Return if messages with trace log level are saved.
     * 
     * @return true, if messages with trace log level are saved
     */
    protected boolean isTraced()
    {
        return Trace.isTraced(this);
    }

    /**
     * Return if messages with debug log level are saved.
     * 
     * @return true, if method calls with debug log level are saved
     */
    protected boolean isDebugged()
    {
        return Trace.isDebugged(this);
    }

}
