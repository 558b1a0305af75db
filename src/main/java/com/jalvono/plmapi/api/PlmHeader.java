package com.jalvono.plmapi.api;

import java.util.Map;

/**
 * The header of a request or response: the operation name and the
 * parameters, single or multi-valued.
 */
public interface PlmHeader {

    public String getOperationName();

    public void setOperationName(String name);

    /**
     * @return the client's session id.
     */
    public String getSessionId();

    /**
     * @param name the parameter name
     * @return the value; several values joined by the delimiter of
     * <code>PlmImplHelper.convertToDelimitedString</code>; null if unset.
     */
    public String getParameterValue(String name);

    /**
     * @param name the parameter name
     * @return the values; a single delimited value is split; null if unset.
     */
    public String[] getParameterValues(String name);

    /**
     * Stores one value, but getParameterValues still splits it at the delimiter. For example,
     * "a,b" reads back as {"a", "b"}.
     */
    public void setParameter(String name, String value);

    /**
     * Each array element is one value. getParameterValue joins them back into one string.
     */
    public void setParameter(String name, String[] values);

    /**
     * @return parameter name to value (as <code>getParameterValue</code>).
     */
    public Map<String, String> getParameters();

    /**
     * Copies all parameters of another header into this one.
     *
     * @param header the header to copy from
     */
    public void copyParameters(PlmHeader header);
}
