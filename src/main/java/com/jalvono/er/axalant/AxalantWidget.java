package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciClient;
import com.jalvono.eci.EciClientParams;
import com.jalvono.eci.EciCon;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.eci.EciResultSetImpl;
import com.jalvono.er.Actor;
import com.jalvono.er.LockException;
import com.jalvono.er.MapEntry;
import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.er.RecordMap;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.query.AdvanceQuerySelection;
import com.jalvono.er.query.DefaultQuerySelection;
import com.jalvono.er.query.RefreshQuerySelection;
import com.jalvono.er.query.RepositoryClassQuerySelection;
import com.jalvono.er.util.RecordArray;
import com.jalvono.er.util.RecordCollectionHelper;
import com.jalvono.er.util.RecordHashMap;
import com.jalvono.er.util.RecordVector;
import com.jalvono.er.util.RepositoryClassFilter;
import com.jalvono.er.util.TableNameFilter;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableParam;
import com.jalvono.share.concurrent.ReentrantLock;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * An AxalantWidget represents a list or form widget opened on the axalant server.
 * An opened widget can be retrieved and manipulated in much the same ways as a
 * user can.
*/
public class AxalantWidget extends AxalantClass {

	/**
	 * Field specification: visible fields only.
	 */
	public static final String VIS_FIELDS = "off";
	/**
	 * Field specification: standard fields.
	 */
	public static final String STD_FIELDS = "on";
	/**
	 * Field specification: all fields.
	 */
	public static final String ALL_FIELDS = "all";
	/**
	 * Field specification: no fields.
	 */
	public static final String NO_FIELDS = "no";


	/**
	 * The name of the property fired when the contents of the widget is changed.
	 */
	public static final String PROP_CONTENTS_MODIFIED = "ContentsModified";
	/**
	 * The name of the property fired when the mode of the widget is changed.
	 */
	public static final String PROP_MODE = "Mode";

	// The property key name used to store a Map with the select widgets used for this repository.
	private static final String REP_PROP_SELECTION_WIDGET_MAP = "AxalantWidget.SelectionWidgetMap";

	/**
	 * The ID assigned to invalid local widgets.
	 */
	public static final String INVALID_ID = "Invalid widget";
	/**
	 * The ID assigned to valid widgets not bound to a server widget.
	 */
	public static final String UNBOUND_ID = "Unbound widget";

	/**
	 * The name of the select action return field of a widget mask.
	 */
	public static final String SELECT_ACTION = ":SelectAction:";

	// Marks the beginning of the query information in a reply from the server
	private static final String START_OF_QUERY  = "<query>";
	// Marks the end of the query information in a reply from the server
	private static final String END_OF_QUERY    = "</query>";
	// Marks the beginning of the state information in a reply from the server
	private static final String START_OF_STATE  = "<state>";
	// Marks the end of the state information in a reply from the server
	private static final String END_OF_STATE    = "</state>";
	// Marks the beginning of the mode information in a reply from the server
	private static final String START_OF_MODE   = "<mode>";
	// Marks the end of the mode information in a reply from the server
	private static final String END_OF_MODE     = "</mode>";

	/**
	 * Exposes owner and hold count so a failed enterBlocked() can report who holds the lock. The
	 * lock is reentrant: its owner may enter nested sections.
	 */
	private static class WidgetLock extends ReentrantLock {
		public String toString() {
			return new StringBuffer()
				.append("Sync[owner=").append(owner_ == null ? "<null>" : owner_.getName())
				.append(", holds=").append(holds_).append("]")
			.toString();
		}
		Thread getOwner() {
			return owner_;
		}
		long getHolds() {
			return holds_;
		}
		boolean wouldBlock() {
			// True only when a thread other than the caller holds the lock.
			return owner_ != null && owner_ != java.lang.Thread.currentThread();
		}
	}




	private String theWidgetId = UNBOUND_ID;

	private String theTableName;

	private String theDatabaseIdName;

	// Marks if the contents of this widget is in sync with the server
	private boolean theInSyncFlag = false;

  // Marks if the ECI specific create record has been called
	private boolean theInsertPendingFlag = false;

  // Marks if this widget is cacheable, i.e. it should not
  // be closed in the invalidate() call
	private boolean theIsCacheableFlag = false;

  // The usx call this widget is created from, or null if it is
  // not created via a usx call
	private UsxCall theUsxCall;

  // A Gui object assigned to this widget
	private Object theGuiObject;

  // The collection of records currently in edit mode
	private RecordList theEditedRecords;

  // The map of rows to records
	private RecordHashMap<Object> theRecordMap;

  // The list of all records of this widget
	private WidgetRecordArray theRecordArray;

  // The current field that is in edit mode
	private String theCurrentField;

  // The current record in edit mode
	private AxalantWidgetRecord theCurrentRecord;

	private SubMask theCurrentSubMask;

	private WidgetLock theLock = new WidgetLock();

	/**
	 * Default wait for the widget lock: 10000 ms, i.e. 10 s.
	 */
	private static final long DEFAULT_ATTEMPT_MS = 10000L;

	private long theBlockTimeout = DEFAULT_ATTEMPT_MS;

	private WidgetModeEnum theMode = WidgetModeEnum.BROWSE;

	// If set to false, the widget mode info returned from the server will be ignored
	private boolean theWidgetModeFlag = true;

	/**
	 * Empty until setParent() is called. setParent(null) stores "0".
	 */
	private String theParentId = "";

  private QuerySelection currentQuery;

  /**
   * Lazily filled, unsynchronized caches. Threads racing here would only store the same Class
   * object.
   */
  static Class refreshQuerySelectionClass;

  static Class advanceQuerySelectionClass;

  static Class axalantWidgetRecordClass;

  static Class eciConClass;

  static Class axalantWidgetClass;

  static Class eciClientClass;

  /**
	 * Constructs a widget bound to the specified server widget, using the
	 * standard field specification.
	 *
	 * @param rep The axalant Repository
	 * @param widgetId The ID of the widget assigned by the server
	 *
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	public AxalantWidget(AxalantRepository rep , String widgetId)
		throws ConnectionException, CallException,RepositoryException {
		// standard attribute fields of this widget
		this(rep, widgetId, STD_FIELDS);
	}

	/**
	 * Constructs a widget bound to the specified server widget, using the
	 * specified field specification.
	 *
	 * @param rep The axalant Repository
	 * @param widgetId The ID of the widget assigned by the server
	 * @param fieldSpec the field specification string
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	public AxalantWidget(AxalantRepository rep , String widgetId, String fieldSpec)
		throws ConnectionException, CallException,RepositoryException {
		this(rep);
		//
		enter(null,"widgetId="+widgetId);
		// Open a handle on the server's widget with the specified id &
		// apply the widget mask specification
		parse(openWidget(widgetId,fieldSpec));
		leave(null,"");
	}

	/**
	 * Create a new widget for the specified USX call, using the standard field
	 * specification.
	 *
	 * @param rep an AxalantRepository
	 * @param aUsxCall an Usx call to create list or form
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	public AxalantWidget(AxalantRepository rep , UsxCall aUsxCall)
		throws ConnectionException, CallException,RepositoryException {
		// standard attribute fields of this widget
		this(rep, aUsxCall, STD_FIELDS);
	}

	/**
	 * Create a new widget for the specified USX call, using the specified field
	 * specification.
	 *
	 * @param rep an AxalantRepository
	 * @param aUsxCall an Usx call to create list or form
	 * @param fieldSpec the field specification string
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	public AxalantWidget(AxalantRepository rep, UsxCall aUsxCall, String fieldSpec)
		throws ConnectionException, CallException,RepositoryException {
		this(rep);

		// Open a new widget on the server for the usx call &
		// apply the widget mask specification
		enter(null, "usxCall=" + aUsxCall);
		setUsxCall(aUsxCall);
		parse(createWidget (aUsxCall, fieldSpec));
		leave(null,"");
	}

	/**
	 * Constructor called by subclasses.
	 * The widget stays unbound until it is bound to a server widget.
	 *
	 * @param rep
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	protected AxalantWidget(AxalantRepository rep)
		throws ConnectionException, CallException,RepositoryException {
		// The placeholder ID lasts until parse() binds the real widget. The lists are created here
		// so they exist before parse() runs.
		super();
		// The widgetId will be set in parse via bind()
		init(rep, ":local:Unbound entry");
		theEditedRecords = new RecordArray();
		theRecordArray = new WidgetRecordArray(this);
		theRecordMap = new RecordHashMap<Object>();
	}

	/**
   * Initiate this for the given repository and with the given id.
	 * Internally this installs the default record implementation class
	 * AxalantWidgetRecord.
	 *
	 * @param rep the repository this is a part of
	 * @param sId the id of this class
	 *
	 */
	protected final void init (AxalantRepository rep, String sId) {
		super.init(rep, sId);
		Class c = axalantWidgetRecordClass;
		if (c == null) {
			c = new AxalantWidgetRecord[0].getClass().getComponentType();
			axalantWidgetRecordClass = c;
		}
		Class c1 = axalantWidgetRecordClass;
		if (c1 == null) {
			c1 = new AxalantWidgetRecord[0].getClass().getComponentType();
			axalantWidgetRecordClass = c1;
		}
		// Both record implementation arguments are AxalantWidgetRecord.
		setRecordImpl (c, c1);
	}

  protected MaskParser createMaskParser(MetaMask mask, boolean joinWritable) {
    return new WidgetMaskParser(this, mask, joinWritable);
  }

	/**
	 * This method creates a meta mask from the server reply and sets it for
	 * this widget, then binds this widget to the server widget.
	 *
	 * @param par EciParameterBuffer
	 * @exception RepositoryException if an error occurs
	 */
	protected final void parse (EciPar par)
		throws RepositoryException {
		try {
			// Reply layout: widget ID at index 1, mask meta data from index 2.
			setWidgetId(par.get(1));
			MetaMask mask = new MetaMask (getAxalantRepository(), par, 2);
			// Register the new mask at the current widget
			setTableName(mask.getOriginTable());
			setMetaMask(mask);
			if (mask.getSubMaskCount() > 0)
				setCurrentSubMask(mask.getSubMask(0));
			if (hasAttribute("C_ID"))
				setValidId(">0");
		}
		catch (Throwable t) {
			errMsg("Could not parse parameter: " + t.getMessage());
			Trace.printStackTrace(this, t);
			throw new RepositoryException("Unable to read meta data", t);
		}
		// Bind this widget to the server widget
		bind(getWidgetId());
	}

	/**
	 * Opens the server widget with the specified ID via eci_wdg_opn and
	 * returns the server reply with the meta data of its mask.
	 *
	 * @param widgetId the ID of the server widget to open
	 * @param fieldSpec the field specification string
	 *
	 * @return EciPar response buffer
	 *
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 */
	protected final EciPar openWidget (String widgetId, String fieldSpec)
		throws ConnectionException, CallException {
		EciParBuffer par = new EciParBuffer();
		// Reopens an existing server widget: empty usx name and parameter, then the field specs,
		// then the widget ID. createWidget() sends "0" in that place and the usx call instead.
		par.add("");
		par.addNew("");
		par.addNew(STD_FIELDS);
		// fields to return
		par.addNew(fieldSpec);
		// widget id
		par.addNew (widgetId);
		par.addNew ("0");
		par.addNew ("0");
		return callEci("eci_wdg_opn", par);
	}

	/**
	 * Opens a new widget on the server for the specified UsxCall via
	 * eci_wdg_opn and returns the server reply with the meta data of its mask.
	 *
	 * @param call usx call to create this widget
	 * @param fieldSpec the field specification string
   * @return EciPar
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 */
	protected EciPar createWidget (UsxCall call, String fieldSpec)
		throws ConnectionException,CallException {
		//
		//set parameters
		//
		EciParBuffer par = new EciParBuffer();
		// list usx function
		par.add(call.getName());
		// usx parameter
		par.addNew(call.getParam());
		par.addNew(STD_FIELDS);
		// fields to return
		par.addNew(fieldSpec);
		par.addNew("0");
		par.addNew("0");
		par.addNew("0");
		//
		return callEci("eci_wdg_opn", par);
	}

