// Stand-in for the PLM server SDK (com.jalvono.api): a table of an object or of query results, its rows and cells.
package com.jalvono.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Table implements ITable {
    private final DataObject mOwner;
    private final Meta.TableDef mDef;
    private final Session mSession;
    private final List<Row> mResults;

    /** a table of an object, or (owner null) the rows a query found */
    Table(DataObject owner, Meta.TableDef def, Session session, List<Row> results) {
        mOwner = owner;
        mDef = def;
        mSession = session;
        mResults = results;
    }

    private List<Row> rows() throws APIException {
        return mResults != null ? mResults : mOwner.rows(mDef);
    }

    public ITwoWayIterator iterator() throws APIException {
        return new Iter(new ArrayList<Object>(rows()));
    }

    public ITwoWayIterator getReferentIterator() throws APIException {
        List<Object> referents = new ArrayList<>();
        for (Row row : rows()) {
            if (row.mReferent != null && !row.mReferent.mDeleted) {
                referents.add(row.mReferent.in(mSession));
            }
        }
        return new Iter(referents);
    }

    public ITwoWayIterator getTableIterator() throws APIException {
        return iterator();
    }

    public int size() throws APIException {
        return rows().size();
    }

    /**
     * The page size is ignored in this stub, and every iterator gets all rows of the table at
     * once, unlike the SDK, where it sets how many rows are fetched from the server at a time.
     */
    public void setPageSize(int size) {
    }

    public boolean isEmpty() throws APIException {
        return rows().isEmpty();
    }

    /** results and computed tables; any table the user may not modify */
    public boolean isReadOnly() throws APIException {
        return mResults != null || mDef.is("whereused") || mDef.is("pending")
            || (mSession != null && mOwner != mSession.mUser && !mSession.mUser.hasPrivilege(9, mOwner));
    }

    public IRow createRow(Object param) throws APIException {
        if (mResults != null) {
            throw new APIException(null, "Query results are read-only", false);
        }
        if (param instanceof DataObject) {
            return mOwner.addRow(mDef, null, (DataObject) param, mSession);
        }
        if (param instanceof Map) {
            return mOwner.addRow(mDef, (Map<?, ?>) param, null, mSession);
        }
        throw new APIException(null, "A row is made from a Map of values or an object, not from " + param, false);
    }

    public void removeRow(IRow row) throws APIException {
        if (mResults != null) {
            throw new APIException(null, "Query results are read-only", false);
        }
        mOwner.removeRow(mDef, (Row) row);
    }

    public void remove(IRow row) throws APIException {
        removeRow(row);
    }

    public IAgileSession getSession() {
        return mSession;
    }

    static final class Iter implements ITwoWayIterator {
        private final Iterator<Object> mIterator;

        Iter(List<Object> list) {
            mIterator = list.iterator();
        }

        public boolean hasNext() {
            return mIterator.hasNext();
        }

        public Object next() {
            return mIterator.next();
        }
    }

    /** a row; query result rows (owner null) show their referent's values; file rows hold a file */
    static final class Row implements IRow, IAttachmentFile, IAttachmentRow {
        private static final AtomicInteger NEXT_ID = new AtomicInteger();

        final DataObject mOwner;
        final Meta.TableDef mDef;
        final Map<Integer, Object> mValues = new LinkedHashMap<>();
        final Integer mId;
        DataObject mReferent;
        byte[] mContent;

        Row(DataObject owner, Meta.TableDef def) {
            mOwner = owner;
            mDef = def;
            mId = Integer.valueOf(NEXT_ID.incrementAndGet());
        }

        Row copy(Meta.TableDef def) {
            Row row = new Row(mOwner, def);
            row.mValues.putAll(mValues);
            row.mReferent = mReferent;
            row.mContent = mContent;
            return row;
        }

        private Meta.Attribute attr(Object id) throws APIException {
            Meta.Attribute a = mDef.attr(id);
            if (a == null) {
                throw new APIException(null, "Attribute " + id + " is not in table " + mDef.mName, false);
            }
            return a;
        }

        Object value(Meta.Attribute a) throws APIException {
            if (mOwner == null) {
                return a.mTable.is("single") ? mReferent.value(a.mId) : null;
            }
            Object value = mOwner.computed(this, a);
            return value == DataObject.STORED ? mValues.get(a.mId) : value;
        }

        public Object getValue(Object attrId) throws APIException {
            return value(attr(attrId));
        }

        public Map getValues() throws APIException {
            Map<Object, Object> values = new LinkedHashMap<>();
            for (Meta.Attribute a : mDef.mAttrs) {
                Object v = value(a);
                if (v != null) {
                    values.put(a.mId, v);
                }
            }
            return values;
        }

        public void setValue(Object attrId, Object value) throws APIException {
            Meta.Attribute a = attr(attrId);
            if (mOwner == null || a.mReadOnly) {
                throw new APIException(null, "Attribute " + a.mName + " is read-only", false);
            }
            mOwner.checkModify(mDef);
            Object v = a.coerce(value);
            if (a.mId.equals(mDef.mRef)) {
                // the row points at the object with that number
                DataObject referent = v == null ? null : mOwner.mServer.find(mDef.mRefClass == null ? null : mOwner.mServer.cls(mDef.mRefClass), v.toString());
                if (referent == null) {
                    throw new APIException(null, "No object " + v + " for table " + mDef.mName, false);
                }
                mReferent = referent;
                return;
            }
            if (a.mId.equals(mOwner.mClass.base().mNumberAttr)) {
                if (v == null || (mOwner.mServer.find(mOwner.mClass.base(), v.toString()) != null && !v.equals(mOwner.number()))) {
                    throw new APIException(null, "Number " + v + " is empty or in use", false);
                }
            }
            mValues.put(a.mId, v);
        }

        public void setValues(Map values) throws APIException {
            for (Object e : values.entrySet()) {
                setValue(((Map.Entry) e).getKey(), ((Map.Entry) e).getValue());
            }
        }

        public ICell[] getCells() {
            List<ICell> cells = new ArrayList<>();
            for (Meta.Attribute a : mDef.mAttrs) {
                cells.add(new Cell(this, a));
            }
            return cells.toArray(new ICell[0]);
        }

        public ICell getCell(Object attrId) throws APIException {
            return new Cell(this, attr(attrId));
        }

        /** the object the row points at; a file row points at its file folder */
        public IDataObject getReferent() throws APIException {
            DataObject referent = mReferent == null && mDef.is("files") ? mOwner : mReferent;
            if (referent == null && mDef.mRef == null) {
                return null; // rows of history and workflow tables point at nothing
            }
            if (referent == null || referent.mDeleted) {
                throw new APIException(null, "This row of table " + mDef.mName + " points at no object", false);
            }
            return referent.in(mOwner == null ? null : mOwner.mSession);
        }

        public Object getObjectId() {
            return mId;
        }

        /** the class under the base class that the referent belongs to */
        public Object getClassId() {
            Meta.AgileClass c = mReferent == null ? null : mReferent.mClass;
            while (c != null && c.mSuper != null && c.mSuper.mSuper != null) {
                c = c.mSuper;
            }
            return c == null ? null : c.mId;
        }

        public InputStream getFile() throws APIException {
            if (mContent == null) {
                throw new APIException(null, "This row of table " + mDef.mName + " holds no file", false);
            }
            mValues.put(FileFolderConstants.ATT_FILES_LAST_VIEW_DATE, new Date());
            return new ByteArrayInputStream(mContent);
        }
    }

    static final class Cell implements ICell {
        private final Row mRow;
        private final Meta.Attribute mAttr;

        Cell(Row row, Meta.Attribute attr) {
            mRow = row;
            mAttr = attr;
        }

        public String getName() {
            return mAttr.mName;
        }

        public Object getObjectId() {
            return mAttr.mId;
        }

        public Object getId() {
            return mAttr.mId;
        }

        public Object getValue() throws APIException {
            return mRow.value(mAttr);
        }

        public int getDataType() {
            return mAttr.mType;
        }

        public boolean isReadOnly() {
            return mAttr.mReadOnly || mRow.mOwner == null || mAttr.mId.equals(mRow.mDef.mRef);
        }

        public boolean hasDiscoveryPrivilege() throws APIException {
            return mRow.mOwner == null || mRow.mOwner.mSession == null || mRow.mOwner.currentUser().hasPrivilege(23, mRow.mOwner);
        }

        public IAgileList getAvailableValues() {
            return mAttr.getAvailableValues();
        }

        public IAttribute getAttribute() {
            return mAttr;
        }
    }
}
