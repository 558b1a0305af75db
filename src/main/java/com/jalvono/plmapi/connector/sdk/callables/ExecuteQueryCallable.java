package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplConstants;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.QueryService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;
import com.jalvono.share.lang.StringHelper;

/**
 * This class executes a search for the requested template (entity) type and
 * saved search (query). It returns response objects containing complete entity
 * information for each query result. If the template information is not found
 * in the PLM Request header, then the callable takes the template name from the
 * operation name.
 *
 */
public class ExecuteQueryCallable extends SdkCallable {

	/**
	 * Public constructor
	 */
	public ExecuteQueryCallable() {
		// Passes this class to the superclass, which presumably uses it for the logger returned by
		// getLogger().
		super(ExecuteQueryCallable.class);
	}

	/**
	 * Retrieve complete metadata information for objects in a (saved) search
	 * result.
	 *
	 * @param plmApiHandlerManager The plm api handler manager
	 * @param plmContext The plm context
	 * @param operationName The name of the operation as presented in the operation properties metadata, in this case "ExecuteQuery"
	 * @param plmRequest The plm request
	 * @return PlmResponse Returns a plm response
	 */
	@Override
	public PlmResponse call(PlmApiHandlerManager plmApiHandlerManager,
			PlmContext plmContext,
			String operationName, PlmRequest plmRequest) {

		PlmResponse response = PlmImplHelper.createResponse(plmRequest);

		String searchEntityType = plmRequest.getHeader()
				.getParameterValue("search-type");

		// If there is no explicit value in the PlmRequest header for the search
		// entity type, then figure out the entity type from the operation name
		if (StringHelper.isEmpty(searchEntityType)) {

			// This overwrites the operationName argument. The fallback always uses the header's
			// operation name, not the value the caller passed in.
			operationName = plmRequest.getHeader().getOperationName();
			// The fallback needs a dot. The entity type is the text before the first dot, so
			// "part.query" gives "part". A null name or one without a dot ends the call with a
			// fatal status and runs no query.
			if ((operationName == null) || (operationName.indexOf('.') < 0)) {
				// Could not get an entity type from the operation name
				try {
					// The message embeds the reflected declaration of the constant, not its value.
					// If the constant is missing, the catch branch adds a fatal status of its own
					// instead.
					String msg = new StringBuffer()
							.append("Parameter ")
							.append(PlmImplConstants.class.getDeclaredField(
									"SEARCH_ENTITY_TYPE").toString())
							.append(" was not set in the PlmRequest header nor found"
									+ " in the operation name. ExecuteQuery cannot continue.")
							.toString();
					PlmStatusHelper.addFatalStatus(this.getLogger(), response, null,
							msg, null, PlmException.class.getName(), null, null);
				} catch (NoSuchFieldException e) {
					String msg = "Field PlmImplConstants.SEARCH_ENTITY_TYPE was not found.";
					PlmStatusHelper.addFatalStatus(this.getLogger(), response, null,
							msg, null, null, null, e);
				}
				return response;
			}
			// Get dot position in operation name and trim until that dot
			searchEntityType = operationName.substring(0,
					operationName.indexOf('.'));

			// Set the searchEntityType in the Header for the QueryService
			plmRequest.getHeader().setParameter("search-type",
					searchEntityType);
		}

		// From here on, "search-type" is always present in the request header.
		QueryService queryService = new QueryService(this.getClass());

		return queryService.executeQuery(plmContext, plmRequest, getLogger());

	}
}
