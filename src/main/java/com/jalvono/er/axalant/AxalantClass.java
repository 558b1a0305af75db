package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.Actor;
import com.jalvono.er.MapEntry;
import com.jalvono.er.MetaAttribute;
import com.jalvono.er.QueryException;
import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.er.RecordMap;
import com.jalvono.er.RepositoryClass;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.query.DefaultQuerySelection;
import com.jalvono.er.query.Operator;
import com.jalvono.er.query.OperatorIterator;
import com.jalvono.er.util.RecordVector;
import com.jalvono.er.util.RepositoryClassFilter;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class of the entities, relations and widgets of an AxalantRepository.
 * The attributes of a class come from its mask, parsed by a MaskParser;
 * its records are created from the record implementation class that
 * the subclass sets.
 */
public abstract class AxalantClass extends AxalantMapEntry implements RepositoryClass {

    /**
     * Constructor used by the repository (by reflection) and by subclasses,
     * which call init(..) afterwards.
     */
    protected AxalantClass() {
	super();
    }


    /* --------------------------------------------------------------------------------
       Mask
       -------------------------------------------------------------------------------- */

    /**
     * Get the mask defining the attributes of this class.
     *
     * @return Mask, or <code>null</code> if none has been set.
     */
    public MetaMask getMetaMask() {
	return theMetaMask;
    }

    /**
     * Set the mask and parse its attributes.
     *
     * @param mask Mask defining the attributes of this class.
     */
    public void setMetaMask(MetaMask mask) {
	enter("setMetaMask", "mask=" + mask);
	theMetaMask = mask;
	// A null mask installs an empty parser so the getters still have one. Joined attributes are
	// never writable through this path. Subclasses change how masks are parsed by overriding
	// createMaskParser.
	theMaskParser = (mask == null) ? new MaskParser(this)
	    : createMaskParser(mask, false);
	leave("setMetaMask", "");
    }

    /**
     * Create the parser for the attributes of a mask.
     *
     * @param mask Mask to parse.
     * @param joinWritable If <code>true</code>, attributes joined from
     *  other tables are writable.
     * @return A new parser.
     */
    protected MaskParser createMaskParser(MetaMask mask, boolean joinWritable) {
	return new MaskParser(this, mask, joinWritable);
    }

    protected MaskParser getMaskParser() {
	// Lazily creates an empty parser for a class that is queried before any mask is set. This is
	// not synchronized.
	if (theMaskParser == null) {
	    theMaskParser = new MaskParser(this);
	}
	return theMaskParser;
    }

    public String getMaskName() {
	return getMaskParser().getMaskName();
    }

    public String getMaskMode() {
	return getMaskParser().getMaskMode();
    }

    public String getIconName() {
	return (theMetaMask != null) ? theMetaMask.getIconName() : null;
    }


    /* --------------------------------------------------------------------------------
       Kind of class
       -------------------------------------------------------------------------------- */

    public boolean isType() {
	return getMaskParser().isType();
    }

    public boolean isView() {
	// An empty parser, as used when no mask is set, never counts as a view.
	return !getMaskParser().isEmpty() && getMaskParser().isView();
    }

    /**
     * Get foreign flag.
     *
     * @return <code>true</code> if the class is defined on a foreign table.
     */
    public boolean isForeign() {
	// Reads the field instead of calling getMaskParser(), so this check never creates a parser.
	// Without a parser, or with an empty one, the inherited answer applies.
	return (theMaskParser != null && !theMaskParser.isEmpty())
	    ? theMaskParser.isForeign() : super.isForeign();
    }

    /**
     * Get null class flag.
     *
     * @return <code>true</code> if this class has no table, so its records
     *  have no ID.
     */
    public boolean isNullClass() {
	String table = getTableName();
	// Both null and "" count as having no table.
	return (table == null) || (table.length() == 0);
    }

    /**
     * Set the selection value that selects all records with a valid ID
     * (e.g. ">0"); it is used when a query selection is empty.
     */
    protected void setValidId(String validId) {
	theValidId = validId;
    }


