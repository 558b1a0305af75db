package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IItem;
import com.jalvono.api.IRevisioned;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Item Getrevisiontocad command
 *
 */

public class ItemGetRevisionToCadService extends ItemService {
	
	/**
	 * Init Service's properties
	 * 
	 * @param stub The stub calling this extension
	 */
	public ItemGetRevisionToCadService(Class stub) {
		// The stub class is handed to ItemService unchanged; this subclass adds no state of its
		// own.
		super(stub);
	}

    /**
	 * Manages ItemRevisionToCad command.
	 * @param context Holds the context information
	 * @param request the PLM Request object
	 * @return PlmResponse
	 */
	public PlmResponse getRevisionToCad(PlmContext context, PlmRequest request)
	{
	    // This code is almost identical to that for ItemGet
        PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
        PlmObject object = null;

        try 
        {
            // ensure that the request has necessary PlmObjects
            if (request.getData() != null && request.getData().getObjects() != null)
            {
                // The default load option is 0
                int loadOption = 0;
                // read the load option from the request header
                String strLoadOption = request.getHeader().getParameterValue("load-option");
                // A missing parameter also lands in the catch, since new Integer(null) throws
                // NumberFormatException. So absent, blank or non-numeric values all fall back to
                // 0, and the log line does not tell them apart.
                try
                {
                	loadOption = new Integer(strLoadOption).intValue();
                }
                catch (NumberFormatException e)
                {
                    getLogger().warn("Incorrect value specified for parameter 'load-option', default of 0 used.");
                	loadOption = 0;
                }
                

                // for all the objects in the request
                for (Iterator iter = request.getData().getObjects().iterator(); iter.hasNext();) {
                    // The variable lives outside the loop so that the error handlers below can
                    // report the object whose processing failed.
                    object = (PlmObject) iter.next();
                    
                    // translate into Java CAPI object from the PLM Object
                    IAgileObject agObject = getObjectFromPlmObject(context, object);

                	// request to get the CAD revision
                	getRevisionToCad((IDataObject) agObject, object, loadOption);
                }
            }
            
        } 
        catch (APIException e) 
        {
        	// Processing stops at the first failing object. Objects handled before it keep the
        	// revision already written to them, and the error status names the failing one.
        	PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
            return response;
        } 
        catch (PlmException e) 
        {
        	PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
            return response;
        }
        return response;
	}

	/**
	 * get ItemRevisionToCad.
	 * @param dataObject dataobject whose cad revision is being requested
	 * @param object PLM Object associated with this data object
	 * @param loadOption where to get cad-revision from
	 */
	public void getRevisionToCad(IDataObject dataObject, PlmObject object, int loadOption) throws APIException
	{
        // Objects that are not IRevisioned are left untouched, and no revision attribute is set on
        // them.
        if (dataObject instanceof IRevisioned)
        {
        	// Every IRevisioned object reaching this method must be an IItem. A ClassCastException
        	// is neither an APIException nor a PlmException, so the callers' handlers would not
        	// catch it.
        	IItem item = (IItem) dataObject;
        	
            // Only 0 and 2 read the PendingChanges table. Any other value, including 1 and
            // negative values, takes the revision-map branch below.
            if (loadOption == 0 || loadOption == 2)
            {
                // loadOption 0 and 2
            	// If the PendingChanges Table is empty, the CAD revision of the Item
            	// is the Revision field of the Item
                ITable pendingChanges = item.getTable(ItemConstants.TABLE_PENDINGCHANGES);
                if (pendingChanges.isEmpty()) {
                    setObjectAttribute(object, "revision", item.getRevision());
                    return;
                }
                
                // If there are some rows in PendingChanges Table, then we use the first row
            	Iterator iter = pendingChanges.iterator();
                if (iter.hasNext()) {
                    IRow row = (IRow) iter.next();
                    // The change number of the first pending row is written into the item itself.
                    // The reported value is then read back from the item, so it is whatever
                    // getRevision returns after that call.
                    item.setRevision(row.getValue(ItemConstants.ATT_PENDING_CHANGES_NUMBER).toString());
                }
                setObjectAttribute(object, "revision", item.getRevision());
                return;
            }
            // for any other loadOption
            // Get the revisions of the Item from the Item
            // and use the first revision that has no ")" after its first character
            else
            {            	
            	// This branch also ends by calling setRevision on the item, so the item's own
            	// revision is changed, not just the reported attribute.
            	Map revMap = item.getRevisions(); 
            	if (revMap.isEmpty())
            	{
            		setObjectAttribute(object, "revision", item.getRevision());
            		return;
            	}
            	            	
            	Set revs = revMap.entrySet();            	
            	Iterator iter = revs.iterator();
            	
            	while (iter.hasNext())
            	{
            		Map.Entry entry = (Map.Entry) iter.next();            		
            		String revision = (String) entry.getValue();
            		// Accepts a revision with no ")" at all or with ")" only at position 0. For
            		// example, "B" gives -1 and is taken, while "(C)" gives 2 and is skipped.
            		if (revision.indexOf(")") <= 0) 
            		{
            			// the introductory revision is set as no revision
            			if (revision.equals("Introductory"))
            				revision = null;
            			// If no entry passes the test, the loop ends without setting any revision
            			// on the PLM object.
            			item.setRevision(revision);
            			setObjectAttribute(object, "revision", item.getRevision());
            			return;
            		}
            	}
            }
        	
        
        }
	}

}
