package com.jalvono.plmapi.api;

/**
 * The data model: the entities and their attributes.
 */
public interface PlmDefinition {

    /**
     * @param name the entity name
     * @return the entity; for an undefined name an entity of that class
     * name without attribute definitions.
     */
    public PlmEntity getEntity(String name);
}