    /* --------------------------------------------------------------------------------
       Identity
       -------------------------------------------------------------------------------- */

    /**
     * Get the prefix of the keys of this class's records in the record map.
     */
    protected String getPrefix() {
	return getId();
    }

    public abstract String getName();

    public abstract String getTableName();


    /* --------------------------------------------------------------------------------
       Attributes
       -------------------------------------------------------------------------------- */

    public List<AxalantMetaAttribute> getAttribs() {
	return getMaskParser().getAttribs();
    }

    public List<AxalantMetaAttribute> getKeyAttribs() {
	return getMaskParser().getKeyAttribs();
    }

    public List<AxalantMetaAttribute> getVisAttribs() {
	return getMaskParser().getVisAttribs();
    }

    public List<AxalantMetaAttribute> getSysAttribs() {
	return getMaskParser().getSysAttribs();
    }

    public Iterator<AxalantMetaAttribute> getAttributes() {
	return getAttribs().iterator();
    }

    public Iterator<AxalantMetaAttribute> getKeyAttributes() {
	return getKeyAttribs().iterator();
    }

    public Iterator<AxalantMetaAttribute> getVisAttributes() {
	return getVisAttribs().iterator();
    }

    public Iterator<AxalantMetaAttribute> getSysAttributes() {
	return getSysAttribs().iterator();
    }

    public StringIterator getAttributeNames() {
	return getNames(getAttribs());
    }

    public StringIterator getKeyAttributeNames() {
	return getNames(getKeyAttribs());
    }

    public StringIterator getVisAttributeNames() {
	return getNames(getVisAttribs());
    }

    public StringIterator getSysAttributeNames() {
	return getNames(getSysAttribs());
    }

    public int getAttributeNum() {
	return getAttribs().size();
    }

    public int getKeyAttributeNum() {
	return getKeyAttribs().size();
    }

    public int getVisAttributeNum() {
	return getVisAttribs().size();
    }

    public int getSysAttributeNum() {
	return getSysAttribs().size();
    }

    public boolean hasAttribute(String name) {
	return getAxalantAttribute(name) != null;
    }

    public MetaAttribute getAttribute(String name) {
	return getAxalantAttribute(name);
    }

    public MetaAttribute getAttribute(int index) {
	return getAxalantAttribute(index);
    }

    public boolean hasKeyAttribute(String name) {
	return getKeyAxalantAttribute(name) != null;
    }

    public MetaAttribute getKeyAttribute(String name) {
	return getKeyAxalantAttribute(name);
    }

    public AxalantMetaAttribute getKeyAxalantAttribute(String name) {
	return getAttribute(getKeyAttribs(), name);
    }

    public boolean hasSysAttribute(String name) {
	return getSysAttribute(name) != null;
    }

    public MetaAttribute getSysAttribute(String name) {
	return getAttribute(getSysAttribs(), name);
    }

    /**
     * Get an attribute by name; a name without table falls back to
     * the attribute of this class's table.
     */
    public AxalantMetaAttribute getAxalantAttribute(String name) {
	return getAttribute(getMaskParser().getHashAttribs(), name);
    }

    public AxalantMetaAttribute getAxalantAttribute(int index) {
	List<AxalantMetaAttribute> attribs = getAttribs();
	// An out-of-range index gives null instead of throwing.
	return (index >= 0 && index < attribs.size()) ? attribs.get(index) : null;
    }

    /**
     * Get the index of an attribute in the records of this class.
     *
     * @return Index, or -1 if there is no such attribute.
     */
    public int getAttributeIndex(String name) {
	AxalantMetaAttribute attrib = getAxalantAttribute(name);
	return (attrib != null) ? attrib.getIndex() : -1;
    }

