/*
 * Runs the SDK connector's change operations end to end through two sessions: admin for most
 * calls, and jdoe for assignment checks, approval and rejection. Requests are XML strings built by
 * change and item, sent through call (as admin) or a session's own call. Answers are read with
 * first and message, and with relations, which flattens a relation list into one comparable
 * string. The sessions, the encryption key system property and parts P09301 and P09302 are set up
 * once in connect and shared by every test. Most tests then work on a change number of their own.
 */
package com.jalvono.plmapi.connector.sdk.change;

import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.attr;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.entries;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.first;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.message;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.impl.PlmMetaDataEntryImpl;
import com.jalvono.plmapi.connector.sdk.SdkJobSupport;
import com.jalvono.plmapi.util.BlowFishEncrypter;

import java.util.Iterator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK connector's change jobs, run as SdkConnectorExample runs them, on changes C093xx and parts
 * P093xx of their own (admin; jdoe, the approver of status CCB, approves and rejects).
 */
class ChangeJobTest {

    /** jdoe123 and "wrong", encrypted with the key plmapi-example as in examples/plmapi/change-approve.xml */
    private static final String PASSWORD = "zMYS/l+WqIM=";
    /**
     * Encrypted with the same key as PASSWORD; sent to change.approve to reach its wrong-password
     * answer.
     */
    private static final String WRONG_PASSWORD = "sbVwA1MeQcU=";
    /**
     * Session behind every call shorthand; opened in connect and closed in disconnect, like sJdoe.
     */
    private static SdkJobSupport sAdmin;
    private static SdkJobSupport sJdoe;

    @BeforeAll
    static void connect() throws Exception {
        // Set before any approval call so the connector can decrypt both passwords with the key
        // they were encrypted with; cleared in disconnect so the property does not outlive this
        // class in the same JVM.
        System.setProperty(BlowFishEncrypter.KEY_PROPERTY, "plmapi-example");
        sAdmin = new SdkJobSupport("change-admin", "admin", "admin123");
        sJdoe = new SdkJobSupport("change-jdoe", "jdoe", "jdoe123");
        // The change-item relations built by item refer to these parts by number with
        // ignore="true", so the parts must already exist before any change names them.
        for (String number : new String[] {"P09301", "P09302"}) {
            first(call("part.create", "", "<plm:object entity=\"part\">" + attr("number", number) + "</plm:object>"));
        }
    }

    @AfterAll
    static void disconnect() throws Exception {
        // Clears the key set in connect.
        System.clearProperty(BlowFishEncrypter.KEY_PROPERTY);
        sAdmin.disconnect();
        sJdoe.disconnect();
    }

    /**
     * Every shorthand call runs as admin; calls that must come from jdoe go to sJdoe directly.
     */
    private static PlmResponse call(String operation, String parameters, String data) throws Exception {
        return sAdmin.call(operation, parameters, data);
    }

    /**
     * more is spliced in raw after the number attribute, so it may hold attributes, options or
     * relations; an empty more gives a change identified by its number only.
     */
    private static String change(String number, String more) {
        return "<plm:object entity=\"change\">" + attr("number", number) + more + "</plm:object>";
    }

    /** a change-item relation to the part, with more relation attributes */
    private static String item(String part, String more) {
        // With ignore="true" the nested part only identifies the related part and is not itself
        // updated; updateOfDescriptionAndAffectedItemsAnswersTheChange strips the flag to have the
        // part handled too.
        return "<plm:relation entity=\"change-item-relation\">" + attr("number", part) + more
            + "<plm:object entity=\"part\" ignore=\"true\">" + attr("number", part) + "</plm:object></plm:relation>";
    }

    private static PlmResponse ok(PlmResponse response) {
        // The message supplier is evaluated only when the assertion fails, and the response is
        // returned so the call can be used inline.
        assertFalse(response.getStatus().isError(), () -> message(response));
        return response;
    }

