// Stand-in for the PLM server SDK (com.jalvono.api): a node property.
package com.jalvono.api;

public interface IProperty {
    Object getValue() throws APIException;
}
