/*
 * Base for SDK handlers that move attribute values between PLM API objects and SDK rows. Going
 * into the SDK, setRowProperties maps relation attributes to numeric SDK ids and hands them to
 * setProperties. setProperties calls getVerifiedValues to drop unwritable cells and convert
 * strings to list selections or dates, then writes the row with one setValues call. Going the
 * other way, extractTargetFieldValue builds a field map keyed by numeric id or property name,
 * filtered by a condition attribute. Most failures are logged rather than thrown.
 * executeWarningIgnored reruns a command after disabling each warning it raises.
 */
package com.jalvono.plmapi.connector.sdk.common;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.ICell;
import com.jalvono.api.IRow;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.connector.sdk.service.SdkService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.AbstractPlmApiHandler;
import com.jalvono.share.lang.StringHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is the base class for all connector handler implementation. The class
 * provides common and utility methods.
 */
public abstract class SdkHandler extends AbstractPlmApiHandler {

    /**
     * One service per handler, created with the class given to the superclass; all mapping,
     * session and option lookups delegate to it.
     */
    private SdkService sdkService = null;

    /**
     * Creates an instance of SdkHandler.
     */
    protected SdkHandler(Class clazz) {
        super(clazz);
        sdkService = new SdkService(clazz);
    }

    /**
     * Get a session to the Agile Server for the given context.
     * @return IAgileSession - the session provided by the SDK service.
     */
    protected IAgileSession getSession(PlmContext context) {
        return sdkService.getSession(context);
    }

    /**
     * Returns null when the admin instance finds no class with that name; otherwise the class id
     * cast to Integer.
     */
    protected Integer getSubClassId(IAgileSession session, String subclassName) throws APIException {
        IAgileClass clazz = session.getAdminInstance().getAgileClass( subclassName );
        return ( null == clazz ? null : (Integer) clazz.getId() );
    }

    protected String getObjectAttributeValue(PlmChild child, String attribute) {
        return sdkService.getObjectAttributeValue(child, attribute);
    }

    protected String getObjectOptionValue(PlmChild object, String optionName) {
        return sdkService.getObjectOptionValue(object, optionName, getLogger());
    }

    /**
     * Retrieve the mapping of the given attribute for the entity and subclass.
     */
    protected String findMapping(PlmContext context,
                                 String entityName,
                                 String subclassName,
                                 String attribute,
                                 boolean outgoing) {
        return sdkService.findMapping(context, entityName, subclassName,
                                      attribute, outgoing);
    }

    /**
     * Retrieve the source attribute name for the given target attribute name.
     * @param context - the context of the request to be processed
     * @param entityName - the entity being processed, e.g. "ChangeHeader"
     * @param subclassName - the subclass being processed, e.g. "Product Change"
     * @param attributeName - the target attribute name, e.g. "Name"
     * @return String - return the source attribute name, e.g. "number".
     */
    protected String getSourceAttribute(PlmContext context,
                                              String entityName,
                                              String subclassName,
                                              String attributeName) {
        return sdkService.getSourceAttribute(context, entityName, subclassName,
                                             attributeName);
    }

    /**
     * Retrieve the target attribute name for the given source attribute name.
     * @param context - the context of the request to be processed
     * @param entityName - the entity being processed, e.g. "File.Manufacturer Part"
     * @param subclassName - the subclass being processed, e.g. "Manufacturer Part"
     * @param attributeName - the source attribute name, e.g. "number"
     * @return String - return the target attribute name, e.g. "Number".
     */
    protected String getTargetAttribute(PlmContext context,
                                              String entityName,
                                              String subclassName,
                                              String attributeName) {
        return sdkService.getTargetAttribute(context, entityName, subclassName,
                                             attributeName);
    }

    /**
     * Only an SdkConnectorContext can supply a default subclass for an entity; any other context
     * gives null.
     */
    protected String getDefaultSubclassName(PlmContext context,
                                            String entityName) {
        String result = null;
        if (context instanceof SdkConnectorContext) {
            result = ((SdkConnectorContext) context).getSubclassForEntity(entityName);
        }
        return result;
    }

