/*
 * Runs one queued PLM API request as a privileged action. It parses the request XML, picks a
 * connector, delegates the named operation, stamps the job id on the response and wraps the
 * marshalled response in a new Message. The request message must be set, through the constructor
 * or setMessage, before run is called, because run reads it without a null check. The first
 * request property chooses between polling, where the response is only returned with processed
 * status, and notification, where it is also posted to a URL from the request header and the
 * stored status depends on the post result. Any exception makes run return null.
 */
package com.jalvono.plmapi.service.async.sdk;

import com.jalvono.admin.vendor.ServerAdapter;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorFactory;
import com.jalvono.plmapi.service.async.Message;
import com.jalvono.plmapi.service.async.MessageFactory;
import com.jalvono.plmapi.service.async.PrivilegedActionInterface;
import com.jalvono.share.xml.XmlDocument;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*******************************************************************************
 * @brief
 *        Privileged action the executes the PLM API incoming requests
 ******************************************************************************/
public class AsyncPLMAPIAction implements PrivilegedActionInterface
{

    // ~ Static/Instance fields
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /** log that should be used to display more details about the actions */
    private static final Log LOG = LogFactory
                    .getLog(AsyncPLMAPIAction.class);

    /** The request message processed by this action */
    private Message reqMessage;

    // ~ Constructors
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor initializing with the request message
     * 
     * @param reqMessagePar
     *            incoming request message
     */
    public AsyncPLMAPIAction(Message reqMessagePar)
    {
        this.reqMessage = reqMessagePar;
    }

    /**
     * Leaves reqMessage null, so setMessage has to be called before run or run fails with an
     * exception and returns null.
     */
    public AsyncPLMAPIAction()
    {

    }

