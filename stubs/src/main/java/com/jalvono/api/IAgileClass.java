// Stand-in for the PLM server SDK (com.jalvono.api): a class, abstract class or subclass.
package com.jalvono.api;

public interface IAgileClass {
    String getName() throws APIException;
    Object getId() throws APIException;
    IAgileClass getSuperClass() throws APIException;
    IAgileClass[] getSubclasses() throws APIException;
    IAttribute getAttribute(Object attrId) throws APIException;
    IAutoNumber[] getAutoNumberSources() throws APIException;
}
