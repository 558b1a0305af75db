package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.eci.EciResultSetImpl;
import com.jalvono.er.Actor;
import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.MetaAttribute;
import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordList;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.query.DefaultQuerySelection;
import com.jalvono.er.query.EntityQuerySelection;
import com.jalvono.er.util.RecordVector;
import com.jalvono.er.util.RepositoryClassFilter;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.util.Vector;

/**
 * An entity within the AXALANT repository.
 */
public class AxalantEntity extends AxalantClass implements Entity {
    

    /**
     * Constructor.
     */
    public AxalantEntity() {
	super();
    }
    

    /**
     * Init with repository and meta entity.
     *
     * @param meta Meta entity defining this entity.
     */
    public void init(MetaEntity meta) {
	super.init(meta.getAxalantRepository(), getMapId(meta));
	enter("init", "meta=" + meta);
	theMetaEntity = meta;
	String sRecordImpl = meta.getRecordImpl();
	// The cached class is AxalantEntityRecord itself, taken as the component type of its array
	// type. Writers race without a lock, but every writer stores the same class.
	Class recordClass = axalantEntityRecordClass;
	if (recordClass == null) {
	    AxalantEntityRecord entity1[] = new AxalantEntityRecord[0];
	    recordClass = entity1.getClass().getComponentType();
	    axalantEntityRecordClass = recordClass;
	}
	// The record class is set before the mask; a missing or unusable configured class aborts init
	// with RepositoryException.
	setRecordImpl(sRecordImpl, recordClass);
	trcMsg("Reading entity " + meta.getName() + "\n");
	setMetaMask(meta.createMask());
	// Must follow setMetaMask: the ID attribute comes from the mask parser, and before it
	// getIdAttribute() would answer from an empty parser. The cast needs the parser's ID to be an
	// AxalantMetaAttribute; a null ID stays null.
	setMasterId((AxalantMetaAttribute)getIdAttribute());
	leave("init", "");
    }


    /**
     * Get entity name.
     *
     * @return Name of this entity.
     * @see Entity#getName
     */
    public String getName() {
	return theMetaEntity.getName();
    }


    /**
     * Get master ID attribute.
     *
     * @return Master ID attribute, or <code>null</code> if not defined.
     * @see Entity#getMasterIdAttribute()
     * @see #getMasterId()
     */
    public MetaAttribute getMasterIdAttribute() {
	return getMasterId();
    }


    /**
     * Get unique field name.
     *
     * @return Name of attribute that is unique in this entity, or
     *  <code>null</code> if no such attribute is known.
     * @see Entity#getMasterIdAttributeName
     * @see #getMasterId()
     */
    public String getMasterIdAttributeName() {
	// null when init found no ID attribute.
	return (getMasterId() != null) ? getMasterId().getName() : null;
    }


    /**
     * Get type flag.
     *
     * @return <code>true</code> if this entity has types.
     * @see Entity#hasTypes
     */
    public boolean hasTypes() {
	return theMetaEntity.getMetaTypes().length != 0;
    }


    /**
     * Get named type flag.
     *
     * @param sName Type name.
     * @return <code>true</code> if this entity has given type.
     * @see Entity#hasType
     */
    public boolean hasType(String sName) {
	return theMetaEntity.getMetaType(sName) != null;
    }


    /**
     * Get structure type flag.
     *
     * @return <code>true</code> if this entity has a structure relation.
     * @see Entity#hasStructureRelation
     */
    public boolean hasStructureRelation() {
	// Looks up a REFINE relation to the master entity in the STRUCTURE view.
	return (null != theMetaEntity.getMetaRelation(getMasterName(),
			     RelationTypeEnum.REFINE, ViewTypeEnum.STRUCTURE));
    }


    /**
     * Get relations for this entity.
     *
     * @return Array of relations.
     * @see Entity#getRelations()
     */
    public Relation[] getRelations() {
	return getRelations(theMetaEntity.getMetaRelations());
    }


