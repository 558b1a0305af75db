package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServerConnection;
import com.jalvono.er.RecordList;
import com.jalvono.er.axalant.AxalantWidget;
import com.jalvono.er.axalant.AxalantWidgetRecord;
import com.jalvono.er.util.RecordVector;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

/**
 * Abstract base for callbacks that open a modal widget. callEci stores all nine call parameters in
 * fields and then calls processModalWidget, so the getters only hold this call's values during and
 * after that call. Each call overwrites the previous values.
 */
public abstract class ProcessModalWidgetCallback extends AbstractEciCallable {
    private String theWidgetId;
    private String theMaskMode;
    private boolean theMultiSelectFlag;
    private boolean theInsertOKCancelFlag;
    private String theNoSelMenu;
    private String theSelMenu;
    private int[] theRecordIndices;
    private int theRow;
    private int theColumn;
    
    /**
     * Returns the Widget ID 
     * @return The widget ID
     */
    protected String getWidgetId() {
        return theWidgetId;
    }
    
    /**
     * Returns the mask mode (first letter of the passed mask mode)
     * @return the mask mode
     */
    protected String getMaskMode() {
        // The mask mode must have at least one character, or substring throws. Only the first
        // character is the mode itself.
        return theMaskMode.substring(0,1);
    }
    
    /**
     * Returns flag indicating whether a status bar should be displayed
     * @return flag indicating whether a status bar should be displayed
     */
    protected boolean hasStatusBar() {
        // A second character of 'N' turns the status bar off. For example, "E" and "EY" have a
        // status bar, while "EN" has none.
        return theMaskMode.length() == 1 || theMaskMode.charAt(1) != 'N';
    }
    
    /**
     * Returns flag indicating whether multiple selection is allowed
     * @return true if multiple selection is allowed
     */
    protected boolean isMultiSelect() {
        return theMultiSelectFlag;
    }
    
    /**
     * Returns flag indicating whether the dialog has an OK/Cancel button pair
     * @return true if an OK/Cancel button pair is required
     */
    protected boolean isInsertOKCancel() {
        return theInsertOKCancelFlag;
    }
    
    /**
     * Returns the no select menu (if any)
     * @return the no select menu name or null
     */
    protected String getNoSelMenu() {
        return theNoSelMenu;
    }
    
    /**
     * Returns the select menu (if any)
     * @return the select menu name or null
     */
    protected String getSelMenu() {
        return theSelMenu;
    }
    
    /**
     * Returns the selected record indices
     * @return the selected record indices
     */
    protected int[] getRecordIndices() {
        return theRecordIndices;
    }
    
    /**
     * Returns the selected records taken from the backing widget's record collection.
     * @param anAxalantWidget backing widget
     * @return the selected records
     */
    protected RecordList getRecords(AxalantWidget anAxalantWidget) {
    	int[] index = getRecordIndices();
        RecordList editRecords = new RecordVector();
        if (index != null) {
            RecordList widgetRecords = anAxalantWidget.getRecordList();
            for (int i = 0; i < index.length; i++) {
                // Incoming indices are 1-based, so index 1 maps to widgetRecords.get(0). Null
                // indices give an empty list.
                editRecords.add(widgetRecords.get(index[i] - 1));
            }
        }
        return editRecords;
    }
    
    /**
     * Returns the current row
     * @return the current row
     */
    protected int getRow() {
        return theRow;
    }
    
