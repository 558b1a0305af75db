package com.jalvono.er.axalant;

import com.jalvono.er.Record;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.util.RecordArray;
import com.jalvono.share.trace.Trace;

import java.util.Iterator;

/**
 * An array of AxalantWidgetRecords.
 */
class WidgetRecordArray extends RecordArray
{
/**
 * Set to null by dispose. A later fetch then fails inside the try block and surfaces as a
 * RepositoryException.
 */
private AxalantWidget theOwner;

    //
    // Constructors
    //

/**
 * Constructor.
 *
 * @param owner The widget that owns this array.
 */
WidgetRecordArray(AxalantWidget owner)
{
    theOwner = owner;
} // constructor

/**
 * Dispose of ourself.
 */
void dispose()
{
    clear();
    theOwner = null;
} // dispose

/**
 * Sets an AxalantWidgetRecord into this array.
 *
 * @param record  a AxalantWidgetRecord
 *
 * @return the AxalantWidgetRecord previously at the specified position
 */
AxalantWidgetRecord setRecord(AxalantWidgetRecord record)
{
    // Rows are 1-based, so row 3 goes to index 2. An unparsable row stays 0 and is rejected along
    // with all non-positive rows.
    int row = 0;
    try
    {
	row = record.getRowAsInt();
    }
    catch (NumberFormatException e)
    {
	/* handled below */
    }
    if (row <= 0)
    {
	String err = ("Illegal row " + record.getRow() + " in record " + record);
	errMsg(err + "\n");
	throw new RepositoryException(err);
    }
    return (AxalantWidgetRecord)setRecord(row-1, record);
} // setRecord(AxalantWidgetRecord)

/**
 * Sets an AxalantWidgetRecord into this array.
 *
 * @param index   the index of the AxalantWidgetRecord
 * @param record  a AxalantWidgetRecord
 *
 * @return the AxalantWidgetRecord previously at the specified position
 */
public Record setRecord(int index, Record record)
{
    if (isDebugged())
	dbgMsg("Record[" + (index+1) + "] := " + record + "\n");
    // Slots between the current size and the index are filled with null, and get treats a null
    // slot as not yet fetched. With size 2 and index 4, nulls are added at 2, 3 and 4 before slot
    // 4 is set.
    ensureCapacity(index+1);
    // Pad with empty slots up to the given index
    while (size() <= index)
	add(null);
    return super.setRecord(index, record);
} // setRecord(int, Record)

/**
 * Removes from this array all of the AxalantWidgetRecords whose index is
 * between fromIndex, inclusive, and toIndex, exclusive.
 *
 * @param fromIndex  the index of first record to remove
 * @param toIndex    the index after last record to remove
 *
 * @throws RepositoryException always, we don't allow this operation.
 */
protected void removeRange(int fromIndex, int toIndex)
{
    // Range removal is always refused.
    throw new RepositoryException("Not yet supported");
} // removeRange

/**
 * Remove a Record from our list.
 *
 * @param index  the index of the Record to remove
 *
 * @return The record that was removed.
 *
 * @throws RepositoryException if index is not the last record.
 */
public Record remove(int index)
    throws RepositoryException
{
    // Only the last record may be removed, so the remaining records keep index equal to row minus
    // one.
    if (index+1 != size())
	throw new RepositoryException("Remove only allowed for last record");
    return super.remove(index);
} // remove

/**
 * Private method to fetch a record.
 */
private void fetchRecordAt(int index) throws RepositoryException
{
    try
    {
	// Any Throwable, errors included, is logged with its stack trace and rethrown as a
	// RepositoryException without the cause attached.
	theOwner.fetchRecordAt(index);
    }
    catch (Throwable t)
    {
	errMsg("Unable to get record at index "+index+": "+t+"\n");
	Trace.printStackTrace(theOwner, t);
	throw new RepositoryException("Unable to get record at index "+index);
    } // catch
} // fetchRecordAt

/**
 * Private method to fetch all records.
 */
private void fetchAllRecords() throws RepositoryException
{
    try
    {
	theOwner.fetchAllRecords();
    }
    catch (Throwable t)
    {
	errMsg("Unable to read records on demand: "+t+"\n");
	Trace.printStackTrace(theOwner, t);
	throw new RepositoryException("Unable to read records on demand: "+
				      t.getMessage()); 
    } // catch
} // fetchAllRecords

/**
 * Get a record from our list of records. If we have no record at the given
 * index, we ask our widget to fetch it.
 *
 * @param index The index where the record is expected.
 * @return The record or null if there is no record for that index.
 * 
 * @throws RepositoryException if there is a problem getting the record.
 */
public Record get(int index)
{
    // A null slot triggers a fetch through the owner. If the slot is still null afterwards, null
    // is returned.
    Record rec = super.get(index);
    if (null == rec)
    {
	fetchRecordAt(index);
	rec = super.get(index);
    } // if
    return rec;
} // get(int)

/**
 * Get an iterator of the Records. NOTE: We could get passed a partially
 * filled ArrayList. Fill in any missing records here.
 *
 * @return An iterator of the Records.
 * 
 * @throws RepositoryException if there is a problem with reading the
 *         Records "on demand" when some are missing.
 */
public Iterator<Record> iterator()
    throws RepositoryException
{
    // Every call fetches all records first, so the iteration sees whatever the owner has filled
    // in, not just a partial load.
    fetchAllRecords();
    return super.iterator();
} // iterator

/**
 * Returns this class' RCS Id string.
 * @return This class' RCS Id string.
 */
public String getRCSId()
{
    return getClassRCSId();
} // getRCSId

    //
    // Retrieves this class' RCS Id string.
    // @return This class' RCS Id string.
    //
public static String getClassRCSId()
{
    return "$Id: WidgetRecordArray.java,v 34.7 2007/02/22 17:43:43 jsmith Exp $";
} // getClassRCSId

protected void fatalMsg(String msg) { Trace.fatalMsg(this, msg);};
protected void errMsg(String msg) { Trace.errMsg(this, msg);};
protected void warnMsg(String msg) { Trace.warnMsg(this, msg);};
protected void infoMsg(String msg) { Trace.infoMsg(this, msg);};
protected void trcMsg(String msg) { Trace.trcMsg(this, msg);};
protected void dbgMsg(String msg) { Trace.dbgMsg(this, msg);};
protected void enter(String meth, String msg) { Trace.enter(this, meth, msg);};
protected void leave(String meth, String msg) { Trace.leave(this, meth, msg);};
protected void leave(String meth, Exception e) { Trace.leave(this, meth, e);};
protected boolean isTraced() {return Trace.isTraced(this);};
protected boolean isDebugged() {return Trace.isDebugged(this);};

} // WidgetRecordArray
