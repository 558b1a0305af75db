package com.jalvono.share.xml;

/**
 * This class contains constants for XML operations <br/>
 */
public final class XmlConstants
{
	//////////////////////////////////////////////////////////////////////
	////                       public variables                       ////

	/** Default parser version. */
	public static final String DEFAULT_PARSER_VERSION = "2.6.2";

	/** Default transformer version. */
	public static final String DEFAULT_TRANSFORMER_VERSION = "2.6.0";

	/** Default DOM version. */
	public static final String DEFAULT_DOM_VERSION = "1.4";

	/** Default validator version. */
	public static final String DEFAULT_VALIDATOR_VERSION = "20020414";

	/** Default indentation (empty string). */
	public static final String INDENT_STRING = "";

	/** Default indentation for file output */
	public static final String INDENT_FILE = "  ";
	
	/** XSI namespace prefix */
	public static final String NS_PREFIX_XSI = "xsi";
	
	/** XSI namespace url */
	public static final String NS_URL_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** XSI namespace */
	public static final XmlNamespace NS_XSI = new XmlNamespace( NS_PREFIX_XSI, NS_URL_XSI );
	
	/** WSDL namespace */
	public static final XmlNamespace NS_WSDL = new XmlNamespace( "wsdl", "http://schemas.xmlsoap.org/wsdl/" );
	
	/** BPEL namespace */
	public static final XmlNamespace NS_BPEL = new XmlNamespace( "bpel",
																																"http://schemas.xmlsoap.org/ws/2003/03/business-process/" );
	
	/** EIP namespace */
	public static final XmlNamespace NS_EIP = new XmlNamespace( "eip", "http://www.vendor.example/eip/" );
	
	/** EIP WS namespace prefix */
	public static final String NS_PREFIX_EIPWS = "eipws";
	
	/** EIP WS namespace url */
	public static final String NS_URL_EIPWS = "http://www.vendor.example/eip/ws/";
	
	/** EIP WS namespace */
	public static final XmlNamespace NS_EIP_WS = new XmlNamespace( NS_PREFIX_EIPWS, NS_URL_EIPWS );
	
	/** Agile namespace */
	public static final XmlNamespace NS_AGILE = new XmlNamespace( "agile", "http://www.vendor.example" );
	
	
	//////////////////////////////////////////////////////////////////////
	////                       public methods                         ////

	/**
	 * Prevent instantiation.
	 */
	private XmlConstants() {}

}
