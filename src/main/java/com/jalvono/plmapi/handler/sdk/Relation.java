/*
 * Handles relation requests by action: "create" and "update" both run createRelation, "delete"
 * runs deleteRelation and "query" runs getRelation. Each request method takes the entity from the
 * header's operation name, up to its first '.', and that entity picks whether a new Document, Part
 * or Change instance does the work for each request object. Every request method finds the SDK
 * session the same way, processes the request objects in order, adds each processed object to the
 * response data, and turns an APIException or PlmException into an error response. Document, Part
 * and Change instances are created per object, so no state is shared between objects.
 */
package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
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
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.xml.XmlException;

import java.util.Collection;
import java.util.Iterator;

public class Relation implements PlmObjectHandler {

    private static final Logger LOGGER = Trace.getLogger(Relation.class);

	/*
	 * (non-Javadoc)
	 *
	 * @see com.jalvono.plmapi.handler.PlmObjectHandler#execute(com.jalvono.plmapi.ext.PlmContext,
	 *      java.lang.String, com.jalvono.plmapi.api.PlmRequest)
	 */
	public PlmResponse execute(PlmContext context, String action, PlmRequest request) {
		// The operation name is read before dispatch because each action derives its entity from
		// it and the error message reports it.
		String operationName = request.getHeader().getOperationName();

		if ("create".equalsIgnoreCase(action)) {
			return createRelation(context, operationName, request);
		} else if ("update".equalsIgnoreCase(action)) {
			return updateRelation(context, operationName, request);
		} else if ("delete".equalsIgnoreCase(action)) {
			return deleteRelation(context, operationName, request);
        } else if ("query".equalsIgnoreCase(action)) {
            return getRelation(context, operationName, request);
        } else {
			return PlmImplHelper.createErrorResponse(request, "The action " + action + " not supported " + operationName);
		}
	}

