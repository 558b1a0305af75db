// Stand-in for the PLM server SDK (com.jalvono.api): queries ("[attr] == 'value' and ( ... or ... )", or
// "Select [attr], ... from [Class] where ...") and quick searches, run over the server's objects.
package com.jalvono.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Query implements IQuery, IQuickSearch {
    private static final Pattern SELECT = Pattern.compile("(?is)\\s*select\\s+(.*?)\\s+from\\s+\\[([^\\]]+)\\]\\s*(?:where\\s+(.*))?");
    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(\\(|\\)|\\[[^\\]]*\\]|'[^']*'|\"[^\"]*\"|[%$]\\d+|==|!=|<>|<=|>=|<|>|=|[A-Za-z]+|[^\\s()\\[\\]'\"]+)");

    private final Session mSession;
    private final Integer mId;
    private Meta.AgileClass mClass;
    private String mCriteria = "";
    private Object[] mParams;
    private boolean mCaseSensitive = true;
    private String mName;
    private final List<Meta.Attribute> mResult = new ArrayList<>();
    private Folder mFolder;
    private int[] mQueryTypes;
    private final String mSearch;
    // parser state
    private List<String> mTokens;
    private int mPos;

    /** a query on a class, or (class null) a quick search for a text */
    Query(Session session, Meta.AgileClass cls, String search) {
        mSession = session;
        mId = Integer.valueOf(session.mServer.nextId());
        mClass = cls;
        mSearch = search;
    }

    /** a query from a full "Select ... from [Class] where ..." text */
    static Query select(Session session, String text) throws APIException {
        Matcher m = SELECT.matcher(text);
        Meta.AgileClass cls = m.matches() ? session.mServer.cls(m.group(2)) : null;
        if (cls == null) {
            throw new APIException(null, "Not a query on a known class: " + text, false);
        }
        Query query = new Query(session, cls, null);
        for (String attr : m.group(1).split(",")) {
            query.mResult.add(query.attr(attr.trim().replaceAll("^\\[|\\]$", "")));
        }
        query.setCriteria(m.group(3) == null ? "" : m.group(3));
        return query;
    }

    private Meta.Attribute attr(String name) throws APIException {
        Meta.Attribute a = mClass.attr(name);
        if (a == null) {
            throw new APIException(null, "Class " + mClass + " has no attribute [" + name + "]", false);
        }
        return a;
    }

    // ---------------------------------------------------------------- criteria

    interface Condition {
        boolean test(DataObject obj) throws APIException;
    }

    private Condition parse(String criteria) throws APIException {
        mTokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(criteria);
        int end = 0;
        while (m.find() && m.start() == end) {
            mTokens.add(m.group(1));
            end = m.end();
        }
        if (!criteria.substring(end).isBlank()) {
            throw new APIException(null, "Bad query criteria at: " + criteria.substring(end), false);
        }
        mPos = 0;
        if (mTokens.isEmpty()) {
            return obj -> true;
        }
        Condition c = or();
        if (mPos < mTokens.size()) {
            throw new APIException(null, "Bad query criteria at: " + mTokens.get(mPos), false);
        }
        return c;
    }

    private String peek() {
        return mPos < mTokens.size() ? mTokens.get(mPos) : "";
    }

    private String take() throws APIException {
        if (mPos >= mTokens.size()) {
            throw new APIException(null, "Query criteria end too early: " + mCriteria, false);
        }
        return mTokens.get(mPos++);
    }

    private boolean accept(String word) {
        if (peek().equalsIgnoreCase(word)) {
            mPos++;
            return true;
        }
        return false;
    }

    private Condition or() throws APIException {
        Condition left = and();
        while (accept("or")) {
            Condition l = left;
            Condition r = and();
            left = obj -> l.test(obj) || r.test(obj);
        }
        return left;
    }

    private Condition and() throws APIException {
        Condition left = unary();
        while (accept("and")) {
            Condition l = left;
            Condition r = unary();
            left = obj -> l.test(obj) && r.test(obj);
        }
        return left;
    }

    private Condition unary() throws APIException {
        if (accept("not")) {
            Condition c = unary();
            return obj -> !c.test(obj);
        }
        if (accept("(")) {
            Condition c = or();
            if (!accept(")")) {
                throw new APIException(null, "Missing ')' in query criteria: " + mCriteria, false);
            }
            return c;
        }
        String token = take();
        if (!token.startsWith("[")) {
            throw new APIException(null, "Expected [attribute] in query criteria, found " + token, false);
        }
        Meta.Attribute a = attr(token.substring(1, token.length() - 1));
        String operator = take().toLowerCase();
        if (operator.matches("does|starts|not|is")) {
            // does not contain, starts with, not like, is null, is not null
            operator += " " + take().toLowerCase();
            operator += operator.matches("does not|is not") ? " " + take().toLowerCase() : "";
        }
        if (operator.startsWith("is ")) {
            boolean empty = "is null".equals(operator);
            return obj -> obj.values(a).isEmpty() == empty;
        }
        String value = value(take());
        boolean negate = operator.equals("!=") || operator.equals("<>") || operator.startsWith("does not") || operator.equals("not like");
        String positive = negate ? (operator.startsWith("does not") ? "contains" : operator.equals("not like") ? "like" : "==") : operator;
        return obj -> {
            for (Object v : obj.values(a)) {
                if (matches(v, positive, value)) {
                    return !negate;
                }
            }
            return negate;
        };
    }

    private String value(String token) throws APIException {
        if (token.startsWith("'") || token.startsWith("\"")) {
            return token.substring(1, token.length() - 1);
        }
        if (token.matches("[%$]\\d+")) {
            int index = Integer.parseInt(token.substring(1));
            if (mParams == null || index >= mParams.length) {
                throw new APIException(null, "No query parameter " + token, false);
            }
            return String.valueOf(mParams[index]);
        }
        return token;
    }

    private boolean matches(Object stored, String op, String value) throws APIException {
        String text = stored instanceof Meta.AgileList ? String.valueOf(((Meta.AgileList) stored).mValue) : stored.toString();
        String a = mCaseSensitive ? text : text.toLowerCase();
        String b = mCaseSensitive ? value : value.toLowerCase();
        switch (op) {
            case "==":
            case "=":
                return a.equals(b);
            case "contains":
                return a.contains(b);
            case "starts with":
                return a.startsWith(b);
            case "like":
                return a.matches(Pattern.quote(b).replace("*", "\\E.*\\Q").replace("%", "\\E.*\\Q").replace("?", "\\E.\\Q"));
            case "<":
            case ">":
            case "<=":
            case ">=":
                int cmp;
                try {
                    double x = stored instanceof Date ? ((Date) stored).getTime() : Double.parseDouble(text);
                    cmp = Double.compare(x, Double.parseDouble(value));
                } catch (NumberFormatException e) {
                    cmp = a.compareTo(b);
                }
                return op.equals("<") ? cmp < 0 : op.equals(">") ? cmp > 0 : op.equals("<=") ? cmp <= 0 : cmp >= 0;
            default:
                throw new APIException(null, "Unknown query operator " + op, false);
        }
    }

    // ---------------------------------------------------------------- IQuery, IQuickSearch

    public void setCriteria(String criteria) throws APIException {
        String old = mCriteria;
        mCriteria = criteria == null ? "" : criteria;
        try {
            if (mClass != null) {
                parse(mCriteria.replaceAll("[%$]\\d+", "''"));
            }
        } catch (APIException e) {
            mCriteria = old;
            throw e;
        }
    }

    public void setCriteria(String criteria, Object[] params) throws APIException {
        setParams(params);
        setCriteria(criteria);
    }

    public void setParams(Object[] params) {
        mParams = params;
    }

    public Object[] getParams() {
        return mParams;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        mCaseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return mCaseSensitive;
    }

    public void setName(String name) throws APIException {
        if (mFolder != null) {
            mFolder.checkName(name, this);
        }
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public Object getObjectId() {
        return mId;
    }

    public void setResultAttributes(IAttribute[] attributes) {
        mResult.clear();
        for (IAttribute a : attributes == null ? new IAttribute[0] : attributes) {
            mResult.add((Meta.Attribute) a);
        }
    }

    public void setQueryTypes(int[] types) {
        mQueryTypes = types;
    }

    /** the objects the current user may discover that match, one row each */
    public ITable execute() throws APIException {
        Condition condition = mSearch == null ? parse(mCriteria) : null;
        Meta.TableDef def = new Meta.TableDef(Integer.valueOf(0), "Results", "results");
        List<Table.Row> rows = new ArrayList<>();
        for (DataObject obj : new ArrayList<>(mSession.mServer.mObjects)) {
            if (!mSession.mUser.hasPrivilege(23, obj)) {
                continue;
            }
            boolean found = mSearch == null ? obj.mClass.isA(mClass) && condition.test(obj) : quickMatch(obj);
            if (found) {
                Table.Row row = new Table.Row(null, def);
                row.mReferent = obj;
                rows.add(row);
            }
        }
        List<Meta.Attribute> shown = new ArrayList<>(mResult);
        if (shown.isEmpty() && mClass != null) {
            shown.add(mClass.attr(mClass.base().mNumberAttr));
        }
        def.mAttrs.addAll(shown);
        return new Table(null, def, mSession, rows);
    }

    /** the search text (without '*') in the number or a text attribute of the searched classes */
    private boolean quickMatch(DataObject obj) throws APIException {
        boolean typeFound = mQueryTypes == null;
        for (int i = 0; mQueryTypes != null && i < mQueryTypes.length; i++) {
            typeFound |= obj.mClass.base().mId.intValue() == mQueryTypes[i];
        }
        String text = mSearch.replace("*", "").toLowerCase();
        for (Meta.TableDef def : typeFound ? obj.mClass.base().mTables : List.<Meta.TableDef>of()) {
            for (Meta.Attribute a : def.is("single") ? def.mAttrs : List.<Meta.Attribute>of()) {
                Object v = obj.value(a.mId);
                if (a.mType == 1 && v != null && v.toString().toLowerCase().contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void delete() throws APIException {
        if (mFolder == null) { // an unsaved query is only dropped
            return;
        }
        mFolder.remove(this);
        mFolder = null;
    }

    /** a copy of this query, saved in a folder */
    public void saveAs(String name, IFolder folder) throws APIException {
        Query copy = new Query(mSession, mClass, null);
        copy.mCriteria = mCriteria;
        copy.mParams = mParams;
        copy.mCaseSensitive = mCaseSensitive;
        copy.mResult.addAll(mResult);
        copy.mName = name;
        folder.add(copy);
        copy.mFolder = (Folder) folder;
    }

    public String getCriteria() {
        return mCriteria;
    }

    public IAgileClass getQueryClass() {
        return mClass;
    }

    public int getQueryType() {
        return 1;
    }

    public String toString() {
        return mName;
    }
}
