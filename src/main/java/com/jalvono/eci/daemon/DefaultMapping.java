/*
 * Implements UserMapping with a map step that only writes the given server properties to the trace
 * and changes nothing. The rest of the class is a set of protected helpers that pass messages to
 * the shared Trace facility, plus the RCS identifier accessors.
 */
package com.jalvono.eci.daemon;

/** Default mapping class. */
public class DefaultMapping
implements UserMapping {

	/* (non-Javadoc)
	 * @see com.jalvono.eci.daemon.UserMapping#map(com.jalvono.eci.daemon.ServerProperties)
	 */
	public void map(ServerProperties oSp) {
		// String concatenation calls toString() on oSp, and a null oSp is logged as "null". The
		// properties are read only for the trace message and are never modified.
		trcMsg("map called with properties=" + oSp + "\n");
	}
	public String getRCSId() {
		// Delegates to the static accessor so callers with an instance and callers without one get
		// the same identifier string.
		return getClassRCSId();
	}

	//---------------------------------------------------------------------------
	// BEGIN RCS-ONLY INFORMATION
	//---------------------------------------------------------------------------
	private static final String theRCSId =
		"$Id: DefaultMapping.java,v 34.4 2007/03/05 16:25:14 rcsuser Exp $";
	/**
	 * Return RCS version info.
	 *
	 * @return Version information.
	 */
	public static String getClassRCSId() {
		return theRCSId;
	}
	//---------------------------------------------------------------------------
	// END RCS-ONLY INFORMATION
	//---------------------------------------------------------------------------
	
	/**
	 * A fatal message encountered by the object at runtime.
	 *
	 * @param theMsg String describing trace message
	 */
	protected void fatalMsg(String theMsg) {
		// Each helper from here down forwards to the Trace method of the same name and passes this
		// object as the source. A subclass can therefore trace without naming the Trace class.
		// isTraced and isDebugged let callers skip building costly messages.
		com.jalvono.share.trace.Trace.fatalMsg(this, theMsg);
	}
	protected void errMsg(String theMsg) {
		com.jalvono.share.trace.Trace.errMsg(this, theMsg);
	}
	protected void warnMsg(String theMsg) {
		com.jalvono.share.trace.Trace.warnMsg(this, theMsg);
	}
	protected void infoMsg(String theMsg) {
		com.jalvono.share.trace.Trace.infoMsg(this, theMsg);
	}
	protected void trcMsg(String theMsg) {
		com.jalvono.share.trace.Trace.trcMsg(this, theMsg);
	}
	protected void dbgMsg(String theMsg) {
		com.jalvono.share.trace.Trace.dbgMsg(this, theMsg);
	}
	protected void enter(String theMethod, String theInfo) {
		com.jalvono.share.trace.Trace.enter(this, theMethod, theInfo);
	}
	protected void leave(String theMethod, String theInfo) {
		com.jalvono.share.trace.Trace.leave(this, theMethod, theInfo);
	}
	protected void leave(String theMethod, Exception theLeaveExc) {
		com.jalvono.share.trace.Trace.leave(this, theMethod, theLeaveExc);
	}
	protected boolean isTraced() {
		return com.jalvono.share.trace.Trace.isTraced(this);
	}
	protected boolean isDebugged() {
		return com.jalvono.share.trace.Trace.isDebugged(this);
	}
}
