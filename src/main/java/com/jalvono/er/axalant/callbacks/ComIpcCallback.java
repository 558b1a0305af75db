package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;

/**
 * Implementation of the com_ipc library routine. 
 */
public abstract class ComIpcCallback extends AbstractEciCallable {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /** Get the name of this callable which typically is the eci function name. */
    public String getName() {
        return "com_ipc";
    }

    /**
     * Parse the parameters and return the result, the first argument is the
     * command, the second argument the parameters and the third argument the
     * execution mode, which is one of N(on-blocking) or W(blocking).
     * The return value is an int, which is the shell exit value. 
     */
    public EciPar callEci(EciServerConnection con, String function, 
                          EciPar par)
        throws CallException
    {
        enter("callEci", "con=" + con + ", function=" + function + ", par=\n" + par);

        // Parameter 1 is the command.
        String command = par.get(1);

        // Parameter 2 is the parameter string.
        String args = par.get(2);

        // Parameter 3 is the mode, which is one of N or W.
        String mode = par.get(3);

        // Set the mode flag depending on the mode.
        boolean waitFlag = false;
        // Only the first character counts, so "Wait" is treated as W. Lower-case letters fall to
        // the default branch. An empty mode throws before the switch is reached.
        switch(mode.charAt(0)) {
        case 'N':
            waitFlag = false;
            // In non-blocking mode a trailing '&' is removed, so backgrounding is expressed only
            // through waitFlag. Example: "-v data.txt &" becomes "-v data.txt".
            if (args.endsWith("&")) {
                // strip a trailing background marker
                args = args.substring(0, args.length() - 1).trim();
            }
            break;
        case 'W':
            // In blocking mode the arguments are passed on untouched, including any trailing '&'.
            waitFlag = true;
            break;
        default:
            // other modes are not supported
            throw new CallException("Unsupported com_ipc mode '" + mode + "'\n", 1001);
        }

        // Execute the command.
        par = executeCommand(con, command, args, waitFlag);
        leave("callEci", "par=\n" + par);
        return par;
    }

    //=========================================================================
    //  Protected methods
    //=========================================================================

    /**
     * Create the return eci parameters with the given value, which is the
     * exit status. 
     */
    protected EciPar createEciPar(int returnCode) {
        EciParBuffer buf = new EciParBuffer();
        // The reply holds only the exit status, with no echo of the command.
        buf.add(returnCode);
        buf.end();
        return new EciPar(buf);
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to execute the command. 
     * 
     * @param con the connection to use
     * @param command the command to execute
     * @param args the parameter string of the command
     * @param waitFlag true if the call blocks until the command has finished
     */
    protected abstract EciPar executeCommand(EciServerConnection con, 
                                             String command, 
                                             String args,
                                             boolean waitFlag)
        throws CallException;

} // end of public class ComIpcCallback
