package com.jalvono.plmapi.connector.sdk;

import com.jalvono.share.lang.StringHelper;

/**
 * Maps a parent/child relation type to the names of its parent and child entities, with an
 * optional default flag.
 */
public class SdkConnectorTableMapping {

    //Members
    // id of the table (XML)
	private Integer mId;

    // name of the relation for which the parent/child relation applies
	private String mRelationType;

    // name of the child entity in the relation
	private String mChildEntityName;

    // name of the parent entity in the relation (match for child entity)
	private String mParentEntityName;

    // whether this relation is marked as the default one
	private boolean mIsDefault;

    /**
     * The default flag is not set here, so it stays false until setDefault is called.
     */
    protected SdkConnectorTableMapping(Integer id, String relationType, String childEntityName,
                                       String parentEntityName) {
        mId = id;
        mRelationType = relationType;
        mChildEntityName = childEntityName;
        mParentEntityName = parentEntityName;
    }

    public Integer getId() {
        return mId;
    }

    public String getRelationType() {
        return mRelationType;
    }

    public String getChildEntityName() {
        return mChildEntityName;
    }

    public String getParentEntityName() {
        return mParentEntityName;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    /**
     * Only text that Boolean.parseBoolean reads as true, such as "true" in any case, sets the
     * flag. Null, empty or any other text clears it, so a later call can reset an earlier true.
     */
    void setDefault(String defaultPar) {

        if (!StringHelper.isEmpty(defaultPar)) {
            if (Boolean.parseBoolean(defaultPar)) {
                mIsDefault = true;
            } else {
                mIsDefault = false;
            }
        } else {
            mIsDefault = false;
        }
    }
}
