package com.jalvono.share.xml;

import com.jalvono.share.io.JarHelper;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.VersionNumber;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;

import org.dom4j.Attribute;
import org.dom4j.Comment;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.ProcessingInstruction;
import org.dom4j.QName;
import org.dom4j.Text;
import org.dom4j.XPath;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXValidator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper methods for XML.
 * 
 */
public final class XmlHelper {

    private final static transient Logger LOGGER = Trace.getLogger(XmlHelper.class);

    /**
     * Map containing the default namespace prefixes.
     */
    @SuppressWarnings("unchecked")
    private static Map<String,String> sDefaultNamespaceQueryMap = new HashMap<String,String>();

    /**
     * Creates a new XmlHelper object.
     */
    private XmlHelper() {
    }

    /**
     * Registers the specified namespace prefix and URI for XPath queries.
     * @param prefix      namespace prefix
     * @param uri         namespace URI
     */
    @SuppressWarnings("unchecked")
    public static void registerDefaultNamespacePrefix(final String prefix, final String uri) {
        // An existing prefix is overwritten. The map is never cleared here, so registrations last
        // for the life of the class.
        sDefaultNamespaceQueryMap.put(prefix, uri);
    }

    /**
     * Evaluates the specified XPath query on the given context and returns
     * the result of that query.
     * @param context         context on which to perform query on
     * @param xPathQuery      query to perform
     * @return result of the evaluation
     */
    public static Object evaluate(final Object context, final String xPathQuery) {
        // A new XPath is created on every call, with no registered namespace prefixes. Queries
        // that use prefixes only resolve if the context itself can resolve them.
        XPath xpath = DocumentFactory.getInstance().createXPath(xPathQuery);
        return xpath.evaluate(context);
    }

    /**
     * Only documents, elements, attributes and namespaces are wrapped. Any other node type, or
     * null, gives null.
     */
    public static XmlNode createFromNode(final Node node) {
        if (node instanceof Document) {
            return createDocumentFromNode(node);
        } else if (node instanceof Element) {
            return createElementFromNode(node);
        } else if (node instanceof Attribute) {
            return createAttributeFromNode(node);
        } else if (node instanceof Namespace) {
            return createNamespaceFromNode(node);
        }
        return null;
    }

    public static XmlElement createElementFromNode(final Node node) {
        if (node instanceof Element) {
            return new XmlElement((Element) node);
        }
        return null;
    }

    public static XmlAttribute createAttributeFromNode(final Node node) {
        if (node instanceof Attribute) {
            return new XmlAttribute((Attribute) node);
        }
        return null;
    }

    public static XmlNamespace createNamespaceFromNode(final Node node) {
        if (node instanceof Namespace) {
            return new XmlNamespace((Namespace) node);
        }
        // For an element, the wrapper holds the element's own namespace. The XmlNamespace
        // constructor rejects a null namespace with an IllegalArgumentException.
        if (node instanceof Element) {
            final Element element = (Element) node;
            Namespace namespace = element.getNamespace();
            return new XmlNamespace(namespace);
        }
        return null;
    }

    public static XmlDocument createDocumentFromNode(final Node node) {
        if (node instanceof Document) {
            return new XmlDocument((Document) node);
        }
        return null;
    }

    /**
     * Transforms the given document with the specified XSL file.
     * @param doc         document to transform
     * @param xsl         XSL file
     * @return transformed document
     */
    public static XmlDocument transform(final XmlDocument doc, final URL xsl) throws XmlTransformationException {
        XmlDocument result = null;
        // build exception
        boolean isError = false;
        String reason = null;
        Throwable t = null;
        // Both failure paths are rethrown as one XmlTransformationException with the cause kept. A
        // NullPointerException from the transformer is reported as invalid XML.
        try {
            XmlTransformer transformer = new XmlTransformer(xsl);
            result = transformer.transform2Doc(doc);
        } catch (final XmlTransformationException e) {
            reason = "Parsing error in XML";
            t = e;
            isError = true;
        } catch (final NullPointerException e) {
            reason = "Invalid XML";
            t = e;
            isError = true;
        }
        if (isError) {
            throw new XmlTransformationException(reason, t);
        }
        return result;
    }

