/*
 * Maps one relation type of the repository onto a parent and a child entity, and reads, writes and
 * deletes the relation records of a parent record through ECI server calls. init links the meta
 * relation, the parent and the child, and must run first: name, type, view and table all come from
 * the meta relation, and the child id attribute comes from the child entity. Each server call
 * starts from the same block of parameters, which names the parent record and the relation. The
 * call then adds its own selection, ids or values. A read turns each returned row into a record.
 * Userexits are forwarded to the child entity.
 */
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
import com.jalvono.er.MapException;
import com.jalvono.er.MetaAttribute;
import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordList;
import com.jalvono.er.RelationRecord;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.query.RelationQuerySelection;
import com.jalvono.er.util.RecordVector;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

/**
 * A relation between two entities within the AXALANT repository.
 * The records of a relation belong to a parent entity record.
 */
public class AxalantRelation extends AxalantClass implements Relation {

    /**
     * View of structure relations.
     */
    public static final ViewTypeEnum V_STRUCTURE = ViewTypeEnum.STRUCTURE;


    /**
     * Constructor, used by the repository.
     */
    public AxalantRelation() {
	super();
    }


    /**
     * Init with repository, parent and meta relation; the child entity
     * is the one the meta relation names unless it has been set.
     *
     * @param rep Repository.
     * @param parent Parent entity.
     * @param meta Meta relation defining this relation.
     */
    public void init(AxalantRepository rep, Entity parent, MetaRelation meta)
	throws MapException, RepositoryException {
	// The map id handed to the superclass is "name/mask" of the meta relation, built by getMapId.
	init(rep, getMapId(meta));
	enter("init", "parent=" + parent + ", meta=" + meta);
	setRecordImpl(meta.getRecordImpl(), AxalantRelationRecord.class);
	setMetaRelation(meta);
	setParentEntity((AxalantEntity) parent);
	// The child is only created from the meta relation when none is set yet. The four-argument
	// init sets it before delegating here, so its child is kept.
	if (theChild == null) {
	    setChildEntity(rep.createAxalantEntity(meta.getChild()));
	}
	// getName reads the meta relation, so this must follow setMetaRelation.
	trcMsg("Reading relation " + getName() + "\n");
	setMetaMask(rep.createMetaMask(parent, meta));
	leave("init", "");
    }


    /**
     * Init with repository, parent, child and meta relation.
     *
     * @see #init(AxalantRepository, Entity, MetaRelation)
     */
    public void init(AxalantRepository rep, AxalantEntity parent,
		     AxalantEntity child, MetaRelation meta)
	throws MapException, RepositoryException {
	// Set before delegating, so the three-argument init finds a child and does not create one from
	// the meta relation.
	setChildEntity(child);
	init(rep, (Entity) parent, meta);
    }


    /**
     * Get ID for meta relation.
     */
    static String getMapId(MetaRelation meta) {
	// A meta relation named A with mask M gives "A/M".
	return meta.getName() + "/" + meta.getMask();
    }


    /**
     * Get the type of the list mask of a relation type.
     */
    static MaskTypeEnum getMaskTypeEnum(RelationTypeEnum type) {
	// Aggregate, constraint and type relations each have their own list mask type. Every other
	// relation type falls back to the reference list.
	switch (type) {
	case AGGREGATE: return MaskTypeEnum.AGG_LIST;
	case CONSTRAINT: return MaskTypeEnum.CNS_LIST;
	case TYPE: return MaskTypeEnum.TYP_LIST;
	default: return MaskTypeEnum.REF_LIST;
	}
    }


    public void setMetaRelation(MetaRelation meta) {
	theMetaRelation = meta;
    }

    public MetaRelation getMetaRelation() {
	return theMetaRelation;
    }

    public void setParentEntity(AxalantEntity parent) {
	theParent = parent;
    }

    public void setChildEntity(AxalantEntity child) {
	theChild = child;
    }

    public Entity getParentEntity() {
	return theParent;
    }

    public Entity getChildEntity() {
	return theChild;
    }

    public String getName() {
	return theMetaRelation.getName();
    }

    public String getType() {
	return theMetaRelation.getType();
    }

    public String getView() {
	return theMetaRelation.getView();
    }

    public String getTableName() {
	return theMetaRelation.getTable();
    }

    public String getChildIdAttributeName() {
	return theChild.getIdAttributeName();
    }