    /**
     * Get relation to another entity.
     *
     * @param oEntity Target repository class.
     * @param oType Relation type.
     * @param sView View name.
     * @return Relation to other entity.
     * @exception RepositoryException If no such relation exists or
     *  request failed.
     */
    public Relation getRelation(Entity oEntity, RelationTypeEnum oType,
				String sView) throws RepositoryException {
	MetaRelation oRel = theMetaEntity.getMetaRelation(oEntity.getName(),
							  oType, sView);
	// A missing relation throws. oEntity must be an AxalantEntity, or the cast below fails with
	// ClassCastException.
	if (oRel == null) {
	    throw new RepositoryException("No relation " + getName() +
					  "-(" + oType + "/" + sView +
					  ")-" + oEntity.getName() + " found\n");
	}
	Relation result = getAxalantRepository().createAxalantRelation
	    (this, (AxalantEntity)oEntity, oRel);
	return result;
    }


    /**
     * Get relation from this entity to given entity and type.
     *
     * @param oEntity Target repository class.
     * @param oType Relation type.
     * @param oView View type.
     * @return Relation to the given repository class.
     * @exception RepositoryException If no such relation exists.
     */
    public AxalantRelation getRelation(Entity oEntity, RelationTypeEnum oType,
				       ViewTypeEnum oView)
	throws RepositoryException {
	Relation result = getRelation(oEntity, oType, oView.getString());
	return (AxalantRelation)result;
    }


    /**
     * Get relation.
     *
     * @param meta Meta relation.
     * @return Relation to child entity.
     * @exception RepositoryException If access to child entity failed.
     */
    public AxalantRelation getRelation(MetaRelation meta)
	throws RepositoryException {
	// The child entity is created through the repository before the relation is built; a failure
	// there propagates.
	AxalantEntity oEntity = getAxalantRepository().createAxalantEntity
	    (meta.getChild());
	return getAxalantRepository().createAxalantRelation(this, oEntity,
							    meta);
    }


    /**
     * Get relation from this entity to given entity and type.
     *
     * @param oEntity Target repository class.
     * @param sType Relation type.
     * @param sView View name.
     * @return Relations to the given repository classes.
     */
    public Relation[] getRelations(Entity oEntity, String sType, String sView) {
	return getRelations(oEntity, RelationTypeEnum.fromValue(sType), sView);
    }

    
    /**
     * Get relation from this entity to given entity and type.
     *
     * @param oEntity Target repository class.
     * @param oType Relation type.
     * @param oView View name.
     * @return Relations to the given repository classes.
     */
    public Relation[] getRelations(Entity oEntity, RelationTypeEnum oType,
				   String oView) {
	return getRelations(theMetaEntity.getMetaRelations(oEntity.getName(),
							   oType, oView));
    }


    /**
     * Get table name.
     *
     * @return Table name as defined by the entity.
     */
    public String getTableName() {
	return theMetaEntity.getTable();
    }


    /**
     * Get list name.
     *
     * @return List name as defined by the entity.
     */
    public String getListName() {
	return theMetaEntity.getList();
    }


    /**
     * Get form name.
     *
     * @return Form name as defined by the entity.
     */
    public String getFormName() {
	return theMetaEntity.getForm();
    }


    /**
     * Get master name of this class.
     *
     * @return Name of the master class, which may be same as the name
     *  of this class if this class is a master class.
     * @see #getName
     * @see #getMaster()
     */
    public String getMasterName() {
	return theMetaEntity.getMasterName();
    }


    /**
     * Get master this class.
     *
     * @return This instance or master if this class has a master.
     * @see #getName
     * @see #getMasterName()
     */
    public AxalantEntity getMaster() {
	// Always returns this instance.
	return this;
    }


    /**
     * Get type name of this class.
     *
     * @return Name of the type class.
     * @see #getName
     * @see #getMaster()
     */
    public String getTypeName() {
	return theMetaEntity.getTypeName();
    }


    /**
     * Get MetaEntity.
     *
     * @return This instance's MetaEntity 
     */
    public MetaEntity getMetaEntity() {
        return theMetaEntity;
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
	return "$Id: AxalantEntity.java,v 34.8 2007/02/22 17:43:42 dev Exp $";
    }


    /**
     * Create a new object instance.
     *
     * @param owner Owner of the record.
     * @return Newly created, yet empty object.
     * @see EntityLinkRecord#createEntityRecord()
     * @see RecordList#add(EntityRecord)
     */
    public Record createRecord(Actor owner) {
	// owner is not passed on, so records created here are never locked.
	return createEntityRecord();
    }


