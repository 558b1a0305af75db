package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.er.MapException;
import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines meta data of an entity.
 * <p>
 * Instances should not be created using the constructor of this
 * class, but using the appropriate methods of a repository object.
 */
public class MetaEntity extends AxalantMapEntry implements MetaClass, Cloneable {
    
    /**
     * Constructor
     * @param oRepository  Repository this entity belongs to
     * @param name         Name of this entity
     * @throws MapException If the entity could not be registered in the
     * repository map
     * @throws RepositoryException If entity meta definition could not be read
     */
    MetaEntity(AxalantRepository oRepository, String name)
	throws MapException, RepositoryException {

	// Without a mask, the map id is just the entity name.
	this(oRepository, name, (String)null);
    }
    
    /**
     * Constructor
     * @param oRepository  Repository this entity belongs to
     * @param name         Name of this entity
     * @param mask         Name of mask to use
     * @throws RepositoryException If entity meta definition could not be read
     */
    MetaEntity(AxalantRepository oRepository, String name, String mask) {

	// For example, entity "PART" with mask "PART-LST" is registered as "PART/PART-LST".
	super(oRepository, getMapId(name, mask));
	// The static class caches are filled lazily without locking. Threads racing on the first call
	// store the same Class object.
	if (axalantEntityClass == null) {
	    axalantEntityClass = // DO NOT USE Class.forName()
		new AxalantEntity[0].getClass().getComponentType();
	}
	// These defaults can later be replaced with setEntityImpl and setRecordImpl.
	theEntityImpl = axalantEntityClass.getName();
	if (axalantEntityRecordClass == null) {
	    axalantEntityRecordClass = // DO NOT USE Class.forName()
		new AxalantEntityRecord[0].getClass().getComponentType();
	}
	theRecordImpl = axalantEntityRecordClass.getName();

	enter(null, "name="+name+", mask="+mask);
	theName = name;
	// The constructor declares no exceptions, so the RepositoryException from readDefinition must
	// be unchecked. If it is thrown, construction fails and leave is not traced.
	setMaskDirect(mask);
	readDefinition();
	leave(null, "");
    }

    /**
     * Protected constructor for inherited classes.
     */
    protected MetaEntity() {
	// Only the implementation class names are set here. Name, table, forms and keys stay null
	// until the subclass sets them.
	if (axalantEntityClass == null) {
	    axalantEntityClass = // DO NOT USE Class.forName()
		new AxalantEntity[0].getClass().getComponentType();
	}
	theEntityImpl = axalantEntityClass.getName();
	if (axalantEntityRecordClass == null) {
	    axalantEntityRecordClass = // DO NOT USE Class.forName()
		new AxalantEntityRecord[0].getClass().getComponentType();
	}
	theRecordImpl = axalantEntityRecordClass.getName();
    }

    /**
     * Get meta relation by parameters.
     * @param entity Name of related entity
     * @param type   Type of relation
     * @param oView  View of relation
     * @return First matching meta relation found or <code>null</code> if
     *       no matching meta relation could be found.
     */
    public MetaRelation getMetaRelation(String entity, RelationTypeEnum type,
					ViewTypeEnum oView) {

	// The view is converted to its string code, so a null oView throws NullPointerException.
	return getMetaRelation(AxalantRepository.getMasterName(entity), type,
			       oView.getString());
    }
    /**
     * Get meta relation by parameters.
     * @param entity Name of related entity
     * @param type   Type of relation
     * @param view   View of relation
     * @return First matching meta relation found or <code>null</code> if
     *       no matching meta relation could be found.
     */
    public MetaRelation getMetaRelation(String entity, RelationTypeEnum type,
					String view) {
	enter("getMetaRelation", 
	      "entity="+entity+", type="+type+", view="+view);
	MetaRelation[] rels = getRelations();
	// The entity is normalized to its master name before it is compared with each child.
	entity = AxalantRepository.getMasterName(entity);
	MetaRelation oMeta = null;
	for (int i = 0; i < rels.length; i++) {
	    // Null is not a wildcard here, unlike in getMetaRelations. The view is compared only after
	    // entity and type match, so a null view throws only on such a match.
	    if (entity.equals(rels[i].getChild())
		&& type == rels[i].getTypeEnum()
		&& view.equals(rels[i].getView())) {

		oMeta = rels[i];
		// The first match wins. Refine relations come before aggregate relations in the order
		// readRelations stores them.
		break;
	    }
	}
	leave("getMetaRelation", "metaRel="+oMeta);
	return oMeta;
    }

