package com.jalvono.plmapi.connector.sdk.handler;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.ext.PlmApiExtensionHelper;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Iterator;

/**
 * Superclass for behaviors that deal with getting the relations 
 * from the request. This enables you to extend the logic to
 * something relationship based.
 *
 */
public abstract class SdkRelationHandler extends SdkHandler
{

	/**
	 * Constructor
	 */
	public SdkRelationHandler(Class clazz)
	{
		super(clazz);
	}	
	
	/**
	 * @see SdkHandler#call(PlmContext, String, PlmRequest)
	 */
	public PlmResponse call(PlmContext ctx, String behaviorName,
			PlmRequest request)
	{
		// Picks the request object and one of its relations, then hands them to the abstract call.
		// Any failure becomes an error status, not a thrown exception. This includes no object, no
		// relation, or a failed cast.
		PlmData data = request.getData();
		PlmObject requestObject;
		PlmRelation relation;
		
		try
		{
			// get the object from the first position
			requestObject = (PlmObject)data.getObjects().iterator().next();
			// get the relation from the object, again, first position
			relation = (PlmRelation)requestObject.getRelations().iterator().next();
			// unless another relation of the object is the one this handler is named for
			for (Iterator it = requestObject.getRelations().iterator(); it.hasNext();)
			{
				PlmRelation each = (PlmRelation)it.next();
				// A relation replaces the default first relation when the handler name resolved
				// from its entity and this behavior equals this class's simple name. Only the
				// first such match is taken.
				if (PlmApiExtensionHelper.getHandlerName(each.getEntity().getName(), behaviorName).equals(getClass().getSimpleName()))
				{
					relation = each;
					break;
				}
			}
			// The relation-level call gets only the header and the chosen relation, not the rest
			// of the request data.
			return call(ctx, behaviorName, request.getHeader(), relation);
		}
		catch (Exception ex)
		{
			PlmResponse response = PlmImplHelper.createResponse(request);
			// exception getting either the object or the relation!
			String msg = new StringBuffer()
			.append("Error while trying to get the relation from the ")
			.append("request to execute '")
			.append(behaviorName)
			.toString();

			PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
					null, msg,
					null,
					null, null, ex);
			return response;
		}		
	}
	
	/**
	 * Abstract method which the subclasses are required to implement
	 * in order to perform its logic with the relation.
	 * 
	 * @param ctx
	 * @param behaviorName
	 * @param header
	 * @param relation
	 * @return a PlmResponse object used to generate the response
	 */
	public abstract PlmResponse call(PlmContext ctx, String behaviorName,
			PlmHeader header, PlmRelation relation);

	/**
	 * Checks that the relation's entity class name matches the expected type.
	 * 
	 * @param relationType
	 * @param relation
	 * @param behaviorName
	 * @throws PlmException if the relation is of another type
	 */
	protected void validateRelationType(String relationType, PlmRelation relation,
			String behaviorName) throws PlmException
	{
		// The check compares the entity's class name, but the message shows the entity name, so
		// the two values may differ.
		if (!relation.getEntity().getClassName().equals(relationType))
		{
			String msg = new StringBuffer()
			.append("Incorrect relation type for the operation: '")
			.append(behaviorName)
			.append("'. Relation is: '")
			.append(relation.getEntity().getName())
			.append("'")
			.toString();
			
			getLogger().error(msg);
			throw new PlmException(msg);
		}		
	}

	/**
	 * Creates the success response containing the PlmObjects passed in.
	 * 
	 * @param plmObjectProcessed
	 * @return a PlmResponse object. 
	 */
	protected PlmResponse createSuccessResponse(PlmObject plmObjectProcessed)
	{
		// The response is built from a new request that holds only the processed object, not from
		// the incoming request.
		PlmRequest request = PlmFactory.createRequest();
		PlmData data = request.getData();
		data.addObject(plmObjectProcessed);
		return PlmImplHelper.createResponse(request, true);
	}	
}