    public MetaAttribute getChildIdAttribute() {
	return getAttribute(getChildIdAttributeName());
    }


    /* --------------------------------------------------------------------------------
       Records
       -------------------------------------------------------------------------------- */

    public Record createRecord(Actor owner) {
	return createRecord(owner, null, null);
    }

    public Record createRecord(EntityRecord parent, EntityRecord child) {
	return createRecord(null, parent, child);
    }

    public Record createRecord(Actor owner, EntityRecord parent, EntityRecord child) {
	AxalantRelationRecord rec = (AxalantRelationRecord) newInstance();
	rec.init(this, (AxalantEntityRecord) parent, (AxalantEntityRecord) child);
	// Without an owner the record is returned unlocked. With one, it is locked for that actor as
	// soon as it is created.
	if (owner != null) {
	    rec.lock(owner, "Created record");
	}
	return rec;
    }

    /**
     * Builds a record from a single result row and does not lock it.
     */
    Record createRecord(EntityRecord parent, EciResultSet resultSet) {
	AxalantRelationRecord rec = (AxalantRelationRecord) newInstance();
	rec.init(this, (AxalantEntityRecord) parent, resultSet);
	return rec;
    }

    /**
     * Create the records of a parent record from a result set.
     */
    protected RecordList createRecords(EntityRecord parent, EciResultSet resultSet) {
	// Each row becomes its own one-row set. A row whose record cannot be created is logged and
	// skipped, so the list may hold fewer records than the result set has rows.
	int count = resultSet.size();
	RecordVector v = new RecordVector(count);
	for (int i = 0; i < count; i++) {
	    EciResultSet rowSet = resultSet.getRowAsSet(i);
	    try {
		v.add(getAxalantRepository().createRecord(this, parent, rowSet));
	    } catch (RepositoryException x) {
		errMsg("Could not create record for list[" + rowSet + "]: " + x);
		Trace.printStackTrace(this, x);
	    }
	}
	return v;
    }

    public RecordList getRecordList(EntityRecord parent) {
	return getRecordList(parent, null);
    }

    public RecordList getRecordList(EntityRecord parent, QuerySelection selection)
	throws ConnectionException, CallException {
	StringList names = new StringArray();
	StringList values = new StringArray();
	// Fills parallel name and value lists from the selection. readFromServer passes them on as the
	// filter for the server call.
	createNameValueLists(selection, names, values);
	RecordList result = null;
	try {
	    result = createRecords(parent, readFromServer((AxalantEntityRecord) parent, names, values));
	} catch (CallException x) {
	    // RC 32: no matching record
	    if (x.getRC() != 32) {
		throw x;
	    }
	    result = new RecordVector();
	}
	// Set on both the read list and the empty list, so either result remembers the selection that
	// produced it.
	result.setQuerySelection(selection);
	return result;
    }

    /**
     * Get the records of the parent record a relation query selection names.
     */
    public RecordList getRecordList(QuerySelection selection) {
	// Only a relation query selection carries the parent record that the read needs. Any other
	// selection is rejected.
	if (!(selection instanceof RelationQuerySelection)) {
	    throw new RepositoryException("Relation " + getName() + " needs a parent record");
	}
	return getRecordList(((RelationQuerySelection) selection).getParent(), selection);
    }

    public int countRecords(QuerySelection selection) {
	// Counts by reading the whole matching list from the server.
	return getRecordList(selection).size();
    }

    public QuerySelection createQuerySelection(RecordCollection c) {
	QuerySelection result = null;
	RecordList list = filter(c);
	// An empty filtered collection gives null. Otherwise the parent of the first record is used
	// for the whole selection, which matches the ids of all filtered records.
	if (!list.isEmpty()) {
	    String idName = getIdAttributeName();
	    result = new RelationQuerySelection(this, ((RelationRecord) list.get(0)).getParent(),
						idName, createIdSelection(idName, list.records()));
	}
	return result;
    }


    /* --------------------------------------------------------------------------------
       Server access
       -------------------------------------------------------------------------------- */

    /**
     * Read a record of a parent record from the server.
     */
    EciResultSet readFromServer(AxalantEntityRecord parent, String id)
	throws ConnectionException, CallException {
	// Selects on this relation's id attribute alone, with the given id as its only value.
	return readFromServer(parent, new StringArray(getIdAttributeName()), new StringArray(id));
    }