    /**
     * Collect one or more meta relations by parameters. You may pass in
     * <code>null</code> as parameters to ignore the corresponding relation
     * property.
     * @param entity Name of related entity or <code>null</code>
     * @param type   Type of relation or <code>null</code>
     * @param view   View of relation or <code>null</code>
     * @return Array of matching meta relations; empty if no matching
     *       meta relations could be found.
     */
    public MetaRelation[] getMetaRelations(String entity, RelationTypeEnum type,
					   String view) {
	enter("getMetaRelations", 
	      "entity="+entity+", type="+type+", view="+view);
	MetaRelation[] rels = getRelations();
	List vMetas = new ArrayList(rels.length);
	entity = AxalantRepository.getMasterName(entity);
	for (int i = 0; i < rels.length; i++) {
	    // The null test applies to the normalized name, not to the entity argument as passed.
	    if ((entity == null || entity.equals(rels[i].getChild()))
		&& (type == null || type == rels[i].getTypeEnum())
		&& (view == null || view.equals(rels[i].getView()))) {

		vMetas.add(rels[i]);
	    }
	}
	MetaRelation[] oaResult = new MetaRelation[vMetas.size()];
	vMetas.toArray(oaResult);
	leave("getMetaRelation", "# of rel.="+oaResult.length);
	return oaResult;
    }

    /**
     * Get all meta relations.
     * @return Array of all relations of this entity. The returned array may 
     *       be empty, it will never be <code>null</code>.
     */
    public MetaRelation[] getMetaRelations() {
	try {
	    // The cached array is copied so callers cannot reorder the shared storage. The
	    // MetaRelation elements themselves are shared.
	    return getRelations().clone();
	} catch (Throwable throwable) {
	    // rethrow lets RepositoryException and any other throwable escape unchanged without a
	    // throws clause.
	    rethrow(throwable);
	    return null; // never reached
	}
    }

    /**
     * Retrieve type by name.
     * @param name Name of type
     * @return Meta data of type if found, <code>null</code> else
     */
    public MetaType getMetaType(String name) {
	MetaType oMeta = null;
	MetaType[] types = getTypes();
	for (int i = 0; i < types.length; i++) {
	    // A null name throws NullPointerException once any type exists.
	    if (name.equals(types[i].getTypeName())) {
		// Unlike getMetaTypes, whose elements are shared, the single lookup returns a clone.
		oMeta = (MetaType)types[i].clone();
		break;
	    }
	}
	return oMeta;
    }

    /**
     * Retrieve all types.
     * @return Array of all types of this entity. The returned array may 
     *       be empty, it will never be <code>null</code>.
     */
    public MetaType[] getMetaTypes() {
	try {
	    return getTypes().clone();
	} catch (Throwable throwable) {
	    rethrow(throwable);
	    return null; // never reached
	}
    }

    /**
     * Get meta constraint by parameters.
     * @param name     Name of related constraint
     * @param mask     Name of entity mask the constraint should use.
     * @param sParent  Parent's item number
     * @param view     View of corresponding relation
     * @return Meta data of constraint if constraint could be found,
     *       <code>null</code> else.
     */
    public MetaConstraint getMetaConstraint(String name, String mask, 
					    String sParent, ViewTypeEnum view) {

	enter("getMetaConstraint", "name="+name+", mask="+mask
	      +", parent="+sParent+", view="+view);
	MetaConstraint meta = null;
	try {
	    meta = new MetaConstraint(getAxalantRepository(), name, mask,
				      sParent, view);
	} catch (RepositoryException ex) {
	    trcMsg("Could not read constraint: "+ex.getMessage()+"\n");
	}
	leave("getMetaConstraint", "meta="+meta);
	return meta;
    }

    /**
     * Set name of entity.
     * @param name Name of this entity
     */
    protected void setName(String name) { theName = name; }
    /**
     * Get name of entity.
     * @return Name of this entity
     */
    public String getName() { return theName; }

    /**
     * Set title of entity.
     * @param title Title or label of this entity
     */
    protected void setTitle(String title) { theTitle = title; }

    /**
     * Get title of entity.
     * @return Title or label of this entity.
     *         If no explicit title has been set, the entity's name is returned.
     */
    public String getTitle() { 
	// An empty title is treated like a missing one and falls back to the name.
	return ((theTitle!=null && theTitle.length()>0)?theTitle:getName()); 
    }

