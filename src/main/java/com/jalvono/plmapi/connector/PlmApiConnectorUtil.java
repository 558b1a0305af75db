package com.jalvono.plmapi.connector;

import com.jalvono.eci.EciPar;
import com.jalvono.plmapi.api.CompressionHelper;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmArrayObject;
import com.jalvono.plmapi.api.impl.PlmConfigFactory;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.session.adapter.PlmApiServerSessionAdapter;
import com.jalvono.share.io.FileHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.DateTime;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlException;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * Static helpers for the connector side of a call: request and response vectors with optional
 * compression, and per-session attribute maps that hold connectors. Session maps are guarded by
 * the monitor of the session adapter object.
 */
public final class PlmApiConnectorUtil
{

  private final static Logger LOGGER = Trace.getLogger( PlmApiConnectorUtil.class );

  private PlmApiConnectorUtil()
  {
    super();
  }

  /**
   *
   * @param connector
   * @param request
   * @return
   * @throws PlmException
   */
  public static PlmResponse callConnector( PlmConnector connector, PlmRequest request )
  throws PlmException
  {
    // A missing connector is treated as an expired session.
    if ( connector == null )
    {
      throw new PlmException( "session timedout" ); //NOI18N
    }

    PlmResponse plmResponse = connector.execute( request );

    // Never returns null: a null result becomes a failed response whose fatal status names the
    // connector and the operation.
    if ( null == plmResponse )
    {
      String message = new StringBuffer().append( "Connector '" ) //NOI18N
      .append( connector.getName() )
      .append( "' returned invalid response for operation: " ) //NOI18N
      .append( request.getHeader().getOperationName() )
      .toString();

      plmResponse = PlmImplHelper.createResponse( request, false );

      PlmStatusHelper.addFatalStatus( null, plmResponse, null, message, "PlmApiConnector/callConnector", PlmException.class.getName(), null, null ); //NOI18N
    }

    return plmResponse;
  }

  /**
   *
   * @param inputPar
   * @return
   * @throws PlmException
   * @throws XmlException
   */
  public static PlmRequest extractRequest( Vector<?> inputPar )
  throws PlmException, XmlException
  {
    // Element 0 is a String[] whose first entry holds the request XML; the optional element 1 is
    // the compression attribute array. Null or empty input yields null.
    if ( inputPar != null
         && inputPar.size() > 0 ) //NOI18N
    {
      String[] tmp = ( String[] ) inputPar.get( 0 );
      String xmlPlmRequest = tmp != null
                             && tmp.length > 0 ? tmp[ 0 ] : null;

      String[] compAtt = null;
      if ( inputPar.size() > 1 )
      {
        compAtt = ( String[] ) inputPar.get( 1 );
      }

      // Must run before parsing, since the text may arrive compressed rather than as XML.
      xmlPlmRequest = decompress( xmlPlmRequest, compAtt );

      XmlDocument document = new XmlDocument( xmlPlmRequest );
      PlmRequest plmRequest = PlmRequestHelper.unmarshal( document );
      return plmRequest;
    }
    return null;
  }

  /**
   * create the vector responce from PlmResponse object
   * @param plmResponse
   * @return
   */
  public static Vector<String[]> createVector4Response( PlmResponse plmResponse )
  throws XmlException
  {
    //convert the PlmResponse object to xml document
    XmlDocument plmResponseDocument = PlmResponseHelper.marshal( plmResponse );
    //convert the xml to String.
    String strResponse = plmResponseDocument.toString();
    // Element 0 of the result; execute may overwrite it with compressed text and insert the
    // compression attributes at index 1.
    String[] strArrRes =
    {
      strResponse
    };

    Vector<String[]> result = new Vector<String[]>(); //NOI18N
    result.add( strArrRes );
    return result;
  }

