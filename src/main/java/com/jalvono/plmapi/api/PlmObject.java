package com.jalvono.plmapi.api;

import java.util.Collection;

/**
 * An object of a request or response, e.g. a part or document, with its
 * relations to other objects.
 */
public interface PlmObject extends PlmChild {

    /**
     * @return the key the client gave this object.
     */
    public String getKey();

    /**
     * @return the live collection of this object's <code>PlmRelation</code>s.
     */
    public Collection getRelations();

    /**
     * @return true if this object has relations.
     */
    public boolean hasRelations();

    /**
     * Creates a relation from this object to a child object and appends it to
     * this object's relations.
     *
     * @param entity the relation's entity name
     * @param child the child object, may be null
     * @return the new relation
     */
    public PlmRelation createRelation(String entity, PlmObject child);

    /**
     * Copies the attributes, options, key, id and relations of another object
     * into this one.
     *
     * @param source the object to copy from
     */
    public void inject(PlmObject source);
}
