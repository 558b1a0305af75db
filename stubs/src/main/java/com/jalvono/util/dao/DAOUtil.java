/*
 * Stand-in for the PLM application server's data access utility (com.jalvono.util.dao.DAOUtil):
 * reads and writes character large objects as strings with plain JDBC.
 */
package com.jalvono.util.dao;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class DAOUtil
{
    private DAOUtil()
    {
    }

    /** the column's text: a character column as it is, else the content of its CLOB; null for NULL */
    public static String getClob(ResultSet rs, int column) throws SQLException
    {
        switch (rs.getMetaData().getColumnType(column))
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return rs.getString(column);
            default:
                Clob clob = rs.getClob(column);
                if (clob == null)
                {
                    return null;
                }
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                try (Reader reader = clob.getCharacterStream())
                {
                    for (int n; (n = reader.read(buffer)) > 0; )
                    {
                        text.append(buffer, 0, n);
                    }
                }
                catch (IOException ex)
                {
                    throw new SQLException("Cannot read the CLOB of column " + column, ex);
                }
                return text.toString();
        }
    }

    /** binds text (or NULL) to a CLOB parameter */
    public static void setClob(PreparedStatement ps, int index, String text) throws SQLException
    {
        if (text == null)
        {
            ps.setNull(index, Types.CLOB);
        }
        else
        {
            ps.setCharacterStream(index, new StringReader(text), text.length());
        }
    }
}
