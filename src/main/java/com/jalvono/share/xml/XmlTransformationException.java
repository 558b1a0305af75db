package com.jalvono.share.xml;

/**
 * Thrown on some problems with an XML document.
 */
public class XmlTransformationException extends Exception
{
    private static final long serialVersionUID = -1123060616963802596L;

    /**
     * Creates a new exception.
     */
    public XmlTransformationException()
    {
    }

    /**
     * Creates a new exception.
     * 
     * @param msg Message.
     */
    public XmlTransformationException(String msg)
    {
        super(msg);
    }

    /**
     * Creates a new exception.
     * 
     * @param msg Message.
     * @param cause Cause.
     */
    public XmlTransformationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * Creates a new exception.
     * 
     * @param cause Cause.
     */
    public XmlTransformationException(Throwable cause)
    {
        super(cause);
    }
}
