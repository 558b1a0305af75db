/*
 * Runs the SDK connector's jobs end to end through one SdkJobSupport session, which is opened
 * before all tests and closed after them. Each test builds plm:object XML with object, sends it
 * through call along with a string of header parameters, and checks the response's status, its
 * header parameters or the attributes of the returned objects. The helpers events, values and tree
 * flatten a response into one string, so a single assertion can check status events, one attribute
 * across all objects, or a nested relation tree. Some tests set JVM system properties for
 * encryption keys and the file-server folder, and clear them at their end.
 */
package com.jalvono.plmapi.connector.sdk;

import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.attr;
import static com.jalvono.plmapi.connector.sdk.SdkJobSupport.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.admin.license.BF;
import com.jalvono.api.IRow;
import com.jalvono.api.UserConstants;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.api.impl.PlmStatusEventImpl;
import com.jalvono.plmapi.api.impl.PlmStatusImpl;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.sdk.service.XmlValidationService;
import com.jalvono.plmapi.mapping.MappingFactory;
import com.jalvono.plmapi.util.BlowFishEncrypter;
import com.jalvono.share.xml.XmlDocument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SDK connector's file-folder, manufacturer, program, query, user-data and validation jobs, run the way
 * SdkConnectorExample runs them, as user jdoe on objects of their own (FF00090, FF00091, PGM00090, Orbit).
 */
class SdkConnectorOtherJobTest {

    /**
     * Created once in connect and shared by every test, so all calls run in the same login
     * session.
     */
    private static SdkJobSupport sJobs;
    /**
     * Connector of that same session, used directly for getFile, which is not a job operation.
     */
    private static PlmConnector sConnector;

    @BeforeAll
    static void connect() throws Exception {
        // Logs in as the test user under a fixed session id, so objects and preferences changed by
        // one test stay visible to later calls in the class.
        sJobs = new SdkJobSupport("other-jobs-session", "jdoe", "jdoe123");
        sConnector = sJobs.getConnector();
    }

    @AfterAll
    static void disconnect() throws Exception {
        // Ends the shared session once all tests have run.
        sJobs.disconnect();
    }

    /**
     * The parameters string is header XML built with param, with several parameters simply
     * concatenated; data is object XML or empty for jobs that take no object.
     */
    private static PlmResponse call(String operation, String parameters, String data) throws Exception {
        return sJobs.call(operation, parameters, data);
    }

    /**
     * Reads attributes as name/value pairs and expects an even count, since attributes[i + 1] is
     * read for every name; object("part", "number", "P00002") gives an opening tag for entity
     * part, attr("number", "P00002"), then the closing tag.
     */
    private static String object(String entity, String... attributes) {
        StringBuffer result = new StringBuffer("<plm:object entity=\"").append(entity).append("\">");
        for (int i = 0; i < attributes.length; i += 2) {
            result.append(attr(attributes[i], attributes[i + 1]));
        }
        return result.append("</plm:object>").toString();
    }

    private static PlmObject first(PlmResponse response) {
        // Asserts success before taking the object, so a failed job reports its status events
        // instead of failing later on a missing object; the supplier builds that text only on
        // failure.
        assertTrue(response.getStatus().isSuccess(), () -> events(response));
        return SdkJobSupport.first(response);
    }

    /** kind and message of each status event */
    private static String events(PlmResponse response) {
        StringBuffer result = new StringBuffer();
        // The events list is only reachable through the impl classes, hence the casts on both the
        // status and each element.
        for (Iterator it = ((PlmStatusImpl) response.getStatus()).getEvents().iterator(); it.hasNext();) {
            PlmStatusEventImpl event = (PlmStatusEventImpl) it.next();
            result.append(event.getKind()).append(':').append(event.getMessage()).append('\n');
        }
        return result.toString();
    }

    /** attribute of each object of the response, joined by ' ' */
    private static String values(PlmResponse response, String attribute) throws Exception {
        StringBuffer result = new StringBuffer();
        for (Iterator it = response.getData().getObjects().iterator(); it.hasNext();) {
            // A missing attribute is appended as the text null; the trim below removes only the
            // trailing separator, and an empty response gives "".
            result.append(((PlmObject) it.next()).getAttributeValue(attribute)).append(' ');
        }
        return result.toString().trim();
    }