    // ~ Methods
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
     * (non-Javadoc)
     * 
     * @see java.security.PrivilegedAction#run()
     */
    public Object run()
    {
        try
        {
            final String connectorName = reqMessage.getConnector();
            final String operationName = reqMessage.getHandler();

            String reqData = reqMessage.getData();
            
            // Polling stays the default when the request has no properties or an empty property
            // string.
            boolean polling = true;

            // Properties are semicolon-separated and only the first token counts, whatever its
            // key: "poll=true;x=1" keeps polling, while "poll=false" or a token without '=' such
            // as "flag" switches to notification.
            String reqProp = reqMessage.getProperties();
            if(reqProp != null && reqProp.length() > 0)
            {
                // Only the first property decides whether the caller polls
                StringTokenizer stringTokenizer = new StringTokenizer(reqProp,
                                ";");
                // A value made only of semicolons yields no token, so nextToken throws and the
                // catch below makes run return null.
                String token = stringTokenizer.nextToken();
                if(token != null && token.indexOf("=") >= 0)
                {
                    String value = "true";
                    // The text after the first '=' must equal "true" exactly, so "a=TRUE" or
                    // "a=true=x" both turn polling off.
                    if(!value.equals(token.substring(token.indexOf("=") + 1)))
                    {
                        polling = false;
                    }
                    else
                    {
                        polling = true;
                    }
                }
                else
                {
                    polling = false;
                }
                    
                
            }
            
            
            // Run PLM API call
            XmlDocument document = new XmlDocument(reqData);
            // The session id in the unmarshalled header picks the first connector.
            PlmRequest req = PlmRequestHelper.unmarshal(document);
            PlmConnector connector = PlmConnectorFactory.getInstance()
                            .getConnector(connectorName,
                                            req.getHeader().getSessionId());

            // Any non-null result from isConnected, whatever its value, makes the connector be
            // fetched again under the message owner's name instead of the session id.
            if (null != connector.isConnected())
            {
                connector = PlmConnectorFactory.getInstance().getConnector(
                                connectorName, reqMessage.getUserName());
            }

            PlmResponse response = connector.delegateCall(operationName, req);

            // The queue message id goes into the response header, so a receiver can match the
            // response to the enqueued request.
            response.getHeader().setParameter("job-id",
                    "" + reqMessage.getMessageKey().getID());

            XmlDocument responseDocument = PlmResponseHelper.marshal(response);
            String respString = responseDocument.toString();

            Message resMessage = null;


            // Notification path: the response is posted to the URL given in the request header.
            if (!polling)
            {
                // send the response to the callback list URL passed on the
                // request message

                // Pick the id from the request header, it should be there if
                // the notification is expected.
                String respLstURL = req.getHeader().getParameterValue(
                                "attrib-asynch-request-notify-url");

                if (null != respLstURL && respLstURL.length() > 0)
                {
                    try
                    {
                        PostMethod postMethod = new PostMethod(respLstURL);
                        RequestEntity re = new ByteArrayRequestEntity(
                         respString.getBytes("UTF-8"));

                        postMethod.setRequestEntity(re);

                        if (Integer.MAX_VALUE <= respString.length())
                        {
                            postMethod.setContentChunked(true);
                        }
                        postMethod.setRequestHeader("Content-type",
                                        "text/xml; charset=UTF-8");

                        HttpClient client = new HttpClient();
                        int result = client.executeMethod(postMethod);
                        // Any HTTP status other than 200 stores processed status, which
                        // getProcessedMessage still returns to a poller. A 200 stores replied
                        // status, which neither that query nor the pending-message query selects.
                        if (result != 200)
                        {

                            // Response properties are stored as an empty string and the marshalled
                            // XML becomes the response data.
                            resMessage = MessageFactory.createMessage(reqMessage.
                            getMessageKey().getID(), reqMessage.getMessageKey().getType(), reqMessage.getMessageKey().getVersion(), 
                            Message.STATUS_PROCESSED, reqMessage.getUserName(),
                            reqMessage.getHandler(), "", respString, connectorName);
                        }
                        else
                        {

                            resMessage = MessageFactory.createMessage(reqMessage.
                            getMessageKey().getID(), reqMessage.getMessageKey().getType(),
                            reqMessage.getMessageKey().getVersion(), Message.STATUS_REPLIED, reqMessage.getUserName(),
                            reqMessage.getHandler(), "", respString, connectorName);
                        }

                    }
                    catch (IOException ioe)
                    {
                        // After an IOException resMessage stays null, so run returns null and
                        // AsyncHandler records the message as failed.
                        ioe.printStackTrace();
                        System.err.println(ioe.toString());

                    }
                }
                else
                {
                    // Without a URL no message is built either, so this case also ends as a failed
                    // message.
                    LOG.error("Could not send notification as the url format is wrong or null: "+respLstURL);
                }

            }
            else
            {
                // Polling path: the response is only stored with processed status for the caller
                // to fetch later.
                resMessage = MessageFactory.createMessage(reqMessage.getMessageKey().getID(), reqMessage.getMessageKey().getType(),
                                    reqMessage.getMessageKey().getVersion(), 
                                    Message.STATUS_PROCESSED, reqMessage.getUserName(),
                                    reqMessage.getHandler(), "", respString, connectorName);

            }

            return resMessage;
        }
        catch (Exception ex)
        {
            // Returning null rather than throwing leaves the failure handling to AsyncHandler,
            // which rejects a null response and records the failed status.
            LOG.error("Caught exception when processing request.", ex);
            LOG.error("Encounter exception when purging message.");
            return null;
        }
    }

    /**
     * To retreive the UserTransaction object.
     * @return The UserTransaction object
     */
    private static UserTransaction getUserTransaction()
    {
        try
        {
            // A failed lookup is logged and turned into null instead of being thrown, so any
            // caller must check the result.
            return ServerAdapter.getServerAdapter().getUserTransaction();
        }
        catch (NamingException nex)
        {
            LOG.error("Caught namingexception.", nex);
            return null;
        }
    }

    /**
     * Sets the request message to be processed.
     * @param reqMessagePar The request message
     */
    public void setMessage(Message reqMessagePar)
    {
        // Replaces any message given to the constructor; it has to be called before run when the
        // no-argument constructor was used.
        this.reqMessage = reqMessagePar;
    }
}
