/*
 * Describes one relation between a parent and a child entity, read from a positional parameter
 * list. The constructor takes the values in a fixed order, builds a display name from parent,
 * type, view and child, and picks the class names for the relation and record implementations. The
 * mask in effect is resolved from an explicit mask name, then the form, then the list.
 * clone(String) derives a copy bound to another list or form mask. Each instance accepts a
 * MetaMask object only once, and a clone starts without one.
 */
package com.jalvono.er.axalant;

import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

public class MetaRelation implements MetaClass, Cloneable {

    /**
     * Converts the type string with RelationTypeEnum.fromValue, then builds the relation the same
     * way as the enum constructor.
     */
    public MetaRelation(final String sParent, final String sType,
	    final StringList oParams) {
	this(sParent, RelationTypeEnum.fromValue(sType), oParams);
    }

    public MetaRelation(final String sParent, final RelationTypeEnum oType,
	    final StringList oParams) {
	// The empty-array component type yields the AxalantRelation class. It is cached in the shared
	// static field on first use, and its name becomes the default relation implementation.
	theRelationImpl = (axalantRelationClass == null ? axalantRelationClass =
	    (new AxalantRelation[0].getClass().getComponentType()) :
	    axalantRelationClass).getName();
	theRecordImpl = (axalantRelationRecordClass == null ?
	    axalantRelationRecordClass = (new AxalantRelationRecord[0].
	    getClass().getComponentType()) : axalantRelationRecordClass).
	    getName();
	enter(null, "parent=" + sParent + ", type=" + oType + ", params=" +
	    oParams);
	theType = oType;
	theParent = sParent;
	// The values are read in this fixed order: id, entity id, child, view, table, list, form,
	// title. The list and form values are trimmed, so a padded value such as " L1 " is stored as
	// "L1".
	theId = oParams.getFirst();
	theEntId = oParams.getNext();
	theChild = oParams.getNext();
	theViewName = oParams.getNext();
	theTable = oParams.getNext();
	theList = oParams.getNext().trim();
	theForm = oParams.getNext().trim();
	theTitle = oParams.getNext();
	// The default key field is the table's C_ID column. For example, table T gives "T.C_ID".
	theKeyFieldNames = new StringArray(theTable + "." + "C_ID");
	// With parent A, view V and child B, the name becomes "A-(x/V)-B", where x is the type's
	// string value.
	setName(theParent + "-(" + theType.getValue() + "/" + theViewName +
	    ")-" + theChild);
	// This must run after the child, type and view are assigned, because getImpl reads all three.
	getImpl();
	leave(null, "with name=" + getName());
    }

    /**
     * Only sets the default implementation class names. Subclasses fill the remaining fields
     * through the protected setters.
     */
    protected MetaRelation() {
	theRelationImpl = (axalantRelationClass == null ?
	    axalantRelationClass = (new AxalantRelation[0].getClass().
	    getComponentType()) : axalantRelationClass).getName();
	theRecordImpl = (axalantRelationRecordClass == null ?
	    axalantRelationRecordClass = (new AxalantRelationRecord[0].
	    getClass().getComponentType()) : axalantRelationRecordClass).
	    getName();
    }

    /**
     * Returns this when the requested mask already equals the effective mask. Otherwise it makes a
     * shallow Object.clone copy, which shares the key field list object with the original.
     */
    public MetaRelation clone(final String sMask) throws RepositoryException {
	if (getMask() != null && getMask().equals(sMask)) {
	    return this; // no need to clone
	}
	MetaRelation meta = null;
	String s = sMask;

	try {
	    meta = (MetaRelation) clone();
	} catch (CloneNotSupportedException e) {
	    errMsg("Could not create a clone: " + e + "\n");
	}
	// A non-empty mask replaces the form if MetaMask.isForm accepts it, and replaces the list
	// otherwise. A null or empty mask falls back to the copy's list.
	if (s != null && s.length() > 0) {
	    if (MetaMask.isForm(s)) {
		meta.theForm = s;
	    } else {
	        meta.theList = s;
	    }
	} else {
	    s = meta.theList;
	}
	// Cleared so the copy can receive its own MetaMask, since setMetaMask rejects a second
	// assignment.
	meta.theMetaMask = null;
	meta.setMask(s);
	return meta;
    }

    protected void setName(final String sName) {
	theName = sName;
    }

    public String toString() {
	return getName() + "[id=" + theId + ", type=" + theType + ", parent=" +
	    theParent + ", child=" + theChild + ", view=" + theViewName +
	    ", table=" + theTable + ", list=" + theList + ", form=" + theForm +
	    ", mask=" + theMask + "]";
    }

    public String getId() {
	return theId;
    }

    public String getName() {
	return theName;
    }

    public String getTitle() {
	return theTitle != null && theTitle.length() > 0 ? theTitle : getName();
    }

    public boolean isForeign() {
	return false;
    }

    public boolean isView() {
	return false;
    }

    public String getEntId() {
	return theEntId;
    }

    public String getParent() {
	return theParent;
    }

    public String getChild() {
	return theChild;
    }

    public String getView() {
	return theViewName;
    }

    public String getTable() {
	return theTable;
    }

    public String getList() {
	return theList;
    }

    public String getForm() {
	return theForm;
    }

    protected void setList(final String sList) {
	theList = sList.trim();
    }

