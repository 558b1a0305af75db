package com.jalvono.share.xml;

import com.jalvono.share.lang.StringHelper;

import java.io.Serializable;

import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;

/**
 * <P>
 * Representation of a namespace for XML element and attribute names.</P>
 */
public class XmlNamespace
extends AbstractXmlNode
implements Serializable, Cloneable {


    /**
     * identifies the class for the serialization functionality
     */
    private static final long serialVersionUID = -1680870068497998186L;

    /**
     * the wrapped namespace peer
     */
    private Namespace mPeer;


    /**
     * Hidden constructor.
     */
    XmlNamespace() {
        mPeer = Namespace.NO_NAMESPACE;
    }

    /**
     * Copy constructor.
     *
     * @param other a namespace to copy from
     * @throws IllegalArgumentException if other is null
     */
    public XmlNamespace(final XmlNamespace other)
    throws IllegalArgumentException {
        this((Namespace) other.mPeer.clone());
    }

    /**
     * Protected constructor.
     *
     * @param peer the Namespace peer to wrap
     * @throws IllegalArgumentException if peer is null
     */
    XmlNamespace(final Namespace peer)
    throws IllegalArgumentException {
        if (null == peer) {
            throw new IllegalArgumentException("Namespace must not be null");
        }
        mPeer = peer;
    }

    /**
     * Creates an XML namespace with a URI but no prefix.
     *
     * @param URI the URL of the namespace; this argument cannot be null
     * @throws IllegalArgumentException if any argument is null
     */
    public XmlNamespace(final String URI)
    throws IllegalArgumentException {
        if (null == URI) {
            throw new IllegalArgumentException("URL must not be null");
        }
        mPeer = DocumentHelper.createNamespace("", URI);
    }


    /**
     * Creates an XML namespace with an URI and prefix.
     *
     * @param prefix the prefix of the namespace; this argument cannot be null
     * @param URI the URL of the namespace; this argument cannot be null
     * @throws IllegalArgumentException if any argument is null
     */
    public XmlNamespace(final String prefix, final String URI)
    throws IllegalArgumentException {
        if (null == prefix) {
            throw new IllegalArgumentException("Prefix must not be null");

        }
        if (null == URI) {
            throw new IllegalArgumentException("URL must not be null");
        }
        mPeer = DocumentHelper.createNamespace(prefix, URI);
    }


    /**
     * Package access to the wrapped peer.
     *
     * @return the Namespace peer
     */
    Namespace getPeer() {
        return mPeer;
    }


    /**
     * </P>
     * Uses the prefix chosen for this namespace.</P>
     *
     * @return the namespace prefix
     */
    public String getPrefix() {
        return mPeer.getPrefix();
    }


    /**
     * </P>
     * Obtains the namespace URL.</P>
     *
     * @return the namespace's URL
     */
    public String getURI() {
        return mPeer.getURI();
    }


    /**
     * </P>
     * Copies namespace data from a peer to a domain object.</P>
     *
     * @param peer the Namespace to copy from
     * @return the resulting XmlNamespace
     * @throws IllegalArgumentException if the argument is null
     */
    static XmlNamespace convertFromPeerNamespace(final Namespace peer)
    throws IllegalArgumentException {
        if (null == peer) {
            throw new IllegalArgumentException("Namespace must not be null");
        }

        String nsPrefix = peer.getPrefix();
        String nsURI = peer.getURI();
        return new XmlNamespace(nsPrefix, nsURI);
    }

    /**
     * Compares two Namespaces for equality.
     *
     * @param object the object to compare with
     * @return true if this XmlNamespace is equal to the argument
     */
    public final boolean equals(final Object object) {
        if (super.equals(object)) {
            return true;
        }

        if (!(object instanceof XmlNamespace)) {
            return false;
        }

        XmlNamespace ns = (XmlNamespace) object;
        if (!(StringHelper.equals(this.getPrefix(), ns.getPrefix()))) {
            return false;
        }

        if (!(StringHelper.equals(this.getURI(), ns.getURI()))) {
            return false;
        }

        return true;
    }


	public boolean isEmpty() {
		return (Namespace.NO_NAMESPACE.equals(mPeer));
	}

	/**
	 * Converts the namespace to a pretty-print format.
	 *
	 * @return the textual representation
	 */
    public String toString() {
        String prefix = this.getPrefix();
        if (StringHelper.isEmpty(prefix)) {
            prefix = "";
        }
        return new StringBuffer().append(prefix).append("=\"").append(
                this.getURI()).append("\"").toString();
    }


    /**
     * Generates the hash code for an XmlNamespace.
     *
     * @return the hash code of this element
     */
    public int hashCode() {
        int result = 0;

        if (null != this.getPrefix()) {
            result += this.getPrefix().hashCode();
        }
        result += this.getURI().hashCode();
        return result;
    }
    
    /*
     *  (non-Javadoc)
     * @see com.jalvono.share.xml.AbstractXmlNode#copy()
     */
    public XmlNamespace copy() {
        return new XmlNamespace(this);
    }
    
    /*
     *  (non-Javadoc)
     * @see com.jalvono.share.xml.AbstractXmlNode#clone()
     */
    public Object clone() {
        return this.copy();
    }
    
    /* (non-Javadoc)
     * @see com.jalvono.share.xml.AbstractXmlNode#getText()
     */
    public String getText() {
        return null;
    }
    
    public boolean hasNodes() {
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.jalvono.share.xml.AbstractXmlNode#getDocument()
     */
    public XmlDocument getDocument() {
        return null;
    }
    
    public boolean isDefaultNamespace() {
        return (StringHelper.isEmpty(this.getPrefix()));
    }
}
