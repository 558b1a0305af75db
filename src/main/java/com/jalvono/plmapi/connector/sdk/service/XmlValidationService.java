/*
 * Checks PLM API requests or ready XML documents against a schema. The request overloads marshal
 * the request into an XmlDocument, then validate it against the default schema, a schema string or
 * a schema URL. They report the result as a status on a new response rather than by throwing. The
 * document overloads validate directly and let exceptions reach the caller. The logger is one
 * static field, and each constructor call replaces it for every instance.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlException;
import com.jalvono.share.xml.XmlValidationException;

import java.net.URL;

public class XmlValidationService
{
  /**
   * Static, so it holds the logger of whichever constructor ran last, and that logger is shared by
   * all instances.
   */
  private static Logger mLogger;
  
  public XmlValidationService()
  {
    mLogger = Trace.getLogger(XmlValidationService.class);
  }
  
  /**
   * Lets a caller have validation messages logged under its own class instead of this one.
   */
  public XmlValidationService(Class callingClass)
  {
    mLogger = Trace.getLogger(callingClass);
  }
  
  protected Logger getLogger()
  {
    return mLogger;
  }
  
  public String getRCSId()
  {
    return getClassRCSId();
  }
  
  public static String getClassRCSId()
  {
    return "$Id: XmlValidationService.java,v 34.4 2007/07/05 16:54:17 devuser1 Exp $";
  }

  /**
   * Validates against the document's default schema. Both XmlValidationException and XmlException
   * are turned into an error status on the returned response, so no checked exception leaves this
   * method.
   */
  public PlmResponse validate(         PlmRequest request)
  {
    // The response is created before marshalling so that both the failure path and the success
    // path return it with a status attached.
    PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
    
    XmlDocument requestXmlDoc = null;
    try
    {
      requestXmlDoc = PlmRequestHelper.marshal(request);
      // Marshalling sits inside the try, so a request that cannot be turned into XML is reported
      // the same way as one that fails validation.
      requestXmlDoc.validate();
    }
    catch (XmlValidationException e)
    {
      mLogger.debug(e);
      
      String errMsg = new StringBuffer().append("XmlValidationException while trying to validate the Plm API request XML. Error is: ").
                                         append(e.getMessage()).toString();
      
      // The status carries the fixed code XMLVALIDATION_VALIDATE and the exception's class name,
      // with the exception passed along and the other optional arguments left null.
      PlmSdkStatusHelper.addErrorStatus(getLogger(), 
                                        response,
                                        null, 
                                        null,
                                        "XMLVALIDATION_VALIDATE",
                                        e.getClass().getName(),
                                        null,
                                        e);
      
      // Returning here keeps the "Request is valid." status from being added after an error
      // status.
      return response;
    }
    catch (XmlException e)
    {
      // Any XmlException that is not an XmlValidationException lands here and gets the same
      // status, with its own class name.
      mLogger.debug(e);
      
      String errMsg = new StringBuffer().append("XmlValidationException while trying to validate the Plm API request XML. Error is: ").
                                         append(e.getMessage()).toString();
      
      PlmSdkStatusHelper.addErrorStatus(getLogger(), 
                                        response,
                                        null, 
                                        null,
                                        "XMLVALIDATION_VALIDATE",
                                        e.getClass().getName(),
                                        null,
                                        e);
      
      return response;
    }

    
    // Reached only when marshalling and validation both finished without throwing. Success is
    // still recorded through addErrorStatus under the same code, so callers tell it apart by the
    // PlmException class name and the "Request is valid." message.
    PlmSdkStatusHelper.addErrorStatus(getLogger(), 
                                      response,
                                      null, 
                                      null,
                                      "XMLVALIDATION_VALIDATE",
                                      PlmException.class.getName(),
                                      null,
                                      new PlmException("Request is valid."));

    return response;
  }

  /**
   * Same flow as the default overload, but validates against the given schema string. Only
   * XmlValidationException is caught here, so other exceptions from marshalling or validation
   * leave the method.
   */
  public PlmResponse validate(         PlmRequest request,
                              final    String         xsdSchema)
  {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, true);

    XmlDocument requestXmlDoc = null;
    try
    {
      requestXmlDoc = PlmRequestHelper.marshal(request);
      requestXmlDoc.validate(xsdSchema);
    }
    catch (XmlValidationException e)
    {
      mLogger.debug(e);
      String errMsg = new StringBuffer().append("XmlValidationException while trying to validate the Plm API request XML. Error is: ").
                                         append(e.getMessage()).toString();
      
      PlmSdkStatusHelper.addErrorStatus(getLogger(), 
                                        response,
                                        null,
                                        null, 
                                        "XMLVALIDATION_VALIDATE",
                                        e.getClass().getName(),
                                        null, 
                                        e);
      
      return response;
    }
    
    PlmSdkStatusHelper.addErrorStatus(getLogger(), 
                                      response,
                                      null, 
                                      null,
                                      "XMLVALIDATION_VALIDATE",
                                      PlmException.class.getName(),
                                      null,
                                      new PlmException("Request is valid."));

    return response;
  }

  /**
   * Same flow again, but the schema is read from the given URL. As with the schema-string
   * overload, only XmlValidationException becomes a status.
   */
  public PlmResponse validate(         PlmRequest request,
                              final    URL            xsdUrl)
  {
    PlmInternalResponse response = PlmImplHelper.createResponse(request, true);
    
    XmlDocument requestXmlDoc = null;
    try
    {
      requestXmlDoc = PlmRequestHelper.marshal(request);
      requestXmlDoc.validate(xsdUrl);
    }
    catch (XmlValidationException e)
    {
      mLogger.debug(e);
      String errMsg = new StringBuffer().append("XmlValidationException while trying to validate the Plm API request XML. Error is: ").
                                         append(e.getMessage()).toString();
    
      PlmSdkStatusHelper.addErrorStatus(getLogger(), 
                                        response,
                                        null,
                                        null, 
                                        "XMLVALIDATION_VALIDATE",
                                        e.getClass().getName(),
                                        null, 
                                        e);
      
      return response;
    }

    PlmSdkStatusHelper.addErrorStatus(getLogger(), 
                                      response,
                                      null, 
                                      null,
                                      "XMLVALIDATION_VALIDATE",
                                      PlmException.class.getName(),
                                      null,
                                      new PlmException("Request is valid."));

    return response;
  }
  
  /**
   * The document overloads do no marshalling and build no response: failures reach the caller as
   * exceptions. Only this default-schema form also declares XmlException.
   */
  public void validate(final XmlDocument xmlDocument)
    throws XmlException,
           XmlValidationException
  {
    xmlDocument.validate();
  }
  
  public void validate(final          XmlDocument xmlDocument, 
                       final          String      xsdSchema)
    throws XmlValidationException
  {
    xmlDocument.validate(xsdSchema);
  }
  
  public void validate(final XmlDocument xmlDocument, 
                       final URL         xsdUrl)
    throws XmlValidationException
  {
    xmlDocument.validate(xsdUrl);
  }  
}
