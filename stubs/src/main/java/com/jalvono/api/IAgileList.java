// Stand-in for the PLM server SDK (com.jalvono.api): a list and its selection.
package com.jalvono.api;

public interface IAgileList {
    Object getValue() throws APIException;
    IAgileList[] getSelection() throws APIException;
    void setSelection(Object[] values) throws APIException;
    Object[] getChildren() throws APIException;
}
