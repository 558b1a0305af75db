/*
 * Runs the XML wrapper classes against small inline documents. XmlDocument is built from a string
 * or a URL and is queried by path. It is also written to a file and compared with its read-back
 * copy. Validation is done against an XSD given either directly or through the document's own
 * schema location. Other tests cover an XSLT transform, the library version report on standard
 * error, and a switch that the transformer reads from a system property when its class is
 * initialized.
 */
package com.jalvono.share.xml;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dom4j.io.DocumentSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlJobTest {

    /**
     * Two items with quantities 2 and 5 under a root with id 7, so path queries have a known count
     * and known values.
     */
    private static final String ORDER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<order id=\"7\"><item qty=\"2\">bolt</item><item qty=\"5\">nut</item></order>";

    /**
     * qty must be a required int, and order may hold only item elements, so a text quantity or any
     * other child breaks the schema.
     */
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"item\" maxOccurs=\"unbounded\"><xs:complexType><xs:simpleContent>"
        + "<xs:extension base=\"xs:string\"><xs:attribute name=\"qty\" type=\"xs:int\" use=\"required\"/>"
        + "</xs:extension></xs:simpleContent></xs:complexType></xs:element>"
        + "</xs:sequence><xs:attribute name=\"id\" type=\"xs:int\"/></xs:complexType></xs:element></xs:schema>";

    /**
     * Each item becomes a part whose name attribute is the item's text, in document order.
     */
    private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/order\"><parts><xsl:for-each select=\"item\">"
        + "<part name=\"{.}\"/></xsl:for-each></parts></xsl:template></xsl:stylesheet>";

    @Test
    void versionCheckPrintsTheMismatches() {
        // System.err is global, so it is saved here and put back in finally.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            XmlHelper.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        String out = buf.toString();
        // On the classpath the test runs with, main reports a missing xalan and a mismatched dom4j
        // version as text rather than throwing.
        assertTrue(out.contains("No xalan library found"), out);
        assertTrue(out.contains("Wrong version of dom4j library [required: 1.4, found: 1.6.1]!"), out);
    }

    @Test
    void parsesSelectsWritesAndReadsBackFromAFile(@TempDir Path dir) throws Exception {
        XmlDocument doc = new XmlDocument(ORDER);
        assertEquals(2, doc.getCount("/order/item"));
        // The attribute predicate picks the second item, whose quantity is 5.
        assertEquals("nut", doc.getElementText("/order/item[@qty='5']"));
        assertEquals("7", doc.getRootElement().getAttributeValue("id"));

        Path file = dir.resolve("order.xml");
        doc.toFile(file.toString());
        XmlDocument read = new XmlDocument(file.toUri().toURL());
        assertEquals("bolt", read.getElementText("/order/item[1]"));
        // Equal serializations show that writing to the file and parsing the URL lose nothing.
        assertEquals(doc.toString(), read.toString());
        // equal elements hash alike; an element with fewer attributes and children is equal in neither direction
        assertEquals(doc.getRootElement(), read.getRootElement());
        assertEquals(doc.getRootElement().hashCode(), read.getRootElement().hashCode());
        XmlElement bare = new XmlDocument("<order/>").getRootElement();
        assertFalse(bare.equals(doc.getRootElement()));
        assertFalse(doc.getRootElement().equals(bare));
        // an attribute has its path and detaches from its element; an instruction and its copy hash alike
        XmlAttribute id = doc.getRootElement().getAttribute("id");
        assertEquals("/order/@id", id.getPath());
        id.detach();
        // Once detached, the attribute is gone from its element, so the lookup yields null.
        assertEquals(null, doc.getRootElement().getAttributeValue("id"));
        XmlProcessingInstruction pi = new XmlProcessingInstruction("xml-stylesheet", "href=\"parts.xsl\"");
        assertEquals(pi.hashCode(), pi.copy().hashCode());
    }

    @Test
    void validatesAgainstAnXsdAndRejectsAnInvalidDocument(@TempDir Path dir) throws Exception {
        Path xsd = Files.writeString(dir.resolve("order.xsd"), XSD);
        String schema = xsd.toUri().toString();
        assertDoesNotThrow(() -> new XmlDocument(ORDER).validate(schema));
        // This document fails twice, because "many" is not an int and box is not allowed.
        XmlDocument bad = new XmlDocument("<order><item qty=\"many\">bolt</item><box/></order>");
        XmlValidationException e = assertThrows(XmlValidationException.class, () -> bad.validate(schema));
        assertTrue(e.getMessage().contains("many"), e.getMessage());
    }

    @Test
    void validatesAgainstTheSchemaTheDocumentNamesOnAFreshThread(@TempDir Path dir) throws Exception {
        // The schema location inside the document is what lets XmlHelper.validate work without a
        // schema argument.
        String names = "<order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\""
            + Files.writeString(dir.resolve("order.xsd"), XSD).toUri() + "\">";
        // The lambda cannot assign a local variable, so a one-slot array carries the failure out
        // of the thread.
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                XmlHelper.validate(new XmlDocument(names + "<item qty=\"many\">bolt</item></order>"));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        // join lets the thread finish first, and makes its write to thrown visible before the
        // check below.
        thread.join();
        // The valid document must pass on the main thread after the invalid one was rejected on
        // the other thread.
        assertDoesNotThrow(() -> XmlHelper.validate(new XmlDocument(names + "<item qty=\"2\">bolt</item></order>")));
        assertTrue(thrown[0] instanceof XmlValidationException, String.valueOf(thrown[0]));
    }

    @Test
    void transformsWithXslt(@TempDir Path dir) throws Exception {
        URL xsl = Files.writeString(dir.resolve("parts.xsl"), XSL).toUri().toURL();
        XmlDocument parts = XmlHelper.transform(new XmlDocument(ORDER), xsl);
        assertEquals("parts", parts.getRootElement().getName());
        assertEquals(2, parts.getCount("/parts/part"));
        // Because for-each keeps document order, the second part comes from the nut item.
        assertEquals("nut", parts.getElement("/parts/part[2]").getAttributeValue("name"));
    }

    @Test
    void transformerReadsItsIllegalByteSettingFromThePackagesSystemProperty() throws Exception {
        // The property must be set before the class is initialized, since that is when it is read.
        System.setProperty("com.jalvono.share.xml.removeIllegalBytes", "true");
        // a class loader of its own, so that the class is initialized here
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {XmlTransformer.class.getProtectionDomain().getCodeSource().getLocation(),
                DocumentSource.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
            // With a null parent, the loader defines its own XmlTransformer, so its static setup
            // runs now and sees the property; invoke(null) calls the static getter.
            assertEquals(true, fresh.loadClass(XmlTransformer.class.getName()).getMethod("doRemoveIllegalBytes").invoke(null));
        } finally {
            // The property is cleared so that it cannot reach later tests.
            System.clearProperty("com.jalvono.share.xml.removeIllegalBytes");
        }
    }
}