    /**
     * Exact key first; only a name without a dot is retried as "<table>.<name>", so "x.nr" is
     * never rewritten. A null name gives null without touching the map.
     */
    protected AxalantMetaAttribute getAttribute(Map<String, AxalantMetaAttribute> attribs, String name) {
	AxalantMetaAttribute attrib = null;
	if (name != null) {
	    attrib = attribs.get(name);
	    if (attrib == null && name.indexOf('.') == -1) {
		attrib = attribs.get(getTableName() + "." + name);
	    }
	}
	return attrib;
    }

    /**
     * Exact name match wins at once; a table-qualified match is only kept as a fallback. With
     * table "part" and name "nr", an attribute named "nr" is returned even if "part.nr" comes
     * earlier in the list; otherwise the first "part.nr" is used. A null name gives null.
     */
    protected AxalantMetaAttribute getAttribute(List<AxalantMetaAttribute> attribs, String name) {
	AxalantMetaAttribute result = null;
	if (name != null) {
	    String longName = (name.indexOf('.') == -1) ? getTableName() + "." + name : name;
	    for (AxalantMetaAttribute attrib : attribs) {
		if (attrib.getName().equals(name)) {
		    return attrib;
		}
		if (result == null && attrib.getName().equals(longName)) {
		    result = attrib;
		}
	    }
	}
	return result;
    }

    public MetaAttribute getIdAttribute() {
	return getMaskParser().getId();
    }

    public String getIdAttributeName() {
	MetaAttribute id = getIdAttribute();
	return (id != null) ? id.getName() : null;
    }

    public MetaAttribute getBlobAttribute() {
	return getMaskParser().getBlob();
    }

    /**
     * Get the names of the attributes exchanged with the server.
     */
    public StringList getEciAttribNames() {
	// Each call builds a new list from the key set of the parser's map. A caller that both sends
	// these names and maps the reply columns by them should use one list for both.
	return new StringArray(getMaskParser().getEciAttribs().keySet().toArray(new String[0]));
    }

    /**
     * Add the names of the attributes exchanged with the server to
     * the current parameter row.
     */
    public void addAttributesToPar(EciParBuffer par) {
	par.add(getEciAttribNames());
    }

    private static StringIterator getNames(List<AxalantMetaAttribute> attribs) {
	StringList names = new StringArray(attribs.size());
	for (AxalantMetaAttribute attrib : attribs) {
	    names.add(attrib.getName());
	}
	return names.stringIterator();
    }


    /* --------------------------------------------------------------------------------
       Records
       -------------------------------------------------------------------------------- */

    /**
     * Set the class of the records of this class.
     *
     * @param className Name of the record class, <code>null</code>
     *  for the default class.
     * @param defaultClass Class the record class must extend.
     * @exception RepositoryException If the class is not usable.
     */
    protected void setRecordImpl(String className, Class<?> defaultClass)
	throws RepositoryException {
	Class<?> clazz = defaultClass;
	// A null or empty name keeps defaultClass. Any Throwable from loading, including linkage
	// errors, is logged and reported as RepositoryException.
	if (className != null && className.length() > 0) {
	    try {
		clazz = ClassHelper.forName(className);
	    } catch (Throwable t) {
		errMsg("Record class " + className + " not found\n");
		throw new RepositoryException("Record class " + className + " not found");
	    }
	}
	setRecordImpl(clazz, defaultClass);
    }

    protected void setRecordImpl(Class<?> recordClass, Class<?> defaultClass)
	throws RepositoryException {
	// newInstance() uses the constructor returned by this check. Until this runs, newInstance()
	// fails with "No record class".
	theRecordConstr = getAxalantRepository().checkClassImpl(recordClass, defaultClass);
    }

    /**
     * Create a new, uninitialized record of the record class.
     */
    protected AxalantRecord newInstance() throws RepositoryException {
	return newInstance(theRecordConstr);
    }

    /**
     * Create a new, uninitialized record of the given class.
     */
    protected AxalantRecord newInstance(Class<?> recordClass, Class<?> defaultClass)
	throws RepositoryException {
	return newInstance(getAxalantRepository().checkClassImpl(recordClass, defaultClass));
    }

