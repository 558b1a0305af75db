// Stand-in for the PLM server SDK (com.jalvono.api): a quick search by text.
package com.jalvono.api;

public interface IQuickSearch extends IAgileObject {
    /** base class ids to search */
    void setQueryTypes(int[] types) throws APIException;
    ITable execute() throws APIException;
}
