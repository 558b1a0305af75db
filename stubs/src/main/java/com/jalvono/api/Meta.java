// Stand-in for the PLM server SDK (com.jalvono.api): the server's meta data (classes, tables, attributes, lists,
// auto-numbers, workflows, nodes, sites), as the data file defines it.
package com.jalvono.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Meta {
    private Meta() {
    }

    /** a class; base classes hold the tables, their kind and the number attribute */
    static final class AgileClass implements IAgileClass {
        final Integer mId;
        final String mName;
        final AgileClass mSuper;
        final List<AgileClass> mSubs = new ArrayList<>();
        final List<TableDef> mTables = new ArrayList<>();
        final List<AutoNumber> mNumbers = new ArrayList<>();
        String mKind;
        Integer mNumberAttr;

        AgileClass(Integer id, String name, AgileClass superClass) {
            mId = id;
            mName = name;
            mSuper = superClass;
            if (superClass != null) {
                superClass.mSubs.add(this);
            }
        }

        AgileClass base() {
            return mSuper == null ? this : mSuper.base();
        }

        boolean isA(AgileClass other) {
            for (AgileClass c = this; c != null; c = c.mSuper) {
                if (c == other) {
                    return true;
                }
            }
            return false;
        }

        TableDef table(Object id) {
            for (TableDef t : base().mTables) {
                if (t.mId.equals(id) || t.mName.equalsIgnoreCase(String.valueOf(id))) {
                    return t;
                }
            }
            return null;
        }

        /** an attribute by id, decimal id, "Table.Name" or "Name" */
        Attribute attr(Object id) {
            String text = String.valueOf(id).trim();
            for (TableDef t : base().mTables) {
                for (Attribute a : t.mAttrs) {
                    if (a.mId.equals(id) || a.mId.toString().equals(text) || a.mName.equalsIgnoreCase(text)
                        || (t.mName + "." + a.mName).equalsIgnoreCase(text)) {
                        return a;
                    }
                }
            }
            return null;
        }

        public String getName() {
            return mName;
        }

        public Object getId() {
            return mId;
        }

        public IAgileClass getSuperClass() {
            return mSuper;
        }

        public IAgileClass[] getSubclasses() {
            return mSubs.toArray(new IAgileClass[0]);
        }

        public IAttribute getAttribute(Object attrId) {
            return attr(attrId);
        }

        public IAutoNumber[] getAutoNumberSources() {
            if (mNumbers.isEmpty() && mSuper != null) {
                return mSuper.getAutoNumberSources();
            }
            return mNumbers.toArray(new IAutoNumber[0]);
        }

        public String toString() {
            return mName;
        }
    }

    /**
     * a table of a base class. Kinds: single (one row), rows, attachments (rows point at file folders), files (a
     * file folder's versioned files), whereused and pending (computed), history and workflow (written by the server).
     */
    static final class TableDef {
        final Integer mId;
        final String mName;
        final String mKind;
        final List<Attribute> mAttrs = new ArrayList<>();
        /** the attribute naming the row's referent by its number, and the base class it is looked up in */
        Integer mRef;
        Integer mRefClass;

        TableDef(Integer id, String name, String kind) {
            mId = id;
            mName = name;
            mKind = kind;
        }

        boolean is(String kind) {
            return mKind.equals(kind);
        }

        Attribute attr(Object id) {
            for (Attribute a : mAttrs) {
                if (a.mId.equals(id) || a.mId.toString().equals(String.valueOf(id)) || a.mName.equalsIgnoreCase(String.valueOf(id))) {
                    return a;
                }
            }
            return null;
        }
    }

    static final class Attribute implements IAttribute {
        final Integer mId;
        final String mName;
        final TableDef mTable;
        /** 1 text, 2 number, 3 date, 4 list, 5 multi-list */
        final int mType;
        final AgileList mList;
        final boolean mReadOnly;

        Attribute(Integer id, String name, TableDef table, int type, AgileList list, boolean readOnly) {
            mId = id;
            mName = name;
            mTable = table;
            mType = type;
            mList = list;
            mReadOnly = readOnly;
        }

        public String getName() {
            return mName;
        }

        public Object getObjectId() {
            return mId;
        }

        public IAgileList getAvailableValues() {
            return mList == null ? null : mList.copy(mType == 5);
        }

        public IAgileList getSearchableValues() {
            return getAvailableValues();
        }

        /** the stored form of a value: Date for dates, a list with its selection for lists, else the value */
        Object coerce(Object value) throws APIException {
            if (value == null || "".equals(value)) {
                return null;
            }
            if (mType == 3 && !(value instanceof java.util.Date)) {
                try {
                    return new java.util.Date(Long.parseLong(value.toString().trim()));
                } catch (NumberFormatException e) {
                    throw new APIException(null, "'" + value + "' is not a date for attribute " + mName, false);
                }
            }
            if (mList != null) {
                AgileList list = mList.copy(mType == 5);
                list.setSelection(value instanceof AgileList ? ((AgileList) value).mSelection.toArray()
                    : value.toString().split(";"));
                return list;
            }
            return value;
        }

        public String toString() {
            return mName;
        }
    }

    /** a list definition (value = its name), one of its entries, or a copy holding a selection */
    static final class AgileList implements IAgileList {
        final Object mValue;
        final List<AgileList> mChildren;
        final List<AgileList> mSelection = new ArrayList<>();
        final boolean mMulti;

        AgileList(Object value, List<AgileList> children, boolean multi) {
            mValue = value;
            mChildren = children;
            mMulti = multi;
        }

        AgileList copy(boolean multi) {
            return new AgileList(mValue, mChildren, multi);
        }

        public Object getValue() {
            return mChildren.isEmpty() ? mValue : toString();
        }

        public IAgileList[] getSelection() {
            return mSelection.toArray(new IAgileList[0]);
        }

        public void setSelection(Object[] values) throws APIException {
            List<AgileList> chosen = new ArrayList<>();
            for (Object value : values) {
                String text = String.valueOf(value instanceof AgileList ? ((AgileList) value).mValue : value).trim();
                AgileList found = null;
                for (AgileList entry : mChildren) {
                    if (String.valueOf(entry.mValue).equalsIgnoreCase(text)) {
                        found = entry;
                    }
                }
                if (found == null) {
                    throw new APIException(null, "'" + text + "' is not a value of list " + mValue, false);
                }
                chosen.add(found);
            }
            if (chosen.size() > 1 && !mMulti) {
                throw new APIException(null, "List " + mValue + " takes a single value", false);
            }
            mSelection.clear();
            mSelection.addAll(chosen);
        }

        public Object[] getChildren() {
            return mChildren.toArray();
        }

        /** the selected values, joined with ';' */
        public String toString() {
            StringBuilder text = new StringBuilder();
            for (AgileList entry : mSelection) {
                text.append(text.length() == 0 ? "" : ";").append(entry.mValue);
            }
            return text.toString();
        }
    }

    /** numbers made of a prefix and a zero-padded counter, skipping numbers in use */
    static final class AutoNumber implements IAutoNumber {
        final Integer mId;
        final String mName;
        final String mPrefix;
        final int mDigits;
        final Server mServer;
        int mNext;

        AutoNumber(Integer id, String name, String prefix, int digits, int next, Server server) {
            mId = id;
            mName = name;
            mPrefix = prefix;
            mDigits = digits;
            mNext = next;
            mServer = server;
        }

        public Object getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getNextNumber() {
            synchronized (mServer) {
                String number;
                do {
                    number = mPrefix + String.format("%0" + mDigits + "d", mNext++);
                } while (mServer.find(null, number) != null);
                return number;
            }
        }

        public Object getObjectId() {
            return mId;
        }
    }

    static final class Status implements IStatus {
        final Integer mId;
        final String mName;
        /** pending, submit, review, released ... ; released marks the change released */
        final String mType;
        final List<String> mApprovers;
        final List<String> mObservers;

        Status(Integer id, String name, String type, List<String> approvers, List<String> observers) {
            mId = id;
            mName = name;
            mType = type;
            mApprovers = approvers;
            mObservers = observers;
        }

        public String getName() {
            return mName;
        }

        public Object getObjectId() {
            return mId;
        }

        public Object getStatusType() {
            return mType;
        }

        public String toString() {
            return mName;
        }
    }

    static final class Workflow implements IWorkflow {
        final String mName;
        final Integer mClass;
        final List<Status> mStatuses = new ArrayList<>();

        Workflow(String name, Integer baseClass) {
            mName = name;
            mClass = baseClass;
        }

        public String getName() {
            return mName;
        }

        public String toString() {
            return mName;
        }
    }

    /** an administration node: named children and properties */
    static final class Node implements INode, IProperty {
        final Map<String, Node> mChildren = new LinkedHashMap<>();
        final Map<Integer, Node> mProperties = new LinkedHashMap<>();
        final Object mValue;

        Node(Object value) {
            mValue = value;
        }

        public Object getChildNode(String name) {
            return mChildren.get(name);
        }

        public Object getChild(String name) {
            return mChildren.get(name);
        }

        public IProperty getProperty(Object id) {
            return mProperties.get(id);
        }

        public Object getValue() {
            return mValue;
        }
    }

    static final class Site implements IManufacturingSite {
        final String mName;

        Site(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
