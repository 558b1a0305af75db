package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmAttributeDefinition;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmStatusEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common implementation of objects and relations: entity, id, ignore
 * flag, attributes, options and the status events that concern this child.
 */
public abstract class PlmChildImpl implements PlmChild {

    /** The data type of attributes the data model does not define. */
    static final String DEFAULT_DATA_TYPE = "string";

    private PlmEntity mEntity;
    private String mId;
    private boolean mIgnore = false;
    /**
     * Insertion order is kept, so attributes come out in the order they were first set or read
     * from XML.
     */
    private Map<String, PlmAttribute> mAttributes = new LinkedHashMap<String, PlmAttribute>();
    private Map<String, String> mOptions = new LinkedHashMap<String, String>();
    private List<PlmStatusEvent> mStatusEvents = new ArrayList<PlmStatusEvent>();

    protected PlmChildImpl(PlmEntity entity, String id) {
        mEntity = entity;
        mId = id;
    }

    public PlmEntity getEntity() {
        return mEntity;
    }

    public String getId() {
        return mId;
    }

    void setId(String id) {
        mId = id;
    }

    public boolean isIgnore() {
        return mIgnore;
    }

    void setIgnore(boolean ignore) {
        mIgnore = ignore;
    }

    public Map getAttributes() {
        return mAttributes;
    }

    public PlmAttribute getAttribute(String name) throws PlmException {
        PlmAttributeDefinition definition = checkAttribute(name);
        PlmAttribute attribute = mAttributes.get(name);
        // An unset attribute comes back as a new attribute with a null value that is not dirty and
        // is not stored. Reading never adds to the map.
        if (null == attribute) {
            attribute = new PlmAttributeImpl(name, null, null,
                    (null == definition) ? DEFAULT_DATA_TYPE : definition.getType(), false);
        }
        return attribute;
    }

    public String getAttributeValue(String name) throws PlmException {
        checkAttribute(name);
        PlmAttribute attribute = mAttributes.get(name);
        return (null == attribute) ? null : attribute.getValue();
    }

    public void setAttributeValue(String name, String value) throws PlmException {
        PlmAttributeDefinition definition = checkAttribute(name);
        // Every stored attribute is a PlmAttributeImpl, because only this class puts entries into
        // the map.
        PlmAttributeImpl attribute = (PlmAttributeImpl) mAttributes.get(name);
        if (null == attribute) {
            // A new attribute starts dirty. Its data type comes from the data model, else
            // "string".
            mAttributes.put(name, new PlmAttributeImpl(name, value, null,
                    (null == definition) ? DEFAULT_DATA_TYPE : definition.getType(), true));
        } else {
            attribute.setValue(value);
        }
    }

    /**
     * Puts an attribute as read from the XML form.
     */
    void putAttribute(String name, String value, String unit, boolean dirty) {
        // Skips checkAttribute, so XML input keeps attributes the data model lacks even with
        // validation on.
        PlmAttributeDefinition definition = ((PlmEntityImpl) mEntity).getAttributeDefinition(name);
        mAttributes.put(name, new PlmAttributeImpl(name, value, unit,
                (null == definition) ? DEFAULT_DATA_TYPE : definition.getType(), dirty));
    }

    /**
     * Options are never checked against the data model.
     */
    public String getOptionValue(String name) throws PlmException {
        return mOptions.get(name);
    }

    public void setOptionValue(String name, String value) throws PlmException {
        mOptions.put(name, value);
    }

    public Object getOption(String name) {
        return mOptions.get(name);
    }

    public Map getOptions() {
        return mOptions;
    }

    /**
     * Records a status event that concerns this child.
     *
     * @param event the event
     */
    public void addStatusEvent(PlmStatusEvent event) {
        mStatusEvents.add(event);
    }

    /**
     * @return the status events recorded for this child.
     */
    public List<PlmStatusEvent> getStatusEvents() {
        return mStatusEvents;
    }

    /**
     * Copies the id, attributes and options of another child into this one.
     */
    void copyFrom(PlmChildImpl source) {
        // The entity, ignore flag and status events stay as they are. Each attribute is copied as
        // a new instance, so later changes on one side do not reach the other. Entries of the same
        // name are overwritten and the others are kept.
        mId = source.mId;
        for (Iterator<PlmAttribute> it = source.mAttributes.values().iterator(); it.hasNext();) {
            PlmAttributeImpl attribute = (PlmAttributeImpl) it.next();
            mAttributes.put(attribute.getName(), attribute.copy());
        }
        mOptions.putAll(source.mOptions);
    }

    /**
     * @return the attribute's definition, or null if the entity does not define it.
     * @throws PlmException the data-model validation is on and the entity does not define it
     */
    private PlmAttributeDefinition checkAttribute(String name) throws PlmException {
        PlmAttributeDefinition definition = ((PlmEntityImpl) mEntity).getAttributeDefinition(name);
        // Without validation an undefined attribute is allowed and gets the "string" data type.
        if (null == definition && PlmImplHelper.isDataModelValidation()) {
            throw new PlmException(new StringBuffer().append("Attribute '").append(name)
                    .append("' is not defined for entity '").append(mEntity.getName()).append("'").toString());
        }
        return definition;
    }
}
