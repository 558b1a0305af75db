package com.jalvono.plmapi.mapping.impl.sdk;

import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.mapping.AbstractMapping;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.util.UUID;
import com.jalvono.share.xml.XmlAttribute;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.share.xml.XmlException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import java.util.regex.Pattern;

/**
 * Translates the PlmAPI objectified model to AXML objectified model.
 * This class is responsible for handling the mapping of individual
 * PlmObjects and PlmRelations.
 *
 * <br/>
 * <br/>
 * Does not support the batch mapping mode that works on a supplied request and source
 * document. Plm requests are mapped with map(PlmRequest) or, as string xml, with map(String).
 *
 */
public class PlmApiObjToAXmlMapping extends AbstractMapping {
	
	private XmlElement axmlRoot;
	private AXmlPlmApiXmlMappingConfig mappingConfigurations;
	/**
	 * No code in this class assigns targetLocale, so attribute values are always read with a null
	 * locale.
	 */
	private Locale targetLocale = null;
	private Map<String, XmlElement> axmlElementsMap = new HashMap<String, XmlElement>();
	private Map<String, XmlElement> processedRelations = new HashMap<String, XmlElement>();
	
	public PlmApiObjToAXmlMapping(XmlDocument sdkConfigDocument) throws PlmException {
		super(PlmApiObjToAXmlMapping.class);
		this.setSourceFormatStr("plmapi_xml_2.0");
		this.setTargetFormatStr("axml_2007_03");
		mappingConfigurations = AXmlPlmApiXmlMappingConfig.getInstance(sdkConfigDocument);	
	}
	
	/**
	 * Entry point for the mapping class.
	 * 
	 * @param plmRequest
	 * @return XmlDocument with the AgileData root element.
	 * @throws PlmException
	 * 
	 */
	public XmlDocument map(PlmRequest plmRequest) throws PlmException {
		
		// The maps are instance fields shared by every call on this object, so they are emptied
		// before each request and again afterwards.
		processedRelations.clear();
		axmlElementsMap.clear();
		axmlRoot = new XmlElement("AgileData");
		marshal(plmRequest.getData());
		
		// HashMap iteration order, so the top-level elements do not follow the input order.
		// Relation elements are already nested under their parents by this point.
		Iterator it = axmlElementsMap.values().iterator();
		while(it.hasNext()) {
			axmlRoot.addContent((XmlElement)it.next());
		}
		
		/* clean up and return */
		processedRelations.clear();
		axmlElementsMap.clear();	
		return new XmlDocument(axmlRoot);
	}
	
	/**
	 * Maps every object of the given data, together with its relations, to AXML elements.
	 * 
	 * @param data
	 * @throws PlmException
	 */
	private void marshal(PlmData data) throws PlmException {
		
		/* Sub model marshaling */
		Collection coll = data.getObjects();
		Iterator it = coll.iterator();	
		while(it.hasNext()) {
			PlmObject parentObj = (PlmObject)it.next();
			String id = parentObj.getId();	
			// An object reached several times, at top level or as a relation child, is mapped once
			// per request. Unmappable objects are not stored and are checked again each time they
			// are reached.
			if( !axmlElementsMap.containsKey(id) ) {
				// The object is stored before its relations are handled because insertChild looks
				// the parent up in axmlElementsMap.
				XmlElement objElement = handlePlmObject(parentObj, true);
				if( null != objElement )
					axmlElementsMap.put(id, objElement);
			}
			
			if( parentObj.hasRelations() )
				handlePlmRelation(parentObj.getRelations());
		}
	}
	
