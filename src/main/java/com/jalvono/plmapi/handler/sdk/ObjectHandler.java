package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.CommonConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttribute;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.ICell;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IManufacturingSite;
import com.jalvono.api.IManufacturingSiteSelectable;
import com.jalvono.api.IQuery;
import com.jalvono.api.IQuickSearch;
import com.jalvono.api.IRevisioned;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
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
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.xml.XmlException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * ObjectHandler is the common super class for the SDK object handlers.
 */
public abstract class ObjectHandler {

	protected static final String DEFAULT_CAD_IDENT = "CAX_BOM";

	/**
	 * checkPreserveRow always keeps rows with this ident, and a part is accepted as a parent
	 * assignment only through a where-used row carrying it.
	 */
	protected static final String DEFAULT_CAD_IDENT_ITEM = "CAX-ITEM";
	/**
	 * Source attribute key whose mapped attribute holds the file name looked up in
	 * getObjectOptions.
	 */
	private static final String OLD_ATT_FILE_NAME = "CAX_FIL_NAME";
	/**
	 * Container numbers start with this text, and it is also written as the attachment type and
	 * file description of each baseline folder.
	 */
	private static final String BASELINE_TYPE = "BASELINE";
	/**
	 * Longest folder number createBaseline builds before it falls back to the container name with
	 * a counter.
	 */
	private static final int MAX_NAME_LENGTH = 50;
	/**
	 * Lazily filled caches of the Long, IFileFolder, IRow and IItem classes, shared by every
	 * handler instance and computed on first use.
	 */
	static Class longClass;
	static Class fileFolderClass;
	static Class rowClass;
	static Class itemClass;

	/**
	 * Returns the name of the object bom relations entity.
	 * @return Entity name to use.
	 */
	protected abstract String getRelationEntityName();

	/**
	 * Returns the name of the entity file relation.
	 * @return Entity name to use.
	 */
	protected abstract String getFileRelationEntityName();

	/**
	 * Returns the identifier in Agile to the abstract class against which
	 * all the subclasses will be iterated.
	 * @return Base abstract class id which defines the subclasses.
	 */
	protected abstract Integer getBaseClassId();

	/**
	 * Gets an array with the QuickSearch types
	 * @return Array with the QuickSearch types
	 */
	protected abstract int[] getQuickSearchTypes();

	/**
	 * Gets the corresponding IAgileObject based on the PlmObject
	 * @param agileSession AgileSession
	 * @param context Context of current process
	 * @param plmObject PlmObject to find the corresponding IAgileObject for
	 * @return matching IAgileObject or null if it cannot be uniquely identified.
	 * @throws PlmException If the object could be found, but a unique object to return could not be located.
	 */
	protected abstract IAgileObject getObjectFromPlmObject(IAgileSession agileSession, PlmContext context, PlmObject plmObject)
		throws PlmException, APIException;

	/**
	 * Get the logger from the actual class instance.
	 * @return Actual class logger.
	 */
	protected abstract Logger getLogger();

	/**
	 * Load the meta-data for the entity specified in the request by extracting it's name
	 * @param context Context of the process currently running
	 * @param request Request asking for the metadata
	 * @return Response with meta data in it if it could be found, error response otherwise
	 */
	protected PlmResponse loadMetaData(PlmContext context, PlmRequest request) {
		// Builds root with subclasses, each holding its autonumbers, and lists. When the request
		// holds one object that is found, root also gets revisions and sites.
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		//Initialize the metadata structure to be added to the response
		PlmMetaDataEntry root = PlmImplHelper.createMetaDataEntry("root");
		//First get the subclasses
		PlmMetaDataEntry subclasses = PlmImplHelper.createMetaDataEntry("subclasses");
		PlmImplHelper.addChildMetaDataEntry(root, subclasses);
		String entityName = SdkHelper.extractEntityNameFromRequest(request);
		//Get the sdk session
		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			return PlmImplHelper.createErrorResponse(response, new PlmException("The agile session was not found to process this request."));
		}

		try {
			//Get the subclasses for the empty item
			IAgileClass sClass = session.getAdminInstance().getAgileClass(this.getBaseClassId());
			IAgileClass[] agileClasses = sClass.getSubclasses();
			//For each class add it's id, name and a child entry called autonumbers.
			for (int i = 0; i < agileClasses.length; i++) {
				// Only subclasses known for the entity are listed.
				if (SdkHelper.isKnownSubclassForEntity(context, entityName, agileClasses[i].getName())) {
					PlmMetaDataEntry subClassEntry = PlmImplHelper.createMetaDataEntry(agileClasses[i].getName(), agileClasses[i].getId());
					PlmImplHelper.addChildMetaDataEntry(subclasses, subClassEntry);
					PlmMetaDataEntry autonumbers = PlmImplHelper.createMetaDataEntry("autonumbers");
					PlmImplHelper.addChildMetaDataEntry(subClassEntry, autonumbers);
					IAutoNumber[] autoNumbers = agileClasses[i].getAutoNumberSources();
					//For each autonumber method add it's id and name
					for (int j = 0; j < autoNumbers.length; j++) {
						PlmMetaDataEntry autoNumberEntry = PlmImplHelper.createMetaDataEntry(autoNumbers[j].getName(), autoNumbers[j].getId());
						PlmImplHelper.addChildMetaDataEntry(autonumbers, autoNumberEntry);
					}
				}
			}
			//Find out if we have an object in the request.
			IAgileObject agObject = null;
			PlmData data = request.getData();
			// An object is used only when the request holds exactly one. With none or several,
			// list values come from the item base class.
			if (null != data && null !=data.getObjects() && data.getObjects().size() == 1) {
				PlmObject object = (PlmObject)data.getObjects().iterator().next();
				agObject = SdkHelper.getObjectFromPlmObject(session, context, object);
			}

			//Now get the possible values available
			PlmMetaDataEntry lists = PlmImplHelper.createMetaDataEntry("lists");
			PlmImplHelper.addChildMetaDataEntry(root, lists);
			// Check attrib attribute in entity definition.
			PlmEntity entity = PlmImplHelper.getDefinition().getEntity(entityName);
			//Get all the attributes
			if (null != entity) {
				Collection definitions = entity.getAttributeDefinitions();

				if (null != definitions) {
					Iterator iter = definitions.iterator();

					while (iter.hasNext()) {
						PlmAttributeDefinition attrDef = (PlmAttributeDefinition) iter.next();

						//Look for single and multiple selection attributes
						if ("single-selection".equals(attrDef.getType()) || "multiple-selection".equals(attrDef.getType())) {
							String strAttribId = context.getTargetAttribute(entityName, attrDef.getName());
							IAgileList list = null;

							try {
								// A missing or non-numeric mapping throws NumberFormatException
								// here. It is logged and only this attribute is skipped.
								Integer attribId = new Integer(strAttribId);

								//In the case we have an object from the request, get the list of values
								//either based on the object itself or based on the base class that was
								//used to retrieve it.
								if (null != agObject) {
									// With an object, the list is its cell's available values.
									// Without one, it is the searchable values of the item base
									// class, whatever the handler's base class is.
									list = ((IDataObject) agObject).getCell(attribId).getAttribute()
											.getAvailableValues();
								} else {
									list = session.getAdminInstance().getAgileClass(ItemConstants.CLASS_ITEM_BASE_CLASS)
											.getAttribute(attribId).getSearchableValues();
								}

								if (null != list) {
									PlmMetaDataEntry listEntry = PlmImplHelper.createMetaDataEntry(attrDef.getName());
									PlmImplHelper.addChildMetaDataEntry(lists, listEntry);
									Object[] values = list.getChildren();

									for (int i = 0; i < values.length; i++) {
										PlmMetaDataEntry listValueEntry = PlmImplHelper.createMetaDataEntry(String
												.valueOf(((IAgileList) values[i]).getValue()));
										PlmImplHelper.addChildMetaDataEntry(listEntry, listValueEntry);
									}
								}

							} catch (APIException ex) {
								//If something fails with a list, just log the problem, don't fail the whole process.
								getLogger().error(
										new StringBuffer().append(
												"APIException while trying to load the possible values for attribute '").append(
												attrDef.getName()).append("' mapped to SDK attribute '").append(
												strAttribId).append("'. Error is: ").append(ex.getMessage())
												.toString());
							} catch (NumberFormatException ex) {
								//May happen if a selection attribute is not properly mapped
								//to an SDK attribute... just log it and continue.
								getLogger().error(
										new StringBuffer().append("Attribute '").append(attrDef.getName()).append(
												"', defined as of type '").append(
												attrDef.getType())
												.append("' is not properly mapped to an SDK attribute, could not load its possible values.")
												.toString());
							}
						}
					}
				}
			}

			if (null != agObject) {
				if (agObject instanceof IRevisioned) {
					PlmMetaDataEntry revisions = PlmImplHelper.createMetaDataEntry("revisions");
					PlmImplHelper.addChildMetaDataEntry(root, revisions);
					IRevisioned revisioned = (IRevisioned) agObject;
					Map revisionMap = revisioned.getRevisions();
					Iterator i = revisionMap.entrySet().iterator();

					while (i.hasNext()) {
						Map.Entry entry = (Map.Entry) i.next();
						String revString = (String)entry.getValue();
						String revChangeString = revString;
						IChange change = (IChange)entry.getKey();

						//Add the change name to the revision description
						if (change != null) {
							String changeNumber = change.getValue(ChangeConstants.ATT_COVER_PAGE_NUMBER).toString();
							// The label is the revision, eight spaces, then the change number:
							// revision "B" with change "C1" gives "B        C1". The entry value
							// stays "B".
							revChangeString = new StringBuffer().append(revChangeString).append("        ").append(changeNumber).toString();
						}

						PlmMetaDataEntry revisionEntry = PlmImplHelper.createMetaDataEntry(revChangeString, revString);
						PlmImplHelper.addChildMetaDataEntry(revisions, revisionEntry);
					}
				}

				//Check if the object is selectable to a site
				if (agObject instanceof IManufacturingSiteSelectable) {
					PlmMetaDataEntry sitesEntry = PlmImplHelper.createMetaDataEntry("sites");
					PlmImplHelper.addChildMetaDataEntry(root, sitesEntry);
					IManufacturingSiteSelectable mss = (IManufacturingSiteSelectable) agObject;
					IManufacturingSite[] sites = mss.getManufacturingSites();
					//Add each of the sites available
					for (int i = 0; null != sites && i < sites.length && null != sites[i]; i++) {
						PlmMetaDataEntry entry = PlmImplHelper.createMetaDataEntry(sites[i].getName());
						PlmImplHelper.addChildMetaDataEntry(sitesEntry, entry);
					}
				}
			}
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		response.setMetaData(root);

		return response;
	}

