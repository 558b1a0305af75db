package com.jalvono.share.xml;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds XmlDocuments through a dom4j SAXReader backed by the Xerces SAX parser. Both modes share
 * the external-entity settings applied in the constructor.
 */
final class XmlBuilder
{
	/** Logger for this class */
	protected static final transient Logger LOGGER = Trace.getLogger( XmlBuilder.class );
	
	///////////////////////////////////////////////////////////////////
	//
	//  CONSTANT FIELDS
	//
	///////////////////////////////////////////////////////////////////

	/** Parser used when the instance is not fully validating the doc. */
	private static final String DEFAULT_PARSER =					"org.apache.xerces.parsers.SAXParser";

	/** Validating parser used when the instance is checking the doc. */
	private static final String VALIDATING_PARSER =				"org.apache.xerces.parsers.SAXParser";

	/** Namespaces feature id (http://xml.org/sax/features/namespaces). */
	private static final String NAMESPACES_FEATURE_ID =		"http://xml.org/sax/features/namespaces";

	/** Validation feature id (http://xml.org/sax/features/validation). */
	private static final String VALIDATION_FEATURE_ID =		"http://xml.org/sax/features/validation";

	/** Schema validation feature id (http://apache.org/xml/features/validation/schema). */
	private static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

	/** Dynamic validation feature id (http://apache.org/xml/features/validation/dynamic). */
	private static final String DYNAMIC_VALIDATION_FEATURE_ID =	"http://apache.org/xml/features/validation/dynamic";

	/** External general entities feature id (http://xml.org/sax/features/external-general-entities). */
	private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE_ID = "http://xml.org/sax/features/external-general-entities";

	/** External parameter entities feature id (http://xml.org/sax/features/external-parameter-entities). */
	private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE_ID = "http://xml.org/sax/features/external-parameter-entities";

	/** Load external DTD feature id (http://apache.org/xml/features/nonvalidating/load-external-dtd). */
	private static final String LOAD_EXTERNAL_DTD_FEATURE_ID = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

	/** Property for setting the XML Schema. */
	private static final String JAXP_SCHEMA_LANGUAGE ="http://java.sun.com/xml/jaxp/properties/schemaLanguage";

	/** W3C XML Schema */
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";


	///////////////////////////////////////////////////////////////////
	//
	//  INSTANCE FIELDS
	//
	///////////////////////////////////////////////////////////////////
	
	/** Reader used by the instance. */
	private SAXReader mReader = null;


	///////////////////////////////////////////////////////////////////
	//
	//  CONSTRUCTORS
	//
	///////////////////////////////////////////////////////////////////

	/**
	 * Constructs an XmlBuilder instance.
	 *
	 * @param validate <code>true</code> if full schema validation is desired in the parser.
	 *
	 * @throws XmlException if there is an error creating the builder.
	 */
	XmlBuilder( boolean validate )
		throws XmlException
	{
		// The SAXReader validation flag follows the constructor argument. The features set below
		// refine it.
		mReader = new SAXReader( validate );

		try {
			if (validate) {
				// Both parser constants name the same class, so the modes differ only in the
				// features set next.
				mReader.setXMLReaderClassName( VALIDATING_PARSER );
				setFullValidating();
			}
			else {
				mReader.setXMLReaderClassName( DEFAULT_PARSER );
				// Even this mode turns the validation feature on. With dynamic validation, Xerces
				// validates only when the document names a grammar.
				setSimpleValidating();
			}
			// do not resolve external entities or external DTDs
			mReader.setFeature( EXTERNAL_GENERAL_ENTITIES_FEATURE_ID, false );
			mReader.setFeature( EXTERNAL_PARAMETER_ENTITIES_FEATURE_ID, false );
			mReader.setFeature( LOAD_EXTERNAL_DTD_FEATURE_ID, false );
			// Also needed because Xerces loads the external DTD whenever validation is on,
			// whatever the load-external-dtd feature says. The resolver turns any such request
			// into empty content.
			mReader.setEntityResolver( createEmptyEntityResolver() );
		}
		catch (SAXException saxe) {
			// Both checked SAX failures and unchecked ones are wrapped, so callers only ever see
			// XmlException.
			throw new XmlException( "Unable to create XMLBuilder", saxe );
		}
		catch (RuntimeException rte) {
			throw new XmlException( "Unable to create XMLBuilder", rte );
		}
	}

