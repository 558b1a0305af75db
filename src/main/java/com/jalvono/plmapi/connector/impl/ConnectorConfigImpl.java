/*
 * Reads an XML connector configuration once, in the constructor, and turns it into in-memory maps
 * and lists that the lookup methods then use. Entity handler classes, attribute mappings,
 * parameters and two package lists are each loaded from fixed paths on the parsed document.
 * Attribute mappings are stored as entity name, then source attribute, then a map of every XML
 * attribute on the mapping element. Lookups by source are therefore direct, while lookups by
 * destination or standard-source scan all of an entity's mappings. When data-model validation is
 * on, target and source lookups try the standard-source mapping first and fall back to the plain
 * source mapping.
 */
package com.jalvono.plmapi.connector.impl;

import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.ConnectorConfig;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.xml.XmlAttribute;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.share.xml.XmlException;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Configuration for a connector that maps target and source attributes.
 */
public class ConnectorConfigImpl implements ConnectorConfig {
    
    /**
     * DESTINATION and STANDARD_SOURCE are XML attribute names on a mapping element, used as keys
     * into that element's attribute map.
     */
    private static final String DESTINATION = "destination";
    private static final String STANDARD_SOURCE = "standard-source";
    
    // XML path constants
    protected static final String PARAMETERS_PREFIX = "//parameters";
    /**
     * Each prefix is joined with child element names, for example MAPPINGS_PREFIX +
     * "/attributes/entity", to build the paths passed to getElements.
     */
    protected static final String MAPPINGS_PREFIX = "//mappings";
    protected static final String EXTENSIONS_PREFIX = "//extensions";
    protected static final String ENTITY_HANDLERS_PREFIX = "//entity-handlers";

    /**
     * Kept after parsing and protected, so subclasses can still read the parsed document.
     */
    protected XmlDocument mConfig;
    /**
     * Parameter name to value: XML values are loaded first, then the caller's map is applied over
     * them, so values may be any Object.
     */
    private Map mParams;
    /**
     * Entity name to (source attribute name to (XML attribute name to value)).
     */
    private Map mAttributesMappings;
    /**
     * Entity name to handler class name, both taken from the handler element's attributes.
     */
    private Map mEntityHandlers;
    /**
     * The package attribute of each callables element, in the order getElements returns them.
     */
    private StringArray mCallables;
    private StringArray mHandlers;

    /**
     * Same as passing a null parameter map, so only the XML parameters are used.
     */
    public ConnectorConfigImpl(InputStream is) throws PlmConnectorException {
        this(is, null);
    }

