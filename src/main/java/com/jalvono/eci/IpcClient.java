/*
 * Runs a request/response client connection over a TCP socket. The public constructor opens the
 * socket, wraps its streams in a packet reader and writer and sends an opening packet whose layout
 * depends on whether compression is requested; the package constructor instead takes a reader,
 * writer and socket that are already set up. call sends a request and blocks for the reply,
 * upgrading writer and reader while the reply shows the protocol handshake still pending. An
 * enabled flag gates send and receive: disable hands the socket out, enable takes it back, and
 * close sends a closing packet and closes the socket only while enabled.
 */
package com.jalvono.eci;

import com.jalvono.share.net.ProxySocket;
import com.jalvono.share.trace.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Handle IP connections.
 */
class IpcClient implements EciProtocolHandler  {

  private EciConParams theParams;
  private IpcPacketReader theReader;
  private IpcPacketWriter theWriter;
  private Socket theSocket;
  private String theLastFunction;
  /**
   * Set only once the opening packet is sent or by the package constructor; send and receive
   * refuse to run while it is false.
   */
  private boolean theEnabledFlag = false;
  /**
   * True while blocked in receive, so toString can report "executing" rather than "received".
   */
  private boolean theWaitingFlag = false;


  //
  // Constructors:
  //

  public IpcClient(EciConParams oParams, int iTimeout)
  throws NumberFormatException, UnknownHostException, IOException, SecurityException {
	  enter(null, "Params=[" + oParams + ", timeout=" + iTimeout);
	  theParams = (EciConParams)oParams.clone();
	  String sEncoding = theParams.getEncoding();
	  // The port is parsed from the resource string, so a non-numeric resource throws
	  // NumberFormatException before any connection is made.
	  theSocket = new ProxySocket(oParams.theNode, Integer.parseInt(oParams.theResource));
	  // The local address:port serves as this connection's ID and the remote one as the partner
	  // ID.
	  String sId = theSocket.getLocalAddress().getHostAddress() + ":" + theSocket.getLocalPort();
	  String sPartnerId = theSocket.getInetAddress().getHostAddress() + ":" + theSocket.getPort();
	  trcMsg("Using " + sId + " as ECI connection ID\n");
	  theSocket.setSoTimeout(iTimeout);
	  // With linger off, close returns at once; TCP_NODELAY false keeps Nagle's algorithm on.
	  theSocket.setSoLinger(false, 0);
	  theSocket.setTcpNoDelay(false);
	  theReader = new IpcBytePacketReader(oParams.theNode, sPartnerId, sId, sEncoding,
			  new BufferedInputStream(theSocket.getInputStream(), 4096));
	  theWriter = new IpcBytePacketWriter(oParams.theNode, sPartnerId, sId, sEncoding,
			  new BufferedOutputStream(theSocket.getOutputStream(), 4096));
	  // The same 4096 used for both stream buffers is announced to the server as the packet size.
	  initConnection(oParams, 4096);
	  leave(null, "");
  }

  // Package constructor:

  IpcClient(EciConParams params, IpcPacketReader reader, IpcPacketWriter writer, Socket socket) {
	  enter(null, "params="+params
			  +", reader="+reader
			  +", writer="+writer
	  		  +", socket="+socket);
	  theParams = (EciConParams)params.clone();
	  theReader = reader;
	  theWriter = writer;
	  theSocket = socket;
      // No opening packet is sent here; the connection counts as ready at once.
      theEnabledFlag = true;
      leave(null, "");
  }


  //
  // Public methods:
  //

  public ConTypeEnum getConnType() {
    return theParams.getConnType();
  }

  public IpcConParams getProtocolParameters() {
	  return theReader.getConnectionParameters();
  }

  public boolean isThreadSafe() {
    return true;
  }

  public int eciWin(String sTitle) {
    return -1;
  }