    /**
     * Reformats the specified text to indented XML text.
     * @param xml         XML text
     * @return reformatted text
     */
    public static String reformatIndented(final String xml) {
        return reformat(xml, "  ");
    }

    /**
     * Reformats the specified text to XML text with no further formatting (i.e. a single line)<br/>.
     * <b>Note:</b>
     * If the given text cannot be parsed by a temporary/internal XML document,
     * it will be returned as-is.
     * @param xml         XML text
     * @return reformatted text
     */
    public static String reformatPlain(final String xml) {
        return reformat(xml, "");
    }

    /**
     * Reformats the given XML text with the specified indentation.<br/>
     * An empty indent performs no/plain reformat of the given text only.<br/>
     * <b>Note:</b>
     * If the given text cannot be parsed by a temporary/internal XML document,
     * it will be returned as-is.
     * @param xml         XML text
     * @param indent      indentation value
     * @return reformatted text
     */
    private static String reformat(final String xml, final String indent) {
        XmlDocument doc = null;
        try {
            doc = new XmlDocument(xml);
        } catch (final XmlException e) {
            // Parse failures are logged and swallowed, so callers cannot tell reformatted text
            // from the original input.
            LOGGER.warn("Text could not be reformatted: " + xml, e);
            return xml;
        }
        return doc.toString(indent);
    }

    /**
     * Removes the XML prolog from the given text.
     * @param xml         XML to remove prolog from
     * @return XML without prolog
     */
    public static String removeProlog(final String xml) throws IllegalArgumentException {
        if (null == xml) {
            return null;
        }
        // The prolog is searched for anywhere in the text, not just at the start. Text before it
        // is kept, and whitespace after it is trimmed. For example, "  <?xml
        // version=\"1.0\"?>\n<a/>" gives pos 2 and head "  ", so the result is "  <a/>".
        int pos = xml.indexOf("<?xml");
        if (0 <= pos) {
            final boolean addHead = 0 != pos;
            final String head = addHead ? xml.substring(0, pos) : null;
            // Search for the closing "?>" after the prolog start. An opening "<?xml" without a
            // closing "?>" is rejected rather than returned unchanged.
            pos = xml.indexOf("?>", pos + 1);
            if (0 > pos) {
                throw new IllegalArgumentException("Invalid prolog");
            }
            String result = xml.substring(pos + 2);
            if (null != result) {
                result = StringHelper.trimLeft(result);
            }
            if (addHead) {
                result = head + result;
            }
            return result;
        }
        return xml;
    }

    /**
     * Removes the XML prolog from the given text.<br/>
     * The text is additionally re-formatted with the given indentation.
     * @param xml         XML to remove prolog from
     * @param indent      indentation used for re-formatting
     * @return XML without prolog
     */
    public static String removeProlog(final String xml, final String indent) {
        // The text is reformatted first. Text that cannot be parsed is returned as-is by reformat,
        // and the prolog is then stripped by string search only.
        final String result = XmlHelper.reformat(xml, indent);
        return removeProlog(result);
    }

    /**
     * Removes the prolog from the given XML document.
     * @param doc         doc to remove prolog from
     * @return XML text without prolog
     */
    public static String removeProlog(final XmlDocument doc) throws IllegalArgumentException {
        return removeProlog(doc, null);
    }

    /**
     * Removes the prolog from the given XML document.<br/>
     * The text is additionally formatted with the given indentation.
     * @param doc         doc to remove prolog from
     * @param indent      indentation used for formatting
     * @return XML text
     */
    public static String removeProlog(final XmlDocument doc, final String indent) throws IllegalArgumentException {
        if (null == doc) {
            return null;
        }
        final String xml = doc.toString(indent);
        return removeProlog(xml);
    }

    /**
     * Reports whether the given text starts with an XML prolog.
     * @param xml         XML to check
     * @return <code>true</code> if the given text starts with a prolog
     */
    public static boolean hasProlog(final String xml) {
        if (null == xml) {
            return false;
        }
        // Matches only at index 0, so leading whitespace gives false even though removeProlog
        // would still find and strip that prolog.
        return 0 == xml.indexOf("<?xml");
    }

