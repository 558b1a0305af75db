package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;

/**
 * Abstract callback for the ECI function "sta_inf_upd". It hands the incoming parameter to
 * updateState, runs asynchronously and never returns a result.
 */
public abstract class StateInfoUpdateCallback extends AbstractEciCallable {
    /**
     * Returns the name of the function is executed
     * @return "sta_inf_upd"
     */
    public String getName() {
        return "sta_inf_upd";
    }
    
    /**
     * callEci
     *
     * @param   con server connection
     * @param   function ECI function "sta_inf_upd"
     * @param   par parameter passed on to {@link #updateState(EciServerConnection, EciPar)}
     * @return  always null
     */
    public final EciPar callEci(EciServerConnection con, String function, EciPar par)
            throws CallException {
        // callEci is final, so every subclass returns null. The leave trace logs the incoming
        // parameter, since there is no result.
        enter("callEci", "con=" + con + ", function=" + function + ", par=\n" + par);
        updateState(con, par);
        leave("callEci", "retPar=" + par);
        return null;
    }

    /**
     * Creates a parameter object
     * @param name name of state component or field with description of current state
     * @param value new state
     * @return parameter object of the form
     * <ul>
     * <li>par[1] - <code>name</code>
     * <li>par[2] - <code>value</code>
     * </ul>
     */
    protected EciPar createEciPar(String name, String value) {
        EciParBuffer buf = new EciParBuffer();
        // The name goes into par[1], and addNew puts the value into par[2].
        buf.add(name);
        buf.addNew(value);
        buf.end();
        return new EciPar(buf);
    }
    
    /**
     * Returns true, indicating that this callback is asynchronous.
     */
    public boolean isAsynchronous() {
        return true;
    }

    /**
     * Updates the state
     * @param con server connection
     * @param aParameter parameter provided according to ECI function "sta_inf_upd"
     */
    protected abstract void updateState(EciServerConnection con, EciPar aParameter)
        throws CallException;
    
    /**
     * Return an RCS version string for the class.
     * 
     * @return a string containing the RCS information for this class.
     */
    public static String getClassRCSId() {
        return "$Id: StateInfoUpdateCallback.java,v 1.2 2007/08/31 14:41:44 jdoe Exp $";
    }

    /**
     * Return an RCS version string for the class.
     * 
     * @return a string containing the RCS information for this class.
     */
    public String getRCSId() {
        return StateInfoUpdateCallback.getClassRCSId();
    }
    
}