  /**
   *
   * @param sessionAdapter
   * @param function
   * @param inputPar
   * @param connector
   * @return
   * @throws XmlException
   * @throws PlmException
   */
  public static Vector<String[]> execute( PlmApiServerSessionAdapter sessionAdapter, String function, Vector<String[]> inputPar, PlmConnector connector )
  throws XmlException
  , PlmException
  {
    Vector<String[]> result = null;

    // These three functions bypass the connector, and their responses are never compressed.
    if("config-checksum".equals(function))
    {
      result = getCheckSum(inputPar);
    }
    else if("get-config".equals(function))
    {
      result = getConfigAsString(inputPar, connector);
    }
    else if("clone".equals(function))
    {
      result = clone(sessionAdapter, inputPar, connector );
    }
    else
    {
      //extract the xml request
      PlmRequest plmRequest = extractRequest( inputPar );
      //invoke the call to plmApiConnector.
      PlmResponse resultResponse = null;
      // Any failure in the connector, including a null connector, becomes a fatal-status response,
      // so the caller always gets a response vector. Errors from extractRequest above are not
      // caught here.
      try
      {
        resultResponse = callConnector( connector, plmRequest );
      }
      catch (Throwable t)
      {
        resultResponse = PlmImplHelper.createResponse( plmRequest, false );
        PlmStatusHelper.addFatalStatus( null, resultResponse, null, null, "PlmApiConnector/call", t.getClass().getName(), null, t ); //NOI18N
      }
      // create the result responce.
      result = createVector4Response(resultResponse);

      //compress the responce as string.
      String res = (result.get(0))[0];
      String[] compAtt = null;
      // The attributes are inserted before compress runs, and it is the same array, so the slot-6
      // outcome flag that compress writes reaches the caller in element 1. The array is also still
      // held by inputPar.
      if (inputPar.size() > 1)
      {
        compAtt = inputPar.get(1);
        result.add(1, compAtt);
      }

      // Only element 0 is compressed; element 1 stays plain so the receiver can read how to decode
      // element 0.
      res  = compress( res, compAtt );

      (result.get(0))[0] = res;
    }

    return result;
  }

  /**
   * utility method to return the PLM Server configuration check sum to another jvm
   * @param inputParameter
   * @return
   * @throws XmlException
   * @throws PlmException
   */
  private static Vector<String[]> getCheckSum( Vector<?> inputParameter )
  throws XmlException, PlmException
  {
    // The request is parsed only to build a matching response; the checksum goes back as header
    // parameter "checksum-as-string".
    PlmRequest req = extractRequest(inputParameter);
    PlmResponse resp = PlmImplHelper.createResponse(req);
    String checkSum = PlmImplHelper.getConfigCheckSum();
    resp.getHeader().setParameter( "checksum-as-string", checkSum ); //NOI18N
    return createVector4Response(resp);
  }


  /**
   * utility method to return the PLM Server configuration as string back to another jvm
   * @param inputParameter
   * @return
   * @throws XmlException
   * @throws PlmException
   */
  private static Vector<String[]> getConfigAsString( Vector<?> inputParameter, PlmConnector connector )
  throws XmlException, PlmException
  {
    PlmRequest req = extractRequest(inputParameter);
    PlmResponse resp = PlmImplHelper.createResponse(req);
    String fileStr = null;

    // The file is read only when the data model location is a jar URL; otherwise
    // "config-as-string" is sent with a null value.
    URL configUrl = PlmConfigFactory.getDataModelLocation();
    try {
      if (configUrl != null && (configUrl.toExternalForm()).startsWith("jar"))
        fileStr = FileHelper.getAsString( PlmConfigFactory.getConfigFile() );
    }
    catch (Exception exc)
    {
      // Only the message is kept; the cause and its stack trace are dropped.
      throw new PlmException( exc.getMessage() );       //NOI18N
    }

    resp.getHeader().setParameter( "config-as-string", fileStr ); //NOI18N
    return createVector4Response(resp);
  }

