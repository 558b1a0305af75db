package com.jalvono.share.xml;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.InputStream;
import java.io.Reader;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML parser class.
 * <p>
 * This class is the one responsible for managing read operations
 * from a stream to an <code>XmlDocument</code> object.
 * @see com.jalvono.share.xml.XmlDocument XmlDocument
 * @see com.jalvono.share.xml.XmlFactory XmlFactory
 */

final class XmlBuilder
{
    /**
     * Logger for the class.
     */
    protected final static transient Logger LOGGER = Trace.getLogger(XmlBuilder.class);
	private SAXReader mReader;

	private final static String DEFAULT_PARSER = "org.apache.xerces.parsers.SAXParser";
	private final static String VALIDATING_PARSER = "org.apache.xerces.parsers.SAXParser";
	private static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";
    private static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";
    private static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";
    private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE_ID = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE_ID = "http://xml.org/sax/features/external-parameter-entities";
    private static final String LOAD_EXTERNAL_DTD_FEATURE_ID = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    private final static String DYNAMIC_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/dynamic";
	private final static String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private final static String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Creates a validating or non-validating parser builder.
	 * @param validate Validate when parsing.
	 * @throws com.jalvono.share.xml.XmlException
	 * @see #read
	 * @see XmlDocument
	 */
	XmlBuilder(boolean validate)
		throws XmlException
	{
		// The parser class is chosen before any feature is set, because the features below apply
		// to the reader created for that class.
		mReader = new SAXReader(validate);
		try
		{
			if ( validate )
			{
				mReader.setXMLReaderClassName(VALIDATING_PARSER);
				setFullValidating();
			}
			else
			{
				mReader.setXMLReaderClassName(DEFAULT_PARSER);
				setSimpleValidating();
			}
		}
		catch ( SAXException e )
		{
			throw new XmlException("Unable to create XMLBuilder", e);
		}
		catch ( RuntimeException e )
		{
			throw new XmlException("Unable to create XMLBuilder", e);
		}
	}

	private XmlBuilder()
	    throws XmlException
	{
	    this(false);
	}

	/**
	 * This is the reader used by every read on this builder, so settings changed through it apply
	 * to all later reads.
	 */
	SAXReader getReader()
	{
		return mReader;
	}

	/**
	 * Applies to every document read after this call, not only the next one.
	 */
	public void setMergeAdjacentText(boolean flag)
	{
		mReader.setMergeAdjacentText( flag );
	}

	public void setStripWhitespaceText(boolean flag)
	{
		mReader.setStripWhitespaceText( flag );
	}

	/**
	 * Reads an <code>XmlDocument</code> using a java reader interface.
	 * This function can read the from a file or from a xml stream
	 * (anything that implements <code>java.io.Reader</code>).
	 * @param reader Reader for the data.
	 * @return A generated non-null <code>XmlDocument</code> object.
	 * @throws com.jalvono.share.xml.XmlException
	 * @see #read(InputStream)
	 * @see #read(InputSource)
	 * @see com.jalvono.share.net.URLReader URLReader
	 */
	public XmlDocument read(Reader reader)
		throws XmlException
	{
		XmlDocument result = null;
		try
		{
			// Parse and I/O errors arrive as DocumentException and are rethrown, so a returned
			// document is never null.
			result = new XmlDocument(mReader.read(reader));
		}
		catch (DocumentException e)
		{
			throw new XmlException("Unable to read from reader", e);
		}
		return result;
	}

	/**
	 * Reads an <code>XmlDocument</code> using a source of data
	 * represented by an <code>InputSource</code> object.
	 * @param is Data source.
	 * @return A generated non-null <code>XmlDocument</code> object.
	 * @throws com.jalvono.share.xml.XmlException
	 * @see #read(InputStream)
	 * @see #read(Reader)
	 */
	public XmlDocument read(InputSource is)
		throws XmlException
	{
		XmlDocument result = null;
		try
		{
			result = new XmlDocument(mReader.read(is));
		}
		catch (DocumentException e)
		{
			throw new XmlException("Unable to read from reader", e);
		}
		return result;
	}

    /**
	 * Reads an xml stream into an <code>XmlDocument</code> object.
	 * @param is <code>InputStream</code> representing the stream.
	 * @return A generated XmlDocument object.
	 */
	public XmlDocument read(InputStream is)
		throws XmlException
	{
		XmlDocument result = null;
		try
		{
			result = new XmlDocument(mReader.read(is));
		}
		catch (DocumentException e)
		{
			throw new XmlException("Unable to read from reader", e);
		}
		return result;
	}

	private void setSimpleValidating()
		throws SAXException
	{
		mReader.setFeature(NAMESPACES_FEATURE_ID, true);
		mReader.setFeature(VALIDATION_FEATURE_ID, true);
		mReader.setFeature(DYNAMIC_VALIDATION_FEATURE_ID, true);
		// External general and parameter entities and the external DTD are all turned off, so
		// parsing never fetches outside resources named by the document.
		mReader.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE_ID, false);
		mReader.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE_ID, false);
		mReader.setFeature(LOAD_EXTERNAL_DTD_FEATURE_ID, false);
	}

	private void setFullValidating()
		throws SAXException
	{
		mReader.setFeature(NAMESPACES_FEATURE_ID, true);
		mReader.setFeature(VALIDATION_FEATURE_ID, true);
		mReader.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
		// Makes the parser validate against W3C XML Schema declarations, not only a DTD.
		mReader.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
		mReader.setFeature(DYNAMIC_VALIDATION_FEATURE_ID, true);
		mReader.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE_ID, false);
		mReader.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE_ID, false);
		mReader.setFeature(LOAD_EXTERNAL_DTD_FEATURE_ID, false);
		// Keeps SAXReader's own validation flag set, in step with the validation features above.
		mReader.setValidation(true);
	}
}