    /**
     * Create an empty record without owner.
     * 
     * @see RecordBean
     * @see #findRecord(String)
     */
    public EntityRecord createEntityRecord() {
	return createEntityRecord((Actor)null);
    }


    /**
     * Create a new object instance.
     *
     * @param owner Owner of the locked record (may be <code>null</code>
     *  if record should not be locked).
     * @return Newly created, yet empty object.
     * @see #getMaster()
     * @see #findRecord
     */
     public EntityRecord createEntityRecord(Actor owner) {
	AxalantEntityRecord rec = (AxalantEntityRecord)newInstance();
	rec.init(this);
	if (owner != null) {
	    // Only records created with an owner are locked.
	    rec.lock(owner, "Created record");
	}
	return rec;
    }

    /**
     * Create a new object instance.
     *
     * @param recordClass Class of the record to create.
     * @return Newly created, yet empty object.
     * @see EntityLinkRecord#getType()
     * @see RecordList#getById
     */
    EntityRecord createEntityRecord(Class recordClass) 
        throws RepositoryException {
	// Uses the same cached default as init; recordClass must pass the repository check against it.
	Class rc = axalantEntityRecordClass;
	if (rc == null) {
	    AxalantEntityRecord entity1[] = new AxalantEntityRecord[0];
	    rc = entity1.getClass().getComponentType();
	    axalantEntityRecordClass = rc;
	}
	AxalantEntityRecord rec = 
            (AxalantEntityRecord)newInstance(recordClass, rc);
	rec.init(this);
	return rec;
    }
    

    /**
     * Create a new object instance.
     *
     * @return Newly created EIU record.
     * @see #findRecord
     * @see #getRecordList()
     */
     EntityRecord createEntityRecord(EciResultSet resultSet) {
	AxalantEntityRecord rec = (AxalantEntityRecord)newInstance();
	// The record fields come from the result-set row; no lock is taken.
	rec.init(this, resultSet);
	return rec;
    }


    /**
     * Find EntityRecord record with id.
     *
     * @param id Id of record to look for.
     * @return Record with given ID or <code>null</code> if not found.
     * @exception ConnectionException If no connection possible.
     * @exception RepositoryException If ID attribute not found.
     */
    public final EntityRecord getRecord(String id)
	throws ConnectionException, RepositoryException {
	EntityRecord record = null;
	String unique = getIdAttributeName();
	if (unique != null) {
	    RecordList recs = getRecordList(unique, id);
	    // If several records share the ID, the first one in the server's answer is used. Without
	    // an ID attribute the result is null and no server call is made.
	    if (recs.size() != 0) {
		record = (EntityRecord)recs.get(0);
	    }
	}
	return record;
    }

    
    /**
     * Get record list.
     *
     * @param selection Selection for records.
     * @return List for entity.
     * @exception CallException If call to server failed.
     * @exception ConnectionException If no connection is possible.
     * @exception RepositoryException If request failed.
     * @see #readRecords(StringList, StringList)
     */
    public final RecordList getRecordList(QuerySelection selection)
	throws CallException, ConnectionException, RepositoryException {
	StringList eciValues = new StringArray();
	StringList eciNames = new StringArray();
	createNameValueLists(selection, eciNames, eciValues);
	RecordList oResult = getRecordList(eciNames, eciValues);
	((RecordVector)oResult).setQuerySelection(selection);
	return oResult;
    }


    /**
     * Get list of records for given entity with given selection fields.
     * 
     * @param selFields Fields to match.
     * @param selValues Values to match.
     * @return Records matching selection.
     * @exception ConnectionException If no connection could
     *  be established.
     * @exception CallException If errors occurred.
     * @see #getRecordList(QuerySelection)
     * @see #getRecordList(String, String)
     */
    protected RecordList readRecords(StringList selFields,
					     StringList selValues)
	throws ConnectionException, CallException {
	enter("readRecords", "selFields=" + selFields +
	      ", selValues=" + selValues);
	RecordList result =  null;
	try {
	    // Only RC 32 is turned into an empty list; any other CallException, and any
	    // ConnectionException, propagates.
	    result = createRecords
		(readFromServer(selFields, selValues));
	} catch (CallException x) {
	    // RC 32: no matching record
	    if (x.getRC() != 32) {
		throw x;
	    }
	    result = new RecordVector();
	}
	leave("readRecords", "with " + result.size() + " record(s)");
	return result;
    }


