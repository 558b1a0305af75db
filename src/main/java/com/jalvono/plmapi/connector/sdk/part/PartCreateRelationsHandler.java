/*
 * Creates part-document relations from a header and a relation. It builds a fresh request and
 * response from the header, checks the relation type and reads the delete-rows flag. It then has
 * an ItemService write the relations of the relation's parent. The parent object returned by the
 * service becomes the response data. An APIException or PlmException is recorded as an error
 * status on the same response rather than thrown.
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

/**
 * 
 * The <code>PartCreateRelationsHandler</code> class uses an
 * <code>ItemService</code> to
 * support create logic for part-document relations.
 * 
 */
public class PartCreateRelationsHandler extends SdkRelationHandler {

  public PartCreateRelationsHandler(){
    super(PartCreateRelationsHandler.class);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.jalvono.plmapi.api.PlmHandler#call(com.jalvono.plmapi.ext.PlmContext,
   * java.lang.String, com.jalvono.plmapi.api.PlmHeader,
   * com.jalvono.plmapi.api.PlmRelation)
   */
  @Override
  public PlmResponse call(PlmContext context, String operation, PlmHeader header, PlmRelation relation) {
    // The request carries the header and a null body, and the response is derived from it.
    PlmRequest request = PlmImplHelper.createRequest(header, null);
    PlmResponse resp = PlmImplHelper.createResponse(request);
    PlmObject parent = null;
    
    try {
      validateRelationType("part-document-relation", relation, operation);
      boolean deleteRows = true;
      
      // Only the exact text false turns row deletion off. A missing parameter (null), FALSE or no
      // all leave deleteRows true, because equals on the literal is case sensitive and returns
      // false for null.
      if(String.valueOf(false).equals(header.getParameterValue("delete-rows"))) {
        deleteRows = false;
      }
      // A new service is built on every call and labelled with
      // DocumentDocumentRelationUpdateHandler.class.
      ItemService service = new ItemService(DocumentDocumentRelationUpdateHandler.class);
      parent = service.createRelations(context, relation.getParent(), deleteRows);
      resp.getData().addObject(parent);
    } catch (APIException ex) {
      String msg = "Error while executing create on part-document-relation";
      // parent is still null here when the failure happened before createRelations returned, so
      // the status is then recorded without an object.
      PlmSdkStatusHelper.addErrorStatus(super.getLogger(), resp, parent, msg, null, null, null, ex);
    } catch (PlmException ex) {
      String msg = "Error while executing create on part-document-relation";
      PlmSdkStatusHelper.addErrorStatus(super.getLogger(), resp, parent, msg, null, null, null, ex);
    }

    // Returned on success and after either caught exception; exceptions of other types propagate
    // to the caller.
    return resp;
  }
}
