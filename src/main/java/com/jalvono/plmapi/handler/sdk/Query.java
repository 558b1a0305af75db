/*
 * Runs "query" requests by turning each PlmQuery's nested expression into a parameterized SDK
 * criteria string, executing it against the class mapped from the query type, and converting each
 * result row into a PlmObject. The public execute dispatches to query(context, request), which
 * finds the SDK session, then calls query(context, session, query) once per PlmQuery and adds all
 * returned objects to one response in query order. That method builds the criteria with the
 * recursive getCondition, picks result columns from the context's target attribute ids, and maps
 * every row back to source attribute names through getPlmObject. A second group of methods
 * (addObjectProperties, setObjectSourceAttribute, setObjectAttribute, addProperties) copies class
 * info, revision, the pending flag and title block, page two and page three cells of an SDK object
 * into a PlmObject.
 */
package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttribute;
import com.jalvono.api.ICell;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IItem;
import com.jalvono.api.IQuery;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmExpressionCriteria;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmQuery;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Query implements PlmObjectHandler {

    private final static Logger LOGGER = Trace.getLogger(Query.class);

    /*
     * (non-Javadoc)
     *
     * @see com.jalvono.plmapi.handler.PlmObjectHandler#execute(com.jalvono.plmapi.ext.PlmContext,
     *      java.lang.String, com.jalvono.plmapi.api.PlmRequest)
     */
    public PlmResponse execute(PlmContext context, String action, PlmRequest request)
            throws PlmException {
        // The action is matched case-insensitively; any other action returns an error response
        // before a session is looked up.
        if ("query".equalsIgnoreCase(action)) {
            return query(context, request);
        } else {
            return PlmImplHelper.createErrorResponse(request, "The method is not supported");
        }
    }

    /**
     * The session comes from the connector context itself when it is an SdkConnectorContext, and
     * otherwise from the context parameter "SdkSessionMapKey". An APIException or PlmException
     * from any single query turns the whole response into an error response.
     */
    private PlmResponse query(PlmContext context, PlmRequest request) {
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        IAgileSession session = null;
        if (context instanceof SdkConnectorContext) {
            session = ((SdkConnectorContext)context).getSdkSession();
        } else {
            session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
        }
        // Without a session no query runs and an error response is returned.
        if (null == session) {
            String msg = "Could not locate valid SDK session in context to execute 'Query.query'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }

        PlmData resultData = response.getData();

        try {
            // A null collection of queries yields a successful response with no objects.
            Collection objects = request.getQueries();
            if (null != objects) {
                Iterator iter = objects.iterator();
                while (iter.hasNext()) {
                    PlmQuery query = (PlmQuery)iter.next();

                    List queryList = query(context, session, query);

                    if (queryList != null) {
                        //Iterate over the list
                        Iterator iterator = queryList.iterator();
                        while (iterator.hasNext()) {
                            PlmObject element = (PlmObject) iterator.next();
                            resultData.addObject(element);
                        }
                    }
                }
            }

            return response;

        } catch (APIException e) {
            return SdkHelper.createErrorResponse(response, e);
        } catch (PlmException e) {
            return PlmImplHelper.createErrorResponse(response, e);
        }
    }

    /**
     * Starts a fresh parameter list, so placeholders in the returned condition are numbered from
     * %0.
     */
    private String getCondition(PlmContext context, String type, PlmExpressionCriteria expressionCriteria) {
        return getCondition(context, type, expressionCriteria, new ArrayList());
    }

    /**
     * Builds one parenthesized condition per criteria node. The params list is shared across the
     * recursion, and each leaf uses the current list size as its placeholder number before
     * appending its value, so placeholders follow the order leaves are visited: nested expression
     * first, then the join side. Example: a leaf with name "number" mapped to id 1001, operator
     * "==" and value "P1" gives "(  [1001] == %0)" and params ["P1"]. A node with nested leaf A
     * and join "and" B gives "(  A  and B )".
     */
    private String getCondition(PlmContext context, String type, PlmExpressionCriteria expressionCriteria, List params) {
        String resultQuery = "( ";
        // if non empty attributeCriteria
        if (expressionCriteria.getAttributeCriteria() != null) {
            // An attribute criteria makes the node a leaf: its nested and join criteria are
            // ignored.
            resultQuery = resultQuery + " [" + getAttributeId(context, type, expressionCriteria.getAttributeCriteria().getName())+"]"+ " " + expressionCriteria.getAttributeCriteria().getOperator() + " %" + params.size() + ")";
            // The value is appended only after its placeholder index was taken, so %n always
            // points at this value's position in params.
            params.add(expressionCriteria.getAttributeCriteria().getValue());
            return resultQuery;
        }
        //get the condition for the expressionCriteria
        if (expressionCriteria.getExpressionCriteria() != null) {
            resultQuery = resultQuery + " " + getCondition(context, type, expressionCriteria.getExpressionCriteria(), params) + " ";
        }

        //get the condition for the joinExpressionCriteria
        if (expressionCriteria.getJoinExpressionCriteria() != null && expressionCriteria.getJoinCondition() != null) {
            resultQuery = resultQuery + " " + expressionCriteria.getJoinCondition() + " " + getCondition(context, type, expressionCriteria.getJoinExpressionCriteria(), params) + " )";
        } else {
            resultQuery = resultQuery + " )";
        }

        return resultQuery;
    }

    /**
     * Maps a PLM attribute name of the given type to its target (SDK) attribute id through the
     * context mapping.
     */
    private String getAttributeId(PlmContext context, String type, String attName) {
        String strAttribute = context.getTargetAttribute(type, attName);
        return strAttribute;
    }

    private List query(PlmContext context, IAgileSession session, PlmQuery query) throws APIException, PlmException {

        // The criteria string has the form "( [attributeId] operator %n )",
        // nested and joined as given by the query's expression; the values are passed as parameters.
        String condition = "";
        // Values bound to the %n placeholders, in placeholder order.
        List conditionParams = new ArrayList();
        List result = new ArrayList();
        if (query != null) {
            condition = getCondition(context, query.getType(), query.getExpression(), conditionParams);
        }

        // The query type is resolved to an SDK class id, which is used both to create the query
        // object and to look up that class's attributes.
        Integer classIdInt = SdkHelper.getQueryClassId(context, query.getType());
        IQuery queryInterface = (IQuery)session.createObject(-5, classIdInt);
        Collection targetIDs = context.getTargetAttributes(query.getType());

        IAdmin admin = session.getAdminInstance();
        IAgileClass agileClass = admin.getAgileClass(classIdInt);

        // With no target attributes mapped for the type the query is not executed and an empty
        // list is returned.
        if (targetIDs != null) {
        	// the result will output all the properties selectable.
            List tmpList = new ArrayList();

            Iterator attributeIds = targetIDs.iterator();
            int i = 0;
            while (attributeIds.hasNext()) {
                String targetID = (String)attributeIds.next();
                Object attKey;
                try {
                    // Numeric ids such as "1001" become Integer keys; any other id is passed to
                    // the class lookup as the string itself.
                    attKey = new Integer(targetID);
                } catch (NumberFormatException e) {
                    attKey = targetID;
                }
                IAttribute attTmp = agileClass.getAttribute(attKey);
                // Ids the class does not know are skipped, so there can be fewer result columns
                // than mapped ids.
                if (attTmp != null) {
                    // i always equals the current list size, so this appends in the order of
                    // targetIDs.
                    tmpList.add(i, attTmp);
                    i++;
                }
            }

            IAttribute[] attributes = null;

            if (tmpList != null) {
                attributes = new IAttribute[tmpList.size()];
                for (int j = 0; j < tmpList.size(); j++) {
                    attributes[j] = (IAttribute) tmpList.get(j);
                }
            }

            // Case sensitivity comes from the PlmQuery, and the parameter array is passed in the
            // same order as the %n placeholders were numbered.
            queryInterface.setCaseSensitive(query.isCaseSensitive());
            queryInterface.setResultAttributes(attributes);
            queryInterface.setCriteria(condition, conditionParams.toArray());

            ITable resultTable = queryInterface.execute();

            //*************************************************************************
            //Iterate over the result set and store in the plmObject
            //*************************************************************************
            Iterator resultRows = resultTable.iterator();

            while (resultRows.hasNext()) {
                IRow object = (IRow) resultRows.next();
                //Get a row
                Map map = object.getValues();
                // Each row's value map is handed to getPlmObject, which reads it with the same
                // Integer-or-string keys used to pick the result columns.
                PlmObject plmObject = getPlmObject(context, map, query.getType());
                //store in the list
                result.add(plmObject);
            }
        }
        return result;
    }

    /**
     * Creates an object of the query type and fills, for each source attribute of that type, the
     * value stored in the row under its mapped target id. Attributes with no mapping or a null row
     * value are left unset, and values are stored as their string form.
     */
    private PlmObject getPlmObject(PlmContext context, Map values, String type) throws PlmException {
        PlmObject result = null;
        try {
            if (result == null) {
                result = PlmFactory.createObject(type);
            }
            Collection sourceAttributes = context.getSourceAttributes(type);
            Object targetAttribute;
            if (sourceAttributes != null) {
                Iterator attributeKeys = sourceAttributes.iterator();
                while (attributeKeys.hasNext()) {
                    String key = (String)attributeKeys.next();
                    String strAttribute = context.getTargetAttribute(type, key);
                    try {
                        // A null mapping makes the Integer constructor throw
                        // NumberFormatException, so targetAttribute becomes null and is skipped
                        // below.
                        targetAttribute = new Integer(strAttribute);
                    } catch (NumberFormatException e) {
                        targetAttribute = strAttribute;
                    }
                    if (null != targetAttribute) {
                        if (values.get(targetAttribute) != null) {
                            result.setAttributeValue(key, "" + values.get(targetAttribute));
                        }
                    }
                }
            }
        } catch (PlmException e) {
            // Something went wrong when creating the object or its metadata
            String errMessage = (null == e.getCause())?
                    e.getMessage() : e.getCause().getMessage();
            // The message prefers the cause's message when the PlmException wraps another
            // exception.
            throw new PlmException("Could not create representation of Agile object. Error is: " +
                    errMessage, e);
        }

        return result;
    }

    /**
     * Fills plmObject with class id and name, the pending flag, the revision and, for items, the
     * first row of the title block, page two and page three tables. Attributes are written only
     * where the entity has a source attribute mapping.
     */
    private void addObjectProperties(PlmContext context, IAgileSession session, IAgileObject sdkObject,
            PlmObject plmObject, String entity) throws APIException, PlmException {

        IDataObject dataObj = (IDataObject)sdkObject;
        IAgileClass cls = dataObj.getAgileClass();

        String revision = "";
        boolean isPending = false;

        revision = ((IItem) sdkObject).getRevision();
        // The pending flag goes into an object option rather than a mapped attribute, so it is set
        // even without a mapping.
        isPending = SdkHelper.isPending(dataObj);

        // "class-id" and "class-name" are target names; they are only written when the entity maps
        // them to a source attribute.
        setObjectSourceAttribute(context, plmObject, "class-id", cls.getId().toString(), entity);
        setObjectSourceAttribute(context, plmObject, "class-name", cls.getName(), entity);

        // Is pending is implicitly internal processing info
        SdkHelper.setObjectOption(plmObject, "internal.is-pending", String.valueOf(isPending));

        // Revision
        setObjectSourceAttribute(context, plmObject,
                context.getSourceAttribute(entity, ItemConstants.ATT_TITLE_BLOCK_REV.toString()), revision, entity);

        // Properties corresponding to custom/user-defined attributes are held in the Title block tabs.
        if (SdkHelper.isItem(sdkObject)) {
            LOGGER.debug("getProperties : getValues : TitleBlock");
            // Only the first row of each table is read; a table with no rows would make next()
            // throw NoSuchElementException.
            IRow row = (IRow) dataObj.getTable(ItemConstants.TABLE_TITLEBLOCK).iterator().next();
            addProperties(context, row, plmObject, entity);

            LOGGER.debug("getProperties : getValues : PageTwo");
            row = (IRow) dataObj.getTable(ItemConstants.TABLE_PAGETWO).iterator().next();
            addProperties(context, row, plmObject, entity);

            LOGGER.debug("getProperties : getValues : PageThree");
            row = (IRow) dataObj.getTable(ItemConstants.TABLE_PAGETHREE).iterator().next();
            addProperties(context, row, plmObject, entity);
        }
    }

    /**
     * Translates a target attribute name to the entity's source attribute name and sets it; an
     * unmapped name sets nothing.
     */
    private void setObjectSourceAttribute(PlmContext context, PlmObject object, String targetAttribute, String value,
            String objectType) {
        String attribute = context.getSourceAttribute(objectType, targetAttribute);
        if (null != attribute) {
            setObjectAttribute(object, attribute, value);
        }
    }

    /**
     * A failing set is logged and swallowed, so one bad attribute does not stop the remaining ones
     * from being copied.
     */
    private void setObjectAttribute(PlmObject object, String attribute, String value) {
        try {
            object.setAttributeValue(attribute, value);
        } catch (PlmException ex) {
            LOGGER.error("Could not set attribute in PlmObject representation. "
                    + "Attribute name is '" + attribute + "'. Attribute value is "
                    + "'" + value + "'");
        }
    }

    /**
     * Copies each cell of the row whose id maps to a source attribute of the entity. Cells with a
     * null value are skipped, leaving the attribute untouched; a list cell whose selection is "A"
     * and "B" is stored as "A;B", and an empty selection is stored as "".
     */
    private void addProperties(PlmContext context, IRow row, PlmObject object, String entity) throws PlmException,
            APIException {
        Map values = row.getValues();
        ICell[] cells = row.getCells();
        for (int i = 0; i < cells.length; i++) {
            Object id = cells[i].getId();
            int fieldType = cells[i].getDataType();
            String strValue = "";
            Object value = values.get(id);
            if (null != value) {
                // list-typed cell: join the selected values with ';'
                if (fieldType == 5) {
                    // For list-typed cells the row value is cast to IAgileList and only its
                    // selected entries are read.
                    IAgileList[] list = ((IAgileList) value).getSelection();
                    for (int j = 0; j < list.length; j++) {
                        if (strValue.length() == 0) {
                            strValue = list[j].getValue().toString();
                        } else {
                            strValue = strValue + ";" + list[j].getValue().toString();
                        }
                    }
                } else {
                    strValue = value.toString();
                }

                String sourceAttribute = context.getSourceAttribute(entity, id.toString());
                if (null != sourceAttribute) {
                    setObjectAttribute(object, sourceAttribute, strValue);
                }
            }
        }
    }
}
