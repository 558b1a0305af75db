package com.jalvono.plmapi.connector.example;

import com.jalvono.plmapi.connector.PlmApiConnectorUtil;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.PlmConnectorFactory;
import com.jalvono.plmapi.connector.impl.ConnectParametersImpl;
import com.jalvono.plmapi.session.adapter.PlmApiServerSessionAdapter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Does the PLM server's part for the SDK connector: keeps the connector of a session in a
 * session adapter, connects it, passes request XML files through
 * <code>PlmApiConnectorUtil.execute</code> (the function is the request's operation name),
 * prints each response XML and disconnects.
 * <p>
 * Usage: <code>SdkConnectorExample &lt;server-url&gt; &lt;user&gt; &lt;password&gt; &lt;request.xml&gt;...</code>,
 * run with <code>-Dagile.plmapisdk.remote-login=true</code> to log in with the given user.
 */
public final class SdkConnectorExample
{
  private static final String SESSION_ID = "example-session";

  private SdkConnectorExample()
  {
  }

  public static void main( String[] args ) throws Exception
  {
    if ( args.length < 4 )
    {
      System.err.println( "usage: SdkConnectorExample <server-url> <user> <password> <request.xml>..." ); //NOI18N
      System.exit( 2 );
    }
    PlmApiServerSessionAdapter sessionAdapter = new PlmApiServerSessionAdapter();
    PlmConnector connector = PlmConnectorFactory.getInstance().getConnector( "agile.plmapi.sdk", SESSION_ID ); //NOI18N
    try
    {
      connector.connect( new ConnectParametersImpl( args[ 0 ], args[ 1 ], args[ 2 ] ) );
    }
    catch ( PlmConnectorException e )
    {
      System.err.println( e.getMessage() );
      System.exit( 1 );
    }
    PlmApiConnectorUtil.setSessionAttribute( sessionAdapter, SESSION_ID, connector.getConnectionID(), connector );
    try
    {
      for ( int i = 3; i < args.length; i++ )
      {
        Vector<String[]> in = new Vector<String[]>();
        in.add( new String[] { new String( Files.readAllBytes( Paths.get( args[ i ] ) ), StandardCharsets.UTF_8 ) } );
        String function = PlmApiConnectorUtil.extractRequest( in ).getHeader().getOperationName();
        System.out.println( PlmApiConnectorUtil.execute( sessionAdapter, function, in, connector ).get( 0 )[ 0 ] );
      }
    }
    finally
    {
      PlmApiConnectorUtil.disconnect( sessionAdapter, SESSION_ID, connector.getConnectionID(), true );
    }
  }
}
