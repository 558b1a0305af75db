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
 * This class is a wrapper for DOM4J Element
 *
 */
public class XmlElement extends AbstractXmlNode
    implements Serializable, Cloneable
{
    private static final long serialVersionUID = -4932115635990259742L;

    /**
     * The wrapped dom4j node. Every constructor assigns it and hands the same object to
     * setPeerNode, and it is never reassigned, so this class and the base class always act on one
     * node.
     */
    private Element mPeer;

    /**
     * Creates a new XmlElement object from an existing org.dom4j.Element.
     *
     * @param element The org.dom4j.Element to wrap
     *
     * @throws IllegalArgumentException when the element argument is <code>null</code>
     */
    public XmlElement(Element element)
        throws IllegalArgumentException
    {
        super();
        if (null == element)
        {
            throw new IllegalArgumentException("Element must not be null");
        }
        mPeer = element;
        setPeerNode(mPeer);
    }

    /**
     * Creates a new XmlElement object from an existing XmlElement.
     *
     * @param element - the element to copy
     *
     * @throws IllegalArgumentException when the element argument is <code>null</code>
     */
    public XmlElement(XmlElement element)
        throws IllegalArgumentException
    {
        // Clones the dom4j peer, so the new wrapper owns a separate deep copy with no parent.
        // Changes to one tree do not show in the other.
        this((Element)element.mPeer.clone());
    }

    /**
     * Creates a new XmlElement object with no namespace.
     * @param name
     * @throws IllegalArgumentException
     */
    public XmlElement(String name)
        throws IllegalArgumentException
    {
        super();
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }
        // Creates a detached element with no namespace and no document.
        mPeer = DocumentHelper.createElement(name);
        setPeerNode(mPeer);
    }
    /**
     * Creates a new XmlElement object with the given namespace and name.
     *
     * @param name
     * @param namespace
     * @throws IllegalArgumentException
     */
    public XmlElement(String name, XmlNamespace namespace)
        throws IllegalArgumentException
    {
        super();
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }
        if (null == namespace)
        {
            throw new IllegalArgumentException("Namespace must not be null");
        }
        Namespace peerNamespace = namespace.getPeer();
        // The namespace becomes part of the element's QName, so getNamespace() returns it. If it
        // has no prefix, addContent treats it as a default namespace.
        mPeer = DocumentHelper.createElement(DocumentHelper.createQName(name, peerNamespace));
        setPeerNode(mPeer);
    }
    /**
     * Gets the org.dom4j.Element wrapped by this class.
     *
     * @return the wrapped element
     */
    Element getPeer()
    {
        // Returns the live peer, not a copy; changes made through it change this element.
        return mPeer;
    }
    /** {@inheritDoc} */
    @Override
    public String getName()
    {
        return mPeer.getName();
    }
    /**
     * Sets the name of this element.
     *
     * @param name
     *
     * @return <code>this</code> for the ease of chaining invocations
     *
     * @throws IllegalArgumentException when the name argument is empty.
     */
    public XmlElement setName(String name)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        mPeer.setName(name);

        return this;
    }

    /** {@inheritDoc} */
    @Override
    public String getText()
    {
        return mPeer.getText();
    }
    
    /**
     * Returns the trimmed text of this node. This method behaves just the same
     * as getText except the trailing and leading spaces are removed.
     *
     * @return the text of this node
     */
    public String getTextTrim()
    {
        return mPeer.getTextTrim();
    }
    
    /**
     * Sets the text of this element.
     *
     * @param text
     *
     */
    @Override
	public void setText(String text)
    {
        // A null text is stored as an empty string, so null is never passed to dom4j.
        if (null == text)
        {
            text = "";
        }

        // The text is filtered through XmlTransformer.removeIllegalBytes before it reaches the
        // peer. If that returns null, the element keeps its previous text.
        text = XmlTransformer.removeIllegalBytes(text);
        
        if (text != null)
        mPeer.setText(text);
    }

    /**
     * Adds a child element to this element. The child must have the same namespace
     * as this element.
     *
     * @param element the child element to be added
     *
     * @return this
     */
    public XmlElement addContent(XmlElement element)
        throws IllegalArgumentException
    {
        if (null == element)
        {
            throw new IllegalArgumentException("Element must not be null");
        }

        // Only one combination is refused: this element has a default namespace (no prefix,
        // non-empty URI) and the child's namespace is not a default one. Under such a parent, a
        // child with no namespace or with a prefixed namespace is rejected, while a child in a
        // different default namespace is accepted. Under a parent without a default namespace,
        // every child is accepted.
        Namespace parentNamespace = getDefaultNamespace(mPeer);
        Namespace elementNamespace = getDefaultNamespace(element.mPeer);

        if ((null != parentNamespace) && (null == elementNamespace))
        {
            throw new IllegalArgumentException(
                "Child element must have same namespace as this element");
        }

        // The child's own dom4j node is attached, not a copy. dom4j refuses a node that already
        // has a parent, so detach it first.
        mPeer.add(element.mPeer);

        return this;
    }
    /**
     * Adds a text element as child to this element.
     *
     * @param text
     *
     * @return this
     *
     * @throws IllegalArgumentException
     */
    public XmlElement addContent(String text)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(text))
        {
            throw new IllegalArgumentException("Text must not be null");
        }
        // The string becomes the name of a new empty child element, not text content. That child
        // has no namespace, so under a parent with a default namespace the call fails in
        // addContent(XmlElement).
        return addContent(new XmlElement(text));
    }
    /**
     * Adds a comment to this element.
     *
     * @param text - the text of the comment
     *
     */
    public void addComment(String text)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(text))
        {
            throw new IllegalArgumentException("Comment must not be empty");
        }
        text = XmlTransformer.removeIllegalBytes(text);
        Comment comment = DocumentHelper.createComment(text);
        mPeer.add(comment);
    }
    /**
     * Retrieves an attribute belonging to this element. The attribute is assumed to have
     * no namespace.
     *
     * @param name
     *
     * @return The attribute or <code>null</code> if it does not exist.
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public XmlAttribute getAttribute(String name)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        Attribute peerAttrib = mPeer.attribute(name);
        if (null == peerAttrib)
        {
            return null;
        }

        XmlAttribute result = new XmlAttribute(peerAttrib);
        result.setElement(this);
        return result;
    }
    /**
     * Retrieves an attribute belonging to this node.
     *
     * @param name The name of the attribute
     * @param namespace the namespace of the attribute
     *
     * @return the attribute, or <code>null</code> if it does not exist
     *
     * @throws IllegalArgumentException when the name is empty or the
     * namespace is <code>null</code>
     */
    public XmlAttribute getAttribute(String name, XmlNamespace namespace)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }
        if (null == namespace)
        {
            throw new IllegalArgumentException("Namespace must not be null");
        }

        Namespace peerNamespace = namespace.getPeer();
        // dom4j matches a QName by local name and namespace URI, so the prefix of the given
        // namespace does not affect this lookup or the ones in getChild and the remove methods.
        QName qname = new QName(name, peerNamespace);
        Attribute peerAttrib = mPeer.attribute(qname);

        if (null == peerAttrib)
        {
            return null;
        }

        return new XmlAttribute(peerAttrib);
    }
    /**
     * Get the value of the specified attribute. The lookup is performed on
     * attributes with no namespace.
     *
     * @param name The name of the attribute.
     *
     * @return The value of the specified attribute or <code>null</code> if
     * the attribute does not exist.
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public String getAttributeValue(String name)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        XmlAttribute attrib = getAttribute(name);
        if (null == attrib)
        {
            return null;
        }

        return attrib.getText();
    }
    /**
     * Get the value of the specified attribute. The lookup is performed on
     * attributes with no namespace.
     *
     * @param name The name of the attribute.
     * @param defaultValue The default value to return if no such attribute exists.
     *
     * @return The value of the specified attribute or <code>defaultValue</code> if
     * the attribute does not exist.
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public String getAttributeValue(String name, String defaultValue)
        throws IllegalArgumentException
    {
        String result = getAttributeValue(name);
        // The default is used only when the attribute is absent; an attribute present with an
        // empty value returns that empty value.
        return (null == result) ? defaultValue : result;
    }
    /**
     * Get the value of the specified attribute.
     *
     * @param name The name of the attribute.
     * @param namespace The namespace of the attribute
     *
     * @return The value of the specified attribute or <code>null</code> if
     * the attribute does not exist.
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public String getAttributeValue(String name, XmlNamespace namespace)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        XmlAttribute attrib = getAttribute(name, namespace);
        if (null == attrib)
        {
            return null;
        }

        return attrib.getText();
    }
    /**
     * Retrieves the attributes belonging to this element. 
     *
     * @return A List of XmlAttribute objects. This will be an empty list if
     * the element has no attributes.
     */
    public List getAttributes()
    {
        List peerAttrList = mPeer.attributes();
        if(peerAttrList == null)
            return null;
        
        Iterator attrIterator = peerAttrList.iterator();
        // A new list is built on every call, so adding to or removing from it does not change the
        // element.
        List attrList = new ArrayList();
        while(attrIterator.hasNext())
        {
            Attribute peerAttr = (Attribute)attrIterator.next();
            XmlAttribute attr = new XmlAttribute(peerAttr);
            attrList.add(attr);
        }
        return attrList;
    }
    
    /**
     * Retrieves a child element with no namespace.
     *
     * @param name child name
     *
     * @return The child or <code>null</code> if there is no child with that
     * name and no namespace
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public XmlElement getChild(String name)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        // dom4j returns the first child element with this name, so later children with the same
        // name are not reachable here. Each call builds a new wrapper.
        Element node = mPeer.element(name);
        if (null == node)
        {
            return null;
        }

        return new XmlElement(node);
    }
    /**
     * Retrieves a child element.
     *
     * @param name child name
     * @param namespace the namespace of the element
     *
     * @return The child or <code>null</code> if there is no child with that
     * name
     *
     * @throws IllegalArgumentException when the name is empty or namespace
     * is <code>null</code>
     */
    public XmlElement getChild(String name, XmlNamespace namespace)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }
        if (null == namespace)
        {
            throw new IllegalArgumentException("Namespace must not be null");
        }

        Namespace peerNamespace = namespace.getPeer();
        QName qname = new QName(name, peerNamespace);
        Element node = mPeer.element(qname);
        if (null == node)
        {
            return null;
        }

        return new XmlElement(node);
    }
    /**
     * Retrieves the element text of a child element.
     *
     * @param name The name of the child
     *
     * @return The element text or <code>null</code> if the child does not exist
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public String getChildText(String name)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        XmlElement child = getChild(name);
        if (null == child)
        {
            return null;
        }

        return child.getText();
    }
    /**
     * Retrieves the element text of a child element.
     *
     * @param name The name of the child
     * @param namespace The namespace of the child
     *
     * @return The element text or <code>null</code> if the child does not exist
     *
     * @throws IllegalArgumentException
     */
    public String getChildText(String name, XmlNamespace namespace)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        XmlElement child = getChild(name, namespace);
        if (null == child)
        {
            return null;
        }

        return child.getText();
    }
    /**
     * Retrieves the children of this element.
     *
     * @return a list of the children or an empty list if there are no children
     */
    public List getChildren()
    {
        // Only element children are listed; text, comments and processing instructions are left
        // out.
        List peerChildrenList = mPeer.elements();
        
        if(peerChildrenList == null)
            return null;
        
        Iterator childrenIterator = peerChildrenList.iterator();
        List childrenList = new ArrayList();
        while(childrenIterator.hasNext())
        {
            Element tempPeerElement = (Element)childrenIterator.next();
            XmlElement element = new XmlElement(tempPeerElement);
            childrenList.add(element);
        }
        return childrenList;
    }
    /**
     * Retrieves the namespace of this element.
     *
     * @return the namespace of the element
     */
    public XmlNamespace getNamespace()
    {
        Namespace peerNamespace = mPeer.getNamespace();
        // An element without a namespace gets the no-argument XmlNamespace rather than a wrapper
        // around the dom4j constant.
        if (Namespace.NO_NAMESPACE == peerNamespace)
        {
            return new XmlNamespace();
        }
        return new XmlNamespace(peerNamespace);
    }
    /**
     * Retrieves the namespaces declared or imported in this element. The list
     * excludes all undeclared namespace found as parents of this element, e.g.
     * namespaces that have been declared by a parent element of this one.
     *
     * @return a list of the namespaces of the element. The list is empty if no
     * namespace has been declared for this element.
     */
    public List getNamespaces()
    {
        List result = new ArrayList();
        // Only namespaces declared on this element itself; ones declared on ancestors are not
        // listed.
        List peerNamespaces = mPeer.declaredNamespaces();
        Iterator it = peerNamespaces.iterator();
        while (it.hasNext())
        {
            Namespace peerNamespace = (Namespace)it.next();
            result.add(new XmlNamespace(peerNamespace));
        }
        return result;
    }
    /**
     * The fully qualified name of the element.
     */
    public String getQualifiedName()
    {
        return mPeer.getQualifiedName();
    }
    /**
     * Removes the attribute identified by the <code>name</code> parameter. If the attribute
     * is not defined as having no namespace, the method returns false.
     *
     * @param name
     *
     * @return <code>true</code> is removed. Otherwise <code>false</code>
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public boolean removeAttribute(String name)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        Attribute peerAttribute = mPeer.attribute(name);
        return mPeer.remove(peerAttribute);
    }
    /**
     * Removes the attribute identified by the <code>name</code> parameter. If the attribute
     * is not defined having the specified <code>namespace</code> parameter, <code>false</code>
     * is returned.
     *
     * @param name the name of the attribute
     * @param namespace the namespace of the attribute
     *
     * @return <code>true</code> if removed. Otherwise <code>false</code>
     *
     * @throws IllegalArgumentException
     */
    public boolean removeAttribute(String name, XmlNamespace namespace)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }
        if (null == namespace)
        {
            throw new IllegalArgumentException("Namespace must not be null");
        }

        Namespace peerNamespace = namespace.getPeer();
        QName qname = new QName(name, peerNamespace);
        Attribute peerAttribute = mPeer.attribute(qname);
        return mPeer.remove(peerAttribute);
    }
    /**
     * Removes a child element with the given name. The matching operation is only
     * performed on elements that are not declared in expanded namespaces.
     *
     * @param name name of the child to remove.
     *
     * @return <code>true</code> if the child was removed
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public boolean removeChild(String name)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }

        // Only the first child with this name is removed.
        return mPeer.remove(mPeer.element(name));
    }
    /**
     * Removes a child element with the given name and namespace.
     *
     * @param name the name of the child to remove
     * @param namespace the namespace of the child to remove
     *
     * @return <code>true</code> if the child was removed
     *
     * @throws IllegalArgumentException when the name is empty or the namespace
     * is null
     */
    public boolean removeChild(String name, XmlNamespace namespace)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must not be empty");
        }
        if (null == namespace)
        {
            throw new IllegalArgumentException("Namespace must not be null");
        }

        Namespace peerNamespace = namespace.getPeer();
        QName qname = new QName(name, peerNamespace);
        return mPeer.remove(mPeer.element(qname));
    }
    /**
     * Removes a specified child from the element's list of child elements.
     *
     * @param child the XmlElement to remove
     *
     * @return <code>true</code> if the child was removed
     */
    public boolean removeChild(XmlElement child)
    {
        // dom4j removes by node identity, so the wrapper must hold the very node in this element's
        // content, such as one returned by getChild. A copy made with copy() or clone() is not
        // found.
        return mPeer.remove(child.mPeer);
    }

    /**
     * Removes the children of this element. The method returns <code>true</code>
     * if all children have been successfully removed. If a child could not be removed,
     * the method cannot say anything about which children have been removed, so a future
     * call to this method is implied.
     *
     * @return <code>true</code> if all children have been successfully removed
     */
    public boolean removeChildren()
    {
        // Removal continues past a child that could not be removed, so the result only says
        // whether every removal succeeded. An element without children returns true.
        boolean removedAll = true;

        List peerChildrenList = mPeer.elements();
        if(peerChildrenList == null)
            return false;
        
        Iterator childrenIterator = peerChildrenList.iterator();
        while(childrenIterator.hasNext())
        {
            Element crtElement = (Element)childrenIterator.next();
            boolean removed = mPeer.remove(crtElement);
            if(!removed)
            {
                removedAll = false;
            }
        }
        return removedAll;
    }

    /**
     * Detaches the given element from its parent.
     *
     * @param element
     *
     * @return <code>true</code> if element was removed
     *
     * @throws IllegalArgumentException when the element is <code>null</code>
     */
    public boolean removeContent(XmlElement element)
        throws IllegalArgumentException
    {
        if (null == element)
        {
            throw new IllegalArgumentException("Element must not be null");
        }

        // The element is detached from whichever parent holds it; it need not be a child of this
        // element.
        if(element.mPeer.detach()==null)
            return false;
        else
            return true;
    }

    /**
     * Removes a comment from this element.
     *
     * @param text the text of the comment
     *
     * @throws IllegalArgumentException
     */
    public void removeComment(String text)
        throws IllegalArgumentException
    {
        if (StringHelper.isEmpty(text))
        {
            throw new IllegalArgumentException("Comment must not be empty");
        }
        // Filtered the same way as in addComment, so the argument given there matches the stored
        // comment text.
        text = XmlTransformer.removeIllegalBytes(text);
        // Comments are matched by their text; dom4j removes content nodes by identity only
        Iterator nodeIterator = mPeer.nodeIterator();
        while (nodeIterator.hasNext())
        {
            Object node = nodeIterator.next();
            if ((node instanceof Comment) && ObjectHelper.equals(text, ((Comment)node).getText()))
            {
                mPeer.remove((Comment)node);
                // Only the first matching comment is removed.
                break;
            }
        }
    }
    /**
     * Adds an attribute to the element, using the namespace of the
     * specified <code>attribute</code> if it has one.
     * 
     * @param attribute the attribute to add
     *
     * @return this
     *
     * @throws IllegalArgumentException when the attribute is <code>null</code>
     */
    public XmlElement setAttribute(XmlAttribute attribute)
        throws IllegalArgumentException
    {
        if (null == attribute)
        {
            throw new IllegalArgumentException("Attribute must not be null");
        }
        
        Namespace peerNamespace = null;
        XmlNamespace ns = attribute.getNamespace();
        if(ns != null)
            peerNamespace = ns.getPeer();
        // Only the name, namespace and text of the argument are copied into a new dom4j attribute.
        // A null namespace gives an attribute with no namespace.
        QName qname = new QName(attribute.getName(), peerNamespace);
        // dom4j replaces an existing attribute with the same QName, and a null text removes that
        // attribute instead of adding one.
        mPeer.addAttribute(qname, attribute.getText());
        attribute.setElement(this);

        return this;
    }
    /**
     * Sets a number of attributes for this element, replacing the existing ones.
     * 
     * @param attributes - the list of attributes to be set
     *
     * @return this
     *
     * @throws IllegalArgumentException when the <code>attributes</code> list is <code>null</code>
     * or is not a list of XmlAttribute object
     */
    public XmlElement setAttributes(List attributes)
        throws IllegalArgumentException
    {
        if (null == attributes)
        {
            throw new IllegalArgumentException("Attributes must not be null");
        }

        List peerAttrList = new ArrayList();
        Iterator attrIterator = attributes.iterator();
        while(attrIterator.hasNext())
        {
            XmlAttribute attr = (XmlAttribute)attrIterator.next();
            XmlNamespace namespace = attr.getNamespace();
            Namespace peerNamespace = null;
            if(namespace != null)
                peerNamespace = namespace.getPeer();
            QName qname = new QName(attr.getName(), peerNamespace);
            Attribute peerAttr = DocumentHelper.createAttribute(mPeer, qname, attr.getText());
            peerAttrList.add(peerAttr);
        }
        // All existing attributes are replaced by the new list, and an empty list removes them
        // all. Every item must be an XmlAttribute or the cast fails.
        mPeer.setAttributes(peerAttrList);
        return this;
    }
    /**
     * Sets a number of children for this element, replacing its content.
     *
     * @param children the list of children
     *
     * @return this
     *
     * @throws IllegalArgumentException when the <code>children</code> list is <code>null</code>
     * or is not a list of XmlElement objects
     */
    public XmlElement setChildren(List children)
        throws IllegalArgumentException
    {
        if (null == children)
        {
            throw new IllegalArgumentException("Children must not be null");
        }
      
        List peerChildrenList = new ArrayList();
        Iterator childrenIterator = children.iterator();
        while(childrenIterator.hasNext())
        {
            XmlElement element = (XmlElement)childrenIterator.next();
            peerChildrenList.add(element.mPeer);
        }
        // setContent replaces all content, so this element's text, comments and processing
        // instructions go along with the old children, and an empty list empties the element.
        // Every item must be an XmlElement.
        mPeer.setContent(peerChildrenList);
        return this;
    }
    /**
     * Imports the <code>namespace</code> for use in this element.
     *
     * @param namespace the namespace that must be used for this element
     *
     * @return The modified element
     *
     * @throws IllegalArgumentException when the namespace is <code>null</code>
     * or is a default namespace
     */
    public XmlElement setNamespace(XmlNamespace namespace)
        throws IllegalArgumentException
    {
        if (null == namespace)
        {
            throw new IllegalArgumentException("Namespace must not be null");
        }

        // A default namespace (no prefix, non-empty URI) can only be set through the constructor
        Namespace peerNamespace = namespace.getPeer();
        if (isDefaultNamespace(peerNamespace))
        {
            throw new IllegalArgumentException(
                "The default namespace should be passed to the contructor!");
        }

        // Adds a namespace declaration only; the element's own QName, and so getNamespace(), stay
        // unchanged.
        mPeer.add(peerNamespace);

        return this;
    }

    /**
     * Gets the default namespace of the given element.
     *
     * @param element
     *
     * @return the namespace of the element if it is a default namespace,
     * otherwise <code>null</code>
     */
    private static Namespace getDefaultNamespace(Element element)
    {
        if (null == element)
        {
            return null;
        }

        // Looks only at the element's own QName, not at namespaces declared on it or on its
        // ancestors.
        Namespace namespace = element.getQName().getNamespace();
        if (isDefaultNamespace(namespace))
        {
            return namespace;
        }

        return null;
    }

    /**
     * Checks whether the given namespace is a default namespace, that is one
     * with an empty prefix and a non-empty URI.
     *
     * @param peerNamespace
     * @return <code>true</code> if the namespace is a default namespace
     */
    private static boolean isDefaultNamespace(Namespace peerNamespace)
    {
        // Example: prefix "p" with any URI is not a default namespace, and a namespace with no URI
        // never is.
        String prefix = peerNamespace.getPrefix();
        String uri = peerNamespace.getURI();
        if (StringHelper.isEmpty(prefix) && !StringHelper.isEmpty(uri))
        {
            return true;
        }

        return false;
    }

    /**
     * Execute an XPath query and return the result. The query is evaluated
     * with this element as the context Node. If the query returns more than
     * one element, only the first one is gotten.
     *
     * @param xPathQuery
     *
     * @return the single element if the query matches an element, else <code>null</code>
     */
    public XmlElement getElement(String xPathQuery)
    {
        // The first match must be an element; a query whose first match is an attribute or text
        // fails the cast. getNode handles mixed results.
        Element peerResult = (Element)XmlHelper.selectSingleNode(xPathQuery, getPeer());
        if (null == peerResult)
        {
            return null;
        }

        return new XmlElement(peerResult);
    }
    /**
     * Execute an XPath query and return a <code>java.lang.String</code> formatted
     * as the text of the single element selected by the query. If the query
     * returns more than one element, only the first one is used.
     *
     * @param xPathQuery XPath query
     *
     * @return a String or <code>null</code> if no node was found
     */
    public String getElementText(String xPathQuery)
    {
        XmlElement node = getElement(xPathQuery);
        if (null == node)
        {
            return null;
        }

        return node.getText();
    }
    /**
     * Execute an XPath query and return the result. The query is evaluated
     * with this element as the context Node.
     *
     * @param xPathQuery the XPath query to evaluate
     *
     * @return an empty List if nothing was found or a list of {@link XmlElement}
     * objects
     *
     */
    public List getElements(String xPathQuery)
    {
        // Attributes, text and other non-element matches are dropped; the order of the remaining
        // matches is kept.
        List peerResults = XmlHelper.selectNodes(xPathQuery, getPeer());
        Iterator resultIterator = peerResults.iterator();
        List results = new ArrayList();
        while (resultIterator.hasNext())
        {
            Object obj = resultIterator.next();
            if (obj instanceof Element)
            {
                Element tempPeerElement = (Element) obj;
                XmlElement element = new XmlElement(tempPeerElement);
                results.add(element);
            }
        }
        return results;
    }

    /**
     * Returns <code>true</code> if the element has a parent.
     */
	public boolean hasParent()
    {
        return null != mPeer.getParent();
    }

    /**
     * Detaches this node.
     */
    @Override
    public XmlNode detach()
    {
        return super.detach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj)
    {
        // Two elements are equal when their local names match, their attributes match pairwise in
        // order, and their child elements match pairwise and recursively. Text content and
        // comments are not compared.
        if(null == obj)
        {
            return false;
        }

        // Let the wrapper check handle it. If it returns true then we're done.
        if (super.equals(obj))
        {
            return true;
        }

        if (!(obj instanceof XmlElement))
        {
            return false;
        }

        XmlElement objElement = (XmlElement)obj;
        Element objPeerElement = objElement.mPeer;
        if (mPeer.getName().equals(objPeerElement.getName()))
        {
            // Attributes are only compared when both elements have the same namespace
            XmlNamespace peerNS = new XmlNamespace(mPeer.getNamespace());
            XmlNamespace objNS = new XmlNamespace(objPeerElement.getNamespace());
            if (ObjectHelper.equals(peerNS, objNS))
            {
                // Attributes are walked in parallel. If obj has fewer, its next() throws and the
                // result is false; if it has more, the hasNext check after the loop catches it.
                // The same attributes in a different order compare unequal.
                Iterator peerIt = mPeer.attributeIterator();
                Iterator objIt = objPeerElement.attributeIterator();
                while (peerIt.hasNext())
                {
                    XmlAttribute peerAttr = null;
                    XmlAttribute objAttr = null;
                    try
                    {
                        peerAttr = new XmlAttribute((Attribute)peerIt.next());
                    }
                    catch (NoSuchElementException e)
                    {
                        return false;
                    }
                    try
                    {
                        objAttr = new XmlAttribute((Attribute)objIt.next());
                    }
                    catch (NoSuchElementException e)
                    {
                        return false;
                    }
                    if (!ObjectHelper.equals(
                        peerAttr,
                        objAttr))
                    {
                        return false;
                    }
                }
                if (objIt.hasNext())
                {
                    return false;
                }
            }

            // Children are compared the same way, through ObjectHelper.equals on freshly built
            // XmlElement wrappers, so order matters and the whole element tree is walked.
            Iterator peerChildrenIt = getChildren().iterator();
            Iterator objChildrenIt = objElement.getChildren().iterator();
            while (peerChildrenIt.hasNext())
            {
                Object peerObj = null;
                Object objObj = null;
                try
                {
                    peerObj = peerChildrenIt.next();
                }
                catch (NoSuchElementException e)
                {
                    return false;
                }
                try
                {
                    objObj = objChildrenIt.next();
                }
                catch (NoSuchElementException e)
                {
                    return false;
                }
                if (!ObjectHelper.equals(
                    peerObj,
                    objObj
                ))
                {
                    return false;
                }
            }
            if (objChildrenIt.hasNext())
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Creates a new object with the same value. The new object
     * is "completely" disjoint from this object.
     *
     * @return the copy
     */
    public XmlElement copy()
    {
        // Goes through the copy constructor, so the result is a deep copy with no parent.
        return new XmlElement(this);
    }
    /**
     * Creates a new object with the same value but disjoint from this object.
     *
     * @return the copy
     */
    @Override
    public Object clone()
    {
        // Does not call Object.clone; the result is the same deep copy that copy() returns.
        return copy();
    }

    /**
     * Returns a string representation of this element. This method
     * returns a well-formed XML fragment representing this element.
     *
     * @return string representation of this element and it's descendants.
     */
    @Override
    public String toString()
    {
        // Serialises the subtree rooted here, not the whole document.
        return mPeer.asXML();
    }

    /**
     * A hashcode implementation based on the name of the peer element.
     */
    @Override
    public int hashCode()
    {
        // Uses only the local name, which equal elements always share, so it agrees with equals.
        // Elements with the same name but different content share a hash.
        return mPeer.getName().hashCode();
    }
    /**
     * Evaluates an XPath query against this element and returns its numeric value.
     */
    public Number getElementNumber(String xPathQuery)
    {
        Number peerResults = mPeer.numberValueOf(xPathQuery);
        return peerResults;
    }
    /**
     * This method returns the parent of this XmlElement.
     *
     * @return the parent of this XmlElement object
     * or <code>null</code> if there is no parent or this is the root element.
     */
    public XmlElement getParent()
    {
        if(null == mPeer)
            return null;
        // A new wrapper is returned on each call, so parents should be compared with equals rather
        // than ==.
        if(!mPeer.isRootElement() && null != mPeer.getParent())
            return new XmlElement(mPeer.getParent());
        else
            return null;
    }
    /**
     * This method returns the root XmlElement of the current XmlElement.
     *
     * @return the root XmlElement of the current element
     */
    public XmlElement findRoot()
    {
        // Walks up one parent at a time, so recursion depth equals nesting depth. For an element
        // outside any document, the topmost ancestor is returned.
        if(isRootElement())
            return this;
        else
        {
            XmlElement parent = getParent();
            if(null == parent)
                return this;
            else
                return parent.findRoot();
        }
    }
    /**
     * Creates a full xml path from the specified xPathQuery.
     *
     * @param xPathQuery
     *
     * @return The first node in the path if exists already, or if not exists, creates
     * a new element sized to fit the string as a tree structure
     */
    public XmlElement createElements(String xPathQuery)
    {
        return createElements(this, xPathQuery);
    }
    /**
     * Creates a full xml path from the specified xPathQuery.
     *
     * @param node
     * @param xPathQuery
     *
     * @return The first node in the path if exists already, or if not exists, creates
     * a new element sized to fit the string as a tree structure
     */
    public static XmlElement createElements(XmlElement node, String xPathQuery)
    {
        // An empty query creates nothing and returns null. The query is split on "/" and empty
        // segments are skipped, so "a//b" is handled like "a/b".
        if (StringHelper.isEmpty(xPathQuery))
        {
            return null;
        }
        XmlElement result = node;
        String treePath = "";
        StringTokenizer st = new StringTokenizer(xPathQuery, "/");
        while (st.hasMoreTokens())
        {
            boolean found = false;
            String token = st.nextToken();
            treePath = treePath + "/" + token;
            // treePath always starts with "/", so the lookup is an absolute XPath evaluated from
            // the root of the document holding result, not from node.
            List check = (null == result) ? null : result.getElements(treePath + "/*");
            if ((null == check) || (0 == check.size()))
            {
                // Nothing found: the token becomes a new child of result, or a parentless element
                // when node was null, and the walk continues from it.
                XmlElement element = new XmlElement(token);
                if (null != result)
                {
                    result.addContent(element);
                }
                result = element;
            }
            else
            {
                for (Iterator it = check.iterator(); it.hasNext();)
                {
                    XmlElement element = (XmlElement)it.next();
                    int pos = xPathQuery.indexOf("/");
                    if(0 == pos)
                    {
                        // The query itself is shortened as segments are consumed. A leading slash
                        // is dropped, and below it the query is cut at its next slash, so "a/b/c"
                        // continues as "/b/c" in the recursive call.
                        xPathQuery = xPathQuery.substring(1);
                    }
                    pos = xPathQuery.indexOf("/");
                    if (-1 == pos)
                    {
                        // No slash left means the last segment was reached; the parent of the
                        // matching child is returned and the outer loop stops.
                        result = element.getParent();
                        found = true;
                        break;
                    }
                    xPathQuery = xPathQuery.substring(pos);
                    result = createElements(element.getParent(), xPathQuery);
                    if (null != result)
                    {
                        found = true;
                        break;
                    }
                }
            }
            if (found)
            {
                break;
            }
        }
        return result;
    }
    /**
     * Sets the value for the specified attribute. if the attribute does not exist
     * on the current node, then create a new attribute with the given name and
     * value.
     *
     * @param name
     * @param value
     *
     * @return the created attribute
     *
     * @throws IllegalArgumentException when the name is empty
     */
    public XmlAttribute setAttributeValue(String name, String value)
        throws IllegalArgumentException
    {
        // getAttribute rejects an empty name, which provides the documented
        // IllegalArgumentException.
        XmlAttribute attrib = getAttribute(name);
        if (null == attrib)
        {
            attrib = new XmlAttribute(name, value);
            setAttribute(attrib);
        }
        attrib.setText(value);
        return attrib;
    }
    /**
     * Execute an XPath query and return the result. The query is evaluated
     * with this element as the context Node. If the query returns more than
     * one element, only the first one is gotten.
     *
     * @param xPathQuery
     *
     * @return the single element or the attribute if the query matches an element,
     *  else <code>null</code>
     */
    public XmlNode getNode(String xPathQuery)
    {
        XmlNode result = null;

        Node peerResult = XmlHelper.selectSingleNode(xPathQuery, getPeer());
        // Only elements and attributes are wrapped. Any other node type, such as text or a
        // comment, gives null, just like no match.
        if (peerResult instanceof Element)
        {
            result = new XmlElement((Element)peerResult);
        }
        else if (peerResult instanceof Attribute)
        {
            result = new XmlAttribute((Attribute)peerResult);
        }

        return result;
    }
    /**
     * Execute an XPath query and return the result. The query is evaluated
     * with this element as the context Node.
     *
     * @param xPathQuery the XPath query to evaluate
     *
     * @return a list of nodes
     *
     */
    public List getNodes(String xPathQuery)
    {
        List peerResults = XmlHelper.selectNodes(xPathQuery, getPeer());
        Iterator resultIterator = peerResults.iterator();
        List results = new ArrayList();
        while (resultIterator.hasNext())
        {
            // Only elements and attributes are kept; other node types are skipped.
            Object obj = resultIterator.next();
            if (obj instanceof Element)
            {
                Element peerElement = (Element)obj;
                XmlElement element = new XmlElement(peerElement);
                results.add(element);
                continue;
            }
            if (obj instanceof Attribute)
            {
                Attribute peerAttrib = (Attribute)obj;
                XmlAttribute attrib = new XmlAttribute(peerAttrib);
                results.add(attrib);
                continue;
            }
        }
        return results;
    }
    /**
     * Return the list of nodes for this element.
     */
    @Override
    public List getNodes() throws XmlException
    {
        return XmlHelper.getNodes(mPeer.nodeIterator());
    }
    /**
     * Adds a node to the current element.
     *
     * @param node the node to be added (an XmlElement, XmlAttribute, XmlComment
     * or XmlProcessingInstruction)
     *
     */
    @Override
    public void addNode(XmlNode node)
        throws XmlException
    {
        // The node's own dom4j peer is attached, not a copy. Any other XmlNode type is rejected
        // with XmlException.
        if (node instanceof XmlElement)
        {
            mPeer.add(((XmlElement) node).mPeer);
        }
        else if (node instanceof XmlAttribute)
        {
            mPeer.add(((XmlAttribute) node).getPeer());
        }
        else if (node instanceof XmlComment)
        {
            mPeer.add(((XmlComment) node).getPeer());
        }
        else if (node instanceof XmlProcessingInstruction)
        {
            mPeer.add(((XmlProcessingInstruction) node).getPeer());
        }
        else
            throw new XmlException("Invalid node to add: " + node.toString());
    }

    /**
     * Returns true if this element is the root node of a document.
     */
    public boolean isRootElement()
    {
        return mPeer.isRootElement();
    }
}
