package com.jalvono.plmapi.mapping;

/**
 * MappingConstants defines the list of manifest constants used for mapping
 * operations provided by the mapping engine.
 */
public final class MappingConstants
{
	/**
	 * Constant for the path for the plm-api-sdk configuration file.
	 */
	public static final String PLM_A9_SDK_FILE = "/plm-api-sdk.xml";

	/**
	 * AXML 2007 03 Release
	 */
	public static final String AXML_2007_03 = "axml_2007_03";

	/**
	 * Not the same value as AXML_2007_03, and MappingFactory only recognises AXML_2007_03, so
	 * passing this there returns null.
	 */
	public static final String AXML = "aXML";
	/**
	 * Constant defining the 2.0 version of the PlmApi XML format.
	 */
	public static final String PLMAPI_XML_2_0 = "plmapi_xml_2.0";
	/**
	 * Constant to represent xml element for mapping elements
	 */
	public static final String ELEMENT_MAPPING = "mapping";
	/**
	 * xml element for server settings information
	 */
	public static final String ELEMENT_SERVER_SETTINGS = "server-settings";

	/**
	 * xml element for storing server preferences
	 */
	public static final String ELEMENT_PREFERENCES = "preferences";

	public static final String ELEMENT_REF_DESIGNATOR_RANGE_INDICATOR = "reference-designator-range-indicator";

	/**
	 * xml attribute with axml-name attribute for mapping
	 */
	public static final String ATTRIB_AXMLNAME = "axml-name";

	/**
	 * xml attribute with axml-type attribute for mapping
	 */
	public static final String ATTRIB_AXMLTYPE = "axml-type";

	/**
	 * xml attribute with table attribute for mapping
	 */
	public static final String ATTRIB_TABLE = "table";

	/**
	 * xml attribute with source attribute for mapping
	 */
	public static final String ATTRIB_SOURCE = "source";

	/**
	 * Mapping specific: entity element in the mapping file
	 */
	private static final String ELEMENT_ENTITY = "entity";

	/**
	 * Mapping specific: Mappings element in the mapping file
	 */
	private static final String ELEMENT_MAPPINGS = "mappings";

	/**
	 * Mapping specific: Attributes element in the mapping file
	 */
	private static final String ELEMENT_ATTRIBUTES = "attributes";

	/**
	 * Mapping specific: attribute flagging whether an entity is mapped
	 */
	public static final String ATTRIB_AXML_PXML_MAP = "axml-pxml-map";

	/**
	 * Constants defining the character used to separate reference designators in list
	 */
	public static String REFERENCE_DESIGNATORS_SEPERATOR_CHAR = ",";

	/**
	 * Constants defining that object is in it's constructed state.
	 */
	public static final int OBJECT_STATE_CONSTRUCTED = 0;

	/**
	 * Constants for the generic entity element named 'row'.
	 */
	public static final String ENTITY_NAME_ROW = "row";

	/**
	 * Constants for the axml-type this is used in the mapping.
	 */
	public static final String ATTRIB_AXML_TYPE = "axml-type";

	/**
	 * AXML Attributes' Unique Id field
	 */
	public static final String AXML_ATTRIB_UNIQUE_ID = "uniqueId";

	/**
	 * AXML Attributes' UUID field
	 */
	public static final String AXML_ATTRIB_UUID = "UUID";

	/**
	 * AXML Attributes' FileId field
	 */
	public static final String AXML_ATTRIB_FILEID = "fileId";

	/**
	 * AXML node for attachments
	 */
	public static final String AXML_ELEMENT_ATTACHMENTS = "Attachments";

	/**
	 * AXML node for BOM(s)
	 */
	public static final String AXML_ELEMENT_BOM = "BOM";

	/**
	 * AXML node for ProductLines
	 */
	public static final String AXML_ELEMENT_PRODUCT_LINES = "ProductLines";

	/**
	 * Agile Value Element node in AXML
	 */
	public static final String AXML_ELEMENT_VALUE = "Value";

	/**
	 * Agile ItemNumber Element node in AXML
	 */
	public static final String AXML_ELEMENT_ITEMNUMBER = "ItemNumber";

	/**
	 * Agile FolderNumber Element node in AXML
	 */
	public static final String AXML_ELEMENT_FOLDERNUMBER = "FolderNumber";

	/**
	 * Agile FolderVersion Element node in AXML
	 */
	public static final String AXML_ELEMENT_FOLDERVERSION = "FolderVersion";

	/**
	 * Agile AffectedItems Element node in AXML
	 */
	public static final String AXML_ELEMENT_AFFECTED_ITEMS = "AffectedItems";

	/**
	 * Agile ReferenceDesignator Element node in AXML
	 */
	public static final String AXML_ELEMENT_REFERENCE_DESIGNATOR = "ReferenceDesignator";

	/**
	 * Agile ReferenceDesignators Element node in AXML
	 */
	public static final String AXML_ELEMENT_REFERENCE_DESIGNATORS = "ReferenceDesignators";

	public static final String AXML_ELEMENT_AGILEDATA = "AgileData";

	/**
	 * The XPATH_* paths below are joined only from final String literals, so they are compile-time
	 * constants that the compiler copies into classes using them; recompile those classes after
	 * changing any of these values.
	 */
	public static final String XPATH_DELIMITOR_CHAR = "/";

	public static final String XPATH_ATTRIBUTE_CHAR = "@";

