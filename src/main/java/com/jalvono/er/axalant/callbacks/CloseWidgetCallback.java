package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;

/**
 * This abstract eci callable stores the ID of the widget to close, to be
 * retrieved with {@link #getWidgetId()}, and passes it to the abstract
 * closeWidget.
 */
public abstract class CloseWidgetCallback extends AbstractWidgetCallback {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /**
     * Use the first parameter as the ID of the widget to close.
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci", 
            "con=" + con + ", function=" + function + ", par=\n" + par);

        // the first parameter is the widget ID of the widget to close
        String widgetId = par.get(1);
        // Stored before closeWidget so the subclass can still resolve the widget via
        // getWidget(rep) while closing it. Unlike MapSubfolderCallback, the widget ID is the first
        // parameter.
        setWidgetId(widgetId);
        trcMsg("Widget ID to close is " + widgetId + "\n");

        // close the widget with the passed ID
        EciPar result = closeWidget(con, widgetId);
        leave("callEci", "par=" + result);
        return result;
    }

    /**
     * Set as asynchronous callable.
     */
    public boolean isAsynchronous() {
        // Reported as asynchronous, as are the open, edit and usx callbacks.
        return true;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Close the widget with the passed ID.
     * 
     * @param con the connection to use, only provided for convenience
     * @param widgetId the ID of the widget to close
     */
    protected abstract EciPar closeWidget(EciServerConnection con, String widgetId)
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
        return "$Id: CloseWidgetCallback.java,v 34.2 2007/08/23 13:01:37 jdoe Exp $";
    }

} // end of public class CloseWidgetCallback