    /** entity:attribute of each relation of the object and, indented, of its child's relations */
    private static String tree(PlmObject object, String attribute) throws Exception {
        // Recurses through the children, so a home folder holding folder Searches with saved query
        // Hinges gives "(folder:Searches(savedquery:Hinges))"; the attribute of the top object
        // itself is not included.
        StringBuffer result = new StringBuffer();
        for (Iterator it = object.getRelations().iterator(); it.hasNext();) {
            PlmRelation relation = (PlmRelation) it.next();
            PlmObject child = relation.getChild();
            result.append('(').append(child.getEntity().getName()).append(':').append(child.getAttributeValue(attribute))
                .append(tree(child, attribute)).append(')');
        }
        return result.toString();
    }

    @Test
    void fileFolderSignOffCommentSendAndAssignment() throws Exception {
        String folder = object("filefolder", "number", "FF00091");
        // The key property must be set before approve and reject so that the password parameter is
        // decrypted with it; it is cleared right after the two calls.
        System.setProperty(BlowFishEncrypter.KEY_PROPERTY, "plmapi-key");
        // "PfJ2/Mbp2y8=" is jdoe123, "D6298+YfHLc=" is wrong, both encrypted with plmapi-key
        assertTrue(call("filefolder.approve", param("users-ids", "1") + param("approve-reject-password", "PfJ2/Mbp2y8="), folder)
            .getStatus().isSuccess());
        PlmResponse rejected = call("filefolder.reject", param("users-ids", "1") + param("approve-reject-password", "D6298+YfHLc="), folder);
        // A wrong password is checked through the event text rather than through isSuccess.
        assertTrue(events(rejected).contains("Wrong password for user jdoe"), events(rejected));
        System.clearProperty(BlowFishEncrypter.KEY_PROPERTY);

        assertTrue(call("filefolder.comment", param("users-ids", "1") + param("comment", "see page 2"), folder).getStatus().isSuccess());
        assertTrue(call("filefolder.sendtousers", param("users-ids", "1"), folder).getStatus().isSuccess());
        // The answer comes back as a header parameter, not as an object.
        assertEquals("true", call("filefolder.isuserassigned", "", folder).getHeader().getParameterValue("user-is-assigned"));
        // Of the four requested ids, only those holding the privilege are returned, here 1,2,3.
        assertEquals("1,2,3", call("filefolder.getuserswithprivilege", param("users-ids", "1,2,3,4"), folder)
            .getHeader().getParameterValue("users-ids"));
    }

    @Test
    void fileFolderReserveUnreserveCheckOutPropertiesAndMetaData() throws Exception {
        String folder = object("filefolder", "number", "FF00091");
        // Each step depends on the one before it: reserving raises the version to 2 and
        // unreserving returns it to 1, and CHECKOUT and CANCELCHECKOUT do the same, so the folder
        // ends where it started.
        assertEquals("2", first(call("filefolder.reserve-files", "", folder)).getAttributeValue("version"));
        assertEquals("1", first(call("filefolder.unreserve-files", "", folder)).getAttributeValue("version"));
        assertEquals("2", first(call("filefolder.updatecheckoutstatus", param("check-out-mode", "CHECKOUT"), folder)).getAttributeValue("version"));
        assertEquals("1", first(call("filefolder.updatecheckoutstatus", param("check-out-mode", "CANCELCHECKOUT"), folder)).getAttributeValue("version"));

        PlmObject properties = first(call("filefolder.getproperties", "", folder));
        assertEquals("Hinge drawing files", properties.getAttributeValue("description"));
        // Privilege flags come back as options, not as attributes.
        assertEquals("true", properties.getOptionValue("internal.has-approval-privilege"));
        assertTrue(call("filefolder.addtorecentlyvisited", "", folder).getStatus().isSuccess());
        // Metadata is checked on the marshalled XML text, since the versions come back as nested
        // entries rather than attributes.
        assertTrue(PlmResponseHelper.marshal(call("filefolder.loadmetadata", "", folder)).toString()
            .contains("<plm:entry name=\"versions\"><plm:entry name=\"1\" value=\"1\"/>"));
    }

