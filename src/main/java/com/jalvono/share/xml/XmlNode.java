package com.jalvono.share.xml;

import java.util.List;

/**
 * Interface all custom XML nodes have to conform to. This is a portion of the
 * 'traditional' Java standard, i.e. works with our own wrapper objects
 * (as opposed to implementation nodes as supplied by Xerces etc).
 *
 */
public interface XmlNode {

    /**
     * Returns the name of the current element.
     * @return full name of the element (i.e. with namespace prefix if present).
     */
    public String getName();

    /**
     * Reports the enclosed text.
     * @return text within the current element.
     */
    public String getText();

    /**
     * Sets the specified text for the current element.
     * @param text      new text for current element.
     */
    public void setText(String text);

    /**
     * Reports whether the current nodes has other sub-nodes.
     * @return <code>true</code> if the current element has other sub-elements, else <code>false</code>
     */
    public boolean hasNodes();

    /**
     * Returns a list with all the nodes that are present in this node.
     * If this object carries no sub-nodes, it returns an empty list.
     * @return list containing all sub-nodes of the current object as instances of <code>XmlNode</code>
     */
    public List getNodes() throws XmlException;

    /**
     * Adds the specified node to the current one.<br/>
     * Depending on the node that is used various policies come into play.
     * If it is a namespace node, its namespace will be placed on the
     * current node (replacing any current namespace on the current node).
     * If it is an attribute node, the attribute on the current node will
     * replaced if already present. Likewise if an element node is added, it
     * will attempt to find a child node with the same name in order
     * to override that child, else it appends the element to the current element.<br/>
     * Note that this only works with childs of this node, and not with any grand-children.
     * For example, you're must manually traverse down the tree in order to
     * add replace a grand-child element.
     * @params node         node to add
     */
    public void addNode(XmlNode node) throws XmlException;

    /**
     * Detaches this node and returns it as new
     * XML node (including all the sub-nodes).<br/>
     * A detached node will be basically returned as-is (without parent
     * eventually). This allows transferring nodes between parents.
     * @return detached node
     */
    public XmlNode detach();

    /**
     * Returns an XPath string that represents this node in the
     * context of the owner document tree.
     * @return location of this node within the owning document
     */
    public String getPath();
}
