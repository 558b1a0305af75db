package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.CommonConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.SdkConnectorTableMapping;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.xml.XmlException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DocumentFileRelationService extends the ItemService assuming that the
 * over-all structure of the relations is the same save locating the file.
 * 
 */
public class DocumentFileRelationService extends ItemService {
	public DocumentFileRelationService(Class clazz) {
		super(clazz);
	}

	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: DocumentFileRelationService.java,v 34.17 2007/09/12 14:27:41 jdoe Exp $";
	}

	/**
	 * Locate a file in the Agile server with the specified name and update relationship
	 * children object with file properties from agile.
	 * 
	 * @param context Context for the current operation.
	 * @param request Contains the object representation to retrieve file information about.
	 * @return Plm response containing file information.
	 */
	public PlmResponse locateFiles(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
		IAgileSession session = getSession(context);
		PlmObject object = null;
		try {
			PlmData data = request.getData();
			if(null != data && null != data.getObjects()) {
				Iterator objectIter = data.getObjects().iterator();
				while(objectIter.hasNext()) {
					object = (PlmObject) objectIter.next();
					// Objects without relations are skipped, and no Agile lookup is made for them.
					if(null != object.getRelations() && object.getRelations().size() > 0) {
						Iterator relIter = object.getRelations().iterator();
						
						//locate 'item'
						IAgileObject agObject = getObjectFromPlmObject(context, object);
						if(null == agObject) {
							String msg =  "Could not locate corresponding data object.";
							Logger logger = getLogger();
							PlmObject errorObject = object;
							PlmSdkStatusHelper.addErrorStatus(logger, response, errorObject, null, "PLMAPI", PlmException.class.getName(), null, new PlmException(msg));
							// Processing stops at the first object that cannot be resolved.
							// Objects after it are not examined, while updates already made to
							// earlier objects remain.
							return response;
						}
						
						//for each relation
						while(relIter.hasNext()) {
							PlmRelation relation = (PlmRelation) relIter.next();
							
							//if document-file-relation
							if("document-file-relation".equals(relation.getEntity().getClassName())) {
								//the child file object
								PlmObject fileObject = (PlmObject) relation.getChild();
								String fileName = (String) fileObject.getAttributeValue("file-name");
								String filePath = (String) fileObject.getAttributeValue("file-path");
								// The requested path is copied to the relation whether or not the
								// file is found.
								relation.setAttributeValue("file-path", filePath);
								
								//locate the file
								//update the child from ag object
								IDataObject dataObject = (IDataObject) agObject;
								IRow row = (IRow) findFileInAttachment(context, session, dataObject, fileName, IRow.class);	
								boolean found = (null != row);
								// The found flag is written to both the child and the relation,
								// and is "false" when no attachment matches the file name.
								fileObject.setOptionValue("internal.found", String.valueOf(found));
								relation.setOptionValue("internal.found", String.valueOf(found));
								if(null!= row){
									fileObject.setAttributeValue("file-id", row.getObjectId().toString());
									relation.setAttributeValue("file-id", row.getObjectId().toString());
									
									Map values = row.getValues();
									fileObject.setAttributeValue("file-name", getProperty(values, FileFolderConstants.ATT_FILES_FILE_NAME));
									relation.setAttributeValue("file-name", getProperty(values, FileFolderConstants.ATT_FILES_FILE_NAME));
									
									//#default - CAD last Viewed Date
									Integer timeStampField = getTimestampField(context);
									// A missing timestamp field or value is reported as "0".
									Date viewDate = (null == timeStampField ? null : (Date) values.get(timeStampField));
									Long longViewDate = (null == viewDate ? new Long(0L) : new Long(viewDate.getTime()));
									fileObject.setAttributeValue("cad-last-view-date", String.valueOf(longViewDate));
									relation.setAttributeValue("cad-last-view-date", String.valueOf(longViewDate));

									IFileFolder ff = (IFileFolder) row.getReferent();
									if(ff.isCheckedOut()) {
										fileObject.setOptionValue("internal.checked-out", String.valueOf(true));
										relation.setOptionValue("internal.checked-out", String.valueOf(true));
										
										ITable table = ff.getTable(FileFolderConstants.TABLE_TITLEBLOCK);
										Map ffValues = ((IRow) table.iterator().next()).getValues();
										String checkoutUser = getProperty(ffValues,  FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER);
										fileObject.setOptionValue("internal.check-out-user", checkoutUser);
										relation.setOptionValue("internal.check-out-user", checkoutUser);
										// The check-out user is compared with the string form of
										// the session's current user.
										boolean checkedOutByOtherUser = !checkoutUser.equals(session.getCurrentUser().toString());
										fileObject.setOptionValue("internal.checked-out-by-other-user", String.valueOf(checkedOutByOtherUser));
										relation.setOptionValue("internal.checked-out-by-other-user", String.valueOf(checkedOutByOtherUser));
									}
								}
							}
						}
					}
				}
			}
		}
		catch(APIException ex) {
			// Status is attached to the last object taken from the iterator.
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}
		catch(PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(), null, ex);
		}
		
		return response;
	}
	
	/**
	 * Associate the file in the Agile server with the item and vice-versa.
	 * 
	 * @param context Context for the current operation.
	 * @param request Contains the object representation to create an association for.
	 * @return Plm response containing information regarding the association.
	 */
	public PlmResponse associateWithFile(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, false);
		PlmObject plmObject = null;
		
		try {
			PlmData plmData = request.getData();
			PlmData resultData = response.getData();
			
			if(plmData != null){
				Collection<PlmObject> plmObjects = plmData.getObjects();
				
				if(plmObjects != null){
					Iterator iterator = plmObjects.iterator();
					
					while(iterator.hasNext()) {
						plmObject = (PlmObject) iterator.next();
						IDataObject agDataObject = getObjectFromPlmObject(context, plmObject);
						
						// Objects that do not resolve to an item, or whose entity class is not
						// "document", are skipped without a status entry.
						if(null != agDataObject && isItem(agDataObject)) {
							
							// Check for document entity
							if("document".equals(plmObject.getEntity().getClassName()))
								resultData.addObject(associateWithFile(context, plmObject, agDataObject));
						}
					}
				}
			}
		}
		catch (APIException e) {
			// The first exception ends the loop. Status is attached to the object being processed
			// when it was thrown, as a warning or as an error depending on the exception.
			if(e.isWarning()){
				String msg = "API Warning thrown while trying to associate a file with an item.";
				PlmSdkStatusHelper.addWarnStatus(getLogger(), response, plmObject, msg, null, e.getClass().getName(), null, e);
			}
			else{
				String msg = "API Exception while trying to associate a file with an item.";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, msg, null, e.getClass().getName(), null, e);
			}
		}
		catch (PlmException e) {
			String msg = "Plm API Exception while trying to associate a file with an item.";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, msg, null, e.getClass().getName(), null, e);
		}
		catch (XmlException e) {
			String msg = "An XML Exception while trying to associate a file with an item.";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, msg, null, e.getClass().getName(), null, e);
		}

		return response;
	}
	
	/**
	 * Associate the file in agile with the item. If it doesn't exist add it. If it exists, replace it.
	 * 
	 * @param context Context for the current operation.
	 * @param plmObject Contains the object representation to create an association for.
	 * @param agDataObject The agile object to associate related files to.
	 * @return PlmObject representation that is updated.
	 * @throws APIException An agile api exception occurred.
	 * @throws PlmException An plm exception occurred.
	 */
	public PlmObject associateWithFile(PlmContext context, PlmObject plmObject, IDataObject agDataObject) throws APIException, PlmException, XmlException {
		String selection = getObjectOptionValue(plmObject, "selection");
		
		if(null != agDataObject) {
			// Each option counts as set only when its value is exactly "true".
			boolean checkIn = (String.valueOf(true).equals(getObjectOptionValue(plmObject, "check-in")));
			boolean keepCheckedOut = (String.valueOf(true).equals(getObjectOptionValue(plmObject, "check-out")));
			
			Collection fileRelations = getRelationsOfType(plmObject.getRelations(), "document-file-relation");
			plmObject = associateWithFiles(context, agDataObject, fileRelations, selection, checkIn, keepCheckedOut);
		}
		else {
			// The number attribute is resolved only to name the document in the log message. The
			// input object is returned unchanged.
			String number = context.getSourceAttribute(plmObject.getEntity().getName(), String.valueOf(ItemConstants.ATT_TITLE_BLOCK_NUMBER));
			
			if(null == number)
				throw new PlmException("Could not find mapping to the TitleBlock.Number attribute. Cannot locate object to associate with file.");
			
			String identifier = (String) plmObject.getAttributeValue(number);
			getLogger().error(new StringBuffer().append("Could not find document with number = '").append(identifier).append("' in the Agile server.").toString());			
		}
		
		return plmObject;
	}
	
	/**
	 * Associate the related files to the item. If it doesn't exist is adds. If it exists, replace it.
	 * 
	 * @param context Context for the current operation.
	 * @param object Contains the object representation to create an association for.
	 * @param fileRelations The file relations to process.
	 * @param selection The object option knows as selection.
	 * @param checkIn Option for checking in after operation.
	 * @param keepCheckedOut Option for checking out again after the operation.
	 * @return PlmObject representation that is updated.
	 * @throws PlmException An error occurred.
	 * @throws APIException An error occurred.
	 */
	protected PlmObject associateWithFiles(PlmContext context, IDataObject object, Collection fileRelations, String selection, boolean checkIn, boolean keepCheckedOut) throws PlmException, APIException {
		String fileIdAttr = context.getSourceAttribute("document-file-relation", CommonConstants.ATT_ATTACHMENTS_CONTENT.toString());
		String fileSizeAttr = context.getSourceAttribute("document-file-relation", CommonConstants.ATT_ATTACHMENTS_FILE_SIZE.toString());
		String fileNameAttr = context.getSourceAttribute("document-file-relation", CommonConstants.ATT_ATTACHMENTS_FILE_NAME.toString());

		// All three attribute mappings must exist, otherwise no relation is processed and a
		// PlmException is thrown.
		if(null != fileIdAttr && null != fileSizeAttr && null != fileNameAttr) {
			// The content, name and size fields are set through the row maps below. This list is
			// handed to every setAttachementRowProperties call alongside them.
			List ignoredFields = new ArrayList();
			ignoredFields.add(FileFolderConstants.ATT_ATTACHMENTS_CONTENT);
			ignoredFields.add(FileFolderConstants.ATT_FILES_FILE_NAME);
			ignoredFields.add(FileFolderConstants.ATT_FILES_FILE_SIZE);
			ignoredFields.add(CommonConstants.ATT_ATTACHMENTS_FILE_NAME);
			ignoredFields.add(CommonConstants.ATT_ATTACHMENTS_FILE_SIZE);
			
			if(fileRelations != null){
				Iterator iterator = fileRelations.iterator();
				
				while(iterator.hasNext()) {
					PlmRelation fileRelation = (PlmRelation) iterator.next();
					PlmObject fileObject = (PlmObject) fileRelation.getChild();
					String fileId = (String) fileObject.getAttributeValue(fileIdAttr);
					String fileName = (String) fileObject.getAttributeValue(fileNameAttr);
					String fileSize = (String) fileObject.getAttributeValue(fileSizeAttr);
					// The size string is parsed as a decimal and truncated toward zero. For
					// example, "1024.7" becomes 1024.
					Double dSize = new Double(fileSize);
					Long lSize = new Long(dSize.longValue());
					
					IDataObject dataObject = (IDataObject) object;
					ITable attachments = (ITable) dataObject.getTable(ItemConstants.TABLE_ATTACHMENTS);
										
					HashMap map = new HashMap();
					// A non-null selection overrides each relation's own file name for matching.
					// Every relation in the loop then targets the same attachment.
					String fileSelection = (null == selection ? fileName : selection);
					IRow row = findFileInTable(object.getTable(ItemConstants.TABLE_ATTACHMENTS), ItemConstants.ATT_ATTACHMENTS_FILE_NAME, fileSelection);
					IRow newRow = null;
					IFileFolder checkInFolder = null;
					Object checkInVersion = null;
					
					if(row != null){
						setAttachementRowProperties(context, fileRelation, row, null, ignoredFields);
						
						IFileFolder ff = (IFileFolder) row.getReferent();
						boolean isCheckedOut = ff.isCheckedOut();
						
						if(!isCheckedOut){
							ff.checkOutEx();
						}
						
						Object[] versions = ff.getVersions();
						// The first entry of getVersions() is made current so the files table
						// edited below belongs to that version. The same entry is written back to
						// the attachment row as its folder version after check-in.
						ff.setCurrentVersion(versions[0]);
						ITable filesTable = (ITable) ff.getTable(FileFolderConstants.TABLE_FILES);
						IRow oldRow = null;
						
						// With an empty or null file name no old row is looked up, so the new file
						// row is added beside the existing ones and nothing is removed.
						if(null != fileName && !"".equals(fileName))
							oldRow = findFileInTable(filesTable, FileFolderConstants.ATT_FILES_FILE_NAME, fileSelection);
						
						// Add the new file to the file folder and remove the previous one
						map.put(FileFolderConstants.ATT_ATTACHMENTS_CONTENT, new Integer(fileId));
						map.put(FileFolderConstants.ATT_FILES_FILE_NAME, fileName);
						map.put(FileFolderConstants.ATT_FILES_FILE_SIZE, lSize);
						
						// The old row is looked up before the new row is created, so that lookup
						// only sees rows that were already in the files table.
						newRow = filesTable.createRow(map);
						
						if(null != oldRow){
							filesTable.removeRow(oldRow);
						}
						
						// Check-in the file folder once its file row has been updated
						if(checkIn || !isCheckedOut) {
							checkInFolder = ff;
							checkInVersion = versions[0];
						}
					}
					else{
						map.put(CommonConstants.ATT_ATTACHMENTS_CONTENT, new Integer(fileId));
						map.put(CommonConstants.ATT_ATTACHMENTS_FILE_NAME, fileName);
						map.put(CommonConstants.ATT_ATTACHMENTS_FILE_SIZE, lSize);
						
						String ffSubclass = getObjectOptionValue(fileRelation, "file-folder-subclass");
						
						if(null != ffSubclass){
							try {
								// A numeric subclass option is stored as an Integer id; for
								// example, "42" becomes 42. Any other text is stored as the raw
								// string.
								Integer subclassId = Integer.valueOf(Integer.parseInt(ffSubclass));
								map.put(CommonConstants.ATT_ATTACHMENTS_FOLDERCLASS, subclassId);
							}
							catch(NumberFormatException ex) {
								map.put(CommonConstants.ATT_ATTACHMENTS_FOLDERCLASS, ffSubclass);
							}
						}
						
						// No matching attachment exists, so a new attachment row is created from
						// the map. Properties are copied onto it afterwards.
						newRow = attachments.createRow(map);
						setAttachementRowProperties(context, fileRelation, newRow, null, ignoredFields);
					}
					
					IFileFolder fFolder = (IFileFolder) newRow.getReferent();
					// The file row is found by the same fileSelection used for the attachment
					// lookup, inside the folder behind newRow.
					IRow ffRow = findFileInTable(fFolder.getTable(FileFolderConstants.TABLE_FILES), FileFolderConstants.ATT_FILES_FILE_NAME, fileSelection);
					
					if(ffRow != null) {
						HashMap customFields = new HashMap();
						String fileDescription = getObjectAttributeValue(fileRelation, "file-description");
						
						if(!StringHelper.isEmpty(fileDescription))
							customFields.put(FileFolderConstants.ATT_FILES_FILE_DESCRIPTION, fileDescription);
						
						setAttachementRowProperties(context, fileRelation, ffRow, customFields, ignoredFields);
					}
					
					// Check-in the file folder and reset version in original attachment
					if(null != checkInFolder) {
						// checkInFolder is only set when row was found, so row is non-null here.
						checkInFolder.checkIn();
						row.setValue(CommonConstants.ATT_ATTACHMENTS_FOLDER_VERSION, checkInVersion);
						
						// Check-out again if requested
						if(keepCheckedOut)
							checkInFolder.checkOutEx();
					}
					
					// This covers newly created attachments and folders that were not checked in
					// above.
					if(keepCheckedOut && !fFolder.isCheckedOut())
						fFolder.checkOutEx();
				}
			}
			
			// The returned object is rebuilt from the Agile object's current state rather than
			// from the input representation.
			PlmObject plmObject = PlmFactory.createObject(getEntityForSubclass(context, object.getAgileClass().getName()));
			return getPlmObject(context, object, plmObject);
		}
		else{
			throw new PlmException("Attributes for document file relationship are not properly mapped");
		}
	}
	
	/**
	 * Helper method for updating document-file-relation to support Checkout, Checkin and Cancel Check-out operations.
	 * 
	 * @param context PlmContext - Contains the source names of the object passed into the request.
	 * @param session IAgileSession - The current session connection to the server.
	 * @param plmObject PlmObject - Object corresponding to the source names in the context.
	 * @param mode String - CHECKOUT, CHECKIN, CANCELCHECKOUT
	 * @throws PlmException
	 * @throws APIException
	 */
	public PlmObject toggleCheckOutStatusHelper(PlmContext context, IAgileSession session, PlmObject plmObject, String mode) throws PlmException, APIException {
		// Non-document entities go to the inherited handling, and the input object is returned as
		// is.
		if("document".equals(plmObject.getEntity().getClassName()) )
			return toggleCheckOutStatusDocument(context, session, plmObject, mode);
		else 
			super.toggleCheckOutStatusHelper(context, session, plmObject, mode);
		
		return plmObject;
	}
	
	/**
	 * Process the correct relation for this class.
	 * 
	 * @param context PlmContext - Contains the source names of the object passed into the request.
	 * @param session IAgileSession - The current session connection to the server.
	 * @param object PlmObject - Object corresponding to the source names in the context.
	 * @param mode String - CHECKOUT, CHECKIN, CANCELCHECKOUT
	 * @throws PlmException
	 * @throws APIException
	 */
	private PlmObject toggleCheckOutStatusDocument(PlmContext context, IAgileSession session, PlmObject object, String mode) throws PlmException, APIException {
		IDataObject document = getObjectFromPlmObject(context, object);
		
		// An unresolved document is an error only when there are relations to process. Otherwise
		// the object is returned untouched.
		if(object != null && object.getRelations() != null && object.getRelations().size() > 0) {
			if(null == document)
				throw new PlmException("Could not locate corresponding data object.");
			
			Collection coll = object.getRelations();
			Iterator iterator = coll.iterator();
			
			while(iterator.hasNext()) {
				PlmRelation relation = (PlmRelation) iterator.next();
				
				if("document-file-relation".equals(relation.getEntity().getClassName()))
					toggleCheckOutStatusDocRelation(session, document, relation, mode);
			}
		} 
		
		return object;
	}
	
	/**
	 * Preform the operation Checkout, Checkin and Cancel Check-out at the relation-level.
	 * 
	 * @param session IAgileSession - The current session connection to the server.
	 * @param dataObject AgileObject - Parent object corresponding to the relation.
	 * @param plmRelation PlmRelation - The document-file-relation used to get the attachement for the operation.
	 * @param mode String - CHECKOUT, CHECKIN, CANCELCHECKOUT
	 * @throws PlmException
	 * @throws APIException
	 */
	private void toggleCheckOutStatusDocRelation(IAgileSession session, IDataObject dataObject, PlmRelation plmRelation, String mode) throws PlmException, APIException {
		String fileName = this.getAttributeValue(plmRelation, "file-name");
		
		IRow row = findFileInTable(dataObject.getTable(ItemConstants.TABLE_ATTACHMENTS), ItemConstants.ATT_ATTACHMENTS_FILE_NAME, fileName);
		
		// The attachment is matched by the relation's file name, and a missing attachment is an
		// error for every mode.
		if(null == row)
			throw new PlmException(new StringBuffer().append("Could not find attachment with name '").append(fileName).append("'").toString());
		else{
			IFileFolder fileFolder = (IFileFolder) row.getReferent();
			
			// Each mode acts only when the folder state allows it. Any other mode string does
			// nothing after the lookup.
			if("CHECKOUT".equals(mode) && !fileFolder.isCheckedOut()){
				fileFolder.checkOutEx();
				Object checkOutUser = fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER);
				
				if(null != checkOutUser){
					plmRelation.setOptionValue("internal.check-out-user", checkOutUser.toString());
					Date checkoutDate = (Date) fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE);
					DateFormat dateFormat = DateFormat.getDateTimeInstance();
					// A missing check-out date is reported as an empty string. Present dates use
					// the default locale's date-time format.
					String strCheckoutDate = (null == checkoutDate ? "" : dateFormat.format(checkoutDate));
					
					plmRelation.setOptionValue("internal.check-out-date", strCheckoutDate);
				}

				// file-id is set after a successful check-out even when no check-out user is
				// returned.
				plmRelation.setAttributeValue("file-id", row.getObjectId().toString());
			}
			
			if("CHECKIN".equals(mode) && fileFolder.isCheckedOut()) {
				fileFolder.checkIn();
				// After check-in the attachment row is pointed at the first entry of the folder's
				// versions.
				row.setValue(CommonConstants.ATT_ATTACHMENTS_FOLDER_VERSION, fileFolder.getVersions()[0]);
			}

			if("CANCELCHECKOUT".equals(mode) && fileFolder.isCheckedOut())
				fileFolder.cancelCheckout();
		}
	}
			
	/**
	 * Maps the attachments table of the document object to document-file-relation relationships.
	 * 
	 * @param context The context of the operation.
	 * @param dataObject The object to get the attachment information from.
	 * @param plmObject The plm-api representation to put the information in.
	 * @throws APIException An agile exception occurred in the process.
	 * @throws PlmException An error occurred in processing the requested information.
	 */
	public void fillAttachments(PlmContext context, IDataObject dataObject, PlmObject plmObject) throws APIException, PlmException {
		SdkConnectorTableMapping connectorTableMapping = getTableMappingByRelationAndChildName(context, "document-file-relation", "file");
		
		// Without a mapping for document-file-relation with a file child, no attachments are
		// filled.
		if(connectorTableMapping != null){
			fillFromTable(context, dataObject, plmObject, "document-file-relation", connectorTableMapping.getChildEntityName(), connectorTableMapping.getId());
		}
	}
}