    @Test
    void configurationFileFromAFileFolder() throws Exception {
        Properties properties = new Properties();
        // Reads the named file attached to folder FF00090 and parses it as properties.
        properties.load(sConnector.getFile("FF00090", "plm-api-config.properties").getInputStream());
        assertEquals("plm-api-sdk.xml", properties.getProperty("connector.file"));
        // A folder number that does not exist throws PlmException instead of returning a failed
        // status.
        assertThrows(PlmException.class, () -> sConnector.getFile("FF09999", "plm-api-config.properties"));
    }

    @Test
    void manufacturerAndProgramStructures() throws Exception {
        // A manufacturer is looked up by name alone; a manufacturer part needs both the
        // manufacturer name and the part number.
        assertEquals("Hinges", first(call("get-complete-structure", "", object("Manufacturer", "name", "Orbit"))).getAttributeValue("description"));
        assertEquals("Hinge 40 mm", first(call("get-complete-structure", "",
            object("Manufacturer Part", "manufacturer-name", "Orbit", "manufacturer-part-number", "OR-7"))).getAttributeValue("description"));

        PlmObject program = first(call("get-structure", "", object("program", "number", "PGM00090")));
        assertEquals("Hinge program", program.getAttributeValue("name"));
        StringBuffer relations = new StringBuffer();
        for (Iterator it = program.getRelations().iterator(); it.hasNext();) {
            PlmRelation relation = (PlmRelation) it.next();
            String entity = relation.getEntity().getName();
            // Team relations are checked by name and all other relations by number; the expected
            // string, trailing space included, depends on the order in which the relations are
            // returned.
            relations.append(entity).append('=').append(relation.getAttributeValue(entity.contains("team") ? "name" : "number")).append(' ');
        }
        assertEquals("program-team-relation=jdoe program-dependency-relation=PGM00001 program-relationship-relation=P00001 ",
            relations.toString());
        // An empty number gives an error status, not an exception.
        assertTrue(call("get-complete-structure", "", object("program", "number", "")).getStatus().isError());
    }

    @Test
    void queriesSavedQueriesAndQuickSearches() throws Exception {
        // Matches parts whose description contains bolt or whose number is P00002.
        String query = "<plm:query type=\"part\"><plm:expression><plm:expression><plm:criteria name=\"description\" operator=\"contains\""
            + " value=\"bolt\"/></plm:expression><plm:join condition=\"or\"><plm:expression><plm:criteria name=\"number\""
            + " operator=\"==\" value=\"P00002\"/></plm:expression></plm:join></plm:expression></plm:query>";
        // The query element has to sit after plm:data in the request, so it is spliced in after
        // the closing tag, and the request is run through execute instead of call.
        String found = values(sJobs.execute(sJobs.request("query", "", "").replace("</plm:data>", "</plm:data>" + query)), "number");
        assertTrue(found.contains("P00001") && found.contains("P00002"), found);
        // a quote in a value is part of the value, not of the criteria
        assertEquals("P00002", values(sJobs.execute(sJobs.request("query", "", "").replace("</plm:data>", "</plm:data>"
            + query.replace("bolt", "bolt'"))), "number"));

        // The %0 in the criteria is filled from the parameters value, so the query looks for
        // descriptions containing Bracket assembly.
        String saved = object("savedquery", "name", "Bracket parts", "entity", "part", "criteria", "[description] contains %0",
            "parameters", "Bracket assembly");
        assertEquals("P00002", values(call("part.executequery", "", saved), "number"));

        // cad-model searches the documents' class but keeps only CAD models
        String[][] searches = {{"part", "P00002"}, {"document", "D00001"}, {"change", "C00002"}, {"filefolder", "FF00001"}, {"cad-model", ""}};
        for (String[] search : searches) {
            // Each entity runs its own quicksearch operation with the same search text.
            PlmResponse quick = call(search[0] + ".quicksearch", param("search-text", "bracket"), "");
            assertTrue(quick.getStatus().isSuccess(), events(quick));
            // Padding with spaces makes contains match whole numbers only, so " P00002 " cannot
            // match inside a longer number; an empty expected number means D00001 must be absent.
            String numbers = " " + values(quick, "number") + " ";
            assertTrue(search[1].isEmpty() ? !numbers.contains("D00001") : numbers.contains(" " + search[1] + " "), search[0] + ":" + numbers);
        }
        // An empty search text yields exactly one error event and no other events.
        assertEquals("error:Text to search for is null or empty.\n", events(call("part.quicksearch", "", "")));
    }

