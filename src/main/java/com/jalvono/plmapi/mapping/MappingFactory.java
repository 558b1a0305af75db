package com.jalvono.plmapi.mapping;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.mapping.impl.sdk.AXmlToPlmApiMapping;
import com.jalvono.plmapi.mapping.impl.sdk.PlmApiObjToAXmlMapping;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.xml.XmlDocument;

/**
 * 
 * This class is the factory tha instantiates an appropriate instance of the
 * mapping implementation based upon the two version identifiers.
 * <p>
 * The id string for the classes are defined in MappingConstants.
 */
public class MappingFactory
{
	/**
	 * One static logger shared by every getInstance call.
	 */
	private static Logger mLogger = Trace.getLogger(MappingFactory.class);

	/**
	 * 
	 * This is a factory type method to get an instance of a mapping object in
	 * order to perform the mapping between two xml formats.
	 * 
	 * The sourceFormat and the targetFormat are passed in to identify the
	 * xml formats for which mapping is being requested.
	 * 
	 * 
	 * @param sourceFormat
	 *            the source xml format
	 * @param targetFormat
	 *            the target xml format
	 * @param configFile
	 *            the sdk configuration document passed to the mapping
	 * 
	 * @return a mapping instance which may be used to perform the desired
	 *         transformation, or null if the formats are not supported.
	 * @throws PlmException
	 *         if the mapping instance cannot be created.
	 */
	public static Mapping getInstance(String sourceFormat, String targetFormat, XmlDocument configFile)
			throws PlmException
	{
		// Only these two directed pairs are recognised; any other combination, including other
		// spellings or versions of the same formats, falls through to null.
		if (StringHelper.equals(sourceFormat, MappingConstants.AXML_2007_03)
				&& StringHelper.equals(targetFormat, MappingConstants.PLMAPI_XML_2_0))
		{
			mLogger.debug("Instantiating mapping class "
					+ AXmlToPlmApiMapping.class.getName());
			// configFile is handed to the constructor unchanged; this method does not check it for
			// null.
			return new AXmlToPlmApiMapping(configFile);
		}
		else if (StringHelper.equals(sourceFormat, MappingConstants.PLMAPI_XML_2_0)
				&& StringHelper.equals(targetFormat, MappingConstants.AXML_2007_03))
		{
			mLogger.debug("Instantiating mapping class "
					+ PlmApiObjToAXmlMapping.class.getName());
			return new PlmApiObjToAXmlMapping(configFile);
		}

		// Unsupported formats give null rather than an exception, so callers must check the result
		// before calling map.
		return null;
	}

	public String getRCSId()
	{
		return getClassRCSId();
	}

	public static String getClassRCSId()
	{
		return "$Id: MappingFactory.java,v 34.1 2007/09/11 13:22:16 devuser Exp $";
	}

}