    /**
     * Get records related to given record.
     *
     * @param record Record to get related records for.
     * @param selFields Fields to match.
     * @param selValues Values to match.
     * @return Records for this entity related to the given record.
     * @see #readRecords(StringList, StringList)
     * @see #getRecordList(EntityRecord)
     */
    protected RecordList readRecords(EntityRecord record,
					     StringList selFields,
					     StringList selValues)
	throws ConnectionException, CallException {
	enter("readRecords", "record=[" + record +
	      "], selFields=" + selFields +
	      ", selValues=" + selValues);
	RecordList result = null;
	// Only an entity with a structure REFINE relation yields records here; all others get an empty
	// list.
	if (hasStructureRelation()) try {
	    Relation rel = getRelation(this, RelationTypeEnum.REFINE,
				       ViewTypeEnum.STRUCTURE);
	    // The selection filters the relation records, not this entity's records. The matches are
	    // then read again by master ID, joined as "id1|id2|...".
	    RecordList relRecs = rel.getRecordList(record,
			       new DefaultQuerySelection(selFields, selValues));
	    if (relRecs.size() > 0) {
		String sId = getMasterIdAttributeName();
		result = getRecordList
		    (sId, createIdSelection(sId, relRecs.records()));
	    }
	} catch (RepositoryException x) {
	    // A relation that cannot be created is only traced and gives an empty list.
	    trcMsg("Could not create structure relation: " + x);
	}
	if (result == null) {
	    result = new RecordVector();
	}
	leave("readRecords", "with " + result.size() + " record(s)");
	return result;
    }


    /**
     * Get list of records for given entity.
     *
     * @return Records matching selection.
     * @exception ConnectionException If no connection could
     *  be established.
     * @exception CallException If errors occurred.
     */
    public final RecordList getRecordList()
	throws ConnectionException, CallException {
	return getRecordList(false);
    }


    /**
     * Get list of records for given entity.
     *
     * @param top If <code>true</code> top records will be returned.
     * @return Records matching selection.
     * @exception ConnectionException If no connection could
     *  be established.
     * @exception CallException If errors occurred.
     */
    public final RecordList getRecordList(boolean top)
	throws ConnectionException, CallException {
	return (top)
	    ? getRecordList(new TopQuerySelection(this))
	    : getRecordList((StringList)null, (StringList)null);
    }


    /**
     * Get list of records for given entity with given selection fields.
     *
     * @param selField Field to match.
     * @param selValue Value to match.
     * @return Records matching selection.
     * @exception ConnectionException If no connection could
     *  be established.
     * @exception CallException If errors occurred.
     */
    public final RecordList getRecordList(String selField, String selValue)
	throws ConnectionException, CallException {
	return getRecordList(new StringArray(selField),
			     new StringArray(selValue));
    }


    /**
     * Get list of records for given entity with given selection fields.
     * 
     * @param selFields Fields to match.
     * @param selValues Values to match.
     * @return Records matching selection.
     * @exception ConnectionException If no connection could
     *  be established.
     * @exception CallException If errors occurred.
     */
    public final RecordList getRecordList(String[] selFields,
					  String[] selValues)
	throws ConnectionException, CallException {
	return getRecordList(new StringArray(selFields),
			     new StringArray(selValues));
    }


    /**
     * Get list of records for given entity with given selection fields.
     * 
     * @param selFields Fields to match.
     * @param selValues Values to match.
     * @return Records matching selection.
     * @exception ConnectionException If no connection could
     *  be established.
     * @exception CallException If errors occurred.
     */
    public final RecordList getRecordList(StringList selFields,
					  StringList selValues)
	throws ConnectionException, CallException {
	return new RecordVector(readRecords(selFields, selValues));
    }


    /**
     * Get records related to given record.
     *
     * @param oRecord Record to get related records for.
     * @return Records matching selection.
     * @exception ConnectionException If not connected.
     * @exception CallException If errors occurred.
     * @see #getRecordList(String,String)
     * @see #getRecordList(QuerySelection)
     */
    public final RecordList getRecordList(EntityRecord oRecord)
	throws ConnectionException, CallException {
	return getRecordList(oRecord, null, null);
    }