    /** the object's relations of this entity, each as its attributes a1=v1,a2=v2, and its child's number if it has one */
    private static String relations(PlmObject object, String entity, String... attributes) throws Exception {
        // Relations are appended in getRelations order. One change-item relation with revision B
        // to P09301 gives "revision=B,P09301 ". A null attribute value prints as "null", and a
        // relation whose child has no number gives just its attributes, as in "action=Create, ".
        // No matching relation gives "".
        StringBuffer result = new StringBuffer();
        for (Iterator it = object.getRelations().iterator(); it.hasNext();) {
            PlmRelation relation = (PlmRelation) it.next();
            if (relation.getEntity().getName().equals(entity)) {
                for (String attribute : attributes) {
                    result.append(attribute).append('=').append(relation.getAttributeValue(attribute)).append(',');
                }
                // History and workflow relations carry no child number here, so an empty string is
                // appended in place of a number before the separating space.
                String child = relation.getChild().getAttributeValue("number");
                result.append(child == null ? "" : child).append(' ');
            }
        }
        return result.toString();
    }

    private static PlmObject complete(String number) throws Exception {
        // Unlike get-structure, the complete structure also returns the change's history and
        // workflow relations.
        return first(call("change.getcompletestructure", "", change(number, "")));
    }

    private static String status(String number) throws Exception {
        return complete(number).getAttributeValue("status");
    }

    private static PlmResponse changeStatus(String number, String next, String parameters) throws Exception {
        // next goes in as the option internal.next-status-id; the tests pass both an id ("2") and
        // status names ("CCB", "Released"). parameters carries extras such as disabled-warnings.
        return call("change.changestatus", parameters, change(number, tag("option", "internal.next-status-id", next)));
    }

    private static String assigned(SdkJobSupport connector, String number) throws Exception {
        // Answers "true" or "false" as a header parameter, for whichever user the given session
        // logged in as.
        return connector.call("change.isuserassigned", "", change(number, "")).getHeader().getParameterValue("user-is-assigned");
    }

    @Test
    void createWithFirstAutoNumberSubclassAndAffectedItem() throws Exception {
        // The example file gives no number, so the change gets one from the autonumber, checked as
        // C plus five digits.
        PlmObject created = first(sAdmin.example("change-create.xml"));
        String number = created.getAttributeValue("number");
        assertTrue(number.matches("C\\d{5}"), number);
        assertEquals("ECO", created.getAttributeValue("class-name"));
        assertEquals("Release bolt rev B", created.getAttributeValue("description"));
        assertEquals("Pending", created.getAttributeValue("status"));
        // the change-item relation updated the created change instead of creating another one
        assertEquals("revision=B,P00001 ", relations(created, "change-item-relation", "revision"));
        // The complete structure shows exactly one history entry, the creation.
        assertEquals("action=Create, ", relations(complete(number), "change-history-relation", "action"));
    }

    @Test
    void updateStructureCompleteStructureAndMetaData() throws Exception {
        first(call("change.create", "", change("C09301", attr("description", "Frame") + item("P09301", ""))));
        // The update changes the description and sets revision B on the existing item relation to
        // P09301 rather than adding a second one.
        PlmObject updated = first(call("change.update", "", change("C09301", attr("description", "Frame and rail")
            + item("P09301", attr("revision", "B")))));
        assertEquals("Frame and rail", updated.getAttributeValue("description"));

        PlmObject structure = first(call("get-structure", "", change("C09301", "")));
        assertEquals("revision=B,P09301 ", relations(structure, "change-item-relation", "revision"));
        // get-structure returns no history relations at all; the next line shows they exist in the
        // complete structure.
        assertEquals("", relations(structure, "change-history-relation"));
        assertEquals("action=Create, ", relations(complete("C09301"), "change-history-relation", "action"));

        // The metadata is reached through the internal response and entry classes; entries turns
        // it into "name=value " text for substring checks.
        PlmMetaDataEntryImpl meta = (PlmMetaDataEntryImpl) ((PlmInternalResponse) call("change.loadmetadata", "",
            change("C09301", ""))).getMetaData();
        String text = entries(meta);
        // One combined assertion, so a failure prints the whole metadata text.
        assertTrue(text.contains("ECO=31 autonumbers=null ECO Number=3 ")
            && text.contains("LifeCyclePhaseList=null Preliminary=null Prototype=null Production=null Obsolete=null ")
            && text.contains("nextstatuses=null Submitted=2 CCB=3 Released=4 Implemented=5 "), text);
    }

