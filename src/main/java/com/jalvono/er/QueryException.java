/*
 * Query failure with an optional reason and cause, in the repository exception hierarchy.
 */
package com.jalvono.er;

public class QueryException extends RepositoryException {
    public QueryException() {
        super();
    }

    public QueryException(String sReason) {
        super(sReason);
    }

    public QueryException(String sReason, Throwable eOrg) {
        super(sReason, eOrg);
    }
}
