package com.jalvono.share.xml;

import com.jalvono.share.io.JarHelper;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.VersionNumber;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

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
 * XML helper class for important functions.
 * 
 */
public final class XmlHelper {
    // class logger
    private static final transient Logger LOGGER = Trace
            .getLogger(XmlHelper.class);

    /** Prefix to namespace maps for default namespaces in XPaths */
    private static Map<String, String> sDefaultNamespaceQueryMap = new HashMap();

    static {
        // Runs once at class load and sets a JVM-wide system property. From then on every
        // DocumentBuilderFactory.newInstance() in the process resolves to the Xerces
        // implementation, not only the calls in this class. The constants used are constant String
        // expressions, so they already hold their values here even though they are declared below.
        System.setProperty(XmlHelper.JAXP_DOCUMENT_BUILDER_FACTORY,
            XmlHelper.XERCES_DOCUMENT_BUILDER_FACTORY);
    }

    static final String JAXP_SCHEMA_LANGUAGE =
        "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    static final String JAXP_SCHEMA_SOURCE =
        "http://java.sun.com/xml/jaxp/properties/schemaSource";

    static final String JAXP_DOCUMENT_BUILDER_FACTORY =
        "javax.xml.parsers.DocumentBuilderFactory";

    static final String XERCES_DOCUMENT_BUILDER_FACTORY =
        "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";

    /**
     * Static members only; no instances are created.
     */
    private XmlHelper() {
    }

    /**
     * Registers an own prefix - namespace map for XPath queries on namespaces.
     * <p>
     * If the operator "selectSingleNode(...)" or "selectNodes(...)" is used on
     * nodes with a default namespace this method must be used to register the
     * required and needed namespace prefixes.
     * 
     * @param prefix
     *            the prefix for the namespace
     * @param uri
     *            the URI of the namespace
     */
    public static void registerDefaultNamespacePrefix(String prefix, String uri) {
        // A prefix registered twice keeps the latest URI. The whole map is set on the shared
        // DocumentFactory after each put, so XPaths created afterwards through that factory,
        // including those in evaluate(), resolve every prefix registered so far.
        sDefaultNamespaceQueryMap.put(prefix, uri);
        DocumentFactory.getInstance().setXPathNamespaceURIs(sDefaultNamespaceQueryMap); // XPath queries resolve the prefixes
    }

    public static Object evaluate(Object context, String xPathQuery) {
        // The result type depends on the query; it is whatever the dom4j XPath engine yields, such
        // as a node list, a node, a string, a number or a boolean.
        XPath xpath = DocumentFactory.getInstance().createXPath(xPathQuery);
        return xpath.evaluate(context);
    }

    public static XmlNode createFromNode(Node node) {
        if (node instanceof Document) {
            return createDocumentFromNode(node);
        } else if (node instanceof Element) {
            return createElementFromNode(node);
        } else if (node instanceof Attribute) {
            return createAttributeFromNode(node);
        } else if (node instanceof Namespace) {
            return createNamespaceFromNode(node);
        }
        // Text, comment and processing instruction nodes have no wrapper here and give null.
        return null;
    }

    public static XmlElement createElementFromNode(Node node) {
        if (node instanceof org.dom4j.Element) {
            return new XmlElement((Element) node);
        }
        return null;
    }

    public static XmlAttribute createAttributeFromNode(Node node) {
        if (node instanceof org.dom4j.Attribute) {
            return new XmlAttribute((Attribute) node);
        }
        return null;
    }

    public static XmlNamespace createNamespaceFromNode(Node node) {
        // For an element, this wraps the element's own namespace, not a namespace declared on it.
        if (node instanceof org.dom4j.Element) {
            Element element = (Element) node;
            Namespace namespace = element.getNamespace();
            return new XmlNamespace(namespace);
        } else if (node instanceof org.dom4j.Namespace) {
            return new XmlNamespace((Namespace) node);
        }
        return null;
    }

    public static XmlDocument createDocumentFromNode(Node node) {
        if (node instanceof org.dom4j.Document) {
            return new XmlDocument((org.dom4j.Document) node);
        }
        return null;
    }