    /**
     * Get records related to given record matching a selection.
     * 
     * @param oRecord Record to get related records for.
     * @param aSelection Selection for records.
     * @return Records related to given record and matching selection.
     * @exception CallException If errors occurred.
     * @exception ConnectionException If no connection is possible.
     * @see #getRecordList()
     * @see #getRecordList(String, String)
     * @see #getRecordList(String[], String[])
     * @see #getRecordList(StringList, StringList)
     */
    public final RecordList getRecordList(EntityRecord oRecord,
                   QuerySelection aSelection) 
	throws ConnectionException, CallException {
	StringList eciValues = new StringArray();
	StringList eciNames = new StringArray();
	createNameValueLists(aSelection, eciNames, eciValues);
	RecordList result 
	    = getRecordList(oRecord, eciNames, eciValues);
	result.setQuerySelection(aSelection);
	return result;
    }


    /**
     * Get records related to given record.
     *
     * @param record Record to get related records for.
     * @param selFields Fields to match.
     * @param selValues Values to match.
     * @return Records matching selection.
     * @exception ConnectionException If not connected.
     * @exception CallException If errors occurred.
     * @see #getRecordList(String,String)
     * @see #getRecordList(EntityRecord)
     * @see #getRecordList(StringList, StringList)
     */
    public final RecordList getRecordList(EntityRecord record,
					  StringList selFields,
					  StringList selValues)
	throws ConnectionException, CallException {
	return new RecordVector(readRecords(record, selFields, selValues));
    }


    /**
     * Count matching records for given entity.
     *
     * @param aSelection Query selection.
     * @return Number of records matching query.
     * @exception ConnectionException If no connection could
     *  be established.
     * @exception CallException If errors occurred.
     * @see TopQuerySelection
     * @see #getRecordList(QuerySelection)
     */
    public int countRecords(QuerySelection aSelection) 
	throws CallException, ConnectionException {
	StringList eciValues = new StringArray();
	StringList eciNames = new StringArray();
	createNameValueLists(aSelection, eciNames, eciValues);
	// countOnServer returns 0 for any CallException, so 0 means either no match or a failed call;
	// only ConnectionException propagates.
	return countOnServer(eciNames, eciValues);
    }



    /**
     * Get query for records.
     *
     * @param c Records for which query should be constructed.
     * @return Query returning the same set of records as
     *  those given (<code>null</code> if the argument
     *  represents an empty set).
     */
    public QuerySelection createQuerySelection(RecordCollection c) {
	enter("createQuerySelection", "records=" + c);
	QuerySelection result = null;
	// Foreign entities never get a query selection, even for a non-empty collection.
	if (isForeign()) {
	    trcMsg("No query selection for foreign entities\n");
	} else {
	    if (!c.isEmpty()) {
		// Records of other types are dropped first; if none remain the result is null, as for an
		// empty input.
		c = new AxalantTypeFilter(this).filter(c);
	    }
	    if (!c.isEmpty()) {
		// The result selects by the ID attribute with the IDs joined by '|', e.g. "12|15".
		String query = createIdSelection
		    (getIdAttributeName(), c.records());
		result = new EntityQuerySelection
		    (this, getIdAttributeName(), query);
	    }
	}
	leave("createQuerySelection", "query=" + result);
	return result;
    }
    
	
    /**
     * Refresh records.
     *
     * @param records Records to refresh.
     * @return Updated records.
     */
    public RecordList refreshRecords(RecordList records) {
	enter("refreshRecords", "records=" + records);
	// Keeps only records of this class. An empty input is returned as is, and so is an input that
	// filtering empties, without a server call. Otherwise a fresh list is read, so records gone
	// from the server are missing from it.
	if (!records.isEmpty()) {
	    records = (RecordList)new RepositoryClassFilter(this).filter(records);
	}
	if (!records.isEmpty()) {
	    String sId = getIdAttributeName();
	    records = getRecordList
		(sId, createIdSelection(sId, records.records()));
	}
	leave("refreshRecords", "records=" + records);
	return records;
    }
    

    /**
     * Get type name attribute.
     *
     * @return Name of attribute holding type name.
     */
    public String getTypeAttribName() {
	return theMetaEntity.getTypeAttribName();
    }

