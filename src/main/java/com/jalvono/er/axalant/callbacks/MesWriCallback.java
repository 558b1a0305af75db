package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;

/**
 * Implementation of the mes_wri library routine.
 */
public abstract class MesWriCallback extends AbstractEciCallable {

    /** Information */
    public static final char TYPE_INFORMATION = 'I';

    /** Warning */
    public static final char TYPE_WARNING = 'W';

    /** Error */
    public static final char TYPE_ERROR = 'C';

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /** Get the name of this callable which typically is the eci function name. */
    public String getName() {
        return "mes_wri";
    }

    /**
     * Parse the parameters and show the message. The first command argument
     * is the message type, i.e. C, W or I, the second one the message.
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci",
            "con=" + con + ", function=" + function + ", par=\n" + par);

        // get the message type from the first parameter
        char type = TYPE_INFORMATION;
        String s = par.get(1);
        if (s != null && s.length() > 0) {
            // Only the first character is used, so "Warning" counts as W. Other letters are passed
            // through without checks. Note that an error is 'C', not 'E'.
            type = s.charAt(0);
        }

        // show the message and return
        showMessage(con, type, par.get(2));
        leave("callEci", "");
        // This call has no reply, so null is always returned.
        return null;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to display the message. 
     * 
     * @param con the connection to use
     * @param type the message type, one of C (error), W (warning) or I (info)
     * @param message the actual message to display
     */
    protected abstract void showMessage(EciServerConnection con, 
                                        char type, String message)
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
        return "$Id: MesWriCallback.java,v 34.1 2006/01/20 18:04:07 jdoe Exp $";
    }

} // end of public class MesWriCallback