    private AxalantRecord newInstance(Constructor<?> constr) throws RepositoryException {
	// Reached when setRecordImpl was never called or the check returned no constructor.
	if (constr == null) {
	    throw new RepositoryException("No record class for " + getId());
	}
	try {
	    // Reflection failures, including exceptions thrown by the record constructor, surface as
	    // RepositoryException with the cause attached.
	    return (AxalantRecord) constr.newInstance();
	} catch (Exception e) {
	    errMsg("Could not create record: " + e + "\n");
	    throw new RepositoryException("Could not create record", e);
	}
    }

    public Record createRecord() {
	return createRecord((Actor) null);
    }

    /**
     * Get the map holding the records of this class.
     *
     * @return Map, or <code>null</code> for the map of the repository.
     */
    protected RecordMap<Object> getRecordMap() {
	// null keeps the records in the repository's map; a subclass returns its own map to keep them
	// apart.
	return null;
    }

    public RecordList filter(RecordCollection records) {
	RecordList result = new RecordVector();
	// Keeps only the records that a RepositoryClassFilter for this class accepts, in a new list.
	result.addAll(records.records(new RepositoryClassFilter(this)));
	return result;
    }


    /* --------------------------------------------------------------------------------
       Selections
       -------------------------------------------------------------------------------- */

    /**
     * Convert a query selection into the attribute names and selection
     * values the server takes.
     *
     * @param selection Query selection, may be <code>null</code>.
     * @param names Receives the attribute names.
     * @param values Receives the selection values.
     */
    protected void createNameValueLists(QuerySelection selection,
					StringList names, StringList values) {
	DefaultQuerySelection sel;
	try {
	    // RepositoryException is thrown here without a throws clause, so it is unchecked; callers
	    // see an unsupported selection as a runtime exception wrapping the QueryException.
	    sel = DefaultQuerySelection.convert(selection);
	} catch (QueryException e) {
	    throw new RepositoryException("Unsupported query selection " + selection, e);
	}
	// Names, values and operators are read in step, driven by the names, so the three lists of the
	// selection must have equal length.
	if (!sel.isEmpty()) {
	    StringIterator nameIt = sel.getNames().stringIterator();
	    StringIterator valueIt = sel.getValues().stringIterator();
	    OperatorIterator opIt = sel.getOperators().operators();
	    while (nameIt.hasNext()) {
		names.add(nameIt.nextString());
		values.add(createSelectionValue(opIt.next(), valueIt.nextString()));
	    }
	} else if (theValidId != null && getIdAttributeName() != null) {
	    names.add(getIdAttributeName());
	    values.add(theValidId);
	}
    }

    // Selection value for an operator and a value.
    private String createSelectionValue(Operator op, String value) {
	// Wildcard operators use the repository's multi-character wildcard: with '*', CONTAINS "ab"
	// gives "*ab*" and DOESNOTCONTAIN gives "<>*ab*". ISEMPTY and ISNOTEMPTY ignore the value. Any
	// operator not listed passes the value unchanged.
	String any = String.valueOf(getAxalantRepository().getMultiWildcard());
	switch (op) {
	case NEQ: return "<>" + value;
	case BEGINSWITH: return value + any;
	case ENDSWITH: return any + value;
	case CONTAINS: return any + value + any;
	case DOESNOTCONTAIN: return "<>" + any + value + any;
	case ISEMPTY: return "=";
	case ISNOTEMPTY: return "<>";
	case LT: return "<" + value;
	case LE: return "<=" + value;
	case GT: return ">" + value;
	case GE: return ">=" + value;
	default: return value;
	}
    }

