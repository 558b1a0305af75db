/*
 * Converts PLM requests and responses between the API object model and the namespaced XML tree
 * sketched above, using static helpers that keep no state of their own. Writing goes top-down:
 * createRoot makes the root, then writeHeader, writeData, writeQueries, writeStatus and
 * writeMetaData each append one section, recursing through relations, expressions and metadata
 * entries. Reading mirrors this, but the read methods find sections and fields by local element
 * name through children and child, so sibling order in the input does not matter. A missing
 * section leaves the target untouched or yields null, and null values travel as nil="true" in both
 * directions.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmAttributeCriteria;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmExpressionCriteria;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmQuery;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmStatusEvent;
import com.jalvono.plmapi.mapping.MappingConstants;
import com.jalvono.share.util.DateTime;
import com.jalvono.share.util.UUID;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.share.xml.XmlNamespace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The PLM XML form (<code>plmapi_xml_2.0</code>) of requests and responses,
 * shared by <code>PlmRequestHelper</code> and <code>PlmResponseHelper</code>:
 * <pre>
 * &lt;plm:request format="plmapi_xml_2.0" id=".."&gt;      (plm:response)
 *   &lt;plm:header operation=".." session-id=".."&gt;
 *     &lt;plm:parameter name=".."&gt;value&lt;/plm:parameter&gt;
 *     &lt;plm:parameter name=".."&gt;&lt;plm:value&gt;..&lt;/plm:value&gt;..&lt;/plm:parameter&gt;
 *   &lt;plm:data&gt;
 *     &lt;plm:object entity=".." id=".." key=".." ignore="true"&gt;
 *       &lt;plm:attribute name=".." unit=".." dirty="false"&gt;value&lt;/plm:attribute&gt;
 *       &lt;plm:option name=".."&gt;value&lt;/plm:option&gt;
 *       &lt;plm:relation entity=".." id=".." key-parent=".." key-child=".." ignore="true"&gt;
 *         attributes, options, the child plm:object, events
 *       &lt;plm:row&gt;&lt;plm:value&gt;..&lt;/plm:value&gt;..&lt;/plm:row&gt;   (entity "array": ECI lines)
 *       &lt;plm:event kind="note|warn|error|fatal" context=".." type=".." line=".."&gt;message&lt;/plm:event&gt;
 *   &lt;plm:query type=".." case-sensitive="true"&gt;                   (requests)
 *     &lt;plm:expression&gt; plm:criteria name operator value | plm:expression,
 *       then optionally &lt;plm:join condition="and"&gt;plm:expression&lt;/plm:join&gt;
 *   &lt;plm:status type="S|W|E|F" end-time=".."&gt; events                    (responses)
 *   &lt;plm:metadata&gt;&lt;plm:entry name=".." value=".."&gt;entries&lt;/plm:entry&gt; (responses)
 * </pre>
 * A value that is null is written as an element with <code>nil="true"</code>.
 */
final class PlmXmlCodec {

    /**
     * PREFIX is the mapping's XPath namespace prefix without its final character, which is the
     * bare prefix when that constant ends in one separator character. It must stay declared first,
     * because NAMESPACE, OBJECT and ATTRIBUTE read it during class initialization in textual order
     * and would otherwise see null.
     */
    private static final String PREFIX = MappingConstants.XPATH_PLMXML_NAMESPACE_PREFIX
            .substring(0, MappingConstants.XPATH_PLMXML_NAMESPACE_PREFIX.length() - 1);
    private static final XmlNamespace NAMESPACE = new XmlNamespace(PREFIX, "urn:jalvono:plmapi:2.0");

