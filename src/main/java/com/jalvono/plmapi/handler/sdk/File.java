package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.Iterator;

public class File extends ObjectHandler implements PlmObjectHandler {

	private static final Logger LOGGER = Trace.getLogger(File.class);
	

	protected Logger getLogger() {
		return LOGGER;
	}	
	protected PlmObject delete(PlmContext context, IAgileSession session,
			PlmObject object) throws APIException, PlmException {
         // Files can never be deleted through this handler; every call throws.
         throw new PlmException ("delete function is not supported for file object");		 
	}
    protected PlmObject toggleCheckOutStatus(PlmContext context,IAgileSession session,
    		PlmObject object, String mode) throws APIException, PlmException {
	     return null;
      }
    
	protected Integer getBaseClassId() {
		return null;
	}
	
	protected int[] getQuickSearchTypes() {
		return null;
	}	
	
	protected IAgileObject getObjectFromPlmObject(IAgileSession session,PlmContext context, PlmObject object) throws PlmException,
																					 APIException {
		return null;
	}
    
    protected String getRelationEntityName(){
		return null;
    	
    }
    
    protected String getFileRelationEntityName(){
		return null;
    	
    }
    
    /**
	 * Executes the actions on the object. Only getcompletestructure is supported;
	 * any other action returns an error response.
	 * 
	 * @param context
	 *            The context within which the entity is executed
	 * @param action
	 *            The action to be executed on the entity
	 * @param request
	 *            The request to process
	 * @return PLM API Response with response data
	 */
	public PlmResponse execute(PlmContext context, String action, PlmRequest request) throws PlmException {		
		// The action name is matched without regard to case, so "GetCompleteStructure" is accepted
		// too.
		if ("getcompletestructure".equalsIgnoreCase(action)) {
			return getFileStructure(request);
		} 
		else {
			// Unsupported actions produce an error response rather than an exception.
			return PlmImplHelper.createErrorResponse(request,
					"The action " + action + " not supported");
		}
	}
	
	/**
	 *  Support for action of getcompletestructure.  Allows retrieving an entity structure that contains 
	 *  the full set of information for an entity.
	 * @param request
	 * @return PlmResponse
	 */
	private PlmResponse getFileStructure(PlmRequest request) throws PlmException {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
		
		//Since we do not use Relations in the IFileFolders - we need to add the 'actual'
		//IFileFolder...found in the 'folder-number' & 'folder-version' attributes of the file
		PlmData data = response.getData();
		// With no data or no object list, the response goes back with nothing added.
		if ( null != data && null != data.getObjects()) {
			for (Iterator iter = data.getObjects().iterator(); iter.hasNext();) {
				PlmObject fileObject = (PlmObject) iter.next();
				String ffNumber = SdkHelper.getObjectAttributeValue(fileObject,"folder-number");
				String version = SdkHelper.getObjectAttributeValue(fileObject,"folder-version");
				// Objects without a folder-number are left as they are, relations included.
				if ( null != ffNumber) {
					// Only objects whose entity is named "file" are relinked; other entities that
					// carry a folder-number keep their relations unchanged.
					if ( "file".equals(fileObject.getEntity().getName())){
						//Create the relation...
						fileObject.getRelations().clear();						
						// Any relations the object already had were cleared above, so this folder
						// relation is its only one afterwards.
						PlmObject fileFolder = PlmFactory.createObject("filefolder");
						fileFolder.setAttributeValue("number", ffNumber);
						// The version is optional; without it the folder is identified by its
						// number alone.
						if (null != version) {
							fileFolder.setAttributeValue("version", version);
						}
						PlmRelation fileRelation = fileObject.createRelation("file-container-relation", fileFolder);
						fileRelation.setAttributeValue("folder-number", ffNumber);
					}
				}
			}
		}		
		return response;
	}

}
