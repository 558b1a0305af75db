/*
 * Runs document, file and cad-model operations through an admin and a jdoe session, each test
 * creating documents with numbers of its own. Requests are XML strings: doc wraps a document, file
 * adds a document-file relation by name or with an uploaded content id, and docRelation adds a
 * document-document relation with a quantity. Answers are checked through relations and through
 * files, which flattens file relations to "name:folder-version". The baseline test also reads file
 * folder objects straight from the SDK through folder and column. Both sessions are opened once
 * before all tests and closed after them.
 */
package com.jalvono.plmapi.connector.sdk.document;

import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.attr;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.first;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.message;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IRow;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.connector.sdk.SdkJobSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK connector's document and file jobs, run as SdkConnectorExample runs them, on documents
 * D091xx of their own (admin, and jdoe for the other user's check-out).
 */
class DocumentJobTest {

    /**
     * Used by nearly every call; sJdoe serves only to hold or meet another user's check-out.
     */
    private static SdkJobSupport sAdmin;
    private static SdkJobSupport sJdoe;

    @BeforeAll
    static void connect() throws Exception {
        sAdmin = new SdkJobSupport("document-admin", "admin", "admin123");
        sJdoe = new SdkJobSupport("document-jdoe", "jdoe", "jdoe123");
    }

    @AfterAll
    static void disconnect() throws Exception {
        sAdmin.disconnect();
        sJdoe.disconnect();
    }

    private static PlmResponse call(String operation, String parameters, String data) throws Exception {
        return sAdmin.call(operation, parameters, data);
    }

    private static String doc(String number, String more) {
        // more is spliced in raw after the number, so it may hold attributes, options or
        // relations.
        return "<plm:object entity=\"document\">" + attr("number", number) + more + "</plm:object>";
    }

    /** a document-file relation to a file: by name only, or with the id of an uploaded content */
    private static String file(String name, String contentId) {
        // With a null contentId the file object carries only its name, which is enough to locate,
        // check out or reserve an existing file. Otherwise file-id and file-size tie it to
        // uploaded content: file("frame.txt", "1") sends file-name frame.txt, file-id 1 and
        // file-size 18.
        String values = attr("file-name", name) + (contentId == null ? "" : attr("file-id", contentId) + attr("file-size", "18"));
        return "<plm:relation entity=\"document-file-relation\">" + attr("file-name", name)
            + "<plm:object entity=\"file\" ignore=\"true\">" + values + "</plm:object></plm:relation>";
    }

    private static String docRelation(String child, String quantity) {
        // The child number appears twice: as child-number on the relation and as number on the
        // nested ignored document that identifies the child.
        return "<plm:relation entity=\"document-document-relation\">" + attr("child-number", child) + attr("quantity", quantity)
            + "<plm:object entity=\"document\" ignore=\"true\">" + attr("number", child) + "</plm:object></plm:relation>";
    }

    private static List<PlmRelation> relations(PlmObject object, String entity) {
        // Keeps getRelations order, which the tests index into; a relation whose entity name is
        // null is skipped, since equals is called on the non-null argument.
        List<PlmRelation> result = new ArrayList<PlmRelation>();
        for (Iterator it = object.getRelations().iterator(); it.hasNext();) {
            PlmRelation relation = (PlmRelation) it.next();
            if (entity.equals(relation.getEntity().getName())) {
                result.add(relation);
            }
        }
        return result;
    }

    /** "file-name:folder-version" of each document-file relation */
    private static String files(PlmObject object) throws Exception {
        // Two relations give "housing.txt:1 housing-notes.txt:1"; trim drops the trailing space,
        // and no relations give "".
        StringBuffer result = new StringBuffer();
        for (PlmRelation relation : relations(object, "document-file-relation")) {
            result.append(relation.getAttributeValue("file-name")).append(':').append(relation.getAttributeValue("folder-version")).append(' ');
        }
        return result.toString().trim();
    }

    private static IDataObject folder(String number) throws Exception {
        // Reads the file folder straight through the SDK session rather than through a PLM API
        // call.
        return (IDataObject) sAdmin.sdk().getObject(FileFolderConstants.CLASS_FILE_FOLDER_BASE_CLASS, number);
    }

    /** the values of one attribute in the rows of a table */
    private static List<String> column(IDataObject object, Integer table, Integer attribute) throws Exception {
        // One string per row in table order; String.valueOf turns a missing value into "null".
        List<String> result = new ArrayList<String>();
        for (Iterator it = object.getTable(table).iterator(); it.hasNext();) {
            result.add(String.valueOf(((IRow) it.next()).getValue(attribute)));
        }
        return result;
    }

    @Test
    void createUpdateStructureAndDelete() throws Exception {
        // The new document gets a child relation to D00001 and a file whose folder starts at
        // version 1.
        PlmObject created = first(call("document.create", "", doc("D09101", attr("description", "Frame model")
            + docRelation("D00001", "1") + file("frame.txt", "1"))));
        assertEquals("D00001", relations(created, "document-document-relation").get(0).getChild().getAttributeValue("number"));
        assertEquals("frame.txt:1", files(created));

        // update: attribute, relation quantity, and a new version of the file folder holding the new content
        PlmObject updated = first(call("document.update", "", doc("D09101", attr("text01", "A3 sheet")
            + docRelation("D00001", "3") + file("frame.txt", "2"))));
        assertEquals("A3 sheet", updated.getAttributeValue("text01"));
        // The quantity of the existing relation to D00001 changes from 1 to 3 in place.
        assertEquals("3", relations(updated, "document-document-relation").get(0).getAttributeValue("quantity"));
        assertEquals("frame.txt:2", files(updated));

        // create-structure adds a relation, or updates the one to the same child
        first(call("document.create", "", doc("D09102", attr("description", "Frame detail"))));
        // createrelations adds a relation to D09102 with quantity 2; assigndocument to the same
        // child then updates that relation to 5 instead of adding a third.
        first(call("document.createrelations", "", doc("D09101", docRelation("D09102", "2"))));
        first(call("document.assigndocument", "", doc("D09101", docRelation("D09102", "5"))));
        PlmObject complete = first(call("document.getcompletestructure", "", doc("D09101", "")));
        List<PlmRelation> children = relations(complete, "document-document-relation");
        assertEquals(2, children.size());
        // Index 1 relies on the relation to D09102 following the one to D00001 in the complete
        // structure.
        assertEquals("D09102x5", children.get(1).getAttributeValue("child-number") + "x" + children.get(1).getAttributeValue("quantity"));
        assertEquals("frame.txt:2", files(complete));

        first(call("document.delete", "", doc("D09101", "")));
        // After delete, get still answers an object, with internal.found set to "false".
        assertEquals("false", first(call("get", "", doc("D09101", ""))).getOptionValue("internal.found"));
    }

    @Test
    void loadFindPropertiesMetaDataAndStructure() throws Exception {
        first(call("document.create", "", doc("D09111", attr("description", "Gear sketch") + file("gear.txt", "1"))));
        first(call("document.create", "", doc("D09112", attr("description", "Gearbox drawing") + docRelation("D09111", "2"))));

        assertEquals("Gear sketch", first(call("get", "", doc("D09111", ""))).getAttributeValue("description"));
        // findobject finds the document by its description alone, with no number given.
        assertEquals("D09112", first(call("document.findobject", "", "<plm:object entity=\"document\">"
            + attr("description", "Gearbox drawing") + "</plm:object>")).getAttributeValue("number"));

        PlmObject properties = first(call("document.getproperties", "", doc("D09111", "")));
        assertEquals("21", properties.getOptionValue("subclass"));
        assertEquals("true", properties.getOptionValue("internal.has-modify-privilege"));
        assertEquals("gear.txt:1", files(properties));
        // get-options reports the privilege through a separate option, internal.has-privilege.
        assertEquals("true", first(call("get-options", "", doc("D09111", ""))).getOptionValue("internal.has-privilege"));

        // The metadata answer is marshalled to XML and searched as text for the document number
        // entry.
        String metaData = PlmResponseHelper.marshal(call("document.loadmetadata", "", doc("D09111", ""))).toString();
        assertTrue(metaData.contains("<plm:entry name=\"Document Number\" value=\"2\"/>"), metaData);

        // With recurse set, the structure of D09112 includes its relation to D09111.
        PlmObject structure = first(call("document.getstructure", tag("parameter", "recurse", "true"), doc("D09112", "")));
        assertEquals("D09111", relations(structure, "document-document-relation").get(0).getChild().getAttributeValue("number"));
    }

    @Test
    void fileJobs() throws Exception {
        first(call("document.create", "", doc("D09131", attr("description", "Housing") + file("housing.txt", "1"))));
        // assignfiles adds a second file to the document; its folder starts at version 1 even
        // though its content id is 2.
        assertTrue(call("document.assignfiles", "", doc("D09131", file("housing-notes.txt", "2"))).getStatus().isSuccess());
        assertEquals("housing.txt:1 housing-notes.txt:1", files(first(call("document.getfiles", "", doc("D09131", "")))));

        // locatefiles answers each requested relation in request order with internal.found,
        // "false" for a name the document does not have.
        List<PlmRelation> located = relations(first(call("document.locatefiles", "",
            doc("D09131", file("housing.txt", null) + file("missing.txt", null)))), "document-file-relation");
        assertEquals("true", located.get(0).getOptionValue("internal.found"));
        assertEquals("false", located.get(1).getOptionValue("internal.found"));

        // locateandcheckout finds the file and checks it out to the caller.
        PlmRelation checkedOut = relations(first(call("document.locateandcheckout", "", doc("D09131", file("housing.txt", null)))),
            "document-file-relation").get(0);
        assertEquals("admin", checkedOut.getOptionValue("internal.check-out-user"));
        PlmRelation held = relations(first(call("document.locatefiles", "", doc("D09131", file("housing.txt", null)))),
            "document-file-relation").get(0);
        // The caller's own check-out does not count as held by another user.
        assertEquals("false", held.getOptionValue("internal.checked-out-by-other-user"));

        // check-in makes version 2; a check-out cancelled leaves it at that
        String notes = doc("D09131", file("housing-notes.txt", null));
        // housing.txt was checked out by locateandcheckout above, so this check-in raises its
        // folder to version 2.
        first(call("document.updatecheckoutstatus", tag("parameter", "check-out-mode", "CHECKIN"), doc("D09131", file("housing.txt", null))));
        first(call("document.updatecheckoutstatus", tag("parameter", "check-out-mode", "CHECKOUT"), notes));
        first(call("document.updatecheckoutstatus", tag("parameter", "check-out-mode", "CANCELCHECKOUT"), notes));
        assertEquals("housing.txt:2 housing-notes.txt:1", files(first(call("document.getfiles", "", doc("D09131", "")))));

        // Without a check-out-mode parameter the request fails.
        PlmResponse noMode = call("document.updatecheckoutstatus", "", notes);
        assertTrue(noMode.getStatus().isError());
        assertTrue(message(noMode).startsWith("No mode specified"), message(noMode));
        // A file name that is not attached to the document is reported by name.
        PlmResponse unknown = call("document.updatecheckoutstatus", tag("parameter", "check-out-mode", "CHECKOUT"), doc("D09131", file("other.txt", null)));
        assertEquals("Could not find attachment with name 'other.txt'", message(unknown));

        PlmObject fileObject = first(call("get-complete-structure", "", "<plm:object entity=\"file\">" + attr("file-name", "housing.txt")
            + attr("number", "FF00100") + attr("version", "2") + "</plm:object>"));
        PlmObject container = ((PlmRelation) fileObject.getRelations().iterator().next()).getChild();
        assertEquals("FF00100:2", container.getAttributeValue("number") + ":" + container.getAttributeValue("version"));
    }

    @Test
    void documentHandlerPathForCadModels() throws Exception {
        first(call("document.create", "", doc("D09141", attr("description", "Shaft model") + file("shaft.txt", "1"))));
        // A cad-model with the document's number, so these calls run through the document handlers
        // on D09141.
        String shaft = "<plm:object entity=\"cad-model\">" + attr("number", "D09141") + file("shaft.txt", null) + "</plm:object>";

        PlmRelation checkedOut = relations(first(call("cad-model.updatecheckoutstatus", tag("parameter", "check-out-mode", "CHECKOUT"), shaft)),
            "document-file-relation").get(0);
        assertEquals("admin", checkedOut.getOptionValue("internal.check-out-user"));
        assertEquals("true", relations(first(call("cad-model.locatefiles", "", shaft)), "document-file-relation").get(0)
            .getOptionValue("internal.checked-out"));
        first(call("cad-model.updatecheckoutstatus", tag("parameter", "check-out-mode", "CHECKIN"), shaft));
        // After check-in the option is absent (null), not "false".
        assertNull(relations(first(call("cad-model.locatefiles", "", shaft)), "document-file-relation").get(0)
            .getOptionValue("internal.checked-out"));
        // As for documents, a missing check-out-mode is an error.
        assertTrue(call("cad-model.updatecheckoutstatus", "", shaft).getStatus().isError());

        PlmObject fileObject = first(call("file.getcompletestructure", "", "<plm:object entity=\"file\">" + attr("file-name", "shaft.txt")
            + attr("folder-number", "FF00001") + "</plm:object>"));
        // Looking the file up by folder-number answers a relation that carries the same folder
        // number.
        assertEquals("FF00001", ((PlmRelation) fileObject.getRelations().iterator().next()).getAttributeValue("folder-number"));
    }

    @Test
    void reserveHeldByAnotherUserAndUnreserveNotReserved() throws Exception {
        first(call("document.create", "", doc("D09151", attr("description", "Bearing") + file("bearing.txt", "1"))));
        String bearing = doc("D09151", file("bearing.txt", null));
        // Reserving as admin checks the file out to admin.
        assertEquals("admin", relations(first(call("document.reserve-files", "", bearing)), "document-file-relation").get(0)
            .getOptionValue("internal.check-out-user"));

        // jdoe's reservation leaves admin's in place: no error, no check-out user
        PlmRelation refused = relations(first(sJdoe.call("document.reserve-files", "", bearing)), "document-file-relation").get(0);
        assertNull(refused.getOptionValue("internal.check-out-user"));
        PlmRelation seen = relations(first(sJdoe.call("document.locatefiles", "", bearing)), "document-file-relation").get(0);
        assertEquals("true", seen.getOptionValue("internal.checked-out-by-other-user"));
        // Unreserving someone else's reservation is an error naming the holder.
        PlmResponse foreign = sJdoe.call("document.unreserve-files", "", bearing);
        assertTrue(foreign.getStatus().isError());
        assertTrue(message(foreign).endsWith("is checked out by admin"), message(foreign));

        first(call("document.unreserve-files", "", bearing));
        // Unreserving a file that is no longer reserved still succeeds (type "S").
        PlmResponse again = call("document.unreserve-files", "", bearing);
        assertEquals("S", again.getStatus().getType());
        assertNull(relations(first(call("document.locatefiles", "", bearing)), "document-file-relation").get(0)
            .getOptionValue("internal.checked-out"));
    }

    @Test
    void baselineSnapshotFolderHoldsTheSelectedFiles() throws Exception {
        first(call("document.create", "", doc("D09161", attr("description", "Pump"))));
        first(call("document.create", "", doc("D09162", attr("description", "Pump cover"))));
        // Both documents are marked selected-to-save, each with its own file.
        String selected = tag("option", "selected-to-save", "true");
        assertTrue(call("document.createbaseline", tag("parameter", "top-object-id", "D09161"),
            doc("D09161", selected + file("pump.txt", "1")) + doc("D09162", selected + file("cover.txt", "2"))).getStatus().isSuccess());

        PlmRelation snapshot = relations(first(call("document.getfiles", "", doc("D09162", ""))), "document-file-relation").get(0);
        String folderNumber = snapshot.getAttributeValue("folder-number");
        // After the baseline, D09162's file lives in a snapshot folder named "D09162 IN BASELINE "
        // plus a suffix.
        assertTrue(folderNumber.startsWith("D09162 IN BASELINE "), folderNumber);
        IDataObject child = folder(folderNumber);
        assertEquals(List.of("Pump cover"), column(child, FileFolderConstants.TABLE_TITLEBLOCK, FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION));
        IDataObject baseline = ((IRow) child.getTable(FileFolderConstants.TABLE_REFERENCES).iterator().next()).getReferent();
        // Dropping the 10-character prefix "D09162 IN " from the folder number leaves "BASELINE
        // …", which must begin the baseline object's name.
        assertTrue(baseline.getName().startsWith(folderNumber.substring("D09162 IN ".length())), baseline.getName());
        // The baseline's title block description holds the top object number, D09161.
        assertEquals("D09161", baseline.getValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION));
        // The baseline's files table lists the files of both selected documents, in request order.
        assertEquals(List.of("pump.txt", "cover.txt"), column(baseline, FileFolderConstants.TABLE_FILES, FileFolderConstants.ATT_FILES_FILE_NAME));
    }
}
