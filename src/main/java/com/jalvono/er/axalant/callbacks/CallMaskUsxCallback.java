package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;

/**
 * This abstract eci callable retrieves the widget id, the userexit name and
 * the parameter string from the call and passes them to the abstract
 * callMaskUsx.
 */
public abstract class CallMaskUsxCallback extends AbstractWidgetCallback {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /**
     * Perform the common tasks for calling a mask usx, i.e. retrieving the
     * widget id, usx pattern and the parameters.
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci", 
            "con=" + con + ", function=" + function + ", par=\n" + par);

        // Retrieve the parameters.
        String widgetId = par.get(1);
        // Stored before callMaskUsx so the subclass can resolve the widget with getWidget(rep).
        // Here the widget ID is the first parameter, followed by the userexit name and the
        // parameter string.
        setWidgetId(widgetId);
        trcMsg("Widget ID is " + widgetId + "\n");
        String userexit = par.get(2);
        trcMsg("Userexit is " + userexit + "\n");
        String parameter = par.get(3);
        trcMsg("Call parameter is " + parameter + "\n");

        // Call mask usx.
        EciPar result = callMaskUsx(con, widgetId, userexit, parameter);
        leave("callEci", "par=" + result);
        return result;
    }

    /** Return true, this callable is asynchronous. */
    public boolean isAsynchronous() {
        // Reported as asynchronous like the open, close and edit callbacks. MapSubfolderCallback
        // and AddSubMasksCallback keep the inherited setting.
        return true;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to call the mask usx.
     * 
     * @param con the connection to use
     * @param widgetId the widgets id
     * @param userExit the name of the userexit
     * @param parameter the parameter string
     */
    protected abstract EciPar callMaskUsx(EciServerConnection con, 
                                          String widgetId, 
                                          String userExit,
                                          String parameter)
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
        return "$Id: CallMaskUsxCallback.java,v 34.2 2007/08/23 13:01:37 jdoe Exp $";
    }

} // end of public class CallMaskUsxCallback
