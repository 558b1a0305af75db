package com.jalvono.eci;

import java.io.IOException;

/**
 * One direction of an IPC connection: common part of
 * {@link IpcPacketReader} and {@link IpcPacketWriter}.
 */
interface IpcPacket {

  /** Takes over the protocol parameters of an already negotiated connection. */
  void init(IpcConParams params);

  /** Returns the ID of the server program. */
  String getServerId();

  /** Returns the ID of the client program. */
  String getClientId();

  /** Returns the protocol version in use. */
  int getVersion();

  /** Returns the encoding of the parameter data. */
  String getEncoding();

  /** Sets the encoding of the parameter data. */
  void setEncoding(String encoding);

  /** Returns the protocol parameters in use. */
  IpcConParams getConnectionParameters();

  /** Returns the protocol parameters the other side asked for or offered. */
  IpcConParams getHandshakeParameters();

  /** Closes the underlying stream. */
  void close() throws IOException;
}
