package com.jalvono.er.axalant;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.TypedProperties;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Default implementation of {@link SelectionFilter}
 */
public class DefaultSelectionFilter implements SelectionFilter {

    // Class statics ----------------------------------
    public static final String DEFAULT_PREFIX = "SelectionFilter.";
    /**
     * The trailing dot keeps the families apart: "SelectionFilter.NameStart.1" does not start with
     * "SelectionFilter.Name.", so start entries never land in the exact-name filter.
     */
    public static final String PROP_NAME_FILTER = "Name.";
    public static final String PROP_NAMESTART_FILTER = "NameStart.";
    public static final String PROP_USX_FILTER = "Usx.";
    public static final String PROP_USXSTART_FILTER = "UsxStart.";
    public static final String PROP_PARAM_FILTER = "Param.";
    public static final String PROP_PARAMSTART_FILTER = "ParamStart.";

    // Member variables ------------------------------
    private StringFilter nameFilter = new DefaultStringFilter();
    private StringFilter nameStartFilter = new StartStringFilter();
    private StringFilter usxFilter = new DefaultStringFilter();
    private StringFilter usxStartFilter = new StartStringFilter();
    private StringFilter paramFilter = new DefaultStringFilter();
    private StringFilter paramStartFilter = new StartStringFilter();

    // Construction -----------------------------------

    /** Create an empty filter */
    public DefaultSelectionFilter() {

    }

    /** Create a filter using properties from {@link #DEFAULT_PREFIX} */
    public DefaultSelectionFilter(TypedProperties props) {
        this(props, DEFAULT_PREFIX);
    }

    /**
     * Create a filter using properties from <code>prefix</code><ul>
     *   <li><code>Name.#nr</code> - Name filters</li>
     *   <li><code>NameStart.#nr</code> - Name start filters</li>
     *   <li><code>Usx.#nr</code> - Usx filters</li>
     *   <li><code>UsxStart.#nr</code> - Usx start filters</li>
     *   <li><code>Param.#nr</code> - Parameter filters</li>
     *   <li><code>ParamStart.#nr</code> - Parameter start filters</li>
     * </ul>
     */
    public DefaultSelectionFilter(TypedProperties props, String prefix) {
        // A null props throws here, before any filter is filled.
        enter("DefaultSelectionFilter", "props=" + props.getClass().getName() + ", prefix=" + prefix);
        addEntries(props, prefix + PROP_NAME_FILTER, nameFilter);
        addEntries(props, prefix + PROP_NAMESTART_FILTER, nameStartFilter);
        addEntries(props, prefix + PROP_USX_FILTER, usxFilter);
        addEntries(props, prefix + PROP_USXSTART_FILTER, usxStartFilter);
        addEntries(props, prefix + PROP_PARAM_FILTER, paramFilter);
        addEntries(props, prefix + PROP_PARAMSTART_FILTER, paramStartFilter);
        leave("DefaultSelectionFilter", ""); //$NON-NLS-1$
    }

    /**
     * Every key starting with prefix counts, whatever follows it, so "Name.1" and "Name.x" are
     * both used. Enumeration order does not matter because each filter only collects values. Null
     * values are skipped, since addFilter would fail on them.
     */
    protected void addEntries(TypedProperties props, String prefix, StringFilter filter) {
        String key = null;
        String value = null;
        Enumeration it = props.propertyNames();
        while (it.hasMoreElements()) {
            key = (String) it.nextElement();
            if (key.startsWith(prefix)) {
                value = props.getString(key);
                if (value != null) {
                    trcMsg("Using filter " + key + " = " + value + "\n");
                    filter.addFilter(value);
                }
            }
        }
    }

    // Public instance ----------------------------------------

    /** Interface for defining filters */
    public interface StringFilter {

        /** Add a new value to the filter. */
        public void addFilter(String value);

        /** Return true if this string depicted by <code>value</code> is on the filter */
        public boolean rejects(String value);

    }

    /** Default implementation of {@link StringFilter}. Uses a {@link Hashtable}.
     * Rejects all strings that map to the keys in <code>this</code> data structure. */
    protected class DefaultStringFilter extends Hashtable<String, Boolean> implements StringFilter {

        public DefaultStringFilter() {
            super(101);
        }

        /** Add the trimmed strings as a key to the hashtable. */
        public void addFilter(String value) {
            // Matching is exact and case-sensitive after trimming both sides. An entry " Foo "
            // rejects "Foo" and "Foo  ", but not "foo". A blank entry is stored as "", but it
            // never matches, because rejects ignores empty values.
            put(value.trim(), Boolean.TRUE);
        }

        /**
         * If value is null or an empty string, then it is not rejected; otherwise
         * returns true if trimmed value is defined on the hashtable.
         */
        public boolean rejects(String value) {
            boolean rejected = false;
            // Null or empty fields are never rejected, so a selection without a usx or param
            // passes those filters.
            if (value!=null && value.length() > 0)
                rejected = this.get(value.trim()) != null;
            return rejected;
        }

    }

    /** Reject all strings that start with the strings contained in <code>this</code> data
     * structure. */
    protected class StartStringFilter extends StringArray implements StringFilter {

        public StartStringFilter() {
            super(100);
        }
        public void addFilter(String value) {
            // A blank entry becomes "", which every string starts with. It therefore rejects every
            // non-empty value.
            super.add(value.trim());
        }
        public boolean rejects(String value) {
            boolean rejected = false;
            // The tested value is not trimmed. An entry "Adm" rejects "Admin" but not " Admin".
            if (value != null && value.length() > 0) {
                // Stops at the first matching prefix.
                for (int i=0; !rejected && i < size(); i++) {
                    rejected = value.startsWith(getString(i));
                }
            }
            return rejected;
        }

    }

    /*
     * @see com.jalvono.er.axalant.SelectionFilter#accepts(com.jalvono.er.axalant.MetaMenuSelection)
     */
    public boolean accepts(MetaMenuSelection selection) {
        // A selection is accepted only if no filter rejects any of its fields. The short-circuit
        // order only decides which filters get evaluated, not the result.
        boolean rejected =
            nameFilter.rejects(selection.getName()) ||
            usxFilter.rejects(selection.getUsx()) ||
            paramFilter.rejects(selection.getParam()) ||
            usxStartFilter.rejects(selection.getUsx()) ||
            nameStartFilter.rejects(selection.getName()) ||
            paramStartFilter.rejects(selection.getParam());
        if (rejected) {
            // Guarded so the message string is built only when tracing is on.
            if (isTraced())
                trcMsg("Rejected selection " + selection + "\n");
        } else {
            if (isDebugged())
                dbgMsg("Accepted selection " + selection + "\n");
        }
        return !rejected;
    }

    // ResourceIdentifiable overrides ------------------------------------

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DefaultSelectionFilter.java,v 34.7 2007/02/22 17:43:43 dev Exp $"; //$NON-NLS-1$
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

}
