package com.jalvono.eci;

import com.jalvono.share.callable.CallableParam;
import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringIterator;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *
 * Connection parameters used for establishing connections to the Agile ECI
 * server via an EciConnection.
 *
 */
public class EciConParams implements Serializable, Cloneable
{
    /** Versions server of ECI daemon.
     *  @see      #getServerVersion()
     *  @see      #setServerVersion(String)  */
  public static final String VER_EDB23PLUS    = "edb23plus";
  public static final String VER_EDB235       = "edb23#5";
  public static final String VER_AXALANT2000  = "axalant2000";

  ConTypeEnum theConnType;
  String      theNode;
  String      theResource;
  String      thePartnerId;
  String      theId;
  String      theUser;
  String      theEncoding;
  private ServerVersionEnum theServerVersion = ServerVersionEnum.UNKNOWN;
  /**
   * Connection timeout in milliseconds; 60000 is 60 seconds. No setter validates the value, so
   * zero or a negative number is stored as given.
   */
  private int         theConnTimeout      = 60000;
  private int         theCallTimeout      = 0;
  private boolean     theUseCompressionFlag = false;
  private int         theCompressionMethod = BEST_SPEED;
  private int         theCompressionSize = 1400;
  private CallableParam theOptions;
  /**
   * Transient, so a deserialized copy has a null password. toString leaves it out as well.
   */
  transient String    thePwd;

  public static final int DEFAULT_COMPRESSION = 0;
  public static final int BEST_COMPRESSION    = 1;
  public static final int BEST_SPEED          = 2;

  /** Constructs a EciConParams with the specified parameters.
   *
   *  @param  connType the type of connection
   *  @param  node Host name that Agile ECI server is running on.
   *  @param  resource TCP/IP port, APPC TP name or RPC service name.
   *  @param  partnerId user application name (keyword "application" in
   *                    standard.cfg).
   *  @param  id user id for connecting to the daemon (keyword "user id" in
   *                    standard.cfg).
   *
   */

  public  EciConParams( ConTypeEnum connType
                      , String node
                      , String resource
                      , String partnerId
                      , String id )
  {
    this(connType, node, resource, partnerId, id, (String)null, (String)null);
  }

    /** Constructs a EciConParams with the specified parameters.
   *
   *  @param  connType the type of connection
   *  @param  node Host name that Agile ECI server is running on.
   *  @param  resource TCP/IP port, APPC TP name or RPC service name.
   *  @param  partnerId user application name (keyword "application" in
   *                    standard.cfg).
   *  @param  id user id for connecting to the daemon (keyword "user id" in
   *                    standard.cfg).
   *  @param  user username of AIM user.
   *  @param  pwd password of AIM user.
   *
   */

  public EciConParams( ConTypeEnum connType
                     , String node
                     , String resource
                     , String partnerId
                     , String id
                     , String user
                     , String pwd )
  {
    theConnType = connType;
    theNode = node;
    theResource = resource;
    thePartnerId = partnerId;
    theId = id;
    theUser = user;
    thePwd = pwd;

    // do not use a node name in the option marker
    theOptions = new CallableParam("");
    // Without this, the new CallableParam would keep its default option marker.
    theOptions.setOptionMarker("");
  }

  /** Constructs a EciConParams with the specified parameters.
   *
   *  @param  connType the type of connection
   *  @param  node Host name that Agile ECI server is running on.
   *  @param  resource TCP/IP port, APPC TP name or RPC service name.
   *  @param  partnerId user application name (keyword "application" in
   *                    standard.cfg).
   *  @param  id user id for connecting to the daemon (keyword "user id" in
   *                    standard.cfg).
   *  @param  user username of AIM user.
   *  @param  pwd password of AIM user.
   *  @param  encoding encoding to encode user and password info.
   *  @exception UnsupportedEncodingException if the encoding is not supported.
   */

