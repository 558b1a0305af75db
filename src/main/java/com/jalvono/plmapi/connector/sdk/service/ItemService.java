/*
 * Translates between the request/response PlmObject model and the server's item objects, in both
 * directions. Reads run from a request through getObjectFromPlmObject and getObject, which resolve
 * a number and revision keyword to a concrete item revision on the COMMON site. getStructure then
 * walks the BOM depth-first with an explicit stack: getStructureRecursionHelper pops an object and
 * fills it, and addObjectRelationships pushes BOM children when recursion is on. Writes go through
 * createRelations, which creates the parent if needed, adds or updates BOM rows via
 * createRelationsHelper (which can recurse into createRelations for children), and then may prune
 * old rows with deletePreviousRelations. Metadata, parent-item lookup through where-used tables
 * and attachment file search complete the service.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IManufacturingSite;
import com.jalvono.api.IManufacturingSiteSelectable;
import com.jalvono.api.IRevisioned;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.ItemConstants;
import com.jalvono.api.ManufacturingSiteConstants;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmAttributeDefinition;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.xml.XmlException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state beyond what the superclass keeps. Unqualified helpers such as
 * getSession, getProperty, isItem, getRelationName and getPlmObject are not declared here and come
 * from the superclass chain.
 */
public class ItemService extends DataObjectService {
	protected static final String OLD_ATT_FILE_NAME            = "CAX_FIL_NAME";

	/**
	 * Revision keywords compared case-insensitively by getObject and replaced there with a
	 * concrete revision. addObjectRelationships also assigns them to BOM children when the load
	 * option is 0 or 1.
	 */
	protected static final String VALUE_REVISION_LASTEST_PENDING = "LATESTPENDING";
	protected static final String VALUE_REVISION_LASTEST_RELEASED = "LATESTRELEASED";
	/**
	 * Substituted by getAssociatedParentItemHelper when the "cad-config" option is null or empty,
	 * so where-used rows whose config value is this text (any case) still match.
	 */
	protected static final String VALUE_CAD_CONFIG_EMPTY          = "EMPTY";
	
	/**
	 * Global ident value that createRelations passes to deletePreviousRelations. checkPreserveRow
	 * falls back to it when neither a relation nor its child carries a "cad-ident" attribute.
	 */
	protected static final String DEFAULT_CAD_IDENT = "CAX_BOM";
	/**
	 * Ident marking item-level rows. checkPreserveRow always keeps rows with this ident, the part
	 * branch of the where-used search requires it, and getCADAssociation treats it as the default
	 * when no ident attribute is mapped.
	 */
	protected static final String DEFAULT_CAD_IDENT_ITEM = "CAX-ITEM";

	/**
	 * The implementation class is handed to the superclass. FilefolderService and UserdataService
	 * instances built inside this class receive getClass() in the same way.
	 */
	public ItemService(final Class implementationClass) {
		super(implementationClass);
	}

	/**
	 * This service method retrieves the Photo structure of a CAD object
	 * 
	 * This is the Complete Structure of the PLM Server
	 * 
	 * @param context
	 *            the connector context associated with the communicating
	 *            external entity
	 * @param request
	 *            the request coming in
	 * 
	 * @return response containing the result
	 */
	public PlmResponse getCompleteStructure(final PlmContext context,
			final PlmRequest request) {
		
		// getStructure reads "recurse" only from the header, so defaulting it to "true" here and
		// writing it back is what makes the complete structure recursive. The caller's request
		// header is modified in place.
		String recurse = request.getHeader().getParameterValue("recurse");
		if (null == recurse) {
			recurse = String.valueOf(true);
			request.getHeader().setParameter("recurse", recurse);
		}
		
		// includeAllRelations is false, so only BOM relations are built; attachment rows and the
		// pending change are left out.
		final PlmResponse response = getStructure(context, request, false);
		// BOM and redline BOM table ids, handed to addConfiguredTables alongside the request built
		// from the structure.
		final List excludeTables = new ArrayList();
		
		excludeTables.add(ItemConstants.TABLE_BOM);
		excludeTables.add(ItemConstants.TABLE_REDLINEBOM);
		
		// The structure response is turned into a new "getproperties" request, and whatever
		// addConfiguredTables returns becomes the result of this call.
		return addConfiguredTables(context, PlmImplHelper.createRequest(response, "getproperties", true, true), excludeTables);
	}

	public PlmObject getCompeleteStructureHelper(final PlmContext context,
			final IAgileSession session, final PlmObject plmObject)
			throws PlmException, APIException {
		return null;
	}

	/**
	 * Returns epoch milliseconds, as text, of the configured timestamp column for the file-folder
	 * file whose name matches the attachment row's file name. Example: a Date one second after the
	 * epoch yields "1000".
	 */
	public String getTimestamp(final PlmContext context,
			final IDataObject object, final IRow row) {
		// "0" is the result when no timestamp field is configured, the object is not an item, no
		// file name matches, or any exception occurs.
		String timeStamp = "0";
		final Integer timeStampField = getTimestampField(context);
		if (null == timeStampField) {
			return timeStamp;
		}
		try {
			// Only an item attachment row is expected to reference a file folder; for other
			// objects the default "0" is returned.
			if (isItem(object)) {
				final String fileName = row.getValue(
						ItemConstants.ATT_ATTACHMENTS_FILE_NAME).toString();
				final IFileFolder fileFolder = (IFileFolder) row.getReferent();
				for (Iterator iter = fileFolder.getTable(
						FileFolderConstants.TABLE_FILES).iterator(); iter
						.hasNext();) {
					final IRow ffRow = (IRow) iter.next();
					final Map values = ffRow.getValues();
					// File names are compared case-insensitively and in full, unlike the suffix
					// matching used by findFileInTable.
					if (values.get(FileFolderConstants.ATT_FILES_FILE_NAME)
							.toString().equalsIgnoreCase(fileName)) {
						// A null or non-Date value raises an exception that the empty catch below
						// absorbs, so the result stays "0".
						timeStamp = new Long(((Date) values
								.get(timeStampField)).getTime()).toString();
						// The first matching file row wins; later rows with the same name are
						// ignored.
						break;
					}
				}
			}
		} catch (final Exception exception) {
		}
		return timeStamp;
	}

	public String getUndefinedItemEntityName() {
		return "item";
	}

	/**
	 * This method will return the first row when value is either null or '',
	 * and null if no matching row is found.
	 * 
	 * However, this method will never return a referent which it is related to a baseline
	 */
	public IRow findFileInTable(final ITable fileTable, final Integer fieldId,
			final String value) throws APIException {
		// Rows are visited in table order. An empty table yields null even when the value is
		// empty, because the empty-value check sits inside the loop.
		for (final Iterator rowiter = fileTable.iterator(); rowiter.hasNext();) {
			final IRow currentRow = (IRow) rowiter.next();
			if (null == value || "".equals(value)) {
				return currentRow;
			}
			
			// Baseline rows are filtered only when searching by the attachment file name field,
			// using the row's folder number.
			Object baseLine = null;
			if (fieldId.equals(ItemConstants.ATT_ATTACHMENTS_FILENAME)) {
				baseLine = currentRow.getValue(ItemConstants.ATT_ATTACHMENTS_FOLDER_NUMBER);
			}
			if (baseLine != null) {
				// The row is skipped only when "BASELINE" occurs after position 0. Example:
				// "FF1BASELINE" gives pos 3 and is skipped, while "BASELINE1" gives pos 0 and is
				// still considered.
				final int pos = baseLine.toString().indexOf("BASELINE");
				if (pos > 0) {
					continue;
				}
			}
			
			final Map values = currentRow.getValues();
			// Matching is a case-insensitive suffix test. Example: value "a.prt" matches the row
			// value "DIR/A.PRT", and also "xa.prt".
			final String rowValue = getProperty(values, fieldId).toLowerCase();
			if (rowValue.endsWith(value.toLowerCase())) {
				return currentRow;
			}
		}
		return null;
	}