	/**
	 * Maps a single PlmObject to an AXML element, or returns null if its entity is not mappable.
	 */
	private XmlElement handlePlmObject(PlmObject parentObj, boolean isHead) throws PlmException {
		
		getLogger().debug("Starting to process PlmObject with id = "+ parentObj.getId());
		
		// Fetch entity node mapping for plm object
		XmlElement mappedElement = 
			mappingConfigurations.getMappedElementAtoP("/plm-api-sdk/mappings/attributes/entity[@name=\"" + parentObj.getEntity().getName() + "\"]"); 
		
		if( mappingConfigurations.isNotMappable(mappedElement) )
			return null;
		
		// Only object elements get a uniqueId; relation elements never do.
		XmlElement axmlElement = new XmlElement( mappedElement.getAttributeValue("axml-name"));
		XmlAttribute uniqueId = new XmlAttribute("uniqueId", parentObj.getId());
		axmlElement.setAttribute(uniqueId);
		

		Map<String, PlmAttribute> attributeMap = parentObj.getAttributes();
		Collection<PlmAttribute> plmAttributeList = attributeMap.values();
		for(PlmAttribute plmAttribute : plmAttributeList ) {
			String sourceValue = plmAttribute.getName();
			XmlElement mappedSubElement = mappedElement.getElement("./descendant::mapping[@source=\"" + sourceValue + "\"][@" + "axml-name" + "]");
			
			if(null == mappedSubElement) {
				continue;
			}
			// flex attributes (negative data type) are processed even without an axml-name
			if(StringHelper.isEmpty(mappedSubElement.getAttributeValue("axml-name")) && (!mappedSubElement.getAttributeValue("data-type").startsWith("-")) ) {
				continue;
			}
			
			// setObjectType runs once per mapped attribute but reuses existing elements, so
			// repeats only reset the text. An object with no mapped attribute gets no ObjectType.
			createAxmlSubNodes(axmlElement,
							   mappedSubElement.getAttributeValue("table"),
							   mappedSubElement.getAttributeValue("axml-name"),
							   mappedSubElement.getAttributeValue("data-type"),
							   mappedSubElement.getAttributeValue("destination"),
							   plmAttribute);
			
			// add object type to the axml
			setObjectType(axmlElement, 
						  mappedElement.getAttributeValue("axml-type"),
						  parentObj.getEntity().getName());
			
		}
		
		getLogger().debug("Following axml element was created for this plm object : "+ axmlElement.toString());
		return axmlElement;
	}
	
	/**
	 * Handles mapping of PlmRelation objects and, recursively, of their child objects.
	 * @param plmRelations
	 * @throws PlmException
	 */
	private void handlePlmRelation(Collection<PlmRelation> plmRelations) throws PlmException {
		
		try {
			
			for(PlmRelation plmRelation : plmRelations ) {
					
				String id = plmRelation.getId();
				
				// A relation seen before is skipped, including one reached again through a cycle
				// of child objects. Unmappable relations are never recorded.
				if(processedRelations.containsKey(id)) {
					continue;
				}
				
				XmlElement mappedElement = 
					mappingConfigurations.getMappedElementAtoP("/plm-api-sdk/mappings/attributes/entity[@name=\"" + plmRelation.getEntity().getName() + "\"]");
				
				if( mappingConfigurations.isNotMappable(mappedElement) )
					continue;
				
				String axmlName = mappedElement.getAttributeValue("axml-name");
				XmlElement axmlElement = new XmlElement( axmlName );
				
				// some elements require additional attributes which dont come from api
				handleAdditionalAttribs(axmlName, axmlElement, plmRelation);
		
				Map<String, PlmAttribute> attributeMap = plmRelation.getAttributes();
				Collection<PlmAttribute> plmAttributeList = attributeMap.values();
				
				for(PlmAttribute plmAttribute : plmAttributeList ) {
					String sourceValue = plmAttribute.getName();
					XmlElement mappedSubElement = mappedElement.getElement("./descendant::mapping[@source=\"" + sourceValue + "\"][@" + "axml-name" + "]");	
					if(null == mappedSubElement) {
						continue;
					}
					if(StringHelper.isEmpty(mappedSubElement.getAttributeValue("axml-name"))) {
						continue;
					}
					
					createAxmlSubNodes(axmlElement,
							   mappedSubElement.getAttributeValue("table"),
							   mappedSubElement.getAttributeValue("axml-name"),
							   mappedSubElement.getAttributeValue("data-type"),
							   mappedSubElement.getAttributeValue("destination"),
							   plmAttribute);
				}
				
				// The parent's element must already be in axmlElementsMap; an unmappable or
				// unmapped parent makes insertChild throw PlmException.
				insertChild(plmRelation, axmlElement);
				// Recorded before descending into the child, so a relation met again during that
				// recursion is skipped and the recursion ends.
				processedRelations.put(plmRelation.getId(), axmlElement);
				
				//process the relation's child plm object
				PlmObject childObj = plmRelation.getChild();
				
				if(childObj != null) {
					String childId = childObj.getId();
					// An already mapped child is not rebuilt, but its relations are still visited;
					// processedRelations keeps that from adding them twice.
					if( !axmlElementsMap.containsKey(childId) ) {
						XmlElement child = handlePlmObject(childObj, false);
						if( null != child )
							axmlElementsMap.put(childId, child);
					}
					
					if( childObj.hasRelations() )
						handlePlmRelation(childObj.getRelations());
				}
			}
		}
		catch(IllegalArgumentException iae) {
			getLogger().error(iae.getMessage(), iae);
			throw new PlmException(iae.getMessage(), iae);
		}
	}
	