    /**
     * Call non-selection USX.
     *
     * @param call Call to use.
     * @return RC of called USX.
     * @see #callUsx(UsxCall,RecordList) 
     */
    public Integer callUsx(UsxCall call) {
	return getAxalantRepository().getUsxCallableManager().callUsx
	    (new NoselectUsxContext(this, getMetaMask()),
	     call.getName(), call);
    }
    
    /**
     * Call selection USX.
     *
     * @param call Call to use.
     * @param records Records to call the USX on.
     * @return RC of called USX.
     * @see #callUsx(UsxCall) 
     */
    public Integer callUsx(UsxCall call, RecordList records) {
	// Records of other classes are dropped before the userexit sees them.
	records = (RecordList)new RepositoryClassFilter(this).filter(records);
	return getAxalantRepository().getUsxCallableManager().callUsx
	    (new SelectUsxContext(this, getMetaMask(), records),
	     call.getName(), call);
    }

    
    /**
     * Call non-selection USX.
     *
     * @param context Context for call.
     * @param name USX name.
     * @param usxPar USX parameters.
     * @return RC of calling USX.
     * @exception RepositoryException If attribute or record could not be loaded.
     * @exception CallException If call did not end OK.
     * @exception CallableException If request is malformed.
     * @see #callSelectUsx(UsxContext,String,UsxParam)
     */
    protected int callNoselectUsx(UsxContext context, String name,
				  UsxParam usxPar) 
    throws RepositoryException, CallException, CallableException {
	// Rows are positional: master, type, mask, form, mode, batch flag, userexit name, parameter.
	// The select variant puts the selection rows after the batch flag.
	EciParBuffer par = new EciParBuffer();
	par.add(getMasterName());
	par.addNew(getTypeName());
	par.addNew(context.getMetaMask().getName());
	par.addNew("off"); // form
	par.addNew(context.getMetaMask().getTypeEnum().getMode());
	par.addNew("bat"); // non Interactive
	par.addNew(name); // usx
	par.addNew(usxPar.getParam());
	par.end();
	EciPar result = callEci("eci_nos_usx", par);
	// The userexit's RC is read from position 1 of the reply.
	return result.getInt(1); // rc
    }

    /**
     * Call selection USX.
     *
     * @param context Context for call.
     * @param name USX name.
     * @param usxPar USX parameters.
     * @return RC of calling USX.
     * @exception RepositoryException If attribute or record could not be loaded.
     * @exception CallException If call did not end OK.
     * @exception CallableException If request is malformed.
     * @see #callNoselectUsx(UsxContext,String,UsxParam)
     */
    protected int callSelectUsx(UsxContext context, String name,  
				UsxParam usxPar) 
    throws RepositoryException, CallException, CallableException {
	if (!context.hasRecords()) {
	    // A select userexit without records is rejected before any server call.
	    throw new CallableException(null, "Need a selection");
	}
	EciParBuffer par = new EciParBuffer();
	par.add(getMasterName());
	par.addNew(getTypeName());
	par.addNew(context.getMetaMask().getName());
	par.addNew("off"); // form
	par.addNew(context.getMetaMask().getTypeEnum().getMode());
	par.addNew("bat"); // non Interactive
	addSelection(par, context.getRecords());
	par.addNew(name); // usx
	par.addNew(usxPar.getParam());
	par.end();
	EciPar result = callEci("eci_sel_usx", par);
	int rc = result.getInt(1);
	// The selected records are re-read only after the call succeeded; a CallException skips this.
	refreshRecords(context.getRecords());
	return rc;
    }


    /**
     * Get ID for meta entity.
     *
     * @param meta Meta entity to return ID for.
     * @return ID for given meta entity.
     */
    static String getMapId(MetaEntity meta) {
	// Joins name and mask, e.g. name "Part" and mask "Std" give "Part/Std", so one entity name
	// read with two masks yields two map entries.
	return meta.getName() + "/" + meta.getMask();
    }


    /**
     * Read record from server.
     *
     * @param id Id of record to read.
     * @return List containing read field values.
     * @exception ConnectionException If no connection could be
     *  established.
     * @exception CallException If errors occurred.
     */
    EciResultSet readFromServer(String id)
	throws ConnectionException, CallException {
	String sIdName = getIdAttributeName();
	// Without an ID attribute this throws the unchecked RepositoryException, not a CallException.
	if (sIdName == null) {
	    throw new RepositoryException
		("No ID for entity+" + getName());
	}
	return readFromServer(sIdName, id);
    }


