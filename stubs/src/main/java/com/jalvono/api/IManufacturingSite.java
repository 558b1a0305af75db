// Stand-in for the PLM server SDK (com.jalvono.api): a manufacturing site.
package com.jalvono.api;

public interface IManufacturingSite {
    String getName() throws APIException;
}