    /**
     * Transforms a given XML document to a XML result document using a given
     * XSL transformation definition.
     * <p>
     * The XSL transformation definition has to define the structure of the
     * resulting output document. XSLT processors process the XSLT elements, and
     * write output for the literal elements. Literal elements are in a template
     * but not in the XSLT namespace, usually the namespace
     * "http://www.w3.org/1999/XSL/Transform". Most XML document elements are
     * literal, as are their attributes.
     * 
     * @param doc
     *            the XML document
     * @param xsl
     *            the transformation definition
     * @return the transformed XML document
     * @throws XmlTransformationException
     *             if the operation fails
     */
    public static XmlDocument transform(XmlDocument doc, URL xsl)
            throws XmlTransformationException {
        XmlDocument result = null;
        boolean isError = false;
        String reason = null;
        Throwable t = null;

        try {
            XmlTransformer transformer = new XmlTransformer(xsl);
            result = transformer.transform2Doc(doc);
        } catch (XmlTransformationException e) {
            reason = "Parsing error in XML";
            t = e;
            isError = true;
        } catch (NullPointerException e) {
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
     * Takes a string containing XML with or without prolog and reformats it in
     * an intended output format.
     * 
     * @param xml
     *            the XML
     * @return the reformated XML
     */
    public static String reformatIndented(String xml) {
        return reformat(xml, "  ");
    }

    /**
     * Takes a string containing XML with or without prolog and reformats it in a
     * non-intended output format.
     * 
     * @param xml
     *            the XML
     * @return the reformated XML
     */
    public static String reformatPlain(String xml) {
        return reformat(xml, "");
    }

    private static String reformat(String xml, String indent) {
        XmlDocument doc = null;
        try {
            doc = new XmlDocument(xml);
        } catch (XmlException e) {
            // On a parse failure the input comes back unchanged with a warning logged, so callers
            // cannot tell whether reformatting took place.
            LOGGER.warn("Text could not be reformatted: " + xml, e);
            return xml;
        }
        return doc.toString(indent);
    }

    /**
     * Removes a prolog from a given XML string.
     * 
     * 
     * @param xml
     *            the XML
     * @return the XML without any prolog
     * @throws IllegalArgumentException
     *             if the prolog is invalid
     */
    public static String removeProlog(String xml)
            throws IllegalArgumentException {
        if (null == xml) {
            return null;
        }

        int pos = xml.indexOf("<?xml");
        // Text before the prolog is kept; only the prolog and the whitespace after it are removed.
        // For example, "  <?xml version=\"1.0\"?>\n<a/>" gives "  <a/>". A "<?xml" with no later
        // "?>" throws IllegalArgumentException.
        if (0 <= pos) {
            boolean addHead = (0 != pos);
            String head = (addHead ? xml.substring(0, pos) : null);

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
     * Reformats a given XML string and removes its prolog and the white spaces
     * following it.
     * 
     * @param xml
     *            the XML
     * @param indent
     *            the indentation, use null as indentation for line breaks only
     * @return the XML without any prolog
     */
    public static String removeProlog(String xml, String indent) {
        // If reformatting fails, the original text still goes through prolog removal.
        String result = XmlHelper.reformat(xml, indent);
        return XmlHelper.removeProlog(result);
    }

    /**
     * Removes a prolog and the white spaces following it from a given XML
     * document.
     * 
     * @param doc
     *            the XML
     * @return the XML without any prolog
     * @throws IllegalArgumentException
     *             if the prolog is invalid
     */
    public static String removeProlog(XmlDocument doc)
            throws IllegalArgumentException {
        return removeProlog(doc, null);
    }

    /**
     * Removes a prolog and the white spaces following it from a given XML
     * document.
     * 
     * @param doc
     *            the XML
     * @param indent
     *            the indentation, use null as indentation for line breaks only
     * @return the XML
     * @throws IllegalArgumentException
     *             if the prolog is invalid
     */
    public static String removeProlog(XmlDocument doc, String indent)
            throws IllegalArgumentException {
        if (null == doc) {
            return null;
        }
        String xml = doc.toString(indent);
        return removeProlog(xml);
    }

    /**
     * Returns whether an XML document has a prolog or not.
     * 
     * @param xml
     *            the XML
     * @return true if a prolog is given
     */
    public static boolean hasProlog(String xml) {
        if (null == xml) {
            return false;
        }
        // Only a prolog at the very first character counts. " <?xml ...?>" is false here, although
        // removeProlog(String) would still find and strip it.
        return (0 == xml.indexOf("<?xml"));
    }

    /**
     * Returns the attributes as name="value" pairs separated by blanks.
     * 
     * @param attribs
     *            the list of attributes
     * @return the attributes as string
     */
    public static String getAttributesAsString(List attribs) {
        StringBuffer result = new StringBuffer();

        // Every entry must be an XmlAttribute, or the cast throws ClassCastException. Values are
        // written inside double quotes exactly as getText() returns them.
        Iterator it = attribs.iterator();
        while (it.hasNext()) {
            XmlAttribute attrib = (XmlAttribute) it.next();
            StringHelper.append(result, " ", attrib.getName() + "=\""
                    + attrib.getText() + "\"");
        }
        return result.toString();
    }

    /**
     * Returns the attributes as name="value" pairs separated by a given
     * separator.
     * 
     * @param attribs
     *            the list of attributes
     * @param sep
     *            the separator
     * @return the attributes as string
     */
    public static String getAttributesAsString(List attribs, String sep) {
        StringBuffer result = new StringBuffer();
        Iterator it = attribs.iterator();
        while (it.hasNext()) {
            XmlAttribute attrib = (XmlAttribute) it.next();
            StringHelper.append(result, sep, attrib.getName() + "=\""
                    + attrib.getText() + "\"");
        }
        return result.toString();
    }

    /**
     * Returns a XmlDocument from a Dom4j document.
     * 
     * @param dom4jDoc
     *            the Dom4j document
     * @return the XmlDocument
     */
    public static XmlDocument fromDom4j(org.dom4j.Document dom4jDoc) {
        return new XmlDocument(dom4jDoc);
    }

    /**
     * Returns a Dom4j document from a XmlDocument.
     * 
     * @param doc
     *            the document
     * @return the Dom4j document
     */
    public static org.dom4j.Document toDom4j(XmlDocument doc) {
        return doc.getPeer();
    }

    /**
     * Returns a XmlDocument from a W3C document.
     * 
     * @param w3cDoc
     *            the W3C document
     * @return the XmlDocument
     */
    public static XmlDocument fromW3c(org.w3c.dom.Document w3cDoc) {
        DOMReader reader = new DOMReader();
        org.dom4j.Document dom4jDoc = reader.read(w3cDoc);
        return new XmlDocument(dom4jDoc);
    }

    /**
     * Returns a XmlDocument from a W3C element as root of a document.
     * 
     * @param w3cRoot
     *            the W3C element
     * @return the XmlDocument
     */
    public static XmlDocument fromW3c(org.w3c.dom.Element w3cRoot)
            throws XmlException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            org.w3c.dom.Document w3cDoc = builder.newDocument();
            // importNode copies the element with all its descendants into the new document, since
            // a node owned by another document cannot be appended directly. The caller's element
            // stays in its own document. The factory is the Xerces one chosen in the static block.
            org.w3c.dom.Node dup = w3cDoc.importNode(w3cRoot, true);
            w3cDoc.appendChild(dup);
            return XmlHelper.fromW3c(w3cDoc);
        } catch (Exception e) {
            throw new XmlException("Unable to create document builder", e);
        } catch (FactoryConfigurationError e) {
            throw new XmlException("Unable to create document factory", e);
        }
    }

    /**
     * Returns a W3C document from a XmlDocument.
     * 
     * @param doc
     *            the XmlDocument
     * @return the W3C document
     */
    public static org.w3c.dom.Document toW3c(XmlDocument doc)
            throws XmlException {
        final DOMWriter writer = new DOMWriter();
        try {
            return writer.write(doc.getPeer());
        } catch (DocumentException e) {
            throw new XmlException("Unable to write W3C DOM document", e);
        }
    }

    /**
     * Returns a W3C document from a XmlElement.
     * 
     * @param element
     *            the XmlElement
     * @return the W3C document
     */
    public static org.w3c.dom.Document toW3c(XmlElement element)
            throws XmlException {
        XmlDocument doc = new XmlDocument(element.copy());
        return toW3c(doc);
    }

    /**
     * Returns a W3C element from a XmlElement.
     * 
     * @param element
     *            the XmlElement
     * @return the W3C element
     */
    public static org.w3c.dom.Element toW3cElement(XmlElement element)
            throws XmlException {
        // The returned element is the root of a newly written W3C document, so changes to it do
        // not reach the dom4j tree.
        org.w3c.dom.Document doc = toW3c(element);
        return doc.getDocumentElement();
    }

    /**
     * Returns a list of XML nodes from a Dom4j iterator.
     * 
     * @param it
     *            the iterator
     * @return the list of XML nodes
     */
    static List getNodes(Iterator it) {
        List result = new ArrayList();

        while (it.hasNext()) {
            Node peerNode = (Node) it.next();

            // Each peer node yields at most one wrapper, and the order is kept. Text nodes are
            // skipped, and any other kind, such as processing instructions, is logged and dropped,
            // so the result can be shorter than the iteration. Element wrappers also receive the
            // peer element's text.
            XmlNode node = null;
            if (peerNode instanceof Element) {
                node = new XmlElement((Element) peerNode);
                node.setText(((Element) peerNode).getText());
            } else if (peerNode instanceof Attribute) {
                node = new XmlAttribute((Attribute) peerNode);
            } else if (peerNode instanceof Namespace) {
                node = new XmlNamespace((Namespace) peerNode);
            } else if (peerNode instanceof Comment) {
                node = new XmlComment((Comment) peerNode);
            } else if (peerNode instanceof Text) {
                // text nodes are skipped
            } else {
                LOGGER.error("Invalid node: " + ((Object) peerNode).toString());
            }

            if (null != node) {
                result.add(node);
            }
        }
        return result;
    }
    
    //-------------------------------------------------------------------------
    // Copying
    //-------------------------------------------------------------------------
    
    public static XmlNode copy(XmlNode node, boolean deep)
    		throws IllegalArgumentException
    {
        XmlNode result = null;
        
        // A null node matches no branch and ends in a NullPointerException from node.getClass(),
        // not an IllegalArgumentException. Processing instructions are copied through the
        // constructor, and deep has no effect on them.
        if (node instanceof XmlAttribute) {
        	result = copy((XmlAttribute) node, deep);
        } else if (node instanceof XmlComment) {
        	result = copy((XmlComment) node, deep);
        } else if (node instanceof XmlProcessingInstruction) {
        	XmlProcessingInstruction pi = (XmlProcessingInstruction) node;
        	result = new XmlProcessingInstruction(pi);
        } else if (node instanceof XmlDocument) {
        	result = copy((XmlDocument) node, deep);
        } else if (node instanceof XmlElement) {
        	result = copy((XmlElement) node, deep);
        } else {
        	throw new IllegalArgumentException(
                "Unknown node class: " + node.getClass().getName());
        }
        
        return result;
    }
    
    /**
     * Attributes, comments and processing instructions have no children, so deep is ignored here
     * and in the two methods below.
     */
    public static XmlAttribute copy(XmlAttribute node, boolean deep) {
    	XmlAttribute result = null;
        
    	result = node.copy();
    	return result;
    }
    
    public static XmlComment copy(XmlComment node, boolean deep) {
        XmlComment result = null;
        
        result = node.copy();
        return result;
    }
    
    public static XmlProcessingInstruction copy(XmlProcessingInstruction node,
    		boolean deep)
    {
    	XmlProcessingInstruction result = null;
        
    	result = node.copy();
    	return result;
    }
    
    public static XmlElement copy(XmlElement node, boolean deep) {
    	if (deep) {
    		return node.copy();
    	}
    	
    	// A shallow copy keeps the name, a copy of the namespace and copies of all attributes, but
    	// no child nodes and no text.
    	String name = node.getPeer().getName();
		XmlNamespace ns = node.getNamespace().copy();
		XmlElement result = new XmlElement(name, ns);
		
		List attribs = node.getAttributes();
		Iterator it = attribs.iterator();
		while(it.hasNext()) {
			XmlAttribute attrib = (XmlAttribute) it.next();
			result.setAttribute(attrib.copy());
		}
    	
    	return result;
    }
    
    public static XmlDocument copy(XmlDocument node, boolean deep) {
    	if (deep) {
    		return node.copy();
    	}
    	
    	// a shallow copy is an empty document
    	return new XmlDocument();
    }

    /**
     * Validates a XML document against a given schema file.
     * 
     * @param doc
     *            the document
     * @param schemaName
     *            the schema file
     * @throws XmlValidationException
     *             if the validation has errors
     */
    public static void validate(XmlDocument doc, String schemaName)
            throws XmlValidationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        // setValidating(true) together with the W3C XML Schema language selects schema validation
        // over DTD validation. The schema source names the file the document is checked against.
        factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
        factory.setAttribute(JAXP_SCHEMA_SOURCE, 
            schemaName);

        // Parse the document.
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new XmlValidationException(doc, "Unable to create document builder", 
                e);
        }

        Validator validator = new Validator(doc);
        builder.setErrorHandler(validator);
        
        try {
            builder.parse(new XmlDocumentInputStream(doc));
            // Schema errors do not surface from parse() because the handler only records them.
            // This check turns the collected errors into the exception.
            if (validator.hasException()) {
                throw new XmlValidationException(doc, validator.getException().getMessage(), 
            		validator.getException().getCause());
            }
        } catch (SAXException e) {
            throw new XmlValidationException(doc, "Error validating document", 
            	e);
        } catch (IOException e) {
            throw new XmlValidationException(doc, "Error validating document", 
            	e);
        }
    }

