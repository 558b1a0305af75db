/*
 * Represents one entry of a repository class, backed by a one-row ECI result set kept in rawData,
 * from which an array of typed attribute objects is built lazily on the first checkAttributes
 * call. Reads use a built attribute when one exists and otherwise fall back to the raw row, which
 * can fetch missing columns from the server through complete(). Write, delete, refresh and BLOB
 * loading hand the server work to abstract methods, then feed the returned row back through
 * refresh and setValues, which update attributes, clear dirty flags and fire class events. A local
 * record has no server identity until write binds it to the ID in the returned row and registers
 * it with the repository. Most state-changing methods synchronize on the record, and completeRuns
 * blocks re-entry into complete.
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.DecodingFailedException;
import com.jalvono.eci.EciEncode;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.eci.EciResultSetImpl;
import com.jalvono.er.Actor;
import com.jalvono.er.Attribute;
import com.jalvono.er.BinaryAttribute;
import com.jalvono.er.ConversionException;
import com.jalvono.er.IconAttribute;
import com.jalvono.er.LockException;
import com.jalvono.er.MetaAttribute;
import com.jalvono.er.Record;
import com.jalvono.er.RepositoryClass;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.resource.IconOwner;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.Icon;

/**
 * Subclasses supply the server calls for writing, deleting, refreshing, completing and BLOB
 * loading; this class keeps the attribute state and decides when those calls are made.
 */
public abstract class AxalantRecord extends AxalantMapEntry implements Record, IconOwner {

	/**
	 * Sentinel for attributes that have not been built yet; checkAttributes tests it by identity,
	 * so any other empty array would never trigger building.
	 */
	private static final AxalantAttribute[] EMPTY_ARRAY = new AxalantAttribute[0];
	/**
	 * Slot i holds the attribute whose meta data index is i; slots are filled by createAttributes
	 * via addAttribute.
	 */
	private AxalantAttribute[] theAttributes = EMPTY_ARRAY;
	private AxalantClass theClass;
	/**
	 * Set to the first icon attribute met while building attributes; stays null when the class has
	 * none.
	 */
	private AxalantIconAttribute theIconAttrib;
	/**
	 * Set only for an attribute named table name plus ".C_VERSION" in a class that is neither a
	 * type nor a view; null means version comparison is skipped.
	 */
	private AxalantAttribute theVersionAttrib;
	/**
	 * Set true by each init and false by invalidate; read by isValid and checkValidity.
	 */
	private boolean recordValid = false;
	/**
	 * Re-entry guard for complete(StringList), reset in a finally block.
	 */
	private boolean completeRuns = false;
	/**
	 * Latest row known for this record; createAttributes builds from it and getRawString reads it
	 * when no attribute object exists.
	 */
	private EciResultSet rawData;
	/**
	 * Class objects cached on first use by the typed getters and compared by identity with an
	 * attribute's type class.
	 */
	static Class integerClass, byteArrayClass, stringClass, booleanClass,
			dateClass;

	/** Creates a new instance of AxalantRecord */
	protected AxalantRecord() {
	}

	/**
	 * Sets up a record with a known ID but no data, so every value read goes to the server through
	 * getRawString and complete.
	 */
	public void init(final AxalantClass clazz, final String sId) {
		enter("init", "class=" + clazz.getId() + ", id=" + getId());
		super.init(clazz.getAxalantRepository(), sId);
		theClass = clazz;
		rawData = EciResultSetImpl.getEmptySet();
		recordValid = true;
		leave("init", "record with ID " + getId());
	}

	/**
	 * Builds the record from the current row of resultSet, binding the ID from the row's ID column
	 * after the placeholder init.
	 */
	public void init(final AxalantClass clazz, final EciResultSet resultSet)
			throws RepositoryException {
		if (Trace.isTraced(this))
			enter("init", "class=" + clazz.getId() + " resultSet=" + resultSet);
		super.init(clazz.getAxalantRepository(), ":local:Unbound entry");
		theClass = clazz;
		rawData = resultSet.getRowAsSet();
		recordValid = true;
		// A class without an ID attribute gets an ID made from the identity hash, so two instances
		// built from equal rows still get distinct IDs.
		if (clazz.getIdAttribute() == null) {
			bind(":foreign:@" + System.identityHashCode(this));
		} else {
			bind(rawData.getString(clazz.getIdAttributeName()));
		}
		leave("init", "record with ID " + getId());
	}

	/**
	 * Creates a local record, using ":local:" as its ID until a write binds a real one.
	 */
	public void init(final AxalantClass clazz) {
		init(clazz, ":local:");
	}

	/**
	 * Builds the display label used by toString: an optional "[id]-" prefix, then the key
	 * attribute values joined by "-", or, when the class has no keys, the first visible non-binary
	 * value.
	 */
	public String getSignature() {
		final StringBuffer sSig = new StringBuffer(100);
		final Boolean showCID = (Boolean) getAxalantRepository().getProperty(
				"showCID");
		if (showCID != null && showCID.booleanValue())
			sSig.append("[" + getId() + "]-");
		if (theClass.getKeyAttributeNum() > 0) {
			final Iterator<AxalantMetaAttribute> it = theClass
					.getKeyAttributes();
			while (it.hasNext()) {
				AxalantMetaAttribute attrib = (AxalantMetaAttribute) it.next();
				if (!attrib.isBinary()) {
					String s = null;
					if (attrib.getIndex() == -1) {
						warnMsg("Strange: attribute " + attrib.getName()
								+ " has index -1");
					} else {
						// fetch=false, so building a label never sends a complete request to the
						// server; unread columns simply show as empty.
						s = getString(attrib.getIndex(), false);
					}
					if (s == null)
						s = "";
					if (it.hasNext()) {
						sSig.append(s + "-");
					} else {
						// With keys A="X" and B="" the loop first appends "X-", then sees the
						// empty last value and deletes the trailing "-", giving "X".
						if (s.length() > 0) {
							sSig.append(s);
						} else if (sSig.length() > 0) {
							sSig.deleteCharAt(sSig.length() - 1);
						}
					}
				}
			}
		} else {
			// Only the first visible non-binary attribute is used; getString by name may fetch its
			// value from the server.
			final Iterator i = theClass.getAttribs().iterator();
			while (i.hasNext()) {
				final AxalantMetaAttribute attrib = (AxalantMetaAttribute) i
						.next();
				if (attrib.isVisible() && !attrib.isBinary()) {
					sSig.append(getString(attrib.getName()));
					break;
				}
			}
		}
		return sSig.toString();
	}

