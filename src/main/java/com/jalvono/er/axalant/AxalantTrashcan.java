package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.eci.EciResultSetImpl;
import com.jalvono.er.MapException;
import com.jalvono.er.MetaAttribute;
import com.jalvono.er.Record;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.util.RecordArray;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

import lombok.SneakyThrows;

/**
 * This class represents the trashcan entity. In terms of Axalant the "trash.tra" type
 * has a lot of special features and doesn't behave like other types.
 * <p>
 * Instead of a "hard-wired" list mask in the Axalant eci calls, a mask is taken
 * from the trashcan widget, with a dummy mask as fallback.
 */
public class AxalantTrashcan extends AxalantEntity {
    public static final String PROP_TRASHCAN_CONTENT = "TrashcanContentChanged";
    
    public static final String A_ORIGN_CID = "ORIGIN.C_ID";
    public static final String A_TABORI = "TRASH.TABORI";
    
    public static final String TRASHCAN = "TRASH";
    
    /** the content of the trashcan */
    private RecordList content;
    
    /**
     * Dummy meta entity describing the trashcan.
     */
    protected static class TrashcanMetaEntity extends MetaEntity {
    
        TrashcanMetaEntity(AxalantRepository rep) {
            trcMsg("Creating dummy meta entity " + TRASHCAN + "\n");
            super.init(rep, getMapId(TRASHCAN, TRASHCAN));
            setCId("42");
            setTable("");
            setList(TRASHCAN);
            setName(TRASHCAN);
            setForm("");
            setOriginalForm("");
            setEntityImpl(AxalantTrashcan.class.getName());
        }
        
        /**
         * Create the list mask for this entity
         */
        public MetaMask createList(String sList) throws RepositoryException {
            enter("createList", "list=" + sList);
            MetaMask mask = getMetaMask();
            if (mask == null) {
                try {
                    // The mask is taken from the widget whose ID is at index 1 of the reply. The
                    // widget is needed only for its mask and is closed at once. Any failure on
                    // this path falls back to a mask built from xjcl_act_tra.
                    String wdgId = callEci("eci_ret_tra").get(1);
                    AxalantWidget wdg = new AxalantWidget(getAxalantRepository(), wdgId);
                    mask = wdg.getMetaMask(); 
                    wdg.close();
                } catch (Exception exc) {
                    errMsg("Could not create trashcan mask using widget functionality\n");
                    mask = getAxalantRepository().createMetaMask(
                            "xjcl_act_tra", TRASHCAN, false, "on");
                }
                // Cached, so the server is asked only on the first call.
                setMetaMask(mask);
            }
            leave("createList", "mask=" + mask);
            return mask;
        }
    
        /**
         * The trashcan has no detail mask; the list mask is used instead.
         * @return the list mask of the trashcan
         * @see AxalantEntity#createMask()
         */
        public MetaMask createMask() throws RepositoryException {
            return createList();
        }
        
    }

    /**
     * factory method to create a trashcan object
     * @param rep the repository to which the trashcan belongs
     * @return the new trashcan object
     */
    public static final AxalantTrashcan getInstance(AxalantRepository rep) 
            throws RepositoryException {
        return (AxalantTrashcan)rep.createAxalantEntity(new TrashcanMetaEntity(rep));
    }
    
    public void init(MetaEntity oMeta) throws MapException, RepositoryException {
        super.init(oMeta);
        // Starts empty, so checkRecord() rejects every record until the first read.
        content = new RecordArray();
    }

    /**
     * The trashcan is a pseudo entity; the origin ID attribute is used as its
     * ID attribute.
     * 
     * @return the ID attribute of this entity
     */
    public MetaAttribute getIdAttribute() {
        return getAttribute(A_ORIGN_CID);
    }

    /**
     * It is not allowed to place a trash record in the trashcan.
     * @return this method always returns <code>false</code>
     */
    public boolean isForeign() {
        return false;
    }

    /** 
     * overwrites the general method, stores the returned records locally and
     * adds them to the repository.
     * @return the list of all trashcan records
     */
    @SneakyThrows
    protected RecordList createRecords(EciResultSet resultSet) {
        RecordList result = super.createRecords(resultSet);
        // content keeps its own copy, so a caller changing the returned list does not change what
        // checkRecord() and clear() see. It is replaced on every read, which is how update()
        // refreshes it.
        content = (RecordList)result.clone();
        return result;
    }

    /**
     * This entity type does not support a forward mapping from records to
     * ECI values because it is not possible to create or write trashcan
     * records.
     */
    EciResultSet writeToServer(AxalantEntityRecord oRecord, boolean bCheckReservation)
            throws RepositoryException {
        throw new RepositoryException("Cannot write a trashcan record");
    }

    /**
     * This entity type does not support a forward mapping from records to
     * ECI values because it is not possible to delete trashcan records.
     * Use {@link #clear()} instead.
     */
    void deleteFromServer(AxalantEntityRecord oRecord, boolean bCheckReservation,
            boolean bUseTrashcan) throws RepositoryException {
        throw new RepositoryException("Cannot delete a trashcan record");
    }