    /**
     * Validation handler.
     */
    private static class Validator extends DefaultHandler {
        /** list of resulting validation exceptions */
        private Map<SAXParseException, String> mExceptions = 
            new HashMap<SAXParseException, String>();
        
        /** the document to validate */
        private XmlDocument mDocument = null;

        public Validator(XmlDocument document) {
        	mDocument = document;
        }
        
        /**
         * Recoverable errors are recorded instead of thrown, so parse() completes and the caller
         * must check hasException() afterwards. Warnings fall through to DefaultHandler; they
         * neither fail validation nor appear in the message.
         */
        public void error(SAXParseException exception) throws SAXException {
        	mExceptions.put(exception, "ERROR");
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            mExceptions.put(exception, "FATAL");
        }

        public boolean hasException() {
            return (!mExceptions.isEmpty());
        }
        
        public XmlValidationException getException() {
            if (!mExceptions.isEmpty()) {
            	// build the exception from the list
            	StringBuffer sb = new StringBuffer();
            	
            	sb.append("Validation failed:");
                // The entries come from a HashMap, so the lines follow no document order. The
                // message is "Validation failed:" followed by one "ERROR: ..." or "FATAL: ..."
                // line per recorded exception. The same exception object reported twice appears
                // once.
                Iterator keyIt = mExceptions.keySet().iterator();
                while(keyIt.hasNext()) {
                    SAXException e = (SAXParseException) keyIt.next();
                    String type = mExceptions.get(e);
                    sb.append("\n").append(type).append(": ").append(e.getMessage());
                }
                return new XmlValidationException(mDocument, sb.toString());
            }
            return null;
        }
    }

