/*
 * Drives PlmApiConnectorUtil.execute end to end, with a proxy connector that answers in place of a
 * real one. Each call passes a two-entry vector: the request XML, and an array of compression
 * settings. In the result, the first entry holds the response XML and the second the settings. The
 * test reads the settings' seventh entry as whether the response went out compressed. Requests are
 * built and marshalled here, sometimes compressed first, and responses are decompressed when
 * needed and unmarshalled to count the echoed objects.
 */
package com.jalvono.plmapi.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.CompressionHelper;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.share.xml.XmlDocument;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PlmApiConnectorUtilTest {

    /** A connector answering with the request's objects; a request without operation makes it fail. */
    private static final PlmConnector ECHO = (PlmConnector) Proxy.newProxyInstance(
        PlmConnector.class.getClassLoader(), new Class[] {PlmConnector.class}, (proxy, method, args) -> {
            // Every connector method lands in this handler, which takes args[0] as the request.
            // createResponse with true is expected to copy the request's objects, as the object
            // counts below check.
            PlmRequest request = (PlmRequest) args[0];
            if (null == request.getHeader().getOperationName()) {
                throw new PlmException("no operation");
            }
            return PlmImplHelper.createResponse(request, true);
        });

    private static Vector<String[]> call(String request, String[] compression) throws Exception {
        Vector<String[]> input = new Vector<String[]>();
        input.add(new String[] {request});
        input.add(compression);
        // The first argument is null and "plm-request" names the kind of input.
        return PlmApiConnectorUtil.execute(null, "plm-request", input, ECHO);
    }

    /**
     * Builds a part.load request with parts numbered P-0 up to P-(objects-1), so request(40) ends
     * with P-39.
     */
    private static String request(int objects) throws Exception {
        PlmRequest request = PlmFactory.createRequest();
        request.getHeader().setOperationName("part.load");
        for (int i = 0; i < objects; i++) {
            PlmObject part = PlmFactory.createObject("part");
            part.setAttributeValue("number", "P-" + i);
            request.getData().addObject(part);
        }
        return PlmRequestHelper.marshal(request).toString();
    }

    @Test
    void responsesOverTheThresholdGoOutCompressedAndComeBackTheSame() throws Exception {
        // The request itself goes in gzip-compressed and Base64-encoded at level 9, and with these
        // settings the 40-object answer comes back compressed the same way.
        String[] compression = {"true", "UTF-8", "gzip", "best-compression", "0", "1", "true"};
        String compressedRequest = CompressionHelper.getCompressedBase64EncodedStr(request(40), "UTF-8", "gzip",
            9, 0);
        Vector<String[]> result = call(compressedRequest, compression);

        assertEquals("true", result.get(1)[6]);
        String xml = CompressionHelper.getUnCompressedStrFromBase64EncodedStr(result.get(0)[0], "UTF-8", "gzip");
        PlmResponse response = PlmResponseHelper.unmarshal(new XmlDocument(xml));
        assertEquals(40, response.getData().getObjects().size());
        assertEquals("P-39", ((PlmObject) response.getData().getObjects().get(39)).getAttributeValue("number"));

        // A single-object answer with a null fourth entry stays plain XML, and the flag reads
        // false.
        compression = new String[] {"true", "UTF-8", "gzip", null, "0", "1", "false"};
        result = call(request(1), compression);
        assertEquals("false", result.get(1)[6]);
        assertTrue(PlmResponseHelper.unmarshal(new XmlDocument(result.get(0)[0])).getStatus().isSuccess());

        // without the flag entry an answer over the threshold goes out as plain text
        result = call(request(40), new String[] {"true", "UTF-8", "gzip", "5", "0", "1"});
        assertEquals(40, PlmResponseHelper.unmarshal(new XmlDocument(result.get(0)[0])).getData().getObjects().size());
    }

    @ParameterizedTest
    @ValueSource(strings = {"zip", "deflate", "rar"})
    void otherCompressionTypesOrPlainTextWhenTheTypeIsUnknown(String type) throws Exception {
        // The seventh entry starts as false and is read back from this same array, so execute has
        // to write the outcome into it. For zip and deflate it turns true and the XML must be
        // decompressed. For rar it stays false and the XML is plain.
        String[] compression = {"true", "UTF-8", type, "5", "0", "1", "false"};
        Vector<String[]> result = call(request(40), compression);
        String xml = result.get(0)[0];
        if ("rar".equals(type)) {
            assertEquals("false", compression[6]);
        } else {
            assertEquals("true", compression[6]);
            xml = CompressionHelper.getUnCompressedStrFromBase64EncodedStr(xml, "UTF-8", type);
        }
        assertEquals(40, PlmResponseHelper.unmarshal(new XmlDocument(xml)).getData().getObjects().size());
    }

    @Test
    void aMalformedRequestGetsAnErrorResponse() throws Exception {
        // A bare request element with no header and a one-entry settings array must still produce
        // response XML rather than an exception, and that response's status carries fatals.
        Vector<String[]> result = call("<plm:request xmlns:plm=\"urn:jalvono:plmapi:2.0\"/>",
            new String[] {"false"});
        PlmResponse response = PlmResponseHelper.unmarshal(new XmlDocument(result.get(0)[0]));
        assertTrue(response.getStatus().hasFatals());
    }
}
