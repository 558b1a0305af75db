package com.jalvono.er.axalant;

import com.jalvono.er.Record;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.er.Repository;
import com.jalvono.er.util.RecordArray;
import com.jalvono.share.trace.Trace;

import java.util.Hashtable;

/**
 * The DefaultUsxContext is a UsxContext.
 */
public class DefaultUsxContext implements UsxContext, Cloneable {

    public String getRCSId () {
        return DefaultUsxContext.getClassRCSId();
    }

    public static String getClassRCSId () {
        return "$Id: DefaultUsxContext.java,v 34.7 2007/09/04 16:29:10 jdoe Exp $";
    }
    /**
     * the callable type.
     */
    private UsxCallableTypeEnum theType;

    /**
     * the repository.
     */
    private AxalantRepository theRepository;

    /**
     * the meta mask.
     */
    private MetaMask theMask;

    /**
     * the axalant class.
     */
    private AxalantClass theClass;

    /**
     * Related records, or the positioned record, or null.
     */
    private RecordList theRecords;

    /**
     * true if the records were set as filtered records.
     */
    private boolean theFilterFlag;
    
    /**
     * the current focus record.
     */
    private Record focusRecord;

    /**
     * the meta field name, or null.
     */
    private String theField;

    /**
     * the meta menu selection, or null.
     */
    private MetaMenuSelection theMenu;

    /**
     * the parent callable record, or null.
     */
    private AxalantEntityRecord theParent;
    
    /**
     * properties.
     */
    private Hashtable<String, Object> theProps;




    /**
     * Create an empty DefaultUsxContext.
     */
    protected DefaultUsxContext () {
        // New contexts start with the DEFAULT type, so getType returns null only after an explicit
        // setType(null).
        theType = UsxCallableTypeEnum.DEFAULT;
    }

    /**
     * Create a context for the given repository.
     */
    public DefaultUsxContext (AxalantRepository rep) {
        this();
        theRepository = rep;
    }

    /**
     * Set the UsxCallableTypeEnum type of the UsxCallable.
     */
    public void setType (UsxCallableTypeEnum type) {
        theType = type;
    }

    /**
     * Get the UsxCallableTypeEnum type of the UsxCallable.
     */
    public UsxCallableTypeEnum getType () {
        return theType;
    }

    /**
     * Set the Repository.
     */
    public void setRepository (Repository rep) {
        // Only an AxalantRepository is accepted; any other Repository makes this cast throw
        // ClassCastException.
        setAxalantRepository((AxalantRepository)rep);
    }

    /**
     * Set the AxalantRepository.
     */
    public void setAxalantRepository (AxalantRepository rep) {
        theRepository = rep;
    }

    /**
     * Get the Repository.
     */
    public Repository getRepository () {
        return theRepository;
    }

    /**
     * Get the AxalantRepository.
     */
    public AxalantRepository getAxalantRepository () {
        return theRepository;
    }

    /**
     * Set the meta mask.
     */
    public void setMask (MetaMask mask) {
        theMask = mask;
    }

    /**
     * Get the meta mask.
     */
    public MetaMask getMask () {
        return theMask;
    }

    /**
     * Set the meta mask.
     */
    public void setMetaMask (MetaMask mask) {
        // setMask/getMask and setMetaMask/getMetaMask are aliases for the same field.
        theMask = mask;
    }

    /**
     * Get the meta mask.
     */
    public MetaMask getMetaMask () {
        return theMask;
    }

    /**
     * Set the axalant class.
     */
    public void setAxalantClass (AxalantClass oClass) {
        theClass = oClass;
    }

    /**
     * Get the axalant class.
     */
    public AxalantClass getAxalantClass () {
        return theClass;
    }

    /**
     * The class reference is cached lazily in a static field without locking. Threads racing on
     * the first call only store the same Class object.
     */
    private static Class entityClassRef = null;
    public AxalantEntity getAxalantEntity() {
        if (entityClassRef == null) {
            entityClassRef = new AxalantEntity[0].getClass().getComponentType();
        }
        // isInstance is false for null, so an unset class yields null here. A class of another
        // kind also yields null.
        return entityClassRef.isInstance(theClass) ? (AxalantEntity) theClass : null;
    }

    /**
     * Same pattern as getAxalantEntity; only the checked type differs.
     */
    private static Class typeClassRef = null;
    public AxalantType getAxalantType () {
        if (typeClassRef == null) {
            typeClassRef = new AxalantType[0].getClass().getComponentType();
        }
        return typeClassRef.isInstance(theClass) ? (AxalantType) theClass : null;
    }

    /**
     * Same pattern as getAxalantEntity; only the checked type differs.
     */
    private static Class relationClassRef = null;
    public AxalantRelation getAxalantRelation() {
        if (relationClassRef == null) {
            relationClassRef = new AxalantRelation[0].getClass().getComponentType();
        }
        return relationClassRef.isInstance(theClass) ? (AxalantRelation) theClass : null;
    }


    /**
     * Set the parent callable record.
     */
    public void setParent (AxalantEntityRecord parent) {
        theParent = parent;
    }

    /**
     * Get the parent.
     */
    public AxalantEntityRecord getParent () {
        return theParent;
    }
    