    /**
     * Validates a XML document against the embedded XML schema definition.
     * 
     * @param doc
     *            the document
     * @throws XmlException
     *             if a validator could not be created
     * @throws XmlValidationException
     *             if the validation has errors
     */
    public static void validate(XmlDocument doc) throws XmlException,
            XmlValidationException {
        // The builder from getBuilder(true) supplies the XMLReader. SAXValidator replays the dom4j
        // tree to it as SAX events, so validation uses the schema references inside the document.
        XmlBuilder builder = XmlFactory.getBuilder(true);

        SAXValidator validator = null;
        try {
            validator = new SAXValidator(builder.getReader().getXMLReader());
            validator.setErrorHandler(new XmlErrorHandler());
        } catch (SAXException e) {
            throw new XmlValidationException(doc, "Unable to create a validator", 
                e);
        }

        try {
            // Validation failures arrive as a SAXException and are wrapped with the document.
            validator.validate(doc.getPeer());
        } catch (SAXException e) {
            throw new XmlValidationException(doc, "Validation failed", 
                e);
        }
    }
    
    /**
     * Retuns the peer of the XML document.
     * 
     * @param doc
     *            the document
     * @return the peer document of the XML document
     */
    public static org.dom4j.Document getPeer(XmlDocument doc) {
        return doc.getPeer();
    }