    @Test
    void homeFolderTreeWithFoldersAndSavedQueries() throws Exception {
        // The id of the home folder serves as the parent for the new folder.
        String home = first(call("userdata.gethomefolder", "", "")).getAttributeValue("id");
        // createfolder returns the new folder, whose id is later used for rename and delete.
        String folder = first(call("userdata.createfolder", param("parent-folder", home) + param("child-folder", "Searches"), ""))
            .getAttributeValue("id");
        assertTrue(call("save-query", param("parent-folder", folder), object("savedquery", "name", "Hinges", "entity", "part",
            "criteria", "[description] contains 'Hinge'")).getStatus().isSuccess());
        // The home folder is fetched again so that its relations include the new folder and query.
        PlmObject tree = first(call("userdata.gethomefolder", "", ""));
        assertTrue(tree(tree, "name").contains("(folder:Searches(savedquery:Hinges))"), tree(tree, "name"));

        // Takes the first child of the first child of the home folder, which is the saved query
        // only while Searches is the home folder's first entry.
        String query = ((PlmRelation) ((PlmRelation) tree.getRelations().iterator().next()).getChild().getRelations().iterator().next())
            .getChild().getAttributeValue("id");
        assertTrue(call("rename-query", param("object-id", query) + param("new-name", "Hinge parts"), "").getStatus().isSuccess());
        assertTrue(call("userdata.rename", param("object-id", folder) + param("new-name", "My searches"), "").getStatus().isSuccess());
        assertTrue(tree(first(call("userdata.gethomefolder", "", "")), "name").contains("(folder:My searches(savedquery:Hinge parts))"));

        // Deleting with the folder's id as child-folder removes the folder together with the saved
        // query inside it.
        assertTrue(call("userdata.deletefoldercontent", param("parent-folder", home) + param("child-folder", folder), "").getStatus().isSuccess());
        assertTrue(!tree(first(call("userdata.gethomefolder", "", "")), "name").contains("My searches"));
        // Without child-folder, the call reports a status event instead of creating anything.
        assertTrue(events(call("userdata.createfolder", param("parent-folder", home), "")).contains("Missing parent id or child name"));
    }

    @Test
    void recentlyVisitedActiveUsersAndPreferences() throws Exception {
        assertTrue(call("part.addtorecentlyvisited", "", object("part", "number", "P00002")).getStatus().isSuccess());
        // Flattened by number, so the part shows up as (part:P00002).
        String visited = tree(first(call("userdata.getrecentlyvisitedfolder", "", "")), "number");
        assertTrue(visited.contains("(part:P00002)"), visited);
        // First names of the active users, in the order the response lists them.
        assertEquals("Ada John Vera", values(call("userdata.getactiveusers", "", ""), "first-name"));

        // The generic update operation on a userdata object and userdata.update both change the
        // preferences; each is checked by running the example init.xml again and reading the
        // returned user.
        assertTrue(call("update", "", object("userdata", "language", "German", "timezone", "Europe/Berlin")).getStatus().isSuccess());
        PlmObject user = first(sJobs.example("init.xml"));
        assertEquals("German Europe/Berlin", user.getAttributeValue("language") + " " + user.getAttributeValue("timezone"));
        assertTrue(call("userdata.update", "", object("userdata", "language", "French", "timezone", "Europe/Paris")).getStatus().isSuccess());
        user = first(sJobs.example("init.xml"));
        assertEquals("French Europe/Paris", user.getAttributeValue("language") + " " + user.getAttributeValue("timezone"));
    }

