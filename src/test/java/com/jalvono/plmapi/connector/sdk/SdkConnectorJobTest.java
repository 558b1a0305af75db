/*
 * Runs the SDK connector's session and part jobs against one shared session, opened through
 * SdkJobSupport before all tests and closed after them. Each test sends either an example request
 * file or an operation built here from parameter and data XML fragments. It then reads objects,
 * relations, options, header parameters or metadata from the response. All tests share the session
 * and its data, so parts created or changed in one test stay for the rest, and several assertions
 * match patterns or substrings rather than exact text.
 */
package com.jalvono.plmapi.connector.sdk;

import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.attr;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.entries;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.event;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.message;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAgileObject;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.impl.PlmMetaDataEntryImpl;
import com.jalvono.plmapi.connector.PlmApiConnectorUtil;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.PlmConnectorFactory;
import com.jalvono.plmapi.connector.impl.ConnectParametersImpl;

import java.util.Iterator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SDK connector's session and part jobs, run the way SdkConnectorExample runs them. */
class SdkConnectorJobTest {

    /**
     * Session name, the shared job helper and its connector; connect sets the last two, and every
     * test uses them.
     */
    private static final String SESSION = "example-session";
    private static SdkJobSupport sJobs;
    private static PlmConnector sConnector;

    @BeforeAll
    static void connect() throws Exception {
        sJobs = new SdkJobSupport(SESSION, "admin", "admin123");
        sConnector = sJobs.getConnector();
    }

    @AfterAll
    static void disconnect() throws Exception {
        sJobs.disconnect();
    }

    private static PlmResponse example(String file) throws Exception {
        return sJobs.example(file);
    }

    private static PlmResponse call(String operation, String parameters, String data) throws Exception {
        return sJobs.call(operation, parameters, data);
    }

    /**
     * Builds a part object element holding its number attribute, followed by any extra XML such as
     * more attributes or relations.
     */
    private static String part(String number, String more) {
        return "<plm:object entity=\"part\">" + attr("number", number) + more + "</plm:object>";
    }

    private static PlmObject first(PlmResponse response) {
        // Fails with the response's message unless the status is success, then returns the first
        // object.
        assertTrue(response.getStatus().isSuccess(), () -> message(response));
        return SdkJobSupport.first(response);
    }

    private static PlmRelation relation(PlmObject object) {
        return (PlmRelation) object.getRelations().iterator().next();
    }

    /** the child number of each relation of the object, with the relation's quantity */
    private static String relations(PlmObject object) throws Exception {
        // Each relation becomes entity:child-number x quantity plus a trailing space, e.g.
        // "part-part-relation:P00001x8 ", and the tests compare against exactly that form.
        StringBuffer result = new StringBuffer();
        for (Iterator it = object.getRelations().iterator(); it.hasNext();) {
            PlmRelation relation = (PlmRelation) it.next();
            result.append(relation.getEntity().getName()).append(':').append(relation.getChild().getAttributeValue("number"))
                .append('x').append(relation.getAttributeValue("quantity")).append(' ');
        }
        return result.toString();
    }

    @Test
    void initReadsUserAndServerData() throws Exception {
        PlmResponse response = example("init.xml");
        PlmObject userData = first(response);
        assertEquals("http://localhost:8080/Filemgr", userData.getAttributeValue("fs-url"));
        assertEquals("English", userData.getAttributeValue("language"));
        assertEquals("UTC", userData.getAttributeValue("timezone"));
        // The second object of the init answer holds the server data.
        assertEquals("9.3.0 (stand-in)", ((PlmObject) response.getData().getObjects().get(1)).getAttributeValue("server-version"));

        // switching the data-model validation reloads the configuration (std- files first, then the usual ones)
        String validation = "agile.plmapi.datamodel.validation";
        // Turning data-model validation on is visible afterwards through PlmImplHelper.
        assertEquals("English", first(call("init", param(validation, "true"), "")).getAttributeValue("language"));
        assertTrue(PlmImplHelper.isDataModelValidation());
        // Validation is switched off again, and the part load after it checks that the session
        // still answers.
        first(call("init", param(validation, "false"), ""));
        assertEquals("P00002", first(call("part.load", "", part("P00002", ""))).getAttributeValue("number"));
    }