    /**
     * Retuns the peer of the element.
     * 
     * @param element
     *            the element
     * @return the peer element of the XML element
     */
    public static org.dom4j.Element getPeer(XmlElement element) {
        return element.getPeer();
    }

    /**
     * Retuns the peer of the attribute.
     * 
     * @param attribute
     *            the attribute
     * @return the peer attribute of the XML attribute
     */
    public static org.dom4j.Attribute getPeer(XmlAttribute attribute) {
        return attribute.getPeer();
    }

    /**
     * Retuns the peer of the namespace.
     * 
     * @param namespace
     *            the namespace
     * @return the peer namespace of the XML namespace
     */
    public static org.dom4j.Namespace getPeer(XmlNamespace namespace) {
        return namespace.getPeer();
    }

    /**
     * Retuns the peer of the node.
     * 
     * @param pi
     *            the processing instruction
     * @return the peer processing instruction of the XML processing
     *         instruction
     */
    public static org.dom4j.ProcessingInstruction getPeer(
            XmlProcessingInstruction pi) {
        return pi.getPeer();
    }

    //-------------------------------------------------------------------------
    // Version control
    //-------------------------------------------------------------------------

    /**
     * Checks versions of all libraries the module makes use of.
     * 
     * @throws XmlException
     *             if any library version is wrong
     * @see #checkParserVersion
     * @see #checkTransformerVersion
     * @see #checkDomVersion
     * @see #checkValidatorVersion
     */
    public static void checkVersions() throws XmlException {
        StringBuffer sb = new StringBuffer();

        try {
            // All four checks run even when an earlier one fails. Their messages are joined with
            // ";", and a single exception is thrown only if at least one check failed.
            checkParserVersion("2.6.2");
        } catch (XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }
        try {
            checkTransformerVersion("2.6.0");
        } catch (XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }
        try {
            checkDomVersion("1.4");
        } catch (XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }
        try {
            // checkValidatorVersion performs no check, so this call never adds a message.
            checkValidatorVersion("20020414");
        } catch (XmlException e) {
            StringHelper.append(sb, ";", e.getMessage());
        }

        if (0 != sb.length()) {
            throw new XmlException(sb.toString());
        }
    }