    /**
     * Builds the map that setProperties passes to IRow.setValues, with one entry per cell whose id
     * is a key in attributes. Values are cast to String and converted by cell data type. Cells
     * that are read-only, lack discovery privilege, hold empty values or fail conversion are
     * logged and left out, so the result can be smaller than attributes and callers are not told
     * which entries were dropped.
     */
    protected Map getVerifiedValues(ICell[] cells, Map attributes) throws APIException {
        Map verifiedValues = new HashMap();
        for (int i = 0; i < cells.length; i++) {
            ICell currentCell = cells[i];
            Object key = currentCell.getId();
            // Lookup uses the cell id object itself, so keys must equal getId() values, such as
            // the Integer ids that setRowProperties puts in.
            if (attributes.containsKey(key)) {
                // A cell is writable only when it is not read-only and still has discovery
                // privilege; anything else is skipped with a debug message.
                if (currentCell.isReadOnly() == true || currentCell.hasDiscoveryPrivilege() == false) {
                    getLogger().debug(new StringBuffer()
                        .append("setProperties: ERROR : Attribute is not writable: ")
                        .append(currentCell.getId()).toString());
                    continue;
                }

                String value = (String) attributes.get(key);
                int dataType = currentCell.getDataType();

                // data types: 5 = multilist, 4 = singlelist, 3 = date
                if (dataType == 5 && !StringHelper.isEmpty(value)) {
                    IAgileList listValues = currentCell.getAvailableValues();
                    // "Red;Blue" gives the selection {"Red", "Blue"}. StringTokenizer skips empty
                    // tokens, so "Red;;Blue" also gives two entries, matching the array sized by
                    // countTokens.
                    StringTokenizer tokens = new StringTokenizer(value, ";");
                    Object[] selection = new Object[tokens.countTokens()];
                    int index = 0;
                    while (tokens.hasMoreTokens()) {
                        selection[index++] = tokens.nextElement();
                    }
                    getLogger().debug(new StringBuffer()
                            .append("setProperties: About to set multilist values. Attribute: ")
                            .append(currentCell.getId())
                            .append(". Value: ")
                            .append(value)
                            .toString());
                    try {
                        // The list object with its selection applied is the stored value; if the
                        // selection is rejected, the error is logged and this cell is omitted.
                        listValues.setSelection(selection);
                        verifiedValues.put(currentCell.getId(), listValues);
                    } catch (APIException ex) {
                        getLogger().error(ex.toString());;
                    }
                } else if (dataType == 4 && !StringHelper.isEmpty(value)) {
                    getLogger().debug(new StringBuffer()
                            .append("setProperties: About to set singlelist value. Attribute: ")
                            .append(currentCell.getId())
                            .append(". Value: ")
                            .append(value)
                            .toString());
                    IAgileList listValues = cells[i].getAvailableValues();
                    try {
                        listValues.setSelection( new Object[] { value } );
                        verifiedValues.put(currentCell.getId(), listValues);
                    } catch (APIException ex) {
                        getLogger().error(ex.toString());
                    }
                } else if (dataType == 3 && value != null) {
                    try {
                        // Numeric text is read as epoch milliseconds, e.g. "1000" becomes a Date
                        // one second after the epoch. An empty string fails here and again in the
                        // parser below, so it is logged and skipped.
                        Long dateValue = new Long(value);
                        verifiedValues.put(currentCell.getId(), new Date(dateValue.longValue()));
                    } catch (NumberFormatException ex) {
                        // Non-numeric text is parsed with the default locale's default date-time
                        // style; if that also fails, the cell is dropped.
                        DateFormat df = DateFormat.getDateTimeInstance();
                        try {
                            verifiedValues.put(currentCell.getId(), df.parse(value));
                        } catch (ParseException pex) {
                            getLogger().error(new StringBuffer()
                                    .append("setProperties: Invalid date value for attribute. Attribute: ")
                                    .append(currentCell.getId())
                                    .append(". Value: ")
                                    .append(value)
                                    .toString());
                        }
                    }
                } else if (!StringHelper.isEmpty(value)) {
                    getLogger().debug(new StringBuffer()
                            .append("setProperties: About to set attribute value. Attribute: ")
                            .append(currentCell.getId())
                            .append(". Value: ")
                            .append(value)
                            .toString());
                    // Any other data type keeps the raw string unchanged.
                    verifiedValues.put(currentCell.getId(), value);
                }
            }
        }
        return verifiedValues;
    }

