/*
 * Handles updates to a document-file relation by running the same file association that a create
 * does. call builds a response from the header, takes the relation's parent, and asks a per-call
 * file-relation service for the matching stored data object. The files are associated and the
 * result is added to the response only if that object exists, is an item by the service's test,
 * and the parent's class name is document. Otherwise, or on an XML, API or PLM exception, an error
 * status is added to the response and the response is returned.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.api.APIException;
import com.jalvono.api.IDataObject;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.sdk.handler.SdkRelationHandler;
import com.jalvono.plmapi.connector.sdk.service.DocumentFileRelationService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.xml.XmlException;

public class DocumentFileRelationUpdateHandler extends SdkRelationHandler {

    public DocumentFileRelationUpdateHandler() {
        super(DocumentFileRelationUpdateHandler.class);
    }

    public PlmResponse call(PlmContext context, String operation,
            PlmHeader header, PlmRelation relation) {
    	
    	PlmRequest request 		= PlmImplHelper.createRequest(header, null);
        PlmResponse response 	= PlmImplHelper.createResponse(request);
        
        DocumentFileRelationService service = new DocumentFileRelationService(DocumentFileRelationUpdateHandler.class);
        // The parent is fetched outside the try block so that it is available to every error
        // branch.
        PlmObject object = relation.getParent();
        try {
            IDataObject dataObject = service.getObjectFromPlmObject(context, object);       		
             	        	  
            // The string comparison is exact. A parent of any other class name, or a null or
            // non-item lookup result, leads to the not-found status instead of an association.
            if(null != dataObject && service.isItem(dataObject) && "document".equals(object.getEntity().getClassName()))
            {              	
                PlmObject result = service.associateWithFile(context, object, dataObject);
                response.getData().addObject(result);                  
            }
        
            else {
                // The not-found condition is recorded straight onto the response instead of being
                // thrown, so none of the catch clauses handle it.
                PlmException e = new PlmException("Object not found while executing update on document-file-relation");
                PlmStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, e);
            } 

        }  catch (XmlException ex) {
            String msg = "Error while executing update on document-file-relation.";
            PlmStatusHelper.addErrorStatus(getLogger(), response, object, msg, null, null, null, ex);
        } catch (APIException ex) {
            String msg = "Error while executing update on document-file-relation.";
            PlmStatusHelper.addErrorStatus(getLogger(), response, object, msg, null, null, null, ex);
        } catch (PlmException e) {
            String msg = "Error while executing update on document-file-relation.";
            PlmStatusHelper.addErrorStatus(getLogger(), response, object, msg, null, null, null, e);
        }
       return response;
    }
}