    /**
     * Verifies that the version of Xerces2 matches a given version number.
     * 
     * @param requiredVersion
     *            the required version
     * @throws XmlException
     *             if the version number differs
     */
    public static void checkParserVersion(String requiredVersion)
            throws XmlException {
        // getVersion is tried first; the fVersion field is read only when the method yields an
        // empty version.
        checkLibraryVersion("xerces", requiredVersion, "org.apache.xerces.impl.Version",
            "getVersion", "fVersion");
    }

    /**
     * Verifies that the version of Xalan matches a given version number.
     * 
     * @param requiredVersion
     *            the required version
     * @throws XmlException
     *             if the version number differs
     */
    public static void checkTransformerVersion(String requiredVersion)
            throws XmlException {
        // Xalan has no field fallback, so an empty getVersion result ends in the "not able to
        // determine version" exception.
        checkLibraryVersion("xalan", requiredVersion, "org.apache.xalan.Version",
            "getVersion", null);
    }

    /**
     * Verifies that the version of the dom4j library matches a given version
     * number.
     * 
     * @param requiredVersion
     *            the required version
     * @throws XmlException
     *             if the version number differs
     */
    public static void checkDomVersion(String requiredVersion)
            throws XmlException {
        // With no version method, the version is the implementation version from the manifest of
        // the jar holding org.dom4j.Document. If that is missing, it comes from version.properties
        // at the same jar root.
        checkLibraryVersion("dom4j", requiredVersion, "org.dom4j.Document",
            null, null);
    }
    
    /**
     * Version check for the validator; currently performs no check.
     * 
     * @param requiredVersion
     *            the required date
     */
    public static void checkValidatorVersion(String requiredVersion)
            throws XmlException {
    }