	/**
	 * Returns the non-binary, non-system values as one tab-separated line, with tabs and newlines
	 * inside values replaced by blanks so each value stays a single field.
	 */
	public String getContent() {
		StringBuffer buf = new StringBuffer(100);
		final char cSep = '\t', cCr = '\n', cBlank = ' ';
		final Iterator<AxalantMetaAttribute> it = theClass.getAttributes();
		while (it.hasNext()) {
			AxalantMetaAttribute attrib = it.next();
			if (!attrib.isBinary() && !attrib.isSystem()) {
				String s = getString(attrib.getIndex());
				if (s == null)
					s = "";
				s = s.replace(cSep, cBlank);
				s = s.replace(cCr, cBlank);
				// A separator is added only once the buffer holds text, so leading empty values
				// add no field: values "" and "a\tb" give "a b".
				if (buf.length() > 0)
					buf.append(cSep);
				buf.append(s);
			}
		}
		return buf.toString();
	}

	/**
	 * Same object is always equal; otherwise both must be bound with the same ID and class and, if
	 * this record has a version, the same version. A local record equals only itself.
	 */
	public boolean isEqual(final AxalantRecord rec) {
		boolean result = this == rec;
		if (!result && !isLocal()) {
			result = this.getId().equals(rec.getId())
					&& this.theClass == rec.getRepositoryClass();
			if (result && hasVersion()) {
				result = this.getVersion().equals(rec.getVersion());
			}
		}
		if (Trace.isTraced(this)) {
			trcMsg(getSignature() + (result ? " ==" : " !=") + " '"
					+ rec.getSignature() + "'\n");
		}
		return result;
	}

	boolean isEqual(final EciResultSet resultSet) {
		return isEqual(resultSet, true);
	}

	/**
	 * Compares with the current row of resultSet: ID first, then the version column if usable,
	 * otherwise every column through compareValues.
	 */
	boolean isEqual(final EciResultSet resultSet, final boolean useVersion) {
		final boolean bDebugged = Trace.isDebugged(this);
		int column = -1;
		boolean result = !isLocal();
		if (result) {
			column = resultSet.getColumnIndex(theClass.getIdAttributeName());
			// A result set without the ID column is not treated as a mismatch; the decision then
			// rests on version or values.
			result = column == -1 || getId().equals(resultSet.getString(column));
		}
		if (result) {
			// The version column index is looked up only when versioning is wanted and present; if
			// it is missing from the set, the full value comparison is used instead.
			if (!useVersion || !hasVersion()
					|| -1 == (column = resultSet.getColumnIndex(theVersionAttrib
							.getName()))) {
				result = compareValues(resultSet);
			} else {
				result = getVersion().equals(resultSet.getString(column));
				if (bDebugged) {
					dbgMsg(theVersionAttrib.getName() + ": '" + getVersion()
							+ (result ? "' == '" : "' != '")
							+ resultSet.getString(column) + "'");
				}
			}
		}
		if (Trace.isTraced(this)) {
			trcMsg(getSignature() + (result ? " ==" : " !=") + " '"
					+ resultSet.getRow() + "'");
		}
		return result;
	}

	/**
	 * Compares each column of the set as text against the built attribute or, failing that, the
	 * raw row; nulls on either side count as "", and the loop stops at the first difference.
	 */
	private synchronized boolean compareValues(final EciResultSet resultSet) {
		final boolean bDebugged = Trace.isDebugged(this);
		boolean result = !isLocal();
		AxalantAttribute attrib = null;
		String name = null, value = null;

		for (int i = 0; result && i < resultSet.getColumnCount(); i++) {
			name = resultSet.getColumnName(i);
			String newValue = resultSet.getString(i);

			attrib = getAttributeDirect(name);
			if (attrib != null) {
				value = attrib.getString();
			} else {
				// No attribute object yet, so the raw row is read, which may trigger a complete
				// call for a bound record.
				value = getRawString(name);
			}
			if (newValue == null)
				newValue = "";
			if (value == null)
				value = "";
			result = value.equals(newValue);
			if (bDebugged) {
				dbgMsg(name + ": '" + value + (result ? "' == '" : "' != '")
						+ newValue + "'");
			}
		}
		return result;
	}

	/**
	 * Marks the record as unusable: the ID attribute, if built, shows "<invalid>", all dirty flags
	 * are cleared and isValid turns false.
	 */
	synchronized void invalidate() {
		enter("invalidate", "");
		final AxalantAttribute id = getAttributeDirect(getIdAttributeName());
		if (id != null) {
			id.setValueDirect("<invalid>");
		}
		setDirty(false);
		recordValid = false;
		leave("invalidate", "");
	}

	public void modified() {
		theClass.objectModified(this);
	}

	/**
	 * The class is told before invalidate runs, so the record still carries its ID during the
	 * removal notice.
	 */
	public void removed() {
		theClass.objectRemoved(this);
		invalidate();
	}

	public void added() {
		theClass.objectAdded(this);
	}

	public boolean hasAttribute(final String sName) {
		return theClass.hasAttribute(sName);
	}

	public Attribute getAttribute(final String name) {
		return getAxalantAttribute(name);
	}

	Attribute getAttribute(final int column) {
		return getAxalantAttribute(column);
	}

	/**
	 * An unknown name gives index -1, which getAttributeDirect turns into null.
	 */
	public AxalantAttribute getAxalantAttribute(final String name) {
		return getAxalantAttribute(theClass.getAttributeIndex(name));
	}

	/**
	 * Builds the attribute array first, so unlike getAttributeDirect this never returns null
	 * merely because attributes were not built yet.
	 */
	AxalantAttribute getAxalantAttribute(final int column) {
		checkValidity();
		checkAttributes();
		return getAttributeDirect(column);
	}