    @Test
    void updateOfDescriptionAndAffectedItemsAnswersTheChange() throws Exception {
        first(call("change.create", "", change("C09306", item("P09301", ""))));
        // the affected part is not ignored: the handlers update it too
        PlmObject updated = first(call("change.update", "", change("C09306", attr("description", "Rail")
            + item("P09301", attr("revision", "C")).replace(" ignore=\"true\"", ""))));
        assertEquals("C09306", updated.getAttributeValue("number"));
        assertEquals("Rail", updated.getAttributeValue("description"));
        // The update answer itself carries the changed relation, not only the change's own
        // attributes.
        assertEquals("revision=C,P09301 ", relations(updated, "change-item-relation", "revision"));
    }

    @Test
    void workflowStatusesApproversObserversApproveAndReject() throws Exception {
        first(call("change.create", "", change("C09302", item("P09302", ""))));
        // The change reports a single workflow name, which set-workflow then accepts while
        // rejecting any other name.
        assertEquals("Default Change Orders", call("get-workflow", "", change("C09302", "")).getHeader()
            .getParameterValue("workflow-name-list"));
        assertFalse(call("set-workflow", "", change("C09302", tag("option", "workflow-name", "Default Change Orders")))
            .getStatus().isError());
        assertTrue(call("set-workflow", "", change("C09302", tag("option", "workflow-name", "Fast Track"))).getStatus().isError());
        // In Pending, admin is not assigned to the change.
        assertEquals("false", assigned(sAdmin, "C09302"));

        // The next status is given once by id and once by name; both are accepted.
        assertFalse(changeStatus("C09302", "2", "").getStatus().isError());
        assertEquals("Submitted", status("C09302"));
        assertFalse(changeStatus("C09302", "CCB", "").getStatus().isError());
        assertEquals("CCB", status("C09302"));
        // Pending is not a next status of CCB, so the request is answered with an error.
        assertTrue(changeStatus("C09302", "Pending", "").getStatus().isError(), "not a next status");
        // jdoe approves in CCB, admin observes it as a member of Engineering
        assertEquals("true", assigned(sJdoe, "C09302"));
        assertEquals("true", assigned(sAdmin, "C09302"));

        // Without jdoe's approval in CCB, moving on to Released is answered with a warning (type
        // "W"), not an error, naming the missing approval.
        PlmResponse unapproved = changeStatus("C09302", "Released", "");
        assertEquals("W", unapproved.getStatus().getType());
        assertEquals("jdoe has not approved C09302 in status CCB", message(unapproved));

        // The same users-ids parameter is added to each approve and reject call below.
        String users = tag("parameter", "users-ids", "1");
        // A wrong password is an error and records nothing: the workflow entries checked at the
        // end hold no entry for it.
        PlmResponse wrong = sJdoe.call("change.approve", tag("parameter", "approve-reject-password", WRONG_PASSWORD) + users,
            change("C09302", ""));
        assertTrue(wrong.getStatus().isError());
        assertEquals("Wrong password for user jdoe", message(wrong));
        // Rejecting and then approving are both recorded, in that order, as workflow entries.
        ok(sJdoe.call("change.reject", tag("parameter", "approve-reject-password", PASSWORD)
            + tag("parameter", "comment", "rail missing") + users, change("C09302", "")));
        ok(sJdoe.call("change.approve", tag("parameter", "approve-reject-password", PASSWORD) + users, change("C09302", "")));

        // Once jdoe has approved, the same request that was only warned about before now succeeds.
        assertFalse(changeStatus("C09302", "Released", "").getStatus().isError());
        PlmObject released = complete("C09302");
        assertEquals("Released", released.getAttributeValue("status"));
        // Workflow entries in call order: Submitted, CCB, the rejection with its comment, the
        // approval, Released. "comment=" shows an empty comment value, since a null would print as
        // "null".
        assertEquals("action=Status changed,comment=, action=Status changed,comment=, action=Rejected,comment=rail missing, "
            + "action=Approved,comment=, action=Status changed,comment=, ", relations(released, "change-workflow-relation", "action", "comment"));
    }

