package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.DecodingFailedException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.RecordList;
import com.jalvono.er.Relation;
import com.jalvono.er.RepositoryException;

/**
 * Axalant entity record.
 */
public class AxalantEntityRecord extends AxalantRecord
    implements EntityRecord
{
    

    /**
     * Constructor.
     */
    public AxalantEntityRecord() {
	super();
	theMaster = null;
    }


    /**
     * Get class of this entity.
     *
     * @return Class of this entity.
     * @see #getAxalantEntity()
     * @see #getAxalantMasterEntity()
     */
    public Entity getEntity() {
	return (Entity)getAxalantClass();
    }


    /**
     * Get Axalant entity of this entity.
     *
     * @return Axalant entity.
     * @see #getEntity()
     * @see #getAxalantMasterEntity()
     */
    public AxalantEntity getAxalantEntity() {
	return (AxalantEntity)getAxalantClass();
    }


    /**
     * Get Axalant entity of this entity.
     *
     * @return Axalant master entity.
     * @see #getAxalantEntity()
     */
    public AxalantEntity getAxalantMasterEntity() {
	return ((AxalantEntity)getAxalantClass()).getMaster();
    }


    /**
     * Get record list for target of given relation for this record.
     *
     * @param rel Relation to new class.
     * @return List of records related to this one.
     * @see com.jalvono.er.Relation#getRecordList(EntityRecord)
     */
    public RecordList getRecordList(Relation rel) {
	return rel.getRecordList(this);
    }


    /**
     * Get name of (master name's) ID attribute.
     *
     * @return Name of ID attribute or <code>null</code> if not unique.
     */
    public String getMasterIdAttributeName() {
	return getAxalantEntity().getMasterIdAttributeName();
    }


    /**
     * Get unique ID which is the same as the ID if this
     * record's class is not a type or the value of the master's
     * ID field otherwise.
     *
     * @return ID which is the same as the ID of this structure's
     *  root.
     *
     * @see #getId()
     * @see #getIdAttributeName()
     */
    public String getMasterId() {
	// Type records take their ID from the master ID field. Other records use their own ID, so both
	// cases name the structure's root.
	return (getAxalantEntity().isType())
	    ? getString(getMasterIdAttributeName()) : getId();
    }


    /**
     * Get a master record.
     *
     * @return Master record for this one (<code>this</code> if it's not
     *  a type).
     * @exception RepositoryException If the master record was not found.
     * @see #getAxalantEntity()
     */
    public AxalantEntityRecord getMaster()
	throws RepositoryException {
	enter("getMaster", "");
	AxalantEntityRecord master = this;
	if (getAxalantEntity().isType()) {
	    // The master is cached after the first successful lookup. Nothing in this class clears
	    // theMaster, so later changes to the master ID field do not reload it.
	    if (theMaster == null) {
		AxalantEntity ent = getAxalantEntity().getMaster();
		// The lookup key is this record's value for the master entity's ID attribute, not this
		// record's own ID.
		theMaster = (AxalantEntityRecord)ent.getRecord
		    (getString(ent.getIdAttributeName()));
		// A failed lookup leaves theMaster null and throws, so the next call tries the lookup
		// again.
		if (theMaster == null) {
		    throw new RepositoryException("Master record not found\n");
		}
	    }
	    master = theMaster;
	}
	leave("getMaster", "master=" + master);
	return master;
    }


    /**
     * Add the master ID to ECI parameter buffer. The ID attribute of
     * this entity's master class is used here. The ID of the record is
     * only used if this record has not been created in the repository
     * yet or its class is the null class.
     *
     * @param oPar ECI parameter buffer to add self to.
     * @see #addIdToPar(EciParBuffer)
     * @see #addValToPar(EciParBuffer, boolean)
     */
    public void addMasterIdToPar(EciParBuffer oPar) {
	// Records not yet created on the server, or of the null class, have no master ID to send, so
	// their own ID is added instead.
	if (isLocal() || getAxalantEntity().isNullClass()) {
	    super.addIdToPar(oPar);
	} else {
	    // The attribute name is added before its value.
	    oPar.addNew(getMasterIdAttributeName());
	    oPar.addNew(getMasterId());
	}
    }


    /**
     * Load BLOB for given attribute name.
     *
     * @param name Name of attribute.
     * @return BLOB value for attribute with given name.
     * @exception ConnectionException If lost connection.
     * @exception CallException If call fails.
     * @exception DecodingFailedException If data could not be decoded.
     */
    protected byte[] loadBlob(String name)
	throws ConnectionException, CallException, DecodingFailedException {
	byte[] blob = null;
	// A local record has no server copy, so null is returned and no call is made.
	if (!isLocal()) {
	    trcMsg("Trying to read BLOB value\n");
	    // The read targets the master entity, because the record is identified below by its master
	    // ID.
	    AxalantEntity ent = getAxalantMasterEntity();
	    EciParBuffer par = new EciParBuffer();
	    par.add(ent.getName());
	    par.addNew(ent.getMaskName());
	    par.addNew("off"); // formAlias
	    par.addNew(ent.getMaskMode());
	    par.addNew("bat"); // nonInter
	    // The ID pair and the attribute name follow the four fixed arguments in this order, and
	    // end() closes the buffer.
	    addMasterIdToPar(par);
	    par.addNew(name);
	    par.end();
	    EciPar retPar = callEci("eci_rea_ent", par);
	    // The BLOB is taken from index 1 of the reply.
	    blob = retPar.getBlob(1);
	}
	return blob;
    }


    /**
     * Write current values to server. Note that this will NOT
     * update the field values.
     *
     * @param checkReservation If <code>true</code>, check whether this
     *  record was reserved.
     * @return Result set with the record's new field values.
     */
    protected EciResultSet writeRecord(boolean checkReservation) {
	return getAxalantEntity().writeToServer(this, checkReservation);
    }


    /**
     * Delete record on server.
     *
     * @param checkReservation If <code>true</code>, check whether this
     *  record was reserved.
     * @param useTrashcan If <code>true</code>, send the record to the
     *  trashcan.
     */
    protected void deleteRecord(boolean checkReservation, boolean useTrashcan) {
	getAxalantEntity().deleteFromServer(this, checkReservation, useTrashcan);
    }


    /**
     * Refresh record on server.
     *
     * @return Result set for refreshed record values.
     * @exception CallException If refresh failed.
     * @exception RepositoryException If target entity could not be found.
     */
    protected EciResultSet refreshRecord()
	throws CallException, RepositoryException {
	EciResultSet result = getAxalantEntity().readFromServer(getId());
	int num = result.size();
	// Exactly one record must come back. Zero raises "Record lost", and any other count is
	// reported with the number found.
	if (num != 1) {
	    throw new CallException
		((num == 0)
		 ? "Record lost"
		 : "Strange: found " + num + " record(s)");
	}
	return result;
    }


    /**
     * Get the CVS Id of this class.
     *
     * @return CVS Id of this class.
     * @see #getNameId
     * @see #getClassRCSId
     */
    public String getRCSId() {
	return getClassRCSId();
    }


    /**
     * Get the CVS Id of this class.
     *
     * @return CVS Id of this class.
     * @see #getRCSId
     */
    public static String getClassRCSId() {
	return "$Id: AxalantEntityRecord.java,v 34.3 2007/02/22 17:43:43 dev Exp $";
    }


    /**
     * Master record.
     */
    private AxalantEntityRecord theMaster;
}
