package com.jalvono.plmapi.api.om;

/**
 * A CAD model type: the operation names (<code>"&lt;entity&gt;.&lt;action&gt;"</code>)
 * of its actions.
 */
public interface PlmCADModelType {

    /**
     * Only quick search and create are defined for CAD models.
     */
    public static final String ACTION_QUICK_SEARCH = "cad-model.quicksearch";
    public static final String ACTION_CREATE = "cad-model.create";
}