    /**
     * The root element names, the only names visible outside this class, passed to createRoot.
     */
    static final String REQUEST = "request";
    static final String RESPONSE = "response";
    private static final String HEADER = "header";
    private static final String PARAMETER = "parameter";
    private static final String VALUE = "value";
    private static final String DATA = "data";
    /**
     * Local names are taken from the mapping's XPath constants by skipping PREFIX and one more
     * character, so the object and attribute element names stay the same as those the mappings
     * address. Those XPath constants must begin with exactly that prefix plus one separator
     * character, or the names come out cut wrongly.
     */
    private static final String OBJECT = MappingConstants.XPATH_FROM_PLMDATA_TO_PLMOBJECT.substring(PREFIX.length() + 1);
    private static final String ATTRIBUTE = MappingConstants.XPATH_PLMATTRIBUTE.substring(PREFIX.length() + 1);
    private static final String OPTION = "option";
    private static final String RELATION = "relation";
    private static final String ROW = "row";
    private static final String EVENT = "event";
    private static final String QUERY = "query";
    private static final String EXPRESSION = "expression";
    private static final String CRITERIA = "criteria";
    private static final String JOIN = "join";
    private static final String STATUS = "status";
    private static final String METADATA = "metadata";
    private static final String ENTRY = "entry";

    /**
     * Only static helpers exist here; the private constructor keeps the class from being
     * instantiated.
     */
    private PlmXmlCodec() {
    }

    // ---------------------------------------------------------------- writing

    static XmlElement createRoot(String name) {
        // Every root, request or response, carries the format marker, but none of the read methods
        // here check it.
        XmlElement root = element(name);
        root.setAttributeValue("format", MappingConstants.PLMAPI_XML_2_0);
        return root;
    }

    /**
     * Every element is created in the one namespace, so every written element carries PREFIX.
     */
    private static XmlElement element(String name) {
        return new XmlElement(name, NAMESPACE);
    }

    /**
     * Creates the child, appends it after any existing children and returns it for the caller to
     * fill, so document order is call order.
     */
    private static XmlElement add(XmlElement parent, String name) {
        XmlElement child = element(name);
        parent.addContent(child);
        return child;
    }

    /**
     * A null value is skipped rather than written, so an optional attribute is simply absent from
     * the element.
     */
    private static void attribute(XmlElement element, String name, String value) {
        if (null != value) {
            element.setAttributeValue(name, value);
        }
    }

    /**
     * Null is encoded as nil="true" with no text, which keeps it distinct from an empty string,
     * and text(XmlElement) decodes it. For example, an attribute whose value is null becomes an
     * attribute element with only name and nil="true".
     */
    private static void text(XmlElement element, String value) {
        if (null == value) {
            element.setAttributeValue("nil", "true");
        } else {
            element.setText(value);
        }
    }

    /**
     * The header is cast to PlmHeaderImpl to reach the raw parameter values, so any other
     * PlmHeader implementation fails here with ClassCastException. Parameters follow the iteration
     * order of getParameters' key set.
     */
    static void writeHeader(XmlElement parent, PlmHeader header) {
        XmlElement element = add(parent, HEADER);
        attribute(element, "operation", header.getOperationName());
        attribute(element, "session-id", header.getSessionId());
        PlmHeaderImpl impl = (PlmHeaderImpl) header;
        for (Iterator<String> it = header.getParameters().keySet().iterator(); it.hasNext();) {
            String name = it.next();
            XmlElement parameter = add(element, PARAMETER);
            parameter.setAttributeValue("name", name);
            String[] values = impl.getRawParameterValues(name);
            // Exactly one value goes into the parameter's own text; any other count becomes one
            // value child per entry. For example, {"a", null} gives a value element with text a
            // and a value element with nil="true".
            if (values.length == 1) {
                text(parameter, values[0]);
            } else {
                for (int i = 0; i < values.length; i++) {
                    text(add(parameter, VALUE), values[i]);
                }
            }
        }
    }

    /**
     * The data element is written even when there are no objects.
     */
    static void writeData(XmlElement parent, PlmData data) {
        XmlElement element = add(parent, DATA);
        for (Iterator it = data.getObjects().iterator(); it.hasNext();) {
            writeObject(element, (PlmObject) it.next());
        }
    }

