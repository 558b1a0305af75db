package com.jalvono.plmapi.api;

import java.util.List;

/**
 * The objects of a request or response.
 */
public interface PlmData {

    /**
     * @return the live list of <code>PlmObject</code>s.
     */
    public List getObjects();

    /**
     * Appends one object; the live list from getObjects then contains it.
     */
    public void addObject(PlmObject object);

    /**
     * Appends all objects of another data.
     *
     * @param data the data to append
     */
    public void addAll(PlmData data);
}
