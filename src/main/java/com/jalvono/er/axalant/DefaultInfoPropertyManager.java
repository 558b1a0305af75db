package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.er.InfoPropertyManager;
import com.jalvono.er.Record;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default implementation for the information property manager. It obtains the global state
 * information from the EDB client, and provides the equivalent information to the web client.
 */
public class DefaultInfoPropertyManager implements InfoPropertyManager<EciPar> {

	// Class statics -------------------------------------------

	private static Logger log = Trace.getLogger(DefaultInfoPropertyManager.class);

	// Member variables ----------------------------------------

	private Map<String, StringList> eciMap;
	private HashMap<String, String> theLookupMap;

	private AxalantRepository theRepository;
	private PropertyChangeSupport thePropSupport;
	private AxalantEntity entity;
	private RecordList recList;
	private RecordIterator rIter;

	//Lookup list names
	private static final String COMPARISON_LOOKUP = "EDB-PHA-OPR-LOOKUP";
	private static final String COMPARISON_LOOKUP_KEY = "T_PHA_OPR_LUT.EDB_OPER";
	private static final String COMPARISON_LOOKUP_VAL = "T_PHA_OPR_LUT.EDB_NAME";
	private static final String PHASE_LOOKUP = "EDB-PHASE-LOOKUP";
	private static final String PHASE_LOOKUP_KEY = "T_PHA_LUT.EDB_ID";
	private static final String PHASE_LOOKUP_VAL = "T_PHA_LUT.EDB_NAME";
	private static final String EDB_CONTEXT= "EDB-CONTEXT";
	private static final String EDB_CONTEXT_KEY = "T_CTX_DAT.EDB_ID";
	private static final String EDB_CONTEXT_VAL = "T_CTX_DAT.EDB_NAME";

	//EDB State info pairs
	private static final String VERSION_VIEW_AND_DATE = "EDB-VIE-STA-INF";
	private static final String VERSION_VIEW_AS_NUMBER = "EDB-VER-VIEW";
	private static final String PRELIMINARY_RECORD_VALUE = "EDB-CHG-EDB-PRE";
	private static final String FILTER_BY_PHASE_VALUE = "EDB-CRM-PHA-FIL";
	private static final String FILTER_BY_PHASE_VAR1 = "EDB-CRM-PHA-OPR";
	private static final String FILTER_BY_PHASE_VAR2 = "EDB-CRM-PHA-VIE";
	private static final String KEEP_CONTEXT_VALUE = "EDB-CTX-STR";
	private static final String FILTER_BY_CONTEXT_VAR = "EDB-CTX-STA-INF";
	private static final String SHOW_CONTEXT_FLAGS_VALUE = "EDB-CTX-SHW-FLG";
	private static final String FILTER_BY_CONTEXT_VALUE = "EDB-CTX-FIL";
	private static final String PRODUCTION = "1";

	// Construction --------------------------------------------

	public DefaultInfoPropertyManager(AxalantRepository repository) {
		theRepository = repository;
		thePropSupport = new PropertyChangeSupport(this);
		// The lookup tables are read once, at construction, so the repository must already be
		// usable here.
		theLookupMap = createLookupMap();
	}

	// Attribute accessors -------------------------------------

	/**
	 * Returns the current edb state information via ECI request, stored in a map
	 * keyed by module id.
	 */
	private Map<String, StringList> getEdbStateInfo()
	throws CallException, ConnectionException {
		EciPar par = theRepository.callEci("eci_get_sta_inf");
		// A LinkedHashMap keeps the modules in the order the ECI reply lists them, and it is sized
		// to the parameter count.
		LinkedHashMap<String, StringList> map = new LinkedHashMap<String, StringList>(par.getParNum());
		// Parameter indexes start at 1 and run up to and including getParNum().
		for (int i = 1; i <= par.getParNum(); i ++) {
			// par.get(i) and the two par.get() calls after it read name, an unused value and id in
			// sequence, so dropping the skip would shift the id.
			String moduleName = par.get(i);
			// skip the next value, it is not used
			par.get();
			String moduleId = par.get();
			// Without an id the entry is keyed by module name. A repeated key replaces the earlier
			// entry.
			if (moduleId == null) {
				moduleId = moduleName;
			}
			StringList sl = new StringArray();
			for (String s : par.getList(i)) {
				sl.add(s);
			}
			map.put(moduleId, sl);
		}
		return map;

	}

	// Registration methods ------------------------------------

