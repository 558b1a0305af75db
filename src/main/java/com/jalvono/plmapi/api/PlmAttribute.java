package com.jalvono.plmapi.api;

import java.util.Locale;

/**
 * An attribute value of an object or relation.
 */
public interface PlmAttribute {

    /**
     * The attribute name, used as the key in PlmChild.getAttributes().
     */
    public String getName();

    /**
     * The value without a locale; getValue(Locale) gives the value for a caller's locale.
     */
    public String getValue();

    /**
     * @param locale the locale of the caller
     * @return the value for the given locale.
     */
    public String getValue(Locale locale);

    /**
     * @return the unit of the value, or null.
     */
    public String getUnit();

    /**
     * @return the data type from the data model, e.g. "string" or "multiple-selection".
     */
    public String getDataType();

    /**
     * @return true once the value was set.
     */
    public boolean isDirty();
}
