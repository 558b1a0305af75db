/*
 * Handles updates to document-to-document relations by running the same relation creation that a
 * create does. call builds a request and response from the header, checks that the relation type
 * is document-document-relation, and rebuilds the relations under the relation's parent through a
 * fresh item service. The returned object goes into the response data. API and PLM exceptions
 * become error statuses on the returned response rather than propagating to the caller.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.api.APIException;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.handler.SdkRelationHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentDocumentRelationUpdateHandler extends SdkRelationHandler {

	public DocumentDocumentRelationUpdateHandler() {
		super(DocumentDocumentRelationUpdateHandler.class);
	}

	public PlmResponse call(PlmContext context, String operation, PlmHeader header, PlmRelation relation) {
		PlmRequest request = PlmImplHelper.createRequest(header, null);
		PlmResponse response = PlmImplHelper.createResponse(request);
		PlmObject object = null;
		try {
			validateRelationType("document-document-relation", relation, operation);

			// The default is to delete rows. Only the exact, case-sensitive string "false" in the
			// delete-rows parameter turns it off, so an absent parameter or a value like "False"
			// still deletes.
			boolean deleteRows = true;
			if (String.valueOf(false).equals(header.getParameterValue("delete-rows")))
				deleteRows = false;

			ItemService service = new ItemService(DocumentDocumentRelationUpdateHandler.class);
			object = service.createRelations(context, relation.getParent(), deleteRows);
			response.getData().addObject(object);
		} catch (APIException ex) {
			String msg = "Error while executing update on document-document-relation";
			// If validation or relation creation failed, object was never assigned and is passed
			// as null.
			PlmSdkStatusHelper.addErrorStatus(this.getLogger(), response, object, msg, null, null, null, ex);
			return response;
		} catch (PlmException e) {
			String msg = "Error while executing update on document-document-relation";
			PlmSdkStatusHelper.addErrorStatus(this.getLogger(), response, object, msg, null, null, null, e);
		}
		return response;
	}

}
