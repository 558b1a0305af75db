/*
 * Wraps a dom4j node for the XmlNode interface: subclasses store their peer through setPeerNode,
 * and hasNodes, detach and getPath delegate to it, while name, text and child-node methods default
 * to empty results.
 */
package com.jalvono.share.xml;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Node;

abstract class AbstractXmlNode implements XmlNode
{
	/**
	 * Null until a subclass calls setPeerNode; detach replaces it with whatever node dom4j
	 * returns.
	 */
	private Node mPeerNode;
	
	///////////////////////////////////////////////////////////////////
	//
	//  CONSTRUCTORS
	//
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor - Creates an empty node instance
	 */
	protected AbstractXmlNode()
	{
	}
	
	/**
	 * Wraps the specified peer node in this instance
	 */
	protected void setPeerNode(Node node)
	{
		mPeerNode = node;
	}
	
	/**
	 * Returns the peer node wrapped by this instance
	 */
	Node getPeerNode()
	{
		return mPeerNode;
	}
	
	
	///////////////////////////////////////////////////////////////////
	//
	//  BEHAVIOR INTERFACE METHODS
	//
	///////////////////////////////////////////////////////////////////


	public String getName()
	{
		return "";
	}
	
	public String getText()
	{
		return null;
	}
	
	public void setText(String value)
	{
	}

	public List getNodes() throws XmlException
	{
		return new ArrayList();
	}

	public void addNode(XmlNode node) throws XmlException
	{
	}

	public boolean hasNodes()
	{
		return mPeerNode.hasContent();
	}

	public XmlNode detach()
	{
		if (null == mPeerNode) {
			return null;
		}

		// When dom4j detach gives null, this method returns null instead of this wrapper, and the
		// peer stays unchanged.
		Node node = mPeerNode.detach();
		if (null == node) {
			return null;
		}
		
		setPeerNode( node );
		return this;
	}
	
	public String getPath()
	{
		return mPeerNode.getPath();
	}

}
