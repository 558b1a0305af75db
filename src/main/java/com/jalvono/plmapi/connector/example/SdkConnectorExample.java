package com.jalvono.plmapi.connector.example;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.connector.PlmApiConnectorUtil;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.PlmConnectorFactory;
import com.jalvono.plmapi.connector.impl.ConnectParametersImpl;
import com.jalvono.plmapi.session.adapter.PlmApiServerSessionAdapter;
import com.jalvono.share.xml.XmlDocument;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Does the PLM server's part for the SDK connector: keeps the connector of a session in a
 * session adapter, connects it, passes request XML files through
 * <code>PlmApiConnectorUtil.execute</code> (the function is the request's operation name),
 * prints each response XML and disconnects.
 * <p>
 * Usage: <code>SdkConnectorExample [-c &lt;connector-id&gt;] [-p &lt;name&gt;=&lt;value&gt;]... &lt;server-url&gt;
 * &lt;user&gt; &lt;password&gt; &lt;request.xml&gt;...</code>: <code>-c</code> names the connector (default
 * <code>agile.plmapi.sdk</code>, run with <code>-Dagile.plmapisdk.remote-login=true</code> to log in with
 * the given user), <code>-p</code> a connect parameter. A request's empty header parameter
 * <code>job-id</code> or <code>ConnectionID</code> takes its value from the previous response; a request
 * with a <code>ConnectionID</code> goes to the session's connector of that id (e.g. a clone); a
 * <code>result-polling-request</code> is asked again, a second apart, while the answer is
 * <code>result-polling-later-response</code>.
 */
public final class SdkConnectorExample
{
  private static final String SESSION_ID = "example-session";

  private SdkConnectorExample()
  {
  }

  public static void main( String[] args ) throws Exception
  {
    String connectorId = "agile.plmapi.sdk"; //NOI18N
    Map<String, Object> parameters = new HashMap<String, Object>();
    int a = 0;
    // Options are read in pairs and only before the first positional argument; a trailing "-c" or
    // "-p" with no value is taken as the server URL instead.
    for ( ; a + 1 < args.length && ( "-c".equals( args[ a ] ) || "-p".equals( args[ a ] ) ); a += 2 ) //NOI18N
    {
      if ( "-c".equals( args[ a ] ) ) //NOI18N
      {
        connectorId = args[ a + 1 ];
      }
      else
      {
        // The limit of 2 keeps later '=' signs in the value: "a=b=c" gives name "a" and value
        // "b=c", while "flag" gives value "".
        String[] parameter = args[ a + 1 ].split( "=", 2 ); //NOI18N
        parameters.put( parameter[ 0 ], parameter.length > 1 ? parameter[ 1 ] : "" ); //NOI18N
      }
    }
    // URL, user, password and at least one request file must follow the options; exit code 2 marks
    // a usage error, 1 a failed connect.
    if ( args.length < a + 4 )
    {
      System.err.println( "usage: SdkConnectorExample [-c <connector-id>] [-p <name>=<value>]... <server-url> <user> <password> <request.xml>..." ); //NOI18N
      System.exit( 2 );
    }
    PlmApiServerSessionAdapter sessionAdapter = new PlmApiServerSessionAdapter();
    PlmConnector connector = PlmConnectorFactory.getInstance().getConnector( connectorId, SESSION_ID );
    try
    {
      connector.connect( new ConnectParametersImpl( args[ a ], args[ a + 1 ], args[ a + 2 ], parameters ) );
    }
    catch ( PlmConnectorException e )
    {
      System.err.println( e.getMessage() );
      System.exit( 1 );
    }
    // The connector is registered under its connection id only after connect, so requests naming
    // that ConnectionID can be routed back to it.
    PlmApiConnectorUtil.setSessionAttribute( sessionAdapter, SESSION_ID, connector.getConnectionID(), connector );
    try
    {
      PlmResponse response = null;
      for ( int i = a + 3; i < args.length; i++ )
      {
        Vector<String[]> in = new Vector<String[]>();
        in.add( new String[] { new String( Files.readAllBytes( Paths.get( args[ i ] ) ), StandardCharsets.UTF_8 ) } );
        PlmRequest request = PlmApiConnectorUtil.extractRequest( in );
        for ( String name : new String[] { "job-id", "ConnectionID" } ) //NOI18N
        {
          // Only an empty value is filled in, never a missing one, and never for the first
          // request.
          if ( null != response && "".equals( request.getHeader().getParameterValue( name ) ) )
          {
            request.getHeader().setParameter( name, response.getHeader().getParameterValue( name ) );
            // execute and getConnector read the raw XML in "in", so it is marshalled again after
            // each header change to match the edited request.
            in.set( 0, new String[] { PlmRequestHelper.marshal( request ).toString() } );
          }
        }
        PlmConnector target = null == request.getHeader().getParameterValue( "ConnectionID" ) ? connector //NOI18N
            : PlmApiConnectorUtil.getConnector( sessionAdapter, in );
        String out;
        for ( int n = 0; ; n++ )
        {
          out = PlmApiConnectorUtil.execute( sessionAdapter, request.getHeader().getOperationName(), in, target ).get( 0 )[ 0 ];
          response = PlmResponseHelper.unmarshal( new XmlDocument( out ) );
          // Stops after attempt 60, so a pending job is asked at most 61 times, with 60 one-second
          // sleeps between.
          if ( n == 60 || !"result-polling-request".equals( request.getHeader().getParameterValue( "request-type" ) ) //NOI18N
               || !"result-polling-later-response".equals( response.getHeader().getParameterValue( "response-type" ) ) ) //NOI18N
          {
            break;
          }
          Thread.sleep( 1000 );
        }
        System.out.println( out );
      }
    }
    finally
    {
      // Runs even when a request fails.
      PlmApiConnectorUtil.disconnect( sessionAdapter, SESSION_ID, connector.getConnectionID(), true );
    }
  }
}
