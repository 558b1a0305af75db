package com.jalvono.share.xml;

import java.io.Serializable;

import org.dom4j.Comment;
import org.dom4j.DocumentHelper;

public class XmlComment extends AbstractXmlNode implements Serializable, Cloneable
{
	private static final long serialVersionUID = -3823308473293749143L;
	
	///////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	///////////////////////////////////////////////////////////////////

	/** Underlying dom4j comment wrapped by this instance. */
	private Comment mPeer;

	///////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////

	/**
	 * Construct the comment as a copy of an existing comment.
	 *
	 */
	public XmlComment( XmlComment comment )
	{
		this( (Comment)comment.mPeer.clone() );
	}

	/**
	 * Construct the comment with an existing underlying Comment element.
	 *
	 */
	public XmlComment( Comment comment )
	{
		mPeer = comment;
		setPeerNode( mPeer );
	}

	/**
	 * Construct the comment with the specified text.
	 *
	 */
	public XmlComment( String text ) 
	{
		mPeer = DocumentHelper.createComment( text );
		setPeerNode( mPeer );
	}

	///////////////////////////////////////////////////////////////////
	// PACKAGE-LEVEL METHODS
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Returns the peer for this node
	 */
	Comment getPeer() { return mPeer; }
	
	
	///////////////////////////////////////////////////////////////////
	// ACCESSOR METHODS
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Returns the text of the comment
	 * 
	 * @return Text of the comment
	 */
	public String getText()
	{
		return mPeer.getText();
	}
	

	///////////////////////////////////////////////////////////////////
	// MUTATOR METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Sets the text of the comment
	 * 
	 * @param text New text for this comment
	 */
	public void setText( String text )
	{
		mPeer.setText( text );
	}
	

	///////////////////////////////////////////////////////////////////
	// IMPLEMENTATION METHODS
	///////////////////////////////////////////////////////////////////

	/**
	 * Method for determining if two comment objects contain the same
	 * information.  Two XmlComment objects will be considered equal if
	 * each of the following properties are equal: <br/>
	 * 		Object refs <br/>
	 * 		value
	 *
	 * @param obj Object to compare to.
	 * @return Boolean value indicating equality.
	 */
	public boolean equals( Object obj )
	{
		if (null == obj) {
			return false;
		}

		// Check for quick out using ref-equals.
		if( super.equals(obj) ) {
			return true;
		}

		// Check for match of object type.
		if( !(obj instanceof XmlComment) ) {
			return false;
		}

		XmlComment object = (XmlComment)obj;
		return this.getText().equals( object.getText() );
	}

	/**
	 * Returns the hash code for the comment.
	 *
	 * @return The hash code of the comment.
	 */
	public int hashCode() { return getText().hashCode(); }

	/**
	 * Returns a string representation of the comment.
	 *
	 * @return The string representation of the comment.
	 */
	public String toString()
	{
		return mPeer.toString();
	}


	/**
	 * Returns a copy of the comment. Any changes made to the new instance
	 * will not be reflected in the original instance.
	 *
	 * @return A copy of the comment.
	 */
	public XmlComment copy()
	{
		return new XmlComment( this );
	}

	/**
	 * Returns a copy of the comment by calling the <code>copy()</code> method.
	 */
	public Object clone()
	{
		return this.copy();
	}

	/**
	 * Returns the parent document for this comment; always <code>null</code>.
	 *
	 * @return <code>null</code>
	 */
	public XmlDocument getDocument()
	{
		return null;
	}

}