  /**
   * compress the String as instructed in the compress attributes.
   * @param text
   * @param attributes
   * @return
   */
  private static String compress( String text, String[] attributes )
  {
    // Attribute slots: [0] "true" to compress, [1] encoding, [2] type (default gzip), [3] level,
    // [4] Deflater strategy, [5] threshold in KB (default 20), [6] output flag set here to whether
    // the text was actually compressed.
    String flag = Boolean.toString( false );

    if ( attributes != null && attributes.length > 0 && !StringHelper.isEmpty( attributes[ 0 ] ) )
    {
      flag = attributes[ 0 ];
    }
    if ( !StringHelper.isEmpty( flag ) && flag.equals( Boolean.toString( true ) ) )
    {
      String encoding = ( attributes.length > 1 ) ? attributes[ 1 ] : null;

      if ( StringHelper.isEmpty( encoding ) )
      {
        encoding = CompressionHelper.DEFAULT_ENCODING;
      }

      String compressionType = ( attributes.length >= 3 )
                               ? attributes[ 2 ]
                               : "gzip";

      String compressionLevel = ( attributes.length >= 4 )
                                ? attributes[ 3 ]
                                : null;

      // A non-numeric strategy or threshold throws NumberFormatException, which neither this
      // method nor execute catches.
      int compressionStrategy = ( attributes.length >= 5 )
                                ? Integer.valueOf( attributes[ 4 ] ).intValue()
                                : Deflater.DEFAULT_STRATEGY;

      //threshold in kilobytes below which the document is sent uncompressed
      long compressionThreshold = ( attributes.length >= 6 )
                                  ? Long.valueOf( attributes[ 5 ] ).longValue()
                                  : 20;

      //document size in kilobytes
        long actualSize = Math.abs(text.getBytes().length / 1024);
      // without the flag entry the receiver could not tell a compressed answer: send it as is
      if ( actualSize < compressionThreshold || attributes.length <= 6 )
      {
        // Example: a 20,000-byte text counts as 19 KB by integer division, below the default 20,
        // so it goes out uncompressed. Size is measured in bytes of the platform default charset,
        // not the chosen encoding.
        if ( attributes.length > 6 )
          attributes[ 6 ] = Boolean.toString( false );
        return text;
      }

      try
      {
        text = CompressionHelper.
                 getCompressedBase64EncodedStr( text, encoding,
                                                compressionType,
                                                CompressionHelper.getCompressionLevel( compressionLevel ),
                                                compressionStrategy );
        if ( attributes.length > 6 )
          attributes[ 6 ] = Boolean.toString( true );
      }
      catch ( IOException ioe )
      {
        // On failure the original text is sent, and slot 6 says so, so the receiver does not try
        // to decompress it.
        if ( attributes.length > 6 )
          attributes[ 6 ] = Boolean.toString( false );
      }
    }
    else if ( attributes != null && attributes.length > 6 )
    {
      // Compression was not requested, but the output flag is still cleared so a "true" left over
      // from the request cannot make the receiver decompress plain text.
      attributes[ 6 ] = Boolean.toString( false );
    }

    return text;
  }

  /**
   * decompress the String as instructed in the compress attributes.
   * @param text
   * @param attributes
   * @return
   */
  private static String decompress( String text, String[] attributes )
  {
    // Decompresses only when both slot 0 and slot 6 are "true", that is, compression was both
    // requested and applied. Encoding and type default as in compress.
    String flagStr = "false"; //NOI18N
    String flagCompressed = "false"; //NOI18N

    if ( attributes != null && attributes.length > 0 )
    {
      flagStr = attributes[ 0 ];
    }

    if ( !StringHelper.isEmpty( flagStr ) && flagStr.equals( Boolean.toString( true ) ) )
    {
      String encoding = ( attributes.length > 1 ) ? attributes[ 1 ] : null;
      String compressionType = ( attributes.length > 2 ) ? attributes[ 2 ] : null;

      if ( attributes != null && attributes.length > 6 )
      {
        flagCompressed = attributes[ 6 ];
      }

      if ( !StringHelper.isEmpty( flagCompressed ) && flagCompressed.equals( Boolean.toString( true ) ) )
      {
        if ( StringHelper.isEmpty( encoding ) )
        {
          encoding = CompressionHelper.DEFAULT_ENCODING;
        }

        if ( StringHelper.isEmpty( compressionType ) )
        {
          compressionType = "gzip";
        }

        try
        {
          // On an IOException the text is kept as received and parsed as plain XML.
          text = CompressionHelper.getUnCompressedStrFromBase64EncodedStr( text, encoding, compressionType ) ;
        }
        catch ( IOException ioe )
        {
          //do nothing, this is sent as string
        }
      }
    }

    return text;
  }

