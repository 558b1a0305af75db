package com.jalvono.er.axalant;

/**
 * The Geometry is convenience class to express screen geometry.
 */
public class Geometry implements Cloneable {

    public String getRCSId () {
        return Geometry.getClassRCSId();
    }

    public static String getClassRCSId () {
        return "$Id: Geometry.java,v 34.3 2007/02/22 17:43:43 jdoe Exp $";
    }



    /** geometric attributes. */
    int row;
    int col;
    int len;
    int wid;
    int lenVir;
    int widVir;


    /**
     * Create geometry.
     */
    public Geometry () {
        // Delegates so that every default geometry starts with all six values at zero.
        this(0, 0, 0, 0, 0, 0);
    }

    /**
     * Create geometry.
     */
    public Geometry (int aRow, int aCol, int aLen, int aWid, int aLenVir, int aWidVir) {
        row = aRow;
        col = aCol;
        len = aLen;
        wid = aWid;
        lenVir = aLenVir;
        widVir = aWidVir;
    }

    /**
     * Copy this instance.
     */
    public Object clone () {
        Object result = null;
        try {
            // Geometry implements Cloneable, so super.clone cannot throw here and result is never
            // null. All fields are ints, so the copy shares no state with the original.
            result = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return result;
    }

    /**
     * Get the string description of this Geometry.
     */
    public String toString () {
        // Only row, col, len and wid are printed; lenVir and widVir do not appear.
        return "[" +
            "row=" + row + ", " +
            "col=" + col + ", " +
            "len=" + len + ", " +
            "wid=" + wid + "]";
    }


    /**
     * @return the row.
     */
    public int getRow () {
        return row;
    }

    /**
     * @return the column.
     */
    public int getColumn () {
        return col;
    }

    /**
     * @return the length.
     */
    public int getLength () {
        return len;
    }

    /**
     * @return the width.
     */
    public int getWidth () {
        return wid;
    }

    /**
     * @return the virtual length.
     */
    public int getVirtualLength () {
        return lenVir;
    }

    /**
     * @return the virtual width.
     */
    public int getVirtualWidth () {
        return widVir;
    }
}
