package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.axalant.AxalantRepository;
import com.jalvono.er.axalant.AxalantWidget;
import com.jalvono.er.axalant.SubMask;
import com.jalvono.er.axalant.UsxParam;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.util.Enumeration;

/**
 * Base implementation for various classes that perform common tasks when
 * adding submasks to an Axalant widget.
 */
public abstract class AddSubMasksCallback extends AbstractWidgetCallback {

    /** Used for the parent entity. */
    private String theMainEntity = null;

    //---------------------------------------------------------------
    //  Public methods
    //---------------------------------------------------------------

    /** Return the main entity, which is used as the parent entity for submasks. */
    public String getMainEntity() {
        return theMainEntity;
    }

    /**
     * Set the main entity, which is used as the parent entity for submasks.
     */
    protected void setMainEntity(String mainEntity) {
        theMainEntity = mainEntity;
    }

    //---------------------------------------------------------------
    //  Private methods
    //---------------------------------------------------------------

    /**
     * Parse the parameter list and return it as a list of parameters.
     * First parameter in list is index 0.
     */
    private StringList parseParameterList(String sParameter) {
        // Example: "a>1 b>2" gives ["a>1", "b>2"]. Each '>' is taken to have exactly one prefix
        // character before it and one separator character before that prefix. A string without '>'
        // gives an empty list.
        String sHelp = "";
        StringList slParList = new StringArray();
        boolean bContinue = true;
        int iStart = 0;
        int iEnd = 0;
        iStart = sParameter.indexOf(">");
        if (iStart != -1) {
            while (bContinue) {
                // Step back from the '>' to its prefix character, so each element starts with that
                // character.
                iStart -= 1;
                // look for the next '>' behind the current one
                if ((iEnd = sParameter.indexOf(">", iStart + 2)) != -1) {
                    // reduce by 2 to cut off the start of the next parameter
                    iEnd -= 2;
                } else {
                    // if no further '>' is found, take the rest of the string
                    iEnd = sParameter.length();
                    // The last parameter runs to the end of the string, and the loop stops after
                    // it.
                    bContinue = false;
                }
                sHelp = sParameter.substring(iStart, iEnd).trim();
                // skip parameters starting with "@>"
                if (!sHelp.startsWith("@>")) {
                    // Elements whose prefix character is '@' are dropped.
                    slParList.addElement(sHelp);
                }
                // This lands on the next '>', which the next pass steps back from to reach its
                // prefix.
                iStart = iEnd + 2;
            } // end while bContinue
        }
        return slParList;
    }

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /**
     * Perform the common tasks of parsing the parameter list, finding the main
     * entity of the mask and creating the submasks - these must be added by a
     * subclass. 
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci", 
            "con=" + con + ", function=" + function + ", par=\n" + par);
        // get the parameter list, the parameters are link-separated
        String sParameterList = par.get(1);
        // the second parameter is the widget ID
        String widgetId = par.get(2);
        // Stored before any addSubMask call, so createSubMask's getWidget(rep) resolves this
        // call's widget.
        setWidgetId(widgetId);
        // the main entity is the first parameter, but only use it if it is
        // not also a link
        UsxParam usxPar = new UsxParam(sParameterList);
        String entName = usxPar.getArg(0);
        // A first argument containing '>' is a link, not an entity. Clearing it makes
        // createSubMask take the parent entity from the widget instead.
        if (entName != null && entName.indexOf('>') != -1) {
            entName = null;
        }
        // Set on every call, null included, so no entity from an earlier call survives.
        setMainEntity(entName);
        trcMsg("Parent widget ID is " + widgetId + "\n" +
               "Parameterlist is " + sParameterList + "\n");

        // parse the parameter list
        StringList slParameter = parseParameterList(sParameterList);

        // Add the submasks starting with the last.
        EciPar result = null;
        // Submasks are added last to first, and the returned value comes from the first
        // parameter's addSubMask. An empty list returns null.
        for (int i = slParameter.size() - 1; i >= 0; --i) {
            result = addSubMask(con, widgetId, slParameter.getString(i));
        }

        leave("callEci", "par=" + result);
        return result;
    }

    //=========================================================================
    //  Protected methods
    //=========================================================================

    /** Create a submask with the given main entity and mask definition. */
    protected SubMask createSubMask(AxalantRepository rep, String maskDef) {
        enter("createSubMask", "maskDef=" + maskDef);

        AxalantWidget wdg;
        SubMask subMask = null;
        try {
            // if subMask already exists in this widget, return it instead
            wdg = getWidget(rep);
            // if main entity is null, get it from the widget that we want
            // to add the submask to
            if (getMainEntity() == null && wdg != null) {
                // Filled only while still null and only when the widget exists. The value stays in
                // the field for later submasks of the same call.
                setMainEntity(wdg.getMetaMask().getParentEntity());
            }
            if (wdg != null) {
                Enumeration<SubMask> it = wdg.getMetaMask().subMasks();
                // The first submask with an equal definition is reused, so the same definition is
                // not added twice to one widget.
                while (subMask == null && it.hasMoreElements()) {
                    SubMask s = it.nextElement();
                    // maskDef must not be null here.
                    if (maskDef.equals(s.getMaskDefinition())) {
                        trcMsg("SubMask " + maskDef + 
                               " already exists in widget " + wdg.getWidgetId() + "\n");
                        subMask = s;
                    }
                }
            }
            // if a submask has not been found, create one in any case
            if (subMask == null) {
                // Created even when no widget was found, and then the main entity may still be
                // null.
                subMask = new SubMask(rep, getMainEntity(), maskDef);
            }
        } catch (RepositoryException e) {
            // The exception is logged, not rethrown, so the caller receives null on failure.
            errMsg("Could not create submask: " + e.getMessage() + "\n");
        }
        leave("createSubMask", "subMask=" + subMask);
        return subMask;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to add a submask.
     * 
     * @param con the connection to use, only provided for convenience
     * @param widgetId the value of the second parameter
     * @param maskDef the value of the first parameter, parsed into the list
     */
    protected abstract EciPar addSubMask(EciServerConnection con, 
                                         String widgetId, String maskDef)
        throws CallException;


    //=========================================================================
    //  Other standard methods
    //=========================================================================

    /** Returns the same as {@link #getClassRCSId()}. */
    public String getRCSId() {
        return getClassRCSId();
    }

    /** Returns the class RCS ID. */
    public static String getClassRCSId() {
        return "$Id: AddSubMasksCallback.java,v 34.7 2007/08/23 13:01:37 jdoe Exp $";
    }

} // end of public abstract class AddSubMasksCallback