    /**
     * Set original form including possible additional rows for customizable
     * field sets.
     * @param sForm Original form
     */
    protected void setOriginalForm(String sForm) {
	// The setters that trim throw NullPointerException on a null argument.
	theOriginalForm = sForm.trim();
    }

    /**
     * Get the name of the original form, as read from the repository
     * before any form substitution.
     * @return The name of the original (master) form
     */
    protected String getOriginalForm() { return theOriginalForm; }

    /**
     * Set numerical entity class id.
     * @param sCId Entity class id
     */
    protected void setCId(String sCId) { theCid = sCId.trim(); }
    /**
     * Get numerical entity class id.
     * @return Entity class id
     */
    public String getCId() { return theCid; }

    /**
     * Check whether the entity is a foreign (remote) entity.
     * @return <code>true</code> if entity is located on an external server,
     * <code>false</code> if it is a "normal" local entity.
     */
    public boolean isForeign() {
	// 'W' counts as both foreign and a view. The default 'T' is neither.
	return (theTableType == 'F' || theTableType == 'W');
    }

    /**
     * Check whether the entity is a view (combined logical and physical view).
     * @return <code>true</code> if entity is a view,
     * <code>false</code> if it is only a "normal" table.
     */
    public boolean isView() {
	return (theTableType == 'V' || theTableType == 'W');
    }

    /**
     * Set name of database table associated with this entity.
     * @param table Name of table
     */
    protected void setTable(String table) { theTable = table.trim(); }

    /**
     * Get name of database table associated with this entity.
     * @return Name of database table for this entity. The name is empty
     *         for the dummy entity EDB-CENTRAL.
     */
    public String getTable() { return theTable; }

    /**
     * Set mask name to be used as entity's list mask.
     * @param list mask name to use
     * @see #getList
     */
    protected void setList(String list) { theList = list.trim(); }

    /**
     * Get name of list mask associated with this entity.
     * @return Name of the list mask the entity should use. If the entity
     * has been instantiated using a list mask, the given list
     * mask is returned. Otherwise the entity's default list mask is returned.
     * @see #setList
     * @see #getMask
     */
    public String getList() { 
	// A list mask set explicitly overrides the default list. A form mask set explicitly leaves the
	// default list in force.
	return (theMaskName != null && MetaMask.isList(theMaskName)
		? theMaskName
		: theList);
    }

    /**
     * Get first primary key field name.
     * @return Fully qualified name of the entity's first primary key field,
     * that is, the first element of {@link #getKeyFieldNames()}.
     *
     * @see #getKeyFieldNames()
     * @see #getTable()
     */
    public String getKeyFieldName() {
	// Key names come from readDefinition or the table-based default, so element 0 exists unless an
	// empty list was set.
	return getKeyFieldNames().elementAt(0).toString();
    }

    /**
     * Get primary key field names.
     * @return Name of entity's primary key fields.
     * The names are fully qualified (that is, they include the table
     * name prefix). If no key fields have been set, the table's
     * "C_ID" field is used.
     *
     * @see #getTable()
     */
    public StringList getKeyFieldNames() {
	if (theKeyFieldNames == null) {
	    // This default applies only when no key list was set. For example, table "T_PART" gives
	    // "T_PART.C_ID".
	    theKeyFieldNames = new StringArray(getTable()+"."+"C_ID");
	}
	return theKeyFieldNames;
    }

    /**
     * Set primary key field names.
     * @param names Primary key field names
     * @see #getKeyFieldNames()
     */
    protected void setKeyFieldNames(StringList names) {
	theKeyFieldNames = names;
    }

    /**
     * Set main entity form. A form ending in "-SFR" is replaced by the
     * corresponding "-CFR" form unless the repository property "preferCFR"
     * is set to <code>false</code>.
     * @param from Main entity form
     * @see #getForm
     */
    protected void setForm(String from) {
	theForm = from.trim();
	if (theForm.endsWith("-SFR")) {
	    // A non-Boolean property value makes this cast throw ClassCastException.
	    Boolean preferCFR = (Boolean)
		getRepository().getProperty("preferCFR");
	    // A missing property counts as true, so the substitution is on by default.
	    if (preferCFR == null || preferCFR.booleanValue()) {
		// Four characters are removed, so "DOC-SFR" becomes "DOC-CFR". Names ending in anything
		// else stay unchanged.
		theForm = theForm.substring(0, theForm.length()-4) + "-CFR";
	    }
	}
    }

