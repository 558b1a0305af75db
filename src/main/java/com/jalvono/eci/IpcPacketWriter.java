package com.jalvono.eci;

import java.io.IOException;

/**
 * Writes IPC packets to a connection.
 */
interface IpcPacketWriter extends IpcPacket {

  /** Writes a packet header. */
  void writeHeader(String function, int volume, int curPacket, int maxPacket) throws IOException;

  /** Writes a number field. */
  void writeNumber(int number) throws IOException;

  /** Writes a complete packet, split into header and body packets. */
  void writePacket(EciPacket packet) throws IOException;

  /** Flushes the underlying stream. */
  void flush() throws IOException;

  /** Switches to the handshake parameters the reader has received. */
  void upgrade(IpcPacketReader reader);

  /** Sets the handshake parameters a server offers with its first answer. */
  void setHandshakeParameters(IpcConParams params);

  /** Sets the ID of the server program. */
  void setServerId(String id);

  /** Sets the ID of the client program. */
  void setClientId(String id);
}
