package com.jalvono.er;

import com.jalvono.share.trace.Trace;

import java.util.Comparator;

/**
 * A {@link java.util.Comparator} for {@link Record} objects. Compares
 * {@code Record} objects by comparing values of one specific attribute
 * contained in each record to be compared.<p>
 * Trace and debug messages are generated to the
 * {@link com.jalvono.share.trace.Trace Trace} system.<p>
 */
public class RecordComparator implements Comparator {

	// Private data
	// ------------
	private String theAttribName;

	/**
	 * The single constructor for this class.
	 */
	public RecordComparator(RepositoryClass clazz, String attribName)
		 throws RepositoryException
	{
		// The name is kept even if validation below throws, but the object is then never returned.
		theAttribName = attribName;
		MetaAttribute attrib = clazz.getAttribute(attribName);
		if (attrib == null) {
			throw new RepositoryException("Unknown attribute " + attribName);
		}
		// Check if attribute class is or implements Comparable
		Class type = comparableClass;
		// Comparable's Class is resolved once and cached in a static field. Concurrent first calls
		// only store the same value again.
		if (type == null) {
			comparableClass = type = new Comparable[0].getClass().
											getComponentType();
		}
		// This passes only if the attribute's declared value class is Comparable or a subtype,
		// checked once here rather than per compare call.
		if (!type.isAssignableFrom(attrib.getClassForType()))
			throw new RepositoryException("Cannot compare type " +
						attrib.getType() +
						", value class does not implement Comparable");
	}

// ----------------
// Interface itself
// ----------------

	/**
	 * Implementation of {@link java.util.Comparator#compare}.
	 */
	public int compare(Record r1, Record r2) {
		// Records of different repository classes cannot be ordered, so this throws
		// ClassCastException, as the Comparator contract allows for incomparable arguments.
		if (r1.getRepositoryClass() != r2.getRepositoryClass()) {
				errMsg("Cannot compare records from different classes: " +
						r1.getRepositoryClass().getName() + " <-> " +
						r2.getRepositoryClass().getName() + "\n");
				throw new ClassCastException("Cannot compare records from " +
											 "different repository classes");
		}
		Comparable v1 = (Comparable) r1.getValue(theAttribName);
		Comparable v2 = (Comparable) r2.getValue(theAttribName);
		int result = 0;
		// The same reference, including two nulls, gives 0. Null sorts before any non-null value:
		// a null first value against "a" returns -1.
		if (v1 != v2) {
			if (v1 != null && v2 != null) {
				result = v1.compareTo(v2);
			} else {
				result = (v1 == null) ? -1 : 1;
			}
		}
		return result;
	}

	/**
	 * This is the raw Comparator entry point. A non-Record argument fails here with
	 * ClassCastException.
	 */
	public int compare(Object aFirst, Object aSecond) {
		return compare((Record) aFirst, (Record) aSecond);
	}

// -----------------
// Scaffolding stuff
// -----------------

	/**
	 * Return the RCS Id Name.
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	/**
	 * Return the RCS Id Name.
	 */
	public static String getClassRCSId() {
		return rcsid;
	}

	protected void fatalMsg(String msg) {
		Trace.fatalMsg(this, msg);
	}

	protected void errMsg(String msg) {
		Trace.errMsg(this, msg);
	}

	protected void warnMsg(String msg) {
		Trace.warnMsg(this, msg);
	}

	protected void infoMsg(String msg) {
		Trace.infoMsg(this, msg);
	}

	protected void trcMsg(String msg) {
		Trace.trcMsg(this, msg);
	}

	protected void dbgMsg(String msg) {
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

	protected boolean isTraced() {
		return Trace.isTraced(this);
	}

	protected boolean isDebugged() {
		return Trace.isDebugged(this);
	}

// ======
// Fields
// ======
private static final String rcsid = "$Id: RecordComparator.java,v 34.6 2007/02/20 14:15:34 devel Exp $";
static Class comparableClass;
}
