/*
 * Computes the option values that describe the state of a PLM object and writes them onto the
 * matching PlmObject. The request-level getObjectOptions takes the SDK session from the context
 * and calls the per-object getObjectOptions for every request object. That method looks up the
 * backing object and records whether it exists, its subclass and its privileges. For items it also
 * records title block revision and phase, pending revision and change, and file folder checkout
 * state, then the CAD sub type and the parent item's revision and change. Class objects cached in
 * two static fields are passed to findFileInAttachment to pick between a folder and a Long result.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.IUser;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 Contains all the logic used to fill out the options in PlmObject
 that will be returned to the plugin side.
 */
public class ItemGetOptionService extends ItemService {

    public ItemGetOptionService(Class loggingClass) {
        super(loggingClass);
    }

    /**
     The top-level method for getting all options on an object.
     It will call getObjectOptions(context, session, PlmObject) for each object
     found in the request.
     */
    public PlmResponse getObjectOptions(PlmContext context, PlmRequest request) {
        PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, true);

        // An SdkConnectorContext supplies its session directly; any other context must carry the
        // session under the SdkSessionMapKey parameter.
        IAgileSession session = null;
		if(context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext) context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}
        PlmObject plmObject = null;
        try {
            if ((request.getData() != null) && (request.getData().getObjects() != null)) {
                Collection list = request.getData().getObjects();

                Iterator iter = list.iterator();

                while (iter.hasNext()) {
                    plmObject = (PlmObject) iter.next();

                    try {
                        getObjectOptions(context, session, plmObject);
                    } catch (APIException e) {
                        // Walks the cause chain to the innermost throwable and keeps its message,
                        // e.g. an APIException caused by A caused by B reports B's message; the
                        // rethrow keeps e as cause and is caught below, so the remaining objects
                        // are skipped.
                        Throwable t = e;
                        String errMsg = t.getMessage();
                        while (null != t.getCause()) {
                            t = t.getCause();
                            errMsg = t.getMessage();
                        }
                        errMsg = "Exception while trying to retrieve an object's options. Error is: " + errMsg;
                        throw new com.jalvono.plmapi.api.PlmException(errMsg, e);
                    }
                }

            }
        } catch (PlmException e) {
            // plmObject names the object being processed when the failure occurred.
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
                    plmObject, null, null, e.getClass().getName(), null, e);
        }

        return response;
    }


    /**
     Gets all options for one object. This is where all the real work
     is done.
     */
    public void getObjectOptions(PlmContext context, IAgileSession session, PlmObject plmObject)
            throws PlmException, APIException {

        // When no backing object is found, only internal.found is set to false and no other option
        // is written for this object.
        IDataObject dataObject = getObjectFromPlmObject(context,plmObject);

        if (dataObject == null) {
            plmObject.setOptionValue("internal.found", String.valueOf(false));
            return;
        } else {
            plmObject.setOptionValue("internal.found", String.valueOf(true));
        }
        // The subclass option holds the numeric class id as a string, not the class name.
        plmObject.setOptionValue("subclass", String.valueOf(dataObject.getAgileClass().getId()));

        // 9: modify privilege
        boolean hasModifyPrivilege = session.getCurrentUser().hasPrivilege(9, dataObject);
        plmObject.setOptionValue("internal.has-modify-privilege", String.valueOf(hasModifyPrivilege));

        // hasPrivilege starts true and is cleared by a released state, a checkout by another user
        // or a missing privilege; errorMsgKey keeps the reason and stays empty when nothing
        // cleared the flag, in which case no error key option is written.
        boolean hasPrivilege = true;
        boolean hasEcoPrivilege = true;
        String errorMsgKey = "";

        if (isItem(dataObject)) {
            IItem item = (IItem) dataObject;
            Map titlePg = null;
            // Only the first title block row is read; the loop breaks after one row.
            ITwoWayIterator itr = dataObject.getTable(ItemConstants.TABLE_TITLEBLOCK).iterator();
            while (itr.hasNext()) {
                titlePg = ((IRow) itr.next()).getValues();
                break;
            }

            String number = getProperty(titlePg, ItemConstants.ATT_TITLE_BLOCK_NUMBER);

            setObjectSourceAttribute(context,plmObject, dataObject.getAgileClass().getName(), String.valueOf(ItemConstants.ATT_TITLE_BLOCK_REV),
                    getProperty(titlePg, ItemConstants.ATT_TITLE_BLOCK_REV));

            setObjectSourceAttribute(context,plmObject, dataObject.getAgileClass().getName(),
                    String.valueOf(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE),
                    getProperty(titlePg, ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE));

            // item and dataObject are the same object, so this revision switch happens before
            // item.getChange below reads the change.
            String latestPendingRevision = getLatestPendingRevision((IItem)dataObject);
            ((IItem)dataObject).setRevision(latestPendingRevision);

            plmObject.setOptionValue("internal.latest-pending-revision", latestPendingRevision);

            String optionECO = "";
            String optionNewRev = "";
            String optionNewPhase = "";
            
            IChange eco = item.getChange();
            // No pending change while the item has more than one revision marks it as released;
            // with a single revision and no change the privilege stays intact.
            if (eco == null && item.getRevisions().size() > 1) {
            	hasPrivilege = false;
                errorMsgKey = "Object.Properties.Error.Released";
            }
            if(eco != null) {
            	plmObject.setOptionValue("internal.latest-pending-eco", eco.getName());
            	if(!eco.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) {
            		Map coverPage = null;
            		itr = eco.getTable(ChangeConstants.TABLE_COVERPAGE).iterator();
            		while (itr.hasNext()) {
            			coverPage = ((IRow) itr.next()).getValues();
            			break;
            		}
            		optionECO = getProperty(coverPage, ChangeConstants.ATT_COVER_PAGE_NUMBER);
            		ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
            		itr = affectedItems.iterator();
            		// Affected item rows are matched to this item's number ignoring case; if
            		// several rows match, the last one sets the new revision and phase.
            		while (itr.hasNext()) {
                        IRow row = (IRow) itr.next();
                        Map rowValues = row.getValues();
                        String itemID = getProperty(rowValues, ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);
                        if (itemID.equalsIgnoreCase(number)) {
                        	optionNewRev = getProperty(rowValues, ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV);
                        	optionNewPhase = getProperty(rowValues, ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE);
                        }

                    }
            	} else {
            		hasPrivilege = false;
            		errorMsgKey = "Object.Properties.Error.Released";
            	}
            }
            
            // These three options are written for every item, as empty strings when there is no
            // unreleased pending change or no matching affected row.
            plmObject.setOptionValue("internal.new-revision", optionNewRev);
            plmObject.setOptionValue("internal.new-lifecycle-phase", optionNewPhase);
            
            plmObject.setOptionValue("eco-number", optionECO);
            
        }

        IUser user = session.getCurrentUser();
        // The file name comes from the PlmObject attribute mapped to CAX_FIL_NAME for this entity
        // and class; without a mapping the name is empty.
        String fileAttr = getSourceAttribute(context, plmObject.getEntity().getName(), dataObject.getAgileClass().getName(), "CAX_FIL_NAME");
        String fileName = (null == fileAttr) ? "" : plmObject.getAttributeValue(fileAttr);
        IFileFolder fileFolder = null;
        // Lazily set to IFileFolder.class, the component type of an empty IFileFolder array; the
        // static field is shared by all instances.
        if (fileFolderClass == null)
            fileFolderClass = (new IFileFolder[0]).getClass().getComponentType();

        fileFolder = (IFileFolder) findFileInAttachment(context,session, dataObject, fileName, fileFolderClass);

        if (fileFolder != null) {
            ITwoWayIterator itr = fileFolder.getTable(FileFolderConstants.TABLE_TITLEBLOCK).iterator();
            Map map = null;

            while (itr.hasNext()) {
                map = ((IRow) itr.next()).getValues();
                break;
            }

            String checkOutUserName = getProperty(map, FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER);

            // A checkout counts as another user's only when the name is non-empty and differs,
            // case-sensitively, from the current user's toString; this clears both privilege
            // flags, and it is the only case that clears the ECO flag.
            if (checkOutUserName.length() > 0) {
                if (!checkOutUserName.equals(session.getCurrentUser().toString())) {
                    plmObject.setOptionValue("internal.checked-out-by-other-user", String.valueOf(true));
                    hasPrivilege = false;
                    hasEcoPrivilege = false;
                    errorMsgKey = "Object.Properties.Error.CheckedOutByOtherUser";
                }
            }

            plmObject.setOptionValue("internal.check-out-user", checkOutUserName);

            Date checkOutDateObj = (Date) map.get(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE);

            DateFormat dateFormat = DateFormat.getDateTimeInstance();

            // The checkout date is formatted in the default locale's date-time style, or left
            // empty when the title block has none.
            String checkOutDateStr = (null == checkOutDateObj) ? "" : dateFormat.format(checkOutDateObj);

            plmObject.setOptionValue("internal.check-out-date", checkOutDateStr);

            if (longClass == null)
                longClass = (new Long[0]).getClass().getComponentType();

            // The same lookup with the Long class yields the value stored as the last view date
            // option.
            Long lastViewDate = (Long) findFileInAttachment(context, session, dataObject, fileName, longClass);

            plmObject.setOptionValue("internal.last-view-date", lastViewDate.toString());
        }

        // Privilege checks run only while nothing earlier cleared the flag, so a Released or
        // CheckedOutByOtherUser key is not replaced by NoPrivilege; the folder check applies only
        // when a folder was found.
        if (hasPrivilege) {
            if (!user.hasPrivilege(9, dataObject)) {
                hasPrivilege = false;
                errorMsgKey = "Object.Properties.Error.NoPrivilege";
            }

            // privilege 17 is required on the attached file folder
            if (fileFolder != null) {
                if (!user.hasPrivilege(17, fileFolder)) {
                    hasPrivilege = false;
                    errorMsgKey = "Object.Properties.Error.NoPrivilege";
                }
            }
        }

        plmObject.setOptionValue("internal.has-privilege", String.valueOf(hasPrivilege));
        plmObject.setOptionValue("internal.has-eco-privilege", String.valueOf(hasEcoPrivilege));
        if(!"".equals(errorMsgKey)) {
            plmObject.setOptionValue("internal.error-msg-key", errorMsgKey);
        }

        //CAD Sub type
        String cadTypeAttr = getTargetAttribute(context, plmObject.getEntity().getName(), dataObject.getAgileClass().getName(), getAttributeName(dataObject.getAgileClass().getName(), "cad-sub-type"));
        // The CAD sub type attribute id is the mapped target attribute parsed as an integer; a
        // null or non-numeric mapping throws NumberFormatException, which, like any other failure,
        // leaves cadSubtype null so the option is not set.
        Object cadSubtype = null;
        try {
            cadSubtype = dataObject.getValue(new Integer(cadTypeAttr));
        } catch (NumberFormatException ne) {
            // suppress
        } catch (Throwable t) {
             // suppress
        }
        if(null == cadSubtype) {
            cadSubtype = "";
        } else {
            setAttributeValue(plmObject,"cad-sub-type",cadSubtype.toString());
        }

        // The parent item found for this object is fetched again by class id and title block
        // number, and the fetched object replaces it when the lookup returns one.
        IItem parentItem = getAssociatedParentItemHelper(context,dataObject, plmObject);

        if( parentItem != null ) {
            IAgileObject parentItemTmp = getObject(session, (Integer) parentItem.getAgileClass().getId(), (String) parentItem.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER),
                    null);
            if (parentItemTmp != null) {
                parentItem = (IItem) parentItemTmp;
            }
        }

		// Reset to empty so the option exists even when there is no parent; the block below
		// overwrites it when a parent is present.
		plmObject.setOptionValue("parent-object-number", "");

        //Populate fields

		if (null != parentItem) {
	        Map titlePg = null; 
	        ITwoWayIterator itr = parentItem.getTable(ItemConstants.TABLE_TITLEBLOCK).iterator();
	        while (itr.hasNext()) {
	            titlePg = ((IRow) itr.next()).getValues();
	            break;
	        }
	
			setObjectOption(plmObject, "parent-object-number", getProperty(titlePg,
	                ItemConstants.ATT_TITLE_BLOCK_NUMBER));
	
			setObjectOption(plmObject, "parent-object-revision", getProperty(titlePg,
	                ItemConstants.ATT_TITLE_BLOCK_REV));
	
			IChange eco = parentItem.getChange();
			if(eco == null) {
				setObjectOption(plmObject, "internal.parent-object-eco", "");
				setObjectOption(plmObject, "internal.parent-object-new-revision", "");
				setObjectOption(plmObject, "internal.parent-object-new-phase", "");
			} else if(eco.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) {
				// A released parent change forces has-privilege to false with the Released key,
				// overriding whatever this object's own checks decided.
				setObjectOption(plmObject, "internal.has-privilege", String.valueOf(false));
	            setObjectOption(plmObject, "internal.error-msg-key", "Object.Properties.Error.Released");
				setObjectOption(plmObject, "internal.parent-object-eco", "");
				setObjectOption(plmObject, "internal.parent-object-new-revision", "");
				setObjectOption(plmObject, "internal.parent-object-new-phase", "");
			} else {
				// For an unreleased parent change, new revision and phase are set only from an
				// affected row matching the parent's number; with no match those two options are
				// not written here.
				setObjectOption(plmObject, "internal.parent-object-eco", eco.getName());
				
				ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
				itr = affectedItems.iterator();
				while (itr.hasNext()) {
	                IRow row = (IRow) itr.next();
	                Map rowValues = row.getValues();
	                String itemID = getProperty(rowValues, ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);
	                if (itemID.equalsIgnoreCase(getProperty(titlePg, ItemConstants.ATT_TITLE_BLOCK_NUMBER))) {
	                	setObjectOption(plmObject, "internal.parent-object-new-revision", getProperty(rowValues, ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV));
	                	setObjectOption(plmObject, "internal.parent-object-new-phase", getProperty(rowValues, ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE));
	                }
	
	            }
	
			}
			
			// Reads back the stored option, so a parent already marked released is skipped;
			// otherwise lacking privilege 9 on the parent clears the flag with the NoPrivilege
			// key.
			if(String.valueOf(true).equals( getObjectOptionValue(plmObject,"internal.has-privilege")) && 
					!user.hasPrivilege(9, parentItem)) {
				setObjectOption(plmObject, "internal.has-privilege", String.valueOf(false));
	            setObjectOption(plmObject, "internal.error-msg-key", "Object.Properties.Error.NoPrivilege");
			}
	            
	
		}


    }

    /**
     * Cached Class objects shared by all instances, set on first use and passed to
     * findFileInAttachment to choose the result type.
     */
    static Class longClass;
    static Class fileFolderClass;

}
