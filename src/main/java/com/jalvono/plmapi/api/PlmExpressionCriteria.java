package com.jalvono.plmapi.api;

/**
 * An expression of a query: attribute criteria or a nested expression,
 * optionally followed by a join condition ("and", "or") and a join expression.
 */
public interface PlmExpressionCriteria {

    /**
     * Either this or getExpressionCriteria gives the expression's first term.
     */
    public PlmAttributeCriteria getAttributeCriteria();

    public PlmExpressionCriteria getExpressionCriteria();

    /**
     * "and" or "or" when a join expression follows this expression's criteria.
     */
    public String getJoinCondition();

    public PlmExpressionCriteria getJoinExpressionCriteria();
}
