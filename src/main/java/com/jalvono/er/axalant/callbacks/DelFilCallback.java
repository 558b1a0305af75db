package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;

/**
 * Implementation of the del_fil library routine.
 */
public abstract class DelFilCallback extends AbstractEciCallable {

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /** Get the name of this callable which typically is the eci function name. */
    public String getName() {
        return "del_fil";
    }

    /** Parse the parameters and return the result. */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci", 
            "con=" + con + ", function=" + function + ", par=\n" + par);

        // Get the operation arguments.
        String fileName = par.get(1);
        
        // Execute delete operation.
        par = deleteFile(con, fileName);

        leave("callEci", "retPar=" + par);
        return par;
    }

    /**
     * Create the return eci parameters with the given values. The file name
     * is followed by the exit status which is "0" when the operation was
     * successful or "1" when it failed
     * 
     * @param fileName the name of the deleted file
     * @param success flag indicating whether the delete was successful
     * @return a newly created eci parameter object
     */
    protected EciPar createEciPar(String fileName, boolean success) {
        // The reply starts with the file name, so the caller can match the status to the file.
        EciParBuffer buf = new EciParBuffer();
        buf.add(fileName);
        // The status is sent as the string "0" for success or "1" for failure, whereas
        // ChkFilCallback sends an int.
        buf.addNew(success ? "0" : "1");
        buf.end();
        return new EciPar(buf);
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to delete the file.
     * 
     * @param con the connection to use, only provided for convenience
     * @param fileName the name of the file to delete
     */
    protected abstract EciPar deleteFile(EciServerConnection con, String fileName)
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
        return "$Id: DelFilCallback.java,v 34.3 2007/02/20 14:16:11 jdoe Exp $";
    }

} // end of public class DelFilCallback