	/**
	 * This should return the filefolder referent of the row having matching
	 * filename for the given. The return class will depend on what the calling method expects.
	 * 
	 * Note, this will never return a baseline filefolder referent or filefolder row
	 * 
	 * @param dataObject
	 *            the item or file folder to search in
	 * @param fileName
	 *            the file name to look for
	 * @param cls
	 *            the expected result type: IRow, IFileFolder or Long
	 */
	public Object findFileInAttachment(final PlmContext context,
			final IAgileSession session, final IDataObject dataObject,
			final String fileName, final Class cls) throws APIException {
		// foundRow and foundFolder record the match; which of them, or a timestamp, is returned
		// depends on cls.
		IRow foundRow = null;
		IFileFolder foundFolder = null;
		// A null file name short-circuits before any table is read.
		if (null == fileName) {
			return null;
		}

		Object baseLine = null;

		// The item branch scans every attachment row and reads files through the row's referent
		// file folder.
		if (isItem(dataObject)) {
			final ITable attTable = dataObject
					.getTable(ItemConstants.TABLE_ATTACHMENTS);
			for (final Iterator attIter = attTable.iterator(); attIter
					.hasNext();) {
				final IFileFolder fileFolder = (IFileFolder) ((IRow) attIter
						.next()).getReferent();
				
				// The baseline rule here reads the folder's own title block number, with the same
				// position-greater-than-zero test as findFileInTable.
				baseLine = fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER);
				if (baseLine != null) {
					final int pos = baseLine.toString().indexOf("BASELINE");
					if (pos > 0) {
						continue;
					}
				}
				
				// When the current user holds the checkout (user names compared case-insensitively
				// as text), the folder is switched to the first entry of getVersions() before its
				// files table is read, so the files come from that version.
				if (fileFolder.isCheckedOut()) {
					final String userName = fileFolder.getValue(
							FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER)
							.toString();
					if (userName.equalsIgnoreCase(session.getCurrentUser()
							.toString())) {
						final Object[] versions = fileFolder.getVersions();
						fileFolder.setCurrentVersion(versions[0]);
					}
				}
				
				final ITable filesTable = fileFolder
						.getTable(FileFolderConstants.TABLE_FILES);
				for (final Iterator filesIter = filesTable.iterator(); filesIter
						.hasNext();) {
					final IRow fileRow = (IRow) filesIter.next();
					final Map rowMap = fileRow.getValues();
					final String fn = (String) getProperty(rowMap,
							FileFolderConstants.ATT_FILES_FILE_NAME);
					// Item attachments are matched through the inherited fileMatch helper, while
					// the file-folder branch below uses a case-insensitive suffix test.
					if (fileMatch(fn, fileName)) {
						foundRow = fileRow;
						foundFolder = fileFolder;
						
						// The view date comes from the configurable timestamp column. With no
						// column configured, or a null value, the Long result is 0.
						final Integer timeStampField = getTimestampField(context);
						Date viewDate = null == timeStampField ? null
								: (Date) rowMap.get(timeStampField);
						Long longViewDate = null == viewDate ? new Long(0) : null;
						if (null != viewDate) {
							longViewDate = new Long(viewDate
									.getTime());
						}
						
						// IRow[].class.getComponentType() is IRow.class, so cls selects the
						// result: IRow gives the row, IFileFolder the folder, Long the epoch
						// milliseconds. For any other cls a match is not returned and the search
						// goes on.
						if (cls.equals(IRow[].class.getComponentType())) {
							return foundRow;
						}
						if (cls.equals(IFileFolder[].class
								.getComponentType())) {
							return foundFolder;
						}
						if (cls.equals(Long[].class.getComponentType())) {
							return longViewDate;
						}
					}
				}
			}
		}
		// A FilefolderService is created on each call only to test whether the object itself is a
		// file folder.
		final FilefolderService filefolderService = new FilefolderService(
				getClass());
		// Reached when the item branch found nothing, or when the object is not an item; a file
		// folder is searched directly in its own files table.
		if (filefolderService.isFileFolder(dataObject)) {
			final ITable filesTable = dataObject
					.getTable(FileFolderConstants.TABLE_FILES);
			for (final Iterator filesIter = filesTable.iterator(); filesIter
					.hasNext();) {
				final IRow ffRow = (IRow) filesIter.next();
				Map rowValues = ffRow.getValues();
				if (getProperty(rowValues,
						FileFolderConstants.ATT_FILES_FILE_NAME).toLowerCase()
						.endsWith(fileName.toLowerCase())) {
					foundRow = ffRow;
					foundFolder = (IFileFolder) dataObject;
					

					// This branch always reads the fixed last-view-date column, not the configured
					// timestamp field; a missing date gives 0.
					Date viewDate = (Date) rowValues
							.get(FileFolderConstants.ATT_FILES_LAST_VIEW_DATE);
					Long longViewDate = new Long(0);

					if (viewDate != null) {
						longViewDate = new Long(viewDate.getTime());
					}
					
					if (cls.equals(IRow[].class.getComponentType())) {
						return foundRow;
					}
					if (cls.equals(IFileFolder[].class.getComponentType())) {
						return foundFolder;
					}
					if (cls.equals(Long[].class.getComponentType())) {
						return longViewDate;
					}
				}
			}
		}
		
