/*
 * A query holds a type name, a case-sensitivity flag and one root expression. Expressions form a
 * tree in which each node can carry attribute criteria, a nested expression or both, and can link
 * to a further expression through a join condition string.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmAttributeCriteria;
import com.jalvono.plmapi.api.PlmExpressionCriteria;
import com.jalvono.plmapi.api.PlmQuery;

/**
 * Implements <code>PlmQuery</code> and its expressions.
 */
public class PlmQueryImpl implements PlmQuery {

    private String mType;
    private boolean mCaseSensitive;
    private PlmExpressionCriteria mExpression;

    PlmQueryImpl(String type, boolean caseSensitive, PlmExpressionCriteria expression) {
        mType = type;
        mCaseSensitive = caseSensitive;
        mExpression = expression;
    }

    public String getType() {
        return mType;
    }

    public boolean isCaseSensitive() {
        return mCaseSensitive;
    }

    public PlmExpressionCriteria getExpression() {
        return mExpression;
    }

    /**
     * Attribute criteria or a nested expression, optionally joined to a
     * further expression.
     */
    static class Expression implements PlmExpressionCriteria {

        private PlmAttributeCriteria mAttributeCriteria;
        private PlmExpressionCriteria mExpressionCriteria;
        /**
         * Kept as the given text and never checked here. It pairs with mJoinExpressionCriteria,
         * the expression this one is joined to.
         */
        private String mJoinCondition;
        private PlmExpressionCriteria mJoinExpressionCriteria;

        /**
         * The constructor makes none of the four parts required. With join strings j1 and j2, a
         * chain A j1 B j2 C is built as Expression(A, null, j1, Expression(B, null, j2,
         * Expression(C, null, null, null))).
         */
        Expression(PlmAttributeCriteria attributeCriteria, PlmExpressionCriteria expressionCriteria,
                String joinCondition, PlmExpressionCriteria joinExpressionCriteria) {
            mAttributeCriteria = attributeCriteria;
            mExpressionCriteria = expressionCriteria;
            mJoinCondition = joinCondition;
            mJoinExpressionCriteria = joinExpressionCriteria;
        }

        public PlmAttributeCriteria getAttributeCriteria() {
            return mAttributeCriteria;
        }

        public PlmExpressionCriteria getExpressionCriteria() {
            return mExpressionCriteria;
        }

        public String getJoinCondition() {
            return mJoinCondition;
        }

        public PlmExpressionCriteria getJoinExpressionCriteria() {
            return mJoinExpressionCriteria;
        }
    }

    /**
     * A condition on one attribute.
     */
    static class AttributeCriteria implements PlmAttributeCriteria {

        /**
         * Name, operator and value are all plain strings stored as given. Nothing here compares or
         * checks them, so their meaning is up to whatever evaluates the query.
         */
        private String mName;
        private String mOperator;
        private String mValue;

        AttributeCriteria(String name, String operator, String value) {
            mName = name;
            mOperator = operator;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getOperator() {
            return mOperator;
        }

        public String getValue() {
            return mValue;
        }
    }
}