    /**
     * Create the configuration object passing in the input stream of an XML file and the
     * parameters as a map. The map values will overwrite the XML parameters if they have
     * the same name.
     * 
     * @param is
     *            XML configuration stream
     * @param params
     *            pass the configuration parameters as a map
     * @throws PlmConnectorException
     */
    public ConnectorConfigImpl(InputStream is, Map params) throws PlmConnectorException {
        // Any XmlException raised while parsing or reading elements becomes a
        // PlmConnectorException with a fixed message, and the original exception is not attached.
        try {
            mConfig = new XmlDocument(is);

            String handlerPath = ENTITY_HANDLERS_PREFIX + "/handler";
            List entityHandlers = mConfig.getElements(handlerPath);
            this.mEntityHandlers = new HashMap();
            if (null != entityHandlers) {
                Iterator iter = entityHandlers.iterator();
                while (iter.hasNext()) {
                    XmlElement handlerElement = (XmlElement) iter.next();
                    String entityName = handlerElement.getAttributeValue("entity");
                    String handlerClass = handlerElement.getAttributeValue("class");
                    // HashMap.put replaces earlier entries, so if two handlers name the same
                    // entity, the later one wins.
                    mEntityHandlers.put(entityName, handlerClass);
                }
            }

            // Per entity: source attribute name -> all XML attributes of its mapping element
            List attrMappings = mConfig.getElements(MAPPINGS_PREFIX+"/attributes/entity");
            this.mAttributesMappings = new HashMap();
            if (null != attrMappings) {
                Iterator iter = attrMappings.iterator();
                while (iter.hasNext()) {
                    XmlElement entity = (XmlElement) iter.next();
                    String entityName = entity.getAttributeValue("name");
                    // An existing map is reused, so several entity elements with the same name
                    // merge their mappings instead of replacing one another.
                    Map entityMappings = (Map) mAttributesMappings.get(entityName);
                    if (null == entityMappings) {
                        entityMappings = new HashMap();
                        mAttributesMappings.put(entityName, entityMappings);
                    }

                    List entityAttrsMappings = entity.getElements("mapping");
                    if (null != entityAttrsMappings) {
                        Iterator mappingIter = entityAttrsMappings.iterator();
                        while (mappingIter.hasNext()) {
                            // Holds every attribute of the mapping element, including source
                            // itself, so destination, standard-source and any extra attribute can
                            // all be read by name.
                            Map map = new HashMap();
                            XmlElement attrMapping = (XmlElement) mappingIter.next();
                            String sourceAttrib = attrMapping.getAttributeValue("source");

                            List list = attrMapping.getAttributes();

                            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                                XmlAttribute xmlAttr = (XmlAttribute) iterator.next();
                                map.put(xmlAttr.getName(), xmlAttr.getValue());
                            }

                            // Keyed by source, so a later mapping with the same source replaces an
                            // earlier one; source="a" destination="x" followed by source="a"
                            // destination="y" leaves only destination y.
                            entityMappings.put(sourceAttrib, map);
                        }
                    }
                }
            }

            this.mParams = new HashMap();
            List parameters = mConfig.getElements(PARAMETERS_PREFIX+"/parameter");

            if (null != parameters) {
                Iterator iter = parameters.iterator();
                while (iter.hasNext()) {
                    XmlElement parameter = (XmlElement) iter.next();
                    String paramName = parameter.getAttributeValue("name");
                    String paramValue = parameter.getAttributeValue("value");
                    mParams.put(paramName, paramValue);
                }
            }

            // Applied after the XML parameters so the caller's value wins on a name clash; XML
            // timeout=10 with map timeout=30 leaves 30.
            if (null != params) {
                mParams.putAll(params);
            }

            String calPath = EXTENSIONS_PREFIX+"/callables";
            // Each callables element adds its package attribute.
            List callables = mConfig.getElements(calPath);
            this.mCallables = new StringArray();
            {
                Iterator it = callables.iterator();
                while(it.hasNext()) {
                    XmlElement element = (XmlElement) it.next();
                    String attrib = element.getAttributeValue("package");
                    mCallables.add(attrib);
                }
            }
            
            String handlerPath1 = EXTENSIONS_PREFIX+"/handlers";
            // Each handlers element adds its package attribute, in the same way as callables.
            List handlers = mConfig.getElements(handlerPath1);
            this.mHandlers = new StringArray();
            {
                Iterator it = handlers.iterator();
                while(it.hasNext()) {
                    XmlElement element = (XmlElement) it.next();
                    String attrib = element.getAttributeValue("package");
                    mHandlers.add(attrib);
                }
            }
            
        }
        catch(XmlException ex) {
            throw new PlmConnectorException("Invalid configuration for connector, could not read the mappings, please check configuration file.");
        }
    }

    /**
     * Returns null both for an unknown name and for a name stored with a null value.
     */
    public Object getConfigParameterValue(String name) {
        return null == mParams ? null : mParams.get(name);
    }

    /**
     * Maps a source attribute to its destination. With validation on, a mapping whose
     * standard-source equals attribute is tried first, and its destination is used if not empty.
     * Otherwise the mapping keyed by attribute as source is used. Example: standard-source="part"
     * destination="P" gives P for "part" even if no mapping has source "part".
     */
    public String getTargetAttribute(String object, String attribute) {
        String result = null;
        if (PlmImplHelper.isDataModelValidation()) {
            // First look up "standard-source", if it's found then return
            result = getAttributeValueForStandardSource(object, attribute, DESTINATION);
            
            if (!StringHelper.isEmpty(result)) {
                return result;
            }
        }
        
        result = getAttributeValueForSource(object, attribute, DESTINATION);

        return result;
    }

    /**
     * Reverse lookup: finds a mapping whose destination equals destinationAttribute and returns
     * its standard-source when validation is on and that value is not empty, otherwise its source
     * attribute.
     */
    public String getSourceAttribute(String object, String destinationAttribute) {
        String result = null;
        if (PlmImplHelper.isDataModelValidation()) {
            // First look up "standard-source", if it's found then return
            result = getAttributeValueForDestination(object, destinationAttribute, STANDARD_SOURCE);
            
            if (!StringHelper.isEmpty(result)) {
                return result;
            }
        }
        
        result = getAttributeValueForDestination(object, destinationAttribute, "source");
        
        return result;
    }
    
    /**
     * Scans every mapping of the entity without stopping. When several share the same
     * standard-source, the last one in HashMap iteration order wins, and that order is
     * unspecified.
     */
    public String getAttributeValueForStandardSource(String object, String standardSourceAttName, String attributeName) {
        String result = null;
        if (null != attributeName && null != this.mAttributesMappings) {
            Map objMap = (Map) this.mAttributesMappings.get(object);
            String sourceAtt = null;
            if (objMap != null && objMap.size() > 0) {
                Iterator keys = objMap.keySet().iterator();
                while (keys.hasNext()) {
                    Object key = keys.next();
                    Map attrs = (Map) objMap.get(key);
                    String stdSource = getAttributeValue(STANDARD_SOURCE, attrs);
                    if (!StringHelper.isEmpty(stdSource) && stdSource.equals(standardSourceAttName)) {
                        result = getAttributeValue(attributeName, attrs);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Direct lookup by source key, with no scan; returns null for an unknown entity or source.
     */
    public String getAttributeValueForSource(String object, String sourceAttName, String attributeName) {
        String result = null;
        if (null != attributeName && null != this.mAttributesMappings) {
            Map objMap = (Map) this.mAttributesMappings.get(object);

            if (null != objMap && objMap.containsKey(sourceAttName)) {
                Map mapExtraAttrs = (Map) objMap.get(sourceAttName);
                
                result = getAttributeValue(attributeName, mapExtraAttrs);
            }
        }

        return result;
    }
    
    public String getAttributeValueForDestination(String object, String destinationAttName, String attributeName) {
        // Packs the pair (destination attribute name, wanted value) for the scan in
        // getAttributeValue4ValuePair.
        return getAttributeValue4ValuePair(object, attributeName, new String[] { DESTINATION, destinationAttName });
    }
    
    /**
     * Returns attributeName from the first mapping whose attribute attrValPair[0] equals
     * attrValPair[1]. It stops at that match even when the mapping lacks attributeName, in which
     * case the result is null.
     */
    private String getAttributeValue4ValuePair(String object, String attributeName, String[] attrValPair) {
        String result = null;
        if (null != attributeName && null != this.mAttributesMappings && attrValPair != null && attrValPair.length > 0) {
            Map objMap = (Map) this.mAttributesMappings.get(object);
            if (null != objMap && objMap.size() > 0) {
                Iterator iter = objMap.keySet().iterator();

                while (iter.hasNext()) {
                    Object key = iter.next();
                    Map mapExtraAttrs = (Map) objMap.get(key);
                    
                    if (hasAttributes(attrValPair, mapExtraAttrs)) {
                        result = getAttributeValue(attributeName, mapExtraAttrs);
                        break;
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Returns true only when attrs holds key attributes[0] with a value equal to attributes[1].
     * Index 1 is read, so the array needs two entries, and null values never match.
     */
    private boolean hasAttributes(String[] attributes, Map attrs) {
        if (attributes != null && 0 != attributes.length) {
            if (attrs != null && attrs.size() != 0) {
                String attrName = attributes[0];
                String attrValue = attributes[1];
                
                if (null != attrs && attrs.containsKey(attrName)) {
                    Object value = attrs.get(attrName);
                    
                    if (value != null && attrValue != null && attrValue.equals(value)) {
                        return true;
                    }
                }
                
                return false;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * Returns null for a null or empty name, a null or empty map, or a missing key; otherwise it
     * returns the stored value cast to String.
     */
    private String getAttributeValue(String attrName, Map attrs) {
        String result = null;
        if (attrName != null && attrName.length() != 0) {
            if (attrs != null && attrs.size() != 0) {
                if (null != attrs && attrs.containsKey(attrName)) {
                    Object value = attrs.get(attrName);
                    result = (String) value;
                }
                
                return result;
            }
            else {
                return result;
            }
        }
        else {
            return result;
        }
    }

    /**
     * Returns the class name as written in the handler element, or null when no handler names this
     * entity.
     */
    public String getObjectHandlerClass(String object) {
        return null == this.mEntityHandlers ? null : (String) this.mEntityHandlers.get(object);
    }

    /**
     * Get all holder/source attribute names defined for an object (entity)
     */
    public Collection getSourceAttributes(String objectName) {
        // Returns the stored map's key set, which is backed by the map, so removing from it
        // changes the configuration. An unknown entity gives null.
        if (this.mAttributesMappings != null) {
            if (this.mAttributesMappings.get(objectName) != null) {
                return ((Map) this.mAttributesMappings.get(objectName)).keySet();
            }
        }

        return null;
    }

    /**
     * Get all destination attribute names defined for an entity
     * 
     * @see ConnectorConfig#getTargetAttributes
     */
    public Collection getTargetAttributes(String objectName) {
        // Collects the destination of each mapping that has one, in HashMap iteration order. An
        // unknown entity or one with no mappings gives null, but mappings that all lack
        // destination give an empty list.
        Collection result = null;
        if (this.mAttributesMappings != null) {
            if (this.mAttributesMappings.get(objectName) != null) {

                Map mapAttributes = (Map) this.mAttributesMappings.get(objectName);

                if (mapAttributes != null && mapAttributes.size() > 0) {
                    result = new LinkedList();

                    Iterator iter = mapAttributes.keySet().iterator();

                    while (iter.hasNext()) {
                        Object key = (String) iter.next();
                        Map mapTmp = (Map) mapAttributes.get(key);
                        String target = getAttributeValue(DESTINATION, mapTmp);
                        if (target != null) {
                            result.add(target);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the field itself, so changes made by a caller are seen by later callers.
     */
    public StringArray getCallables() {
        return mCallables;
    }

    /**
     * Returns the field itself, like getCallables.
     */
    public StringArray getHandlers() {
        return mHandlers;
    }
}