    /**
     * Blank input is stored as null, so getMask then falls back to the form or the list.
     */
    void setMask(final String sMask) {
	theMask = sMask;
	if (theMask != null) {
	    theMask = theMask.trim();
	    if (theMask.length() == 0) {
		theMask = null;
	    }
	}
    }

    protected void setTitle(final String title) {
        theTitle = title;
    }

    protected void setId(final String id) {
        theId = id;
    }

    protected void setEntId(final String entId) {
        theEntId = entId;
    }

    protected void setParent(final String parent) {
        theParent = parent;
    }

    protected void setChild(final String child) {
        theChild = child;
    }

    protected void setViewName(final String viewName) {
        theViewName = viewName;
    }

    protected void setTable(final String table) {
        theTable = table;
    }

    protected void setForm(final String form) {
        theForm = form;
    }

    protected void setKeyFieldNames(final StringList keyFieldNames) {
        theKeyFieldNames = keyFieldNames;
    }

    protected void setType(final RelationTypeEnum type) {
        theType = type;
    }

    /**
     * May be called only once per instance; a second call throws IllegalStateException. It also
     * overwrites the mask name with the MetaMask's name.
     */
    public void setMetaMask(final MetaMask oMask)
	throws IllegalStateException {
	enter("setMask", "mask=" + oMask.getName());
	if (theMetaMask != null) {
	    String sErr = "Mask already set to " + theMetaMask.getName();
	    IllegalStateException e = new IllegalStateException(sErr);

	    leave("setMask", e);
	    throw e;
	}
	theMetaMask = oMask;
	theMask = theMetaMask.getName();
	leave("setMask", "");
    }

    public MetaMask getMetaMask() {
	return theMetaMask;
    }

    /**
     * Resolution example: with no explicit mask, form "" and list "L1", the result is "L1".
     */
    public String getMask() {
	String sMask = theMask;

	if (sMask == null) {
	    sMask = getForm();
	}
	if (sMask.length() == 0) {
	    sMask = getList();
	}
	return sMask;
    }

    public String getType() {
	return theType.getValue();
    }

    public RelationTypeEnum getTypeEnum() {
	return theType;
    }

    public void setRelationImpl(final String sClass) {
	theRelationImpl = sClass;
    }

    public String getRelationImpl() {
	return theRelationImpl;
    }

    public void setRecordImpl(final String sClass) {
	theRecordImpl = sClass;
    }

    public String getRecordImpl() {
	return theRecordImpl;
    }

    /**
     * Switches the relation implementation to Axalant_RefStr_FileRelation only for an EDB-FILE
     * child under a REFINE relation in the structure view. The record implementation is left
     * unchanged.
     */
    protected void getImpl() {
	if (theChild.equals("EDB-FILE") && 
	    theType == RelationTypeEnum.REFINE && 
	    AxalantRelation.V_STRUCTURE.getString().equals(theViewName)) {
	    theRelationImpl =
		(axalantRefStrFileRelationClass == null ?
		axalantRefStrFileRelationClass =
		(new Axalant_RefStr_FileRelation[0].getClass().
		getComponentType()) : axalantRefStrFileRelationClass).
		getName();
	}
    }

    /**
     * Returns the first key field name as a string.
     */
    public String getKeyFieldName() {
	return getKeyFieldNames().elementAt(0).toString();
    }

    /**
     * Builds the default key field lazily, for instances that never had one set.
     */
    public StringList getKeyFieldNames() {
	if (theKeyFieldNames == null) {
	    theKeyFieldNames = new StringArray(getTable() + "." + "C_ID");
	}
	return theKeyFieldNames;
    }

    /**
     * These helpers pass messages to Trace with this object as the source.
     */
    protected void fatalMsg(final String msg) {
        Trace.fatalMsg(this, msg);
    }

    protected void errMsg(final String msg) {
        Trace.errMsg(this, msg);
    }

    protected void warnMsg(final String msg) {
        Trace.warnMsg(this, msg);
    }

    protected void infoMsg(final String msg) {
        Trace.infoMsg(this, msg);
    }

    protected void trcMsg(final String msg) {
        Trace.trcMsg(this, msg);
    }

    protected void dbgMsg(final String msg) {
        Trace.dbgMsg(this, msg);
    }

    protected void enter(final String method, final String params) {
        Trace.enter(this, method, params);
    }

    protected void leave(final String method, final String msg) {
        Trace.leave(this, method, msg);
    }

    protected void leave(final String method, final Exception e) {
        Trace.leave(this, method, e);
    }

    protected boolean isTraced() {
        return Trace.isTraced(this);
    }

    protected boolean isDebugged() {
        return Trace.isDebugged(this);
    }

    /**
     * Stays null until setMetaMask is called, and is reset to null in clones.
     */
    private MetaMask theMetaMask = null;
    private String theName;
    private String theTitle;
    private String theId;
    private String theEntId;
    private String theParent;
    private String theChild;
    private String theViewName;
    private String theTable;
    private String theList;
    private String theForm;
    /**
     * The explicit mask name; null means getMask falls back to the form or the list.
     */
    private String theMask;
    private StringList theKeyFieldNames;
    private RelationTypeEnum theType;
    private String theRelationImpl;
    private String theRecordImpl;
    /**
     * Class caches shared by all instances and filled lazily by the constructors and getImpl.
     */
    static Class axalantRefStrFileRelationClass;
    static Class axalantRelationRecordClass;
    static Class axalantRelationClass;
}
