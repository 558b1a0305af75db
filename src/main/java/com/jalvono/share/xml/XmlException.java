package com.jalvono.share.xml;

/**
 * Signals a failure while handling XML.
 */
public class XmlException extends Exception
{
    private static final long serialVersionUID = 5634681225201461590L;

    /**
     * Constructs an <code>
     * XMLException</code> with a <code>
     * null</code> message and cause.
     */
    public XmlException()
    {
    }
    /**
     * Constructs an <code>
     * XMLException</code> with a supplied message and a <code>
     * null</code> cause.
     *
     * @param message - a <code>
     * String</code> object supplying the message for this instance of <code>
     * XMLException</code>
     */
    public XmlException(String message)
    {
        super(message);
    }
    /**
     * Constructs an <code>
     * XMLException</code> with a supplied message and cause.
     *
     * @param msg - a <code>
     * String</code> object supplying the message for this instance of <code>
     * XMLException</code>
     * @param cause - a <code>
     * Throwable</code> class supplying the intial cause for this exception.
     */
    public XmlException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
    /**
     * Constructs an <code>
     * XMLException</code> with a supplied <code>
     * Throwable</code> cause.
     *
     * @param cause - a <code>
     * Throwable</code> class supplying the intial cause for this exception.
     */
    public XmlException(Throwable cause)
    {
        super(cause);
    }
    /**
     * Traverses nested chain of messages grabbing them and putting them together.
     *
     * @return the combined messages
     */
    public String getMessages()
    {
        // Example: an XmlException "outer" caused by an XmlException "inner" caused by an
        // IOException "disk" gives "outer [inner [disk]]". A cause that is not an XmlException
        // adds only its own message; its causes are not followed. A null message appears as
        // "null".
        StringBuffer sb = new StringBuffer();
        sb.append(getMessage());
        if (null != getCause())
        {
            sb.append(" [");
            if (getCause() instanceof XmlException)
            {
                sb.append(((XmlException) getCause()).getMessages());
            }
            else
            {
                sb.append(getCause().getMessage());
            }
            sb.append("]");
        }
        return sb.toString();
    }
}