  /**
   * Save an attribute of a session. If exists old value will be overwriten
   * @param sessID Session ID
   * @param name Unique name of the attribute
   * @param value Value of the attribute
   */
  public static void setSessionAttribute( PlmApiServerSessionAdapter sessionAdapter, String sessID, String name, Object value )
  {
    // Each session ID maps to a HashMap from name to value, and the map is written back with set
    // after every change. Connectors are stored under their connection ID, next to "lastcalltime".
    if ( sessionAdapter != null )
    {
      if ( sessionAdapter.isContains( sessID, name ) )
      {
        synchronized ( sessionAdapter )
        {
          HashMap<String, Object> connections = ( HashMap<String,Object> ) sessionAdapter.get( sessID );
          connections.put( name, value );
          sessionAdapter.set( sessID, connections );
        }
      }
      else if ( sessionAdapter.isContains( sessID ) )
      {
        synchronized ( sessionAdapter )
        {
          HashMap<String, Object> connections = ( HashMap<String,Object> ) sessionAdapter.get( sessID );
          if ( connections != null )
          {
            connections.put( name, value );
          }
          else
          {
            // The session key exists but holds no map, so a new map is started.
            connections = new HashMap<String,Object>();
            connections.put( name, value );
          }
          sessionAdapter.set( sessID, connections );
        }
      }
      else
      {
        // New session: the map is built outside the lock, and only the set call is synchronized.
        HashMap<String, Object> connections = new HashMap<String,Object>();
        connections.put( name, value );
        synchronized ( sessionAdapter )
        {
          sessionAdapter.set( sessID, connections );
        }
      }
    }
  }

  /**
   * Returns a HashMap representing a session's attribtes
   * @param key The session's id
   * @return The attributes
   */
  public static HashMap<String, Object> getSessionAttributes( PlmApiServerSessionAdapter sessionAdapter, String key )
  {
    // Null when the adapter is null or the session is unknown.
    if ( sessionAdapter != null
         && sessionAdapter.isContains( key ) )
    {
      synchronized ( sessionAdapter )
      {
        HashMap<String, Object> map = ( HashMap<String,Object> ) sessionAdapter.get( key );
        return map;
      }
    }
    return null;
  }

  /**
   * Returns a unique id or attribute from a session
   * @param key Session id
   * @param name Unique name of the attribute
   * @return The value of the attribtes
   */
  public static Object getSessionAttribute( PlmApiServerSessionAdapter sessionAdapter, String key, String name )
  {
    if ( sessionAdapter != null
         && sessionAdapter.isContains( key, name ) )
    {
      synchronized ( sessionAdapter )
      {
        Object o = ( ( HashMap<String,Object> ) sessionAdapter.get( key ) ).get( name );
        return o;
      }
    }
    return null;
  }

  /**
   * Returns an enumeration of all session keys
   * @return the session keys
   */
  public static Enumeration<String> getKeys( PlmApiServerSessionAdapter sessionAdapter )
  {
    if ( sessionAdapter != null )
    {
      synchronized ( sessionAdapter )
      {
        Enumeration<String> keys = ( Enumeration<String> ) sessionAdapter.getKeys();
        return keys;
      }
    }
    return null;
  }

