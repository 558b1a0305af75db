// Stand-in for the PLM server SDK (com.jalvono.api): the server's state in memory, loaded from the data file
// (system property jalvono.api.data, else the class path resource /plm-sdk-server.xml).
package com.jalvono.api;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class Server {
    static final String DATA_PROPERTY = "jalvono.api.data";
    static final String DATA_RESOURCE = "/plm-sdk-server.xml";

    private static Server sServer;
    private static String sSource;

    final String mUrl;
    final String mVersion;
    final String mBoundUser;
    final Map<String, Meta.AgileList> mLists = new HashMap<>();
    final Map<Integer, Meta.AgileClass> mClasses = new LinkedHashMap<>();
    final Map<String, Meta.TableDef> mSharedTables = new HashMap<>();
    final List<Meta.Workflow> mWorkflows = new ArrayList<>();
    final List<Meta.Site> mSites = new ArrayList<>();
    final Meta.Node mLocations = new Meta.Node(null);
    final Map<Integer, byte[]> mContents = new HashMap<>();
    final List<DataObject> mObjects = new CopyOnWriteArrayList<>();
    private int mNextId = 1;

    /** the server of the current data file; a new one when the setting names another file */
    static synchronized Server get() throws APIException {
        String path = System.getProperty(DATA_PROPERTY);
        String source = path == null ? DATA_RESOURCE : path;
        if (sServer == null || !source.equals(sSource)) {
            try (InputStream in = path == null ? Server.class.getResourceAsStream(DATA_RESOURCE) : new FileInputStream(path)) {
                if (in == null) {
                    throw new APIException("PLM server data not found: " + source);
                }
                sServer = new Server(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
                sSource = source;
            } catch (APIException e) {
                throw e;
            } catch (Exception e) {
                throw new APIException(e);
            }
        }
        return sServer;
    }

    private Server(Element root) throws APIException {
        mUrl = root.getAttribute("url");
        mVersion = root.getAttribute("version");
        mBoundUser = root.getAttribute("bound-user");
        List<Element[]> rows = new ArrayList<>();
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                case "list":
                    List<Meta.AgileList> entries = new ArrayList<>();
                    for (String v : e.getTextContent().trim().split("\\s*,\\s*")) {
                        entries.add(new Meta.AgileList(v, List.of(), false));
                    }
                    mLists.put(e.getAttribute("name"), new Meta.AgileList(e.getAttribute("name"), entries, false));
                    break;
                case "table":
                    mSharedTables.put(e.getAttribute("key"), table(e));
                    break;
                case "class":
                    loadClass(e, null);
                    break;
                case "workflow":
                    Meta.Workflow wf = new Meta.Workflow(e.getAttribute("name"), Integer.valueOf(e.getAttribute("class")));
                    for (Element s : children(e)) {
                        wf.mStatuses.add(new Meta.Status(Integer.valueOf(s.getAttribute("id")), s.getAttribute("name"),
                            s.getAttribute("type"), names(s.getAttribute("approvers")), names(s.getAttribute("observers"))));
                    }
                    mWorkflows.add(wf);
                    break;
                case "autonumber":
                    Meta.AutoNumber an = new Meta.AutoNumber(Integer.valueOf(e.getAttribute("id")), e.getAttribute("name"),
                        e.getAttribute("prefix"), Integer.parseInt(e.getAttribute("digits")), Integer.parseInt(e.getAttribute("next")), this);
                    for (String c : names(e.getAttribute("classes"))) {
                        mClasses.get(Integer.valueOf(c)).mNumbers.add(an);
                    }
                    break;
                case "site":
                    mSites.add(new Meta.Site(e.getAttribute("name")));
                    break;
                case "node":
                    Meta.Node node = new Meta.Node(e.getAttribute("name"));
                    node.mProperties.put(PropertyConstants.PROP_FILE_SERVER_INTERNAL_LOCATOR, new Meta.Node(e.getAttribute("locator")));
                    mLocations.mChildren.put(e.getAttribute("name"), node);
                    break;
                case "content":
                    mContents.put(Integer.valueOf(e.getAttribute("id")), e.getTextContent().getBytes(StandardCharsets.UTF_8));
                    break;
                case "object":
                    DataObject obj = create(cls(e.getAttribute("class")), null);
                    obj.mPassword = e.getAttribute("password");
                    obj.mPrivileges = names(e.getAttribute("privileges"));
                    obj.mStatusName = e.hasAttribute("status") ? e.getAttribute("status") : null;
                    for (Element r : children(e)) {
                        rows.add(new Element[] {e, r});
                    }
                    for (Map.Entry<Integer, Object> v : values(e).entrySet()) {
                        obj.single(v.getKey()).mValues.put(v.getKey(), obj.mClass.attr(v.getKey()).coerce(v.getValue()));
                    }
                    break;
                default:
                    throw new APIException("Unknown element in the server data: " + e.getTagName());
            }
        }
        // rows, once every object they point at exists
        for (Element[] pair : rows) {
            DataObject obj = find(null, number(pair[0]));
            Meta.TableDef def = obj.mClass.table(Integer.valueOf(pair[1].getAttribute("t")));
            if (def.is("single")) {
                for (Map.Entry<Integer, Object> v : values(pair[1]).entrySet()) {
                    obj.single(v.getKey()).mValues.put(v.getKey(), obj.mClass.attr(v.getKey()).coerce(v.getValue()));
                }
                continue;
            }
            Table.Row row = obj.addRow(def, values(pair[1]), null, null);
            if (def.is("files")) {
                row.mContent = pair[1].getTextContent().getBytes(StandardCharsets.UTF_8);
                row.mValues.put(FileFolderConstants.ATT_FILES_FILE_SIZE, Long.valueOf(row.mContent.length));
            }
        }
        for (DataObject obj : mObjects) {
            for (Meta.Status s : obj.mStatusName == null ? List.<Meta.Status>of() : obj.mWorkflow.mStatuses) {
                obj.mStatus = s.mName.equals(obj.mStatusName) ? s : obj.mStatus;
            }
        }
    }

    private void loadClass(Element e, Meta.AgileClass superClass) throws APIException {
        Meta.AgileClass c = new Meta.AgileClass(Integer.valueOf(e.getAttribute("id")), e.getAttribute("name"), superClass);
        mClasses.put(c.mId, c);
        if (superClass == null) {
            c.mKind = e.getAttribute("kind");
            c.mNumberAttr = Integer.valueOf(e.getAttribute("number"));
        }
        for (Element child : children(e)) {
            if ("class".equals(child.getTagName())) {
                loadClass(child, c);
            } else if (child.hasAttribute("use")) {
                c.mTables.add(mSharedTables.get(child.getAttribute("use")));
            } else {
                c.mTables.add(table(child));
            }
        }
    }

    private Meta.TableDef table(Element e) {
        Meta.TableDef t = new Meta.TableDef(Integer.valueOf(e.getAttribute("id")), e.getAttribute("name"),
            e.hasAttribute("kind") ? e.getAttribute("kind") : "rows");
        if (e.hasAttribute("ref")) {
            t.mRef = Integer.valueOf(e.getAttribute("ref"));
            t.mRefClass = e.hasAttribute("ref-class") ? Integer.valueOf(e.getAttribute("ref-class")) : null;
        }
        if (e.hasAttribute("same-as")) {
            t.mAttrs.addAll(mSharedTables.get(e.getAttribute("same-as")).mAttrs);
        }
        for (Element a : children(e)) {
            int type = a.hasAttribute("type") ? Integer.parseInt(a.getAttribute("type")) : 1;
            t.mAttrs.add(new Meta.Attribute(Integer.valueOf(a.getAttribute("id")), a.getAttribute("name"), t, type,
                mLists.get(a.getAttribute("list")), "true".equals(a.getAttribute("read-only"))));
        }
        return t;
    }

    /** the a<attribute id> attributes of an element */
    private static Map<Integer, Object> values(Element e) {
        Map<Integer, Object> values = new LinkedHashMap<>();
        NamedNodeMap atts = e.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            String name = atts.item(i).getNodeName();
            if (name.matches("a\\d+")) {
                values.put(Integer.valueOf(name.substring(1)), atts.item(i).getNodeValue());
            }
        }
        return values;
    }

    private String number(Element object) throws APIException {
        return values(object).get(cls(object.getAttribute("class")).base().mNumberAttr).toString();
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static List<String> names(String list) {
        return list == null || list.isBlank() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.trim().split("\\s*,\\s*")));
    }

    // ---------------------------------------------------------------- look-ups

    /** a class by id, name or IAgileClass; null if unknown */
    Meta.AgileClass cls(Object key) {
        if (key instanceof Meta.AgileClass) {
            return (Meta.AgileClass) key;
        }
        for (Meta.AgileClass c : mClasses.values()) {
            if (c.mId.toString().equals(String.valueOf(key)) || c.mName.equalsIgnoreCase(String.valueOf(key))) {
                return c;
            }
        }
        return null;
    }

    /** the object with this number in this class or its subclasses (any class if null) */
    DataObject find(Meta.AgileClass cls, String number) {
        for (DataObject obj : mObjects) {
            if ((cls == null || obj.mClass.isA(cls)) && number != null && number.equals(obj.number())) {
                return obj;
            }
        }
        return null;
    }

    DataObject user(String id) {
        for (DataObject obj : mObjects) {
            if (obj instanceof DataObject.User && obj.number().equalsIgnoreCase(id)) {
                return obj;
            }
        }
        return null;
    }

    byte[] content(Object id) throws APIException {
        byte[] content = id instanceof byte[] ? (byte[]) id : mContents.get(Integer.valueOf(id.toString()));
        if (content == null) {
            throw new APIException(null, "File " + id + " is not on the file server", false);
        }
        return content;
    }

    // ---------------------------------------------------------------- login

    void checkUrl(String url) throws APIException {
        if (url == null || !strip(url).equalsIgnoreCase(strip(mUrl))) {
            throw new APIException(null, "No PLM server at " + url, false);
        }
    }

    private static String strip(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    DataObject.User login(String name, String password) throws APIException {
        DataObject user = user(String.valueOf(name));
        if (user == null || !user.mPassword.equals(password) || !"Active".equals(String.valueOf(user.value("Status")))) {
            throw new APIException(null, "Login failed for user " + name, false);
        }
        return (DataObject.User) user;
    }

    DataObject.User boundUser() throws APIException {
        DataObject user = user(mBoundUser);
        if (user == null) {
            throw new APIException(null, "No user is bound to this thread", false);
        }
        return (DataObject.User) user;
    }

    // ---------------------------------------------------------------- objects

    /** a new object of a class (the Java class follows the base class's kind) */
    synchronized DataObject create(Meta.AgileClass cls, Session session) throws APIException {
        if (cls == null || !cls.mSubs.isEmpty()) {
            throw new APIException(null, "Objects are created in a subclass, not in " + cls, false);
        }
        DataObject obj;
        switch (cls.base().mKind) {
            case "item": obj = new DataObject.Item(); break;
            case "change": obj = new DataObject.Change(); break;
            case "filefolder": obj = new DataObject.FileFolder(); break;
            case "manufacturer": obj = new DataObject.Manufacturer(); break;
            case "manufacturerpart": obj = new DataObject.ManufacturerPart(); break;
            case "program": obj = new DataObject.Program(); break;
            case "user": obj = new DataObject.User(); break;
            case "usergroup": obj = new DataObject.UserGroup(); break;
            default: throw new APIException("Unknown class kind " + cls.base().mKind);
        }
        obj.init(this, Integer.valueOf(mNextId++), cls, session);
        mObjects.add(obj);
        return obj;
    }

    synchronized int nextId() {
        return mNextId++;
    }
}
