/*
 * Bundles a header, data and a list of queries with a request id. The id is generated when the
 * object is built, and only code in this package can replace it.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmQuery;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.share.util.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements <code>PlmRequest</code>.
 */
public class PlmRequestImpl implements PlmRequest {

    private PlmHeaderImpl mHeader = new PlmHeaderImpl();
    private PlmDataImpl mData = new PlmDataImpl();
    private List<PlmQuery> mQueries = new ArrayList<PlmQuery>();
    private String mRequestId = UUID.getString();

    public PlmHeader getHeader() {
        return mHeader;
    }

    public PlmData getData() {
        return mData;
    }

    /**
     * Returns the live list, so callers add queries to it directly.
     */
    public Collection getQueries() {
        return mQueries;
    }

    public String getRequestId() {
        return mRequestId;
    }

    void setRequestId(String requestId) {
        mRequestId = requestId;
    }
}