	private AxalantAttribute getAttributeDirect(final String name) {
		return getAttributeDirect(theClass.getAttributeIndex(name));
	}

	/**
	 * The bounds check makes index -1 and the empty pre-build array both yield null, which is how
	 * callers know to fall back to the raw row.
	 */
	private AxalantAttribute getAttributeDirect(final int index) {
		return index >= 0 && index < theAttributes.length ? theAttributes[index]
				: null;
	}

	public boolean hasSysAttribute(final String sName) {
		return theClass.hasSysAttribute(sName);
	}

	public boolean hasKeyAttribute(final String sName) {
		return theClass.hasKeyAttribute(sName);
	}

	public MetaAttribute getKeyAttribute(final String name) {
		return getKeyAxalantAttribute(name);
	}

	public AxalantMetaAttribute getKeyAxalantAttribute(final String name) {
		return theClass.getKeyAxalantAttribute(name);
	}

	/**
	 * Building is forced because the icon attribute is found only during createAttributes.
	 */
	public IconAttribute getIconAttribute() {
		checkAttributes();
		return theIconAttrib;
	}

	/**
	 * Same reason as getIconAttribute: the version attribute is picked out only while attributes
	 * are built.
	 */
	private AxalantAttribute getVersionAttribute() {
		checkAttributes();
		return theVersionAttrib;
	}

	public Icon getIcon() {
		enter("getIcon", "");
		final IconAttribute a = getIconAttribute();
		final Icon icon = a != null ? a.getIcon() : null;
		leave("getIcon", "icon=" + icon);
		return icon;
	}

	/**
	 * Checks the lock, then stores the image bytes in the icon attribute; a class without one only
	 * logs an error and changes nothing.
	 */
	public void setIcon(final Actor owner, final byte[] imageData)
			throws LockException {
		enter("setIcon", "byte[] size=" + imageData.length);
		checkLock(owner);
		final AxalantIconAttribute a = (AxalantIconAttribute) getIconAttribute();
		if (a != null) {
			a.setValue(imageData);
		} else {
			errMsg("Record " + this + "has no icon attribute\n");
		}
		leave("setIcon", "");
	}

	/**
	 * File variant of setIcon with the same lock check and fallback; reading the file is left to
	 * the icon attribute.
	 */
	public void setIcon(final Actor owner, final File imageFile)
			throws LockException, IllegalArgumentException, IOException,
			SecurityException {
		enter("setIcon", "file=" + imageFile);
		checkLock(owner);
		final AxalantIconAttribute a = (AxalantIconAttribute) getIconAttribute();
		if (a != null) {
			a.setValue(imageFile);
		} else {
			errMsg("Record " + this + " has no icon attribute");
		}
		leave("setIcon", "");
	}

	/**
	 * Loads BLOB data only for attributes whose type class is byte[], using the field's
	 * server-side name; other types and any load failure give null, with the failure logged.
	 */
	public final byte[] getBlob(final AxalantAttribute attrib) {
		enter("getBlob", "");
		byte[] blob = null;

		Class c = attrib.getClassForType();
		Class c2 = byteArrayClass;
		if (c2 == null) {
			c2 = byteArrayClass = new byte[0].getClass();
		}

		if (c == c2) {
			try {
				blob = loadBlob(((AxalantMetaAttribute) attrib
						.getAxalantMetaAttribute()).getField().getOrgName());
			} catch (Exception e) {
				errMsg("Could not load BLOB value: " + e);
			}
		}
		if (Trace.isTraced(this)) {
			if (blob == null) {
				leave("getBlob", "blob=null");
			} else {
				final StringBuffer b = new StringBuffer(100);

				b.append("with size=" + blob.length + ", data=[");
				// The trace shows at most the first ten bytes, so large BLOBs do not flood the
				// log.
				for (int i = 0; i < 10 && i < blob.length; i++) {
					b.append(blob[i]);
					b.append(" ");
				}
				b.append("]");
				leave("getBlob", b.toString());
			}
		}
		return blob;
	}

	public String getDefaultIconName() {
		return getRepositoryClass().getIconName();
	}

	public int getAttributeNum() {
		return theClass.getAttributeNum();
	}

	public int getKeyAttributeNum() {
		return theClass.getKeyAttributeNum();
	}

	public int getVisAttributeNum() {
		return theClass.getVisAttributeNum();
	}

	public int getSysAttributeNum() {
		return theClass.getSysAttributeNum();
	}

	/**
	 * Each iterator resolves names to attribute objects one at a time through getAxalantAttribute.
	 */
	public Iterator<AxalantAttribute> getAttributes() {
		return new AttribIterator(getAttributeNames());
	}

	public Iterator<AxalantAttribute> getKeyAttributes() {
		return new AttribIterator(theClass.getKeyAttributeNames());
	}

	public Iterator<AxalantAttribute> getVisAttributes() {
		return new AttribIterator(theClass.getVisAttributeNames());
	}

	public Iterator<AxalantAttribute> getSysAttributes() {
		return new AttribIterator(theClass.getSysAttributeNames());
	}

	public StringIterator getAttributeNames() {
		return theClass.getAttributeNames();
	}

	public String getIdAttributeName() {
		return theClass.getIdAttributeName();
	}

	public RepositoryClass getRepositoryClass() {
		return theClass;
	}

	public AxalantClass getAxalantClass() {
		return theClass;
	}

	public Iterator<AxalantAttribute> attributes() {
		return getAttributes();
	}

	/**
	 * Yields each attribute's typed value in attribute-name order.
	 */
	public Iterator<?> values() {
		return new ValueIterator();
	}

	public boolean hasVersion() {
		return getVersionAttribute() != null;
	}

	/**
	 * Never returns null: a missing version attribute or null value gives "", so version equality
	 * checks are safe to call.
	 */
	public String getVersion() {
		final Attribute a = getVersionAttribute();
		String version = a != null ? a.getString() : "";
		return version == null ? "" : version;
	}

