// Stand-in for the PLM server SDK (com.jalvono.api): a part or document.
package com.jalvono.api;

public interface IItem extends IDataObject, IRevisioned, IManufacturingSiteSelectable {
    IChange getChange() throws APIException;
    String getRevision() throws APIException;
    void setRevision(String revision) throws APIException;
}