	/**
	 * Registers a listener with the property change support.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Only this overload registers a listener. The named and remove variants do nothing.
		thePropSupport.addPropertyChangeListener(listener);
	}

	// Ignored
	public void addPropertyChangeListener(String property,PropertyChangeListener listener) {
	}

	// Ignored
	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	// Ignored
	public void removePropertyChangeListener(String property,PropertyChangeListener listener) {
	}

	// Operations ----------------------------------------------

	/**
	 * Calls the property change support to fire the event to the registered listeners.
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		thePropSupport.firePropertyChange(property, oldValue, newValue);

	}

	/**
	 * Refreshes the data stored in the eciMap by calling the getEdbStateInfo method to
	 *   initiate an ECI request.
	 */
	public void refreshData() {
		log.info("Refreshing state information");
		// eciMap is only assigned here, so refreshData() must run before any getter. It replaces
		// the whole map, and the lookup map is not rebuilt.
		this.eciMap = getEdbStateInfo();
	}

	/**
	 * Only traces the passed parameters; the stored state information is not changed.
	 */
	public void refreshData(EciPar par) {
		log.trace("Refreshing state information from \n" + par);
	}

	/**
	 * Nullifies the reference to the property change support.
	 */
	public void dispose() {
		// After dispose, firePropertyChange throws NullPointerException.
		thePropSupport = null;
	}

	/**
	 * Gets the Version View Title parsed from the version view state information.
	 */
	public String getVersionViewTitle(){
		String eciString = "";
		if (eciMap.containsKey(VERSION_VIEW_AND_DATE)) {
			eciString = eciMap.get(VERSION_VIEW_AND_DATE).get(1);
			String[] eciSplit1 = eciString.split(":");
			// This is the text between the first ':' and the next '-', e.g. "View:Release-2" gives
			// "Release". A value without ':' throws ArrayIndexOutOfBoundsException.
			String[] eciSplit2 = eciSplit1[1].split("-");
			eciString = eciSplit2[0];
		}

		return eciString;
	}

	/**
	 * Returns the reference date part of the version view state information when the
	 * version view value is "1".
	 */
	public String getReferenceDate() {

		String eciString = "";

		if (eciMap.containsKey(VERSION_VIEW_AND_DATE) && getVersionViewValue().equals("1")) {
			eciString = eciMap.get(VERSION_VIEW_AND_DATE).get(1);
			// This splits on the literal "date" and keeps the text after its first occurrence,
			// e.g. "as of date 5" gives " 5" with the leading space. A value without "date"
			// throws.
			String[] eciSplit1 = eciString.split("date");
			eciString = eciSplit1[1];
		}
		return eciString;
	}

	public String getVersionViewValue() {
		String eciString = "";
		if (eciMap.containsKey(VERSION_VIEW_AS_NUMBER)) {
			eciString = eciMap.get(VERSION_VIEW_AS_NUMBER).get(1);
		}
		return eciString;
	}

	/**
	 *	Gets the value to determine whether preliminary records should be kept or not.
	 */
	public String getPreliminaryRecordValue() {
		String eciString = "";
		if (eciMap.containsKey(PRELIMINARY_RECORD_VALUE)) {
			eciString = eciMap.get(PRELIMINARY_RECORD_VALUE).get(1);
		}

		return eciString;
	}

	/**
	 *	Returns the filter by phase state value.
	 */
	public String getFilterByPhaseValue() {
		String eciString = "";
		if (eciMap.containsKey(FILTER_BY_PHASE_VALUE)) {
			eciString = eciMap.get(FILTER_BY_PHASE_VALUE).get(1);
		}

		return eciString;
	}

	/**
	 *	Returns the looked up phase comparison operator if filtering by phase is on.
	 */
	public String getFilterByPhaseVar1() {
		String eciString="";
		// The raw state value must be exactly "on".
		if (getFilterByPhaseValue().equals("on") && eciMap.containsKey(FILTER_BY_PHASE_VAR1)) {
			eciString = eciMap.get(FILTER_BY_PHASE_VAR1).get(1);
			// If a code is not in theLookupMap, this and the other lookup getters return null
			// rather than "".
			eciString = theLookupMap.get(eciString);
		}

		return eciString;

	}

	/**
	 *	Returns the looked up phase if filtering by phase is on.
	 */
	public String getFilterByPhaseVar2() {
		String eciString="";
		if (getFilterByPhaseValue().equals("on") && eciMap.containsKey(FILTER_BY_PHASE_VAR2)) {
			eciString = eciMap.get(FILTER_BY_PHASE_VAR2).get(1);
			eciString = theLookupMap.get(eciString);
		}

		return eciString;
	}

