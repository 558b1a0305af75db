// Stand-in for the PLM server SDK (com.jalvono.api): a manufacturer part.
package com.jalvono.api;

public interface IManufacturerPart extends IDataObject {
}
