package com.jalvono.share.xml;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
  * Simple error handler that logs warnings and reports errors
  * and fatal errors by throwing a SAXException.
  */
class XmlErrorHandler
  implements ErrorHandler {
  /** The logger for this class. */
  private static final Logger LOGGER = Trace.getLogger(XmlErrorHandler.class);
    
  /**
    * Default constructor.
    */
  public XmlErrorHandler() {
  }
  
  /**
    * Logs the reported warning.
    * @param exception the <tt>SAXParseException</tt> to report.
    */
  public void warning(SAXParseException exception)
    throws SAXException {
    String msg = createErrorMessage("Validation",exception);
    // Warnings are only logged, so parsing goes on.
    LOGGER.warn(msg);
  }
  /**
    * Reports the error by throwing a SAXException.
    * @param exception the <tt>SAXParseException</tt> to report.
    */
  public void error(SAXParseException exception)
    throws SAXException {
    String msg = createErrorMessage("Error",exception);
    // Throwing stops the parse. Only the message text is kept, not the original exception.
    throw new SAXException(msg);
  }
  
  /**
    * Reports the fatal error by throwing a SAXException.
    * @param exception the <tt>SAXParseException</tt> to report.
    */
  public void fatalError(SAXParseException exception)
    throws SAXException {
    String msg = createErrorMessage("Fatal",exception);
    throw new SAXException(msg);
  }
  
  /**
    * Builds a message of the form "[type] Line line,column: message".
    */
  private String createErrorMessage(String type, SAXParseException exception) {
    StringBuffer errMessage = new StringBuffer();
    int lineNumber = exception.getLineNumber(); 
    errMessage.append("[");
    errMessage.append(type);
    errMessage.append("] ");
    if (lineNumber > 0) {
      errMessage.append("Line ");
      errMessage.append(lineNumber);
      errMessage.append(",");
      errMessage.append(exception.getColumnNumber());
      errMessage.append(":");
    }
    errMessage.append(" ");
    // A null message is appended as "null".
    errMessage.append(exception.getMessage());    
    return errMessage.toString();
  }
}
