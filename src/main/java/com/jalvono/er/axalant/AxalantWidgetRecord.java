package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.DecodingFailedException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.eci.EciResultSetImpl;
import com.jalvono.er.Actor;
import com.jalvono.er.LockException;
import com.jalvono.er.Record;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.util.StringList;

/**
 * Extends {@link AxalantRecord} for working with widgets.
 * <p>
 * Records are identified within their widget by the "ECI_ROW" attribute and
 * support "edit in place" editing.
 */
public class AxalantWidgetRecord extends AxalantRecord {
    private boolean theEditFlag = false;
    private boolean theTag;
    
    /**
     * Lazily cached by getRowAttribute.
     */
    private AxalantAttribute theRow;

    /* --------------------------------------------------------------------------------
       Constructor and initialization stuff
       -------------------------------------------------------------------------------- */
    
    /**
     * Get the widget this instance belongs to.
     * 
     * @return the widget this instance belongs to
     */
    public AxalantWidget getWidget() {
        return (AxalantWidget)getAxalantClass();
    }
    
    /** 
     * Get the Axalant "ECI_ROW" attribute value for this record
     * 
     * @return the value of the Axalant "ECI_ROW" attribute value for this record
     */
    public String getRow() {
        return getString("ECI_ROW");
    }
    
    /** 
     * Get the Axalant "ECI_ROW" attribute value for this record
     * 
     * @return the value of the Axalant "ECI_ROW" attribute value for this record
     *         as an integer value
     */
    public int getRowAsInt() {
        // Surrounding blanks are trimmed first. A non-numeric row throws NumberFormatException.
        return Integer.parseInt(getRow().trim());
    }
    
    
    /**
     * The edit-in-place operations below are delegated to the owning widget, which keeps the edit
     * state.
     */
    public void edit(Actor owner) 
            throws ConnectionException, RepositoryException, LockException {
        getWidget().editRecord(owner, this);
    }
    
    public boolean enterField(Actor owner, String fieldName)
                                throws RepositoryException, ConnectionException, LockException {
        return getWidget().enterField(owner, this, fieldName);
    }
    
    public boolean updateField(Actor owner, String fieldName)
            throws RepositoryException, ConnectionException, LockException {
        return getWidget().updateField(owner, this, fieldName);
    }
    
    public boolean leaveField(Actor owner, String fieldName)
            throws RepositoryException, ConnectionException, LockException {
        return getWidget().leaveField(owner, this, fieldName);
    }
    
    /**
     * Calls the ECI function to read a BLOB value from the server.
     * @param sAttrib name of the attribute, e.g "T_FILE_DATA.CONTENT"
     * @return the BLOB contents
     */
    protected byte[] loadBlob(String sAttrib) 
            throws ConnectionException, CallException, DecodingFailedException {
        byte[] yaVal = null;
        // A local record has no server copy, so null is returned without an ECI call.
        if (!isLocal()) {
            trcMsg("Trying to read BLOB value\n");
            AxalantWidget wdg = getWidget();
            EciParBuffer par = new EciParBuffer();
            par.add(wdg.getWidgetId());
            par.addNew(wdg.getParentId());
            par.add(wdg.getParentRow());
            // addRowToPar calls end() on the buffer itself, so mode and column name follow a
            // closed group.
            addIdToPar(par);            
            par.addNew("on");               // mode
            par.addNew(sAttrib);            // colname
            par.end();
            EciPar retPar = callEci("eci_wdg_rea", par);
            // The BLOB is taken from the fifth return value.
            yaVal = retPar.getBlob(5);
         }
         return yaVal;
    }
                          
    /**
     * Widget records are identified on the server by their ECI_ROW value, not by id.
     */
    public void addIdToPar(EciParBuffer par) {
        addRowToPar(par);
    }
    
    protected EciResultSet writeRecord(boolean bCheckReservation) {
        return getWidget().writeToServer(this, bCheckReservation);
    }

    protected boolean update(Actor owner) 
            throws ConnectionException, RepositoryException {
        enter("update", "owner=" + owner);
        EciParBuffer par = new EciParBuffer();
        par.add(getWidget().getWidgetId());
        par.addNew(getRow());
        // Synchronization data must precede the attributes in the eci_wdg_upd_sto parameters.
        addValToPar(par, true);     // add synchronization data
        addAttributesToPar(par);    // add attributes
        par.end();
        EciPar retPar = callEci("eci_wdg_upd_sto", par);
        boolean changed = refresh(new EciResultSetImpl(retPar, 2, 3, 1), true);
        // Widget listeners are notified only when the refresh reported a change.
        if (changed) {
            getWidget().contentsModified();
        }
        leave("updateRecord", "changed=" + changed);
        return changed;
    }

