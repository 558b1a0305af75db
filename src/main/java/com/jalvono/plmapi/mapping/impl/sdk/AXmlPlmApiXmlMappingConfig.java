package com.jalvono.plmapi.mapping.impl.sdk;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.mapping.MappingConstants;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.share.xml.XmlException;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 
 * This class provides the functionality to parse the mappings xml document from
 * which the AXml to PlmApi xml mapping will be referenced.
 * 
 */
public final class AXmlPlmApiXmlMappingConfig
{
	protected Logger getLogger()
	{
		return mLogger;
	}

	private static URL sConfigurationURL = null;

	private static String sConfigurationLocation = MappingConstants.PLM_A9_SDK_FILE;

	private XmlDocument mMappingsDoc;

	private Logger mLogger;

	/*
	 * If separatorCharMap is not null then the map data has already been
	 * initialized. It is assumed that the data is in
	 * /plm-api-sdk/server-settings /list-value-seperators. If not this xml data
	 * needs to be initialized, see the method initSeparatorCharacters() for
	 * details.
	 */
	private static HashMap<String, String> separatorCharMap = null;

	private static String defaultSeparationChar = null;

	private AXmlPlmApiXmlMappingConfig() throws PlmException
	{
		mLogger = Trace.getLogger(AXmlPlmApiXmlMappingConfig.class);
		init();
	}

	/**
	 * @param sdkConfigDocument
	 *            the already loaded sdk configuration document
	 */
	private AXmlPlmApiXmlMappingConfig(XmlDocument sdkConfigDocument)
	{
		mLogger = Trace.getLogger(AXmlPlmApiXmlMappingConfig.class);
		mMappingsDoc = sdkConfigDocument;
	}

	/**
	 * Loads the mapping configuration file.
	 * 
	 * @throws PlmException
	 *         if the mapping configuration file can not be loaded during the
	 *         construction of the mapping object.
	 */
	private void init() throws PlmException
	{
		// The URL is cached in a static field, so later loads reuse the location found the first
		// time.
		if (null == sConfigurationURL)
		{
			sConfigurationURL = URLHelper.search(sConfigurationLocation);
		}
		if (null == sConfigurationURL)
		{
			mLogger.debug("Unable to find definition file at: " + sConfigurationLocation);
			throw new PlmException("Unable to find definition file at: " + sConfigurationLocation);
		}
		try
		{
			mMappingsDoc = new XmlDocument(sConfigurationURL);
		}
		catch (XmlException e)
		{
			mLogger.debug("Unexpected error while loading XML configuration file at " + sConfigurationLocation, e);
			throw new PlmException("Unexpected error while loading XML configuration file at " + sConfigurationLocation, e);
		}
	}

	/**
	 * Returns the shared configuration instance, creating it on first use from
	 * the given document or, if that is null, from the configuration file.
	 * 
	 * @param sdkConfigDocument
	 *            the sdk configuration document, or null to load the file
	 * @return the configuration instance
	 * @throws PlmException
	 *         if the mapping configuration file can not be loaded during the
	 *         construction of the mapping object.
	 */
	public static synchronized AXmlPlmApiXmlMappingConfig getInstance(XmlDocument sdkConfigDocument) throws PlmException
	{
		// The first call fixes the instance. A document passed on a later call is ignored, and a
		// null document means the configuration file is loaded.
		if (uniqueInstance == null)
		{
			if (null == sdkConfigDocument)
			{
				uniqueInstance = new AXmlPlmApiXmlMappingConfig();
			}
			else
			{
				uniqueInstance = new AXmlPlmApiXmlMappingConfig(sdkConfigDocument);
			}
		}
		return uniqueInstance;
	}

	private static AXmlPlmApiXmlMappingConfig uniqueInstance;