	/**
	 * Adds attributes that don't come from the api to AXML elements which require them.
	 * Attachments get a generated UUID and a fixed file id.
	 * @param axmlName
	 * @param axmlElement
	 * @param plmRelation
	 */
	private void handleAdditionalAttribs(String axmlName, XmlElement axmlElement, PlmRelation plmRelation) {
		
		if( "Attachments".equals(axmlName) ) {
			// Each Attachments element gets a new UUID on every call, so mapping the same request
			// twice differs in this attribute. The fileId is the same constant for every
			// attachment.
			String id = UUID.getUUID().toString();
			XmlAttribute uuidAttrib = new XmlAttribute("UUID", id);
			axmlElement.setAttribute(uuidAttrib);

			XmlAttribute fileIdAttrib = new XmlAttribute("fileId", "999999991");
			axmlElement.setAttribute(fileIdAttrib);
		}
	}
	
	/**
	 * Inserts the AXML element of a relation under the AXML element of the relation's parent.
	 * @param plmSourceRelation
	 * @param axmlChildElement
	 */
	private void insertChild(PlmRelation plmSourceRelation, XmlElement axmlChildElement) throws PlmException {
		
		String parentId = plmSourceRelation.getParent().getId();
		
		// Checked before the lookup so an empty id is reported as invalid source rather than as a
		// missing parent.
		if( StringHelper.isEmpty(parentId) )
			throw new PlmException("The plm relation " + plmSourceRelation.getEntity().getName() + 
										  " was found without a parent id. Source plm-xml is not valid.\n");
	
		// Null when the parent object's entity is not mappable or the parent was never mapped.
		XmlElement temp = axmlElementsMap.get(parentId);
		
		if(null == temp)
			throw new PlmException("The plm relation " + plmSourceRelation.getAttributeValue("name") + 
					  " was found without a parent. Something wrong with mapping.\n");
		
		temp.addContent(axmlChildElement);
		
	}


		
	/**
	 * Creates the actual AXML node and sets PLM value as text if applicable.
	 * @param parentAxmlElement The element under which the node is created.
	 * @param tableName The table element name, or an attribute name prefixed with '@'.
	 * @param aXMLName The AXML name of the element corresponding to the PLM metadata value.
	 */
	private void createAxmlSubNodes(XmlElement parentAxmlElement, String tableName, String aXMLName, String dataType, String id, PlmAttribute plmAttribute) throws PlmException {
		
		String textValue = plmAttribute.getValue(targetLocale);
		String annotationStr = plmAttribute.getUnit();
		
		// Empty values add nothing, not even the table node, so no empty elements are produced.
		if( StringHelper.isEmpty( textValue ) ) {
			getLogger().debug("Skipping setting "+ parentAxmlElement.getName() +" since text value is empty.");
			return;
		}
		
		// attempt to fetch already created node and add to it or create a new aXMLode.
		String[] elements = {tableName, aXMLName.substring(aXMLName.indexOf('/') + 1).split("/")[0]}; // the axml-name is the path below the object

		for(String element : elements) {
			
			// An '@' entry makes the value an attribute of the current element and ends here, so
			// no data-type handling applies. An empty entry stops the walk, so an empty table name
			// puts the value on the parent element itself.
			if(element.startsWith("@")) {
				XmlAttribute xmlAttribute = new XmlAttribute(element.substring(1), textValue);
				parentAxmlElement.setAttribute(xmlAttribute);
				return;
			}
			else if(StringHelper.isEmpty(element))
				break;
		
			XmlElement temp = parentAxmlElement.getChild(element);
			
			if(null != temp) {
				parentAxmlElement = temp;
			}
			else {
				// An entry naming the current element itself adds no level instead of nesting the
				// element under its own name.
				if(!parentAxmlElement.getName().equals(element)) {
					parentAxmlElement = parentAxmlElement.createElements(element);
				}
			}
		}
		// data-type must parse as an int; a missing or non-numeric value throws
		// NumberFormatException.
		int attrDataType = Integer.parseInt(dataType);
		if(attrDataType < 0 ) {
			handleFlexAttribute(parentAxmlElement, plmAttribute.getName(), textValue, id, attrDataType, plmAttribute.getUnit());
		}
		// Handle multi value text values.
		else if( attrDataType == 5 ) {
			setListTextAxmlSubNodes(parentAxmlElement, textValue);
		}
		else if("ReferenceDesignators".equals(parentAxmlElement.getName()) ) {
			handleRefDesignatorsText(parentAxmlElement, textValue);
		}
		else if( attrDataType == 7) {
			handleMoneyAttribute(parentAxmlElement, textValue, annotationStr);
		}
		else if( attrDataType == 11) {
			handleUomAttribute(parentAxmlElement, textValue, annotationStr);
		}
		else{
			getLogger().debug("Setting the "+ parentAxmlElement.getName() +" element's text value to "+ textValue );
			parentAxmlElement.setText(textValue);
		}
	}
	
