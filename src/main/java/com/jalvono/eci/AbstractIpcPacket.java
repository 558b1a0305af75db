package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Abstract implementation for {@link IpcPacket}s.
 * Provides general handling for packet manipulation
 * and tracing.
 */
abstract 
class AbstractIpcPacket
implements IpcPacket

{

  /********************************************************************/
  /**********************   DATA MEMBERS   ****************************/
  /********************************************************************/

  /**
   * Server name. Initially the local host.
   */
  private String                theServerName;

  /**
   * Unique id of the server user.
   */
  private String                theServerUID;

  /**
   * Unique id of the server process.
   */
  private String                theServerPID;

  /**
   * Client name. Initially the local host.
   */
  private String                theClientName;

  /**
   * Unique id of the client user.
   */
  private String                theClientUID;

  /**
   * Unique id of the client process.
   */
  private String                theClientPID;

  /**
   * Node name.
   */
  private String                theNodeName;

  /**
   * Maximum length for a packet in bytes. Default 4KB
   */
  private int                   theMaxPacketSize    = 4096;

  /**
   * Length of actual packet in bytes.
   */
  private int                   thePacketSize       = 0;

  /**
   * Current packet number sent or received for this Client/Server connection.
   */
  private int                   theCurPacket        = 1;

  /**
   * Maximum number of packets for actual connection.
   */
  private int                   theMaxPacket        = 1;


  /**
   * Length of actual data transmitted in variable part of the packet.
   */
  private int                   theVolume           = 0;

  /**
   * Total length of all data in bytes.
   */
  private int                   theTotalVolume      = 0;


  /**
   * Length of total data in bytes after compress.
   */
  private int                   theCompressedVolume = 0;


  /**
   * Version number, maximum packet size.
   */
  private IpcConParams          theConnectionParams = new IpcConParams(1, 0, 0, 0);

  /**
   * Version number, maximum packet size.
   */
  private IpcConParams          theHandshakeParams;


  /**
   * Packet Type.
   */
  private char                  thePacketType       = 'H';

  /**
   * Shows data information (1) for server to client packets or not (0)
   */
  private int                   hasServerInfo       = 0;

  /**
   * Function code.
   */
  private String                theFunCode          = "No Function";

  /**
   * Server ID.
   */
  private String                theServerProgram;

  /**
   * Client ID.
   */
  private String                theClientProgram;

  /**
   * Packet encoding.
   */
  private String                theEncoding;


  /********************************************************************/
  /************************   CONSTRUCTOR   ***************************/
  /********************************************************************/

  /**
   * Create a packet. Get Server/Client Name and ID.
   *
   * @param       sNode        Node name.
   * @param       sServer      Server ID.
   * @param       sClient      Client ID.
   * @param       sEnc         Encoding.
   *
   * @exception   UnknownHostException
   *   if the local host name cannot be resolved into an address
   */
  protected
  AbstractIpcPacket(String sNode, String sServer, String sClient, String sEnc)
  throws UnknownHostException
  {
    try
    {
      InetAddress oLocalHost = InetAddress.getLocalHost();
      // Server and client names both start as the local host name. Setters can change either one
      // separately later.
      theServerName = theClientName = oLocalHost.getHostName();
    }
    catch(java.lang.SecurityException oExc)
    {
      // Only a SecurityException falls back to "localhost". An UnknownHostException from
      // getLocalHost propagates to the caller, as declared.
      trcMsg("Not allowed to read local host information\n");
      theServerName = theClientName = "localhost";
    }

    // User and process ids on both sides start as "Java" until changed through the setters.
    theClientUID = theClientPID = "Java";
    theServerUID = theServerPID = "Java";

    // The constructor stores the arguments as given, with no null checks.
    theNodeName       = sNode;
    theServerProgram  = sServer;
    theClientProgram  = sClient;
    theEncoding       = sEnc;

  }



  /********************************************************************/
  /************************   ACCESSORS   *****************************/
  /********************************************************************/

  /**
   * Returns the unique id of the server user.
   *
   * @return      the unique id of the server user.
   */
  protected
  String
  getServerUID()
  {
    return theServerUID;
  }


  /**
   * Sets the unique id of the server user.
   *
   * @param       serverUID
   *   the unique id of the server user
   */
  protected
  void
  setServerUID(String serverUID)
  {
    theServerUID = serverUID;
  }


  /**
   * Returns the unique id of the server process.
   *
   * @return      the unique id of the server process.
   */
  protected
  String
  getServerPID()
  {
    return theServerPID;
  }


  /**
   * Sets the unique id of the server process.
   *
   * @param       serverPID
   *   the unique id of the server process
   */
  protected
  void
  setServerPID(String serverPID)
  {
    theServerPID = serverPID;
  }


  /**
   * Returns the name of the client host.
   *
   * @return      the name of the client host.
   */
  protected
  String
  getClientName()
  {
    return theClientName;
  }


  /**
   * Sets the name of the client host.
   *
   * @param       clientName
   *   the name of the client host.
   */
  protected
  void
  setClientName(String clientName)
  {
    theClientName = clientName;
  }


  /**
   * Returns the unique id of the client user.
   *
   * @return      the unique id of the client user.
   */
  protected
  String
  getClientUID()
  {
    return theClientUID;
  }


  /**
   * Sets the unique id of the client user.
   *
   * @param       clientUID
   *   the unique id of the client user
   */
  protected
  void
  setClientUID(String clientUID)
  {
    theClientUID = clientUID;
  }


  /**
   * Returns the unique id of the client process.
   *
   * @return      the unique id of the client process.
   */
  protected
  String
  getClientPID()
  {
    return theClientPID;
  }


  /**
   * Sets the unique id of the client process.
   *
   * @param       clientPID
   *   the unique id of the client process
   */
  protected
  void
  setClientPID(String clientPID)
  {
    theClientPID = clientPID;
  }


  /**
   * Returns value of {@link #theNodeName}.
   *
   * @return      value of {@link #theNodeName}.
   */
  protected
  String
  getNodeName()
  {
    return theNodeName;
  }


  /**
   * Sets value of {@link #theNodeName}.
   *
   * @param       nodeName
   *   the value for {@link #theNodeName}
   */
  protected
  void
  setNodeName(String nodeName)
  {
    theNodeName = nodeName;
  }


  /**
   * Returns value of {@link #theMaxPacketSize}.
   *
   * @return      value of {@link #theMaxPacketSize}.
   */
  protected
  int
  getMaxPacketSize()
  {
    return theMaxPacketSize;
  }


  /**
   * Sets value of {@link #theMaxPacketSize}.
   *
   * @param       maxPacketSize
   *   the value for {@link #theMaxPacketSize}
   */
  protected
  void
  setMaxPacketSize(int maxPacketSize)
  {
    theMaxPacketSize = maxPacketSize;
  }


  /**
   * Returns value of {@link #thePacketSize}.
   *
   * @return      value of {@link #thePacketSize}.
   */
  protected
  int
  getPacketSize()
  {
    return thePacketSize;
  }


  /**
   * Sets value of {@link #thePacketSize}.
   *
   * @param       packetSize
   *   the value for {@link #thePacketSize}
   */
  protected
  void
  setPacketSize(int packetSize)
  {
    thePacketSize = packetSize;
  }


  /**
   * Returns value of {@link #theCurPacket}.
   *
   * @return      value of {@link #theCurPacket}.
   */
  protected
  int
  getCurPacket()
  {
    return theCurPacket;
  }


  /**
   * Sets value of {@link #theCurPacket}.
   *
   * @param       curPacket
   *   the value for {@link #theCurPacket}
   */
  protected
  void
  setCurPacket(int curPacket)
  {
    theCurPacket = curPacket;
  }


  /**
   * Returns value of {@link #theMaxPacket}.
   *
   * @return      value of {@link #theMaxPacket}.
   */
  protected
  int
  getMaxPacket()
  {
    return theMaxPacket;
  }


  /**
   * Sets value of {@link #theMaxPacket}.
   *
   * @param       maxPacket
   *   the value for {@link #theMaxPacket}
   */
  protected
  void
  setMaxPacket(int maxPacket)
  {
    theMaxPacket = maxPacket;
  }


  /**
   * Returns value of {@link #theCompressedVolume}.
   *
   * @return      value of {@link #theCompressedVolume}.
   */
  protected
  int
  getCompressedVolume()
  {
    return theCompressedVolume;
  }


  /**
   * Sets value of {@link #theCompressedVolume}.
   *
   * @param       compressedVolume
   *   the value for {@link #theCompressedVolume}
   */
  protected
  void
  setCompressedVolume(int compressedVolume)
  {
    theCompressedVolume = compressedVolume;
  }


  /**
   * Returns value of {@link #theConnectionParams}.
   *
   * @return      value of {@link #theConnectionParams}.
   */
  protected
  IpcConParams
  getConnectionParams()
  {
    return theConnectionParams;
  }


  /**
   * Sets value of {@link #theConnectionParams}.
   *
   * @param       connectionParams
   *   the value for {@link #theConnectionParams}
   */
  protected
  void
  setConnectionParams(IpcConParams connectionParams)
  {
    theConnectionParams = connectionParams;
  }


  /**
   * Returns value of {@link #theHandshakeParams}.
   *
   * @return      value of {@link #theHandshakeParams}
   */
  protected
  IpcConParams
  getHandshakeParams()
  {
    return theHandshakeParams;
  }


  /**
   * Sets value of {@link #theHandshakeParams}.
   *
   * @param       handshakeParams
   *   the value for {@link #theHandshakeParams}
   */
  protected
  void
  setHandshakeParams(IpcConParams handshakeParams)
  {
    theHandshakeParams = handshakeParams;
  }


  /**
   * Returns value of {@link #thePacketType}.
   *
   * @return      value of {@link #thePacketType}
   */
  protected
  char
  getPacketType()
  {
    return thePacketType;
  }


  /**
   * Sets value of {@link #thePacketType}.
   *
   * @param       packetType
   *   the value for {@link #thePacketType}
   */
  protected
  void
  setPacketType(char packetType)
  {
    thePacketType = packetType;
  }


  /**
   * Returns value of {@link #hasServerInfo}.
   *
   * @return      value of {@link #hasServerInfo}
   */
  protected
  int
  getHasServerInfo()
  {
    return hasServerInfo;
  }


  /**
   * Sets value of {@link #hasServerInfo}.
   *
   * @param       serverInfo
   *   the value for {@link #hasServerInfo}
   */
  protected
  void
  setHasServerInfo(int serverInfo)
  {
    hasServerInfo = serverInfo;
  }


  /**
   * Returns value of {@link #theServerProgram}.
   *
   * @return      value of {@link #theServerProgram}.
   */
  protected
  String
  getServerProgram()
  {
    return theServerProgram;
  }


  /**
   * Sets value of {@link #theServerProgram}.
   *
   * @param       serverProgram
   *   the value for {@link #theServerProgram}
   */
  protected
  void
  setServerProgram(String serverProgram)
  {
    theServerProgram = serverProgram;
  }


  /**
   * Returns value of {@link #theClientProgram}.
   *
   * @return      value of {@link #theClientProgram}.
   */
  protected
  String
  getClientProgram()
  {
    return theClientProgram;
  }


  /**
   * Sets value of {@link #theClientProgram}.
   *
   * @param       clientProgram
   *   the value for {@link #theClientProgram}
   */
  protected
  void
  setClientProgram(String clientProgram)
  {
    theClientProgram = clientProgram;
  }


  /**
   * Sets the value for {@link #theVolume}.
   *
   * @param       volume      Value to set.
   */
  protected
  void
  setVolume(int volume)
  {
    theVolume = volume;
  }


  /**
   * Sets the value of {@link #theTotalVolume}.
   *
   * @param       totalVolume      value to assign
   */
  protected
  void
  setTotalVolume(int totalVolume)
  {
    theTotalVolume = totalVolume;
  }


   /**
   * Sets the value of {@link #theFunCode}.
   *
   * @param       funCode      value to assign
   */
  protected
  void
  setFunCode(String funCode)
  {
    theFunCode = funCode;
  }


  /********************************************************************/
  /********************   INTERFACE METHODS   *************************/
  /********************************************************************/

/**
 * Closes the associated stream.
 *
 * @exception   IOException
 *   If an IO error occurs.
 */
public abstract
void
close()
throws IOException;



  /********************************************************************/
  /***********************   PUBLIC METHODS   *************************/
  /********************************************************************/


  /**
   * Get RCS ID.
   *
   * @return      RCS ID of this class.
   */
  public
  String
  getRCSId()
  {
    return getClassRCSId();
  }


  /**
   * Get class RCS ID.
   *
   * @return      RCS ID of this class.
   */
  public static
  String
  getClassRCSId()
  {
    return "$Id: AbstractIpcPacket.java,v 34.6 2007/02/23 14:46:56 dev1 Exp $";
  }


  /**
   * Prepare informative string for tracing.
   *
   * @return    String with values for function code, server id, client id, volume and encoding.
   */
  public
  String
  toString()
  {
    // Fields that are null print as "null", so this never throws on an unset packet.
    return "Packet[fnc=" + theFunCode
      + ", serverId=" + theServerProgram
      + ", clientId=" + theClientProgram
      + ", volume=" + theVolume
      + ", enc=" + theEncoding + "]";
  }


  /**
   * Executes the protocol handshake on the packet level
   * with the given parameters on {@link #theConnectionParams}.
   *
   * @param     newParams
   *   the proposed parameters for the handshake.
   *
   * @see       #getConnectionParameters()
   * @see       #getHandshakeParameters()
   */
  public
  void
  init(IpcConParams newParams)
  {
    // Only theConnectionParams takes part here. theHandshakeParams changes only through
    // setHandshakeParams.
    theConnectionParams.executeHandshake(newParams);
  }


  /**
   * Get Server ID.
   *
   * @return    Server ID.
   */
  public
  String
  getServerId()
  {
    return theServerProgram;
  }


  /**
   * Get Client ID.
   *
   * @return    Client ID.
   */
  public
  String
  getClientId()
  {
    return theClientProgram;
  }

  /**
   * Get length of actual data written to variable part of the packet.
   *
   * @return    Volume.
   */
  public
  int
  getVolume()
  {
    return theVolume;
  }


  /**
   * Get total length of the data to receive.
   *
   * @return      Total volume.
   */
  public
  int
  getTotalVolume()
  {
    return theTotalVolume;
  }


  /**
   * Get current packet number.
   *
   * @return    Actual packet number in use.
   */
  public
  int
  getPacketNum()
  {
    return theCurPacket;
  }


  /**
   * Get actual max packet number;
   * max packet number could change during communication.
   *
   * @return    Maximum packet number.
   */
  public
  int
  getMaxPacketNum()
  {
    return theMaxPacket;
  }


  /**
   * Check if the actual data of a large data stream is completely read.
   *
   * @return    true if all packets were read.
   */
  public
  boolean
  isComplete()
  {
    // This is plain equality, and both counters start at 1, so a new packet reports complete. A
    // current number past the maximum reports incomplete.
    return theMaxPacket == theCurPacket;
  }


  /**
   * Return function code.
   *
   * @return      Function code.
   */
  public
  String
  getFunCode()
  {
    return theFunCode;
  }


  /**
   * Get encoding.
   *
   * @return    Encoding which is used for this packet.
   */
  public
  String
  getEncoding()
  {
    return theEncoding;
  }


  /**
   * Get protocol version.
   *
   * @return      <code>theConnectionParams.getVersion()</code>.
   */
  public
  int
  getVersion()
  {
    // The version always comes from theConnectionParams, so it follows whatever the handshake
    // negotiated there.
    return theConnectionParams.getVersion();
  }


  /**
   * Returns the {@link IpcConParams} for a connection handled with this packet.
   *
   * @return      {@link #theConnectionParams}.
   */
  public
  IpcConParams
  getConnectionParameters()
  {
    return theConnectionParams;
  }


  /**
   * Returns the {@link IpcConParams} received in a handshake 
   * with a connection handled with this packet.
   *
   * @return      {@link #theHandshakeParams}.
   */
  public
  IpcConParams
  getHandshakeParameters()
  {
    return theHandshakeParams;
  }


  /**
   * Get total length of the data to receive after "decompressing".
   *
   * @return      Total volume after compress.
   */
  public
  int
  getTotalCompressedVolume()
  {
    return theCompressedVolume;
  }


  /**
   * Returns true if the data for the current packet is compressed.
   *
   * @return      true if the data for the current packet is compressed,
   *              false otherwise.
   */
  public
  boolean
  isCompressed()
  {
    boolean compressed = false;
    // Any positive compressed volume means compressed. Zero or a negative value means
    // uncompressed.
    if (theCompressedVolume > 0) {
      compressed = true;
    }
    return compressed;
  }


  /**
   * Set the encoding value.
   *
   * @param     sEnc    Encoding which is used for this packet.
   */
  public
  void
  setEncoding(String sEnc)
  {
    theEncoding = sEnc;
  }


  /**
   * Returns the maximum length for write actions.
   *
   * @param     cType   Packet type.
   *
   * @return    Maximum volume for that type of packet.
   */
  public
  int
  getMaxVolume(char cType)
  {
    // Only 'H' packets carry the data header as well. With a 4096 byte maximum under version 1
    // this gives 4096 - 144 - 78 = 3874 for 'H' and 4096 - 144 = 3952 for other types. Under other
    // versions it gives 4096 - 78 - 100 = 3918 and 4096 - 78 = 4018.
    return cType == 'H'
      ? theMaxPacketSize - getPacketHeaderLength() - getDataHeaderLength()
      : theMaxPacketSize - getPacketHeaderLength();
  }


  /**
   * @return     Length of the packet header for this version.
   */

  public
  int
  getPacketHeaderLength()   /* Packet */
  {
    int iLen = 0;

    // The header size depends only on the negotiated version in theConnectionParams, so it can
    // change after init.
    if(theConnectionParams.getVersion() == 1)
    {
      iLen    = 144;
    }
    else
    {
      iLen    = 30 + 1 + 19 + 20 + 4 + 4;   //  78
    }

    return iLen;
  }


  /**
   * @return      Length of the variable data header for this version.
   */
  public
  int
  getDataHeaderLength()    /* variable */
  {
    int iLen = 0;

    if(theConnectionParams.getVersion() == 1) {

      iLen = 78;

      // The && order matters: theHandshakeParams starts null and is read only when this is not the
      // client connection and the handshake is incomplete. On that side it must be set before this
      // runs.
      if( ! getConnectionParameters().isClientConnection() &&
          ! getConnectionParameters().isHandshakeComplete() &&
          theHandshakeParams.getVersion() > 1 ) {

        // The extra 56 bytes apply only on that side while a peer with a handshake version above 1
        // is still negotiating. The version 1 data header is then 78 + 56 = 134.
        iLen += 56;
      }
    }
    else
    {
      // Every version other than 1 uses a fixed 100 byte data header, whatever the handshake
      // state.
      iLen = 100;
    }

    return iLen;

  }


  /**
   * Returns a hex value for an integer.
   *
   * @param     iNum       value to convert.
   * @param     iWidth     field width for converted value.
   * @param     head       separator to print before the converted number.
   * @param     tail       separator to print after the converted number.
   *
   * @return    the specified integer padded on the left by "0"
   *            to the specified width.
   */
  protected
  String
  toHex(int iNum, int iWidth, String head, String tail)
  {
    // 20 is only the starting capacity. Longer head or tail strings grow the buffer.
    StringBuffer s = new StringBuffer(20);

    s.append(head);

    String sNum = Integer.toHexString(iNum);
    final int iNumLen = sNum.length();

    // A value wider than the field keeps only its rightmost iWidth digits. Negative ints come out
    // of toHexString in two's complement, so -100 gives "ffffff9c", which width 2 cuts to "9c".
    if (iNumLen > iWidth)
    {
      sNum = sNum.substring(iNumLen - iWidth);
    }
    else
    {
      int i;
      // Shorter values are left-padded with zeros. For example, toHex(10, 6, "", "") gives
      // "00000A".
      for (i = 0; i < iWidth-iNumLen; i++)
        s.append("0");
    }

    // Upper-casing happens after truncation or padding, so only hex letters change.
    s.append(sNum.toUpperCase());
    s.append(tail);

    return s.toString();
  }


  /**
   * Make a string printable.
   *
   * @param     buf   buffer to get data from.
   * @param     offs  offset to the start of the data to convert.
   * @param     len   length of the data to convert.
   *
   * @return    a printable {@link String} representation
   *            for the buffer area.
   */
  protected
  String
  toPrintable(byte[] buf, int offs, int len)
  {
    StringBuffer s = new StringBuffer(len + 5);

    int i = 0;

    s.append("| ");

    try
    {
      // Any failure here, such as a null or unknown encoding or an out-of-range offs/len, is
      // swallowed. The result is then just the "| " prefix. With multi-byte encodings the decoded
      // text can hold fewer characters than len.
      s.append(new String(buf, offs, len, getEncoding()));
    }
    catch (Throwable t)
    {
      // Ignore
    }

    // The loop scans the whole buffer including the prefix, which has no control characters.
    // Replacing control characters with '.' keeps each dump row on a single line.
    for (i=0; i < s.length(); i++)
    {
      if (Character.isISOControl(s.charAt(i)))
        s.setCharAt(i, '.');
    }

    return s.toString();
  }


  /**
   * Display a buffer to debug device.
   *
   * @param     info    Information to display before information.
   * @param     buf     Buffer to dump.
   * @param     length  Length of buffer to dump.
   */
  protected
  void
  dumpBuffer(String info, byte[] buf, int length)
  {
    // All formatting is skipped unless debug tracing is on for this object, so dumps cost nothing
    // otherwise.
    if( ! Trace.isDebugged(this)) {

      return;

    }

    // This early return keeps the tail step from running with length 0, where it would ask
    // toPrintable for 16 bytes starting at -16.
    if (length == 0)
      return;

    // A length beyond the array is clamped, so the indexing below stays inside buf.
    if (length > buf.length)
      length = buf.length;

    // The capacity estimate allows three characters per byte of hex, plus room for offsets and
    // text columns.
    final StringBuffer s = new StringBuffer(length * 3 + 1000);
    int                i = 0;

    s.append(info + " (" + length + " bytes)\n");

    for (i=0; i<length; i++)
    {
      // At each 16-byte boundary the previous row is finished with its text column, then a new row
      // starts with a 6-digit hex offset: 000000, 000010, 000020 and so on.
      if (i%16 == 0)
      {
        if (i > 0)
          s.append(toPrintable(buf, i - 16, 16));
        s.append(toHex(i, 6, "\n   ", " : "));
      }

      // Bytes are sign-extended to int, so (byte)0x9C becomes "FFFFFF9C". Width 2 keeps the "9C"
      // part.
      s.append(toHex(buf[i], 2, "", " "));
    }

    // The last row may be partial. For length 20, cnt is 4, so 12 blank hex columns of three
    // spaces align the text, which starts at offset 16. For length 32, cnt becomes 16 and the text
    // again starts at 16.
    int cnt = length%16;
    if (cnt > 0)
    {
      int distance = 16 - cnt;

      for (i=0; i < distance; i++)
        s.append("   ");
    }
    else
      cnt = 16;

    s.append(toPrintable(buf, length - cnt, cnt));

    s.append("\n\n");

    dbgMsg(s.toString());

    return;
  }


  /**
   * Traces an error message.
   *
   * @param       sMsg     message to trace.
   */
  protected
  void
  errMsg(String sMsg)
  {
    Trace.errMsg(this, sMsg);
  }


  /**
   * Traces a debug message.
   *
   * @param       sMsg     message to trace.
   */
  protected
  void
  dbgMsg(String sMsg)
  {
    Trace.dbgMsg(this, sMsg);
  }


  /**
   * Traces a trace message.
   *
   * @param       sMsg     message to trace.
   */
  protected
  void
  trcMsg(String sMsg)
  {
    Trace.trcMsg(this, sMsg);
  }


  /**
   * Trace "Enter method &lt;sMethod&gt;" message with values.
   *
   * @param       sMethod     name of method.
   * @param       sParams     values for parameters.
   */
  protected
  void
  enter(String sMethod, String sParams)
  {
    Trace.enter(this, sMethod, sParams);
  }


  /**
   * Trace "Leaving method &lt;sMethod&gt;" message.
   *
   * @param       sMethod     name of method.
   * @param       sMsg        return message.
   */
  protected
  void
  leave(String sMethod, String sMsg)
  {
    Trace.leave(this, sMethod, sMsg);
  }


  /**
   * Trace "Leaving method &lt;sMethod&gt;" message.
   *
   * @param       sMethod     name of method.
   * @param       e           caused exception.
   */
  protected
  void
  leave(String sMethod, Exception e)
  {
    Trace.leave(this, sMethod, e);
  }


  /**
   * Returns value of {@link #theServerName}.
   *
   * @return      value of {@link #theServerName}
   */
  protected
  String
  getServerName()
  {
    return theServerName;
  }


  /**
   * Sets value of {@link #theServerName}.
   *
   * @param       serverName
   *   the value for {@link #theServerName}
   */
  protected
  void
  setServerName(String serverName)
  {
    theServerName = serverName;
  }


}
