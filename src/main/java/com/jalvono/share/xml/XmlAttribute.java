/*
 * Wraps a dom4j attribute so it can be read and changed as a name, a value and an XmlNamespace,
 * and keeps a separate namespace wrapper and an optional owning XmlElement beside the peer. Each
 * constructor and setNamespace must call setPeerNode with the current peer so the base class and
 * mPeer refer to the same dom4j node.
 */
package com.jalvono.share.xml;

import com.jalvono.share.lang.ObjectHelper;
import com.jalvono.share.lang.StringHelper;

import java.io.Serializable;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Attribute node class. This class wraps a Dom4J
 * Attribute object. It is used to represent an element's
 * attribute.
 */

public class XmlAttribute
	extends AbstractXmlNode
	implements Serializable, Cloneable
{
	private static final long serialVersionUID = 4634132152318499866L;
	/**
	 * The dom4j attribute that holds the name and value; setNamespace replaces it, so code that
	 * keeps the old reference will not see later changes.
	 */
	private Attribute mPeer;
	private XmlNamespace mNamespace;
	private XmlElement mElement;

	// Constructors
	public XmlAttribute(XmlAttribute attrib)
		throws IllegalArgumentException
	{
		// Clones the peer and goes through the package constructor, so the copy gets its namespace
		// and element wrappers from the cloned attribute.
		this((Attribute)attrib.mPeer.clone());
	}

	XmlAttribute(Attribute attribute)
		throws IllegalArgumentException
	{
		super();

		if ( null == attribute )
		{
			throw new IllegalArgumentException("Attribute must not be null");
		}

		mPeer = attribute;
		setPeerNode(mPeer);

		QName qName = attribute.getQName();
		// The namespace is read once here from the peer's QName and cached; getNamespace returns
		// this cached value.
		mNamespace = XmlNamespace.convertFromPeerNamespace(qName.getNamespace());

		Element peerElement = attribute.getParent();
		if ( null == peerElement )
		{
			// this is weird, because an attribute doesn't
			// usually exist on it's own, but this is possible
			// to build one from the DOM4J api
			mElement = null;
		}
		else
		{
			// Each construction wraps the parent in a new XmlElement; setElement lets package code
			// replace it later.
			mElement = new XmlElement(peerElement);
		}
	}

	public XmlAttribute(String name, String value)
	{
		this(name, value, new XmlNamespace());
	}

	public XmlAttribute(String name, String value, XmlNamespace namespace)
		throws IllegalArgumentException
	{
		super();
		if ( StringHelper.isEmpty(name) )
		{
			throw new IllegalArgumentException("Name must not be empty");
		}

		// A null namespace becomes a new XmlNamespace, so mNamespace is never null after this
		// constructor.
		this.mNamespace = (null == namespace ? new XmlNamespace() : namespace);
		QName qname = DocumentHelper.createQName(name, this.mNamespace.getPeer());
		// Created with a null parent, so the attribute starts detached and mElement stays null.
		this.mPeer = DocumentHelper.createAttribute(null, qname, value);
		this.setPeerNode(mPeer);
		this.mElement = null;
	}

	Attribute getPeer()
	{
		return mPeer;
	}

	public XmlAttribute copy()
	{
		return new XmlAttribute(this);
	}

	public Object clone()
	{
		return this.copy();
	}

	/**
	 * Compares local name, value and namespace; the qualified name is not compared directly.
	 */
	public final boolean equals(Object obj)
	{
		if ( null == obj )
		{
			return false;
		}
		else if ( super.equals(obj) )
		{
			return true;
		}
		else if ( !(obj instanceof XmlAttribute) )
		{
			return false;
		}

		XmlAttribute attr = (XmlAttribute)obj;

		if ( !StringHelper.equals(this.getName(), attr.getName()) )
		{
			return false;
		}
		else if ( !StringHelper.equals(this.getValue(), attr.getValue()) )
		{
			return false;
		}
		else if ( !ObjectHelper.equals(this.getNamespace(), attr.getNamespace()) )
		{
			return false;
		}

		return true;
	}

	public String getName()
	{
		return mPeer.getName();
	}

	public String getQualifiedName()
	{
		return mPeer.getQualifiedName();
	}

	public String getText()
	{
		return mPeer.getText();
	}

	public String getValue()
	{
		return this.getText();
	}

	public XmlNamespace getNamespace()
	{
		return mNamespace;
	}

	public XmlAttribute setName(String name)
		throws IllegalArgumentException
	{
		if ( StringHelper.isEmpty(name) )
		{
			// An empty name is also rejected here, not only a null one.
			throw new IllegalArgumentException("Name must not be null");
		}
		mPeer.setName(name);
		return this;
	}

	public void setText(String text)
	{
		// Only this path, and setValue through it, filters text with removeIllegalBytes; the
		// constructors store the value as given.
		mPeer.setText(XmlTransformer.removeIllegalBytes(text));
	}

	public void setValue(String value)
	{
		this.setText(value);
	}

	public XmlAttribute setNamespace(XmlNamespace namespace)
		throws IllegalArgumentException
	{
		if ( null == namespace )
		{
			throw new IllegalArgumentException("Namespace must not be null");
		}

		mNamespace = namespace;

		// Builds a new peer with the same local name and value under the new namespace, rather
		// than changing the existing one.
		QName qname = DocumentHelper.createQName(mPeer.getName(), namespace.getPeer());
		Attribute newPeer = DocumentHelper.createAttribute(null, qname, mPeer.getValue());
		Element parent = mPeer.getParent();
		if ( null != parent )
		{
			// The old peer is removed before the new one is added, so the parent ends up with only
			// one copy of the attribute.
			parent.remove(mPeer);
			parent.add(newPeer);
		}
		mPeer = newPeer;
		// Re-registers the new peer with the base class so it matches mPeer.
		setPeerNode(mPeer);

		return this;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getName()).append("=").append(this.getValue());

		if (mNamespace != null)
		{
			sb.append(" [").append(mNamespace.toString()).append("]");
		}

		return sb.toString();
	}

	public int hashCode()
	{
		// Adds the hash codes of name and value; for example, name "a" (97) and value "b" (98)
		// give 195.
		return this.getName().hashCode() + this.getValue().hashCode();
	}

	public XmlElement getElement()
	{
		return mElement;
	}

	void setElement(XmlElement element)
	{
		mElement = element;
	}

	public boolean hasNodes()
	{
		return false;
	}
}
