package com.jalvono.plmapi.service.async.example;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorFactory;
import com.jalvono.plmapi.connector.impl.ConnectParametersImpl;
import com.jalvono.share.xml.XmlDocument;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does the PLM server's and a client's part for the asynchronous request service: connects the SDK
 * connector inside the server (which launches the service's worker pool), sends the request XML file
 * as an asynchronous request and prints the answer with the job id. Then it prints the response: it
 * polls for it with the job id, or, with <code>notify</code>, it listens on a loopback port that it
 * passes as the notify URL and prints what the service posts there. It gives up after a minute.
 * <p>
 * Usage: <code>AsyncRequestExample &lt;user&gt; &lt;request.xml&gt; [notify]</code>; the request's
 * session id must be <code>example-session</code>. Run without <code>-Dagile.plmapisdk.remote-login</code>.
 */
public final class AsyncRequestExample
{
  /**
   * The connector is looked up under this id, so the request's session id has to match it.
   */
  private static final String SESSION_ID = "example-session";
  private static final long WAIT_MS = 60000;

  private AsyncRequestExample()
  {
  }

  public static void main( String[] args ) throws Exception
  {
    if ( args.length < 2 )
    {
      System.err.println( "usage: AsyncRequestExample <user> <request.xml> [notify]" ); //NOI18N
      // Exit code 2 marks a usage error.
      System.exit( 2 );
    }
    String xml = new String( Files.readAllBytes( Paths.get( args[ 1 ] ) ), StandardCharsets.UTF_8 );
    PlmConnector connector = PlmConnectorFactory.getInstance().getConnector( "agile.plmapi.sdk", SESSION_ID ); //NOI18N
    connector.connect( new ConnectParametersImpl( null, args[ 0 ], null ) );

    // Parsed from the file text so that each poll below can start from a fresh copy with the same
    // header.
    PlmRequest request = PlmRequestHelper.unmarshal( new XmlDocument( xml ) );
    request.getHeader().setParameter( "request-type", "result-asynch-request" ); //NOI18N
    // Capacity 1 keeps only the first posting. offer drops later ones without blocking the HTTP
    // handler.
    BlockingQueue<String> posted = new ArrayBlockingQueue<String>( 1 );
    HttpServer listener = null;
    if ( args.length > 2 && "notify".equals( args[ 2 ] ) ) //NOI18N
    {
      // Port 0 lets the system pick a free port; the port actually bound is read back for the
      // notify URL.
      listener = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 ); //NOI18N
      listener.createContext( "/", exchange -> { //NOI18N
        posted.offer( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
        // A length of -1 sends the response with no body.
        exchange.sendResponseHeaders( 200, -1 );
        exchange.close();
      } );
      listener.start();
      request.getHeader().setParameter( "attrib-asynch-request-notify", "true" ); //NOI18N
      // The worker posts the marshalled response to this URL.
      request.getHeader().setParameter( "attrib-asynch-request-notify-url", //NOI18N
                                        "http://localhost:" + listener.getAddress().getPort() + "/" ); //NOI18N
    }
    PlmResponse response = connector.execute( request );
    System.out.println( PlmResponseHelper.marshal( response ) );
    String jobId = response.getHeader().getParameterValue( "job-id" ); //NOI18N

    String result;
    if ( listener != null )
    {
      // Returns null if nothing arrives within WAIT_MS; that case is printed below as "nothing
      // posted".
      result = posted.poll( WAIT_MS, TimeUnit.MILLISECONDS );
      // time for the worker to mark the message replied
      Thread.sleep( 2000 );
      listener.stop( 0 );
    }
    else
    {
      // The deadline is checked only after each poll, so there is always at least one poll, and
      // the loop can run slightly past the minute.
      long end = System.currentTimeMillis() + WAIT_MS;
      do
      {
        Thread.sleep( 1000 );
        PlmRequest poll = PlmRequestHelper.unmarshal( new XmlDocument( xml ) );
        poll.getHeader().setParameter( "request-type", "result-polling-request" ); //NOI18N
        poll.getHeader().setParameter( "job-id", jobId ); //NOI18N
        response = connector.execute( poll );
      }
      // Any response type other than a later-response ends the loop, including errors.
      while ( "result-polling-later-response".equals( response.getHeader().getParameterValue( "response-type" ) ) //NOI18N
              && System.currentTimeMillis() < end );
      result = PlmResponseHelper.marshal( response ).toString();
    }
    System.out.println( result == null ? "nothing posted for job " + jobId : result ); //NOI18N
    connector.disconnect();
    // the worker pool's timer thread keeps running
    System.exit( 0 );
  }
}
