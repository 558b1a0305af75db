package com.jalvono.plmapi.api;

import java.util.Collection;

/**
 * The definition of an object or relation type of the data model.
 */
public interface PlmEntity {

    /**
     * @return the entity name, e.g. "part" or "part-part-relation".
     */
    public String getName();

    /**
     * @return the class this entity belongs to, e.g. "document".
     */
    public String getClassName();

    /**
     * @return the <code>PlmAttributeDefinition</code>s of this entity.
     */
    public Collection getAttributeDefinitions();

    /**
     * @param classAttribute the name of the attribute in the entity's class
     * @return the name of the entity attribute standing for it, or null.
     */
    public String getAttributeName(String classAttribute);
}
