/*
 * Removes items from a change's affected-items table. The handler takes the first request object
 * of class "change" that resolves to a data object. It then walks that object's relations,
 * resolves each child through ItemService, and deletes the affected-items row whose referent
 * equals the child. Warning codes listed in the "disabled-warnings" header are switched off on the
 * change's session before the removals and switched back on after them. Each failure is recorded
 * as a status on the returned response instead of being thrown.
 */
package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.StringHelper;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 * Implement 'change.deletefromchange' operation.
 * </p>
 * 
 */
public class ChangeRemoveAffectedItemsHandler extends SdkHandler {
	/**
	 * Resolves the change object and tests whether a resolved child is an item.
	 */
	private ChangeService changeService = new ChangeService(ChangeRejectHandler.class);

	public ChangeRemoveAffectedItemsHandler() {
		super(ChangeRemoveAffectedItemsHandler.class);
	}

	/**
	 * The operation name is not used, so any operation routed here performs the removal.
	 */
	public PlmResponse call(PlmContext context, String opName, PlmRequest request) {
		return deleteFromChange(context, request);
	}

	PlmResponse deleteFromChange(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		PlmData data = request.getData();
		IDataObject change = null;
		PlmObject object = null;
		try {
			if (null != data && data.getObjects().size() > 0) {
				Iterator iter = data.getObjects().iterator();

				// The scan stops at the first "change" object that resolves. If none resolves,
				// object still holds the last object iterated, and the error status below is
				// attached to it.
				while (iter.hasNext()) {
					object = (PlmObject) iter.next();

					if ("change".equals(object.getEntity().getClassName())) {
						change = changeService.getObjectFromPlmObject(context, object);

						if (null != change) {
							break;
						}
					}
				}
			}

			// Reached for a missing or empty data section, for no object of class "change", and
			// for change objects that do not resolve.
			if (null == change) {
				String msg = "Could not locate the change object represented in the request.";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null,
					"CHANGE_DELETEFROMCHANGE", PlmException.class.getName(), null,
					new PlmException(msg));

				return response;
			}
		}
		catch (APIException ex) {

			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(),
				null, ex);

			return response;
		}
		catch (PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(),
				null, ex);

			return response;
		}

		// Relations come from the request object that resolved to the change; each relation's
		// child names one item to remove.
		Collection relations = object.getRelations();
		if (null == relations) {
			String msg = "Could not the relations for the change object to execute 'change.deletefromchange'";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null,
				"CHANGE_DELETEFROMCHANGE", PlmException.class.getName(), null,
				new PlmException(msg));

			return response;
		}

		// Each value is parsed as an integer warning code, so a value such as "12" becomes Integer
		// 12 and is disabled on the change's session.
		String[] errorCodes = request.getHeader().getParameterValues("disabled-warnings");

		try {
			if (null != errorCodes) {
				for (int i = 0; i < errorCodes.length; i++) {
					change.getSession().disableWarning(new Integer(String.valueOf(errorCodes[i])));
				}
			}
			Iterator iter = relations.iterator();
			while (iter.hasNext()) {
				PlmRelation relation = (PlmRelation) iter.next();

				PlmObject child = relation.getChild();

				// A new ItemService is built for each relation.
				ItemService service = new ItemService(this.getClass());
				IDataObject item = service.getObjectFromPlmObject(context, child);
				// Children that do not resolve, or that are not items, are skipped without any
				// status.
				if ((null != item) && changeService.isItem(item)) {
					// The table is re-read for each child, and only the first row whose referent
					// equals the item is removed.
					ITable affectedItems = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
					Iterator i = affectedItems.iterator();

					while (i.hasNext()) {
						IRow row = (IRow) i.next();
						IDataObject obj = row.getReferent();

						if (obj.equals(item)) {
							try {
								affectedItems.removeRow(row);
								break;

							}
							catch (APIException exception) {
								// A warning from removeRow is overridden by disabling that single
								// error code, retrying the removal, and re-enabling the code. Any
								// other error propagates to the outer APIException handler.
								if (exception.isWarning()) {
									affectedItems.getSession().disableWarning(
										(Integer) exception.getErrorCode());
									affectedItems.removeRow(row);
									affectedItems.getSession().enableWarning(
										(Integer) exception.getErrorCode());
								}
								else {
									throw exception;
								}

								break;
							}

						}
					}
				}

			}

			// Restores the header's warning codes once all relations have been processed.
			if (null != errorCodes) {
				for (int i = 0; i < errorCodes.length; i++) {
					change.getSession().enableWarning(new Integer(String.valueOf(errorCodes[i])));
				}
			}

			return response;

		}
		catch (PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(),
				null, ex);

			return response;

		}
		catch (APIException ex) {
			// The message prefers the root cause over the exception itself, and falls back from
			// the localized message to the plain one when the localized one is empty.
			String msg = null;
			if (ex.getRootCause() != null) {
				msg = ex.getRootCause().getLocalizedMessage();
				if (StringHelper.isEmpty(msg)) {
					msg = ex.getRootCause().getMessage();
				}

			}
			else {
				msg = ex.getLocalizedMessage();
				if (StringHelper.isEmpty(msg)) {
					msg = ex.getMessage();
				}
			}

			// Warnings become a warning status and other errors an error status; both are logged
			// at error level.
			if (ex.isWarning()) {
				String message = "API Exception while trying to move change to a new status. Error is: " + msg;
				getLogger().error(message, ex);
				PlmSdkStatusHelper.addWarnStatus(getLogger(), response, object, null, null, ex.getClass().getName(),
					null, ex);
			}
			else {
				String message = "API Exception while trying to move change to a new status. Error is: " + msg;
				getLogger().error(message, ex);
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, ex.getClass().getName(),
					null, ex);

			}
			return response;
		}
	}
}