		// Null covers no match, a baseline-only match and an unsupported cls.
		return null;
	}

	/**
	 * This method gets the recursive structure of the the items BOM table
	 * 
	 * @param context
	 * @param request
	 *            the request should have the document name to work on
	 * 
	 * @return response holding, for each requested object, a basic clone
	 *         with its properties and relationships
	 */
	public PlmResponse getStructure(final PlmContext context,
			final PlmRequest request, final boolean includeAllRelations) {

		// Failures are recorded as error statuses on this response and never thrown to the caller.
		final PlmInternalResponse response = PlmImplHelper.createResponse(
				request, false);
		final IAgileSession session = getSession(context);
		final PlmData data = request.getData();
		final PlmData resultData = response.getData();
		// load-option chooses the revision for recursed BOM children. A missing or non-numeric
		// value makes parseInt throw, and the option falls back to 0, meaning latest pending.
		int loadOption = 0;
		boolean recurse = false;
		
		try {
			final String strLoadOption = request.getHeader().getParameterValue(
					"load-option");
			loadOption = Integer.parseInt(strLoadOption);
		} catch (final Exception ex) {
			loadOption = 0;
		}

		final String strRecurse = request.getHeader().getParameterValue(
				"recurse");
		// Only the exact text "true" enables recursion; "TRUE" or "yes" leave it off.
		if (String.valueOf(true).equals(strRecurse)) {
			recurse = true;
		}

		final Map revisions = null;
		
		PlmObject object = null;
		try {
			final Collection objects = data.getObjects();
			// An empty or missing object list is reported as an error status instead of returning
			// an empty structure.
			if (null == objects || objects.size() == 0) {
				final String msg = "No objects were found in the request from which to obtain the structure";
				PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null,
						null, "PLMAPI",
						PlmException.class.getName(),
						null, new PlmException(msg));
				return response;
			}

			// Each requested object is reduced to a basic clone (entity, number, revision,
			// mfr-site). The clone goes into the result and is then filled in place, so children
			// appear only as relations of the top-level objects.
			for (final Iterator iter = objects.iterator(); iter.hasNext();) {
				object = (PlmObject) iter.next();
				final PlmObject basicObj = createBasicClonedObject(context,
						object);
				resultData.addObject(basicObj);

				getStructureHelper(response, session, context,
						basicObj, loadOption, recurse, revisions, includeAllRelations);

			}

			return response;
		} catch (final APIException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		} catch (final PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		}
		return response;
	}

	public void getStructureHelper(final PlmResponse response,
			final IAgileSession session, final PlmContext context,
			final PlmObject object, final int revisionResolution,
			final boolean recursive, final Map revisionsMap, final boolean includeAllRelations)
			throws APIException, PlmException {
		// An explicit stack replaces recursion. Each pass pops and fills one object, and
		// addObjectRelationships pushes BOM children when recursive is true; the loop ends when
		// nothing is left to expand.
		final java.util.Stack objects = new java.util.Stack();
		objects.push(object);
		while (objects.size() > 0) {
			getStructureRecursionHelper(response, session, context, objects,
					revisionResolution, recursive, revisionsMap, includeAllRelations);
		}
	}

	public PlmObject getStructureRecursionHelper(final PlmResponse response,
			final IAgileSession session, final PlmContext context,
			final java.util.Stack objects, final int revisionResolution,
			final boolean recursive, final Map revisionsMap, final boolean includeAllRelations)
			throws APIException, PlmException {
		
		// The object is filled in place, so relations created earlier on a parent now point at a
		// completed child.
		final PlmObject plmObject = (PlmObject) objects.pop();
		final IAgileObject agObject = getObjectFromPlmObject(context, plmObject);
		// An unresolvable object is marked with internal.found=false and left without properties
		// or relations, rather than failing the whole structure.
		if (null == agObject) {
			plmObject.setOptionValue("internal.found", String
					.valueOf(false));
			return plmObject;
		}
		
		if (null != agObject && agObject instanceof IDataObject) {
			plmObject
					.setOptionValue("internal.found", String
							.valueOf(true));
			
			// handle the class name for the object to create (internal const, part or document)
			setObjectAttribute(plmObject, "class-name", ((IDataObject) agObject)
					.getAgileClass().getName());

			// set the manufacturing site of the found item
			final IDataObject dataObject = (IDataObject) agObject;

			// The site must be applied before properties and relationships are read, so that the
			// values reflect that site. The option is set by createBasicClonedObject for top-level
			// objects.
			final String mfrSite = getObjectOptionValue(plmObject,
					"internal.mfr-site");
			if (! StringHelper.isEmpty(mfrSite) &&  (agObject instanceof IManufacturingSiteSelectable)) {
				setManufacturingSite((IManufacturingSiteSelectable) agObject, mfrSite);
			}

			/* *******************************************************************************
			 * add object properties and relationships
			 * *******************************************************************************/
			addObjectProperties(context, session, dataObject, plmObject, plmObject.getEntity().getName());
			// XmlException is wrapped so callers see only APIException or PlmException.
			try {
				addObjectRelationships(response, session, context, dataObject, plmObject, objects, revisionResolution, recursive, includeAllRelations);	
			} catch (final XmlException e) {
				throw new PlmException("Error while trying to retrieve the objects relationships. Error is '" + e.getMessage() + "'", e);
			}
		}
		return plmObject;
	}

	public void setManufacturingSite(final IManufacturingSiteSelectable object, final String siteName) throws APIException {
		// A null object is ignored.
		if (object == null) {
			return;
		}
		
		// "all-sites" is a keyword that selects the all-sites constant without looking at the
		// object's site list.
		if ("all-sites".equals(siteName)) {
			object.setManufacturingSite(ManufacturingSiteConstants.ALL_SITES);
			return;
		}

		final IManufacturingSite[] sites = object.getManufacturingSites();
		// The scan stops at the first null entry, so sites after a null are never compared.
		for (int i = 0;  sites != null && i < sites.length && sites[i] != null; i++) {
			if (sites[i].getName().equals(siteName)) {
				object.setManufacturingSite(sites[i]);
				return;
			}
		}
		
		// An unknown name falls back to the common site. Example: with sites A and B, the name "C"
		// selects COMMON_SITE.
		object.setManufacturingSite(ManufacturingSiteConstants.COMMON_SITE);
	}
	
	public void addObjectRelationships(final PlmResponse response, final IAgileSession session,
			final PlmContext context, final IDataObject dataObject, final PlmObject plmObject, 
			final java.util.Stack objects, final int revisionResolution,
			final boolean recursive, final boolean includeAllRelations) throws APIException, PlmException, XmlException {
		// The parent entity name is one half of every relation-name lookup below.
		final String parentEntityName = plmObject.getEntity().getName();
		isItem(dataObject);
		
		// Attachments are read only when all relations are requested, and the object is cast to
		// IItem for it.
		if (includeAllRelations) {
			final IItem item = (IItem) dataObject;
			/* Load Attachments (Files in FileFolder(s)) */
			final ITable filesTable = item
					.getTable(ItemConstants.TABLE_ATTACHMENTS);
			
			for (Iterator iter = filesTable.iterator(); iter.hasNext();) {
				final IRow fileRow = (IRow) iter.next();
				// Each attachment row becomes a "file" child whose relation name is looked up for
				// the attachments table.
				final PlmObject file = PlmFactory
						.createObject("file");
				final String relationName = getRelationName(context, ItemConstants.TABLE_ATTACHMENTS, parentEntityName, file.getEntity().getName());
				// A missing relation mapping is recorded as an error status on the response and
				// the row is still processed.
				if (null == relationName) {
					final String msg = "Relation ship type not found defined for parent_entity="
							+ parentEntityName
							+ "\" and child_entity="
							+ file.getEntity().getName() + "\"";
					PlmStatusHelper.addErrorStatus(getLogger(), response,
							plmObject, msg, null, PlmException.class
							.getName(), null, null);
				}
				
				plmObject.createRelation(relationName, file);
				addPropertiesFromSdkRowToPlmChild(context, fileRow, file, file.getEntity().getName(), null);
				// get and set last view date
				setAttributeValue(file, "cad-last-view-date", getTimestamp(context, dataObject,
						fileRow));

				// Checkout information
				final Map rowValues = fileRow. getValues();
				// Checkout data is copied only when a checkout user is present and non-empty. The
				// internal.check-out options go on the parent, so with several checked-out files
				// the parent holds the values of the last one.
				final Object checkoutUser = rowValues.get(ItemConstants.ATT_ATTACHMENTS_CHECKOUT_USER);
				final Object checkoutDate = rowValues.get(ItemConstants.ATT_ATTACHMENTS_CHECKOUT_DATE);
				if (null != checkoutUser && ! "".equals(checkoutUser.toString())) {
					setObjectSourceAttribute(context, file, null,
							ItemConstants.ATT_ATTACHMENTS_CHECKOUT_USER.toString(),
							checkoutUser.toString());  
					setObjectOption(plmObject, "internal.check-out-user", checkoutUser.toString());
					setObjectSourceAttribute(context, file, null,
							ItemConstants.ATT_ATTACHMENTS_CHECKOUT_DATE.toString(),
							checkoutDate.toString());										 
					setObjectOption(plmObject, "internal.check-out-date", checkoutDate.toString());
				}

				// A row whose referent cannot be read is still passed on with a null referent
				// instead of aborting the structure.
				IDataObject referent = null;
				try {
					referent = (IDataObject) fileRow.getReferent();
				}
				catch (final Exception ex) {
					referent = null;
				}
				// populate basic file attributes
				populateFileBasicAttributes(fileRow, file,
						referent);
			}
		}
		
		// The BOM is read whatever includeAllRelations says, and the object is cast to IItem for
		// it.
		getLogger().debug("getStructure: load BOM table");
		/* Load BOM table  */
		ITable bomTable = null;
		bomTable = ((IItem) dataObject).getTable(ItemConstants.TABLE_BOM);
		getLogger().debug("getStructure: BOM");
		// if Document BOM is empty do nothing
		if (bomTable != null) {
			for (final Iterator iter = bomTable.iterator(); iter.hasNext();) {
				getLogger().debug("getStructure: get BOM entry data");
				final IRow bomRow = (IRow) iter.next();
				// The child's server class decides the entity of the component and so the relation
				// name chosen for it.
				final IDataObject child = (IDataObject) bomRow.getReferent();
				final Map rowValues = bomRow.getValues();
				
				// Create the child object of the BOM relationship
				final PlmObject component = PlmFactory
						.createObject(this.getEntityForSubclass(context, child
								.getAgileClass().getName()));
				// Relation names depend on table id, parent entity and child entity; a missing one
				// is recorded like the attachment case and processing continues.
				final String relationName = getRelationName(context, ItemConstants.TABLE_BOM, parentEntityName, component.getEntity().getName());
				if (null == relationName) {
					final String msg = "Relation ship type not found defined for parent_entity="
							+ parentEntityName
							+ "\" and child_entity="
							+ component.getEntity().getName() + "\"";
					PlmStatusHelper.addErrorStatus(getLogger(), response, plmObject, msg, null, PlmException.class.getName(), null, null);
				}

				// BOM row values go onto the relation, not the component, so quantities and
				// similar row data describe the link.
				final PlmRelation relation = plmObject.createRelation(relationName, component);
				addPropertiesFromSdkRowToPlmChild(context, bomRow, relation, relationName, null);

				Object componentNumber = null;
				Object componentRev = null;
				Integer classId = null;
				getLogger().debug(
						"getStructure: get BOM entry data loaded");
				
				// if Recursive element is true go into sub BOMs
				if (recursive) {
					// In recursive mode the component receives only class id, number and a
					// revision selector, and is pushed. Its full properties are filled when it is
					// popped, after getObject has resolved the selector.
					componentNumber = rowValues
							.get(ItemConstants.ATT_BOM_ITEM_NUMBER);
					componentRev = rowValues
							.get(ItemConstants.ATT_BOM_ITEM_REV);
					classId = ItemConstants.CLASS_ITEM_BASE_CLASS;

					// Example: option 1 stores "LATESTRELEASED", which getObject later turns into
					// the latest released revision. Option 2 uses the row's "CAX_TRANSFORM" value,
					// or "" (treated as latest pending) when it is null. Any other option keeps
					// the row's own item revision.
					if (revisionResolution == 0) {
						componentRev = VALUE_REVISION_LASTEST_PENDING;
					} else if (revisionResolution == 1) {
						componentRev = VALUE_REVISION_LASTEST_RELEASED;
					} else if (revisionResolution == 2) {
						final Object savedRev = getValueByAttName(bomRow,
								"CAX_TRANSFORM");
						componentRev = null == savedRev ? ""
								: savedRev;
					}

					final String componentEntity = component.getEntity().getName();
					component.setAttributeValue("class-id", classId
							.toString());
					component
							.setAttributeValue(
									context
											.getSourceAttribute(
													componentEntity,
													ItemConstants.ATT_TITLE_BLOCK_NUMBER
															.toString()),
									String.valueOf(componentNumber));
					component
							.setAttributeValue(
									context
											.getSourceAttribute(
													componentEntity,
													ItemConstants.ATT_TITLE_BLOCK_REV
															.toString()),
									String.valueOf(componentRev));
					
					objects.push(component);
				} else {
					// Without recursion the child's properties are read directly from the BOM
					// referent, and no deeper level is expanded.
					addObjectProperties(context, session, child, component, component.getEntity().getName());
				}
			}
		}
		
		// The pending change becomes a single relation, filled from the first cover-page row of
		// that change.
		if (includeAllRelations && isItem(dataObject)) {
			final IChange eco = ((IItem) dataObject).getChange();
			if (null != eco) {
				final PlmObject change = PlmFactory
						.createObject(this.getEntityForSubclass(context, eco.getAgileClass().getName()));
				
				/* Load Part - ECO Association. only one row is returned always */
				final String relationName = getRelationName(context, ItemConstants.TABLE_PENDINGCHANGES, parentEntityName, change.getEntity().getName());
				if (null == relationName) {
					final String msg = "Relation ship type not found defined for parent_entity="
							+ parentEntityName
							+ "\" and child_entity="
							+ change.getEntity().getName() + "\"";
					PlmStatusHelper.addErrorStatus(getLogger(), response,
							plmObject, msg, null,
							PlmException.class.getName(),
							null, null);
				}
				plmObject.createRelation(relationName, change);
				
				final IRow row = (IRow) eco.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next();
				// This call passes the entity class name, where the other calls above pass the
				// entity name.
				addPropertiesFromSdkRowToPlmChild(context, row, change, change.getEntity().getClassName(), eco.getAgileClass().getName());
				
			}
		}
	}

	/**
	 * Return the parent items associated with the objects of the request.
	 * 
	 * @param context
	 *            the connector context associated with the communicating
	 *            external entity
	 * @param request
	 *            the request coming in
	 * 
	 * @return response containing the result
	 */
	public PlmResponse getParentItemAssignment(final PlmContext context,
			final PlmRequest request) {
		// An empty object list returns an empty response without an error status.
		final PlmInternalResponse response = PlmImplHelper.createResponse(
				request, false);
		final IAgileSession session = getSession(context);

		final PlmData data = response.getData();
		PlmObject object = null;
		try {

			final Collection objects = request.getData().getObjects();
			if (null == objects || objects.size() <= 0) {
				return response;
			}

			for (final Iterator iter = objects.iterator(); iter.hasNext();) {
				object = (PlmObject) iter.next();
				// The parent is found from the "parent-object-number" option first, and otherwise
				// from the where-used table.
				final IItem item = getAssociatedParentItemHelper(session, context,
						object);
				// The first object without a parent stops the loop. Parents already added for
				// earlier objects stay in the response.
				if (null == item) {
					final String msg = "Was not able to locate the associated item for an object.";
					PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
							object, null, null,
							PlmException.class.getName(),
							null, new PlmException(msg));
					return response;
				}
				// Get the main properties of the item
				final PlmObject parentObject = PlmFactory
						.createObject(this.getEntityForSubclass(context, item
								.getAgileClass().getName()));
				// getPlmObject fills the new object from the server item, and the filled object is
				// what gets added.
				data.addObject(getPlmObject(context, item, parentObject));
			}

			return response;
		} catch (final APIException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		} catch (final PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		}
		return response;
	}

	public IItem getAssociatedParentItemHelper(final IAgileSession session, final PlmContext context,
			final PlmObject object) throws PlmException, APIException {
		IItem assocItem = null;
		
		// The object itself must resolve on the server, even when the parent is given through an
		// option.
		final IDataObject cadObject = getObjectFromPlmObject(context, object);
		if (cadObject == null) {
			return null;
		}
		
		// First check if parent is set as an option value of the object
		if (! StringHelper.isEmpty(getObjectOptionValue(object, "parent-object-number"))) {
			final String itemNumber = getObjectOptionValue(object, "parent-object-number");  
			final String itemRev    = getObjectOptionValue(object, "parent-object-revision");
			
			assocItem = (IItem) getObject(session, ItemConstants.CLASS_PARTS_CLASS,
					itemNumber, itemRev);
			// When the named parent does not exist, the where-used search below is used instead.
			if (assocItem != null) {
				return assocItem;
			}
		}
		return getAssociatedParentItemHelper(context, cadObject, object);
	}
	
	/**
	 * identify actual the item which has associated given(object) as a cad
	 * drawing or model.
	 */
	public IItem getAssociatedParentItemHelper(final PlmContext context, final IDataObject cadObject, final PlmObject object)
			throws PlmException, APIException {
		IItem assocItem = null;
		// Example: with no "cad-config" option, the search looks for rows whose config value is
		// "EMPTY" in any case.
		String caxConfig = getObjectOptionValue(object, "cad-config");
		if (   null == caxConfig
			|| "".equals(caxConfig)) {
			caxConfig = VALUE_CAD_CONFIG_EMPTY;
		}
		final FilefolderService filefolderService = new FilefolderService(
				getClass());
		final boolean isFF = filefolderService.isFileFolder(cadObject);
		final String entityName = "item-where-used-relation";
		ITable bomTable = null;
		Integer configId = null;
		
		// The where-used config column comes from the "item-where-used-relation" mapping. A
		// non-numeric or missing mapping gives null, which makes the first eligible row win.
		try {
			configId = new Integer(getTargetAttribute(context, entityName, null, "cad-config"));
		} catch (final NumberFormatException ex) {
			configId = null;
		}

		Integer identId = null;
		
		// File folders are searched through their own where-used table, and only items resolve the
		// ident column.
		if (isFF) {
			bomTable = cadObject.getTable(FileFolderConstants.TABLE_WHEREUSED);			
		} else {
			bomTable = cadObject.getTable(ItemConstants.TABLE_WHEREUSED);
			
			try {
				identId = new Integer(getTargetAttribute(context, entityName, null, "cad-ident"));
			} catch (final NumberFormatException ex) {
				identId = null;
			}
		}
		// An empty where-used table yields null.
		if (bomTable.isEmpty()) {
			return null;
		}	
        for (final Iterator i = bomTable.iterator(); i.hasNext();) {
             final IRow row = (IRow) i.next();

             final Map rowValues = row.getValues();
             final IDataObject itemObject = (IDataObject) row.getReferent();
             
             try {
 	             // Rows referencing non-items are skipped.
 	             if (! (itemObject instanceof IItem)) {
 	            	 continue;
 	             }
 	             
 	             if (isFF) {
	 	             // With no config mapping, the first item using the folder is taken.
	 	             if (configId == null || caxConfig == null) {
	 	            	 assocItem = (IItem)itemObject;
	 	            	 break;
	 	             }
	 	             // only the first attachment row referencing the CAD object is checked
	                 final ITable attachmentsTable = itemObject.getTable(ItemConstants.TABLE_ATTACHMENTS);
	                 // The config value is read from the parent item's attachment row that
	                 // references this folder, not from the where-used row. A match returns at
	                 // once; a mismatch moves on to the next where-used row.
	                 for (final Iterator ffs = attachmentsTable.iterator(); ffs.hasNext();) {
	                      final IRow filesRow = (IRow) ffs.next();
	                      if (filesRow.getReferent().equals(cadObject)) {
	                    	  final String caxCfg = filesRow.getValue(configId).toString();
	                    	  if (caxCfg.equalsIgnoreCase(caxConfig)) {
	                  			  assocItem = (IItem)itemObject;
 		                		  return assocItem;
	                    	  }
	                    	  break;
	                      }
	                 }
 	             }

 	             if (! isFF) {
	 	             // For items, only parts qualify as parents.
	 	             if (! isPart(itemObject)) {
	 	            	 continue;
	 	             }
		             if (configId == null || caxConfig == null) {
		            	 assocItem = (IItem)itemObject;
		            	 break;
		             }
		             
		             // Both values are compared case-insensitively. Example: config "EMPTY"
		             // matches "empty", and the ident must equal "CAX-ITEM" in any case.
		             final String caxCfg = getProperty( rowValues , configId);
	                 final String caxIde = getProperty(rowValues , identId);
	                 if (caxCfg.equalsIgnoreCase(caxConfig) && caxIde.equalsIgnoreCase(DEFAULT_CAD_IDENT_ITEM)) {
	                	 assocItem = (IItem)itemObject;
	                	 break;
	                 }
 	             }
             }
             catch (final APIException ex) {
            	 assocItem = null;
             }
        }
        // Null when no row met the rules.
        return assocItem;
	}

	/**
	 * Handle the addition of Item properties
	 */
	public void addObjectProperties(final PlmContext context,
			final IAgileSession session, final IDataObject dataObject,
			final PlmObject plmObject, final String entity) throws APIException, PlmException {
		// A null object is reported as a PlmException instead of adding nothing.
		if (null == dataObject) {
			throw new PlmException("Cannot add object properties. Object was not found"); 
		}
		final IAgileClass cls = dataObject.getAgileClass();
		// The object is cast to IItem and to IManufacturingSiteSelectable below, so only items are
		// expected here.
		final String revision = ((IItem) dataObject).getRevision();
		final boolean isPending = isPending(dataObject);
		setObjectSourceAttribute(context, plmObject, cls.getName(),
				"class-id", cls.getId().toString());
		setObjectSourceAttribute(context, plmObject, cls.getName(),
				"class-name", cls.getName());
		// The pending flag and site are stored as internal options that other methods read back,
		// such as getStructureRecursionHelper reading internal.mfr-site.
		setObjectOption(plmObject, "internal.is-pending", String
				.valueOf(isPending)); 
		setObjectAttribute(plmObject, context.getSourceAttribute(plmObject.getEntity().getName(),
				ItemConstants.ATT_TITLE_BLOCK_REV.toString()), revision);

		// set the current manufacturing site of the found item
		final IManufacturingSite site = ((IManufacturingSiteSelectable) dataObject)
				.getManufacturingSite();
		if (null != site) {
			final String siteName = site.getName();
			setObjectOption(plmObject, "internal.mfr-site", siteName);
		}
		
		// set whether you have send privilege or not
		final boolean sendPriv = session.getCurrentUser().hasPrivilege(
				15, dataObject);
		setObjectOption(plmObject, "internal.has-send-privilege", String
				.valueOf(sendPriv));

		IRow row;
		getLogger().debug("getProperties : getValues : TitleBlock");
		// Only the first row of each of the title block, page two and page three tables is copied,
		// in that order.
		row = (IRow) dataObject.getTable(ItemConstants.TABLE_TITLEBLOCK)
				.iterator().next();
		addPropertiesFromSdkRowToPlmChild(context, row, plmObject, entity, cls
				.getName());

		getLogger().debug("getProperties : getValues : PageTwo");
		row = (IRow) dataObject.getTable(ItemConstants.TABLE_PAGETWO).iterator()
				.next();
		addPropertiesFromSdkRowToPlmChild(context, row, plmObject, entity, cls
				.getName());


		getLogger().debug("getProperties : getValues : PageThree");
		row = (IRow) dataObject.getTable(ItemConstants.TABLE_PAGETHREE).iterator()
				.next();
		addPropertiesFromSdkRowToPlmChild(context, row, plmObject, entity, cls
				.getName());
		  
	}

	/**
	 * Create a clean basic PlmObject with a number and revision
	 */
	public PlmObject createBasicClonedObject(final PlmContext context,
			final PlmObject source) throws PlmException {
		// Number and revision are read through the source attribute mapping of the incoming
		// entity.
		final String objectNumber = getObjectSourceAttribute(context,
				source, null, ItemConstants.ATT_TITLE_BLOCK_NUMBER
				.toString(), source.getEntity().getName(), getLogger());
		String objectRev = getObjectSourceAttribute(context, source,
				null, ItemConstants.ATT_TITLE_BLOCK_REV.toString(), source.getEntity().getName(), getLogger());
		
		String entityName = source.getEntity().getName();
		
		// When the object exists, the configured entity for its server subclass replaces the
		// request entity, and the real revision replaces any keyword. Example: "LATESTRELEASED"
		// becomes the resolved revision text.
		try {
			final IDataObject dataObject = getObjectFromPlmObject(context, source);
			if (null != dataObject) {
				final String configEntityName = getEntityForSubclass(context, dataObject
							.getAgileClass().getName());
				if (! StringHelper.isEmpty(configEntityName)) {
					entityName = configEntityName;
				}
				objectRev = String.valueOf(dataObject
						.getValue(ItemConstants.ATT_TITLE_BLOCK_REV));
			}
		} catch (final APIException ex) {
			// do nothing just needed it for the catch statement
		}
		final PlmObject result = PlmFactory
				.createObject(entityName);
		setObjectSourceAttribute(context, result, null,
				ItemConstants.ATT_TITLE_BLOCK_NUMBER.toString(), objectNumber);
		setObjectSourceAttribute(context, result, null,
				ItemConstants.ATT_TITLE_BLOCK_REV.toString(), objectRev);
		
		// transmit the mfr-site if any
		final String mfrSite = getObjectOptionValue(source, "internal.mfr-site");
		if (! StringHelper.isEmpty(mfrSite)) {
			setObjectOption(result, "internal.mfr-site", mfrSite);
		}

		return result;
	}

	/**
	 * Determine if an object is an pending item or not
	 */
	public boolean isPending(final IDataObject item) throws APIException {
		// An item counts as pending unless it has no change and more than one revision, or its
		// change has the released flag. Example: a new item with one revision and no change is
		// pending.
		boolean pending = false;
		pending = true; // by default object is pending
		final IChange change = ((IItem) item).getChange();
		if (change == null && ((IItem) item).getRevisions().size() > 1) {
			pending = false;
		}
		if (change != null
				&& change.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE))
			pending = false;
		return pending;
	}
	
	public IDataObject getObject(final IAgileSession session,
			final Integer classId, final String objectId, final String revision) throws APIException, PlmException {
		// The superclass looks the object up by class and number only; the revision is applied
		// here afterwards.
		final IDataObject result = super.getObject(session, classId, objectId);
		
		if (null == result) {
			return null;
		}
		
		// Anything other than an item is rejected with a PlmException.
		if (! isItem(result)) {
			throw new PlmException("Object found is not an item.");
		}
		
		getLogger().debug("getObject: object " + objectId + " found");
		try {
			// An empty revision means latest pending.
			String workingRevision = revision;
			if (null == workingRevision || workingRevision.length() == 0) {
				workingRevision = VALUE_REVISION_LASTEST_PENDING;
			}

			if (null != workingRevision && workingRevision.length() > 0) {
				if (VALUE_REVISION_LASTEST_RELEASED.equalsIgnoreCase(workingRevision)) {
					workingRevision = getLatestReleasedRevision((IItem) result);
				}
				
				// Latest pending falls back to latest released when there is no pending revision.
				// Example: "" becomes "LATESTPENDING", the pending lookup returns null, and the
				// released lookup might give "B", which is then set.
				if (VALUE_REVISION_LASTEST_PENDING.equalsIgnoreCase(workingRevision)) {
					workingRevision = getLatestPendingRevision((IItem) result);
					if (null == workingRevision) {
						workingRevision = getLatestReleasedRevision((IItem) result);
					}
				}

				getLogger().debug("getObject: object located is of type Item"
								+ ". Setting revision to " + workingRevision);
				// A failed setRevision is only logged, so the item keeps whatever revision it had.
				try {
					((IItem) result).setRevision(workingRevision);
				}
				catch (final Exception ex) {
					getLogger().error(ex.getMessage(), ex);					
				}
			} else {
				((IItem) result).setRevision(null);
			}
			
			// always use the COMMON manufacturing site
			getLogger().debug("getObject: object located is of type Item. Setting manufacturing site to 'COMMON'.");
			((IItem) result).setManufacturingSite(ManufacturingSiteConstants.COMMON_SITE);

			final String objectClass = ((IItem) result).getAgileClass().getName()
					+ " (" + ((IItem) result).getAgileClass().getId() + ") ";
			final String superClass = ((IItem) result).getAgileClass()
					.getSuperClass().getName()
					+ " ("
					+ ((IItem) result).getAgileClass().getSuperClass().getId()
					+ ") ";
			getLogger().debug(
					superClass + objectClass + objectId + " rev "
							+ ((IItem) result).getRevision());
		}
		catch (final Exception ex) {
			getLogger().error(ex.getMessage(), ex);
		}
		
		return result;
	}

	public String getLatestPendingRevision(final IItem item)
			throws APIException {
		String result = null;
		Map revisions = null;
		
		// The revisions map returned by the SDK is cast to Map; only its first entry is inspected,
		// so the result relies on that map's iteration order.
		revisions = (Map) item.getRevisions();
		
		if (! revisions.isEmpty()) {
			final Iterator iter = revisions.entrySet().iterator();

			if (iter.hasNext()) {
				final Map.Entry entry = (Map.Entry) iter.next();
				final IChange change = (IChange) entry.getKey();
	            // The first entry counts as pending only when it has a change and that change
	            // lacks the released flag; otherwise the result is null.
	            if (change != null && (!change.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE))) {
	                result = (String)entry.getValue();
	            }
	            // "Introductory" is treated as having no pending revision, in any case.
	            if ("Introductory".equalsIgnoreCase(result)) {
	            	result = null;
	            }
			}
		}

		return result;
	}

	public String getLatestReleasedRevision(final IItem item) throws APIException {
		String result = null;
		Map revisions = null;
		revisions = item.getRevisions();
		if (!revisions.isEmpty()) {
			final Iterator iter = revisions.entrySet().iterator();
			// Entries are walked until a value whose ")" is missing or at index 0. Example: "(B)"
			// has ")" at 2 and is skipped, then "A" stops the loop with result "A". If every value
			// qualifies as pending, the last value is returned.
			while (iter.hasNext()) {
				final Map.Entry entry = (Map.Entry) iter.next();
	            result = (String)entry.getValue();
	            // revisions containing ")" are pending ones
	            if( result.indexOf(")") <= 0) {
	            	break;
	            }
			}
            // "Introductory" maps to null here as well.
            if ("Introductory".equalsIgnoreCase(result)) {
            	result = null;
            }
		}

		return result;
	}

	public PlmResponse loadMetaData(final PlmContext context,
			final PlmRequest request) {
		final PlmInternalResponse response = PlmImplHelper.createResponse(
				request, false);
		// The metadata tree always starts with root and a subclasses child; lists, revisions and
		// sites are added as the data allows.
		final PlmMetaDataEntry root = PlmImplHelper.createMetaDataEntry("root");
		final PlmMetaDataEntry subclasses = PlmImplHelper
				.createMetaDataEntry("subclasses");
		PlmImplHelper.addChildMetaDataEntry(root, subclasses);
		final String entityName = extractEntityNameFromRequest(request);
		
		final IAgileSession session = getSession(context);
		PlmObject object = null;
		
		try {
			// The base class comes from getBaseClassId, so subclasses can list the subclasses of
			// another base class.
			final IAgileClass sClass = session.getAdminInstance().getAgileClass(
					getBaseClassId());
			final IAgileClass[] agileClasses = sClass.getSubclasses();
			getSubClasses(context, subclasses, entityName, agileClasses);

			IAgileObject agObject = null;
			final PlmData data = request.getData();
			// A concrete object is resolved only when the request carries exactly one object;
			// otherwise list values come from the class and no revisions or sites are listed.
			if (null != data && (null != data.getObjects()) && (data.getObjects().size() == 1)) {
				object = (PlmObject) data.getObjects().iterator().next();
				agObject = getObjectFromPlmObject(context, object);
			}
			final PlmMetaDataEntry lists = PlmImplHelper.createMetaDataEntry("lists");
			PlmImplHelper.addChildMetaDataEntry(root, lists);
			final PlmEntity entity = PlmImplHelper.getDefinition().getEntity(entityName);
			loadListValues(context, entityName, session, agObject, lists, entity);
			
			if (null != agObject) {
				/* revisions - only for revisioned objects */
				if (agObject instanceof IRevisioned) {
					final PlmMetaDataEntry revisions = PlmImplHelper.createMetaDataEntry("revisions");
					PlmImplHelper.addChildMetaDataEntry(root, revisions);
					final IRevisioned revisioned = (IRevisioned) agObject; 
					final Map revisionMap = revisioned.getRevisions();
					for (final Iterator i = revisionMap.entrySet().iterator(); i.hasNext(); ) {
						final Map.Entry entry = (Map.Entry) i.next();
						// Each revision entry pairs a display text with the bare revision. With a
						// change, the change number is appended after eight spaces; example: "B"
						// with change "C1" gives "B        C1" and "B".
						final String revString = (String) entry.getValue();
						String revChangeString = revString;
						final IChange change = (IChange) entry.getKey();
						if (change != null) {
				            final String changeNumber = change.getValue(ChangeConstants.ATT_COVER_PAGE_NUMBER).toString();
				            revChangeString = revChangeString + "        " + changeNumber;
				        }
						final PlmMetaDataEntry revisionEntry = PlmImplHelper.createMetaDataEntry(revChangeString, revString);
						PlmImplHelper.addChildMetaDataEntry(revisions, revisionEntry);
					}
				}

				/* manufacturing sites - only for mfr-site selectable objects */
				if (agObject instanceof IManufacturingSiteSelectable) {
					final PlmMetaDataEntry sitesEntry = PlmImplHelper.createMetaDataEntry("sites");
					PlmImplHelper.addChildMetaDataEntry(root, sitesEntry);
					
					final IManufacturingSiteSelectable mss = (IManufacturingSiteSelectable) agObject; 
					final IManufacturingSite[] sites = mss.getManufacturingSites(); 
					// Site listing stops at the first null entry, as in setManufacturingSite.
					for (int i = 0;  sites != null && i < sites.length && sites[i] != null; i++) {
						final PlmMetaDataEntry entry = PlmImplHelper.createMetaDataEntry(sites[i].getName());
						PlmImplHelper.addChildMetaDataEntry(sitesEntry, entry);						
					}
				}
			}
		} catch (final APIException e) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, e.getClass().getName(), null,
					e);
			return response;
		} catch (final PlmException e) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, e.getClass().getName(), null,
					e);
			return response;
		}
		
		response.setMetaData(root);
		return response;
	}

	public void loadListValues(final PlmContext context, final String entityName, final IAgileSession session,
			IAgileObject agObject, final PlmMetaDataEntry lists, final PlmEntity entity) {
		// A null entity or a null definition collection leaves the lists entry empty.
		if (null == entity) {
			return;
		}
		
		final Collection definitions = entity.getAttributeDefinitions();
		if (null == definitions) {
			return;
		}
		IAgileList list;
		
		for (final Iterator iter = definitions.iterator(); iter.hasNext();) {
			final PlmAttributeDefinition attrDef = (PlmAttributeDefinition) iter.next();

			// Only single- and multiple-selection attributes have value lists.
			if ((!"single-selection".equals(attrDef.getType()))
					&& (!"multiple-selection".equals(attrDef.getType()))) {
				continue;
			}
			
			final String strAttribId = context.getTargetAttribute(entityName, attrDef.getName());
			
			try {
				// A mapping that is missing or not numeric throws NumberFormatException, which is
				// logged below so the remaining attributes still load.
				final Integer attribId = new Integer(strAttribId);
				list = null;
				
				// With an object, the cell's available values for that object are used; otherwise
				// the searchable values of the attribute on the base item class.
				if (agObject != null) {
					list = ((IDataObject) agObject).getCell(attribId)
							.getAttribute().getAvailableValues();
				} else {
					list = session.getAdminInstance().getAgileClass(
							ItemConstants.CLASS_ITEM_BASE_CLASS).getAttribute(
							attribId).getSearchableValues();
				}
			
				if (null == list) {
					continue;
				}
				
				final PlmMetaDataEntry listEntry = PlmImplHelper
						.createMetaDataEntry(attrDef.getName());
				PlmImplHelper.addChildMetaDataEntry(lists, listEntry);
				// Each child of the list is cast to IAgileList and contributes its value as text.
				final Object[] values = list.getChildren();
				for (int i = 0; i < values.length; i++) {
					final PlmMetaDataEntry listValueEntry = PlmImplHelper
							.createMetaDataEntry(String
									.valueOf(((IAgileList) values[i])
											.getValue()));
					PlmImplHelper.addChildMetaDataEntry(listEntry,
							listValueEntry);
				}
			} catch (final APIException ex) {
				getLogger().error("APIException while trying to load the possible values for attribute '"
								+ attrDef.getName()
								+ "' mapped to SDK attribute '"
								+ strAttribId
								+ "'. Error is: "
								+ ex.getMessage());
			} catch (final NumberFormatException ex) {
				getLogger().error("Attribute '" + attrDef.getName()
								+ "', defined as of type '" + attrDef.getType()
								+ "' is not properly mapped to an SDK attribute, could not load its possible values.");
			}
		}
	}

	/**
	 * Return the Agile class id tied to the base class of the Entity
	 * 
	 * Override as required
	 */
	public Integer getBaseClassId() {
		return ItemConstants.CLASS_ITEM_BASE_CLASS;
	}

	/**
	 * Override to add specific table mapping
	 */
	public String getEntityForSubclass(final PlmContext context,
			final Integer tableId, final String subclass) {
		// Attachment rows always map to the "file" entity whatever the subclass; all other tables
		// use the superclass mapping.
		if (ItemConstants.TABLE_ATTACHMENTS.equals(tableId)) {
			return "file";
		}
		return super.getEntityForSubclass(context, tableId, subclass);
	}

	/**
	 * The id of the attribute holding the information that identifies and
	 * object by its identifier
	 * 
	 * @return Integer
	 */
	public Integer getNumberFieldId() {
		return ItemConstants.ATT_TITLE_BLOCK_NUMBER;
	}

	public void getSubClasses(final PlmContext context, final PlmMetaDataEntry subclasses,
			final String entityName, final IAgileClass[] agileClasses) throws APIException {
		// Only the direct subclasses given are inspected, and only those known for the entity are
		// listed, each with an autonumbers child naming its auto-number sources with their ids.
		for (int i = 0; i < agileClasses.length; i++) {
			if (isKnownSubclassForEntity(context, entityName, agileClasses[i].getName())) {
				final PlmMetaDataEntry subClassEntry = PlmImplHelper.createMetaDataEntry(
						agileClasses[i].getName(), agileClasses[i].getId());
				PlmImplHelper.addChildMetaDataEntry(subclasses, subClassEntry);
				
				final PlmMetaDataEntry autonumbers = PlmImplHelper.createMetaDataEntry("autonumbers");
				PlmImplHelper.addChildMetaDataEntry(subClassEntry, autonumbers);
				
				final IAutoNumber[] autoNumbers = agileClasses[i].getAutoNumberSources();
				for (int j = 0; j < autoNumbers.length; j++) {
					final PlmMetaDataEntry autoNumberEntry = PlmImplHelper.createMetaDataEntry(
							autoNumbers[j].getName(), autoNumbers[j].getId());
					PlmImplHelper.addChildMetaDataEntry(autonumbers, autoNumberEntry);					
				}
			}
		}
	}

	/**
	 * Create an item or find an existing one for the given PlmObject properties.
	 * Create the item relations for the given PlmObject. If the relation is
	 * already existing, then we can update the quantity and allow for the
	 * deletion of the existing relation.
	 * 
	 * @param context
	 * @param parentObject
	 *            the object whose relations are created
	 * @param deleteRows
	 *            whether previous BOM rows not in the relations are removed
	 * @return the parent object as found or created in the PLM server
	 * @throws PlmException
	 * @throws APIException
	 */
	public PlmObject createRelations(final PlmContext context,
			PlmObject parentObject, final boolean deleteRows) throws PlmException,
			APIException {
		// A null parent is logged and rejected before any session work.
		if (parentObject == null) {
			getLogger().error("The Given relation has no parent Described. Specify a parent to create a relation.");
			throw new PlmException("The parent PlmObject is null for the given. Specify a parent to create a relation.");
		}
		final IAgileSession session = getSession(context);
		final Map objAttributes = (Map) parentObject.getAttributes();
		final String entityName = parentObject.getEntity().getName();
		
		IDataObject agParentObject = getObjectFromPlmObject(context,
				parentObject);
		if (agParentObject == null) {
			// The default class comes from the entity's configured subclass. A numeric "subclass"
			// option overrides it; a missing or bad option throws inside the try and the default
			// stays.
			String subclassName = getSubclassName(context, entityName);
			Integer classId = getSubClassId(session, subclassName);
			try {
				final String optionClassId  = 	getObjectOptionValue(parentObject, "subclass");
				classId = new Integer(optionClassId);
				subclassName = getSubclassName(session, classId);
			}
			catch (final Exception ex) {
				// do nothing just need the call
			}
			
			// Fields are extracted in "create" mode, and the parent is created only when it was
			// not found.
			final Map fields = (Map) new HashMap();
			extractTargetFieldValue(context, entityName, subclassName, objAttributes, fields, "create");
			agParentObject = (IDataObject) session.createObject(classId, fields);
		}

		if (agParentObject == null) {
			getLogger().error("The parent PLM object was not found in PLM server");
			throw new PlmException("The parent PLM object was not found in PLM server");
		}

		// Relations are captured from the incoming object before parentObject is replaced by the
		// server view below, and only the three listed relation entities are processed.
		final Collection allRelations = parentObject.getRelations();
		final Collection relations = getRelationTypes(allRelations,
				new String[]{"document-document-relation", "part-part-relation", "part-document-relation"});

		parentObject = getPlmObject(context, agParentObject, parentObject);
		if (null != relations) {
			// Each relation may create its child and recursively its child's relations through
			// createRelationsHelper.
			for (final Iterator iter = relations.iterator(); iter.hasNext();) {
				final PlmRelation relation = (PlmRelation) iter.next();
				createRelationsHelper(context, agParentObject, parentObject,
						relation, deleteRows);
			}
		}
		
		// Pruning runs after all relations are written, using the same relation list to decide
		// which existing rows to keep.
		if (deleteRows) {
			deletePreviousRelations(context, agParentObject, relations,
					DEFAULT_CAD_IDENT, parentObject.getEntity().getName());
		}
		
		return parentObject;
	}

	public void deletePreviousRelations(final PlmContext context,
			final IDataObject dataObject, final Collection relations,
			final String cadIdentValue, final String parentEntityName) throws APIException,
			PlmException {
		final IItem item = (IItem) dataObject; 
		ITable bomTable = null;
		String childEntityName = "";
		
		// The site is forced to common before the BOM tables are read.
		item
				.setManufacturingSite(ManufacturingSiteConstants.COMMON_SITE);

		// The redline BOM is edited while an unreleased change exists; otherwise the BOM.
		// createRelationsHelper uses the same rule, so both touch the same table.
		Integer tableId = null;
		if (item.getChange() != null
				&& (!item.getChange().isFlagSet(
						ChangeConstants.FLAG_IS_RELEASED_CHANGE))) {
			tableId = ItemConstants.TABLE_REDLINEBOM;
			bomTable = item.getTable(ItemConstants.TABLE_REDLINEBOM);
		} else {
			tableId = ItemConstants.TABLE_BOM;
			bomTable = item.getTable(ItemConstants.TABLE_BOM);
		}
		// Rows are copied into an array first, so removeRow does not disturb an active iterator.
		IRow [] rows = new IRow[bomTable.size()];
		Iterator iter = bomTable.iterator() ;
		int index = 0 ;
		
		while ( iter.hasNext() ){
			rows[index ++] = (IRow)iter.next() ;
		}
		
		for (int i = 0 ; i < rows.length ; i++) {
			boolean preserve = false;	
			final IRow row = rows[i] ;
			
			final Map values = row.getValues();
			final String childNumber = getProperty(values, ItemConstants.ATT_BOM_ITEM_NUMBER);
			final IDataObject child = (IDataObject) row.getReferent();
			childEntityName = getEntityForSubclass(context, child.getAgileClass().getName());
			final String relationName = getRelationName(context, tableId, parentEntityName, childEntityName);
			// Unlike the read path, a missing relation mapping here aborts the pruning with an
			// exception.
			if (relationName == null) {
				final String msg = "Relation ship type not found defined for parent_entity="
						+ parentEntityName
						+ "\" and child_entity="
						+ childEntityName + "\" for table-id=\"" + tableId + "\"";
				throw new PlmException(msg);
			}
			String identAttr = context.getTargetAttribute(relationName, "cad-ident");
			Integer identId = null;
			try {
				identId = new Integer(identAttr);
			}
			catch (final NumberFormatException ex) {
				identId = null;
			}
			
			// Without a "cad-ident" mapping for the relation, the row is always kept.
			if (null == identId) {
				preserve = true;
			}
			else {
				String ident = getProperty(values, identId);
				preserve = checkPreserveRow(context, childNumber, ident, relations, cadIdentValue);
			}
			if (! preserve) {
				getLogger().debug("Removing BOM row for object: " + childNumber);
				bomTable.removeRow(row);
			}
		}
	}
	
	public boolean checkPreserveRow(final PlmContext context,
			final String childNumber, String ident, final Collection relations, final String cadIdentValue)
			throws PlmException {
		boolean preserve = false;
		// With relations, a row is kept when any relation has the same child number (any case) or
		// differs in ident. Example: relations for "P1" and "P2" with ident "CAX_BOM" remove a row
		// for "P3" with ident "cax_bom", but keep one whose ident is "OTHER".
		if (null != relations && relations.size() != 0) {
			for (final Iterator iter = relations.iterator(); iter.hasNext();) {
				final PlmRelation relation = (PlmRelation) iter.next();
				final String childIdAttr = context.getSourceAttribute(relation.getEntity().getName(),
						ItemConstants.ATT_BOM_ITEM_NUMBER.toString());
				// Without a child-number mapping the child id is "", which matches only an empty
				// child number.
				final String childId = null == childIdAttr ? "" 
						: relation.getAttributeValue(childIdAttr);
				if (childId.equalsIgnoreCase(childNumber)) {
					preserve = true;
					break;
				} else {
					// The ident is looked up on the relation, then on its child, then taken from
					// the global value.
					String identValue = getObjectAttributeValue(relation, "cad-ident");
					if (null == identValue) {
						identValue = getObjectAttributeValue(relation.getChild(), "cad-ident");
					}
					
					if (null == identValue) {
						// use global value
						identValue = cadIdentValue;
					}

					if (! identValue.equalsIgnoreCase(ident)) {
						preserve = true;
					}
					// Rows with the item ident survive whatever else matched.
					if (DEFAULT_CAD_IDENT_ITEM.equalsIgnoreCase(ident)) {
						preserve = true;
					}
				}
			}
		}
		else {
			// With no relations, a row is kept when its ident differs from the global value. A
			// global "*" removes every row with a non-empty ident, and "CAX-ITEM" rows are kept in
			// any case. Example: with "*", ident "" is kept and "X" is removed.
			if (! ident.equalsIgnoreCase(cadIdentValue)) {
				preserve = true;
			}
			if ("*".equals(cadIdentValue)) {
				if (ident.length() > 0) {
					preserve = false;
				}
			}
			if (DEFAULT_CAD_IDENT_ITEM.equalsIgnoreCase(ident)) {
				preserve = true;
			}
		}
		
		return preserve;
	}
	
	public void createRelationsHelper(final PlmContext context,
			IDataObject parentAgileObject, PlmObject parentPlmObject,
			PlmRelation relationPar, final boolean deleteRows) throws PlmException,
			APIException {

		final IAgileSession session = getSession(context);
		final Map relationFieldMap = new HashMap();
		PlmRelation relation = relationPar;
		final Map relationObjAttributes = relation.getAttributes();
		PlmObject plmChildObject = relation.getChild();
		
		boolean isInBOM = false;
		
		IRow relationRow = null;
		ITable bomTable = null;
		
		final Map objAttributesLcl = relation.getAttributes();
		final Map fieldLcl = (Map) new HashMap();
		
		// The parent is fetched again by class and number with no revision, so rows are written to
		// the latest pending revision, or the latest released when none is pending.
		if(isItem(parentAgileObject)){
			IItem parentItem = (IItem)parentAgileObject;
			if(parentItem != null){
				final IAgileObject parentItemTmp = getObject(session,
						(Integer) parentItem.getAgileClass().getId(),
						(String) parentItem
								.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER),
						null);
				if(parentItemTmp != null){
					parentItem = (IItem) parentItemTmp;
				}
				
			}
			parentAgileObject = parentItem;

			// The table is chosen by the same unreleased-change rule as deletePreviousRelations.
			if (parentItem.getChange() != null
					&& (!parentItem.getChange().isFlagSet(
							ChangeConstants.FLAG_IS_RELEASED_CHANGE))) {
				bomTable = parentItem.getTable(ItemConstants.TABLE_REDLINEBOM);
			} else {
				bomTable = parentItem.getTable(ItemConstants.TABLE_BOM);
			}
		}
		
		if (plmChildObject != null) {
			try {
				final IAgileObject agChildObject = getObjectFromPlmObject(
						context, plmChildObject);
				PlmObject child = null;
				// The child is created when it does not exist, or when its number is
				// "#AUTO_NUMBER".
				if (agChildObject == null
						|| "#AUTO_NUMBER".equals(getAttributeValue(
								plmChildObject,
										"number"))) {
					child = getPlmObject(
							context, create(context,
									plmChildObject), child);
				} else {
					child = plmChildObject;
				}
				
				// An empty relation number is filled from the resolved child's number.
				final String childNumber = getAttributeValue(relation,
						"number");
				if (StringHelper.isEmpty(childNumber)) {
					final String number = getAttributeValue(child, "number");
					setAttributeValue(relation, "number", number);
				}
				
				// Nested relations are written by class pairing: a document under a document keeps
				// deleteRows, a document under a part always prunes, a part under a part never
				// prunes. Other pairings do not recurse.
				if ("document".equalsIgnoreCase(plmChildObject.getEntity().getClassName()) 
						&& "document".equals(parentPlmObject.getEntity().getClassName())) {
					plmChildObject = createRelations(context, plmChildObject, deleteRows);
				} else if ("document".equalsIgnoreCase(plmChildObject.getEntity().getClassName()) 
						&& "part".equals(parentPlmObject.getEntity().getClassName())) {
					plmChildObject = createRelations(context, plmChildObject, true);
				} else if ("part".equalsIgnoreCase(plmChildObject.getEntity().getClassName()) 
						&& "part".equals(parentPlmObject.getEntity().getClassName())) {
					plmChildObject = createRelations(context, plmChildObject, false);
				}
			} catch (final PlmException e) {
				getLogger().error("The object creation for the ID : "
						+ plmChildObject.getAttributeValue("number"), e);
				throw e;
			} catch (final Exception e) {
				getLogger().error(
						"Error in creating child object " + e.getMessage(), e);
				throw new PlmException("Error in creating child object " + e.getMessage());
			}

			if (bomTable != null && (!bomTable.isEmpty())) {
				// if relation with same part es already exist
				final String plmObjChildNumber = relation.getAttributeValue("child-number");
				final Iterator structureIter = bomTable.iterator();
				// Every row is checked against the relation's "child-number" value with no early
				// exit, so when several rows match, the last one becomes relationRow.
				for (final Iterator it = structureIter; structureIter != null
						&& it.hasNext();) {
					final IRow element = (IRow) it.next();
					final Object attribName = "child-number";
					final String strAttribute = context.getTargetAttribute(relation.getEntity()
							.getName(), (String)attribName);
					if(element.getCell(new Integer(strAttribute)) != null){
						final String childNumber = (String) element.getCell(
								new Integer(strAttribute)).getValue();
						if (childNumber != null
								&& childNumber.equals(plmObjChildNumber)) {
							isInBOM = true;
							relationRow = element;
						}
					}
				}
			}
			// Set relational attributes
			if (null != relationObjAttributes && objAttributesLcl.size() > 0) {
				if (null != relationObjAttributes) {
					for (final Iterator iterLcl = relationObjAttributes
							.keySet().iterator(); iterLcl.hasNext();) {
						final Object key = iterLcl.next();
						final PlmAttribute attribute = (PlmAttribute) objAttributesLcl
								.get(key);
						final Object attribName = String.valueOf(key);
						final String strAttribute = context.getTargetAttribute(relation
								.getEntity().getName(), (String)attribName);
						relationFieldMap.put(attribName, strAttribute);

						Object targetAttribute;
						try {
							// Numeric mappings become Integer field ids; anything else is kept as
							// a text key.
							targetAttribute = new Integer(strAttribute);
						} catch (final NumberFormatException e) {
							targetAttribute = strAttribute;
						}
						String condition = "";
						// The condition comes from the "document-document-relation" source values
						// for "create" when the row is new and "update" when it exists, whatever
						// the relation type.
						if (!isInBOM && bomTable != null
								&& !bomTable.isReadOnly()) {
							condition = context.getAttributeValueForSource(
									"document-document-relation",
									(String)attribName, "create");
						}
						// This is to prevent updates of primary child-number
						// attribute.
						else if (isInBOM && bomTable != null
								&& !bomTable.isReadOnly()) {
							condition = context.getAttributeValueForSource(
									"document-document-relation",
									(String)attribName, "update");
						}
						// A value is written only when it is non-empty, its condition is empty or
						// "true", and it would not change the BOM item number of an existing row.
						// Example: on an existing row an attribute mapped to the item number is
						// dropped.
						if (null != targetAttribute
								&& ((!isInBOM
										|| !targetAttribute
												.equals(ItemConstants.ATT_BOM_ITEM_NUMBER))
										&& (condition == null
												|| condition.length() == 0 || "true"
												.equalsIgnoreCase(condition))
										&& (attribute.getValue() != null) && (attribute
										.getValue().length() > 0))) {
							fieldLcl.put(targetAttribute, attribute.getValue());
						}
					}
				}
			}

			// A new row is created on a writable table, an existing row is updated, and a
			// read-only table raises a PlmException.
			if (!isInBOM && bomTable != null && !bomTable.isReadOnly()) {
				relationRow = bomTable.createRow(fieldLcl);
			} else if (bomTable.isReadOnly()) { //The table is read only. Check out the parent part.
			  throw new PlmException("The BOM table is readonly may be other user has locked it"); 
			} else if (isInBOM && bomTable != null && !bomTable.isReadOnly()) {
				relationRow.setValues(fieldLcl);
			}
		}

	}
	
	/**
	 * Return the parent PlmObjects containing the relation attribute that
	 * identifies the object in process
	 */
	public PlmResponse getAssociatedParentItem(final PlmContext context,
			final PlmRequest request) {
		// Same lookup as getParentItemAssignment, but its error status for an unresolved object is
		// not tied to that object.
		final PlmInternalResponse response = PlmImplHelper.createResponse(
				request, false);

		final IAgileSession session = getSession(context);

		final PlmData data = response.getData();
		PlmObject object = null;

		try {
			final Collection objects = request.getData().getObjects();

			// An empty or missing list returns an empty response without error.
			if (null != objects && objects.size() > 0) {
				for (final Iterator iter = objects.iterator(); iter
						.hasNext();) {
					object = (PlmObject) iter.next();

					final IItem item = getAssociatedParentItemHelper(session, context,
							object);
					if (null == item) {
						final String msg = "Was not able to locate the associated item for an object.";
						PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
								null, null, "PLMAPI",
								PlmException.class.getName(),
								null, new PlmException(msg));
						return response;
					}
					final PlmObject parentObject = PlmFactory
							.createObject(this.getEntityForSubclass(context, item
									.getAgileClass().getName()));
					data.addObject(getPlmObject(context, item, parentObject));
				}
			}
		} catch (final APIException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		} catch (final PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		}
		return response;
	}

	/**
	 * Return the objects carrying the CAD data associated with the objects
	 * in process
	 */
	public PlmResponse getCADAssociation(final PlmContext context,
			final PlmRequest request) {
		final PlmInternalResponse response = PlmImplHelper.createResponse(
				request, false);
		
		final IAgileSession session = getSession(context);
		final PlmData data = request.getData();
		final PlmData resultData = response.getData();

		// A request without data is rejected with an error status.
		if (null == data) {
			final String msg = "Data in incoming request is null.";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
					null, null, "PLMAPI",
					PlmException.class.getName(), null,
					new PlmException(msg));
			return response;
		}

		int loadOption = 0;

		// load-option 0 (also the fallback for missing or bad values) uses the latest pending
		// revision of associated documents; any other value uses the revision stored in the BOM
		// row.
		try {
			final String strLoadOption = request.getHeader().getParameterValue(
					"load-option");
			loadOption = Integer.parseInt(strLoadOption);
		} catch (final Exception ex) {
			loadOption = 0;
		}
		
		PlmObject object = null;
		try {
			final Collection objects = data.getObjects();
			for (final Iterator iter = objects.iterator(); iter.hasNext();) {
				boolean someAdded = false;
				object = (PlmObject) iter.next();

				final IDataObject dataObject = getObjectFromPlmObject(context,
						object);
				// The first unresolvable object stops processing; results already added remain.
				if (null == dataObject) {
					final String msg = "Could not locate corresponding data object.";
					PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
							object, null, null,
							PlmException.class.getName(),
							null, new PlmException(msg));
					return response;
				}

				// The number and revision attribute names of the requested entity are reused for
				// every associated object built below.
				final String attrNumber = context.getSourceAttribute(
						object.getEntity().getName(), String
								.valueOf(ItemConstants.ATT_TITLE_BLOCK_NUMBER));
				final String attrRev = context.getSourceAttribute(object.getEntity()
						.getName(), String
						.valueOf(ItemConstants.ATT_TITLE_BLOCK_REV));
				
				PlmObject assocObject = null;
				
				if (isItem(dataObject)) {
					final IItem item = (IItem) dataObject;
					
					// A document is its own CAD association.
					if (isDocument(dataObject)) {
						assocObject = PlmFactory
								.createObject(this.getEntityForSubclass(context,
										dataObject.getAgileClass().getName()));
						
						assocObject.setAttributeValue(attrNumber, String.valueOf(item
								.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER)));
						if (null != attrRev) {
							assocObject.setAttributeValue(attrRev, String.valueOf(item
									.getValue(ItemConstants.ATT_TITLE_BLOCK_REV)));
						}
						someAdded = true;
					} else {
						getLogger().debug("Item revision:" + item.getRevision());
						// For a part, the redline BOM is read, or the BOM when the redline BOM is
						// empty; only document children are examined.
						ITable bomTable = item.getTable(ItemConstants.TABLE_REDLINEBOM);
						if (bomTable.isEmpty()) {
							bomTable = item.getTable(ItemConstants.TABLE_BOM);
						}
						for (final Iterator it = bomTable.iterator(); it.hasNext();) {
							final IRow row = (IRow) it.next();
							final IItem doc = (IItem) row.getReferent();
							if (isDocument(doc)) {
								final String entityName = "part-document-relation";
								Integer idKey = null;
								try {
									idKey = new Integer(getTargetAttribute(context, entityName, null, "cad-ident"));
								} catch (final NumberFormatException ex) {
									idKey = null;
								}
								
								Integer revKey = null;
								try {
									revKey = new Integer( getTargetAttribute(context, entityName, null, "cad-transform"));
								} catch (final NumberFormatException ex) {
									revKey = null;
								}

								// Without an ident mapping every document row qualifies, because
								// the default equals the item ident.
								String strId = DEFAULT_CAD_IDENT_ITEM;
								if (idKey != null) {
									strId = row.getValue(idKey).toString();
								}
								
								if (strId.equals(DEFAULT_CAD_IDENT_ITEM)) {
									IItem docRev = doc;
									// An empty revision resolves to latest pending in getObject;
									// otherwise the row's "cad-transform" column supplies the
									// revision.
									if (loadOption == 0) {
										docRev = (IItem) getObject(session, ItemConstants.CLASS_ITEM_BASE_CLASS,
												row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString(), "");
									} else {
										docRev = (IItem) getObject(session, ItemConstants.CLASS_ITEM_BASE_CLASS,
												row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString(), row.getValue(revKey).toString());
									}
									
									// Each qualifying row replaces assocObject, so only the last
									// qualifying document is returned for the part.
									assocObject = PlmFactory
											.createObject(this.getEntityForSubclass(context,
													docRev.getAgileClass().getName()));
									assocObject.setAttributeValue(attrNumber, String.valueOf(docRev
											.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER)));
									if (null != attrRev) {
										assocObject.setAttributeValue(attrRev, docRev.getRevision());
									}
									someAdded = true;
								}
							}
						}
					}
				}
				else if (isFileFolder(dataObject)) {
					// A file folder ends the whole request with a configuration error.
					final String msg = "Configuration Error: The object is a FileFolder. Connector is configured for Documents base class.";
					PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
							object, null, null, PlmException.class.getName(),
							null, new PlmException(msg));
					return response;
				}
				
				// When nothing qualified, the object itself is returned as its own association.
				if (! someAdded) {
					assocObject = PlmFactory
							.createObject(this.getEntityForSubclass(context, dataObject
									.getAgileClass().getName()));
					assocObject.setAttributeValue(attrNumber, String.valueOf(dataObject
							.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER)));
					if (null != attrRev) {
						assocObject.setAttributeValue(attrRev, String.valueOf(dataObject
								.getValue(ItemConstants.ATT_TITLE_BLOCK_REV)));
					}
				}
			
				if (null != assocObject) {
					resultData.addObject(assocObject);
				}
			}
		} catch (final APIException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		} catch (final PlmException ex) {
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object,
					null, null, ex.getClass().getName(),
					null, ex);
		}
		return response;
	}

	public PlmObject getFilesHelper(final PlmContext context,
			final IAgileSession session, final PlmObject object)
			throws APIException, PlmException {
		// An unresolvable object is returned marked internal.found=false.
		final IAgileObject agObject = getObjectFromPlmObject(context, object);
		
		if (null == agObject) {
			object.setOptionValue("internal.found", String
					.valueOf(false));
			return object;
		}
		
		final IDataObject item = (IDataObject) agObject;
		final Integer classId = (Integer) item.getAgileClass().getId();

		final Object identifier = item
				.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER);
		final Object revision = item.getValue(ItemConstants.ATT_TITLE_BLOCK_REV);
		// The item is fetched again by class id and its current number and revision text, and the
		// PlmObject built from it becomes the result handed to fillAttachments.
		final PlmObject result = getPlmObject(context, getObject(session,
				classId, String.valueOf(identifier), String.valueOf(revision)), null);

		fillAttachments(context, item, result);
		return result;
	}

	public IDataObject getObjectFromPlmObject(final PlmContext context,
			final PlmObject object) throws APIException, PlmException {
		// Number and revision attributes are found through the entity's source mapping; with no
		// number mapping there is nothing to look up, and null is returned.
		final String attrNumber = context.getSourceAttribute(object.getEntity()
				.getName(), String.valueOf(ItemConstants.ATT_TITLE_BLOCK_NUMBER));
		final String attrRev = context.getSourceAttribute(object.getEntity().getName(), String
				.valueOf(ItemConstants.ATT_TITLE_BLOCK_REV));
		
		if (null == attrNumber) {
			return null;
		}
			final String number = object.getAttributeValue(attrNumber);
			// Without a revision mapping the revision is null, which getObject treats as latest
			// pending.
			final String revision = (null == attrRev) ? null : object.getAttributeValue(attrRev);

			final IAgileSession session = getSession(context);
			// Lookup always goes through the base item class, so non-item objects are rejected and
			// the revision and common site are set by getObject.
			return getObject(session, ItemConstants.CLASS_ITEM_BASE_CLASS,
					number, revision);
	}

	public void fillAttachments(final PlmContext context,
			final IDataObject dataObject, final PlmObject plmObject) throws APIException,
			PlmException {

	}

	public String[] getUsersWithDiscoverPrivilege(PlmContext context,
			String userIds, PlmObject object) throws APIException,
			PlmException {
		IDataObject dataObject = getObjectFromPlmObject(context,
				object);
		// The object is checked before the user list, so an unknown object is reported even when
		// userIds is null.
		if (null == dataObject) {
			final String msg = "Could not locate the object based on the information in the request to execute 'get-users-with-privilege'";
			throw new PlmException(msg);
		}

		if (null == userIds) {
			final String msg = "Could not find the user ids in the request to execute 'getuserswithprivilege'";
			throw new PlmException(msg);
		}
		
		final UserdataService userdataService = new UserdataService(this.getClass());
		// The user id text is turned into users by UserdataService, and each is checked for
		// privilege id 23 on the object.
		IUser [] users = userdataService.getUsersFromIds(
				getSession(context), userIds);

		
		return hasPrivilege(users, 23, dataObject);
		
	}
	


}