    /**
     * Get name of entity form the entity should use.
     * @return Name of form the entity should use by default.
     * If the entity has been instantiated with a form mask name, this
     * given name is returned. Otherwise, the default form name is returned.
     * @see #getMask
     */
    public String getForm() { 
	// As with getList, only an explicit mask whose name is a form overrides the default form.
	return (theMaskName != null && MetaMask.isForm(theMaskName)
		? theMaskName
		: theForm);
    }

    /**
     * Set mask to be used for this entity.
     * @param mask Name of mask or <code>null</code>
     * @throws IllegalStateException If mask was already set before
     * (an explicitly set mask has precedence).
     * @see #getMask
     */
    void setMask(String mask) throws IllegalStateException {
	enter("setMask", "mask="+mask);
	// The mask name can be set once. The constructor passes null through setMaskDirect, so a later
	// setMask still works. setMask(null) also leaves it unset.
	if (theMaskName != null) {
	    IllegalStateException e = new IllegalStateException(
		"Mask already set to "+theMaskName);
	    leave("setMask", e);
	    throw e;
	}
	setMaskDirect(mask);
	leave("setMask", "");
    }

    /**
     * Set mask for this entity.
     * This method is for internal use, only. Do not use it from 
     * client applications.
     * @throws IllegalStateException If mask was already set before
     * (an explicitly set mask has precedence).
     */
    void setMetaMask(MetaMask mask) throws IllegalStateException {
	// The mask must be non-null; its name is read for tracing before any check.
	enter("setMask", "mask="+mask.getName());
	// The guard tests the MetaMask object, not theMaskName, so a name set earlier through setMask
	// is overwritten below.
	if (theMask != null) {
	    IllegalStateException e = new IllegalStateException(
		"Mask already set to "+theMask.getName());
	    leave("setMask", e);
	    throw e;
	}
	theMask = mask;
	setMaskDirect(mask.getName());
	leave("setMask", "");
    }

    /*
     * Clone this object.
     */
    public Object clone() {
	Object meta = null;
	try {
	    // The clone is shallow: it shares the cached relation and type arrays and theMask. On
	    // failure null is returned.
	    meta = super.clone();
	} catch (CloneNotSupportedException ex) {
	    errMsg("Unable to clone "+this+": "+ex);
	}
	return meta;
    }

    /**
     * Clone this object with a new MetaMask.
     * The result depends on <code>mask</code>:
     * <ul>
     * <li>
     * If your <code>mask</code> is different from the already set MetaMask,
     * a new clone with this MetaMask is returned here.
     * <li>
     * If your <code>mask</code> is the same as the already set MetaMask,
     * this object is returned here.
     * </ul>
     * @param mask  new MetaMask (may not be null)
     * @throws RepositoryException MetaEntity could not be cloned
     * @throws IllegalArgumentException <code>mask</code> is null
     */
    public MetaEntity clone(MetaMask mask) 
	throws RepositoryException, IllegalArgumentException {

	if (mask == null) {
	    throw new IllegalArgumentException("MetaMask is null");
	}
	// The comparison is by identity; an equal but distinct mask still produces a clone.
	if (getMetaMask() == mask) {
	    return this;
	}

	MetaEntity meta = null;
	meta = (MetaEntity) clone();
	if (meta == null) {
	    throw new RepositoryException("Unable to clone object");
	}
	// The clone carries the original's theMask, which must be cleared first or setMetaMask would
	// throw IllegalStateException.
	meta.theMask = null;
	// setMetaMask also replaces the clone's mask name with the new mask's name.
	meta.setMetaMask(mask);
	return meta;
    }


    /**
     * Get MetaMask for this entity.
     * @return  associated MetaMask or null
     */
    public MetaMask getMetaMask() {
	return theMask;
    }

    /**
     * Set mask name without evaluating previous settings.
     */
    void setMaskDirect(String mask) {

	if (mask != null) {
	    trcMsg("Using mask "+mask+"\n");
	    // The name is trimmed. A null name is stored as null, meaning no explicit mask.
	    theMaskName = mask.trim();
	} else {
	    trcMsg("No explicit mask set\n");
	    theMaskName = mask;
	}
    }