    /**
     * Read the records of a parent record from the server.
     */
    EciResultSet readFromServer(AxalantEntityRecord parent, StringList selFields,
				StringList selValues)
	throws ConnectionException, CallException {
	StringList names = getEciAttribNames();
	EciParBuffer par = createParentPar(parent);
	addSelection(par, selFields, selValues);
	// The attribute names come after the parent block and the selection, and end closes the buffer
	// before the call.
	par.addNew(names);
	par.end();
	EciPar retPar = callEci("eci_mul_rel", par);
	// Unlike writeToServer, which passes the fixed values 1 and 1, the last argument here is read
	// from the integer at index 1 of the reply.
	return new EciResultSetImpl(retPar, names, 2, retPar.getInt(1));
    }

    /**
     * Write a record to the server, returning the fields read back.
     */
    EciResultSet writeToServer(AxalantRelationRecord record, boolean checkReservation)
	throws RepositoryException, ConnectionException, CallException {
	StringList names = getEciAttribNames();
	// A local record is inserted and any other record is updated, so the same parameter layout
	// serves both functions.
	String func = record.isLocal() ? "eci_ins_rel" : "eci_upd_rel";
	EciParBuffer par = createParentPar((AxalantEntityRecord) record.getParent());
	// With checkReservation the server is sent "reset", otherwise "off".
	par.addNew((checkReservation) ? "reset" : "off"); // reservation release
	// An insert identifies the relation by the child entity record's id, since the relation record
	// has none on the server yet. An update uses the relation record's own id.
	if (record.isLocal()) {
	    ((AxalantEntityRecord) record.getChild()).addIdToPar(par);
	} else {
	    record.addIdToPar(par);
	}
	record.addValToPar(par, true);
	par.addNew(names);
	par.end();
	EciPar retPar = callEci(func, par);
	return new EciResultSetImpl(retPar, names, 1, 1);
    }

    /**
     * Delete a record from the server.
     */
    void deleteFromServer(AxalantRelationRecord record, boolean checkReservation,
			  boolean useTrashcan)
	throws RepositoryException, ConnectionException, CallException {
	EciParBuffer par = createParentPar((AxalantEntityRecord) record.getParent());
	par.addNew((checkReservation) ? "reset" : "off"); // reservation release
	record.addIdToPar(par);
	// The flag is inverted: with useTrashcan "off" is sent, without it "on".
	par.addNew((useTrashcan) ? "off" : "on");
	par.end();
	callEci("eci_del_rel", par);
    }

    // Parameters naming the parent record, the relation and its mask.
    private EciParBuffer createParentPar(AxalantEntityRecord parent) {
	// Both the parent and the child entity are named by their masters. The order is: parent mask,
	// mode, parent record id, child, view, type, then this relation's mask and mode. All three
	// server calls share this order.
	AxalantEntity parentEntity = theParent.getMaster();
	EciParBuffer par = new EciParBuffer();
	par.add(parentEntity.getName());
	par.addNew(parentEntity.getMaskName());
	par.addNew("off");
	par.addNew(parentEntity.getMaskMode());
	par.addNew("bat"); // non-interactive
	parent.addIdToPar(par);
	par.addNew(theChild.getMaster().getName());
	par.addNew(getView());
	par.addNew(getType());
	par.addNew(getMaskName());
	par.addNew("off");
	par.addNew(getMaskMode());
	return par;
    }


    /* --------------------------------------------------------------------------------
       Userexits: called on the child entity
       -------------------------------------------------------------------------------- */

    protected int callNoselectUsx(UsxContext context, String name, UsxParam usxPar)
	throws RepositoryException, CallException, CallableException {
	// Userexits of a relation run with the child entity's exits.
	return theChild.callNoselectUsx(context, name, usxPar);
    }

    protected int callSelectUsx(UsxContext context, String name, UsxParam usxPar)
	throws RepositoryException, CallException, CallableException {
	return theChild.callSelectUsx(context, name, usxPar);
    }


    public String getRCSId() {
	return getClassRCSId();
    }

    public static String getClassRCSId() {
	return "$Id: AxalantRelation.java $";
    }


    /**
     * Supplies the name, type, view, table and map id; set in init.
     */
    private MetaRelation theMetaRelation;

    /**
     * Its master names the parent in every server call.
     */
    private AxalantEntity theParent;

    /**
     * Null until setChildEntity or init runs. init creates it from the meta relation if it is
     * still null.
     */
    private AxalantEntity theChild;
}
