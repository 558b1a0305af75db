package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;

/**
 * Abstract callback for refreshing a whole widget. The current line is passed on as the raw
 * string, and parsing it is left to refreshWidget. It runs asynchronously.
 */
public abstract class RefreshWidgetCallback extends AbstractWidgetCallback {
    
    /**
     * Passed parameters match arguments from ECI call.
     * @see AbstractEciCallable#callEci(EciServerConnection,String,EciPar)
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException {
        /*
         * parameter order is:
         * 
         * 1. widget id         (string)
         * 2. current line      (string)
         */
        enter("callEci", "con=" + con + ", function=" + function + ", par=\n" + par);
        String widgetId = par.get(1);
        String sRow = par.get(2);
        // Stored before refreshWidget runs, so inherited widget lookups refer to the widget named
        // in this call.
        setWidgetId(widgetId);
        trcMsg("Widget id to refresh is " + widgetId + " with the current line number " + sRow + "\n");
        EciPar result = refreshWidget(con, widgetId, sRow);
        leave("callEci", "par=" + result);
        return result;
    }

    /**
     * Returns true, indicating that this callback is asynchronous.
     */
    public boolean isAsynchronous() {
        return true;
    }

    /**
     * Refreshes the widget
     * @param con server connection
     * @param widgetId widget ID of the widget to be refreshed
     * @param sRow current line
     * @return the result parameter
     */
    protected abstract EciPar refreshWidget(EciServerConnection con, String widgetId, String sRow)
        throws CallException;
    
    public static String getClassRCSId() {
        return "$Id: RefreshWidgetCallback.java,v 34.3 2007/08/23 13:01:37 jdoe Exp $";
    }

    public String getRCSId() {
        return RefreshWidgetCallback.getClassRCSId();
    }

}