  /**
   * Remove the entire hash map associated with the session
   * @param key session id
   */
  public static void removeSessionAttribute( PlmApiServerSessionAdapter sessionAdapter, String key )
  {
    if ( sessionAdapter != null )
    {
      synchronized ( sessionAdapter )
      {
        sessionAdapter.remove( key );
      }
    }
  }

  /**
   * Remove a unique id/attribute from a session
   * @param key Session id
   * @param name Unique name of the attribute id
   */
  public static void removeSessionAttribute( PlmApiServerSessionAdapter sessionAdapter, String key, String name )
  {
    if ( sessionAdapter != null )
    {
      synchronized ( sessionAdapter )
      {
        if ( sessionAdapter.isContains( key, name ) )
        {
          ( ( HashMap<String,Object> ) sessionAdapter.get( key ) ).remove( name );
          // Once the last attribute is gone, the session entry is dropped instead of being kept as
          // an empty map.
          if ( ( ( HashMap<String,Object> ) sessionAdapter.get( key ) ).size() == 0 )
          {
            sessionAdapter.remove( key );
          }
        }
      }
    }
  }


  /**
   * Clones the existing connector and stores the clone in the session under its connection ID;
   * this new connector should be then used by the caller.
   * @throws XmlException
   * @throws PlmException
   */
  private static Vector<String[]> clone( PlmApiServerSessionAdapter sessionAdapter, Vector<String[]> inputPar, PlmConnector connector )
  throws PlmException, XmlException //NOI18N
  {
    // Checked before cloning, so no clone is made that could not be stored.
    if ( sessionAdapter == null )
    {
      throw new PlmException( "Could not clone the PlmConnector: sessionAdapter = null." ); //NOI18N
    }

    PlmConnector clonedConnector = connector.clone();
    if ( clonedConnector == null )
    {
      throw new PlmException( "could not clone the PlmConnector" ); //NOI18N
    }

    PlmRequest request  = extractRequest( inputPar );

    String sessionID    = request.getHeader().getSessionId();
    String connIDOfClone  = clonedConnector.getConnectionID();
    // The clone is kept under the caller's session, keyed by its own connection ID; getConnector
    // finds it again through the "ConnectionID" header parameter returned below.
    setSessionAttribute( sessionAdapter, sessionID, connIDOfClone, clonedConnector );

    // create the response
    PlmResponse plmResponse = PlmImplHelper.createResponse( request, true );
    plmResponse.getHeader().setParameter("ConnectionID", connIDOfClone);

    // The end time stamp is filled in only if createResponse left it unset.
    if ( plmResponse.getStatus().getEndTimeStamp() == null )
      plmResponse.getStatus().setEndTimeStamp( new DateTime() );

    // create the result responce.
    Vector<String[]> result = createVector4Response(plmResponse);
    return result;
  }

  /**
   *
   * @param sessionAdapter
   * @param ssID
   * @param connID
   * @param remove
   * @throws PlmConnectorException
   */
  public static void disconnect( PlmApiServerSessionAdapter sessionAdapter, String ssID, String connID, boolean remove )
  throws PlmConnectorException
  {
    Trace.enter( PlmApiConnectorUtil.class, "disconnector", new StringBuffer().append( "Session ID=" ) //NOI18N
    .append( ssID ).append( " Connection ID=" ) //NOI18N
    .append( connID )
    .toString() );

    PlmConnector connector = null;

    // Only a stored PlmConnector is disconnected; a missing value or one of another type makes
    // this a no-op, even when remove is set.
    if ( ssID != null && connID != null )
    {
      Object value = PlmApiConnectorUtil.getSessionAttribute( sessionAdapter, ssID, connID );
      if ( value instanceof PlmConnector )
      {
        connector = ( PlmConnector ) value;
      }
    }

    if ( connector != null )
    {
      connector.disconnect();

      // The attribute is removed only after disconnect returns; if disconnect throws, the entry
      // stays.
      if ( remove )
      {
        PlmApiConnectorUtil.removeSessionAttribute( sessionAdapter, ssID, connID );
      }
    }

    Trace.leave( PlmApiConnectorUtil.class, "disconnect", new StringBuffer().append( "Session ID=" ) //NOI18N
    .append( ssID ).append( " Connection ID=" ) //NOI18N
    .append( connID )
    .toString() );
  }

