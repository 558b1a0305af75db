package com.jalvono.plmapi.api;

/**
 * The definition of an attribute of an entity.
 */
public interface PlmAttributeDefinition {

    /**
     * The attribute name as used with PlmChild.getAttribute.
     */
    public String getName();

    /**
     * @return the data type, e.g. "string", "single-selection", "multiple-selection".
     */
    public String getType();
}
