/*
 * Operation names for part revision actions, where the entity is "part" rather than the
 * interface's own name; for example, ACTION_GET_WHEREUSED is "part.getwhereused".
 */
package com.jalvono.plmapi.api.om;

/**
 * A part revision: the operation names (<code>"&lt;entity&gt;.&lt;action&gt;"</code>)
 * of its actions.
 */
public interface PlmPartRevision {

    public static final String ACTION_EXECUTE_QUERY = "part.executequery";
    public static final String ACTION_GET_USERS_WITH_PRIVILEGE = "part.getuserswithprivilege";
    public static final String ACTION_QUICK_SEARCH = "part.quicksearch";
    public static final String ACTION_LOAD_METADATA = "part.loadmetadata";
    public static final String ACTION_SEND_TO_USERS = "part.sendtousers";
    /**
     * create, delete and update, like getstructure and findobject below, match actions in
     * PlmDocumentType, and only the "part." prefix distinguishes them.
     */
    public static final String ACTION_CREATE = "part.create";
    public static final String ACTION_DELETE = "part.delete";
    public static final String ACTION_UPDATE = "part.update";
    public static final String ACTION_ADD_TO_RECENTLY_VISITED = "part.addtorecentlyvisited";
    /**
     * ACTION_LOAD ("part.load") is a separate operation from ACTION_LOAD_METADATA
     * ("part.loadmetadata").
     */
    public static final String ACTION_LOAD = "part.load";
    public static final String ACTION_CREATE_RELATIONS = "part.createrelations";
    public static final String ACTION_CREATE_STRUCTURE = "part.createstructure";
    public static final String ACTION_GET_COMPLETE_STRUCTURE = "part.getcompletestructure";
    public static final String ACTION_GET_STRUCTURE = "part.getstructure";
    public static final String ACTION_GET_CAD_ASSOCIATION = "part.getcadassociation";
    public static final String ACTION_GET_PROPERTIES = "part.getproperties";
    public static final String ACTION_GET_ASSIGNED_ITEM = "part.getassigneditem";
    public static final String ACTION_GET_NEXT_AUTONUMBER = "part.getnextautonumber";
    public static final String ACTION_GET_WHEREUSED = "part.getwhereused";
    public static final String ACTION_GET_REVISION_TO_CAD = "part.getrevisiontocad";
    public static final String ACTION_FIND_OBJECT = "part.findobject";
}
