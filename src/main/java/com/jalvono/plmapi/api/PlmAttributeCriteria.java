package com.jalvono.plmapi.api;

/**
 * A condition on one attribute: name, operator, value.
 */
public interface PlmAttributeCriteria {

    /**
     * Name of the attribute the condition applies to.
     */
    public String getName();

    /**
     * The operator is a plain string; this interface puts no limit on its values.
     */
    public String getOperator();

    public String getValue();
}
