package com.jalvono.plmapi.api;

/**
 * A query of a request.
 */
public interface PlmQuery {

    /**
     * @return the entity searched for.
     */
    public String getType();

    public boolean isCaseSensitive();

    /**
     * The root of the criteria tree; its terms are linked by join conditions.
     */
    public PlmExpressionCriteria getExpression();
}
