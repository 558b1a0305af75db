/*
 * Builds SDK queries from connector objects and runs them, turning the results back into connector
 * objects. prepareCriteria and prepareCriteriaParams together give a criteria string of
 * '[attribute] == %n' terms and the array that fills its placeholders, so both must be called with
 * the same object and subclass. processCriteria rewrites the bracketed attribute names of a saved
 * query through the context's mappings, and getQueryFromData uses it to build an SDK query.
 * executeQuery and quickSearch both filter results by privilege and known subclass, then convert
 * them through ItemService, FilefolderService or ChangeService into the response. Both record SDK
 * and connector exceptions as error statuses on the response instead of throwing them.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.ICell;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IQuery;
import com.jalvono.api.IQuickSearch;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.trace.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class QueryService extends SdkService {
    public QueryService (Class pluginClass) {
        super (pluginClass);
    }

    /**
     * Builds '[attribute] == %n' terms joined by ' and ', numbering placeholders from 0 in the
     * order they are added: the 'file' option comes first, then each attribute of the object that
     * has a target mapping for the subclass. For example, a file option plus one mapped attribute
     * gives '[fileNameId] == %0 and [mapped] == %1'. Unmapped attributes are left out, and an
     * object with neither a file option nor mapped attributes gives an empty string.
     */
    public String prepareCriteria(PlmContext context, PlmObject object, String subClassName, Integer baseClassId) throws PlmException {
        String criteria = "";
        String attName = null;
        int paramIndex = 0;

        String file = getObjectOptionValue(object, "file");
        if (null != file) {
            Integer fileNameId = FileFolderConstants.ATT_FILES_FILE_NAME;
            // Documents and parts use the attachment file-name attribute instead of the
            // file-folder one.
            if (baseClassId == ItemConstants.CLASS_DOCUMENTS_CLASS || baseClassId == ItemConstants.CLASS_PARTS_CLASS) {
                fileNameId = ItemConstants.ATT_ATTACHMENTS_FILE_NAME;
            }
            // paramIndex is post-incremented, so the next term gets the following placeholder
            // number.
            String fileCriteria = new StringBuffer ().append ("[").append (fileNameId).append ("] == %").append (paramIndex++).toString ();
            criteria = new StringBuffer ().append (criteria).append (" and ").append (fileCriteria).toString ();
        }

        Map atts = object.getAttributes ();
        if (null != atts) {
            Iterator it = atts.keySet ().iterator ();
            while (it.hasNext ()) {
                attName = (String) it.next ();
                String targetAtt = getTargetAttribute (context, object.getEntity ().getName (), subClassName, attName);
                if (null != targetAtt) {
                    String attCriteria = new StringBuffer ().append ("[").append (targetAtt).append ("] == %").append (paramIndex++).toString ();
                    criteria = new StringBuffer ().append (criteria).append (" and ").append (attCriteria).toString ();
                }
            }
        }
        // Drop the leading " and "
        if (!"".equals (criteria)) {
            // Five is the length of ' and '. Every term was prefixed with it, so only the first
            // one needs trimming.
            criteria = criteria.substring (5);
        }
        return criteria;
    }

    /**
     * Collects the values referenced by the criteria built in prepareCriteria, in the same order.
     */
    public Object[] prepareCriteriaParams(PlmContext context, PlmObject object, String subClassName) throws PlmException {
        // The file value goes in first because prepareCriteria gives it placeholder %0. Attributes
        // then follow in key-set order under the same mapping test, so the i-th value here fills
        // %i.
        Collection params = new ArrayList ();
        String file = getObjectOptionValue(object, "file");
        if (null != file) {
            params.add (file);
        }

        Map atts = object.getAttributes ();
        if (null != atts) {
            Iterator it = atts.keySet ().iterator ();
            while (it.hasNext ()) {
                String attName = (String) it.next ();
                if (null != getTargetAttribute (context, object.getEntity ().getName (), subClassName, attName)) {
                    // String.valueOf turns a null attribute value into the text 'null' instead of
                    // skipping it. Skipping it here but not in prepareCriteria would shift every
                    // later placeholder.
                    params.add (String.valueOf (object.getAttributeValue (attName)));
                }
            }
        }
        return params.toArray ();
    }

    /**
     * Copies each cell of an SDK row into the PlmObject as a string, under the source attribute
     * name that the context maps the cell id to for this entity. Cells with a null value or with
     * no source mapping are skipped. A value the object rejects is only logged by
     * setObjectAttribute, so one bad cell does not stop the rest.
     */
    public void addProperties(PlmContext context, IRow row, PlmObject object, String entity, Logger logObj) throws PlmException, APIException {
        Object attName;
        String strAttValue;
        Map atts = row.getValues ();
        ICell[] cells = row.getCells ();
        for (int i = 0; i < cells.length; i++) {
            attName = cells[i].getId ();
            int fieldType = cells[i].getDataType ();
            strAttValue = "";
            Object attValue = atts.get (attName);
            if (null != attValue) {
                // List values are joined with ';'
                if (fieldType == 5) {
                    // The cast relies on the data-type check above. Selected entries 'A' and 'B'
                    // give 'A;B', and an empty selection leaves the empty string.
                    IAgileList[] selection = ((IAgileList) attValue).getSelection ();
                    for (int j = 0; j < selection.length; j++) {
                        IAgileList item = selection[j];
                        if (0 == strAttValue.length ()) {
                            strAttValue = item.getValue ().toString ();
                        } else {
                            strAttValue = new StringBuffer ().append (strAttValue).append (";").append (item.getValue ().toString ()).toString ();
                        }
                    }

                } else {
                    strAttValue = attValue.toString ();
                }
                String atName = context.getSourceAttribute (entity, attName.toString ());

                if (null != atName) {
                    setObjectAttribute (object, atName, strAttValue, logObj);
                }
            }
        }
    }

    /**
     * Catches PlmException and logs the attribute name and value instead, so callers carry on
     * after a rejected attribute.
     */
    public void setObjectAttribute(PlmObject object, String attName, String attValue, Logger logObj) {
        try {
            object.setAttributeValue (attName, attValue);
        } catch (PlmException ex) {
            logObj.error (new StringBuffer ().append ("Could not set attribute in PlmObject representation. Attribute name is '").append (attName).append (
                "'. Attribute value is '").append (attValue).append ("'").toString ());
        }
    }

    /**
     * Builds an unsaved SDK query from the first data object whose entity class name is
     * 'savedquery', reading its entity, name, criteria, parameters and case-sensitive attributes.
     * Returns null when the session or data is missing, no such object exists, a criteria
     * reference has no mapping, or the subclass has no id.
     */
    public IQuery getQueryFromData(PlmContext context, PlmData data, String subclassName, Logger logObj) throws PlmException, APIException {
        IQuery retVal = null;

        IAgileSession session = getSession (context);
        if (null != session && null != data) {
            if (null != data.getObjects () && data.getObjects ().size () != 0) {
                Iterator objIter = null;
                PlmObject queryObj = null;
                objIter = data.getObjects ().iterator ();
                while (objIter.hasNext ()) {
                    PlmObject obj = (PlmObject) objIter.next ();
                    String className = obj.getEntity ().getClassName ();
                    if ("savedquery".equals (className)) {
                        queryObj = obj;
                        break;
                    }
                }
                if (null == queryObj) {
                    return null;
                }
                String entity = getObjectAttributeValue (queryObj, "entity");
                String name = getObjectAttributeValue (queryObj, "name");
                String criteria = getObjectAttributeValue (queryObj, "criteria");
                Object[] params = PlmImplHelper.convertToArray (getObjectAttributeValue (queryObj, "parameters"));
                String sCaseSensitive = getObjectAttributeValue (queryObj, "case-sensitive");
                boolean caseSensitive = false;
                // Only the exact text 'true' turns case sensitivity on; any other value, including
                // null, leaves it off.
                if (String.valueOf (true).equals (sCaseSensitive)) {
                    caseSensitive = true;
                }

                // When no subclass is given, one is derived from the saved query's entity
                // attribute.
                if (null == subclassName) {
                    subclassName = getSubclassName (context, entity);
                }
                // The criteria are rewritten before the subclass id is looked up, so an unmapped
                // reference ends the method before any SDK object is created.
                String targetCriteria = processCriteria (context, entity, subclassName, criteria, false);

                if (null == targetCriteria) {
                    return null;
                }
                Integer targetEntityId = getSubClassId (session, subclassName);
                if (null == targetEntityId) {
                    return null;
                }
                // The parameter array is passed on as converted from the 'parameters' attribute;
                // only the criteria are rewritten.
                retVal = (IQuery) session.createObject (-5, targetEntityId);
                retVal.setParams (params);
                retVal.setCriteria (targetCriteria);
                retVal.setCaseSensitive (caseSensitive);
                if (null != name) {
                    retVal.setName (name);
                }
            }
        }
        return retVal;
    }

    /**
     * Replaces every bracketed attribute reference in the criteria with its mapped name.
     * Returns null if any reference has no mapping.
     */
    public String processCriteria(PlmContext context, String entity, String subclass, String source, boolean reverse) {
        String targetCriteria = "";
        int pointFrom = -1;

        for (int i = 0; i < source.length (); i++) {
            // A second '[' before a ']' restarts the reference at the later position, so the text
            // between the two is dropped.
            if ("[".equals (source.substring (i, i + 1))) {
                pointFrom = i;
            } else if ("]".equals (source.substring (i, i + 1)) && pointFrom >= 0) {
                String attName = source.substring (pointFrom + 1, i);
                String targetAtt = findMapping (context, entity, subclass, attName, reverse);
                if (null == targetAtt) {
                    return null;
                }
                targetCriteria = new StringBuffer ().append (targetCriteria).append ("[").append (targetAtt).append ("]").toString ();
                // Resetting to -1 switches back to copying characters.
                pointFrom = -1;
            } else if (pointFrom < 0) {
                // Reached only outside a reference, which includes a ']' with no open '['.
                // Characters after a '[' that is never closed are not copied.
                targetCriteria = new StringBuffer ().append (targetCriteria).append (source.substring (i, i + 1)).toString ();
            }
        }
        return targetCriteria;
    }

    /**
     * Runs the request's saved query once for each subclass of the request's entity, building a
     * separate SDK query for each, and adds every permitted result to one response. A subclass
     * whose query cannot be built is logged and skipped. An SDK or connector exception stops the
     * loop and is recorded as an error status, and results already added stay in the response.
     */
    public PlmResponse executeQuery(PlmContext context, PlmRequest request, Logger logObj) {
        PlmInternalResponse response = null;
        response = PlmImplHelper.createResponse (request, false);

        IAgileSession session = getSession (context);

        try {
            String entity = extractEntityNameFromRequest (request);
            Collection subClassColl = getSubClassesForEntity (context, entity);
            if (null != subClassColl) {
                Iterator it = subClassColl.iterator ();
                while (it.hasNext ()) {
                    String subClassName = (String) it.next ();

                    IQuery query = getQueryFromData (context, request.getData (), subClassName, logObj);
                    if (null == query) {
                        String msg = new StringBuffer ().append ("Could not create a query from the data in the request for subclass: ").append (
                            subClassName).append (".").toString ();
                        logObj.warn (msg);
                        continue;
                    }

                    ITable resultTable = query.execute ();
                    // The page size is set to the full result count before the referents are
                    // iterated.
                    resultTable.setPageSize (resultTable.size ());
                    for (ITwoWayIterator it2 = resultTable.getReferentIterator (); it2.hasNext ();) {
                        IDataObject obj = (IDataObject) it2.next ();
                        IAgileClass objClass = obj.getAgileClass ();
                        // A result is kept only if the current user holds the checked privilege on
                        // it and its class is a known subclass of the requested entity.
                        if (session.getCurrentUser ().hasPrivilege (12, obj) && isKnownSubclassForEntity (context, entity, objClass.getName ())) {
                            if (isItem (obj)) {
                                ItemService itemService = new ItemService (getClass ());
                                response.getData ().addObject (itemService.getPlmObject (context, obj, null));
                            } else if (isFileFolder (obj)) {
                                FilefolderService filefolderService = new FilefolderService (getClass ());
                                response.getData ().addObject (filefolderService.getPlmObject (context, obj, null));
                            } else if (isChange (obj)) {
                                ChangeService changeService = new ChangeService (getClass ());
                                response.getData ().addObject (changeService.getPlmObject (context, obj, null));
                            } else {
                                logObj.warn (new StringBuffer ().append ("Not able to handle query result of class: ").append (objClass.getName ()).append (
                                          ". Skipping").toString ());
                            }
                        }
                    }
                    // The SDK query for this subclass is deleted once its results have been
                    // converted.
                    query.delete ();
                }
            }
        } catch (APIException ex) {
            PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "PLM_API_QUERY", ex.getClass ().getName (), null, ex);
        } catch (PlmException ex) {
            PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "PLM_API_QUERY", ex.getClass ().getName (), null, ex);
        }
        return response;
    }

    /**
     * Runs a quick search for the 'search-text' header value over the given query types and
     * converts permitted results the same way as executeQuery. Here a result passes if its class
     * is a known subclass of any entity named in the 'search-type' header values. A missing or
     * empty search text gives an error status without searching. Any exception during the search,
     * not only SDK and connector ones, is caught and recorded on the response.
     */
    public PlmResponse quickSearch(PlmContext context, PlmRequest request, int[] quickSearchtypes) {
        PlmInternalResponse response = PlmImplHelper.createResponse (request, false);
        IAgileSession session = getSession (context);
        PlmData data = response.getData ();

        String searchText = request.getHeader ().getParameterValue ("search-text");
        if (null == searchText || "".equals (searchText)) {
            String msg = "Text to search for is null or empty.";
            PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "PLM_API_QUICKSEARCH", PlmException.class.getName (), null, new PlmException (
                      msg));
        } else {
            String[] entities = request.getHeader ().getParameterValues ("search-type");
            try {
                IQuickSearch search = (IQuickSearch) session.createObject (-6, searchText);
                search.setQueryTypes (quickSearchtypes);
                ITable resultTable = search.execute ();
                resultTable.setPageSize (resultTable.size ());
                for (ITwoWayIterator it2 = resultTable.getReferentIterator (); it2.hasNext ();) {
                    IDataObject obj = (IDataObject) it2.next ();
                    IAgileClass objClass = obj.getAgileClass ();
                    if (session.getCurrentUser ().hasPrivilege (12, obj) && isKnownSubclass (context, entities, objClass.getName ())) {
                        if (isItem (obj)) {
                            ItemService itemService = new ItemService (getClass ());
                            data.addObject (itemService.getPlmObject (context, obj, null));
                        } else if (isFileFolder (obj)) {
                            FilefolderService filefolderService = new FilefolderService (getClass ());
                            data.addObject (filefolderService.getPlmObject (context, obj, null));
                        } else if (isChange (obj)) {
                            ChangeService changeService = new ChangeService (getClass ());
                            data.addObject (changeService.getPlmObject (context, obj, null));
                        } else {
                            getLogger ().warn (new StringBuffer ().append ("Not able to handle query result of class: ").append (objClass.getName ()).append (
                                        ". Skipping").toString ());
                        }
                    }
                }
            } catch (APIException ex) {
                PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "PLM_API_QUICKSEARCH", ex.getClass ().getName (), null, ex);
            } catch (PlmException ex) {
                PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "PLM_API_QUICKSEARCH", ex.getClass ().getName (), null, ex);
            } catch (Throwable ex) {
                PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "PLM_API_QUICKSEARCH", ex.getClass ().getName (), null, ex);
            }
        }
        return response;
    }

    /**
     * Returns true as soon as one entity accepts the class name; an empty array gives false.
     */
    public boolean isKnownSubclass(PlmContext context, String[] entities, String className) {
        for (int i = 0; i < entities.length; i++) {
            if (isKnownSubclassForEntity (context, entities[i], className)) {
                return true;
            }
        }
        return false;
    }
}