	public XmlElement getMappedElementAtoP(String xPathQuery) throws PlmException
	{
		List l = mMappingsDoc.getElements(xPathQuery);
		// More than one match is an error that lists the element names. No match returns null.
		if (l.size() > 1)
		{
			StringBuffer sBuf = new StringBuffer("The XPath expression \"" + xPathQuery + "\" did not map to a unique element.\n"
					+ "Following non-unique element names were found : \n");

			for (int i = 0; i < l.size(); i++)
			{
				sBuf.append(((XmlElement) l.get(i)).getName() + "\n");
			}
			String msg = sBuf.toString();
			mLogger.debug(msg);
			throw new PlmException(msg);
		}

		if (l.size() == 1)
		{
			XmlElement element = (XmlElement) l.get(0);
			String aXmlMap = element.getAttributeValue(MappingConstants.ATTRIB_AXML_PXML_MAP);

			// Only an explicit "false" (any case) suppresses the match; a missing attribute still
			// returns the element. isNotMappable is stricter and needs an explicit "true".
			if (String.valueOf(false).equalsIgnoreCase(aXmlMap))
			{
				mLogger.debug("Skipping found Axml to Plm Api mapping was found because 'axml-pxml-map' is set to false:"
						+ element.toString());
				return null;
			}
			mLogger.debug("Following Axml to Plm Api mapping was found:" + element.toString());
			return element;
		}

		return null;
	}

	/**
	 * @param xPathQuery
	 *            the XPath query on the mappings document
	 * @return all elements matching the query
	 */
	public List getMappedElementsAtoPList(String xPathQuery)
	{
		List l = mMappingsDoc.getElements(xPathQuery);
		return l;
	}

	/**
	 * @param mappedElement
	 *            the mapping element to check
	 * @return true unless the element exists and its 'axml-pxml-map' flag is
	 *         true
	 */
	public boolean isNotMappable(XmlElement mappedElement)
	{
		if (mappedElement == null)
		{
			mLogger.debug("The element found was not mappable");
			return true;
		}

		String mappingflag = mappedElement.getAttributeValue(MappingConstants.ATTRIB_AXML_PXML_MAP);

		// A missing or empty flag, or any value other than "true" in any case, counts as not
		// mappable. A null element is not mappable as well.
		if (!StringHelper.isEmpty(mappingflag) && Boolean.valueOf(mappingflag))
		{
			mLogger.debug("The following element is mappable: " + mappedElement.toString());
			return false;
		}

		mLogger.debug("The following element was not mappable: " + mappedElement.toString());
		return true;
	}

	/**
	 * This returns the setting within the preferences portion of the server
	 * settings xml node.
	 * 
	 * @param preferenceName
	 * @return A string containing the value of the preference setting or null
	 *         if not found within the mapping file.
	 * @throws PlmException
	 */
	public String getServerSettingPreference(String preferenceName) throws PlmException
	{
		String xPathQuery = (MappingConstants.XPATH_SERVER_SETTINGS_PREFERENCES
				+ MappingConstants.XPATH_DELIMITOR_CHAR
				+ preferenceName);
		List l = mMappingsDoc.getElements(xPathQuery);
		if (l.size() > 1)
		{
			StringBuffer sBuf = new StringBuffer("The XPath expression \"" + xPathQuery + "\" did not map to a unique element.\n"
					+ "Following non-unique element names were found : \n");

			for (int i = 0; i < l.size(); i++)
			{
				sBuf.append(((XmlElement) l.get(i)).getName() + "\n");
			}
			String msg = sBuf.toString();
			mLogger.debug(msg);
			throw new PlmException(msg);
		}

		if (l.size() == 1)
		{
			XmlElement element = (XmlElement) l.get(0);
			String msg = element.getText();
			mLogger.debug("The value for the prefernece " + preferenceName + " = " + msg);
			return msg;
		}

		return null;
	}