	/**
	 * Unknown names fail before the validity check; the value itself comes from getValue(int).
	 */
	public Object getValue(final String attribName) throws RepositoryException {
		final int column = theClass.getAttributeIndex(attribName);
		if (column == -1)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");
		checkValidity();
		return getValue(column);
	}

	/**
	 * The attribute's type class must be Integer exactly; a null value is returned as 0.
	 */
	public int getNumber(final String attribName) throws RepositoryException {
		final Attribute attrib = getAttribute(attribName);
		if (attrib == null)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");
		Class c = attrib.getClassForType();
		Class c2 = integerClass;
		if (c2 == null) {
			// Integer[]'s component type is Integer.class, the boxed class and not int.
			c2 = integerClass = new Integer[0].getClass().getComponentType();
		}
		if (c != c2)
			throw new RepositoryException("Attribute " + attribName
					+ " not a number");
		final Object value = attrib.getValue();
		int iValue = value == null ? 0 : ((Integer) value).intValue();
		return iValue;
	}

	/**
	 * Same pattern as getNumber for Boolean; a null value is returned as false.
	 */
	public boolean getBoolean(final String attribName)
			throws RepositoryException {
		final Attribute attrib = getAttribute(attribName);
		if (attrib == null)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");
		Class c = attrib.getClassForType();
		Class c2 = booleanClass;
		if (c2 == null) {
			c2 = booleanClass = new Boolean[0].getClass().getComponentType();
		}
		if (c != c2)
			throw new RepositoryException("Attribute " + attribName
					+ " not a logic value");
		final Object value = attrib.getValue();
		boolean b = value == null ? false : ((Boolean) value).booleanValue();
		return b;
	}

	/**
	 * Unlike getString(int), a null value is passed on as null; the raw-row fallback may fetch
	 * from the server.
	 */
	public String getString(final String attribName)
			throws RepositoryException {
		final AxalantMetaAttribute meta = getAxalantMetaAttribute(attribName);
		if (meta == null)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");
		String value = null;
		final AxalantAttribute a = getAttributeDirect(meta.getIndex());
		if (a != null) {
			value = a.getString();
		} else {
			value = getRawString(meta.getName());
		}
		return value;
	}

	String getString(final int column) throws RepositoryException {
		return getString(column, true);
	}

	/**
	 * fetch=false keeps the raw-row fallback local; a column without meta data throws, and null is
	 * mapped to "".
	 */
	String getString(final int column, final boolean fetch)
			throws RepositoryException {
		String value = null;

		final AxalantAttribute a = getAttributeDirect(column);
		if (a != null) {
			value = a.getString();
		} else {
			final MetaAttribute m = getMetaAttribute(column);
			if (m == null)
				throw new RepositoryException("Illegal attribute index "
						+ column);
			value = getRawString(m.getName(), fetch);
		}
		if (value == null)
			value = "";
		return value;
	}

	public final String getRawString(final String attribName)
			throws RepositoryException {
		return getRawString(attribName, true);
	}

	/**
	 * Looks the column up by the given name, then by the name from the class meta data; if still
	 * absent on a bound record and fetch is set, completes the record and looks again by the given
	 * name.
	 */
	public final String getRawString(final String attribName, boolean fetch)
			throws RepositoryException {
		int index = rawData.getColumnIndex(attribName);
		if (index == -1) {
			final AxalantMetaAttribute meta = getAxalantMetaAttribute(attribName);
			if (meta == null)
				throw new RepositoryException("Attribute " + attribName
						+ " not found");
			index = rawData.getColumnIndex(meta.getName());
		}
		if (index == -1 && fetch && !isLocal()) {
			try {
				// Completion errors are only logged, so the caller then gets null rather than an
				// exception.
				complete();
				index = rawData.getColumnIndex(attribName);
			} catch (Throwable t) {
				errMsg("Could not complete record: " + t + "\n");
				Trace.printStackTrace(this, t);
			}
		}
		return index == -1 ? null : rawData.getString(index);
	}

	/**
	 * The type class must be Date exactly; the value may still be null.
	 */
	public Date getDate(final String attribName) {
		final Attribute attrib = getAttribute(attribName);
		if (attrib == null)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");

		Class c = attrib.getClassForType();
		Class c2 = dateClass;
		if (c2 == null) {
			c2 = dateClass = new Date[0].getClass().getComponentType();
		}
		if (c != c2)
			throw new RepositoryException("Attribute " + attribName
					+ " not a date");
		final Date date = (Date) attrib.getValue();
		return date;
	}

	/**
	 * String-typed columns go through getString, so they work before attributes are built and give
	 * "" for null; other types need a built attribute and throw for an index out of range.
	 */
	Object getValue(final int column) {
		Object value = null;

		Class c = (getMetaAttribute(column)).getClassForType();
		Class c2 = stringClass;
		if (c2 == null) {
			c2 = stringClass = new String[0].getClass().getComponentType();
		}
		if (c == c2) {
			value = getString(column);
		} else {
			checkAttributes();
			if (column < 0 || column >= theAttributes.length) {
				throw new RepositoryException("Illegal attribute index "
						+ column);
			}
			value = theAttributes[column].getValue();
		}
		return value;
	}

	/**
	 * Checks the lock with a null owner before resolving the name.
	 */
	@Deprecated
	public void setValue(final String attribName, final Object oVal)
			throws LockException, RepositoryException, ConversionException {
		checkLock(null);
		final int column = theClass.getAttributeIndex(attribName);
		if (column == -1)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");
		setValue(column, oVal);
	}

	/**
	 * The lock is checked before the name is resolved, so a lock failure is reported even for an
	 * unknown attribute.
	 */
	public void setValue(final Actor owner, final String attribName,
			final Object oVal) throws LockException, RepositoryException,
			ConversionException {
		checkLock(owner);
		final int column = theClass.getAttributeIndex(attribName);
		if (column == -1)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");
		setValue(column, oVal);
	}

	public void setValue(final Actor owner, final String attribName,
			final File f) throws LockException, RepositoryException,
			ConversionException, IOException {
		checkLock(owner);
		final int column = theClass.getAttributeIndex(attribName);
		if (column == -1)
			throw new RepositoryException("Attribute " + attribName
					+ " not found");
		setValue(column, f);
	}

