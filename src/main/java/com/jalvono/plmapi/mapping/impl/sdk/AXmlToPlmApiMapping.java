/*
 * Converts an AXML document into PLM API data in two passes. First, each top-level child of the
 * source root is matched to a configuration entry, turned into a PlmObject with its attribute
 * values, indexed by key, and moved into a per-object wrapper element. Then each created object's
 * leftover source children are turned into relations, with child objects found in the key index or
 * newly created. The maps, the data container and the response are per-call state shared by the
 * private methods, and the index is cleared once the call ends. Relations depend on the index, so
 * every object must exist before the second pass starts.
 */
package com.jalvono.plmapi.mapping.impl.sdk;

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
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.mapping.AbstractMapping;
import com.jalvono.plmapi.mapping.indexing.KeyValueRecord;
import com.jalvono.plmapi.mapping.indexing.MappingKeyManager;
import com.jalvono.plmapi.mapping.indexing.PlmObjectIndexer;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.xml.XmlAttribute;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.share.xml.XmlException;
import com.jalvono.share.xml.XmlNamespace;
import com.jalvono.share.xml.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AXmlToPlmApiMapping extends AbstractMapping {
    /**
     * Supplies the configuration entries, the not-mappable checks, namespace-aware XPath
     * conversion and list separators for every lookup in this class.
     */
    private AXmlPlmApiXmlMappingConfig mappingConfigurations;
    /**
     * Maps a source uniqueId to its created object so repeated elements are detected; iterating
     * its values drives the relation pass, in HashMap order rather than document order.
     */
    private Map<String, PlmObject> plmObjectsMap;
    /**
     * Maps each created object to the wrapper element that holds the detached source element(s) it
     * came from.
     */
    private Map<PlmObject, XmlElement> axmlElementsMap;
    /**
     * The data container of resultResponse, assigned in createData; every created object,
     * including empty relation children, is added to it.
     */
    private PlmData plmData;
    private static final String AXML_SOURCE_ELEMENT = "axml-source-element";
    private MappingKeyManager keyManager;
    /**
     * Key index shared through the MappingKeyManager singleton; map clears it at the end of every
     * call.
     */
    private PlmObjectIndexer plmObjIndexer;
    /**
     * Built fresh on each map call; per-element failures are recorded on it as statuses instead of
     * aborting the mapping.
     */
    private PlmInternalResponse resultResponse;


    /**
     * Fixes the source and target format strings and loads the mapping configuration from the SDK
     * config document; a failing config load surfaces as PlmException.
     */
    public AXmlToPlmApiMapping(final XmlDocument sdkConfigDocument) throws PlmException {
       super(AXmlToPlmApiMapping.class);
       setSourceFormatStr("axml_2007_03");
       setTargetFormatStr("plmapi_xml_2.0");
       mappingConfigurations=AXmlPlmApiXmlMappingConfig.getInstance(sdkConfigDocument);
       keyManager = MappingKeyManager.getInstance();
       plmObjIndexer = keyManager.getPlmObjIndexer();
    }
    /**
     * Resets the per-call maps, prepares the namespace prefix, builds the response and runs both
     * passes. The source document is changed along the way, because its elements are detached into
     * wrapper elements.
     */
    public PlmResponse map(final PlmRequest request, final XmlDocument sourceXmlDoc) throws PlmException {
        this.plmObjectsMap=new HashMap<String, PlmObject>();
        this.axmlElementsMap=new HashMap<PlmObject, XmlElement>();

        //AXML might be with or without default namespaces. Setting the default namespace prefix.
        XmlNamespace ns = sourceXmlDoc.getRootElement().getNamespace();
        // The same "axml" prefix is what later calls to getNamespaceAwareXpathQuery use, so
        // queries only carry it when the root declares a namespace URI.
        if(! StringHelper.isEmpty(ns.getURI()))  //check if there is a default namespace declared
        {
         sourceXmlDoc.setDefaultNamespacePrefix("axml");
        }
        resultResponse = PlmImplHelper.createResponse(request, false);
        try {
        // Only the root's direct children become candidate objects; deeper elements are reached
        // later as relation or attribute sources.
        createData(sourceXmlDoc.getRootElement().getChildren());//sending all the axml children
        } finally {
        // Runs in finally so that a PlmException from the relation pass still leaves the maps and
        // the index empty; in that case the exception propagates and no response is returned.
        this.axmlElementsMap.clear();
        this.plmObjectsMap.clear();
        plmObjIndexer.clearIndex(); // the next document keys its own objects
        }
        return resultResponse;
    }
    /**
     * Creates data structure.
     */
    private void createData(List list) throws PlmException {
        // Phase one creates and indexes objects for all elements; phase two below builds
        // relations, which look children up in that index.
        this.plmData=resultResponse.getData();
        for(int i=0;i<list.size();i++) {
            XmlElement axmlElement=(XmlElement)list.get(i);
            getLogger().debug(new StringBuffer().append("Processing:").append(axmlElement.toString()).toString());
            createObject(axmlElement);//creating the PLM Objects (Entities).
        }
        // Starts only after every element is processed, so a relation can point to an object
        // created from an element that appears later in the document.
        Iterator<PlmObject> plmObjectsIter = plmObjectsMap.values().iterator();
        while (plmObjectsIter.hasNext()) {
          PlmObject parentPlmObj = plmObjectsIter.next();
          handleRelations(parentPlmObj);
          // Drops the wrapper once the object's relations are handled; the map is cleared again in
          // map's finally block.
          axmlElementsMap.remove(parentPlmObj);
        }
    }

    /**
     * Creates at most one object per uniqueId; failures are recorded as error statuses and the
     * next element is still processed.
     */
    private void createObject(XmlElement axmlElement)
    {
        XmlElement mappedElement; //element of the configuration file
        try{
        //this call will get the subClass specific entry if exists else it will return the normal entry
            mappedElement = this.mappingConfigurations.getMappedSubclassElementAtoP(axmlElement);
        }
        catch(PlmException plmE) {
            // A config lookup failure is recorded without an object reference, and only this
            // element is skipped.
            PlmStatusHelper.addErrorStatus(getLogger(),resultResponse, null, null, null, null, null, plmE);
            return;
        }

        // Elements whose config entry is marked not mappable are dropped silently, with no status.
        if (this.mappingConfigurations.isNotMappable(mappedElement) )
        {
            return;//go back
        }
        /*------------------------------------------------
         * mapped Element found go ahead and create the object
         * ------------------------------------------------*/
        String uniqueId = axmlElement.getAttributeValue("uniqueId");
        //if the element was already created
        Object obj = this.plmObjectsMap.get(uniqueId);
        // A repeated uniqueId adds the element to the existing object's wrapper and warns, with no
        // second object. If the attribute lookup yields null, HashMap treats null as one key, so
        // elements without it count as repeats of the first.
        if(null != obj)
        {
            //just add it to the wrapper element. and return.
            addToWrapperElement(axmlElement, (PlmObject)obj);
            PlmStatusHelper.addWarnStatus(getLogger(), resultResponse, (PlmObject)obj, new StringBuffer()
                .append("AXML element repeated with uniqueId=")
                .append(uniqueId).toString() ,null, null, null, null);
            return;
        }

        try
        {
            // The object class comes from the config entry's name attribute.
            PlmObject plmObject = PlmFactory.createObject(mappedElement.getAttributeValue("name"));
            // Attribute values are set before the object is added or indexed, so a failure here
            // leaves no half-built object in the data. This call also detaches every single-valued
            // source node it consumes, so the element's remaining children are the relation
            // candidates.
            setAttributeValues(axmlElement,plmObject,mappedElement);
            this.plmData.addObject(plmObject);
            this.plmObjectsMap.put(axmlElement.getAttributeValue("uniqueId"), plmObject);

            addToWrapperElement(axmlElement, plmObject);
            // Indexing here makes the object findable by its generated key id during the relation
            // pass.
            plmObjIndexer.index(plmObject);
            getLogger().debug(new StringBuffer()
                                    .append("Plm object created for Axml element with uniqueid = ")
                                    .append(uniqueId)
                                    .append(". The id of the corresponding Plm object created is ")
                                    .append(plmObject.getId())
                                    .toString());
        }
        catch(PlmException plmE)
        {
            PlmStatusHelper.addErrorStatus(getLogger(), this.resultResponse, null,
                    new StringBuffer()
                    .append("Plm object creation problem for Axml element with uniqueid = ")
                    .append(uniqueId).toString() ,
                    null, null, null, plmE);
        }
    }

    /**
     * Moves a source element under the object's wrapper, creating the wrapper for the first
     * element of an object; an XML failure is recorded as an error tied to the object, which stays
     * created.
     */
    private void addToWrapperElement(XmlElement axmlElement, PlmObject plmObject) {

        XmlElement wrapperElement = this.axmlElementsMap.get(plmObject);
        try
        {
          if(wrapperElement == null) {
            wrapperElement = new XmlElement(AXML_SOURCE_ELEMENT);
            axmlElement.detach();//detach the element from its current parent
            wrapperElement.addNode(axmlElement);//add it to the wrapper
            this.axmlElementsMap.put(plmObject, wrapperElement);
          }
          // For a repeated uniqueId this moves the element into the existing wrapper, so one
          // wrapper can hold several source elements for one object.
          XmlNode temp = axmlElement.detach();//detach the element from its current parent
          wrapperElement.addNode(temp);//add it to the wrapper
        }
        catch (XmlException e) {
        String msg="Problem encountered during XML manipulation while mapping from AXML to PLM API XML.";
        PlmStatusHelper.addErrorStatus(getLogger(), this.resultResponse, plmObject, msg , null, null, null,e);
        getLogger().debug(msg, e);
        }
    }

    /**
     * For each child element of the object's source, finds the matching relation config entry,
     * resolves or creates the child object and creates the relation. Processed children are
     * detached from the wrapper as it goes.
     */
    private void handleRelations(final PlmObject parentPlmObj) throws PlmException {

        String className = parentPlmObj.getEntity().getClassName();
        if(StringHelper.isEmpty(className)) {
        }

        //lets get the "valid-relative-classes/parent" element
        StringBuffer xPathToParentElement = new StringBuffer(
            new StringBuffer().append("[valid-relative-classes/parent=\"")
            .append(parentPlmObj.getEntity().getClassName())
            .append("\"]").toString());//text within "[]" is an XPath expression
        // Appending this "[...]" predicate to "." on a config entry keeps only entries whose
        // valid-relative-classes/parent text equals the object's class name.
        XmlElement wrapperElement = this.axmlElementsMap.get(parentPlmObj);
        List<XmlElement> axmlChildren = wrapperElement.getChildren();
        if(axmlChildren.size() >= 2)
        {
          getLogger().debug(
            "Multiple equal AXML elements encounterd. AXML schema does not allow this. Mapping of relations will continue with the first AXML element found. The relations of all the AXML elements will appear once.");
        }
        // Child names are taken from the first wrapped element only; same-named children of the
        // other wrapped elements are gathered by handleDuplicateAxmlElements.
        List<XmlElement> remainingElements = axmlChildren.get(0).getElements("./*");// all child elements of the first AXML element
        //if there are multiple same elements just pick the first one
        for(int i=0;i<remainingElements.size();i++){
            XmlElement currentAxmlElement = remainingElements.get(i);//current child of wrapper element
            getLogger().debug(new StringBuffer().append("Starting to process axml element : ")
                                                .append(currentAxmlElement.toString()).toString());
            // Elements with no child nodes (no text or children) produce no relation.
            if (!currentAxmlElement.hasNodes())//elements without content are skipped
            {
                getLogger().debug(new StringBuffer().append("Stopped processing the axml element : ")
                                                    .append(currentAxmlElement.toString()).toString());
                continue;
            }
            String axmlElementName = currentAxmlElement.getName();
            // An empty name aborts the whole relation pass; the exception leaves map through its
            // finally block.
            if(StringHelper.isEmpty(axmlElementName)) {
                getLogger().debug(
                    "An empty axml element name encountered. This is not possible, something wrong with the axml being processed.");
                    throw new PlmException(
                "An empty axml element name encountered. This is not possible, something wrong with the axml being processed.");
            }
            // Selects every config entity whose axml-name equals this child's name; the parent
            // and, if needed, child predicates below narrow these to one entry.
            StringBuffer xPathToMappedElements = new StringBuffer(new
            StringBuffer().append("/plm-api-sdk/mappings/attributes/entity[@axml-name=\"")
            .append(axmlElementName).append("\"]").toString());
            // One list per wrapped element that has children of this name. Handled children are
            // detached at the end of the inner loop, so a later same-named entry in
            // remainingElements finds nothing left and adds no relation twice.
            List<List> currentAxmlElementLists = handleDuplicateAxmlElements(wrapperElement, axmlElementName);
            // Key ids already turned into relations for this child name under this parent, so
            // equal keys from duplicate source elements yield one relation.
            Vector<Integer> processedElements = new Vector<Integer>();

            for(int j=0;j<currentAxmlElementLists.size();j++) {
                List axmlElements = currentAxmlElementLists.get(j);
                for (int k = 0; k < axmlElements.size(); k++) {
                    XmlElement currentAxmlChildElement = (XmlElement)axmlElements.get(k);

                    getLogger().debug(new StringBuffer().append("Mapping axml element:")
                                                        .append(currentAxmlChildElement.toString()).toString());

                    //lets get the key record (status and key strings) for the current element from the
                    //configuration. The key strings decide how the relation is identified.
                    KeyValueRecord keyRecord = MappingKeyManager.getKeyRecord(currentAxmlChildElement.getName());
                    // HAS_KEY_VALUE relates to an object that already exists in the index, built
                    // from a top-level element in phase one.
                    if(KeyValueRecord.Status.HAS_KEY_VALUE.equals(keyRecord.getKeyRecStatus()))
                    {
                       getLogger().debug("Found \"KeyValueRecord.Status.HAS_KEY_VALUE\" type of record for this element.");
                       // The key id is the hash of the concatenated key values; see
                       // generateIdFromKeyElements.
                       Integer keyId = generateIdFromKeyElements(currentAxmlChildElement, keyRecord);
                       getLogger().debug(new StringBuffer().append("Key Id generated for indexing is:").append(keyId).toString());
                       PlmObject childPlmObj = plmObjIndexer.get(keyId);
                       // A missing child means this relation is skipped; the continue also skips
                       // the detach at the end, so the element stays in the wrapper.
                       if(childPlmObj == null)//no child found for the parent. this plm api xml need not be mapped in this case
                       {
                           getLogger().debug(new StringBuffer().append("A child for the relation ")
                                                               .append(currentAxmlChildElement.getName())
                                                               .append("was not found. ")
                                                               .append("If this relation is supposed to be mapped to plm api xml then please export ")
                                                               .append("it with the children recursively. Don't forget to enable the mapping in ")
                                                               .append("the configuration file as well.").toString());
                           continue;
                       }
                       // A key id already related, or a null id, detaches the element with no
                       // second relation.
                       if(!markAsProcessed(processedElements, keyId))
                       {
                        currentAxmlChildElement.detach();
                        continue;
                       }
                       StringBuffer xPathToChildElement = new StringBuffer(
                         new StringBuffer().append("[valid-relative-classes/child=\"")
                         .append(childPlmObj.getEntity().getClassName())
                         .append("\"]").toString());

                        // The config entry must match both the parent class and the child object's
                        // class; zero matches give null and several matches throw.
                        XmlElement mappedElement =
                            getMapElemFromParentChildNames(new String(xPathToMappedElements),
                            new String(xPathToParentElement),
                            new String(xPathToChildElement));

                        if(this.mappingConfigurations.isNotMappable(mappedElement))
                        {
                            currentAxmlChildElement.detach();
                            continue;
                        }
                        createPlmRelation(parentPlmObj, childPlmObj, currentAxmlChildElement,mappedElement);
                    }
                    else if(KeyValueRecord.Status.HAS_KEY_ONLY.equals(keyRecord.getKeyRecStatus()))
                    {
                       getLogger().debug("Found \"KeyValueRecord.Status.HAS_KEY_ONLY\" type of record for this element.");
                       XmlElement mappedElement = getMapElemFromParentName(new String(xPathToMappedElements), new String(xPathToParentElement));
                       if(this.mappingConfigurations.isNotMappable(mappedElement))
                       {
                          currentAxmlChildElement.detach();
                          continue;
                       }

                       // The key is computed only after the entry is known to be mappable, so
                       // unmapped elements never reach the processed list.
                       Integer keyId = generateIdFromKeyElements(currentAxmlChildElement, keyRecord);
                       if(!markAsProcessed(processedElements, keyId))
                       {
                         currentAxmlChildElement.detach();
                         continue;
                       }

                       PlmObject childPlmObj = plmObjIndexer.get(keyId);
                       // The new child is indexed under its key, so other parents in the same
                       // document with the same key values relate to this one object until the
                       // index is cleared.
                       if(null == childPlmObj){
                            //create the empty plm object with the class,to which this axml element correspondes, as entity.
                            childPlmObj = createEmptyPlmObject(mappedElement);
                            plmData.addObject(childPlmObj);
                            plmObjIndexer.addToIndex(keyId, childPlmObj);
                       }
                       createPlmRelation(parentPlmObj, childPlmObj, currentAxmlChildElement, mappedElement);
                    }
                    else if(KeyValueRecord.Status.EMPTY_DUMMY.equals(keyRecord.getKeyRecStatus()))
                    {
                       // EMPTY_DUMMY has no key, so every element gets its own new empty child
                       // object.
                       getLogger().debug("Found \"KeyValueRecord.Status.EMPTY_DUMMY\" type of record for this element.");
                       // Removes elements equal to this one from the later duplicate lists, so the
                       // outer j loop will not make extra dummy children for them. The elements
                       // stay in the wrapper tree; only the lists change.
                       if(currentAxmlElementLists.size() > 1)
                       {
                         //remove equal elements from the remaining duplicate lists
                         for(int m = 1; m < currentAxmlElementLists.size(); m++)
                         {
                           List axmlDupElements = currentAxmlElementLists.get(m);
                           // The index advances only when nothing was removed. Example: list
                           // [A,B,A] with current A: remove gives [B,A] at l=0, then B keeps it
                           // and l=1, then A is removed giving [B], and 1 > 0 breaks.
                           for(int l = 0; l < axmlDupElements.size();)
                           {

                             if(currentAxmlChildElement.equals((XmlElement)axmlDupElements.get(l)))
                             {
                                axmlDupElements.remove(l);
                             }
                             else
                             {
                               l++;
                             }
                             if(l > axmlDupElements.size()-1)
                               break;

                           }
                         }
                       }
                        XmlElement mappedElement =
                            getMapElemFromParentName(new String(xPathToMappedElements),
                            new String(xPathToParentElement));

                       if(this.mappingConfigurations.isNotMappable(mappedElement))
                       {
                         currentAxmlChildElement.detach();
                         continue;
                       }

                       PlmObject childPlmObj = createEmptyPlmObject(mappedElement);
                       plmData.addObject(childPlmObj);
                       createPlmRelation(parentPlmObj, childPlmObj, currentAxmlChildElement, mappedElement);
                    } // else if(KeyValueRecord.Status.EMPTY_DUMMY.equals(keyRecord.getKeyRecStatus()))
                    // Reached by every path that did not continue, including records with any
                    // other status. Detaching removes the element from the wrapper tree so later
                    // queries on it no longer see it.
                    currentAxmlChildElement.detach();
                } // for (int k = 0; k < axmlElements.size(); k++)
            } // for(int j=0;j<currentAxmlElementLists.size();j++)
            getLogger().debug(new StringBuffer().append("Stopped processing the axml element : ")
                                           .append(currentAxmlElement.toString()).toString());
        } // for(int i = 0;i < remainingElements.size();i++)
    }

    /**
     * The empty child's class is the config entry's valid-relative-classes/child text, or "row"
     * when that text is empty.
     */
    private PlmObject createEmptyPlmObject(XmlElement mappedElement) throws PlmException
    {
       String childName = mappedElement.getElementText("valid-relative-classes/child");
       if(StringHelper.isEmpty(childName))
       {
          childName = new String("row");
       }
       getLogger().debug(new StringBuffer().append("Created empty child PlmObject of type ")
                                           .append(childName).toString());
       PlmObject childPlmObj = PlmFactory.createObject(childName);
       return childPlmObj;
    }

    /**
     * Returns true exactly once for each non-null key id; a repeat or a null id returns false, and
     * the caller then detaches the element.
     */
    private boolean markAsProcessed(Vector<Integer> processedElements, Integer keyId)
    {
        if(!processedElements.contains(keyId) && keyId != null)
        {
           processedElements.add(keyId);
           getLogger().debug(new StringBuffer()
                         .append("The generated key id ")
                         .append(keyId)
                         .append("is being added to processed list now.").toString());
           return true;
        }
        else
        {
           getLogger().debug(new StringBuffer()
                         .append("The generated key id ")
                         .append(keyId)
                         .append("already existed in the processed list.").toString());
           return false;
        }
    }

    private XmlElement getMapElemFromParentName(String xPathToMappedElements, String xPathToParentElem) throws PlmException
    {
       //get the elements for mapping
       List mappedConfigElementList = this.mappingConfigurations.getMappedElementsAtoPList(xPathToMappedElements);
       List<XmlElement> resultList = new Vector<XmlElement>();

       for(int i=0;i<mappedConfigElementList.size();i++)
       {
          XmlElement currentElement = (XmlElement)mappedConfigElementList.get(i);
          // Evaluated relative to the config entry, for example
          // ".[valid-relative-classes/parent=\"Part\"]", which finds a node only when the entry
          // lists that parent class.
          XmlNode temp = currentElement.getNode(new StringBuffer()
                                                    .append(".")
                                                    .append(xPathToParentElem).toString());
          if (temp != null)
           resultList.add(currentElement);
       }
       // the mapping has to be unique
       if(resultList.size() > 1)
       {
          StringBuffer sBuf = new StringBuffer(
                                 new StringBuffer()
                                   .append("Too many nodes found that match this Xpath expression : \"")
                                   .append(xPathToMappedElements)
                                   .append(xPathToParentElem)
                                   .append("\"\n")
                                   .append("Following non-unique problematic nodes found : ").toString());
          for(int i = 0;i < resultList.size(); i++)
          {
            sBuf.append( new StringBuffer().append(resultList.get(i).getName()).append("\n"));
          }
          String msg = sBuf.toString();
          getLogger().debug(msg);
          throw new PlmException(msg);
       }
       else if(resultList.size() == 1)
       {
         getLogger().debug(new StringBuffer()
                           .append("Found this Element for mapping ")
                           .append(resultList.get(0).toString())
                           .toString());
         return (XmlElement)resultList.get(0);
       }
       else
       {
          getLogger().debug("No mapping found");
          return null;
       }
    }

    private XmlElement getMapElemFromParentChildNames(String xPathToMappedElements, String xPathToParentElem, String xPathToChildElem) throws PlmException
    {
       //get the elements for mapping
       List mappedConfigElementList = this.mappingConfigurations.getMappedElementsAtoPList(xPathToMappedElements);
       List<XmlElement> resultList = new Vector<XmlElement>();

       for(int i=0;i<mappedConfigElementList.size();i++)
       {
          XmlElement currentElement = (XmlElement)mappedConfigElementList.get(i);
          // The two predicates are chained, as in ".[...parent=\"A\"][...child=\"B\"]", so an
          // entry matches only when it lists both classes.
          XmlNode temp = currentElement.getNode(new StringBuffer()
                                                    .append(".")
                                                    .append(xPathToParentElem)
                                                    .append(xPathToChildElem).toString());
          if (temp != null)
          {
           resultList.add(currentElement);
          }
       }
       // the mapping has to be unique
       if(resultList.size() > 1)
       {
          StringBuffer sBuf = new StringBuffer(
                                 new StringBuffer()
                                   .append("Too many nodes found that match this Xpath expression : \"")
                                   .append(xPathToMappedElements)
                                   .append(xPathToParentElem)
                                   .append("\"\n")
                                   .append("Following non-unique problematic nodes found : ").toString());
          for(int i = 0;i < resultList.size(); i++)
          {
            sBuf.append( new StringBuffer().append(resultList.get(i).getName()).append("\n"));
          }
          String msg = sBuf.toString();
          getLogger().debug(msg);
          throw new PlmException(msg);
       }
       else if(resultList.size() == 1)
       {
         getLogger().debug(new StringBuffer()
                           .append("Found this Element for mappping ")
                           .append(resultList.get(0).toString())
                           .toString());
         return (XmlElement)resultList.get(0);
       }
       else
       {
          getLogger().debug("No mapping found");
          return null;
       }
    }
    /**
     * For each source element in the wrapper, collects its children with the given name, converted
     * to a namespace-aware query. Wrapped elements with no such child contribute no list, so list
     * indexes need not match wrapper child positions.
     */
    private List<List> handleDuplicateAxmlElements(XmlElement wrapperElement, String axmlElementName)
    {
        List<List> elementLists = new Vector<List>();
        List identicalAxmlElements = wrapperElement.getChildren();
        axmlElementName = this.mappingConfigurations.getNamespaceAwareXpathQuery("axml", axmlElementName);

        for(int i=0;i < identicalAxmlElements.size();i++) {
            List axmlElementNameList = ((XmlElement)identicalAxmlElements.get(i)).getElements(axmlElementName);
            if(axmlElementNameList.size() > 0)
            {
                 elementLists.add(axmlElementNameList);
            }
        }
        return elementLists;
    }
	private Integer generateIdFromKeyElements(XmlElement axmlElementChild, KeyValueRecord keyRecord)
    {
        String[] keyElementNames = keyRecord.getKeyStrArray();
        if(null == keyElementNames)
        {
            return null;
        }
        StringBuffer sBuf = new StringBuffer();
        for(int i = 0; i < keyElementNames.length; i++)
        {
            if(keyElementNames[i].startsWith("@"))
            {
             // Strips the leading "@" so that "@id" reads the attribute "id".
             sBuf = sBuf.append(axmlElementChild.getAttributeValue(keyElementNames[i].substring("@".length())));
            }
            else
            {
                //get the key element value
                //first convert it into a namespace aware element
                String temp = this.mappingConfigurations.getNamespaceAwareXpathQuery("axml", keyElementNames[i]);
                sBuf = sBuf.append(axmlElementChild.getElementText(temp));
            }
        }
        return Integer.valueOf(new String(sBuf).hashCode());
    }
	/**
	 * The relation type is the config entry's name attribute. Its attributes are filled from the
	 * same entry's mapping elements, read from the relation's source element.
	 */
	private PlmRelation createPlmRelation(PlmObject parentPlmObj, PlmObject childPlmObj, XmlElement aXmlSourceElement, XmlElement mappedElement) throws PlmException {
		PlmRelation relation = parentPlmObj.createRelation(mappedElement.getAttributeValue("name"), childPlmObj);
		//add values for the attributes in that relation...
		setAttributeValues(aXmlSourceElement,relation,mappedElement);
		getLogger().debug(new StringBuffer().append("Actual relation with id = ").append(relation.getId())
							.append(" created for parent PlmObject with id = ")
							.append(parentPlmObj.getId()).append(" with the child PlmObject having an id = ")
							.append(childPlmObj.getId()).toString());
		return relation;
	}
	/**
	 * Each descendant mapping element pairs an XPath, axml-name, that is relative to the source
	 * with a target attribute name, source. The XPath is tried as written, then in namespace-aware
	 * form, and a mapping matching neither is skipped.
	 */
	private void setAttributeValues(XmlElement aXmlSourceElement, PlmChild targetPlmObject,XmlElement mappedElement) throws PlmException {
        List attributesMappings = mappedElement.getElements("descendant::mapping");
        int size = attributesMappings.size();
        for(int i = 0; i < size; i++)
        {
           XmlElement currentMappingElement = (XmlElement)attributesMappings.get(i);
           String axmlName = currentMappingElement.getAttributeValue("axml-name");
           if(StringHelper.isEmpty(axmlName))
           {
             continue;
           }
           List sourceElements = aXmlSourceElement.getNodes(axmlName);
           if(null == sourceElements || sourceElements.size() == 0)
           {
              //so very possibily the custom namspace prefix has not been used.
              //so convert it into a namespace aware element
              axmlName = this.mappingConfigurations.getNamespaceAwareXpathQuery("axml", axmlName);
              sourceElements =  aXmlSourceElement.getNodes(axmlName);
              if(null == sourceElements || sourceElements.size() == 0)
              {
                 continue;
              }
           }
           String sourceName = currentMappingElement.getAttributeValue("source");

           // The target attribute's data type chooses between concatenating all matches and
           // requiring exactly one match.
           String type = targetPlmObject.getAttribute(sourceName).getDataType();

           if("multiple-selection".equals(type))
           {
             setListAttributes(sourceElements, targetPlmObject, sourceName,currentMappingElement);
           }
           else
           {
            //check if the XPath expression returned a unique node like in case of relations.
             if(sourceElements.size() > 1)
             {
               StringBuffer sBuf = new StringBuffer(
               new StringBuffer()
               .append("The XPath expression \"")
               .append(axmlName)
               .append("\" did not return a unique node.\n")
               .append("Following non-unique nodes names were found : \n").toString());

               for(int j = 0;j < sourceElements.size();j++)
               {
                sBuf.append(new StringBuffer().append(((XmlElement)sourceElements.get(j)).getName()).append("\n"));
               }
               String msg = sBuf.toString();
               getLogger().debug(msg);
               throw new PlmException(msg);
             }
             //now since all 'is null' checks are done, just take the 0'th element.
             XmlNode currentSourceElement = (XmlNode)sourceElements.get(0);

             if(currentSourceElement instanceof XmlElement)
             {
                String value = currentSourceElement.getText();
                targetPlmObject.setAttributeValue(sourceName, value);
                getLogger().debug(new StringBuffer()
                                  .append("Setting attribute ")
                                  .append(sourceName)
                                  .append(" with value = ")
                                  .append(value).toString());

             }
             else if(currentSourceElement instanceof XmlAttribute)
             {
                 // An attribute node's value is read back by name, with the first character (the
                 // "@") stripped, so "@name" reads "name".
                 String value = aXmlSourceElement.getAttributeValue(axmlName.substring(1));
                 targetPlmObject.setAttributeValue(sourceName, value);
                 getLogger().debug(new StringBuffer()
                                 .append("Setting attribute ")
                                 .append(sourceName)
                                 .append(" with value = ")
                                 .append(value).toString());
             }
             // Only single-valued sources are detached; multiple-selection sources stay in the
             // element and still reach the relation pass.
             currentSourceElement.detach();//detach the source element
           }
        }
    }

	/**
	 * Joins the text of every matched source element using the separator configured for its
	 * axml-name, for example "a" and "b" with "," give "a,b". The caller passes a list with at
	 * least one element.
	 */
	private void setListAttributes(List sourceAxmlElements,PlmChild targetPlmObject,String plmTargetAttributeName,XmlElement mapConfigElement) throws PlmException
	{
		String axmlSourceName = mapConfigElement.getAttributeValue("axml-name");
		// Looked up with the axml-name as written in the mapping, not the namespace-aware form the
		// caller may have used to find the elements.
		String separator = this.mappingConfigurations.getSeperatorCharacter(axmlSourceName);
		//concatenate the values of all source elements using the separator
		StringBuffer resultantValue = new StringBuffer(((XmlElement)sourceAxmlElements.get(0)).getText());
		for(int i = 1; i < sourceAxmlElements.size();i++)
		{
			resultantValue.append(new StringBuffer().append(separator).append(((XmlElement)sourceAxmlElements.get(i)).getText()));
		}
		getLogger().debug(new StringBuffer()
		                    .append("Concatenating the ")
							.append(axmlSourceName)
							.append(" fields values to get ")
							.append(resultantValue).toString());
		targetPlmObject.setAttributeValue(plmTargetAttributeName,new String(resultantValue));
	}
	public String map(final String sourceStr) {
		return null;
	}
	public XmlDocument map(final PlmRequest plmRequest) throws PlmException {

		return null;
	}
}
