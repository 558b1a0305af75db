/*
 * Round-trips PLM XML through the request and response helpers. A fixed document is parsed into
 * the object model, the parsed fields are checked, and the model is marshalled back and compared
 * with the parsed document's string form. The request covers single- and multi-valued header
 * parameters, an object with attributes, an option, a nested relation with an ignored child, and a
 * query whose expression joins a second criteria. The response covers status events, an event on
 * an object and nested metadata entries. Because the comparison is on text, the element and
 * attribute order in the constants has to match what marshalling writes.
 */
package com.jalvono.plmapi.api.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.PlmExpressionCriteria;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmQuery;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.share.xml.XmlDocument;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlmXmlTest {

    /**
     * Template for the root start tag, with %s as the root element name; the tag is left open so
     * each constant can append more attributes and its own closing bracket.
     */
    private static final String NS = "<plm:%s xmlns:plm=\"urn:jalvono:plmapi:2.0\" format=\"plmapi_xml_2.0\"";

    /**
     * The child object p-2 carries ignore="true" and a nil number, and the query joins a like
     * criteria on number through an or join to a criteria wrapped in two expression levels.
     */
    private static final String REQUEST = String.format(NS, "request") + " id=\"r-1\">"
        + "<plm:header operation=\"part.create\" session-id=\"s-1\">"
        + "<plm:parameter name=\"delete-rows\">true</plm:parameter>"
        + "<plm:parameter name=\"users-ids\"><plm:value>u1</plm:value><plm:value>u2</plm:value></plm:parameter>"
        + "</plm:header><plm:data><plm:object entity=\"part\" id=\"p-1\" key=\"k1\">"
        + "<plm:attribute name=\"number\">P-100</plm:attribute>"
        + "<plm:attribute name=\"quantity\" unit=\"mm\" dirty=\"false\">5</plm:attribute>"
        + "<plm:option name=\"subclass\">Part</plm:option>"
        + "<plm:relation entity=\"part-part-relation\" id=\"rel-1\" key-parent=\"k1\" key-child=\"k2\">"
        + "<plm:attribute name=\"find-number\">10</plm:attribute>"
        + "<plm:object entity=\"part\" id=\"p-2\" ignore=\"true\" key=\"k2\">"
        + "<plm:attribute name=\"number\" nil=\"true\"/></plm:object></plm:relation></plm:object></plm:data>"
        + "<plm:query type=\"part\" case-sensitive=\"true\"><plm:expression>"
        + "<plm:criteria name=\"number\" operator=\"like\" value=\"P-*\"/><plm:join condition=\"or\">"
        + "<plm:expression><plm:expression><plm:criteria name=\"description\" operator=\"equal to\" value=\"bolt\"/>"
        + "</plm:expression></plm:expression></plm:join></plm:expression></plm:query></plm:request>";

    /**
     * The same error event appears on the object and in the status, and the status type E is given
     * explicitly next to one warn event.
     */
    private static final String RESPONSE = String.format(NS, "response") + ">"
        + "<plm:header operation=\"part.load-meta-data\"><plm:parameter name=\"job-id\">7</plm:parameter></plm:header>"
        + "<plm:data><plm:object entity=\"part\" id=\"p-1\" key=\"k1\"><plm:attribute name=\"number\">P-100</plm:attribute>"
        + "<plm:event kind=\"error\" context=\"load\" type=\"PlmException\" line=\"3\">not found</plm:event>"
        + "</plm:object></plm:data><plm:status type=\"E\" end-time=\"2026-12-10 21:00:00.000 UTC\">"
        + "<plm:event kind=\"warn\">check</plm:event>"
        + "<plm:event kind=\"error\" context=\"load\" type=\"PlmException\" line=\"3\">not found</plm:event>"
        + "</plm:status><plm:metadata><plm:entry name=\"root\"><plm:entry name=\"lists\">"
        + "<plm:entry name=\"A\" value=\"1\"/></plm:entry></plm:entry></plm:metadata></plm:response>";

    @Test
    void requestUnmarshalsAndMarshalsBackToTheSameXml() throws Exception {
        XmlDocument document = new XmlDocument(REQUEST);
        PlmRequest request = PlmRequestHelper.unmarshal(document);

        assertEquals("part.create", request.getHeader().getOperationName());
        assertEquals("s-1", request.getHeader().getSessionId());
        // The request id comes from the root element, the session id and operation from the header
        // element.
        assertEquals("r-1", request.getRequestId());
        assertEquals("true", request.getHeader().getParameterValue("delete-rows"));
        assertArrayEquals(new String[] {"u1", "u2"}, request.getHeader().getParameterValues("users-ids"));
        // A multi-valued parameter read as a single value comes back comma-joined: u1 and u2 give
        // "u1,u2".
        assertEquals("u1,u2", request.getHeader().getParameterValue("users-ids"));

        PlmObject part = (PlmObject) request.getData().getObjects().get(0);
        assertEquals("p-1", part.getId());
        assertEquals("P-100", part.getAttributeValue("number"));
        // An attribute without a dirty flag parses as dirty; only quantity says dirty="false".
        assertTrue(part.getAttribute("number").isDirty());
        assertFalse(part.getAttribute("quantity").isDirty());
        assertEquals("mm", part.getAttribute("quantity").getUnit());
        assertEquals("Part", part.getOptionValue("subclass"));
        PlmRelation relation = (PlmRelation) part.getRelations().iterator().next();
        // Unmarshalling links the relation back to the very object that contains it, not to a
        // copy.
        assertSame(part, relation.getParent());
        assertEquals("10", relation.getAttributeValue("find-number"));
        assertEquals("k2", relation.getKeyChild());
        assertTrue(relation.getChild().isIgnore());
        // nil="true" reads as a null value rather than an empty string.
        assertNull(relation.getChild().getAttributeValue("number"));

        PlmExpressionCriteria expression = ((PlmQuery) request.getQueries().iterator().next()).getExpression();
        assertEquals("like", expression.getAttributeCriteria().getOperator());
        assertEquals("or", expression.getJoinCondition());
        // The join holds an expression whose own expression holds the criteria, so the criteria
        // with value "bolt" sits one getExpressionCriteria below the join.
        assertEquals("bolt", expression.getJoinExpressionCriteria().getExpressionCriteria()
            .getAttributeCriteria().getValue());

        // Compared against the parsed document's string rather than the raw constant.
        assertEquals(document.toString(), PlmRequestHelper.marshal(request).toString());
    }

    @Test
    void responseWithStatusesAndMetaDataUnmarshalsAndMarshalsBack() throws Exception {
        XmlDocument document = new XmlDocument(RESPONSE);
        PlmResponse response = PlmResponseHelper.unmarshal(document);

        assertEquals("E", response.getStatus().getType());
        assertTrue(response.getStatus().isError());
        assertFalse(response.getStatus().hasFatals());
        // The end time keeps the same text form from the attribute through formatDateTime.
        assertEquals("2026-12-10 21:00:00.000 UTC", response.getStatus().getEndTimeStamp().formatDateTime());
        List<?> events = ((PlmStatusImpl) response.getStatus()).getEvents();
        // Index 1 is the error event, after the warn event, so status events keep document order.
        assertEquals("not found", ((PlmStatusEventImpl) events.get(1)).getMessage());
        PlmChildImpl part = (PlmChildImpl) response.getData().getObjects().get(0);
        // The object's own event list keeps the type attribute as written, the short name
        // PlmException.
        assertEquals("PlmException", ((PlmStatusEventImpl) part.getStatusEvents().get(0)).getType());
        PlmMetaDataEntryImpl root = (PlmMetaDataEntryImpl) ((PlmInternalResponse) response).getMetaData();
        // The root's first child is lists, whose first child is A, carrying value 1.
        assertEquals("1", ((PlmMetaDataEntryImpl) ((PlmMetaDataEntryImpl) root.getChildren().get(0))
            .getChildren().get(0)).getValue());

        assertEquals(document.toString(), PlmResponseHelper.marshal(response).toString());
    }
}