    /**
     * Get mask used for this entity.
     * @return Name of mask the entity should use.
     * If the entity has been instantiated using a mask, the given 
     * mask name is returned. Otherwise if the entity's form mask 
     * is non-empty its name is returned, otherwise the entity's list mask 
     * is returned.
     * 
     * @see #getForm
     * @see #getList
     * @see #setMask
     * @see #createMask
     * @see MetaType#getMask
     */
    public String getMask() {
	String mask = theMaskName;
	if (mask == null) {
	    mask = getForm();
	}
	// If the mask is empty, the list is used instead. For example, an empty form and a list
	// "X-LST" give "X-LST". With both empty, the result is empty.
	if (mask.length() == 0) {
	    mask = getList();
	}
	return mask;
    }

    /**
     * Get master entity class name.
     * @return Name of entity. This function always returns <code>getName()</code>.
     * This function is intended to be used together with {@link MetaType}.
     * @see com.jalvono.er.axalant.MetaType
     * @see #getName()
     */
    public String getMasterName() { return getName(); }

    /**
     * Get type name.
     * @return Type name. For <code>MetaType</code> instances, it is identical
     * to {@link MetaType#getTypeName()}, while for <code>MetaEntity</code> 
     * instances, it always returns an empty string.
     * This function is intended to be used together with {@link MetaType}.
     * @see com.jalvono.er.axalant.MetaType
     * @see #getMasterName
     */
    public String getTypeName() { return ""; }

    /**
     * Get type attribute name.
     * @return Name of attribute or <code>null</code> if not known
     * <p><strong>Hint:</strong> Use the information gathered by this
     * routine with care &ndash; it may not always be correct.
     */
    public String getTypeAttribName() {

	String sAttrib = null;
	// Only EDB-DOCUMENT has a known type attribute; every other entity yields null.
	if (getName().equals("EDB-DOCUMENT")) {
	    sAttrib = "DOC_TYPE";
	}
	return sAttrib;
    }

    /**
     * Create mask representing entity's list.
     * @return Instance of {@link MetaMask} representing the list mask 
     *       associated with this entity. The result is <code>null</code> if
     *       the entity's list name is empty.
     * @throws RepositoryException If the mask could not be created
     * @see #createList(String)
     * @see #getList()
     */
    public MetaMask createList() throws RepositoryException {
	return createList(getList());
    }

    /**
     * Create mask representing a list.
     * @param list Name of list to create
     * @return Instance of {@link MetaMask} representing the given list mask. 
     *       The result is <code>null</code> if the given list name is empty.
     * @throws RepositoryException If the mask could not be created
     * @see #createList()
     */
    public MetaMask createList(String list)
	throws RepositoryException {

	enter("createList", "list="+list);
	MetaMask oMask = null;
	// An empty name returns null without contacting the repository. A null name throws
	// NullPointerException.
	if (list.length() > 0) {
	    oMask = getAxalantRepository().createMetaMask(list, getName());
	}
	leave("createList", "mask="+oMask);
	return oMask;
    }

    /**
     * Create mask representing entity form.
     * @return Instance of {@link MetaMask} representing the form mask 
     *       associated with this entity.
     * @throws RepositoryException If the mask could not be created
     * @see #createForm(String)
     */
    public MetaMask createForm() throws RepositoryException {
	return createForm(getForm());
    }

    /**
     * Create mask representing a form.
     * @param sForm Name of form to create
     * @return Instance of {@link MetaMask} representing the given form mask. 
     *       The result is <code>null</code> if the given form name is empty.
     * @throws RepositoryException If the mask could not be created
     * @see #createList()
     */
    public MetaMask createForm(String sForm) throws RepositoryException {

	enter("createForm", "form="+sForm);
	MetaMask oMask = null;
	if (sForm.length() > 0) {
	    oMask = getAxalantRepository().createMetaMask(sForm, getName());
	}
	leave("createForm", "mask="+oMask);
	return oMask;
    }

    /**
     * Create mask representing entity form and possibly an additional customizable
     * field set.
     * @return Instance of {@link MetaMask} representing the form mask 
     *       associated with this entity.
     * @throws RepositoryException If the mask could not be created
     * @see #createForm(String)
     */
    public MetaMask createCombinedForm() throws RepositoryException {

	MetaMask result = null;
	// An explicit mask goes through createMask so the combined form is not built from the default
	// form. The result may then be a list mask.
	if (theMaskName != null) {
	    // avoid case that user used different mask explicitely
	    result = createMask();
	} else {
	    result = createCombinedForm(getForm());
	}

	return result;
    }

