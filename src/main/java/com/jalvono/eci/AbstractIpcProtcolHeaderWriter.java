package com.jalvono.eci;

import java.io.IOException;

/**
 * Writes the version-specific part of a packet header.
 */
interface AbstractIpcProtcolHeaderWriter {

  /** Writes the header of a packet. */
  void writeHeader(String function, int volume, int curPacket, int maxPacket) throws IOException;
}
