package com.jalvono.eci.daemon;

import com.jalvono.eci.EciEncode;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;

/**
 * Client side of the daemon protocol. Each request opens a new socket, sends one line and reads
 * reply lines until the daemon closes the connection.
 */
public class DaemonConnector
{

    private String theDaemonHost;

    private int theDaemonPort;

    private transient String thePassword;

    private String theProtocolVersion;

    /**
     * Creates a proxy to an ECI daemon
     *
     * @param host
     *            Host name where ECI Daemon lives
     * @param port
     *            Port number where ECI Daemon lives
     * @param password
     *            Password to conect to ECI daemon
     * @throws Exception
     *             When a connection can't be done to ECI daemon
     */
    public DaemonConnector( String host, int port, String password ) throws Exception
    {
        theDaemonHost = host;
        theDaemonPort = port;
        thePassword = password;

        // The constructor probes the daemon, so a connector exists only if a list request
        // succeeded in one of the two formats. execRequest(JDPRequests, String) relies on
        // theProtocolVersion being set here.
        theProtocolVersion = findProtocolVersion();
        if ( Trace.isTraced( this ) )
        {
            Trace.trcMsg( this, "Connected to " + host + ":" + port + " protocol version " + theProtocolVersion );
        }
    }

    /**
     * @return Returns the daemonHost.
     */
    public String getHost()
    {
        return theDaemonHost;
    }