  public String toString() {
    // Fields are read once into locals, so a concurrent close that nulls them can't change them
    // mid-format.
    Socket soc = theSocket;
    StringBuffer s = new StringBuffer(200);
    String function = theLastFunction;

    s.append("IpcClient[host=" + theParams.getNode() + ", ");
    if (soc == null)
      s.append("closed");
    else {
      s.append("localPort=" + soc.getLocalPort()
      + ", remotePort=" + soc.getPort());
      if(!theEnabledFlag)
        s.append(", disabled");
      else if (function != null) {
        s.append((theWaitingFlag ? ", executing " : ", received ") + function);
      }
    }
    s.append("]");
    return new String(s);
  }

  public String getEncoding() {
      return (theReader!=null) ? theReader.getEncoding() : null;
  }

  public void setEncoding(String enc) {
	enter("setEncoding", "enc="+enc);
    // Reader and writer are kept on the same encoding; after close both are null and the call does
    // nothing.
    if (theWriter!=null && theReader!=null ) {
        theReader.setEncoding(enc);
        theWriter.setEncoding(enc);
    }
    leave("setEncoding", "");
  }

  public void setTimeout(int timeout) {
	enter("setTimeout", "timeout="+timeout);
    try {
        theSocket.setSoTimeout(timeout);
    } catch (IOException e) {
        errMsg("Could not set timeout to "+timeout+": "+e);
    }
    leave("setTimeout", "");
  }

  public EciPacket call(String sFunction) throws IOException, IllegalStateException {
	  return call(sFunction, null);
  }

  public EciPacket call(String sFunction, EciPar inPar) throws IOException, IllegalStateException {
      if (Trace.isDebugged(IpcClient.class))
      	if (inPar != null && inPar.getParNum()>0)
      		enter("call", sFunction+"\n"+inPar);
      	else 
      		enter("call", sFunction);
      
    EciPacket p;
    theLastFunction = sFunction;

    // theLastFunction is set before sending so toString can show it during the wait.
    send(new EciPacket(sFunction, inPar));
    p = receive();
    EciPar retPar = p.getPar();
    // A reply without parameters is replaced by a built "eci_error" packet from the strings
    // eci_error, eci_main_loop and transport_error, so callers always get a non-null parameter
    // block.
    if (retPar == null) {
      EciParBuffer par = new EciParBuffer();
      par.add("eci_error");
      par.addNew("eci_main_loop");
      par.add("transport_error");
      par.end();
      retPar = new EciPar(par);
      p = new EciPacket("eci_error", retPar);
    }
    leave("call", sFunction + " with " + retPar.getParNum()
      + " parameter rows");
    return p;
  }

  public void close() throws IOException, IllegalStateException {
  	enter("close", "");
    if (theWriter != null && theReader != null) {
    	trcMsg("Closing " + this + "\n");
    	// The nested finally blocks run each cleanup step even if an earlier one throws, and the
    	// fields end up null in every case, so a second close does nothing.
    	try {
    	  // While disabled the socket belongs to whoever called disable, so neither the closing
    	  // packet nor the socket close happens.
    	  if (theEnabledFlag)
    		theWriter.writePacket(new EciPacket("ende", "ENDE"));
    	} finally {
    	  try {
    	    theWriter.close();
    	    theReader.close();
    	  } finally {
    	    try {
    	      if (theEnabledFlag)
    	        theSocket.close();
    	    } finally {
    	      theWriter = null;
    	      theReader = null;
    	      theSocket = null;
    	    }
    	  }
    	}
    }
    leave("close", "");
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
      return "$Id: IpcClient.java,v 34.8 2007/04/17 16:21:41 dev Exp $";
  }

  //
  // Protected methods:
  //

  protected void initConnection(EciConParams oParams, int iPacketSize)
  throws IOException {
	  AbstractIpcClient client = null;
	  // Compression selects the version 2 opening packet, which also carries the protocol version
	  // and compression settings.
	  if(oParams.useCompression())
		  client = new IpcClientV2();
	  else
		  client = new IpcClientV1();
	  client.initConnection(oParams, iPacketSize);
	  theEnabledFlag = true;
  }