	/**
	 * @param parentAxmlElement
	 * @param attributeName
	 * @param attributeValue
	 * @param id
	 * @param dataType 
	 * @param unit 
	 */
	private void handleFlexAttribute(XmlElement parentAxmlElement, String attributeName, String attributeValue, String id, int dataType, String unit) throws PlmException {
		String xsdDataType = getXsdDataType( dataType );
		// One FlexAttributes container per element, created on first use, so several flex
		// attributes collect under it.
		XmlElement flexAttributesElement = parentAxmlElement.getElement("FlexAttributes");
		if(null == flexAttributesElement) {
			flexAttributesElement = new XmlElement("FlexAttributes");
			parentAxmlElement.addContent( flexAttributesElement );
		}
		
		XmlElement flexAttribElement = new XmlElement("FlexAttribute");
		// The Id comes from the mapping's destination attribute.
		XmlAttribute idAttribute = new XmlAttribute("Id", id);
		flexAttribElement.setAttribute( idAttribute );
		
		XmlElement nameElement = new XmlElement( "name");
		nameElement.setText(attributeName);
		flexAttribElement.addContent(nameElement);
		
		XmlElement valueElement = new XmlElement( "value");
		XmlAttribute dataTypeAttribute = new XmlAttribute("xsd:type", xsdDataType);
		valueElement.setAttribute(dataTypeAttribute);

		
		if("MultiListType".equals(xsdDataType)) {
			setListTextAxmlSubNodes(valueElement, attributeValue);
		}
		else if ("MoneyType".equals(xsdDataType)) {
			XmlAttribute currencyAttribute = new XmlAttribute("Currency", unit);
			valueElement.setAttribute( currencyAttribute);
			valueElement.setText(attributeValue);
		}
		else
			valueElement.setText(attributeValue);
		
		flexAttribElement.addContent( valueElement );
		flexAttributesElement.addContent(flexAttribElement);
	}

	/**
	 * @param dataType negative data type of a flex attribute
	 * @return the xsd type label
	 */
	private String getXsdDataType(int dataType) {
		// The sign is dropped: -5 gives MultiListType and -7 gives MoneyType. Every other code,
		// including -11, becomes xsd:string, so no UOM attribute is written for flex attributes.
		dataType = dataType * (-1);
		if(dataType == 5)
			return "MultiListType";
		
		if(dataType == 7)
			return "MoneyType";
			
		return "xsd:string";
	}

	/**
	 * @param axmlElement
	 * @param textValue
	 * @param unitStr
	 */
	private void handleMoneyAttribute(XmlElement axmlElement, String textValue, String unitStr) {
		// A missing currency is logged and an empty Currency attribute is still written, so the
		// value itself is kept.
		if(StringHelper.isEmpty(unitStr)) {
			getLogger().error("The Currency field encountered does not specify its Currency. This will not be set and fail during validation.");
			unitStr = "";
		}
		
	    XmlAttribute currencyAttribute = new XmlAttribute("Currency", unitStr);
	    axmlElement.setAttribute(currencyAttribute);
	    axmlElement.setText(textValue);
	}

	/**
	 * @param axmlElement
	 * @param textValue
	 * @param unitStr
	 */
	private void handleUomAttribute(XmlElement axmlElement, String textValue, String unitStr) {
		// As with currency, an empty UOM attribute is still written so the value is kept.
		if(StringHelper.isEmpty(unitStr)) {
			getLogger().error("The UOM field encountered does not specify its UOM. This will not be set and fail during validation.");
			unitStr = "";
		}
		
	    XmlAttribute uomAttribute = new XmlAttribute("UOM", unitStr);
	    axmlElement.setAttribute(uomAttribute);
	    axmlElement.setText(textValue);
	}