    /**
     * Create mask representing a form and possibly an additional customizable
     * field set.
     * @param sForm Name of form to create
     * @return Instance of {@link MetaMask} representing the given form mask. 
     *       The result is <code>null</code> if the given form name is empty.
     * @throws RepositoryException If the mask could not be created
     * @see #createList()
     */
    public MetaMask createCombinedForm(String sForm) throws RepositoryException {

	enter("createCombinedForm", "");
	MetaMask oMask = null;
	if (sForm.length() > 0) {
	    oMask = getAxalantRepository().createCombinedMetaMask(sForm, 
								  getName());
	}
	leave("createCombinedForm", "mask="+oMask);
	return oMask;
    }

    /**
     * Create mask the entity should use by default.
     * The mask named by {@link #getMask()} is opened. If opening the form
     * fails, the original form is tried, and after that the list mask.
     * Once created, the mask is kept and returned on further calls.
     * @return Instance of {@link MetaMask} representing the default mask
     *       for this entity. The result is <code>null</code> if no mask 
     *       has been set explicitly and no default mask is available.
     * @throws RepositoryException If the mask could not be created
     * @see #getMask()
     */
    public MetaMask createMask() throws RepositoryException {
	enter("createMask", "");
	// The mask is created once and cached. Later changes to the mask name do not affect the cached
	// object.
	if (theMask == null) {
	    String mask = getMask();
	    trcMsg("Using mask "+mask+"\n");
	    // With an empty mask name, theMask stays null, so null is returned and the next call tries
	    // again.
	    if (mask.length() > 0) {
		try {
		    theMask = getAxalantRepository().createMetaMask(mask,
								    getName());
		} catch (RepositoryException x) {
		    trcMsg("Could not open mask "+getMask()+"\n");
		    // The fallback order is form, then original form, then list, and then the error is
		    // rethrown. Each step replaces theMaskName permanently, so the recursive call compares
		    // against the new name.
		    if (mask.equals(getForm())
			&& ! getForm().equals(getOriginalForm())) {
			setMaskDirect(getOriginalForm());
			return createMask();

		    } else if (! getList().equals(mask)) {
			setMaskDirect(getList());
			return createMask();

		    } else {
			throw x;
		    }
		}
	    }
	}
	leave("createMask", "mask="+theMask);
	return theMask;
    }

    /**
     * Set default Java class to use as value object.
     * @param className  Class name of value object or <code>null</code>
     * @see #setRecordImpl
     * @see #getRecordImpl
     */
    public void setEntityImpl(String className) {
	theEntityImpl = className;
    }

    /**
     * Get default Java class to use as value object.
     * @return  Class name of value object or <code>null</code>
     * @see #setEntityImpl
     * @see #setRecordImpl
     * @see #getRecordImpl
     */
    public String getEntityImpl() {
	return theEntityImpl;
    }

    /**
     * Set default record Java class.
     * @param className  Class name of entity data container or <code>null</code>
     * @see #setEntityImpl
     * @see #getEntityImpl
     * @see #getRecordImpl
     */
    public void setRecordImpl(String className) {
	theRecordImpl = className;
    }

    /**
     * Get default record Java class.
     * @return  Class name of entity data container or <code>null</code>
     * @see #setEntityImpl
     * @see #getEntityImpl
     * @see #setRecordImpl
     */
    public String getRecordImpl() {
	return theRecordImpl;
    }

    /**
     * Get map id for entity name and mask name. 
     * @param name Name of entity
     * @param mask Name of mask to use
     * @return Mapping id for initialization in a <code>MapEntry</code> object
     */
    static String getMapId(String name, String mask) {
	// For example, ("PART", null) gives "PART" and ("PART", "PART-LST") gives "PART/PART-LST".
	return (mask == null)? name : name+"/"+mask;
    }

