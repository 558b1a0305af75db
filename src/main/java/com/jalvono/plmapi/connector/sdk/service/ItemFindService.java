/*
 * Searches the PLM system for objects matching the first object of a request and returns every
 * readable match. For each subclass configured for the entity, findObject resolves the subclass id
 * and builds a case-insensitive query whose criteria QueryService derives from that object. It
 * then runs the query and filters the hits by privilege and by whether their class is a known
 * subclass of the object's entity. Matches from all subclasses accumulate in one response, and any
 * APIException or PlmException ends the search and is recorded as an error status.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttribute;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IQuery;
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

import java.util.Collection;
import java.util.Iterator;

public class ItemFindService extends ItemService {

	public ItemFindService(Class clazz) {
		super(clazz);
	}

	public PlmResponse findObject(PlmContext context, PlmRequest request, String entity, Integer baseClassId) {
		PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, false);
		
		IAgileSession session = getSession(context);
	
		
		PlmData responseData = response.getData();
		
		
		PlmObject object = null;

		try
		{
			
			// A missing data block, a null collection or an empty one all return the response with
			// no objects and no error status.
			if ((request.getData() == null) || (request.getData().getObjects()== null) || (request.getData().getObjects().size() <= 0))
			{
				
			} else 
			{
				Collection list = request.getData().getObjects();
				Iterator iter = list.iterator();
				// Only the first request object is used as the search template; any further
				// objects are ignored.
				if (iter.hasNext())
				{
					object = (PlmObject) iter.next();
					Collection subclasses = getSubClassesForEntity(context, entity);
					if(null != subclasses)
					{
						for (Iterator subClassIter = subclasses.iterator(); subClassIter.hasNext();) 
						{
							String subClassName = (String) subClassIter.next();
							Integer subclassId = getSubClassId(session, subClassName);
							
							// Subclass names that do not resolve to an id are skipped without
							// running a query.
							if(null != subclassId)
							{
								// -5: query object type
								IQuery query = (IQuery) session.createObject(-5,subclassId);
					            query.setCaseSensitive(false);
					            
					            
					            QueryService queryService = new QueryService(getClass());
					            query.setCriteria(queryService.prepareCriteria(context,object, subClassName, baseClassId),
					                    queryService.prepareCriteriaParams(context, object, subClassName));
					            
					            //Get the base class from the admin instance
					            IAgileClass modelClass = session.getAdminInstance().getAgileClass(baseClassId);
					
					            
					            // Results carry just the number and revision attributes, taken
					            // from the base class definition rather than the subclass.
					            IAttribute[] attr = { modelClass.getAttribute(
					                    ItemConstants.ATT_TITLE_BLOCK_NUMBER), modelClass.getAttribute(ItemConstants.ATT_TITLE_BLOCK_REV) };
					            query.setResultAttributes(attr);
					            
					            
					            ITable results = query.execute();
							    
							    // Setting the page size to the row count makes the whole result
							    // one page, e.g. 250 hits gives a page size of 250.
							    results.setPageSize(results.size());
							    ITwoWayIterator it = results.getReferentIterator();
							               
							        while(it.hasNext())
							        {
							        	IDataObject dataObject = (IDataObject) it.next();
							        	IAgileClass agileClass = dataObject.getAgileClass();
							        	
							        	// 12: read privilege
							        	if(session.getCurrentUser().hasPrivilege(12, dataObject) && isKnownSubclassForEntity(context, object.getEntity().getName(), agileClass.getName())) {
							        		// Reached only when the user holds the privilege and
							        		// the hit's class is a known subclass, checked against
							        		// the request object's entity name rather than the
							        		// entity argument.
							        		responseData.addObject(getPlmObject(context, dataObject, null));
							        	}
							        	
							        }
							        
							        
							        // Each subclass gets its own query, deleted once its results
							        // have been read.
							        query.delete();
							          
								
							}
						}
					}

				}
			}			
			
			
		}
		catch (APIException e)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
					object, null, null, e.getClass().getName(), null, e);

		} 
		catch (PlmException e)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
					object, null, null, e.getClass().getName(), null, e);


		}
		
		
		return response;
	}

}