    /**
     * Checks the version of a library. The given required version number must
     * match the version of the library found.
     * 
     * @param libName
     *            the name of the library
     * @param libVersion
     *            the required version
     * @param libClass
     *            the class of the library
     * @param libMethod
     *            the static version method, or null to read the manifest
     * @param libField
     *            the static version field used if the method gives no version
     * @throws XmlException
     *             if the version number differs
     */
    private static void checkLibraryVersion(final String libName, final String libVersion, 
            final String libClass, final String libMethod, final String libField)
            throws XmlException {
    	Class clazz = ClassHelper.loadClass(libClass);
        if (null == clazz) {
        	// A class that cannot be loaded is reported as a missing library.
        	throw new XmlException("No " + libName 
                + " library found; please check your installation!");
        }  
        
        String checkVersion = null;
        if (null == libMethod) {
        	// check manifest for implelementation version
            String res = "/" + libClass.replace('.','/') + ".class";
            String resPath = XmlHelper.class.getResource(res).toString();
            // Cuts the class URL after the last "!" to reach the jar root. For example,
            // "jar:file:/lib/dom4j.jar!/org/dom4j/Document.class" becomes
            // "jar:file:/lib/dom4j.jar!/META-INF/MANIFEST.MF". A class loaded from a directory has
            // no "!", so the prefix is empty and "/META-INF/MANIFEST.MF" fails as a URL with the
            // "Invalid manifest path" exception.
            String mfPath = resPath.substring(0, resPath.lastIndexOf("!")+1) 
                + "/META-INF/MANIFEST.MF";
            
            Manifest manifest = null;
            try {
            	manifest = new Manifest(new URL(mfPath).openStream());
            } catch (MalformedURLException e) {
            	throw new XmlException("Invalid manifest path: " + mfPath, e);
            } catch (IOException e) {
            	throw new XmlException("Unable to open manifest: " + mfPath, e);
            }
            
            checkVersion = JarHelper.getImplementationVersion(manifest);
            // An empty manifest version falls back to the "version" key of version.properties
            // beside the manifest.
            if (StringHelper.isEmpty(checkVersion)) {
                String versionPath = resPath.substring(0, resPath.lastIndexOf("!")+1) 
                    + "/version.properties";

                // open version resource
                URL versionURL = null;
                try {
                	versionURL = new URL(versionPath);
                } catch(MalformedURLException e) {
                	throw new XmlException("Unable to read version file", e);
                }
                
                Properties props = new Properties();
                try {
                	InputStream in = versionURL.openStream();
                	try {
                		props.load(in);
                	} finally {
                		in.close();
                	}
                } catch(IOException e) {
                	throw new XmlException("Unable to read version file", e);
                }
                
                checkVersion = props.getProperty("version");
            }
        } else {
            // check version method of version class
	        checkVersion = ClassHelper.callStaticStringMethod(libClass,
	            libMethod);
	        if (!StringHelper.isEmpty(libField) && StringHelper.isEmpty(checkVersion)) {
	            checkVersion = ClassHelper.getStaticStringField(libClass,
	                libField);
	        }
        }
        
        // check property version
        if (!StringHelper.isEmpty(checkVersion)) {
            // remove some identifiers 
            int pos = checkVersion.indexOf(" ");
			// Drops up to two leading words, each ending at its first blank. "Xalan Java 2.6.0"
			// becomes "Java 2.6.0" and then "2.6.0". "Xerces-J 2.6.2" loses only its first word,
			// and a plain "1.4" stays unchanged.
			if (0 <= pos) {
			    checkVersion = checkVersion.substring(pos+1);
			}
            pos = checkVersion.indexOf(" ");
            if (0 <= pos) {
                checkVersion = checkVersion.substring(pos+1);
            }
            
            VersionNumber checkVN = new VersionNumber(checkVersion);
	        VersionNumber libVN = new VersionNumber(libVersion);
	        
	        // The comparison is left to VersionNumber.isEqualMinor. The message shows the required
	        // string and the found string after the leading words were stripped.
	        if (!libVN.isEqualMinor(checkVN)) {
	            throw new XmlException("Wrong version of " + libName 
	                + " library [required: " + libVersion + ", found: " 
	                + checkVersion + "]!");
	        }
        } else {
            // A loadable class whose version cannot be read also fails the check.
            throw new XmlException("Found " + libName
                + " library but not able to determine version !");
        }
    }
    
    /**
     * Returns the qualified name of given node name and namespace.
     * 
     * @param name the node name
     * @param namespace the namespace
     */
    public static String getQualifiedName(final String name, 
        final XmlNamespace namespace)
    {
        // Gives "prefix:name" for a prefixed namespace, e.g. "ns:item" for name "item" and prefix
        // "ns", and just the name for an empty prefix.
        QName qname = DocumentHelper.createQName(name, namespace.getPeer());
        return qname.getQualifiedName();
    }
    
