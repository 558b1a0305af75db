package com.jalvono.plmapi.api;

import java.util.Collection;

/**
 * A request: header, data and queries.
 */
public interface PlmRequest {

    public PlmHeader getHeader();

    /**
     * The objects of the request, in the order they were added.
     */
    public PlmData getData();

    /**
     * @return the <code>PlmQuery</code>s of the request.
     */
    public Collection getQueries();

    /**
     * @return the id the client gave the request, else a generated one.
     */
    public String getRequestId();
}
