package com.jalvono.share.xml;

import com.jalvono.share.lang.ObjectHelper;
import com.jalvono.share.lang.StringHelper;

import java.io.Serializable;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class XmlAttribute extends AbstractXmlNode implements Serializable, Cloneable
{
	private static final long serialVersionUID = 4634132152318499866L;

	///////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	///////////////////////////////////////////////////////////////////

	/** Underlying dom4j attribute wrapped by this instance. */
	private Attribute mPeer;

	/** Namespace for this attribute. */
	private XmlNamespace mNamespace;

	/** Parent element the attribute corresponds to. */
	private XmlElement mElement;

	///////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////

	/**
	 * Construct the attribute as a copy of an existing attribute.
	 *
	 */
	public XmlAttribute( XmlAttribute attrib )
		throws IllegalArgumentException
	{
		this( (Attribute)attrib.mPeer.clone() );
	}

	/**
	 * Construct the attribute with an existing underlying Attribute element.
	 *
	 */
	XmlAttribute( Attribute attribute )
		throws IllegalArgumentException
	{
		if (null == attribute) {
			throw new IllegalArgumentException( "Attribute must not be null" );
		}
		mPeer = attribute;
		setPeerNode( mPeer );
		QName qName = attribute.getQName();
		mNamespace = XmlNamespace.convertFromPeerNamespace( qName.getNamespace() );
		Element peerElement = attribute.getParent();
		if (null == peerElement) {
			mElement = null;
		}
		else {
			mElement = new XmlElement( peerElement );
		}
	}
	
	/**
	 * Construct the attribute with the specified name and value,
	 * using a default namespace.
	 */
	public XmlAttribute( String name, String value )
	{
		this( name, value, new XmlNamespace() );
	}

	/**
	 * Construct the attribute with the specified name, value, and namespace.
	 */
	public XmlAttribute( String name, String value, XmlNamespace namespace )
		throws IllegalArgumentException
	{
		if (StringHelper.isEmpty( name )) {
			throw new IllegalArgumentException( "Name must not be empty" );
		}
		
		mNamespace = null == namespace ? new XmlNamespace() : namespace;
		QName qname = DocumentHelper.createQName( name, mNamespace.getPeer() );
		mPeer = DocumentHelper.createAttribute( null, qname, value );
		setPeerNode( mPeer );
		mElement = null;
	}

	///////////////////////////////////////////////////////////////////
	// PACKAGE-LEVEL METHODS
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Returns the peer for this node
	 */
	Attribute getPeer() { return mPeer; }
	
	
	///////////////////////////////////////////////////////////////////
	// IMPLEMENTATION METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Returns a copy of the attribute.  Any changes made to the new instance
	 * will not be reflected in the original instance.
	 *
	 * @return A copy of the attribute.
	 */
	public XmlAttribute copy()
	{
		return new XmlAttribute( this );
	}

	/**
	 * Returns a copy of the attribute by calling the <code>copy()</code> method.
	 */
	public Object clone()
	{
		return this.copy();
	}

	/**
	 * Method for determining if two attribute objects contain the same
	 * information.  Two XmlAttribute objects will be considered equal if
	 * each of the following properties are equal: <br/>
	 * 		Object refs <br/>
	 * 		name <br/>
	 * 		value <br/>
	 * 		namespace
	 *
	 * @param obj Object to compare to.
	 * @return Boolean value indicating equality.
	 */
	public final boolean equals( Object obj )
	{
		if (null == obj) { return false; }

		// Check for quick out using ref-equals.
		if (super.equals(obj)) {
			return true;
		}

		// Check for match of object type.
		if (!(obj instanceof XmlAttribute)) {
			return false;
		}

		XmlAttribute attr = (XmlAttribute) obj;

		// Check for match of name.
		if (! StringHelper.equals( this.getName(), attr.getName() )) {
			return false;
		}

		// Check for match of value.
		if (! StringHelper.equals( this.getValue(), attr.getValue() )) {
			return false;
		}

		// Check for match of namespace.
		if (! ObjectHelper.equals( this.getNamespace(), attr.getNamespace() )) {
			return false;
		}

		return true;
	}
	

	///////////////////////////////////////////////////////////////////
	// ACCESSOR METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Returns the name of the attribute, without a qualified prefix if present.
	 *
	 * @return The name of the attribute (the local part only).
	 */
	public String getName()
	{
		return mPeer.getName();
	}

	/**
	 * Returns the name of the attribute, including the qualified prefix if
	 * present. For example, <code>xs:attr1</code>.
	 *
	 * @return The fully-qualified name of the attribute.
	 */
	public String getQualifiedName()
	{
		return mPeer.getQualifiedName();
	}
	
	/**
	 * Returns the text value of the attribute
	 * 
	 * @return Text value of attribute
	 */
	public String getText()
	{
		return mPeer.getText();
	}
	
	/**
	 * Returns the text value of the attribute
	 * 
	 * @return Text value of attribute
	 */
	public String getValue()
	{
		return getText();
	}
	
	/**
	 * @return The namespace of this attribute.
	 */
	public XmlNamespace getNamespace()
	{
		return mNamespace;
	}

	///////////////////////////////////////////////////////////////////
	// MUTATOR METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Sets the name of the attribute.  The namespace will <b>not</b> be changed by
	 * this method.  Use {@link #setNamespace(XmlNamespace)} to use a new namespace.
	 * 
	 * @param name New name for this attribute
	 * @return Modified instance of this attribute
	 * @throws IllegalArgumentException if <code>name</code> is <code>null</code> or empty
	 */
	public XmlAttribute setName( String name )
		throws IllegalArgumentException
	{
		if (StringHelper.isEmpty( name )) {
			throw new IllegalArgumentException( "Name must not be null" );
		}

		mPeer.setName( name );
		return this;
	}

	/**
	 * Sets the value of the attribute, with illegal bytes removed
	 * 
	 * @param text New value for this attribute
	 */
	public void setText( String text )
	{
		mPeer.setText( XmlTransformer.removeIllegalBytes( text ) );
	}
	
	/**
	 * Sets the value of the attribute
	 * 
	 * @param value New value for this attribute
	 */
	public void setValue( String value )
	{
		setText( value );
	}
	
	/**
	 * Sets the namespace of this attribute.
	 * 
	 * @param namespace New namespace for this attribute
	 */
	public XmlAttribute setNamespace( XmlNamespace namespace )
		throws IllegalArgumentException
	{
		if (null == namespace) {
			throw new IllegalArgumentException( "Namespace must not be null" );
		}
		mNamespace = namespace;
		QName qname = DocumentHelper.createQName( getName(), namespace.getPeer() );
		Attribute peer = DocumentHelper.createAttribute( null, qname, mPeer.getValue() );
		Element parent = mPeer.getParent();
		if (null != parent) {
			parent.remove( mPeer );
			parent.add( peer );
		}
		mPeer = peer;
		setPeerNode( mPeer );
		return this;
	}

	///////////////////////////////////////////////////////////////////
	// OVERRIDDEN BEHAVIOR METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Returns a string representation of the attribute.
	 * The format of the string will be <code>name=value [namespace]</code>.
	 *
	 * @return The string representation of the attribute.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( getName() ).append( "=" ).append( getValue() );
		if (mNamespace != null) {
			sb.append( " [" ).append( mNamespace.toString() ).append( "]" );
		}
		return sb.toString();
	}

	/**
	 * Returns the hash code for the attribute.
	 *
	 * @return The hash code of the attribute.
	 */
	public int hashCode()
	{
		return this.getName().hashCode() + this.getValue().hashCode();
	}


	///////////////////////////////////////////////////////////////////
	// PARENT ELEMENT METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Returns the element the attribute corresponds to.
	 *
	 * @return The parent element for this attribute.
	 *
	 */
	public XmlElement getElement()
	{
		return mElement;
	}

	/**
	 * Sets the parent element for this attribute.
	 *
	 * @param element The element to set as the parent.
	 *
	 */
	void setElement( XmlElement element )
	{
		mElement = element;
	}

	
	///////////////////////////////////////////////////////////////////
	// BEHAVIOR INTERFACE METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Returns false - this node does not contain any sub-nodes
	 */
	public boolean hasNodes()
	{
		return false;
	}
}