    /**
     * Sets the given attribute values on the row. Only values that pass
     * verification are set; errors while setting are logged.
     * @param attributeHolder IRow the row to update
     * @param attributes Map attribute values keyed by attribute id
     */
    protected void setProperties(IRow attributeHolder, Map attributes)
            throws APIException {

        // A null row is ignored silently, so callers need no null check.
        if (attributeHolder != null) {
            ICell[] cells = attributeHolder.getCells();
            getLogger().debug("setProperties: About to verify values validity.");
            Map verifiedValues = getVerifiedValues(cells, attributes);
            // setValues runs only when something survived verification, writing all surviving
            // cells in one call. Its failure is logged, not rethrown, so the declared APIException
            // can only come from getCells or getVerifiedValues.
            if (verifiedValues.size() > 0) {
                try {
                    getLogger().debug("setProperties: setValues()");
                    attributeHolder.setValues(verifiedValues);
                } catch (APIException ex) {
                    getLogger().error(ex.toString());
                }
            }
        }
    }

    /**
     * Adds each relation attribute to values under its numeric SDK id, then writes them to the
     * row. A null values creates a fresh map; a supplied map is changed in place, and entries
     * already in it stay unless a mapping overwrites them. Whenever any attribute maps to a
     * number, ignoredFields must be non-null and hold Integer ids.
     */
    protected void setRowProperties(PlmContext context,
                                    PlmRelation relation,
                                    IRow row,
                                    Map values,
                                    List ignoredFields) {
        if (null == values) {
            values = new HashMap();
        }
        Map attributes = relation.getAttributes();
        if (null != attributes) {
            Iterator attribIter = attributes.keySet().iterator();
            while (attribIter.hasNext()) {
                String attribName = String.valueOf(attribIter.next());
                // This mapping uses only the relation's entity name, with no subclass.
                String strAttribute = context.getTargetAttribute(relation.getEntity().getName(), attribName );
                try {
                    // A mapping of "1001" gives Integer 1001. A property name or a null mapping
                    // throws NumberFormatException, so that attribute is logged as unmapped and
                    // skipped.
                    Integer targetAttribute = new Integer(strAttribute);
                    if( !ignoredFields.contains(targetAttribute) ) {
                        values.put(targetAttribute, ((PlmAttribute)attributes.get(attribName)).getValue());
                    }
                } catch (NumberFormatException e) {
                    // log the problem
                    getLogger().warn(new StringBuffer()
                                     .append("Attribute '")
                                     .append(attribName)
                                     .append("' is not correctly mapped to an SDK attribute and will be ignored.")
                                     .toString() );
                }
            }
        }

        // Errors from setProperties are logged with the cause and not rethrown, so the caller
        // cannot tell whether the row was updated.
        if (values.size() > 0) {
            try {
                setProperties(row, values);
            } catch (APIException e) {
                getLogger().error(new StringBuffer()
                           .append("Error while trying to set PLM API attributes for the new file relation. Error is: ")
                           .append(e.getMessage())
                           .toString(),
                           e);
            }
        }
    }