	public void setValue(final Actor owner, final Attribute attrib,
			final Object val) throws LockException, RepositoryException,
			ConversionException {
		setValue(owner, attrib.getName(), val);
	}

	public void setValue(final Actor owner, final BinaryAttribute attrib,
			final File f) throws LockException, ConversionException,
			IOException {
		setValue(owner, attrib.getName(), f);
	}

	/**
	 * Conversion of the value to the column's type is done by the attribute's setValue and may
	 * throw ConversionException.
	 */
	void setValue(final int column, final Object value)
			throws RepositoryException, ConversionException {
		enter("setValue", "column=" + column + ", value=" + value);
		checkValidity();
		checkAttributes();
		if (column < 0 || column >= theAttributes.length)
			throw new RepositoryException("Illegal attribute index " + column);

		final AxalantAttribute attrib = theAttributes[column];
		attrib.setValue(value);
		leave("setValue", "");
	}

	/**
	 * Only binary attributes accept a file; any other kind throws ConversionException before the
	 * file is touched.
	 */
	void setValue(final int column, final File f) throws RepositoryException,
			ConversionException, IOException {
		enter("setValue", "col=" + column + ", file=" + f);
		checkValidity();
		checkAttributes();
		if (column < 0 || column >= theAttributes.length)
			throw new RepositoryException("Illegal attribute index " + column);

		final AxalantAttribute attrib = theAttributes[column];
		if (!attrib.isBinary())
			throw new ConversionException(attrib, "Not a binary attribute");
		((AxalantBinaryAttribute) attrib).setValue(f);
	}

	MetaField getField(final int column) {
		return theClass.getAxalantAttribute(column).getField();
	}

	String getTitle(final int column) {
		return getField(column).getTitle();
	}

	public MetaAttribute getMetaAttribute(final String name) {
		return getAxalantMetaAttribute(name);
	}

	public MetaAttribute getMetaAttribute(final int column) {
		return theClass.getAttribute(column);
	}

	public AxalantMetaAttribute getAxalantMetaAttribute(final String name) {
		return theClass.getAxalantAttribute(name);
	}

	/**
	 * Writes the record's identity to the parameter buffer in one of three layouts: two empty
	 * entries for a null class, key names then key values for a local record, or ID name and ID
	 * for a bound record.
	 */
	public void addIdToPar(final EciParBuffer par) {
		if (getAxalantClass().isNullClass()) {
			par.addNew("");
			par.addNew("");
		} else if (isLocal()) {
			par.addNew(theClass.getKeyAttributeNames());
			par.end();
			Object oValue;

			final Iterator<AxalantAttribute> it = getKeyAttributes();
			while (it.hasNext()) {
				Attribute a = it.next();
				oValue = a.getValue();
				// Null key values are sent as "" so the value list keeps one entry per key name.
				par.add(oValue != null ? oValue.toString() : "");
			}
		} else {
			par.addNew(getIdAttributeName());
			par.addNew(getId());
		}
		par.end();
	}

	public int addValToPar(final EciParBuffer par) {
		return addValToPar(par, new StringArray(), new StringArray(), false);
	}

	public int addValToPar(final EciParBuffer par, final boolean dirty) {
		return addValToPar(par, new StringArray(), new StringArray(), dirty);
	}

	public int addValToPar(final EciParBuffer par, final StringList names,
			final StringList values) {
		return addValToPar(par, names, values, false);
	}

	/**
	 * Collects names and values of non-system attributes, only dirty ones when dirty is set,
	 * appends them to the given lists, then writes both lists to par; returns the total list size,
	 * including entries the caller added beforehand.
	 */
	public int addValToPar(final EciParBuffer par, final StringList names,
			final StringList values, final boolean dirty) {
		enter("addValToPar", "par=" + par + ", nam=" + names + ", val="
				+ values + ", dirty=" + dirty);
		boolean isDebugged = Trace.isDebugged(this);
		AxalantAttribute attrib = null;
		String sVal = null;

		final Iterator<AxalantAttribute> it = getAttributes();
		while (it.hasNext()) {
			attrib = it.next();
			if (attrib.isSystem()) {
				if (isDebugged)
					dbgMsg("Ignoring system attribute " + attrib + "\n");
				continue;
			} else if (dirty && !attrib.isDirty()) {
				if (isDebugged)
					dbgMsg("Ignoring unmodified attribute " + attrib + "\n");
				continue;
			}
			sVal = attrib.getString();
			// Empty values are sent as a single blank; this runs before the binary check, so an
			// empty binary value becomes " " and must then pass isEncodedBlob.
			if (sVal == null || sVal.length() < 1)
				sVal = " ";
			if (attrib.isBinary() && !EciEncode.isEncodedBlob(sVal)) {
				if (isDebugged)
					dbgMsg("Ignoring invalid binary attribute " + attrib
							+ ", val=" + sVal + "\n");
				continue;
			}
			if (isDebugged)
				dbgMsg("Adding attribute " + attrib + "\n");
			names.add(attrib.getName());
			values.add(sVal);
		}
		par.addNew(names);
		par.end();
		par.add(values);
		par.end();
		leave("addValToPar", "size=" + names.size());
		return names.size();
	}

	/**
	 * Adds names only, without calling end(), so the caller decides where the list closes.
	 */
	public void addAttributesToPar(final EciParBuffer par) {
		checkAttributes();
		AxalantAttribute attrib = null;
		for (int i = 0; i < theAttributes.length; i++) {
			attrib = theAttributes[i];
			if (attrib != null && !attrib.isEmpty() && !attrib.isBinary()) {
				par.add(attrib.getName());
			}
		}
	}

	/**
	 * A local record always counts as dirty, so write always sends it; for a bound record the
	 * first dirty attribute decides.
	 */
	public synchronized boolean isDirty() {
		boolean dirty = isLocal();
		for (int i = 0; !dirty && i < theAttributes.length; i++) {
			dirty = theAttributes[i].isDirty();
			if (dirty) {
				trcMsg("Attribute " + theAttributes[i].getName()
						+ " is dirty\n");
			}
		}
		return dirty;
	}

	public boolean isValid() {
		return recordValid;
	}

