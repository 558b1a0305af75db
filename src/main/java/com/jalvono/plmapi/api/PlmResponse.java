package com.jalvono.plmapi.api;

/**
 * A response: header, data and status.
 */
public interface PlmResponse {

    public PlmHeader getHeader();

    public PlmData getData();

    /**
     * Its type is the worst event type added so far.
     */
    public PlmStatus getStatus();
}
