/*
 * Entry with a repository and an ID, local or foreign state, and change notifications.
 */
package com.jalvono.er;

public interface Mappable {

    public Repository getRepository();

    public String getId();

    public boolean isLocal();

    public boolean isForeign();

    public void added();

    public void modified();

    public void removed();
}
