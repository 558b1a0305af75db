package com.jalvono.share.xml;

/**
 * Thrown on validation error.
 */
public final class XmlValidationException extends Exception
{
    private static final long serialVersionUID = 6698634166978820040L;

    private XmlDocument mDocument;

    /**
     * Creates a new exception.
     * 
     * @param doc document.
     */
    public XmlValidationException(XmlDocument doc)
    {
        mDocument = doc;
    }

    /**
     * Creates a new exception.
     * 
     * @param doc document.
     * @param msg Message.
     */
    public XmlValidationException(XmlDocument doc, String msg)
    {
        super(msg);
        mDocument = doc;
    }

    /**
     * Creates a new exception.
     * 
     * @param doc document.
     * @param cause Cause.
     */
    public XmlValidationException(XmlDocument doc, Throwable cause)
    {
        super(cause);
        mDocument = doc;
    }

    /**
     * Creates a new exception.
     * 
     * @param doc document.
     * @param msg Message.
     * @param cause Cause.
     */
    public XmlValidationException(XmlDocument doc, String msg, Throwable cause)
    {
        super(msg, cause);
        mDocument = doc;
    }

    /**
     * Returns the document that failed validation.
     * 
     * @return document.
     */
    public XmlDocument getDocument()
    {
        return mDocument;
    }
}
