/*
 * Builds each file's link to its file folder from the request. For each object of class "file"
 * that has a "number" attribute, the file's relations are cleared and one
 * "file-container-relation" is added to a new "filefolder" object with that number and version.
 * Failures are recorded per object on the response.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Iterator;

public class FileService extends FilefolderService {
	public FileService(Class clazz) {
		super(clazz);
	}
	
	/**
	 * Relates each file object of the request to its file folder.
	 * 
	 * @return Plm response for the request.
	 */
	public PlmResponse getCompleteStructure(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
		
		PlmData data = request.getData();
		// With no data or no object collection, the response created above is returned with
		// nothing added.
		if(null != data && null != data.getObjects()) {
			Iterator iter = data.getObjects().iterator();
			while(iter.hasNext()) {
				PlmObject fileObject = (PlmObject) iter.next();
				// The try sits inside the loop, so a PlmException adds an error for that file and
				// the loop moves on to the next object.
				try {
					String ffNumber = getAttributeValue(fileObject, "number");
					String version = getAttributeValue(fileObject, "version");
				
					//create filefolder information from the file
					if("file".equals(fileObject.getEntity().getClassName())) {
						// Files without a number keep their existing relations unchanged.
						if(null != ffNumber) {
							//clear out any other relationship other than "the one"
							fileObject.getRelations().clear();
							
							PlmObject filefolder = PlmFactory.createObject("filefolder");
							setAttributeValue(filefolder, "number", ffNumber);
							if(null != version)
								setAttributeValue(filefolder, "version", version);
							// For example, a file with number "FF-1" and version "B" ends with a
							// single relation to a filefolder carrying number FF-1 and version B.
							fileObject.createRelation("file-container-relation", filefolder);
						
							//reconciliation information
							setAttributeValue(filefolder, "number", ffNumber);
						}
					}
				}
				catch(PlmException exception) {
					String msg = "File getComplete structure failed";
					PlmSdkStatusHelper.addErrorStatus(getLogger(), response, fileObject, msg, null, exception.getClass().getName(), null, exception);
				}
			}
		}
		
		return response;
	}
}
