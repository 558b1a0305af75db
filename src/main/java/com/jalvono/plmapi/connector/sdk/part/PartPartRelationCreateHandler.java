/*
 * Handles create on a part-part-relation by wrapping the header in a new request and response,
 * checking the relation type, reading the "delete-rows" flag and having an ItemService build
 * relations from the relation's parent. The returned object goes into the response data. An
 * APIException or PlmException from any step becomes an error status on the response instead of
 * being thrown.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.api.APIException;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.document.DocumentDocumentRelationUpdateHandler;
import com.jalvono.plmapi.connector.sdk.handler.SdkRelationHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartPartRelationCreateHandler extends SdkRelationHandler {

  public PartPartRelationCreateHandler() {
    super(PartPartRelationCreateHandler.class);
  }
  
  public PlmResponse call(PlmContext context, String operation, PlmHeader header, PlmRelation relation){
    // The request carries only the header, with null data, and lets a matching response be
    // created.
    PlmRequest request = PlmImplHelper.createRequest(header, null);
    PlmResponse response = PlmImplHelper.createResponse(request);
  
    PlmObject object = null;
    try {

      // Runs before the header is read or any service is built.
      validateRelationType("part-part-relation", relation, operation);

      // existing rows are deleted only when the header says "true"
      boolean deleteRows = false;
      String deleteRowsHeader = header.getParameterValue("delete-rows");
      // The match is exact and case sensitive: "true" sets deleteRows, while "TRUE", "yes" or a
      // missing parameter (null) leave it false.
      if (String.valueOf(true).equals(deleteRowsHeader)) {
        deleteRows = true;
      }
      ItemService service = new ItemService(DocumentDocumentRelationUpdateHandler.class);
      object = service.createRelations(context, relation.getParent(), deleteRows);
      // add the object to the response
      response.getData().addObject(object);
    } catch (APIException ex) {
      String msg = "Error while executing create on part-part-relation";
      // object is still null if the failure came before createRelations returned, so the status is
      // then added without an object.
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, null, null, null, ex);
    } catch (PlmException ex) {
      String msg = "Error while executing create on part-part-relation";
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, null, null, null, ex);
    }

    return response;
  }
}
