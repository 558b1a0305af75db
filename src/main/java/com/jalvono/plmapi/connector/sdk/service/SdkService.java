/*
 * Links the generic PLM request model (context, objects, relations, requests) to the SDK session
 * API for connector services. It gets the session and the entity, subclass and attribute mappings
 * from the context. Lookups take the subclass into account when the context is an
 * SdkConnectorContext and use plain context lookups otherwise. It reads and writes attribute and
 * option values on PlmObject images, mostly logging PlmException failures instead of rethrowing
 * them, and checks mapped values before writing them to SDK rows. It also picks table mappings,
 * classifies SDK objects by interface, retries commands with warnings disabled and fetches auto
 * numbers.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttribute;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.ICell;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IRow;
import com.jalvono.api.IUser;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmDefinition;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.SdkConnector;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.connector.sdk.SdkConnectorTableMapping;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SdkService {
    /**
     * Bound to the class given to the constructor, so subclasses log under their own category;
     * most failure paths in this service write here instead of throwing.
     */
    private Logger mLogger = null;
    /**
     * Wildcard entity names used by table mappings: a mapping end named "item" accepts the
     * document and part classes, and one named "object" also accepts change, compared
     * case-insensitively in containsChildClass and containsParentClass.
     */
    protected static final String ENTITY_ITEM = "item";
    protected static final String ENTITY_OBJECT = "object";

    /**
     * The class argument only chooses the logger category; no other state is set up.
     */
    public SdkService(Class clazz) {
        mLogger = Trace.getLogger(clazz);

    }

    protected Logger getLogger() {
        return mLogger;
    }

    /**
     * An SdkConnectorContext holds the session itself; any other context must have stored it under
     * the "SdkSessionMapKey" parameter.
     */
    public IAgileSession getSession(PlmContext context) {
        IAgileSession session = null;

        if (context instanceof SdkConnectorContext) {
            session = ((SdkConnectorContext) context).getSdkSession();
        } else {
            session = (IAgileSession) context
                    .getParameterValue("SdkSessionMapKey");
        }
        return session;
    }

    /**
     * For errors not tied to one object; a null object is passed through.
     */
    public PlmResponse createErrorResponse(PlmInternalResponse response,
            APIException e) {
        return createErrorResponse(response, null, e);
    }

    /**
     * The code is the exception's error code as a string. When a root cause with a non-null
     * message exists, the message becomes "message: root message", e.g. "Save failed" with root
     * "timeout" gives "Save failed: timeout".
     */
    public PlmResponse createErrorResponse(PlmInternalResponse response,
            PlmObject object, APIException e) {
        String code = String.valueOf(e.getErrorCode());
        String message = e.getMessage();
        Throwable cause = e.getRootCause();
        String rootMessage = (null == cause ? null : cause.getMessage());
        if (null != rootMessage) {
            message = new StringBuffer().append(message).append(": ").append(
                    rootMessage).toString();
        }
        return PlmImplHelper.createErrorResponse(response, object, code,
                message);
    }

    /**
     * For an APIException the root cause's toString is appended, which includes its class name.
     * For other throwables only the direct cause's message is appended. With no cause the plain
     * message is returned, which may be null.
     */
    public String getExceptionMessage(Throwable t) {
        String message = t.getMessage();
        if (t instanceof APIException) {
            APIException e = ((APIException) t);
            if (null != e.getRootCause()) {
                message = new StringBuffer().append(message).append(": ")
                        .append(e.getRootCause().toString()).toString();
            }
        } else if (null != t.getCause()) {
            message = new StringBuffer().append(message).append(": ").append(
                    t.getCause().getMessage()).toString();
        }
        return message;
    }

    /**
     * Only SdkConnectorContext holds the entity-to-subclass map, so other contexts give null.
     */
    public String getSubclassName(PlmContext context, String entityName) {
        String result = null;
        if (context instanceof SdkConnectorContext) {
            result = ((SdkConnectorContext) context)
                    .getSubclassForEntity(entityName);
        }
        return result;
    }

    /**
     * The result holds at most one name, the subclass mapped to the entity. An unmapped entity or
     * a non-SDK context gives the shared immutable empty list, so callers must not add to the
     * result.
     */
    public Collection getSubClassesForEntity(PlmContext context,
            String entityName) {
        if (context instanceof SdkConnectorContext) {
            String subclass = ((SdkConnectorContext) context)
                    .getSubclassForEntity(entityName);
            if (StringHelper.isEmpty(subclass))
                return Collections.EMPTY_LIST;
            List result = new ArrayList();
            result.add(subclass);
            return result;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * The class is looked up by name through the admin instance; a missing class gives null rather
     * than an exception, and the cast expects class ids to be Integers.
     */
    public Integer getSubClassId(IAgileSession session, String subclassName)
            throws APIException {
        IAgileClass agileClass = session.getAdminInstance().getAgileClass(
                subclassName);
        return (null == agileClass ? null : (Integer) agileClass.getId());
    }

    /**
     * getSubClassesForEntity yields at most one name, so this is an equality test against the
     * entity's mapped subclass; it is false for non-SDK contexts.
     */
    public boolean isKnownSubclassForEntity(PlmContext context,
            String entityName, String subClassName) {
        Collection subclasses = getSubClassesForEntity(context, entityName);
        if (null != subclasses) {
            Iterator iter = subclasses.iterator();
            while (iter.hasNext()) {
                String subClass = (String) iter.next();
                if (subClass.equals(subClassName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A failed read is logged and returned as null, so null means either no value or an unreadable
     * attribute.
     */
    public String getObjectAttributeValue(PlmChild child, String attribute) {
        String result = null;
        try {
            result = child.getAttributeValue(attribute);
        } catch (PlmException ex) {
            getLogger()
                    .error(
                            new StringBuffer()
                                    .append(
                                            "Could not get attribute in PlmObject representation. Attribute name is '")
                                    .append(attribute).append("'").toString());
        }
        return result;
    }

    /**
     * Same null-on-failure rule as the attribute getter; the log line names the entity so the
     * failing option can be traced.
     */
    public String getObjectOptionValue(PlmChild object, String optionName) {
        try {
            return object.getOptionValue(optionName);
        } catch (PlmException e) {
            getLogger().error(
                    new StringBuffer().append(
                            "Error while trying to read option '").append(
                            optionName).append("' from entity: ").append(
                            object.getEntity().getName()).toString());
            return null;
        }
    }

    /**
     * outgoing selects the source-side name for the given target attribute; otherwise the
     * target-side name is returned. Both paths use the subclass-aware lookups below.
     */
    public String findMapping(PlmContext context, String entityName,
            String subclassName, String attribute, boolean outgoing) {
        String result = null;
        if (outgoing) {
            result = getSourceAttribute(context, entityName, subclassName,
                    attribute);
        } else {
            result = getTargetAttribute(context, entityName, subclassName,
                    attribute);
        }
        return result;
    }

    /**
     * Maps a target attribute name to the object's source attribute and reads it. The result is
     * null when no mapping exists or the read fails.
     */
    public String getObjectSourceAttribute(PlmContext context,
            PlmObject object, String subclassName, String targetAttribute,
            String entityName, Logger logger) {
        String result = null;
        String attribute = getSourceAttribute(context, entityName,
                subclassName, targetAttribute);
        if (null != attribute) {
            result = getObjectAttributeValue(object, attribute);
        }
        return result;
    }

    /**
     * With an SdkConnectorContext the lookup also uses the subclass, so one entity can map the
     * same attribute differently per subclass; other contexts ignore subclassName.
     */
    public String getSourceAttribute(PlmContext context, String entityName,
            String subclassName, String attributeName) {
        if (context instanceof SdkConnectorContext) {
            return ((SdkConnectorContext) context).getSourceAttribute(
                    entityName, subclassName, attributeName);
        }
        return context.getSourceAttribute(entityName, attributeName);
    }

    /**
     * Mirror of getSourceAttribute, resolving in the opposite direction with the same subclass
     * rule.
     */
    public String getTargetAttribute(PlmContext context, String entityName,
            String subclassName, String attributeName) {
        if (context instanceof SdkConnectorContext) {
            return ((SdkConnectorContext) context).getTargetAttribute(
                    entityName, subclassName, attributeName);
        }
        return context.getTargetAttribute(entityName, attributeName);
    }

    /**
     * Codes come from the request header parameter "disabled-warnings" and are split by
     * PlmImplHelper.convertToArray; when the parameter is absent the result is null, not an empty
     * array.
     */
    public Object[] getDisabledWarningCodes(PlmRequest request) {
        // Use the disabled warnings
        Object[] result = null;
        String strDisabledErrorCodes = request.getHeader()
                .getParameterValue("disabled-warnings");
        result = (null == strDisabledErrorCodes ? null : PlmImplHelper
                .convertToArray(strDisabledErrorCodes));
        return result;
    }

    /**
     * A missing or null entry yields an empty string, never null.
     */
    public String getProperty(Map values, Integer attributeKey) {
        String result = "";
        Object entry = values.get(attributeKey);

        if (entry != null) {
            result = entry.toString();
        }

        return result;
    }

    /**
     * Case-insensitive suffix match: "C:/in/Part.PDF" matches "part.pdf" directly. When fileName
     * has no extension, the field name is cut at its first dot before comparing, so
     * "C:/in/Part.PDF" also matches "part". A fileName with an extension that is not a suffix,
     * such as "part.dwg", never matches.
     */
    public boolean fileMatch(String fieldFileName, String fileName) {
        if (fieldFileName.toLowerCase().endsWith(fileName.toLowerCase())) {
            return true;
        } else {
            int pos = fileName.indexOf(".");
            if (pos < 0) { // no EXT in the given File Name
                // Cutting at the first dot means a field name such as "a.b.pdf" is compared as
                // "a".
                pos = fieldFileName.indexOf(".");
                String compare = (pos < 0 ? fieldFileName : fieldFileName
                        .substring(0, pos));
                if (compare.toLowerCase()
                        .endsWith(fileName.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Integer getTimestampField(PlmContext context) {
        Integer result = null;
        // The "cad-last-view-date" class name of the document-file-relation entity is turned into
        // its attribute name through the definition, then into a target id. Only a numeric id is
        // returned.
        String timeStampAttr = context.getTargetAttribute(
                "document-file-relation", getAttributeName(
                        "document-file-relation", "cad-last-view-date"));
        // new Integer(null) also throws, so an unmapped attribute ends in this catch and yields
        // null.
        try {
            result = new Integer(timeStampAttr);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Each key's value is read again through getOptionValue instead of being taken from the map,
     * then set on the target, overwriting any option with the same name. A PlmException from
     * either side propagates and stops the copy part-way.
     */
    public void copyOptions(PlmObject sourceObj, PlmObject targetObj)
            throws PlmException {
        Map map = sourceObj.getOptions();
        if (sourceObj != null && (map != null) && (map.size() > 0)) {
            Iterator keys = map.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String optionValue = sourceObj.getOptionValue(key);
                targetObj.setOptionValue(key, optionValue);
            }
        }
    }

    /**
     * Wildcard name for mapping ends that accept any object class; see isObjectClass.
     */
    public String getUndefinedObjectEntityName() {
        return ENTITY_OBJECT;
    }

    /**
     * Wildcard name for mapping ends that accept any item class; see isItemClass.
     */
    public String getUndefinedItemEntityName() {
        return ENTITY_ITEM;
    }

    /**
     * The map is keyed by table id, each value a List of SdkConnectorTableMapping. Non-SDK
     * contexts get a new empty map, so every table lookup finds nothing.
     */
    public Map getTableMappings(PlmContext context) {
        Map result;
        if (context instanceof SdkConnectorContext) {
            result = ((SdkConnectorContext) context).getTableMappings();
        } else {
            result = new HashMap();
        }
        return result;
    }

    /**
     * Returns the raw list for the id, or null when the id has no mappings.
     */
    public List getTableMappingByTableId(PlmContext context, Integer tableId) {
        Map tableMappings = getTableMappings(context);
        return (List) tableMappings.get(tableId);
    }

    /**
     * Scans every table and returns the first mapping whose child entity name and relation type
     * both match, in the map's iteration order. Unlike getTableMapping it filters neither by table
     * id nor by the default flag.
     */
    public SdkConnectorTableMapping getTableMappingByRelationAndChildName(
            PlmContext context, String relationName, String childEntityName) {
        Map tableMappings = getTableMappings(context);

        for (Iterator mapIter = tableMappings.values().iterator(); mapIter
                .hasNext();) {
            List mappingsList = (List) mapIter.next();
            for (Iterator listIter = mappingsList.iterator(); listIter
                    .hasNext();) {
                SdkConnectorTableMapping mapping = (SdkConnectorTableMapping) listIter
                        .next();
                if (mapping.getChildEntityName().equals(childEntityName)
                        && mapping.getRelationType().equals(relationName))
                    return mapping;
            }
        }
        return null;
    }

    public SdkConnectorTableMapping getTableMapping(PlmContext context,
            Integer tableId, String parentEntityName, String childEntityName) {
        SdkConnectorTableMapping result = null;
        // A null table id or an empty entity name returns null before any lookup.
        if ((null == tableId) || StringHelper.isEmpty(parentEntityName)
                || StringHelper.isEmpty(childEntityName)) {
            return null;
        }

        Map tableMappings = getTableMappings(context);

        List tableRelations = (List) tableMappings.get(tableId);
        if (null == tableRelations)
            return result;

        Iterator listIter = tableRelations.iterator();

        // Entity names are turned into class names so the tests below compare against the class
        // names stored in mappings. Without an SDK connector both are null, and no mapping can
        // match.
        String parentClassName = getClassForEntity(context, parentEntityName);
        String childClassName = getClassForEntity(context, childEntityName);

        while (listIter.hasNext()) {
            SdkConnectorTableMapping mapping = (SdkConnectorTableMapping) listIter
                    .next();
            // Default and non-default mappings are mutually exclusive here: normally only
            // non-default mappings are considered, and during data model validation only default
            // ones.
            if ((!PlmImplHelper.isDataModelValidation() && mapping.isDefault())
                    || (PlmImplHelper.isDataModelValidation() && !mapping
                            .isDefault())) {
                continue;
            }
            // Test order decides the result. An exact parent and child match wins first, then an
            // exact parent with a wildcard child, then an exact child with a wildcard parent, and
            // finally wildcards on both ends. Example: a mapping "item" to "file", with parent
            // class "part" and child class "file", succeeds in the third branch because "item"
            // accepts "part". The first qualifying mapping in list order is returned.
            if (mapping.getId().equals(tableId)) {
                if (mapping.getChildEntityName().equals(childClassName)
                        && mapping.getParentEntityName().equals(
                                parentClassName)) {
                    return mapping;
                } else if (mapping.getParentEntityName().equals(parentClassName)) {
                    if (containsChildClass(mapping, childClassName)) {
                        return mapping;
                    }
                } else if (mapping.getChildEntityName().equals(childClassName)) {
                    if (containsParentClass(mapping, parentClassName)) {
                        return mapping;
                    }
                } else if (containsParentClass(mapping, parentClassName)
                        && containsChildClass(mapping, childClassName))
                    return mapping;
            }
        }
        return null;
    }

    /**
     * Checks if the recieved mapping can be used with the given class name
     */
    private boolean containsChildClass(SdkConnectorTableMapping mapping,
            String childClassName) {
        // An exact match is tried first. Otherwise the mapping's child must be a wildcard name:
        // "item" admits document and part, and "object" admits document, part and change. Any
        // other child class fails.
        if (mapping.getChildEntityName().equals(childClassName)) {
            return true;
        } else if (getUndefinedItemEntityName().equalsIgnoreCase(
                mapping.getChildEntityName())) { // mapping includes undefined
            // item entity
            if (isItemClass(childClassName))
                return true;
        } else if (getUndefinedObjectEntityName().equalsIgnoreCase(
                mapping.getChildEntityName())) { // mapping includes undefined
            // object entity
            if (isObjectClass(childClassName))
                return true;
        }
        return false;
    }

    /**
     * Checks if the recieved mapping can be used with the given class name
     */
    private boolean containsParentClass(SdkConnectorTableMapping mapping,
            String parentClassName) {
        // Same rules as containsChildClass, applied to the parent end of the mapping.
        if (mapping.getParentEntityName().equals(parentClassName)) {
            return true;
        } else if (getUndefinedItemEntityName().equalsIgnoreCase(
                mapping.getParentEntityName())) { // mapping includes undefined
            // item entity
            if (isItemClass(parentClassName))
                return true;
        } else if (getUndefinedObjectEntityName().equalsIgnoreCase(
                mapping.getParentEntityName())) { // mapping includes undefined
            // object entity
            if (isObjectClass(parentClassName))
                return true;
        }
        return false;
    }

    private boolean isObjectClass(String plmObjClassName) {
        boolean findObj = true;
        // Only "document", "part" and "change" count; a null name falls through to false because
        // equals(null) is false.
        if (!"document".equals(plmObjClassName)
                && !"part"
                        .equals(plmObjClassName)
                && !"change"
                        .equals(plmObjClassName)) {
            findObj = false;
        }
        return findObj;
    }

    private boolean isItemClass(String plmObjClassName) {
        boolean findItem = true;
        // Narrower than isObjectClass: change is not an item, so only "document" and "part"
        // qualify.
        if (!"document".equals(plmObjClassName)
                && !"part".equals(plmObjClassName)) {
            findItem = false;
        }
        return findItem;
    }

    public String getRelationName(PlmContext context, Integer tableId,
            String parentEntityName, String childEntityName) {
        // Relation type of the mapping chosen by getTableMapping, or null when none fits.
        SdkConnectorTableMapping tableMapping = getTableMapping(context,
                tableId, parentEntityName, childEntityName);
        if (null == tableMapping)
            return null;
        else {
            return tableMapping.getRelationType();
        }
    }

    public void setObjectAttribute(PlmChild child, String attribute,
            String value) {
        try {
            // "revision" is always written. Any other attribute is written only when it is not
            // already dirty, so a value already changed on the object is kept. Failures are
            // logged, not thrown.
            if ("revision".equals(attribute)) {
                child.setAttributeValue(attribute, value);
            } else {
                PlmAttribute plmAttribute = child.getAttribute(attribute);
                if (!plmAttribute.isDirty()) {
                    child.setAttributeValue(attribute, value);
                }
            }
        } catch (PlmException ex) {
            getLogger()
                    .error(
                            new StringBuffer()
                                    .append(
                                            "Could not set attribute in PlmObject representation. Attribute name is '")
                                    .append(attribute).append(
                                            "'. Attribute value is '").append(
                                            value).append("'").toString());
        }
    }

    public void setObjectSourceAttribute(PlmContext context,
            PlmObject object, String subclassName, String targetAttribute,
            String value) {
        // Uses the object's own entity name to map the target attribute to its source name, then
        // writes through setObjectAttribute, so the dirty rule applies. Unmapped attributes are
        // skipped without logging.
        String attribute = getSourceAttribute(context, object.getEntity()
                .getName(), subclassName, targetAttribute);
        if (null != attribute) {
            setObjectAttribute(object, attribute, value);
        }
    }

    public void setObjectOption(PlmChild plmChild, String option, String value) {
        try {
            // Failures are logged and swallowed; the caller gets no signal that the option was not
            // set.
            plmChild.setOptionValue(option, value);
        } catch (PlmException ex) {
            getLogger()
                    .error(
                            new StringBuffer()
                                    .append(
                                            "Could not set option in PlmObject representation. Attribute name is '")
                                    .append(option).append(
                                            "'. Option value is '").append(
                                            value).append("'").toString());
        }
    }

    /**
     * Fills the caller's fields map with target-attribute to value pairs. The mapped target is
     * used as an Integer key when numeric and as a String key otherwise. An entry is added only
     * when the condition value for that source attribute is empty or "true" and the attribute
     * value is non-empty. Example: a mapping to "1001" with value "A" puts 1001 -> "A".
     */
    public void extractTargetFieldValue(PlmContext context, String entityName,
            String subclassName, Map objAttributes, Map fields,
            String conditionAttributeName) {
        String strAttribute, condition;
        Object targetAttribute;
        PlmAttribute attribute;

        if (null != objAttributes) {
            Iterator iter = objAttributes.keySet().iterator();

            while (iter.hasNext()) {
                Object key = iter.next();
                attribute = (PlmAttribute) objAttributes.get(key);

                String attribName = String.valueOf(key);
                strAttribute = getTargetAttribute(context, entityName,
                        subclassName, attribName);
                condition = context.getAttributeValueForSource(entityName,
                        attribName, conditionAttributeName);
                // An unmapped attribute gives null here. new Integer(null) throws
                // NumberFormatException, so targetAttribute stays null and the check below drops
                // the entry.
                try {
                    targetAttribute = new Integer(strAttribute);
                } catch (NumberFormatException e) {
                    targetAttribute = strAttribute;
                }

                if (null != targetAttribute
                        && (condition == null || condition.length() == 0 || "true"
                                .equalsIgnoreCase(condition))) {
                    if (attribute.getValue() != null
                            && attribute.getValue().length() > 0) {
                        fields.put(targetAttribute, attribute.getValue());
                    }
                }

            }
        }
    }

    /**
     * Variant that logs to a caller-supplied logger instead of the service's own.
     */
    public String getObjectOptionValue(PlmChild object, String optionName,
            Logger logger) {
        try {
            return object.getOptionValue(optionName);
        } catch (PlmException e) {
            logger.error(new StringBuffer().append(
                    "Error while trying to read option '").append(optionName)
                    .append("' from entity: ").append(
                            object.getEntity().getName()).toString());
            return null;
        }
    }

    /**
     * Interface Class objects for IChange, IFileFolder and IItem. They are set the first time a
     * type check below needs them and are shared by all instances.
     */
    static Class changeClass;

    static Class fileFolderClass;

    static Class itemClass;

    /**
     * Only interfaces declared directly by the runtime class are scanned, in declaration order.
     * Whichever of the change or item interface comes first decides, so an object listing the item
     * interface ahead of change is not reported as a change. Null gives false.
     */
    public boolean isChange(IDataObject obj) {
        boolean result = false;
        if (null != obj) {
            Class[] classes = obj.getClass().getInterfaces();
            for (int i = 0; i < classes.length; i++) {
                Class c = classes[i];
                // The component type of an IChange array is the IChange interface itself; the
                // assignment caches it so later calls skip the array allocation.
                if (c.equals(null != changeClass ? changeClass
                        : (changeClass = new IChange[0].getClass()
                                .getComponentType()))) {
                    result = true;
                    break;
                }
                if (classes[i].equals(null != itemClass ? itemClass
                        : (itemClass = new IItem[0].getClass()
                                .getComponentType()))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same scan as isChange: the file-folder interface gives true, but an item interface met first
     * gives false.
     */
    public boolean isFileFolder(IDataObject obj) {
        boolean result = false;
        if (null != obj) {
            Class[] classes = obj.getClass().getInterfaces();
            for (int i = 0; i < classes.length; i++) {
                Class c = classes[i];
                if (c
                        .equals(null != fileFolderClass ? fileFolderClass
                                : (fileFolderClass = new IFileFolder[0]
                                        .getClass().getComponentType()))) {
                    result = true;
                    break;
                }
                if (classes[i]
                        .equals(null != itemClass ? itemClass
                                : (itemClass = new IItem[0].getClass()
                                        .getComponentType()))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Reverse priority to isFileFolder: a file-folder interface met first rules the object out,
     * and an item interface gives true. Other interfaces are skipped.
     */
    public boolean isItem(IDataObject obj) {
        boolean result = false;
        if (obj != null) {
            Class[] classes = obj.getClass().getInterfaces();
            for (int i = 0; i < classes.length; i++) {
                Class c = classes[i];
                if (c
                        .equals(null != fileFolderClass ? fileFolderClass
                                : (fileFolderClass = new IFileFolder[0]
                                        .getClass().getComponentType()))) {
                    result = false;
                    break;
                }
                if (classes[i]
                        .equals(null != itemClass ? itemClass
                                : (itemClass = new IItem[0].getClass()
                                        .getComponentType()))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isPart(IDataObject object) {
        boolean result = false;
        // A part is an item whose class's superclass id equals the parts class constant. Any
        // APIException while reading the class is treated as "not a part".
        if (object != null && isItem(object)) {
            try {
                if (((IItem)object).getAgileClass().getSuperClass().getId().equals(
                        ItemConstants.CLASS_PARTS_CLASS)) {
                    result = true;
                }
            } catch (APIException exception) {
                // nothing to do
            }
        }
        return result;
    }

    public boolean isDocument(IAgileObject object) {
        boolean result = false;
        // Same test against the documents class constant. The argument is cast to IDataObject for
        // the item check, so it must be one.
        if (object != null && isItem((IDataObject) object)) {
            try {
                if (((IItem)object).getAgileClass().getSuperClass().getId().equals(
                        ItemConstants.CLASS_DOCUMENTS_CLASS)) {
                    result = true;
                }
            } catch (APIException exception) {
                // nothing to do
            }
        }
        return result;
    }

    /**
     * Reverse of getSubClassId: maps an id to a name through the admin instance, giving null when
     * no class has that id.
     */
    public String getSubclassName(IAgileSession session, Integer subclassId)
            throws APIException {
        IAgileClass agileClass = session.getAdminInstance().getAgileClass(
                subclassId);
        return (null == agileClass ? null : agileClass.getName());
    }

    /**
     * Builds values keyed by Integer target ids from the relation's attributes and writes them to
     * the row. A caller-supplied map is filled in place and may carry preset entries.
     * ignoredFields must be non-null and holds Integer ids to leave out. Attributes whose mapping
     * is not numeric are logged and skipped. Write failures are logged, not thrown.
     */
    public void setRowProperties(PlmContext context, PlmRelation relation,
            IRow row, Map values, List ignoredFields) {
        Integer targetAttribute;
        String strAttribute, attribName;
        if (null == values) {
            values = new HashMap();
        }

        Map attributes = relation.getAttributes();
        if (null != attributes) {
            for (Iterator attribIter = attributes.keySet().iterator(); attribIter
                    .hasNext();) {
                attribName = String.valueOf(attribIter.next());
                // Unlike the subclass-aware getTargetAttribute, this lookup uses only the
                // relation's entity name.
                strAttribute = context.getTargetAttribute(relation.getEntity()
                        .getName(), attribName);
                try {
                    targetAttribute = new Integer(strAttribute);
                    if (!ignoredFields.contains(targetAttribute))
                        values
                                .put(
                                        targetAttribute,
                                        ((PlmAttribute) attributes
                                                .get(attribName)).getValue());
                } catch (NumberFormatException e) {
                    getLogger()
                            .warn(
                                    new StringBuffer()
                                            .append("Attribute '")
                                            .append(attribName)
                                            .append(
                                                    "' is not correctly mapped to an SDK attribute and will be ignored.")
                                            .toString());
                }
            }
        }

        // Now, set the attribute values
        if (values.size() > 0) {
            // Nothing is written when no attribute was mapped and no preset values were passed in.
            try {
                setProperties(row, values);
            } catch (APIException e) {
                getLogger().error(
                        new StringBuffer().append(
                                "Error while trying to set PLM API "
                                        + "attributes for the new file relation. Error is: ").append(e.getMessage()).toString(), e);
            }
        }

    }

    /**
     * Filters the requested values against the row's cells and writes what remains in one
     * setValues call. A null row does nothing. An APIException from setValues is logged, while one
     * from reading the cells or checking them propagates.
     */
    public void setProperties(IRow row, Map attributes) throws APIException {
        if (row != null) {
            ICell[] cells = row.getCells();
            getLogger().debug("setProperties: About to verify values validity.");
            Map verifiedValues = getVerifiedValues(cells, attributes);

            if (verifiedValues.size() > 0) {
                try {
                    getLogger().debug("setProperties: setValues()");
                    row.setValues(verifiedValues);
                } catch (APIException ex) {
                    getLogger().error(ex.toString());
                }
            }
        }
    }

    /**
     * Keys in attributes must equal the cells' ids, e.g. Integer ids, to be picked up; entries for
     * ids the row lacks are ignored. A value is kept only when its cell is writable and
     * discoverable and the value is non-empty. List and date values are converted to the types
     * those cells take, and other cells get the string as is. Values must be Strings for the cast.
     */
    public Map getVerifiedValues(ICell[] cells, Map attributes)
            throws APIException {
        Map verifiedValues = new HashMap();

        for (int i = 0; i < cells.length; i++) {
            ICell currentCell = cells[i];

            Object key = currentCell.getId();

            if (attributes.containsKey(key)) {

                if (!currentCell.isReadOnly()
                        && currentCell.hasDiscoveryPrivilege()) {
                    String value = (String) attributes.get(key);
                    int dataType = currentCell.getDataType();

                    // 5: multilist, 4: single list, 3: date
                    if (dataType == 5
                            && !StringHelper.isEmpty(value)) {
                        IAgileList listValues = currentCell
                                .getAvailableValues();
                        // "Red;Blue" becomes the selection ["Red", "Blue"]; the list object
                        // holding that selection, not the string, is stored for the cell.
                        StringTokenizer tokens = new StringTokenizer(value,
                                ";");
                        Object[] selection = new Object[tokens.countTokens()];
                        int index = 0;
                        while (tokens.hasMoreTokens()) {
                            selection[index++] = tokens.nextElement();
                        }
                        getLogger()
                                .debug(
                                        new StringBuffer()
                                                .append(
                                                        "setProperties: About to set multilist values. Attribute: ")
                                                .append(currentCell.getId())
                                                .append(". Value: ").append(
                                                        value).toString());
                        try {
                            // If the list rejects the selection, the error is logged and only this
                            // attribute is left out; the rest of the row still gets written.
                            listValues.setSelection(selection);
                            verifiedValues.put(currentCell.getId(), listValues);
                        } catch (APIException ex) {
                            getLogger().error(ex.toString());
                        }
                    } else if (dataType == 4
                            && !StringHelper.isEmpty(value)) {
                        getLogger()
                                .debug(
                                        new StringBuffer()
                                                .append(
                                                        "setProperties: About to set singlelist value. Attribute: ")
                                                .append(currentCell.getId())
                                                .append(". Value: ").append(
                                                        value).toString());

                        IAgileList listValues = cells[i].getAvailableValues();
                        try {
                            // Single-list cells take a one-element selection holding the raw
                            // string.
                            listValues.setSelection(new Object[] { value });
                            verifiedValues.put(currentCell.getId(), listValues);
                        } catch (APIException ex) {
                            getLogger().error(ex.toString());
                        }
                    } else if (dataType == 3
                            && !StringHelper.isEmpty(value)) {
                        try {
                            // A numeric string is read as milliseconds since the epoch, e.g.
                            // "86400000" is one day after it.
                            Long dateValue = new Long(value);
                            verifiedValues.put(currentCell.getId(), new Date(
                                    dateValue.longValue()));
                        } catch (NumberFormatException ex) { // not a timestamp, try a formatted date
                            // The fallback parser uses the JVM's default locale and default
                            // date-time style, so the accepted text depends on the server setup.
                            // Values it cannot parse are logged and dropped.
                            DateFormat df = DateFormat.getDateTimeInstance();
                            try {
                                verifiedValues.put(currentCell.getId(), df
                                        .parse(value));
                            } catch (ParseException pex) {
                                getLogger()
                                        .error(
                                                new StringBuffer()
                                                        .append(
                                                                "setProperties: Invalid date value for attribute. Attribute: ")
                                                        .append(
                                                                currentCell
                                                                        .getId())
                                                        .append(". Value: ")
                                                        .append(value)
                                                        .toString());
                            }
                        }
                    } else if (!StringHelper.isEmpty(value)) {
                        getLogger()
                                .debug(
                                        new StringBuffer()
                                                .append(
                                                        "setProperties: About to set attribute value. Attribute: ")
                                                .append(currentCell.getId())
                                                .append(". Value: ").append(
                                                        value).toString());
                        // Cells of any other type keep the string unchanged.
                        verifiedValues.put(currentCell.getId(), value);
                    }
                } else {
                    getLogger()
                            .debug(
                                    new StringBuffer()
                                            .append(
                                                    "setProperties: ERROR : Attribute is not writable: ")
                                            .append(
                                                    currentCell
                                                            .getId()).toString());
                }
            }
        }
        return verifiedValues;
    }

    public Collection getRelationsOfType(Collection relations,
            String relationType) {
        Collection result;
        // A null or empty relationType returns the given collection itself, not a copy. Otherwise
        // the result is a new list of relations whose entity class name equals the type, skipping
        // null entries. In that case a null input gives an empty list.
        if ((null == relationType) || (relationType.length() <= 0)) {
            // Get ALL the relations
            result = relations;
        } else { // Get only the ones from the given entity
            result = new LinkedList();
            if ((null != relations) && (relations.size() > 0)) {
                for (Iterator iterator = relations.iterator(); iterator.hasNext();) {
                    PlmRelation element = (PlmRelation) iterator.next();
                    if (null != element
                            && relationType.equals(element.getEntity().getClassName())) {
                        result.add(element);
                    }
                }
            }
        }
        return result;

    }

    public Collection<PlmRelation> getRelationTypes(
            Collection<PlmRelation> collection, String[] relationTypes) {
        Collection<PlmRelation> result;
        // Multi-type form of getRelationsOfType with the same pass-through for a null or empty
        // array. A relation is added once per matching entry, so a type name repeated in the array
        // adds it more than once.
        if ((relationTypes == null) || (relationTypes.length <= 0)) {
            // Get ALL the relations
            result = collection;
        } else { // Get only the ones of the given entities
            result = new LinkedList<PlmRelation>();
            if ((null != collection) && (collection.size() > 0)) {
                for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
                    PlmRelation element = (PlmRelation) iterator.next();
                    for (String relationType : relationTypes) {
                        if (null != element
                                && relationType.equals(element.getEntity().getClassName())) {
                            result.add(element);
                        }
                    }
                }
            }
        }
        return result;
    }

    protected void executeWarningIgnored(WarningDisabler command,
            IAgileSession session) throws APIException {
        // Runs the command. When it fails with a warning, that warning code is disabled on the
        // command's own session and the command runs again, recursing for each further warning.
        // The finally re-enables each code once its retry ends, innermost first, whether or not
        // the retry succeeded. Errors that are not warnings propagate unchanged. The command must
        // tolerate being run more than once.
        try {
            command.run(session);
        } catch (APIException exc) {
            if (!exc.isWarning()) {
                throw exc;
            }
            // The cast expects warning error codes to be Integers.
            command.getSession().disableWarning((Integer) exc.getErrorCode());
            try {
                executeWarningIgnored(command, session);
            } finally {
                command.getSession().enableWarning((Integer) exc.getErrorCode());
            }
        }
    }

    public String extractEntityNameFromRequest(PlmRequest request) {
        String result = null;
        // "document.create" gives "document"; an operation without a dot, or one that starts with
        // a dot, gives null.
        String operation = request.getHeader().getOperationName();
        int pos = operation.indexOf(".");
        if (pos > 0) {
            result = operation.substring(0, pos);
        }
        return result;
    }

    /**
     * Checks if each user in <code>users</code> has the given
     * <code>privilege</code> on the <code>dataObject</code> and returns an
     * array of the object ids of the users having the privilege.
     *
     * @param users
     *            users to check.
     * @param privilege
     *            - the privilege to check for.
     * @param dataObject
     *            - the data object to check for.
     * @return String[] of the ids of the users having the specified privilege.
     * @throws APIException
     */
    public String[] hasPrivilege(IUser[] users, int privilege,
            IDataObject dataObject) throws APIException {
        return hasPrivilege(users, privilege, (IAgileObject) dataObject);
    }

    /**
     * Checks if each user in <code>users</code> has the given
     * <code>privilege</code> on the <code>attribute</code> and returns an
     * array of the object ids of the users having the privilege.
     *
     * @param users
     *            users to check.
     * @param privilege
     *            - the privilege to check for.
     * @param attribute
     *            - the attribute to check for.
     * @return String[] of the ids of the users having the specified privilege.
     * @throws APIException
     */
    public String[] hasPrivilege(IUser[] users, int privilege,
            IAttribute attribute) throws APIException {
        return hasPrivilege(users, privilege, (IAgileObject) attribute);
    }

    /**
     * Checks if each user in <code>users</code> has the given
     * <code>privilege</code> on the <code>cell</code> and returns an array of
     * the object ids of the users having the privilege.
     *
     * @param users
     *            users to check.
     * @param privilege
     *            - the privilege to check for.
     * @param cell
     *            - the cell to check for.
     * @return String[] of the ids of the users having the specified privilege.
     * @throws APIException
     */
    public String[] hasPrivilege(IUser[] users, int privilege, ICell cell)
            throws APIException {
        return hasPrivilege(users, privilege, (IAgileObject) cell);
    }

    private String[] hasPrivilege(IUser[] users, int privilege,
            IAgileObject agileObject) throws APIException {
        // Users whose object id is neither a String nor an Integer are left out even when they
        // hold the privilege. The result keeps the order of the input array.
        ArrayList ids = new ArrayList();
        for (int i = 0; i < users.length; i++) {
            if (users[i].hasPrivilege(privilege, agileObject)) {
                Object userIdObj = users[i].getObjectId();
                if (userIdObj instanceof String) {
                    ids.add(userIdObj);
                } else if (userIdObj instanceof Integer) {
                    ids.add((((Integer) users[i].getObjectId())).toString());
                }
            }
        }
        return (String[]) ids.toArray(new String[ids.size()]);
    }

    /**
     * Gets the mapping definition.
     *
     * @return definition
     */
    public PlmDefinition getDefinition() {
        try {
            // Returns null after logging on failure, so callers such as getAttributeName(String,
            // String) receive null.
            return PlmImplHelper.getDefinition();
        } catch (PlmException exc) {
            getLogger().error("Error getting Definition ", exc);
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Convenient helper method to get the entity name for a known subclass.
     *
     * @param context
     *            The plm context.
     * @param subclass
     *            The sub class name to get the entity for
     * @return String The entity name.
     */
    public String getEntityForSubclass(PlmContext context, String subclass) {
        String result = null;
        // Only an SdkConnectorContext knows the subclass-to-entity map; any other context gives
        // null.
        if (context instanceof SdkConnectorContext) {
            return ((SdkConnectorContext) context)
                    .getEntityForSubclass(subclass);
        }
        return result;
    }

    public String getEntityForSubclass(PlmContext context, Integer tableId,
            String subclass) {
        // The table id is ignored; the result is the same as the two-argument form.
        return getEntityForSubclass(context, subclass);
    }

    public String getClassForEntity(PlmContext plmContext, String entity) {
        // Requires both an SdkConnectorContext and an SdkConnector behind it; otherwise null, and
        // then getTableMapping matches nothing.
        if (plmContext instanceof SdkConnectorContext) {
            PlmConnector plmConnector = plmContext.getConnector();
            if (plmConnector instanceof SdkConnector) {
                SdkConnector sdkConnector = (SdkConnector) plmConnector;
                return sdkConnector.getClassForEntity(entity);
            }
        }
        return null;
    }

    /**
     * The attribute's name from the given className.
     *
     * @param object
     *            The attribute's entity.
     * @param className
     *            The attribute's class name.
     * @return String The attribute's name.
     */
    public String getAttributeName(PlmEntity object, String className) {
        // Falls back to the given class name when there is no entity or the entity defines no name
        // for it, so an unmapped class name is used directly as the attribute name.
        if (object != null && object.getAttributeName(className) != null)
            return object.getAttributeName(className);
        return className;
    }

    public String getAttributeName(String entityName, String className) {
        // The entity is looked up by name in the shared mapping definition before the name is
        // resolved.
        PlmEntity entity = getDefinition().getEntity(entityName);
        return getAttributeName(entity, className);
    }

    /**
     * Get the attribute value from the PlmObject representation. This method
     * abstracts the process of getting value from an Attribute from an PlmObject
     * image.
     *
     * @param child
     *            PlmObject image, to get value attribute from
     * @param className
     *            Attribute class name, to get value from
     * @return the attribute's value.
     * @throws PlmException
     */
    public String getAttributeValue(PlmChild child, String className)
            throws PlmException {
        PlmEntity entity = child.getEntity();
        // The class name is resolved through the child's own entity before reading; a PlmException
        // propagates to the caller.
        String attrName = getAttributeName(entity, className);
        return child.getAttributeValue(attrName);
    }

    /**
     * Set the attribute value to the PlmObject representation. This method
     * abstracts the process of settting value to an Attribute
     *
     * @param child
     *            PlmObject image, to set the attribute value on
     * @param className
     *            Attribute class name, to set value to
     * @param value
     *            new value
     * @throws PlmException
     */
    public void setAttributeValue(PlmChild child, String className, String value)
            throws PlmException {
        // Unlike the setters above that only log, a null child or an empty class name is logged
        // and then thrown as a PlmException.
        if ((null != child) && !StringHelper.isEmpty(className)) {
            PlmEntity entity = child.getEntity();
            String attrName = getAttributeName(entity, className);
            child.setAttributeValue(attrName, value);
        } else {
            getLogger().error(
                    new StringBuffer().append(" The object ").append(child)
                            .append(" The attribute Identifier: ").append(
                                    className).toString());
            throw new PlmException(
                    "The given entity is nulll or the Identifier is null");
        }
    }

    /**
     * For each object in the request, reads the optional "number-source-id" option. It then picks
     * the matching auto-number source of the subclass mapped to the object's entity, or the first
     * source when no id is given. The next number is stored in the object's "next-autonumber"
     * option, and the response created up front is returned with any error status.
     */
    public PlmResponse getNextAutoNumber(PlmContext context, PlmRequest request) {
        PlmInternalResponse response = PlmImplHelper.createResponse(request,
                true);
        IAgileSession session = getSession(context);

        for (Iterator iter = (request.getData()).getObjects().iterator(); iter
                .hasNext();) {
            PlmObject object = (PlmObject) iter.next();
            String nextNumber = "";

            String subClass = getSubclassName(context, object.getEntity()
                    .getName());

            String numberSourceId = null;
            try {
                numberSourceId = object.getOptionValue("number-source-id");
            } catch (PlmException exc) {
                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
                        null, null, exc.getClass().getName(), null, exc);
                // Processing stops at the first failing object; objects after it get no number.
                return response;
            }

            try {
                IAgileClass subclass = session.getAdminInstance()
                        .getAgileClass(subClass);

                IAutoNumber source = null;

                IAutoNumber[] numbers = subclass.getAutoNumberSources();
                // Source ids are compared as strings, e.g. option "12" matches a source whose id
                // prints as 12. If none matches, source stays null and the call below fails into
                // the catch, which records an error status.
                if (!StringHelper.isEmpty(numberSourceId)) {
                    for (int i = 0; i < numbers.length; i++) {
                        if (numberSourceId.equals(String.valueOf(numbers[i]
                                .getId()))) {
                            source = numbers[i];
                            break;
                        }
                    }
                } else {
                    // With no id given the first configured source is used; an empty source array
                    // also ends in the catch.
                    source = numbers[0];
                }

                nextNumber = source.getNextNumber();
                object.setOptionValue("next-autonumber", nextNumber);
            } catch (Exception ex) {
                new StringBuffer()
                        .append(
                                "Error while trying to retrieve the next autonumber for subclass id: ")
                        .append(subClass).append(" and number source id: ")
                        .append(numberSourceId).toString();
                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
                        null, null, ex.getClass().getName(), null, ex);
                return response;
            }
        }
        return response;
    }

    /**
     * Command type for executeWarningIgnored: run does the work with the supplied session, and
     * getSession gives the session whose warnings are disabled and re-enabled.
     */
    interface WarningDisabler {
        public void run(IAgileSession session) throws APIException;

        public IAgileSession getSession();
    }
}