    @Test
    void validateMapsToAXmlAndSavesItToTheFileServerOrTheTempFolder(@TempDir Path dir) throws Exception {
        // The relation is inserted by replacing the closing tag, so the part holds a
        // part-part-relation whose child object has a description but no number; Scrapped is not
        // in the lifecycle list.
        String hinge = object("part", "number", "P10001", "lifecycle-phase", "Scrapped", "multilist01", "Red;Green")
            .replace("</plm:object>", "<plm:relation entity=\"part-part-relation\"><plm:attribute name=\"child-number\">P10002"
                + "</plm:attribute>" + object("part", "description", "Pin") + "</plm:relation></plm:object>");
        PlmResponse validated = call("validate", "", hinge);
        // Validation reports each problem as an event and ends with a count note, here 2 for the
        // part and its child.
        assertTrue(events(validated).contains("error:'Scrapped' is not a value of list Lifecycle Phases\n")
            && events(validated).contains("error:The number of Parts[") && events(validated).endsWith("note:2 object(s) checked\n"), events(validated));
        // Choosing only change imports leaves the part unhandled, which gives a warning first.
        assertTrue(events(call("validate", param("import-operations", "changes"), object("part", "number", "P10001")))
            .startsWith("warn:Items are not imported by the chosen operations"));

        // jdoe prefers file server fs1; its user's password (agile.properties of the tests) is encrypted with ifs-key
        ((IRow) sJobs.sdk().getCurrentUser().getTable(UserConstants.TABLE_PREFERENCES)
            .iterator().next()).setValue(UserConstants.ATT_PREFERENCES_PREFERRED_FILE_SERVER, "fs1");
        // The file server writes into the temp dir, and the BF key decrypts the file-server user's
        // password.
        System.setProperty("jalvono.webfs.dir", dir.toString());
        System.setProperty(BF.KEY_PROPERTY, "ifs-key");
        PlmResponse saved = call("validate", param("save-axml", "true"), object("part", "number", "P10001"));
        String fileId = saved.getHeader().getParameterValue("axml-file-id");
        assertEquals("PLMAPI_converted.aXML", fileId, events(saved));
        // The first entry of dir must contain exactly one file, the saved aXML.
        assertEquals(1, Files.list(dir).findFirst().get().toFile().list().length);

        // With a different key the password no longer decrypts, so saving falls back to
        // java.io.tmpdir and reports it as a warning followed by a note.
        System.setProperty(BF.KEY_PROPERTY, "other-key");
        String fallback = events(call("validate", param("save-axml", "true"), object("part", "number", "P10001")));
        assertTrue(fallback.startsWith("warn:Error while trying to save the aXML stream to the file server")
            && fallback.contains("note:aXML file saved as 'PLMAPI_converted.aXML' in folder '" + System.getProperty("java.io.tmpdir")), fallback);
        // The delete succeeds only if the fallback really wrote the file there.
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "PLMAPI_converted.aXML").delete());
        System.clearProperty(BF.KEY_PROPERTY);
        System.clearProperty("jalvono.webfs.dir");
    }

    @Test
    void aXmlDocumentMapsToPlmObjectsWithTheirBom() throws Exception {
        // Two parts, where the second part's BOM row names the first part as its item with
        // quantity 2.
        String axml = "<AgileData xmlns=\"urn:jalvono:axml:2007_03\">"
            + "<Parts uniqueId=\"1\"><TitleBlock><Number>P20002</Number><PartType>part</PartType></TitleBlock></Parts>"
            + "<Parts uniqueId=\"2\"><TitleBlock><Number>P20001</Number><PartType>part</PartType><Description>Hinge</Description>"
            + "</TitleBlock><PageTwo><Multilist01><Value>Red</Value><Value>Green</Value></Multilist01></PageTwo>"
            + "<BOM><ItemNumber>P20002</ItemNumber><Qty>2</Qty></BOM></Parts></AgileData>";
        // Maps the aXML to PLM API objects, using an unmarshalled validate request for the header;
        // objects follow document order, so index 1 is P20001.
        PlmResponse response = MappingFactory.getInstance("axml_2007_03", "plmapi_xml_2.0", null).map(
            PlmRequestHelper.unmarshal(new XmlDocument(sJobs.request("validate", "", ""))), new XmlDocument(axml));
        PlmObject hinge = (PlmObject) response.getData().getObjects().get(1);
        assertEquals("P20001 Hinge Red;Green", hinge.getAttributeValue("number") + " " + hinge.getAttributeValue("description") + " "
            + hinge.getAttributeValue("multilist01"));
        PlmRelation bom = (PlmRelation) hinge.getRelations().iterator().next();
        // Qty becomes the relation's quantity attribute and ItemNumber the child's number.
        assertEquals("part-part-relation 2 P20002", bom.getEntity().getName() + " " + bom.getAttributeValue("quantity") + " "
            + bom.getChild().getAttributeValue("number"));
        // a BOM row whose item isn't in the document has no relation, even if an earlier document had that item
        String other = axml.substring(0, axml.indexOf("<Parts uniqueId=\"2\">")).replace("P20002", "P20003")
            + axml.substring(axml.indexOf("<Parts uniqueId=\"2\">"));
        response = MappingFactory.getInstance("axml_2007_03", "plmapi_xml_2.0", null).map(
            PlmRequestHelper.unmarshal(new XmlDocument(sJobs.request("validate", "", ""))), new XmlDocument(other));
        assertTrue(((PlmObject) response.getData().getObjects().get(1)).getRelations().isEmpty());
        // nor has a BOM row without an item number
        response = MappingFactory.getInstance("axml_2007_03", "plmapi_xml_2.0", null).map(PlmRequestHelper.unmarshal(
            new XmlDocument(sJobs.request("validate", "", ""))), new XmlDocument(axml.replace("<ItemNumber>P20002</ItemNumber>", "")));
        assertTrue(((PlmObject) response.getData().getObjects().get(1)).getRelations().isEmpty());
        // A format pair without a mapping gives null rather than an exception.
        assertNull(MappingFactory.getInstance("axml_2007_03", "csv", null));
    }

    @Test
    void requestValidatedAgainstASchema(@TempDir Path dir) throws Exception {
        // The schema requires a header with an operation attribute, followed by a data element,
        // inside the request.
        Path xsd = dir.resolve("plm.xsd");
        Files.write(xsd, ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:jalvono:plmapi:2.0\""
            + " elementFormDefault=\"qualified\"><xs:element name=\"request\"><xs:complexType><xs:sequence>"
            + "<xs:element name=\"header\"><xs:complexType><xs:sequence><xs:any processContents=\"skip\" minOccurs=\"0\""
            + " maxOccurs=\"unbounded\"/></xs:sequence><xs:attribute name=\"operation\" use=\"required\"/>"
            + "<xs:anyAttribute processContents=\"skip\"/></xs:complexType></xs:element>"
            + "<xs:element name=\"data\"/></xs:sequence><xs:anyAttribute processContents=\"skip\"/></xs:complexType></xs:element>"
            + "</xs:schema>").getBytes("UTF-8"));
        XmlValidationService service = new XmlValidationService();
        PlmRequest valid = PlmRequestHelper.unmarshal(new XmlDocument(sJobs.request("query", "", "")));
        // A request that passes is still reported as a single error-kind event with the text
        // Request is valid.
        assertEquals("error:Request is valid.\n", events(service.validate(valid, xsd.toUri().toURL())));
        // Removing the operation attribute breaks its use="required", and the message names the
        // attribute.
        PlmRequest invalid = PlmRequestHelper.unmarshal(new XmlDocument(sJobs.request("query", "", "").replace(" operation=\"query\"", "")));
        assertTrue(events(service.validate(invalid, xsd.toUri().toURL())).contains("operation"));
    }
}