    /**
     * Creates a string containing all attributes of
     * the given attribute list with space as separator.
     * @param attribs     attributes to export
     * @return string containing attributes and their values
     */
    public static String getAttributesAsString(final List attribs) {
        final StringBuffer result = new StringBuffer();
        // Every list entry must be an XmlAttribute, or a ClassCastException is thrown. An empty
        // list gives an empty string.
        for (final Iterator it = attribs.iterator(); it.hasNext();) {
            final XmlAttribute attrib = (XmlAttribute) it.next();
            StringHelper.append(result, " ", attrib.getName() + "=\"" + attrib.getText() + "\"");
        }
        return result.toString();
    }

    /**
     * Creates a string containing all attributes of
     * the given attribute list and the specified separator.
     * @param attribs     attributes to export
     * @param sep         separator to use between the attributes
     * @return string containing attributes and their values
     */
    public static String getAttributesAsString(final List attribs, final String sep) {
        final StringBuffer result = new StringBuffer();
        for (final Iterator it = attribs.iterator(); it.hasNext();) {
            final XmlAttribute attrib = (XmlAttribute) it.next();
            StringHelper.append(result, sep, attrib.getName() + "=\"" + attrib.getText() + "\"");
        }
        return result.toString();
    }

    /**
     * Returns an <code>XmlDocument</code> from the given DOM4J document.<br/>
     * This is mainly useful for interfacing with legacy software.
     * @param dom4jDoc DOM4J document
     * @return XmlDocument containing DOM4J document.
     */
    public static XmlDocument fromDom4j(final Document dom4jDoc) {
        return new XmlDocument(dom4jDoc);
    }

    /**
     * Returns a DOM4J document of the given XML document.<br/>
     * This is mainly useful for interfacing with legacy software.
     * @param doc         XmlDocument
     * @return DOM4J document
     */
    public static Document toDom4j(final XmlDocument doc) {
        return doc.getPeer();
    }

    /**
     * Returns an <code>XmlDocument</code> from the given W3C document.
     * @param w3cDoc         W3C document
     * @return XmlDocument read from the W3C document
     */
    public static XmlDocument fromW3c(final org.w3c.dom.Document w3cDoc) {
        final DOMReader reader = new DOMReader();
        final Document dom4jDoc = reader.read(w3cDoc);
        return new XmlDocument(dom4jDoc);
    }