    @Test
    void aClosedSessionIsNotConnected() throws Exception {
        SdkJobSupport jobs = new SdkJobSupport("closed-session", "admin", "admin123");
        // Closing the SDK session under the connector makes a later call answer with a fatal
        // status instead of throwing.
        jobs.sdk().close();
        assertNotNull(jobs.getConnector().isConnected());
        assertTrue(jobs.call("part.load", "", part("P00001", "")).getStatus().hasFatals());
    }

    @Test
    void configChecksumGetConfigAndClone() throws Exception {
        // The checksum sent back must equal the one PlmImplHelper computes locally.
        assertEquals(PlmImplHelper.getConfigCheckSum(), example("config-checksum.xml").getHeader().getParameterValue("checksum-as-string"));
        // the data model is handed out only when it is read from a jar
        assertNull(call("get-config", "", "").getHeader().getParameterValue("config-as-string"));

        // Cloning reuses the same connection: the ID matches, and the session attribute stored
        // under it is the shared connector itself.
        String connectionId = call("clone", "", "").getHeader().getParameterValue("ConnectionID");
        assertEquals(sConnector.getConnectionID(), connectionId);
        assertSame(sConnector, PlmApiConnectorUtil.getSessionAttribute(SdkJobSupport.sAdapter, SESSION, connectionId));
    }

