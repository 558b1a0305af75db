package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;

/**
 * Implementation of the chk_fil library routine.
 */
public abstract class ChkFilCallback extends AbstractEciCallable {

    /** Check whether the file exists. */
    public static final int MODE_EXISTS = 0;

    /** Check whether the file is executable. */
    public static final int MODE_EXECUTABLE = 1;

    /** Check whether the file is writable. */
    public static final int MODE_WRITE = 2;

    /** Check whether the file is readable. */
    public static final int MODE_READ = 4;

    //=========================================================================
    //  Overriding abstract eci callable methods
    //=========================================================================

    /** Get the name of this callable which typically is the eci function name. */
    public String getName() {
        return "chk_fil";
    }

    /** Parse the parameters and return the result. */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException
    {
        enter("callEci", 
            "con=" + con + ", function=" + function + ", par=\n" + par);

        // Get the operation arguments.
        String fileName = par.get(1);
        // The mode is handed on as a raw int. Values other than the MODE_ constants, such as 6,
        // are not rejected here and reach checkFile unchanged.
        int mode = par.getInt(2);
        
        // Check the file.
        par = checkFile(con, fileName, mode);

        leave("callEci", "retPar=" + par);
        return par;
    }

    /**
     * Create the return eci parameters with the given values. The file name
     * is followed by the exit status which is 0 when the check was
     * successful or 1 when it failed
     * 
     * @param fileName the name of the checked file
     * @param result flag indicating whether the test was successful
     * @return a newly created eci parameter object
     */
    protected EciPar createEciPar(String fileName, boolean result) {
        // The reply carries the file name first and then the status, so the caller can tell which
        // file the status belongs to.
        EciParBuffer buf = new EciParBuffer();
        buf.add(fileName);
        // The status follows exit code convention: 0 means the check passed and 1 means it failed.
        // It is added as an int, whereas DelFilCallback adds the strings "0" and "1".
        buf.addNew(result ? 0 : 1);
        buf.end();
        return new EciPar(buf);
    }

    //=========================================================================
    //  Abstract methods
    //=========================================================================

    /**
     * Implemented by the actual callback subclass to perform the file check.
     * 
     * @param con the connection to use, only provided for convenience
     * @param fileName the name of the file to check
     * @param mode the file access mode, one of the MODE_XXX constants
     */
    protected abstract EciPar checkFile(EciServerConnection con,
                                        String fileName, int mode)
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
        return "$Id: ChkFilCallback.java,v 34.2 2007/02/05 14:50:07 jdoe Exp $";
    }

} // end of public class ChkFilCallback
