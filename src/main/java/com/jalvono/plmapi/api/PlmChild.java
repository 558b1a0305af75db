package com.jalvono.plmapi.api;

import java.util.Map;

/**
 * The common part of the objects and relations of a request or response:
 * an entity, an id, attributes and options.
 */
public interface PlmChild {

    /**
     * @return the entity (type) of this child.
     */
    public PlmEntity getEntity();

    /**
     * @return the PLM id, unique per child, made on creation.
     */
    public String getId();

    /**
     * @return true if the client asked to skip this child.
     */
    public boolean isIgnore();

    /**
     * @return the live map of attribute name to <code>PlmAttribute</code>,
     * holding the attributes that were set, in the order they were set.
     */
    public Map getAttributes();

    /**
     * @param name the attribute name
     * @return the attribute; a fresh unset one when the name was not set.
     * @throws PlmException the data-model validation is on and the name is unknown
     */
    public PlmAttribute getAttribute(String name) throws PlmException;

    /**
     * @param name the attribute name
     * @return the value, or null if the attribute was not set.
     * @throws PlmException the data-model validation is on and the name is unknown
     */
    public String getAttributeValue(String name) throws PlmException;

    /**
     * Sets the value of an attribute and marks it dirty.
     *
     * @param name the attribute name
     * @param value the value
     * @throws PlmException the data-model validation is on and the name is unknown
     */
    public void setAttributeValue(String name, String value) throws PlmException;

    /**
     * @param name the option name
     * @return the option value or null.
     * @throws PlmException the option could not be read
     */
    public String getOptionValue(String name) throws PlmException;

    /**
     * @param name the option name
     * @param value the option value
     * @throws PlmException the option could not be set
     */
    public void setOptionValue(String name, String value) throws PlmException;

    /**
     * @param name the option name
     * @return the option value, or null if unset.
     */
    public Object getOption(String name);

    /**
     * @return the live map of option name to value.
     */
    public Map getOptions();
}
