package com.jalvono.plmapi.mapping;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

/**
 * This is the abstract class implementation for mapping translations from the
 * canonical XML format to the various XML formats and vice-versa, that are
 * supported by the SDK. The canonical format will be represented by the
 * <code>pXML</code> format, i.e. a plmapi_xml as output by calling
 * Plm<i>&lt;ApiObj&gt;</i>.getXml(XmlAccessors.ALL) method. However the class
 * has been implemented to be independant of the canonical format, so that it
 * may be subclassed to support a differant canonical format.<br>
 * 
 *This class defines the common attributes and methods for all Mapping classes
 *supported by the SDK.
 */
public abstract class AbstractMapping implements Mapping
{
	/**
	 * Stays null until setSourceFormatStr is called, since the constructor does not set it.
	 */
	private String sourceFormat;

	private String targetFormat;

	private Logger mLogger = null;

	/**
	 * @param clazz
	 *            the class whose logger is used by this mapping
	 */
	protected AbstractMapping(Class clazz)
	{
		// Fetched once here from the class passed in, so getLogger always returns the same Logger
		// for the life of this mapping.
		mLogger = Trace.getLogger(clazz);
	}

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * getLogger
	 * </h4>
	 * <p>
	 * protected Logger getLogger() ;
	 * </p>
	 * 
	 * <p>
	 * This method provides visibility to the Logger object held on by the
	 * mapping objects to any sub classes defined in the package. It may be used
	 * to write to the Plm APIs error logs.
	 * </p>
	 * 
	 * </DD>
	 * <DT>
	 * Returns
	 * </DT>
	 * </DL>
	 * 
	 * @return the Logger object defined by the mapping class.
	 */
	protected Logger getLogger()
	{
		return mLogger;
	}

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * getSourceFormatStr
	 * </h4>
	 * public String getSourceFormatStr();
	 * <p>
	 * This method returns a string value representing the name source data
	 * format supported by the instance of the mapping implementation.
	 * </p>
	 * 
	 * </DD>
	 * <DT>
	 * Returns
	 * </DT>
	 * </DL>
	 * 
	 * @return the name of the source data format.
	 * @see MappingConstants
	 */
	public String getSourceFormatStr()
	{
		return sourceFormat;
	}

	public String getTargetFormatStr()
	{
		return targetFormat;
	}

	/**
	 * The name is stored as given, null included, and getSourceFormatStr returns it unchanged.
	 */
	public void setSourceFormatStr(String sourceFormatName)
	{
		sourceFormat = sourceFormatName;
	}

	public void setTargetFormatStr(String targetFormatName)
	{
		targetFormat = targetFormatName;
	}

	/**
	 * Delegates to the static form so the same id can be read with or without an instance.
	 */
	public String getRCSId()
	{
		return getClassRCSId();
	}

	public static String getClassRCSId()
	{
		return "$Id: AbstractMapping.java,v 34.1 2007/05/23 16:52:55 devuser Exp $";
	}
}
