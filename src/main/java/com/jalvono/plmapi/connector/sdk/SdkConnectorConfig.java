/*
 * Parses the connector XML into lookup maps for entity, subclass and class names, and into
 * per-table relation lists, alongside the attribute mappings the base class reads from the same
 * document. Each entity element fills forward and reverse name maps. When it has a standard name,
 * it also fills a second set keyed by that name. The getters consult the standard maps first only
 * while the global data model validation flag is on, so one instance can answer differently once
 * the flag changes. Table elements become SdkConnectorTableMapping lists grouped by numeric table
 * id.
 */
package com.jalvono.plmapi.connector.sdk;

import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.impl.ConnectorConfigImpl;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Specific connector config file for use with the SDK
 *
 */
public class SdkConnectorConfig extends ConnectorConfigImpl {
    
    //
    // Members
    //
    private Map mSubclassNames;

    /**
     * Entity name to entity-class attribute.
     */
    private Map mClassNames;

    /**
     * Standard entity name to entity-class attribute; filled only for entities that declare a
     * standard name.
     */
    private Map mClassStandardNames;

    /**
     * Subclass to entity name. When two entities share a subclass, the later element wins.
     */
    private Map mReverseSubclassNames;

    /**
     * Subclass to standard entity name.
     */
    private Map mReverseSubclassStandardNames;

    /**
     * Standard entity name to subclass.
     */
    private Map mStandardEntitySubclassNames;

    // mapping of table ids and the relations defined for that table
    private Map mTableMappings;

    /**
     * Entity names in document order; a name repeated in the document appears twice here, while
     * the maps keep only its last element.
     */
    private List mEntityNames = new ArrayList();
    
    public SdkConnectorConfig(
            InputStream is) 
    throws PlmConnectorException  {
    	// The base constructor parses the stream into the inherited mConfig document, which the
    	// queries below read.
    	super(is);
    	
        // subclasses
        mSubclassNames = new HashMap();
        mClassNames = new HashMap();
        mClassStandardNames = new HashMap();
        mReverseSubclassNames = new HashMap();
        mReverseSubclassStandardNames = new HashMap();
        mStandardEntitySubclassNames = new HashMap();

        // Example: an entity named Part with subclass Parts, standard-name StdPart and
        // entity-class C yields Part to Parts, Part to C and Parts to Part. It also yields Parts
        // to StdPart, StdPart to Parts and StdPart to C.
        List entities = mConfig.getElements("//mappings/subclasses/entity");

        if (null != entities) {
            Iterator iter = entities.iterator();

            while (iter.hasNext()) {
                XmlElement entityElement = (XmlElement) iter.next();

                String entityName = entityElement.getAttributeValue("name");
                String subclassName = entityElement
                        .getAttributeValue("subclass");
                String standardEntityName = entityElement
                        .getAttributeValue("standard-name");
                String entityClass = entityElement
                        .getAttributeValue("entity-class");

                mEntityNames.add(entityName);

                mSubclassNames.put(entityName, subclassName);

                mClassNames.put(entityName, entityClass);

                mReverseSubclassNames.put(subclassName, entityName);

                // Only a non-empty standard-name attribute feeds the three standard-name maps.
                if (!StringHelper.isEmpty(standardEntityName)) {
                    mReverseSubclassStandardNames.put(subclassName,
                            standardEntityName);

                    mStandardEntitySubclassNames.put(standardEntityName,
                            subclassName);

                    mClassStandardNames.put(standardEntityName, entityClass);
                }
            }
        }

        // table mappings
        mTableMappings = new HashMap();

        List tables = mConfig.getElements("//mappings/tables/table");

        if (null != tables) {
            Iterator iter = tables.iterator();

            while (iter.hasNext()) {
                XmlElement tableMapping = (XmlElement) iter.next();

                Integer tableId = null;
                try {
                    // A missing or non-numeric id attribute makes the Integer constructor throw
                    // NumberFormatException, so the whole table element is skipped.
                    tableId = new Integer(tableMapping.getAttributeValue("id"));
                } catch (NumberFormatException ex) {
                    tableId = null;
                }

                if (null != tableId) {
                    // a NULL table id causes the whole record to be ignored

                    List tableRelations = (List) mTableMappings.get(tableId);

                    // Several table elements with the same id add to one shared list.
                    if (null == tableRelations) {
                        // bootstrap the store for this table id
                        tableRelations = new ArrayList();
                        mTableMappings.put(tableId, tableRelations);
                    }

                    // one or more relations
                    List relations = tableMapping.getElements("./relation");
                    if (null != relations) {
                        Iterator relationsIter = relations.iterator();
                        while (relationsIter.hasNext()) {
                            XmlElement relationElement = (XmlElement) relationsIter
                                    .next();

                            String relationName = relationElement
                                    .getAttributeValue("name");
                            String childEntity = relationElement
                                    .getAttributeValue("child-entity");
                            String parentEntity = relationElement
                                    .getAttributeValue("parent-entity");
                            String defaultPar = relationElement
                                    .getAttributeValue("default");

                            // Relations without a name or child-entity are dropped; parent-entity
                            // and default may be absent.
                            if ((null != relationName)
                                    && (null != childEntity)) {
                                // mandatory pieces
                                SdkConnectorTableMapping conTableMap = new SdkConnectorTableMapping(
                                        tableId, relationName, childEntity,
                                        parentEntity);

                                // The default flag is true only for the text "true", ignoring
                                // case; anything else, including an absent attribute, is false.
                                conTableMap.setDefault(defaultPar);

                                tableRelations.add(conTableMap);
                            }
                        }
                    }
                }
            }
        }


    }

