package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IItem;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.sdk.SdkHelper;

import java.util.Collection;
import java.util.Iterator;

/**
 * Extension for "getitemwhereused" command 
 * 
 */
public class ItemGetWhereUsedService extends ItemGetRevisionToCadService {

	/**
	 * Init this service properties
	 * 
	 * @param stub The stub calling this extension
	 */
	public ItemGetWhereUsedService(Class stub) {
		super(stub);
	}
	
	/**
	 * Implements "where used" command for Items:
	 * PlmResponse item-where-used(String loadOption, PlmData items)
	 * 
	 * @param context - Service context (attached user information, etc.)
	 * @param request - Request to process
	 * 
	 * @return Response has PLM_Items list object
	 */
	public PlmResponse getWhereUsed(PlmContext context, PlmRequest request) {
            
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
        IAgileSession session = getSession(context);

		// The default load option is 0
		int loadOption = 0;
		// read the load option from the request header
		String strLoadOption = request.getHeader().getParameterValue("load-option");
		try
		{
		    // new Integer(null) throws NumberFormatException, so an absent parameter also defaults
		    // to 0.
		    loadOption = new Integer(strLoadOption).intValue();
		}
		catch (NumberFormatException e)
		{
		    getLogger().warn("Missing or incorrect value for parameter 'load-option', default of 0 used.");
		    loadOption = 0;
		}

		PlmData data = request.getData();
        
		PlmObject object = null;

		try {
            Collection objects = data.getObjects();
            // An empty or null object list is reported as an error, which differs from item-get
            // where it yields an empty result.
            if (null == objects || objects.size() == 0)
            {
                String msg = "No objects were found in the request from which to obtain the WhereUsed";
                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "PLMAPI", 
                        PlmException.class.getName(), null, new PlmException(msg));
                return response;
            }

			for (Iterator iter = objects.iterator(); iter.hasNext();) 
			{
                // get the PLM_Object
				object = (PlmObject) iter.next();

				// clear the relations already present on the object
				object.getRelations().clear();

				// Relations are added to the request object itself; clearing them just before
				// means repeated calls do not stack old where-used entries.
				getWhereUsed(context, session, object, loadOption);
			}

		} catch (APIException ex) {
			// The first failing object ends the loop. Objects processed before it keep their new
			// relations.
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI", ex.getClass().getName(), null, ex);
			return response;
		} catch (PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI", ex.getClass().getName(), null, ex);
			return response;
		}

		return response;
	}

	/**
	 * get ItemWhereUsed.
	 * 
     * @param context
	 * @param agileSession
	 * @param reqObject
	 * @param loadOption
	 *            where to get cad-revision from
     * 
	 * Get the WhereUsed Table of an Item. For each IRow in the table,
	 * get the parent Item associated with the IRow. Add this parent
	 * to the Plm request via a relation
	 */
    public void getWhereUsed(PlmContext context, IAgileSession agileSession, PlmObject reqObject, int loadOption) throws APIException, PlmException
    {
        getLogger().debug("getObjectsWhereUsed: load WhereUsed table");

        // translate into Java CAPI object from the PLM Object
        IAgileObject agObject = getObjectFromPlmObject(context, reqObject);
        // An object that cannot be resolved is skipped silently, with no error status and no
        // relations added.
        if (null == agObject)
        {
            return;
        }
      
        // Get the Item's WhereUsed Table
        ITable whereUsedTable = ((IItem) agObject).getTable(ItemConstants.TABLE_WHEREUSED);
        getLogger().debug("getWhereUsed: WhereUsed");

        // Without a WhereUsed Table nothing needs to be added as a relation to the PlmRequest
        if (whereUsedTable != null) 
        {
            // for each row of the WhereUsed Table,
            // the referent of each row is the parent of this Item
            Iterator iter = whereUsedTable.iterator();
            while (iter.hasNext()) 
            {
                // Get the current row
                getLogger().debug("getWhereUsed: get WhereUsed entry data");
                IRow whereUsedRow = (IRow) iter.next();
                // The referent is the parent of this Item
                IDataObject parent = whereUsedRow.getReferent();
                // We only want Items to be added to our Plm Request
                if (!isItem(parent))
                {
                	// Referents that are not items, such as changes, produce no relation.
                	continue;
                }
                // The entity is chosen from the parent's subclass name, so parents of different
                // subclasses can map to different entities.
                PlmObject object = PlmFactory.createObject(getEntityForSubclass(context, parent.getAgileClass().getName()));
                // get the CAD revision of the Item
                if (loadOption >= 0)
                	getRevisionToCad(parent, object, loadOption);
               
                // Get all the other properties of this Item
                SdkHelper.addObjectProperties(context, agileSession, parent, object);
                // The relation's revision is set from the parent after getRevisionToCad may have
                // called setRevision on it, so it reflects the CAD revision chosen for the load
                // option. A negative load option skips that call, and the parent's current
                // revision is used.
                PlmRelation whereUsedRelation = reqObject.createRelation("item-where-used-relation", object);

                // Copy the properties of the WhereUsed row onto the relation
                addPropertiesFromSdkRowToPlmChild(context, whereUsedRow, whereUsedRelation, whereUsedRelation.getEntity().getName(), null);
               
                // Set the parent's revision on the relation
                setObjectAttribute(whereUsedRelation,"revision",((IItem)parent).getRevision());
            }
        }
    }
}
