// Stand-in for the PLM server SDK (com.jalvono.api): the server's business objects (items, changes, file folders,
// manufacturers, manufacturer parts, programs, users, user groups), their tables, workflows and revisions.
package com.jalvono.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class DataObject implements IDataObject {
    /** warning: the change has no affected items */
    static final Integer WARN_NO_AFFECTED_ITEMS = Integer.valueOf(2);
    /** warning: approvers of the current status have not approved */
    static final Integer WARN_APPROVALS_MISSING = Integer.valueOf(3);
    /** the value of an attribute that is stored, not computed */
    static final Object STORED = new Object();

    Server mServer;
    Integer mId;
    Meta.AgileClass mClass;
    Session mSession;
    boolean mDeleted;
    final Map<Integer, List<Table.Row>> mRows = new HashMap<>();
    // users
    String mPassword;
    List<String> mPrivileges;
    // routing (changes and file folders)
    Meta.Workflow mWorkflow;
    Meta.Status mStatus;
    String mStatusName;
    final Map<Meta.Status, IDataObject[]> mApprovers = new HashMap<>();
    final Map<Meta.Status, IDataObject[]> mObservers = new HashMap<>();
    final Map<String, String> mSignoffs = new HashMap<>();

    void init(Server server, Integer id, Meta.AgileClass cls, Session session) {
        mServer = server;
        mId = id;
        mClass = cls;
        mSession = session;
        for (Meta.TableDef def : cls.base().mTables) {
            if (def.is("single")) {
                mRows.put(def.mId, new ArrayList<>(List.of(new Table.Row(this, def))));
            }
        }
        List<Meta.Workflow> workflows = workflows();
        if (this instanceof IRoutable && !workflows.isEmpty()) {
            mWorkflow = workflows.get(0);
            mStatus = mWorkflow.mStatuses.get(0);
        }
    }

    /** this object, as seen by a session */
    DataObject in(Session session) {
        if (session != null) {
            mSession = session;
        }
        return this;
    }

    User currentUser() throws APIException {
        if (mSession == null) {
            throw new APIException("No session");
        }
        return mSession.mUser;
    }

    String number() {
        Table.Row row = singleRow(mClass.base().mNumberAttr);
        return row == null ? null : String.valueOf(row.mValues.get(mClass.base().mNumberAttr));
    }

    private Table.Row singleRow(Object attrId) {
        Meta.Attribute a = mClass.attr(attrId);
        return a == null || !a.mTable.is("single") ? null : mRows.get(a.mTable.mId).get(0);
    }

    /** the single-row table row holding an attribute */
    Table.Row single(Object attrId) throws APIException {
        Table.Row row = singleRow(attrId);
        if (row == null) {
            throw new APIException(null, "Attribute " + attrId + " is not a single-row attribute of class " + mClass, false);
        }
        return row;
    }

    Object value(Object attrId) throws APIException {
        return single(attrId).value(mClass.attr(attrId));
    }

    /** every value an attribute has on this object (one per row for a multi-row table) */
    List<Object> values(Meta.Attribute a) throws APIException {
        List<Object> values = new ArrayList<>();
        for (Table.Row row : rows(a.mTable)) {
            Object v = row.value(a);
            if (v instanceof Meta.AgileList) {
                values.addAll(((Meta.AgileList) v).mSelection);
            } else if (v != null) {
                values.add(v);
            }
        }
        return values;
    }

    /** the rows of a table: stored, or computed for where-used and pending changes */
    List<Table.Row> rows(Meta.TableDef def) throws APIException {
        if (def.is("whereused") || def.is("pending")) {
            List<Table.Row> rows = new ArrayList<>();
            for (DataObject obj : mServer.mObjects) {
                List<Table.Row> refs = new ArrayList<>();
                if (def.is("whereused") && obj instanceof Item) {
                    refs.addAll(obj.mRows.getOrDefault(ItemConstants.TABLE_BOM, List.of()));
                    refs.addAll(obj.mRows.getOrDefault(ItemConstants.TABLE_ATTACHMENTS, List.of()));
                } else if (def.is("pending") && obj instanceof Change && !obj.released()) {
                    refs.addAll(obj.mRows.getOrDefault(ChangeConstants.TABLE_AFFECTEDITEMS, List.of()));
                }
                for (Table.Row ref : refs) {
                    if (ref.mReferent == this) {
                        Table.Row row = new Table.Row(this, def);
                        row.mReferent = obj;
                        for (Meta.Attribute a : def.mAttrs) {
                            Meta.Attribute same = obj.mClass.attr(a.mName);
                            row.mValues.put(a.mId, same == null || !same.mTable.is("single") ? null : obj.value(same.mId));
                        }
                        rows.add(row);
                    }
                }
            }
            return rows;
        }
        return mRows.computeIfAbsent(def.mId, id -> new ArrayList<>());
    }

    /** the value of a computed attribute, else STORED */
    Object computed(Table.Row row, Meta.Attribute a) throws APIException {
        if (a.mId.equals(row.mDef.mRef) && row.mReferent != null) {
            return row.mReferent.number();
        }
        if (row.mDef.is("attachments") && row.mReferent instanceof FileFolder) {
            FileFolder ff = (FileFolder) row.mReferent;
            if (a.mId.equals(ItemConstants.ATT_ATTACHMENTS_CHECKOUT_USER)) {
                return ff.mCheckoutUser == null ? null : ff.mCheckoutUser.number();
            }
            if (a.mId.equals(ItemConstants.ATT_ATTACHMENTS_CHECKOUT_DATE)) {
                return ff.mCheckoutDate;
            }
        }
        return STORED;
    }

    /** may the current user change this table now? (users may change their own tables) */
    void checkModify(Meta.TableDef def) throws APIException {
        if (def.is("whereused") || def.is("pending")) {
            throw new APIException(null, "Table " + def.mName + " is read-only", false);
        }
        if (mSession != null && this != currentUser() && !currentUser().hasPrivilege(9, this)) {
            throw new APIException(null, "User " + currentUser().number() + " may not modify " + number(), false);
        }
    }

    /** a new row from attribute values, or pointing at a referent */
    Table.Row addRow(Meta.TableDef def, Map<?, ?> values, DataObject referent, Session session) throws APIException {
        if (session != null || mSession != null) {
            checkModify(def);
        }
        if (def.is("single")) {
            throw new APIException(null, "Table " + def.mName + " has a single row", false);
        }
        Map<Object, Object> rest = new LinkedHashMap<>(values == null ? Map.of() : values);
        Object content = rest.remove(CommonConstants.ATT_ATTACHMENTS_CONTENT);
        content = content == null ? rest.remove(FileFolderConstants.ATT_FILES_CONTENT) : content;
        Table.Row row = new Table.Row(this, def);
        if (def.is("attachments") && referent == null && content != null) {
            // a new file folder holding the file
            Object folderClass = rest.remove(CommonConstants.ATT_ATTACHMENTS_FOLDERCLASS);
            Meta.AgileClass cls = mServer.cls(folderClass == null ? FileFolderConstants.CLASS_FILE_FOLDERS_CLASS : folderClass);
            while (cls != null && !cls.mSubs.isEmpty()) {
                cls = cls.mSubs.get(0);
            }
            IAutoNumber[] numbers = cls == null ? new IAutoNumber[0] : cls.getAutoNumberSources();
            if (numbers.length == 0) {
                throw new APIException(ExceptionConstants.API_NO_AUTO_NUMBER_DEFINED, "No auto-number for file folder class " + cls, false);
            }
            FileFolder ff = (FileFolder) mServer.create(cls, session);
            ff.single(cls.base().mNumberAttr).mValues.put(cls.base().mNumberAttr, numbers[0].getNextNumber());
            ff.rows(ff.mClass.table(FileFolderConstants.TABLE_FILES)).add(ff.file(rest.get(CommonConstants.ATT_ATTACHMENTS_FILE_NAME),
                mServer.content(content)));
            referent = ff;
        }
        if (referent == null && def.mRef != null && rest.get(def.mRef) != null) {
            referent = mServer.find(def.mRefClass == null ? null : mServer.cls(def.mRefClass), rest.get(def.mRef).toString());
            if (referent == null) {
                throw new APIException(null, "No object " + rest.get(def.mRef) + " for table " + def.mName, false);
            }
        }
        if (referent != null && def.mRefClass != null && !referent.mClass.isA(mServer.cls(def.mRefClass))) {
            throw new APIException(null, referent.number() + " can't be added to table " + def.mName, false);
        }
        if (def.mId.equals(ItemConstants.TABLE_BOM) && referent != null && (referent == this || referent.holds(this))) {
            throw new APIException(null, number() + " can't hold " + referent.number() + ": the BOM would be a loop", false);
        }
        row.mReferent = referent;
        if (referent instanceof FileFolder && def.is("attachments")) {
            FileFolder ff = (FileFolder) referent;
            List<Table.Row> files = ff.rows(ff.mClass.table(FileFolderConstants.TABLE_FILES));
            if (!files.isEmpty() && !rest.containsKey(CommonConstants.ATT_ATTACHMENTS_FILE_NAME)) {
                rest.put(CommonConstants.ATT_ATTACHMENTS_FILE_NAME, files.get(0).mValues.get(FileFolderConstants.ATT_FILES_FILE_NAME));
            }
            rest.putIfAbsent(CommonConstants.ATT_ATTACHMENTS_FOLDER_VERSION, ff.getVersions()[0]);
        }
        if (content != null && def.is("files")) {
            row.mContent = mServer.content(content);
            row.mValues.put(FileFolderConstants.ATT_FILES_FILE_SIZE, Long.valueOf(row.mContent.length));
            row.mValues.put(FileFolderConstants.ATT_FILES_LAST_VIEW_DATE, new Date());
        }
        for (Map.Entry<Object, Object> e : rest.entrySet()) {
            Meta.Attribute a = def.attr(e.getKey());
            if (a == null) {
                throw new APIException(null, "Attribute " + e.getKey() + " is not in table " + def.mName, false);
            }
            if (!a.mId.equals(def.mRef)) {
                row.mValues.put(a.mId, a.coerce(e.getValue()));
            }
        }
        rows(def).add(row);
        return row;
    }

    /** does the BOM of this object hold the object, on any level? */
    boolean holds(DataObject obj) {
        for (Table.Row row : mRows.getOrDefault(ItemConstants.TABLE_BOM, List.of())) {
            if (row.mReferent == obj || (row.mReferent != null && row.mReferent.holds(obj))) {
                return true;
            }
        }
        return false;
    }

    void removeRow(Meta.TableDef def, Table.Row row) throws APIException {
        checkModify(def);
        if (!rows(def).remove(row)) {
            throw new APIException(null, "The row is not in table " + def.mName, false);
        }
    }

    /** adds a row to this object's table of a kind (history, workflow), by attribute names */
    void log(String kind, Object... nameValues) throws APIException {
        for (Meta.TableDef def : mClass.base().mTables) {
            if (def.is(kind)) {
                Table.Row row = new Table.Row(this, def);
                for (int i = 0; i < nameValues.length; i += 2) {
                    Meta.Attribute a = def.attr(nameValues[i]);
                    if (a != null) {
                        row.mValues.put(a.mId, nameValues[i + 1]);
                    }
                }
                rows(def).add(row);
            }
        }
    }

    void history(String action, String details) throws APIException {
        log("history", "Action", action, "User", mSession == null ? null : currentUser().number(), "Date", new Date(),
            "Details", details);
    }

    // ---------------------------------------------------------------- IDataObject

    public String getName() {
        return number();
    }

    public Object getObjectId() {
        return mId;
    }

    public IAgileClass getAgileClass() {
        return mClass;
    }

    public ITable getTable(Object tableId) throws APIException {
        Meta.TableDef def = mClass.table(tableId);
        if (def == null) {
            throw new APIException(null, "Class " + mClass + " has no table " + tableId, false);
        }
        return new Table(this, def, mSession, null);
    }

    public Object getValue(Object attrId) throws APIException {
        return value(attrId);
    }

    public void setValue(Object attrId, Object value) throws APIException {
        Meta.Attribute a = mClass.attr(attrId);
        single(attrId).setValue(a == null ? attrId : a.mId, value);
    }

    public void setValues(Map values) throws APIException {
        for (Object e : values.entrySet()) {
            setValue(((Map.Entry) e).getKey(), ((Map.Entry) e).getValue());
        }
    }

    public ICell getCell(Object attrId) throws APIException {
        return new Table.Cell(single(attrId), mClass.attr(attrId));
    }

    public ICell[] getCells() throws APIException {
        List<ICell> cells = new ArrayList<>();
        for (Meta.TableDef def : mClass.base().mTables) {
            if (def.is("single")) {
                cells.addAll(List.of(mRows.get(def.mId).get(0).getCells()));
            }
        }
        return cells.toArray(new ICell[0]);
    }

    public void delete() throws APIException {
        checkModify(mClass.base().mTables.get(0));
        for (DataObject obj : mServer.mObjects) {
            for (List<Table.Row> rows : obj.mRows.values()) {
                for (Table.Row row : rows) {
                    if (row.mReferent == this && obj != this) {
                        throw new APIException(null, number() + " is used by " + obj.number() + " and can't be deleted", false);
                    }
                }
            }
        }
        mServer.mObjects.remove(this);
        mDeleted = true;
    }

    /**
     * Here send only checks privilege 15 and writes a history row. The real API also delivers the
     * object to the given users, which this stub never does.
     */
    public void send(IUser[] users, String comment) throws APIException {
        if (!currentUser().hasPrivilege(15, this)) {
            throw new APIException(null, "User " + currentUser().number() + " may not send " + number(), false);
        }
        List<String> names = new ArrayList<>();
        for (IUser user : users) {
            names.add(user.getName());
        }
        history("Send", "To " + String.join(", ", names) + ": " + comment);
    }

    public IAgileSession getSession() {
        return mSession;
    }

    public String toString() {
        return number();
    }

    // ---------------------------------------------------------------- routing (IChange, IFileFolder)

    List<Meta.Workflow> workflows() {
        List<Meta.Workflow> list = new ArrayList<>();
        for (Meta.Workflow wf : mServer.mWorkflows) {
            if (wf.mClass.equals(mClass.base().mId)) {
                list.add(wf);
            }
        }
        return list;
    }

    boolean released() {
        if (mStatus == null) {
            return false;
        }
        for (Meta.Status s : mWorkflow.mStatuses) {
            if ("released".equals(s.mType)) {
                return true;
            }
            if (s == mStatus) {
                return false;
            }
        }
        return false;
    }

    public IStatus getStatus() {
        return mStatus;
    }

    public IDataObject[] getApproversEx(IStatus status) throws APIException {
        return mApprovers.containsKey(status) ? mApprovers.get(status) : principals(((Meta.Status) status).mApprovers);
    }

    public IDataObject[] getObserversEx(IStatus status) throws APIException {
        return mObservers.containsKey(status) ? mObservers.get(status) : principals(((Meta.Status) status).mObservers);
    }

    private IDataObject[] principals(List<String> names) throws APIException {
        List<IDataObject> list = new ArrayList<>();
        for (String name : names) {
            DataObject obj = mServer.find(null, name);
            if (obj == null) {
                throw new APIException("Unknown user or group " + name);
            }
            list.add(obj.in(mSession));
        }
        return list.toArray(new IDataObject[0]);
    }

    private boolean isApprover(User user) throws APIException {
        for (IDataObject p : getApproversEx(mStatus)) {
            if (p == user || (p instanceof UserGroup && ((UserGroup) p).contains(user))) {
                return true;
            }
        }
        return false;
    }

    private void signOff(String action, String password, String comment) throws APIException {
        User user = currentUser();
        if (mStatus == null) {
            throw new APIException(null, number() + " is not in a workflow", false);
        }
        if (!user.hasPrivilege(38, this)) {
            throw new APIException(null, "User " + user.number() + " may not approve or reject " + number(), false);
        }
        if (!user.mPassword.equals(password)) {
            throw new APIException(null, "Wrong password for user " + user.number(), false);
        }
        if (!isApprover(user)) {
            throw new APIException(null, "User " + user.number() + " is not an approver of " + number() + " in status " + mStatus, false);
        }
        mSignoffs.put(mStatus.mId + ":" + user.number(), action);
        log("workflow", "Status", mStatus.mName, "Action", action, "User", user.number(), "Date", new Date(), "Comment", comment);
    }

    /**
     * The notify list is ignored in this stub, while the real API notifies those users of the
     * sign-off; the same holds for reject below.
     */
    public void approve(String password, String comment, Vector notify) throws APIException {
        signOff("Approved", password, comment);
    }

    public void reject(String password, String comment, Vector notify) throws APIException {
        signOff("Rejected", password, comment);
    }

    /**
     * All three notify flags and the notify list are ignored here; the real API sends
     * notifications for the comment.
     */
    public void comment(boolean notifyOriginator, boolean notifyChangeAnalyst, boolean notifyCCB, String comment, Vector notify)
        throws APIException {
        if (!currentUser().hasPrivilege(2, this)) {
            throw new APIException(null, "User " + currentUser().number() + " may not comment on " + number(), false);
        }
        log("workflow", "Status", mStatus == null ? null : mStatus.mName, "Action", "Comment", "User", currentUser().number(),
            "Date", new Date(), "Comment", comment);
        history("Comment", comment);
    }

    // ================================================================ the object kinds

    static final class Item extends DataObject implements IItem {
        private String mRevision;
        private Object mSite = ManufacturingSiteConstants.COMMON_SITE;

        /** change and revision, oldest first: the introductory revision, then one per change naming this item */
        private List<Object[]> revisions() throws APIException {
            List<Object[]> list = new ArrayList<>();
            list.add(new Object[] {null, "Introductory"});
            for (DataObject obj : mServer.mObjects) {
                for (Table.Row row : obj instanceof Change ? obj.mRows.getOrDefault(ChangeConstants.TABLE_AFFECTEDITEMS, List.of()) : List.<Table.Row>of()) {
                    if (row.mReferent == this) {
                        Object rev = row.mValues.get(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV);
                        String text = rev == null ? "" : rev.toString();
                        list.add(new Object[] {obj.in(mSession), obj.released() ? text : "(" + text + ")"});
                    }
                }
            }
            return list;
        }

        public Map getRevisions() throws APIException {
            List<Object[]> list = revisions();
            Collections.reverse(list);
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Object[] rev : list) {
                map.put(rev[0], rev[1]);
            }
            return map;
        }

        /** the latest released revision */
        String releasedRevision() throws APIException {
            String result = null;
            for (Object[] rev : revisions()) {
                result = rev[1].toString().contains(")") ? result : rev[1].toString();
            }
            return result;
        }

        public String getRevision() throws APIException {
            return mRevision == null ? releasedRevision() : mRevision;
        }

        public void setRevision(String revision) throws APIException {
            for (Object[] rev : revisions()) { // a change number selects the revision of that change
                if (rev[0] != null && ((DataObject) rev[0]).number().equals(revision)) {
                    revision = rev[1].toString();
                }
            }
            if (revision != null && !getRevisions().containsValue(revision)) {
                throw new APIException(null, "Item " + number() + " has no revision " + revision, false);
            }
            mRevision = revision;
        }

        public IChange getChange() throws APIException {
            String current = getRevision();
            for (Object[] rev : revisions()) {
                if (rev[1].equals(current)) {
                    return (IChange) rev[0];
                }
            }
            return null;
        }

        public IManufacturingSite getManufacturingSite() {
            return mSite instanceof IManufacturingSite ? (IManufacturingSite) mSite : null;
        }

        public IManufacturingSite[] getManufacturingSites() {
            return mServer.mSites.toArray(new IManufacturingSite[0]);
        }

        public void setManufacturingSite(Object site) throws APIException {
            if (!ManufacturingSiteConstants.COMMON_SITE.equals(site) && !ManufacturingSiteConstants.ALL_SITES.equals(site)
                && !mServer.mSites.contains(site)) {
                throw new APIException(null, "Unknown manufacturing site " + site, false);
            }
            mSite = site;
        }

        Object computed(Table.Row row, Meta.Attribute a) throws APIException {
            if (a.mId.equals(ItemConstants.ATT_TITLE_BLOCK_REV) && row.mDef.is("single")) {
                String rev = getRevision();
                return "Introductory".equals(rev) ? "" : rev;
            }
            if (a.mId.equals(ItemConstants.ATT_BOM_ITEM_REV) && row.mValues.get(a.mId) == null && row.mReferent instanceof Item) {
                String rev = ((Item) row.mReferent).releasedRevision();
                return "Introductory".equals(rev) ? "" : rev;
            }
            return super.computed(row, a);
        }
    }

    static final class Change extends DataObject implements IChange {
        private void warn(Integer code, String message) throws APIException {
            if (!mSession.mDisabled.contains(code)) {
                throw new APIException(code, message, true);
            }
        }

        /**
         * auditRelease, the notify flags, the notify argument and urgent are ignored in this stub.
         * The real API notifies the named parties, and it audits the change before releasing it
         * when auditRelease is true.
         */
        public void changeStatus(IStatus next, boolean auditRelease, String comment, boolean notifyOriginator,
            boolean notifyChangeAnalyst, Object notify, Object approvers, Object observers, boolean urgent) throws APIException {
            if (!currentUser().hasPrivilege(28, this)) {
                throw new APIException(null, "User " + currentUser().number() + " may not change the status of " + number(), false);
            }
            if (mWorkflow == null || !mWorkflow.mStatuses.contains(next) || next == mStatus) {
                throw new APIException(null, next + " is not a next status of " + number(), false);
            }
            for (String approver : mStatus.mApprovers) {
                if (!mSignoffs.containsKey(mStatus.mId + ":" + approver) && mServer.user(approver) != null) {
                    warn(WARN_APPROVALS_MISSING, approver + " has not approved " + number() + " in status " + mStatus);
                }
            }
            if (rows(mClass.table(ChangeConstants.TABLE_AFFECTEDITEMS)).isEmpty()) {
                warn(WARN_NO_AFFECTED_ITEMS, number() + " has no affected items");
            }
            Meta.Status target = (Meta.Status) next;
            if (approvers instanceof IDataObject[]) {
                mApprovers.put(target, (IDataObject[]) approvers);
            }
            if (observers instanceof IDataObject[]) {
                mObservers.put(target, (IDataObject[]) observers);
            }
            boolean wasReleased = released();
            mStatus = target;
            log("workflow", "Status", target.mName, "Action", "Status changed", "User", currentUser().number(), "Date", new Date(),
                "Comment", comment);
            history("Change status", target.mName);
            if (released() && !wasReleased) {
                release();
            }
        }

        /** the affected items take their new lifecycle phase and their redline BOM */
        private void release() throws APIException {
            for (Table.Row row : rows(mClass.table(ChangeConstants.TABLE_AFFECTEDITEMS))) {
                DataObject item = row.mReferent;
                Object phase = row.mValues.get(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE);
                if (phase != null) {
                    item.single(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE).mValues.put(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE,
                        item.mClass.attr(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE).coerce(phase));
                }
                List<Table.Row> redline = item.mRows.getOrDefault(ItemConstants.TABLE_REDLINEBOM, List.of());
                if (!redline.isEmpty()) {
                    List<Table.Row> bom = item.rows(item.mClass.table(ItemConstants.TABLE_BOM));
                    bom.clear();
                    for (Table.Row r : redline) {
                        bom.add(r.copy(item.mClass.table(ItemConstants.TABLE_BOM)));
                    }
                    redline.clear();
                }
            }
        }

        public IStatus getDefaultNextStatus() {
            IStatus[] next = getNextStatuses();
            return next.length == 0 ? null : next[0];
        }

        public IStatus[] getNextStatuses() {
            if (mWorkflow == null) {
                return new IStatus[0];
            }
            List<Meta.Status> all = mWorkflow.mStatuses;
            return all.subList(all.indexOf(mStatus) + 1, all.size()).toArray(new IStatus[0]);
        }

        public IWorkflow getWorkflow() {
            return mWorkflow;
        }

        public IWorkflow[] getWorkflows() {
            return workflows().toArray(new IWorkflow[0]);
        }

        public void setWorkflow(IWorkflow workflow) throws APIException {
            if (!workflows().contains(workflow)) {
                throw new APIException(null, workflow + " is not a workflow of class " + mClass, false);
            }
            if (workflow != mWorkflow) {
                mWorkflow = (Meta.Workflow) workflow;
                mStatus = mWorkflow.mStatuses.get(0);
                mSignoffs.clear();
            }
        }

        public boolean isFlagSet(Object flag) {
            return ChangeConstants.FLAG_IS_RELEASED_CHANGE.equals(flag) && released();
        }

        Object computed(Table.Row row, Meta.Attribute a) throws APIException {
            if (row.mDef.is("single") && a.mId.equals(ChangeConstants.ATT_COVER_PAGE_CHANGE_TYPE)) {
                return mClass.mName;
            }
            if (row.mDef.is("single") && "Status".equals(a.mName)) {
                return mStatus == null ? null : mStatus.mName;
            }
            return super.computed(row, a);
        }
    }

    static final class FileFolder extends DataObject implements IFileFolder {
        /** the files of each version; version n at index n - 1 */
        private final List<List<Table.Row>> mVersions = new ArrayList<>(List.of(new ArrayList<>()));
        private int mCurrent = -1;
        User mCheckoutUser;
        Date mCheckoutDate;

        Table.Row file(Object name, byte[] content) {
            Table.Row row = new Table.Row(this, mClass.table(FileFolderConstants.TABLE_FILES));
            row.mContent = content;
            row.mValues.put(FileFolderConstants.ATT_FILES_FILE_NAME, name);
            row.mValues.put(FileFolderConstants.ATT_FILES_FILE_SIZE, Long.valueOf(content.length));
            row.mValues.put(FileFolderConstants.ATT_FILES_LAST_VIEW_DATE, new Date());
            return row;
        }

        List<Table.Row> rows(Meta.TableDef def) throws APIException {
            return def.is("files") ? mVersions.get(mCurrent < 0 ? mVersions.size() - 1 : mCurrent) : super.rows(def);
        }

        void checkModify(Meta.TableDef def) throws APIException {
            super.checkModify(def);
            if (def.is("files") && mCurrent >= 0 && mCurrent < mVersions.size() - 1) {
                throw new APIException(null, "Version " + (mCurrent + 1) + " of " + number() + " can't be changed", false);
            }
            if (def.is("files") && mCheckoutUser != null && mCheckoutUser != currentUser()) {
                throw new APIException(null, number() + " is checked out by " + mCheckoutUser.number(), false);
            }
        }

        public void checkOutEx() throws APIException {
            if (mCheckoutUser != null) {
                throw new APIException(null, number() + " is already checked out by " + mCheckoutUser.number(), false);
            }
            checkModify(mClass.table(FileFolderConstants.TABLE_FILES));
            List<Table.Row> copy = new ArrayList<>();
            for (Table.Row row : mVersions.get(mVersions.size() - 1)) {
                copy.add(row.copy(row.mDef));
            }
            mVersions.add(copy);
            mCurrent = -1;
            mCheckoutUser = currentUser();
            mCheckoutDate = new Date();
            history("Check out", null);
        }

        private void checkedOutByMe() throws APIException {
            if (mCheckoutUser == null) {
                throw new APIException(null, number() + " is not checked out", false);
            }
            if (mCheckoutUser != currentUser()) {
                throw new APIException(null, number() + " is checked out by " + mCheckoutUser.number(), false);
            }
        }

        public void checkIn() throws APIException {
            checkedOutByMe();
            mCheckoutUser = null;
            mCheckoutDate = null;
            history("Check in", "Version " + mVersions.size());
        }

        public void cancelCheckout() throws APIException {
            checkedOutByMe();
            mVersions.remove(mVersions.size() - 1);
            mCurrent = -1;
            mCheckoutUser = null;
            mCheckoutDate = null;
            history("Cancel check out", null);
        }

        public boolean isCheckedOut() {
            return mCheckoutUser != null;
        }

        public Object[] getVersions() {
            Object[] versions = new Object[mVersions.size()];
            for (int i = 0; i < versions.length; i++) {
                versions[i] = Integer.valueOf(versions.length - i);
            }
            return versions;
        }

        public Object getCurrentVersion() {
            return Integer.valueOf(mCurrent < 0 ? mVersions.size() : mCurrent + 1);
        }

        public void setCurrentVersion(Object version) throws APIException {
            int v = Integer.parseInt(String.valueOf(version));
            if (v < 1 || v > mVersions.size()) {
                throw new APIException(null, number() + " has no version " + version, false);
            }
            mCurrent = v == mVersions.size() ? -1 : v - 1;
        }

        /**
         * refresh here only drops the selected version, whereas the real API reloads the object's
         * data from the server.
         */
        public void refresh() {
            mCurrent = -1;
        }

        Object computed(Table.Row row, Meta.Attribute a) throws APIException {
            if (a.mId.equals(FileFolderConstants.ATT_TITLE_BLOCK_VERSION)) {
                return getCurrentVersion().toString();
            }
            if (a.mId.equals(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER)) {
                return mCheckoutUser == null ? null : mCheckoutUser.number();
            }
            if (a.mId.equals(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE)) {
                return mCheckoutDate;
            }
            return super.computed(row, a);
        }
    }

    static final class Manufacturer extends DataObject implements IManufacturer {
    }

    static final class ManufacturerPart extends DataObject implements IManufacturerPart {
    }

    static final class Program extends DataObject implements IProgram {
    }

    static final class User extends DataObject implements IUser {
        private final Map<Object, Folder> mFolders = new HashMap<>();

        public IFolder getFolder(Object type) throws APIException {
            if (!FolderConstants.TYPE_HOME.equals(type) && !FolderConstants.TYPE_RECENT_VISIT.equals(type)) {
                throw new APIException(null, "Unknown folder type " + type, false);
            }
            return mFolders.computeIfAbsent(type, t -> new Folder(mServer.nextId(),
                FolderConstants.TYPE_HOME.equals(t) ? "Home" : "Recently Visited", (Integer) t, null));
        }

        /** the user's privileges ('*' for all); no one but its holder modifies a checked-out file folder */
        public boolean hasPrivilege(int privilege, Object object) {
            if (privilege == 9 && object instanceof FileFolder && ((FileFolder) object).mCheckoutUser != null
                && ((FileFolder) object).mCheckoutUser != this) {
                return false;
            }
            return mPrivileges.contains("*") || mPrivileges.contains(String.valueOf(privilege));
        }
    }

    static final class UserGroup extends DataObject implements IUserGroup {
        boolean contains(User user) throws APIException {
            for (Table.Row row : rows(mClass.table(UserGroupConstants.TABLE_USERS))) {
                if (row.mReferent == user) {
                    return true;
                }
            }
            return false;
        }
    }
}