	public static final String AXML_ELEMENT_PENDING_CHANGES = "PendingChanges";

	public static final String AXML_ELEMENT_NUMBER = "Number";

	public static final String AXML_ELEMENT_CHANGE_HISTORY = "ChangeHistory";

	public static final String AXML_ELEMENT_WHERE_USED = "WhereUsed";

	/**
	 * XPATH_FROM_PLMDATA_TO_PLMOBJECT and XPATH_PLMATTRIBUTE write "plm:" out themselves instead
	 * of using this constant, so a new prefix has to be changed in all three places.
	 */
	public static final String XPATH_PLMXML_NAMESPACE_PREFIX = "plm:";

	/**
	 * The leading slash makes every path built from it absolute, matched from the configuration
	 * document's root rather than from a context node.
	 */
	public static final String XPATH_SDK_CONFIG_ROOT = "/plm-api-sdk";
	
	public static final String AXML_ELEMENT_TYPE = "Type";
	
	public static final String ELEMENT_VALID_RELATIVE_CLASSES = "valid-relative-classes";
	
	public static final String ATTRIBUTE_SUBCLASS = "subclass"; 
	
	/**
	 * Private because it is only used to build XPATH_SUBCLASSES_ENTITY.
	 */
	private static final String ELEMENT_SUBCLASSES = "subclasses";

	public static final String ELEMENT_LIST_VALUE_SEPERATORS = "list-value-seperators";
	
	// Constants for XPATHS
	public static final String XPATH_PARENT_ELEMENTS = ELEMENT_VALID_RELATIVE_CLASSES + XPATH_DELIMITOR_CHAR + "parent";
	
	/**
	 * Relative path valid-relative-classes/child, so it only matches when evaluated against a
	 * context node that holds that element.
	 */
	public static final String XPATH_CHILD_ELEMENTS = ELEMENT_VALID_RELATIVE_CLASSES + XPATH_DELIMITOR_CHAR + "child";
	
	/**
	 * Resolves to /plm-api-sdk/server-settings/preferences.
	 */
	public static final String XPATH_SERVER_SETTINGS_PREFERENCES = XPATH_SDK_CONFIG_ROOT + XPATH_DELIMITOR_CHAR + ELEMENT_SERVER_SETTINGS + XPATH_DELIMITOR_CHAR + ELEMENT_PREFERENCES;
	
	public static final String XPATH_FROM_PLMDATA_TO_PLMOBJECT = "plm:object";
	
	public static final String XPATH_PLMATTRIBUTE = "plm:attribute";
	
	/**
	 * The descendant axis finds mapping elements at any depth below the context node, but never
	 * the context node itself.
	 */
	public static final String XPATH_DESCENDANT_MAPPING_ELEMENT = "./descendant::" + ELEMENT_MAPPING;
	
	/**
	 * Selects only the direct element children of the context node, not deeper elements, text or
	 * attributes.
	 */
	public static final String XPATH_AGILEDATA_TO_AGILEDATA_CHILDREN = "./*";
	
	/**
	 * Resolves to /plm-api-sdk/mappings/attributes/entity.
	 */
	public static final String XPATH_ENTITY = XPATH_SDK_CONFIG_ROOT + XPATH_DELIMITOR_CHAR + ELEMENT_MAPPINGS + XPATH_DELIMITOR_CHAR + ELEMENT_ATTRIBUTES + XPATH_DELIMITOR_CHAR + ELEMENT_ENTITY;
	
	public static final String XPATH_SUBCLASSES_ENTITY = XPATH_SDK_CONFIG_ROOT + XPATH_DELIMITOR_CHAR + ELEMENT_MAPPINGS + XPATH_DELIMITOR_CHAR + ELEMENT_SUBCLASSES + XPATH_DELIMITOR_CHAR + ELEMENT_ENTITY;
	
	/**
	 * Resolves to /plm-api-sdk/server-settings/list-value-seperators; the spelling must match the
	 * element name in the configuration file, since XPath matches names character for character.
	 */
	public static final String XPATH_SEPERATION_CHARACTERS = XPATH_SDK_CONFIG_ROOT + XPATH_DELIMITOR_CHAR + ELEMENT_SERVER_SETTINGS + XPATH_DELIMITOR_CHAR + ELEMENT_LIST_VALUE_SEPERATORS;

	public static final String ATTRIB_DEFAULT = "default";

	public static final String AXML_NAMESPACE_PREFIX = "axml";

	public static final String ATTRIB_DATATYPE = "data-type";

	public static final String ATTRIB_UOM = "UOM";

	public static final String AXML_ELEMENT_FLEX_ATTRIBUTES = "FlexAttributes";

	public static final String AXML_ELEMENT_FLEX_ATTRIBUTE = "FlexAttribute";

	public static final String ATTRIB_ID = "Id";

	public static final String ELEMENT_NAME = "name";

	public static final String ELEMENT_VALUE = "value";

	public static final String ATTRIB_XSD_TYPE = "xsd:type";

	public static final String AXML_ATTRIB_CURRENCY = "Currency";

	public static final String ATTRIB_DESTINATION = "destination";

	public static final String VALUE_XSD_STRING = "xsd:string";
	
	public static final String VALUE_MONEY_TYPE = "MoneyType";
	
	public static final String VALUE_MULTILIST_TYPE = "MultiListType";

}
