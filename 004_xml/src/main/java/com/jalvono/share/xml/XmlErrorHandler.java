/*
 * Reports SAX parser problems: warnings are only logged through the class logger, while errors and
 * fatal errors are thrown as a SAXException. All three build their text with createErrorMessage,
 * which tags the message with its kind and, when known, the line and column.
 */
package com.jalvono.share.xml;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Logs parser warnings and turns errors into exceptions.
 */
class XmlErrorHandler implements ErrorHandler
{
    private static final Logger LOGGER = Trace.getLogger(XmlErrorHandler.class);

    public XmlErrorHandler()
    {
    }
    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
     */
    public void warning(SAXParseException exception)
        throws SAXException
    {
        // Warnings carry the "Validation" tag and are not thrown, so parsing goes on.
        String msg = createErrorMessage("Validation", exception);

        LOGGER.warn(msg);
    }
    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
     */
    public void error(SAXParseException exception)
        throws SAXException
    {
        String msg = createErrorMessage("Error", exception);

        // Throwing here makes a recoverable error end the parse instead of letting the parser
        // continue.
        throw new SAXException(msg);
    }
    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
     */
    public void fatalError(SAXParseException exception)
        throws SAXException
    {
        String msg = createErrorMessage("Fatal", exception);

        throw new SAXException(msg);
    }
    private String createErrorMessage(String type, SAXParseException exception)
    {
        StringBuffer errMessage = new StringBuffer();

        int lineNumber = exception.getLineNumber();

        // Include the location, when known, to make the message more useful
        errMessage.append("[").append(type).append("] ");
        if (lineNumber > 0)
        {
            errMessage
                .append("Line ")
                .append(lineNumber)
                .append(",")
                .append(exception.getColumnNumber())
                .append(":");
        }
        errMessage.append(" ").append(exception.getMessage());

        return errMessage.toString();
    }
}
