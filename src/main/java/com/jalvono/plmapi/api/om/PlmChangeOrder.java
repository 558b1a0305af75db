/*
 * Operation names for change order actions, each formed as "change", a dot and the action in lower
 * case with its words run together. For example, ACTION_GET_USERS_WITH_PRIVILEGE is
 * "change.getuserswithprivilege".
 */
package com.jalvono.plmapi.api.om;

/**
 * A change order: the operation names (<code>"&lt;entity&gt;.&lt;action&gt;"</code>)
 * of its actions.
 */
public interface PlmChangeOrder {

    /**
     * Interface fields are implicitly public, static and final, so the explicit modifiers change
     * nothing. Every value here starts with "change.", not with the interface's own name.
     */
    public static final String ACTION_EXECUTE_QUERY = "change.executequery";
    public static final String ACTION_QUICK_SEARCH = "change.quicksearch";
    public static final String ACTION_CHANGE_STATUS = "change.changestatus";
    public static final String ACTION_GET_USERS_WITH_PRIVILEGE = "change.getuserswithprivilege";
    public static final String ACTION_IS_USER_ASSIGNED = "change.isuserassigned";
    public static final String ACTION_LOAD_METADATA = "change.loadmetadata";
    public static final String ACTION_COMMENT = "change.comment";
    public static final String ACTION_APPROVE = "change.approve";
    public static final String ACTION_REJECT = "change.reject";
    public static final String ACTION_SEND_TO_USERS = "change.sendtousers";
    public static final String ACTION_CREATE = "change.create";
    public static final String ACTION_UPDATE = "change.update";
    public static final String ACTION_ADD_TO_RECENTLY_VISITED = "change.addtorecentlyvisited";
    public static final String ACTION_AFFECTED_ITEMS = "change.affecteditems";
    public static final String ACTION_GET_COMPLETE_STRUCTURE = "change.getcompletestructure";
    public static final String ACTION_UPDATE_ITEMS = "change.updateitems";
    public static final String ACTION_DELETE_FROM_CHANGE = "change.deletefromchange";
}