    /**
     * Element order is identity, key, attributes and options, relations, array rows, then events.
     * Each relation nests its child object through this same method, so a chain of relations
     * recurses as deeply as it is long.
     */
    private static void writeObject(XmlElement parent, PlmObject object) {
        XmlElement element = add(parent, OBJECT);
        writeIdentity(element, (PlmChildImpl) object);
        attribute(element, "key", object.getKey());
        writeValues(element, (PlmChildImpl) object);
        for (Iterator it = object.getRelations().iterator(); it.hasNext();) {
            PlmRelation relation = (PlmRelation) it.next();
            XmlElement relationElement = add(element, RELATION);
            writeIdentity(relationElement, (PlmChildImpl) relation);
            attribute(relationElement, "key-parent", relation.getKeyParent());
            attribute(relationElement, "key-child", relation.getKeyChild());
            writeValues(relationElement, (PlmChildImpl) relation);
            // A relation without a child gets no nested object element, and readObject turns that
            // back into a null child.
            if (null != relation.getChild()) {
                writeObject(relationElement, relation.getChild());
            }
            writeEvents(relationElement, ((PlmChildImpl) relation).getStatusEvents());
        }
        // Only a PlmArrayObject carries rows; each row becomes a row element with one value per
        // cell, and null cells are written as nil="true".
        if (object instanceof PlmArrayObject) {
            for (Iterator<String[]> it = ((PlmArrayObject) object).getRows().iterator(); it.hasNext();) {
                String[] row = it.next();
                XmlElement rowElement = add(element, ROW);
                for (int i = 0; i < row.length; i++) {
                    text(add(rowElement, VALUE), row[i]);
                }
            }
        }
        writeEvents(element, ((PlmChildImpl) object).getStatusEvents());
    }

    /**
     * The entity is set directly, so it must have a name, while id is optional. ignore is written
     * only when true, because readChild treats a missing ignore as false.
     */
    private static void writeIdentity(XmlElement element, PlmChildImpl child) {
        element.setAttributeValue("entity", child.getEntity().getName());
        attribute(element, "id", child.getId());
        if (child.isIgnore()) {
            element.setAttributeValue("ignore", "true");
        }
    }

    /**
     * Attributes follow the order of the attribute map's values. dirty is written only when false,
     * because readChild treats any other value, including absence, as dirty.
     */
    private static void writeValues(XmlElement element, PlmChildImpl child) {
        for (Iterator it = child.getAttributes().values().iterator(); it.hasNext();) {
            PlmAttribute attribute = (PlmAttribute) it.next();
            XmlElement attributeElement = add(element, ATTRIBUTE);
            attributeElement.setAttributeValue("name", attribute.getName());
            attribute(attributeElement, "unit", attribute.getUnit());
            if (!attribute.isDirty()) {
                attributeElement.setAttributeValue("dirty", "false");
            }
            text(attributeElement, attribute.getValue());
        }
        // Options come from the raw map entries, and both key and value are cast to String, so a
        // non-String entry fails with ClassCastException.
        for (Iterator it = child.getOptions().entrySet().iterator(); it.hasNext();) {
            Map.Entry option = (Map.Entry) it.next();
            XmlElement optionElement = add(element, OPTION);
            optionElement.setAttributeValue("name", (String) option.getKey());
            text(optionElement, (String) option.getValue());
        }
    }

    /**
     * Each event must be a PlmStatusEventImpl. kind is always written, the other fields only when
     * non-null, and the message goes into the text with nil handling.
     */
    static void writeEvents(XmlElement parent, List<PlmStatusEvent> events) {
        for (Iterator<PlmStatusEvent> it = events.iterator(); it.hasNext();) {
            PlmStatusEventImpl event = (PlmStatusEventImpl) it.next();
            XmlElement element = add(parent, EVENT);
            element.setAttributeValue("kind", event.getKind());
            attribute(element, "context", event.getContext());
            attribute(element, "type", event.getType());
            attribute(element, "line", event.getLineNumber());
            text(element, event.getMessage());
        }
    }

