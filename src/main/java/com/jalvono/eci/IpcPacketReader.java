package com.jalvono.eci;

import java.io.IOException;

/**
 * Reads IPC packets from a connection.
 */
interface IpcPacketReader extends IpcPacket {

  /**
   * Reads a packet header.
   *
   * @return the data volume of the packet.
   */
  int readHeader() throws IOException;

  /** Reads a number field. */
  int readNumber() throws IOException;

  /**
   * Reads the rest of the connection request of a client, the handshake
   * parameters.
   *
   * @param packetSize  the packet size the client asked for.
   */
  void readInitData(int packetSize) throws IOException;

  /** Reads a complete packet, header and body packets. */
  EciPacket readPacket() throws IOException;

  /** Switches to the handshake parameters once they have been exchanged. */
  void upgrade();
}