    /**
     * Applies a given XPath query to a node.
     * <p>
     * Returns null if the node has a default namespace but no prefixes are
     * registered for XPath queries.
     * <p>
     * Relative XPath queries are always resolved relative to the current node.
     * 
     * @param xPathQuery
     *            the XPath query
     * @param node
     *            the node
     */
    static Node selectSingleNode(final String xPathQuery, final Element node) {
        Namespace ns = node.getNamespace();
        // A node in a default namespace gets null without the query running when no prefix is
        // registered at all. A registered prefix for any URI is enough to let the query through.
        if (XmlHelper.checkSelect(ns, sDefaultNamespaceQueryMap)) {
            return null;
        }

        if (XmlHelper.notHasDefaultNamespace(ns)) {
            return node.selectSingleNode(xPathQuery);
        }
        return node.selectSingleNode(xPathQuery);
    }

    /**
     * Applies a given XPath query to a node.
     * <p>
     * Returns an empty list if the node has a default namespace but no
     * prefixes are registered for XPath queries.
     * <p>
     * Relative XPath queries are always resolved relative to the current node.
     * 
     * @param xPathQuery
     *            the XPath query
     * @param node
     *            the node
     */
    static List selectNodes(final String xPathQuery, final Element node) {
        Namespace ns = node.getNamespace();
        if (XmlHelper.checkSelect(ns, sDefaultNamespaceQueryMap)) {
            // The shared immutable empty list is returned, so callers must not add to the result.
            return Collections.EMPTY_LIST;
        }

        if (XmlHelper.notHasDefaultNamespace(ns)) {
            return node.selectNodes(xPathQuery);
        }
        return node.selectNodes(xPathQuery);
    }

    /**
     * Returns whether a query cannot be applied because a default namespace is
     * given but no prefixes are registered; logs a warning in that case.
     * 
     * @param ns
     *            the namespace of the node
     * @param defaultNamespaces
     *            the map of prefixes and namespaces
     */
    private static boolean checkSelect(Namespace ns, Map defaultNamespaces) {
        // An element declared with xmlns="urn:a" has prefix "" and URI "urn:a". With an empty
        // prefix map this is therefore true, and a warning is logged on every such query.
        boolean result = (StringHelper.isEmpty(ns.getPrefix()) && !StringHelper
                .isEmpty(ns.getURI()) && defaultNamespaces.isEmpty());

        if (result) {
            LOGGER.warn("There is a default namespace specified but no prefix "
                    + "is set for XPath queries!");
        }
        return result;
    }
    
    /**
     * Returns whether the namespace does not define a default namespace.
     * 
     * @param ns the namespace
     */
    private static boolean notHasDefaultNamespace(Namespace ns) {
        // && binds tighter than ||. This is true when prefix and URI are both empty (no namespace)
        // or both set (a prefixed namespace). It is false for a default namespace (empty prefix,
        // URI set) and for a prefix without a URI.
        return (StringHelper.isEmpty(ns.getPrefix()) && 
        	StringHelper.isEmpty(ns.getURI())
                || !StringHelper.isEmpty(ns.getPrefix()) && 
                    !StringHelper.isEmpty(ns.getURI()));
    }  

    /**
     * Finds and returns the default namespace from the element. 
     * 
     * @param node the element
     */
    static XmlNamespace findDefaultNamespace(XmlElement node) {
        // The first namespace that reports itself as default wins; null when there is none.
        java.util.List namespaces = node.getNamespaces();

        Iterator it = namespaces.iterator();
        while (it.hasNext()) {
            XmlNamespace ns = (XmlNamespace) it.next();
            if (ns.isDefaultNamespace()) {
                return ns;
            }
        }
        return null;
    }

    //-------------------------------------------------------------------------
    // Special main
    //-------------------------------------------------------------------------

    /**
     * Small test application checking the library versions; prints the error
     * message if a check fails.
     */
    public static void main(String[] args) {
        try {
            XmlHelper.checkVersions();
        } catch (XmlException e) {
            System.err.println(e.getMessage());
        }
    }
}