    /**
     * case-sensitive is always written as "true" or "false"; a query without an expression gets no
     * expression element.
     */
    static void writeQueries(XmlElement parent, Collection queries) {
        for (Iterator it = queries.iterator(); it.hasNext();) {
            PlmQuery query = (PlmQuery) it.next();
            XmlElement element = add(parent, QUERY);
            attribute(element, "type", query.getType());
            element.setAttributeValue("case-sensitive", String.valueOf(query.isCaseSensitive()));
            if (null != query.getExpression()) {
                writeExpression(element, query.getExpression());
            }
        }
    }

    /**
     * Writes either the attribute criteria or a nested expression, and when both are set only the
     * criteria is written. A join, if present, follows and wraps its joined expression, so a AND b
     * AND c nests the second join inside the first join's expression.
     */
    private static void writeExpression(XmlElement parent, PlmExpressionCriteria expression) {
        XmlElement element = add(parent, EXPRESSION);
        PlmAttributeCriteria criteria = expression.getAttributeCriteria();
        if (null != criteria) {
            XmlElement criteriaElement = add(element, CRITERIA);
            attribute(criteriaElement, "name", criteria.getName());
            attribute(criteriaElement, "operator", criteria.getOperator());
            attribute(criteriaElement, "value", criteria.getValue());
        } else if (null != expression.getExpressionCriteria()) {
            writeExpression(element, expression.getExpressionCriteria());
        }
        if (null != expression.getJoinExpressionCriteria()) {
            XmlElement join = add(element, JOIN);
            attribute(join, "condition", expression.getJoinCondition());
            writeExpression(join, expression.getJoinExpressionCriteria());
        }
    }

    /**
     * type is always written; end-time is written only when an end timestamp exists, as
     * formatDateTime renders it.
     */
    static void writeStatus(XmlElement parent, PlmStatusImpl status) {
        XmlElement element = add(parent, STATUS);
        element.setAttributeValue("type", status.getType());
        if (null != status.getEndTimeStamp()) {
            element.setAttributeValue("end-time", status.getEndTimeStamp().formatDateTime());
        }
        writeEvents(element, status.getEvents());
    }

    /**
     * The metadata element holds one top-level entry, and writeEntry writes its children
     * recursively beneath it.
     */
    static void writeMetaData(XmlElement parent, PlmMetaDataEntry metaData) {
        writeEntry(add(parent, METADATA), (PlmMetaDataEntryImpl) metaData);
    }

    private static void writeEntry(XmlElement parent, PlmMetaDataEntryImpl entry) {
        XmlElement element = add(parent, ENTRY);
        attribute(element, "name", entry.getName());
        attribute(element, "value", entry.getValue());
        for (Iterator<PlmMetaDataEntry> it = entry.getChildren().iterator(); it.hasNext();) {
            writeEntry(element, (PlmMetaDataEntryImpl) it.next());
        }
    }

    // ---------------------------------------------------------------- reading

