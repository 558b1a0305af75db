// Stand-in for the PLM server SDK (com.jalvono.api): a user's session on the stand-in server, with its
// administration view and import manager.
package com.jalvono.api;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

final class Session implements IAgileSession, IAdmin, IImportManager {
    final Server mServer;
    final DataObject.User mUser;
    final Set<Integer> mDisabled = new HashSet<>();
    private boolean mOpen = true;

    Session(Server server, DataObject.User user) {
        mServer = server;
        mUser = user;
    }

    private void check() throws APIException {
        if (!mOpen) {
            throw new APIException(null, "The session is closed", false);
        }
    }

    private Meta.AgileClass cls(Object key) throws APIException {
        Meta.AgileClass cls = mServer.cls(key);
        if (cls == null) {
            throw new APIException(null, "Unknown class " + key, false);
        }
        return cls;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void close() {
        mOpen = false;
    }

    public IAdmin getAdminInstance() throws APIException {
        check();
        return this;
    }

    public IUser getCurrentUser() throws APIException {
        check();
        return (IUser) mUser.in(this);
    }

    public IAgileObject getObject(Object classOrType, Object key) throws APIException {
        check();
        Meta.AgileClass cls = cls(classOrType);
        if (!(key instanceof Map)) {
            DataObject obj = mServer.find(cls, String.valueOf(key));
            return obj == null ? null : obj.in(this);
        }
        for (DataObject obj : mServer.mObjects) {
            boolean found = obj.mClass.isA(cls);
            for (Object e : ((Map) key).entrySet()) {
                Object v = found ? obj.value(((Map.Entry) e).getKey()) : null;
                found = v != null && v.toString().equals(String.valueOf(((Map.Entry) e).getValue()));
            }
            if (found) {
                return obj.in(this);
            }
        }
        return null;
    }

    /** -4 folder, -5 query, -6 quick search; else a new object of a subclass */
    public IAgileObject createObject(Object classOrType, Object params) throws APIException {
        check();
        if (Integer.valueOf(-4).equals(classOrType)) {
            Map values = (Map) params;
            return ((Folder) values.get(FolderConstants.ATT_PARENT_FOLDER)).addFolder(mServer.nextId(),
                (String) values.get(FolderConstants.ATT_FOLDER_NAME));
        }
        if (Integer.valueOf(-5).equals(classOrType)) {
            return params instanceof String && mServer.cls(params) == null ? Query.select(this, (String) params)
                : new Query(this, cls(params), null);
        }
        if (Integer.valueOf(-6).equals(classOrType)) {
            return new Query(this, null, String.valueOf(params));
        }
        Meta.AgileClass cls = cls(classOrType);
        Integer numberAttr = cls.base().mNumberAttr;
        Map<Object, Object> values = new LinkedHashMap<>();
        IAutoNumber source = params instanceof IAutoNumber ? (IAutoNumber) params : null;
        if (params instanceof Map) {
            values.putAll((Map<?, ?>) params);
        } else if (params instanceof String) {
            values.put(numberAttr, params);
        }
        Object number = null;
        for (Object key : new ArrayList<>(values.keySet())) {
            Meta.Attribute a = cls.attr(key);
            if (a == null) {
                throw new APIException(null, "Class " + cls + " has no attribute " + key, false);
            }
            if (a.mId.equals(numberAttr)) {
                number = values.remove(key);
            }
        }
        if (number == null || number.toString().isBlank()) {
            IAutoNumber[] sources = cls.getAutoNumberSources();
            if (source == null && sources.length == 0) {
                throw new APIException(ExceptionConstants.API_NO_AUTO_NUMBER_DEFINED, "Class " + cls + " has no auto-number source", false);
            }
            number = (source == null ? sources[0] : source).getNextNumber();
        }
        if (mServer.find(cls.base(), number.toString()) != null) {
            throw new APIException(null, cls.base() + " " + number + " already exists", false);
        }
        DataObject obj = mServer.create(cls, this);
        obj.single(numberAttr).mValues.put(numberAttr, number.toString());
        try {
            obj.setValues(values);
        } catch (APIException e) {
            mServer.mObjects.remove(obj);
            throw e;
        }
        obj.history("Create", null);
        return obj;
    }

    public Object getManager(Class type) throws APIException {
        check();
        return type == IImportManager.class ? this : null;
    }

    public void disableWarning(Integer code) {
        mDisabled.add(code);
    }

    public void enableWarning(Integer code) {
        mDisabled.remove(code);
    }

    public IAgileClass getAgileClass(Object idOrName) {
        return mServer.cls(idOrName);
    }

    public INode getNode(Object id) {
        return NodeConstants.NODE_SERVER_LOCATION.equals(id) ? mServer.mLocations : null;
    }

    // ---------------------------------------------------------------- import validation

    /**
     * checks agile.xml in the zip: AgileData holds objects named after classes, objects hold tables, tables hold
     * attributes (or rows of attributes, or FlexAttribute elements by attribute id); list values must be in the list,
     * and each object needs its number.
     */
    public byte[] validateData(byte[] data, String format, Object mapping, Object transform, String[] operations,
        Vector options) throws APIException {
        check();
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<validation>\n");
        Element root = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if ("agile.xml".equals(e.getName())) {
                    root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(zip.readAllBytes())).getDocumentElement();
                }
            }
        } catch (Exception e) {
            report(out, "fatal", "agile.xml", 0, "Parse", "The import data can't be read: " + e.getMessage());
        }
        if (!"aXML".equalsIgnoreCase(format)) {
            report(out, "fatal", format, 0, "Format", "Format " + format + " is not supported");
        } else if (root == null || !"AgileData".equals(root.getTagName())) {
            report(out, "fatal", "agile.xml", 0, "Format", "No AgileData in agile.xml");
        } else {
            int line = 0;
            for (Element obj : Server.children(root)) {
                line++;
                String context = obj.getTagName() + "[" + obj.getAttribute("uniqueId") + "]";
                Meta.AgileClass cls = null;
                for (Meta.AgileClass c : mServer.mClasses.values()) {
                    cls = cls == null && norm(c.mName).equals(norm(obj.getTagName())) ? c : cls;
                }
                if (cls == null) {
                    report(out, "error", context, line, "Class", "Unknown class " + obj.getTagName());
                    continue;
                }
                boolean imported = operations == null;
                for (String op : operations == null ? new String[0] : operations) {
                    imported |= norm(op.split("\\.")[0]).equals(norm(cls.base().mName));
                }
                if (!imported) {
                    report(out, "warning", context, line, "Operation", cls.base() + " are not imported by the chosen operations");
                }
                boolean numbered = false;
                for (Element table : Server.children(obj)) {
                    Meta.TableDef def = null;
                    for (Meta.TableDef t : cls.base().mTables) {
                        def = def == null && norm(t.mName).equals(norm(table.getTagName())) ? t : def;
                    }
                    if (def == null) {
                        report(out, "error", context + "/" + table.getTagName(), line, "Table", "Class " + cls + " has no table " + table.getTagName());
                        continue;
                    }
                    numbered |= checkAttributes(out, cls, def, table, context + "/" + table.getTagName(), line);
                }
                if (!numbered) {
                    report(out, "error", context, line, "Required", "The number of " + context + " is missing");
                }
            }
            report(out, "note", "AgileData", 0, "Summary", line + " object(s) checked");
        }
        return out.append("</validation>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** checks the attributes of a table element (recursing into rows); true if the object's number is given */
    private boolean checkAttributes(StringBuilder out, Meta.AgileClass cls, Meta.TableDef def, Element parent, String context, int line)
        throws APIException {
        boolean numbered = false;
        for (Element e : Server.children(parent)) {
            String where = context + "/" + e.getTagName();
            List<Element> values = Server.children(e);
            if ("FlexAttributes".equals(e.getTagName())) {
                for (Element flex : values) {
                    if (cls.attr(flex.getAttribute("Id")) == null) {
                        report(out, "error", where, line, "Attribute", "Unknown attribute id " + flex.getAttribute("Id"));
                    }
                }
                continue;
            }
            Meta.Attribute a = null;
            for (Meta.Attribute attr : def.mAttrs) {
                a = a == null && norm(attr.mName).equals(norm(e.getTagName())) ? attr : a;
            }
            if (a == null && !values.isEmpty() && !"Value".equals(values.get(0).getTagName())) {
                numbered |= checkAttributes(out, cls, def, e, where, line);
            } else if (a == null) {
                boolean isType = false;
                for (Meta.AgileClass c : mServer.mClasses.values()) {
                    isType |= c.isA(cls.base()) && norm(c.mName).equals(norm(e.getTextContent()));
                }
                if (!isType) {
                    report(out, "warning", where, line, "Attribute", "Table " + def.mName + " has no attribute " + e.getTagName() + "; it is ignored");
                }
            } else {
                numbered |= a.mId.equals(cls.base().mNumberAttr) && !e.getTextContent().isBlank();
                List<String> texts = new ArrayList<>();
                for (Element v : values) {
                    texts.add(v.getTextContent().trim());
                }
                if (values.isEmpty()) {
                    texts.add(e.getTextContent().trim());
                }
                for (String text : a.mList == null ? List.<String>of() : texts) {
                    try {
                        a.coerce(text);
                    } catch (APIException ex) {
                        report(out, "error", where, line, "Value", ex.getMessage());
                    }
                }
            }
        }
        return numbered;
    }

    private static String norm(String name) {
        return name.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    private static void report(StringBuilder out, String level, String context, int line, String type, String message) {
        out.append("  <").append(level).append(" context=\"").append(escape(context)).append("\" line=\"").append(line)
            .append("\" type=\"").append(escape(type)).append("\">").append(escape(message)).append("</").append(level).append(">\n");
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
