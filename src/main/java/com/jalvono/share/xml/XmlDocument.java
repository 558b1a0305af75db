/*
 * Wraps a dom4j Document, which is created empty, taken from an existing peer or root element, or
 * parsed from a URL, reader, string or stream by an XmlBuilder from XmlFactory. XPath queries run
 * against the root element's peer, and their dom4j results are wrapped as XmlElement or
 * XmlAttribute objects while other node kinds are dropped. Serialization goes through dom4j's
 * XMLWriter, and the encoding defaults to the value configured in Encoding. A wrapper for the root
 * element is cached in mRootElement, so any code that replaces the peer's root must clear that
 * cache, as setRootElement and createElements do.
 */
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

public class XmlDocument
	extends AbstractXmlNode
	implements Serializable, Cloneable
{
	private static final long serialVersionUID = 870377418961522619L;

	private Document mPeer;
	/**
	 * Source URL, set only by the URL constructors after a successful parse; null for all other
	 * documents.
	 */
	private URL mUrl;

	/**
	 * Lazily filled by getRootElement; cleared whenever the peer's root is replaced so a stale
	 * wrapper is not returned.
	 */
	private XmlElement mRootElement = null;

	public XmlDocument()
	{
		super();
		mPeer = DocumentHelper.createDocument();
		mUrl = null;
		this.setPeerNode(mPeer);
	}

	public XmlDocument(XmlDocument doc)
		throws IllegalArgumentException
	{
		// Clones the source's peer so the two documents do not share nodes.
		this((Document)doc.mPeer.clone());
	}

	public XmlDocument(Document document)
	{
		super();
		mPeer = document;
		mUrl = null;
		this.setPeerNode(mPeer);
	}

	public XmlDocument(XmlElement rootElement)
	{
        super();

		Element peerRoot = rootElement.getPeer();
		Document peerDoc = peerRoot.getDocument();
		// When the element already belongs to a document, that document is reused, not copied, so
		// both wrappers see the same tree.
		if ( null != peerDoc )
		{
			// already a document for root..
			mPeer = peerDoc;
		}
		else
		{
			// create root with this document
			mPeer = DocumentHelper.createDocument( peerRoot );
		}

        mUrl = null;
		this.setPeerNode(mPeer);
	}

	public XmlDocument(XmlElement rootElement, String publicID, String systemID)
	{
		this(rootElement);
		// The doctype name is taken from the root element's name; publicID may be null, as the
		// systemID-only constructor passes.
		mPeer.addDocType( rootElement.getName(), publicID, systemID);
	}

	public XmlDocument(XmlElement rootElement, String systemID)
	{
		this(rootElement, null, systemID);
	}

	/**
	 * Creates a new dom document from a given URL. Takes into account
	 * if the validation is on or off.
	 * @param xmlURI URL of the data source.
	 * @param validate <code>true</code> to turn on validation,
	 * <code>false</code> to turn off validation at the time of
	 * parsing.
	 * @throws com.jalvono.share.xml.XmlException
	 */
	public XmlDocument(URL xmlURI, boolean validate)
		throws XmlException
	{
		super();

		if ( null == xmlURI )
		{
			throw new XmlException("URL is not valid");
		}

		Reader reader = null;
		try
		{
			reader = new URLReader(xmlURI);
		}
		catch (IOException e)
		{
			throw new XmlException("Error reading URL: " + xmlURI.toString(), e);
		}

		// The reader is opened before parsing, and an IOException from opening the URL is reported
		// as XmlException; mUrl is set only after read succeeds.
		read(reader, validate);
		mUrl = xmlURI;

	}

	public XmlDocument(URL xmlURI)
		throws XmlException
	{
		this(xmlURI, false);
	}

	public XmlDocument(Reader xmlStream, boolean validate)
		throws XmlException
	{
		super();

		read(xmlStream, validate);
		mUrl = null;
	}

	public XmlDocument(Reader xmlStream)
		throws XmlException
	{
		this(xmlStream, false);
	}

	public XmlDocument(String text)
		throws XmlException
	{
		this(text, false);
	}

	public XmlDocument(String text, boolean validate)
		throws XmlException
	{
		super();

		if ( StringHelper.isEmpty(text) )
		{
			throw new XmlException("Empty XML string");
		}

		// Illegal bytes are removed before parsing, so the parser never sees them.
		text = XmlTransformer.removeIllegalBytes(text);

		final boolean simple = false;

		if ( simple )
		{
			try
			{
				mPeer = DocumentHelper.parseText( text );
			}
			catch (DocumentException de)
			{
				throw new XmlException("Parsing document from text failed", de);
			}
			catch (NullPointerException e)
			{
				throw new XmlException("Parsing document from text failed", e);
			}
		}
		else
		{
			// The text is parsed through the same builder path as the Reader constructors, and a
			// NullPointerException raised during parsing is reported as an XmlException.
			Reader reader = new StringReader( text );
			try
			{
				read( reader, validate );
			}
			catch (NullPointerException e)
			{
				throw new XmlException("Parsing document from text failed", e);
			}
		}

		mUrl = null;
	}

	public XmlDocument(InputStream in)
		throws XmlException
	{
		this(in, false);
	}

	public XmlDocument(InputStream in, boolean validate)
		throws XmlException
	{
		super();

		read(in, validate);
	}

	Document getPeer()
	{
		return mPeer;
	}

	private void read(Reader reader, boolean validate)
		throws XmlException
	{
		// Both read variants turn on merging of adjacent text and stripping of whitespace-only
		// text, so parsed documents hold no whitespace text nodes between elements.
		XmlBuilder builder = XmlFactory.getBuilder(validate);
		builder.setMergeAdjacentText(true);
		builder.setStripWhitespaceText(true);
		XmlDocument doc = builder.read(reader);
		// Only the parsed peer is kept; the temporary wrapper from the builder is discarded.
		mPeer = doc.mPeer;
		this.setPeerNode(mPeer);
	}

	private void read(InputStream in, boolean validate)
		throws XmlException
	{
		// The stream is wrapped in an InputSource so the parser can work out the encoding from the
		// bytes.
		InputSource is = new InputSource(in);

		XmlBuilder builder = XmlFactory.getBuilder(validate);
		builder.setMergeAdjacentText(true);
		builder.setStripWhitespaceText(true);
		XmlDocument doc = builder.read(is);
		mPeer = doc.mPeer;
		this.setPeerNode(mPeer);
	}

	public XmlDocument copy()
	{
		return new XmlDocument(this);
	}

	public Object clone()
	{
		return this.copy();
	}

	/**
	 * Documents compare by their root elements: two documents without roots are equal, and doctype
	 * and processing instructions are ignored.
	 */
	public final boolean equals(Object obj)
	{
		if ( null == obj )
		{
			return false;
		}
		else if ( super.equals(obj) )
		{
			return true;
		}
		else if ( !(obj instanceof XmlDocument) )
		{
			return false;
		}
		XmlDocument objDocument = (XmlDocument)obj;

		XmlElement objRoot = objDocument.getRootElement();
		XmlElement thisRoot = this.getRootElement();

		if ( null == thisRoot )
		{
			return null == objRoot;
		}

		return thisRoot.equals(objRoot);
	}

	public String getPublicID()
	{
		DocumentType docType = mPeer.getDocType();
		return null == docType ? null : docType.getPublicID();
	}

	public String getSystemID()
	{
		DocumentType docType = mPeer.getDocType();
		return null == docType ? null : docType.getSystemID();
	}

	/**
	 * Wraps the peer's root once and returns the same wrapper until the root is replaced; returns
	 * null for a document with no root.
	 */
	public XmlElement getRootElement()
	{
		if (null != mRootElement)
		{
			return mRootElement;
		}

		Element peerElement = mPeer.getRootElement();
		if ( null == peerElement )
		{
			return null;
		}
		mRootElement = new XmlElement(peerElement);
		return mRootElement;
	}

	public void setRootElement(XmlElement node)
        {
            // A copy of the given element becomes the root, so later changes to the argument do
            // not affect this document.
            Element peerElement = node.copy().getPeer();
            mPeer.setRootElement(peerElement);
            // drop the cached wrapper of the previous root
            mRootElement = null;
        }

	public XmlElement getElement(String xPathQuery)
	{
		XmlElement result = null;
		// Throws NullPointerException when the document has no root element, since the query runs
		// against the root's peer; the same holds for the other query methods.
		Node peerResult =
			XmlHelper.selectSingleNode(xPathQuery, this.getRootElement().getPeer());
		// A match that is not an element, such as an attribute or text, gives null.
		if ( peerResult instanceof Element )
		{
			result = new XmlElement((Element)peerResult);
		}
		return result;
	}

	public XmlNode getNode(String xPathQuery)
	{
		XmlNode result = null;
		Node peerResult =
			XmlHelper.selectSingleNode(xPathQuery, this.getRootElement().getPeer());
		if ( peerResult instanceof Element )
		{
			result = new XmlElement((Element)peerResult);
		}
		else if ( peerResult instanceof Attribute )
		{
			result = new XmlAttribute((Attribute)peerResult);
		}
		return result;
	}

	public List getNodes(String xPathQuery)
	{
		final List peerResults =
			XmlHelper.selectNodes(xPathQuery, this.getRootElement().getPeer());

		Iterator resultIterator = peerResults.iterator();

		final List results = new ArrayList();

		// Only element and attribute matches are kept; text, comment and other node kinds are
		// silently dropped, so the list can be shorter than the match count.
		while ( resultIterator.hasNext() )
		{
			Object obj = resultIterator.next();
			if ( obj instanceof Element )
			{
				final Element peerElement = (Element)obj;
				XmlElement element = new XmlElement(peerElement);
				results.add( element );
			}
			else if ( obj instanceof Attribute )
			{
				final Attribute peerAttrib = (Attribute)obj;
				XmlAttribute attrib = new XmlAttribute(peerAttrib);
				results.add( attrib );
			}
		}

		return results;
	}

	public String getElementText(String xPathQuery)
	{
		final Node node =
			XmlHelper.selectSingleNode(xPathQuery, this.getRootElement().getPeer());

		if ( null != node && node instanceof Element)
		{
			String resultString = node.getText();

			return resultString;

		}

		return null;
	}

	/**
	 * Unlike getElementText, any node kind matched gives its text, for example an attribute's
	 * value.
	 */
	public String getNodeText(String xPathQuery)
	{
		final Node node =
			XmlHelper.selectSingleNode(xPathQuery, this.getRootElement().getPeer());

		if ( null != node )
		{
			String resultString = node.getText();

			return resultString;
		}

		return null;
	}

	public List getElements(String xPathQuery)
	{
		final List peerResults =
			XmlHelper.selectNodes(xPathQuery, this.getRootElement().getPeer());

		Iterator resultIterator = peerResults.iterator();

		final List results = new ArrayList();

		while ( resultIterator.hasNext() )
		{
			Object obj = resultIterator.next();
			if ( obj instanceof Element )
			{
				final Element peerElement = (Element)obj;
				XmlElement element = new XmlElement(peerElement);
				results.add( element );
			}
		}

		return results;
	}

	public List getElementsText(String xPathQuery)
	{
		final List peerResults =
			XmlHelper.selectNodes(xPathQuery, this.getRootElement().getPeer());

		Iterator resultIterator = peerResults.iterator();

		final List results = new ArrayList();

		while ( resultIterator.hasNext() )
		{
			Object obj = resultIterator.next();
			if ( obj instanceof Element )
			{
				final Element peerElement = (Element)obj;
				results.add( peerElement.getText() );
			}
		}

		return results;
	}

	public String toString()
	{
		return toString("");
	}

    public String toFormattedString()
    {
    	return this.toString("  ");
    }

	public String toString(String indent)
	{
		return toString(indent, null);
	}

	/**
	 * Line breaks are written only when indent is non-empty, so toString() gives compact one-line
	 * output and toFormattedString indents by two spaces; any IOException gives null.
	 */
	public String toString(String indent, String encoding)
	{
		if ( StringHelper.isEmpty(encoding) )
		{
			encoding = Encoding.getInstance().getEncoding();
		}
	    boolean newLines = !StringHelper.isEmpty(indent);
	    OutputFormat outformat = new OutputFormat(indent, newLines, encoding);

	    StringWriter out = new StringWriter();
	    XMLWriter writer = new XMLWriter(out, outformat);

	    // -- write to the string
	    String outString = null;
	    try
	    {
	      writer.write(mPeer);
	      writer.flush();
	      outString = out.getBuffer().toString();
	      writer.close();
	      out.close();
	    } catch (IOException ioe)
	    {
	    	outString = null;
	    }
	    return outString;
	}

	public String toStringSuppressDeclaration(String indent)
	{
	    // Always writes new lines and leaves out the XML declaration; the encoding is the
	    // OutputFormat default, not the configured one.
	    OutputFormat outformat = new OutputFormat(indent, true);
	    outformat.setSuppressDeclaration(true);

	    StringWriter out = new StringWriter();
	    XMLWriter writer = new XMLWriter(out, outformat);

	    // -- write to the string
	    String outString = null;
	    try
	    {
	      writer.write(mPeer);
	      writer.flush();
	      outString = out.getBuffer().toString();
	      writer.close();
	      out.close();
	    } catch (IOException ioe)
	    {
	    	outString = null;
	    }
	    return outString;
	}

	public void toFile(String outputLocalFileName)
		throws IOException
	{
		this.toFile(outputLocalFileName, "  ");
	}

	public void toFile(String outputLocalFileName, String indent)
		throws IOException
	{
		this.toFile(outputLocalFileName, indent, null);
	}

	public void toFile(String outputLocalFileName, String indent, String encoding)
		throws IOException
	{
		if ( StringHelper.isEmpty(encoding) )
		{
			encoding = Encoding.getInstance().getEncoding();
		}
		// The file is created or overwritten; it is closed only when writing succeeds.
		FileOutputStream out = new FileOutputStream(outputLocalFileName);
		this.toFile(out, indent, encoding);
		out.close();
	}

	public void toFile(OutputStream out)
		throws IOException
	{
		this.toFile(out, "  ");
	}

	public void toFile(OutputStream out, String indent)
		throws IOException
	{
		this.toFile(out, indent, null);
	}

	public void toFile(OutputStream out, String indent, String encoding)
		throws IOException
	{
	    boolean newLines = !StringHelper.isEmpty(indent);

		if ( StringHelper.isEmpty(encoding) )
		{
			encoding = Encoding.getInstance().getEncoding();
		}
	    OutputFormat outformat = new OutputFormat(indent, newLines, encoding);

	    XMLWriter writer = new XMLWriter(out, outformat);

	    writer.write(mPeer);

	    // The stream is flushed but not closed, so the caller keeps ownership of it.
	    writer.flush();
	}

	public void validate(String schemaURL)
		throws XmlValidationException
	{
		XmlHelper.validate(this, schemaURL);
	}

	public void validate(URL schemaURL)
		throws XmlValidationException
	{
		try
		{
			validate(schemaURL.toString());
		}
		catch (NullPointerException npe)
		{
			throw new XmlValidationException(this, "Invalid schema URL", npe);
		}
	}

	public List getProcessingInstructions()
	{
		return mPeer.processingInstructions();
	}

	public void setProcessingInstructions(List pis)
	{
		mPeer.setProcessingInstructions(pis);
	}

	public void addProcessingInstruction( String target, String text )
	{
		mPeer.addProcessingInstruction(target, text);
	}

	public int hashCode()
	{
		return mPeer.hashCode();
	}

	public URL getUrl()
	{
		return mUrl;
	}

	public XmlElement createElements(String xPathQuery)
	{
		return createElements(this, xPathQuery);
	}

	public static XmlElement createElements(XmlDocument doc, String xPathQuery)
	{
		if ( null == doc )
		{
			return null;
		}

		XmlElement root = doc.getRootElement();
		if ( StringHelper.isEmpty( xPathQuery ) )
		{
			return root;
		}

        XmlElement result = XmlElement.createElements( root, xPathQuery );
		// When the document had no root, the top of the newly created chain, found through
		// findRoot, becomes the document's root, and the cached wrapper is cleared so
		// getRootElement wraps the new root.
		if ( null == root )
		{
			root = result.findRoot();
			doc.mPeer.setRootElement( root.getPeer() );
			doc.mRootElement = null;
		}

		return result;
	}

	public void validate()
		throws XmlException, XmlValidationException
	{
		XmlHelper.validate(this);
	}

	public List getNodes()
	    throws XmlException
	{
		return XmlHelper.getNodes(mPeer.nodeIterator());
	}

	public void addNode(XmlNode node)
	    throws XmlException
    {
		if (node instanceof XmlElement)
		{
			mPeer.add(((XmlElement) node).getPeer());
		}
		else if (node instanceof XmlComment)
		{
			mPeer.add(((XmlComment) node).getPeer());
		}
		else if (node instanceof XmlProcessingInstruction)
		{
			mPeer.add(((XmlProcessingInstruction) node).getPeer());
		}
		else
		{
			throw new XmlException("Invalid node to add: " + node.toString());
		}
    }

	public int getCount(String xPathQuery)
	{
		if ( StringHelper.isEmpty( xPathQuery ) )
		{
			// An empty query counts every element in the document, since descendant::* runs from
			// the document node.
			xPathQuery = "descendant::*";
		}

        // The query is wrapped in count(), so "item" is evaluated as "count(item)" against the
        // document; any non-numeric result gives 0.
        Object result = mPeer.selectObject( "count(" + xPathQuery + ")" );
        if ( result instanceof Number )
        {
        	int count = ((Number)result).intValue();

        	return count;
        }

        return 0;
	}

	public void setDefaultNamespace(String prefix, String uri)
	{
		// The root element is moved into the namespace with the given URI, then the prefix is
		// registered for it so XPath queries can refer to it.
		XmlNamespace dns = new XmlNamespace(uri);
        getRootElement().setNamespace(dns);
        setDefaultNamespacePrefix(prefix);
	}

    public void setDefaultNamespacePrefix(String prefix)
    {
        // Find the default namespace of the root element:
        XmlNamespace ns = XmlHelper.findDefaultNamespace(getRootElement());
        // Does nothing when the root element has no default namespace.
        if (null == ns)
        {
            return;
        }

        // assign prefix:
        XmlHelper.registerDefaultNamespacePrefix(prefix, ns.getURI());
    }
}