	/**
	 * Binds this widget to the specified id and registers it with the
	 * WidgetManager.
	 */
	protected void bind (String id) {
		// Done under the widget lock, so binding and registration are not interleaved with other
		// sections.
		enterBlocked("bind");
		try {
			super.bind(id);
			WidgetManager.addWidget(getRepository(), this);
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Closes this widget on the server.
	 * An exception is thrown if the widget could not be closed on the server.
	 * Note that the widget will not be closed on the server if the isCacheable()
	 * method returns true; only its GUI object is reset.
	 *
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 * @exception RepositoryException if an error occurs
	 * @exception IllegalStateException if this widget contains edited records
	 */
	public void close ()
		throws ConnectionException, CallException, RepositoryException, IllegalStateException {
		enterBlocked("close");
		try {
			enter("close", "");
	    // close() fails on an invalid or unbound widget. A cacheable widget only loses its GUI
	    // object and stays open on the server.
	    if (getWidgetId() == INVALID_ID) {
	      throw new RepositoryException("Widget already closed");
	    }
			if (getWidgetId() == UNBOUND_ID)
				throw new RepositoryException("Widget not bound to a server widget");
			if (isCacheable()) {
				trcMsg("Widget is marked as cacheable and is kept alive\n");
				resetGuiObject();
			} else {
	      // Save ID, invalidate() resets it
				String widgetId = getWidgetId();
				// Invalidated before the close call, so the local widget is dead even if
				// eci_wdg_cls fails. It throws in edit mode, in which case nothing is closed.
				invalidate();
				trcMsg("Closing widget " + widgetId);
				// When disconnected only the local side is dropped.
				if (getAxalantRepository().isConnected())
					callEci("eci_wdg_cls", widgetId);
				else {
					trcMsg("Cannot close widget: No longer connected\n");
				}
			}
			leave("close", "");
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Immediately invalidates this local widget without closing it on the
	 * server.
	 * Note that the widgetId value will be set to INVALID_ID.
	 *
	 * @exception IllegalStateException if this widget contains edited records
	 * @exception RepositoryException This widget had alread been invalidated.
	 * @see #close()
	 */
	public void invalidate ()
		throws IllegalStateException, RepositoryException {

		enterBlocked("invalidate");
		try {
			enter("invalidate","");
			if (getWidgetId() == INVALID_ID) {
				throw new RepositoryException("Widget already invalidated");
			}
			if (getWidgetId() == UNBOUND_ID) {
				throw new RepositoryException("Widget not bound to a server widget");
			}
			// Checked before anything is cleared, so an edited widget is left intact.
			if (theEditedRecords.size() > 0)
				throw new RepositoryException("Widget is in edit mode");
			if (isCacheable()) {
				trcMsg("Widget is marked as cacheable and is kept alive\n");
				resetGuiObject();
			} else {
				trcMsg("Invalidating widget " + getWidgetId());
				// Local state is cleared and the widget unregistered before the ID becomes
				// INVALID_ID, which setWidgetId() accepts in any state.
				theRecordMap.clear();
				theRecordArray.clear();
				theEditedRecords.clear();
				// We're out of sync now, and should be marked as such
				setInSyncFlag(false);
				resetGuiObject();
				WidgetManager.removeWidget(getRepository(), this);
				setWidgetId(INVALID_ID);
				dispose();
			}
			leave("invalidate", "");
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Clears the list of rows held by this widget on the server and refreshes
	 * the local list from the reply.
	 */
	public void clearContents ()
		throws RepositoryException, ConnectionException, CallException {
		enter("clearContents","");
		// Checked before the lock is taken.
		if (isEdited())
			throw new RepositoryException("Widget is in edit mode");
		enterBlocked("clearContents");
		try {
			EciParBuffer par = new EciParBuffer();
			// The current widget
			par.add(getWidgetId());
			par.end();
			EciPar retPar = callEci("eci_wdg_clr", par);
			// Row count at index 3.
			refreshList(retPar, 3);
		} finally {
			leaveBlocked();
		}
		leave("clearContents", "");
	}

	/**
	 * Fires the ContentsModified property change for this widget.
	 */
	public void contentsModified () {
		firePropertyChange("ContentsModified", this);
	}

	protected boolean modeChanged (String newServerMode) {
		boolean result = true;
		// An unknown server mode converts to null and leaves the mode alone. setWorkMode() may
		// refuse the change, so the mode is read back and the property fires only if the effective
		// mode differs.
		WidgetModeEnum newMode = convertMode(newServerMode);
		if (newMode != null) {
			WidgetModeEnum oldMode = getWorkMode();
			setWorkMode(newMode);
			newMode = getWorkMode();
			if (oldMode != newMode) {
				firePropertyChange("Mode", oldMode, newMode);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the prefix used for this level of tracing; the widget ID.
	 *
	 */
	protected String getPrefix () {
		return getWidgetId();
	}

	/**
	 * Sets the widget ID.<br>
	 * The ID may only be set while the widget is unbound, or be set to
	 * INVALID_ID.
	 */
	protected void setWidgetId (String anId)
		throws RepositoryException {
		enterBlocked("setWidgetId");
		try {
			enter("setWidgetId", "id=" + anId);
			// The ID may change only once away from UNBOUND_ID, but INVALID_ID may be set at any
			// time. The state checks here, in close(), invalidate() and isBound() compare with ==
			// against the constants. Only the constant instances themselves therefore mark these
			// states.
			if (theWidgetId != UNBOUND_ID && anId != INVALID_ID) {
				throw new RepositoryException("Widget ID already set");
			}
			theWidgetId = anId;
			leave("setWidgetId", "");
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Returns the handle ID this widget has on the server.
	 * The value returned depends on whether this widget has been bound to
	 * the server or not, and whether it had been closed.
	 * @see #isBound
	 */
	public String getWidgetId () {
		return theWidgetId;
	}

	/**
	 * Returns true if this widget is currently bound to the server, i.e. it
	 * has been opened on the server and not been invalidated.
	 * @see #close()
	 * @see #bind(String id)
	 */
	public boolean isBound () {
		String id = theWidgetId;
		// Identity checks against the constants, see setWidgetId().
		return id != null && id != INVALID_ID && id != UNBOUND_ID;
	}

	/**
	 * Returns true if this widget does not have a C_ID attribute of its
	 * table.
	 * @return true if the table's C_ID attribute is missing
	 */
	public boolean isForeign () {
		// With no table name this checks ".C_ID".
		return !hasAttribute(getTableName() + "." + "C_ID");
	}

	/**
	 * Returns true if this widget should not be closed on the server.<br>
	 * The returned value reflects the setCacheable() call.
	 * @return cacheable flag as specified with setCacheable (boolean)
	 * @see #setCacheable(boolean)
	 */
	boolean isCacheable () {
		return theIsCacheableFlag;
	}

	/**
	 * Marks if this widget should be kept open on the server when close() or
	 * invalidate() is called; in that case only its GUI object is reset.
	 * @param flag whether to keep this widget open on the server; default false.
	 * @see #isCacheable()
	 */
	void setCacheable (boolean flag) {
		theIsCacheableFlag = flag;
	}

  /**
   * Returns the name of the list this widget originates from.
   *
   * @return always null
   */
  public String getListName() {
    return null;
  }

	/**
	 * Returns the name of the form this widget originates from.
	 *
	 * @return always null
	 */
	public String getFormName() {
		return null;
	}

	/**
	 * Assigns a GUI object to this widget.
	 * @param guiObject the GUI object to be bound to this
	 * @exception RepositoryException if a GUI object is already assigned
	 */
	public void setGuiObject (Object guiObject)
		throws RepositoryException {
		enterBlocked("setGuiObject");
		try {
			if (theGuiObject != null)
				throw new RepositoryException("This widget is already bound to GUI object " + theGuiObject);
			trcMsg("Setting GUI object to " + guiObject);
			theGuiObject = guiObject;
		} finally {
			leaveBlocked();
		}
	}

	/**
   * Removes the GUI object assigned to this widget.
	 * @see #setGuiObject
	 */
	void resetGuiObject () {
		trcMsg("Resetting GUI object\n");
		theGuiObject = null;
	}

	/**
	 * Retrieves a GUI object that has been stored with setGuiObject before.
	 * @return the GUI object assigned via setGuiObject (Object)
	 */
	public Object getGuiObject () {
		trcMsg("Returning guiObject " + theGuiObject);
		return theGuiObject;
	}

	/**
	 * Returns the GUI object associated with this widget if the type matches the
	 * required class type, or null otherwise.
	 * @return the GUI object assigned via setGuiObject (Object)
	 */
	public Object getGuiObject (Class<?> clazz) {
		Object guiObj = getGuiObject();
		if (guiObj != null && !clazz.isInstance(guiObj)) {
			trcMsg("Not an instance of " + clazz.getName() + ": " + guiObj);
			guiObj = null;
		}
		return guiObj;
	}

	/**
	 * Returns AxalantWidget's internal map of which it keeps a reference for
	 * each loaded record.
	 *
	 * @return <code>AxalantWidget</code>'s internal record map.
	 */
	protected RecordMap<Object> getRecordMap () {
		return theRecordMap;
	}

	/**
	 * Returns the records of this widget that are currently in edit mode.<br>
	 * @return the records currently in edit mode
	 */
	public RecordList getEditedRecords () {
		try {
			// A copy, so callers cannot change the edited list. rethrow() passes the clone's
			// checked exceptions on unchecked.
			return (RecordList)theEditedRecords.clone();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Returns true if an insert is pending or any one of the records of this
	 * widget is currently in edit mode.
	 * @return true if any of this widget's records are being edited.
	 */
	public boolean isEdited () {
		// A pending insert counts as editing even before any record is marked.
		return theInsertPendingFlag || theEditedRecords.size() != 0;
	}

	/**
	 * Returns true is the record is being edited, or false otherwise.
	 *
	 * @param rec a non-null record created by this widget
	 * @return true if the record is being edited
	 */
	public boolean isEdited (AxalantWidgetRecord rec) {
		return rec.isEdited();
	}

	/**
	 * Creates a new widget record in edit mode.
	 *
	 * @return the record created
	 * @exception RepositoryException if an error occurs
	 * @see #createWidgetRecord(Actor)
	 */
	public Record createRecord (Actor owner)
		throws RepositoryException {
		return createWidgetRecord(owner);
	}
	/**
	 * Duplicates the specified record on the server via eci_wdg_dup.
	 * The new record is locked for the owner and put in edit mode.
	 *
	 * @param record The record to copy, must not be in edit mode
	 * @param owner the owner of the new record, or null
	 * @exception ConnectionException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	public AxalantWidgetRecord copyRecord (AxalantWidgetRecord record, Actor owner)
		throws ConnectionException, RepositoryException {
		enterBlocked("copyRecord");
		try {
			enter("copyRecord","rec=" + record + ", owner=" + owner);
			if (record.isEdited())
				throw new RepositoryException("Source record is in edit mode");
			// Create record with copied data
			AxalantWidgetRecord newRecord = null;
			// With no owner, lock() returns the actor it used. That actor is then used to lock the
			// copy and to unlock the source in the finally block.
			if (owner == null)
				owner = record.lock("Duplicate record");
			else
				record.lock(owner, "Duplicate record");
			// The source stays locked only for the duration of the duplicate call and is unlocked
			// whatever the outcome. The copy stays locked and in edit mode.
			try {
				EciParBuffer par = new EciParBuffer();
				// Widget name
				par.add(getWidgetId());
				// Record row
				par.addNew(record.getRow());
				par.end();
				par.end();
				par.end();
				record.addAttributesToPar(par);
				par.end();
				// call ECI
				EciPar retPar = callEci("eci_wdg_dup", par);
				refreshList(retPar, 3);
				// Get the row of the duplicated record
				int insRow = retPar.getInt(2);
				// Rows are 1-based. The new row is at index 2 of the reply. If that is 0, the
				// total count at index 3 is used, i.e. the last row. For example a count of 12
				// selects array index 11.
				if (insRow == 0) {
					insRow = retPar.getInt(3);
				}
				newRecord = (AxalantWidgetRecord)theRecordArray.getRecord(insRow - 1);
				// Finally lock the record and keep it for further modification
				if (owner != null)
					newRecord.lock(owner,"Duplicated record");
				theEditedRecords.add(newRecord);
				newRecord.setEdited(true);
			} catch (CallException e) {
				throw new RepositoryException ("Could not copy record",e);
			} finally {
				// unlock the original record
				if (record == newRecord)
					errMsg("Strange: record and newRecord identical after eci_wdg_dup!\n");
				else
					record.unlock(owner);
			}
			// return new record
			leave("copyRecord", "rec=" +  newRecord);
			return newRecord;
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * This method creates a new record.
	 * Note that the record immediately becomes locked by the specified owner.
   * This implies that an owner has to be specified.
	 * @param owner the owner of the record, may not be null
	 * @return The newly created record
	 * @exception RepositoryException if an error occurs
	 */
	public AxalantWidgetRecord createWidgetRecord (Actor owner)
		throws RepositoryException {

		// Checked before the lock is taken, because the new record is locked for the owner at
		// once.
		if (owner == null)
			throw new RepositoryException("Need an owner to create a widget record");

		AxalantWidgetRecord record = null;
		enterBlocked("createWidgetRecord");

		try {
			enter("createWidgetRecord", "owner=" + owner.getId());
			try {
				// No server update after the insert (update=false), since the insert reply already
				// refreshed the list.
				record = insertRecord (owner);
				editRecord (owner, record, false);
			} catch (CallException e) {
				throw new RepositoryException("Could not create record",e);
			}
			leave("createWidgetRecord", "record=" + record);
			return record;
		} finally {
			leaveBlocked();		
		}
	}

	/**
	 * Create and return a new WidgetRecord for the data in the result set.
	 *
	 * @param resultSet
	 */
	AxalantWidgetRecord createWidgetRecord (EciResultSet resultSet)
		throws RepositoryException {
		AxalantWidgetRecord rec = (AxalantWidgetRecord)newInstance();
		rec.init(this, resultSet);
		return rec;
	}


	protected void uneditRecords (Actor owner) {
		uneditRecords (owner, theEditedRecords);
	}

	protected void uneditRecords (Actor owner, RecordList list) {
		uneditRecords (owner, list, null);
	}

	protected void uneditRecords (Actor owner, RecordList list, RecordList exclusionList) {
		RecordList uneditedRecs = new RecordArray();
		RecordIterator it = list.records();
		while (it.hasNext()) {
			AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
			// When iterating theEditedRecords itself every entry is taken as edited. For other
			// lists, records not in edit mode are skipped with an error.
			if (list != theEditedRecords && !rec.isEdited()) {
				errMsg("Cannot unedit record " + rec + ", not in edit mode\n");
				continue;
			}
			if (exclusionList != null && exclusionList.contains(rec))
				continue;
			// Release the lock on this record and leave edit mode
			try {
				rec.unlock(owner);
				rec.setEdited(false);
				// Collected and removed after the loop, so the list being iterated is never
				// modified. A record whose unlock fails stays in the edited list.
				uneditedRecs.add(rec);
			} catch (LockException e) {
				errMsg("Could not unlock record " + rec + ": " + e.getMessage());
			}
		}
		theEditedRecords.removeAll(uneditedRecs);
		setCurrentField(null);
		setCurrentRecord(null);
		// BROWSE only once no record is edited any more.
		if (theEditedRecords.isEmpty())
			setWorkMode(WidgetModeEnum.BROWSE);
	}

	/**
	 * Locks the specified record, updates it on the server and puts it in
	 * edit mode.
	 *
	 * @param owner The owner issuing the call
	 * @param record The record that is intended to be edited
	 * @exception RepositoryException if an error occurs
	 * @exception ConnectionException if an error occurs
	 */
	protected boolean editRecord (Actor owner, AxalantWidgetRecord record)
		throws ConnectionException, RepositoryException, LockException {
		return editRecord(owner, record, true);
	}

	/**
	 * Locks the specified record, updates it on the server (if update is
	 * specified to true) and puts it in edit mode.
	 *
	 * @param owner The owner issuing the call
	 * @param record The record that is intended to be edited
	 * @param update whether to update the record on the server
	 * @return whether the update changed the record
	 * @exception RepositoryException if an error occurs
	 * @exception ConnectionException if an error occurs
	 */
	protected boolean editRecord (Actor owner, AxalantWidgetRecord record, boolean update)
		throws ConnectionException, RepositoryException, LockException {
		enter("editRecord", "record=" + record);
		if (record != null && record.isEdited())
			throw new RepositoryException("Record " + record + " already in edit mode");
		record.lock(owner,"Editing record");
		// 
		boolean failure = true;
		boolean changed = false;
		try {
			if (update)
				changed = updateRecord (owner, record);
			markRecordAsEdited(record);
			failure = false;
		} catch (CallException e) {
			throw new RepositoryException ("Could not edit record",e);
		} finally {
			if (failure)
				record.unlock(owner);
		}
		leave("editRecord", "changed=" + changed);
		return changed;
	}

	protected void markRecordAsEdited (AxalantWidgetRecord record) {
		// Add the record to the list of edited items and set the status
		theEditedRecords.add(record);
		record.setEdited(true);
	}

	protected void markRecordsAsEdited (Actor owner, RecordList list)
		throws LockException {
		// Passing theEditedRecords itself would add its records to the list being iterated, so it
		// is skipped.
		if (list != theEditedRecords) {
			RecordIterator it = list.records();
			while (it.hasNext()) {
				AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
				// Already edited records are neither locked again nor added twice.
				if (!rec.isEdited()) {
					try {
						if (owner != null)
							rec.lock(owner,"edit");
						markRecordAsEdited(rec);
					} catch (LockException e) {
						errMsg("Could not lock record " + rec + ": " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Inserts a new record on the server via eci_wdg_ins.
	 *
	 * @param owner The owner initiating the insert operation
	 * @return AxalantWidgetRecord the newly inserted record
	 * @exception RepositoryException if an error occurs
	 */
	protected AxalantWidgetRecord insertRecord (Actor owner)
		throws ConnectionException, RepositoryException {
		enter("insertRecord", "");
		AxalantWidgetRecord record = null;
		try {
			try {
				// Set before the server call, so isEdited() is true while the insert is under way.
				// It is cleared in the finally block even on failure.
				theInsertPendingFlag = true;
				// set parameter
				EciParBuffer par = new EciParBuffer();
				// Widget name
				par.add(getWidgetId());
				par.addNew("0");
				par.addNew("");
				par.addNew("");
				//
				par.end();
				addAttributesToPar(par);
				par.end();
				// call ECI
				EciPar retPar = callEci("eci_wdg_ins", par);
				refreshList(retPar, 3);
				// Get the record at the row of the inserted record
				record = (AxalantWidgetRecord)theRecordArray.getRecord(retPar.getInt(2) - 1);
				// Takes effect only if the widget was in BROWSE.
				setWorkMode(WidgetModeEnum.INSERT);
			} catch (CallException e) {
				errMsg("Unable to insert record: " + e);
				throw new RepositoryException ("Unable to insert record",e);
			}
		} finally {
			// unset insert pending flag
			theInsertPendingFlag = false;
		}
		leave("insertRecord", "record=" + record);
		return record;
	}

	/**
	 * Updates the specified record on the server via eci_wdg_upd.
	 *
	 * @param owner The actor initiating this call
	 * @param record The record to be updated
	 * @return whether the record changed
	 * @exception RepositoryException if an error occurs
	 * @exception ConnectionException if an error occurs
	 */
	protected boolean updateRecord (Actor owner, AxalantWidgetRecord record)
		throws ConnectionException, RepositoryException {
		enter("updateRecord", "record=" + record);
		EciParBuffer par = new EciParBuffer();
		// Widget name
		par.add(getWidgetId());
		// Record row
		par.addNew(record.getRow());
		// Update reply: one row with names at 2 and values at 3, then layout changes from index 4.
		record.addValToPar(par, true);
		addAttributesToPar(par);
		par.end();
		// call ECI
		EciPar retPar = callEci("eci_wdg_upd", par);
		// refresh the record from the reply
		boolean changed = record.refresh(new EciResultSetImpl(retPar, 2, 3, 1), true);
		setWorkMode(WidgetModeEnum.UPDATE);
		// Analyze the return parameters and get the new widget meta data
		getMetaMask().parseLayoutChanges(retPar, 4);
		leave("updateRecord", "changed=" + changed);
		return changed;
	}

	/**
	 * This method writes all the edited records back to the server.
	 * Records that could not be stored stay in edit mode.
	 *
	 * @return RecordList the records still in edit mode
	 * @exception RepositoryException function failed
	 * @exception ConnectionException if an error occurs
	 */
	public RecordList store (Actor owner)
		throws ConnectionException {
		//
		enterBlocked("store");

		try {
			//
			enter("store", "owner=" +  owner );
			//
			try {
				// marshall parameter for the store call
				EciParBuffer par = new EciParBuffer();
				// the ID of the active widget
				par.add(getWidgetId());
				par.end();
				addAttributesToPar(par);
				par.end();
				EciPar retPar = callEci("eci_wdg_sto", par);
				// Store reply: total rows at index 2, stored-row count at 3 followed by the stored
				// rows. With 2 stored rows the names sit at 4 and the values at 5 and 6, so the
				// aborted block is read from index 7 (5 + 2). With no stored rows it is read from
				// index 4.
				int recCount = retPar.getInt(2);
				int storedRecCount = retPar.getInt(3);
				RecordList abortedRecords = null;
				RecordList storedRecords = refreshList(retPar, 3, recCount);
				if (storedRecCount > 0)
					abortedRecords = refreshList(retPar, 5 + storedRecCount, recCount);
				else
					abortedRecords = refreshList(retPar, 4, recCount);

				// unedit all the edited records except for the records
				// that were aborted and remain in edited status
				if (storedRecords.size() == 0 && abortedRecords.size() == 0)
					uneditRecords(owner, theEditedRecords);
				else {
					uneditRecords(owner, theEditedRecords, abortedRecords);
					markRecordsAsEdited(owner, abortedRecords);
				}
				refreshFocus(retPar);
			} catch (CallException e) {
				String err = "Unable to store widget: " + e.getMessage();
				errMsg(err);
				throw new RepositoryException(err, e);
			}
			RecordList result = getEditedRecords();
			if (result.size() == 0)
				setWorkMode(WidgetModeEnum.BROWSE);
			leave("store", "# of editedRecords=" + result.size());
			return result;
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Aborts the edit mode on the server, restoring the changes.
	 *
	 * @exception ConnectionException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	public void abort (Actor owner)
		throws ConnectionException, RepositoryException {
		abort(owner, true);
	}

	/**
	 * Aborts the edit mode on the server; all edited records leave edit mode.
	 *
	 * @param owner The actor initiating the abort
	 * @param restore true to call eci_wdg_abo, false to call eci_wdg_exi
	 * @exception ConnectionException if an error occurs
	 * @exception RepositoryException if an error occurs
	 */
	public void abort (Actor owner, boolean restore)
		throws ConnectionException, RepositoryException {
		enterBlocked("abort");
		try {
			enter("abort", "owner=" + owner);
			try {
				EciParBuffer par = new EciParBuffer();
				// the ID of the active widget
				par.add(getWidgetId());
				par.end();
				addAttributesToPar(par);
				par.end();
				// Specify different ECI functions, depending on the restore flag
				EciPar retPar = callEci(restore ? "eci_wdg_abo" : "eci_wdg_exi", par);
				refreshList(retPar, 2);
			} catch (CallException e) {
				String err = "Unable to abort edit mode: " + e.getMessage();
				errMsg(err);
				throw new RepositoryException(err, e);
			} finally {
				// unedit the records
				uneditRecords(owner);
				setWorkMode(WidgetModeEnum.BROWSE);
			}
			leave("abort", "");
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Enters the specified field of the record; if the field has a pre-field
	 * usx, it is called on the server via eci_wdg_prf.
	 *
	 * @param record The active record, must be in edit mode
	 * @param fieldName The name of the field the user intends to enter
	 * @return whether the record changed
	 * @exception RepositoryException if an error occurs
	 * @exception ConnectionException if an error occurs
	 */
	public boolean enterField(Actor owner, AxalantWidgetRecord record, String fieldName)
		throws RepositoryException, ConnectionException {
		enterBlocked("enterField");
		try {
			enter("enterField", "record=" + record + ", field=" + fieldName);

			if (!record.isEdited())
				throw new RepositoryException("Record must be in edit mode");

			boolean changed = false;
			AxalantMetaAttribute attrib = getAxalantAttribute(fieldName);
			if (attrib == null)
				throw new RepositoryException("Unknown attribute " + fieldName);
			// Current field and record are updated even when no pre-field usx exists and nothing
			// is sent.
			setCurrentField(fieldName);
			setCurrentRecord(record);
			// <pre-Field trigger>
			String usx = attrib.getField().getPreUsx();
			if (usx != null && usx.length() > 0) {
				trcMsg("Calling pre-field usx '" + usx + "'\n");
				try {
					EciParBuffer par = new EciParBuffer();
					// the ID of the active widget
					par.add(getWidgetId());
					// Record row
					par.addNew(record.getRow());
					// Field name
					par.addNew(fieldName);
					par.end();
					record.addAttributesToPar(par);
					par.end();
					// call ECI
					EciPar retPar = callEci("eci_wdg_prf", par);
					//
					changed = record.refresh(new EciResultSetImpl(retPar, 2, 3, 1), true);
					getMetaMask().parseLayoutChanges(retPar, 4);
				} catch (CallException e) {
					throw new RepositoryException ("Could not enter field",e);
				}
			}
			leave("enterField", "changed=" + changed);
			return changed;
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Activates the query mode and executes the defined edit action, if any.
	 *
	 * @return the error id returned by the server, or 0
	 * @exception RepositoryException
	 * @exception CallException
	 * @exception CallableException
	 * @see AxalantRepository#getMessage(int)
	 */
	public int activateQueryMode () throws RepositoryException,
	CallException, CallableException {
		int result = 0;
		// Without an edit action nothing is sent and 0 is returned.
		String editAction = getMetaMask().getUsx(MaskUsxTypeEnum.EDIT_ACTION);
		if (editAction.length() > 0) {
			enterBlocked("activateQueryMode");
			try {
				EciParBuffer par = new EciParBuffer();
				// id of the widget
				par.add(getWidgetId());
				par.end();
				addAttributesToPar(par);
				par.end();
				EciPar retPar = callEci("eci_wdg_qry_eda", par);
				// Row count at index 3, server error id at index 2.
				refreshList(retPar, 3);
				result = retPar.getInt(2);
			} finally {
				leaveBlocked();
			}
		}
		return result;
	}

	/**
	 * Writes the values of the specified record to the server via eci_wdg_wri,
	 * if the record is dirty.
	 *
	 * @param record The active record, must be in edit mode
	 * @param fieldName The name of the field that has been updated
	 * @return whether the record changed
	 * @exception RepositoryException if an error occurs
	 * @exception ConnectionException if an error occurs
	 */
	public boolean updateField(Actor owner, AxalantWidgetRecord record, String fieldName)
		throws RepositoryException, ConnectionException {
		enterBlocked("updateField");
		try {
			//
			enter("updateField", "record=" + record + ", field=" + fieldName);
			boolean changed = false;
			if (!record.isEdited())
				throw new RepositoryException("Record must be in edit mode");
			if (!record.hasAttribute(fieldName))
				throw new RepositoryException("Invalid field name '" + fieldName + "'\n");
			// Save current edit record and field
			setCurrentField(fieldName);
			setCurrentRecord(record);
			// skip updating this record if it is not dirty!        
			if (!record.isDirty())
				trcMsg("Record not dirty, ignoring call\n");
			else {
				try {
					// marshall parameters for the write call
					EciParBuffer par = new EciParBuffer();
					// the ID of the active widget
					par.add(getWidgetId());
					// Record row
					par.addNew(record.getRow());
					record.addValToPar(par, true);
					record.addAttributesToPar(par);
					par.end();
					EciPar retPar = callEci("eci_wdg_wri", par);
					changed = record.refresh(new EciResultSetImpl(retPar, 2, 3, 1), true);
					getMetaMask().parseLayoutChanges(retPar, 4);
				} catch (CallException e) {
					throw new RepositoryException ("Could not update field",e);
				}
			}
			leave("updateField", "changed=" + changed);
			return changed;
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Leaves the specified field of the record; if the field has a post-field
	 * usx, it is called on the server via eci_wdg_pof.
	 *
	 * @param record The active record, must be in edit mode
	 * @param fieldName The name of the field the user intends to leave
	 * @return whether the record changed
	 * @exception RepositoryException if an error occurs
	 * @exception ConnectionException if an error occurs
	 */
	public boolean leaveField(Actor owner, AxalantWidgetRecord record, String fieldName)
		throws RepositoryException, ConnectionException {
		enterBlocked("leaveField");
		try {
			enter("leaveField", "record=" + record + ", field=" + fieldName);
			if (!record.isEdited())
				throw new RepositoryException("Record must be in edit mode");
			//
			boolean changed = false;
			AxalantMetaAttribute attrib = getAxalantAttribute(fieldName);
			if (attrib == null)
				throw new RepositoryException("Unknown attribute " + fieldName);
			setCurrentField(fieldName);
			setCurrentRecord(record);
			String usx = attrib.getField().getPostUsx();
			if (usx != null && usx.length() > 0) {
				trcMsg ("Calling post-field usx '" + usx + "'\n");
				try {
					// marshall parameter for the post-field call
					EciParBuffer par = new EciParBuffer();
					// the ID of the active widget
					par.add(getWidgetId());
					// Record row
					par.addNew(record.getRow());
					// Field name
					par.addNew(fieldName);
					par.end();
					record.addAttributesToPar(par);
					par.end();
					EciPar retPar = callEci("eci_wdg_pof", par);
					//
					changed = record.refresh(new EciResultSetImpl(retPar, 2, 3, 1), true);
					getMetaMask().parseLayoutChanges(retPar, 4);
				} catch (CallException e) {
					throw new RepositoryException ("Could not leave field",e);
				}
			}
			leave("leaveField", "changed=" + changed);
			return changed;
		} finally {
			leaveBlocked();
		}
	}

	/**
	 * Leaves the field of the specified context.
	 * If the field has a post-field trigger that runs locally, it is called
	 * locally; otherwise the server is called.
	 * @param owner
	 * @param context
	 * @return true if the post-field trigger changed the record
	 * @throws RepositoryException
	 * @throws ConnectionException
	 */
	public boolean leaveField (Actor owner, UsxContext context)
	throws RepositoryException, ConnectionException {
		enter("leaveField", "context=" + context);
		if (!((AxalantWidgetRecord)context.getFocusRecord()).isEdited())
			throw new RepositoryException("Record must be in edit mode");
		//
		boolean changed = false;
		AxalantMetaAttribute attrib = getAxalantAttribute(context.getField());
		if (attrib == null)
			throw new RepositoryException("Unknown attribute " + context.getField());
		setCurrentField(context.getField());
		setCurrentRecord((AxalantWidgetRecord)context.getFocusRecord());
		String usx = attrib.getField().getPostUsx();
		if (usx != null && usx.length() > 0) {
			try {
				UsxCallable usxCall = (UsxCallable)getAxalantRepository().getUsxCallableManager().lookup(usx);
				// Runs locally only when a callable is found and does not run on the server.
				// Otherwise the server variant of leaveField() is used. A local trigger never
				// reports a change; a null or non-zero rc is a failure.
				if (usxCall != null && !usxCall.runsOnServer()) {
					trcMsg("Calling local post-field usx '" + usx + "'\n");
					Integer rc = usxCall.callUsx(context, usx, new UsxParam(""));
					if (rc == null || rc.intValue() != 0)
						throw new RepositoryException("Post-field trigger " + usx + " failed");
				} else
					changed = leaveField(owner, (AxalantWidgetRecord)context.getFocusRecord(), context.getField());
			} catch (CallableException e) {
				throw new RepositoryException("Post-field trigger " + usx + " failed", e);
			}
		}
		leave("leaveField", "changed=" + changed);
		return changed;
	}

	/**
	 * Returns the position of the column containing the row ID of the specified
	 * list, or -1 if that has not been found.
	 *
	 * @return the index to the row column, or -1
	 */
	protected int getRowIndex (StringList names) {
		for (int i = 0; i < names.size(); i++) {
			if ("ECI_ROW".equals(names.getString(i)))
				return i;
		}
		return -1;
	}

	/**
	 * Clears the locally stored list of records of this widget.
	 */
	protected void clearList () {
		trcMsg("Clearing record list\n");
		theRecordArray.clear();
		getAxalantRepository().clearRecordMap(this);
	}


	/*
	 * Removes edited and mapped records that are no longer in the record array.
	 *
	 */
	private void refreshMap () {
		// Mark-and-sweep: every record in the array is tagged, edited records and map entries that
		// are not tagged are dropped, and the tags are cleared again. A tag left set would make a
		// later pass treat the record as still present.
		boolean trcFlag = isTraced();
		for (int i = 0; i < theRecordArray.size(); i++) {
			((AxalantWidgetRecord)theRecordArray.getRecord(i)).tag();
		}
		// Remove the locally edited records being no longer part of the widget
		Iterator<Record> it = theEditedRecords.iterator();
		while (it.hasNext()) {
			AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
			if (!rec.isTagged()) {
				if (trcFlag)
					trcMsg("Edited record " + rec + " has been removed\n");
				it.remove();
			}
		}
		// And clean up the map from records no more in the list
		it = theRecordMap.values().iterator();
		// rec.removed() is called before the entry is dropped, so the record learns it left the
		// widget.
		while (it.hasNext()) {
			AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
			if (!rec.isTagged()) {
				if (trcFlag)
					trcMsg("Removing outdated record " + rec);
				rec.removed();
				it.remove();
			}
		}
		for (int i = 0; i < theRecordArray.size(); i++) {
			((AxalantWidgetRecord)theRecordArray.getRecord(i)).untag();
		}        
	}

	private void parseQuery (EciPar par, int startIndex) {
		// Parse the query selection values
		int index = par.find(START_OF_QUERY, startIndex);
		// A find result of 0 is treated as marker not present, and the query is then reset to
		// null. The marker is followed by names, values and the end marker. No names, or a single
		// empty name, means an unrestricted selection.
		if (index != 0) {
			StringList names = par.getList(index + 1);
			StringList values = par.getList(index + 2);
			if (names.isEmpty() || (names.size() == 1 && names.getString(0).length() == 0))
				currentQuery = new RepositoryClassQuerySelection(this);
			else
				currentQuery = new RepositoryClassQuerySelection(this, names, values);
			trcMsg("Query information parsed");
			if (!END_OF_QUERY.equals(par.get(index + 3))) {
				warnMsg("Missing " + END_OF_QUERY + " marker in ECI return value");
			}
		} else
			currentQuery = null;
	}

	/**
	 * Refreshes the list of rows of this widget, reading the record count
	 * at the specified index.
	 * @throws RepositoryException
	 */
	protected RecordArray refreshList (EciPar par, int startIndex)
	throws RepositoryException {
		// Layout read from startIndex: total row count, then the count of modified rows, the
		// attribute names, then the values. For example refreshList(retPar, 3) reads the total at
		// 3, the modified count at 4, names at 5 and the first values at 6.
		int count = par.getInt(startIndex);
		return refreshList(par, startIndex + 1, count);
	}

	/**
	 * This method refreshes a list of specified records.
	 * The data to refresh will be found starting at the specified startIndex.
	 *
	 * @param par eciParameter buffer
	 * @exception RepositoryException if an error occurs
	 */
	protected RecordArray refreshList (EciPar par, int startIndex, int recNum)
	throws RepositoryException {
		int index = startIndex;
		int modified = par.getInt(index++, false);
		return refreshList(new EciResultSetImpl(par, index, index + 1, modified), recNum);
	}

	/**
	 * This method refreshes the records of this widget from the result set.
	 *
	 * @param resultSet the modified rows
	 * @param recNum expected number of records total
	 * @return the list of specified records that changed.
	 * @throws RepositoryException if an error occurs
	 */
	protected RecordArray refreshList (EciResultSet resultSet, int recNum)
	throws RepositoryException {
		boolean fireContentsChanged = false;
		// Gather a list of records at the end of the list that do not
		// belong to this widget anymore. We need to keep them, since they could
		// be members of the theEditedRecords array; this will be kept up to date below.
		RecordArray deadRecords = null;
		AxalantRepository.BooleanHolder isModified = new AxalantRepository.BooleanHolder(false);
		AxalantRepository.BooleanHolder rowUpdated = new AxalantRepository.BooleanHolder(false);
		// Records beyond the new total are cut off the end, back to front. For example, 10 held
		// rows and recNum 7 remove indices 9, 8 and 7. They are tagged and kept, because the
		// server may return them again in this reply or they may still be in the edited list.
		if (recNum < theRecordArray.size()) {
			fireContentsChanged = true;
			trcMsg("Number of removed records is " + (theRecordArray.size() - recNum));
			deadRecords = new RecordArray();
			deadRecords.ensureCapacity(theRecordArray.size() - recNum);
			// First, stash the records to remove away...
			for (int i = theRecordArray.size() - 1; i >= recNum; i--) {
				AxalantWidgetRecord record = (AxalantWidgetRecord)theRecordArray.remove(i);
				record.tag();
				deadRecords.add(record);
			}
		}
		// If the widget is empty now, the list of edited records
		// has to be cleared as well.
		if (recNum == 0 && theRecordArray.size() == 0 && isEdited()) {
			trcMsg("Number of removed edited records is " + theEditedRecords.size());
			theEditedRecords.clear();
			theInsertPendingFlag = false;
		}
		//
		RecordArray modifiedRecords = new RecordArray();
		int modified = resultSet.size();
		if (modified > 0) {
			// allocate apropriate space upfront
			modifiedRecords.ensureCapacity(modified);
			theRecordArray.ensureCapacity(recNum);
			//
			trcMsg("Updating list of records, modified are " + modified);
			for (int i = 0; i < modified; i++) {
				EciResultSet rowSet = resultSet.getRowAsSet(i);
				try {
					// Skip rows without an ID
					String eciId = rowSet.getString(getIdAttribute().getName());
					if (eciId == null || eciId.length() == 0) {
						trcMsg("Record in row " + i + " has no ID, will be removed from the widget\n");
						continue;
					}
					AxalantWidgetRecord rec
					= getAxalantRepository().createWidgetRecord(this, rowSet, isModified, rowUpdated);
					// Edited records are always reported as modified, even if unchanged. Only a
					// real modification fires the contents change.
					if (isModified.value || rec.isEdited()) {
						modifiedRecords.add(rec);
						rec.setDirty(false);
						// marking the refresh list as changed
						if (isModified.value)
							fireContentsChanged = true;
					} else if (rowUpdated.value) {
						// Row moved without data change: the record is placed at its row in the
						// array.
						theRecordArray.setRecord(rec);
						fireContentsChanged = true;
					}
					// Untagging rescues a dead record that the server returned again, so it is not
					// released below.
					rec.untag();
				} catch (RepositoryException e) {
					errMsg("Unable to update record for value list " + rowSet);
					trcMsg("Exception was " + e);
				}
			}
		}
		if (fireContentsChanged) {
			// Now release the dead records. Records returned again by the server
			// have been untagged above, so only the still tagged ones are removed.
			if (deadRecords != null) {
				for (int i = deadRecords.size() - 1; i >= 0; i--) {
					AxalantWidgetRecord rec = (AxalantWidgetRecord)deadRecords.getRecord(i);
					if (rec.isTagged()) {
						getAxalantRepository().removeFromRecordMap(rec);
						theEditedRecords.remove(rec);
					}
				}
			}
			refreshMap();
		}
		//
		setInSyncFlag(true);
    // Parse the state information
		if (parseStateInfo(resultSet.getEciPar(), resultSet.getFirstUnusedIndex()))
			fireContentsChanged = true;
		// Parse the query selection values
		parseQuery(resultSet.getEciPar(), resultSet.getFirstUnusedIndex());
    // Parse layout information if available
		getMetaMask().parseLayoutChanges(resultSet.getEciPar(), resultSet.getFirstUnusedIndex());
		if (fireContentsChanged)
			contentsModified();
		return modifiedRecords;
	}


  /**
   * Parses and applies the contents of a state info if available.
   *
   * @param par The eciParBuffer
   * @param startIndex
   * @return whether the contents changed as a result of this call
   */
  protected boolean parseStateInfo (EciPar par, int startIndex) {
    boolean result = false;
    // Parse the state information
    int index = par.find(START_OF_STATE, startIndex);
    // Each list after <state> is examined by its first value. The block ends only at a list
    // starting with </state>. Lists with unknown first values are traced and skipped.
    if (index != 0) {
      boolean inStateInfo = true;
      String firstValue;
      StringList list;
      do {
        list = par.getList(++index);
        firstValue = list.getString(0);
        if (START_OF_MODE.equals(firstValue)) {
          if (parseModeInfo(list)) {
            if (!result)
              result = true;
          }
        } else if (END_OF_STATE.equals(firstValue)) {
          inStateInfo = false;
        } else {
          trcMsg("Ignoring unknown state info '" + list + '"');
        }
      } while (inStateInfo);
    }
    return result;
  }

	/**
   * Returns whether this will process and act on widget state information back
   * from the server.
   *
	 * @return whether this will process and act on widget state information back
	 *        from the server
	 */
	public boolean isWidgetModeEnabled () {
		return theWidgetModeFlag;
	}

	/**
	 * Sets whether this will process and act on widget state information back
	 * from the server.
   *
	 * @param enabled new enabled flag
	 * @return the previous state
	 */
	public boolean setWidgetModeEnabled (boolean enabled) {
		enter("setWidgetStateEnabled", "enabled=" + enabled);
		boolean prevState = theWidgetModeFlag;
		theWidgetModeFlag = enabled;
		leave("setWidgetStateEnabled", "prevState=" + prevState);
		return prevState;
	}

	/**
	 * Parses and applies the contents of a mode info.
	 *
	 * @param modeInfo the mode info list
	 * @return whether the contents changed as a result of processing the mode info
	 */
	protected boolean parseModeInfo (StringList modeInfo) {
		enter("parseModeInfo","modeInfo=" + modeInfo);
		boolean result = false;
		// When mode processing is disabled the mode info is ignored completely and false is
		// returned.
		if (isWidgetModeEnabled()) {
			/* The mode info consists of:
       * 1) <mode>
       * 2) the work mode
       * 3) 0 or more rows of records in edit mode
       * 4) </mode>
       */
			StringIterator it = modeInfo.stringIterator();
			// "<mode>"
			it.next();
			String workMode = it.nextString();
			while (it.hasNext()) {
				String val = it.nextString();					
				if (val.equals(END_OF_MODE))
					break;
				try {
					// Row numbers are trimmed. A non-numeric value is logged and skipped. A row
					// with no local record is ignored.
					int row = Integer.parseInt(val.trim());
					AxalantWidgetRecord rec = getRecordForRow(row);
					// Add the record to the list of edited items
					if (rec != null && !rec.isEdited())
						markRecordAsEdited(rec);
				} catch (NumberFormatException e) {
					errMsg("Illegal row number " + val + " in mode info");
				}
			}
			result = modeChanged(workMode);
		}
		leave("parseModeInfo", "workMode=" + getWorkMode() + ", contentsChanged=" + result);
		return result;
	}

	/**
	 * Sets the parent record for this widget; the parent id is the C_ID
	 * determined by getCID.
	 * @see #getCID(AxalantRecord)
	 */
	public synchronized void setParent(AxalantRecord parent) {
		enter("setParent","parent=" + parent);
		setParent(getCID(parent));
		leave("setParent","id=" + theParentId);
	}

	public synchronized void setParent(String cid){
		enter("setParent","parent=" + cid);
		if (cid == null)
			theParentId = "0";
		else
			theParentId = cid;
		leave("setParent","id=" + theParentId);
	}

	/**
	 * Rereads the specified records of this widget from the server.
   * @param records a list of records
   * @return the list of updated records
   * @throws RepositoryException if an error occurs
   */
	public RecordList refreshRecords( RecordList records)
		throws RepositoryException {
		enter( "refreshRecords", "# of records=" + records.size() );

		if ( !records.isEmpty() )
			// Only keep the records of this widget
			records = (RecordList)new RepositoryClassFilter(this).filter( records );
		if ( !records.isEmpty() )
			records = getRecordList( createRowSelection(records.records()) );
		leave("refreshRecords", "# of records=" + records.size() );
		return records;
	}

	/**
	 * Applies information about the active field of this widget by setting
	 * the field focus, if the widget has the respective field.
	 * @param par Parameter information received from the server
	 */
	public void refreshFocus( EciPar par ) {
		enter("refreshFocus", "");
		for ( int i = 1; i <= par.getParNum(); i++ ) {
			if ( par.get(i).equals("START-FOCUS") ) {
				String fieldName = par.get(i+1);
				int row = par.getInt(i+2);
				trcMsg( "active field=" + fieldName + ", row=" + row );
				MetaField activeField = getMetaMask().getField(fieldName);
				if ( activeField != null )
					getMetaMask().setFieldFocus( activeField);
			}
		}
		leave("refreshFocus", "");
	}

	/** Intentionally empty.
	 */
	void fetchRecordAt(int index) {
	}

	/** Intentionally empty. */
	void fetchAllRecords () {
	}

	/**
	 * Returns the name of the mask of this widget.
	 */
	public String getName () {
		return getMetaMask().getName();
	}

	/**
	 * Returns the MetaClass of this widget's mask parser, or null if it has
	 * no name.
	 * @return the MetaClass, or null
	 */
	public MetaClass getMetaClass () {
		MetaClass meta = getMaskParser().getMetaClass();
		return meta.getName() != null ? meta : null;
	}

	/**
	 * Stores the usx call this widget is created from.
   *
   * @param call The usx call
	 */
	protected final void setUsxCall (UsxCall call) {
		enter("setUsxCall", "call=" + call);
		theUsxCall = call;
		leave("setUsxCall", "");
	}

	/**
	 * Returns the usx call this widget is created from,
	 * or null if this widget is not created via a usx call.
	 * @return this widget's backing usx call, or null
	 */
	public UsxCall getUsxCall () {
		return theUsxCall;
	}

	/**
	 * Stores the name of the table this widget represents.
	 * It may only be set once.
   *
   * @param aName the table name
	 */
	protected void setTableName (String aName)
		throws RepositoryException {
		if (theTableName != null)
			throw new RepositoryException("Widget ID already set");
		theTableName = aName;
	}

	/**
	 * Returns the name of the table this widget represents.
	 * @return the name of the table, or an empty string
	 */
	public String getTableName () {
		return theTableName == null ? "" : theTableName;
	}

	/**
	 * Returns whether the backing mask of this widget is a type mask.
	 *
	 * @return whether this widget represent a type mask
	 */
	public boolean isType () {
		return getMaskParser().isType();
	}

  /**
   * Retrieves the current query selection for this widget; if it is not
   * known or this widget is out of sync, it is read via eci_wdg_qry.
   *
   * @return the query selection used in the widget
   */
  public QuerySelection getQuerySelection () {
    QuerySelection result = currentQuery;
    // Reread when no query is known or the widget is out of sync. A positive count at index 2
    // means names at 3 and values at 4.
    if ( result == null || !isInSync() ) {
      enterBlocked("getQuerySelection");
      try {
        enter("getQuerySelection", "");
        EciPar retPar = null;
        try {
          retPar = callEci("eci_wdg_qry", getWidgetId());
          if ( retPar. getInt(2) > 0) {
                      StringList names = retPar.getList( 3);
                      StringList values = retPar.getList( 4);
                      result = new RepositoryClassQuerySelection( this, names, values);
          } else
            result = new RepositoryClassQuerySelection(this);
        } catch (CallException e) {
          String msg = "Could not get query selection: " + e;
          errMsg( msg );
          throw new RepositoryException( msg, e );
        }
        currentQuery = result;
        leave("getQuerySelection", "result=" + result);
      } finally {
        leaveBlocked();
      }
    }
    return result;
  }


  /**
   *  Creates a QuerySelection for the records of the collection that belong
   *  to this widget.
   *
   *  @param c a RecordCollection
   *  @return a query selection selecting the records, or null
   */
  public QuerySelection createQuerySelection( RecordCollection c ) {
    enter( "createQuerySelection", "# of records=" + c.size() );

    QuerySelection result = null;
    RecordCollection list = null;
    // First filter by type. If that yields nothing, filter by table name. The result is null when
    // neither matches.
    if ( !c.isEmpty() ) {
      list = new AxalantTypeFilter( this ).filter( c );
    }
    if( list == null || list.isEmpty() ) {
      list = new TableNameFilter( getTableName() ).filter( c );
    }
    if( !list.isEmpty() ) {
      String sId = getDatabaseIdName();
      String query = createIdSelection( sId, list.records() );
      result = new RepositoryClassQuerySelection( this, sId, query );
    }
    leave("createQuerySelection", "query=" + result);
    return result;
  }

  private String getDatabaseIdName() {
    // Computed once: C_ID's name if the mask has it, else ECI_ROW.
    if ( theDatabaseIdName == null ) {
      theDatabaseIdName = "ECI_ROW";
      // Use the name of the C_ID attribute if available
      AxalantMetaAttribute cid = getAxalantAttribute("C_ID");
      if ( cid != null )
        theDatabaseIdName = cid.getName();
    }
    return theDatabaseIdName;
  }

  /**
   * Compiles the id selection; an id name of ECI_ID is replaced by the
   * name of the C_ID attribute, or by ECI_ROW.
   *
   * @param sId an id name
   * @param it a non-empty iterator
   * @return the id selection
   */
  protected String createIdSelection( String sId, RecordIterator it ) {
    // Replace the idName, if it's used.
    if ( sId.equals("ECI_ID") ) {
      // Same substitution as getDatabaseIdName(), but evaluated on every call.
      AxalantMetaAttribute cid = getAxalantAttribute("C_ID");
      if ( cid != null )
        sId = cid.getName();
      else
        sId = "ECI_ROW";
    }
    return super.createIdSelection( sId, it );
  }

  /**
   * Adds the rows of the records that the context denotes.
   * <ul>
   * <li>In edit mode, the focus record (or the single selected record) is
   * added first, followed by all other edited records.
   * <li>If the focus record is not among the selected records, only the
   * focus record is added.
   * <li>Otherwise the selected records are added.
   * </ul>
   *
	 * @param par to which we add records
	 * @param context the selection
	 * @throws RepositoryException
	 */
	protected void addRowSelection (EciParBuffer par,  UsxContext context)
		throws RepositoryException {
		enter("addRowSelection", "context=" + context);

    Record focusRec = context.getFocusRecord();
    if ( focusRec == null && !context.hasRecords() )
      throw new RepositoryException( "Need a selection" );

		// In edit mode the focus record, or the only selected record, goes first, followed by the
		// other edited records without repeating the focus record.
		if (isEdited()) {
			// If this widget is in edit mode, only the focus rec or the single
			// record is allowed for an usx function to be executed against
			if ( focusRec == null ) {
				if (context.getRecords().size() != 1)
					throw new RepositoryException("Only single record "
												  +"selection allowed in edit mode");
				focusRec = context.getRecords().get( 0);
			}
      // In edit mode, we pass all edited records with, and the focus rec first
      RecordArray selectedRecords = new RecordArray();
      selectedRecords.ensureCapacity(theEditedRecords.size());
      selectedRecords.add(focusRec);
			for (int i = 0; i < theEditedRecords.size(); i ++) {
				Record rec = theEditedRecords.get(i);
        // The focus record has already been added
				if (rec != focusRec)
					selectedRecords.add(rec);
			}
      addRowSelection( par, selectedRecords );
		} else if ( focusRec != null && context.hasRecords() && !context.getRecords().contains( focusRec ) ) {
      addRowSelection( par, focusRec );
    } else
      addRowSelection( par, context.getRecords() );

		leave("addRowSelection", "");
	}


  /**
   * Adds the rows of the records as an ECI parameter list.
   *
	 * @param par to which we add records
	 * @param c the records of this widget
	 * @throws RepositoryException if a record is invalid or not of this widget
	 */
  protected void addRowSelection( EciParBuffer par, RecordCollection c ) throws RepositoryException {
    enter( "addRowSelection", "c=" + c);

    RecordIterator it = c.records();
    // The row list is enclosed between end() calls. An invalid record throws with the buffer
    // partly filled, so the buffer must not be reused.
    par.end();
    while ( it.hasNext() ) {
      AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
      if ( rec.getRepositoryClass() == this && rec.isValid()) {
        par.add(rec.getRow());
      } else
        throw new RepositoryException( "Invalid record: " + rec);
    }
    par.end();

		leave("addRowSelection", "");
	}

  protected void addRowSelection( EciParBuffer par, Record r ) throws RepositoryException {
    enter( "addRowSelection", "r=" + r);

    AxalantWidgetRecord rec = (AxalantWidgetRecord)r;
    if ( rec.getWidget() == this && rec.isValid() ) {
      par.addNew(rec.getRow());
      par.end();
      leave("addRowSelection", "");
    } else
      throw new RepositoryException( "Invalid record: " + rec);
  }

	/**
   * Creates a QuerySelection that matches the rows of an iterator's records.
   * The iterator shall only return records belonging to this widget!
   *
   * @param it an iterator over <code>Record</code>s that belong to this widget
   * @return QuerySelection that matches the iterator's record rows
   * @exception RepositoryException if a record does not belong to this widget
   */
  protected QuerySelection createRowSelection( RecordIterator it )
    throws RepositoryException {
    StringList names = new StringArray();
    StringList values = new StringArray();
    while ( it.hasNext() ) {
      AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
      if ( rec.getWidget() != this ) {
        String err = "Record " + rec + " does not belong to this widget";
        errMsg( err );
        throw new RepositoryException( err );
      }
      // Each record adds its own ECI_ROW pair.
      names.add("ECI_ROW");
      values.add(rec.getRow());
    }
    return new DefaultQuerySelection( names, values );
  }

	/**
	 * Returns the records of this widget; if this widget is out of sync, the
	 * records are refreshed first.
	 *
	 * @return the records of this widget.
	 * @exception ConnectionException if an error occurs
	 * @exception CallException if an error occurs
	 */
	public final RecordList getRecordList ()
	throws CallException, ConnectionException, RepositoryException {
    // Resynchronises first if needed. The returned RecordVector is built from the array, not the
    // array itself.
    if ( !isInSync() )
      getRecordList( new RefreshQuerySelection(this) );
    return new RecordVector(theRecordArray);
	}


	/**
   * Returns a list of records of this widget that comply with the query
   * selection.
   *
   * @param aSelection A query selection that finds the records to return
   * @return A list of records matching the query
   * @exception ConnectionException if an error occured
   * @exception RepositoryException if reading or processing the records failed
   * @see #getRecordList(RefreshQuerySelection)
   * @see #getRecordList(AdvanceQuerySelection)
	 */
  public RecordList getRecordList( QuerySelection aSelection )
    throws CallException, ConnectionException, RepositoryException {
    RecordList result = null;
    Class c = refreshQuerySelectionClass;
    if ( c == null ) {
      c =(new RefreshQuerySelection[0]).getClass().getComponentType();
      refreshQuerySelectionClass = c;
    }
    // Refresh and advance selections are dispatched to their own overloads. Any other selection
    // becomes name and value lists.
    if ( c.isInstance(aSelection) ) {
      result = getRecordList( (RefreshQuerySelection)aSelection );
    } else {
      Class c1 = advanceQuerySelectionClass;
      if ( c1 == null ) {
        c1 = (new AdvanceQuerySelection[0]).getClass().getComponentType();
        advanceQuerySelectionClass = c1;
      }
      if ( c1.isInstance(aSelection) ) {
        result = getRecordList( (AdvanceQuerySelection)aSelection );
      } else {
        StringList eciNames = new StringArray();
        StringList eciValues = new StringArray();
        createNameValueLists( aSelection, eciNames, eciValues );
        result = getRecordList( eciNames, eciValues );
        result.setQuerySelection( aSelection );
      }
    }
    return result;
  }


  /** Rereads the records of the widget with an empty selection and
   * stores the current query selection in the result.
   * @param aSelection not used
 * @throws RepositoryException
   */
  public RecordList getRecordList(RefreshQuerySelection aSelection)
	  throws CallException, ConnectionException, RepositoryException {
    // An empty name and value pair selects all rows. The attached query selection may cost another
    // server call when out of sync.
    RecordList result = getRecordList( new RepositoryClassQuerySelection(this,  new StringArray(""), new StringArray("")) );
    result.setQuerySelection( getQuerySelection() );
    return result;
  }

  /**
   * Reads the next set of records into this list.
   * @param aSelection not used
   */
  public RecordList getRecordList(AdvanceQuerySelection aSelection) {
    return readNextRecords();
  }

	/**
	 * Returns a list of records of this widget that comply with this
	 * criteria.
	 *
	 * @param selFields - list of the selection fields
	 * @param selValues - list of the selection values
	 * @return A list of records matching the above selection criteria
	 * @exception ConnectionException if an error occured.
	 */
	public final RecordList getRecordList (StringList selFields, StringList selValues)
    throws ConnectionException, CallException
	{
    return new RecordVector(readRecords( selFields, selValues ));
	}


	public AxalantWidgetRecord getRecordForRow(int row) {
		enter("getRecordForRow", "row=" + row );
		AxalantWidgetRecord result = null;
		RecordIterator it = theRecordArray.records();
		while (result == null && it.hasNext()) {
			AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
			if (rec.getRowAsInt() == row)
				result = rec;
		}
		leave("getRecordForRow","record=" + result);
		return result;
	}

  /**
   * Counts the records on the server that match aSelection.
   *
   * @param aSelection A query selection that finds the records to count
   * @return the count of records that match aSelection
   */
  public int countRecords(QuerySelection aSelection) {
    StringList eciNames = new StringArray();
    StringList eciValues = new StringArray();
    createNameValueLists( aSelection, eciNames, eciValues );
    return countOnServer( eciNames, eciValues );
  }

  /**
   * Returns a list of records, selected by names and values.
   * A server return code of 32 results in an empty list.
   *
   * @param selFields attribute names list
   * @param selValues the equivalent attribute values
   * @return a list of records matching the above selection criteria
   * @exception ConnectionException
   * @see #readFromServer(StringList, StringList)
   */
  protected RecordList readRecords( StringList selFields, StringList selValues )
    throws ConnectionException, CallException
	{
    enter( "readRecords", "selFields=" + selFields+ ", selValues=" + selValues );

    RecordList result = null;
    try {
      result = createRecords( readFromServer( selFields, selValues ) );
    } catch ( CallException e ) {
      // Return code 32 yields an empty list instead of an error.
      if ( e.getRC() == 32 )
        result = new RecordVector();
      else
        throw e;
    }

    leave( "readRecords", "with " + result.size() + " record(s)" );
    return result;
	}

  /**
   * Verifies whether the record limit is enabled, the list size has reached
   * the maximum number of records and any field of the mask is sorted.
   * @return true if {@link AdvanceQuerySelection} should be used to fetch records.
   */
  public boolean hasMoreRecords() {
    // More records exist only if the limit is on, the array has reached the mask maximum and at
    // least one field is sorted.
    boolean result = getAxalantRepository().isRecordLimitEnabled() &&
      theRecordArray.size() >= getMetaMask().getMaxRecords();
    if ( result ) {
      // Only if any field is sorted
      result = false;
      FieldEnumeration it = getMetaMask().fields();
      while ( it.hasMoreElements() && !result ) {
        MetaField f = it.nextField();
        result = f.getSort() != 0;
      }
    }
    return result;
  }

  /**
   * Returns the records of the next scroll window via eci_wdg_rea_nxt;
   * a server return code of 102 results in the current record list.
   */
  protected RecordList readNextRecords()
    throws ConnectionException, CallException {
    enter( "readNextRecords", "" );
    RecordList result = null;
    try {
      EciParBuffer par = new EciParBuffer();
      // Widget name
      par.add(getWidgetId());
      par.end();
      addAttributesToPar(par);
      par.end();
      // call ECI
      EciPar retPar = callEci("eci_wdg_rea_nxt", par);
      // A positive count at index 2 means new rows were sent. Otherwise, and on return code 102,
      // the current list is returned.
      if ( retPar.getInt(2) > 0 )
        result = createRecords( retPar );
    } catch ( CallException e ) {
      if ( e.getRC() != 102 ) 
        throw e;
    }

    if ( result == null )
      result = getRecordList();

    leave( "readRecords", "with " + result.size() + " record(s)" );
    return result;
  }

	/**
	 * Reads the rows of this widget that match the row ID.
	 *
	 * @return result
	 */
	EciResultSet readFromServer(String sId)
		throws ConnectionException, CallException
	{
		return readFromServer("ECI_ROW", sId);
	}

	/**
	 * Reads the rows of this widget that match the row ID, returning the
	 * specified attributes.
	 * @param sId the row
	 * @return result
	 */
	EciResultSet readFromServer(String sId, StringList names)
	throws ConnectionException, CallException {
		return readFromServer(new StringArray("ECI_ROW"), new StringArray(sId), names);
	}

	/**
	 * Reads the rows of this widget where the attribute has the value.
	 *
	 * @param selName Attribute to search for, not null
	 * @param selVal the value the selName attribute has to have
	 * @return the matching rows
	 * @exception ConnectionException if an error occured.
	 */
	EciResultSet readFromServer( String selName, String selVal )
	throws ConnectionException, CallException	{

		return readFromServer( new StringArray(selName), new StringArray(selVal) );
	}


	/**
	 * Reads the rows of this widget that match this criteria.
	 *
   * @param selFields attribute names list, not null
   * @param selValues the values names list has to have, not null
	 * @return the matching rows
	 * @exception ConnectionException if an error occured.
	 */
	EciResultSet readFromServer (StringList selFields, StringList selValues)
		throws ConnectionException, CallException	{
		return readFromServer( selFields, selValues, null );
	}


	/**
	 * Reads the rows of this widget that match this criteria via eci_wdg_rea.
	 *
   * @param selFields attribute names list, not null
   * @param selValues the equivalent values
   * @param names attribute names to return, or null for the widget's attributes
	 * @return the matching rows
	 * @exception ConnectionException if an error occured.
	 */
	EciResultSet readFromServer (StringList selFields, StringList selValues, StringList names)
		throws ConnectionException, CallException	{
		enterBlocked("readFromServer");
		try {
			// Set parameters
			EciParBuffer par = new EciParBuffer();
			EciPar retPar = null;
			// Widget name
			par.add(getWidgetId());
			// parent id
			par.addNew(getParentId());
			// parent row
			par.add(getParentRow());
			addSelection(par, selFields, selValues);
			par.addNew(getAxalantRepository().isRecordLimitEnabled() ? "on" : "off");
			par.end();
			// Explicit attribute names replace the widget's own attribute list.
			if ( names != null )
				par.add(names);
			else
				addAttributesToPar(par);
			par.end();
			// call ECI
			retPar = callEci("eci_wdg_rea", par);
			return new EciResultSetImpl(retPar, 4, 5, retPar.getInt(3));
		} finally {
			leaveBlocked();
		}
	}

  /**
   * Returns the count of rows in this widget that match the selection.
   *
   * @param selFields attribute names list
   * @param selValues the equivalent attribute values
   * @return the count
   */
  int countOnServer( StringList selFields, StringList selValues )
    throws ConnectionException, CallException {
    enterBlocked("countOnServer");
    try {
      EciParBuffer par = new EciParBuffer();
      // Widget name
      par.add(getWidgetId());
      addSelection( par, selFields, selValues );
      int result= -2;
      result = callEci( "eci_wdg_cnt", par ).getInt(2);
      return result;
    } finally {
      leaveBlocked();
    }
  }

  /**
   * Writes the specified record to the server via eci_wdg_wri.
   *
   * @param record not null record in edit mode
   * @param checkReservation not used
   * @return a result set containing the result of the write call
   * @throws RepositoryException if the record is not in edit mode
   * @throws ConnectionException
   * @throws CallException
   */
  EciResultSet writeToServer( AxalantWidgetRecord record, boolean checkReservation )
    throws ConnectionException, CallException,  RepositoryException {
    enterBlocked("writeToServer");
    try {
      enter("writeToServer", "record=" + record);
      if (!record.isEdited())
        throw new RepositoryException("Record must be in edit mode");

      EciParBuffer par = new EciParBuffer();
      //1. Widget name
      par.add(getWidgetId());
      // 2. Record row
      par.addNew(record.getRow());
      record.addValToPar(par, true);
      record.addAttributesToPar(par);
      par.end();
      EciPar retPar = callEci("eci_wdg_wri", par);
      EciResultSet result = new EciResultSetImpl(retPar,2,3,1);
      leave("writeToServer", "result=" + result);
      return result;
    } finally {
      leaveBlocked();
    }
  }

	/**
   * Deletes the specified record on the server via eci_wdg_del.
   *
   * @param record The record that will be deleted
   * @param ignored not used
   * @param useTrashcan whether the deletion should go to the trashcan
   * @throws CallException 
   * @throws ConnectionException 
   */
	void deleteFromServer (AxalantWidgetRecord record, boolean ignored, boolean useTrashcan)
		throws ConnectionException, CallException	{
		enterBlocked("deleteFromServer");
		try {
			//Set parameters
			EciParBuffer par = new EciParBuffer();
			//1. Widget name
			par.add(getWidgetId());
			//2. parent id
			par.addNew(getParentId());
			//3. current row
			record.addRowToPar(par);
			// The record-limit flag travels with every delete, as with reads.
			par.addNew(getAxalantRepository().isRecordLimitEnabled() ? "on" : "off");
			par.addNew(useTrashcan ? "off" : "on");
			par.end();
			addAttributesToPar(par);
			par.end();
			EciPar retPar = callEci("eci_wdg_del", par);
			// The local list is refreshed from the reply before the counts are compared, so it
			// reflects the server even when the delete is reported as failed.
			refreshList(retPar, 4);
			int numBefore = retPar.getInt(2);
			int numAfter  = retPar.getInt(4);
			// Equal counts before (index 2) and after (index 4) mean nothing was deleted. The
			// repository text for message 26 is used, or a fixed text if that is empty.
			if (numBefore == numAfter) {
				String errMsg = getAxalantRepository().getMessage(26);
				if (errMsg.length() == 0)
					errMsg = "Delete failed";
				throw new RepositoryException (errMsg);
			}
		} finally {
			leaveBlocked();
		}
	}

  /**
   * Overridden to split ECI_ROW values separated by "|" into single row
   * selections.
   * @param par The parameterbuffer collecting the fields
   * @param selFields Selection fields
   * @param selValues the equivalent values
   */
  public void addSelection( EciParBuffer par, StringList selFields, StringList selValues ) {
    // Splits "|"-separated ECI_ROW values into one pair per row, for example ECI_ROW="3| 7"
    // becomes ECI_ROW=3 and ECI_ROW=7. Other pairs keep their order. Empty tokens are dropped, so
    // an empty value adds no row at all.
    if ( selFields.contains("ECI_ROW") ) {
      StringList names = new StringArray();
      StringList values = new StringArray();
      StringIterator nameIt = selFields.stringIterator();
      StringIterator valueIt = selValues.stringIterator();
      while( nameIt.hasNext() ) {
        String name = nameIt.nextString();
        String value = valueIt.nextString();
        if ( name.equals("ECI_ROW") ) {
          StringTokenizer st = new StringTokenizer(value, "|");
          while(st.hasMoreElements()) {
            names.add("ECI_ROW");
            values.add(((String)(st.nextElement())).trim());
          }
        } else {
          names.add(name);
          values.add(value);
        }
      }
      selFields = names;
      selValues = values;
    }
    super.addSelection( par, selFields, selValues );
  }

	/**
	 * Calls a usx function without a row selection via eci_wdg_nos.
	 *
	 * @param context the context for this call
	 * @param sName The name of the usx function
	 * @param usxPar the usx parameter
	 * @return the return code of the server
	 */
	protected int callNoselectUsx(
		UsxContext context, String sName, UsxParam usxPar
	) throws RepositoryException, CallException, CallableException {
		enterBlocked("callNoselectUsx");
		try {
			// Set parameters
			EciParBuffer par = new EciParBuffer();
			// 1: Widget name
			par.add(getWidgetId());
			// 2. parent
			par.addNew(getParentId());
			// 3../4. menu and row
			if (context.getMenuSelection() != null) {
				par.addNew(context.getMenuSelection().getParent().getName());
				par.add(context.getMenuSelection().getRow());
			} else {
				par.addNew("");
				par.add("");
			}
			// 5. usx function
			par.addNew(sName);
			// 6. usx parameter
			par.addNew(usxPar.getParam());
			par.end();
			addAttributesToPar(par);
			par.end();
			EciPar retPar = callEci("eci_wdg_nos", par);
			//
			refreshList(retPar, 3);
			return retPar.getInt(2);
		} finally {
			leaveBlocked();
		}
	}
  /**
   * Calls a usx function on the selected records of the context; in edit
   * mode via eci_wdg_eds, otherwise via eci_wdg_sls.
   *
   * @param context the context of the call
   * @param name usx function to invoke
   * @param usxPar the usx parameter
   * @return the return code of the server
   * @exception RepositoryException if an error occurs
   * @throws CallException
   * @throws CallableException 
   */
	protected int callSelectUsx( UsxContext context, String name, UsxParam usxPar)
	throws RepositoryException, CallException, CallableException {
		enterBlocked("callSelectUsx");
		try {
			// Chosen from the edit state at call time.
			String eciFunc = isEdited() ? "eci_wdg_eds" : "eci_wdg_sls";
      String field = getCurrentField(context);

			// 1. Set parameters
			EciParBuffer par = new EciParBuffer();
			// 1: Widget name
			par.add(getWidgetId());
			// 2. parent
			par.addNew(getParentId());
			// 3. row selection
      addRowSelection( par, context );
			// 4. current field name, if any
			par.addNew( field == null ? "" : field );
			// 5../6. menu and row
			if ( context.getMenuSelection() != null ) {
				par.add(context.getMenuSelection().getParent().getName());
				par.add(context.getMenuSelection().getRow());
      }
			// 7. usx function
			par.addNew(name);
      // 8. usx parameter
			par.addNew(usxPar.getParam());
      par.end();
			addAttributesToPar(par);
			par.end();
			EciPar retPar = callEci(eciFunc, par);
			//
			refreshList(retPar, 3);
			return retPar.getInt(2);
		} finally {
			leaveBlocked();
		}
	}

  /**
   * Returns the field of the context if it specifies one, or the current field
   * name.
   *
   * @param context to try to get the field from
   * @return the field name
   */
  protected String getCurrentField( UsxContext context ) {
    String field = context.getField();
    if ( field == null )
      field = theCurrentField;
    return field;
  }

	/**
	 * Executes the select action of the mask, if any.
	 * If the usx runs locally, it is called locally; otherwise it is called on
	 * the server via eci_wdg_xsl.
	 *
	 * @param context
	 * @param eventStr the event passed to the select action
   * @return the return code of the select action
	 * @exception RepositoryException if an error occurs
   * @throws CallException
   * @throws CallableException
	 */
	public int callSelectAction (UsxContext context, String eventStr)
		throws RepositoryException, CallException, CallableException {
		enterBlocked("callSelectAction");
		try {
			int result = 0;
			String usx = getMetaMask().getUsx(MaskUsxTypeEnum.SEL_ACTION);
			if (usx != null && usx.length() > 0) {
				try {
					UsxCall usxCall = new UsxCall(usx);
					UsxCallable callable
						= (UsxCallable)getAxalantRepository().getUsxCallableManager().lookup(usxCall.getName());
					// Local when a callable is found and does not run on the server. A local
					// success always yields 0, since any other rc throws.
					if (callable != null && !callable.runsOnServer()) {
						trcMsg("Calling local select action usx '" + usx + "'\n");
						Integer rc = callable.callUsx( context, usx, new UsxParam(eventStr));
						if (rc == null || rc.intValue() != 0) {
							throw new RepositoryException("Select action trigger "
								+ usx + " failed");
						}
						result = rc.intValue();
					} else {
						EciParBuffer par = new EciParBuffer();
						// 1: Widget name
						par.add(getWidgetId());
						// 2. parent
						par.addNew(getParentId());
						// 3. row selection
						addRowSelection(par, context);
						// 4. usx function
						par.addNew(usxCall.getName());
						// 5. event
						par.addNew(eventStr);
						// 6. field
						par.add(context.getField());
						// usx parameter
						par.addNew(usxCall.getParam());
						//
						par.end();
						addAttributesToPar(par);
						par.end();
						EciPar retPar = callEci("eci_wdg_xsl", par);
						//
						refreshList(retPar, 3);
						result = retPar.getInt(2);
					}
				} catch (CallableException e) {
					throw new RepositoryException("Select action trigger "
												  + usx + " failed", e);
				}
			}
			return result;
		} finally {
			leaveBlocked();
		}
	}

  /**
   * Drops the records of the context into this widget via eci_wdg_drp.
   *
   * @param context to get context records from
   * @return true if the server returned 0
	 * @exception RepositoryException if an error occurs
   * @throws CallException if the server call fails
   * @throws UnsupportedOperationException if drop is not available
   */
  public boolean importData( Actor owner, UsxContext context )
    throws RepositoryException, CallException, UnsupportedOperationException {
    boolean result = true;

    // Runs before anything is sent, so an edited widget or a server without widget state support
    // fails early.
    checkImportAllowed();
    if ( !context.hasRecords() )
      trcMsg("Nothing to drop");
    else {
      enterBlocked("dropData");
      try {
        EciParBuffer par = new EciParBuffer();
        // 1st: Widget name
        par.add(getWidgetId());
        // 2nd: Parent id
        par.addNew(getParentId());
        par.end();
        addAttributesToPar(par);
        par.end();

        // Records or widget
        if ( context.getAxalantClass() instanceof AxalantWidget ) {
          // ... widget
          AxalantWidget sourceWdg = (AxalantWidget)context.getAxalantClass();
          // Source widget
          par.add(sourceWdg.getWidgetId());
          sourceWdg.addRowSelection( par, context );
          // no data
          par.addNew("0");
        } else {
          // No source widget
          par.add("0");
          par.addNew("");
          par.end();
          addImportData( par, context.getRecords() );
        }
        // call ECI

        EciPar retPar = callEci("eci_wdg_drp", par);
        refreshList(retPar, 3);
        result = retPar.getInt(2) == 0;
      } finally {
        leaveBlocked();
      }
    }
    return result;
  }

  /**
   * Drops the specified data into this widget via eci_wdg_drp.
   *
   * @param owner owning the data to be transfered
   * @param names attribute names, or null
   * @param data List of non-null rows
   * @return true if the server returned 0
	 * @exception RepositoryException if names and rows differ in size
   * @throws CallException if the server call fails
   * @throws UnsupportedOperationException if drop is not available
   */
  public boolean importData( Actor owner, String[] names, String[][] data )
    throws RepositoryException, CallException, UnsupportedOperationException {
    boolean result = true;

    checkImportAllowed();
    // Only the first row is checked against the names. An empty data array skips the check and
    // sends nothing.
    if ( names != null && data.length > 0 && names.length != data[0].length )
      throw new RepositoryException("names and data array have different size");
    if ( data.length == 0 )
      trcMsg("Nothing to drop");
    else {
      enterBlocked("dropData");
      try {
        EciParBuffer par = new EciParBuffer();
        // 1st: Widget name
        par.add(getWidgetId());
        // 2nd: Parent id
        par.addNew(getParentId());
        par.end();
        addAttributesToPar(par);
        par.end();

        // No source widget
        par.add("0");
        par.end();
        par.end();
        addImportData( par, names, data );
        // call ECI
        EciPar retPar = callEci("eci_wdg_drp", par);
        refreshList(retPar, 3);
        result = retPar.getInt(2) == 0;
      } finally {
        leaveBlocked();
      }
    }
    return result;
  }

	/**
	 * Drops the specified files into this widget via eci_ofs_dnd, passing
	 * their absolute paths.
   *
   * @param owner the owner
   * @param files non-null array of files
   * @return always true
   * @exception RepositoryException if an error occurs
   * @throws CallException 
   * @throws UnsupportedOperationException if drop is not available
   */
  public boolean importData( Actor owner, java.io.File[] files )
    throws RepositoryException, CallException, UnsupportedOperationException {
    boolean result = true;
    checkImportAllowed();
    if ( files.length == 0 )
      trcMsg("Nothing to drop");
    else {
      enterBlocked("dropData");
      try {
        EciParBuffer par = new EciParBuffer();
        par.add( getWidgetId() );
        par.end();
        for ( java.io.File file : files )
          par.add(file.getAbsolutePath());
        callEci("eci_ofs_dnd", par);
      } finally {
        leaveBlocked();
      }
    }
    return result;
  }


  /**
   * Verifies that importing records is both allowed and supported.
   * The first condition is determined from the edit state, the second from
   * the server capabilities.
   *
   * @throws RepositoryException
   * @throws UnsupportedOperationException
   */
  protected void checkImportAllowed()
    throws RepositoryException, UnsupportedOperationException {
    if ( isEdited() )
      throw new RepositoryException("Widget is in edit mode, no drop allowed");
    if ( !getAxalantRepository().hasCapability( "Eci", "WdgState" ) )
      throw new UnsupportedOperationException("Server does not support widget state information");
  }

  /**
   * Returns whether it is possible to transfer data to this widget, i.e.
   * the same conditions as checked by {@link #checkImportAllowed()}.
   *
   * @return whether it is possible to transfer data to this widget.
   * @see #checkImportAllowed()
   */
  public boolean isImportAllowed() {
    return !isEdited() && getAxalantRepository().hasCapability( "Eci", "WdgState" );
  }

  /**
   * Adds the data in the collection to an ECI parameter list.
   * We place the records in the following sequence:
   * <ol>
   * <li>field list
   * <li># of records
   * <li>records
   * </ol>
   * This returns true only if the collection is not empty.
   *
   * @param par parameter to which we add collection
   * @param c collection of records
	 * @throws RepositoryException if the collection is inhomogeneous
   * @return whether data has been added
   */
  protected boolean addImportData(EciParBuffer par,  RecordCollection c )
    throws RepositoryException {
    boolean result = false;
    if ( c != null && c.size() > 0) {
      if ( !RecordCollectionHelper.isHomogeneous(c) )
        throw new RepositoryException( "Collection to import is inhomogenous" );
      Iterator<Record> recIt = c.iterator();
      // The collection is homogeneous, so the first record's class supplies the field list for all
      // rows.
      AxalantClass clazz = (AxalantClass)recIt.next().getRepositoryClass();
      // field list
      Iterator<AxalantMetaAttribute> it = clazz.getVisAttributes();
      while ( it.hasNext() )
        par.add(it.next().getName());
      par.end();
      // # of records
      par.add(c.size());
      par.end();
    	// record list
      for ( Record r : c ) {
        for ( AxalantMetaAttribute attrib : clazz.getVisAttribs() )
          par.add(r.getString(attrib.getName()));
        par.end();
      }
      par.end();
      result = true;
    }
    return result;
  }

  /**
   * Adds the specified data as an ECI parameter list.
   * We place the data in the following sequence:
   * <ol>
   * <li>field list
   * <li># of records
   * <li>data arrays
   * </ol>
   * This returns true only if the array is not empty.
   *
   * @param par parameter to which we add the data
   * @param names attribute names, or null
   * @param data the rows
	 * @throws RepositoryException
   * @return whether data has been added
   */
  protected boolean addImportData(EciParBuffer par, String[] names, String[][] data )
    throws RepositoryException {
    boolean result = false;
    if ( data != null && data.length > 0) {
      // field list
      if ( names != null )
        for ( String name : names )
          par.add(name);
      par.end();
      // # of records
      par.add(data.length);
      par.end();
    	// record list
    	for ( String[] another : data ) {
        par.add(another);
        par.end();
      }
      par.end();
      result = true;
    }
    return result;
  }

  /**
   * Adds the specified files as an ECI parameter list.
   * We place the data in the following sequence:
   * <ol>
   * <li># of files
   * <li>absolute files
   * </ol>
   * This returns true only if the array is not empty.
   *
   * @param par to which we add the files
   * @param f the files
	 * @throws RepositoryException
   * @return whether data has been added
   */
  protected boolean addImportData(EciParBuffer par, File[] f )
    throws RepositoryException {
    boolean result = false;
    if ( f != null && f.length > 0) {
      par.add(f.length);
      par.end();
    	// file list
    	for ( File another : f ) {
        par.add(another.getAbsoluteFile());
        par.end();
      }
      par.end();
      result = true;
    }
    return result;
  }

	/**
	 * Filters the rows of this widget on the server via eci_wdg_flt such that
	 * only the rows of the specified records are shown.
	 *
	 * @param rl records to keep; null to reset the filter
	 * @return true, if the server returned 0
	 * @exception RepositoryException if the list contains records of another class
	 * @exception CallException server failed
	 */
	public boolean setRowFilter(RecordList rl)
		throws RepositoryException, CallException, UnsupportedOperationException {
		enter("setRowFilter", "");
		boolean result = false;
		if (rl != null && !RecordCollectionHelper.isHomogeneous(rl, this))
			throw new RepositoryException("RecordList contains illegal records");
		enterBlocked("filterRows");
		try {
			// marshall parameter for the filter call
			EciParBuffer par = new EciParBuffer();
			// Widget name
			par.add(getWidgetId());
			// list with rows:
			par.end();
			// null sends "-" and an empty list sends "*"; otherwise the listed rows are sent.
			// Success is 0 at index 1.
			if (rl == null)
				par.add("-");
			else {
				RecordIterator it = rl.records();
				if (!it.hasNext())
					par.add("*");
				else {
					while (it.hasNext()) {
						AxalantWidgetRecord rec = (AxalantWidgetRecord)it.next();
						par.add(rec.getRow());
					}
				}
			}
			par.end();
			EciPar retPar = callEci("eci_wdg_flt", par);
			result = retPar.getInt(1) == 0;
		} finally {
			leaveBlocked();
		}
		leave("setRowFilter", "result=" + result);
		return result;
	}


	protected RecordList createRecords (EciPar par) {
		enter("createRecords", "");
		// refresh only the specified objects
		refreshList(par, 2);
		// and create the list explictly, since refreshList returns values only for the changed ones.
		RecordList result = new RecordVector(theRecordArray);
		leave("createRecords", "# of records=" + result.size());
		return result;
	}


	protected RecordList createRecords (EciResultSet resultSet) {
		enter("createRecords", "");
		// refresh only the specified objects
		refreshList(resultSet, resultSet.size());
		// and create the list explictly, since refreshList returns values only for the changed ones.
		RecordList result = new RecordVector(theRecordArray);
		leave("createRecords", "# of records=" + result.size());
		return result;
	}

	public void objectModified(MapEntry record) {
		theRecordArray.setRecord((AxalantWidgetRecord)record);
		super.objectModified(record);
	}

	public void objectAdded(MapEntry record) {
		theRecordArray.setRecord((AxalantWidgetRecord)record);
		super.objectAdded(record);
	}

	protected String getParentId () {
		return theParentId;
	}

	protected String getParentRow () {
		return "";
	}


	public void setBlockTimeout(long timeout) {
		enter("setBlockTimeout","timeout=" + timeout);
		theBlockTimeout = timeout;
		leave("setBlockTimeout", "");
	}

	/**
	 * Returns the time in ms to wait for the widget lock.
	 * @return the block timeout
	 */
	public long getBlockTimeout () {
		return theBlockTimeout;
	}

		/**
	 * Enters a section, waiting for the block timeout.
	 * @throws IllegalStateException if the lock could not be obtained
	 */
	private void enterBlocked(String sectionName)
	throws IllegalStateException {
		enterBlocked(sectionName, getBlockTimeout());
	}

	/**
	 * Enters a section, waiting for the specified time for the lock.
	 * @param millis ms to wait for the lock
	 * @throws IllegalStateException if the lock could not be obtained
	 */
	private void enterBlocked(String sectionName, long millis)
	throws IllegalStateException {
		enter("enterBlocked","section=" + sectionName);

		boolean locked = false;
		try {
			// attempt() waits up to millis. An interrupt is logged and treated like a timeout, so
			// the caller gets IllegalStateException in both cases.
			locked = theLock.attempt(millis);
		} catch (InterruptedException ie) {
			errMsg("Could not obtain lock for section " + sectionName + ": " + ie);
			Trace.printStackTrace(this, ie);
		}
		//
		if (!locked) {
			String err = "Entering section " + sectionName
				+ " would block thread " + Thread.currentThread().getName()
				+ " locked by " + theLock;
			errMsg(err);
			IllegalStateException e = new IllegalStateException(err);
			Trace.printStackTrace(this, e);
			throw e;
		}
		leave("enterBlocked","section=" + sectionName);
	}

	/**
	 * Releases the blocking from a section.
	 *
	 */
	private void leaveBlocked() {
		enter("leaveBlocked","lock=" + theLock);
		try {
			// Release failures are only logged, so they cannot replace an exception thrown inside
			// the guarded section.
			theLock.release();
		} catch (Throwable t) {
			warnMsg("Caught " + t + " while releasing lock\n");
			Trace.printStackTrace(this, t);
		}
		leave("leaveBlocked","lock=" + theLock);
	}

	/**
	 * Sets the sync flag.
	 */
	private void setInSyncFlag (boolean inSyncFlag) {
		theInSyncFlag = inSyncFlag;
	}

	/**
	 * Return sync flag.
	 * @return true if in sync with server
	 */
	public boolean isInSync () {
		return theInSyncFlag;
	}

	/**
	 * Sets the current field for this widget.
	 *
	 * @param fieldName name, or null
	 */
	private void setCurrentField (String fieldName) {
		enter("setCurrentField","field=" + fieldName);
		theCurrentField = fieldName;
		leave("setCurrentField", "");
	}

	/**
   * Converts the mode retrieved from the server to the internal enumerated type.
   * An unknown mode is traced as a warning and results in null.
	 * @param aMode the widget mode as a string retrieved from the server
	 * @return the corresponding enumerated instance, or null
	 */
	protected static WidgetModeEnum convertMode (String aMode) {
		try {
			// An unknown mode is traced as a warning and yields null.
			return WidgetModeEnum.fromValue( aMode );
		} catch (NoSuchElementException e) {
			Class c = axalantWidgetClass;
			if ( c == null ) {
				c =(new AxalantWidget[0]).getClass().getComponentType();
				axalantWidgetClass = c;
			}
			Trace.warnMsg( c, "Unknown widget mode " + aMode );
		}
		return null;
	}

	/**
   * Returns the C_ID of a given record, possibly from a joined table:
   * <dl>
   * <dt>type widget: the C_ID of the parent table</dt>
   * <dt>aggregate or reference widget: the C_ID of the join table</dt>
   * <dt>otherwise: the C_ID of the record</dt>
   * </dl>
   *
   * @param rec a record, or null
   * @return its CID, or "0"
   */
	public static String getCID (AxalantRecord rec) {
		String id = "0";
		// Null, invalid or C_ID-less records give "0". Type widgets take the parent table's C_ID,
		// aggregate and reference widgets the join table's C_ID.
		if (rec != null && rec.isValid() && rec.hasAttribute("C_ID")) {
			AxalantClass clazz = rec.getAxalantClass();
			WidgetTypeEnum parentType = clazz.getMetaMask().getWidgetTypeEnum();
			if (parentType == WidgetTypeEnum.TYP) {
				id = rec.getString( clazz.getMetaMask().getParentTable() + "." + "C_ID");
			} else if (parentType == WidgetTypeEnum.AGG || parentType == WidgetTypeEnum.REF) {
				id = rec.getString( clazz.getMetaMask().getJoinTable() + "." + "C_ID");
			} else
				id = rec.getString("C_ID");
		}
		return id;
	}

  /**
   * Sets the work mode of this widget.
   * The mode is only changed if the new mode or the current mode is BROWSE.
   *
   * @param workMode the new work mode
   */
	protected void setWorkMode (WidgetModeEnum workMode) {
		enter( "setWorkMode", "workMode="+workMode );
    // Transitions are accepted only to or from BROWSE. For example INSERT to UPDATE is ignored,
    // and the widget must return to BROWSE first.
    if ( workMode == WidgetModeEnum.BROWSE ||  theMode == WidgetModeEnum.BROWSE ) {
      theMode = workMode;
    } else if ( theMode != workMode )
      trcMsg("Not setting work mode, current mode is "+theMode);
    leave( "setWorkMode", "workMode="+theMode );
	}

  /**
   * Returns the work mode of this widget.
   *
   * @return the current work mode
   */
  public WidgetModeEnum getWorkMode() {
    return theMode;
  }

	private void setCurrentRecord (AxalantWidgetRecord record) {
		enter("setCurrentField", "record="+record);
		theCurrentRecord = record;
		leave("setCurrentRecord", "");
	}

	private void setCurrentSubMask (SubMask subMask) {
		enter("setCurrentSubMask", "subMask="+subMask);
		theCurrentSubMask = subMask;
		leave("setCurrentSubMask", "");
	}

	public String getCurrentField () {
		return theCurrentField;
	}

	public AxalantWidgetRecord getCurrentRecord () {
		return theCurrentRecord;
	}

	public String getCurrentRow() {
		AxalantWidgetRecord record = getCurrentRecord();
		// "0" when no record is current.
		return record == null ? "0" : record.getRow();
	}

	/**
	 * Returns the focus record of the context, or the current record.
	 *
	 * @param context to try to get the record from
	 * @return the record
	 */
	protected AxalantWidgetRecord getCurrentRecord (UsxContext context) {
		AxalantWidgetRecord record = (AxalantWidgetRecord)context.getFocusRecord();
		if (record == null)
			record = theCurrentRecord;
		return record;
	}

  public SubMask getCurrentSubMask() {
    return theCurrentSubMask;
  }

	/**
	 * Creates and returns an AxalantEntity object if the MetaClass of this
	 * widget is a MetaEntity, or null otherwise.
	 */
	public AxalantEntity getEntityForWidget () {
		enter("getEntityForWidget","");
		AxalantEntity entity = null;
		try {
			MetaClass meta = getMaskParser().getMetaClass();
			if (meta instanceof MetaEntity)
				entity = getAxalantRepository().createAxalantEntity((MetaEntity)meta);
		} catch (Throwable t) {
			errMsg("Unable to create entity: " + t);
			Trace.printStackTrace(this, t);
		}
		if (isTraced())
			leave("getEntityForWidget", "entity=" + entity);
		return entity;
	}


	/**
	 * Gets a select widget from the repository's map of select widgets and
	 * creates a new one if necessary.
   * If the widget is present, its pre mask trigger is called.
	 */
	private AxalantSelectWidget getSelectWidgetFromCache(String usxCall, String fieldName)
	throws RepositoryException {
		Hashtable<String, AxalantSelectWidget> widgetMap = null;
		AxalantRepository rep = getAxalantRepository();
		// Get the widget map from the repository
		widgetMap = (Hashtable)rep.getProperty(REP_PROP_SELECTION_WIDGET_MAP);
		if (widgetMap == null) {
			// Create new map if first call is done
			synchronized (rep) {
				widgetMap = new Hashtable<String, AxalantSelectWidget>();
				rep.putProperty(REP_PROP_SELECTION_WIDGET_MAP, widgetMap);
			}
		}
		// See if we already have a selection widget in the cache
		AxalantSelectWidget selWdg = widgetMap.get(usxCall);
		// A bound cached widget is reused, and a failing pre-mask trigger is only logged. An
		// unbound one is replaced.
		if (selWdg != null && selWdg.isBound()) {
      try {
        selWdg.callSelectWidgetPreMask(this);
      } catch (CallException e) {
        errMsg("Pre-mask trigger of select widget failed with " + e);
      }
    }
		else {
			selWdg = new AxalantSelectWidget(rep, new UsxCall(usxCall), this);
			// Cacheable, so close() and invalidate() keep the server widget open for reuse.
			selWdg.setCacheable(true);
			widgetMap.put(usxCall, selWdg);
		}
		return selWdg;
	}

  /**
   * Creates a select widget for the field of the specified name; if name is
   * null, the current field is used.
   *
   * @param fieldName the name of this widget's field, or null for the current field
   * @return the select widget
   * @see AxalantWidget#AxalantWidget(AxalantRepository,UsxCall)
   */
	public AxalantWidget createSelectionWidget (String fieldName)
    throws RepositoryException {
    AxalantWidget result = null;
    boolean isList = true;
    String maskName = null;
		String tableName = null;
    if ( fieldName == null )
      fieldName = getCurrentField();

    AxalantMetaAttribute meta = getAxalantAttribute(fieldName);
    if ( meta == null )
      throw new RepositoryException( "Not a field of this widget: " + fieldName );
    MetaField field = meta.getField();
    // Menu type "W" cannot back a selection widget.
    if ( "W".equals(field.getType()) )
      throw new RepositoryException( "Field " + fieldName + " has wrong menu type" );
    maskName = field.getMenuName();
    int pos = fieldName.indexOf('.');
    // The table name is the part before the first '.'. A name without one, or one starting with
    // '.', is rejected.
    if (pos < 1)
      throw new RepositoryException("Not a field name: " + fieldName);
		tableName = fieldName.substring(0, pos);

    // "L>" keeps a list and "F>" switches to a form. For example "F>ABC" becomes " ABC" with the
    // iwf_frm_ prefix. The leading space separates it from the preceding arguments.
    if ( maskName == null || maskName.trim().length() == 0 ) {
      maskName = "";
    } else if ( maskName.startsWith("L>") ) {
      maskName = (" " + maskName.substring(2));
    } else if ( maskName.startsWith("F>") ) {
      maskName = (" " + maskName.substring(2));
      isList = false;
    } else {
      maskName = " " + maskName;
    }
    String fncPrefix = isList ? "iwf_lis_" : "iwf_frm_";
    // Build the usx call depending on the table type
		try {
			String usxCall = null;
			EciPar par = callEci("eci_dbi_get_tab_inf", tableName);
      String type = par.get(2);
			// Table type is the first character at index 2; the names follow in order via get().
			// An empty type throws StringIndexOutOfBoundsException, which is wrapped below.
			switch (type.charAt(0)) {
				case 'C': {// Consolidation
          String cnsName = par.get();
					usxCall = fncPrefix + "cns " + cnsName + maskName;
					break;
				}
				case 'E': {// Entity
          String entName = par.get();
					usxCall = fncPrefix + "ent " + entName + maskName;
					break;
        }
				case 'R': {// Relation
          String ent1Name = par.get();
          String ent2Name = par.get();
          String viewName = par.get();
					usxCall = fncPrefix + "ref " + ent1Name + " " + ent2Name
            + " " + viewName + maskName;
					break;
        }
				case 'T': {// Type
          String entName = par.get();
          String typName = par.get();
					usxCall = fncPrefix + "typ " + entName + " "
            + typName;
					break;
        }
				default:
					throw new RepositoryException(
						"Cannot create selection widget for table type " + type
					);
			}
			// Select widgets are cached per usx call for the whole repository
      result = getSelectWidgetFromCache(usxCall, fieldName);
		} catch (RepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new RepositoryException("Unable to create selection widget", e);
		}
    return result;
  }

  /**
   * Opens a sub form on the server that is a part of this widget's mask.
   *
   * @param subMask - The information of the submask that is supposed to be opened
   * @param firePreMask - If the pre-mask trigger should be performed
   * @return the opened widget mask, or null
   * @throws RepositoryException if an error occurs
   * @see #activateSubMask(UsxContext, SubMask)
   */
  public MetaMask openSubForm (SubMask subMask, boolean firePreMask)
    throws RepositoryException {
		enter("openSubForm","subMask=" + subMask);
		MetaMask result = null;
		// Index -1 or a missing selection means the submask is not part of this mask: a warning
		// and null.
		if (subMask.getIndex() == -1 || subMask.getSelection() == null)
      warnMsg("Submask " + subMask +" not part of mask " + getMetaMask().getName());
		else {
			enterBlocked("openSubForm");
			try {
				EciParBuffer par = new EciParBuffer();
				// Submask name
				par.add(subMask.getMaskName());
				// Selection data
				par.add(subMask.getSelection().getUsx());
				par.add(subMask.getSelection().getParam());
        par.end();
				// Pre-mask trigger
        par.add(firePreMask ? STD_FIELDS : "off");
				par.end();
				// Fields
				par.add(ALL_FIELDS);
				par.end();
				// Widget name
				par.add(getWidgetId());
				par.end();
				par.add("0");
				par.end();
				//
				EciPar retPar = callEci("eci_wdg_opn_sub", par);
				// The mask starts at index 2 and the field count is at 3. Layout changes follow
				// the fields, e.g. 5 fields put them at index 9.
				result = new MetaMask(getAxalantRepository(), retPar, 2);
				// Skip the fields to get to the layout changes
				int numFields = retPar.getInt(3);
				getMetaMask().parseLayoutChanges(retPar, 4 + numFields);
			} catch (CallException e) {
				errMsg("Unable to open subform " + subMask.getMaskName() + ": " + e);
			} finally {
				leaveBlocked();
			}
		}
		if (isTraced())
			leave("openSubForm", "result=" + result);
		return result;
	}

  /**
   * Activates the specified submask of this widget via the ECI
   * eci_wdg_set_sub function.
   *
   * @param context not used
   * @param subMask the submask to activate, not null
   */
  public void activateSubMask(UsxContext context, SubMask subMask) {
		enter("activateSubMask","context=" + context + ", subMask=" + subMask );
    if ( subMask == getCurrentSubMask())
      trcMsg("SubMask already active\n");
    else if ( subMask.getIndex() == - 1 || subMask.getSelection() == null )
      trcMsg("Submask " + subMask + " not part of mask " + getMetaMask().getName());
    else {
      enterBlocked("activateSubMask");
      try {
        EciParBuffer par = new EciParBuffer();
        // Widget name
        par.add(getWidgetId());
        par.end();
        // Selection data
        par.add(subMask.getSelection().getUsx());
        par.add(subMask.getSelection().getParam());
        par.end();
        EciPar retPar = callEci("eci_wdg_set_sub", par);
        // The current submask changes only after the server call succeeded.
        setCurrentSubMask(subMask);
        getMetaMask().parseLayoutChanges(retPar, 1);
      } catch (CallException e) {
        errMsg("Unable to activate submask " + subMask + ": " + e);
      } finally {
        leaveBlocked();
      }
    }
		leave("activateSubMask", "");
  }

  /**
   * Retrieves menu information for a specific field of this widget.
   *
   * @param fieldName - the name of a field that contains a menu
   * @return A MetaMenu object, or null if the field has no menu
   * @throws RepositoryException if there is no such field
   */
	public MetaMenu getFieldMenu (String fieldName) {
		enter("getFieldMenu","fieldName=" + fieldName);
		MetaMenu result = null;
		MetaField field = getMetaMask().getField(fieldName);
		// An unknown field throws. A field without a menu, or whose menu cannot be built, yields
		// null.
		if (field == null)
			throw new RepositoryException ("No such field: " + fieldName);
		if (field.getMenuName() == null || field.getMenuName().length() == 0)
			trcMsg("Field has no menu");
		else {
			enterBlocked("getFieldMenu");
			try {
				result = new MetaMenu(this, field);
			} catch (RepositoryException e) {
				trcMsg("Field menu " + field.getMenuName() + " does not exist or is empty");
			} finally {
				leaveBlocked();
			}
		}
		if (isTraced())
			leave("getFieldMenu", "result=" + result);
		return result;
	}


	public static void main (String[] someArgs) {
		EciClient connection = null;

		int rc = 0;
		try {
			// Set up trace
			if (System.getProperty("trace") != null)
				Trace.addMask(1);
			else {
				Class c = eciClientClass;
				if (c == null) {
					c = (new EciClient[0]).getClass().getComponentType();
					eciClientClass = c;
				}
				Trace.addMask(c, 1);

				Class c1 = eciConClass;
				if (c1 == null) {
					c1 = (new EciCon[0]).getClass().getComponentType();
					eciConClass = c1;
				}
				Trace.addMask(c1, 1);
				Class c2 = axalantWidgetClass;
				if (c2 == null) {
					c2 = (new AxalantWidget[0]).getClass().getComponentType();
					axalantWidgetClass = c2;
				}
				Trace.addMask(c2, 1);

				Trace.addPackageMask("com.jalvono.er.axalant",1);
			}
			// init
			CallableParam args = new CallableParam(someArgs);
			// Needs host, port and application; an entity name is optional.
			if (args.getArgNum() < 3) {
				System.err.println("Usage: AxalantWidget <host> <port> <app> [entity]");
				System.exit(1);
			}
			EciClientParams params = new EciClientParams(args.getArg(0), args.getArg(1),
				"axalant", "testClass", "<user>", "<password>", args.getArg(2)
			);
			System.out.println("Opening connection to " + params);
			connection = new EciClient(params);
			// Open a list of the entity
			UsxCall call = null;
			String entityName = "EDB-CONFIG";
			if (args.getArgNum() > 3)
				entityName = args.getArg(3);
			call = new UsxCall("iwf_lis_ent " + entityName);
			// Create an AxalantRepository
			System.out.println("\nCreating the repository");
			AxalantRepository repository = AxalantRepository.createRepository(connection);
			repository.setTrashcanEnabled(false);
			//
			AxalantWidget wdg = new AxalantWidget(repository, call);
			System.out.println("Widget = \n" + wdg + "\n");
			System.out.println(
				"Query selection for widget " + wdg.getWidgetId() + " is: " + wdg.getQuerySelection()
			);
			System.out.println("meta class = \n" + wdg.getMetaClass() + "\n");
			QuerySelection query = new DefaultQuerySelection("AGG_FLAG", "0");
			System.out.println("Number of record: " + wdg.countRecords(query));
			//
			RecordList records = wdg.getRecordList(query);
			System.out.println("RecordList = " + records);
			if (entityName != null) {
				// Open the reference of the entity with itself
				call = new UsxCall("iwf_lis_ref " + entityName + " " + entityName + " STR");
			AxalantChildWidget relWdg = new AxalantChildWidget(repository, call, wdg);
			System.out.println("Relation widget meta class = \n" + relWdg.getMetaClass() + "\n");
			AxalantWidgetRecord child = null;
			// Create a new record
			Actor owner = new Actor() { public String getId() {
				return "AxalantWidgetTest";
			}};
			child = wdg.createWidgetRecord(owner);
			System.out.println("Query selection for widget " + wdg.getWidgetId() + " is: " + wdg.getQuerySelection());
			String attrib = "EDB_ID";
			child.enterField(owner, attrib);
			child.setValue( owner, attrib, "42");
			child.updateField(owner, attrib);
			child.leaveField(owner, attrib);
			wdg.store(owner);
			child.unlock(owner);
			if ( relWdg != null ) {
				AxalantWidgetRecord rec = null;
				rec = relWdg.createWidgetRecord(owner);
				rec.enterField(owner, attrib);
				rec.setValue( owner, attrib,  child.getString(attrib));
				rec.updateField(owner, attrib);
				rec.leaveField(owner, attrib);
				relWdg.store(owner);
				rec.unlock(owner);
				rec.delete();
				relWdg.close();
			}
			child.delete();
		}
			wdg.close();
		} catch (Throwable t) {
			System.err.println ("Caught " + t);
            t.printStackTrace();
			rc = 1;
		} finally {
			if ( connection != null )
				connection.close();
		}
		System.exit (rc);
	}

	public String getRCSId () {
		return getClassRCSId();
	}

	/**
	 * Returns the RCS ID of this class.
	 */
	public static String getClassRCSId () {
		return "$Id: AxalantWidget.java,v 34.41 2007/09/28 14:48:55 jdoe Exp $";
	}

/**
 * Generic rethrow: the cast to T is erased, so checked exceptions pass through without being
 * declared or wrapped. The RuntimeException return type only lets callers write "throw
 * rethrow(t)"; the method never returns.
 */
private static <T extends Throwable> RuntimeException rethrow(
        java.lang.Throwable thrown
    ) throws T {
            throw (T)thrown;
    }}
