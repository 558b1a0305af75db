/*
 * Wraps one record collection so it can be dragged or copied, offering it under a single data
 * flavor whose representation class is RecordCollection.
 */
package com.jalvono.er.event;

import com.jalvono.er.RecordCollection;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transfers a {@link RecordCollection} by drag and drop or the clipboard.
 */
public class RecordCollectionTransferable implements Transferable {

    /** The flavor of a transferred record collection. */
    public static final DataFlavor RECORD_COLLECTION_FLAVOR =
        new DataFlavor(RecordCollection.class, "Record collection");

    /**
     * Kept as given and returned as the same reference by getTransferData.
     */
    private RecordCollection theRecords;

    public RecordCollectionTransferable(RecordCollection records) {
        theRecords = records;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { RECORD_COLLECTION_FLAVOR };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return RECORD_COLLECTION_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any other flavor, including null, is refused with UnsupportedFlavorException, since
        // isDataFlavorSupported accepts only the one flavor.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return theRecords;
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: RecordCollectionTransferable.java $";
    }
}
