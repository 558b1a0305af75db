/*
 * Saves a query described in a request into one of the current user's folders. saveQuery reads the
 * 'parent-folder' header and builds the query with getQueryFromData. It then looks for that folder
 * under the recently visited folders and, failing that, under the home folder, and saves the query
 * there under its own name. Every failure, from a missing header to an unknown folder or an SDK
 * exception, is reported as a 'USERDATA' error status on the returned response instead of being
 * thrown.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IFolder;
import com.jalvono.api.IQuery;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Iterator;

public class UserdataSaveQueryService extends UserdataService {
    public UserdataSaveQueryService (Class pluginClass) {
        super (pluginClass);
    }

    public PlmResponse saveQuery(PlmContext context, PlmRequest request) {
        PlmInternalResponse response = null;
        response = PlmImplHelper.createResponse (request, false);

        String folderId = request.getHeader ().getParameterValue ("parent-folder");
        if (null == folderId) {
            String msg = "Missing parent folder when attempting to execute 'userdata.savequery'";
            PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "USERDATA", PlmException.class.getName (), null, new PlmException (msg));
            return response;
        }
        IAgileSession session = getSession (context);

        try {
            IQuery query = getQueryFromData (context, request.getData (), null);
            // A query without a name is rejected because saveAs is always called with the query's
            // own name.
            if (null == query || null == query.getName ()) {
                String msg = "Could not create a query object from the data in the request.";
                PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "USERDATA", PlmException.class.getName (), null, new PlmException (msg));
                return response;
            }

            // Look for the parent folder under the recently visited folders first, then under home
            IFolder parentFolder = findFolderById (session.getCurrentUser ().getFolder (FolderConstants.TYPE_RECENT_VISIT), folderId);
            // Returning right after the save keeps the home-folder search from running once the
            // folder has been found.
            if (null != parentFolder) {
                query.saveAs (query.getName (), parentFolder);
                return response;
            }
            parentFolder = findFolderById (session.getCurrentUser ().getFolder (FolderConstants.TYPE_HOME), folderId);
            if (null != parentFolder) {
                query.saveAs (query.getName (), parentFolder);
                return response;
            }
            // Reached only when neither folder tree contains the requested id.
            String msg = "Could not find the parent folder to save the query.";
            PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "USERDATA", PlmException.class.getName (), null, new PlmException (msg));
        } catch (APIException ex) {
            PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "USERDATA", ex.getClass ().getName (), null, ex);
        } catch (PlmException ex) {
            PlmSdkStatusHelper.addErrorStatus (getLogger (), response, null, null, "USERDATA", ex.getClass ().getName (), null, ex);
        }
        return response;
    }

    /**
     * Follows the same steps as QueryService.getQueryFromData and returns null in the same cases,
     * but hands the criteria rewrite to a new QueryService. saveQuery passes a null subclass, so
     * the subclass is always derived from the entity attribute.
     */
    public IQuery getQueryFromData(PlmContext context, PlmData data, String subclassName) throws PlmException, APIException {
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
                // Only the exact text 'true' enables case sensitivity; null or any other value
                // leaves it off.
                if (String.valueOf (true).equals (sCaseSensitive)) {
                    caseSensitive = true;
                }

                if (null == subclassName) {
                    subclassName = getSubclassName (context, entity);
                }

                QueryService queryService = new QueryService (getClass ());
                String targetCriteria = queryService.processCriteria (context, entity, subclassName, criteria, false);

                if (null == targetCriteria) {
                    return null;
                }
                Integer targetEntityId = getSubClassId (session, subclassName);
                if (null == targetEntityId) {
                    return null;
                }
                // The query is only created here; saving it into a folder is left to saveQuery.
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
}
