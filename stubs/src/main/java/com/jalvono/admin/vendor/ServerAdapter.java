/*
 * Stand-in for the PLM application server's vendor adapter (com.jalvono.admin.vendor.ServerAdapter),
 * with the members the asynchronous request service calls: running an action for a user, the
 * user transaction, and a writer into a CLOB. There is no server login behind it: doAs runs the
 * action on the calling thread; the user transaction tracks begin/commit/rollback per thread and
 * enlists nothing (the service's data access commits its own connections).
 */
package com.jalvono.admin.vendor;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedAction;
import java.sql.Clob;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.postgresql.jdbc.AbstractBlobClob;

public class ServerAdapter
{
    private static final ServerAdapter sAdapter = new ServerAdapter();

    /** status of the user transaction of each thread */
    private final ThreadLocal<Integer> mStatus = ThreadLocal.withInitial(() -> Status.STATUS_NO_TRANSACTION);

    private final UserTransaction mUserTransaction = new UserTransaction()
    {
        public void begin() throws NotSupportedException
        {
            if (getStatus() != Status.STATUS_NO_TRANSACTION)
            {
                throw new NotSupportedException("A transaction is already active on this thread");
            }
            mStatus.set(Status.STATUS_ACTIVE);
        }

        public void commit() throws RollbackException
        {
            if (end() == Status.STATUS_MARKED_ROLLBACK)
            {
                throw new RollbackException("The transaction was marked for rollback");
            }
        }

        public void rollback()
        {
            end();
        }

        public void setRollbackOnly()
        {
            end();
            mStatus.set(Status.STATUS_MARKED_ROLLBACK);
        }

        public int getStatus()
        {
            return mStatus.get();
        }

        public void setTransactionTimeout(int seconds)
        {
        }

        /** ends the thread's transaction and returns the status it had */
        private int end()
        {
            int status = getStatus();
            if (status == Status.STATUS_NO_TRANSACTION)
            {
                throw new IllegalStateException("No transaction is active on this thread");
            }
            mStatus.set(Status.STATUS_NO_TRANSACTION);
            return status;
        }
    };

    private ServerAdapter()
    {
    }

    public static ServerAdapter getServerAdapter()
    {
        return sAdapter;
    }

    /** runs the action for the user of the session and returns its result */
    public Object doAs(String user, String sessionId, PrivilegedAction action)
    {
        return action.run();
    }

    public UserTransaction getUserTransaction() throws NamingException
    {
        return mUserTransaction;
    }

    /**
     * A writer of characters into the CLOB from its start. The PostgreSQL driver's CLOB (a large
     * object) takes no characters, only bytes: those get the text in UTF-8, the driver's encoding.
     */
    public Writer getCharacterOutputStream(Clob clob) throws SQLException
    {
        if (clob instanceof AbstractBlobClob)
        {
            return new OutputStreamWriter(((AbstractBlobClob) clob).setBinaryStream(1), StandardCharsets.UTF_8);
        }
        return clob.setCharacterStream(1);
    }
}