	/**
	 * Returns the looked up keep context value, e.g. "0" or "1" as "off" or "on".
	 */
	public String getKeepContextValue() {
		String eciString = "";
		if (eciMap.containsKey(KEEP_CONTEXT_VALUE)) {
			eciString = eciMap.get(KEEP_CONTEXT_VALUE).get(1);
			// "0" and "1" resolve through the entries added at the end of createLookupMap.
			eciString = theLookupMap.get(eciString);
		}
		return eciString;
	}

	/**
	 * Returns the show context flags state value.
	 */
	public String getShowContextFlagsValue() {
		String eciString = "";
		if (eciMap.containsKey(SHOW_CONTEXT_FLAGS_VALUE)) {
			eciString = eciMap.get(SHOW_CONTEXT_FLAGS_VALUE).get(1);
		}
		return eciString;
	}

	/**
	 * Returns the filter by context state value.
	 */
	public String getFilterByContextValue() {
		String eciString = "";

		if (eciMap.containsKey(FILTER_BY_CONTEXT_VALUE)) {
			eciString = eciMap.get(FILTER_BY_CONTEXT_VALUE).get(1);
		}

		return eciString;
	}

	/**
	 * gets the context information that is used to show the aspects of this context.
	 */
	public String getFilterByContextVar() {
		String eciString = "";
		if (eciMap.containsKey(FILTER_BY_CONTEXT_VAR)) {
			eciString = eciMap.get(FILTER_BY_CONTEXT_VAR).get(1);
			String[] eciSplit1 = eciString.split(":");
			// This returns the segment between the first and second ':', e.g. "ctx:Name" gives
			// "Name". A value without ':' throws.
			eciString = eciSplit1[1];
		}
		return eciString;
	}

	/**
	 * Builds the lookup map from the comparison operator, phase and context lookup
	 * lists, plus the "0"/"1" to "off"/"on" mapping.
	 */
	private HashMap<String, String> createLookupMap() {
		// All three lists share one flat map, so a key in a later list overwrites the same key
		// from an earlier one.
		HashMap<String, String> lookupMap = new HashMap<String, String>();

		// entity, recList and rIter are fields, and each lookup list reassigns them.
		entity = theRepository.createAxalantEntity(COMPARISON_LOOKUP);
		recList = entity.getRecordList();
		rIter = recList.records();
		while (rIter.hasNext()) {
			Record rec = rIter.next();
			String key = rec.getString(COMPARISON_LOOKUP_KEY);
			String value = rec.getString(COMPARISON_LOOKUP_VAL);
			// Known operator codes get their display symbols, written with HTML entities for the
			// web client. Any other code keeps the name from the table.
			if (key.equals("LT")) {
				value = "&lt";
			}
			else if (key.equals("EQ")) {
				value = "=";
			}
			else if (key.equals("GE")) {
				value = "&gt=";
			}
			else if (key.equals("GT")) {
				value = "&gt";
			}
			else if (key.equals("LE")) {
				value = "&lt=";
			}
			else if (key.equals("NE")) {
				value = "!=";
			}

			lookupMap.put(key, value);
		}

		entity = theRepository.createAxalantEntity(PHASE_LOOKUP);
		recList = entity.getRecordList();
		rIter = recList.records();
		while (rIter.hasNext()) {
			Record rec = rIter.next();
			String key = rec.getString(PHASE_LOOKUP_KEY);
			String value = rec.getString(PHASE_LOOKUP_VAL);

			lookupMap.put(key, value);
		}

		entity = theRepository.createAxalantEntity(EDB_CONTEXT);
		recList = entity.getRecordList();
		rIter = recList.records();
		while (rIter.hasNext()) {
			Record rec = rIter.next();
			String key = rec.getString(EDB_CONTEXT_KEY);
			String value = rec.getString(EDB_CONTEXT_VAL);

			lookupMap.put(key, value);
		}

		// These are put last, so "0" and "1" map to "off" and "on" even if a lookup table holds
		// those keys.
		lookupMap.put("0", "off");
		lookupMap.put("1", "on");

		return lookupMap;
	}

	// ResourceIdentifiable overrides --------------------------

	/**
	 * Returns the RCS identifier of this class.
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: DefaultInfoPropertyManager.java,v 34.4 2007/09/05 13:25:37 dev Exp $";
	}

}
