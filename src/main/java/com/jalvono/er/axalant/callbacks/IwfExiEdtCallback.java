package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;

/**
 * Base implementation for classes that implement the iwf_exi_edt call
 * for a widget.
 */
public abstract class IwfExiEdtCallback extends AbstractWidgetCallback {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /**
     * Retrieve the widget ID and the parameter and pass them to
     * {@link #iwfExiEdt(EciServerConnection, String, String)}.
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci", 
            "con=" + con + ", function=" + function + ", par=\n" + par);

        // get the widget ID and the parameter
        String widgetId = par.get(1);
        // Stored before iwfExiEdt so the subclass can resolve the widget via getWidget(rep). The
        // widget ID comes first and the edit parameter second.
        setWidgetId(widgetId);
        trcMsg("Widget ID to iwfExiEdt is " + widgetId + "\n");
        String param = par.get(2);
        trcMsg("Parameter to iwfExiEdt is " + param + "\n");
        // call the abstract method which is implemented by the subclass
        // it must return the array of eci parameters that will be returned
        // to the eci calling routine
        EciPar result = iwfExiEdt(con, widgetId, param);
        leave("callEci", "par=" + result);
        return result;
    }

    /**
     * Set as an asynchronous callable.
     */
    public boolean isAsynchronous() {
        // Reported as asynchronous, in line with the open, close and usx callbacks.
        return true;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * iwf_exi_edt is to be implemented by the actual callback subclass.
     * 
     * @param con the connection to use
     * @param widgetId the GUI widget to perform the task for
     * @param param the parameter to use for editing
     */
    protected abstract EciPar iwfExiEdt(EciServerConnection con, 
                                         String widgetId, 
                                         String param)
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
        return "$Id: IwfExiEdtCallback.java,v 34.2 2007/08/23 13:01:37 jdoe Exp $";
    }

} // end of public class IwfExiEdtCallback