  public EciConParams( ConTypeEnum connType
                     , String node
                     , String resource
                     , String partnerId
                     , String id
                     , String user
                     , String pwd
                     , String encoding )
                     throws UnsupportedEncodingException
  {
    this(connType, node, resource, partnerId, id, user, pwd);
    setEncoding(encoding);
  }

  /** Constructs a EciConParams with parameters copied from another
   *  EciConParams object.
   *
   *  @param  other the EciConParams object from which parameters
   *                    are to be copied.
   */

  public EciConParams(EciConParams other)
  {
    this(other.theConnType, other.theNode, other.theResource,
         other.thePartnerId, other.theId, other.theUser, other.thePwd);
    theEncoding   = other.theEncoding;
    theConnTimeout      = other.theConnTimeout;
    theCallTimeout      = other.theCallTimeout;
    theServerVersion    = other.theServerVersion;
    theCompressionMethod = other.theCompressionMethod;
    theCompressionSize = other.theCompressionSize;
    theUseCompressionFlag = other.theUseCompressionFlag;
    // The constructor chain above has just set theOptions to an empty object; it is overwritten
    // here with a clone of the other object's options, after the other fields that the chain left
    // at their defaults have been copied.
    theOptions = (CallableParam) other.theOptions.clone();
  }

  /** Checks whether parameter values have been set properly. In particular,
   *  none of id, node, resource, and partnerId should be <code>null</code>
   *  or empty.
   *
   *  @return  <code>true</code> if all parameters have been set.
   */
  public boolean check()
  {
    // Only these four fields are checked; connection type, user, password and encoding may still
    // be null.
    return theNode != null && theNode.length() > 0 &&
           theResource != null && theResource.length() > 0 &&
           thePartnerId != null && thePartnerId.length() > 0 &&
           theId != null && theId.length() > 0;
  }

  /** Returns string with debug info about this object.
   */
  public String toString()
  {
    return new StringBuffer().append("type=") .append(theConnType)
                      .append(", node=") .append(theNode)
                      .append(", resource=") .append(theResource)
                      .append(", partner=") .append(thePartnerId)
                      .append(", id=") .append(theId)
                      .append(", user=") .append(theUser)
                      .append(", enc=") .append(theEncoding)
                      .append(", connTimeout=") .append(theConnTimeout)
                      .append(", callTimeout=") .append(theCallTimeout)
                      .append(", options=") .append(theOptions).toString();
  }

  /** Returns the agile daemon node.   */
  public String getNode()         { return theNode; }

  /** Returns the connection type. */
  public ConTypeEnum getConnType()     { return theConnType; }

  /** Returns the resource name. */
  public String getResource()     { return theResource; }

  /** Returns the value of the partnerId field, which is typically the
   *  name of your application. */
  public String getPartnerId()    { return thePartnerId; }

  /** Returns the value of the id used to connecting to the daemon
   *  (keyword "user id" in standard.cfg).   */
  public String getId()           { return theId; }

  /** Returns username of AIM user.  */
  public String getUser()         { return theUser; }

  /** Returns name of application.  */
  public String getApplication()  { return ""; }

  /** Returns password of AIM user.  */
  String getPwd()          { return thePwd; }

  /** Returns version of server (pubdaemon).
   *
   *  @see       #setServerVersion(String)
   *  @see       #getServerVersionEnum()
   *  @see       #VER_EDB23PLUS
   *  @see       #VER_AXALANT2000
   */
  public String getServerVersion()
  {
      return theServerVersion.getDescription();
  }

    /** Returns enum representing the version of server (pubdaemon).
     *
     *  @see       #getServerVersion()
     *  @see       #setServerVersion(String)
     */
  public ServerVersionEnum getServerVersionEnum()
  {
      return theServerVersion;
  }