	/**
	 * Every located object in the request is added; objects that cannot be located are skipped.
	 * The first API failure produces an error response, and objects added before it stay in the
	 * folder.
	 */
	protected PlmResponse addToRecentlyVisited(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = null;

		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext) context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}

		if (null == session) {
			return PlmImplHelper.createErrorResponse(response,
					"Could not locate an Agile session to modify the recently visited folder.");
		}

		try {
			if (null != request.getData() && null != request.getData().getObjects()) {
				Iterator iterator = request.getData().getObjects().iterator();

				while (iterator.hasNext()) {
					PlmObject object = (PlmObject) iterator.next();
					String number =  "";

					try {
						IAgileObject agObject = this.getObjectFromPlmObject(session, context, object);

						if (null != agObject) {
							session.getCurrentUser().getFolder(FolderConstants.TYPE_RECENT_VISIT).add(agObject);
						}
					} catch (APIException e) {
						// The message reported is that of the deepest cause.
						Throwable t = e;
						String errMsg = t.getMessage();

						// Walk down to the root cause
						while (null != t.getCause()) {
							t = t.getCause();
							errMsg = t.getMessage();
						}

						errMsg = new StringBuffer().append("Exception while trying to add the object with number '")
								.append(number).append("' to the recently visited folder. Error is: ").append(errMsg)
								.toString();
						throw new PlmException(errMsg, e);
					}
				}
			}

		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	protected PlmResponse create(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = null;

		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext) context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'create'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		try {
			Collection objects = data.getObjects();

			//Get each of the objects from the request
			if (null != objects) {
				Iterator iter = objects.iterator();

				while (iter.hasNext()) {
					PlmObject object = (PlmObject) iter.next();
					//call the local method to process and return the results
					resultData.addObject(create(context, session, object));
				}
			}
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * A subclass option that parses as an integer overrides the entity's default subclass;
	 * non-numeric values keep the default. A missing or non-numeric number-source-id leaves
	 * numberSourceId null.
	 */
	protected PlmObject create(PlmContext context, IAgileSession session, PlmObject object) throws APIException,
			PlmException {
		Map objAttributes = object.getAttributes();
		Map fields = new HashMap();
		String entityName = object.getEntity().getName();
		String subclassName = SdkHelper.getDefaultSubclassName(context, entityName);
		Integer classId = SdkHelper.getSubClassId(session, subclassName);
		String strNumberSourceId = object.getOptionValue("number-source-id");
		Integer numberSourceId = null;

		try {
			numberSourceId = new Integer(strNumberSourceId);
		} catch (Exception ex) {
			//No numeric number source given.
			numberSourceId = null;
		}

		try {
			//In the case the optional 'subclass' option is set, the subclass value should be a number
			if (null != object.getOption("subclass")) {
				classId = new Integer(object.getOptionValue("subclass"));
				subclassName = SdkHelper.getSubclassName(session, classId);
			}
		} catch (Exception ex) {
			//Keep the default subclass when the option is not numeric.
		}

		extractTargetFieldValue(context, entityName, subclassName, objAttributes, fields, "create");

		IAgileObject agObject = SdkHelper.createObject(session, classId, fields, ItemConstants.ATT_TITLE_BLOCK_NUMBER, numberSourceId);

		IDataObject dataObject = (IDataObject) agObject;
		//Update the class id in case the value used was not numeric
		classId = (Integer)dataObject.getAgileClass().getId();

		// The new object is looked up again by class id, number and revision, and that instance is
		// what gets converted.
		Object identifier = dataObject.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER);
		Object revision = dataObject.getValue(ItemConstants.ATT_TITLE_BLOCK_REV);

		//call the local method to process and return the results
		return getPlmObject(context, session,
				SdkHelper.getObject(session, classId, String.valueOf(identifier), String.valueOf(revision)), null);
	}

	/**
	 * Collects the target field values for the attributes of an object.
	 * @param context Context holding the attribute mappings
	 * @param entityName Name of the source entity
	 * @param subclassName Name of the target subclass
	 * @param objAttributes Source attributes
	 * @param fields Map that receives the target field values
	 * @param conditionAttributeName Name of the mapping attribute that enables the value, ex. create or update.
	 */
	public static void extractTargetFieldValue(PlmContext context, String entityName, String subclassName,
			Map objAttributes, Map fields, String conditionAttributeName) {
		// Target ids that parse as integers become Integer keys and others stay String keys, so
		// lookups in fields must use the same type. An attribute with no mapping fails the parse
		// with null, so it is skipped.
		if (null != objAttributes) {
			Iterator iter = objAttributes.keySet().iterator();

			while (iter.hasNext()) {
				Object key = iter.next();
				PlmAttribute attribute = (PlmAttribute) objAttributes.get(key);
				String attribName = String.valueOf(key);
				String strAttribute = SdkHelper.getTargetAttribute(context, entityName, subclassName, attribName);

				String condition = context.getAttributeValueForSource(entityName, attribName, conditionAttributeName);

				// The condition allows the value when it is null, empty or "true" in any case. For
				// example, update="false" in the mapping keeps the attribute out of updates. Empty
				// values are dropped, so they never clear a target field.
				Object targetAttribute = null;
				try {
					targetAttribute = new Integer(strAttribute);
				} catch (NumberFormatException e) {
					// The mapping is here just to explicitly show that we know at this point that
					//the target attribute (value in this case) doesn't have to be an integer!
					targetAttribute = strAttribute;
				}

				//Only read the value in the request if the condition allows it and a value is present
				if (null != targetAttribute && (condition == null || condition.length() == 0 || "true".equalsIgnoreCase(condition))
							&& null != attribute.getValue() && attribute.getValue().length() > 0) {
					fields.put(targetAttribute, attribute.getValue());
				}
			}
		}
	}

	/**
	 * Returns a PlmObject representation of the Agile object being passed in.
	 * @param context Context under which this connector is running.
	 * @param session Agile session to be used to read the data.
	 * @param object Actual object to process.
	 * @param plmObject Object to fill, or null to create a new one.
	 * @return PlmObject representation of the Agile object.
	 * @throws PlmException If the representation could not be created.
	 */
	protected PlmObject getPlmObject(PlmContext context, IAgileSession session, IAgileObject object, PlmObject plmObject)
			throws PlmException {
		// When plmObject is given it is filled in place; otherwise a new object is created whose
		// entity is the Agile class name.
		PlmObject result = plmObject;

		try {
			if (result == null) {
				String entityName = ((IDataObject) object).getAgileClass().getName();

				if (null == entityName) {
					return null;
				}

				result = PlmFactory.createObject(entityName);
			}

			// A null Agile object returns the given object untouched.
			if(null == object){
				return result;
			}

			SdkHelper.setObjectAttribute(result, "class-name", ((IDataObject) object).getAgileClass().getName());
			//Add all the properties that we mapped in the configuration

			addObjectProperties(context, session, object, result, result.getEntity().getName());
		} catch (APIException e) {
			// The message quotes the cause's message when there is a cause, otherwise the
			// exception's own.
			String errMessage = (null == e.getCause()) ? e.getMessage() : e.getCause().getMessage();
			throw new PlmException(
					new StringBuffer().append("Could not create representation of Agile object. Error is: ")
							.append(errMessage).toString(), e);
		} catch (PlmException e) {
			String errMessage = (null == e.getCause()) ? e.getMessage() : e.getCause().getMessage();
			throw new PlmException(
					new StringBuffer().append("Could not create representation of Agile object. Error is: ")
							.append(errMessage).toString(), e);
		}

		return result;
	}


	/**
	 * Gets the structure for a given list of objects
	 * @param context Context for the request
	 * @param request Object for which the structure will be obtained
	 * @return PlmResponse with the list of objects that represents the structure in plm objects, errors if something
	 * was not found or a wrong error.
	 */
	protected PlmResponse getCompleteStructure(PlmContext context, PlmRequest request) {
		// Forces recursion by changing the caller's request header before the walk.
		request.getHeader().setParameter("recurse", String.valueOf(true));
		//Get the core structure for the objects
		PlmResponse response = this.getStructure(context, request, false);

		// The BOM was already expanded by getStructure, so addConfiguredTables skips it.
		List excludeTables = new ArrayList();
		excludeTables.add(ItemConstants.TABLE_BOM);

		return addConfiguredTables(context, PlmImplHelper.createRequest(response, "getproperties", true, true),
				excludeTables);
	}

	/**
	 * Gets the structure for a given list of objects
	 * @param context Context for the request
	 * @param request Object for which the structure will be obtained
	 * @return PlmResponse with the list of objects that represents the structure in plm objects, errors if something
	 * was not found or a wrong error.
	 */
	protected PlmResponse getStructure(PlmContext context, PlmRequest request, boolean includeAllRelations) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'getStructure'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();
		int loadOption = 0;
		boolean recurse = false;

		try {
			// A missing or non-numeric load-option falls back to 0, which resolves children to
			// LATESTPENDING.
			String strLoadOption = request.getHeader().getParameterValue("load-option");
			loadOption = Integer.parseInt(strLoadOption);
		} catch (Exception ex) {
			loadOption = 0;
		}

		// Recursion is on only when the parameter is exactly "true".
		String strRecurse = request.getHeader().getParameterValue("recurse");
		if (String.valueOf(true).equals(strRecurse)) {
			recurse = true;
		}

		// Checking Revision mode
		Map revisions = null;

		try {
			//Get each of the objects requested to get their structure from the request
			Collection objects = data.getObjects();

			if (null == objects || objects.size() == 0) {
				return PlmImplHelper.createErrorResponse(response,
						"No objects were found in the request from which to obtain the structure");
			}

			Iterator iter = objects.iterator();

			while (iter.hasNext()) {
				PlmObject object = (PlmObject) iter.next();
				//process the structure for such element.
				PlmObject basicObj = createBasicClonedObject(context, object);
				resultData.addObject(basicObj);
				//Call the method to add all the objects relationships to it.
				getStructure(session, context, basicObj, loadOption, recurse, revisions, includeAllRelations);
			}
		} catch (APIException ex) {
			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			return PlmImplHelper.createErrorResponse(response, ex);
		}

		return response;
	}

	/**
	 * Create basic object that has only the number and revision attributes set. They are obtained
	 * form the source object using the mapping included in context (property file).
	 *
	 * @param context
	 *            Context for the request
	 * @param source
	 *            Source object to be cloned.
	 * @return unfilled PlmObject representation of <code>source</code>, with only number and revision set.
	 * @throws PlmException Thrown when error creating a PlmObject
	 * or cannot access source object values.
	 */
	protected PlmObject createBasicClonedObject(PlmContext context, PlmObject source) throws PlmException {
		// Number and revision are read and written through the same entity mapping, so both
		// objects use the same attribute names.
		String objectNumber = SdkHelper.getObjectSourceAttribute(context, source, null, ItemConstants.ATT_TITLE_BLOCK_NUMBER.toString(), source
				.getEntity().getName());
		String objectRev = SdkHelper.getObjectSourceAttribute(context, source, null, ItemConstants.ATT_TITLE_BLOCK_REV.toString(), source
				.getEntity().getName());
		PlmObject result = PlmFactory.createObject(source.getEntity().getName());

		SdkHelper.setObjectSourceAttribute(context, result, null, ItemConstants.ATT_TITLE_BLOCK_NUMBER.toString(),
				objectNumber);

		SdkHelper
				.setObjectSourceAttribute(context, result, null, ItemConstants.ATT_TITLE_BLOCK_REV.toString(), objectRev);

		// copy the option too
		String mfrSite = SdkHelper.getObjectOptionValue(source, "internal.mfr-site");

		// The site is carried over so the walk can select it; an empty value is not copied.
		if (!StringHelper.isEmpty(mfrSite)) {
			SdkHelper.setObjectOption(result, "internal.mfr-site", mfrSite);
		}

		return result;
	}

	/**
	 * Method that gets the structure of an object
	 * @param session Agile session to be used to read the data.
	 * @param context Agile connector context to be used to read the data.
	 * @param object Object to get the components from
	 * @param revisionResolution Selects how to resolve which revision of a part should be shown plmObject
	 * @param recursive If true, get the components for each of those objects
	 * @param revisionsMap Map with the revisions of pendings, ecos, and BaseLinked elements
	 * @throws APIException Thrown when error obtaining the data from the objects
	 */
	protected void getStructure(IAgileSession session, PlmContext context, PlmObject object, int revisionResolution,
			boolean recursive, Map revisionsMap, boolean includeAllRelations) throws APIException, PlmException {
		// Depth-first walk with an explicit stack instead of recursion. Components pushed while an
		// object is processed come off in reverse BOM order, last pushed first. When recursive is
		// false nothing is pushed, so only the given object is filled.
		Stack objects = new Stack();

		objects.push(object);

		//While there are still elements left in the object stack
		while (objects.size() > 0) {
			//call the method that will extract the next element and add it's components if recursive.
			this.getNextObjectElement(session, context, objects, revisionResolution, recursive, revisionsMap,
					includeAllRelations);
		}
	}

	/**
	 * Method that processes the next object of the stack and pushes its components
	 * @param session Agile session to be used to read the data.
	 * @param context Agile connector context to be used to read the data.
	 * @param objects Stack of objects still to be processed
	 * @param revisionResolution Selects how to resolve which revision of a part should be shown
	 * @param recursive If true, get the components for each of those objects
	 * @param revisionsMap Map with the revisions of pendings, ecos, and BaseLinked elements
	 * @return The object taken from the stack.
	 * @throws APIException Thrown when error obtaining the data from the objects
	 */
	protected PlmObject getNextObjectElement(IAgileSession session, PlmContext context, Stack objects, int revisionResolution,
			boolean recursive, Map revisionsMap, boolean includeAllRelations) throws APIException, PlmException {
		// Popped objects carry only class id, number and revision, or the cloned root fields,
		// until they are filled below.
		PlmObject plmObject = (PlmObject) objects.pop();

		IAgileObject agObject = SdkHelper.getObjectFromPlmObject(session, context, plmObject);

		// An object that cannot be located is marked internal.found=false and is not expanded. A
		// missing child ends that branch without failing the whole structure.
		if (null == agObject) {
			plmObject.setOptionValue("internal.found", String.valueOf(false));
			return plmObject;
		}

		if (null != agObject && agObject instanceof IDataObject) {
			SdkHelper.setObjectAttribute(plmObject, "class-name",
					((IDataObject) agObject).getAgileClass().getName());
		}

		//Get the object's regional site
		String mfrSite = SdkHelper.getObjectOptionValue(plmObject, "internal.mfr-site");

		//If a site was saved, then try to set it for the manufacturing object
		if (!StringHelper.isEmpty(mfrSite) && agObject instanceof IManufacturingSiteSelectable) {
			// This runs before the property and relationship reads below, so those reads happen
			// with the saved site selected.
			setManufacturingSite((IManufacturingSiteSelectable)agObject, mfrSite);
		}

		//Add all the properties that we mapped in the configuration
		addObjectProperties(context, session, agObject, plmObject, plmObject.getEntity().getName());

		try {//call the local method to add all the components of the object
			addObjectRelationships(session, context, agObject, plmObject, objects,
					revisionResolution, recursive, includeAllRelations);
		} catch (XmlException e) {
			throw new PlmException(new StringBuffer().append(
					"Error while trying to retrieve the objects relationships. Error is '").append(e.getMessage()).append(
					"'").toString(), e);
		}

		return plmObject;
	}

	/**
	 * Local method that adds all properties for a given object
	 * @param context Context to use to perform locals
	 * @param session Agile session for getting attributes from the object
	 * @param sdkObject Sdk object that we are looking for it's properties
	 * @param plmObject Plm object that will be returned to the client
	 * @param entity Entity name for the plm object
	 * @throws APIException
	 * @throws PlmException
	 */
	protected void addObjectProperties(PlmContext context, IAgileSession session, IAgileObject sdkObject, PlmObject plmObject,
			String entity)
			throws APIException, PlmException {

		IDataObject dataObj = (IDataObject)sdkObject;
		IAgileClass cls = dataObj.getAgileClass();
		boolean isFF = isFileFolder(sdkObject);
		String revision = "";
		boolean isPending = false;

		// A file folder reports its current version as its revision, and whether it is pending
		// depends on a privilege check. Items report getRevision; other objects get an empty
		// revision. For non-folders isPending decides.
		if (isFF) {
			revision = ((IFileFolder) sdkObject).getCurrentVersion().toString();

			// pending only if user has privilege 17 on the file folder
			if (session.getCurrentUser().hasPrivilege(17, sdkObject)) {
				isPending = true;
			}
		} else {
			if (isItem(sdkObject)) {
				revision = ((IItem) sdkObject).getRevision();
			}

			isPending = isPending(dataObj);
		}

		/**
		 * Class Id, Name
		 */
		SdkHelper.setObjectSourceAttribute(context, plmObject, cls.getName(), "class-id", cls.getId().toString());
		SdkHelper.setObjectSourceAttribute(context, plmObject, cls.getName(), "class-name", cls.getName());
		/**
		 * Pending Revision
		 */
		SdkHelper.setObjectOption(plmObject, "internal.is-pending", String.valueOf(isPending));
		/**
		 * Revision
		 */
		SdkHelper.setObjectAttribute(plmObject, context.getSourceAttribute(plmObject.getEntity().getName(),
				ItemConstants.ATT_TITLE_BLOCK_REV.toString()), revision);

		/**
		 * Mfr Site Name
		 */
		if(dataObj instanceof IManufacturingSiteSelectable){
			// Set only when a site is selected, so otherwise internal.mfr-site keeps any value
			// already on the object.
			if(dataObj != null && ((IManufacturingSiteSelectable) dataObj).getManufacturingSite() != null) {
				String siteName = ((IManufacturingSiteSelectable) dataObj).getManufacturingSite().getName();
				SdkHelper.setObjectOption(plmObject, "internal.mfr-site", siteName);
			}
		}

		/**
		 * Send privilege (internal property)
		 */
		boolean sendPriv = session.getCurrentUser().hasPrivilege(15, sdkObject);
		SdkHelper.setObjectOption(plmObject, "internal.has-send-privilege", String.valueOf(sendPriv));
		IRow row;

		// Get values from TitleBlock Table
		if (isFF) {
			getLogger().debug("getProperties : getValues : TitleBlock");
			// Only the first row of each of these tables is read.
			row = (IRow)dataObj.getTable(FileFolderConstants.TABLE_TITLEBLOCK).iterator().next();
			SdkHelper.addProperties(context, row, plmObject, entity, cls.getName());
			// Get values from Page2 Table
			getLogger().debug("getProperties : getValues : PageTwo");
			row = (IRow) dataObj.getTable(FileFolderConstants.TABLE_PAGETWO).iterator().next();
			SdkHelper.addProperties(context, row, plmObject, entity, cls.getName());
			// Get values from Page3 Table
			getLogger().debug("getProperties : getValues : PageThree");
			row = (IRow) dataObj.getTable(FileFolderConstants.TABLE_PAGETHREE).iterator().next();
			SdkHelper.addProperties(context, row, plmObject, entity, cls.getName());
		}

		if (isItem(sdkObject)) {
			// Get values from TitleBlock Table
			getLogger().debug("getProperties : getValues : TitleBlock");
			row = (IRow) dataObj.getTable(ItemConstants.TABLE_TITLEBLOCK).iterator().next();
			SdkHelper.addProperties(context, row, plmObject, entity, cls.getName());
			// Get values from Page2 Table
			getLogger().debug("getProperties : getValues : PageTwo");
			row = (IRow) dataObj.getTable(ItemConstants.TABLE_PAGETWO).iterator().next();
			SdkHelper.addProperties(context, row, plmObject, entity, cls.getName());
			// Get values from Page3 Table
			getLogger().debug("getProperties : getValues : PageThree");
			row = (IRow) dataObj.getTable(ItemConstants.TABLE_PAGETHREE).iterator().next();
			SdkHelper.addProperties(context, row, plmObject, entity, cls.getName());
		}
	}

	/**
	 * Gets the BOM for a given parent object in Agile
	 * @param session Agile session used to get the actual BOM
	 * @param context Context used to get the actual BOM
	 * @param agObject Parent object to get the BOM for
	 * @param plmObject Associated object in the PLM API representation
	 * @param objects Stack of objects that represent the direct children objects for the folder.
	 * @param revisionResolution Selects how to resolve which revision of a part should be shown
	 * @param recursive When true the structure is also added for each child BOM element.
	 * @throws APIException Thrown when error getting the BOM data
	 * @throws PlmException Thrown when error creating the plm objects
	 */
	@SuppressWarnings("unchecked")
	protected void addObjectRelationships(IAgileSession session, PlmContext context, IAgileObject agObject, PlmObject plmObject,
			Stack objects, int revisionResolution, boolean recursive, boolean includeAllRelations) throws APIException, PlmException,
			XmlException {
		//Load the tables for the object
		boolean isFF = isFileFolder(agObject);

		// File rows and the change relation are loaded only when includeAllRelations is set. The
		// BOM walk below always runs.
		if (includeAllRelations) {
			if (isFF) {
				IFileFolder fileFolder = (IFileFolder) agObject;
				ITable filesTable = fileFolder.getTable(FileFolderConstants.TABLE_FILES);
				Iterator iter = filesTable.iterator();

				//Check if there's at least one element in the list
				if (iter.hasNext()) {
					// For a file folder the checkout user and date are read once from the title
					// block and copied onto every file. For an item they come from each attachment
					// row.
					Object checkoutUser = fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER);
					Object checkoutDate = fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE);

					while (iter.hasNext()) {
						IRow fileRow = (IRow) iter.next();
						PlmObject file = PlmFactory.createObject("file");
						PlmRelation fileRelation = plmObject.createRelation("document-file-relation", file);
						SdkHelper.addProperties(context, fileRow, fileRelation, fileRelation.getEntity().getName(), null);
						// The last view timestamp is text in milliseconds, "0" when no timestamp
						// field is configured or it cannot be read.
						SdkHelper.setObjectAttribute(fileRelation, "cad-last-view-date", getTimestamp(context, (IDataObject) agObject, fileRow));

						// Checkout-user and date and add them to properties
						if (null != checkoutUser && !"".equals(checkoutUser.toString())) {
							SdkHelper.setObjectSourceAttribute(context, file, null, FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER.toString(),
									checkoutUser.toString());

							SdkHelper.setObjectOption(plmObject, "internal.check-out-user", checkoutUser.toString());

							SdkHelper.setObjectSourceAttribute(context, file, null, FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE.toString(),
									null == checkoutDate ? "" : checkoutDate.toString());

							SdkHelper.setObjectOption(plmObject, "internal.check-out-date", checkoutDate.toString());
						}

						IDataObject referent = null;

						try {
							// A row whose referent cannot be read still produces a file object,
							// and populateFileBasicAttributes then receives null for it.
							referent = (IDataObject) fileRow.getReferent();
						} catch (Exception ex) {
							referent = null;
						}

						SdkHelper.populateFileBasicAttributes(fileRow, file, referent);
					}
				}
			} else {
				IItem item = (IItem) agObject;
				ITable filesTable = item.getTable(ItemConstants.TABLE_ATTACHMENTS);

				Iterator iter = filesTable.iterator();

				//Check if there's at least one element in the list
				if (iter.hasNext()) {
					while (iter.hasNext()) {
						IRow fileRow = (IRow) iter.next();
						PlmObject file = PlmFactory.createObject("file");
						PlmRelation fileRelation = plmObject.createRelation("document-file-relation", file);
						SdkHelper.addProperties(context, fileRow, fileRelation, fileRelation.getEntity().getName(), null);
						SdkHelper.setObjectAttribute(fileRelation, "cad-last-view-date", getTimestamp(context, (IDataObject) agObject, fileRow));
						Map rowValues = fileRow.getValues();
						// Checkout-user and date
						Object checkoutUser = rowValues.get(ItemConstants.ATT_ATTACHMENTS_CHECKOUT_USER);
						Object checkoutDate = rowValues.get(ItemConstants.ATT_ATTACHMENTS_CHECKOUT_DATE);

						if (null != checkoutUser && !"".equals(checkoutUser.toString())) {
							SdkHelper.setObjectSourceAttribute(context, file, null, ItemConstants.ATT_ATTACHMENTS_CHECKOUT_USER.toString(),
									checkoutUser.toString());

							SdkHelper.setObjectOption(plmObject, "internal.check-out-user", checkoutUser.toString());

							SdkHelper.setObjectSourceAttribute(context, file, null, ItemConstants.ATT_ATTACHMENTS_CHECKOUT_DATE.toString(),
									checkoutDate.toString());

							SdkHelper.setObjectOption(plmObject, "internal.check-out-date", checkoutDate.toString());
						}

						IDataObject referent = null;

						try {
							referent = (IDataObject) fileRow.getReferent();
						} catch (Exception ex) {
							referent = null;
						}

						SdkHelper.populateFileBasicAttributes(fileRow, file, referent);
					}
				}
			}
		}

		getLogger().debug("getStructure: load BOM table");
		ITable bomTable = null;

		// FileFolders can reference other FileFolders, Parts, or Docs.
		if (isFF) {
			// A file folder walks its reference table, whose id comes from SdkHelper, the same way
			// an item walks its BOM.
			bomTable = ((IFileFolder) agObject).getTable(SdkHelper.getFileFolderReferenceTableId());
		} else {
			bomTable = ((IItem) agObject).getTable(ItemConstants.TABLE_BOM);
		}

		getLogger().debug("getStructure: BOM");

		if (bomTable != null) {
			Iterator iter = bomTable.iterator();

			while (iter.hasNext()) {
				getLogger().debug("getStructure: get BOM entry data");

				IRow bomRow = (IRow) iter.next();
				// The referent supplies only the class name. The number and revision used for
				// recursion are read from the row cells below.
				IDataObject child = (IDataObject) bomRow.getReferent();
				Map rowValues = bomRow.getValues();
				//Create the new plm object based on the Agile BOM child class name
				PlmObject component = PlmFactory.createObject(child.getAgileClass().getName());
				// The relation entity depends on both ends. Part to document gives
				// part-document-relation, part to anything else gives part-part-relation, and any
				// non-part parent gives document-document-relation.
				String relationEntity = getBomRelationEntityName(plmObject, component);
				PlmRelation relation = plmObject.createRelation(relationEntity, component);
				SdkHelper.addProperties(context, bomRow, relation, relationEntity, null);

				Object componentNumber = null;
				Object componentRev = null;
				Integer classId = null;

				getLogger().debug("getStructure: get BOM entry data loaded");

				// If this is a Recursive Structure
				if (recursive) {
					if (isFF) {
						componentNumber = rowValues.get( SdkHelper.getFileFolderReferenceNumberId());
						componentRev = "";
						classId = FileFolderConstants.CLASS_FILE_FOLDERS_CLASS;
					} else {
						componentNumber = rowValues.get(ItemConstants.ATT_BOM_ITEM_NUMBER);
						componentRev = rowValues.get(ItemConstants.ATT_BOM_ITEM_REV);
						classId = ItemConstants.CLASS_ITEM_BASE_CLASS;

						// revisionResolution 0 replaces the BOM row revision with the literal
						// "LATESTPENDING" and 1 with "LATESTRELEASED". Any other value except 2
						// keeps the revision stored on the row.
						if (revisionResolution == 0) {
							componentRev = "LATESTPENDING";
						}

						if (revisionResolution == 1) {
							componentRev = "LATESTRELEASED";
						}
					}

					// Option 2 applies to file folders as well and takes the row's CAX_TRANSFORM
					// cell, or "" when the row has no such cell. Without option 2 a file folder
					// child has an empty revision.
					if (revisionResolution == 2) {
						Object savedRev = getValueByAttName(bomRow, "CAX_TRANSFORM");
						componentRev = (null == savedRev) ? "" : savedRev;
					}

					//Using the context, get the configured ids to associate the id/revision to
					String componentEntity = component.getEntity().getName();

					// The pushed child carries only class id, number and revision. Its remaining
					// properties are filled when it is popped.
					component.setAttributeValue("class-id", classId.toString());
					component.setAttributeValue(context.getSourceAttribute(componentEntity, ItemConstants.ATT_TITLE_BLOCK_NUMBER.toString()),
							String.valueOf(componentNumber));
					component.setAttributeValue(context.getSourceAttribute(componentEntity, ItemConstants.ATT_TITLE_BLOCK_REV.toString()),
							String.valueOf(componentRev));

					objects.push(component);
				}
			}
		}

		//Add Pending and/or Released Change info to the items and documents only
		if (includeAllRelations && isItem(agObject)) {
			// The relation uses the change currently attached to the item. Only the first
			// cover-page row is read.
			IChange eco = ((IItem) agObject).getChange();

			if (null != eco) {
				PlmObject change = PlmFactory.createObject("change");
				plmObject.createRelation("item-change-relation", change);
				//Add the coverpage elements
				IRow row = (IRow) eco.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next();
				SdkHelper.addProperties(context, row, change, "change", eco.getAgileClass().getName());
			}
		}
	}

	/**
	 * Delete the objects received in the request object. Override this method
	 * if you need some specific logic.
	 * @param context Context under which this connector is running.
	 * @param request Object with the parameter that contains the ids to
	 * be deleted.
	 * @return Response set with an error and error message if something was wrong,
	 * or success response including the data to the deleted objects otherwise.
	 */
	protected PlmResponse delete(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = null;

		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext) context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'delete'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		try {
			Collection objects = data.getObjects();

			if (null != objects) {
				Iterator iter = objects.iterator();

				while (iter.hasNext()) {
					PlmObject object = (PlmObject) iter.next();
					//call the local method to process and return the results
					resultData.addObject(delete(context, session, object));
				}
			}
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	protected PlmResponse update(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'update'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		try {
			// disable warnings
			String[] errorCodes = request.getHeader().getParameterValues("disabled-warnings");

			// The request's warning codes are disabled for the whole batch and enabled again after
			// it. Each code must be numeric text; other text throws NumberFormatException, which
			// neither catch below handles.
			if (null != errorCodes) {
				for (int i = 0; i < errorCodes.length; i++) {
					session.disableWarning(new Integer(String.valueOf(errorCodes[i])));
				}
			}

			Collection objects = data.getObjects();

			if (null != objects) {
				Iterator iter = objects.iterator();

				while (iter.hasNext()) {
					PlmObject object = (PlmObject) iter.next();
					//call the local method to process and return the results
					resultData.addObject(update(context, session, object));
				}
			}

			// enable warnings again
			if (null != errorCodes) {
				for (int i = 0; i < errorCodes.length; i++) {
					session.enableWarning(new Integer(String.valueOf(errorCodes[i])));
				}
			}
		} catch (APIException ex) {
			String msg;

			// The root cause's localized message is preferred, falling back to its plain message
			// and then to this exception's own.
			if (ex.getRootCause() != null) {
				msg = ex.getRootCause().getLocalizedMessage();
				if (msg == null || msg.length() == 0) {
					msg = ex.getRootCause().getMessage();
				}
			} else {
				msg = ex.getLocalizedMessage();
				if (msg == null || msg.length() == 0) {
					msg = ex.getMessage();
				}
			}

			// A warning that still surfaces becomes a "W" response carrying its error code. Any
			// other API error becomes an error response.
			if (!ex.isWarning()) {
				getLogger().error(
						new StringBuffer().append("API Exception while trying to update object. Error is: ").append(msg)
								.toString(), ex);

				return PlmImplHelper.createErrorResponse(response, msg);
			} else {
				getLogger().error(
						new StringBuffer().append("API Exception while trying to move change to update object. Error is: ")
								.append(msg).toString(), ex);

				return PlmImplHelper.createResponse(request, "W", String.valueOf(ex.getErrorCode()), msg);
			}
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * This function does the actual job of updating the Agile object from its connector representation
	 * @param context PlmContext
	 * @param session IAgileSession
	 * @param object PlmObject
	 * @return PlmObject
	 * @throws APIException
	 * @throws PlmException
	 */
	@SuppressWarnings("unchecked")
	protected PlmObject update(PlmContext context, IAgileSession session, PlmObject object) throws APIException, PlmException {
		//Cannot process when no object was received.
		if (object == null) {
			getLogger().error("The given object is null");

			throw new PlmException("The given object is null");
		}

		Map objAttributes = object.getAttributes();
		String entityName = object.getEntity().getName();
		Map fields = new HashMap();

		// The object is located before fields are mapped because the mapping depends on its actual
		// class name.
		IAgileObject agObject = SdkHelper.getObjectFromPlmObject(session, context, object);

		if (agObject == null) {
			throw new PlmException(new StringBuffer().append("The object for the given identity = ").append(
					fields.get(ItemConstants.ATT_TITLE_BLOCK_NUMBER)).append(" cannot be found").toString());
		}

		IDataObject dataObject = (IDataObject)agObject;
		extractTargetFieldValue(context, entityName, ((IDataObject) dataObject).getAgileClass().getName(),
				objAttributes, fields, "update");
		// Only mapped, enabled, non-empty attributes reach setProperties. The object returned is
		// the request object, unchanged.
		setProperties(session, dataObject, fields);

		return object;
	}

	/**
	 * This funtion will update the object values
	 * @param session Agile session used to disable warnings.
	 * @param dataObject Object that will be updated.
	 * @param attributes Object attributes to be updated.
	 * @throws APIException
	 */
	@SuppressWarnings("unchecked")
	protected void setProperties(IAgileSession session, IDataObject dataObject, Map attributes) throws APIException {
		if (dataObject != null) {
			ICell[] cells = dataObject.getCells();

			getLogger().debug("setProperties: About to verify values validity.");

			final Map verifiedValues = getVerifiedValues(cells, attributes);

			// When no attribute survives verification, nothing is written.
			if (verifiedValues.size() > 0) {
				getLogger().debug("setProperties: setValues()");

				try {
					final IDataObject object = dataObject;

					// setValues runs through executeWarningIgnored, so a warning it raises is
					// disabled and the call repeated instead of aborting the update. getSession
					// hands back the session passed to setProperties, and that session gets the
					// disabled and re-enabled codes.
					executeWarningIgnored(new WarningDisabler() {
						IAgileSession mSession;

						public void run(IAgileSession pSession) throws APIException {
							mSession = pSession;

							object.setValues(verifiedValues);
						}

						public IAgileSession getSession() {
							return session;
						}
					}, session);
				} catch (APIException ex) {
					getLogger().error(ex.toString());
					throw ex;
				}
			}
		}
	}

	interface WarningDisabler {

		public void run(IAgileSession session) throws APIException;
		public IAgileSession getSession();

	}

	/**
	 * This function will call the execute method passed and if it throws a warning it will disable the
	 * warning and just execute the method again. If there are new warnings it will try again
	 * disabling those warnings.
	 * It will reset the warnings after the final call.
	 * @param command
	 * @param session
	 * @throws APIException
	 */
	protected void executeWarningIgnored(WarningDisabler command, IAgileSession session) throws APIException {
		// Runs the command, and for each warning it raises disables that warning code on the
		// session from getSession and retries by recursing. Each disabled code is re-enabled in
		// the finally block as the recursion unwinds, so after a return or a failure that session
		// holds the same warnings it started with. Recursion goes one level deeper for each
		// warning raised. Non-warning exceptions are rethrown unchanged.
		try {
			command.run(session);
		} catch (APIException exc) {
			// Only warnings are retried; any other failure leaves here at once and re-enables
			// nothing beyond what outer levels disabled.
			if (exc.isWarning()) {
				command.getSession().disableWarning((Integer) exc.getErrorCode());

				try {
					executeWarningIgnored(command, session);
				} finally {
					command.getSession().enableWarning((Integer) exc.getErrorCode());
				}
			} else {
				throw exc;
			}
		}
	}

	/**
	 * This funtion will update the row values
	 * @param row Object that will be updated.
	 * @param attributes Object attributes to be updated.
	 * @throws APIException
	 */
	@SuppressWarnings("unchecked")
	protected void setProperties(IRow row, Map attributes) throws APIException {
		// Unlike the object version, a failure writing the row is logged and not rethrown, and
		// warnings are not retried.
		if (row != null) {
			ICell[] cells = row.getCells();

			getLogger().debug("setProperties: About to verify values validity.");

			final Map verifiedValues = getVerifiedValues(cells, attributes);

			if (verifiedValues.size() > 0) {
				try {
					getLogger().debug("setProperties: setValues()");

					row.setValues(verifiedValues);
				} catch (APIException ex) {
					getLogger().error(ex.toString());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected Map getVerifiedValues(ICell[] cells, Map attributes) throws APIException {
		// Only cells that are writable, discoverable and whose id is a key of attributes are
		// considered, and attribute values must be Strings. Empty values are skipped, so a blank
		// never clears a field. Date cells skip only null, so empty text is logged as an invalid
		// date.
		Map verifiedValues = new HashMap();

		for (int i = 0; i < cells.length; i++) {
			ICell currentCell = cells[i];
			Object key = currentCell.getId();

			if (attributes.containsKey(key)) {
				if (!currentCell.isReadOnly() && currentCell.hasDiscoveryPrivilege()) {
					String value = (String) attributes.get(key);
					int dataType = currentCell.getDataType();

					// multi-list
					if ((dataType == 5) && !StringHelper.isEmpty(value)) {
						IAgileList listValues = (IAgileList) currentCell.getAvailableValues();
						// Multi-list text is split on semicolons: "Red;Green" selects two values.
						// StringTokenizer drops empty tokens, so "A;;B" also selects two.
						StringTokenizer tokens = new StringTokenizer(value, ";");
						Object[] selection = new Object[tokens.countTokens()];
						int index = 0;

						while (tokens.hasMoreTokens()) {
							selection[index++] = tokens.nextElement();
						}

						getLogger().debug(
								new StringBuffer().append("setProperties: About to set multilist values. Attribute: ")
										.append(currentCell.getId()).append(". Value: ").append(value).toString());

						// A value the list rejects is logged and left out, and the remaining
						// attributes are still written.
						try {
							listValues.setSelection(selection);
							verifiedValues.put(currentCell.getId(), listValues);
						} catch (APIException ex) {
							getLogger().error(ex.toString());
						}
					// single-list
					} else if ((dataType == 4) && !StringHelper.isEmpty(value)) {
						getLogger()
								.debug(new StringBuffer().append("setProperties: About to set singlelist value. Attribute: ")
										.append(currentCell.getId()).append(". Value: ").append(value).toString());

						IAgileList listValues = (IAgileList) cells[i].getAvailableValues();

						try {
							listValues.setSelection(new Object[] { value });
							verifiedValues.put(currentCell.getId(), listValues);
						} catch (APIException ex) {
							getLogger().error(ex.toString());
						}
					// date
					} else if (dataType == 3 && value != null) {
						try {
							// A date is accepted as epoch milliseconds, otherwise as text in the
							// default locale's date-time format. Text matching neither is logged
							// and left out.
							Long dateValue = new Long(value);

							verifiedValues.put(currentCell.getId(), new Date(dateValue.longValue()));
						} catch (NumberFormatException ex) {
							DateFormat df = DateFormat.getDateTimeInstance();

							try {
								verifiedValues.put(currentCell.getId(), df.parse(value));
							} catch (ParseException pex) {
								getLogger().error(
										new StringBuffer().append(
												"setProperties: Invalid date value for attribute. Attribute: ").append(
												currentCell.getId()).append(". Value: ").append(value).toString());
							}
						}
					} else {
						if (!StringHelper.isEmpty(value)) {
							getLogger().debug(
									new StringBuffer().append("setProperties: About to set attribute value. Attribute: ")
											.append(currentCell.getId()).append(". Value: ").append(value).toString());

							verifiedValues.put(currentCell.getId(), value);
						}
					}
				} else {
					getLogger().debug(
							new StringBuffer().append("setProperties: ERROR : Attribute is not writable: ").append(
									currentCell.getId()).toString());
				}
			}
		}

		return verifiedValues;
	}

	/**
	 * Delete the object received in the request object. Override this method
	 * if you need some specific logic.
	 * @param context Context under which this connector is running.
	 * @param session Agile session to be used to modify the data.
	 * @param object Object to be deleted.
	 * @return PlmObject representing the deleted object if it was removed,
	 * {@code null} otherwise.
	 * @throws PlmException If something goes wrong processing the request
	 * or during response generation.
	 */
	protected abstract PlmObject delete(PlmContext context, IAgileSession session, PlmObject object)
			throws APIException, PlmException;

	/**
	 * Gets document WhereUsed BOM Relationship
	 * @param context Context under which this connector is running
	 * @param request Request with the objects to process
	 * @return WhereUsed response, error or success at all.
	 */
	protected PlmResponse getWhereUsed(PlmContext context, PlmRequest request) {
		// Not-found objects produce no relations and no error.
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);

		IAgileSession session = null;

		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext) context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'Document.getWhereUsed'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		int loadOption = 0;
		String strLoadOption = request.getHeader().getParameterValue("load-option");

		// A missing or non-numeric load-option falls back to 0 with a warning.
		try {
			loadOption = new Integer(strLoadOption).intValue();
		} catch (NumberFormatException ex) {
			getLogger().warn("Missing or incorrect value for parameter 'load-option', default of 0 used.");
			loadOption = 0;
		}

		PlmData data = request.getData();

		try {
			Collection objects = data.getObjects();

			if (null == objects || objects.size() == 0) {
				return PlmImplHelper.createErrorResponse(response,
						"No objects were found in the request from which to obtain the WhereUsed");
			}

			Iterator iter = objects.iterator();

			while (iter.hasNext()) {
				// Relations are cleared before reloading, so each object ends up carrying only its
				// where-used relations.
				PlmObject object = (PlmObject) iter.next();
				//Empty any object's relations to force it's refresh
				object.getRelations().clear();

				//Call the local method get the WhereUsed
				getWhereUsed(context, session, object, loadOption);
			}

		} catch (APIException ex) {
			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			return PlmImplHelper.createErrorResponse(response, ex);
		}

		return response;
	}

	/**
	 * Local processing method that adds the WhereUsed relations of an object
	 * @param context PlmContext
	 * @param agileSession IAgileSession
	 * @param reqObject PlmObject
	 * @param loadOption integer
	 * @throws APIException
	 * @throws PlmException
	 */
	public void getWhereUsed(PlmContext context, IAgileSession agileSession, PlmObject reqObject, int loadOption)
			throws APIException, PlmException {
		getLogger().debug("getObjectsWhereUsed: load WhereUsed table");

		IAgileObject agObject = SdkHelper.getObjectFromPlmObject(agileSession, context, reqObject);

		//Don't try to load the WhereUsed if the object wasn't found
		if (null == agObject) {
			return;
		}

		ITable whereUsedTable = ((IItem) agObject).getTable(ItemConstants.TABLE_WHEREUSED);

		getLogger().debug("getWhereUsed: WhereUsed");

		if (whereUsedTable != null) {
			Iterator iter = whereUsedTable.iterator();

			while (iter.hasNext()) {
				getLogger().debug("getWhereUsed: get WhereUsed entry data");

				IRow whereUsedRow = (IRow) iter.next();
				// Only item parents are reported, as "document" or "part" according to isDocument.
				IDataObject parent = (IDataObject) whereUsedRow.getReferent();

				//Only add items
				if (!isItem(parent)) {
					continue;
				}

				//Determine if it is a document or part to create the correct plm object.
				String objectEntity = SdkHelper.isDocument(parent) ? "document" : "part";
				PlmObject object = PlmFactory.createObject(objectEntity);

				// A negative load option skips revision selection, so the parent keeps the
				// revision it was loaded with.
				if (loadOption >= 0) {
					getRevisionToCad(parent, object, loadOption);
				}

				//Add all the properties that we mapped in the configuration
				SdkHelper.addObjectProperties(context, agileSession, parent, object);
				// Method returns PlmRelation object which has revision property
				PlmRelation whereUsedRelation = reqObject.createRelation("item-where-used-relation", object);
				// The revision is set after the row properties, so it replaces any mapped revision
				// attribute of the same name.
				SdkHelper.addProperties(context, whereUsedRow, whereUsedRelation,
						whereUsedRelation.getEntity().getName(), null);
				//Add the revision here since it only belong to the WhereUsed relationship entity.
				SdkHelper.setObjectAttribute(whereUsedRelation, "revision", ((IItem) parent).getRevision());
			}
		}
	}

	/**
	 * Loads the options of each object in the request based on its current state in Agile
	 * @param context Context for the current discussion
	 * @param request Request to process
	 * @return PlmResponse object with the objects' options, or Error if something went wrong
	 */
	protected PlmResponse getObjectOptions(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);

		IAgileSession session = null;

		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext) context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}

		if (null == session) {
			return PlmImplHelper.createErrorResponse(response,
					"Could not locate an Agile session to load the objects' options.");
		}

		try {
			if (null != request.getData() && null != request.getData().getObjects()) {

				Iterator iterator = request.getData().getObjects().iterator();

				while (iterator.hasNext()) {
					PlmObject object = (PlmObject) iterator.next();

					try {
						//Call the local function that builds the object options
						this.getObjectOptions(context, session, object);
					} catch (APIException e) {
						Throwable t = e;
						String errMsg = t.getMessage();

						// Walk down to the root cause
						while (null != t.getCause()) {
							t = t.getCause();
							errMsg = t.getMessage();
						}

						errMsg = new StringBuffer().append(
								"Exception while trying to retrieve an object's options. Error is: ").append(
								errMsg).toString();
						throw new PlmException(errMsg, e);
					}
				}
			}

		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * Add tables configured that have not been processed during the loading data.
	 * @param context Context for current processing.
	 * @param request Request to process relations.
	 * @param excludeTables list of tables to not process.
	 * @return Resposne object with the objects including their  relations.
	 */
	protected static PlmResponse addConfiguredTables(PlmContext context, PlmRequest request, List excludeTables) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			return PlmImplHelper.createErrorResponse(response,
					"Could not locate an Agile session to load the objects' options.");
		}

		try {
			if (null != request.getData() && null != request.getData().getObjects()) {

				Iterator iterator = request.getData().getObjects().iterator();

				while (iterator.hasNext()) {
					PlmObject object = (PlmObject) iterator.next();
					IAgileObject agObject = SdkHelper.getObjectFromPlmObject(session, context, object);

					//Add the relations of the configured tables
					SdkHelper.addConfiguredObjectRelations(context, session, object, (IDataObject)agObject, excludeTables);

				}
			}

		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * Local processing function that gets the options that apply to the
	 * received object based on it's current state in Agile
	 * @param context PlmContext
	 * @param session IAgileSession
	 * @param object PlmObject
	 * @throws PlmException
	 * @throws APIException
	 */
	@SuppressWarnings("unchecked")
	protected void getObjectOptions(PlmContext context, IAgileSession session, PlmObject object) throws PlmException, APIException {
		// An object that cannot be located gets only internal.found=false, and none of the other
		// options are set.
		IDataObject dataObject = (IDataObject) SdkHelper.getObjectFromPlmObject(session, context, object);
		//When the object couldn't be found.
		if (dataObject == null) {
			object.setOptionValue("internal.found", String.valueOf(false));

			return;
		}
		// The numeric class id is written as the subclass option, which create reads back as a
		// numeric subclass.
		object.setOptionValue("subclass", String.valueOf(dataObject.getAgileClass().getId()));
		object.setOptionValue("internal.found", String.valueOf(true));
		IUser user = session.getCurrentUser();
		// internal.has-modify-privilege records the bare privilege check. internal.has-privilege
		// below combines it with release, checkout and parent state.
		boolean hasModifyPrivilege = user.hasPrivilege(9, dataObject);
		object.setOptionValue("internal.has-modify-privilege", String.valueOf(hasModifyPrivilege));

		boolean hasPrivilege = true;
		boolean hasEcoPrivilege = true;
		String errorMsgKey = "";

		Map values;

		if (isItem(dataObject)) {
			// getTable(TABLE_TITLEBLOCK) only returns one row...
			values = ((IRow) dataObject.getTable(ItemConstants.TABLE_TITLEBLOCK).iterator().next()).getValues();
			// This number picks this item's rows out of the change's affected items below.
			String number = getProperty(values, ItemConstants.ATT_TITLE_BLOCK_NUMBER);
			SdkHelper.setObjectSourceAttribute(context, object, dataObject.getAgileClass().getName(), ItemConstants.ATT_TITLE_BLOCK_REV.toString(),
					getProperty(values, ItemConstants.ATT_TITLE_BLOCK_REV));
			SdkHelper.setObjectSourceAttribute(context, object, dataObject.getAgileClass().getName(), ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE.toString(),
					getProperty(values, ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE));

			//Get the latestPendingRevision and set it into the Item
			String latestPending = SdkHelper.getLatestPendingRevision((IItem)dataObject);
			((IItem)dataObject).setRevision(latestPending);
			object.setOptionValue("internal.latest-pending-revision", latestPending);

			String optionECO = "";
			String optionNewRev = "";
			String optionNewPhase = "";
			// The change examined here belongs to the latest pending revision selected on the item
			// just above.
			IChange eco = ((IItem) dataObject).getChange();

			// Same release test as isPending: no change with more than one revision, or a released
			// change, means released.
			if (eco == null && ((IItem) dataObject).getRevisions().size() > 1) {
				hasPrivilege = false;
				errorMsgKey = "Object.Properties.Error.Released";
			}

			if (eco != null) {
				object.setOptionValue("internal.latest-pending-eco", eco.getName());

				if (eco.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) {
					hasPrivilege = false;
					errorMsgKey = "Object.Properties.Error.Released";
				} else {
					Map ecoVals = ((IRow) eco.getTable(ChangeConstants.TABLE_COVERPAGE).iterator().next()).getValues();

					optionECO = getProperty(ecoVals, ChangeConstants.ATT_COVER_PAGE_NUMBER);

					ITable aiTable = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
					@SuppressWarnings("unchecked")
					Iterator iter = aiTable.iterator();

					while (iter.hasNext()) {
						IRow row = (IRow) iter.next();
						Map rowVals = row.getValues();
						String itemID = getProperty(rowVals, ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);

						// When several affected-item rows match, the last one supplies the new
						// revision and phase.
						if (itemID.equalsIgnoreCase(number)) {
							optionNewRev = getProperty(rowVals, ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV);
							optionNewPhase = getProperty(rowVals, ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE);
						}
					}
				}
			}

			object.setOptionValue("eco-number", optionECO);
			object.setOptionValue("internal.new-revision", optionNewRev);
			object.setOptionValue("internal.new-lifecycle-phase", optionNewPhase);
		}

		// check for current user, if checked out by diff user. Disable edit
		user = session.getCurrentUser();

		// The file name comes from the attribute mapped to CAX_FIL_NAME. Without a mapping the
		// name is "", and since every name ends with "", the first file searched matches.
		String fileAttr = SdkHelper.getSourceAttribute(context, object.getEntity().getName(), ((IDataObject)dataObject).getAgileClass().getName(), OLD_ATT_FILE_NAME);
		String fileName = (null == fileAttr) ? "" : object.getAttributeValue(fileAttr);
		IFileFolder fileFolder;
		Class c = fileFolderClass;

		if (c == null) {
			c = (new IFileFolder[0]).getClass().getComponentType();
			fileFolderClass = c;
		}

		fileFolder = (IFileFolder)findFileInAttachment(context, session, dataObject, fileName, c);

		if (fileFolder != null) {
			// Set object if it's checked out or not
			values = ((IRow) fileFolder.getTable(FileFolderConstants.TABLE_TITLEBLOCK).iterator().next()).getValues();
			String checkoutUser = getProperty(values, FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER);

			// A checkout by anyone other than the current user, compared by the user's string
			// form, blocks both normal edits and change edits.
			if (checkoutUser.length() > 0 && !checkoutUser.equals(session.getCurrentUser().toString())) {
				object.setOptionValue("internal.checked-out-by-other-user", String.valueOf(true));

				hasPrivilege = false;
				hasEcoPrivilege = false;
				errorMsgKey = "Object.Properties.Error.CheckedOutByOtherUser";
			}

			object.setOptionValue("internal.check-out-user", checkoutUser);

			Date checkoutDate = (Date) values.get(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE);
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			String strCheckoutDate = (null == checkoutDate) ? "" : dateFormat.format(checkoutDate);

			object.setOptionValue("internal.check-out-date", strCheckoutDate);

			Long longViewDate;
			Class l = longClass;

			if (l == null) {
				l = (new Long[0]).getClass().getComponentType();
				longClass = l;
			}

			// Same object and name as the folder lookup above, so this finds the same file and
			// returns its view date, 0 when unset.
			longViewDate = (Long) findFileInAttachment(context, session, dataObject, fileName, l);
			object.setOptionValue("internal.last-view-date", longViewDate.toString());
		}

		// Applied only while nothing above has already refused, so the first error key set stays
		// unless a privilege check replaces it.
		if (hasPrivilege) {
			if (!user.hasPrivilege(9, dataObject)) {
				hasPrivilege = false;
				errorMsgKey = "Object.Properties.Error.NoPrivilege";
			}

			// check if user has checked out file
			if (fileFolder != null) {
				if (!user.hasPrivilege(17, fileFolder)) {
					hasPrivilege = false;
					errorMsgKey = "Object.Properties.Error.NoPrivilege";
				}
			}
		}

		object.setOptionValue("internal.has-privilege", String.valueOf(hasPrivilege));
		object.setOptionValue("internal.has-eco-privilege", String.valueOf(hasEcoPrivilege));

		if (!"".equals(errorMsgKey)) {
			object.setOptionValue("internal.error-msg-key", errorMsgKey);
		}

		Object cadSubtype = null;
		String cadTypeAttr = SdkHelper.getTargetAttribute(context, object.getEntity().getName(), ((IDataObject)dataObject).getAgileClass().getName(), "cad-sub-type");

		// A missing or non-numeric cad-sub-type mapping, or any failure reading the value, leaves
		// cad-sub-type as "".
		try {
			cadSubtype = dataObject.getValue(new Integer(cadTypeAttr));
		} catch (NumberFormatException ex) {
		} catch (Throwable t) {
		}

		if (null == cadSubtype) {
			cadSubtype = "";
		}

		SdkHelper.setObjectAttribute(object, "cad-sub-type", cadSubtype.toString());
		// Check if part is associated with another part
		IItem parentItem = getAssignedItem(context, dataObject, object);

		// The parent found through the where-used table is loaded again by class id and number
		// with no revision, and the reloaded object replaces it when found.
		if (parentItem != null) {
			IAgileObject parentItemTmp = SdkHelper.getObject(session, (Integer)parentItem.getAgileClass().getId(), (String)parentItem.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER),
					null);

			if (parentItemTmp != null) {
				parentItem = (IItem)parentItemTmp;
			}
		}

		// Cleared first, so a parent number from an earlier call does not survive when no parent
		// is found.
		object.setOptionValue("parent-object-number", "");

		if (null != parentItem) {
			// Get part information
			values = ((IRow) parentItem.getTable(ItemConstants.TABLE_TITLEBLOCK).iterator().next()).getValues();

			SdkHelper.setObjectOption(object, "parent-object-number", getProperty(values, ItemConstants.ATT_TITLE_BLOCK_NUMBER));
			SdkHelper.setObjectOption(object, "parent-object-revision", getProperty(values, ItemConstants.ATT_TITLE_BLOCK_REV));

			IChange itemEco = parentItem.getChange();

			if (itemEco == null) {
				SdkHelper.setObjectOption(object, "internal.parent-object-eco", "");
				SdkHelper.setObjectOption(object, "internal.parent-object-new-revision", "");
				SdkHelper.setObjectOption(object, "internal.parent-object-new-phase", "");
			} else if (itemEco.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) {
				// A released parent change forces internal.has-privilege to false even when the
				// object itself is editable.
				SdkHelper.setObjectOption(object, "internal.has-privilege", String.valueOf(false));
				SdkHelper.setObjectOption(object, "internal.error-msg-key", "Object.Properties.Error.Released");
				SdkHelper.setObjectOption(object, "internal.parent-object-eco", "");
				SdkHelper.setObjectOption(object, "internal.parent-object-new-revision", "");
				SdkHelper.setObjectOption(object, "internal.parent-object-new-phase", "");
			} else {
				SdkHelper.setObjectOption(object, "internal.parent-object-eco", itemEco.getName());

				ITable affItemsTable = itemEco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
				Iterator iter = affItemsTable.iterator();

				while (iter.hasNext()) {
					IRow row = (IRow) iter.next();
					Map rowValues = row.getValues();
					String itemID = getProperty(rowValues, ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);

					if (itemID.equalsIgnoreCase(getProperty(values, ItemConstants.ATT_TITLE_BLOCK_NUMBER))) {
						SdkHelper.setObjectOption(object, "internal.parent-object-new-revision", getProperty(rowValues,
								ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV));
						SdkHelper.setObjectOption(object, "internal.parent-object-new-phase", getProperty(rowValues,
								ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE));
					}
				}
			}

			// This can only withdraw a grant: missing modify privilege on the parent turns a true
			// internal.has-privilege into false, never the reverse.
			if (String.valueOf(true).equals(SdkHelper.getObjectOptionValue(object, "internal.has-privilege"))) {
				if (!user.hasPrivilege(9, parentItem)) {
					SdkHelper.setObjectOption(object, "internal.has-privilege", String.valueOf(false));
					SdkHelper.setObjectOption(object, "internal.error-msg-key", "Object.Properties.Error.NoPrivilege");
				}
			}
		}
	}

	/**
	 * Method to get Parent Item Uses ItemWhereUsed Table and check if referent is a part
	 * @param context PlmContext
	 * @param dataObject Object whose parent is looked up
	 * @param object
	 * @return the Agile Item found as the parent
	 */
	protected IItem getAssignedItem(PlmContext context, IDataObject dataObject, PlmObject object) throws APIException {
		IItem result = null;
		// Without a cad-config option, "EMPTY" is matched against the config cells, so only rows
		// configured with that text match.
		String caxConfig = SdkHelper.getObjectOptionValue(object, "cad-config");

		if (null == caxConfig || "".equals(caxConfig)) {
			caxConfig = "EMPTY";
		}

		// get table
		if (null == dataObject) {
			return null;
		}

		boolean isFF = isFileFolder(dataObject);
		String entityName = "item-where-used-relation";
		ITable bomTable = null;
		Integer attrCadConfig = null;

		try {
			attrCadConfig = new Integer(SdkHelper.getTargetAttribute(context, entityName, null, "cad-config"));
		} catch (NumberFormatException e) {
			attrCadConfig = null;
		}

		Integer attrCadIdent = null;

		if (isFF) {
			bomTable = dataObject.getTable(FileFolderConstants.TABLE_WHEREUSED);
		} else {
			bomTable = dataObject.getTable(ItemConstants.TABLE_WHEREUSED);

			try {
				attrCadIdent = new Integer(SdkHelper.getTargetAttribute(context, entityName, null, "cad-ident"));
			} catch (NumberFormatException e) {
				attrCadIdent = null;
			}
		}

		// For a file folder the config is read from the parent's attachment row. For a part it is
		// read from the where-used row, where the ident must also be CAX-ITEM.
		if (bomTable.isEmpty()) {
			return null;
		}

		Iterator iter = bomTable.iterator();

		while (iter.hasNext()) {
			IRow row = (IRow) iter.next();
			Map attVals = row.getValues();
			IDataObject item = (IDataObject) row.getReferent();
			// A failure on one where-used row skips that row and the search continues with the
			// next.
			try {
				if (item instanceof IItem) {
					// if current object is a File Folder
					if (isFF) {
						// if we do not have configs available for FileFolders, return first entry
						if (attrCadConfig == null || caxConfig == null)
							return (IItem) item;

						// Find the attachment row that references this file folder
						ITable attachmentsTable = item.getTable(ItemConstants.TABLE_ATTACHMENTS);
						Iterator ffs = attachmentsTable.iterator();
						IRow filesRow = null;

						// Scans the parent's attachments for the row that references this file
						// folder. filesRow is null after the loop when no row does.
						do {
							// no attachment references this file folder
							if (!ffs.hasNext()) {
								filesRow = null;
								break;
							}

							filesRow = (IRow) ffs.next();
						} while (!filesRow.getReferent().equals(dataObject));

						if (filesRow != null && attrCadConfig != null) {
							String cadConfig = filesRow.getValue(attrCadConfig).toString();

							if (cadConfig.equalsIgnoreCase(caxConfig)) {
								result = (IItem) item;
								result.setRevision(SdkHelper.getLatestPendingRevision(result));

								return result;
							}
						}
					}

					// if current object is a Part
					if (!isFF && isPart(item)) {
						// if found a part, and we do not have configs available, return it
						if (attrCadConfig == null || caxConfig == null) {
							result = (IItem) item;

							return result;
						}

						// a configFlag is active
						String cadConfig = SdkHelper.getProperty(attVals, attrCadConfig);
						String cadIdentity = SdkHelper.getProperty(attVals, attrCadIdent);

						// get first matching entry
						if (cadConfig.equalsIgnoreCase(caxConfig) && cadIdentity.equalsIgnoreCase(DEFAULT_CAD_IDENT_ITEM)) {
							// Only the first matching part is returned, switched to its latest
							// pending revision.
							result = (IItem) item;
							result.setRevision(SdkHelper.getLatestPendingRevision(result));

							return result;
						}
					}
				}
			} catch (APIException ex) {
				result = null;
				continue;
			}
		}

		return result;
	}

	/**
	 * Filters the users given in the request to those holding the required privilege on the object
	 * @return PlmResponse with list of user ids or error if something went wrong.
	 */
	protected PlmResponse getUsersWithPrivilege(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'getuserswithprivilege'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmObject object = null;

		if (null != request.getData().getObjects() && request.getData().getObjects().size() > 0) {
			object = (PlmObject) request.getData().getObjects().iterator().next();
		}

		if (null == object) {
			String msg = "Could not find a PlmObject in the request to execute 'getuserswithprivilege'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		try {
			IAgileObject agObject = this.getObjectFromPlmObject(session, context, object);

			if (null == agObject) {
				String msg = "Could not locate the object based on the information in the request to execute 'getuserswithprivilege'";
				return PlmImplHelper.createErrorResponse(response, msg);
			}

			String userIds = request.getHeader().getParameterValue("users-ids");

			if (null == userIds) {
				String msg = "Could not find the user ids in the request to execute 'getuserswithprivilege'";
				return PlmImplHelper.createErrorResponse(response, msg);
			}

			IUser[] users = SdkHelper.getUsersFromIds(session, userIds);
			ArrayList ids = new ArrayList();

			for (int i = 0; i < users.length; i++) {
				if (users[i].hasPrivilege(23, agObject)) {
					Object obj = users[i].getObjectId();

					// Ids are returned as text: String ids pass through, Integer ids are
					// converted, and ids of any other type are left out.
					if (obj instanceof String) {
						ids.add(obj);
					} else if (obj instanceof Integer) {
						ids.add(((Integer) users[i].getObjectId()).toString());
					}
				}
			}

			response.getHeader().setParameter("users-ids", (String[]) ids.toArray(new String[ids.size()]));
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * Sends an object to other users or user groups
	 * @param request Request with parameters to send the file.
	 * @return Response with the status of the operation performed, error if something went wrong
	 */
	protected PlmResponse sendToUsers(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'sendtousers'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmObject object = null;

		if (null != request.getData().getObjects() && request.getData().getObjects().size() > 0) {
			object = (PlmObject) request.getData().getObjects().iterator().next();
		}

		if (null == object) {
			String msg = "Could not find a PlmObject in the request to execute 'sendtousers'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		try {
			IAgileObject agObject = this.getObjectFromPlmObject(session, context, object);

			if (null == agObject) {
				String msg = "Could not locate the object based on the information in the request to execute 'sendtousers'";
				return PlmImplHelper.createErrorResponse(response, msg);
			}

			String userIds = request.getHeader().getParameterValue("users-ids");

			if (null == userIds) {
				String msg = "Could not find the user ids in the request to execute 'sendtousers'";
				return PlmImplHelper.createErrorResponse(response, msg);
			}

			IUser[] users = SdkHelper.getUsersFromIds(session, userIds);
			String comment = request.getHeader().getParameterValue("comment");

			if (null == comment) {
				comment = "";
			}

			((IDataObject) agObject).send(users, comment);
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * Returns the first row whose fieldId value ends with value, ignoring case. A null or empty
	 * value returns the first row, and null is returned when nothing matches.
	 */
	protected IRow findFileInTable(ITable fileTable, Integer fieldId, String value) throws APIException {
		@SuppressWarnings("unchecked")
		Iterator rowiter = fileTable.iterator();

		while (rowiter.hasNext()) {
			IRow currentRow = (IRow)rowiter.next();

			// no value set, return the first one
			if (null == value || "".equals(value)) {
				return currentRow;
			}

			// The baseline test applies only when searching attachment file names, where the
			// folder number is read from the row.
			Object baseLine = null;

			if (fieldId.equals(ItemConstants.ATT_ATTACHMENTS_FILENAME)) {
				baseLine = currentRow.getValue(ItemConstants.ATT_ATTACHMENTS_FOLDER_NUMBER);
			}

			// Ignore attachments that belong to a BASELINE FileFolder
			if (baseLine != null && baseLine.toString().indexOf(BASELINE_TYPE) > 0) {
				continue;
			}

			Map values = currentRow.getValues();
			String rowValue = getProperty(values, fieldId).toLowerCase();

			if (rowValue.endsWith(value.toLowerCase())) {
				return currentRow;
			}
		}

		// if value not found, return null
		return null;
	}

	/**
	 * Depending on cls, returns the first matching file's IRow, its IFileFolder, or its last view
	 * date as a Long in milliseconds (0 when unset). Returns null when fileName is null, nothing
	 * matches, or cls is none of those three. For an item each attachment folder's files are
	 * searched; a file folder's own files table is searched directly.
	 */
	@SuppressWarnings("unchecked")
	protected Object findFileInAttachment(PlmContext context, IAgileSession session, IDataObject dataObject, String fileName, Class cls) throws APIException {
		IRow foundRow = null;
		IFileFolder foundFolder = null;

		if (null == fileName) {  // no name passed
			return null;
		}

		// if we were passed a document, get it's attachments
		if (isItem(dataObject)) {
			// Get Attachments - FileFolder
			ITable attTable = dataObject.getTable(ItemConstants.TABLE_ATTACHMENTS);
			Iterator attIter = attTable.iterator();

			// foreach FileFolder(s), check the files table
			while (attIter.hasNext()) {
				IFileFolder fileFolder = (IFileFolder)((IRow)attIter.next()).getReferent();
				Object baseLine = fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER);

				// Ignore BaseLine FileFolders
				if (baseLine != null && baseLine.toString().indexOf(BASELINE_TYPE) > 0) {
					continue;
				}

				if (fileFolder.isCheckedOut() && fileFolder.getValue(FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER).toString().equalsIgnoreCase(session.getCurrentUser().toString())) {
					// use the first version if checked out by current user
					Object[] versions = fileFolder.getVersions();

					// move to set current version
					fileFolder.setCurrentVersion(versions[0]);
				}

				ITable filesTable = fileFolder.getTable(FileFolderConstants.TABLE_FILES);

				Iterator filesIter = filesTable.iterator();

				while (filesIter.hasNext()) {
					IRow fileRow = (IRow)filesIter.next();
					Map rowMap = fileRow.getValues();

					if (fileMatch(getProperty(rowMap, FileFolderConstants.ATT_FILES_FILE_NAME), fileName)) {
						foundRow = fileRow;
						foundFolder = fileFolder;
						// On the item path the view date comes from the configured timestamp
						// field. The file folder path below reads ATT_FILES_LAST_VIEW_DATE
						// directly.
						Integer timeStampField = SdkHelper.getTimestampField(context);
						Date viewDate = (null == timeStampField) ? null : (Date) rowMap.get(timeStampField);
						Long longViewDate = (null == viewDate) ? new Long(0) : new Long(viewDate.getTime());

						if (null != viewDate) {
							longViewDate = new Long(viewDate.getTime());
						}

						// These lookups yield IRow, IFileFolder and Long. An empty array's
						// component type is the same Class object as the class literal.
						Class c = rowClass;

						if (c == null) {
							c = (new IRow[0]).getClass().getComponentType();
							rowClass = c;
						}

						if (cls.equals(c)) {
							return foundRow;
						}

						c = fileFolderClass;

						if (c == null) {
							c = (new IFileFolder[0]).getClass().getComponentType();
							fileFolderClass = c;
						}

						if (cls.equals(c)) {
							return foundFolder;
						}

						c = longClass;

						if (c == null) {
							c = (new Long[0]).getClass().getComponentType();
							longClass = c;
						}

						if (cls.equals(c)) {
							return longViewDate;
						}
					}
				}
			}
		}

		if (isFileFolder(dataObject)){
			ITable filesTable = dataObject.getTable(FileFolderConstants.TABLE_FILES);
			Iterator filesIter = filesTable.iterator();

			while (filesIter.hasNext()) {
				IRow ffRow = (IRow) filesIter.next();
				Map rowValues = ffRow.getValues();

				if (getProperty(rowValues, FileFolderConstants.ATT_FILES_FILE_NAME).toLowerCase().endsWith(fileName.toLowerCase())) {
					foundRow = ffRow;
					foundFolder = (IFileFolder) dataObject;
					Date viewDate = (Date) rowValues.get(FileFolderConstants.ATT_FILES_LAST_VIEW_DATE);
					Long longViewDate = new Long(0);

					if (viewDate != null) {
						longViewDate = new Long(viewDate.getTime());
					}

					Class c = rowClass;
					if (c == null) {
						c = (new IRow[0]).getClass().getComponentType();
						rowClass = c;
					}
					if (cls.equals(c)) {
						return foundRow;
					}
					c = fileFolderClass;
					if (c == null) {
						c = (new IFileFolder[0]).getClass().getComponentType();
						fileFolderClass = c;
					}
					if (cls.equals(c)) {
						return foundFolder;
					}
					c = longClass;
					if (c == null) {
						c = (new Long[0]).getClass().getComponentType();
						longClass = c;
					}
					if (cls.equals(c)) {
						return longViewDate;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Case-insensitive suffix match on the full name. When fileName has no dot, the stored name is
	 * also tried cut at its first dot. For example, "bracket" matches "BRACKET.prt", compared as
	 * "BRACKET", and "MY_BRACKET.asm.1", compared as "MY_BRACKET".
	 */
	private boolean fileMatch(String fieldFileName, String fileName){

		if (fieldFileName.toLowerCase().endsWith(fileName.toLowerCase())) {
			return true;
		}

		// A fileName containing a dot gets only the full-name suffix test above.
		int pos = fileName.indexOf(".");

		if (pos < 0) { // no dot in name
			pos = fieldFileName.indexOf(".");
			String compare = (pos < 0) ? fieldFileName : fieldFileName.substring(0, pos);

			if (compare.toLowerCase().endsWith(fileName.toLowerCase())) {
				return true;
			}
		}

		return false;
	}

	protected String getProperty(Map values, Integer attributeKey) {
		String result = "";
		Object entry = values.get(attributeKey);

		if (entry != null) {
			result = entry.toString();
		}

		return result;
	}

	/**
	 * Gets a document CAD File associations
	 * @param context PlmContext under which this connector is running
	 * @param request Document to get the CAD File association for
	 * @return Response with the CAD File associated objects, or with error if something goes wrong
	 */
	protected PlmResponse getCADAssociation(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'document.getcadassociation'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		// bad data, retur error response
		if (null == data) {
			String msg = "Data in incoming request is null.";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		// With load-option 0 the referenced document is fetched with an empty revision. Other
		// values use the revision from the row's cad-transform cell.
		int loadOption = 0;

		try {
			String strLoadOption = request.getHeader().getParameterValue("load-option");
			loadOption = Integer.parseInt(strLoadOption);
		} catch (Exception ex) {
			loadOption = 0;
		}

		try {
			Collection objects = data.getObjects();
			Iterator iter = objects.iterator();

			while (iter.hasNext()) {
				boolean someAdded = false;
				PlmObject object = (PlmObject) iter.next();
				IDataObject dataObject = (IDataObject)SdkHelper.getObjectFromPlmObject(session, context, object);

				if (null == dataObject) {
					String msg = "Could not locate corresponding data object.";
					return PlmImplHelper.createErrorResponse(response, object, msg);
				}

				String attrNumber = context.getSourceAttribute(object.getEntity().getName(),
						String.valueOf(ItemConstants.ATT_TITLE_BLOCK_NUMBER));

				String attrRev = context.getSourceAttribute(object.getEntity().getName(),
						String.valueOf(ItemConstants.ATT_TITLE_BLOCK_REV));

				// test if source object is a document or a part
				PlmObject assocObject = null;

				// if source object is a document, we have the Associated Object,
				if (isItem(dataObject)) {
					// Change object into an Item
					IItem item = (IItem) dataObject;

					// A document is its own association.
					if (SdkHelper.isDocument(dataObject)) {
						assocObject = PlmFactory.createObject(dataObject.getAgileClass().getName());

						assocObject.setAttributeValue(attrNumber,
								String.valueOf(item.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER)));

						if (null != attrRev) {
							assocObject.setAttributeValue(attrRev,
									String.valueOf(item.getValue(ItemConstants.ATT_TITLE_BLOCK_REV)));
						}

						someAdded = true;
					} else {
						// else, it's a part, and we need to figure out if it's BOM has any an AssociatedObjects
						getLogger().debug(new StringBuffer().append("Item revision:").append(item.getRevision()).toString());

						// Now check if any of the BOM elements is a document
						ITable bomTable = item.getTable(ItemConstants.TABLE_REDLINEBOM);

						// The redline BOM is used while it has rows, otherwise the released BOM.
						if (bomTable.isEmpty()) {
							bomTable = item.getTable(ItemConstants.TABLE_BOM);
						}

						Iterator it = bomTable.iterator();

						IItem doc = null;

						while (it.hasNext()) {
							IRow row = (IRow) it.next();
							doc = (IItem) row.getReferent();

								// skip objects that are not documents
								if (SdkHelper.isDocument(doc)) {
									String entityName = "part-document-relation";
									Integer idKey = null;

									try {
										idKey = new Integer(SdkHelper.getTargetAttribute(context, entityName, null, "cad-ident"));
									} catch (NumberFormatException ex) {
										idKey = null;
									}

									Integer revKey = null;

									try {
										revKey = new Integer(SdkHelper.getTargetAttribute(context, entityName, null, "cad-transform"));
									} catch (NumberFormatException ex) {
										revKey = null;
									}

									// When cad-ident has no numeric mapping every document row
									// counts as CAX-ITEM. If several rows match, the last one is
									// returned.
									String strId = DEFAULT_CAD_IDENT_ITEM;

									if (idKey != null) {
										strId = row.getValue(idKey).toString();
									}

									// get CadIdent, check if it's CAX-ITEM
									if (strId.equals(DEFAULT_CAD_IDENT_ITEM)) {
										IItem docRev = doc;

										if (loadOption == 0) {
											docRev = (IItem) SdkHelper.getObject(session, ItemConstants.CLASS_ITEM_BASE_CLASS,
													row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString(), "");
										} else {
											docRev = (IItem) SdkHelper.getObject(session, ItemConstants.CLASS_ITEM_BASE_CLASS,
													row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString(),
													row.getValue(revKey).toString());
										}

										assocObject = PlmFactory.createObject(docRev.getAgileClass().getName());

										assocObject.setAttributeValue(attrNumber,
												String.valueOf(docRev.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER)));

										if (null != attrRev) {
											assocObject.setAttributeValue(attrRev, docRev.getRevision());
										}
										someAdded = true;
									}
								}
							}
						}
				} else { // the object is an Attachment
					if (isFileFolder(dataObject)) {
						// Error - Client should be configured for FileFolders!
						String msg = "Configuration Error: The object is a FileFolder. Connector is configured for Documents base class.";
						return PlmImplHelper.createErrorResponse(response, object, msg);
					}
				}
				// If associated objects were not added, add the original document.
				if (!someAdded) {
					// A part without such a document, or an object that is neither an item nor a
					// file folder, is returned as itself.
					assocObject = PlmFactory.createObject(dataObject.getAgileClass().getName());

					assocObject.setAttributeValue(attrNumber,
							String.valueOf(dataObject.getValue(ItemConstants.ATT_TITLE_BLOCK_NUMBER)));

					if (null != attrRev) {
						assocObject.setAttributeValue(attrRev,
								String.valueOf(dataObject.getValue(ItemConstants.ATT_TITLE_BLOCK_REV)));
					}
				}

				if (null != assocObject) {
					resultData.addObject(assocObject);
				}
			}
		} catch (APIException ex) {
			getLogger().error("APIException while trying to retrieve the CAD associated object.", ex);

			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			getLogger().error("PlmException while trying to retrieve the CAD associated object.", ex);

			return PlmImplHelper.createErrorResponse(response, ex);
		}

		return response;
	}

	protected PlmResponse getNextAutoNumber(PlmContext context, PlmRequest request) {

		return PlmImplHelper.createErrorResponse(request, "This operation is no longer supported through this connector, please contact support if you got this error");
	}

	/**
	 * Gets the parent item assignment of each object
	 * @param context Context under which this connector is running
	 * @param request Request to process
	 * @return Response with the parent items or error if something went wrong.
	 */
	protected PlmResponse getParentItemAssignment(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			return PlmImplHelper.createErrorResponse(response, new PlmException("The agile session was not found to process this request."));
		}

		PlmData data = response.getData();
		IItem item;

		try {
			Collection objects = request.getData().getObjects();

			if (null != objects && objects.size() > 0) {
				Iterator iter = objects.iterator();

				while (iter.hasNext()) {
					PlmObject object = (PlmObject) iter.next();
					item = this.getAssociatedParentItem(session, context, object);

					// The first object without an associated parent ends the request with an error
					// response.
					if (null == item) {
						String msg = "Was not able to locate the associated item for an object.";
						return PlmImplHelper.createErrorResponse(response, msg);
					}

					PlmObject parentObject = PlmFactory.createObject("part");
					data.addObject(getPlmObject(context, session, item, parentObject));
				}
			}
		} catch (APIException ex) {
			getLogger().error("APIException while trying to retrieve the CAD associated object.", ex);

			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			getLogger().error("PlmException while trying to retrieve the CAD associated object.", ex);

			return PlmImplHelper.createErrorResponse(response, ex);
		}

		return response;
	}

	/**
	 * Creates a BASELINE file folder for the objects selected to be saved
	 * @param context Context under which this connector is running
	 * @param request Request with the objects to include in the baseline
	 * @return PlmResponse for the operation, or Error response if something went wrong
	 */
	protected PlmResponse createBaseline(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);

		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'createBaseline'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		Collection objects = request.getData().getObjects();

		// At least two objects are required. The first pass counts the selected ones and collects
		// every object's file relation, selected or not, for the container.
		if (null == objects || objects.size() < 2) {
			String msg = "Could not find the required objects in the request to execute 'createBaseline'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		Iterator iter = objects.iterator();
		int selectedCount = 0;
		List fileRelations = new ArrayList();

		while (iter.hasNext()) {
			PlmObject object = (PlmObject) iter.next();

			if (String.valueOf(true).equals(SdkHelper.getObjectOptionValue(object, "selected-to-save"))) {
				selectedCount++;
			}

			PlmRelation fileRelation = findFileRelation(object.getRelations());

			if (null != fileRelation) {
				fileRelations.add(fileRelation);
			}
		}

		if (selectedCount == 0) {
			return PlmImplHelper.createSuccessResponse(response, "No objects were selected to be included in the baseline.");
		}

		int currentCount = 0;
		IFileFolder container = null;
		//Get the current timestamp to create the name for the folder in yyyyMMddHHmmss format
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		final String DATE_FORMAT = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getDefault());
		String time = sdf.format(cal.getTime());
		// Container numbers start with "BASELINE " followed by a 14-digit local timestamp, 23
		// characters in all.
		String containerName = new StringBuffer().append("BASELINE ").append(time).toString();
		String topObjectId = request.getHeader().getParameterValue("top-object-id");

		iter = objects.iterator();

		while (iter.hasNext()) {
			PlmObject object = (PlmObject) iter.next();
			String selectedToSave = SdkHelper.getObjectOptionValue(object, "selected-to-save");

			if (String.valueOf(true).equals(selectedToSave)) {
				String objectNumber = SdkHelper.getObjectSourceAttribute(context, object, null, ItemConstants.ATT_TITLE_BLOCK_NUMBER.toString(),
						object.getEntity().getName());

				PlmRelation fileRelation = findFileRelation(object.getRelations());

				String fileId;
				String fileName;
				String fileSize;

				// A selected object whose file relation lacks a numeric file-id ends the operation
				// with an error. Folders created for objects handled earlier stay in place.
				try {
					fileId = fileRelation.getAttributeValue("file-id");
					fileName = fileRelation.getAttributeValue("file-name");
					fileSize = fileRelation.getAttributeValue("file-size");

					//Try to create a numeric value out of the file id to verify it is correct.
					Integer.parseInt(fileId.toString());

					//If we got here, the file was actually uploaded, increments the current count
					currentCount++;
				} catch (Exception ex) {
					String msg = "At least one file has not been successfully uploaded. Unable to create the baseline.";

					return PlmImplHelper.createErrorResponse(response, msg);
				}

				//When we get the content
				try {
					IAgileObject item = SdkHelper.getObjectFromPlmObject(session, context, object);

					if (null != item && isItem(item)) {
						HashMap map = new HashMap();
						map.put(CommonConstants.ATT_ATTACHMENTS_CONTENT, new Integer(fileId));
						map.put(CommonConstants.ATT_ATTACHMENTS_FILE_NAME, fileName);
						map.put(CommonConstants.ATT_ATTACHMENTS_FILE_SIZE, new Long(fileSize));
						Map itemVals = ((IRow)((IItem)item).getTable(ItemConstants.TABLE_TITLEBLOCK).iterator().next()).getValues();
						String description = itemVals.get(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION).toString();
						ITable filesTable = ((IItem)item).getTable(ItemConstants.TABLE_ATTACHMENTS);

						// check if we have a main FF container
						if (container == null) {
							// The container is made by attaching the first selected item's file,
							// renaming the new folder and loading every other collected file into
							// it. The attachment row is then removed from the item, while the
							// folder is kept as the container.
							IRow row = filesTable.createRow(map);
							container = (IFileFolder)row.getReferent();
							container.setValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER,
							new StringBuffer().append(containerName).append(" ").append(container.getName()).toString());
							// The container's description holds the top-object-id parameter.
							container.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, topObjectId);
							// add files to main FF container
							addBaselineFiles(container, (PlmRelation[]) fileRelations.toArray(new PlmRelation[fileRelations.size()]), fileId);
							// remove the row used to create the container from the item
							filesTable.removeRow(row);
						}

						// this is additional folders attached to existing FF
						if (container != null) {
							// Every selected item, the first included, also gets its own BASELINE
							// attachment folder that references the container.
							IRow assemblyRow = filesTable.createRow(map);

							try {
								assemblyRow.setValue(ItemConstants.ATT_ATTACHMENTS_ATTACHMENT_TYPE, BASELINE_TYPE);
							} catch (Exception eee){
								System.out.println(eee.getLocalizedMessage());
								eee.printStackTrace(System.out);
							}

							IFileFolder ffAssembly = (IFileFolder)assemblyRow.getReferent();
							try{
								((IRow)ffAssembly.getTable(FileFolderConstants.TABLE_FILES).iterator().next())
									.setValue(FileFolderConstants.ATT_FILES_FILE_DESCRIPTION,BASELINE_TYPE);
							} catch (Exception eee) {
								System.out.println(eee.getLocalizedMessage());
								eee.printStackTrace(System.out);
							}
							// folderName composed of top part...
							String folderName = new StringBuffer().append(objectNumber).append(" IN ").append(containerName).toString();

							// trim name if required and add a counter to uniquefy
							if (folderName.length() > MAX_NAME_LENGTH) {
								// With a 23-character container name, " IN " plus the container
								// adds 27 characters, so an object number longer than 23 exceeds
								// 50. The name then becomes containerName_N, with N the count of
								// uploaded files so far.
								folderName = new StringBuffer().append(containerName).append("_").append(currentCount).toString();
							}

							try {
								ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER, folderName);
							} catch (Exception eee) {
								eee.printStackTrace(System.out);
							}
							try {
								ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, description);
							} catch (Exception eee) {
								eee.printStackTrace(System.out);
							}
							// Number and description are set again without a catch, so a failure
							// here ends the baseline with an error response.
							ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_NUMBER,
							// folderName is composed of the name of sub component:
							// Element Number IN (BASELINE Date)
							folderName);
							ffAssembly.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, description);
							// add to main FF
							ffAssembly.getTable(SdkHelper.getFileFolderReferenceTableId()).createRow(container);
						}
					}
				} catch (APIException ex) {
					getLogger().error(
							new StringBuffer().append("Error creating Baseline for ").append(objectNumber).append(
									" file: ").append(fileName).toString(), ex);

					return SdkHelper.createErrorResponse(response, ex);
				} catch (PlmException ex) {
					getLogger().error(
							new StringBuffer().append("Error creating Baseline for ").append(objectNumber).append(
									" file: ").append(fileName).toString(), ex);

					return PlmImplHelper.createErrorResponse(response, ex);
				}
			}
		}

		return response;
	}

	/**
	 * Executes a query created from the request's data objects.
	 * @param context Object PlmContext
	 * @param request Object PlmRequest
	 * @return PlmResponse with list of objects returned from query matching criteria in request
	 * or Error if something went wrong.
	 */
	protected PlmResponse executeQuery(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'executequery'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		try {
			String entityName = SdkHelper.extractEntityNameFromRequest(request);
			Collection subclasses = SdkHelper.getSubClassesForEntity(context, entityName);

			// An entity without subclasses returns an empty response. Subclasses whose data gives
			// no query are logged and skipped.
			if (null == subclasses) {
				return response;
			}

			//Get back the query that will be executed
			Iterator iter = subclasses.iterator();

			while (iter.hasNext()) {
				String subclassName = (String)iter.next();
				IQuery query = SdkHelper.getQueryFromData(context, request.getData(), subclassName);

				if (null == query) {
					String msg = new StringBuffer().append("Could not create a query from the data in the request for subclass: ").append(subclassName).append(".").toString();
					getLogger().warn(msg);

					continue;
				}

				ITable results = query.execute();

				//Scroll through the results to get the objects
				results.setPageSize(results.size());
				// Page size equals the result count, so all results come back in one page. Rows
				// are kept only when the user holds the checked privilege and the class is known
				// for the entity.
				ITwoWayIterator it = results.getReferentIterator();

				while (it.hasNext()) {
					IDataObject dataObject = (IDataObject)it.next();
					IAgileClass agileClass = dataObject.getAgileClass();

					if (session.getCurrentUser().hasPrivilege(12, dataObject) && SdkHelper.isKnownSubclassForEntity(context, entityName, agileClass.getName())) {
						response.getData().addObject(getPlmObject(context, session, dataObject, null));
					}
				}

				//delete the query because we don't need it anymore
				query.delete();
			}
		} catch (APIException ex) {
			getLogger().error(
					new StringBuffer().append("APIException while trying to execute the query. Error message is: ").append(
							ex.getMessage()).toString(), ex);

			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			getLogger().error("PlmException while trying to load the user's recently visited folder.", ex);

			return PlmImplHelper.createErrorResponse(response, ex);
		}

		return response;
	}

	/**
	 * Executes a quick search against the configured classes to get the results.
	 * @param context Object PlmContext
	 * @param request Object PlmRequest
	 * @return PlmResponse with list of objects returned from the search matching the text in request
	 * or Error if something went wrong.
	 */
	protected PlmResponse quickSearch(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'quickSearch'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = response.getData();
		String searchText = request.getHeader().getParameterValue("search-text");

		if (null == searchText || "".equals(searchText)) {
			return PlmImplHelper.createErrorResponse(response, "Text to search for is null or empty.");
		}

		String entityName = SdkHelper.extractEntityNameFromRequest(request);

		try {
			//Create the quicksearch object
			IQuickSearch quickSearch = (IQuickSearch) session.createObject(-6, searchText);
			// The searched types come from the subclass through getQuickSearchTypes.
			quickSearch.setQueryTypes(getQuickSearchTypes());
			ITable results = quickSearch.execute();
			//Scroll through the results to get the objects
			results.setPageSize(results.size());
			ITwoWayIterator it = results.getReferentIterator();

			while (it.hasNext()) {
				IDataObject dataObject = (IDataObject)it.next();
				IAgileClass agileClass = dataObject.getAgileClass();

				if (session.getCurrentUser().hasPrivilege(12, dataObject) && SdkHelper.isKnownSubclassForEntity(context, entityName, agileClass.getName())) {
					data.addObject(getPlmObject(context, session, dataObject, null));
				}
			}
		} catch (APIException ex) {
			getLogger().error("APIException while trying to execute the quick search.", ex);

			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			getLogger().error("PlmException while trying to execute the quick search.", ex);

			return PlmImplHelper.createErrorResponse(response, ex);
		}

		return response;
	}

	/**
	 * Finds the objects matching the attributes of the first object in the request
	 * @param context PlmContext
	 * @param request PlmRequest
	 * @return PlmResponse
	 */
	@SuppressWarnings("unchecked")
	protected PlmResponse findObject(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'document.quickSearch'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = response.getData();

		try {
			if (null != request.getData() && null != request.getData().getObjects() && request.getData().getObjects().size() > 0) {
				Iterator iter = request.getData().getObjects().iterator();

				// Only the first object's attributes form the criteria.
				if (iter.hasNext()) {
					PlmObject object = (PlmObject) iter.next();
					Collection subclasses = SdkHelper.getSubClassesForEntity(context,
							SdkHelper.extractEntityNameFromRequest(request));

					if (null == subclasses) {
						return response;
					}

					Iterator subClassIter = subclasses.iterator();

					while (subClassIter.hasNext()) {
						String subClassName = (String) subClassIter.next();
						Integer subclassId = SdkHelper.getSubClassId(session, subClassName);

						if (null != subclassId) {
							IQuery query = (IQuery) session.createObject(-5, subclassId);
							// Matching ignores case, and results carry only number and revision of
							// the handler's base class.
							query.setCaseSensitive(false);
							query.setCriteria(prepareCriteria(context, object, subClassName),
									prepareCriteriaParams(context, object, subClassName));
							IAgileClass Acls = session.getAdminInstance().getAgileClass(getBaseClassId());
							IAttribute[] attr = { Acls.getAttribute(ItemConstants.ATT_TITLE_BLOCK_NUMBER),
									Acls.getAttribute(ItemConstants.ATT_TITLE_BLOCK_REV) };
							query.setResultAttributes(attr);
							ITable results = query.execute();
							//Scroll through the results to get the objects
							results.setPageSize(results.size());
							ITwoWayIterator it = results.getReferentIterator();

							while (it.hasNext()) {
								IDataObject dataObject = (IDataObject)it.next();
								IAgileClass agileClass = dataObject.getAgileClass();

								if (session.getCurrentUser().hasPrivilege(12, dataObject) && SdkHelper.isKnownSubclassForEntity(context, object.getEntity().getName(), agileClass.getName())) {
									data.addObject(getPlmObject(context, session, dataObject, null));
								}
							}

							//delete the query because we don't need it anymore
							query.delete();
						}
					}
				}
			}

		} catch (APIException ex) {
			getLogger().error("APIException while trying to execute the quick search.", ex);

			return SdkHelper.createErrorResponse(response, ex);
		} catch (PlmException ex) {
			getLogger().error("PlmException while trying to execute the quick search.", ex);

			return PlmImplHelper.createErrorResponse(response, ex);
		}

		return response;
	}

	@SuppressWarnings("unchecked")
	protected void addRelationProperties(PlmContext context, IAgileSession session, IRow sdkObject, PlmRelation plmRelation, Map fieldMap) throws APIException, PlmException {
		Iterator iter = fieldMap.keySet().iterator();
		Map rowValues = sdkObject.getValues();

		while (iter.hasNext()) {
			String key = (String)iter.next();
			String attribute = (String)fieldMap.get(key);

			Integer attr;
			// Attributes whose mapping is not an integer are skipped.
			try {
				attr = new Integer(attribute);
				plmRelation.setAttributeValue(key, "" + rowValues.get(attr));
			} catch (Exception e) {
				// skip attributes that are not mapped to a numeric id
			}
		}
	}

	/**
	 * Checks-in/checks out the object received in the request.
	 * @param context PlmContext under which the connector is running
	 * @param request Request with parameters to check in or out the files
	 * @return PlmResponse set without an error and with the data to the modified objects if the process
	 * was successful, or a response set with an error otherwise.
	 */
	protected PlmResponse changeCheckOutStatus(PlmContext context, PlmRequest request) {
		// Get the mode to determine if we should check it in or out
		String mode = request.getHeader().getParameterValue("check-out-mode");

		// A missing check-out-mode gives an error response before any session is looked up.
		if (null == mode) {
			String msg = "Could not locate valid SDK session in context to execute 'Document.getdocument'";
			return PlmImplHelper.createErrorResponse(request, msg);
		}

		return toggleCheckOutStatus(context, request, mode);
	}

	/**
	 * Checks-in/checks out the object received in the request. Derived classes
	 * should override this method if you need some specific logic.
	 * @param context Context under which this connector is running
	 * @param request Request with parameters to check in or out the files
	 * @param mode Flag to determine if the toggle is to check-in or check-out.
	 * @return PlmResponse set without an error and with the data to the modified objects if the process
	 * was successful, or a response set with an error otherwise.
	 */
	protected PlmResponse toggleCheckOutStatus(PlmContext context, PlmRequest request, String mode) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

		IAgileSession session = null;

		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext) context).getSdkSession();
		} else {
			session = (IAgileSession) context.getParameterValue("SdkSessionMapKey");
		}

		if (null == session) {
			String msg = "Could not locate valid SDK session in context to execute 'Document.checkout'";
			return PlmImplHelper.createErrorResponse(response, msg);
		}

		PlmData data = request.getData();
		PlmData resultData = response.getData();

		try {
			Collection objects = data.getObjects();

			//Get each of the objects from the request
			if (null != objects) {
				Iterator iter = objects.iterator();

				while (iter.hasNext()) {
					PlmObject object = (PlmObject) iter.next();
					//call the local method to process and return the results
					resultData.addObject(toggleCheckOutStatus(context, session, object, mode));
				}
			}
		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * Checks in/checks out the object received in the request. Derived classes
	 * should override this method if you need some specific logic.
	 * @param context Context under which this connector is running.
	 * @param session Agile session to be used to modify the data.
	 * @param object Object to be checked in/out.
	 * @param mode Mode in which the file should be toggled.
	 * @return PlmObject representing the modified object if the operation was
	 * successful, {@code null} otherwise.
	 * @throws PlmException If something goes wrong processing the request
	 * or during response generation.
	 */
	protected abstract PlmObject toggleCheckOutStatus(PlmContext context, IAgileSession session, PlmObject object,
			String mode) throws APIException, PlmException;

	/**
	 * Gets the revision information for a given object
	 * @param context Context for processing
	 * @param request Request to process.
	 * @return PlmResponse with revision for each object or Error if something went wrong.
	 */
	protected PlmResponse getRevisionToCad(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);

		IAgileSession session = SdkHelper.getSessionFromContext(context);

		if (null == session) {
			return PlmImplHelper.createErrorResponse(response, "Could not locate an Agile session to load the objects' options.");
		}

		try {
			if (null != request.getData() && null != request.getData().getObjects()) {

				int loadOption = 0;
				String strLoadOption = request.getHeader().getParameterValue("load-option");

				try {
					loadOption = new Integer(strLoadOption).intValue();
				} catch (NumberFormatException ex) {
					getLogger().warn("Incorrect value specified for parameter 'load-option', default of 0 used.");
					loadOption = 0;
				}

				Iterator iterator = request.getData().getObjects().iterator();

				while (iterator.hasNext()) {
					PlmObject object = (PlmObject) iterator.next();
					IAgileObject agObject = SdkHelper.getObjectFromPlmObject(session, context, object);
					//Call the local function that sets the revision of the object
					this.getRevisionToCad((IDataObject)agObject, object, loadOption);

				}
			}

		} catch (APIException e) {
			return SdkHelper.createErrorResponse(response, e);
		} catch (PlmException e) {
			return PlmImplHelper.createErrorResponse(response, e);
		}

		return response;
	}

	/**
	 * Gets the revision of the item to CAD for each PlmObject
	 * @param dataObject Agile object
	 * @param object PlmObject that receives the revision
	 * @param loadOption Revision load option
	 * @throws APIException
	 */
	@SuppressWarnings("unchecked")
	protected void getRevisionToCad(IDataObject dataObject, PlmObject object, int loadOption) throws APIException {
		// For load options 0 and 2 the revision comes from the first pending change row, or is the
		// current one when there is none. For other options the first revision entry without ")"
		// past its first character is selected, with "Introductory" passed as null. If no entry
		// qualifies, the revision attribute is left unset.
		if (dataObject instanceof IRevisioned) {
			IItem item = (IItem)dataObject;

			if (loadOption == 0 || loadOption == 2) {
				ITable pendingChanges = item.getTable(ItemConstants.TABLE_PENDINGCHANGES);

				if (pendingChanges.isEmpty()) {
					SdkHelper.setObjectAttribute(object, "revision", item.getRevision());
				} else {
					Iterator iter = pendingChanges.iterator();

					if (iter.hasNext()){
						IRow row = (IRow) iter.next();
						item.setRevision(row.getValue(ItemConstants.ATT_PENDING_CHANGES_NUMBER).toString());
					}

					SdkHelper.setObjectAttribute(object, "revision", item.getRevision());
				}
			} else {
				Map revMap = item.getRevisions();

				if (revMap.isEmpty()) {
					SdkHelper.setObjectAttribute(object, "revision", item.getRevision());
				} else {
					Set revs = revMap.entrySet();

					Iterator iter = revs.iterator();

					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String revision = (String) entry.getValue();

						if (revision.indexOf(")") <= 0) {
							if (revision.equals("Introductory")) {
								revision = null;
							}

							item.setRevision(revision);
							SdkHelper.setObjectAttribute(object, "revision", item.getRevision());

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Items are pending unless they have no change and more than one revision, or their change is
	 * released. Non-items are never pending.
	 */
	protected boolean isPending(IDataObject item) throws APIException {
		boolean pending = false;

		if (isItem(item)) {
			pending = true;
			IChange change = ((IItem) item).getChange();

			if (change == null && ((IItem) item).getRevisions().size() > 1)
				pending = false;

			if (change != null && change.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE))
				pending = false;
		}

		return pending;
	}

	/**
	 * Only interfaces declared directly by the object's runtime class are examined, not those
	 * inherited through superclasses or superinterfaces. The first of IFileFolder or IItem found
	 * decides, and if neither is listed the result is false.
	 */
	protected boolean isItem(IAgileObject obj) {
		boolean result = false;

		if (obj != null) {
			Class[] classes = obj.getClass().getInterfaces();

			Class c;
			for (int i = 0; i < classes.length; i++) {
				Class iface = classes[i];
				c = fileFolderClass;

				if (c == null) {
					c = (new IFileFolder[0]).getClass().getComponentType();
					fileFolderClass = c;
				}

				if (iface.equals(c)) {
					result = false;

					break;
				}

				c = itemClass;

				if (c == null) {
					c = (new IItem[0]).getClass().getComponentType();
					itemClass = c;
				}

				if (iface.equals(c)) {
					result = true;

					break;
				}
			}
		}

		return result;
	}

	/**
	 * A part is an item whose class has the parts class as its direct superclass. A failure
	 * reading the class counts as not a part.
	 */
	protected boolean isPart(IAgileObject object) {
		boolean result = false;

		if (object!= null && isItem(object)) {
			try {
				if (((IItem)object).getAgileClass().getSuperClass().getId().equals(ItemConstants.CLASS_PARTS_CLASS)) {
					result = true;
				}
			} catch (APIException exception) {
				// do nothing
			}
		}

		return result;
	}

	/**
	 * Counterpart of isItem: true only when IFileFolder is among the directly declared interfaces
	 * and comes before IItem.
	 */
	protected boolean isFileFolder(IAgileObject obj) {
		boolean result = false;

		if (null != obj) {
			Class[] classes = obj.getClass().getInterfaces();

			for (int i = 0; i < classes.length; i++) {
				Class iface = classes[i];
				Class c = fileFolderClass;

				if (c == null) {
					c = (new IFileFolder[0]).getClass().getComponentType();
					fileFolderClass = c;
				}

				if (iface.equals(c)) {
					result = true;

					break;
				}

				c = itemClass;

				if (c == null) {
					c = (new IItem[0]).getClass().getComponentType();
					itemClass = c;
				}

				if (iface.equals(c)) {
					result = false;

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Method that gets a cell value based on the attribute name.
	 * @param row Object IRow
	 * @param attName Object Attribute Name
	 * @return the value of the first cell with that name, or null
	 * @throws APIException
	 */
	protected Object getValueByAttName(IRow row, String attName) throws APIException {
		// Cell names are compared ignoring case and the first match wins. Returns null when
		// attName is null or no cell matches.
		Object result = null;

		if (null != attName) {
			ICell[] cells = row.getCells();

			for (int i = 0; i < cells.length; i++) {
				if (attName.equalsIgnoreCase(cells[i].getName())) {
					result = cells[i].getValue();

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the first relation whose entity is the subclass's file relation entity, or null.
	 */
	@SuppressWarnings("unchecked")
	private PlmRelation findFileRelation(Collection relations) {
		if (null != relations && relations.size() > 0) {
			Iterator iter = relations.iterator();

			while (iter.hasNext()) {
				PlmRelation relation = (PlmRelation) iter.next();

				if (getFileRelationEntityName().equals(relation.getEntity().getName())) {
					return relation;
				}
			}
		}

		return null;
	}

	/**
	 * Removes the BOM rows that are not to be preserved.
	 * @param context Active connector context
	 * @param session Agile session
	 * @param dataObject Item whose BOM is cleaned
	 * @param relations Object Relation Collection
	 * @param cadIdentValue Cad ident that should be matched
	 * @throws com.jalvono.api.APIException
	 * @throws com.jalvono.plmapi.api.PlmException
	 */
	@SuppressWarnings("unchecked")
	void deletePreviousRelations(PlmContext context, IAgileSession session, IDataObject dataObject, Collection relations, String cadIdentValue)
			throws APIException, PlmException {
		IItem item = (IItem)dataObject;
		ITable bomTable = null;

		// The common site is selected before the BOM is read, so the table is read and edited with
		// that site selected.
		item.setManufacturingSite(ManufacturingSiteConstants.COMMON_SITE);

		// While the item has an unreleased change the redline BOM is edited; otherwise the
		// released BOM.
		if (item.getChange() != null && !item.getChange().isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) {
			bomTable = item.getTable(ItemConstants.TABLE_REDLINEBOM);
		} else {
			bomTable = item.getTable(ItemConstants.TABLE_BOM);
		}

		// find old rows, based on relations and cadIdent
		IRow[] rows = new IRow[bomTable.size()];
		// Rows are copied into an array before any removal, so removeRow does not disturb the
		// table iterator.
		Iterator iter = bomTable.iterator();
		int index = 0;

		while (iter.hasNext()) {
			rows[index++] = (IRow) iter.next();
		}

		String identAttr = context.getTargetAttribute(getRelationEntityName(), "cad-ident");
		Integer identId = null;
		try {
			identId = new Integer(identAttr);
		} catch (NumberFormatException ex) {
			identId = null;
		}

		for (int i = 0; i < rows.length; i++) {
			boolean preserve = false;
			IRow row = rows[i];
			// get row's number and cad ident
			Map values = row.getValues();
			String childNumber = SdkHelper.getProperty(values, ItemConstants.ATT_BOM_ITEM_NUMBER);

			// Without a numeric cad-ident mapping no row can be classified, so every row is kept.
			if (null == identId) {
				preserve = true;
			} else {
				String ident = SdkHelper.getProperty(values, identId);
				preserve = checkPreserveRow(context, childNumber, ident, relations, cadIdentValue);
			}

			if (!preserve) {
				getLogger().debug(new StringBuffer().append("Removing BOM row for object: ").append(childNumber).toString());

				bomTable.removeRow(row);
			}
		}
	}

	/**
	 * Returns true if the row needs to be preserved, false otherwise
	 * @param context Active connector context
	 * @param childNumber ChildNumber for current row.
	 * @param ident Ident value of current row.
	 * @param relations Collection of BOMEntry.
	 * @param cadIdentValue Cad ident should be matched.
	 * @throws PlmException when there's an issue retriving the mapped data.
	 * @return true when row should be preserved.
	 */
	@SuppressWarnings("unchecked")
	boolean checkPreserveRow(PlmContext context, String childNumber, String ident, Collection relations, String cadIdentValue)
			throws PlmException {
		boolean preserve = false;

		// With no relations, a row is kept when its ident differs from cadIdentValue, ignoring
		// case, and cadIdentValue "*" drops every row with a non-empty ident. Example with
		// "CAX_BOM": ident "CAX_BOM" is removed while "OTHER" and "" are kept; with "*" only the
		// "" row is kept. CAX-ITEM rows are kept in every case.
		if (null == relations || relations.size() == 0) {
			if (!ident.equalsIgnoreCase(cadIdentValue)) {
				preserve = true;
			}

			if ("*".equals(cadIdentValue) && ident.length() > 0) {
				preserve = false;
			}

			// unless it's CAX-ITEM
			if (DEFAULT_CAD_IDENT_ITEM.equalsIgnoreCase(ident)) {
				preserve = true;
			}
		} else {
			Iterator iter = relations.iterator();
			// The loop ends at the first relation that keeps the row, or when the relations run
			// out with preserve still false.
			do {
				if (!iter.hasNext()) {
					break;
				}

				PlmRelation relation = (PlmRelation) iter.next();
				String childIdAttr = context.getSourceAttribute(getRelationEntityName(), ItemConstants.ATT_BOM_ITEM_NUMBER.toString());
				String childId = (null == childIdAttr) ? "" : relation.getAttributeValue(childIdAttr);

				if (childId.equalsIgnoreCase(childNumber)) {
					preserve = true;

					// Inside a do-while, continue jumps to the while test; preserve is true by
					// then, so the loop ends.
					continue;
				}

				// The ident compared for a relation comes from the relation, then from its child,
				// and last from cadIdentValue.
				String identValue = SdkHelper.getObjectAttributeValue(relation, "cad-ident");

				if (null == identValue) {
					identValue = SdkHelper.getObjectAttributeValue(relation.getChild(), "cad-ident");
				}

				if (null == identValue) {
					identValue = cadIdentValue;
				}

				// A row is kept as soon as one relation carries a different ident. It is removed
				// only when its number matches none of the relations, every relation carries the
				// row's ident, and that ident is not CAX-ITEM.
				if (!identValue.equalsIgnoreCase(ident)) {
					preserve = true;
				}

				// unless it's CAX-ITEM
				if (DEFAULT_CAD_IDENT_ITEM.equalsIgnoreCase(ident)) {
					preserve = true;
				}
			} while (!preserve);
		}

		return preserve;
	}

	/**
	 * Method looks for parent part(s) based on cadConfig. returns a part or null
	 * @param session Agile session
	 * @param context Context
	 * @param object CAD object whose parent is looked up
	 * @throws PlmException
	 * @throws APIException
	 * @return a part
	 */
	private IItem getAssociatedParentItem(IAgileSession session, PlmContext context, PlmObject object) throws PlmException, APIException {
		IItem assocItem = null;
		String caxConfig = SdkHelper.getObjectOptionValue(object, "cad-config");

		// cad-config is not set
		if (null == caxConfig || "".equals(caxConfig)) {
			caxConfig = "EMPTY";
		}

		IAgileObject cadObject = SdkHelper.getObjectFromPlmObject(session, context, object);

		if (cadObject == null) {
			return null;
		}

		// The parent recorded by getObjectOptions in the parent-object-number and
		// parent-object-revision options is tried first. The where-used scan runs only when those
		// are empty or no longer resolve.
		if (!StringHelper.isEmpty(SdkHelper.getObjectOptionValue(object, "parent-object-number"))) {
			String itemNumber = SdkHelper.getObjectOptionValue(object, "parent-object-number");
			String itemRev = SdkHelper.getObjectOptionValue(object, "parent-object-revision");
			assocItem = (IItem) SdkHelper.getObject(session, ItemConstants.CLASS_PARTS_CLASS, itemNumber, itemRev);

			if (assocItem != null) {
				return assocItem;
			}
		}

		boolean isFF = isFileFolder(cadObject);

		String entityName = "item-where-used-relation";
		ITable bomTable = null;

		Integer configId = null;
		try {
			configId = new Integer(SdkHelper.getTargetAttribute(context, entityName, null, "cad-config"));
		} catch (NumberFormatException ex) {
			configId = null;
		}

		Integer identId = null;

		if (isFF) {
			bomTable = ((IDataObject) cadObject).getTable(FileFolderConstants.TABLE_WHEREUSED);
		} else {
			bomTable = ((IDataObject) cadObject).getTable(ItemConstants.TABLE_WHEREUSED);
			try {
				identId = new Integer(SdkHelper.getTargetAttribute(context, entityName, null, "cad-ident"));
			} catch (NumberFormatException ex) {
				identId = null;
			}
		}

		if (bomTable.isEmpty()) {
			return null;
		}

		Iterator i = bomTable.iterator();

		// Same matching rules as getAssignedItem, except that the item is returned with the
		// revision it was loaded with.
		while (i.hasNext()) {
			IRow row = (IRow) i.next();
			Map rowValues = row.getValues();
			IDataObject itemObject = (IDataObject) row.getReferent();

			try {
				if (itemObject instanceof IItem) {
					if (isFF) {// current is a FileFolder
						if (configId == null || caxConfig == null) {
							// if we do not have configs available for FileFolders, return
							// first entry
							assocItem = (IItem) itemObject;

							return assocItem;
						}

						// find the attachment row that references the CAD object
						ITable attachmentsTable = itemObject.getTable(ItemConstants.TABLE_ATTACHMENTS);
						Iterator ffs = attachmentsTable.iterator();
						IRow filesRow = null;

						do {
							if (!ffs.hasNext()) {
								filesRow = null;
								break;
							}

							filesRow = (IRow) ffs.next();
						} while (!filesRow.getReferent().equals(cadObject));

						if (filesRow != null && configId != null) {
							String caxCfg = filesRow.getValue(configId).toString();

							// CAX config&ident match
							if (caxCfg.equalsIgnoreCase(caxConfig)) {
								assocItem = (IItem) itemObject;

								return assocItem;
							}
						}
					} // isFF

					// object is not a FileFolder, it is a part.
					if (!isFF && isPart(itemObject)) {
						// if found a part, and we do not have configs
						// available, return it
						if (configId == null || caxConfig == null) {
							assocItem = (IItem) itemObject;

							return assocItem;
						}

						// if a configFlag is active
						String CaxCfg = getProperty(rowValues, configId);
						String CaxIde = getProperty(rowValues, identId);

						// get first matching entry
						if (CaxCfg.equalsIgnoreCase(caxConfig) && CaxIde.equalsIgnoreCase(DEFAULT_CAD_IDENT_ITEM)) {
							assocItem = (IItem) itemObject;

							return assocItem;
						}
					}
				}
			} catch (APIException ex) {
				assocItem = null;

				continue;
			}
		} // while

		return assocItem;
	}

	/**
	 * Method gets timestamp of FF's file (if file and FF given) or FF
	 * @param context a Context
	 * @param object IDataObject owning the row
	 * @param row Attachment or file row
	 * @return a String containing timeStamp in milliseconds
	 */
	protected String getTimestamp(PlmContext context, IDataObject object, IRow row) {
		// Always returns text. It is "0" when no timestamp field is configured, when no file
		// matches, or on any failure, including a null date.
		String timeStamp = "0";
		Integer timeStampField = SdkHelper.getTimestampField(context);

		if (null == timeStampField) {
			return timeStamp;
		}

		try {
			// if document row as item, find filename in filefolder
			if (isItem(object)) {
				// For an item the row is an attachment, and its file name is matched exactly,
				// ignoring case, against the files of the referenced folder.
				String fileName = row.getValue(ItemConstants.ATT_ATTACHMENTS_FILE_NAME).toString();
				IFileFolder fileFolder = (IFileFolder) row.getReferent();
				Iterator iter = fileFolder.getTable(FileFolderConstants.TABLE_FILES).iterator();

				while (iter.hasNext()) {
					IRow ffRow = (IRow) iter.next();
					Map values = ffRow.getValues();

					if (values.get(FileFolderConstants.ATT_FILES_FILE_NAME).toString().equalsIgnoreCase(fileName)) {
						timeStamp = new Long(((Date) values.get(timeStampField)).getTime()).toString();

						break;
					}
				}

			}

			// get the chosen field from fileFolder
			if (isFileFolder(object)) {
				// For a file folder the row itself holds the timestamp.
				timeStamp = new Long(((Date) row.getValue(timeStampField)).getTime()).toString();
			}
		} catch (Exception exception){
			// do nothing
		}

		return timeStamp;
	}

	private String getBomRelationEntityName(PlmObject parent, PlmObject child) {
		if ("part".equals(parent.getEntity().getName())) {
			if ("document".equals(child.getEntity().getName())) {
				return  "part-document-relation";
			}

			return "part-part-relation";
		}

		return "document-document-relation";
	}

	/**
	 * After getting the subclass name and the object, this method prepares the query
	 * that will be executed.
	 * @param context Context to obtain mappings
	 * @param object Object that determines the criteria for the search
	 * @param subClassName Name of the given class for which the query is going to be performed
	 * @return Filled in criteria for the query, with its values referenced as query parameters
	 */
	private String prepareCriteria(PlmContext context, PlmObject object, String subClassName) throws PlmException {
		String criteria = "";
		// paramIndex numbers the placeholders %0, %1 and so on in the order conditions are
		// appended. prepareCriteriaParams must add values under exactly the same conditions and in
		// the same order, or values land on the wrong fields.
		int paramIndex = 0;
		String file = SdkHelper.getObjectOptionValue(object, "file");

		if (null != file) {
			// A file option searches the attachments file-name field when the base class is
			// documents or parts, and the files-table file-name field for any other base class.
			Integer fieldId = (this.getBaseClassId() == ItemConstants.CLASS_DOCUMENTS_CLASS || this.getBaseClassId() == ItemConstants.CLASS_PARTS_CLASS ) ?
					ItemConstants.ATT_ATTACHMENTS_FILE_NAME : FileFolderConstants.ATT_FILES_FILE_NAME;
			String fieldCriteria = new StringBuffer().append("[").append(fieldId).append("] == %").append(paramIndex++).toString();
			criteria = new StringBuffer().append(criteria).append(" and ").append(fieldCriteria).toString();
		}

		Map attributes = object.getAttributes();

		if (null != attributes) {
			Iterator attribIter = attributes.keySet().iterator();

			while (attribIter.hasNext()) {
				String attribName = (String) attribIter.next();
				String targetAttrib = SdkHelper.getTargetAttribute(context, object.getEntity().getName(), subClassName,
						attribName);

				if (null != targetAttrib) {
					String fieldCriteria = new StringBuffer().append("[").append(targetAttrib).append("] == %").append(
							paramIndex++).toString();
					criteria = new StringBuffer().append(criteria).append(" and ").append(fieldCriteria).toString();
				}
			}
		}

		//Remove the ' and ' that is added by the beginning of the criteria for additional filters
		if (!"".equals(criteria)) {
			// Every condition is prefixed with " and ", five characters, so dropping the first
			// five leaves for example "[X] == %0 and [Y] == %1". An object with no file option and
			// no mapped attributes gives an empty criteria string.
			criteria = criteria.substring(5);
		}

		return criteria;
	}

	/**
	 * Collects the values referenced by the criteria built in prepareCriteria, in the same order.
	 * @param context Context to obtain mappings
	 * @param object Object that determines the criteria for the search
	 * @param subClassName Name of the given class for which the query is going to be performed
	 * @return Parameter values for the query criteria
	 */
	@SuppressWarnings("unchecked")
	private Object[] prepareCriteriaParams(PlmContext context, PlmObject object, String subClassName) throws PlmException {
		// Mirrors prepareCriteria: the file value first, then one value for each attribute with a
		// target mapping, in the same key order, so value i fills placeholder %i. Both walk the
		// same attributes map, so they see the same order as long as the map is not changed
		// between the two calls.
		List params = new ArrayList();
		String file = SdkHelper.getObjectOptionValue(object, "file");

		if (null != file) {
			params.add(file);
		}

		Map attributes = object.getAttributes();

		if (null != attributes) {
			Iterator attribIter = attributes.keySet().iterator();

			while (attribIter.hasNext()) {
				String attribName = (String) attribIter.next();
				String targetAttrib = SdkHelper.getTargetAttribute(context, object.getEntity().getName(), subClassName,
						attribName);

				if (null != targetAttrib) {
					params.add(String.valueOf(object.getAttributeValue(attribName)));
				}
			}
		}

		return params.toArray();
	}

	/**
	 * "all-sites" selects all sites. A name matching none of the object's sites falls back to the
	 * common site, and the scan stops at the first null entry.
	 */
	private void setManufacturingSite(IManufacturingSiteSelectable object, String siteName) throws APIException {
		if(object == null) {
			return;
		}

		if("all-sites".equals(siteName)) {
			object.setManufacturingSite(ManufacturingSiteConstants.ALL_SITES);

			return;
		}

		IManufacturingSite[] sites = object.getManufacturingSites();

		for(int i = 0; (sites != null) && (i < sites.length) && (sites[i] != null); i++) {
			if(sites[i].getName().equals(siteName)) {
				object.setManufacturingSite(sites[i]);

				return;
			}
		}

		object.setManufacturingSite(ManufacturingSiteConstants.COMMON_SITE);

		return;
	}

	protected Collection getRelations4Type(PlmContext context, PlmObject plmObject, IAgileSession session,
			ITable relationTable, Integer childClass, String relationType) throws PlmException, APIException {
		Collection relations = new LinkedList();

		if (relationTable != null && !relationTable.isEmpty()) {
			Iterator relationRows = relationTable.iterator();

			// Extract Field keys from Map...
			PlmRelation plmRelation = plmObject.createRelation(relationType, null);
			// A temporary relation is created only to read the entity's attribute definitions and
			// is removed again before the rows are read.
			Collection defs = plmRelation.getEntity().getAttributeDefinitions();
			plmObject.getRelations().remove(plmRelation);
			Map fieldKeyMap =  new HashMap();
			PlmAttributeDefinition def;
			Iterator iter = defs.iterator();

			while (iter.hasNext()) {
				def = (PlmAttributeDefinition) iter.next();
				fieldKeyMap.put(def.getName(), context.getTargetAttribute(plmRelation.getEntity().getName(),
						def.getName()));
			}

			while (relationRows != null && relationRows.hasNext()) {
				// Each row that passes the class filter yields a new relation attached to
				// plmObject and added to the returned collection.
				IRow element = (IRow) relationRows.next();

				//If childClass is specified, filter these class objects only. Otherwise, allow all classes
				if (childClass != null && childClass.compareTo((Integer) element.getClassId()) != 0) {
					continue;
				}

				//Add the relation by type
				plmRelation = plmObject.createRelation(relationType, null);
				addRelationProperties(context, session, element, plmRelation, fieldKeyMap);
				relations.add(plmRelation);
			}
		}

		return relations;
	}

	/**
	 * Fills the given relation from the matching row of the relation table
	 * @param context Context under which this connector is running
	 * @param plmRelation Relation whose attributes select the row and receive its values
	 * @param session IAgileSession used to get the relation objects
	 * @param relationTable Table holding the relations
	 * @param childClass Class id to filter the rows by, or null for all classes
	 * @param relationType Relation entity type
	 * @return The given relation
	 * @throws APIException Thrown when error getting the table data
	 * @throws PlmException Thrown when error filling the plm objects
	 */
	protected PlmRelation getRelation4Type(PlmContext context, PlmRelation plmRelation, IAgileSession session,
			ITable relationTable, Integer childClass, String relationType) throws PlmException, APIException {

		if (relationTable != null && !relationTable.isEmpty()) {
			Iterator relationRows = relationTable.iterator();

			// Extract Field keys from Map...
			Collection defs = plmRelation.getEntity().getAttributeDefinitions();
			Map fieldKeyMap =  new HashMap();
			PlmAttributeDefinition def;
			Iterator iter = defs.iterator();

			while (iter.hasNext()) {
				def = (PlmAttributeDefinition) iter.next();
				fieldKeyMap.put(def.getName(), context.getTargetAttribute(plmRelation.getEntity().getName(),
						def.getName()));
			}

			while (relationRows != null && relationRows.hasNext()) {
				IRow element = (IRow) relationRows.next();

				//If childClass is specified, filter these class objects only. Otherwise, allow all classes
				if (childClass != null && childClass.compareTo((Integer) element.getClassId()) != 0) {
					continue;
				}

				Map attributes = plmRelation.getAttributes();
				Iterator iterator = attributes.keySet().iterator();
				// A row fills the relation only when every attribute already on the relation
				// equals the row's mapped cell, ignoring case. A relation with no attributes never
				// matches. When several rows match, each is applied in turn and the last wins.
				boolean exists = checkRelation(fieldKeyMap, element, attributes, iterator);

				if (exists) {
					addRelationProperties(context, session, element, plmRelation, fieldKeyMap);
				}
			}
		}

		return plmRelation;
	}

	private boolean checkRelation(Map fieldKeyMap, IRow element, Map attributes, Iterator iterator) throws APIException {
		boolean exists = false;

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Object targetId = fieldKeyMap.get(key);
			Object value = element.getValue(targetId);
			PlmAttribute valueCriteria = (PlmAttribute)attributes.get(key);

			if (value != null && valueCriteria != null
					&& value.toString().equalsIgnoreCase(valueCriteria.getValue())) {
				exists = true;
			} else {
				return false;
			}
		}

		return exists;
	}

	/**
	 * Every relation must carry a numeric file-id; the first that does not throws. The file whose
	 * id equals excludeId is skipped because the container was created from it.
	 */
	private void addBaselineFiles(IFileFolder container, PlmRelation[] fileRelations, String excludeId)
			throws PlmException, APIException {
		// get FileFolder container's files table
		ITable files = container.getTable(FileFolderConstants.TABLE_FILES);

		for (int i = 0; i < fileRelations.length; i++) {
			String fileId;
			String fileName;
			String fileSize;
			// add attachment to filefolder's table
			try {
				fileId = fileRelations[i].getAttributeValue("file-id");
				fileName = fileRelations[i].getAttributeValue("file-name");
				fileSize = fileRelations[i].getAttributeValue("file-size");
				// try to create a numeric value out of the file id to verify it is corect
				Integer.parseInt(fileId.toString());
			} catch (Exception ex) {
				throw new PlmException(ex.getMessage(), ex);
			}

			// do not change current container
			if (!fileId.equals(excludeId)) {
				HashMap map = new HashMap();
				map.put(FileFolderConstants.ATT_FILES_CONTENT, new Integer(fileId));
				map.put(FileFolderConstants.ATT_FILES_FILE_NAME, fileName);
				map.put(FileFolderConstants.ATT_FILES_FILE_SIZE, new Long(fileSize));
				files.createRow(map);
			}
		}
	}
}