    /**
     * overrides the method in {@link AxalantEntity} because the trashcan isn't 
     * represented by a real type on the server.
     * @see AxalantEntity#readFromServer(StringList, StringList)
     */
    EciResultSet readFromServer(StringList oSelFields, StringList oSelValues)
            throws ConnectionException, CallException {
        // The selection lists are ignored, and eci_rea_tra always returns the whole trashcan. Rows
        // are read from index 2 on, and their count from index 1.
        EciPar retPar = callEci("eci_rea_tra");
        // first element is the number of remaining records in the trashcan
        return new EciResultSetImpl(retPar, getEciAttribNames(), 
                2, retPar.getInt(1)); 
    }
    
    /**
     * This attribute undo the delete of the records in the passed list (as far it
     * is supported by the Axalant system).
     * @param records the list of records to rollback
     */
    public synchronized void rollback(RecordList records) {
        enter("rollback", "count=" + records.size());
        try {
            EciParBuffer par = new EciParBuffer();
            // Both passes iterate the same list in the same order, so the n-th origin ID pairs
            // with the n-th origin table. Membership is checked only on the first pass. A single
            // record missing from the snapshot aborts before any server call.
            addRecordsToEciBuffer(par, records, A_ORIGN_CID, true);
            addRecordsToEciBuffer(par, records, A_TABORI, false);
            callEci("eci_rol_tra", par);
        } catch (CallException exc) {
            String msg = "Unable to rollback all selected records";
            errMsg(msg + ": " + exc + "\n"); 
            throw new RepositoryException(msg, exc);
        } 
        // Only reached after a successful call. It rereads the snapshot and fires
        // PROP_TRASHCAN_CONTENT. On failure the snapshot is left as it was.
        update();
    }

    /**
     * This attribute undo the delete of the passed record.
     * @param oRecord the record to rollback
     */
    public synchronized void rollback(AxalantEntityRecord oRecord) {
        enter("rollback", "rec=" + oRecord);
        // The record must be in the last snapshot, otherwise nothing is sent.
        checkRecord(oRecord);
        try {
            EciParBuffer par = new EciParBuffer();
            par.add(oRecord.getString(A_ORIGN_CID));
            par.addNew(oRecord.getString(A_TABORI));
            par.end();
            callEci("eci_rol_tra", par);
        } catch (CallException exc) {
            String msg = "Unable to rollback record " + oRecord; 
            errMsg(msg + ": " + exc + "\n"); 
            throw new RepositoryException(msg, exc);
        } 
        update();
    }
    
    /**
     * Updates the local view of the trashcan contents against the data on the server.
     * @return the list of all records in the trashcan (after the update)
     */
    @SneakyThrows
    public synchronized RecordList update() {
        enter("update", "");
        // Snapshot taken before getRecordList(), which reaches createRecords() and replaces
        // content. Listeners receive this copy as the old value.
        RecordList oldContent = (RecordList)content.clone();
        try {
            getRecordList();
        } catch (Throwable exc) {
            String msg = "Unable to update trashcan content"; 
            errMsg(msg + ": " + exc + "\n");
            Trace.printStackTrace(this, exc);
            throw new RepositoryException(msg, exc);
        } 
        RecordList newContent = (RecordList)content.clone();
        getPropSupport().firePropertyChange(PROP_TRASHCAN_CONTENT, oldContent, newContent);
        // A fresh copy is returned, so a listener that changes the list it was given does not
        // alter the caller's result.
        newContent = (RecordList)content.clone();
        leave("update", "list=" + newContent);
        return newContent;
    }
    
    /**
     * Deletes all records in the trashcan
     */
    public synchronized void clear() {
        try {
            // The server trashcan is emptied first. Only then are the cached records dropped from
            // the repository, so a failed call leaves the repository untouched.
            callEci("eci_del_tra");
            RecordIterator it = content.records();
            while (it.hasNext()) {
                getAxalantRepository().removeRecord((AxalantRecord)it.next());
            }
        } catch (CallException exc) {
            String msg = "Unable to delete trashcan"; 
            errMsg(msg + ": " + exc + "\n"); 
            throw new RepositoryException(msg, exc);
        } 
        update();
    }
    
    private void addRecordsToEciBuffer(EciParBuffer par, RecordList records, String attributeName, boolean check) {
        RecordIterator it = records.records();
        while (it.hasNext()) {
            AxalantEntityRecord rec = (AxalantEntityRecord)it.next();
            if (check) {
                checkRecord(rec);
            }
            par.add(rec.getString(attributeName));
        }
        par.end();
    }
    
    private void checkRecord(Record rec) throws RepositoryException {
        // Membership is judged against the snapshot from the last read, not against the server.
        if (!content.contains(rec)) {
            throw new RepositoryException("Record not in the trashcan: " + rec);
        }
    }
    
}
