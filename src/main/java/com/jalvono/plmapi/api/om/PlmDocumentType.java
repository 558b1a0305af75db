/*
 * Operation names for document actions, each formed as "document." followed by the action in lower
 * case with its words run together; for example, ACTION_GET_NEXT_AUTONUMBER is
 * "document.getnextautonumber". PlmDocumentTypeImpl implements this interface and adds
 * "document.locatefiles".
 */
package com.jalvono.plmapi.api.om;

/**
 * A document type: the operation names (<code>"&lt;entity&gt;.&lt;action&gt;"</code>)
 * of its actions.
 */
public interface PlmDocumentType {

    public static final String ACTION_EXECUTE_QUERY = "document.executequery";
    public static final String ACTION_GET_USERS_WITH_PRIVILEGE = "document.getuserswithprivilege";
    public static final String ACTION_QUICK_SEARCH = "document.quicksearch";
    public static final String ACTION_LOAD_METADATA = "document.loadmetadata";
    public static final String ACTION_SEND_TO_USERS = "document.sendtousers";
    public static final String ACTION_CREATE = "document.create";
    public static final String ACTION_DELETE = "document.delete";
    public static final String ACTION_UPDATE = "document.update";
    public static final String ACTION_ADD_TO_RECENTLY_VISITED = "document.addtorecentlyvisited";
    /**
     * ACTION_LOCATE_AND_CHECK_OUT, ACTION_UPDATE_CHECK_OUT_STATUS and ACTION_CHECK_OUT are three
     * separate operation names that only the exact string tells apart.
     */
    public static final String ACTION_LOCATE_AND_CHECK_OUT = "document.locateandcheckout";
    public static final String ACTION_UPDATE_CHECK_OUT_STATUS = "document.updatecheckoutstatus";
    public static final String ACTION_CREATE_RELATIONS = "document.createrelations";
    public static final String ACTION_ASSIGN_DOCUMENT = "document.assigndocument";
    public static final String ACTION_GET_COMPLETE_STRUCTURE = "document.getcompletestructure";
    /**
     * ACTION_GET_STRUCTURE and ACTION_GET_COMPLETE_STRUCTURE are separate values that differ only
     * in the word "complete".
     */
    public static final String ACTION_GET_STRUCTURE = "document.getstructure";
    public static final String ACTION_GET_CAD_ASSOCIATION = "document.getcadassociation";
    public static final String ACTION_GET_ASSIGNED_ITEM = "document.getassigneditem";
    public static final String ACTION_GET_PROPERTIES = "document.getproperties";
    public static final String ACTION_CREATE_BASELINE = "document.createbaseline";
    public static final String ACTION_GET_NEXT_AUTONUMBER = "document.getnextautonumber";
    public static final String ACTION_GET_FILES = "document.getfiles";
    public static final String ACTION_GET_WHEREUSED = "document.getwhereused";
    public static final String ACTION_GET_REVISION_TO_CAD = "document.getrevisiontocad";
    public static final String ACTION_FIND_OBJECT = "document.findobject";
    public static final String ACTION_CHECK_IN = "document.checkin";
    public static final String ACTION_CHECK_OUT = "document.checkout";
}
