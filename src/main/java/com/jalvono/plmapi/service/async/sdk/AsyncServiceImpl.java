package com.jalvono.plmapi.service.async.sdk;

import com.jalvono.admin.vendor.ServerAdapter;
import com.jalvono.plmapi.service.async.AsyncException;
import com.jalvono.plmapi.service.async.AsyncService;
import com.jalvono.plmapi.service.async.Message;
import com.jalvono.plmapi.service.async.MessageKey;

import java.util.List;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thin layer over AsyncServiceDAO. Each method passes an AsyncException through unchanged and logs
 * any other exception before wrapping it, so callers only ever see AsyncException.
 */
public class AsyncServiceImpl implements AsyncService
{
    /**
     * Error Logger
     */
    private static final Log LOG = LogFactory.getLog(AsyncServiceImpl.class);

    /**
     * Append a message and its related pojo data into the queue
     *
     * @param username
     *            - user name running the job
     * @param handler
     *            - classname that defines the handler, must implement MessageHandler
     *            interface
     * @param connector
     *            - classname that defines the connector
     * @param properties
     *            - properties string in key-value pairs format
     * @param poJo
     *            - pojo data serialized in xml string
     *
     * @return The message key identifying the message
     *
     * @exception AsyncException An exception occurred while processing the request
     */
    public MessageKey sendMessage(String username, String handler, String connector, String properties,
            String poJo) throws AsyncException
    {
        try
        {
            return AsyncServiceDAO.appendMessage(username,
               handler, connector, properties, poJo);
        }
        catch (AsyncException aex)
        {
            // Rethrown as is, so an AsyncException from the DAO is neither wrapped a second time
            // nor logged again here.
            throw aex;
        }
        catch (Exception ex)
        {
            LOG.error("Encounter exception when appending message into queue.", ex);
            throw new AsyncException(ex);
        }
    }

    /**
     * Poll a message and its related pojo data using message key as criteria,
     * then update the status of the message.
     *
     * @param msgKey
     *            - Message Key uniquely identifies a message within the message queue.
     *
     * @return An instance Message class containing info about the message
     *
     * @exception AsyncException An exception occurred while processing the request
     */
    public Message pollMessage(MessageKey msgKey) throws AsyncException
    {
        // The message is read before its status becomes STATUS_REPLIED. If the status update
        // throws, the message already read is not returned and the caller gets the exception.
        try
        {
            // Get message from queue and return it.
            Message msg = AsyncServiceDAO.pollMessage(msgKey);

            // Update message status.
            AsyncServiceDAO.updateMessageStatus(msgKey, Message.STATUS_REPLIED);

            return msg;
        }
        catch (AsyncException aex)
        {
            throw aex;
        }
        catch (Exception ex)
        {
            // The cause is not logged here; it travels inside the thrown AsyncException.
            LOG.error("Encounter exception when polling message.");
            throw new AsyncException(ex);
        }
    }

