package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;

/**
 * Callback for the ECI function "sel_fil".
 */
public abstract class SelFilCallback extends AbstractEciCallable {
    /** open dialog */
    public static final int OPEN_DIALOG = 0;
    /** save dialog */
    public static final int SAVE_DIALOG = 1;
    /** custom dialog */
    public static final int CUSTOM_DIALOG = 2;
    
    
    /**
     * Returns name of ECI function
     * @return "sel_fil"
     */
    public String getName() {
        return "sel_fil";
    }
    
    /**
     * Passed parameters match arguments from ECI call.
     * @see AbstractEciCallable#callEci(EciServerConnection,String,EciPar)
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException {
        /*
         * 1. dialog type (OPEN_DIALOG, SAVE_DIALOG, CUSTOM_DIALOG)
         * 2. dialog title
         * 3. directory
         * 4. file name
         * 5. filter
         */
        enter("callEci", "con=" + con + ", function=" + function + ", par=\n" + par);
        // The dialog type is expected to be OPEN_DIALOG, SAVE_DIALOG or CUSTOM_DIALOG, but no
        // range check is made here.
        int dialogType = par.getInt(1);
        String dialogTitle = par.get(2);
        String initialDir = par.get(3);
        String fileName = par.get(4);
        String filePattern = par.get(5);
        // Empty strings become null so that selectFile sees null for "not given". Each of these
        // parameters must be non-null, or length() throws. The file pattern is not converted and
        // may stay empty.
        if (initialDir.length() == 0) {
            initialDir = null;
        }
        if (fileName.length() == 0) {
            fileName = null;
        }
        if (dialogTitle.length() == 0) {
            dialogTitle = null;
        }
        // par is reused to hold the result, so the leave trace logs the returned value rather than
        // the input.
        par = selectFile(con, dialogType, dialogTitle, initialDir, fileName, filePattern);
        leave("callEci", "par=" + par);
        return par;
    }

    /**
     * Creates parameter containing the file path.
     * @param filePath full file name including name of directory or path of drive
     * @return parameter containing the file path
     */
    protected EciPar createEciPar(String filePath) {
        // The reply holds one element, the full file path.
        EciParBuffer buf = new EciParBuffer();
        buf.add(filePath);
        buf.end();
        return new EciPar(buf);
    }
	
    /**
     * Lets the user select a directory and file
     * @param con server connection
     * @param dialogType dialog type
     * <ul>
     * <li><code>OPEN_DIALOG</code>
     * <li><code>SAVE_DIALOG</code>
     * <li><code>CUSTOM_DIALOG</code>
     * </ul>
     * @param dialogTitle title of chooser dialog
     * @param initialDir initial directory
     * @param fileName initially selected file
     * @param filePattern default file pattern to filter files of interest
     * @return parameter with file path
     */
    protected abstract EciPar selectFile(EciServerConnection con, int dialogType, String dialogTitle,
                                         String initialDir, String fileName, String filePattern)
        throws CallException;
    
    /**
     * Return an RCS version string for the class.
     * 
     * @return a string containing the RCS information for this class.
     */
    public static String getClassRCSId() {
        return "$Id: SelFilCallback.java,v 34.2 2007/02/20 14:16:11 jdoe Exp $";
    }

    /**
     * Return an RCS version string for the class.
     * 
     * @return a string containing the RCS information for this class.
     */
    public String getRCSId() {
        return SelFilCallback.getClassRCSId();
    }

}