	/**
	 * @param subclassName
	 *            the name of the subclass entity
	 * @return the A9 subclass value of the entity, or null if no entity is
	 *         found
	 * @throws PlmException 
	 */
	public String getEntityNameFromSubClassName(String subclassName) throws PlmException
	{
		// subclassName is inserted between double quotes, so it must not itself contain a double
		// quote.
		String xPathQuery = (MappingConstants.XPATH_SUBCLASSES_ENTITY
				+ "[@" + 
				MappingConstants.ELEMENT_NAME
				+ "=" + "\""
				+ subclassName + "\"]");
		List l = mMappingsDoc.getElements(xPathQuery);
		if (l.size() > 1)
		{
			StringBuffer sBuf = new StringBuffer("The XPath expression \"" + xPathQuery + "\" did not map to a unique element.\n"
					+ "Following non-unique element names were found : \n");

			for (int i = 0; i < l.size(); i++)
			{
				sBuf.append(((XmlElement) l.get(i)).getName() + "\n");
			}
			String msg = sBuf.toString();
			mLogger.debug(msg);
			throw new PlmException(msg);
		}

		if (l.size() == 1)
		{
			XmlElement element = (XmlElement) l.get(0);
			String msg = element.getAttributeValue(MappingConstants.ATTRIBUTE_SUBCLASS);
			// Found but without a subclass value throws, while not found at all returns null.
			if (StringHelper.isEmpty(msg))
			{
				throw new PlmException("Unable to continue mapping process. The value for the A9 subclass " + subclassName + " was not found.");
			}
			mLogger.debug("The value for the A9 subclass " + subclassName + " = " + msg);
			return msg;
		}

		return null;
	}

	/**
	 * This method figures out the correct mapping to find from the
	 * type information of the given AXML element.
	 * 
	 * @param axmlElement
	 * @return an Attribute mapping element or null if a mapping does not exist.
	 * @throws PlmException 
	 */
	public XmlElement getMappedSubclassElementAtoP(XmlElement axmlElement) throws PlmException
	{
		String xPathQuery = (MappingConstants.XPATH_ENTITY
				+ "[@" + 
				MappingConstants.ATTRIB_AXMLNAME
				+ "=" + "\""
				+ axmlElement.getName() + "\"]");
		List mappedElementsList = getMappedElementsAtoPList(xPathQuery);
		for (int i = 0; i < mappedElementsList.size(); i++)
		{
			XmlElement xmlElement = (XmlElement) mappedElementsList.get(i);
			String typeElementName = xmlElement.getAttributeValue(MappingConstants.ATTRIB_AXML_TYPE);
			typeElementName = getNamespaceAwareXpathQuery(MappingConstants.AXML_NAMESPACE_PREFIX, typeElementName);
			String subClassName = axmlElement.getElementText(typeElementName);
			// Missing type text throws at once, even if a later candidate could have matched.
			if (StringHelper.isEmpty(subClassName))
			{
				String msg = "Type information not found in AXML format. Cannot continue mapping.";
	            getLogger().debug(msg);
	            throw new PlmException(msg);
			}
			
			// A candidate matches either by its own name or by the subclass value that name maps
			// to. The first match is returned.
			if (subClassName.equals(xmlElement.getAttributeValue(MappingConstants.ELEMENT_NAME)))
			{
				return xmlElement;
			}
			if (subClassName.equals(getEntityNameFromSubClassName(xmlElement.getAttributeValue(MappingConstants.ELEMENT_NAME))))
			{
				return xmlElement;
			}
		}
		return null;
	}

	/**
	 * This method prefixes every step of the given XPath query with the given
	 * namespace prefix.
	 * 
	 * @param namespacePrefix
	 * @param xPathStr
	 * @return String formatted xpath String
	 */
	public String getNamespaceAwareXpathQuery(String namespacePrefix, String xPathStr) {
		// Example with prefix "ax" and a "/" delimiter: "a/b" becomes "ax:a/ax:b" and "//c"
		// becomes "//ax:c". xPathStr must be non-empty, or charAt(0) throws.
		if (!namespacePrefix.endsWith(":")) {
			namespacePrefix = namespacePrefix.concat(":");
		}
		char[] prefix = namespacePrefix.toCharArray();
		StringBuffer sBuf = new StringBuffer(xPathStr);
		// Walks backwards so each insert lands after the current index and does not shift
		// characters still to be visited.
		for (int i = xPathStr.length() - 1; i >= 0; i--) {
			if (sBuf.charAt(i) == MappingConstants.XPATH_DELIMITOR_CHAR.charAt(0)) {
				if (i > 0 && sBuf.charAt(i - 1) == MappingConstants.XPATH_DELIMITOR_CHAR.charAt(0)) {
					// In case of // '//O' insert once and skip the extra delimiter
					sBuf.insert(i + 1, prefix);
					i--;
				} else {
					sBuf.insert(i + 1, prefix);
				}
			}
		}
		if (sBuf.charAt(0) != MappingConstants.XPATH_DELIMITOR_CHAR.charAt(0)) {
			sBuf.insert(0, prefix);
		}
		return new String(sBuf);
	}
	