    /** Sets version of pubdaemon by name, e.g. <code>VER_EDB23PLUS</code> or
     *  <code>VER_AXALANT2000</code>. A name that yields no version sets
     *  <code>UNKNOWN</code>, which is also the default.
     *
     *  @param version Version of pubdaemon.
     *
     *  @see       #getServerVersion
     */
  public void setServerVersion(String version)
  {
      setServerVersionEnum(ServerVersionEnum.fromName(version));
  }

  /**
   * Sets the server version enum; <code>null</code> sets <code>UNKNOWN</code>.
   */
  public void setServerVersionEnum(ServerVersionEnum version)
  {
      if (version == null)
          version = ServerVersionEnum.UNKNOWN;
      theServerVersion = version;
  }

    /** Returns the connection timeout value in milliseconds. */
    public int getConnTimeout()
    {
        return theConnTimeout;
    }

    /**
     * Sets the connection timeout.
     */
    public void setConnTimeout(int timeout)
    {
        theConnTimeout = timeout;
    }

    /** Returns the call timeout value in milliseconds. */
    public int getCallTimeout()
    {
        return theCallTimeout;
    }

    /** Sets the call timeout in milliseconds. */
    public void setCallTimeout(int timeout)
    {
        theCallTimeout = timeout;
    }

  /**
   *  Checks whether supplied object equals this object.
   *
   *  @return  <code>true</code> parameter values are equal.
   */

  public boolean equals(Object obj)
  {
    boolean isEqual = obj instanceof EciConParams;
    if (isEqual && this != obj)
    {
        EciConParams par = (EciConParams) obj;
      // Node, resource, partner id, id and options are dereferenced on this side, so they must be
      // non-null (as check() demands); otherwise this throws NullPointerException.
      isEqual = theNode.equals(par.theNode) &&
                theResource.equals(par.theResource) &&
                thePartnerId.equals(par.thePartnerId) &&
                theId.equals(par.theId) &&
                theConnTimeout == par.theConnTimeout &&
                theCallTimeout == par.theCallTimeout &&
                theOptions.equals(par.theOptions);
      // The user takes part only when both sides have one, so a null user on either side matches
      // any user. Encoding, server version, compression settings and connection type are not
      // compared.
      if (isEqual && theUser != null && par.theUser != null)
        isEqual = theUser.equals(par.theUser);
    }
    return isEqual;
  }

  /** Computes hash code.
   */
  public int hashCode()
  {
    // Sums the hashes of the fields equals compares, apart from the timeouts, which are left out;
    // the same non-null requirement as in equals applies.
    return theNode.hashCode() +
           theResource.hashCode() +
           thePartnerId.hashCode() +
           theId.hashCode() +
           theOptions.hashCode() +
           (theUser != null ? theUser.hashCode() : 0);
  }


  /** Sets the encoding.
   *  @param sEncoding encoding to be used for communication.
   */
  public void setEncoding(String sEncoding) throws UnsupportedEncodingException
  {
    // The encoded text is discarded; encoding it only makes an unknown name throw
    // UnsupportedEncodingException before it is stored. On failure, the previous encoding stays in
    // place.
    if (sEncoding != null) // check if encoding is supported
    EciEncode.eci_uuencode("test", sEncoding);
    // Null is stored as is, and getEncoding then falls back to EciCon's default.
    theEncoding = sEncoding;
  }

  /** Returns the current encoding. The default is the connection default encoding. */
  public String getEncoding()
  {
    return theEncoding == null ? EciCon.getDefaultEncoding() : theEncoding;
  }

  /**
   * Sets the compression method to use.
   */
  public void setCompression(String compressionMethod, int compressionSize)
  {

    // Every call turns compression on; no method shown turns it off again.
    theUseCompressionFlag = true;

    //Determine the compression method.
    if (compressionMethod.equals("BEST_COMPRESSION"))
        theCompressionMethod = BEST_COMPRESSION;
    else if (compressionMethod.equals("BEST_SPEED"))
        theCompressionMethod = BEST_SPEED;
    else
        theCompressionMethod = DEFAULT_COMPRESSION;

    //Set compression threshold. Use default in none given.
    if(compressionSize > 0)
        theCompressionSize = compressionSize;
  }

