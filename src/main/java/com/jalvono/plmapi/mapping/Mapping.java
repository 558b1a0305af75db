package com.jalvono.plmapi.mapping;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.share.xml.XmlDocument;

/**
 * This is the interface for Mapping classes. Mapping objects are used for
 * tranforming between XML formats supported by the Plm API and the canonical
 * XML format defined in the API.
 * 
 * The canonical XML format is defined to represent the
 * xml output obtained from calling Plm<i>&lt;ApiObj&gt;</i>.getXml(XmlAccessors.ALL)
 * method.
 */
public interface Mapping
{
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
	public String getSourceFormatStr();

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * getTargetFormatStr
	 * </h4>
	 * public String getTargetFormatStr();
	 * <p>
	 * This method returns a string value representing the name target data
	 * format supported by the instance of the mapping implementation.
	 * </p>
	 * 
	 * </DD>
	 * <DT>
	 * Returns
	 * </DT>
	 * </DL>
	 * 
	 * @return the name of the target data format.
	 * @see MappingConstants
	 */
	public String getTargetFormatStr();

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * setSourceFormatStr
	 * </h4>
	 * public void setSourceFormatStr(String sourceFormatName);
	 * <p>
	 * This method is used to set the string value representing the name source
	 * data format supported by the instance of the mapping implementation.
	 * </p>
	 * 
	 * </DD>
	 * </DL>
	 * 
	 */
	public void setSourceFormatStr(String sourceFormatName);

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * setTargetFormatStr
	 * </h4>
	 * public void setTargetFormatStr(String targetFormatName);
	 * <p>
	 * This method is used to set the string value representing the name target
	 * data format supported by the instance of the mapping implementation.
	 * </p>
	 * 
	 * </DD>
	 * </DL>
	 * 
	 */
	public void setTargetFormatStr(String targetFormatName);

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * map
	 * </h4>
	 * public XmlDocument map(PlmRequest plmApiRequest) throws PlmException;
	 * <p>
	 * This method is used to map the request parameters from the Plm
	 * representation to the source format representation. This method is used
	 * to provide a mapping from the canonical format (pxml) to the specific
	 * source format, i.e. the mapped parameters are to be used to process the
	 * request in the target software database.
	 * </p>
	 * 
	 * </DD>
	 * <DT>
	 * Returns
	 * </DT>
	 * </DL>
	 * 
	 * @return the mapped request.
	 * @throws PlmException
	 *         if the mapping fails.
	 */
	public XmlDocument map(PlmRequest plmApiRequest) throws PlmException;

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * map
	 * </h4>
	 * public String map(String sourceResponse) throws PlmException;
	 * <p>
	 * This method is used to map the response parameters from the source format
	 * representation to the Plm representation. This method is used to provide
	 * a mapping from a specific source format to the canonical format (pxml),
	 * i.e. the mapped parameters are the results of processing the request sent
	 * in the PlmRequest req.
	 * </p>
	 * 
	 * </DD>
	 * <DT>
	 * Returns
	 * </DT>
	 * </DL>
	 * 
	 * @return the mapped request.
	 * @throws PlmException
	 *         if the mapping fails.
	 */
	public String map(String sourceResponse) throws PlmException;

	/**
	 * <DL>
	 * <DD>
	 * <h4>
	 * map
	 * </h4>
	 * public PlmResponse map(final PlmRequest plmApiRequest, final
	 * XmlDocument sourceResponse) throws PlmException;
	 * <p>
	 * This method maps the source response for the given request to a
	 * PlmResponse.
	 * </p>
	 * 
	 * </DD>
	 * <DT>
	 * Returns
	 * </DT>
	 * </DL>
	 * 
	 * @return the mapped request
	 * @throws PlmException
	 *         if the mapping fails.
	 */
	public PlmResponse map(final PlmRequest plmApiRequest,
			final XmlDocument sourceResponse) throws PlmException;
}