    /**
     * @return the child elements of the given local name.
     */
    static List<XmlElement> children(XmlElement parent, String name) {
        // Looks only at direct children and compares only the local name, not the namespace. The
        // result is a new list, which is empty when nothing matches.
        List<XmlElement> result = new ArrayList<XmlElement>();
        for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
            XmlElement child = (XmlElement) it.next();
            if (name.equals(child.getName())) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Returns the first matching child, or null; any later duplicates are ignored.
     */
    private static XmlElement child(XmlElement parent, String name) {
        List<XmlElement> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Reverses text(XmlElement, String): nil="true" gives null, and anything else gives the
     * element's text.
     */
    private static String text(XmlElement element) {
        return "true".equals(element.getAttributeValue("nil")) ? null : element.getText();
    }

    /**
     * When there is no header element, the given header is left as it was.
     */
    static void readHeader(XmlElement root, PlmHeaderImpl header) {
        XmlElement element = child(root, HEADER);
        if (null == element) {
            return;
        }
        header.setOperationName(element.getAttributeValue("operation"));
        header.setSessionId(element.getAttributeValue("session-id"));
        for (Iterator<XmlElement> it = children(element, PARAMETER).iterator(); it.hasNext();) {
            XmlElement parameter = it.next();
            List<XmlElement> values = children(parameter, VALUE);
            // No value children means the parameter's own text is its single value. Otherwise the
            // array keeps the value elements in document order, with nils read as null.
            if (values.isEmpty()) {
                header.setParameter(parameter.getAttributeValue("name"), text(parameter));
            } else {
                String[] array = new String[values.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = text(values.get(i));
                }
                header.setParameter(parameter.getAttributeValue("name"), array);
            }
        }
    }

    /**
     * Only object elements directly under data are added here; objects nested inside relations are
     * reached through readObject.
     */
    static void readData(XmlElement root, PlmData data) {
        XmlElement element = child(root, DATA);
        if (null != element) {
            for (Iterator<XmlElement> it = children(element, OBJECT).iterator(); it.hasNext();) {
                data.addObject(readObject(it.next()));
            }
        }
    }

    private static PlmObject readObject(XmlElement element) {
        String entity = element.getAttributeValue("entity");
        PlmObjectImpl object;
        // Only the PlmArrayObject entity is read into rows, each row a String array in document
        // order, and toEciPar turns them into the object's content.
        if (PlmArrayObject.ENTITY.equals(entity)) {
            Vector<String[]> rows = new Vector<String[]>();
            for (Iterator<XmlElement> it = children(element, ROW).iterator(); it.hasNext();) {
                List<XmlElement> values = children(it.next(), VALUE);
                String[] row = new String[values.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = text(values.get(i));
                }
                rows.add(row);
            }
            // Each object gets a fresh UUID here, and readChild replaces it when an id attribute
            // exists, so an object without an id gets a new id on every read.
            object = new PlmArrayObject(PlmDefinitionImpl.getLenientEntity(entity), UUID.getString(),
                    PlmArrayObject.toEciPar(rows));
        } else {
            object = new PlmObjectImpl(PlmDefinitionImpl.getLenientEntity(entity), UUID.getString());
        }
        object.setKey(element.getAttributeValue("key"));
        readChild(element, object);
        for (Iterator<XmlElement> it = children(element, RELATION).iterator(); it.hasNext();) {
            XmlElement relationElement = it.next();
            // Only the first object inside a relation is read as its child.
            XmlElement childElement = child(relationElement, OBJECT);
            // The relation is created on the object from its entity name first; then its keys, its
            // child and its own attributes, options and events are filled in.
            PlmRelationImpl relation = (PlmRelationImpl) object.createRelation(
                    relationElement.getAttributeValue("entity"), null);
            relation.setKeys(relationElement.getAttributeValue("key-parent"),
                    relationElement.getAttributeValue("key-child"));
            relation.setChild((null == childElement) ? null : readObject(childElement));
            readChild(relationElement, relation);
        }
        return object;
    }

    /**
     * Shared by objects and relations. ignore is true only for the exact text "true", and dirty is
     * true unless the attribute says exactly "false", matching what writeIdentity and writeValues
     * leave out.
     */
    private static void readChild(XmlElement element, PlmChildImpl child) {
        String id = element.getAttributeValue("id");
        if (null != id) {
            child.setId(id);
        }
        child.setIgnore("true".equals(element.getAttributeValue("ignore")));
        for (Iterator<XmlElement> it = children(element, ATTRIBUTE).iterator(); it.hasNext();) {
            XmlElement attribute = it.next();
            child.putAttribute(attribute.getAttributeValue("name"), text(attribute),
                    attribute.getAttributeValue("unit"), !"false".equals(attribute.getAttributeValue("dirty")));
        }
        for (Iterator<XmlElement> it = children(element, OPTION).iterator(); it.hasNext();) {
            XmlElement option = it.next();
            child.getOptions().put(option.getAttributeValue("name"), text(option));
        }
        for (Iterator<PlmStatusEvent> it = readEvents(element).iterator(); it.hasNext();) {
            child.addStatusEvent(it.next());
        }
    }

    /**
     * Builds the events in document order from kind, message text, context, type and line through
     * PlmStatusEventImpl.create.
     */
    private static List<PlmStatusEvent> readEvents(XmlElement parent) {
        List<PlmStatusEvent> events = new ArrayList<PlmStatusEvent>();
        for (Iterator<XmlElement> it = children(parent, EVENT).iterator(); it.hasNext();) {
            XmlElement element = it.next();
            events.add(PlmStatusEventImpl.create(element.getAttributeValue("kind"), text(element),
                    element.getAttributeValue("context"), element.getAttributeValue("type"),
                    element.getAttributeValue("line")));
        }
        return events;
    }

    /**
     * Reads queries from the root's direct children. case-sensitive is true only for "true", so an
     * absent attribute gives false, and only the first expression of a query is used.
     */
    static void readQueries(XmlElement root, Collection queries) {
        for (Iterator<XmlElement> it = children(root, QUERY).iterator(); it.hasNext();) {
            XmlElement element = it.next();
            XmlElement expression = child(element, EXPRESSION);
            queries.add(new PlmQueryImpl(element.getAttributeValue("type"),
                    "true".equals(element.getAttributeValue("case-sensitive")),
                    (null == expression) ? null : readExpression(expression)));
        }
    }

    /**
     * Criteria, nested expression and join are each read on their own, so input holding both
     * criteria and a nested expression keeps both. Recursion follows nested and joined expressions
     * to any depth, and the join condition is null when there is no join element.
     */
    private static PlmExpressionCriteria readExpression(XmlElement element) {
        XmlElement criteria = child(element, CRITERIA);
        XmlElement nested = child(element, EXPRESSION);
        XmlElement join = child(element, JOIN);
        XmlElement joinExpression = (null == join) ? null : child(join, EXPRESSION);
        return new PlmQueryImpl.Expression(
                (null == criteria) ? null : new PlmQueryImpl.AttributeCriteria(criteria.getAttributeValue("name"),
                        criteria.getAttributeValue("operator"), criteria.getAttributeValue("value")),
                (null == nested) ? null : readExpression(nested),
                (null == join) ? null : join.getAttributeValue("condition"),
                (null == joinExpression) ? null : readExpression(joinExpression));
    }

    /**
     * When there is no status element, status is left unchanged; otherwise the events are appended
     * to whatever status already holds.
     */
    static void readStatus(XmlElement root, PlmStatusImpl status) {
        XmlElement element = child(root, STATUS);
        if (null == element) {
            return;
        }
        for (Iterator<PlmStatusEvent> it = readEvents(element).iterator(); it.hasNext();) {
            status.add(it.next());
        }
        final String endTime = element.getAttributeValue("end-time");
        if (null != endTime) {
            // The end time is kept as the exact received string inside an anonymous DateTime whose
            // formatDateTime returns it, so writeStatus reproduces it without parsing.
            status.setEndTimeStamp(new DateTime() {
                public String formatDateTime() {
                    return endTime;
                }
            });
        }
    }

    /**
     * Returns null when either the metadata element or its first entry is missing; any further
     * top-level entries are ignored.
     */
    static PlmMetaDataEntry readMetaData(XmlElement root) {
        XmlElement element = child(root, METADATA);
        XmlElement entry = (null == element) ? null : child(element, ENTRY);
        return (null == entry) ? null : readEntry(entry);
    }

    /**
     * Recurses through nested entries and keeps them in document order.
     */
    private static PlmMetaDataEntry readEntry(XmlElement element) {
        PlmMetaDataEntryImpl entry = new PlmMetaDataEntryImpl(element.getAttributeValue("name"),
                element.getAttributeValue("value"));
        for (Iterator<XmlElement> it = children(element, ENTRY).iterator(); it.hasNext();) {
            entry.getChildren().add(readEntry(it.next()));
        }
        return entry;
    }
}
