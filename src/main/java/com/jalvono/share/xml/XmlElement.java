package com.jalvono.share.xml;

import com.jalvono.share.lang.ObjectHelper;
import com.jalvono.share.lang.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Comment;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;

/** 
 * This class does not use inheritance to work on the elements. It merely
 * encapsulates an Element object and wraps and delegates the necessary calls.
 * 
 * Provides a raw facility to work with generic XML elements.
 */
public class XmlElement 
extends AbstractXmlNode
implements Serializable, Cloneable {
  private static final long serialVersionUID = -4932115635990259742L;
  /** Holds the peer element. */
  private Element mPeer; 
  
  /** 
   * Creates an XmlElement with a peer element.
   *
   * @param element The peer.
   * @exception IllegalArgumentException If no element is specified.
   */
  public XmlElement(Element element)
  throws IllegalArgumentException {
    if ( null == element ) {
      throw new IllegalArgumentException("Element must not be null");
    }
    mPeer = element;
    // Sets the cross-reference between this element & the associated node.
    setPeerNode(mPeer);
  }
  
  /** 
   * Create an element from another element.
   *
   * @param element The initial element.
   * @exception IllegalArgumentException If no element is specified.
   */
  public XmlElement(XmlElement element) 
  throws IllegalArgumentException {
    // The peer is cloned, so the copy shares no nodes with the source. A null argument fails with
    // NullPointerException, not IllegalArgumentException.
    this((Element)element.mPeer.clone());
  }
  
  /** 
   * Creates an XmlElement with the specified name.
   *
   * @param name The name of the element to create
   * @exception IllegalArgumentException If no name is specified.
   */
  public XmlElement(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    mPeer = DocumentHelper.createElement(name);
    // Sets the cross-reference between this element & the associated node.
    setPeerNode(mPeer);
  }
  
  /** 
   * Creates an XmlElement with the specified name and namespace.
   *
   * @param name The name of the element.
   * @param namespace The namespace.
   * @exception IllegalArgumentException If no name or namespace is specified.
   */
  public XmlElement(String name, XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    if ( null == namespace ) {
      throw new IllegalArgumentException("Namespace must not be null");
    }
    Namespace peerNamespace = namespace.getPeer();
    mPeer = DocumentHelper.createElement(
      DocumentHelper.createQName(name, peerNamespace));
    // Sets the cross-reference between this element & the associated node.
    setPeerNode(mPeer);
  }
  
  /** 
   *
   * Accesses the peer element.
   */
  Element getPeer() {
    return mPeer;
  }
  
  /** 
   *
   * Returns the name of the element.
   */
  public String getName() {
    return mPeer.getName();
  }
  
  /** 
   * Sets the name of the element.
   *
   * @param name The name of the element.
   */
  public XmlElement setName(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    mPeer.setName(name);
    return this;
  }
  
  /** 
   *
   * Gets the text value of the element or an empty string if the
   * element does not have a text value assigned.
   */
  public String getText() {
    return mPeer.getText();
  }
  
  /** 
   * Does the same thing as <code>getText()</code> only that
   * it also trims any whitespace from the returned value.
   */
  public String getTextTrim() {
    return mPeer.getTextTrim();
  }
  
  /** 
   * Sets the text value of the element.
   *
   * @param text The text value.
   */
  public void setText(String text) {
    // Null is turned into an empty string, so setText(null) clears the text instead of passing
    // null to the peer.
    if ( null == text ) {
      text = "";
    }
    // Strips out illegal XML bytes.
    text = XmlTransformer.removeIllegalBytes(text);
    if ( text != null ) {
      mPeer.setText(text);
    }
  }
  
  /** 
   * Add a child to the element.
   *
   * @param element The child.
   * @exception IllegalArgumentException If the specified child has a namespace that
   * is not the same that was assigned to the parent.
   */
  public XmlElement addContent(XmlElement element)
  throws IllegalArgumentException {
    if ( null == element ) {
      throw new IllegalArgumentException("Element must not be null");
    }
    // We have to check for default name spaces as they are handled
    // differently by the library.
    Namespace parentNamespace = getDefaultNamespace(mPeer);
    Namespace elementNamespace = getDefaultNamespace(element.mPeer);
    if ( null != parentNamespace && null == elementNamespace ) {
      throw new IllegalArgumentException("Child element must have same namespace as this element");
    }
    // The child's own peer is inserted, not a copy. The caller's wrapper therefore keeps operating
    // on this tree.
    mPeer.add(element.mPeer);
    return this;
  }
  
  /** 
   * Creates an XmlElement named by the specified String
   * and adds it to the XML tree just like calling
   * <pre>
   *    element.addContent(new XmlElement(someString));
   * </pre>
   * 
   * It is not the same as the setText(String text) method.
   *
   * @param text The name for the element to be created.
   * @exception IllegalArgumentException If the text is empty or the specified child
   * has a namespace that is not the same that was assigned to the parent.
   */
  public XmlElement addContent(String text)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(text) ) {
      throw new IllegalArgumentException("Text must not be null");
    }
    // The string is used as an element name, not as text content. Names are validated by the
    // XmlElement(String) constructor.
    return addContent(new XmlElement(text));
  }
  
  /** 
   * Add a comment to this element.
   *
   * @param text The text of the comment.
   * @exception IllegalArgumentException If the text is null or empty.
   */
  public void addComment(String text)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(text) ) {
      throw new IllegalArgumentException("Comment must not be empty");
    }
    // removeComment strips illegal characters the same way, so the same input text will still
    // match the stored comment.
    text = XmlTransformer.removeIllegalBytes(text);
    Comment comment = DocumentHelper.createComment(text);
    mPeer.add(comment);
  }
  
  /** 
   * Get the attribute with the specified local name which belongs to
   * no namespace.
   *
   * @param name The name of the attribute.
   * @return The attribute or null if no attribute with the given name
   * exists.
   * @exception IllegalArgumentException If the name is empty.
   */
  public XmlAttribute getAttribute(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    Attribute peerAttrib = mPeer.attribute(name);
    if ( null == peerAttrib ) {
      return null;
    }    
    XmlAttribute result = new XmlAttribute(peerAttrib);
    // Links the wrapper back to this element. The namespaced overload does not link its result.
    result.setElement(this);
    return result;
  }
  
  /** 
   * Get the attribute with the specified local name from the specified namespace.
   *
   * @param name The name of the attribute.
   * @param namespace The namespace.
   * @return The attribute or null if no attribute with the given name
   * exists for the specified namespace.
   * @exception IllegalArgumentException If the name is empty or no namespace is specified.
   */
  public XmlAttribute getAttribute(String name, XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    if ( null == namespace ) {
      throw new IllegalArgumentException("Namespace must not be null");
    }
    Namespace peerNamespace = namespace.getPeer();
    QName qname = new QName(name, peerNamespace);
    Attribute peerAttrib = mPeer.attribute(qname);
    if ( null == peerAttrib ) {
      return null;
    }    
    return new XmlAttribute(peerAttrib);
  }
  
  /** 
   * Get the value of the attribute with the specified
   * local name.
   *
   * @param name The name of the attribute.
   * @return The attribute value or null if no attribute with the given name
   * exists.
   * @exception IllegalArgumentException If the name is empty.
   */
  public String getAttributeValue(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    XmlAttribute attrib = getAttribute(name);
    if ( null == attrib ) {
      return null;
    }    
    return attrib.getText();
  }
  
  /** 
   * Get the value of the attribute with the specified local name.
   *
   * @param name The name of the attribute.
   * @param defaultValue The value to use if an attribute with the specified
   * local name does not exist.
   * @return The attribute value or the specified default value if no attribute
   * with the given name is present.
   * @exception IllegalArgumentException If the name is empty.
   */
  public String getAttributeValue(String name, String defaultValue)
  throws IllegalArgumentException {
    String result = getAttributeValue(name);
    return (null == result) ? defaultValue : result;
  }
  
  /** 
   * Get the value of the attribute with the specified local name from
   * the specified namespace.
   *
   * @param name The name of the attribute.
   * @param namespace The namespace.
   * @return The attribute value or null if no attribute with the given name
   * exists.
   * @exception IllegalArgumentException If the name is empty or no namespace is specified.
   */
  public String getAttributeValue(String name, XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    XmlAttribute attrib = getAttribute(name, namespace);
    if ( null == attrib ) {
      return null;
    }    
    return attrib.getText();
  }
  
  /** 
   * Get all attributes associated with this element.
   *
   * @return The list of attributes. The list can be empty.
   */
  public List getAttributes() {
    // Each call builds new wrappers in a new list. Changing that list does not change the
    // element's attributes.
    List peerAttrList = mPeer.attributes();
    if ( peerAttrList == null ) {
      return null;
    }
    Iterator attrIterator = peerAttrList.iterator();
    List attrList = new ArrayList();
    while ( attrIterator.hasNext() ) {
      Attribute peerAttr = (Attribute)attrIterator.next();
      XmlAttribute attr = new XmlAttribute(peerAttr);
      attrList.add(attr);
    }    
    return attrList;
  }

  /** 
   * Get the first child of this element with the specified local
   * name which does not belong to any namespace.
   *
   * @param name The local name of the child.
   * @return The child or null if no child with the given name exists.
   * @exception IllegalArgumentException If the name is empty.
   */
  public XmlElement getChild(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    Element node = mPeer.element(name);
    if ( null == node ) {
      return null;
    }
    return new XmlElement(node);
  }
  
  /** 
   * Get the first child of this element with the specified local
   * name which does belong to the specified namespace.
   *
   * @param name The local name of the child.
   * @param namespace The namespace.
   * @return The child or null if no child with the given name exists.
   * @exception IllegalArgumentException If the name is empty or no namespace is specified.
   */
  public XmlElement getChild(String name, XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    if ( null == namespace ) {
      throw new IllegalArgumentException("Namespace must not be null");
    }
    Namespace peerNamespace = namespace.getPeer();
    QName qname = new QName(name, peerNamespace);
    Element node = mPeer.element(qname);
    if ( null == node ) {
      return null;
    }
    return new XmlElement(node);
  }
  
  /** 
   * Get the text value of the first child of this element with the specified
   * local name which has no namespace.
   *
   * @param name The local name of the child.
   * @return The child text or null if no child with the given name is found.
   * @exception IllegalArgumentException If the name is empty.
   */
  public String getChildText(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    XmlElement child = getChild(name);
    if ( null == child ) {
      return null;
    }   
    return child.getText();
  }
  
  /** 
   * Get the text value of the first child of this element with the specified
   * local name which has a namespace.
   *
   * @param name The local name of the child.
   * @param namespace The namespace.
   * @return The child text or null if no child with the given name is found.
   * @exception IllegalArgumentException If the name is empty or no namespace is specified.
   */
  public String getChildText(String name, XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    XmlElement child = getChild(name, namespace);
    if ( null == child ) {
      return null;
    }    
    return child.getText();
  }
  
  /** 
   * Get the children of this element.
   *
   * @return The list of children.
   */
  public List getChildren() {
    List peerChildrenList = mPeer.elements();
    if ( peerChildrenList == null ) {
      return null;
    }
    Iterator childrenIterator = peerChildrenList.iterator();
    List childrenList = new ArrayList();
    while ( childrenIterator.hasNext() ) {
      Element tempPeerElement = (Element)childrenIterator.next();
      XmlElement element = new XmlElement(tempPeerElement);
      childrenList.add(element);
    }
    return childrenList;
  }
  
  /** 
   * Get the namespace associated with this element.
   *
   * @return The namespace, or an empty namespace if no namespace is set.
   */
  public XmlNamespace getNamespace() {
    Namespace peerNamespace = mPeer.getNamespace();
    // Assumed that the Lib class returns this constant if no
    // namespace is defined.
    if ( Namespace.NO_NAMESPACE == peerNamespace ) {
      return new XmlNamespace();
    }
    return new XmlNamespace(peerNamespace);
  }
  
  /** 
   * Get the namespace declarations for this element.
   *
   * @return The list of namespace declarations. The list can be empty.
   */
  public List getNamespaces() {
    List result = new ArrayList();
    List peerNamespaces = mPeer.declaredNamespaces();
    for ( Iterator it = peerNamespaces.iterator(); it.hasNext(); ) {
      Namespace peerNamespace = (Namespace)it.next();
      result.add(new XmlNamespace(peerNamespace));
    }
    return result;
  }
  
  /** 
   * Returns the name of the Element along with the prefix, eg <code>soap:Body</code>.
   *
   * @return The qualified name of this node.
   */
  public String getQualifiedName() {
    return mPeer.getQualifiedName();
  }
  
  /** 
   * Remove the specified attribute from this element.
   * If the attribute does not exist, false is returned.
   *
   * @param name The local name of the attribute to be removed.
   * @return true if the attribute was removed, else it was not found.
   * @exception IllegalArgumentException If the name is empty.
   */
  public boolean removeAttribute(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    Attribute peerAttribute = mPeer.attribute(name);
    return mPeer.remove(peerAttribute);
  }
  
  /** 
   * Remove the specified attribute from this element within the specified namespace.
   * If the attribute does not exist, false is returned.
   *
   * @param name The local name of the attribute to be removed.
   * @param namespace The namespace.
   * @return true if the attribute was removed, else it was not found.
   * @exception IllegalArgumentException If the name is empty or no namespace is specified.
   */
  public boolean removeAttribute(String name, XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    if ( null == namespace ) {
      throw new IllegalArgumentException("Namespace must not be null");
    }
    Namespace peerNamespace = namespace.getPeer();
    QName qname = new QName(name, peerNamespace);
    Attribute peerAttribute = mPeer.attribute(qname);
    return mPeer.remove(peerAttribute);
  }
  
  /**
   * Remove a specified child from this element.
   * If no child with the specified name exists, false is returned.
   *
   * @param name The local name of the child to be removed.
   * @return true if the child was found and removed, else false.
   * @exception IllegalArgumentException If the name is empty.
   */
  public boolean removeChild(String name)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    // Only the first child with this name is removed, the same one that element(name) returns.
    return mPeer.remove(mPeer.element(name));
  }
  
  /**
   * Remove a specified child from this element.
   * If no child with the specified name exists or if the child does not
   * belong to the specified namespace, false is returned.
   *
   * @param name The local name of the child to be removed.
   * @param namespace The namespace in which the child should be present.
   * @return true if the child was found and removed, else false.
   * @exception IllegalArgumentException If the name is empty or no namespace is specified.
   */
  public boolean removeChild(String name, XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(name) ) {
      throw new IllegalArgumentException("Name must not be empty");
    }
    if ( null == namespace ) {
      throw new IllegalArgumentException("Namespace must not be null");
    }
    Namespace peerNamespace = namespace.getPeer();
    QName qname = new QName(name, peerNamespace);
    return mPeer.remove(mPeer.element(qname));
  }

  /**
   * Removes a specified child from this element.
   *
   * @param child The element to be removed.
   * @return true if the child was found and removed, else false.
   */
  public boolean removeChild(XmlElement child) {
    return mPeer.remove(child.mPeer);
  }
  
  /**
   * Removes all child elements from this element.
   *
   * @return true if all children could be removed, false otherwise.
   */
  public boolean removeChildren() {
    boolean removedAll = true;
    List peerChildrenList = mPeer.elements();
    if ( peerChildrenList == null ) {
      return false;
    }
    Iterator childrenIterator = peerChildrenList.iterator();
    while ( childrenIterator.hasNext() ) {
      Element crtElement = (Element)childrenIterator.next();
      boolean removed = mPeer.remove(crtElement);
      if ( !removed ) {
        removedAll = false;
      }
    }
    return removedAll;
  }
  
  /**
   * Detaches the specified element from its parent.
   *
   * @param element The element to be removed.
   * @return true if the element was detached, else false.
   */
  public boolean removeContent(XmlElement element)
  throws IllegalArgumentException {
    if ( null == element ) {
      throw new IllegalArgumentException("Element must not be null");
    }   
    // The element is detached from whatever parent it has, which need not be this element.
    if ( null == element.mPeer.detach() ) {
      return false;
    }
    return true;
  }
  
  /**
   * Removes a specified comment from this element.
   *
   * @param text The text of the comment.
   * @exception IllegalArgumentException If the text is null or empty.
   */
  public void removeComment(String text)
  throws IllegalArgumentException {
    if ( StringHelper.isEmpty(text) ) {
      throw new IllegalArgumentException("Comment must not be empty");
    }
    text = XmlTransformer.removeIllegalBytes(text);
    // Only the first direct comment whose text matches is removed. Comments inside child elements
    // are not searched.
    for ( Iterator it = mPeer.nodeIterator(); it.hasNext(); ) {
      Object node = it.next();
      if ( node instanceof Comment && text.equals(((Comment)node).getText()) ) {
        mPeer.remove((Comment)node);
        break;
      }
    }
  }
  
  /** 
   * Set a new attribute for the specified element.
   * If the specified attribute already exists, its value is replaced.
   *
   * @param attribute The attribute to set.
   * @return This element.
   * @exception IllegalArgumentException If the specified attribute is null.
   */
  public XmlElement setAttribute(XmlAttribute attribute)
  throws IllegalArgumentException {
    if ( null == attribute ) {
      throw new IllegalArgumentException("Attribute must not be null");
    }
    Namespace peerNamespace = null;
    XmlNamespace ns = attribute.getNamespace();
    if ( null != ns ) {
      peerNamespace = ns.getPeer(); 
    }
    // An attribute without a namespace is stored under a QName with a null namespace. The value is
    // copied from the wrapper's text.
    QName qname = new QName(attribute.getName(), peerNamespace);
    mPeer.addAttribute(qname, attribute.getText());
    // The wrapper is linked to this element, but the peer attribute stored here is a new one built
    // from the wrapper's name and text.
    attribute.setElement(this);
    return this;
  }
  
  /** 
   * Set the attributes of this element.
   * The current attributes are cleared and replaced with the new ones.
   *
   * @param attributes The list of attributes to set.
   * @return This element.
   * 
   * @exception IllegalArgumentException If no attributes are specified.
   */
  public XmlElement setAttributes(List attributes)
  throws IllegalArgumentException {
    if ( null == attributes ) {
      throw new IllegalArgumentException("Attributes must not be null");
    }
    // All existing attributes are replaced by new peers built from name, namespace and text.
    // Unlike setAttribute, the passed wrappers are not linked to this element.
    List peerAttrList = new ArrayList();
    Iterator attrIterator = attributes.iterator();
    while ( attrIterator.hasNext() ) {
      XmlAttribute attr = (XmlAttribute)attrIterator.next();
      XmlNamespace namespace = attr.getNamespace();
      Namespace peerNamespace = null;
      if (namespace != null) {
        peerNamespace = namespace.getPeer(); 
      }
      QName qname = new QName(attr.getName(), peerNamespace);
      Attribute peerAttr = DocumentHelper.createAttribute(mPeer, qname, attr.getText());
      peerAttrList.add(peerAttr);
    }
    mPeer.setAttributes(peerAttrList);
    return this;
  }
  
  /** 
   * Set the children of this element, replacing its current content.
   * 
   * The list of XML elements is converted to a list of native peer elements
   * before it is handed to the peer.
   *
   * @param children The children.
   * @return This element.
   * @exception IllegalArgumentException If no children are specified.
   */ 
  public XmlElement setChildren(List children)
  throws IllegalArgumentException {
    if ( null == children ) {
      throw new IllegalArgumentException("Children must not be null");
    }
    // The children's own peers are used, not copies. They replace all content, including text and
    // comments. Every entry must be an XmlElement or the cast fails.
    List peerChildrenList = new ArrayList();
    Iterator childrenIterator = children.iterator();
    while ( childrenIterator.hasNext() ) {
      XmlElement element = (XmlElement)childrenIterator.next();
      peerChildrenList.add(element.mPeer);
    }
    mPeer.setContent(peerChildrenList);
    return this;
  }
  
  /** 
   * Set the namespace for the element.
   *
   * @param namespace The namespace.
   * @exception IllegalArgumentException If no namespace is specified
   *               or the default namespace is passed.
   */
  public XmlElement setNamespace(XmlNamespace namespace)
  throws IllegalArgumentException {
    if ( null == namespace ) {
      throw new IllegalArgumentException("Namespace must not be null");
    }
    Namespace peerNamespace = namespace.getPeer();
    // A default namespace (no prefix, non-empty URI) cannot be added here; it must come from the
    // constructor's QName. Other namespaces are added as declarations and do not change the
    // element's own namespace.
    if ( isDefaultNamespace(peerNamespace) ) {
      throw new IllegalArgumentException("The default namespace should be passed to the contructor!");
    }
    mPeer.add(peerNamespace);
    return this;
  }
  
  /** 
   * Returns the namespace of the element if it is a default namespace.
   *
   * @param element The element.
   * @return The default namespace or null if the element has none.
   */
  private static Namespace getDefaultNamespace(Element element) {
    if ( null == element ) {
      return null;
    }
    // Uses the element's own namespace, not the namespaces it declares.
    Namespace namespace = element.getQName().getNamespace();
    if ( isDefaultNamespace(namespace) ) {
      return namespace;
    }
    return null;
  }
  
  /** 
   * Determines whether the namespace is a default namespace,
   * i.e. it has no prefix but a URI.
   *
   * @param peerNamespace The namespace.
   */
  private static boolean isDefaultNamespace(Namespace peerNamespace) {
    String prefix = peerNamespace.getPrefix();
    String uri = peerNamespace.getURI();
    // Prefix null or empty and URI non-empty. For example, ("", "urn:x") is a default namespace,
    // while ("soap", "urn:x") and ("", "") are not.
    return ( (StringHelper.isEmpty(prefix) && !StringHelper.isEmpty(uri) ) ? true : false );
  }
  
  /**
   * Returns the child element selected by the given XPath expression.
   *
   * @param xPathQuery XPath query pointing to the element being asked for.
   */
  public XmlElement getElement(String xPathQuery) {    
  	Element peerResult = (Element)XmlHelper.selectSingleNode(xPathQuery, getPeer());
  	if ( null == peerResult ) {
      return null;
  	}
  	return new XmlElement(peerResult);
  }

  /**
   * Returns the text of the child element selected by the given XPath expression.
   *
   * @param xPathQuery XPath query pointing to the element being asked for.
   */
  public String getElementText(String xPathQuery) {
  	XmlElement node = getElement(xPathQuery);
  	if ( null == node ) {
  	  return null;
  	}
  	return node.getText();
  }
  
  /**
   * Returns a list of elements selected by the given XPath expression.
   * This method comes in handy when various elements at the same level
   * are to be processed.
   *
   * @param xPathQuery XPath query identifying the matching elements.
   */
  public List getElements(String xPathQuery) {
    List peerResults = XmlHelper.selectNodes(xPathQuery, getPeer());
    Iterator resultIterator = peerResults.iterator();
    List results = new ArrayList();
    while ( resultIterator.hasNext() ) {
      Object obj = resultIterator.next();
      if ( obj instanceof Element ) {
        Element tempPeerElement = (Element)obj;
        XmlElement element = new XmlElement(tempPeerElement);
        results.add(element);
      }
    }
    return results;
  }
  
  /**
   * Checks whether or not this node currently has a parent.
   *
   *@returns True if the node has a parent. False otherwise.
   */
  public boolean hasParent() {
    return ( null != mPeer.getParent() );
  }
  
  /**
   * Detaches this element from its current parent.
   */
  public XmlNode detach() {
    return super.detach();
  }

  /**
   * Checks if this is equal to another element.
   * The other element must have the same name, 
   * namespace and attributes as this one,
   * and through recursion on the children elements.
   */
	final public boolean equals(Object obj) {
	  
	  // Equality requires the same local name and namespace, the same attributes in the same
	  // order, and equal child elements in the same order. Text content and comments are not
	  // compared.
	  if ( null == obj ) return false;
    if (super.equals(obj)) return true;
	  
		if ( ! (obj instanceof XmlElement) ) {
			return false;    
		}
    
		XmlElement objElement = (XmlElement) obj;
    Element objPeerElement = objElement.mPeer;
		if ( mPeer.getName().equals(objPeerElement.getName()) ) {
      
      //  Compare the namespaces.
      XmlNamespace peerNS = new XmlNamespace(mPeer.getNamespace());
      XmlNamespace objNS = new XmlNamespace(objPeerElement.getNamespace());
      if (ObjectHelper.equals(peerNS, objNS)) {
        // Compare the attributes.		
        Iterator peerIt = mPeer.attributeIterator();
        Iterator objIt = objPeerElement.attributeIterator();
        // Attributes are paired by position. If either side runs out first, the elements are
        // unequal, so a reordered attribute list also makes them unequal.
        while (peerIt.hasNext()) {
          XmlAttribute peerAttr = null, objAttr = null;
          try {
            peerAttr = new XmlAttribute((Attribute)peerIt.next());
          } catch (NoSuchElementException e) {
            return false;
          }
          try {
            objAttr = new XmlAttribute((Attribute)objIt.next());
          } catch (NoSuchElementException e) {
            return false;
          }
          if (! ObjectHelper.equals(peerAttr, objAttr)) {
            return false;
          }
        }
        if (objIt.hasNext()) {
          return false;
        }
      } else {
        return false;
      }
      // Check through recursion on the children.
		  Iterator peerChildrenIt = getChildren().iterator();
		  Iterator objChildrenIt = objElement.getChildren().iterator();
		  // Each child pair is compared with XmlElement.equals, so the whole subtree is checked
		  // recursively in order.
		  while ( peerChildrenIt.hasNext() ) {
		  	Object peerObj = null, objObj = null;
	 	  	try {
 			  	peerObj = peerChildrenIt.next();
	 	  	} catch (NoSuchElementException e) {
	 	  		return false;
	 	  	}
		  	try {
 			  	objObj = objChildrenIt.next();
	 	  	} catch (NoSuchElementException e) {
	 	  		return false;
	 	  	}
	  		if ( ! ObjectHelper.equals(peerObj, objObj) ) {
	  			return false;
	 	  	}
		  }
		  if ( objChildrenIt.hasNext() ) {
		  	return false;
		  }
		} else {
			return false;
		}
		return true;
	}

  public XmlElement copy() {
    return new XmlElement(this);
  }
  
  public Object clone() {
    return copy();
  }
  
  public String toString() {
    return mPeer.asXML();
  }

  public int hashCode() {
    // Based on the name, which equal elements 
    // always share.
    return mPeer.getName().hashCode();
  }
  
  /**
   * Returns the number selected by the given XPath expression.  
   *
   * @param xPathQuery XPath query pointing to the value being asked for.
   */
  public Number getElementNumber(String xPathQuery) {
    Number peerResults = mPeer.numberValueOf(xPathQuery);
    return peerResults;
  }  
  
  /**
   * Returns the parent element.
   *
   * @return The parent or null if this element does not have a parent.
   */
  public XmlElement getParent() {
    if ( null == mPeer ) {
      return null;
    }
    // A root element reports no parent, even though its peer sits under a document. A new wrapper
    // is returned on every call.
    if ( !mPeer.isRootElement() && (null != mPeer.getParent()) ) {
      return new XmlElement(mPeer.getParent());
    }
    return null;
  }
  
  /** 
   * Traverse the XML hierarchy of this XmlElement until the root
   * is found. It is possible that this very element is a root and
   * in this case it will be returned.
   *
   * @return The root element.
   * 
   * Pseudocode is:
   *  <pre>
   *  public Element getRoot() {
   *    if (this.isRoot()) {
   *      return this;
   *    } else {
   *      // Get the parent.
   *      XmlElement parent = getParent();
   *      if (parent is null) {
   *        return this;
   *      } else {
   *        return parent.getRoot();
   *      }
   *    }
   *  }
   * </pre>
   */
  public XmlElement findRoot() {
    // Walks up one level per recursion. A detached element returns itself.
    if ( isRootElement() ) {
      return this;
    }
    XmlElement parent = getParent();
    if ( null == parent ) {
      return this;
    }
    return parent.findRoot();
  }
    
  /**
   * Dynamically creates the required hierarchy nodes in order
   * for the XPATH query to be a valid selector in the form of a 
   * child of this node.
   *
   * @param xPathQuery The interested XPath-style query.
   * @return The element corresponding to the end of the specified
   * XPath query.
   *
   * Example: <code>createElements("envelope/body/text");</code>
   * starting from the envelope node.
   */
  public XmlElement createElements(String xPathQuery) {
    return createElements(this, xPathQuery);
  }
  
  /**
   * Dynamically creates the required hierarchy nodes in order
   * for the XPATH query to be a valid selector in the form of a 
   * child of the specified node.
   *
   * @param node The node to start from.
   * @param xPathQuery The interested XPath-style query.
   * @return The element corresponding to the end of the specified
   * XPath query.
   *
   * Example: <code>createElements(envelope, "envelope/body/text");</code>
   * starting from the envelope node.
   */
  public static XmlElement createElements(XmlElement node, String xPathQuery) {
    // Skip empty queries.
    if ( StringHelper.isEmpty(xPathQuery) ) {
      // A null or empty query returns null, not the start node.
      return null;
    }
    XmlElement result = node;
    String treePath = "";
    // Tokenize the path and check for existence of each token
    // in the context of the given node and below.
    StringTokenizer st = new StringTokenizer(xPathQuery, "/");
    while ( st.hasMoreTokens() ) {
      boolean found = false;
      String token = st.nextToken();
      // The path starts with '/', so the existence check below is an absolute XPath. It is
      // evaluated from the document root of result, not relative to result.
      treePath = treePath + "/" + token;
      
      // Now check if that node is in this element.
      List check =  ((null == result) ?  
          null :
          result.getElements(treePath+"/*"));
      // If we have found something.
      if ( null != check && 0 != check.size() ) {
        // Check to see if there is a match.
        for ( Iterator it = check.iterator();
              it.hasNext(); ) {
          XmlElement element = (XmlElement)it.next();
          // The first segment is cut from the query, and the remainder is resolved from the
          // matched child's parent. Reaching the last segment, or getting a non-null result from
          // the recursion, stops the outer loop.
          int pos = xPathQuery.indexOf("/");
          // Skip over previous slashes (which should be only one).
          if ( 0 == pos ) {
            xPathQuery = xPathQuery.substring(1);
          }
          pos = xPathQuery.indexOf("/");  
          if ( -1 == pos ) {
            result = element.getParent();
            found = true;
            break;
          }
          xPathQuery = xPathQuery.substring(pos);
          result = createElements(element.getParent(), xPathQuery);
          // If we have found the last element.
          if ( null != result ) {
            found = true;
            // Get outta here!
            break;
          }
        }
      } else {
        // In this case we need to start creating the tree
        // from this point on.
        XmlElement element = new XmlElement(token);
        // We call it this way to use the rules defined in addContent()
        // to throw an exception if siblings have different namespaces.
        if ( null != result ) {
          // With a null start node, the first created element has no parent.
          // XmlDocument.createElements relies on this to install the chain's top as the root.
          result.addContent(element);
        }
        result = element;
      }
      if ( found ) {
        break;
      }
    }
    return result;
  } 
  
  /** 
   * Sets the value of the attribute with the specified name.
   * If the attribute does not exist yet, it is created.
   *
   * @param name The name of the attribute.
   * @param value The value to set.
   * @return The attribute.
   * @exception IllegalArgumentException If the name is empty.
   */
  public XmlAttribute setAttributeValue(String name, String value)
  throws IllegalArgumentException {
    // Both paths leave the returned wrapper linked to this element, because getAttribute and
    // setAttribute each call setElement. An empty name throws from getAttribute.
    XmlAttribute attrib = getAttribute(name);
    if ( null == attrib ) {
      attrib = new XmlAttribute(name, value);
      setAttribute(attrib);
    }
    attrib.setText(value);
    return attrib;
  }
  
  /**
   * Returns the child node selected by the given XPath expression.
   *
   * @param xPathQuery XPath query pointing to the element being asked for.
   */
  public XmlNode getNode(String xPathQuery) {
    XmlNode result = null;
    Node peerResult = XmlHelper.selectSingleNode(xPathQuery, getPeer());
    if (peerResult instanceof Element) {
      result = new XmlElement((Element)peerResult);
    } else if (peerResult instanceof Attribute) {
      result = new XmlAttribute((Attribute)peerResult);
    } 
    return result;
  }

  /**
   * Returns a list of <code>XmlNode</code> instances selected by the given XPath expression.
   * Only elements and attributes are included.
   *
   * @param xPathQuery XPath query identifying the matching nodes.
   */
  public List getNodes(String xPathQuery) {
    List peerResults = XmlHelper.selectNodes(xPathQuery, getPeer());
    Iterator resultIterator = peerResults.iterator();
    List results = new ArrayList();
    while ( resultIterator.hasNext() ) {
      Object obj = resultIterator.next();
      if ( obj instanceof Element ) {
        Element peerElement = (Element)obj;
        XmlElement element = new XmlElement(peerElement);
        results.add(element);
      } else if ( obj instanceof Attribute ) {
        Attribute peerAttrib = (Attribute)obj;
        XmlAttribute attrib = new XmlAttribute(peerAttrib);
        results.add(attrib);
      }
    }
    return results;
  }
  
	/** 
	 * Returns the children contained within, including texts.
	 */
	public List getNodes() 
	throws XmlException {
		return XmlHelper.getNodes(mPeer.nodeIterator());
	}
  
  /**
   * Adds the specified child node to this element.
   *
   * @param node The node to add.
   * @exception XmlException If the node type is not supported.
   */
  public void addNode(XmlNode node)
  throws XmlException {
    // Unlike XmlDocument.addNode, attributes are accepted here. A null node matches no branch and
    // fails while the error message is being built.
    if ( node instanceof XmlElement ) {
      mPeer.add(((XmlElement)node).mPeer);
    } else if (node instanceof XmlAttribute) {
      mPeer.add(((XmlAttribute)node).getPeer());
    } else if (node instanceof XmlComment) {
      mPeer.add(((XmlComment)node).getPeer());
    } else if (node instanceof XmlProcessingInstruction) {
      mPeer.add(((XmlProcessingInstruction)node).getPeer());
    } else {
      throw new XmlException("Invalid node to add: " + node.toString());
    }
  }
  
  /**
   * Checks whether or not this node currently is a root element.
   *
   *@returns True if the node is a root. False otherwise.
   */
  public boolean isRootElement() {
    return mPeer.isRootElement();
  }
}