	/**
	 * Only writes a trace warning for an invalidated record; the calling method goes on.
	 */
	void checkValidity() throws RepositoryException {
		if (!isValid()) {
			trcMsg("Warning: Record " + getId()
					+ " has been invalidated\n");
		}
	}

	/**
	 * The superclass lock call runs while holding this record's monitor.
	 */
	public boolean lock(Actor newOwner, String reason) throws LockException {
		enter("lock", "owner=" + newOwner.getId() + ", reason=" + reason);
		LockException le = null;
		boolean bLocked = false;
		synchronized (this) {
			bLocked = super.lock(newOwner, reason);
		}
		if (le != null) {
			leave("lock", le);
			throw le;
		}
		leave("lock", "locked=" + bLocked);
		return bLocked;
	}

	public boolean unlock(Actor owner) throws LockException {
		enter("unlock", "owner=" + owner);
		LockException le = null;
		boolean bUnlocked = false;
		synchronized (this) {
			bUnlocked = super.unlock(owner);
		}

		if (le != null) {
			leave("unlock", le);
			throw le;
		}
		leave("unlock", "unlocked=" + bUnlocked);
		return bUnlocked;
	}

	/**
	 * Sends ID, table name and the owner's hash code; only return code 0 counts as success, and
	 * any other failure is reported as a LockException.
	 */
	private void lockOnServer(Actor newOwner) throws LockException {
		try {
			final EciParBuffer buf = new EciParBuffer();
			buf.add(getId());
			buf.addNew(getAxalantClass().getTableName());
			buf.addNew(newOwner.hashCode());
			buf.end();
			final EciPar par = callEci("eci_dbi_lck_elm", buf);

			// 0 = OK
			int iRc = par.getInt(1);

			switch (iRc) {
			case 0:
				break;
			default:
				throw new LockException(newOwner, getLockOwner(),
						"Unable to obtain database lock (rc=" + iRc + ")");
			}
		} catch (LockException e) {
			throw e;
		} catch (Throwable t) {
			errMsg("Unable to lock record: " + t + "\n");
			Trace.printStackTrace(this, t);
			throw new LockException(newOwner, getLockOwner(),
					"Could not call database lock function: " + t + ")");
		}
	}

	/**
	 * Return codes 0 and 1 are both accepted; other codes and call failures become a
	 * LockException.
	 */
	private void unlockOnServer(Actor owner) throws LockException {
		try {
			EciPar par = callEci("eci_dbi_fre_lck", "" + owner.hashCode());
			// 0 and 1 are OK
			int iRc = par.getInt(1);

			switch (iRc) {
			case 0:
			case 1:
				break;
			default:
				throw new LockException(owner, getLockOwner(),
						"Unable to release database lock (rc=" + iRc + ")");
			}
		} catch (LockException e) {
			throw e;
		} catch (Throwable t) {
			errMsg("Unable to unlock record: " + t + "\n");
			Trace.printStackTrace(this, t);
			throw new LockException(owner, getLockOwner(),
					"Could not call database unlock function: " + t + ")");
		}
	}

	@Deprecated
	public void write() throws ConnectionException, RepositoryException {
		write(null, false);
	}

	public void write(Actor owner) throws LockException, ConnectionException,
			RepositoryException {
		write(owner, false);
	}

	/**
	 * Checks the lock, skips records that are not dirty and the EDB-CENTRAL class, otherwise
	 * writes through writeRecord and refreshes from the row the server returns.
	 */
	public void write(Actor owner, boolean checkReservation)
			throws LockException, ConnectionException, RepositoryException {
		enter("write", "record=" + getSignature() + ", checkRes="
				+ checkReservation);
		checkLock(owner);
		if (!isDirty()) {
			trcMsg("Record is not dirty\n");
		} else if ("EDB-CENTRAL".equals(getAxalantClass().getName())) {
			trcMsg("Ignoring write for entity EDB-CENTRAL\n");
		} else {
			try {
				final EciResultSet resultSet = writeRecord(checkReservation);
				synchronized (this) {
					// Captured before refresh so the record's state from before the write decides
					// whether it must be bound and registered.
					final boolean wasLocal = isLocal();
					refresh(resultSet);
					// a local record takes its ID from the written result
					if (wasLocal) {
						bind(resultSet.getString(getIdAttributeName()));
						getAxalantRepository().addRecord(this);
					}
				}
			} catch (Exception e) {
				errMsg("Could not write record: " + e + "\n");
				Trace.printStackTrace(this, e);
				RepositoryException re = null;
				if (e instanceof RepositoryException) {
					re = (RepositoryException) e;
				} else {
					re = new RepositoryException("Could not write record", e);
				}
				leave("write", re);
				throw re;
			}
		}
		leave("write", "");
	}

	public void delete() throws LockException {
		delete(false);
	}

	public void delete(boolean checkReservation) throws LockException {
		delete(checkReservation, true);
	}

	/**
	 * A local record is only removed from its class; a remote one is deleted on the server, with
	 * the trashcan used only if the repository has one, and then removed from the repository.
	 */
	public void delete(boolean checkReservation, boolean useTrashcan) throws LockException {
		enter("delete", "record=" + getSignature() + ", checkRes="
				+ checkReservation);
		checkLock();
		useTrashcan = useTrashcan && getAxalantRepository().hasTrashcan();
		if (isLocal()) {
			trcMsg("Removing local record\n");
			synchronized (this) {
				removed();
			}
		} else if ("EDB-CENTRAL".equals(getAxalantClass().getName())) {
			trcMsg("Ignoring delete for entity EDB-CENTRAL\n");
		} else {
			trcMsg("Deleting remote record\n");
			try {
				deleteRecord(checkReservation, useTrashcan);
			} catch (CallException e) {
				final RepositoryException re;
				leave("delete", re = new RepositoryException(
						"Could not delete record", e));
				throw re;
			}
			getAxalantRepository().removeRecord(this);
		}
		leave("delete", "");
	}

	@Deprecated
	public void refresh() throws RepositoryException {
		refresh((Actor) null);
	}

