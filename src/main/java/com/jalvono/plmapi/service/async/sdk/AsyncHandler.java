package com.jalvono.plmapi.service.async.sdk;

import com.jalvono.admin.vendor.ServerAdapter;
import com.jalvono.plmapi.service.async.AsyncActionFactory;
import com.jalvono.plmapi.service.async.AsyncService;
import com.jalvono.plmapi.service.async.AsyncServiceFactory;
import com.jalvono.plmapi.service.async.Message;
import com.jalvono.plmapi.service.async.MessageKey;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.PrivilegedAction;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @brief Utility class, that stands as core piece of processing 
 *          messages in ASYNC service.
 */
public final class AsyncHandler
{
    private final static Log LOG = LogFactory.getLog(AsyncHandler.class);

    /** Initial buffer size used to capture stack traces of failed requests. */
    private static final int BYTEARRAY_STREAM_SIZE = 4096;

    private AsyncHandler()
    {
    }

    /**
     * Processes an aync service message using the message key.
     *
     * @param inRequestKey
     *            key of the message to be processed
     */
    public static void processMessage(MessageKey inRequestKey)
    {
        Message reqMessage = null;
        // The factory builds a new service object on each call.
        AsyncService asyncService = AsyncServiceFactory.getAsyncService();
        try
        {
            //Retrieve and lock the Request message with queue message ID.
            reqMessage = asyncService.lockMessage(inRequestKey);
            
            //After locking update the received status
            inRequestKey = asyncService.updateMessageStatus(inRequestKey, Message.STATUS_PROCESSING);
        }
        catch (Exception ex)
        {
            //Log the error and return gracefully
            LOG.error("Encounter error when locking message.", ex);
            return;
        }

        //Proceed to process the message only when no error encountered.
        Message resMessage = null;
        boolean hasError = false;
        ByteArrayOutputStream bos = null;
        try
        {
            String username = reqMessage.getUserName();
            // The message owner's name is also used as the session id for doAs.
            String sessionid = username;

            PrivilegedAction action = 
                            AsyncActionFactory.getAsyncAction(reqMessage);
            
            //Invoke the action as the message owner
            resMessage = (Message) ServerAdapter.getServerAdapter().doAs(
            username, sessionid, action);
            // A null result, which the action returns on its own failures, is turned into an error
            // so the message is recorded as STATUS_FAILED.
            if (resMessage == null)
            {
                throw new IllegalStateException("The request gave no response message.");
            }
            
            
        }
        catch (Throwable t)
        {
            LOG.error("Encounter error when processing request.", t);
            hasError = true;

            // The stack trace becomes the stored error text. 4096 is only the initial capacity;
            // the buffer grows as needed.
            bos = new ByteArrayOutputStream(BYTEARRAY_STREAM_SIZE);
            PrintStream ps = new PrintStream(bos);
            t.printStackTrace(ps);
        }

        try
        {
            if (hasError)
            {
                //When error happened, update request message status.
                String errorMsg = (bos == null ? "" : bos.toString("UTF-8"));

                //Update message status and return gracefully.
                asyncService.updateResponseData(inRequestKey, 
                                Message.STATUS_FAILED, null, errorMsg);
            }
            else //When no error, update response properties/data column.
                //update the response data 
                asyncService.updateResponseData(inRequestKey,
                                                resMessage.getStatus(),
                                                resMessage.getProperties(),
                                                resMessage.getData());
        }
        catch (Exception ex)
        {
            // Only logged. The message then keeps the PROCESSING status set above.
            LOG.error("Encounter error when updating message.", ex);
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
            return ServerAdapter.getServerAdapter().getUserTransaction();
        }
        catch (NamingException nex)
        {
            LOG.error("Caught namingexception.", nex);
            return null;
        }
    }
}