    /**
     * @return Returns the daemonPort.
     */
    public int getPort()
    {
        return theDaemonPort;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword()
    {
        return thePassword;
    }

    /**
     * @param pass
     *            The password to set.
     */
    public void setPassword( String pass )
    {
        // A null argument keeps the current password.
        if ( pass != null )
        {
            thePassword = pass;
        }
    }

    /**
     * @return Returns the protocolVersion.
     */
    public String getProtocolVersion()
    {
        return theProtocolVersion;
    }

    /**
     * @return Returns the protocol version supported by the daemon.
     */
    protected String findProtocolVersion() throws Exception
    {
        // The 1.1 format is tried first. Any exception or unsuccessful reply falls back to the 1.0
        // format. Exceptions from the 1.0 attempt propagate, and an unsuccessful 1.0 reply throws
        // with the reply's last line as its message.
        String ver = null;
        String request = (String) null;
        boolean failed = false;
        StringList reply = null;

        request = buildRequest11( JDPRequests.REQ_GET_LIST, "", thePassword );
        try
        {
            reply = execRequest( request );
            failed = !successfulRequest( reply );
        }
        catch ( Exception ex )
        {
            // Any 1.1 failure, including a failed connection, only leads to the 1.0 retry.
            failed = true;
        }

        if ( failed )
        {
            // try to execute request with older data send protocol version 1.0
            request = buildRequest10( JDPRequests.REQ_GET_LIST, "", thePassword );
            failed = false;
            reply = execRequest( request );
            failed = !successfulRequest( reply );

            if ( failed )
            {
                // The message is "No reply" when the reply has fewer than two lines.
                throw new Exception( getResultMessage( reply ) );
            }

            ver = DaemonVerEnum.JDP1_0.getString();
        }
        else
        {
            ver = DaemonVerEnum.JDP1_1.getString();
        }

        Trace.dbgMsg( this, "protocol version: " + ver );

        return ver;
    }

    /**
     * Sends a shutdown signal to an ECI server
     *
     * @param sessionID
     *            Session identifier to shutdown
     * @return Result of command shutdown server
     */
    public StringList shutdownServer( String sessionID ) throws Exception
    {
        return execRequest( JDPRequests.REQ_SHUT_SERV, sessionID );
    }

    /**
     * Sends a shutdown signal to ECI Daemon
     *
     * @return Result of command shutdown daemon
     */
    public StringList shutdownDaemon( String option ) throws Exception
    {
        return execRequest( JDPRequests.REQ_SHUT_DEM, option );
    }

    /**
     * Sends a enable signal to ECI Daemon
     *
     * @return Result of command enable daemon
     */
    public StringList enableDaemon() throws Exception
    {
        return execRequest( JDPRequests.REQ_ENB_DEM, "" );
    }

    /**
     * Sends a disable signal to ECI Daemon
     *
     * @return Result of command disable daemon
     */
    public StringList disableDaemon() throws Exception
    {
        return execRequest( JDPRequests.REQ_DIS_DEM, "" );
    }

    /**
     * Get parameter of an ECI Daemon
     *
     * @return Result of command get daemon properties
     */
    public Properties getDaemonProperties() throws Exception
    {
        Properties prop = null;

        // The REQ_GET_PROP2 reply starts with a count n, followed by n name lines each paired with
        // a value line. If that request fails, the older REQ_GET_PROP is tried.
        StringList result = execRequest( JDPRequests.REQ_GET_PROP2, "" );
        if ( Trace.isTraced( this ) )
        {
            Trace.trcMsg( this, "Result req REQ_GET_PROP2: " + result + "\n" );
        }
        if ( !successfulRequest( result ) )
        {
            result = execRequest( JDPRequests.REQ_GET_PROP, "" );
            if ( Trace.isTraced( this ) )
            {
                Trace.trcMsg( this, "Result req REQ_GET_PROP: " + result + "\n" );
            }

            // The older reply is positional: line i holds the value of the i-th DaemonPropertyEnum
            // in enumerator order. That order must therefore match the daemon's reply order.
            if ( successfulRequest( result ) )
            {
                prop = new Properties();
                Iterator<DaemonPropertyEnum> it = DaemonPropertyEnum.enumerator();

                int i = 0;
                while ( it.hasNext() )
                {
                    String propName = ( ( DaemonPropertyEnum ) ( it.next() ) ).getString();
                    String propValue = result.getString( i );
                    prop.setProperty( propName, propValue );
                    i++;
                }
            }
        }
        else
        {
            int nr = 2 * Integer.parseInt( result.get( 0 ) );
            prop = new Properties();
            for ( int i = 1; i <= nr; i += 2 )
            {
                String propName = result.getString( i );
                String propValue = result.getString( i + 1 );
                prop.setProperty( propName, propValue );
            }
        }
        // This is null when both property requests fail.
        return prop;
    }

    /**
     * Set parameter of an ECI Daemon
     *
     * @return Result of command daemon set property
     */
    public StringList setDaemonProperty( String prop, String value ) throws Exception
    {
        // buildRequestBody splits at the first "=" and URL-encodes only what follows it. The
        // property name is sent unencoded, and a value may itself contain "=".
        return execRequest( JDPRequests.REQ_SET_PROP, prop + "=" + value );
    }

    /**
     * Get info about a server
     *
     * @param sessionID
     *            Session identifier of server
     * @return Result of command daemon get server info
     */
    public StringList getServerInfo( String sessionID ) throws Exception
    {
        return execRequest( JDPRequests.REQ_GET_INFO, sessionID );
    }

    /**
     * Lists all servers
     *
     * @return Result of command daemon list servers
     */
    public StringList getListServers() throws Exception
    {
        return execRequest( JDPRequests.REQ_GET_LIST, "" );
    }

    /**
     * Executes a basic request
     *
     * @return Result of executing command
     */
    private StringList execRequest( JDPRequests req, String args ) throws Exception
    {
        String request = (String) null;
        // The version found at construction fixes the format of every later request.
        if ( theProtocolVersion.equals( DaemonVerEnum.JDP1_0.getString() ) )
        {
            request = buildRequest10( req, args, thePassword );
        }
        else
        {
            request = buildRequest11( req, args, thePassword );
        }

        return execRequest( request );
    }

    /**
     * Executes a raw request
     *
     * @param request
     *            string to send to ECI Daemon
     * @return the daemon reply
     * @throws Exception
     */

    public StringList execRequest( String request ) throws Exception
    {
        StringList result = new StringArray();

        try
        {
            Socket socket = new Socket( theDaemonHost, theDaemonPort );
            // The read timeout is 60000 ms. A timeout is an IOException caught in the read loop
            // below, so the lines received so far are returned.
            socket.setSoTimeout( 60000 );
            // ISO-8859-1 is used in both directions.
            BufferedReader inStream = new BufferedReader( new InputStreamReader( socket.getInputStream(), "8859_1" ) );
            PrintWriter outStream = new PrintWriter( new OutputStreamWriter( socket.getOutputStream(), "8859_1" ) );

            outStream.println( request );
            outStream.flush();

            try
            {
                String s;
                // The end of the reply is signalled only by the daemon closing the connection.
                while ( null != ( s = inStream.readLine() ) )
                    result.add( s );
            }
            catch ( IOException e )
            {
            }

            inStream.close();
            outStream.close();
            socket.close();
        }
        catch ( Throwable t )
        {
            // Any failure to connect, send or read becomes this generic Exception. The cause
            // appears only in the trace.
            String sError = "Could not communicate with daemon";
            Trace.errMsg( this, sError + " " + t.getMessage() + "\n" );
            Trace.printStackTrace( this, t );
            throw new Exception( sError );
        }

        if ( Trace.isDebugged( this ) )
        {
            Trace.dbgMsg( this, "result: " + result.toString() );
        }

        return result;
    }

    /**
     * Converts the logon parameters into an ECI request string to be sent to the
     * Daemon.
     *
     * @param id
     *            the ECI daemon command id.
     * @param args
     *            the ECI server start-up arguments.
     * @param password
     *            the ECI daemon password.
     * @return the ECI request string ready to be sent to the ECI Daemon.
     */
    public static String buildRequest10( JDPRequests id, String args, String password )
    {
        // Fix the problem of having only 1 blank between arguments
        args = removeConsecutiveBlanks( args );
        // Example: "a  b c" becomes "a b c" and then "a&b&c". In the default branch of
        // buildRequestBody these '&' are URL-encoded together with the arguments.
        args = args.replace( ' ', '&' );
        // Only the 1.0 format URL-encodes the password. In 1.1 it goes into the body as is, and
        // the whole body is then encoded.
        password = URLEncoder.encode( password );
        String request = DaemonVerEnum.JDP1_0.getString();
        // The 1.0 line is the version string, a blank, the numeric request id, a blank, then the
        // body.
        request += " " + buildRequestBody( id, args, password );
        return request;
    }

    /**
     * The body is the numeric request id and a blank, followed by a part that depends on the
     * request. REQ_ASSIGN_NEW and the internal requests get the raw args. REQ_ASSIGN_EX gets the
     * URL-encoded args with no password. All others get the password, "&" and the URL-encoded
     * args, or only the password when args is empty.
     */
    public static String buildRequestBody( JDPRequests id, String args, String password )
    {
        int argsLen = args.length();

        String request = id.getInt() + " ";

        if ( id == JDPRequests.REQ_ASSIGN_NEW || id == JDPRequests.REQ_INTERN1 || id == JDPRequests.REQ_INTERN2 )
        {
            // don't encode args
            request += args;
        }

        else if ( id == JDPRequests.REQ_ASSIGN_EX )
        {
            request += URLEncoder.encode( args );
        }

        else if ( id == JDPRequests.REQ_SET_PROP )
        {
            String val;
            try
            {
                // With no "=", idx is -1, so all of args is URL-encoded as the value.
                int idx = args.indexOf( "=" );
                val = args.substring( idx + 1 );
                args = args.substring( 0, idx + 1 ) + URLEncoder.encode( val );
                request += password + "&" + args;
            }
            catch ( Exception ex )
            {
            }
        }

        else
        {
            // Example: empty args give the body "<id> <password>".
            request += argsLen == 0 ? password
                    : password + "&" + URLEncoder.encode( args );
        }
        return request;
    }

    /**
     * function removeConsecutiveBlanks
     *
     * replaces consecutive blanks by one blank
     */
    private static String removeConsecutiveBlanks( String s )
    {
        // Each pass deletes one blank of the first double blank, so a run of n blanks needs n-1
        // passes. Example: "a   b" becomes "a b" in two passes.
        StringBuffer sb = new StringBuffer( s );
        while ( true )
        {
            int i = s.indexOf( "  " );
            if ( i == -1 )
            {
                return s;
            }

            sb.deleteCharAt( i );
            s = sb.toString();
        }
    }

    /**
     * Converts the logon parameters into an ECI request string to be sent to the
     * Daemon.
     *
     * @param id
     *            the ECI daemon command id.
     * @param args
     *            the ECI server start-up arguments.
     * @param password
     *            the ECI daemon password.
     * @return the ECI request string ready to be sent to the ECI Daemon.
     */

    private static String buildRequest11( JDPRequests id, String args, String password )
    {
        // Fix the problem of having only 1 blank between arguments
        args = removeConsecutiveBlanks( args );
        args = args.replace( ' ', '&' );
        String request = buildRequestBody( id, args, password );

        try
        {
            // The substring below assumes the encoder output starts with "begin-base64" and drops
            // exactly that prefix.
            request = EciEncode.eci_uuencode( request, "UTF-8" );
        }
        catch ( Exception ex )
        {
        }

        // The 1.1 line is the version string, the charset name and the encoded body, separated by
        // blanks.
        request =
        DaemonVerEnum.JDP1_1.getString() + " " + "UTF-8" + " " + request.substring( "begin-base64".length() );

        return request;
    }

    /**
     * Parse ECI Daemon reply looking for success or fail
     *
     * @return true for success.
     */
    public static boolean successfulRequest( StringList result )
    {
        boolean ok = false;
        if ( result != null )
        {
            // The second-to-last line is the status, and "0" means success. i > 0 needs at least
            // three lines, so shorter replies count as failures.
            int i = result.size() - 2;

            if ( i > 0 )
            {
                ok = result.get( i ).equals( "0" );
            }
        }
        return ok;
    }

    /**
     * Returns the result message
     *
     * @param result
     *            Daemon reply to a Daemon request
     * @return Last line of request
     */
    public static String getResultMessage( StringList result )
    {
        String s = "No reply";
        if ( result != null )
        {
            // At least two lines are needed; a single-line reply still gives "No reply".
            int i = result.size() - 1;
            if ( i > 0 )
            {
                s = result.get( i );
            }
        }
        return s;
    }
    /**
     * Get Revision Control System id
     */
    public String getRCSId()
    {
        return getClassRCSId();
    }
    /**
     * Get Revision Control System id
     */
    public static String getClassRCSId()
    {
        return "$Id: DaemonConnector.java,v 34.5 2007/03/05 16:25:14 brg Exp $";
    }
}
