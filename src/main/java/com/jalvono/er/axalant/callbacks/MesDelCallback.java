package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;

/**
 * Implementation of the mes_del library routine.
 */
public abstract class MesDelCallback extends AbstractEciCallable {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /** Get the name of this callable which typically is the eci function name. */
    public String getName() {
        return "mes_del";
    }

    /**
     * Delete the messages. The call has no parameters and no return value.
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        // The parameters are not traced because none are read.
        enter("callEci",
            "con=" + con + ", function=" + function);

        // no parameters and no return value
        deleteMessages(con);
        leave("callEci", "");
        // This call has no reply, so null is returned whether or not messages were deleted.
        return null;
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to delete the messages. 
     * 
     * @param con the connection to use
     */
    protected abstract void deleteMessages(EciServerConnection con)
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
        return "$Id: MesDelCallback.java,v 34.1 2006/01/20 18:04:07 jdoe Exp $";
    }

} // end of public class MesDelCallback
