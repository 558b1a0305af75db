package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmDefinition;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements <code>PlmDefinition</code>: the data model read from the
 * data-model file, e.g.
 * <pre>
 * &lt;plm-data-model&gt;
 *   &lt;entity name="part" class="part"&gt;
 *     &lt;attribute name="number" type="string" class-attribute="number"/&gt;
 *   &lt;/entity&gt;
 * &lt;/plm-data-model&gt;
 * </pre>
 * <code>class</code> defaults to the entity name, <code>type</code> to
 * "string" and <code>class-attribute</code> to the attribute name.
 */
public class PlmDefinitionImpl implements PlmDefinition {

    private Map<String, PlmEntityImpl> mEntities = new HashMap<String, PlmEntityImpl>();

    PlmDefinitionImpl(XmlDocument document) {
        // Every child of the root element is read as an entity, and every child of an entity as an
        // attribute.
        for (Iterator it = document.getRootElement().getChildren().iterator(); it.hasNext();) {
            XmlElement entityElement = (XmlElement) it.next();
            String name = entityElement.getAttributeValue("name");
            PlmEntityImpl entity = new PlmEntityImpl(name, entityElement.getAttributeValue("class", name));
            for (Iterator itAttr = entityElement.getChildren().iterator(); itAttr.hasNext();) {
                XmlElement attribute = (XmlElement) itAttr.next();
                String attributeName = attribute.getAttributeValue("name");
                entity.addAttributeDefinition(attributeName,
                        attribute.getAttributeValue("type", PlmChildImpl.DEFAULT_DATA_TYPE),
                        attribute.getAttributeValue("class-attribute", attributeName));
            }
            // A later entity of the same name replaces the earlier one.
            mEntities.put(name, entity);
        }
    }

    /**
     * @see PlmDefinition#getEntity(String)
     */
    public PlmEntity getEntity(String name) {
        PlmEntity entity = mEntities.get(name);
        // An unknown name gets a new entity on every call, with no attribute definitions and the
        // name as class name.
        return (null == entity) ? new PlmEntityImpl(name, name) : entity;
    }

    boolean isDefined(String name) {
        return mEntities.containsKey(name);
    }

    /**
     * @param name the entity name
     * @return the entity; without a data model an entity of that class name.
     */
    static PlmEntity getLenientEntity(String name) {
        try {
            return PlmImplHelper.getDefinition().getEntity(name);
        } catch (PlmException e) {
            return new PlmEntityImpl(name, name);
        }
    }
}