    /**
     * Returns the current column
     * @return the current column
     */
    protected int getColumn() {
        return theColumn;
    }
    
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
         * 2. mask mode         (string)
         * 3. multi select      (boolean)
         * 4. insert ok cancel  (boolean)
         * 5. no sel menu       (string)
         * 6. sel menu          (string)
         * 7. record indices    (integer list)
         * 8. row               (integer)
         * 9. column            (integer)
         */
        enter("callEci", "con=" + con + ", function=" + function + ", par=\n" + par);
        // EciPar positions are 1-based and must follow the order listed above.
        theWidgetId = par.get(1);
        theMaskMode = par.get(2);
        // Flags arrive as integer strings. Any non-zero value is true, while empty, blank or
        // unparsable values are false.
        theMultiSelectFlag = parseBoolean(par.get(3));
        theInsertOKCancelFlag = parseBoolean(par.get(4));
        theNoSelMenu = par.get(5);
        theSelMenu = par.get(6);
        // Parameter 7 is a list whose first entry is the count of indices that follow.
        theRecordIndices = parseIntegerArray(par.getList(7));
        theRow = parseInteger(par.get(8));
        theColumn = parseInteger(par.get(9));
        if (Trace.isTraced(getClass())) {
            trcMsg(" widgetId= " + theWidgetId + 
                   " maskMode= " + theMaskMode +
                   " multiSelect= " + theMultiSelectFlag +
                   " insertOKCancel= " + theInsertOKCancelFlag +
                   " noSelMenu= " + theNoSelMenu +
                   " selMenu= " + theSelMenu + 
                   " recordIndices= " + theRecordIndices +
                   " position= " + theRow + "," + theColumn + "\n");
        }
        // Only the widget ID is passed on; subclasses read the other values through the getters.
        EciPar result = processModalWidget(con, getWidgetId());
        leave("callEci", "par=" + result);
        return result;
    }
    
    /**
     * Processes the modal widget
     * @param con server connection
     * @param widgetId widget ID of the modal widget
     * @return the result parameter
     */
    protected abstract EciPar processModalWidget(EciServerConnection con, String widgetId)
        throws CallException;
    
    /**
     * Returns parameter with confirmation value plus the records.
     * @param   userHasConfirmed true if user has confirmed
     * @param   aRecordList list with fetched records, may be null
     * @return  value object of the form
     * <ul>
     * <li>par[1] - Confirmation value: OK or CANCEL
     * <li>par[2] - Number of row numbers which follow
     * <li>par[3-m] - Row numbers of the records
     * </ul>
     */
    protected static EciPar createEciPar(boolean userHasConfirmed, RecordList aRecordList) {
        Trace.enter(ProcessModalWidgetCallback.class, "createEciPar", " user confirmed = " + userHasConfirmed);

        EciParBuffer parBuffer = new EciParBuffer();
        parBuffer.add(userHasConfirmed ? "OK" : "CANCEL");
        // A null list is sent as zero records. The count always follows the confirmation value.
        int count = aRecordList == null ? 0 : aRecordList.size();
        parBuffer.addNew(String.valueOf(count));
        for (int i = 0; i < count; i++) {
            AxalantWidgetRecord axalantWidgetRecord = (AxalantWidgetRecord) aRecordList.get(i);
            // Every entry must be an AxalantWidgetRecord, or the cast throws ClassCastException.
            // Its row number, not its list position, is sent back.
            int index = axalantWidgetRecord.getRowAsInt();
            parBuffer.add(String.valueOf(index));
        }
        parBuffer.end(true);
        return new EciPar(parBuffer);
    }

    /**
     * For example, "1" and "-2" give true, while "0", "", " ", null and "x" give false.
     */
    protected static boolean parseBoolean(String aString) {
        int n = parseInteger(aString);
        return (n != 0);
    }
    
    protected static int[] parseIntegerArray(StringList aStringList) {
        // An empty list is rejected because there is no leading count to read.
        if ( aStringList.size() < 1) {
            throw new IllegalArgumentException(" wrong format of StringList : (" + aStringList + " )");
        } else {
            // first element holds the number of following values
            int iSize = parseInteger(aStringList.getFirst());
            // The first entry sets the array size. For example, ["3","4","7","9"] gives {4,7,9},
            // and a count of "0" or an unparsable count gives an empty array. A negative count
            // makes the array allocation throw.
            int[] ret = new int[iSize]; 
            for(int i=0; i<ret.length; i++) {
                int val = parseInteger(aStringList.getString(i+1));
                ret[i] = val;
            }
            return ret;
        }
    }

    /**
     * Parses string and return an int value. Empty or unparsable strings yield 0,
     * parse errors are traced.
     * @param aString string to parse
     * @return the resulting int value
     */
    protected static int parseInteger(String aString) {
        int anInteger = 0;
        // Only "" and a single space count as empty. Integer.parseInt does not trim, so "  " or "
        // 5" fail, are traced as errors and give 0.
        if (aString != null && !aString.equals("") && !aString.equals(" ")) {
            try {
                anInteger = Integer.parseInt(aString);
            } catch (NumberFormatException theException) {
                Trace.errMsg(ProcessModalWidgetCallback.class,
                        "NumberformatException parsing integer :(" + aString + ") \n");
            }
        }
        return anInteger;
    }
    
    public static String getClassRCSId() {
        return "$Id: ProcessModalWidgetCallback.java,v 34.7 2007/02/20 14:16:11 jdoe Exp $";
    }

    public String getRCSId() {
        return ProcessModalWidgetCallback.getClassRCSId();
    }
}
