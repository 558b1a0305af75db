package com.jalvono.share.xml;

import com.jalvono.share.lang.Encoding;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.DocumentType;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;

/**
 * A wrapper for Dom4j's Document that implements XmlNode
 * 
 */
public class XmlDocument extends AbstractXmlNode implements Serializable,
		Cloneable {

	private static final long serialVersionUID = 870377418961522619L;

	private Document mPeer;

	private URL mUrl;

	/**
	 * Caches the wrapper for mPeer's root element. Any code that replaces the peer's root must
	 * reset this to null, or getRootElement keeps returning the old element.
	 */
	private XmlElement mRootElement = null;

	public XmlDocument() {
		mPeer = DocumentHelper.createDocument();
		mUrl = null;
		setPeerNode(mPeer);
	}

	/**
	 * Resulting document will be a new object, but physically identical (deep
	 * copy) of xdoc passed in.
	 * 
	 * @param doc
	 *            XmlDocument to create our peer Document from
	 * @throws IllegalArgumentException
	 */
	public XmlDocument(XmlDocument doc) throws IllegalArgumentException {
		// Cloning the peer means the new wrapper shares no nodes with doc. A null doc throws
		// NullPointerException here.
		this((Document) doc.mPeer.clone());
	}

	/**
	 * Wraps the given Document; no copy is made.
	 * 
	 * @param document
	 *            Document to use as our peer Document
	 */
	public XmlDocument(Document document) {
		mPeer = document;
		mUrl = null;
		setPeerNode(mPeer);
	}

	/**
	 * Create a document peer based on the given XML element. If the element
	 * already belongs to a document, that document is used as the peer;
	 * otherwise a new document is created with the element as its root.
	 * 
	 * @param rootElement
	 *            XmlElement to use as the root node of this document
	 */
	public XmlDocument(XmlElement rootElement) {
		// If the element already belongs to a document, this wrapper shares that document with
		// every other holder, so edits through either one are seen by both. Otherwise a new
		// document is built with the element as its root.
		Element peerRoot = rootElement.getPeer();
		Document peerDoc = peerRoot.getDocument();
		if (null != peerDoc) {
			mPeer = peerDoc;
		} else {
			mPeer = DocumentHelper.createDocument(peerRoot);
		}
		mUrl = null;
		setPeerNode(mPeer);
	}

	/**
	 * Create a document peer based on the given XML element and add a document
	 * type named after the root element, with the given public and system IDs.
	 * 
	 * @param rootElement
	 *            XmlElement that will become the root node of this document
	 * @param publicID
	 *            The public ID to set for this document
	 * @param systemID
	 *            The system ID to set for this document
	 */
	public XmlDocument(XmlElement rootElement, String publicID, String systemID) {
		this(rootElement);
		// The doctype name is taken from the root element's name. A null publicID is allowed; the
		// two-argument constructor passes one.
		mPeer.addDocType(rootElement.getName(), publicID, systemID);
	}

	/**
	 * Create a document peer based on the given root element and add a
	 * document type named after the root element, with the given system ID and
	 * no public ID.
	 * 
	 * @param rootElement
	 *            XmlElement that will become the root node of this document
	 * @param systemID
	 *            The system ID to set for this document
	 */
	public XmlDocument(XmlElement rootElement, String systemID) {
		this(rootElement, null, systemID);
	}

	/**
	 * Same as XmlDocument(xmlURI, validate=false).
	 * 
	 * @param xmlURI
	 *            URL of the XML document
	 * @throws XmlException
	 */
	public XmlDocument(URL xmlURI) throws XmlException {
		this(xmlURI, false);
	}

	public XmlDocument(URL xmlURI, boolean validate) throws XmlException {
		if (null == xmlURI) {
			throw new XmlException("URL is not valid");
		}

		Reader reader = null;

		try {
			reader = new URLReader(xmlURI);
		} catch (IOException e) {
			throw new XmlException("Error reading URL: " + xmlURI.toString(), e);
		}

		read(reader, validate);

		// The URL is recorded only after reading succeeds, because a failed read throws first.
		mUrl = xmlURI;
	}

	/**
	 * Same as XmlDocument(xmlStream, validate=false).
	 * 
	 * @param xmlStream
	 *            Reader of the XML document
	 * @throws XmlException
	 */
	public XmlDocument(Reader xmlStream) throws XmlException {
		this(xmlStream, false);
	}

	public XmlDocument(Reader xmlStream, boolean validate) throws XmlException {
		read(xmlStream, validate);

		mUrl = null;
	}

	/**
	 * Same as XmlDocument(text, validate=false).
	 * 
	 * @param text
	 *            String of the XML document
	 * @throws XmlException
	 */
	public XmlDocument(String text) throws XmlException {
		this(text, false);
	}

	public XmlDocument(String text, boolean validate) throws XmlException {
		// Null and empty text are both rejected before any parsing.
		if (StringHelper.isEmpty(text)) {
			throw new XmlException("Empty XML string");
		}

		// The cleaned text is what gets parsed; the caller's string is not kept.
		text = XmlTransformer.removeIllegalBytes(text);

		boolean simple = false;

		if (simple) {
			try {
				mPeer = DocumentHelper.parseText(text);
			} catch (DocumentException de) {
				throw new XmlException("Parsing document from text failed", de);
			} catch (NullPointerException e) {
				throw new XmlException("Parsing document from text failed", e);
			}
		} else {
			Reader reader = new StringReader(text);
			try {
				read(reader, validate);
			} catch (NullPointerException e) {
				throw new XmlException("Parsing document from text failed", e);
			}
		}

		mUrl = null;
	}

	/**
	 * Same as XmlDocument(in, false).
	 * 
	 * @param in
	 *            InputStream of the XML source
	 * @throws XmlException
	 */
	public XmlDocument(InputStream in) throws XmlException {
		this(in, false);
	}

	/**
	 * mUrl keeps its default of null here.
	 */
	public XmlDocument(InputStream in, boolean validate) throws XmlException {
		read(in, validate);
	}

	Document getPeer() {
		return mPeer;
	}

	/**
	 * The builder returns its own XmlDocument, and only its peer is kept. setPeerNode must follow
	 * so the inherited node state points at the new peer.
	 */
	private void read(Reader reader, boolean validate) throws XmlException {
		XmlBuilder builder = XmlFactory.getBuilder(validate);

		// Both read methods set up the builder the same way, so Reader and InputStream sources
		// produce the same text-node layout.
		builder.setMergeAdjacentText(true);
		builder.setStripWhitespaceText(true);

		XmlDocument doc = builder.read(reader);
		mPeer = doc.mPeer;

		setPeerNode(mPeer);
	}

	private void read(InputStream in, boolean validate) throws XmlException {
		InputSource is = new InputSource(in);

		XmlBuilder builder = XmlFactory.getBuilder(validate);

		builder.setMergeAdjacentText(true);
		builder.setStripWhitespaceText(true);

		XmlDocument doc = builder.read(is);
		mPeer = doc.mPeer;

		setPeerNode(mPeer);
	}

	/**
	 * Make a physical copy (a "deep clone") of this document.
	 * 
	 * @return A copy of this document.
	 */
	public XmlDocument copy() {
		return new XmlDocument(this);
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public final boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}

		// Whatever the base class counts as equal is accepted before any root comparison.
		if (super.equals(obj)) {
			return true;
		}

		if (!(obj instanceof XmlDocument)) {
			return false;
		}

		// Two documents are equal when their root elements are equal or when both have no root.
		// The doctype, processing instructions and URL are not compared.
		XmlDocument objDocument = (XmlDocument) obj;
		XmlElement objRoot = objDocument.getRootElement();
		XmlElement thisRoot = getRootElement();

		if (null == thisRoot) {
			return null == objRoot;
		}

		return thisRoot.equals(objRoot);
	}

	/**
	 * Return document's Public ID.
	 * 
	 * @return null if no public ID set
	 */
	public String getPublicID() {
		DocumentType docType = mPeer.getDocType();

		if (null == docType) {
			return null;
		}

		return docType.getPublicID();
	}

	/**
	 * Return document's System ID.
	 * 
	 * @return null if no system ID set
	 */
	public String getSystemID() {
		DocumentType docType = mPeer.getDocType();

		if (null == docType) {
			return null;
		}

		return docType.getSystemID();
	}

	/**
	 * Get XML document's root node. NULL means there is no root node. The
	 * wrapping XmlElement is created once and reused on later calls.
	 * 
	 * @return XmlElement document's root node
	 */
	public XmlElement getRootElement() {
		// The same wrapper instance is returned on every call until the root is replaced.
		if (null != mRootElement) {
			return mRootElement;
		}

		Element peerElement = mPeer.getRootElement();

		if (null == peerElement) {
			return null;
		}

		mRootElement = new XmlElement(peerElement);

		return mRootElement;
	}

	/**
	 * Remove the current root element (if it exists) and replace it with a
	 * copy of the given node.
	 * 
	 * @param node
	 */
	public void setRootElement(XmlElement node) {
		// The given node is copied, so the caller's element stays independent of this document.
		Element peerElement = node.copy().getPeer();

		mPeer.setRootElement(peerElement);
		// Clears the cached wrapper so the next getRootElement wraps the new root.
		mRootElement = null;
	}

	/**
	 * Retrieves first element that matches query.
	 * 
	 * @param xPathQuery
	 *            String query of the element(s)
	 * @return XmlElement; null if there are no matches.
	 */
	public XmlElement getElement(String xPathQuery) {
		XmlElement result = null;

		// This needs a root element. With no root, getRootElement() returns null and this line
		// throws NullPointerException. The same holds for every query method below.
		Node peerResult = XmlHelper.selectSingleNode(xPathQuery,
				getRootElement().getPeer());
		// A match that is not an element, such as text or an attribute, gives null, just as no
		// match does.
		if (peerResult instanceof Element) {
			result = new XmlElement((Element) peerResult);
		}

		return result;
	}

	/**
	 * Retrieves first node (element or attribute) that matches query.
	 * 
	 * @param xPathQuery
	 *            String query of the node
	 * @return XmlElement or XmlAttribute; null if there are no matches.
	 */
	public XmlNode getNode(String xPathQuery) {
		XmlNode result = null;

		Node peerResult = XmlHelper.selectSingleNode(xPathQuery,
				getRootElement().getPeer());

		if (peerResult instanceof Element) {
			result = new XmlElement((Element) peerResult);
		} else if (peerResult instanceof Attribute) {
			result = new XmlAttribute((Attribute) peerResult);
		}
		return result;
	}

	/**
	 * Retrieves node(s) that matches query starting at the root element.
	 * 
	 * @param xPathQuery
	 *            String query of the node(s)
	 * @return List of XmlElement(s) and/or XmlAttributes; an empty list if no
	 *         matches.
	 */
	public List getNodes(String xPathQuery) {
		List peerResults = XmlHelper.selectNodes(xPathQuery, getRootElement()
				.getPeer());
		Iterator resultIterator = peerResults.iterator();
		List results = new ArrayList();

		while (resultIterator.hasNext()) {
			Object obj = resultIterator.next();
			// Matches that are neither elements nor attributes, such as text or comments, are
			// dropped from the list.
			if (obj instanceof Element) {
				Element peerElement = (Element) obj;
				XmlElement element = new XmlElement(peerElement);
				results.add(element);
			} else if (obj instanceof Attribute) {
				Attribute peerAttrib = (Attribute) obj;
				XmlAttribute attrib = new XmlAttribute(peerAttrib);
				results.add(attrib);
			}
		}

		return results;
	}

	/**
	 * Retrieves first Element's text that matches query starting at the root
	 * element.
	 * 
	 * @param xPathQuery
	 *            String query of the node
	 * @return String of first Element's text that matches; null if no Element
	 *         found.
	 */
	public String getElementText(String xPathQuery) {

		Node node = XmlHelper.selectSingleNode(xPathQuery, getRootElement()
				.getPeer());

		if (null != node && node instanceof Element) {

			return node.getText();
		}

		return null;
	}

	/**
	 * Retrieves first Node's text that matches query starting at the root
	 * element.
	 * 
	 * @param xPathQuery
	 *            String query of the node
	 * @return String of text of the Node; null if no Node found.
	 */
	public String getNodeText(String xPathQuery) {

		Node node = XmlHelper.selectSingleNode(xPathQuery, getRootElement()
				.getPeer());

		if (null != node) {

			return node.getText();
		}

		return null;
	}

	/**
	 * Retrieves element(s) that matches query starting at the root element.
	 * 
	 * @param xPathQuery
	 *            String query of the node(s)
	 * @return List of XmlElement'(s); an empty list if no matches.
	 */
	public List getElements(String xPathQuery) {
		List peerResults = XmlHelper.selectNodes(xPathQuery, getRootElement()
				.getPeer());
		Iterator resultIterator = peerResults.iterator();
		List results = new ArrayList();

		while (resultIterator.hasNext()) {
			Object obj = resultIterator.next();
			if (obj instanceof Element) {
				Element peerElement = (Element) obj;
				XmlElement element = new XmlElement(peerElement);
				results.add(element);
			}
		}

		return results;
	}

	/**
	 * Retrieves text from element(s) that matches query starting at the root
	 * element.
	 * 
	 * @param xPathQuery
	 *            String query of the node(s)
	 * @return List of Strings of Element('s) text; an empty list if matching
	 *         nodes were not elements.
	 */
	public List getElementsText(String xPathQuery) {
		List peerResults = XmlHelper.selectNodes(xPathQuery, getRootElement()
				.getPeer());
		Iterator resultIterator = peerResults.iterator();
		List results = new ArrayList();

		while (resultIterator.hasNext()) {
			Object obj = resultIterator.next();

			if (obj instanceof Element) {
				Element peerElement = (Element) obj;
				results.add(peerElement.getText());
			}
		}

		return results;
	}

	/**
	 * Renders document to string. An equivalent call is made, eg, by
	 * System.out.println( XmlDocument ). Returns an unformatted string
	 * containing the XML document.
	 * 
	 * @return String of this document in XML
	 */
	@Override
	public String toString() {
		return toString("");
	}

	/**
	 * Renders document to string. Returns a formatted representation of the
	 * XML document.
	 * 
	 * @return String of this document in XML
	 */
	public String toFormattedString() {
		return toString("  ");
	}

	/**
	 * Render's document to String, using the default encoding.
	 * 
	 * @param indent
	 *            Characters used to indent XML
	 * @return XML document as string
	 */
	public String toString(String indent) {
		return toString(indent, null);
	}

	/**
	 * Render's document to String. Allow caller to control the content's
	 * encoding.
	 * 
	 * @param indent
	 *            Characters used to indent XML
	 * @param encoding
	 *            If null or empty, use the default encoding
	 * @return String represenation of XML document; null on write failure
	 */
	public String toString(String indent, String encoding) {
		// A null or empty encoding falls back to the default from Encoding.
		if (StringHelper.isEmpty(encoding)) {
			encoding = Encoding.getInstance().getEncoding();
		}

		// A null or empty indent also turns off new lines, so toString() gives single-line output
		// and toFormattedString() gives two-space indented lines.
		boolean newLines = !StringHelper.isEmpty(indent);

		OutputFormat outformat = new OutputFormat(indent, newLines, encoding);

		StringWriter out = new StringWriter();

		XMLWriter writer = new XMLWriter(out, outformat);

		String outString; // Our output string

		try {
			writer.write(mPeer);
			// The buffer is read only after flush, so any output XMLWriter still holds is
			// included.
			writer.flush();

			outString = out.getBuffer().toString();

			writer.close();
			out.close();
		} catch (IOException ioe) {
			// A write failure is reported as null instead of an exception.
			outString = null;
		}
		return outString;
	}

	/**
	 * Render's document to String, suppressing the XML declaration (eg,
	 * <?xml... ?> ). The Document will be written with new lines, the indent
	 * string set to the given String.
	 * 
	 * @param indent
	 *            Characters to use to indent XML
	 * @return document as string; null on write failure
	 */
	public String toStringSuppressDeclaration(String indent) {
		// New lines are always on here, even for an empty indent. The encoding is not taken from
		// Encoding as it is in the other renderers.
		OutputFormat outformat = new OutputFormat(indent, true);

		outformat.setSuppressDeclaration(true);

		StringWriter out = new StringWriter();

		XMLWriter writer = new XMLWriter(out, outformat);

		String outString; // Our output string

		try {
			writer.write(mPeer);
			writer.flush();

			outString = out.getBuffer().toString();

			writer.close();
			out.close();
		} catch (IOException ioe) {
			outString = null;
		}
		return outString;
	}

	/**
	 * Render's document to given output stream. The Document will be formatted,
	 * the indent string set to two spaces.
	 * 
	 * @param out
	 *            OutputStream
	 * @throws IOException
	 */
	public void toFile(OutputStream out) throws IOException {
		toFile(out, "  ");
	}

	/**
	 * Render's document to given output stream..
	 * 
	 * @param out
	 *            OutputStream
	 * @param indent
	 *            String to apply to indents; set to null or "" to disable
	 *            indenting
	 * @throws IOException
	 */
	public void toFile(OutputStream out, String indent) throws IOException {
		toFile(out, indent, null);
	}

	/**
	 * Render's document to given output stream.
	 * 
	 * @param out
	 *            OutputStream
	 * @param indent
	 *            String to apply to indents; set to null or "" to disable
	 *            indenting
	 * @param encoding
	 *            Desired encoding; if null or empty, the default encoding
	 * @throws IOException
	 */
	public void toFile(OutputStream out, String indent, String encoding)
			throws IOException {
		boolean newLines = !StringHelper.isEmpty(indent);

		if (StringHelper.isEmpty(encoding)) {
			encoding = Encoding.getInstance().getEncoding();
		}

		OutputFormat outformat = new OutputFormat(indent, newLines, encoding);

		XMLWriter writer = new XMLWriter(out, outformat);

		// The stream is flushed but not closed; the caller owns out and must close it.
		writer.write(mPeer);

		writer.flush();
	}

	/**
	 * Render's document to the file whose name is the argument. The Document
	 * will be formatted, the indent string set to two spaces.
	 * 
	 * @param outputLocalFileName
	 * @throws IOException
	 */
	public void toFile(String outputLocalFileName) throws IOException {
		toFile(outputLocalFileName, "  ");
	}

	/**
	 * Render's document to the file whose name is the argument. The indent
	 * string is set to the given String.
	 * 
	 * @param outputLocalFileName
	 * @param indent
	 *            Characters to use to indent XML
	 * @throws IOException
	 */
	public void toFile(String outputLocalFileName, String indent)
			throws IOException {
		toFile(outputLocalFileName, indent, null);
	}

	/**
	 * Render's document to the file whose name is the argument. The indent
	 * string is set to the given String.
	 * 
	 * @param outputLocalFileName
	 * @param indent
	 *            Characters to use to indent XML
	 * @param encoding
	 *            Desired encoding; if null or empty, the default encoding
	 * @throws IOException
	 */
	public void toFile(String outputLocalFileName, String indent,
			String encoding) throws IOException {
		if (StringHelper.isEmpty(encoding)) {
			encoding = Encoding.getInstance().getEncoding();
		}

		// Creates the file, or truncates it if it already exists.
		FileOutputStream out = new FileOutputStream(outputLocalFileName);

		toFile(out, indent, encoding);

		out.close();
	}

	/**
	 * Check to see if this document is valid according to the schema at the
	 * given URL.
	 * 
	 * @param schemaURL
	 *            The URL of schema
	 * @throws XmlValidationException
	 *             if document is invalid
	 */
	public void validate(String schemaURL) throws XmlValidationException {

		XmlHelper.validate(this, schemaURL);
	}

	/**
	 * Same as calling #validate( String ) with the converted URL. A null
	 * schemaURL results in an XmlValidationException.
	 * 
	 * @param schemaURL
	 *            URL of schema
	 * @throws XmlValidationException
	 *             if document is invalid or schemaURL is null
	 */
	public void validate(URL schemaURL) throws XmlValidationException {
		// A null schemaURL turns into XmlValidationException. Any NullPointerException raised
		// inside validate(String) is caught and rethrown the same way.
		try {
			validate(schemaURL.toString());
		} catch (NullPointerException npe) {
			throw new XmlValidationException(this, "Invalid schema URL", npe);
		}
	}

	public List getProcessingInstructions() {
		return mPeer.processingInstructions();
	}

	public void setProcessingInstructions(List pis) {
		mPeer.setProcessingInstructions(pis);
	}

	public void addProcessingInstruction(String target, String text) {
		mPeer.addProcessingInstruction(target, text);
	}

	@Override
	public int hashCode() {
		return mPeer.hashCode();
	}

	/**
	 * Returns the URL this document was read from.
	 * 
	 * @return URL; null if the document was not read from a URL
	 */
	public URL getUrl() {
		return mUrl;
	}

	/**
	 * Traverses the Document and creates the Element(s) specified by the
	 * xpathQuery.
	 * 
	 * @param xPathQuery
	 *            xpath query for the elements to create
	 * @return XmlElement for the last element of the xpathQuery
	 */
	public XmlElement createElements(String xPathQuery) {
		return createElements(this, xPathQuery);
	}

	/**
	 * Traverses the Document and creates the Element(s) specified by the
	 * xpathQuery.
	 * 
	 * @param doc
	 *            XmlDocument to add the elements to
	 * @param xPathQuery
	 *            xpath query for the elements to create
	 * @return XmlElement for the last element of the xpathQuery
	 */
	public static XmlElement createElements(XmlDocument doc, String xPathQuery) {

		if (null == doc) {
			return null;
		}

		// An empty query returns the current root unchanged, and that root may be null.
		XmlElement root = doc.getRootElement();

		if (StringHelper.isEmpty(xPathQuery)) {
			return root;
		}

		XmlElement result = XmlElement.createElements(root, xPathQuery);

		// With no root, XmlElement.createElements builds a detached chain of elements. Its
		// top-most ancestor becomes the document root, and the cache is cleared so getRootElement
		// wraps that new root.
		if (null == root) {
			root = result.findRoot();
			doc.mPeer.setRootElement(root.getPeer());
			doc.mRootElement = null;
		}

		return result;
	}

	/**
	 * Check to see if this document is valid according to its embedded schema.
	 * 
	 * @throws XmlException
	 * @throws XmlValidationException
	 *             If document is invalid
	 */
	public void validate() throws XmlException, XmlValidationException {
		XmlHelper.validate(this);
	}

	@Override
	public List getNodes() throws XmlException {
		return XmlHelper.getNodes(mPeer.nodeIterator());
	}

	/**
	 * Appends the node.
	 * 
	 * @param node
	 *            XmlNode
	 */
	@Override
	public void addNode(XmlNode node) throws XmlException {
		// Only elements, comments and processing instructions can be added. A null node reaches
		// the else branch and throws NullPointerException from toString.
		if (node instanceof XmlElement) {
			mPeer.add(((XmlElement) node).getPeer());
		} else if (node instanceof XmlComment) {
			mPeer.add(((XmlComment) node).getPeer());
		} else if (node instanceof XmlProcessingInstruction) {
			mPeer.add(((XmlProcessingInstruction) node).getPeer());
		} else {
			throw new XmlException("Invalid node to add: " + node.toString());
		}
	}

	/**
	 * Counts the nodes matching the query; all descendant elements if the
	 * query is empty.
	 * 
	 * @param xPathQuery
	 *            String
	 * @return number of matches; 0 if the count could not be evaluated
	 */
	public int getCount(String xPathQuery) {
		if (StringHelper.isEmpty(xPathQuery)) {
			// Evaluated from the document node, this counts every element, including the root.
			xPathQuery = "descendant::*"; // "*" = elements only (not attribs)
		}

		// The query is wrapped in count(), so "//item" becomes "count(//item)". A numeric result
		// is truncated by intValue, and any other result gives 0.
		Object result = mPeer.selectObject("count(" + xPathQuery + ")");

		if (result instanceof Number) {
			Number num = (Number) result;
			return num.intValue();
		}

		return 0;
	}

	/**
	 * This needs a root element. The new namespace is set on the root, and then the prefix is
	 * registered for the default namespace found there.
	 */
	public void setDefaultNamespace(String prefix, String uri) {
		XmlNamespace dns = new XmlNamespace(uri);
		getRootElement().setNamespace(dns);
		setDefaultNamespacePrefix(prefix);
	}

	public void setDefaultNamespacePrefix(String prefix) {
		XmlNamespace ns = XmlHelper.findDefaultNamespace(getRootElement());

		// With no default namespace on the root, no prefix is registered.
		if (null == ns) {
			return;
		}

		XmlHelper.registerDefaultNamespacePrefix(prefix, ns.getURI());
	}
}
