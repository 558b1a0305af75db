package com.jalvono.plmapi.service.async.sdk;

import com.jalvono.admin.vendor.ServerAdapter;
import com.jalvono.plmapi.service.async.AsyncException;
import com.jalvono.plmapi.service.async.Message;
import com.jalvono.plmapi.service.async.MessageFactory;
import com.jalvono.plmapi.service.async.MessageKey;
import com.jalvono.util.dao.DAOUtil;
import com.jalvono.util.sql.ConnectionFactory;

import java.io.IOException;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @brief
 * 
 * Data access for the asynchronous message queue table.
 */
public final class AsyncServiceDAO
{
    private static final Log LOG = LogFactory.getLog(AsyncServiceDAO.class);

    private AsyncServiceDAO()
    {
        //Prevents instantiation
    }

    /**
     * Enqueues a request message and returns its MessageKey.
     * 
     * @param username
     *            The user name of the caller.
     * @param handler
     *            The name of the handler to be used to process the message.
     * @param connector
     *            The name of the connector.
     * @param properties
     *            The properties of the message.
     * @param data
     *            The actual data of the message.
     * @return The actual request MessageKey after insert.
     * @throws AsyncException
     *             On error.
     */
    public static MessageKey appendMessage(String username, String handler, 
                                    String connector,
                                    String properties, String data) 
                                    throws AsyncException
    {
        Connection conn = null;
        CallableStatement cs = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            conn = getConnection();
            
            cs = conn.prepareCall("{call enqueueRequest(?, ?, ?, ?, ?, ?," +
                                                        " ?, ?, ?, ?, ?)}");
            
            int i = 1;
            int type = 0;
            int version = 0;
            cs.setInt(i++, type);
            cs.setInt(i++, version);
            cs.setInt(i++, Message.STATUS_PENDING);
            cs.setInt(i++, 0);
            cs.setString(i++, username);
            cs.setString(i++, handler);
            cs.setString(i++, connector);
            cs.setString(i++, properties);
            Timestamp currTime = new Timestamp(System.currentTimeMillis());
            cs.setTimestamp(i++, currTime);
            cs.setTimestamp(i++, currTime);
            cs.registerOutParameter(i, java.sql.Types.INTEGER);
            cs.executeUpdate();
            int id = cs.getInt(i);
            
            ps = conn.prepareStatement("SELECT REQ_DATA FROM "
                            + "ASYNC_MSG_QUEUE"
                            + " WHERE ID = ?" + " AND TYPE = ?"
                            + " FOR UPDATE ");
            ps.setInt(1, id);
            ps.setInt(2, type);
            
            rs = ps.executeQuery();
            
            Clob reqData = null;
            if (rs.next())
            {
                reqData = rs.getClob(1);
            }
            
            ServerAdapter adapter = ServerAdapter.getServerAdapter();
            Writer writer = adapter.getCharacterOutputStream(reqData);
            
            if (data != null)
            {
                writer.write(data.toCharArray());
            }
            writer.flush();
            writer.close();
            
            rs.close();
            ps.close();
            
            ps = conn.prepareStatement("UPDATE " + "ASYNC_MSG_QUEUE" 
                            + " SET REQ_DATA = ?"
                            + " WHERE ID = ?" + " AND TYPE = ? " );
            ps.setClob(1, reqData);
            ps.setInt(2, id);
            ps.setInt(3, type);
            ps.executeUpdate();
            
            conn.commit();
            
            return new MessageKey(id, type, version);
        }
        catch (IOException ioe)
        {
            LOG.error("Encounter error when appending message to queue in IO.", 
                                                                        ioe);
            rollback(conn);
            throw new AsyncException(ioe);
        }
        catch (SQLException sqle)
        {
            LOG.error("Encounter error when appending message to queue in SQL.", 
                                                                    sqle);
            rollback(conn);
            throw new AsyncException(sqle);
        }
        finally
        {
            close(conn, cs);
            close(null, ps, rs);
        }
    }

    /**
     * Polls the message on the queue with the given key.
     * 
     * @param msgKey The message key for the message to be retrieved.
     * @return The Message corresponding to the message key.
     * @throws AsyncException On error.
     */
    public static Message pollMessage(MessageKey msgKey) throws AsyncException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuffer sql = new StringBuffer(150);
            sql.append("SELECT ID, TYPE, VERSION, STATUS, OWNER, HANDLER," +
            		                    " RES_PROPS, RES_DATA ,CONNECTOR ");
            sql.append("FROM " + "ASYNC_MSG_QUEUE" + " ");
            sql.append("WHERE ID = ? AND TYPE = ? ");
            
            conn = getConnection();
            ps = conn.prepareStatement(sql.toString());
            int index = 1;
            
            ps.setInt(index++, msgKey.getID());
            ps.setInt(index++, msgKey.getType());
            
            rs = ps.executeQuery();
            if (!rs.next())
            {
                throw new AsyncException(AsyncException.ERROR_MSG_NOTFOUND,
                                        							"Message not found.");
            }
            
            int i = 1;
            
            int id = rs.getInt(i++);
            int type = rs.getInt(i++);
            int version = rs.getInt(i++);
            int status = rs.getInt(i++);
            
            String username = rs.getString(i++);
            String handler = rs.getString(i++);
            String resProps = rs.getString(i++);
            String resData = DAOUtil.getClob(rs, i++);
            String connectorName = rs.getString(i++);
            return MessageFactory.createMessage(id, type, version, 
                            status, username, handler, resProps, resData,
                            connectorName);
        }
        catch (Exception ex)
        {
            LOG.error("Encounter error when polling message.", ex);
            throw new AsyncException(ex);
        }
        finally
        {
            close(conn, ps, rs);
        }
    }

    /**
     * Returns the keys of the messages that are waiting to be processed:
     * new messages, messages whose processing timed out and failed
     * messages that may still be retried.
     * 
     * <p>
     * Note: Allocated list size will be count + 1 to avoid resizing. So
     * take this into account, when allocating large amount of memory.
     * </p>
     * 
     * @param count the number of messages to return
     * @param timeout The time that the message should wait before 
     * considered having a problem.
     * @param retry The amount of retries in case that the message  has had an error.
     * @return The pending messages.
     * @throws AsyncException On error.
     */
    public static List getPendingMessageKeys(int count, int timeout, 
    					int retry) throws AsyncException
    {
        List result = new ArrayList(count + 1);
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            StringBuffer sql = new StringBuffer(150);
            sql.append("SELECT ID, TYPE, VERSION, STATUS, RETRY, MODIFY_TIME");
            sql.append(" FROM " + "ASYNC_MSG_QUEUE"
                            + " ");
            sql.append("WHERE STATUS NOT IN(").append(Message.STATUS_PROCESSED);
            sql.append(", ").append(Message.STATUS_REPLIED).append(") ");
            sql.append("ORDER BY ID ASC ");
            
            conn = getConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            while (rs.next())
            {
                int index = 1;
                
                int id = rs.getInt(index++);
                int type = rs.getInt(index++);
                int version = rs.getInt(index++);
                int status = rs.getInt(index++);
                int tried = rs.getInt(index++);
                
                Timestamp modifyTime = rs.getTimestamp(index++);
                
                // Status is still being or had been processed.
                boolean skip = true;
                if (status == Message.STATUS_PENDING)
                {
                    // Status is still not being processed, assume its free
                    // to be processed.
                    skip = false;
                }
                else if (status == Message.STATUS_PROCESSING
                                && ((System.currentTimeMillis()
                                                - modifyTime.getTime()) 
                                                        > timeout ))
                {
                    // Status has been reported as being processed but
                    // exceeds the timeout, so assume its free to be processed.
                    skip = false;
                }
                else if (status == Message.STATUS_FAILED
                                && retry >= tried)
                {
                    // Status failed but still have not achieved the
                    // retries allowed
                    skip = false;
                }
                
                if (!skip)
                {
                    MessageKey msgKey = new MessageKey(id, type, version);
                    result.add(msgKey);
                    if (LOG.isTraceEnabled())
                    {
                        LOG.trace("Retrieving pending message: " + msgKey);
                    }
                    if (--count <= 0)
                    {
                        return result;
                    }
                }
            }
            return result;
        }
        catch (Exception sqle)
        {
            LOG.error("SQL error when retrieving message.", sqle);
            throw new AsyncException(sqle);
        }
        finally
        {
            close(conn, ps, rs);
        }
    }

    /**
     * Returns the processed message with the given key, if any. 
     * 
     * @param timeout The time the message should wait before
     * considering having an issue.
     * @param key Key of the message to be returned.
     * @return The found message, or null if none.
     * @throws AsyncException On error.
     */
    public static Message getProcessedMessage(int timeout, MessageKey key)
    						throws AsyncException
    {
        Message result = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        int messID = key.getID();

        try
        {
            StringBuffer sql = new StringBuffer(150);
            sql.append("SELECT ID, TYPE, VERSION, STATUS, OWNER, HANDLER,"
                          + " CONNECTOR, RES_PROPS, RES_DATA, RETRY,"
                          + " MODIFY_TIME");
            sql.append(" FROM " + "ASYNC_MSG_QUEUE" + " ");
            sql.append("WHERE STATUS IN(").append(Message.STATUS_PROCESSED);
            sql.append(") AND ID = " +messID);
            sql.append(" ORDER BY ID ASC ");
            
            conn = getConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();            

            if (rs.next())
            {
                int i = 1;
                int id = rs.getInt(i++);
                int type = rs.getInt(i++);
                int version = rs.getInt(i++);
                int status = rs.getInt(i++);

                String userName = rs.getString(i++);
                String handler = rs.getString(i++);
                String connectorName = rs.getString(i++);
                String properties = rs.getString(i++);
                String data = rs.getString(i++);
                rs.getInt(i++);
                rs.getTimestamp(i++);

                result = MessageFactory.createMessage(id, type, version,
                                status, userName, handler, properties, data,
                                connectorName);
            }
            
            return result;
        }
        catch (Exception sqle)
        {
            LOG.error("SQL error when retrieving message.", sqle);
            throw new AsyncException(sqle);
        }
        finally
        {
            close(conn, ps, rs);
        }
    }

    /**
     * Tries to lock the message. This method should be always called before
     * any update messages is called.
     * 
     * @param msgKey
     *            MessageKey, that should contain ID, Type, Version Id
     * @return Message Id, Type, Version, Status, UserName, Handler,
     *         ResponseProps, ResponseData
     */
    public static Message lockMessage(MessageKey msgKey) throws AsyncException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            StringBuffer sql = new StringBuffer(150);
            sql.append("SELECT ID, TYPE, VERSION, STATUS, OWNER, HANDLER,"
                           + " CONNECTOR, REQ_PROPS, REQ_DATA ");
            sql.append("FROM " + "ASYNC_MSG_QUEUE" + " ");
            sql.append("WHERE ID = ? AND TYPE = ? AND VERSION = ? ");
            sql.append("FOR UPDATE NOWAIT ");
            
            conn = getConnection();
            ps = conn.prepareStatement(sql.toString());
            int i = 1;
            
            ps.setInt(i++, msgKey.getID());
            ps.setInt(i++, msgKey.getType());
            ps.setInt(i++, msgKey.getVersion());
            rs = ps.executeQuery();            
            
            if (!rs.next())
            {
                if( LOG.isDebugEnabled() )
                    LOG.debug("Message Not found. for the message ID = " + 
                                    msgKey.getID() );
                // Cannot lock the message.
                throw new AsyncException(AsyncException.ERROR_MSG_NOTFOUND, "Message not found.");
            }
            
            int index = 1;
            int id = rs.getInt(index++);
            int type = rs.getInt(index++);
            int version = rs.getInt(index++);
            int status = rs.getInt(index++);
            String username = rs.getString(index++);
            String handler = rs.getString(index++);
            String connectorName = rs.getString(index++);
            String resProps = rs.getString(index++);
            String resData = DAOUtil.getClob(rs, index++);
            
            if( LOG.isDebugEnabled() )
                LOG.debug("Acquired lock for message with id =" + id +
                    ", version=" + version);
            // Move the version on while the row is locked, so that no other
            // worker locks the message with the same key once this commits.
            rs.close();
            ps.close();
            ps = conn.prepareStatement("UPDATE " + "ASYNC_MSG_QUEUE"
                            + " SET VERSION = ? WHERE ID = ? AND TYPE = ? ");
            ps.setInt(1, version + 1);
            ps.setInt(2, id);
            ps.setInt(3, type);
            ps.executeUpdate();
            conn.commit();
            
            return MessageFactory.createMessage(id, type, version,
                            status, username, handler, resProps, resData,
                            connectorName);
        }
        catch (AsyncException asyncex)
        {
            LOG.error("Encounter error when locking message"
                        		+" AsyncException.", 
                            						asyncex);
            throw asyncex;
        }
        catch (Exception ex)
        {
            LOG.error("Encounter error when locking message"
                        		+" Other Exception.", ex);
            throw new AsyncException(ex);
        }
        finally
        {
            close(conn, ps, rs);
        }
    }

    /**
     * Updates the status of a message and increments its version.
     * 
     * @param msgKey Key of the message to be updated.
     * @param status The message status.
     * @return The new message key.
     * @throws AsyncException On error.
     */
    public static MessageKey updateMessageStatus(MessageKey msgKey, 
                                                    int status) 
                                                    throws AsyncException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            StringBuffer sql = new StringBuffer(150);
            sql.append("UPDATE " + "ASYNC_MSG_QUEUE" 
                            + " SET VERSION = ?, " + "STATUS = ?, "
                            + "MODIFY_TIME = ? ");
            sql.append("WHERE ID = ? AND TYPE = ? ");
            
            conn = getConnection();
            ps = conn.prepareStatement(sql.toString());
            
            int newVersion = msgKey.getVersion() + 1;
            int i = 1;
            ps.setInt(i++, newVersion);
            ps.setInt(i++, status);
            ps.setTimestamp(i++, new Timestamp(System.currentTimeMillis()
                            ));

            ps.setInt(i++, msgKey.getID());
            ps.setInt(i++, msgKey.getType());
            
            ps.executeUpdate();
            
            if (LOG.isDebugEnabled())
                LOG.debug("Updated status for message: " 
                            + msgKey.toString());
            
            if (LOG.isDebugEnabled())
                LOG.debug("Number of records got updated: " + 
                                ps.getUpdateCount());
            
            conn.commit();
            
            return new MessageKey(msgKey.getID(), 
                            msgKey.getType(), newVersion);            
        }
        catch (SQLException sqle)
        {
            LOG.error("Encounter error when updating message status.", sqle);
            throw new AsyncException(sqle);
        }
        finally
        {
            close(conn, ps);
        }
    }

    /**
    * Updates the database with the response returned with the processing
    *
    *@param msgKey  MessageKey, that should contain ID, Type, Version Id
    *@param status  Code for the message status.
    *@param props   The properties attached to the message.
    * @param responseData The resonse data
    */
    public static void updateMessage(MessageKey msgKey, int status, 
                                    String props, String responseData)
                                    throws AsyncException
    {
        long beginTime = System.currentTimeMillis();
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            StringBuffer sql = new StringBuffer(150);
            sql.append("UPDATE " + "ASYNC_MSG_QUEUE" 
                            + " SET VERSION = ?, ");
            sql.append("STATUS = ?, RETRY = RETRY + 1, ");
            sql.append("MODIFY_TIME = ?, RES_PROPS = ?, RES_DATA = ? ");
            sql.append("WHERE ID = ? AND TYPE = ? ");
            
            conn = getConnection();
            ps = conn.prepareStatement(sql.toString());
            int i = 1;
            ps.setInt(i++, msgKey.getVersion() + 1);
            ps.setInt(i++, status);
            ps.setTimestamp(i++, new Timestamp(System.currentTimeMillis()
                            ));
            ps.setString(i++, props);
            DAOUtil.setClob(ps, i++, responseData);
            ps.setInt(i++, msgKey.getID());
            ps.setInt(i++, msgKey.getType());
            ps.executeUpdate();
            
            if (LOG.isDebugEnabled())
                LOG.debug("Updated message <" + msgKey +
                ">" + " with status " + status + ", Records updated in DB: " +
                ps.getUpdateCount() + ", time taken(ms): " +
                (System.currentTimeMillis() - beginTime));
            
            conn.commit();
        }
        catch (SQLException sqle)
        {
            LOG.error("Encounter error when updating message.", sqle);
            throw new AsyncException(sqle);
        }
        finally
        {
            close(conn, ps);
        }
    }

    
    
    /**
     * Quietly rolls back the given connection.
     *
     * @param conn The connection.
     */
    private static void rollback(Connection conn)
    {
        if (conn != null)
        {
            try
            {
                conn.rollback();
            }
            catch (SQLException sqle)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(sqle);
                }
            }
        }
    }

    /**
     * Gets a connection from the local factory and disables
     * auto-commit.
     *
     * @return The new connection.
     * @throws SQLException On error.
     */
    private static Connection getConnection() throws SQLException
    {
        Connection result = ConnectionFactory.getLocalFactory().getConnection();
        if (result.getAutoCommit())
        {
            result.setAutoCommit(false);
        }
        return result;
    }
    
    /**
     * Closes the given connection and statement.
     *
     * @param conn The connection.
     * @param stmt The statement.
     */
    private static void close(Connection conn, Statement stmt)
    {
        close(conn, stmt, null);
    }
    
    /**
     * Quietly closes the result set, statement and/or connection.
     *
     * @param conn The connection.
     * @param stmt The statement.
     * @param rs The result set.
     */
    private static void close(Connection conn, Statement stmt, 
                                                ResultSet rs)
    {
        if (rs != null)
        {
            try
            {
                rs.close();
            }
            catch (SQLException sqle)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(sqle);
                }
            }
        }
        
        if (stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch (SQLException sqle)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(sqle);
                }
            }
        }
        
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException sqle)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(sqle);
                }
            }
        }
    }
}