    public XmlDocument getMappingConfig() {
        return mConfig;
    }

    public Collection getEntityNames() {
        return mEntityNames;
    }

    Map getTableMappings() {
        return mTableMappings;
    }

    /**
     * Under validation, the name goes to a subclass (standard map first) and then back to the
     * plain entity name. Example: StdPart gives Parts, which gives Part, and the attribute is
     * looked up under Part.
     */
    public String getTargetAttribute(String object, String subclassName, String attribute) {
        // entity or subclass name

        if (PlmImplHelper.isDataModelValidation()) {
            // first run this thru subclass
            String subClass = getSubclassForEntity(object);

            // use this as entity
            String entity = getMappedEntityForSubclass(subClass);

            // If either step finds nothing, the lookup falls back to the two-argument form with
            // the name as given.
            if (!StringHelper.isEmpty(entity) && !StringHelper.isEmpty(subClass)) {
                return super.getTargetAttribute(entity, attribute);
            }
        }

        // normal/backward-compatible
        return getTargetAttribute(object, attribute);
    }

    public String getTable(String subclass, String attribute) {
        return getAttributeValueForSource(subclass, attribute, "table");
    }

    public String getFriendlyName(String subclass, String attribute) {
        return getAttributeValueForSource(subclass, attribute, "friendly-name");
    }

    public String getSourceAttribute(String object, String subclassName, String destinationAttribute) {

        if (null == subclassName) {
            return getSourceAttribute(object, destinationAttribute);
        }

        return getSourceAttribute(object, destinationAttribute);
    }

    /**
     * Uses the same subclass round trip as getTargetAttribute, so a standard entity name reaches
     * the mappings written under the plain entity name.
     */
    public String getSourceAttribute(String object, String destinationAttribute) {

        // run this thru the entity to subclass mapping
        if (PlmImplHelper.isDataModelValidation()) {
            // first run this thru subclass
            String subClass = getSubclassForEntity(object);

            // use this as entity
            String entity = getMappedEntityForSubclass(subClass);

            if (!StringHelper.isEmpty(entity) && !StringHelper.isEmpty(subClass)) {
                return super.getSourceAttribute(entity, destinationAttribute);
            }
        }

        String returnValue = super.getSourceAttribute(object, destinationAttribute);

        return returnValue;
    }

    public String getSubclassForEntity(String entity) {
        // The standard map is tried first only under validation; a name found in neither map gives
        // null.
        if (PlmImplHelper.isDataModelValidation()) {
            if (!StringHelper.isEmpty((String) mStandardEntitySubclassNames
                    .get(entity))) {
                return (String) mStandardEntitySubclassNames.get(entity);
            }
        }
        return (String) mSubclassNames.get(entity);
    }

    /**
     * Always a one-element list, whose element is null for an unknown entity.
     */
    public List getSubclassesForEntity(String entity)
    {
        List result = new ArrayList();
        result.add(getSubclassForEntity(entity));
        return result;
    }

    public String getClassForEntity(String entity) {
        // first check the standard entity class mapping
        if (PlmImplHelper.isDataModelValidation()) {
            // Under validation a standard entity name maps to its entity-class; otherwise only
            // plain entity names are found.
            if (!StringHelper.isEmpty((String) mClassStandardNames.get(entity))) {
                return (String) mClassStandardNames.get(entity);
            }
        }

        return (String) mClassNames.get(entity);
    }

    private String getMappedEntityForSubclass(String subclass) {
        // Always uses the plain reverse map regardless of validation, so attribute lookups resolve
        // to the entity name as written in the configuration.
        return (String) mReverseSubclassNames.get(subclass);
    }

    public String getEntityForSubclass(String subclass) {
        // first check the subclass to standard entity mapping
        if (PlmImplHelper.isDataModelValidation()) {
            // Under validation a subclass maps to its standard entity name when it has one,
            // otherwise to the plain entity name.
            if (!StringHelper.isEmpty((String) mReverseSubclassStandardNames
                    .get(subclass))) {
                return (String) mReverseSubclassStandardNames.get(subclass);
            }
        }

        return (String) mReverseSubclassNames.get(subclass);
    }

}
