/*
 * Stand-in for the PLM application server's database access (com.jalvono.util.sql.ConnectionFactory).
 * The local factory opens JDBC connections to the database that the system properties
 * jalvono.db.url, jalvono.db.user and jalvono.db.password name; by default the PostgreSQL
 * database plmapi on this machine, role plmapi, password plmapi (what .ci/run sets up).
 */
package com.jalvono.util.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionFactory
{
    public static final String URL_PROPERTY = "jalvono.db.url";
    public static final String USER_PROPERTY = "jalvono.db.user";
    public static final String PASSWORD_PROPERTY = "jalvono.db.password";

    private static final ConnectionFactory sLocalFactory = new ConnectionFactory();

    private ConnectionFactory()
    {
    }

    /** the factory of the server's own database */
    public static ConnectionFactory getLocalFactory()
    {
        return sLocalFactory;
    }

    /** a new connection; the caller closes it */
    public Connection getConnection() throws SQLException
    {
        return DriverManager.getConnection(
            System.getProperty(URL_PROPERTY, "jdbc:postgresql://localhost/plmapi"),
            System.getProperty(USER_PROPERTY, "plmapi"),
            System.getProperty(PASSWORD_PROPERTY, "plmapi"));
    }
}