    /**
     * Create the selection value for records by their IDs.
     *
     * @param idName Name of the ID attribute.
     * @param it Records to select.
     * @return Values of the ID attribute joined by '|'.
     */
    protected String createIdSelection(String idName, RecordIterator it) {
	// IDs are joined by '|' with no leading separator; IDs 12, 15 and 20 give "12|15|20", and an
	// empty iterator gives "".
	StringBuffer buf = new StringBuffer();
	while (it.hasNext()) {
	    Record rec = it.next();
	    if (buf.length() > 0) {
		buf.append('|');
	    }
	    buf.append(rec.getString(idName));
	}
	return buf.toString();
    }

    /**
     * Add a selection to a server call: a row of names and a row of values.
     */
    public void addSelection(EciParBuffer par, StringList names, StringList values) {
	// When names is null or empty, both rows carry a single empty string and values is ignored;
	// this method always adds exactly two rows.
	boolean empty = (names == null) || names.isEmpty();
	par.addNew(empty ? new StringArray("") : names);
	par.addNew(empty ? new StringArray("") : values);
    }

    /**
     * Add a selection of the given records by their IDs to a server call.
     */
    public void addSelection(EciParBuffer par, RecordList records) {
	String idName = getIdAttributeName();
	addSelection(par, new StringArray(idName),
		     new StringArray(createIdSelection(idName, records.records())));
    }


    /* --------------------------------------------------------------------------------
       Userexits
       -------------------------------------------------------------------------------- */

    /**
     * Call a userexit on the server: a NOSELECT context calls it without
     * records, any other with the records of the context.
     *
     * @return RC of the userexit.
     */
    public Integer callServer(UsxContext context, String name, UsxParam par)
	throws RepositoryException, CallException, CallableException {
	// Any context type other than NOSELECT is sent together with the context's records.
	int rc = (context.getType() == UsxCallableTypeEnum.NOSELECT)
	    ? callNoselectUsx(context, name, par)
	    : callSelectUsx(context, name, par);
	return Integer.valueOf(rc);
    }

    protected abstract int callNoselectUsx(UsxContext context, String name, UsxParam usxPar)
	throws RepositoryException, CallException, CallableException;

    protected abstract int callSelectUsx(UsxContext context, String name, UsxParam usxPar)
	throws RepositoryException, CallException, CallableException;


    /* --------------------------------------------------------------------------------
       Events
       -------------------------------------------------------------------------------- */

    protected synchronized PropertyChangeSupport getPropSupport() {
	// Created lazily under the instance lock, so concurrent first listeners share one support
	// object.
	if (thePropSupport == null) {
	    thePropSupport = new PropertyChangeSupport(this);
	}
	return thePropSupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
	getPropSupport().addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
	getPropSupport().addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	getPropSupport().removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
	getPropSupport().removePropertyChangeListener(name, listener);
    }

    protected void firePropertyChange(String name, Object newValue) {
	// With an old value of null, PropertyChangeSupport never suppresses the event, so every call
	// notifies listeners, even when the same entry is passed twice.
	firePropertyChange(name, null, newValue);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
	getPropSupport().firePropertyChange(name, oldValue, newValue);
    }

    public void objectAdded(MapEntry entry) {
	firePropertyChange(PROP_OBJ_ADDED, entry);
    }

    public void objectModified(MapEntry entry) {
	firePropertyChange(PROP_OBJ_MODIFIED, entry);
    }

    public void objectRemoved(MapEntry entry) {
	firePropertyChange(PROP_OBJ_REMOVED, entry);
    }

    public void modified() {
	firePropertyChange(PROP_CLASS_MODIFIED, this);
    }

    public void removed() {
	firePropertyChange(PROP_CLASS_REMOVED, this);
    }

    /**
     * Release the listeners of this class.
     */
    protected void dispose() {
	// Drops all registered listeners; a later add or fire creates a fresh, empty support object.
	thePropSupport = null;
    }


    public String getRCSId() {
	return getClassRCSId();
    }

    public static String getClassRCSId() {
	return "$Id: AxalantClass.java $";
    }


    private MetaMask theMetaMask;

    private MaskParser theMaskParser;

    private Constructor<?> theRecordConstr;

    private String theValidId;

    private PropertyChangeSupport thePropSupport;
}
