package com.jalvono.share.xml;

import com.jalvono.share.lang.StringHelper;

import java.io.Serializable;

import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;

/**
 * Class for handling XML name spaces.
 * Typically you won't need to deal with namespaces directly, but with
 * name spaces that are attached to a parent element.<br/>
 * For a <code>null</code> prefix or URI, an <code>IllegalArgumentException</code> will be thrown.
 *
 */
public class XmlNamespace extends AbstractXmlNode implements Serializable, Cloneable {

    private static final long serialVersionUID = -1680870068497998186L;

    private Namespace mPeer;

    /**
     * Creates an empty namespace.
     */
    /* package */ XmlNamespace() {
        // The only constructor that uses NO_NAMESPACE, so isEmpty is true for objects built here.
        // Equal content created in any other way still compares through equals on the peer.
        mPeer = Namespace.NO_NAMESPACE;
    }

    /**
     * Creates a namespace of the given namespace.
     * @param namespace   namespace
     */
    public XmlNamespace(final XmlNamespace namespace) throws IllegalArgumentException {
        // The peer is cloned, so the copy and the original do not share a dom4j Namespace.
        this((Namespace) namespace.mPeer.clone());
    }

    /**
     * Creates a namespace with a peer namespace.
     * @param namespace       namespace
     */
    /* package */ XmlNamespace(final Namespace namespace) throws IllegalArgumentException {
        if (null == namespace) {
            throw new IllegalArgumentException("Namespace must not be null");
        }
        mPeer = namespace;
    }

    /**
     * Create a new namespace.
     * @param uri name space as an URI
     * @throw IllegalArgumentException if uri is null
     */
    public XmlNamespace(final String uri) throws IllegalArgumentException {
        if (null == uri) {
            throw new IllegalArgumentException("URL must not be null");
        }
        // An empty prefix makes this a default namespace, so isDefaultNamespace returns true for
        // it.
        mPeer = DocumentHelper.createNamespace("", uri);
    }

    /**
     * Constructs a namespace.
     * @param prefix      prefix to use for namespace
     * @param uri         uri to use for namespace
     * @throw IllegalArgumentException if prefix is null, or uri is null
     */
    public XmlNamespace(final String prefix, final String uri) throws IllegalArgumentException {
        if (null == prefix) {
            throw new IllegalArgumentException("Prefix must not be null");
        }
        if (null == uri) {
            throw new IllegalArgumentException("URL must not be null");
        }
        mPeer = DocumentHelper.createNamespace(prefix, uri);
    }

    // methods
    /**
     * Returns the DOM4J class that holds the namespace.
     * @return Peer DOM4J namespace class.
     */
    /* package */ Namespace getPeer() {
        return mPeer;
    }

    /**
     * Returns the prefix string part.
     * @return prefix of the name described by this XmlNamespace.
     */
    public String getPrefix() {
        return mPeer.getPrefix();
    }

    /**
     * Returns the URI string part.
     * @return URI of the name described by this XmlNamespace.
     */
    public String getURI() {
        return mPeer.getURI();
    }

    /**
     * Converts the given <code>org.dom4j.Namespace</code> to
     * a <code>com.jalvono.share.xml.XmlNamespace</code>.
     * @param peerNamespace       peer namespace to convert
     * @return converted namespace
     * @throws IllegalArgumentException           thrown if namespace is <code>null</code>
     */
    static XmlNamespace convertFromPeerNamespace(final Namespace peerNamespace)
            throws IllegalArgumentException {
        if (null == peerNamespace) {
            throw new IllegalArgumentException("Namespace must not be null");
        }
        final String nsPrefix = peerNamespace.getPrefix();
        final String nsURI = peerNamespace.getURI();
        // Goes through the checking constructor, so a peer with a null prefix or URI raises an
        // IllegalArgumentException here.
        return new XmlNamespace(nsPrefix, nsURI);
    }

//------------------------------------------------------------------------
// overwritten methods
//------------------------------------------------------------------------
    @Override
    public final boolean equals(final Object object) {
        if (super.equals(object)) {
            return true;
        } else if (!(object instanceof XmlNamespace)) {
            return false;
        }
        final XmlNamespace namespace = (XmlNamespace) object;
        // Two namespaces are equal when both prefix and URI match, whatever their peers are.
        if (!StringHelper.equals(getPrefix(), namespace.getPrefix())) {
            return false;
        } else if (!StringHelper.equals(getURI(), namespace.getURI())) {
            return false;
        }
        return true;
    }

    /**
     * Reports whether the current namespace is empty.
     * @return      <code>true</code> if its empty, else <code>false</code>
     */
    public boolean isEmpty() {
        return Namespace.NO_NAMESPACE.equals(mPeer);
    }

    @Override
    public String toString() {
        // if no prefix has been set (i.e. default namespace)
        // then use "xmlns" as prefix
        String prefix = getPrefix();
        if (StringHelper.isEmpty(prefix)) {
            prefix = "xmlns";
        }
        // For example, prefix "ns" with URI "urn:a" gives ns="urn:a", not xmlns:ns="urn:a". An
        // empty prefix gives xmlns="urn:a".
        return prefix + "=\"" + getURI() + "\"";
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        // Adds the hashes of the same two parts that equals compares. Only the prefix is
        // null-checked.
        if (null != getPrefix()) {
            hashCode += getPrefix().hashCode();
        }
        hashCode += getURI().hashCode();
        return hashCode;
    }

    /**
     * Creates a copy of this namespace.
     * @return copy of current namespace
     */
    public XmlNamespace copy()  {
        return new XmlNamespace(this);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public boolean hasNodes() {
        return false;
    }

    public XmlDocument getDocument() {
        return null;
    }

    /**
     * Checks whether the current name space is the default
     * namespace, i.e. prefix is null/empty/whitespace only.
     * @return      <code>true</code> if its the default namespace, else <code>false</code>
     */
    public boolean isDefaultNamespace() {
        return StringHelper.isEmpty(getPrefix());
    }

}