    /**
     * Read record from server.
     *
     * @param idAttribName Name of ID attribute.
     * @param id Id of record to read.
     * @return List containing read field values.
     * @exception ConnectionException If no connection could be
     *  established.
     * @exception CallException If errors occurred.
     */
    EciResultSet readFromServer(String idAttribName, String id)
	throws ConnectionException, CallException {
	return readFromServer(new StringArray(idAttribName),
			      new StringArray(id));
    }


    /**
     * Read records from server.
     *
     * @param selFields Names of selection attributes.
     * @param selValues Selection values.
     * @return List containing read field values.
     * @exception ConnectionException If no connection could be
     *  established.
     * @exception CallException If errors occurred.
     */
    EciResultSet readFromServer(StringList selFields,
				StringList selValues)
	throws ConnectionException, CallException {
	// The names are fetched once and used both for the request and to map the reply columns, so
	// both see the same order.
	StringList names = getEciAttribNames();
	EciParBuffer par = new EciParBuffer();
	par.add(getMasterName());
	par.addNew(getTypeName());
	par.addNew(getMaskName());
	// A foreign mask is sent with formAlias off.
	par.addNew((getMaskParser().isForeign()) ? "off" : "on"); //formAlias
	par.addNew(getMaskMode());
	par.addNew("bat"); // nonInter
	par.addNew("off"); // reserve
	par.addNew("off"); // relToResv
	addSelection(par, selFields, selValues);
	par.addNew(""); // limit
	par.addNew(""); // offset
	par.addNew("off"); // asAdmin
	// noWarn follows the repository's record-limit setting.
	par.addNew((getAxalantRepository().isRecordLimitEnabled()) ? "on":"off"); // noWarn
	par.addNew(names);
	par.end();
	EciPar retPar = callEci("eci_mul_sel", par);
	// The row count comes from position 1 of the reply.
	return new EciResultSetImpl(retPar, names, 2, retPar.getInt(1));
    }


    /**
     * Count records on server.
     *
     * @param selFields Fields to match.
     * @param selValues Values to match.
     * @return Number of matching records, 0 if the call failed.
     * @exception ConnectionException If no connection is possible.
     */
    int countOnServer(StringList selFields, StringList selValues)
	throws ConnectionException {
	EciParBuffer par = new EciParBuffer();
	// Unlike the read call, this sends the entity name instead of the master name and has no type
	// row. The rows are positional.
	par.add(getName());
	par.addNew(getMaskName());
	par.addNew("off");                //form
	par.addNew(getMaskMode());
	par.addNew("bat");
	addSelection(par, selFields, selValues);
	int result = 0;
	try {
	    // Every CallException, not only RC 32, yields 0 and is only traced.
	    result = callEci("eci_cnt_ent", par).getInt(1);
	} catch (CallException x) {
	    //--- RC=32 => no record
	    trcMsg("Caught " + x + "\n");
	}
	return result;
    }


    /**
     * Write a record to the server returning object fields read from
     * server. Note that fields in this instance will not be updated,
     * only new field values will be returned.
     *
     * @param record Record to write to server.
     * @param checkReservation If <code>true</code>, the reservation
     *  of this record checked before writing it to the server.
     * @return Result set with the object's new field values.
     * @exception CallException If errors occurred.
     * @exception ConnectionException If no connection could be
     *  established.
     * @see #deleteFromServer(AxalantEntityRecord, boolean, boolean)
     */
    EciResultSet writeToServer(AxalantEntityRecord record,
			       boolean checkReservation)
	throws ConnectionException, CallException {
	EciParBuffer par = new EciParBuffer();
	StringList names = getEciAttribNames();
	String func = null;
	par.add(getMasterName());
	// Type entities get an extra type row and the _typ server functions. The row layout differs
	// between insert and update.
	if (isType()) {
	    par.addNew(getTypeName());
	}
	par.addNew(getMaskName());
	// Local records are inserted; an insert carries no form, reservation or ID row, only task and
	// unit placeholders.
	if (record.isLocal()) {
	    func = (isType()) ? "eci_ins_typ" : "eci_ins_ent";
	    par.addNew(getMaskMode());
	    par.addNew("bat"); // non-interactive
	    par.addNew(""); // task_id
	    par.addNew(""); // unit_id
	    record.addValToPar(par, true);
	} else {
	    func = (isType()) ? "eci_upd_typ" : "eci_upd_ent";
	    par.addNew("off"); // form
	    par.addNew(getMaskMode());
	    par.addNew("bat"); // non-interactive
	    // Sends "reset" when checkReservation is set, else "off".
	    par.addNew((checkReservation) ? "reset" : "off"); // reservation
					    // release
	    record.addIdToPar(par);
	    record.addValToPar(par, true);
	}
	par.addNew(names);
	par.end();
	EciPar retPar = callEci(func, par);
	// The record passed in is not updated; callers apply the returned values themselves.
	return new EciResultSetImpl(retPar, names, 1, 1);
    }