	public Map getListSeperatorCharacters()
	{
		if (null == separatorCharMap)
		{
			initSeparatorCharacters();
		}
		return AXmlPlmApiXmlMappingConfig.separatorCharMap;
	}

	public String getDefaultSeperatorCharacter()
	{
		if (null == defaultSeparationChar)
		{
			initSeparatorCharacters();
		}
		return defaultSeparationChar;
	}

	private void initSeparatorCharacters()
	{
		separatorCharMap = new HashMap<String, String>();
		String xPathQuery = MappingConstants.XPATH_SEPERATION_CHARACTERS;
		XmlElement xmlElement = mMappingsDoc.getElement(xPathQuery);
		// The separator map and default are static and shared by all callers. A missing default
		// attribute leaves defaultSeparationChar null, so each getDefaultSeperatorCharacter call
		// rebuilds both.
		AXmlPlmApiXmlMappingConfig.defaultSeparationChar = xmlElement.getAttributeValue(MappingConstants.ATTRIB_DEFAULT);
		List<XmlElement> l = xmlElement.getChildren();
		XmlElement valueElement = null;
		for (Iterator<XmlElement> i = l.iterator(); i.hasNext();)
		{
			valueElement = i.next();
			// Keyed by each child's AXML name attribute. When a name repeats, the later child's
			// text replaces the earlier one.
			AXmlPlmApiXmlMappingConfig.separatorCharMap.put(valueElement.getAttributeValue(MappingConstants.ATTRIB_AXMLNAME), valueElement.getText());
		}
	}
	
	/**
	 * Looks up the separator character for the given AXML source path, trying
	 * ever longer trailing parts of the path, and falls back to the default
	 * separator.
	 * 
	 * @param axmlSourceName
	 * @return the separator character
	 */
	public String getSeperatorCharacter(String axmlSourceName)
	{
		
		// Pattern.quote makes split treat the delimiter literally, not as a regular expression.
		String[] listValues = axmlSourceName.split(Pattern.quote(MappingConstants.XPATH_DELIMITOR_CHAR));
		if (null == separatorCharMap)
		{
			initSeparatorCharacters();
		}
		// With a "/" delimiter, "a/b/c" looks up "c", then "b/c", then "a/b/c", and uses the first
		// hit. If none matches, the default separator is returned.
		int i = listValues.length - 1;
		StringBuffer sBuf = new StringBuffer(listValues[i]);
		String character;
		while (true)
		{
			
			 character = AXmlPlmApiXmlMappingConfig.separatorCharMap.get((new String(sBuf)));
			if (null != character)
			{
				getLogger().debug("Seperator character found for multilist field \"" + sBuf+"\" = \"" + character + "\".");
				return character;
			}
			i--;
			if (i<0)
			{
				break;	
			}
			else
			{
				sBuf.insert(0, listValues[i] + MappingConstants.XPATH_DELIMITOR_CHAR);	
			}
			
		}
		
		getLogger().debug("No seperator character found for multilist field \"" + sBuf +"\". Returning the default character = \"" + AXmlPlmApiXmlMappingConfig.defaultSeparationChar + "\".");
		return AXmlPlmApiXmlMappingConfig.defaultSeparationChar;
		
	}
	
	public String getRefDesignatorSeperator()
	{
		return getSeperatorCharacter(MappingConstants.AXML_ELEMENT_REFERENCE_DESIGNATOR);
	}
}
