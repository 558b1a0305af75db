package com.jalvono.plmapi.api;

import com.jalvono.plmapi.api.impl.PlmImplHelper;

/**
 * Creates the objects and requests of the PLM API.
 */
public final class PlmFactory {

    /**
     * No instances are made; every method is static and hands over to PlmImplHelper.
     */
    private PlmFactory() {
    }

    /**
     * @param entity the entity name
     * @return a new object of that entity with a new PLM id.
     * @throws PlmException the data-model validation is on and the entity is unknown
     */
    public static PlmObject createObject(String entity) throws PlmException {
        // The entity check runs before the object and its id are made.
        return PlmImplHelper.createObject(entity);
    }

    /**
     * @return a new request with an empty header and data.
     */
    public static PlmRequest createRequest() {
        return PlmImplHelper.createRequest();
    }
}
