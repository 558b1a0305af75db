// Stand-in for the PLM server SDK (com.jalvono.api): a manufacturer.
package com.jalvono.api;

public interface IManufacturer extends IDataObject {
}
