package com.jalvono.eci;

/**
 * The protocol parameters of an IPC connection: protocol version, packet
 * size and compression.
 * <p>
 * A connection starts with protocol version 1. A client asks for version 2
 * in its connection request; a server that supports it answers the first
 * call with a handshake record. Then both sides execute the handshake with
 * the parameters received ({@link #executeHandshake}) and use them from then
 * on.
 */
public class IpcConParams {

  /**
   * Version, packet size and both compression values change only in executeHandshake; until then
   * they hold the values given to the constructor.
   */
  private int theVersion;
  private int thePacketSize;
  private int theCompressionMethod;
  private int theCompressionSize;

  /** True on the client side of a connection. */
  private boolean theClientFlag = true;

  /** True once the handshake has been executed. */
  private boolean theHandshakeFlag = false;

  /**
   * Creates the parameters.
   *
   * @param version            the protocol version.
   * @param packetSize         the maximum packet size.
   * @param compressionMethod  the compression method, see {@link EciConParams#BEST_SPEED} etc.
   * @param compressionSize    the data size from which on data is compressed.
   */
  public IpcConParams(int version, int packetSize, int compressionMethod, int compressionSize) {
    theVersion = version;
    thePacketSize = packetSize;
    theCompressionMethod = compressionMethod;
    theCompressionSize = compressionSize;
  }

  public int getVersion() {
    return theVersion;
  }

  public int getPacketSize() {
    return thePacketSize;
  }

  public int getCompressionMethod() {
    return theCompressionMethod;
  }

  public int getCompressionSize() {
    return theCompressionSize;
  }

  /** Returns true on the client side of a connection (the default). */
  public boolean isClientConnection() {
    return theClientFlag;
  }

  /** Marks these parameters as the server side of a connection. */
  public void setServerMode() {
    // Only the side flag changes here. The parameters and the handshake state stay as they are.
    theClientFlag = false;
  }

  /** Returns true once the handshake has been executed. */
  public boolean isHandshakeComplete() {
    return theHandshakeFlag;
  }

  /**
   * Executes the handshake: takes over version, packet size and compression
   * of the parameters the other side sent. Without such parameters (null)
   * the current ones stay.
   *
   * @param other  the parameters received; may be null.
   */
  public synchronized void executeHandshake(IpcConParams other) {
    // With null the current parameters stay, but the handshake still counts as done, so callers
    // stop trying to upgrade.
    if (other != null) {
      theVersion = other.theVersion;
      thePacketSize = other.thePacketSize;
      theCompressionMethod = other.theCompressionMethod;
      theCompressionSize = other.theCompressionSize;
    }
    // Set whether or not values were copied. It records that the handshake took place, not that
    // anything changed.
    theHandshakeFlag = true;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id$";
  }
}