    /**
     * Returns an <code>XmlDocument</code> from the given W3C element.<br/>
     * <b>Note that this method <u>creates a new W3C document</u> containing a copy of the element.</b>
     * @param w3cRoot W3C element
     * @return XmlDocument which includes the given W3C element
     */
    public static XmlDocument fromW3c(final org.w3c.dom.Element w3cRoot) throws XmlException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final org.w3c.dom.Document w3cDoc = builder.newDocument();
            // importNode with deep=true copies the element and its subtree into the new document,
            // so the caller's element is left in its original document.
            final org.w3c.dom.Node dup = w3cDoc.importNode(w3cRoot, true);
            w3cDoc.appendChild(dup);
            return fromW3c(w3cDoc);
        } catch (final Exception e) {
            throw new XmlException("Unable to create document builder", e);
        } catch (final FactoryConfigurationError e) {
            throw new XmlException("Unable to create document factory", e);
        }
    }

    /**
     * Returns a W3C document of the given XML document.<br/>
     * This is mainly useful for interfacing with legacy software.
     * @param doc         XmlDocument
     * @return W3C document
     */
    public static org.w3c.dom.Document toW3c(final XmlDocument doc) throws XmlException {
        final DOMWriter writer = new DOMWriter();
        try {
            return writer.write(doc.getPeer());
        } catch (final DocumentException e) {
            throw new XmlException("Unable to write W3C DOM document", e);
        }
    }

    /**
     * Returns a w3c document of the given XML element.<br/>
     * This is mainly useful for interfacing with legacy software.
     * @param element         XmlElement
     * @return W3C document
     */
    public static org.w3c.dom.Document toW3c(final XmlElement element) throws XmlException {
        // A copy of the element is wrapped, so the caller's element is not passed to the new
        // document.
        final XmlDocument doc = new XmlDocument(element.copy());
        return toW3c(doc);
    }

    /**
     * Returns a w3c element of the given XML element.<br/>
     * This is mainly useful for interfacing with legacy software.
     * @param element         XmlElement
     * @return W3C element
     */
    public static org.w3c.dom.Element toW3cElement(final XmlElement element) throws XmlException {
        final org.w3c.dom.Document doc = toW3c(element);
        return doc.getDocumentElement();
    }

    /**
     * Returns a new list with all nodes referenced through the given iterator.<br/>
     * The nodes are of type <code>XmlElement</code>, <code>XmlAttribute</code>,
     * <code>XmlNamespace</code> or <code>XmlComment</code>; text nodes are skipped.
     * @return list containing nodes as Java objects
     */
    static List getNodes(final Iterator it) {
        // Text nodes are skipped without notice. Other unknown node types are logged and skipped,
        // so the result can be shorter than the iterator.
        final List<XmlNode> result = new ArrayList<XmlNode>();
        while (it.hasNext()) {
            final Node peerNode = (Node) it.next();
            XmlNode node = null;
            if (peerNode instanceof Element) {
                node = new XmlElement((Element) peerNode);
                // The element's text is copied onto the wrapper explicitly.
                node.setText(((Element) peerNode).getText());
            } else if (peerNode instanceof Attribute) {
                node = new XmlAttribute((Attribute) peerNode);
            } else if (peerNode instanceof Namespace) {
                node = new XmlNamespace((Namespace) peerNode);
            } else if (peerNode instanceof Comment) {
                node = new XmlComment((Comment) peerNode);
            } else if (!(peerNode instanceof Text)) {
                LOGGER.error("Invalid node: " + peerNode.toString());
            }
            if (null != node) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Creates a copy of the given node.
     * @param      node to copy
     * @param      deep copy mode (i.e. <code>true</code> means to deep copy of <i>node</i> as well)
     * @return     copy of <i>node</i>
     * @throws     IllegalArgumentException if node is not instance of a known class
     */
    public static XmlNode copy(final XmlNode node, final boolean deep) throws IllegalArgumentException {
        // The first matching branch wins. A null node matches no branch and fails with a
        // NullPointerException in the else branch.
        XmlNode result = null;
        if (node instanceof XmlAttribute) {
            result = copy((XmlAttribute) node, deep);
        } else if (node instanceof XmlComment) {
            result = copy((XmlComment) node, deep);
        } else if (node instanceof XmlProcessingInstruction) {
            final XmlProcessingInstruction pi = (XmlProcessingInstruction) node;
            result = new XmlProcessingInstruction(pi);
        } else if (node instanceof XmlDocument) {
            result = copy((XmlDocument) node, deep);
        } else if (node instanceof XmlElement) {
            result = copy((XmlElement) node, deep);
        } else {
            throw new IllegalArgumentException("Unknown node class: " + node.getClass().getName());
        }
        return result;
    }

    /**
     * Creates a copy of the given node.
     * @param      node to copy
     * @param      deep copy mode (i.e. <code>true</code> means to deep copy of <i>node</i> as well)
     * @return     copy of <i>node</i>
     */
    public static XmlAttribute copy(final XmlAttribute node, final boolean deep) {
        // The deep flag has no effect for attributes, comments or processing instructions.
        XmlAttribute result = null;
        result = node.copy();
        return result;
    }

    /**
     * Creates a copy of the given node.
     * @param      node to copy
     * @param      deep copy mode (i.e. <code>true</code> means to deep copy of <i>node</i> as well)
     * @return     copy of <i>node</i>
     */
    public static XmlComment copy(final XmlComment node, final boolean deep) {
        XmlComment result = null;
        result = node.copy();
        return result;
    }

    /**
     * Creates a copy of the given node.
     * @param      node to copy
     * @param      deep copy mode (i.e. <code>true</code> means to deep copy of <i>node</i> as well)
     * @return     copy of <i>node</i>
     */
    public static XmlProcessingInstruction copy(final XmlProcessingInstruction node, final boolean deep) {
        XmlProcessingInstruction result = null;
        result = node.copy();
        return result;
    }

    /**
     * Creates a copy of the given node.
     * @param      node to copy
     * @param      deep copy mode (i.e. <code>true</code> means to deep copy of <i>node</i> as well)
     * @return     copy of <i>node</i>
     */
    public static XmlElement copy(final XmlElement node, final boolean deep) {
        // The shallow copy keeps the name, a copied namespace and copied attributes only. Child
        // nodes and text are dropped.
        if (deep) {
            return node.copy();
        }
        final String name = node.getPeer().getName();
        final XmlNamespace ns = node.getNamespace().copy();
        final XmlElement result = new XmlElement(name, ns);
        final List attribs = node.getAttributes();
        for (final Iterator it = attribs.iterator(); it.hasNext();) {
            final XmlAttribute attrib = (XmlAttribute) it.next();
            result.setAttribute(attrib.copy());
        }
        return result;
    }

    /**
     * Creates a copy of the given node.
     * @param      node to copy
     * @param      deep copy mode (i.e. <code>true</code> means to deep copy of <i>node</i> as well)
     * @return     copy of <i>node</i>
     */
    public static XmlDocument copy(final XmlDocument node, final boolean deep) {
        // The shallow copy of a document is a new empty document; none of the content is carried
        // over.
        if (deep) {
            return node.copy();
        }
        return new XmlDocument();
    }

    /**
     * Validate the XML document against the specified schema file.<br/>
     * Currently performs no validation.
     * @param doc         XML document to validate
     * @param schemaName  schema to validate against
     */
    public static void validate(final XmlDocument doc, final String schemaName) throws XmlValidationException {
    }

    private static class Validator extends DefaultHandler {

        private Vector<SAXParseException> mExceptions = new Vector<SAXParseException>();

        @Override
        public void error(final SAXParseException exception) throws SAXException {
            mExceptions.addElement(exception);
        }

        @Override
        public void fatalError(final SAXParseException exception) throws SAXException {
            // Fatal errors are placed at the front, so they are listed first in the combined
            // message. Warnings are not recorded, because warning is not overridden.
            mExceptions.insertElementAt(exception, 0);
        }

        public boolean hasException() {
            return !mExceptions.isEmpty();
        }

        /**
         * Returns null when nothing was recorded. Otherwise every message goes on its own line
         * under a "Validation failed:" header.
         */
        public SAXException getException() {
            if (!mExceptions.isEmpty()) {
                final StringBuffer sb = new StringBuffer();
                sb.append("Validation failed:").append("\n");
                for (final Iterator iter = mExceptions.iterator(); iter.hasNext();) {
                    final SAXException e = (SAXParseException) iter.next();
                    sb.append(e.getMessage()).append("\n");
                }
                return new SAXException(sb.toString());
            }
            return null;
        }
    }

    /**
     * Validates the XML document with the reader of a validating builder.
     * @param doc         XML document
     */
    public static void validate(final XmlDocument doc) throws XmlException, XmlValidationException {

        final XmlBuilder builder = XmlFactory.getBuilder(true);
        SAXValidator validator = null;
        try {
            // Creating the validator and running it are wrapped separately, so the exception
            // message shows which stage failed.
            validator = new SAXValidator(builder.getReader().getXMLReader());
        } catch (final SAXException e) {
            throw new XmlValidationException(doc, "Unable to create a validator", e);
        }

        try {
            validator.validate(doc.getPeer());
        } catch (final SAXException e) {
            throw new XmlValidationException(doc, "Validation failed", e);
        }
    }

    /**
     * Returns the internal peer document.
     * Use with caution these implementation details may vary in future!
     * @return internal peer DOM4J document
     */
    public static Document getPeer(final XmlDocument document) {
        return document.getPeer();
    }

    /**
     * Returns the internal peer element.
     * Use with caution these implementation details may vary in future!
     * @return internal peer DOM4J element
     */
    public static Element getPeer(final XmlElement element) {
        return element.getPeer();
    }

    /**
     * Returns the internal peer attribute.
     * Use with caution these implementation details may vary in future!
     * @return internal peer DOM4J attribute
     */
    public static Attribute getPeer(final XmlAttribute attribute) {
        return attribute.getPeer();
    }

    /**
     * Returns the internal peer namespace.
     * Use with caution these implementation details may vary in future!
     * @return internal peer DOM4J namespace
     */
    public static Namespace getPeer(final XmlNamespace namespace) {
        return namespace.getPeer();
    }

    /**
     * Returns the internal peer processing instruction.
     * Use with caution these implementation details may vary in future!
     * @return internal peer DOM4J processing instruction
     */
    public static ProcessingInstruction getPeer(final XmlProcessingInstruction pi) {
        return pi.getPeer();
    }

    /**
     * Check various XML libraries versions.
     * @throws      XmlException if an invalid version is found
     */
    public static void checkVersions() throws XmlException {
        // Every check runs even when an earlier one fails. All failure messages are joined with
        // ";" into a single exception.
        final StringBuffer sb = new StringBuffer();
        try {
            checkParserVersion("2.6.2");
        } catch (final XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }
        try {
            checkTransformerVersion("2.6.0");
        } catch (final XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }
        try {
            checkDomVersion("1.4");
        } catch (final XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }
        try {
            // checkValidatorVersion performs no check, so this call never adds a failure.
            checkValidatorVersion("20020414");
        } catch (final XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }
        if (0 != sb.length()) {
            throw new XmlException(sb.toString());
        }
    }

    /**
     * Checks if the correct revision of the XML parser is installed.
     * @throws      XmlException if incorrect parser found
     */
    public static void checkParserVersion(final String requiredVersion) throws XmlException {
        checkLibraryVersion("xerces",  // library name
                            requiredVersion,
                            "org.apache.xerces.impl.Version",
                            "getVersion", "fVersion");
    }

    /**
     * Checks if the correct revision of the XML transformer is installed.
     * @throws      XmlException if incorrect transformer found
     */
    public static void checkTransformerVersion(final String requiredVersion) throws XmlException {
        checkLibraryVersion("xalan",  // library name
                            requiredVersion,
                            "org.apache.xalan.Version",
                            "getVersion", null);
    }

    /**
     * Checks if the correct revision of the DOM implementation is installed.
     * @throws      XmlException if incorrect DOM implementation found
     */
    public static void checkDomVersion(final String requiredVersion) throws XmlException {
        checkLibraryVersion("dom4j",    // library name
                            requiredVersion,
                            "org.dom4j.Document", null, null);
    }

    /**
     * Check if the correct revision of the XML validator is installed.<br/>
     * No check is performed on the validator.
     * @throws      XmlException if incorrect validator found
     */
    public static void checkValidatorVersion(final String requiredVersion) throws XmlException {
    }

    /**
     * Checks if the version installed of the specified library
     * conforms to the given version number.<br/>
     * If <code>libMethod</code> is not null, call
     * that method (a static one which returns a <code>String</code>)
     * to get the version number of the given library. In all other cases,
     * the manifest file (or a version.properties file) of the library JAR
     * is used in order to retrieve the implementation version.
     * @param      libName name of library (for reporting only)
     * @param      libVersion desired version of library
     * @param      libClass class on which to call <code>libMethod</code> (if specified)
     * @param      libMethod method to call (if not supplied use manifest file)
     * @param      libField static field to read if the method yields no version
     * @throws     XmlException if inaccurate version encountered
     */
    private static void checkLibraryVersion(final String libName,
                                            final String libVersion,
                                            final String libClass,
                                            final String libMethod,
                                            final String libField) throws XmlException {
        String checkVersion = null;
        // check if class can be loaded
        final Class clazz = ClassHelper.loadClass(libClass);
        // The class is loaded first so that a missing library is reported separately from a wrong
        // version.
        if (null == clazz) {
            throw new XmlException("No " + libName + " library found; please check your installation!");
        }
        // library exists, now check its version - either by a given method/field
        // of a class, or out of the JAR/manifest file
        if (null == libMethod) {
            // Build the class resource path and cut it at the last '!' to reach the manifest
            // inside the same jar URL. For example, "org.dom4j.Document" becomes
            // "/org/dom4j/Document.class", and a resource URL of the form
            // "jar:...!/org/dom4j/Document.class" gives "jar:...!/META-INF/MANIFEST.MF". If the
            // URL has no '!', lastIndexOf gives -1, the prefix is empty, and the bare
            // "/META-INF/MANIFEST.MF" fails as a malformed URL, which is reported as an
            // XmlException.
            final String res = "/" + libClass.replace('.', '/') + ".class";
            // get the URI to that resource
            String resPath = XmlHelper.class.getResource(res).toString();
            // keep the JAR part up to '!' and append the manifest path
            final String mfPath = resPath.substring(0, resPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
            Manifest manifest = null;
            try {
                manifest = new Manifest(new URL(mfPath).openStream());
            } catch (final MalformedURLException e) {
                throw new XmlException("Invalid manifest path: " + mfPath, e);
            } catch (final IOException e) {
                throw new XmlException("Unable to open manifest: " + mfPath, e);
            }
            checkVersion = JarHelper.getImplementationVersion(manifest);
            // fall back to a version.properties file in the JAR
            if (StringHelper.isEmpty(checkVersion)) {
                resPath = resPath.substring(0, resPath.lastIndexOf("!") + 1) + "/version.properties";
                URL versionURL = null;
                try {
                    versionURL = new URL(resPath);
                } catch (final MalformedURLException e) {
                    throw new XmlException("Unable to read version file", e);
                }
                final Properties props = new Properties();
                try {
                    props.load(versionURL.openStream());
                } catch (final IOException e) {
                    throw new XmlException("Unable to read version file", e);
                }
                checkVersion = props.getProperty("version");
            }
        } else {
            // A method name is given, so the manifest is never read on this path. The static field
            // is consulted only when the method returns an empty value and a field name was
            // supplied.
            checkVersion = ClassHelper.callStaticStringMethod(libClass, libMethod);
            if (!StringHelper.isEmpty(libField)
                && StringHelper.isEmpty(checkVersion)) {
                checkVersion = ClassHelper.getStaticStringField(libClass, libField);
            }
        }
        if (!StringHelper.isEmpty(checkVersion)) {
            // Strip up to two leading space-separated words so that only the version number is
            // compared. For example, "Xalan Java 2.6.0" becomes "Java 2.6.0" and then "2.6.0". A
            // value with three or more leading words keeps the extra words and is then parsed as
            // it stands.
            int pos = checkVersion.indexOf(" ");
            if (0 <= pos) {
                checkVersion = checkVersion.substring(pos + 1);
            }
            pos = checkVersion.indexOf(" ");
            if (0 <= pos) {
                checkVersion = checkVersion.substring(pos + 1);
            }

            final VersionNumber checkVN = new VersionNumber(checkVersion);
            final VersionNumber libVN = new VersionNumber(libVersion);
            // Both sides are compared with isEqualMinor against the required number. Any mismatch
            // reports both the required and the found text.
            if (!libVN.isEqualMinor(checkVN)) {
                throw new XmlException("Wrong version of "
                                        + libName
                                        + " library [required: "
                                        + libVersion + ", found: "
                                        + checkVersion + "]!");
            }
        } else {
            // The library class loaded, but neither the method, the field, the manifest nor
            // version.properties gave a non-empty version.
            throw new XmlException("Found "
                                    + libName
                                    + " library but not able to determine version !");
        }
    }

    /**
     * Adds the specified namespace prefix to the given name.
     * @param name         name to add prefix to
     * @return name including prefix
     */
    public static String getQualifiedName(final String name, final XmlNamespace namespace) {
        // The name is combined with the namespace prefix. For example, "item" with prefix "ns"
        // gives "ns:item", and an empty prefix gives "item".
        final QName qname = DocumentHelper.createQName(name, namespace.getPeer());
        return qname.getQualifiedName();
    }

    /**
     * Select a single node relative to the given element.
     * Returns <code>null</code> if the element has a default namespace but no
     * namespace prefixes are registered for XPath queries.
     * @param xPathQuery query to perform
     * @param node the context element
     * @return the selected single node if found otherwise null
     */
    static Node selectSingleNode(final String xPathQuery, final Element node) {
        final Namespace ns = node.getNamespace();
        // There are three cases. An element in a default namespace with no registered prefixes
        // gets no result. An element with no namespace, or with a prefixed one, is queried
        // directly. Every other case, including a prefix with an empty URI, uses an XPath bound to
        // the registered prefixes. Queries for default-namespace elements must therefore use one
        // of the registered prefixes.
        if (checkSelect(ns, sDefaultNamespaceQueryMap)) {
            return null;
        }
        if (notHasDefaultNamespace(ns)) {
            return node.selectSingleNode(xPathQuery);
        }
        final XPath xpath = node.createXPath(xPathQuery);
        xpath.setNamespaceURIs(sDefaultNamespaceQueryMap);
        return xpath.selectSingleNode(node);
    }

    /**
     * Selects the nodes relative to the given element.
     * Returns an empty list if the element has a default namespace but no
     * namespace prefixes are registered for XPath queries.
     *
     * @param xPathQuery query to perform
     * @param node the context element
     * @return the result of the query
     */
    static List selectNodes(final String xPathQuery, final Element node) {
        final Namespace ns = node.getNamespace();
        // Same three-way rule as selectSingleNode. The "no prefixes registered" case returns the
        // shared immutable empty list, so callers must not add to the result.
        if (checkSelect(ns, sDefaultNamespaceQueryMap)) {
            return Collections.EMPTY_LIST;
        }
        if (notHasDefaultNamespace(ns)) {
            return node.selectNodes(xPathQuery);
        }
        final XPath xpath = node.createXPath(xPathQuery);
        xpath.setNamespaceURIs(sDefaultNamespaceQueryMap);
        return xpath.selectNodes(node);
    }

    /**
     * Check if node is invalid for performing a select operation.
     * @param ns             namespace to query for
     * @param dn             map of default namespaces
     * @return <code>true</code> if a default namespace is set but no prefixes are registered, else <code>false</code>
     */
    static private boolean checkSelect(final Namespace ns, final Map dn) {
        // True only for an empty prefix together with a non-empty URI while the prefix map is
        // empty. A warning is logged each time this happens.
        final boolean result = StringHelper.isEmpty(ns.getPrefix())
                               && !StringHelper.isEmpty(ns.getURI())
                               && dn.isEmpty();
        if (result) {
            LOGGER.warn("There is a default namespace specified but no prefix is set for XPath queries!");
        }
        return result;
    }

    /**
     * Check if node is valid for performing a select query.
     * @param ns             namespace to query for
     * @return <code>true</code> if prefix and URI are both empty or both set
     */
    static private boolean notHasDefaultNamespace(final Namespace ns) {
        // True when prefix and URI are both empty or both non-empty. A mixed pair, such as a
        // default namespace or a prefix without a URI, gives false.
        return (StringHelper.isEmpty(ns.getPrefix())
                && StringHelper.isEmpty(ns.getURI()))
               || !StringHelper.isEmpty(ns.getPrefix())
                  && !StringHelper.isEmpty(ns.getURI());
    }

    /**
     * Find the default namespace if it exists against the given element.
     * @param      node to examine
     * @return     found namespace or <code>null</code>
     */
    static XmlNamespace findDefaultNamespace(final XmlElement node) {
        // The first namespace with an empty prefix is returned. Null means the element declares no
        // default namespace.
        final List namespaces = node.getNamespaces();
        for (final Iterator it = namespaces.iterator(); it.hasNext();) {
            final XmlNamespace ns = (XmlNamespace) it.next();
            // no prefix determines the default namespace
            if (ns.isDefaultNamespace()) {
                return ns;
            }
        }
        return null;
    }

    /**
    * MAINLY FOR TESTING/DEBUGGING USES.
    * @param args         ignored
    */
    public static void main(final String[] args) {
        // Prints the combined failure message to standard error. Nothing is printed when all
        // checks pass.
        try {
            XmlHelper.checkVersions();
        } catch (final XmlException e) {
            System.err.println(e.getMessage());
        }
    }

}
