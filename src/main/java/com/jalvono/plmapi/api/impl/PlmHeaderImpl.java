/*
 * Keeps the operation name, session id and parameters of a request or response, each parameter
 * stored as the array of values it was set with, in the order first set. Reads reconcile the two
 * forms: a multi-value parameter is joined with the delimiter, and a single value is split at it.
 * Stored arrays are cloned when set or handed out, except by getRawParameterValues.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmHeader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements <code>PlmHeader</code>. A parameter holds one or several values.
 */
public class PlmHeaderImpl implements PlmHeader {

    private String mOperationName;
    private String mSessionId;
    private Map<String, String[]> mParameters = new LinkedHashMap<String, String[]>();

    public String getOperationName() {
        return mOperationName;
    }

    public void setOperationName(String name) {
        mOperationName = name;
    }

    public String getSessionId() {
        return mSessionId;
    }

    void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getParameterValue(String name) {
        String[] values = mParameters.get(name);
        if (null == values) {
            return null;
        }
        // With {"a","b"} stored this returns "a,b"; a single value comes back unchanged.
        return (values.length == 1) ? values[0] : PlmImplHelper.convertToDelimitedString(values);
    }

    public String[] getParameterValues(String name) {
        String[] values = mParameters.get(name);
        if (null == values) {
            return null;
        }
        // A single stored "a,b" yields {"a","b"}; several values come back as a copy.
        return (values.length == 1) ? PlmImplHelper.convertToArray(values[0]) : values.clone();
    }

    public void setParameter(String name, String value) {
        mParameters.put(name, new String[] { value });
    }

    public void setParameter(String name, String[] values) {
        mParameters.put(name, values.clone());
    }

    /**
     * @return the values as they were set (for the XML form).
     */
    String[] getRawParameterValues(String name) {
        return mParameters.get(name);
    }

    public Map<String, String> getParameters() {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Iterator<String> it = mParameters.keySet().iterator(); it.hasNext();) {
            String name = it.next();
            result.put(name, getParameterValue(name));
        }
        return result;
    }

    public void copyParameters(PlmHeader header) {
        // The source must be a PlmHeaderImpl or the cast throws; parameters of the same name are
        // overwritten.
        PlmHeaderImpl source = (PlmHeaderImpl) header;
        for (Iterator<Map.Entry<String, String[]>> it = source.mParameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String[]> entry = it.next();
            mParameters.put(entry.getKey(), entry.getValue().clone());
        }
    }

    /**
     * Copies operation name, session id and, if asked, the parameters.
     */
    void copy(PlmHeader header, boolean parameters) {
        // The session id has no public setter, so copying it from another header is the way a new
        // header gets it.
        mOperationName = header.getOperationName();
        mSessionId = header.getSessionId();
        if (parameters) {
            copyParameters(header);
        }
    }
}
