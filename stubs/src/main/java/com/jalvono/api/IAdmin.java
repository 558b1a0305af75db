// Stand-in for the PLM server SDK (com.jalvono.api): the administration view.
package com.jalvono.api;

public interface IAdmin {
    IAgileClass getAgileClass(Object idOrName) throws APIException;
    INode getNode(Object id) throws APIException;
}