    /**
     * Retrieve entity meta data. 
     * @throws RepositoryException If read operation failed
     */
    protected void readDefinition() throws RepositoryException {
	trcMsg("Reading definition of entity "+theName+"\n");
	try {
	    // Reply slots: 1 class id, 2 table, 3 list, 4 form, then optional 5 title, 6 table type
	    // (first character) and 7 key list. With only 4 slots, the title stays null, the type
	    // stays 'T' and the keys default to table+".C_ID".
	    EciPar par = callEci("eci_dbi_get_ent_dat", theName);
	    setCId(par.get(1));
	    setTable(par.get(2));
	    setList(par.get(3));
	    setOriginalForm(par.get(4));
	    // The substitution applies only to theForm. theOriginalForm keeps the name as read, so
	    // createMask can fall back to it.
	    setForm(getOriginalForm());
	    if (par.getParNum() >= 5) {
		theTitle = par.get(5);
	    }
	    if (par.getParNum() >= 6 && par.get(6).length() > 0) {
		theTableType = par.get(6).charAt(0);
	    }
	    if (par.getParNum() >= 7 && par.getList(7) != null) {
		setKeyFieldNames(par.getList(7));
	    } else {
		// The keys are built from the table before EDB-CENTRAL's table is blanked below. For that
		// entity they therefore keep the table name that was read.
		setKeyFieldNames(new StringArray(getTable()+"."+"C_ID"));
	    }
	    if (theName.equals("EDB-CENTRAL")) {
		trcMsg("Found dummy entity "+theName
		       +", setting table to \"\"\n");
		setTable("");
	    }

	    // An empty list or form is only traced, not treated as an error.
	    if (theList.length() == 0) {
		trcMsg("Empty list\n");
	    }
	    if (theForm.length() == 0) {
		trcMsg("Empty form\n");
	    }
	} catch (CallException e) {
	    // Only CallException is wrapped here; other failures propagate as thrown.
	    throw new RepositoryException("Could not read definition of "
					  +"entity "+theName, e);
	}
    }

    /**
     * Get array of definitions of this entity's relations.
     * For performance reasons, the array is in fact the array in which the
     * information is stored. Internal use, only. Do not change the 
     * array's contents or use the array after caller has been finished.
     */
    private MetaRelation[] getRelations() throws RepositoryException {
	// The relations are read once under the instance lock. If the read throws, the field stays
	// null and the next call retries. Clones made after the read share this array.
	synchronized(this) {
	    if (theMetaRels == null) {
		readRelations();
	    }
	}
	return theMetaRels;
    }

    /**
     * Get array of definitions of this entity's types.
     * For performance reasons, the array is in fact the array in which the
     * information is stored. Internal use, only. Do not change the 
     * array's contents or use the array after caller has been finished.
     */
    private MetaType[] getTypes() throws RepositoryException {
	synchronized(this) {
	    if (theMetaTypes == null) {
		readTypes();
	    }
	}
	return theMetaTypes;
    }

    /**
     * Read entity meta relations.
     * @throws RepositoryException  If relations could not be read
     */
    private void readRelations() throws RepositoryException {
	List vMetaRels = new ArrayList();

	EciPar oPar = callEci("eci_dbi_get_rel", theName);
	try {
	    int iPar = 1;
	    // Layout: refine count, that many relation lists, then aggregate count and its lists. For
	    // example, [2, r1, r2, 1, a1] gives two refine relations and one aggregate relation.
	    int iCount = oPar.getInt(iPar++);
	    int i;
	    for (i = 0; i < iCount; i++) {
		MetaRelation oMeta = new MetaRelation(getName(), 
			RelationTypeEnum.REFINE, oPar.getList(iPar++));
		trcMsg("Adding refine relation on entity "+oMeta.getChild()+" "
		       +"with view "+oMeta.getView()+"\n");
		vMetaRels.add(oMeta);
	    }
	    iCount = oPar.getInt(iPar++);
	    for (i = 0; i < iCount; i++) {
		MetaRelation oMeta = new MetaRelation(getName(), 
			      RelationTypeEnum.AGGREGATE, oPar.getList(iPar++));
		trcMsg("Adding aggregate relation on entity "+oMeta.getChild()+" "
		       +"with view "+oMeta.getView()+"\n");
		vMetaRels.add(oMeta);
	    }
	} catch (RepositoryException e) {
	    // A RepositoryException passes through unchanged. Any other throwable is wrapped, carrying
	    // only its text.
	    throw e;
	} catch (Throwable t) {
	    throw new RepositoryException("Could not read relations of entity "
					  +theName+": "+t+"\n");
	}

	// The field is assigned only after a complete read, so a partial list is never stored.
	theMetaRels = new MetaRelation[vMetaRels.size()];
	vMetaRels.toArray(theMetaRels);
    }