  public boolean useCompression()
  {
    return theUseCompressionFlag;
  }

  public int getCompressionMethod()
  {
    return theCompressionMethod;
  }

  public int getCompressionSize()
  {
    return theCompressionSize;
  }

  /** Returns additional options as specified by the user
   *  in option=val format. For example, "vcpdebug=1 vcpdebugoutput=c:\vcp.out splash=0".
   *  The default is an empty string, <code>""</code>.
   *
   *  @see     #getOption(String)
   *  @see     #addOptions(String)
   */
    public String getOptions()
    {
        return theOptions.getParam();
    }

  /**
   * Appends new options to existing options. Options can be passed in the format
   * key=value pairs delimited by one or more spaces.
   * For example, "vcpdebug=1 vcpdebugout=c:\vcp.out splash=0 a=255"
   *
   * @see #getOption(String)
   */
    public void addOptions(String options)
    {
        // The joined text is parsed again as one parameter string: existing "a=1" plus "b=2" gives
        // "a=1 b=2". The empty case avoids a leading space.
        if (!theOptions.getParam().equals(""))
            theOptions = new CallableParam(theOptions.getParam()+" "+options);
        else
            theOptions = new CallableParam(options);
        // Each new CallableParam needs the empty option marker set again, as in the constructor.
        theOptions.setOptionMarker("");
    }

    /**
     * Gets the value of an optional argument.
     */
    public String getOption(String name)
    {
        return theOptions.getOption(name);
    }

    /**
     * Gets the value of an optional argument.
     *
     */
    public String getOption(StringEnum name)
    {
        return getOption(name.getString());
    }

    /**
     * Returns a reference to the options parameter object.
     */
    protected CallableParam getOptionParam()
    {
        return theOptions;
    }

    /**
     * Gets the options as a URL parameter list, each entry
     * prefixed with "&amp;".
     *
     * @return the options as a URL parameter list.
     */
    protected String getOptionsAsURL()
    {
        // Empty options give "" rather than a lone "&".
        if (theOptions.getParam().length() == 0)
            return "";

        // The length of the option text is only a starting capacity; the buffer grows as needed.
        StringBuffer info = new StringBuffer(theOptions.getParam().length());

        String name = null;
        String value = null;

        StringIterator it = theOptions.optionNames();

        while (it.hasNext())
        {
            // Each option becomes "&name=value", with both parts URL-encoded in ISO-8859-1
            // ("8859_1" is Java's alias). For example, "splash=0 a=255" gives "&splash=0&a=255",
            // and a space in a value is sent as "+".
            info.append("&");
            name = it.nextString();
            value = theOptions.getOption(name);
            try
            {
                info.append(URLEncoder.encode(name, "8859_1"));
                info.append("=");
                info.append(URLEncoder.encode(value, "8859_1"));
            }
            catch (UnsupportedEncodingException e)
            {
                Trace.errMsg(this, "Platform does not support the daemon encoding: " + e);
            }
        }

        return info.toString();
    }

  /**
   * Clones the parameter list.
   *
   * @return a two-deep copy of this list.
   */
  public synchronized Object clone()
  {
    try
    {
        // super.clone copies every field, thePwd included, since transient only affects
        // serialization; only theOptions is replaced by a clone, giving the two-deep copy.
        EciConParams newParams = (EciConParams) super.clone();
        newParams.theOptions = (CallableParam) theOptions.clone();
      return newParams;
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot happen because this class implements Cloneable.
      throw new InternalError();
    }
  }

  /**
   * @see          Trace
   */
  public String getRCSId() { return getClassRCSId(); }

  /**
   * @see          Trace
   */
  public static String getClassRCSId() {
    return "$Id: EciConParams.java,v 34.8 2007/08/15 15:45:05 devuser1 Exp $";
  }

}