	/**
	 * The operation name must contain a '.', otherwise substring(0, -1) throws
	 * StringIndexOutOfBoundsException; for example "part-part-relation.create" gives the entity
	 * "part-part-relation".
	 */
	PlmResponse createRelation(PlmContext context, String operationName, PlmRequest request) {
		String entity = operationName.substring(0, operationName.indexOf("."));
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = null;
		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext)context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}
		// Without a session nothing is assigned and an error response is returned.
		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute '" + operationName + "'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		// Default to deleting rows
		boolean deleteRows = true;
		// Only the exact string "false" disables row deletion; a Boolean false value or "FALSE"
		// leaves it enabled, since the comparison is String.equals.
		Object deleteRowsValue =
			request.getHeader().getParameterValue("delete-rows");
		if (String.valueOf(false).equals(deleteRowsValue)) {
			deleteRows = false;
		}

		try {
			Collection objects = data.getObjects();
			if (null != objects) {
				Iterator iter = objects.iterator();
				while (iter.hasNext()) {
					PlmObject object = (PlmObject)iter.next();

					// Only document-document and part-part relations receive the delete-rows flag;
					// an entity matching no branch is echoed into the response without any SDK
					// call.
					if ("document-document-relation".equalsIgnoreCase(entity)) {
						Document document = new Document();
						document.assignDocumentRelations(context, session, object, deleteRows);
					} else if ("part-part-relation".equalsIgnoreCase(entity)) {
						Part part = new Part();
						part.assignPartRelations(context, session, object, deleteRows);
					} else if ("part-document-relation".equalsIgnoreCase(entity)) {
						Part part = new Part();
						part.assignPartDocumentRelations(context, session, object);
					} else if ("change-item-relation".equalsIgnoreCase(entity)) {
						Change change = new Change();
						// An XmlException from the change update stops processing of the remaining
						// objects and returns an error response with its message.
						try {
							change.updateAffectedItems(context, session, object);
						} catch (XmlException exc) {
						    LOGGER.error(exc);
						    return PlmImplHelper.createErrorResponse(response, exc.getMessage());
						}
					}

					// The request object itself is added to the response once its relations have
					// been assigned.
					resultData.addObject(object);
				}
			}

			return response;

		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
	}

	/**
	 * Update runs exactly the same code path as create.
	 */
	PlmResponse updateRelation(PlmContext context, String operationName, PlmRequest request) {
		return createRelation(context, operationName, request);
	}

	/**
	 * Removes relations for each request object through removeRelation; unlike create, no
	 * delete-rows parameter is read.
	 */
	PlmResponse deleteRelation(PlmContext context, String operationName,
			PlmRequest request) {
		String entity = operationName.substring(0, operationName.indexOf("."));
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = null;
		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext)context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}
		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		try {
			Collection objects = data.getObjects();
			if (null != objects) {
				Iterator iter = objects.iterator();
				while (iter.hasNext()) {
					PlmObject object = (PlmObject)iter.next();

					// Any exception stops the loop, so later objects are not processed.
					removeRelation(context, entity, session, object);

					resultData.addObject(object);
				}
			}

			return response;

		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
	}

	/**
	 * The SDK object is looked up by the PLM object's "number" attribute in the document or part
	 * class, according to the entity. If the object has no relations, plmRelation stays null and
	 * null is passed on to the removal.
	 */
	void removeRelation(PlmContext context, String entity, IAgileSession session, PlmObject object) throws APIException, PlmException {
		Collection collection = object.getRelations();
		PlmRelation plmRelation = null;
		// only the first relation of the object is removed
		if (collection != null  && collection.size() > 0) {
			Iterator iterator = collection.iterator();
			if (iterator.hasNext()) {
				plmRelation = (PlmRelation) iterator.next();
			}
		}

		if ("document-document-relation".equalsIgnoreCase(entity)) {
			Document document = new Document();
			IAgileObject agileObject = session.getObject(ItemConstants.CLASS_DOCUMENT, object.getAttributeValue("number"));
			document.removeRelation(context, session, (IDataObject)agileObject, plmRelation);
		} else if ("part-part-relation".equalsIgnoreCase(entity)) {
			Part part = new Part();
			IAgileObject agileObject = session.getObject(ItemConstants.CLASS_PART, object.getAttributeValue("number"));
			part.removeRelation(context, session, (IDataObject)agileObject, plmRelation);
		} else if ("document-file-relation".equalsIgnoreCase(entity)) {
			Document document = new Document();
			IAgileObject agileObject = session.getObject(ItemConstants.CLASS_DOCUMENT, object.getAttributeValue("number"));
			// For document-file relations the attachment lookup runs first, then the same removal
			// used for document-document relations.
			document.findFileInAttachment(context, session, (IDataObject)agileObject, entity, getClass());
			document.removeRelation(context, session, (IDataObject)agileObject, plmRelation);
		} else if ("part-document-relation".equalsIgnoreCase(entity)) {
			Part part = new Part();
			IAgileObject agileObject = session.getObject(ItemConstants.CLASS_PART, object.getAttributeValue("number"));
			part.removeRelation(context, session, (IDataObject)agileObject, plmRelation);
		} else if ("change-item-relation".equalsIgnoreCase(entity)) {
			Change change = new Change();
			// Change relations are removed by wrapping this single object in a new request and
			// passing it to Change.deleteFromChange, which takes no session argument.
			PlmRequest plmRequest = PlmFactory.createRequest();
			plmRequest.getData().addObject(object);
			change.deleteFromChange(context, plmRequest);
		}
	}

	/**
	 * Runs the relation lookup for each request object and echoes the object into the response;
	 * the delete-rows value read here is not passed to the lookup.
	 */
	PlmResponse getRelation(PlmContext context, String operationName,
			PlmRequest request) {
		String entity = operationName.substring(0, operationName.indexOf("."));
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = null;
		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext)context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}
		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		// Default to deleting rows
		boolean deleteRows = true;
		Object deleteRowsValue =
			request.getHeader().getParameterValue("delete-rows");
		if (String.valueOf(false).equals(deleteRowsValue)) {
			deleteRows = false;
		}

		try {
			Collection objects = data.getObjects();
			if (null != objects) {
				Iterator iter = objects.iterator();
				while (iter.hasNext()) {
					PlmObject object = (PlmObject)iter.next();

					getRelation(context, entity, session, object);

					resultData.addObject(object);
				}
			}

			return response;

		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}
	}

	/**
	 * Unlike removeRelation, every relation of the object is visited, and the SDK object is
	 * fetched again for each one. An object without relations triggers no lookup at all.
	 */
	void getRelation(PlmContext context, String entity, IAgileSession session, PlmObject object) throws APIException, PlmException {
		Collection collection = object.getRelations();
		PlmRelation plmRelation = null;
		if (collection != null  && collection.size() > 0) {
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				plmRelation = (PlmRelation) iterator.next();

				if ("document-document-relation".equalsIgnoreCase(entity)) {
					Document document = new Document();
					IAgileObject agileObject = session.getObject(ItemConstants.CLASS_DOCUMENT, object.getAttributeValue("number"));
					document.findDocumentRelation(context, agileObject, plmRelation);
				} else if ("part-part-relation".equalsIgnoreCase(entity)) {
					Part part = new Part();
					IAgileObject agileObject = session.getObject(ItemConstants.CLASS_PART, object.getAttributeValue("number"));
			        part.findPartRelation(context, agileObject, plmRelation);
				} else if ("document-file-relation".equalsIgnoreCase(entity)) {
					Document document = new Document();
					IAgileObject agileObject = session.getObject(ItemConstants.CLASS_DOCUMENT, object.getAttributeValue("number"));
					document.findDocumentAttachmentRelation(context, agileObject, plmRelation);
				} else if ("part-document-relation".equalsIgnoreCase(entity)) {
					Part part = new Part();
					IAgileObject agileObject = session.getObject(ItemConstants.CLASS_PART, object.getAttributeValue("number"));
					part.findDocumentRelation(context, agileObject, plmRelation);
				} else if ("change-item-relation".equalsIgnoreCase(entity)) {
					Document document = new Document();
					IAgileObject agileObject = session.getObject(ItemConstants.CLASS_DOCUMENT, object.getAttributeValue("number"));
					// Only this branch checks for a null lookup result before reading the object's
					// affected items table.
					if (agileObject != null) {
						ITable table = ((IDataObject) agileObject).getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
						//set the relation only from affecteditems to change
						document.getRelation4Type(context, plmRelation, session, table, null, "change-item-relation");
					}
				}
			}
		}
	}
}