    /**
     * Query for existence of records.
     */
    public boolean hasRecords () {
        // A null list and an empty list both count as "no records".
        return theRecords != null && theRecords.size() > 0;
    }


    /**
     * Set the record for USX context.
     */
    public void setRecords (Record r) {
        // A single record is wrapped in a one-element RecordArray. Unlike the RecordList setters,
        // this leaves theFilterFlag as it was.
        if (r == null) theRecords = null;
        else theRecords = new RecordArray(r);
    }

    /**
     * Query for existence of filtered records.
     */
    public boolean hasFilteredRecords () {
        return theFilterFlag;
    }

    /**
     * Set the set of records for USX context.
     */
    public void setRecords (RecordList c) {
        theRecords = c;
        // The filter flag records which setter was used last. It is not derived from the list
        // contents.
        theFilterFlag = false;
    }

    /**
     * Set the set of filtered records for USX context.
     */
    public void setFilteredRecords (RecordList c) {
        theRecords = c;
        theFilterFlag = true;
    }

    /**
     * Get the records.
     */
    public RecordList getRecords () {
        return theRecords;
    }

    /**
     * Get the relative record iterator.
     */
    public RecordIterator records () {
        // This never returns null; with no records an iterator over an empty RecordArray is
        // returned.
        return hasRecords() ? theRecords.records() : new RecordArray().records();
    }


    /**
     * Set the name of the field for a field-based callable.
     */
    public void setField (String field) {
        theField = field;
    }

    /**
     * Get the name of the field for a field-based callable.
     */
    public String getField () {
        return theField;
    }

    /**
     * Set the focus record for a callable.
     */
    public void setFocusRecord (Record record) {
       focusRecord = record;
    }

    /**
     * Get the focus record for the callable, or null.
     */
    public Record getFocusRecord() {
        return focusRecord;
    }

    /**
     * Set the meta menu selection.
     */
    public void setMenuSelection (MetaMenuSelection menu) {
        theMenu = menu;
    }

    /**
     * Get the menu selection.
     */
    public MetaMenuSelection getMenuSelection () {
        return theMenu;
    }


    /**
     * Put a non-null property into the context.
     */
    public void putProperty (String key, Object value) {
        // The table is created on first use. Hashtable rejects a null key or value with
        // NullPointerException.
        if (theProps==null) theProps = new Hashtable<String, Object>();
        theProps.put(key, value);
    }

    /**
     * Get a property, or default value if undefined.
     */
    public Object getProperty (String key, Object defaultValue) {
        Object value = theProps == null ? null : theProps.get(key);
        // Null values cannot be stored, so a null from get always means the key is absent, and the
        // default is returned.
        return value != null ? value : defaultValue;
    }


    /**
     * Copy this instance.
     */
    public UsxContext copy () {
        DefaultUsxContext aClone = null;
        try {
            // super.clone is shallow: repository, mask, records, parent and focus record are
            // shared with the original.
            aClone = (DefaultUsxContext) super.clone();
            if (aClone.theProps != null) {
                // Only the property table is copied, so puts on the copy do not show in the
                // original. The property values themselves are still shared.
                aClone.theProps = (Hashtable) aClone.theProps.clone();
            }
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone does not throw here. The null
            // return exists only to satisfy the catch.
            errMsg("Could not clone me: " + e + "\n");
        }
        return aClone;
    }


    /**
     * Get a descriptive string about this UsxContext.
     */
    public String toString () {
        // The detailed form is produced only when tracing is on for this object; otherwise only
        // the type is shown. Focus record, menu and properties are never included.
        if (Trace.isTraced(this)) {
            return "UsxContext[\n" +
                "   type=" + getType() + ",\n" +
                "   repository=" + getRepository() + ",\n" +
                "   axalantClass=" + getAxalantClass() + ",\n" +
                "   metaMask=" + getMetaMask() + ",\n" +
                "   records=" + getRecords() + ",\n" +
                "   field=" + getField() + ",\n" +
                "   parent=" + getParent() + "]";
        } else {
            return "UsxContext[type=" + getType() + "]";
        }
    }





    //
    // tracing wrappers
    //

    protected void fatalMsg (String msg) {
        // The tracing wrappers pass this context as the trace source.
        Trace.fatalMsg(this, msg);
    }

    protected void errMsg (String msg) {
        Trace.errMsg(this, msg);
    }

    protected void warnMsg (String msg) {
        Trace.warnMsg(this, msg);
    }

    protected void infoMsg (String msg) {
        Trace.infoMsg(this, msg);
    }

    protected void trcMsg (String msg) {
        Trace.trcMsg(this, msg);
    }

    protected void dbgMsg (String msg) {
        Trace.dbgMsg(this, msg);
    }

    protected void enter(String method, String params) {
        Trace.enter(this, method, params);
    }

    protected void leave(String method, String msg) {
        Trace.leave(this, method, msg);
    }

    protected void leave(String method, Exception e) {
        Trace.leave(this, method, e);
    }

    protected boolean isTraced () {
        return Trace.isTraced(this);
    }
    
    protected boolean isDebugged () {
        return Trace.isDebugged(this);
    }
}