    /**
     * Stores the contents of the record to server only if the record's "dirty"
     * flag is set and the widget isn't being edited. If the widget is being edited,
     * an exception is thrown and the programme will not try to lock the record on
     * the server.
     * <p>
     * The operation is only performed while the record is locked. 
     */
    public synchronized void write(Actor owner, boolean bCheckReservation) 
            throws LockException, ConnectionException, RepositoryException {
        enter("write", "owner=" + owner);
        // Checked before locking, so no server lock is attempted while the widget is in edit mode.
        if (getWidget().isEdited()) {
            throw new RepositoryException(
                    "Cannot write a record while widget is in edit mode");
        }
        // A clean record is neither locked nor sent.
        if (!isDirty()) {
            trcMsg("Record not dirty\n");
        } else {
            lock(owner, "Writing record");
            try {
                update(owner);
            } finally {
                unlock(owner);
            }
        }
        leave("write", "");
    }

    protected void deleteRecord(boolean bCheckReservation, boolean bUseTrashcan) {
        getWidget().deleteFromServer(this, bCheckReservation, bUseTrashcan);
    }

    protected EciResultSet refreshRecord() throws CallException, RepositoryException {
        EciResultSet result = getWidget().readFromServer(getRow());
        int num = result.size();
        // The row must identify exactly one record. Zero means the record is gone on the server.
        if (num != 1) {
            throw new CallException(num == 0
                    ? "Record lost"
                    : "Strange: found " + num + " records");
        }
        return result;
    }
    
    protected EciResultSet completeRecord(StringList names) 
            throws CallException, RepositoryException {
        EciResultSet result = getWidget().readFromServer(getRow(), names);
        int num = result.size();
        // Same single-row rule as refreshRecord, but reported as RepositoryException.
        if (num != 1) {
            throw new RepositoryException(num == 0
                    ? "Record lost"
                    : "Strange: found " + num + " records");
        }
        return result;
    }

    public Record copy(Actor owner) throws RepositoryException {
        return getWidget().copyRecord(this, owner);
    }

    /**
     * Adds the "ECI_ROW" attribute and its value to the given ECI parameter
     * buffer
     * @param par the parameter buffer
     */
    public void addRowToPar(EciParBuffer par) {
        par.addNew("ECI_ROW");              // row
        par.addNew(getRow());
        // end() closes the row name/value pair as one group.
        par.end();
    }
    
    public AxalantAttribute getRowAttribute() {
        // A null lookup result is not cached, so it is looked up again on the next call.
        if (theRow == null) {
            theRow = getAxalantAttribute("ECI_ROW");
        }
        return theRow;
    }
    
    public boolean isEdited() {
        return theEditFlag;
    }
    
    void setEdited(boolean editFlag) {
        theEditFlag = editFlag;
    }
    
    boolean isEqual(EciResultSet resultSet, boolean bUseVersions) {
        boolean result = false;
        // Versions are compared only while neither this record nor its widget is being edited.
        // Otherwise the comparison ignores versions.
        if (!isEdited() && !getWidget().isEdited()) {
            result = super.isEqual(resultSet, bUseVersions);
        } else {
            result = super.isEqual(resultSet, false);
        }
        return result;
    }
    
    boolean updateRow(EciResultSet resultSet) {
        // True only if the result set carries ECI_ROW and it differs from the current row.
        boolean hasChanged = resultSet.hasColumn("ECI_ROW")
                                && !getRow().equals(resultSet.getString("ECI_ROW"));
        if (hasChanged) {
            AxalantAttribute row = getAxalantAttribute("ECI_ROW");
            row.setValueDirect(resultSet.getString(row.getName()));
            // The new row is taken from the server, so it is marked clean to keep it from being
            // written back.
            row.setDirty(false);
        }
        return hasChanged;
    }
    
    void tag() {
        theTag = true;
    }
    
    void untag() {
        theTag = false;
    }
    
    boolean isTagged() {
        return theTag;
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer(200);
        buf.append("wdgRec[ID=").append(getId());
        buf.append(", row=").append(getRow());
        if (isEdited()) {
            buf.append(", edited");
        }
        if (isTagged()) {
            buf.append(", tagged");
        }
        // The signature is printed only for valid records.
        if (isValid()) {
            buf.append(", sig=").append(getSignature());
        } else {
            buf.append(", invalid");
        }
        buf.append("]");
        return buf.toString();
    }

    /* --------------------------------------------------------------------------------
       Class stuff
       -------------------------------------------------------------------------------- */

    /** get revision string */
    public String getRCSId() {
        return getClassRCSId();
    }
    
    /** get class revision string */
    public static String getClassRCSId() {
        return("$Id: AxalantWidgetRecord.java,v 34.8 2007/05/25 09:17:23 brg Exp $");
    }

}
