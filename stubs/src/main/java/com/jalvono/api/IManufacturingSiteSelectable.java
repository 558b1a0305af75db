// Stand-in for the PLM server SDK (com.jalvono.api): an object seen per manufacturing site.
package com.jalvono.api;

public interface IManufacturingSiteSelectable {
    IManufacturingSite getManufacturingSite() throws APIException;
    IManufacturingSite[] getManufacturingSites() throws APIException;
    void setManufacturingSite(Object site) throws APIException;
}
