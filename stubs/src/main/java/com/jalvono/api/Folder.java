// Stand-in for the PLM server SDK (com.jalvono.api): a user's folder of objects, saved queries and sub-folders.
package com.jalvono.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class Folder implements IFolder, IFolder.Type {
    private final Integer mId;
    private final Integer mType;
    private final Folder mParent;
    private final List<IAgileObject> mChildren = new ArrayList<>();
    private String mName;

    Folder(int id, String name, Integer type, Folder parent) {
        mId = Integer.valueOf(id);
        mName = name;
        mType = type;
        mParent = parent;
    }

    /** a new sub-folder */
    Folder addFolder(int id, String name) throws APIException {
        checkName(name, null);
        Folder folder = new Folder(id, name, Integer.valueOf(0), this);
        mChildren.add(folder);
        return folder;
    }

    void checkName(String name, Object self) throws APIException {
        if (name == null || name.isBlank()) {
            throw new APIException(null, "A name is needed", false);
        }
        for (IAgileObject child : mChildren) {
            if (child != self && (child instanceof Folder || child instanceof Query) && name.equalsIgnoreCase(child.getName())) {
                throw new APIException(null, "Folder " + mName + " already holds " + name, false);
            }
        }
    }

    /** adds an object; the recently-visited folder keeps the latest first */
    public void add(IAgileObject object) throws APIException {
        if (object == null) {
            throw new APIException(null, "Nothing to add", false);
        }
        if (object instanceof Query) {
            checkName(object.getName(), object);
        }
        if (FolderConstants.TYPE_RECENT_VISIT.equals(mType)) {
            mChildren.remove(object);
            mChildren.add(0, object);
        } else if (!mChildren.contains(object)) {
            mChildren.add(object);
        }
    }

    public void remove(IAgileObject object) throws APIException {
        if (!mChildren.remove(object)) {
            throw new APIException(null, object + " is not in folder " + mName, false);
        }
    }

    public Iterator iterator() {
        List<IAgileObject> list = new ArrayList<>();
        for (IAgileObject child : mChildren) {
            if (!(child instanceof DataObject && ((DataObject) child).mDeleted)) {
                list.add(child);
            }
        }
        return list.iterator();
    }

    public Object getParentNode() {
        return mParent;
    }

    public void setName(String name) throws APIException {
        if (mParent != null) {
            mParent.checkName(name, this);
        }
        mName = name;
    }

    public IFolder.Type getFolderType() {
        return this;
    }

    public Object getTypeId() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public Object getObjectId() {
        return mId;
    }

    public String toString() {
        return mName;
    }
}