	/**
	 * Local records are skipped; otherwise the lock is checked and the server row replaces the
	 * current values.
	 */
	public void refresh(Actor owner) throws RepositoryException {
		enter("refresh", "record=" + getSignature());
		if (isLocal()) {
			trcMsg("Cannot refresh a local record\n");
		} else {
			checkLock(owner);
			try {
				refresh(refreshRecord());
			} catch (CallException e) {
				// Return code 32 is not raised; the record is dropped from the repository's record
				// map instead.
				if (e.getRC() != 32) {
					final RepositoryException re;
					leave("refresh", re = new RepositoryException(
							"Could not refresh record", e));
					throw re;
				} else {
					trcMsg("Record is lo longer persistent\n");
					getAxalantRepository().removeFromRecordMap(this);
				}
			}
		}
		leave("refresh", "");
	}

	/**
	 * Requests every empty, non-binary attribute from the server in one call.
	 */
	synchronized void complete() throws CallException, RepositoryException {
		StringList names = new StringArray();
		AxalantAttribute attrib = null;

		checkAttributes();
		for (int i = 0; i < theAttributes.length; i++) {
			attrib = theAttributes[i];
			if (attrib.isEmpty() && !attrib.isBinary())
				names.add(attrib.getName());
		}
		complete(names);
	}

	/**
	 * Fetches the named attributes and merges them in; the completeRuns guard turns a nested call,
	 * such as one from a raw-row read during merging, into an exception rather than an endless
	 * loop.
	 */
	synchronized void complete(StringList names) throws CallException,
			RepositoryException {
		if (isTraced()) {
			enter("complete", "names=" + names);
		}
		if (isDebugged()) {
			Trace
					.printStackTrace(new Exception(
							"AxalantRecord.complete called from\n:"));
		}
		if (isLocal()) {
			warnMsg("Cannot complete a local record\n");
		} else {
			if (completeRuns) {
				String err = "Recursive call to complete";
				errMsg(err + ", names are " + names + "\n");
				RepositoryException e = new RepositoryException(err);
				Trace.printStackTrace(this, e);
				throw e;
			}
			// The flag is reset in finally, so a failed call does not block later completions.
			try {
				completeRuns = true;
				completeValues(completeRecord(names));
			} finally {
				completeRuns = false;
			}
		}
		leave("complete", "");
	}

	@Deprecated
	public Record copy() throws RepositoryException {
		return copy(null);
	}

	/**
	 * Creates a new record of the same class and copies each non-system attribute; ID and VERSION
	 * fields whose default starts with "#" are left empty, binary values go through their BLOB,
	 * and every copied attribute ends marked dirty.
	 */
	public Record copy(Actor owner) throws RepositoryException, LockException {
		enter("copy", "owner=" + owner);
		checkLock(owner);
		final Record rec = getRepositoryClass().createRecord();
		MetaField f;
		String sDefault = null;

		for (final Iterator<AxalantAttribute> it = this.attributes(); it
				.hasNext();) {
			final AxalantAttribute a = it.next();
			final AxalantAttribute c = (AxalantAttribute) rec.getAttribute(a
					.getName());
			f = ((AxalantMetaAttribute) a.getAxalantMetaAttribute())
					.getField();
			if (!a.isSystem()) {
				sDefault = f.getDefault();
				// ID and VERSION fields with a '#' default are not copied
				if (sDefault != null
						&& sDefault.startsWith("#")
						&& (a.getName().endsWith("_ID") || a.getName()
								.endsWith("_VERSION"))) {
					c.setValue(null);
					c.setDirty(false);
				} else if (a.isBinary()) {
					rec.setValue(null, a, ((AxalantBinaryAttribute) a)
							.getBlob());
				} else {
					rec.setValue(null, a, a.getValue());
				}
				c.setDirty(true);
			}
		}
		leave("copy", "rec=" + rec);
		return rec;
	}

	/**
	 * The call runs with a context holding this record's class and the record itself.
	 */
	public Integer callUsx(UsxCall call) throws CallableException {
		return getAxalantRepository().getUsxCallableManager().callUsx(
				new SelectUsxContext(getAxalantClass(), null, this),
				call.getName(), call);
	}

	public String toString() {
		return getSignature();
	}

	protected abstract EciResultSet writeRecord(boolean checkReservation)
			throws RepositoryException;

	protected abstract void deleteRecord(boolean checkReservation, boolean useTrashcan)
			throws RepositoryException;

	/**
	 * Treats a dirty record as changed, so pending local edits are replaced by the server values.
	 */
	protected synchronized boolean refresh(EciResultSet resultSet)
			throws CallException, RepositoryException {
		return refresh(resultSet, false);
	}

	/**
	 * With checkValues only a real value difference counts; otherwise dirty state also counts.
	 * Dirty flags are cleared either way, and the modified event fires only on change.
	 */
	protected synchronized boolean refresh(EciResultSet resultSet,
			boolean checkValues) throws CallException, RepositoryException {
		trcMsg("Refreshing record with " + resultSet + ", checkValues="
				+ checkValues + "\n");
		boolean changed = false;
		if (checkValues)
			changed = !isEqual(resultSet, true);
		else
			changed = isDirty() || !isEqual(resultSet, true);
		if (changed) {
			setValues(resultSet);
		}
		setDirty(false);
		if (changed) {
			trcMsg("Values changed, fireing modified event\n");
			modified();
		}
		return changed;
	}

	protected abstract EciResultSet refreshRecord() throws CallException,
			RepositoryException;

	/**
	 * Default has no server call; subclasses that support completion must override it.
	 */
	protected EciResultSet completeRecord(StringList names)
			throws CallException, RepositoryException {
		if (isLocal())
			throw new RepositoryException("Cannot complete a local record");
		throw new RepositoryException("Not implemented");
	}

	/**
	 * Builds attributes from the raw row the first time any caller needs them.
	 */
	protected final synchronized void checkAttributes() {
		if (theAttributes == EMPTY_ARRAY)
			createAttributes(rawData);
	}

