package com.jalvono.share.swing.dnd;

import com.jalvono.share.trace.Trace;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that accepts drops of the flavors set by
 * {@link #setImportFlavors} and hands the data of the first flavor it
 * supports to {@link #importData(JComponent, Object, DataFlavor, Object)}.
 */
public abstract class BasicTransferHandler extends TransferHandler
{
    /**
     * Empty by default, so nothing is accepted until setImportFlavors is called.
     */
    private DataFlavor[] theImportFlavors = new DataFlavor[0];

    public BasicTransferHandler()
    {
        super();
    }

    /**
     * Set the flavors that can be dropped, in order of preference.
     */
    public void setImportFlavors(DataFlavor[] flavors)
    {
        // The array is kept as given and must not be null; its order sets the preference.
        theImportFlavors = flavors;
    }

    /**
     * Import the dropped data.
     *
     * @param component the drop target
     * @param data the data in the given flavor
     * @param flavor the flavor of the data
     * @param source the dropped Transferable
     * @return whether the data was imported
     */
    protected abstract boolean importData(JComponent component, Object data,
                                          DataFlavor flavor, Object source) throws Exception;

    /**
     * A drop is accepted when any offered flavor equals one of the import flavors.
     */
    public boolean canImport(JComponent component, DataFlavor[] flavors)
    {
        return getImportFlavor(flavors) != null;
    }

    public boolean importData(JComponent component, Transferable t)
    {
        DataFlavor flavor = getImportFlavor(t.getTransferDataFlavors());
        if (flavor == null)
            return false;
        try
        {
            // Exceptions from reading the data or from the subclass are logged and reported as
            // false, so a failed drop does not propagate.
            return importData(component, t.getTransferData(flavor), flavor, t);
        }
        catch (Exception e)
        {
            errMsg("Unable to import data: " + e);
            Trace.printStackTrace(this, e);
            return false;
        }
    }

    /** The first import flavor that is among the given flavors, or null. */
    private DataFlavor getImportFlavor(DataFlavor[] flavors)
    {
        // The outer loop runs over our own flavors, so our preference order wins. Example: with
        // import {A,B} and offered {B,A}, A is chosen.
        for (int i = 0; i < theImportFlavors.length; i++)
        {
            for (int j = 0; j < flavors.length; j++)
            {
                if (theImportFlavors[i].equals(flavors[j]))
                    return theImportFlavors[i];
            }
        }
        return null;
    }

    protected void warnMsg(String sMsg)
    {
        Trace.warnMsg(this, sMsg);
    }

    protected void errMsg(String sMsg)
    {
        Trace.errMsg(this, sMsg);
    }
}