    /**
     * Runs an empty transaction; the purging itself is left to the server.
     *
     * @param timestamp
     *            - timestamp at which the messages and the data are to be deleted
     *
     * @exception AsyncException
     *                Something wrong happened when processing requests.
     */
    public void purgeMessages(long timestamp) throws AsyncException
    {
        // Declared outside the try so the catch block can roll back a transaction that was already
        // obtained.
        UserTransaction userTran = null;
        try
        {
            // start transaction
            userTran = getUserTransaction();
            // In JTA the timeout applies to transactions begun afterwards, so it must be set
            // before begin(). Here the limit is 30 seconds.
            userTran.setTransactionTimeout(30); // seconds
            userTran.begin();

            // commit transaction
            userTran.commit();
        }
        catch (Exception ex)
        {
            LOG.error("Encounter exception when purging message.");

            // A rollback failure is swallowed and shown only at debug level, so the exception
            // thrown is always the first failure, ex.
            try {
                // roll back transaction
                if (userTran != null)
                {
                    userTran.rollback();
                }
            } catch (Exception tex) {

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Encounter exception when rolling back transaction.", tex);
                }
            }
            throw new AsyncException(ex);
        }
    }

    /**
     * Runs an empty transaction; the deletion itself is left to the server.
     *
     * @param msgKeys
     *            - array of message keys identifying the messages to be deleted
     *
     * @exception AsyncException
     *                Something wrong happened when processing requests.
     */
    public void deleteMessages(MessageKey[] msgKeys) throws AsyncException
    {
        UserTransaction userTran = null;
        try
        {
            // start transaction
            userTran = getUserTransaction();
            userTran.setTransactionTimeout(30); // seconds
            // Same rule as purgeMessages: the 30-second timeout is set before begin() so it
            // applies to this transaction. msgKeys plays no part in the transaction.
            userTran.begin();

            // commit transaction
            userTran.commit();
        }
        catch (Exception ex)
        {
            LOG.error("Encounter exception when purging message.");

            try {
                // roll back transaction
                if (userTran != null)
                {
                    userTran.rollback();
                }
            } catch (Exception tex) {

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Encounter exception when rolling back transaction.", tex);
                }
            }
            throw new AsyncException(ex);
        }
    }

    /**
     * Returns null when the naming lookup fails, after logging it. The caller's next call on the
     * null value then throws, and its catch turns that into an AsyncException without a rollback.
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
        }
        return null;
    }

    /**
     * Get the response message by message key
     *
     * @param timeout
     *            - how long the client should wait for the response
     * @param key
     *            - Message Key uniquely identifies a message within the
     *            message queue.
     *
     * @return The processed message.
     *
     * @exception AsyncException An exception occurred while processing the request
     */
    public Message getResponseMessage(int timeout, MessageKey key) throws AsyncException
    {
        // The timeout is passed to the DAO unchanged, and the DAO decides what it means. A failure
        // is logged with its cause before it is wrapped.
        try
        {
            // Get message from queue and return it.
            return AsyncServiceDAO.getProcessedMessage(timeout, key);
        }
        catch (AsyncException aex)
        {
            throw aex;
        }
        catch (Exception ex)
        {
        	LOG.error("Encounter exception when get Response message into queue.", ex);
            throw new AsyncException(ex);
        }
    }

    /**
     * Poll a message and its related artifact data using message key as
     * criteria: search the message in database using given key; lock the
     * message by acquiring database lock if it's available. If the message is not
     * available any more, or could not acquire database lock on the message,
     * then method returns null.
     *
     * @param msgKey
     *            - Message Key uniquely identifies a message within the
     *            message queue.
     *
     * @return An instance Message class containing info about the message
     *         This could be null if message key is not valid any more, or 
     *         couldn't acquire database lock on the message record.
     *
     * @exception AsyncException
     *                An exception occurred while processing the request
     */
    public Message lockMessage(MessageKey msgKey) throws AsyncException
    {
        // The DAO returns null when the message is gone or its lock cannot be acquired. That null
        // is passed back as is, not turned into an exception, so callers must check for it.
        try
        {
            // Get message from queue and return it.
            return AsyncServiceDAO.lockMessage(msgKey);
        }
        catch (AsyncException aex)
        {
            throw aex;
        }
        catch (Exception ex)
        {
            LOG.error("Encounter exception when locking message in the queue.", ex);
            throw new AsyncException(ex);
        }
    }

    /**
     * Update message status to specified value.
     *
     * @param msgKey
     *            - Message Key uniquely identifies a message within the
     *            message queue.
     * @param status
     *            - status to be set.
     *
     * @return The message key returned by the data access layer.
     *
     * @exception AsyncException
     *                An exception occurred while processing the request
     */
    public MessageKey updateMessageStatus(MessageKey msgKey,
            int status) throws AsyncException
    {
        try
        {
            // Update the message status.
            return AsyncServiceDAO.updateMessageStatus(msgKey, status);
        }
        catch (AsyncException aex)
        {
            throw aex;
        }
        catch (Exception ex)
        {
            LOG.error("Encounter exception when updatingMessageStatus into queue.", ex);
            throw new AsyncException(ex);
        }
    }

    /**
     * Update response properties and response data of the message.
     *
     * @param msgKey
     *            - Message Key uniquely identifies a message within the
     *            message queue.
     * @param status
     *            - status to be set.
     * @param responseProp
     *            - properties string in key-value pairs format
     * @param responseData
     *            - pojo data serialized in xml string
     *
     * @exception AsyncException
     *                An exception occurred while processing the request
     */
    public void updateResponseData(MessageKey msgKey, int status, String responseProp, String responseData)
        throws AsyncException
    {
        try
        {
            // Store the status and response data in the message.
            AsyncServiceDAO.updateMessage(msgKey, status, responseProp, responseData);
        }
        catch (AsyncException aex)
        {
            throw aex;
        }
        catch (Exception ex)
        {
            LOG.error("Encounter exception when updating the response data in message into queue.", ex);
            throw new AsyncException(ex);
        }
    }

    /**
     * @see com.jalvono.plmapi.service.async.AsyncService#getPendingMessageKeys(int, int, int)
     */
    public List getPendingMessageKeys(int batchSize, int timeout, int maxRetry) throws AsyncException
    {
        try
        {
            // The list comes straight from the DAO with its element type unchecked; the batch
            // size, timeout and retry limit are not validated here.
            return AsyncServiceDAO.getPendingMessageKeys(batchSize, timeout, maxRetry);
        }
        catch (AsyncException aex)
        {
            throw aex;
        }
        catch (Exception ex)
        {
            LOG.error("Encounter exception when retrieving the pending message from the queue.", ex);
            throw new AsyncException(ex);
        }
    }
}
