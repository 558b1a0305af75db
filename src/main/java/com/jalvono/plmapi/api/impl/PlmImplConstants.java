package com.jalvono.plmapi.api.impl;

/**
 * Names used by the PLM API implementation.
 */
public interface PlmImplConstants {

    /** The header parameter naming the entities a quick search looks for. */
    public static final String SEARCH_ENTITY_TYPE = "search-type";
}