    @Test
    void timeoutSleepsUntilInterruptedAndAnswers() throws Exception {
        // A one-element array lets the lambda hand its response back to the test thread.
        PlmResponse[] response = new PlmResponse[1];
        Thread call = new Thread(() -> {
            try {
                response[0] = call("timeout", "", "");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        call.start();
        // Waits until the call thread sits in a timed wait before interrupting it, so the
        // interrupt lands in the timeout job's sleep; the job must then still answer with success.
        while (call.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        call.interrupt();
        call.join(10000);
        assertTrue(response[0].getStatus().isSuccess());
    }

    @Test
    void createWithAutoNumberSubclassAndBomThenNextAutoNumber() throws Exception {
        PlmObject frame = first(example("part-create.xml"));
        String number = frame.getAttributeValue("number");
        // The auto number is P followed by five digits.
        assertTrue(number.matches("P\\d{5}"), number);
        assertEquals("Part", frame.getAttributeValue("class-name"));
        PlmObject structure = first(call("part.getstructure", "", part(number, "")));
        // The example's BOM holds P00001 eight times and a part with a new number twice.
        assertTrue(relations(structure).matches("part-part-relation:P00001x8 part-part-relation:P\\d{5}x2 "), relations(structure));

        // The next auto number is expected two above the assembly's own: P00010 would give P00012.
        int next = Integer.parseInt(number.substring(1)) + 2;
        assertEquals(String.format("P%05d", next), first(call("part.getnextautonumber", "", "<plm:object entity=\"part\"/>"))
            .getOptionValue("next-autonumber"));
    }

    @Test
    void updateLoadAndDelete() throws Exception {
        PlmObject updated = first(call("part.update", "", part("P00001", attr("description", "Bolt M6x20"))));
        assertEquals("Bolt M6x20", updated.getAttributeValue("description"));
        // The plain get operation, with no entity prefix, reads back the updated description.
        assertEquals("Bolt M6x20", first(call("get", "", part("P00001", ""))).getAttributeValue("description"));

        String washer = first(call("part.create", "", part("", attr("description", "Washer")))).getAttributeValue("number");
        first(call("part.delete", "", part(washer, "")));
        // Loading a deleted number still succeeds, but sets the option internal.found to "false".
        assertEquals("false", first(call("part.load", "", part(washer, ""))).getOptionValue("internal.found"));
        assertTrue(call("part.delete", "", part("P00001", "")).getStatus().isError(), "P00001 is used on a BOM");
    }

    @Test
    void findAndGetProperties() throws Exception {
        PlmResponse found = call("part.findobject", "", "<plm:object entity=\"part\">" + attr("text01", "steel") + "</plm:object>");
        assertEquals("P00002", first(found).getAttributeValue("number"));
        // Exactly one part matches text01 "steel".
        assertEquals(1, found.getData().getObjects().size());

        PlmObject properties = first(call("part.getproperties", "", part("P00002", "")));
        assertEquals("Bracket assembly", properties.getAttributeValue("description"));
        assertEquals("C00002", properties.getOptionValue("internal.latest-pending-eco"));
        assertEquals("Prototype", properties.getOptionValue("internal.new-lifecycle-phase"));
    }

    @Test
    void getOptionsThroughTheEntityHandlerAndTheOptionsHandler() throws Exception {
        // part.getoptions has no callable: handler/sdk Part, named in entity-handlers, answers it
        PlmObject options = first(example("part-options.xml"));
        assertEquals("11", options.getOptionValue("subclass"));
        assertEquals("true", options.getOptionValue("internal.has-modify-privilege"));
        assertEquals("C00002", options.getOptionValue("eco-number"));
        // The generic get-options operation also reports the latest pending change through an
        // internal option.
        assertEquals("C00002", first(call("get-options", "", part("P00002", ""))).getOptionValue("internal.latest-pending-eco"));
    }

    @Test
    void loadMetaDataListsSubclassesAutoNumbersListsAndRevisions() throws Exception {
        // entries flattens the metadata tree into text.
        String text = entries((PlmMetaDataEntryImpl) ((PlmInternalResponse) call("part.loadmetadata", "", part("P00002", ""))).getMetaData());
        // The check looks for subclass Part=11 with its autonumber entry, lifecycle phase
        // Prototype, and change C00002 at revision (A).
        assertTrue(text.contains("Part=11 autonumbers=null Part Number=1 ") && text.contains("Prototype=null")
            && text.contains("C00002=(A)"), text);
    }

    @Test
    void structureAndCompleteStructure() throws Exception {
        PlmObject bracket = first(example("part-structure.xml"));
        String relations = relations(bracket);
        assertTrue(relations.contains("part-part-relation:P00001x") && relations.contains("part-document-relation:D00001x1 "), relations);
        // Follows the first relation's child one level down to its own first relation, which is an
        // item-change-relation.
        assertEquals("item-change-relation", relation(relation(bracket).getChild()).getEntity().getName());

        // tables of the configuration that a part doesn't have give warnings
        PlmResponse response = call("part.getcompletestructure", "", part("P00002", ""));
        // Warnings do not make the status an error; on failure, the first event's message is
        // shown.
        assertTrue(!response.getStatus().isError(), () -> event(response).getMessage());
        PlmObject complete = (PlmObject) response.getData().getObjects().get(0);
        assertTrue(relations(complete).contains("part-document-relation:D00001x1 "), relations(complete));
    }

    @Test
    void createStructureAndRelationsCreateAndUpdate() throws Exception {
        // The arguments are relation entity, child number, quantity and child entity. %2$s reuses
        // the child number as the child object's number, and ignore="true" leaves that child
        // object unchanged.
        String relation = "<plm:relation entity=\"%s\">" + attr("child-number", "%s") + attr("quantity", "%s")
            + "<plm:object entity=\"%s\" ignore=\"true\">" + attr("number", "%2$s") + "</plm:object></plm:relation>";
        // each relation goes to the handler of its own type
        String assembly = first(call("part.create", "", part("", String.format(relation, "part-part-relation", "P00001", "3", "part")
            + String.format(relation, "part-document-relation", "D00001", "1", "document")))).getAttributeValue("number");

        // createstructure, the relation's own create and update each act on an existing row. The
        // final structure shows one row per child with the last quantities: P00001 x5 and D00001
        // x2.
        first(call("part.createstructure", "", part(assembly, String.format(relation, "part-part-relation", "P00001", "4", "part"))));
        first(call("part-document-relation.create", "", part(assembly, String.format(relation, "part-document-relation", "D00001", "2", "document"))));
        first(call("part.update", "", part(assembly, String.format(relation, "part-part-relation", "P00001", "5", "part"))));
        assertEquals("part-part-relation:P00001x5 part-document-relation:D00001x2 ",
            relations(first(call("part.getstructure", "", part(assembly, "")))));
    }

    /** a BOM row to the part, whose child object is updated too unless ignored */
    private static String bomRow(String child, String quantity, String ignore) {
        // ignore="false" lets the child object's attributes be updated along with the row.
        return "<plm:relation entity=\"part-part-relation\">" + attr("child-number", child) + attr("quantity", quantity)
            + "<plm:object entity=\"part\" ignore=\"" + ignore + "\">" + attr("number", child) + "</plm:object></plm:relation>";
    }

    @Test
    void updateWithBomRowAnswersTheUpdatedPart() throws Exception {
        String hinge = first(call("part.create", "", part("", attr("description", "Hinge")))).getAttributeValue("number");
        // The update answers with the part itself, carrying the new description and the BOM row
        // P00001 x5.
        PlmObject updated = first(call("part.update", "", part(hinge, attr("description", "Hinge, steel") + bomRow("P00001", "5", "false"))));
        assertEquals(hinge, updated.getAttributeValue("number"));
        assertEquals("Hinge, steel", updated.getAttributeValue("description"));
        assertEquals("part-part-relation:P00001x5 ", relations(updated));
    }

    @Test
    void bomLoopsAreRefused() throws Exception {
        // Putting P00001 under itself is refused with this exact message.
        PlmResponse own = call("part.createstructure", "", part("P00001", bomRow("P00001", "1", "true")));
        assertEquals("P00001 can't hold P00001: the BOM would be a loop", message(own));
        // P00002 already holds P00001, as the recursive structure below shows, so adding P00002
        // under P00001 would close a loop and must give an error.
        assertTrue(call("part.createrelations", "", part("P00001", bomRow("P00002", "1", "true"))).getStatus().isError());
        assertTrue(relations(first(call("part.getstructure", param("recurse", "true"), part("P00002", "")))).contains("P00001x"));
    }

    @Test
    void whereUsedAssignedItemCadAssociationAndRevisionToCad() throws Exception {
        PlmObject bolt = first(example("part-where-used.xml"));
        PlmRelation usedBy = relation(bolt);
        // Where-used comes back as a relation from the part to its parent P00002, with the
        // parent's revision (A) as a relation attribute.
        assertEquals("item-where-used-relation", usedBy.getEntity().getName());
        assertEquals("P00002", usedBy.getChild().getAttributeValue("number"));
        assertEquals("(A)", usedBy.getAttributeValue("revision"));

        assertEquals("P00002", first(call("part.getassigneditem", "", part("P00001", ""))).getAttributeValue("number"));
        assertEquals("D00001", first(call("part.getcadassociation", "", part("P00002", ""))).getAttributeValue("number"));
        assertEquals("(A)", first(call("part.getrevisiontocad", "", part("P00002", ""))).getAttributeValue("revision"));
    }

    @Test
    void sendToUsersUsersWithPrivilegeAndRecentlyVisited() throws Exception {
        // The user ids and the comment go in as header parameters.
        assertTrue(call("part.sendtousers", param("users-ids", "2") + param("comment", "check"), part("P00002", "")).getStatus().isSuccess());
        // users 1-3 are active and may discover the part; user 4 is inactive
        assertEquals("1,2,3", call("part.getuserswithprivilege", param("users-ids", "1,2,3,4"), part("P00002", ""))
            .getHeader().getParameterValue("users-ids"));

        assertTrue(call("part.addtorecentlyvisited", "", part("P00002", "")).getStatus().isSuccess());
        // Scans the current user's recent-visit folder for an object named P00002.
        boolean visited = false;
        Iterator it = sJobs.sdk().getCurrentUser()
            .getFolder(FolderConstants.TYPE_RECENT_VISIT).iterator();
        while (it.hasNext()) {
            visited |= "P00002".equals(((IAgileObject) it.next()).getName());
        }
        assertTrue(visited);
    }

    @Test
    void wrongPasswordUnknownEntityAndUnknownOperation() throws Exception {
        // A connector for another session name, so the failed login doesn't touch the shared
        // session.
        PlmConnector other = PlmConnectorFactory.getInstance().getConnector("agile.plmapi.sdk", "other-session");
        PlmConnectorException refused = assertThrows(PlmConnectorException.class,
            () -> other.connect(new ConnectParametersImpl(SdkJobSupport.URL, "admin", "wrong")));
        assertTrue(refused.getMessage().contains("Login failed"), refused.getMessage());

        PlmResponse unknownEntity = call("gizmo.load", "", "<plm:object entity=\"gizmo\"/>");
        // An unknown entity comes back as an error event typed with NullPointerException's class
        // name.
        assertEquals(NullPointerException.class.getName(), event(unknownEntity).getType());
        PlmResponse unknownOperation = call("frobnicate", "", part("P00002", ""));
        // An unknown operation names both the operation and the object type in the message.
        assertTrue(message(unknownOperation).startsWith("Operation 'frobnicate' unknown for object type 'part'"));
    }
}