    /**
     * Fills fields from objAttributes, the reverse of setRowProperties, using the subclass-aware
     * mapping. A key is an Integer when the mapping is numeric, otherwise the mapped string. The
     * conditionAttributeName is read per source attribute to decide whether it is copied. A null
     * objAttributes leaves fields untouched.
     */
    protected void extractTargetFieldValue(PlmContext context,
                                           String entityName,
                                           String subclassName,
                                           Map objAttributes,
                                           Map fields,
                                           String conditionAttributeName) {
        if (null != objAttributes) {
            Iterator iter = objAttributes.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                PlmAttribute attribute = (PlmAttribute)objAttributes.get(key);
                String attribName = String.valueOf(key);
                String strAttribute = getTargetAttribute(context, entityName, subclassName, attribName);
                // check if the attribute is conditional
                String condition = context.getAttributeValueForSource(entityName,
                                                                      attribName,
                                                                      conditionAttributeName);

                // try to convert to int (expected form is attribute_number)

                Object targetAttribute;
                try {
                    // "1001" becomes Integer 1001 and "Name" stays "Name". A null mapping fails
                    // the parse and leaves targetAttribute null, so the null check below skips it.
                    targetAttribute = new Integer(strAttribute);
                } catch (NumberFormatException e) {
                    // it might be a string (expected form is property name)
                    targetAttribute = strAttribute;
                }

                // check that the condition attribute is null, or if not null
                // that it equals "true" (case-insensitive), then set the value
                if (null != targetAttribute && (condition == null || condition.length() == 0 || "true".equalsIgnoreCase(condition))) {
                    // Only non-empty values are copied, so fields never receives null or "" from
                    // here. A condition of "TRUE" or "" lets the value through; "no" blocks it.
                    if (attribute.getValue() != null && attribute.getValue().length() > 0) {
                        fields.put(targetAttribute, attribute.getValue());
                    }
                }
            }
        }
    }

    /**
     * Maps the SDK-side target name back to the object's source attribute through the
     * subclass-aware lookup. A null mapping leaves the object unchanged.
     */
    public void setObjectSourceAttribute(PlmContext context,
                                         PlmObject object,
                                         String subclassName,
                                         String targetAttribute,
                                         String value) {
        String attribute = getSourceAttribute(context, object.getEntity().getName(),
                                              subclassName, targetAttribute);
        if (null != attribute) {
            setObjectAttribute(object, attribute, value);
        }
    }

    /**
     * "revision" is always overwritten. Any other attribute is written only when it is not already
     * dirty, so a value already changed on the object is kept. A PlmException is logged with the
     * name and value and not rethrown.
     */
    protected void setObjectAttribute(PlmChild plmChild,
                                      String attribute, String value) {
        try {
            if ("revision".equals(attribute)) {
                plmChild.setAttributeValue(attribute, value);
            } else {
                PlmAttribute plmAttribute = plmChild.getAttribute(attribute);
                if (!plmAttribute.isDirty()) {
                    plmChild.setAttributeValue(attribute, value);
                }
            }
        } catch (PlmException ex) {
            getLogger().error(new StringBuffer()
                    .append("Could not set attribute in PlmObject representation. Attribute name is '")
                    .append(attribute)
                    .append("'. Attribute value is '")
                    .append(value)
                    .append("'")
                    .toString() );
        }
    }

    /**
     * A failure to set the option is logged, not thrown, so the caller continues as if it
     * succeeded.
     */
    protected void setObjectOption(PlmChild plmChild,
                                   String option, String value) {
        try {
            plmChild.setOptionValue(option, value);
        } catch (PlmException ex) {
            getLogger().error(new StringBuffer()
                    .append("Could not set option in PlmObject representation. Attribute name is '")
                    .append(option)
                    .append("'. Option value is '")
                    .append(value)
                    .append("'")
                    .toString());
        }
    }

    /**
     * A command that is run with the warnings it raises being disabled and
     * re-enabled afterwards.
     */
    interface WarningDisabler {
        public void run(IAgileSession session) throws APIException;
        /**
         * The session returned here, not the one passed to run, is the one whose warnings are
         * disabled and re-enabled.
         */
        public IAgileSession getSession();
    }

    /**
     * Reruns the whole command once for each warning it raises, so the command must tolerate being
     * run more than once. Any non-warning APIException is rethrown at once. For example, if
     * warning A is raised, it is disabled and the command rerun; if warning B is raised next, it
     * is disabled too and the command rerun. When the run succeeds, B is re-enabled and then A, as
     * the nested calls return.
     */
    protected void executeWarningIgnored(WarningDisabler command, IAgileSession session) throws APIException {
        try {
            command.run(session);
        } catch (APIException exc) {
            if(!exc.isWarning()) {
                throw exc;
            }
            // this is a warning: disable it and try again
            command.getSession().disableWarning((Integer) exc.getErrorCode());
            try {
                // we may have disabled several warnings, so recursive call is needed
                executeWarningIgnored(command, session);
            } finally {
                // Doing this in finally restores the warning even when a later run throws, so no
                // warning stays disabled after this method returns.
                command.getSession().enableWarning((Integer) exc.getErrorCode());
            }
        }
    }
}
