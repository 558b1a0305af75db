package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;
import com.jalvono.share.trace.Trace;

/**
 * This abstract eci callable stores the ID of the parent widget, to be
 * retrieved with {@link #getWidgetId()}, and passes it together with the
 * subfolder definition to the abstract mapSubfolder.
 */
public abstract class MapSubfolderCallback extends AbstractWidgetCallback {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /**
     * Set the name of the subfolder to map and the ID of the widget to use as
     * the parent from the eci parameters and then call the abstract method
     * {@link #mapSubfolder(EciServerConnection, String, String)}. 
     * 
     * @see #mapSubfolder(EciServerConnection, String, String)
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci",
             "con=" + con + ", function=" + function + ", par=\n" + par);

        // the first parameter is the pattern of the subfolder to open
        String maskDefinition = par.get(1);
        // the second parameter is the widget ID to use as the parent widget
        String widgetId = par.get(2);
        // Stored even when null, because the parent widget is optional for mapSubfolder.
        setWidgetId(widgetId);
        trcMsg("Subfolder to open is " + maskDefinition + "\n" +
               "Parent widget is " + widgetId + "\n");

        // call the abstract method and return the result
        EciPar result = mapSubfolder(con, widgetId, maskDefinition);
        leave("callEci", "par=" + result);
        return result;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Map the subfolder with the passed mask definition. The widget ID is
     * only used as the parent widget and may be null.
     * 
     * @param con the connection to use, only provided for convenience
     * @param widgetId ID of the parent widget (may be null)
     * @param maskDefinition the entity name of the subfolder to open
     */
    protected abstract EciPar mapSubfolder(EciServerConnection con, 
                                             String widgetId,
                                             String maskDefinition)
        throws CallException;

    /**
     * Create the return eci parameters with the given values, i.e. the widget ID.
     * 
     * @param widgetId the ID of the new widget
     * @return a newly created eci parameter object
     */
    protected EciPar createEciPar(String widgetId) {
        Trace.enter(MapSubfolderCallback.class, "createEciPar", " widgetId = " + widgetId);
        // The reply carries only the new widget's ID, which the caller needs to refer to the
        // mapped subfolder.
        EciParBuffer parBuffer = new EciParBuffer();
        parBuffer.add(widgetId);
        // This calls end(true), while the other callbacks here call end().
        parBuffer.end(true);
        return new EciPar(parBuffer);
    }


    //=========================================================================
    //  Other standard methods
    //=========================================================================

    /** Returns the same as {@link #getClassRCSId()}. */
    public String getRCSId() {
        return getClassRCSId();
    }

    /** Returns the class RCS ID. */
    public static String getClassRCSId() {
        return "$Id: MapSubfolderCallback.java,v 34.4 2007/08/23 13:01:37 jdoe Exp $";
    }

} // end of public class MapSubfolderCallback
