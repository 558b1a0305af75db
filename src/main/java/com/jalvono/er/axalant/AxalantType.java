package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.MapException;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.util.StringList;

import java.util.List;
import java.util.Map;

/**
 * Axalant specific extension of the ER base class EntityType. 
 * <p>
 * Are extensions necessary? Types are not handled separately by the Axalant
 * server (at least not for the "select" ECI call. Well, document types have
 * a different behaviour, but that's not important here).
 * <p>
 * All methods are simply forwarded to the master entity. 
 */
public class AxalantType extends AxalantEntity {

    /** the master type of this type */
    private AxalantEntity theMaster;

    /* --------------------------------------------------------------------------------
       Constructor and initialization stuff
       -------------------------------------------------------------------------------- */
    
    /**
     * inits the member variables, the mask name and the id attribute of the type.
     * Furthermore it reads necessary data from the resource map.
     */
    public void init(MetaType metaType) throws MapException, RepositoryException {
        // The base init runs first, and the master id and master entity below are both derived
        // from metaType's master.
        super.init(metaType);
        enter("init", "meta=" + metaType);
        // The master id attribute is looked up by its qualified name "<master table>.C_ID"; for a
        // master table T_DOC the name is "T_DOC.C_ID".
        setMasterId(getAxalantAttribute(metaType.getMaster().getTable() + "." + "C_ID"));
        // theMaster is assigned only here. Every forwarding method below dereferences it, so
        // calling one before init throws NullPointerException.
        theMaster = (AxalantEntity)getAxalantRepository().createAxalantEntity(metaType.getMaster());
        trcMsg("Master entity = " + getMaster());
        leave("init", "");
    }
    

    /* --------------------------------------------------------------------------------
       Data access
       -------------------------------------------------------------------------------- */
    
    /** Get the meta type this type belongs to */
    public MetaType getMetaType() {
        return (MetaType)getMetaEntity();
    }
    
    
    /** Get the master entity of this type */
    public AxalantEntity getMaster() {
        return theMaster;
    }

    
    /* --------------------------------------------------------------------------------
       Data access forwarding
       -------------------------------------------------------------------------------- */
    
    /**
     * @return always returns <code>true</code> because this entity is really a type
     */
    public boolean isType() {
        return true;
    }

    /**
     * Returns the relation of this type and the passed entity.
     * @return the relation
     */
    public AxalantRelation getRelation(Entity entity, RelationTypeEnum oType, ViewTypeEnum oView) 
                            throws RepositoryException {
        return theMaster.getRelation(entity, oType, oView);
    }
    
    /**
     * Returns all relations of this type. This method forwards the call to the master
     * entity of this type.
     * @return the relation of this type
     */
    public Relation[] getRelations() {
        return theMaster.getRelations();
    }
    
    /**
     * Returns the relation of this type and the passed entity.
     * This method forwards the call to the master entity of this type.
     * @return the relation of this type and the passed entity.
     */
    public Relation[] getRelations(Entity entity, String oRType, String oRViewType) {
        return theMaster.getRelations(entity, oRType, oRViewType);
    }
    
    /**
     * Tries to find the passed attribute name in the given list. This method first
     * checks in its own attribute list and afterwards in the attribute list of the 
     * master. To be able to assign the master entity to the record all attributes
     * must exist in both entities, type and master!
     * @param attribs the list of attributes to check
     * @param name the name of the attribute to find
     * @return the attribute object for the given name or <code>null</code> if it isn't
     *         found.
     */
    protected AxalantMetaAttribute getAttribute(List<AxalantMetaAttribute> attribs, String name) {
        // A name that is not found as given and has no dot is retried qualified with the master's
        // table name, so "NAME" becomes "<master table>.NAME". Names already containing a dot are
        // never retried.
        AxalantMetaAttribute oAttrib = super.getAttribute(attribs, name);
        if (   oAttrib == null
            && (-1 == name.indexOf('.'))) {
            oAttrib = super.getAttribute(attribs, getMaster().getTableName() + "." + name);
        }
        return oAttrib;
    }
    
    /**
     * Tries to find the passed attribute name in the given hash table. This method 
     * first checks in its own attribute list and afterwards in the attribute list of 
     * the master. To be able to assign the master entity to the record all attributes
     * must exist in both entities, type and master!
     * 
     * @param hashTab hash table of attributes to search
     * @param sName the name of the attribute to find
     * @return attribute object if found, <code>null</code> otherwise
     */
    protected AxalantMetaAttribute getAttribute(Map<String, AxalantMetaAttribute> hashTab, String sName) {
        // Same fallback as the list variant: unqualified names are retried with the master's table
        // name as prefix.
        AxalantMetaAttribute attrib = super.getAttribute(hashTab, sName);
        if (   (attrib == null)
            && (-1 == sName.indexOf('.'))) {
            attrib = super.getAttribute(hashTab, getMaster().getTableName() + "." + sName);
        }
        return attrib;
    }
    
    /**
     * Counts the records of this type fulfilling the passed selection on the server.
     * @return number of records fulfilling the selection criteria
     */
    int countOnServer(StringList selFields, StringList selValues) 
                        throws ConnectionException, CallException {
        // The parameters of eci_cnt_typ are positional: master, type, mask, "off", mask mode,
        // "bat", then the selection.
        EciParBuffer par = new EciParBuffer();
        par.add(getMasterName());
        par.addNew(getTypeName());
        par.addNew(getMaskName());
        par.addNew("off");
        par.addNew(getMaskMode());
        par.addNew("bat");
        addSelection(par, selFields, selValues);
        int result = 0;
        // A CallException is only traced and the result stays 0, so a failed count cannot be told
        // apart from no matches. ConnectionException still propagates.
        try {
            result = callEci("eci_cnt_typ", par).getInt(1);
        } catch (CallException exc) {
            trcMsg("Caught " + exc + "\n");
        } 
        return result;
    }
    
    /**
     * Returns a document type record which is related to the passed master record.
     * @param master the master record for which the type record is to be found
     * @return the assocated type record
     */
    public EntityRecord getTypeRecord(EntityRecord master) {
        // The positional parameters of eci_sel_typ are numbered in the trailing comments. Adding
        // or removing one shifts every later position.
        EciParBuffer oInPar = new EciParBuffer();

        oInPar.add(getMasterName());                    // 1
        oInPar.addNew(getMetaType().getTypeName());     // 2
        oInPar.addNew(getMaskName());                   // 3
        oInPar.addNew("off");                           // 4
        oInPar.addNew(getMaskMode());                   // 5
        oInPar.addNew("bat");                           // 6
        oInPar.addNew("off");                           // 7
        oInPar.addNew("off");                           // 8
        
        // Selects the type record whose master id attribute equals the id of the passed master
        // record.
        oInPar.addNew(getMasterIdAttributeName());      // 9
        oInPar.addNew(master.getId());                  // 10
        oInPar.addNew("");                              // 11
        oInPar.addNew("");                              // 12
        
        oInPar.addNew("off");                           // 13
        oInPar.end();
        
        // The first return value is the hit count. Exactly one hit is required; zero or several
        // throw RepositoryException.
        EciPar oPar = callEci("eci_sel_typ", oInPar);
        int iCount = oPar.getInt(1);
        if (iCount == 0) {
            throw new RepositoryException("No document type record found");
        }
        if (iCount > 1) {
            throw new RepositoryException("More than one type record found");  
        }
        
        // The second return value holds the matching record.
        return getRecord(oPar.get(2));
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
        return("$Id: AxalantType.java,v 34.4 2007/02/20 14:15:46 brg Exp $");
    }

}
