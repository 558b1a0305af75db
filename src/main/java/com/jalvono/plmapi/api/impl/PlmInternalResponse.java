package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.PlmStatus;

/**
 * The implementation of every <code>PlmResponse</code>: header, data,
 * status and the metadata tree.
 */
public class PlmInternalResponse implements PlmResponse {

    /**
     * Header, data and status are created with the response and never replaced, so the readers in
     * PlmXmlCodec fill them in place.
     */
    private PlmHeaderImpl mHeader = new PlmHeaderImpl();
    private PlmDataImpl mData = new PlmDataImpl();
    private PlmStatusImpl mStatus = new PlmStatusImpl();
    /**
     * Stays null until set. PlmResponseHelper.marshal then writes no plm:metadata element, and
     * unmarshal gives null back.
     */
    private PlmMetaDataEntry mMetaData;

    /**
     * Package-private, so responses are built inside this package, as PlmResponseHelper.unmarshal
     * does.
     */
    PlmInternalResponse() {
    }

    public PlmHeader getHeader() {
        return mHeader;
    }

    public PlmData getData() {
        return mData;
    }

    public PlmStatus getStatus() {
        return mStatus;
    }

    /**
     * @return the root of the metadata tree, or null.
     */
    public PlmMetaDataEntry getMetaData() {
        return mMetaData;
    }

    public void setMetaData(PlmMetaDataEntry metaData) {
        mMetaData = metaData;
    }
}
