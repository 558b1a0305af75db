/*
 * Builds a baseline from a request of at least two objects. It makes one container file folder
 * holding the files of every object that has a document-file relation, and, for each object marked
 * selected-to-save that resolves to an item, a new file folder attached to that item and
 * referencing the container. A first pass counts the selected objects and collects the file
 * relations. A second pass reads each selected object's file id, name and size, creates the
 * container while handling the first item, then creates and names the per-item folder. Errors in
 * reading a file, or platform errors, add an error status and end the call, while errors in
 * setting single folder fields are recorded and the loop goes on.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.api.APIException;
import com.jalvono.api.CommonConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;
import com.jalvono.share.lang.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CreateSnapshotCallable extends SdkCallable {
    /**
     * Built with the runtime class and used for every attribute lookup and item fetch in this
     * instance.
     */
    private ItemService               itemService        = new ItemService(getClass());
    /**
     * Gives fourteen digits from year to second. With the nine-character BASELINE_PREFIX, the
     * container name is 23 characters for four-digit years, which sets how long an object number
     * may be before the folder name falls back.
     */
    private static final String       DATE_FORMAT        = "yyyyMMddHHmmss";
    private static final String       BASELINE_PREFIX    = "BASELINE ";
    /**
     * Limit for the per-item folder name; a longer name is replaced by the container name plus a
     * counter.
     */
    private static final int          MAX_NAME_LENGTH    = 50;

    public CreateSnapshotCallable() {
        super(resolveCallableClass());
    }

    /**
     * Caches CreateSnapshotCallable.class, taken as an array component type, in the static
     * cachedClass on first use.
     */
    private static Class resolveCallableClass() {
        Class result = cachedClass;
        if (result == null) {
            result = new CreateSnapshotCallable[]{}.getClass().getComponentType();
            cachedClass = result;
        }

        return result;
    }

    /**
     * Creates a baseline file folder holding the files of the request and links
     * each selected item to it through a new file folder.
     * 
     * @param mgr - Handler manager that dispatches the operation.
     * @param ctx - Context of the request.
     * @param infoId - Name of the operation to execute.
     * @param request - Holds the objects to include in the baseline.
     * @return the response carrying the status of the operation.
     */
    public PlmResponse call(PlmApiHandlerManager mgr, PlmContext ctx, String infoId, PlmRequest request) {
        // Collects every status of the call and is the value returned whenever call returns
        // normally.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
       

        Collection objects = request.getData()
                                    .getObjects();
        // Fewer than two objects, or a null collection, yields a fatal status before anything is
        // read from the platform.
        if (null == objects || objects.size() < 2) {
            String message = "Could not find the required number of PlmObjects in the request to execute 'createBaseline'. "
                             + "Atleast 2 or more are needed to be present.";
            PlmSdkStatusHelper.addFatalStatus(getLogger(), response, null, message, null, null, null, null);
            return response;
        }

        int itemsSelected = 0;
        List fileRelations = new ArrayList();
        Iterator iter = objects.iterator();
        while (iter.hasNext()) {
            PlmObject object = (PlmObject) iter.next();
            // Only the exact string "true" counts as selected; a missing option or any other value
            // leaves the object out.
            if (String.valueOf(true)
                       .equals(getObjectOptionValue(object, "selected-to-save"))) {
                itemsSelected++;
            }

            // File relations are collected from every object, selected or not, so the container
            // later receives the files of unselected objects as well.
            PlmRelation fileRelation = findFileRelation(object.getRelations());
            if (null != fileRelation) {
                fileRelations.add(fileRelation);
            }
        }

        // With nothing selected, the call ends with a note rather than an error, and no folder is
        // created.
        if (itemsSelected == 0) {
            String message = "No objects were selected to be included in the baseline.";
            PlmSdkStatusHelper.addNoteStatus(getLogger(), response, null, message, null, null, null, null);
            return response;
        }

        // Counts selected objects whose file id parsed and numbers the fallback folder names, so
        // the nth such object gets suffix n.
        int numFilesUploaded = 0;
        IFileFolder container = null;
        // Initialize time objects
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        String time = sdf.format(cal.getTime());
        // Get the folder name
        String containerName = new StringBuffer().append(BASELINE_PREFIX)
                                                 .append(time)
                                                 .toString();
        // The container file folder is created while processing the first selected object.
        String topObjectId = request.getHeader()
                                    .getParameterValue("top-object-id");
        iter = objects.iterator();
        while (iter.hasNext()) {
            PlmObject object = (PlmObject) iter.next();

            String selectedToSave = getObjectOptionValue(object, "selected-to-save");
            if (String.valueOf(true)
                       .equals(selectedToSave)) {
                IDataObject item = null;
                String objectNumber = getObjectSourceAttribute(ctx, object, null, ItemConstants.ATT_TITLE_BLOCK_NUMBER.toString(), object.getEntity().getName());
                Integer contentId = null;
                String fileId = null;
                String fileName = null;
                String fileSize = null;
                PlmRelation fileRelation = findFileRelation(object.getRelations());

                // A selected object without a document-file relation leaves fileRelation null, so
                // getChild throws here and the catch below handles it like a missing or
                // non-numeric file id.
                try {
                    PlmObject fileObj = fileRelation.getChild();

                    // If the relation carries the file attributes, then use those.
                    // Otherwise use the values from the file object.
                    fileId = itemService.getAttributeValue(fileRelation, "file-id");
                    fileName = itemService.getAttributeValue(fileRelation, "file-name");
                    fileSize = itemService.getAttributeValue(fileRelation, "file-size");

                    // Each attribute falls back to the file object on its own, so the relation may
                    // supply the id while the child supplies the name and size.
                    if (StringHelper.isEmpty(fileId)) {
                        fileId = itemService.getAttributeValue(fileObj, "file-id");
                    }
                    if (StringHelper.isEmpty(fileName)) {
                        fileName = itemService.getAttributeValue(fileObj, "file-name");
                    }
                    if (StringHelper.isEmpty(fileSize)) {
                        fileSize = itemService.getAttributeValue(fileObj, "file-size");
                    }

                    // The file id must be numeric; otherwise the call ends with an error, and
                    // folders made for earlier objects stay in place.
                    contentId = new Integer(fileId.toString());
                    numFilesUploaded++;
                } catch (Exception ex) {
                    String message = "At least one file has not been successfully uploaded. Unable to create the baseline.";
                    PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, message, null, null, null, ex);
                    return response;
                }

                try {
             

                    item = itemService.getObjectFromPlmObject(ctx, object);
                    // Objects that do not resolve to an item are passed over without a status;
                    // they get no folder but have still advanced numFilesUploaded.
                    if (null != item && itemService.isItem(item)) {
                        // The same values are used for both attachment rows of this item; the size
                        // string has to parse as a long.
                        HashMap map = new HashMap();
                        map.put(CommonConstants.ATT_ATTACHMENTS_CONTENT, contentId);
                        map.put(CommonConstants.ATT_ATTACHMENTS_FILE_NAME, fileName);
                        map.put(CommonConstants.ATT_ATTACHMENTS_FILE_SIZE, new Long(fileSize));
                        // Find the description
                        Iterator iterator6 = ((IItem) item).getTable(ItemConstants.TABLE_TITLEBLOCK)
                                                           .iterator();
                        // The first title block row supplies the description given to the per-item
                        // folder.
                        IRow row = (IRow) iterator6.next();
                        Map itemVals = row.getValues();
                        String description = itemVals.get(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION)
                                                     .toString();
                        // Get the Files tab
                        ITable table = ((IItem) item).getTable(ItemConstants.TABLE_ATTACHMENTS);

                        // If this is the first object being created, then
                        // create the FF

                        if (container == null) {
                            // The first item's row exists only to make the container. Its referent
                            // becomes the container, is renamed to the prefix, the timestamp and
                            // its own generated name, gets the top object id as description, and
                            // receives the other files.
                            row = table.createRow(map);
                            container = (IFileFolder) row.getReferent();
                            container.setValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER, (new StringBuffer().append(containerName)
                                                                                                              .append(" ")
                                                                                                              .append(container.getName()))
                                                                                                                                           .toString());
                            container.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, topObjectId);
                            PlmRelation[] plmrels = (PlmRelation[]) fileRelations.toArray(new PlmRelation[fileRelations.size()]);
                            // Passing fileId leaves out the file this row was created with, and
                            // also any other relation that carries the same id.
                            addBaselineFiles(container, plmrels, fileId);
                            // Removing the row detaches the container from the item, so the item
                            // keeps only the per-item folder created next.
                            table.removeRow(row);
                        }

                        // If the FF got successfully created, create a
                        // new child FF.
                        if (container != null) {
                            // Every selected item, the first one included, gets this second
                            // attachment row, whose referent is the per-item folder.
                            row = table.createRow(map);
                            try {
                                // A failure in these single field updates adds an error status,
                                // and processing goes on with the next step.
                                row.setValue(ItemConstants.ATT_ATTACHMENTS_ATTACHMENT_TYPE, "BASELINE");
                            } catch (Exception eee) {
                                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, eee);
                            }
                            IFileFolder ffAssembly = (IFileFolder) row.getReferent();
                            try {
                                Iterator iterator3 = ffAssembly.getTable(FileFolderConstants.TABLE_FILES)
                                                               .iterator();
                                // Only the first row of the new folder's Files table is marked.
                                IRow row3 = (IRow) iterator3.next();
                                row3.setValue(FileFolderConstants.ATT_FILES_FILE_DESCRIPTION, "BASELINE");
                            } catch (Exception eee) {
                                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, eee);
                            }

                            String folderName = new StringBuffer().append(objectNumber)
                                                                  .append(" IN ")
                                                                  .append(containerName)
                                                                  .toString();
                            // The 23-character container name and the four-character separator
                            // leave room for 23 characters of object number. A 24-character number
                            // on the second counted object gives 51, so the name becomes the
                            // container name followed by _2.
                            if (folderName.length() > MAX_NAME_LENGTH) {
                                folderName = new StringBuffer().append(containerName)
                                                               .append("_")
                                                               .append(numFilesUploaded)
                                                               .toString();
                            }
                            try {
                                ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER, folderName);
                            } catch (Exception eee) {
                                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, eee);
                            }
                            try {
                                ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, description);
                            } catch (Exception eee) {
                                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, eee);
                            }
                            // These values are set a second time outside any try, so a failure
                            // here reaches the outer catch and ends the call.
                            ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER, folderName);
                            ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, description);

                            // Links the per-item folder to the container by adding the container
                            // as a row of the reference table that FilefolderService picks for
                            // this object.
                            ITable childRefTable = ffAssembly.getTable(getFileFolderReferenceTableId(response, object));
                            childRefTable.createRow(container);
                        }// container FF attempt

                    }
                } catch (APIException ex) {
                    // Platform and PLM errors for one object end the whole call, and folders
                    // already created for earlier objects remain.
                    String message = new StringBuffer().append("Error creating Baseline for ").append(objectNumber)
                                                       .append(" file: ")
                                                       .append(fileName)
                                                       .toString();
                    PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, message, null, null, null, ex);
                    return response;
                } catch (PlmException ex) {
                    String message = new StringBuffer().append("Error creating Baseline for ").append(objectNumber)
                                                       .append(" file: ")
                                                       .append(fileName)
                                                       .toString();
                    PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, message, null, null, null, ex);
                    return response;
                }
            }// if to-add
        }// foreach

        return response;
    }

    /*
     *  Find the file relation between document and file object
     */

    private PlmRelation findFileRelation(Collection relations) {
        // Returns the first relation whose entity class name is document-file-relation; a null or
        // empty collection, or no match, gives null.
        if (null != relations && relations.size() > 0) {
            Iterator iter = relations.iterator();
            while (iter.hasNext()) {
                PlmRelation relation = (PlmRelation) iter.next();
                if ("document-file-relation".equals(relation.getEntity()
                                                            .getClassName())) {
                    return relation;
                }
            }
        }

        return null;
    }

    /*
     * Add the files of the given relations, except the excluded one, to the Files tab of the container
     */
    private void addBaselineFiles(IFileFolder container, PlmRelation[] fileRelations, String excludeId) throws PlmException,
        APIException {

        // Each relation's attributes are read with the same relation-first, child-fallback rule as
        // in call. Any lookup or number failure is rethrown as PlmException, which ends call
        // through its catch.
        ITable table = container.getTable(FileFolderConstants.TABLE_FILES);

        for (int j = 0; j < fileRelations.length; j++) {
            String fileId = null;
            String fileName = null;
            String fileSize = null;
            try {
                if (null != fileRelations[j]) {
                    PlmObject fileObj = fileRelations[j].getChild();

                    // If the relation carries the file attributes, then use those.
                    // Otherwise use the values from the file object.
                    fileId = itemService.getAttributeValue(fileRelations[j], "file-id");
                    fileName = itemService.getAttributeValue(fileRelations[j], "file-name");
                    fileSize = itemService.getAttributeValue(fileRelations[j], "file-size");

                    if (StringHelper.isEmpty(fileId)) {
                        fileId = itemService.getAttributeValue(fileObj, "file-id");
                    }
                    if (StringHelper.isEmpty(fileName)) {
                        fileName = itemService.getAttributeValue(fileObj, "file-name");
                    }
                    if (StringHelper.isEmpty(fileSize)) {
                        fileSize = itemService.getAttributeValue(fileObj, "file-size");
                    }

                    // Fails if the file id is not numeric
                    Integer.parseInt(fileId.toString());
                }
            } catch (Exception ex) {
                throw new PlmException(ex.getMessage(), ex);
            }
            // The comparison is by string, so an id written differently but equal in number, such
            // as "007" against "7", is not excluded.
            if (!fileId.equals(excludeId)) {
                HashMap map = new HashMap();
                // Content is stored as an Integer and size as a Long, matching the attachment row
                // built in call.
                map.put(FileFolderConstants.ATT_FILES_CONTENT, new Integer(fileId));
                map.put(FileFolderConstants.ATT_FILES_FILE_NAME, fileName);
                map.put(FileFolderConstants.ATT_FILES_FILE_SIZE, new Long(fileSize));
                table.createRow(map);
            }
        }
    }

    private Integer getFileFolderReferenceTableId(PlmResponse response, PlmChild object) {
        // A new FilefolderService is built for each lookup, and it picks the table id from the
        // response and the object.
        FilefolderService ffService = new FilefolderService(getClass());
        return ffService.getFileFolderReferenceTableId(response, object);

    }

    /**
     * Holds the lazily resolved class passed to the superclass constructor.
     */
    private static Class cachedClass;
}
