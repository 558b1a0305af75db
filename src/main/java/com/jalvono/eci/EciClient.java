package com.jalvono.eci;

import com.jalvono.eci.daemon.AxalantPropTypeEnum;
import com.jalvono.eci.daemon.DaemonConstants;
import com.jalvono.eci.daemon.DaemonVerEnum;
import com.jalvono.share.net.ProxySocket;
import com.jalvono.share.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * <h3>Connect to a Java daemon</h3>
 * <p>The client connects to a JDP daemon, which hands out the port of the
 * agent to talk to. An existing session can be joined again by providing
 * its session ID in the connection parameters.</p>
 * <p>The agent scope is given by the <code>SCOPE</code> option:
 * <ul>
 * <li><b>PUBLIC</b> agent: connect a client to a pre-existing public agent.
 * <li><b>PRIVATE</b> agent: an agent for exclusive use by the client.
 * </ul>
 * </p>
 */
public class EciClient
	extends com.jalvono.eci.EciCon {

  /**
   * Create without connecting.
   */
  public EciClient() {
  }
  
  /**
	 * Connect to daemon with a default timeout of 60sec waiting for
	 * the connection and no timeout waiting for function calls.
	 * 
	 * @param params
	 *            connection parameters, in particular those needed to
	 *            connect to the daemon process.
	 * @throws ConnectionException if the daemon could not be contacted.
	 */
	public EciClient(EciClientParams params) throws ConnectionException {
		// Waits 60000 ms for the connection; 0 means calls wait forever.
		this(params, 60000, 0);
	}
  
  /**
   * Connect to daemon with a given connection timeout. 
   * @param params connection parameters, in particular those needed to connect to the daemon process.
   * @param timeoutConn Timeout when waiting for the connection (e.g. we want to wait 10sec: timeoutConn=10000;
   * 	infinitely: =0).
   * @param timeoutCall Timeout in milliseconds when waiting for function call (e.g. we want to wait 10sec: timeoutCall=10000;
   * 	infinitely: =0).
   * @throws ConnectionException if the daemon could not be contacted.
   */
  public EciClient(EciClientParams params, int timeoutConn, int timeoutCall) throws ConnectionException {
    enter(null, "params="+params+", conTimeout="+timeoutConn+", callTimeout="+timeoutCall);
    // The timeouts are written into the caller's params object; contactDaemon clones it only
    // afterwards.
    params.setConnTimeout(timeoutConn);
    params.setCallTimeout(timeoutCall);
    contactDaemon(params);
    leave(null, "");
  }
  
  /**
   * {@inheritDoc}
   * <p>Communication failures with the daemon are detected immediately.</p>
   */
  public void connect(EciConParams params)
      throws ConnectionException {
    // Only EciClientParams carry the daemon's node and port; a null params fails in getClass().
    if (!(params instanceof EciClientParams)) {
      throw new ConnectionException(
          "Wrong parameter class for EciClient: "
          +params.getClass());
    }
    
    if (isConnected())
      throw new ConnectionException("Already connected");

    contactDaemon((EciClientParams)params);
  }

  /**
   * Try to reconnect to the agent of the current session.
   * The call will succeed if the agent is still registered at the daemon.
   * @throws ConnectionException if communication fails.
   */
  public void reconnect() throws ConnectionException {
    // Does nothing if already connected.
    if (!isConnected()) {
      Socket sock = null;
      BufferedReader inStream = null;
      PrintStream outStream = null;
      String sMessage;
      
      sock = openDaemonSocket(theDaemonParams);
      try {
        inStream = new BufferedReader(new InputStreamReader(sock.getInputStream()));
        outStream = new PrintStream(sock.getOutputStream());
          
        // Request type 2 with the session ID asks to rejoin an existing session; new registrations
        // send type 1.
        sMessage = DaemonVerEnum.JDP1_0.getString()+" 2 "+getSessionId();
        trcMsg("Sending message '"+sMessage+"'\n");
        outStream.println(sMessage);
        outStream.flush();
        
        // Overwrites the resource and partner of theClientParams with the agent's port and
        // session.
        getPortFromDaemon (inStream, theClientParams);

        // Succesfully got client port. Init communication with it.
        init (new EciConParams(theClientParams));

      } catch (Exception e) {
        // Every failure, including the daemon's own refusal, is wrapped in a new
        // ConnectionException.
        errMsg("Error while communicating with daemon: "+e+"\n");
        Trace.printStackTrace (this, e);
        throw new ConnectionException("Communication with daemon failed!", e);
      } finally {
	      	// The daemon socket serves only the handshake and is always closed, even after a
	      	// successful init.
	      	if (inStream != null) {
  	  			try {inStream.close();}
  	  			catch (Throwable th) {}
      	}
      	if (outStream != null) {
  	  			try {outStream.close();}
  	  			catch (Throwable th) {}
      	}
      	if (sock != null) {
  	  			try {sock.close();}
  	  			catch (Throwable th) {}
      	}
      }
    }
  }

  /**
   * Check if this connection will shutdown the agent on disconnect.
   */
  public boolean getShutdownFlag() {
    // A missing option or any value other than exactly "PRIVATE" gives false.
    String sScope = (String)
      theDaemonParams.getOption(AxalantPropTypeEnum.SCOPE.getString());
    trcMsg("Scope is "+sScope+"\n");
    return "PRIVATE".equals(sScope);
  }

  /**
   * Return the client's tag. It is build from some connection parameters.
   * Used in tracing hierarchies.
   */
  public String getTag() {
    return super.getTag()
	+"/"+(theClientParams==null?"null":theClientParams.getApplication());
  }

  /**
   * Return the client's user tag. It is made up by some connection parameters.
   * Used in tracing hierarchies.
   */
  public String getUserTag() {
    return super.getUserTag()
	+"/"+(theClientParams==null?"null":theClientParams.getApplication());
  }



  /**
   * Set if after an IOException a new connection to the daemon shall be
   * established.
   */
  public void setAutoReconnect(boolean bReconnect) {
    enter("setAutoReconnect", "reconnect="+bReconnect);
    theAutoReconnectFlag = bReconnect;
    leave("setAutoReconnect", "");
  }

  /**
   * Are client and agent automatically reconnecting to each other?
   */
  public boolean isAutoReconnecting() {
    return theAutoReconnectFlag;
  }

  /**
   * Return the connection parameters as used for the connection to the agent.
   */
  public EciClientParams getClientParams() {
    // Returns clones so callers cannot change the stored parameters.
    return (EciClientParams)theClientParams.clone();
  }

  /**
   * Return the connection parameters as used for the connections to the
   * daemon.
   */
  public EciClientParams getDaemonParams() {
    return (EciClientParams)theDaemonParams.clone();
  }

  /**
   * Return the unique identifier of this client session for other clients
   * to hook on.
   */
  public String getSessionId() {
    return theSessionId;
  }

  protected void setSessionId(String sessionId) {
    enter("sessionId", "sessionId="+sessionId);
    theSessionId = sessionId;
    leave("sessionId", "");
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: EciClient.java,v 34.9 2007/08/14 13:48:24 dev Exp $";
  }

  protected Socket openDaemonSocket(EciClientParams params)
    throws ConnectionException {
    Socket sock = null;

    // Open socket
    String daemonHost = params.getNode();
    int daemonPort = 0;
    try {
      // The resource holds the daemon port as text; " 5000 " gives 5000.
      daemonPort = Integer.parseInt(params.getResource().trim());
    } catch (NumberFormatException e) {
      throw new ConnectionException(
            "Illegal daemon port number '"+params.getResource()+"'", e);
    }
    try {
      sock = new ProxySocket(daemonHost, daemonPort);
      // The connect timeout also bounds each handshake read; 0 blocks indefinitely.
      sock.setSoTimeout(params.getConnTimeout());
      return sock;
    } catch (IOException e) {
      Trace.printStackTrace (this, e);
      throw new ConnectionException ("Could not create a socket!", e);
    } catch (java.lang.SecurityException e) {
      Trace.printStackTrace (this, e);
      throw new ConnectionException ("Proxy connection failed", e);
    }
  }

  /**
   * Begin registration using the JDP1.0 protocol.
   * Used as a fallback if the JDP1.1 registration fails.
   */
  protected void contactDaemon10()
    throws ConnectionException {
    enter("contactDaemon10", "");

    // Open socket
    Socket sock = openDaemonSocket(theClientParams);

    // Read from and write to
    BufferedReader inStream = null;
    // Autoflush acts only on println, so the write below needs the explicit flush.
    PrintWriter outStream = null;
    try {
      StringBuffer message = new StringBuffer(512);
      // Null when user.name cannot be read; ACCOUNT is then left out.
      String account = getAccount();
      
      inStream =
          new BufferedReader(
              new InputStreamReader(sock.getInputStream(), "8859_1"));
      outStream =
          new PrintWriter(
              new OutputStreamWriter(sock.getOutputStream(), "8859_1"), true);

      // Protocol
      message.append(DaemonVerEnum.JDP1_0.getString()+" 1 ");
      message.append(AxalantPropTypeEnum.APPLICATION.getString()
          +"="+URLEncoder.encode(theClientParams.getApplication(), "8859_1"));
      message.append("&"+AxalantPropTypeEnum.USERNAME.getString()
          +"="+URLEncoder.encode(theClientParams.getUser(), "8859_1"));
      if (account != null)  
        message.append("&"+AxalantPropTypeEnum.ACCOUNT.getString()
            +"="+URLEncoder.encode(account, "8859_1"));
      message.append(theClientParams.getOptionsAsURL());
      message.append("&"+AxalantPropTypeEnum.PASSWORD.getString()+"=");
      // The password is appended only after tracing, so the trace shows ***** instead.
      if (Trace.isTraced(this))
        trcMsg("Sending message '"+message+"*****"+"'\n");
      message.append(URLEncoder.encode(
        theClientParams.getPwd(), "8859_1"));
      
      outStream.write(message+"\n");

      // Enquiry
      outStream.flush();
      
      // Get port
      getPortFromDaemon (inStream, theClientParams);

      // Succesfully got client port. Init communication with it.
      init (new EciConParams(theClientParams));

    } catch (ConnectionException e) {
      // Rethrown as is so contactDaemon can still read the daemon's error code.
      throw e;
    } catch (Exception e) {
        Trace.printStackTrace (this, e);
        throw new ConnectionException ("Communication with daemon failed!", e);
    } finally {
	      	if (inStream != null) {
  	  			try {inStream.close();}
  	  			catch (Throwable th) {}
      	}
      	if (outStream != null) {
  	  			try {outStream.close();}
  	  			catch (Throwable th) {}
      	}
      	if (sock != null) {
  	  			try {sock.close();}
  	  			catch (Throwable th) {}
      	}
    }
    leave("contactDaemon10", "");
  }

  /**
   * Begin registration using the JDP1.1 protocol with a base64 encoded,
   * UTF8 message.
   */
  protected void contactDaemon11()
    throws ConnectionException {
    enter("contactDaemon11", "");

    // Open socket
    EciClientParams params = theDaemonParams;
    // Version 1.1 opens the socket from theDaemonParams, 1.0 from theClientParams; both hold the
    // same values until a port is received.
    Socket sock = openDaemonSocket(params);

    // Read from and write to
    BufferedReader inStream = null;
    BufferedWriter outStream = null;
    try {
      StringBuffer message = new StringBuffer(512);
      String account = getAccount();
      
      // Replies are read as UTF-8; the header is written as ISO-8859-1 and the body goes base64
      // encoded.
      inStream =
          new BufferedReader(
              new InputStreamReader(sock.getInputStream(), "UTF-8"));
      outStream =
          new BufferedWriter(
              new OutputStreamWriter(sock.getOutputStream(), "8859_1"));

      // Protocol
      outStream.write(
          DaemonConstants.DAEMON_PROTOCOL+" "+TRANSPORT_ENCODING11+" ");
      // The request type goes inside the encoded body; only protocol and encoding name are sent
      // plainly.
      message.append("1 ");
      message.append(AxalantPropTypeEnum.APPLICATION.getString()
          +"="+URLEncoder.encode(params.getApplication(), TRANSPORT_ENCODING11));
      message.append("&"+AxalantPropTypeEnum.USERNAME.getString()
          +"="+URLEncoder.encode(params.getUser(), TRANSPORT_ENCODING11));
      if (account != null)  
        message.append("&"+AxalantPropTypeEnum.ACCOUNT.getString()
            +"="+URLEncoder.encode(account, TRANSPORT_ENCODING11));
      message.append(params.getOptionsAsURL());
      message.append("&"+AxalantPropTypeEnum.PASSWORD.getString()+"=");
      if (Trace.isTraced(this))
        trcMsg("Sending message '"+message+"*****"+"'\n");
      message.append(URLEncoder.encode(
        params.getPwd(), TRANSPORT_ENCODING11));
      
      String encodedMessage = EciEncode.eci_uuencode(
          message.toString(), TRANSPORT_ENCODING11);
      // Drops the "begin-base64" prefix from the encoder's output; only the rest follows the
      // header.
      outStream.write(encodedMessage.substring("begin-base64".length()));
      outStream.write("\n");

      // Enquiry
      outStream.flush();
      
      // Get port
      getPortFromDaemon (inStream, theClientParams);

      // Succesfully got client port. Init communication with it.
      init (new EciConParams(theClientParams));

    } catch (ConnectionException e) {
      throw e;      
    } catch (Exception e) {
      Trace.printStackTrace (this, e);
      throw new ConnectionException ("Communication with daemon failed!", e);
    } finally {
	      	if (inStream != null) {
  	  			try {inStream.close();}
  	  			catch (Throwable th) {}
      	}
      	if (outStream != null) {
  	  			try {outStream.close();}
  	  			catch (Throwable th) {}
      	}
      	if (sock != null) {
  	  			try {sock.close();}
  	  			catch (Throwable th) {}
      	}
    }
    leave("contactDaemon11", "");
  }

  protected void contactDaemon(EciClientParams params)
      throws ConnectionException {
    enter("contactDaemon", "params="+params);
    
    // Need to make a copy since a new partner could be inserted.
    theDaemonParams = (EciClientParams)params.clone();
    theClientParams = (EciClientParams)params.clone();

    // A given session ID is tried first; on failure it is cleared in both copies and a new
    // registration follows.
    if (theDaemonParams.getSessionId() != null) {
      theSessionId = theDaemonParams.getSessionId();
      trcMsg("Trying to connect with session ID "+getSessionId()+"\n");
      try {
        reconnect();
      } catch (ConnectionException e) {
        errMsg("Could not connect with session ID "+getSessionId()+": "+e+"\n");
	theSessionId = null;
        theDaemonParams.setSessionId(null);
        theClientParams.setSessionId(null);
      }
    }
      
    if (!isConnected()) {
      // Parameters are checked only for a new registration.
      if (!theDaemonParams.check())
        throw new ConnectionException(
            "Connection parameter incomplete");

      try {
        // Tries JDP1.1 first; only daemon error codes 4 and 3 retry with JDP1.0, other errors
        // propagate.
        contactDaemon11();
      } catch (ConnectionException e) {
        // Error codes 4 and 3 fall back to the JDP1.0 protocol
        if ((e.getErrCode() == 4
            || e.getErrCode() == 3)) 
        {
          contactDaemon10(); 
        } else {
          throw e;
        }
      }
    }

    leave("contactDaemon", "params="+params);
  }

  /**
   * Reads four lines: port, session ID, error code and URL-encoded reason. For example "0", "",
   * "3", "Login+failed%3A+no+user" gives reason "Login failed", details "no user", code 3.
   */
  protected void getPortFromDaemon (
    BufferedReader inStream,
    EciClientParams params)
    throws IOException, ConnectionException {

    // Retrieve port

      String sPort = inStream.readLine ();
      String sSessionId = inStream.readLine ();
      String sErrCode = inStream.readLine ();
      String reason = inStream.readLine ();
      reason = URLDecoder.decode(reason, "8859_1");
      
      trcMsg 
  	    ("Received\n   "+sPort+"\n   "+sSessionId+"\n   "
  	    +sErrCode+"\n   "+reason+"\n");
      
      int portNumber = 0;
      // An unparsable port stays 0 and counts as a refusal.
      try {portNumber = Integer.parseInt (sPort);} catch (NumberFormatException e) {};

      int errCode = 0;
      try {errCode = Integer.parseInt (sErrCode);} 
      catch (NumberFormatException e) {
	      Trace.printStackTrace (this, e);
	      // An unparsable code becomes -1, which never triggers the JDP1.0 fallback.
	      errCode = -1;
      };

      // Port 0 means the daemon refused; the reason is split at its first colon into reason and
      // details.
      if (portNumber == 0) {
      		String details = null;
    	    int colonPos = reason.indexOf (':');
	        if (colonPos != -1) {
	        		String tmp = reason.substring (0, colonPos).trim();
	        		details = reason.substring (colonPos+1).trim();
	        		reason = tmp;
	        }	
        throw new ConnectionException (reason, details, errCode);
      }

  	  // Succesfully got client port. Now set up link with client:
      params.theResource = sPort;
      // The second line becomes both partner ID and session ID.
      params.thePartnerId = sSessionId;
      theSessionId = sSessionId;
  }

  protected String getAccount() {
    String sAccount = null;
    // get the login name of the operating system
    try {
      sAccount = System.getProperty("user.name");
    } catch (SecurityException e) {
      trcMsg("Unable to determine user name\n");
    }
    return sAccount;
  }

  /**
   * @param e Exception that triggered the reconnect action.
   * @return <code>true</code> if a reconnect has been made.
   */
  protected boolean reconnect(IOException e) {
    enter("reconnect", "exception="+e);
    boolean bSuccess = false;
    // Only with auto-reconnect on; a session ID is tried again only if the original params carried
    // one.
    if (isAutoReconnecting()) {
      try {
        contactDaemon(theDaemonParams);
        bSuccess = true;
      } catch (Throwable t) {
        errMsg("Unable to reconnect: "+t+"\n");
	Trace.printStackTrace(this, t);
      }
    }
    leave("reconnect", "success="+bSuccess);
    return bSuccess;
  }

  // attribute definitions
  private boolean theAutoReconnectFlag = false;

  private EciClientParams theDaemonParams;
  private EciClientParams theClientParams;
  private String theSessionId;

	/**
	 * Java's name for UTF-8; it is also sent in the header to tell the daemon the encoding.
	 */
	private static final String TRANSPORT_ENCODING11 = "UTF8";

}