	/**
	 * Creates the ObjectType element, and ensures the correct element heirarchy under
	 * AXML ObjectType element is reflected.
	 * 
	 * @param axmlElement
	 * @param aXmlType
	 * @param subClass
	 */
	private void setObjectType(XmlElement axmlElement, String aXmlType, String subClass) {

		// value of axmlType should be of the form <tab element>/<type element>
		String[] elements = aXmlType.split("/");
		// axml-type must have exactly two segments, tab and type. Otherwise the error is logged
		// and the object is mapped without an ObjectType.
		if(elements.length != 2) {
			getLogger().error( "The entity '" + subClass + "' has an incorrect mapping for axml-type: '" + aXmlType + "'");
			return;
		}
		
		XmlElement tabElem = axmlElement.getChild( elements[0]);
		if( null == tabElem) {
			tabElem = new XmlElement( elements[0]);
			axmlElement.addContent(tabElem);
		}
		
		XmlElement typeElem = tabElem.getChild( elements[1]);
		if(null == typeElem) {
			typeElem = new XmlElement( elements[1] );
			tabElem.addContent( typeElem );
		}
		// The type text is the PLM entity name.
		typeElem.setText( subClass );
	}
	/**
	 * Determines the list values and assigns each seperate listvalue element with the text contained in the parent
	 * text node as a child. If the value cannot be split, it is set as the element's text.
	 * 
	 * @param parentAxmlElement
	 * @param textValue
	 * @throws PlmException
	 */
	private void setListTextAxmlSubNodes(XmlElement parentAxmlElement, String textValue) throws PlmException {
		
		// handle list delimited values and create the axml subnodes
		String[] listValues; 
		
		Map<String, String> separatorChars = mappingConfigurations.getListSeperatorCharacters();
		
		// We should be able to determine the delimiter after completed iteration.
		Collection<String> values = separatorChars.values();
		// Configured separators are tried in the map's iteration order, with the default last; the
		// first that splits the value into more than one piece wins. With ";" configured, "A;B"
		// gives Value "A" and Value "B".
		Vector<String> v = new Vector<String>( values );
		
		v.add(mappingConfigurations.getDefaultSeperatorCharacter());
		
		for( String separator : v ) {
			// Pattern.quote makes the separator literal. split drops trailing empty strings, so
			// "A;" yields one piece and is not treated as a list.
			listValues = textValue.split(Pattern.quote(separator));
			if(listValues.length > 1) {	
				handleGeneralListVals(parentAxmlElement, listValues);
				return;
			}
		}
		
		getLogger().debug(
				"A single-selection/multi-selection type value could not be seperated into component values. One reason being it contains a single value, if that is the case then ignore this message.If this is not the case then please check if this really is a list type otherwise enter the appropriate seperation character seen in the text value, into the config files." +
				"Setting the "	+ parentAxmlElement.getName() +	" element's text value to "	+ textValue+"." );
		
		parentAxmlElement.setText(textValue);
	}
	/**
	 * Replaces the element's text with one Value child element per list value.
	 * @param parentAxmlElement
	 * @param listValues
	 */
	private void handleGeneralListVals(XmlElement parentAxmlElement, String[] listValues) {
		
		// Text already on the element is cleared so it holds only Value children.
		parentAxmlElement.setText("");
		
		String listValueChildName = "Value";
		for(int i=0; i<listValues.length; i++) {
			// create a new listValue with text at i and add it to axml
			XmlElement listValElement = new XmlElement( listValueChildName );
			listValElement.setText( listValues[i] );
			parentAxmlElement.addContent(listValElement);
		}
		getLogger().debug("Setting the "+ parentAxmlElement.getName() +" element's text value to "+ parentAxmlElement.getText() );
	}
	