	/**
	 * Private constructor that creates a builder without full schema validation.
	 */
	private XmlBuilder()
		throws XmlException
	{
		this( false );
	}


	///////////////////////////////////////////////////////////////////
	//
	//  PACKAGE-LEVEL METHODS
	//
	///////////////////////////////////////////////////////////////////

	SAXReader getReader()
	{
		return mReader;
	}

	/**
	 * Set whether this parser merges adjacent character data within parsed
	 * documents into single Text nodes. This is useful for applications that
	 * perform XSLT transformations as XSLT treats adjacent text nodes as
	 * distinctly separate values.
	 *
	 * @param mergeAdjacentText <code>true</code> if the parser should
	 * merge adjacent Text nodes into a single
	 * Text node, otherwise <code>false</code>.
	 */
	public void setMergeAdjacentText( boolean mergeAdjacentText ) {
	    // Applies to every later read on this builder, not to documents already parsed.
	    mReader.setMergeAdjacentText( mergeAdjacentText );
	}

	/**
	 * Set whether this parser strips whitespace from around character data
	 * within parsed documents. Enabling this feature is useful to avoid
	 * white-space-only text nodes appearing throughout the document.
	 *
	 * @param stripWhitespaceText <code>true</code> if whitespace
	 * is to be stripped from the document.
	 */
	public void setStripWhitespaceText( boolean stripWhitespaceText )
	{
		mReader.setStripWhitespaceText( stripWhitespaceText );
	}

	/**
	 * Each read returns a new XmlDocument. A dom4j DocumentException is rethrown as XmlException
	 * with the cause kept.
	 */
	public XmlDocument read( Reader reader )
		throws XmlException
	{
		try {
			return new XmlDocument( mReader.read( reader ) );
		}
		catch (DocumentException de) {
			throw new XmlException( "Unable to read from reader", de );
		}
	}

	public XmlDocument read( InputSource is )
		throws XmlException
	{
		try {
			return new XmlDocument( mReader.read( is ) );
		}
		catch (DocumentException de) {
			throw new XmlException( "Unable to read from reader", de );
		}
	}

	public XmlDocument read( InputStream is )
		throws XmlException
	{
		try {
			return new XmlDocument( mReader.read( is ) );
		}
		catch (DocumentException de) {
			throw new XmlException( "Unable to read from reader", de );
		}
	}


    ///////////////////////////////////////////////////////////////////
	//
	//  PRIVATE METHODS
	//
	///////////////////////////////////////////////////////////////////

	/**
	 * Creates an entity resolver that supplies empty content for every
	 * external entity, so that no external resource is read.
	 */
	private static EntityResolver createEmptyEntityResolver()
	{
		return new EntityResolver() {
			public InputSource resolveEntity( String publicId, String systemId )
			{
				// Empty content instead of null, so the parser reads nothing rather than opening
				// the system id itself.
				InputSource source = new InputSource( new StringReader( "" ) );
				// Keeps the original ids on the source so parser messages still name the entity.
				source.setPublicId( publicId );
				source.setSystemId( systemId );
				return source;
			}
		};
	}

    /**
     * Sets the namespaces, validation and dynamic validation features on the reader.
     *
	 * @throws SAXException on error
     */
	private void setSimpleValidating()
		throws SAXException
	{
		mReader.setFeature( NAMESPACES_FEATURE_ID, true );
		mReader.setFeature( VALIDATION_FEATURE_ID, true );
		mReader.setFeature( DYNAMIC_VALIDATION_FEATURE_ID, true );
	}

	/**
	 * Sets the namespaces, validation, schema validation and dynamic
	 * validation features and the W3C schema language on the reader.
	 *
	 * @throws SAXException on error
	 */
	private void setFullValidating()
		throws SAXException
	{
		mReader.setFeature( NAMESPACES_FEATURE_ID, true );
		mReader.setFeature( VALIDATION_FEATURE_ID, true );
		mReader.setFeature( SCHEMA_VALIDATION_FEATURE_ID, true );
		// Selects W3C XML Schema as the grammar language for schema validation.
		mReader.setProperty( JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA );
		mReader.setFeature( DYNAMIC_VALIDATION_FEATURE_ID, true );
		mReader.setValidation( true );
	}

}
