// Stand-in for the PLM server SDK (com.jalvono.api): an administration node.
package com.jalvono.api;

public interface INode {
    Object getChildNode(String name) throws APIException;
    Object getChild(String name) throws APIException;
    IProperty getProperty(Object id) throws APIException;
}
