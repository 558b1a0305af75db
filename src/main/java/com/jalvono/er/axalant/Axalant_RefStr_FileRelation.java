package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.eci.EciResultSetImpl;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.util.StringList;

/**
 * This class provides support for the "ref.str.file" relation.
 * <p>
 * <b>Structure of the relation</b>
 * <p>
 * The relation is stored in the field table <code>T_FILE_DAT</code>, 
 * which contains a single attribute holding the original file name
 * (<b>{@value #A_ORG_NAME}</b>).
 * <p>
 * New records are checked in on the server together with their parent record.
 */
public class Axalant_RefStr_FileRelation extends AxalantRelation {

    
    /**
     * Attribute holding the original file name: {@value}
     */
    public static final String A_ORG_NAME = "T_FILE_DAT.ORG_NAME";
    
    
    /**
     * Check-in mode: {@value}
     */
    public static final String CKI_MODE_DEFAULT     = "0";
    
    /**
     * Check-in modes sent to eci_cki_typ_fil. insertOnServer always uses CKI_MODE_PARALLEL.
     */
    public static final String CKI_MODE_OVERWRITE  = "1";
    public static final String CKI_MODE_PARALLEL   = "2";
    public static final String CKI_MODE_ABORT        = "3";

    
    /* --------------------------------------------------------------------------------
       Class stuff
       -------------------------------------------------------------------------------- */

    /** get revision string */
    public String getRCSId() {
        return getClassRCSId();
    }
    
    /** get class revision string */
    public static String getClassRCSId() {
        return("$Id: Axalant_RefStr_FileRelation.java,v 34.4 2007/02/05 14:50:07 brg Exp $");
    }

    
    EciResultSet writeToServer(AxalantRelationRecord record, boolean bCheckReservation) 
                                        throws RepositoryException, ConnectionException, CallException {
        enter("writeToServer", "rec=" + record);
        EciResultSet result = null;
        // Records already on the server only get their attributes updated through the base class.
        if (!record.isLocal()) {
            trcMsg("Record isn't local: just updating attributes");
            result = super.writeToServer(record, bCheckReservation);
        } else {
            AxalantEntityRecord parent = (AxalantEntityRecord)record.getParent();
            try {
                // A local parent is written first so it exists on the server before the file
                // record is checked in with it. If that fails, the error is logged and rethrown,
                // and nothing is inserted.
                if (parent.isLocal()) {
                    // The parent is written with a null owner.
                    parent.write(null);
                }
            } catch (RepositoryException exc) {
                errMsg("Could not write parent record: " + exc + "\n");
                throw exc;
            }
            result = insertOnServer(record, bCheckReservation);
            leave("writeToServer", "result=" + result);
        }
        return result;
    }

    /** 
     * Insert a new local record onto the server. 
     * 
     * @param record the record to insert on the server
     * @param checkReservation not used
     */
    private EciResultSet insertOnServer(AxalantRelationRecord record, boolean checkReservation)
                throws ConnectionException, CallException {
        AxalantEntityRecord parent = (AxalantEntityRecord)record.getParent();
        StringList names = getEciAttribNames();
        EciParBuffer par = new EciParBuffer();
        AxalantEntity parentEntity = (AxalantEntity)getParentEntity();
        // The first six parameters describe the parent entity; the parent's master id follows
        // them.
        par.add(parentEntity.getName());
        par.addNew(parentEntity.getTypeName());
        par.addNew(parentEntity.getMaskName());
        par.addNew("off");
        par.addNew(parentEntity.getMaskMode());
        par.addNew("bat");
        parent.addMasterIdToPar(par);
        // The relation's own mask and mode come next, then the original file name as a name/value
        // pair and the check-in mode.
        par.addNew(getMaskName());
        par.addNew("on");
        par.addNew(getMaskMode());
        par.addNew(A_ORG_NAME);                     
        par.addNew(record.getString(A_ORG_NAME));   // original name of the file
        par.addNew(CKI_MODE_PARALLEL);
        
        // Synchronization data and the attribute names close the parameter list. The names are
        // reused to map the returned values.
        record.addValToPar(par, true);              // synchronization data
        par.addNew(names);
        EciPar retPar = callEci("eci_cki_typ_fil", par);
        return new EciResultSetImpl(retPar, names, 1, 1);
    }

}
