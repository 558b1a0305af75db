package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;

/**
 * This abstract eci callable stores the ID of the widget to open, to be
 * retrieved with {@link #getWidgetId()}, and the optional activate flag,
 * to be retrieved with {@link #getActivateFlag()}.
 */
public abstract class OpenWidgetCallback extends AbstractWidgetCallback {

    /** Activate flag, true by default, otherwise the value set last. */
    private boolean theActivateFlag = true;

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /**
     * Set the first parameter of the call as the widget ID to open. Parse
     * the optional second parameter which disables (passes 'n') or enables
     * activation of the widget. 
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci",
                "con=" + con + ", function=" + function + ", par=\n" + par);

        // the first parameter is the widget ID of the widget to open
        String widgetId = par.get(1);

        // See if the activation disable flag is set.
        // The second parameter is optional.
        if (par.getParNum() > 1) {
            // Only an exact lower-case "n" disables activation, while "N" or "no" keep it on. When
            // the second parameter is absent the flag is not reset, so a value from an earlier
            // call on this instance carries over.
            theActivateFlag = !"n".equals(par.get(2));
        }

        // Stored before openWidget so the subclass can read getWidgetId and getActivateFlag while
        // opening.
        setWidgetId(widgetId);
        trcMsg("Widget ID to open is " + widgetId + "\n");

        // call the abstract method and return the result
        EciPar result = openWidget(con, widgetId);
        leave("callEci", "par=" + result);
        return result;
    }

    /**
     * Return the flag which is set to false if an optional second parameter
     * with  <code>'n'</code> has been passed.
     */
    public boolean getActivateFlag() {
        // The value reflects the most recent call that passed a second parameter, and is true if
        // none did.
        return theActivateFlag;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Open the widget with the passed ID.
     * 
     * @param con the connection to use, only provided for convenience
     * @param widgetId the ID of the widget to open
     */
    protected abstract EciPar openWidget(EciServerConnection con, String widgetId)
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
        return "$Id: OpenWidgetCallback.java,v 34.3 2007/09/27 12:10:36 jdoe Exp $";
    }

} // end of public class OpenWidgetCallback