    @Test
    void disabledWarningsLetTheStatusChange() throws Exception {
        // A change with no affected items, so moving it on raises the warning checked next.
        first(call("change.create", "", change("C09303", "")));
        PlmResponse warned = changeStatus("C09303", "Submitted", "");
        assertEquals("C09303 has no affected items", message(warned));
        // The warned change kept its status.
        assertEquals("Pending", status("C09303"));
        // Listing warnings in disabled-warnings lets the same status change go through.
        assertFalse(changeStatus("C09303", "Submitted", tag("parameter", "disabled-warnings", "2,3")).getStatus().isError());
        assertEquals("Submitted", status("C09303"));
        // The disabled warnings held for one call only: the next status change is warned again.
        assertEquals("W", changeStatus("C09303", "CCB", "").getStatus().getType(), "the warnings are enabled again");
    }

    @Test
    void affectedItemsGetAddAndRemove() throws Exception {
        first(call("change.create", "", change("C09304", item("P09301", ""))));
        // affecteditems answers the related parts as top-level objects, here exactly one.
        PlmResponse affected = call("change.affecteditems", "", change("C09304", ""));
        assertEquals("P09301", first(affected).getAttributeValue("number"));
        assertEquals(1, affected.getData().getObjects().size());

        // updateitems adds the new relation and keeps the existing one; P09301's relation has no
        // revision, so it prints as null.
        PlmObject added = first(call("change.updateitems", "", change("C09304", item("P09302", attr("revision", "A")))));
        assertEquals("revision=null,P09301 revision=A,P09302 ", relations(added, "change-item-relation", "revision"));
        ok(call("change.deletefromchange", "", change("C09304", item("P09301", ""))));
        // With no attributes asked for, relations lists just the remaining child number.
        assertEquals("P09302 ", relations(complete("C09304"), "change-item-relation"));
    }

    @Test
    void commentSendUsersWithPrivilegeAndRecentlyVisited() throws Exception {
        first(call("change.create", "", change("C09305", item("P09301", ""))));
        // users-ids names the users the comment or send is for; the history below records both
        // calls.
        ok(call("change.comment", tag("parameter", "comment", "check the rail") + tag("parameter", "users-ids", "2"),
            change("C09305", "")));
        ok(call("change.sendtousers", tag("parameter", "comment", "for review") + tag("parameter", "users-ids", "2,3"),
            change("C09305", "")));
        // Create has no details (null); Comment records its text, and Send records its recipients
        // followed by the comment.
        assertEquals("action=Create,details=null, action=Comment,details=check the rail, "
            + "action=Send,details=To jdoe, viewer: for review, ",
            relations(complete("C09305"), "change-history-relation", "action", "details"));

        // users 1-3 are active and may discover the change; user 4 is inactive
        assertEquals("1,2,3", call("change.getuserswithprivilege", tag("parameter", "users-ids", "1,2,3,4"), change("C09305", ""))
            .getHeader().getParameterValue("users-ids"));

        // The recently visited folder is shared with other calls, so the test checks only that
        // C09305 is among its content relations.
        ok(call("change.addtorecentlyvisited", "", change("C09305", "")));
        String visited = relations(first(call("userdata.getrecentlyvisitedfolder", "", "")), "content");
        assertTrue(visited.contains("C09305 "), visited);
    }
}