    /**
     * Read entity types.
     * @throws RepositoryException  If types could not be read
     */
    private void readTypes() throws RepositoryException {
	List metaTypes = new ArrayList();

	EciPar par = callEci("eci_dbi_get_typ", theName);
	try {
	    int parIndex = 1;
	    // Layout: the type count, then one list per type.
	    int count = par.getInt(parIndex++);
	    for (int i = 0; i < count; i++) {
		MetaType oMeta = new MetaType(this, par.getList(parIndex++));
		trcMsg("Adding type "+oMeta.getName()+"\n");
		metaTypes.add(oMeta);
	    }
	} catch (RepositoryException e) {
	    throw e;
	} catch (Throwable t) {
	    throw new RepositoryException("Could not read types of entity "
					  +theName+": "+t+"\n");
	}

	theMetaTypes = new MetaType[metaTypes.size()];
	metaTypes.toArray(theMetaTypes);
    }

    /**
     * Rethrow any throwable without having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable thrown)
	throws T {

	// The cast to T is erased, so any throwable, checked or not, leaves without being declared.
	// Callers still need an unreachable return to satisfy the compiler.
	throw (T) thrown;
    }

    /**
     * Array of meta data of relationships related to this entity.
     * Use {@link #getRelations} to access. The array is <code>null</code>
     * until it has been read.
     * @see #getRelations()
     */
    private MetaRelation[] theMetaRels;

    /**
     * Array of meta data for types of this entity.
     * Use {@link #getTypes} to access. The array is <code>null</code>
     * until it has been read.
     * @see #getTypes()
     */
    private MetaType[] theMetaTypes;

    /**
     * Reference to meta data for the mask associated with this entity.
     * Use {@link #createMask} to access. The initial value is null.
     * @see #createMask()
     */
    private MetaMask theMask;

    /**
     * Type of database table associated with this entity.
     * 'T' for local (relational) table (the usual case), 'F' for foreign 
     * (remote) entity, 'V' for (local) database view, 'W' for (local) view
     * of a foreign (remote) entity.
     * 
     * @see #isForeign
     * @see #isView
     */
    private char theTableType = 'T';

    /**
     * Name of entity.
     * Use {@link #getName} to access.
     */
    private String theName;

    /**
     * Title or Label of entity.
     * Use {@link #getTitle} to access. May be <code>null</code> or empty.
     */
    private String theTitle;

    /**
     * Entity class id (numerical).
     * Use {@link #getCId} to access.
     */
    private String theCid;

    /**
     * Name of table.
     * Use {@link #getTable} to access. Empty for the dummy entity
     * EDB-CENTRAL.
     */
    private String theTable;

    /**
     * Name of list mask.
     * Use {@link #getList} to access. May be empty.
     */
    private String theList;

    /**
     * Original form.
     * Use {@link #getOriginalForm} to access. May be empty.
     */
    private String theOriginalForm;

    /**
     * Name of form.
     * Use {@link #getForm} to access. May be empty.
     */
    private String theForm;

    /**
     * Primary key field names.
     * Use {@link #getKeyFieldNames} or {@link #getKeyFieldName} to access.
     * By default, theTable+".C_ID" is used. Otherwise, the list is the one
     * set by {@link #setKeyFieldNames}.
     * The list may remain uninitialized until first use.
     */
    private StringList theKeyFieldNames;

    /**
     * Name of mask used to operated on entity.
     * The value remains <code>null</code> if no explicit mask has been set.
     * If set, it contains the mask's name, which may be a form or
     * a list name.
     */
    private String theMaskName;

    /**
     * Name of class to use as value object.
     * Use {@link #setEntityImpl} and {@link #getEntityImpl} to access.
     * Defaults to the name of {@link #axalantEntityClass}.
     */
    private String theEntityImpl;

    /**
     * Name of class to use as record.
     * Use {@link #setRecordImpl} and {@link #getRecordImpl} to access.
     * Defaults to the name of {@link #axalantEntityRecordClass}.
     */
    private String theRecordImpl;

    /**
     * Cached class of the default record class, obtained without
     * <code>Class.forName()</code>.
     * @see #theRecordImpl
     */
    static Class axalantEntityRecordClass;
    /**
     * Cached class of the default value object class, obtained without
     * <code>Class.forName()</code>.
     * @see #theEntityImpl
     */
    static Class axalantEntityClass;
}