	/**
	 * Creates one ReferenceDesignator element per designator, expanding ranges.
	 * @param parentAxmlElement
	 * @param textValue
	 * @throws PlmException
	 */
	@SuppressWarnings("unchecked")
	private void handleRefDesignatorsText(XmlElement parentAxmlElement, String textValue) throws PlmException {
		
		// handle list delimited values and create the axml subnodes
		String separator = mappingConfigurations.getRefDesignatorSeperator();
		// Pattern.quote: the separator is matched literally, not as a regular expression.
		String[] referenceDesignators = textValue.split(Pattern.quote(separator));
		String[] rangedRefDesignators;
		for(int i=0; i<referenceDesignators.length; i++) {
			
			// we need to attempt to split this to determine if it signifies a range.
			rangedRefDesignators = referenceDesignators[i].split(Pattern.quote(mappingConfigurations.getServerSettingPreference("reference-designator-range-indicator")));
			// be we need to differntiate between the range indicator (hyphen) and a actual designator with hypen
			if(rangedRefDesignators.length == 2) {
				// If there are exactly 2 elements in the ranged designators arr then it is a range
				// we must determine the prefix of this designator.
				// we can do this simply by looking for the first index that the two designators differ.
				// a fault with this method is a designator that is alphanum in the middle of a designnum.
				String startRefDesNumber = rangedRefDesignators[0];
				String finalRefDesNumber = rangedRefDesignators[1];
				
				// we get the largest match of characters for both, and use that as ref des prefix.
				int j=0;
				for(;j<startRefDesNumber.length(); j++) {
					if( startRefDesNumber.regionMatches(0, finalRefDesNumber, 0, j) )
						continue;
					else
						break;
				}
				// The loop stops at the first prefix length where the two designators differ, so
				// stepping back one gives the length they share. If they never differ, it stops at
				// the start designator's length.
				j=j-1;
				// Shared trailing digits belong to the number, not the prefix. For "R108" and
				// "R110" the shared part is "R1"; backing off over the '1' gives prefix "R" and
				// numbers 108 to 110, while prefix "R1" would yield R18 through R110.
				while(j > 0 && Character.isDigit(startRefDesNumber.charAt(j-1)))
					j--;
				
				String prefix = startRefDesNumber.substring(0,j);
				// If the start number exceeds the end number, no element is created.
				int startNumber = Integer.parseInt( startRefDesNumber.substring(j) );
				int endNumber = Integer.parseInt( finalRefDesNumber.substring(j) );
				
				// create fresh subnodes for each ranged desig in the set of numbered values
				for(j=startNumber;j<=endNumber; j++) {
					XmlElement refDesignatorElement = new XmlElement( "ReferenceDesignator" );
					refDesignatorElement.setText( prefix + j );
					parentAxmlElement.addContent(refDesignatorElement);
				}
			}
			else if(rangedRefDesignators.length == 1) {
				// doesnt matter if it contains hypen, if only 1 invocation of split method is made then it
				// is either a single designator or a single designators separated wit something other then
				// hypens.
				XmlElement refDesignatorElement = new XmlElement( "ReferenceDesignator" );
				// One piece also covers a trailing indicator, since split drops trailing empty
				// strings: with "-" as indicator, "R1-" stays the single designator "R1-".
				refDesignatorElement.setText( referenceDesignators[i] );
				parentAxmlElement.addContent(refDesignatorElement);
			} else {
				// Reached when split yields no pieces, as for a designator consisting only of
				// indicators, or more than two pieces.
				throw new PlmException("Something went wrong while attempting to map reference designators");
			}
		}
		getLogger().debug("Setting the "+ parentAxmlElement.getName() +" element's text value to "+ parentAxmlElement.getText() );
	}
	
	


	public String map(String sourceStr) throws PlmException {
		
		try {
			// The string is parsed, unmarshalled into a PlmRequest and mapped; XML parse errors
			// surface as PlmException.
			String result = map(PlmRequestHelper.unmarshal(new XmlDocument(sourceStr))).toString();
			return result;
		}
		catch(XmlException xexc) {
			getLogger().error(xexc.getMessage(), xexc);
			throw new PlmException( xexc.getMessage(), xexc);
		}
	}
	
	/**
	 * Non-static method necessary to validate derived class id. Use this for
	 * AbstractMapping derived classes.
	 * 
	 * @see AbstractMapping#getRCSId()
	 */
	public String getRCSId() {
		return getClassRCSId();
	}
	
	/**
	 * Static method necessary for the non-static getRCSId method to function. Use
	 * in abstract sdk derived classes.
	 * 
	 * @return String RCSIden.
	 */
	public static String getClassRCSId() {
		return "$Id: PlmApiObjToAXmlMapping.java,v 34.7 2007/09/18 13:32:01 devuser Exp $";
	}

	/**
	 * Does not support mapping in batch mode using a supplied request object; always
	 * fails with a PlmException.
	 */
	public PlmResponse map(PlmRequest request, XmlDocument sourceXmlDoc) throws PlmException {
		getLogger().error("This is not a supported mode of operation for this mapping class.");
		throw new PlmException("This is not a supported mode of operation for this mapping class.");
	}

}