    /**
     * Delete a record from the server.
     *
     * @param record Record to delete from server.
     * @param checkReservation If <code>true</code>, the reservation
     *  of this record checked.
     * @param useTrashcan If <code>true</code>, send the record to the
     *  trashcan.
     * @exception CallException If errors occurred.
     * @exception ConnectionException If no connection could be
     *  established.
     * @see #writeToServer(AxalantEntityRecord, boolean)
     */
    void deleteFromServer(AxalantEntityRecord record,
				 boolean checkReservation,
				 boolean useTrashcan)
	throws ConnectionException, CallException {
	EciParBuffer par = new EciParBuffer();
	String func = "eci_del_ent";
	par.add(getMasterName());
	if (isType()) {
	    par.addNew(getTypeName());
	    func = "eci_del_typ";
	}
	par.addNew(getMaskName());
	par.addNew("off");
	par.addNew(getMaskMode());
	// Here the reservation row comes before the batch flag, unlike in the update call.
	par.addNew((checkReservation) ? "reset" : "off");
	par.addNew("bat"); // non-interactive
	record.addIdToPar(par);
	// The flag is inverted: useTrashcan true sends "off" and false sends "on".
	par.addNew((useTrashcan) ? "off" : "on");
	par.end();
	callEci(func, par);
    }


    /**
     * Create records from the given result set.
     *
     * @param resultSet Result set for attribute names
     *  and values.
     * @return List of created records.
     */
    protected RecordList createRecords(EciResultSet resultSet) {
	int iCount = resultSet.size();
	RecordVector v = new RecordVector();
	v.ensureCapacity(iCount);
	// A row that fails to become a record is logged and skipped, so the list can be shorter than
	// the result set.
	for (int i = 0; i < iCount; i++) {
	    EciResultSet rowSet = resultSet.getRowAsSet(i);
	    try {
		v.addElement(getAxalantRepository().createEntityRecord
			     (this, rowSet));
	    } catch (RepositoryException x) {
		errMsg("Could not create record for list[" + rowSet + "]: " + x);
		Trace.printStackTrace(this, x);
	    }
	}
	return v;
    }


    /**
     * Get relations.
     *
     * @param metaRelations Meta relations.
     * @return Relations.
     */
    private Relation[] getRelations(MetaRelation[] metaRelations) {
	Vector relations = new Vector();
	for (int i = 0; i < metaRelations.length; i++) {
	    try {
		// Relations whose child entity cannot be created are traced and left out; the array can be
		// shorter than metaRelations.
		relations.addElement(getRelation(metaRelations[i]));
	    } catch (RepositoryException x) {
		trcMsg("Ignoring relation '" + metaRelations[i] + "': " + x);
	    }
	}
	Relation result[] = new Relation[relations.size()];
	relations.copyInto(result);
	return result;
    }


    /**
     * Set master ID.
     *
     * @param masterId New value for ID attribute.
     */
    protected void setMasterId(AxalantMetaAttribute masterId) {
	theMasterId = masterId;
    }
    
    
    /**
     * Get unique attribute for this entity.
     *
     * @return Value for unique attribute.
     */
    protected AxalantMetaAttribute getMasterId() {
	return theMasterId;
    }
  
    
    /**
     * Meta entity defining this entity.
     */
    private MetaEntity theMetaEntity;


    /**
     * Meta id attribute.
     */
    private AxalantMetaAttribute theMasterId;

    /**
     * Static and shared by all entities; once set it holds AxalantEntityRecord.
     */
    static Class axalantEntityRecordClass = null;
}