  protected void send(EciPacket oPacket)
  throws IOException, IllegalStateException {
      checkEnabled();
      trcMsg("Sending request to server\n");
      theWriter.writePacket(oPacket);
  }

  protected EciPacket receive()
  throws IOException, IllegalStateException {
      checkEnabled();
    trcMsg("Waiting for answer from server\n");
    theWaitingFlag = true;
    EciPacket p = theReader.readPacket();
    // The writer is upgraded first, while the reader still reports the handshake as pending,
    // because the writer's upgrade checks that same flag.
    if (!theReader.getConnectionParameters().isHandshakeComplete()) {
        theWriter.upgrade(theReader);
        theReader.upgrade();
    }
    theWaitingFlag = false;
    return p;
  }

  /**
   * Synchronized with enable and disable so the flag is read consistently.
   */
  protected synchronized void checkEnabled()
  throws IllegalStateException {
      if(!theEnabledFlag)
          throw new IllegalStateException("This connection is disabled");
  }

  synchronized void enable(Socket socket)
  throws IllegalStateException {

    if(theEnabledFlag)
        throw new IllegalStateException("Not disabled");

    // Only the socket that disable returned is accepted, compared by identity.
    if(socket != theSocket)
        throw new IllegalArgumentException("Wrong socket");

    theEnabledFlag = true;
  }

  synchronized Socket disable()
  throws IllegalStateException {

    if(!theEnabledFlag)
        throw new IllegalStateException("Already disabled");

    theEnabledFlag = false;
    // From here on, send and receive throw IllegalStateException until enable is called with this
    // same socket.
    return theSocket;
  }


  interface AbstractIpcClient {
	  public void initConnection(EciConParams oParams, int iPacketSize)
	  throws IOException;
  }

  class IpcClientV1 implements AbstractIpcClient {
	  public void initConnection(EciConParams oParams, int iPacketSize)
	  throws IOException {
		// volume: one number of 11 bytes
		theWriter.writeHeader("IPC by E+P GERMANY", 11, 1, 1);
		// The packet size is the header's entire payload, and flush pushes it out before any
		// request is sent.
		theWriter.writeNumber(iPacketSize);
		theWriter.flush();
	  }
  }

  class IpcClientV2 implements AbstractIpcClient {
	  public void initConnection(EciConParams oParams, int iPacketSize)
	  throws IOException {
		// volume: four numbers of 11 bytes each
		theWriter.writeHeader("IPC by E+P GERMANY", 44, 1, 1);
		theWriter.writeNumber(iPacketSize);
		// Proposes protocol version 2, followed by the compression method and size from the
		// parameters.
		theWriter.writeNumber(2);
		theWriter.writeNumber(oParams.getCompressionMethod());
		theWriter.writeNumber(oParams.getCompressionSize());
		theWriter.flush();
	  }
  }

  // Trace-related methods:

  protected void fatalMsg(String sMsg) {
    Trace.fatalMsg(this, sMsg);
  }

  protected void errMsg(String sMsg) {
    Trace.errMsg(this, sMsg);
  }

  protected void warnMsg(String sMsg) {
    Trace.warnMsg(this, sMsg);
  }

  protected void infoMsg(String sMsg) {
    Trace.infoMsg(this, sMsg);
  }

  /**
   * Each trace helper passes this client to Trace, so output is attributed to this connection.
   */
  protected void trcMsg(String sMsg) {
    Trace.trcMsg(this, sMsg);
  }

  protected void dbgMsg(String sMsg) {
    Trace.dbgMsg(this, sMsg);

  }

  protected void enter(String sMethod, String sMsg) {
    Trace.enter(this, sMethod, sMsg);
  }

  protected void leave(String sMethod, String sMsg) {
    Trace.leave(this, sMethod, sMsg);
  }

  protected void leave(String sMethod, Exception e) {
    Trace.leave(this, sMethod, e);
  }

  protected boolean isTraced() {
    return Trace.isTraced(this);
  }

  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }

}