  /**
   * fetches the session and connection id from the input vector
   * @param inputParameter
   * @return
   */
  public static String[] getID( Vector<?> inputParameter )
  {
    String[] options = null;
    String[] ids = new String[ 2 ];

    // Options come from element 6 of a long input vector, or from element 0 when it is the only
    // element; otherwise null is returned.
    if ( inputParameter.size() > 6 )
    {
      options = ( String[] ) inputParameter.get( 6 );
    }
    else if ( inputParameter.size() == 1 )
    {
      options = ( String[] ) inputParameter.get( 0 );
    }

    if ( options != null
         && options.length > 0
         && options[ 0 ].indexOf( "SessionID=" ) >= 0 )
    {
      // Example: "SessionID=abc;ConnectionID=42" yields {"abc", "42"}. Only the text after each
      // '=' is kept. Without a second token, ids[1] is "".
      String str = options[ 0 ].substring( options[ 0 ].indexOf( "SessionID" ) + 1 ); //NOI18N
      StringTokenizer st = new StringTokenizer( str, ";" );
      String sessionStr = st.hasMoreTokens() ? st.nextToken() : ""; //NOI18N
      String connectionStr = st.hasMoreTokens() ? st.nextToken() : ""; //NOI18N
      ids[ 0 ] = sessionStr.substring( sessionStr.indexOf( "=" ) + 1 ); //NOI18N
      ids[ 1 ] = connectionStr.substring( connectionStr.indexOf( "=" ) + 1 );  //NOI18N
      return ids;
    }
    return null;
  }

  public static PlmConnector getConnector( PlmApiServerSessionAdapter sessionAdapter, Vector<?> inputParameter )
  throws XmlException, PlmException, PlmConnectorException
  {
    if ( sessionAdapter == null )
    {
      throw new PlmException( "Could not find PlmConnector object from session adapter: sessionAdapter = null" ); //NOI18N
    }
    PlmRequest request = extractRequest( inputParameter );
    String sessionID    = request.getHeader().getSessionId();
    String connectionID  = request.getHeader().getParameterValue("ConnectionID");

    // The last-call time is refreshed before the lookup, so a request for an unknown connection
    // still creates or touches the session entry.
    Long lastCallTime = new Long( new Date().getTime() );

    //set again the attribute to reset the time stamp
    setSessionAttribute( sessionAdapter, sessionID, "lastcalltime", lastCallTime );

    PlmConnector connector = null;

    if ( sessionID != null && connectionID != null )
    {
      Object value = getSessionAttribute( sessionAdapter, sessionID, connectionID );
      if ( value instanceof PlmConnector )
      {
        connector = ( PlmConnector ) value;
      }
    }

    // A missing value, or one that is not a PlmConnector, is reported as a session timeout.
    if ( connector == null )
    {
      PlmApiConnectorUtil.disconnect( sessionAdapter, sessionID, connectionID, true );
      throw new PlmException( "session timeout" ); //NOI18N
    }

    return connector;
  }

  /**
   * Retrive the EciPar from the PlmRequest.
   * @param request
   * @return
   */
  public static EciPar getEciPar( PlmRequest request )
  {
    // Reads only the first data object: a PlmArrayObject yields its EciPar, and anything else is
    // cast to EciPar directly. Returns null when the request is null or carries no objects.
    EciPar eciPar = null;
    if ( request != null )
    {
      PlmData result = request.getData();
      Collection<?> col = result.getObjects();
      if ( col.size() > 0 )
      {
        Object temp = col.iterator().next();
        if ( temp instanceof PlmArrayObject ) {
          eciPar = ( ( PlmArrayObject ) temp ).getEciPar();
        } else {
          eciPar = ( EciPar ) col.iterator().next();
        }
      }
    }
    return eciPar;
  }
}
