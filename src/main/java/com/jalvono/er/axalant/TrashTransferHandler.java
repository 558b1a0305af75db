package com.jalvono.er.axalant;

import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.event.RecordCollectionTransferable;
import com.jalvono.share.swing.dnd.BasicTransferHandler;
import com.jalvono.share.trace.Trace;

import java.awt.datatransfer.DataFlavor;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * Transfer handler that deletes the records dropped on it.
 */
public class TrashTransferHandler extends BasicTransferHandler {
    /**
     * Public constructor for TrashTransferHandler.
     */
    public TrashTransferHandler() {
        super();

        DataFlavor[] dataFlavors = new DataFlavor[] {
                RecordCollectionTransferable.RECORD_COLLECTION_FLAVOR};

        // Only record collections can be dropped here, so importData can cast its data to
        // RecordCollection.
        setImportFlavors(dataFlavors);
    }

    /**
     * Deletes every record of the dropped record collection.
     *
     * @param component the drop target
     * @param data the dropped RecordCollection
     * @param dataFlavor the flavor of the data
     * @param source the source of the transfer
     * @return always true
     * @throws Exception
     */
    protected boolean importData(
            JComponent component,
            Object data,
            DataFlavor dataFlavor,
            Object source) throws Exception {
        RecordCollection rc = (RecordCollection) data;
        Iterator iter = rc.iterator();

        while (iter.hasNext()) {
            Record rec = (Record) iter.next();

            // A failed delete does not stop the loop, and the remaining records are still tried. A
            // RepositoryException only logs a warning. Any other Throwable is logged as an error
            // with its stack trace.
            try {
                rec.delete();
            }
            catch (RepositoryException e) {
                warnMsg("Unable to delete record: " + e);
            }
            catch (Throwable t) {
                errMsg("Unable to delete record: " + t);
                Trace.printStackTrace(this, t);
            }
        }

        // True is returned even if some or all deletions failed.
        return true;
    }
}
