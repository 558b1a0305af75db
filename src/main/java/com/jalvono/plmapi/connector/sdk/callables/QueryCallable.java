/*
 * Runs each query in a request against a session and gathers the matching objects into one
 * response. call walks the request's queries and hands each to query. query builds a criteria
 * string with numbered placeholders through the recursive getCondition, resolves the class and
 * result attributes, and executes. Each row the user holds privilege for is converted by the item,
 * file folder or change service. A query that fails adds an error status and yields no objects,
 * while the remaining queries still run.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.api.APIException;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttribute;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IQuery;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmExpressionCriteria;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmQuery;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.connector.sdk.service.QueryService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;
import com.jalvono.share.lang.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class QueryCallable extends SdkCallable {

    /**
     * Shared helper for subclass lookup, target-class checks and result-object type tests.
     */
    private QueryService queryService;

    public QueryCallable() {
        super(QueryCallable.class);
        queryService = new QueryService(QueryCallable.class);
    }

    public PlmResponse call(PlmApiHandlerManager requestHandlerManager,
                            PlmContext plmContext,
                            String operation,
                            PlmRequest plmRequest) {
        // The same session and response serve every query in the request, so objects from all
        // queries end up together in one data block.
        IAgileSession session = this.getSession(plmContext);
        PlmInternalResponse response = PlmImplHelper.createResponse(plmRequest, false);
        PlmData data = response.getData();

        // When the request carries no query collection, the empty response is returned as is.
        Collection queries = plmRequest.getQueries();

        if (null != queries) {
            Iterator iter = queries.iterator();
            while (iter.hasNext()) {
                PlmQuery query = (PlmQuery) iter.next();
                List objects = null;
                // Context text attached to any error status, naming the query type so failures of
                // several queries can be told apart.
                String ctxtMsg = "PlmQuery of type='" +
                        query.getType() +
                        "'";
                try {
                    objects = this.query(plmContext, session, query);
                } catch (APIException ex) {
                    // For an APIException the root cause's message is preferred, through
                    // getErrorMessage.
                    String msg = "A problem was found while trying to execute the query. The error message is: " +
                            this.getErrorMessage(ex);
                    PlmSdkStatusHelper.addErrorStatus(
                            this.getLogger(),
                            response,
                            null,
                            msg,
                            ctxtMsg,
                            APIException.class.getSimpleName(),
                            "0",
                            ex);
                } catch (PlmException ex) {
                    String msg = "A problem was found while trying to execute the query. The error message is: " +
                            ex.getMessage();

                    PlmSdkStatusHelper.addErrorStatus(
                            this.getLogger(),
                            response,
                            null,
                            msg,
                            ctxtMsg,
                            PlmException.class.getSimpleName(),
                            "0",
                            ex);
                }

                // objects stays null when either catch ran, so a failed query adds nothing, and
                // the loop continues with the next query.
                if (objects != null) {
                    Iterator itr = objects.iterator();
                    while (itr.hasNext()) {
                        PlmObject obj = (PlmObject) itr.next();
                        data.addObject(obj);
                    }
                }
            }
        }

        return response;
    }

    /**
     * Returns an empty list when the context gives no target attributes for the type. No query is
     * executed then.
     */
    private List<PlmObject> query(PlmContext plmContext, IAgileSession api, PlmQuery plmQuery) throws APIException, PlmException {
        String sCond = "";
        List<Object> params = new ArrayList<Object>();
        IQuery adq = null;
        List<PlmObject> result = new ArrayList<PlmObject>();

        if (plmQuery != null) {
            // getCondition fills params in placeholder order, so params must be handed to
            // setCriteria together with this exact string.
            sCond = getCondition(plmContext, plmQuery.getType(), plmQuery.getExpression(), params);
        }


        // resolve the subclass id, 0 when no subclass is configured
        String sSubClassName = queryService.getSubclassName(plmContext, plmQuery.getType());
        Integer classId = null;

        if (StringHelper.isEmpty(sSubClassName)) {
            classId = new Integer(0);
        } else {
            classId = queryService.getSubClassId(api, sSubClassName);
        }
        // Creates the query object with the fixed type code -5 against the resolved class id.
        adq = (IQuery) api.createObject(-5, classId);

        // Get Collection of String for attribute ids
        Collection targetAttributes = plmContext.getTargetAttributes(plmQuery.getType());
        IAdmin admin = api.getAdminInstance();
        // Also used below: its name decides whether the rows are converted at all.
        IAgileClass agileClass = admin.getAgileClass(classId);

        if (targetAttributes != null) {
            List<IAttribute> tmpList = new ArrayList<IAttribute>();
            Iterator iterator = targetAttributes.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                String targetId = (String) iterator.next();
                // Target ids are parsed with the Integer(String) constructor, so each must be a
                // numeric string. Ids the class does not know return null and are dropped, which
                // keeps tmpList free of gaps.
                IAttribute attTmp = agileClass.getAttribute(new Integer(targetId));
                if (attTmp != null) {
                    tmpList.add(i, attTmp);
                    i++;
                }
            }
            IAttribute[] sResultAtts = null;
            if (tmpList != null) {
                // Copies the collected attributes into the array form setResultAttributes takes.
                // Its length equals the number of ids that resolved.
                sResultAtts = new IAttribute[tmpList.size()];
                for (int j = 0; j < tmpList.size(); j++) {
                    sResultAtts[j] = tmpList.get(j);
                }
            }

            adq.setCaseSensitive(plmQuery.isCaseSensitive());
            adq.setResultAttributes(sResultAtts);
            adq.setCriteria(sCond, params.toArray());

            ITable searchResults = adq.execute();
            int size = searchResults.size();
            // The page size is set to the table's full row count before the referent iterator is
            // taken.
            searchResults.setPageSize(size);
            ITwoWayIterator it = searchResults.getReferentIterator();
            while (it.hasNext()) {

                IDataObject oDataObj = (IDataObject) it.next();
                // Rows for which the current user fails the privilege check with code 12 are
                // skipped without any log entry.
                if (api.getCurrentUser().hasPrivilege(12, oDataObj)) {
                    // Check if class is Item Class, FileFolder Class or Change
                    // Class...
                    if (queryService.isKnownSubclassForEntity(plmContext, plmQuery.getType(), agileClass.getName())) {

                        if (queryService.isItem(oDataObj)) {
                            ItemService itemService = new ItemService(getClass());
                            result.add(itemService.getPlmObject(plmContext, oDataObj, null));
                        } else if (queryService.isFileFolder(oDataObj)) {
                            FilefolderService filefolderService = new FilefolderService(getClass());
                            result.add(filefolderService.getPlmObject(plmContext, oDataObj, null));
                        } else if (queryService.isChange(oDataObj)) {
                            ChangeService changeService = new ChangeService(getClass());
                            result.add(changeService.getPlmObject(plmContext, oDataObj, null));
                        } else {
                            getLogger().warn("Not able to handle query result of class: " + agileClass.getName() + ". Skipping");
                        }

                    }
                }
            }
        }

        return result;
    }


    /**
     * Builds the criteria recursively. A leaf adds its value to params and writes a placeholder
     * numbered by params.size() before the add, so placeholders count up across the whole tree.
     * For example, with params empty, a leaf with mapped id 1001, operator == and value P1 gives
     * "(  [1001] == %0)" and params [P1]. A second leaf joined by "and" would write %1.
     */
    private String getCondition(PlmContext plmContext, String entity, PlmExpressionCriteria plmExpressionCriteria, List<Object> params) {
        String sResultQuery = "( ";

        // A leaf returns at once, so any join on the same node is ignored.
        if (plmExpressionCriteria.getAttributeCriteria() != null) {
            String attributeId = getAttributeId(plmContext, entity, plmExpressionCriteria.getAttributeCriteria().getName());
            // the value is passed as a query parameter, so quotes in it can't break the criteria
            sResultQuery += " [" + attributeId + "] " + plmExpressionCriteria.getAttributeCriteria().getOperator() + " %" + params.size() + ")";
            params.add(plmExpressionCriteria.getAttributeCriteria().getValue());
            return sResultQuery;
        } else if (plmExpressionCriteria.getExpressionCriteria() != null) {
            sResultQuery += " " + getCondition(plmContext, entity, plmExpressionCriteria.getExpressionCriteria(), params) + " ";
        }

        // The join applies only when both the joined expression and its condition are set.
        // Otherwise the group is just closed.
        if (plmExpressionCriteria.getJoinExpressionCriteria() != null && plmExpressionCriteria.getJoinCondition() != null) {
            sResultQuery += " " + plmExpressionCriteria.getJoinCondition() + " " + getCondition(plmContext, entity, plmExpressionCriteria.getJoinExpressionCriteria(), params) + " )";
        } else {
            sResultQuery += " )";
        }

        return sResultQuery;
    }

    /**
     * Falls back to the raw attribute name when the context has no mapping for it on this entity,
     * so the name then goes into the brackets unchanged.
     */
    private String getAttributeId(PlmContext plmContext, String entityName, String attrName) {
        String strAttribute = plmContext.getTargetAttribute(entityName, attrName);
        if (StringHelper.isEmpty(strAttribute)) {
            strAttribute = attrName;
        }
        return strAttribute;
    }

    /**
     * Uses the root cause's message when a root cause exists, otherwise the exception's own
     * message.
     */
    private String getErrorMessage(APIException ex) {
        String result = null == ex.getRootCause()
                ? ex.getMessage()
                : ex.getRootCause().getMessage();
        return result;
    }
}
