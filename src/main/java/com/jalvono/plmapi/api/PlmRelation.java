package com.jalvono.plmapi.api;

/**
 * A relation between a parent and a child <code>PlmObject</code>.
 */
public interface PlmRelation extends PlmChild {

    /**
     * @return the object the relation belongs to.
     */
    public PlmObject getParent();

    /**
     * @return the related object, may be null.
     */
    public PlmObject getChild();

    /**
     * @return the client key of the parent object.
     */
    public String getKeyParent();

    /**
     * @return the client key of the child object.
     */
    public String getKeyChild();
}
