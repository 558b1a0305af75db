/*
 * Runs a selection and returns its result, or fails with QueryException.
 */
package com.jalvono.er;

public interface QueryEvaluator {
    public QueryResult evaluate(QuerySelection oSelection)
         throws QueryException;
}
