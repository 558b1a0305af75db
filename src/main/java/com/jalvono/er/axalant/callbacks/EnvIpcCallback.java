package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;

/**
 * Implementation of the env_ipc library routine.
 */
public abstract class EnvIpcCallback extends AbstractEciCallable {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /** Get the name of this callable which typically is the eci function name. */
    public String getName() {
        return "env_ipc";
    }

    /** Parse the parameters and return the result. */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci", 
            "con=" + con + ", function=" + function + ", par=\n" + par);

        // Get the operation arguments.
        String name = par.get(1);

        // Get the value.
        par = getProperty(con, name);

        leave("callEci", "retPar=" + par);
        return par;
    }

    /**
     * Create the return eci parameters with the given values.
     * 
     * @param name the name of the envi variable
     * @param value the value of the envi variable
     * @return a newly created eci parameter object
     */
    protected EciPar createEciPar(String name, String value) {
        // The reply repeats the name before the value, so the caller can pair the value with the
        // variable it asked for.
        EciParBuffer buf = new EciParBuffer();
        buf.add(name);
        // The value is added as given by the subclass, with no conversion here.
        buf.addNew(value);
        buf.end();
        return new EciPar(buf);
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to return the envi value. 
     * 
     * @param con the connection to use, only provided for convenience
     * @param name the name of the environment variable
     */
    protected abstract EciPar getProperty(EciServerConnection con, String name)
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
        return "$Id: EnvIpcCallback.java,v 34.3 2007/02/20 14:16:11 jdoe Exp $";
    }

} // end of public class EnvIpcCallback
