package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmAttributeDefinition;
import com.jalvono.plmapi.api.PlmEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements <code>PlmEntity</code> with the attribute definitions the data
 * model gives it.
 */
public class PlmEntityImpl implements PlmEntity {

    private String mName;
    private String mClassName;
    /**
     * Keeps the definitions in the order they were added, which is the order of the data-model
     * file.
     */
    private Map<String, PlmAttributeDefinition> mDefinitions = new LinkedHashMap<String, PlmAttributeDefinition>();
    /** Class attribute name to entity attribute name. */
    private Map<String, String> mClassAttributes = new HashMap<String, String>();

    PlmEntityImpl(String name, String className) {
        mName = name;
        mClassName = className;
    }

    public String getName() {
        return mName;
    }

    public String getClassName() {
        return mClassName;
    }

    public Collection getAttributeDefinitions() {
        return mDefinitions.values();
    }

    /**
     * Null when no attribute of this entity stands for the class attribute.
     */
    public String getAttributeName(String classAttribute) {
        return mClassAttributes.get(classAttribute);
    }

    PlmAttributeDefinition getAttributeDefinition(String name) {
        return mDefinitions.get(name);
    }

    /**
     * Defines an attribute of this entity.
     *
     * @param name the attribute name
     * @param type the data type
     * @param classAttribute the name of the class attribute it stands for
     */
    void addAttributeDefinition(final String name, final String type, String classAttribute) {
        // The definition captures name and type. Adding the same name again replaces the earlier
        // definition.
        mDefinitions.put(name, new PlmAttributeDefinition() {
            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }
        });
        // If two attributes name the same class attribute, the later one wins this lookup.
        mClassAttributes.put(classAttribute, name);
    }
}
