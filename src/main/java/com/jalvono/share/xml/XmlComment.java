/*
 * Wraps a dom4j comment node and lets callers read and change its text, copy it, and compare
 * comments by their text alone.
 */
package com.jalvono.share.xml;

import java.io.Serializable;

import org.dom4j.Comment;
import org.dom4j.DocumentHelper;

/**
 * Node for XML comments. This node wraps a
 * Dom4J <code>Comment</code> object.
 */
public class XmlComment
	extends AbstractXmlNode
	implements Serializable, Cloneable
{
	private static final long serialVersionUID = -3823308473293749143L;

	private Comment mPeer;

	// Constructors
	public XmlComment(XmlComment comment)
	{
		// Clones the peer, so changing the copy's text does not change the original.
		this((Comment)comment.mPeer.clone());
	}

	public XmlComment(Comment comment)
	{
		super();
		mPeer = comment;
		this.setPeerNode(mPeer);
	}

	public XmlComment(String text)
	{
		super();
		mPeer = DocumentHelper.createComment(text);
		this.setPeerNode(mPeer);
	}

	Comment getPeer()
	{
		return this.mPeer;
	}

	public String getText()
	{
		return mPeer.getText();
	}

    public void setText(String text)
    {
    	mPeer.setText( text );
    }

	public boolean equals(Object obj)
	{
		if ( null == obj )
		{
			return false;
		}
		else if ( super.equals(obj) )
		{
			return true;
		}
		else if ( !(obj instanceof XmlComment) )
		{
			return false;
		}
		XmlComment object = (XmlComment)obj;

		// Compares only the text, which matches hashCode.
		return this.getText().equals(object.getText());
	}

	public int hashCode()
	{
		return this.getText().hashCode();
	}

	public String toString()
	{
		return this.mPeer.toString();
	}

	public XmlComment copy()
	{
		return new XmlComment(this);
	}

	public Object clone()
	{
		return this.copy();
	}

	public XmlDocument getDocument()
	{
		// Always returns null here, even when the peer belongs to a document.
		return null;
	}
}
