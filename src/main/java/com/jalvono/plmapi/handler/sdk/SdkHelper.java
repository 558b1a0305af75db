/*
 * Static helpers that carry data between a PLM SDK session and the PlmObject model used by the
 * request handlers. Reads go from an SDK object's title-block and page tables, row by row and cell
 * by cell, through the context's attribute mapping onto PlmObject attributes. Writes and lookups
 * go the other way, through the same mapping. Most methods take a PlmContext: when it is an
 * SdkConnectorContext, the mapping also uses the subclass name, and otherwise it uses only the
 * entity name. Lookups resolve item revisions and auto numbers, saved queries have their bracketed
 * criteria rewritten through the mapping, and SDK exceptions become error responses. The only
 * shared state is the pair of interface classes cached by isItem and isFileFolder.
 */
package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.ExceptionConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttachmentRow;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.ICell;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IQuery;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.IUser;
import com.jalvono.api.ItemConstants;
import com.jalvono.api.ManufacturingSiteConstants;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmChild;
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
import com.jalvono.plmapi.connector.sdk.SdkConnectorTableMapping;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final public class SdkHelper {
	/**
	 * Holds only static members, so it cannot be instantiated.
	 */
	private SdkHelper() {};
	
	private static final Logger LOGGER = Trace.getLogger(Document[].class.getComponentType());
    /**
     * Generic child entity names in a table mapping; addConfiguredObjectRelations replaces them
     * with a concrete entity chosen from the referenced object's superclass.
     */
    private static final String ENTITY_ITEM = "item";
	private static final String ENTITY_OBJECT = "object";
	/**
	 * Lazily cached interface classes shared by isItem and isFileFolder; each is filled on its
	 * first comparison and reused after that.
	 */
	static Class fileFolderClass = null;
	static Class itemClass = null;

	/**
	 * The "revision" attribute is always written; any other attribute is written only while it is
	 * not dirty, so a value already set on the child is kept. PlmException is logged and
	 * swallowed, so callers never see a failed write.
	 */
	public static void setObjectAttribute(PlmChild plmChild, String attName, String attValue) {
		try {
            if ("revision".equals(attName)) {
                plmChild.setAttributeValue(attName, attValue);
            } else {
                PlmAttribute attribute = plmChild.getAttribute(attName);
                if (!attribute.isDirty()) {
                    plmChild.setAttributeValue(attName, attValue);
                }
            }
		} catch (PlmException ex) {
			LOGGER.error(
					new StringBuffer()
							.append("Could not set attribute in PlmObject representation. Attribute name is '")
							.append(attName).append("'. Attribute value is '")
							.append(attValue).append("'").toString());
		}
	}

	public static void setObjectOption(PlmChild plmChild, String optName, String optValue) {
		try {
			plmChild.setOptionValue(optName, optValue);
		} catch (PlmException ex) {
			LOGGER.error(
					new StringBuffer()
							.append("Could not set option in PlmObject representation. Attribute name is '")
							.append(optName).append("'. Option value is '")
							.append(optValue).append("'").toString());
		}
	}

	
	
	/**
	 * Sets the attribute in the PlmObject specified, to the value provided, 
	 * based on the attribute mapping between the target attribute specified 
	 * and its corresponding source attribute.
	 *
	 * @param   parentObject    the object to be manipulated. 
	 */
	public static void setObjectSourceAttribute(PlmContext context, PlmObject parentObject, String subclassName, String targetAttributeName, String value) {
		// If the target attribute has no mapped source attribute for this entity and subclass,
		// nothing is written.
		String sourceAttName = SdkHelper.getSourceAttribute(context, parentObject.getEntity().getName(), subclassName, targetAttributeName);
		if (null != sourceAttName) {
			setObjectAttribute(parentObject, sourceAttName, value);
		}
	}
	
	public static Integer getKey(String entityName, String attributeName) {
		Integer result = new Integer(0);
		
		if (result == null) {
			return null;
		} else {
			if (result.intValue() == 0) {
				return null;
			} else {
				return result;
			}
		}
	}

    /**
     * Returns "" when the key is null, when there is no value under it, or when the lookup throws;
     * otherwise it returns the value's toString().
     */
    public static String getTableColumn(Map values, String columnName, Integer _key) throws Exception {
		String result = "";
		
		if (_key != null) {
			try {
                Object col = values.get(_key);
                if (col != null) {
                    result = col.toString();
                }
			} catch (Exception e) {
                result = ""; // In case of error, return blank.
			}
		}
		
		return result;
	}
	
	public static void addAttachementProperties(PlmContext context, IRow row, PlmRelation relation, String objectClass) throws PlmException, APIException {
		// The row must be an attachment row; the cast fails for other rows. The file id is set on
		// the relation before the row's mapped cells are copied, and no subclass is passed, so
		// only the entity-level mapping applies.
		IAttachmentRow attachmentRow = (IAttachmentRow)row;
		Object objectId = attachmentRow.getObjectId(); 
		relation.setAttributeValue("file-id", objectId.toString());		
		SdkHelper.addProperties(context, row, relation, objectClass, null);
	}

	/**
	 * Maps the target attribute back to its source name and reads that attribute; it returns null
	 * when there is no mapping or when the read fails.
	 */
	public static String getObjectSourceAttribute(PlmContext context, PlmObject plmObject, String subclassName, String targetAttName, String entityName) {
		String result = null;
		String sourceAttName = SdkHelper.getSourceAttribute(context, entityName, subclassName, targetAttName);
		if (null != sourceAttName) {
			result = SdkHelper.getObjectAttributeValue(plmObject, sourceAttName);
		}
		return result;
	}
	
	/**
	 * Errors are logged with the option name and entity name, and null is returned instead of
	 * propagating.
	 */
	public static String getObjectOptionValue(PlmChild plmObject, String optionName) {
		try {
			return plmObject.getOptionValue(optionName);
		} catch (PlmException e) {
			LOGGER.error(
					new StringBuffer()
							.append("Error while trying to read option '")
							.append(optionName)
							.append("' from entity: ")
							.append(plmObject.getEntity().getName()).toString());
			return null;
		}
	}
	
	/**
	 * Read failures are logged and give null, so null means either an unset attribute or a failed
	 * read.
	 */
	public static String getObjectAttributeValue(PlmChild plmChild, String attName) {
		String result = null;
		
		try {
			result = plmChild.getAttributeValue(attName);
		} catch (PlmException ex) {
			LOGGER.error(
					new StringBuffer()
							.append("Could not get attribute in PlmObject representation. Attribute name is '")
							.append(attName).append("'").toString());			
		}
		
		return result;		
	}

	
	/**
	 * Unlike getTableColumn, this performs no null-key check and no exception handling; a missing
	 * value gives "".
	 */
	public static String getProperty(Map values, Integer _key) {
		String result = "";
		Object value = values.get(_key);
		if (value != null) {
			result = value.toString();
		}
		return result;		
	}


	/**
	 * The mapping is looked up with the title-block number and revision attribute ids, converted
	 * to strings, as target names. Without a number mapping no lookup is made; a missing revision
	 * mapping passes a null revision, which getObject treats as latest pending.
	 */
	public static IAgileObject getObjectFromPlmObject(IAgileSession session, PlmContext context, PlmObject plmObject) throws APIException, PlmException {
		
		String attNumber = context.getSourceAttribute(
				plmObject.getEntity().getName(), 
				String.valueOf(ItemConstants.ATT_TITLE_BLOCK_NUMBER));
		String attRev = context.getSourceAttribute(
				plmObject.getEntity().getName(), 
				String.valueOf(ItemConstants.ATT_TITLE_BLOCK_REV));
		
		if (null == attNumber) {
			return null;
		}
		
		String number = plmObject.getAttributeValue(attNumber);
		String revision = (null == attRev) ? null : plmObject.getAttributeValue(attRev);
		
		return getObject(session, ItemConstants.CLASS_ITEM_BASE_CLASS, number, revision);
		
	}
	
	
	/**
	 * Any failure from session.getObject is logged, and the finally block returns null at once, so
	 * callers get null instead of an exception. For items, the revision is then resolved and set,
	 * and the manufacturing site is set to the common site.
	 */
	public static IAgileObject getObject(IAgileSession session, Integer classId, String objectId, String revision) throws APIException {
		
		LOGGER.debug(
				new StringBuffer()
						.append("getObject: try to find object with id ")
						.append(objectId)
						.toString());
		
		IAgileObject result = null;
        Throwable e = null;
		try {
			result = session.getObject(classId, objectId);
		} catch (APIException ae) {
            e = ae;
		} catch (Throwable t) {
            e = t;
		} finally {
            if (e != null) {
                LOGGER.error("The Get Object has error ", e);
                return result;
            }
        }

		if (null != result) {
			
			LOGGER.debug(
					new StringBuffer()
							.append("getObject: object ")
							.append(objectId)
							.append(" found")
							.toString());
			
			try {
				if (isItem(result)) {
					
					// An empty or null revision defaults to the latest pending revision. The
					// keywords "LATESTRELEASED" and "LATESTPENDING" are matched case-insensitively
					// and replaced by a revision string taken from the item's revision map.
					if ((null == revision) || (0 == revision.length())) {
						revision = "LATESTPENDING";
					}

					if ((null != revision) && (0 < revision.length())) {
						if ("LATESTRELEASED".equalsIgnoreCase(revision)) {
							revision = SdkHelper.getLatestReleasedRevision((IItem)result);
						}
						
						if ("LATESTPENDING".equalsIgnoreCase(revision)) {
							revision = SdkHelper.getLatestPendingRevision((IItem)result);
						}
						LOGGER.debug(
								new StringBuffer()
										.append("getObject: object located is of type Item. Setting revision to ")
										.append(revision)
										.toString());							
						// A failure to switch revision is only logged; the item is still returned,
						// at whatever revision it had.
						try {
							((IItem)result).setRevision(revision);
						} catch (Exception revEx) {
                            LOGGER.error(revEx.getMessage(), revEx);
						}
					} else {
						((IItem)result).setRevision(null);
					}
					
					LOGGER.debug("getObject: object located is of type Item. Setting manufacturing site to 'COMMON'.");
					((IItem)result).setManufacturingSite(ManufacturingSiteConstants.COMMON_SITE);
					
					
					// Builds labels of the form "Name (id) " for the class and its superclass,
					// used only in the debug line below.
					String objectClass = new StringBuffer().append(((IItem)result).getAgileClass().getName()).append(" (").append(((IItem)result).getAgileClass().getId()).append(") ").toString();
					String superClass = new StringBuffer().append(((IItem)result).getAgileClass().getSuperClass().getName()).append(" (").append(((IItem)result).getAgileClass().getSuperClass().getId()).append(") ").toString();
					
					LOGGER.debug(
							new StringBuffer()
							.append(superClass)
							.append(objectClass)	
							.append(objectId)
							.append(" rev ")
							.append(((IItem)result).getRevision())
							.toString());															
				}
			} catch (Exception ex) {
                LOGGER.error(ex.getMessage(), ex);
			}
		} 
		
		return result;	
	}
		
	/**
	 * Walks the revision map in its iteration order and stops at the first value whose ")" index
	 * is 0 or less. For example, values "(C)" then "B" give "B", because ")" sits at index 2 in
	 * "(C)". If every value has such a marker, the last one is kept. "Introductory" maps to null.
	 */
	public static String getLatestReleasedRevision(IItem item) throws APIException {
		String result = null;
		
		Map revs = null;
		
		revs = item.getRevisions();
		
		if (!revs.isEmpty()) {
			Iterator iter = revs.entrySet().iterator();
			
			// first revision without a ")" marker
			while (iter.hasNext()) {
				Map.Entry ent = (Map.Entry) iter.next();
				result = (String) ent.getValue();
				if (result.indexOf(")") <= 0) {
					break;
				}
			}			
			if ("Introductory".equalsIgnoreCase(result)) {
				result = null;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Checks only the interfaces that the runtime class implements directly. The first of them
	 * that equals IFileFolder gives false, and the first that equals IItem gives true; null or
	 * neither gives false.
	 */
	public static boolean isItem(IAgileObject obj) {
		
		boolean result = false;
		
		if (obj != null) {
			Class[] classes = (obj.getClass()).getInterfaces();
			
			for (int i = 0; i < classes.length; i++) {
				if (classes[i].equals(fileFolderClass != null ? fileFolderClass : (fileFolderClass = IFileFolder[].class.getComponentType()))) {
                    return result;
                } else if (classes[i].equals(itemClass != null ? itemClass : (itemClass = IItem[].class.getComponentType()))) {
                    return !result;
                } else continue;
			}
		}
		
		return result;
	}

	/**
	 * A document is an item whose class's superclass id equals the documents class id; an
	 * APIException while reading the class gives false.
	 */
	public static boolean isDocument(IAgileObject object) {
		boolean result = false;
		if (null != object) {
            if (isItem(object)) {
                try {
                    IItem item = (IItem) object;
                    if (item.getAgileClass().getSuperClass().getId().equals(ItemConstants.CLASS_DOCUMENTS_CLASS)) {
                        result = true;
                    }
                } catch (APIException e) {
                    result = false;
                }
            }
        }
		return result;
	}

	
	/**
	 * Looks only at the first entry of the revision map. Its key is cast to IChange, and its value
	 * is returned only when that change is not flagged as released. A null change, a released
	 * change or "Introductory" gives null.
	 */
	public static String getLatestPendingRevision(IItem item) throws APIException {
		String result = null;
		
		Map revs = null;
		
		revs = item.getRevisions();
		
		if (!revs.isEmpty()) {
			Iterator iter = revs.entrySet().iterator();
			
			if (iter.hasNext()) {
				Map.Entry ent = (Map.Entry) iter.next();
				IChange change = (IChange) ent.getKey();

				if (null != change) {
					if (!(change.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE))) {
						result = (String) ent.getValue();	
					} 
				}
				
				if ("Introductory".equalsIgnoreCase(result)) {
					result = null;
				}		
			}			
		}
		
		return result;
	}


	/**
	 * Each cell of the row is read by its id from the row's value map. Its string form is mapped
	 * from the cell id to a source attribute and written through setObjectAttribute, so dirty
	 * attributes are not overwritten. Cells with a null value or with no mapping are skipped.
	 */
	public static void addProperties(PlmContext context, IRow row, PlmChild plmChild, String objectName, String subclassName) throws PlmException, APIException {
		
		Map values = row.getValues();
		ICell[] cells = row.getCells();
		
		for (int i = 0; i < cells.length; i++) {
			Object _key = cells[i].getId();
			int _type = cells[i].getDataType();
			String _value = "";

			Object val = values.get(_key);
			if (null != val) {
				// A selection of "Red" and "Blue" becomes "Red;Blue"; an empty selection gives "".
				if ((_type == 5) || (_type == 4)) {
					// list fields: join the selected values with ";"
					IAgileList[] list = ((IAgileList)val).getSelection();
					for (int j = 0; j < list.length; j++) {
						if (_value.length() == 0) {
							_value = list[j].getValue().toString();
						} else {
							_value = new StringBuffer(_value).append(";").append(list[j].getValue().toString()).toString();					
						}
					}
				} else {
						_value = val.toString();
				}

				String sourceAttName = 
					SdkHelper.getSourceAttribute(
							context, 
							objectName, 
							subclassName, 
							_key.toString());
				
				if (null != sourceAttName) {
					
					SdkHelper.setObjectAttribute(plmChild, sourceAttName, _value);
					// date fields also get their time in seconds as an option
					if (_type == 3) {
						// For an attribute "created" holding a Date of 1500000 ms, the option
						// "internal.created-time-in-seconds" is set to "1500". If the value is not
						// a Date, it is set to "0".
						String timeSecs = "";
						String optName = new StringBuffer()
								.append("internal.")
								.append(sourceAttName)
								.append("-time-in-seconds")
								.toString();
						try {
							timeSecs = String.valueOf(((Date)val).getTime()/1000);
						} catch (Exception e) {
							timeSecs = "0";
						}
						setObjectOption(plmChild, optName, timeSecs);
					}
				} 
			} 
		}
	}

	/**
	 * The map is keyed by object id and is consulted only when no revision was given; an empty
	 * entry is ignored. getObject then applies its own defaults.
	 */
	public static IAgileObject getObject(IAgileSession session, Integer classId, String objectId, String revision, Map revisionsMap) throws APIException {

		String _rev = revision;
		
		if ((null == _rev) || (0 == _rev.length())) {
			if (null != revisionsMap) {
				String _r = (String) revisionsMap.get(objectId);
                if ((_r != null) && (_r.length() != 0)) {
                    _rev = _r;
                }
			}
		}
		
		IAgileObject obj = SdkHelper.getObject(session, classId, objectId, _rev);
		
		return obj;
	}

	
	/**
	 * An empty, null or "#AUTO_NUMBER" number is replaced by the next number from an auto-number
	 * source. The new number is put back into the caller's fields map before the object is
	 * created, so the map is changed in place.
	 */
	public static IAgileObject createObject(IAgileSession session,
			Integer classId, Map fields, Integer numberAttId, Integer numberSrcId)
			throws APIException {
		IAgileObject result = null;
		String number = (String) fields.get(numberAttId);
		
		if ((null == number) || (0 == number.length()) || "#AUTO_NUMBER".equalsIgnoreCase(number)) {
			
			LOGGER.debug("createObject: Generating an auto number");
			
			IAgileClass agileClass = session.getAdminInstance().getAgileClass(classId);
			IAutoNumber[] agileNumbers = agileClass.getAutoNumberSources();
			if (agileNumbers.length > 0) {
				
				// The requested source is matched by its object id, which is cast to Integer. If
				// no source matches, the PlmException is wrapped in an APIException. Without a
				// requested source, the first source is used.
				if (null != numberSrcId) {
					boolean found = false;
					for (int i = 0; i < agileNumbers.length; i++) {
						if (agileNumbers[i] != null && (numberSrcId.intValue() == ((Integer) agileNumbers[i].getObjectId()).intValue())) {
							number = agileNumbers[i].getNextNumber();
							found = true;
							break;
						}
					}
					if (!found) {
						try {
							throw new PlmException("Could not find the specified autonumber source.");
						} catch (PlmException ex) {
							throw new APIException(ex);
						}
					}
				} else {
					number = agileNumbers[0].getNextNumber();
				}
				fields.put(numberAttId, number);				
			} else {
				// A class that has no auto-number sources cannot get a generated number, so
				// creation stops here.
				throw new APIException(ExceptionConstants.API_NO_AUTO_NUMBER_DEFINED);
			}				
		} 
		
		LOGGER.debug(
				new StringBuffer()
						.append("createObject: try to create object ")
						.append(number)
						.toString());
		result = session.createObject(classId, fields);
		LOGGER.debug(
				new StringBuffer()
						.append("createObject: object ")
						.append(number)
						.append(" created")
						.toString());
		
		return result;
	}
	
	/**
	 * A connector context supplies its SDK session directly; any other context must hold the
	 * session under the parameter "SdkSessionMapKey", or null is returned.
	 */
	public static IAgileSession getSessionFromContext(PlmContext context) {
		IAgileSession session = null;
		
		if (context instanceof SdkConnectorContext) {
			session = ((SdkConnectorContext)context).getSdkSession();
		} else {
			session = (IAgileSession)context.getParameterValue("SdkSessionMapKey");					
		}
		
		return session;
	}

	/**
	 * Only a connector context knows a default subclass; for any other context this returns null.
	 */
	public static String getDefaultSubclassName(PlmContext context, String entityName) {
		String result = null;
		if (context instanceof SdkConnectorContext) {
			result = ((SdkConnectorContext) context).getSubclassForEntity(entityName);
		}
		return result;
	}
	
	public static Integer getQueryClassId(PlmContext context, String entityName) {
		Integer result = new Integer(0);
		return result;
	}
	
	/**
	 * With a connector context the lookup is subclass-aware; other contexts ignore subclassName
	 * and map by entity name only. getSourceAttribute below follows the same rule in the other
	 * direction.
	 */
	public static String getTargetAttribute(
			PlmContext context, String objectName,
			String subclassName, String sourceAttName) {
		if (context instanceof SdkConnectorContext) {
			return ((SdkConnectorContext)context).getTargetAttribute(objectName, subclassName, sourceAttName);
		} else {
			return context.getTargetAttribute(objectName, sourceAttName);			
		}
	}
	
	public static String getSourceAttribute(
			PlmContext context, String objectName,
			String subclassName, String targetAttName) {
		if (context instanceof SdkConnectorContext) {
			return ((SdkConnectorContext)context).getSourceAttribute(objectName, subclassName, targetAttName);
		} else {
			return context.getSourceAttribute(objectName, targetAttName);			
		}
	}	
	
	/**
	 * Each key of fieldMaps is an attribute name whose value, when it is an Integer, is the cell
	 * id to read from the row. The value is cast to String and set directly, so the dirty check in
	 * setObjectAttribute is bypassed and exceptions propagate.
	 */
	public static void addObjectPropertiesFromRow(
			PlmContext context, IRow sdkRow,
			PlmObject plmObject, Map fieldMaps)
			throws APIException, PlmException {

		if ((null != fieldMaps) && (null != fieldMaps.keySet())) {
			Iterator iterator = fieldMaps.keySet().iterator();
			while (iterator.hasNext()) {
				String source = (String) iterator.next();
				if ((null != fieldMaps.get(source)) && (fieldMaps.get(source) instanceof Integer)) {
					String value = (String) sdkRow.getValue(fieldMaps.get(source));
					plmObject.setAttributeValue(source, value);
				} 
			}
		}
	}

	/**
	 * The object must be either a file folder or an item; anything else fails at the cast to
	 * IItem. It sets the class id, class name, pending flag and revision, then copies the first
	 * row of the title-block, page-two and page-three tables of the matching kind.
	 */
	public static void addObjectProperties(
			PlmContext context, IAgileSession session, 
			IAgileObject sdkObject, PlmObject plmObject) 
							throws APIException, PlmException {

		IDataObject dataObj = (IDataObject) sdkObject;	
		IAgileClass cls = dataObj.getAgileClass();
		boolean isFF = isFileFolder(sdkObject);
		String revision = "";
		boolean isPending = false;
		
		if (isFF) {
			// A folder's revision is its current version, and it counts as pending when the
			// current user holds privilege 17 on it.
			revision = ((IFileFolder)sdkObject).getCurrentVersion().toString();
			IUser currentUser = session.getCurrentUser();
            if (currentUser.hasPrivilege(17, sdkObject)) {
                isPending = true;
            }
		} else {
			revision = ((IItem)sdkObject).getRevision();
			isPending = isPending(dataObj);
		}

		setObjectAttribute(plmObject, "class-id", cls.getId().toString());
		setObjectAttribute(plmObject, "class-name", cls.getName());
		setObjectAttribute(plmObject, "is-pending", new Boolean(isPending).toString());
		
		// The revision goes to whichever source attribute the context maps to the title-block
		// revision id for this entity; the subclass is not considered here.
		setObjectAttribute(
				plmObject, 
				context.getSourceAttribute(
						plmObject.getEntity().getName(), 
						ItemConstants.ATT_TITLE_BLOCK_REV.toString()), 
						revision);
		IRow row;
		if (isFF) {
			LOGGER.debug("getProperties : getValues : TitleBlock");
			
			// Each of these tables is assumed to have at least one row, and only the first row is
			// read. The class name is passed as the subclass for the mapping lookup.
			row = (IRow)dataObj.getTable(FileFolderConstants.TABLE_TITLEBLOCK).iterator().next();
			addProperties(context, row, plmObject, plmObject.getEntity().getName(), cls.getName());
			
			LOGGER.debug("getProperties : getValues : PageTwo");
			row = (IRow)dataObj.getTable(FileFolderConstants.TABLE_PAGETWO).iterator().next();			
			addProperties(context, row,	plmObject, plmObject.getEntity().getName(), cls.getName());
			
			LOGGER.debug("getProperties : getValues : PageThree");
			row = (IRow)dataObj.getTable(FileFolderConstants.TABLE_PAGETHREE).iterator().next();			
			addProperties(context, row, plmObject, plmObject.getEntity().getName(), cls.getName());
		}
		
		if (isItem(sdkObject)) {
		
			LOGGER.debug("getProperties : getValues : TitleBlock");
			row = (IRow)dataObj.getTable(ItemConstants.TABLE_TITLEBLOCK).iterator().next();
			addProperties(context, row,	plmObject, plmObject.getEntity().getName(),	cls.getName());
			
			LOGGER.debug("getProperties : getValues : PageTwo");
			row = (IRow)dataObj.getTable(ItemConstants.TABLE_PAGETWO).iterator().next();		
			addProperties(context, row,	plmObject, plmObject.getEntity().getName(), cls.getName());
			
			LOGGER.debug("getProperties : getValues : PageThree");
			row = (IRow)dataObj.getTable(ItemConstants.TABLE_PAGETHREE).iterator().next();		
			addProperties(context, row,	plmObject, plmObject.getEntity().getName(), cls.getName());
		}
	}

	/**
	 * This mirrors isItem and shares its cached interface classes: the first directly implemented
	 * interface that equals IFileFolder gives true, and one that equals IItem gives false.
	 */
	public static boolean isFileFolder(IAgileObject obj) {
		boolean result = false;
		if (null != obj) {
            Class[] classes = obj.getClass().getInterfaces();
			for (int i = 0; i < classes.length; i++) {
				if (classes[i].equals(fileFolderClass != null ? fileFolderClass : (fileFolderClass = IFileFolder[].class.getComponentType()))) {
                    return true;
                } else if (classes[i].equals(itemClass != null ? itemClass : (itemClass = IItem[].class.getComponentType()))) {
                    return false;
                } else continue;
			}
		}
		return result;
	}
	
	/**
	 * Non-items are never pending. An item is pending unless its change is flagged as released, or
	 * it has no change and more than one revision. For example, no change and a single revision
	 * gives true.
	 */
	public static boolean isPending(IDataObject item) throws APIException {
		boolean pending = false;
		if (isItem(item)) {
			pending = true;
			IChange change = ((IItem)item).getChange();
			if (null == change) {
				if (((IItem)item).getRevisions().size() > 1) {
					pending = false;
				}
			}
			if (null != change) {
				if (change.isFlagSet(ChangeConstants.FLAG_IS_RELEASED_CHANGE)) {
					pending = false;
				} 
			}
		}
		
		return pending;
	}
	
	/**
	 * Retrieves the subclasses of the specified entity from the
	 * context if possible.
	 * @param context the context to retrieve the subclasses from.
	 */
	public static Collection getSubClassesForEntity(PlmContext context, String entityName) {
		// The result holds at most one subclass: the connector context's default for the entity. A
		// blank value or a non-connector context gives an empty list.
		if (context instanceof SdkConnectorContext) {
			String subClass = ((SdkConnectorContext)context).getSubclassForEntity(entityName);
			if (StringHelper.isEmpty(subClass)) {
				return Collections.EMPTY_LIST;
			} else {
				List result = new ArrayList();
				result.add(subClass);
				return result;
			}
		} else {
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * Both lookups go through the admin instance of the session, and an unknown class gives null
	 * instead of an exception.
	 */
	public static String getSubclassName(IAgileSession session, Integer classId) throws APIException {
		IAgileClass agileClass = session.getAdminInstance().getAgileClass(classId);
		return (null == agileClass) ? null : agileClass.getName();
	}
	
	public static Integer getSubClassId(IAgileSession session, String className) throws APIException {
		IAgileClass agileClass = session.getAdminInstance().getAgileClass(className);
		
		return (null == agileClass) ? null : (Integer)agileClass.getId();
	}

	static List getTableMappings(PlmContext context) {
		List result = new ArrayList();
		return result;
	}

	public static PlmResponse createErrorResponse(PlmInternalResponse response, APIException ex){
		return createErrorResponse(response, null, ex);
	}

    /**
     * The error code is the string form of the SDK code. When a root cause exists, its message is
     * appended, as in "Save failed [timeout]".
     */
    public static PlmResponse createErrorResponse(PlmInternalResponse response, PlmObject obj, APIException ex){
		String errorCode = String.valueOf(ex.getErrorCode());
		String errorMessage = ex.getMessage();
		Throwable cause = ex.getRootCause();
		if (null != cause) {
			errorMessage = new StringBuffer().append(errorMessage).append(" [").append(cause.getMessage()).append("]").toString();
		}
		return PlmImplHelper.createErrorResponse(response, obj, errorCode, errorMessage);
	}

	/**
	 * Looks for the first object whose entity is "savedquery" and builds a query from its
	 * "entity", "name", "criteria", "parameters" and "case-sensitive" attributes. It returns null
	 * when there is no session, no such object, a criteria name with no mapping, or an unknown
	 * subclass.
	 */
	static IQuery getQueryFromData(PlmContext context, PlmData data, String defaultSubclassName) throws PlmException, APIException {
		String subclassName = defaultSubclassName;
		IAgileSession session = getSessionFromContext(context);
		if ((null != session) && (null != data) && (null != data.getObjects())) {
			if (0 == data.getObjects().size()) {
				return null;
			}
			PlmObject qObj = null;
			for (Iterator iter = data.getObjects().iterator(); iter.hasNext();) {
				PlmObject plmObj = (PlmObject) iter.next();
				if ("savedquery".equals(plmObj.getEntity().getName())) {
					qObj = plmObj;
					break;
				}
			}
			if (null == qObj) {
				return null;
			} else {
				String entityName = SdkHelper.getObjectAttributeValue(qObj, "entity");
				String queryName = SdkHelper.getObjectAttributeValue(qObj, "name");
				String queryCriteria = SdkHelper.getObjectAttributeValue(qObj, "criteria");
				Object [] queryParams = PlmImplHelper.convertToArray(SdkHelper.getObjectAttributeValue(qObj, "parameters"));
				String sCaseSensitive = SdkHelper.getObjectAttributeValue(qObj, "case-sensitive");
				boolean caseSensitive = false;
				// Only the exact string "true" turns on case sensitivity; any other value, or
				// null, leaves it off.
				if (String.valueOf(true).equals(sCaseSensitive)) {
					caseSensitive = true;
				}
				if (null == subclassName) {
					subclassName = SdkHelper.getDefaultSubclassName(context, entityName);
				}
				
				// Passing false as outbound maps each bracketed name through getTargetAttribute.
				queryCriteria = SdkHelper.processCriteria(context, entityName, subclassName, queryCriteria, false);
				if (null == queryCriteria) {
					return null;
				}
				
				Integer queryClassId = SdkHelper.getSubClassId(session, subclassName);
				if (null == queryClassId) {
					return null;
				}
				IQuery query = (IQuery) session.createObject(-5, queryClassId);
				query.setParams(queryParams);
				query.setCriteria(queryCriteria);
				query.setCaseSensitive(caseSensitive);
				if (null != queryName) {
					query.setName(queryName);
				}
				return query;
			}
		} else {
			return null;
		}
	}

	/**
	 * Text outside brackets is copied one character at a time, and each "[name]" is replaced by
	 * "[mapped]". If the name "num" maps to "1001", then "[num] == 'A'" becomes "[1001] == 'A'". A
	 * second "[" before a "]" discards the text after the first one, and a stray "]" or unclosed
	 * text is dropped. Any unmapped name makes the whole result null.
	 */
	static String processCriteria(PlmContext context, String entityName, String subclassName, String criteria, boolean outbound) {
		String result = "";
		int openPos = -1;
		
		for (int pos = 0; pos < criteria.length(); pos++) {
			if ("[".equals(criteria.substring(pos, pos+1))) {
				openPos = pos;
			} else if ("]".equals(criteria.substring(pos, pos+1))) {
				if (openPos >= 0) {
					String value = criteria.substring(openPos+1, pos);
					String mapped = SdkHelper.findMapping(context, entityName, subclassName, value, outbound);
					if (null == mapped) {
						return null;
					} else {
						result = new StringBuffer(result).append("[").append(mapped).append("]").toString();
					}
					openPos = -1;
				}
			} else if (openPos < 0) {
				result = new StringBuffer(result).append(criteria.substring(pos, pos+1)).toString();
			}
		}
		return result;
	}

	/**
	 * Outbound maps toward the source attribute name, and inbound maps toward the target attribute
	 * name; the subclass matters only for a connector context.
	 */
	static String findMapping(PlmContext context, String entityName, String subclassName, String attName, boolean outbound) {
		String result = null;
		
		if (outbound) {
			result = SdkHelper.getSourceAttribute(context, entityName, subclassName, attName);			
		} else {
			result = SdkHelper.getTargetAttribute(context, entityName, subclassName, attName);
		}
		return result;
	}

	/**
	 * Runs a query for users whose status is Active and keeps only referents that are IUser
	 * instances.
	 */
	static IUser[] getActiveUsers(IAgileSession session) throws APIException {
		ArrayList result = new ArrayList();
		
		String condition = "Select [General Info.First Name], [General Info.Last Name] from [Users] where [Status] == 'Active'";
        IQuery query = (IQuery) session.createObject(-5, condition);
        ITwoWayIterator it = query.execute().getReferentIterator();

        while (it.hasNext()){
            Object object = it.next();
            if (object instanceof IUser) {
                result.add(object);
            }
        }
        IUser[] users = (IUser[]) result.toArray(new IUser [result.size()]);
		return users;
	}

	/**
	 * The target attribute mapped for "cad-last-view-date" on "document-file-relation" is parsed
	 * as an integer id. A null or non-numeric value gives null.
	 */
	static Integer getTimestampField(PlmContext context) {
		Integer result = null;
		String timeStampAttr = context.getTargetAttribute("document-file-relation", "cad-last-view-date");
		try {
			result = new Integer(timeStampAttr);
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	static void addConfiguredObjectRelations(PlmContext context, IAgileSession session, PlmObject plmObject, IDataObject sdkObject) {
		addConfiguredObjectRelations(context, session, plmObject, sdkObject, null);
	}
	
	
	/**
	 * For each table mapping not in excludeTables, every row of that table on the SDK object
	 * becomes a relation from plmObject to a new child. The child is built from the row's
	 * referent, and the relation's attributes are copied from the row.
	 */
	static void addConfiguredObjectRelations(
			PlmContext context,			
			IAgileSession session, 
			PlmObject plmObject, 
			IDataObject sdkObject, 
			List excludeTables ) {
	
		if (null == sdkObject) {
			return;
		}
		
		List tableMappings = SdkHelper.getTableMappings(context);
		Iterator listIter = tableMappings.iterator();
		while (listIter.hasNext()) {
			SdkConnectorTableMapping ttm = (SdkConnectorTableMapping) listIter.next();
			Integer tableId = ttm.getId();
			if ((null != excludeTables) && (excludeTables.contains(tableId))) {
				continue;
			}
			try {
				ITable table = sdkObject.getTable(tableId);
				if (null != table) {
					Iterator tableIter = table.iterator();
					while (tableIter.hasNext()) {
						IRow row = (IRow) tableIter.next();
						IDataObject refObject = null;
						// A row whose referent cannot be read still yields a relation; its child
						// gets no basic attributes unless the entity is "file".
						try {
							refObject = row.getReferent();
						} catch (Exception ex) {
							refObject = null;
						}
						String childEntityName = ttm.getChildEntityName();
						// An "object" child resolves to part, change or document by the referent's
						// superclass id; an "item" child resolves to document or part.
						if (ENTITY_OBJECT.equalsIgnoreCase(childEntityName) && (null != refObject)) {
							Object superClassId = refObject.getAgileClass().getSuperClass().getId();
							if (superClassId.equals(ItemConstants.CLASS_PARTS_CLASS)) {
								childEntityName = "part";
							} else if (superClassId.equals(ChangeConstants.CLASS_CHANGE_ORDERS_CLASS)) {
								childEntityName = "change";
							} else {
								childEntityName = "document";
							}
						}
						if (ENTITY_ITEM.equalsIgnoreCase(childEntityName) && (null != refObject)) {
							if (refObject.getAgileClass().getSuperClass().getId().equals(ItemConstants.CLASS_DOCUMENTS_CLASS)) {
								childEntityName = "document";
							} else {
								childEntityName = "part";
							}
						}
						
						PlmObject child = PlmFactory.createObject(childEntityName);
						if ("file".equals(childEntityName)) {
							// Special treatment for files
							SdkHelper.populateFileBasicAttributes(row, child, refObject);
						} else if (null != refObject) {
							SdkHelper.populateChildBasicAttributes(context, refObject, child);
						}
						PlmRelation relation = plmObject.createRelation(ttm.getRelationType(), child);
						// No subclass is passed, so the relation's cells are mapped by the
						// relation entity name alone.
						SdkHelper.addProperties(context, row, relation, relation.getEntity().getName(), null);
					}
				}
			} catch(APIException ex) {
				// Skip this one...
			} catch (PlmException ex) {
				LOGGER.warn(
						new StringBuffer()
								.append("Could not load table '")
								.append(ttm.getId())
								.append("' for Plm object: '")
								.append(plmObject.getAttributes())
								.append("'. Error is: ")
								.append(ex.getMessage()).toString(),
						ex);
			}
		}
	}

	/**
	 * Tries the item title block, the change cover page and the file-folder title block in turn,
	 * copying the first row of each table that exists. Each failure is logged and the next table
	 * is still tried.
	 */
	protected static void populateChildBasicAttributes(PlmContext context, IDataObject dataObject, PlmObject child) {
		Integer[] tableIds = new Integer[]{ItemConstants.TABLE_TITLEBLOCK, ChangeConstants.TABLE_COVERPAGE, FileFolderConstants.TABLE_TITLEBLOCK};
		
		for (int i = 0; i < tableIds.length; i++) {
			try {
				ITable table = dataObject.getTable(tableIds[i]);
				if (null != table) {
					IRow row = (IRow) table.iterator().next();
					addProperties(context, row, child, child.getEntity().getName(), dataObject.getAgileClass().getName());
				}
			} catch (APIException ex) {
				LOGGER.warn(
						new StringBuffer()
								.append("Could not load basic properties from table '")
								.append(tableIds[i])
								.append("' for object '")
								.append(child.getAttributes())
								.append("', due to APIException. Error is: ")
								.append(ex.getMessage()).toString());
			} catch (PlmException ex) {
				LOGGER.warn(
						new StringBuffer()
								.append("Could not load basic properties from table '")
								.append(tableIds[i])
								.append("' for object '")
								.append(child.getAttributes())
								.append("', due to PlmException. Error is: ")
								.append(ex.getMessage()).toString());			
				}
		}
	}

	/**
	 * The file name comes from the attachment file-name cell, or from the files file-name cell
	 * when that is empty. Folder number and version come from the referent's title block. If that
	 * table cannot be read, including when the referent is null, both become "".
	 */
	protected static void populateFileBasicAttributes(IRow row, PlmObject plmObject, IDataObject referent) throws APIException, PlmException {
		Map values = row.getValues();
		Map ffValues = new HashMap();

		try {
			IRow ffl = (IRow) referent.getTable(FileFolderConstants.TABLE_TITLEBLOCK).iterator().next();
			ffValues = ffl.getValues();
		} catch (Exception ex) {
			ffValues = new HashMap();
		}

		String fileName = getProperty(values, ItemConstants.ATT_ATTACHMENTS_FILE_NAME);
		
		if ("".equals(fileName)) {
			fileName = getProperty(values, FileFolderConstants.ATT_FILES_FILE_NAME);
		}
		plmObject.setAttributeValue("file-name", fileName);
		
		String folderNumber = getProperty(ffValues, FileFolderConstants.ATT_TITLE_BLOCK_NUMBER);
		plmObject.setAttributeValue("folder-number", folderNumber);
		
		String folderVersion = getProperty(ffValues, FileFolderConstants.ATT_TITLE_BLOCK_VERSION);
		plmObject.setAttributeValue("folder-version", folderVersion);
	}


	/**
	 * Takes the text before the first dot of the operation name, so "part.get" gives "part". No
	 * dot, or a dot at position 0, gives null.
	 */
	public static String extractEntityNameFromRequest(PlmRequest request) {
		String result = null;
		String operation = request.getHeader().getOperationName();
		
		int pos = operation.indexOf(".");
		if (pos > 0) {
			result = operation.substring(0, pos);
		}
		return result;
	}


	/**
	 * Subclass names are compared exactly and case-sensitively, against the list from
	 * getSubClassesForEntity.
	 */
	public static boolean isKnownSubclassForEntity(PlmContext context, String entityName, String subClassName) {
		Collection subclasses = SdkHelper.getSubClassesForEntity(context, entityName);
		if (null != subclasses) {
			for (Iterator iter = subclasses.iterator(); iter.hasNext();) {
				String subClass = (String) iter.next();
				if (subClass.equals(subClassName)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Each id from the converted list is compared, as a string, with the string form of each
	 * active user's object id. The result follows the order of the ids, repeats users for repeated
	 * ids, and drops ids with no active user.
	 */
	public static IUser[] getUsersFromIds(IAgileSession session, String _ids) throws APIException {
		ArrayList result = new ArrayList();
		IUser[] allUsers = SdkHelper.getActiveUsers(session);
		Object[] ids = PlmImplHelper.convertToArray(_ids);
		for (int i = 0; i < ids.length; i++) {
			for (int j = 0; j < allUsers.length; j++) {
				String strId = String.valueOf(allUsers[j].getObjectId());
				if (String.valueOf(ids[i]).equals(strId)) {
					result.add(allUsers[j]);
					break;
				}
			}
		}
        IUser[] users = (IUser[]) result.toArray(new IUser[result.size()]);
		return users;
	}

	/**
	 * Reads ChangeConstants.TABLE_REFERENCES by reflection, or TABLE_RELATIONSHIPS if that is
	 * missing, so either constant name works. It returns 0 when neither can be read.
	 */
	public static Integer getChangeReferenceTableId() {
		Integer result = new Integer(0);
		try {
			Class commonConstants = ClassHelper.forName("com.jalvono.api.ChangeConstants");
			Field tableIdField;
			
			try {
				tableIdField = commonConstants.getDeclaredField("TABLE_REFERENCES");
				result = (Integer) tableIdField.get(null);
			} catch (Exception afe) {
				try {
					tableIdField = commonConstants.getDeclaredField("TABLE_RELATIONSHIPS");
					result = (Integer) tableIdField.get(null);
				} catch (Exception nfe) {
					LOGGER.error("Could not locate a constant to represent either the references or relationships table in ChangeConstants");
					result = new Integer(0);
				}
			}
		} catch (ClassNotFoundException cnfe) {
			LOGGER.error("Could not find ChangeConstants class to retrieve references table id");
		}
		return result;
	}
	
	/**
	 * This uses the same probe as getChangeReferenceTableId but only checks which field exists:
	 * TABLE_REFERENCES gives "change-reference-relation", TABLE_RELATIONSHIPS gives
	 * "change-relationships-relation", and neither gives "".
	 */
	public static String getChangeReferenceRelationType() {
		String result = "";
		try {
			Class commonConstants = ClassHelper.forName("com.jalvono.api.ChangeConstants");
			Field tableIdField;
			
			try {
				tableIdField = commonConstants.getDeclaredField("TABLE_REFERENCES");
				result = "change-reference-relation";
			} catch (Exception afe) {
				try {
					tableIdField = commonConstants.getDeclaredField("TABLE_RELATIONSHIPS");
					result = "change-relationships-relation";
				} catch (Exception nfe) {
					LOGGER.error("Could not locate a constant to represent either the references or relationships table in ChangeConstants");
					result = "";
				}
			}
		} catch (ClassNotFoundException cnfe) {
			LOGGER.error("Could not find ChangeConstants class to retrieve references relation type");
		}
		return result;
	}

	/**
	 * Same reflective fallback as the change table id, applied to FileFolderConstants; it returns
	 * 0 when neither constant can be read.
	 */
	public static Integer getFileFolderReferenceTableId() {
		Integer result = new Integer(0);
		try {
			Class commonConstants = ClassHelper.forName("com.jalvono.api.FileFolderConstants");
			Field tableIdField;
			
			try {
				tableIdField = commonConstants.getDeclaredField("TABLE_REFERENCES");
				result = (Integer) tableIdField.get(null);
			} catch (Exception afe) {
				try {
					tableIdField = commonConstants.getDeclaredField("TABLE_RELATIONSHIPS");
					result = (Integer) tableIdField.get(null);
				} catch (Exception nfe) {
					LOGGER.error("Could not locate a constant to represent either the references or relationships table in FileFoldersConstants");
					result = new Integer(0);
				}
			}
		} catch (ClassNotFoundException cnfe) {
			LOGGER.error("Could not find ChangeConstants class to retrieve references table id");
		}
		return result;
	}

	/**
	 * Probes FileFolderConstants for ATT_REFERENCES_NUMBER, then ATT_RELATIONSHIPS_RELATED_TO,
	 * returning 0 when neither can be read.
	 */
	public static Integer getFileFolderReferenceNumberId() {
		Integer result = new Integer(0);
		try {
			Class commonConstants = ClassHelper.forName("com.jalvono.api.FileFolderConstants");
			Field tableIdField;
			
			try {
				tableIdField = commonConstants.getDeclaredField("ATT_REFERENCES_NUMBER");
				result = (Integer) tableIdField.get(null);
			} catch (Exception afe) {
				try {
					tableIdField = commonConstants.getDeclaredField("ATT_RELATIONSHIPS_RELATED_TO");
					result = (Integer) tableIdField.get(null);
				} catch (Exception nfe) {
					LOGGER.error("Could not locate a constant to represent either the references or relationships table in FileFoldersConstants");
					result = new Integer(0);
				}
			}
		} catch (ClassNotFoundException cnfe) {
			LOGGER.error("Could not find ChangeConstants class to retrieve references table id");
		}
		return result;
	}

}