	/**
	 * First makes one attribute per result-set column known to the class, seeded with that
	 * column's value, then fills each remaining slot with a fresh attribute from the class meta
	 * data.
	 */
	protected synchronized void createAttributes(final EciResultSet resultSet) {
		enter("createAttributes", "rawData = " + resultSet);
		final StringIterator nameIt;
		String name;
		AxalantMetaAttribute meta;
		// Name compared against each attribute to find the version attribute, e.g. table "T" gives
		// "T.C_VERSION".
		final String verAttribName = getAxalantClass().getTableName() + "."
				+ "C_VERSION";

		theAttributes = new AxalantAttribute[theClass.getAttributeNum()];
		nameIt = resultSet.names();
		while (nameIt.hasNext()) {
			name = nameIt.nextString();
			meta = getAxalantMetaAttribute(name);
			if (meta == null) {
				errMsg("Ignoring unknown attribute " + name + "\n");
			} else {
				addAttribute(AttributeFactory.createAttribute(this, meta,
						resultSet.getString(name)), verAttribName);
			}
		}
		for (int i = 0; i < theAttributes.length; i++) {
			if (theAttributes[i] == null)
				addAttribute(AttributeFactory.createAttribute(this, theClass
						.getAxalantAttribute(i)), verAttribName);
		}
		leave("createAttributes", "");
	}

	/**
	 * Indexes outside the array are logged and dropped; the first icon attribute wins, and icon
	 * attributes are never taken as the version attribute.
	 */
	private void addAttribute(AxalantAttribute attrib, String versionAttribName) {
		if (attrib.getIndex() >= 0 && attrib.getIndex() < theAttributes.length) {
			theAttributes[attrib.getIndex()] = attrib;
			if (attrib instanceof AxalantIconAttribute) {
				if (theIconAttrib == null) {
					theIconAttrib = (AxalantIconAttribute) attrib;
				}
			} else if (versionAttribName != null
					&& !theClass.isType()
					&& !theClass.isView()
					&& attrib.getName()
							.equals(versionAttribName)) {
				theVersionAttrib = attrib;
			}
		} else {
			errMsg("Strange: attribute " + attrib + " index "
					+ attrib.getIndex() + " is out of range\n");
		}
	}

	/**
	 * An unbound record takes a non-empty ID from the row; a bound one must match it exactly or
	 * the refresh is rejected.
	 */
	private void checkId(String id) throws RepositoryException {
		if (!isBound()) {
			if (id.length() > 0)
				bind(id);
		} else if (!getId().equals(id)) {
			errMsg("ID " + id + " does not match this object (ID=" + getId()
					+ ")\n");
			throw new RepositoryException("ID does not match this object");
		}
	}

	/**
	 * Replaces the raw row, resets attributes missing from the set to the empty value, and sets
	 * the others from the row; the ID attribute is only checked or bound, never overwritten.
	 */
	protected synchronized void setValues(EciResultSet resultSet)
			throws RepositoryException {
		AxalantAttribute attrib = null;
		int column;

		rawData = resultSet.getRowAsSet();
		for (int i = 0; i < theAttributes.length; i++) {
			attrib = theAttributes[i];
			if (attrib != null) {
				column = resultSet.getColumnIndex(attrib.getName());
				if (column == -1) {
					attrib.setValueDirect(AxalantAttribute.EMPTY_VALUE);
				} else {
					if (attrib.getMetaAttribute() == theClass.getIdAttribute())
						checkId(resultSet.getString(column));
					else
						attrib.setValue(resultSet.getString(column));
				}
			}
		}
	}

	/**
	 * Merges the fetched columns into the raw row and sets matching attributes, clearing their
	 * dirty flag because the values came from the server.
	 */
	private synchronized void completeValues(EciResultSet resultSet)
			throws RepositoryException {
		rawData.merge(resultSet.getRowAsSet());

		AxalantAttribute attrib = null;
		String name = null;

		for (final StringIterator nameIt = resultSet.names(); nameIt.hasNext();) {
			name = nameIt.nextString();
			attrib = getAttributeDirect(name);
			if (attrib != null) {
				attrib.setValue(resultSet.getString(name));
				attrib.setDirty(false);
			}
		}
	}

	protected abstract byte[] loadBlob(final String attribName)
			throws ConnectionException, CallException, DecodingFailedException;

	/**
	 * Only clearing acts; passing true leaves every attribute's flag unchanged.
	 */
	protected synchronized void setDirty(boolean dirty) {
		if (!dirty) {
			for (int i = 0; i < theAttributes.length; i++) {
				if (theAttributes[i] != null) {
					theAttributes[i].setDirty(false);
				}
			}
		}
	}

	/**
	 * Walks the attribute array in index order, returning null slots as they are; it does not
	 * build attributes first.
	 */
	protected class AttribEnum implements Enumeration<AxalantAttribute> {

		private int index = 0;

		public boolean hasMoreElements() {
			return index < theAttributes.length;
		}

		public AxalantAttribute nextElement() {
			if (index >= theAttributes.length)
				throw new NoSuchElementException("No attribute for index "
						+ index);
			return theAttributes[index++];
		}
	}

	/**
	 * Builds attributes when created so each next call finds them; each name is resolved through
	 * getAxalantAttribute.
	 */
	protected class AttribIterator implements Iterator<AxalantAttribute> {
		private StringIterator names;

		protected AttribIterator(StringIterator someNames) {
			names = someNames;
			checkAttributes();
		}

		public boolean hasNext() {
			return names.hasNext();
		}

		public AxalantAttribute next() {
			return getAxalantAttribute(names.nextString());
		}

		public void remove() {
			throw new UnsupportedOperationException(
					"Cannot remove an attribute");
		}
	}

	/**
	 * Thin wrapper that turns the attribute iterator into an iterator over typed values.
	 */
	protected class ValueIterator implements Iterator<Object> {
		private Iterator<AxalantAttribute> it;

		protected ValueIterator() {
			it = getAttributes();
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public Object next() {
			return it.next().getValue();
		}

		public void remove() {
			throw new UnsupportedOperationException(
					"Cannot remove an attribute value");
		}
	}

	private static final String rcsid = "$Id: AxalantRecord.java,v 34.13 2007/04/11 09:23:22 dev Exp $";

	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return rcsid;
	}
}
