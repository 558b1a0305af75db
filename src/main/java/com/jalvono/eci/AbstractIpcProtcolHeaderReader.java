package com.jalvono.eci;

import java.io.IOException;

/**
 * Reads the version-specific part of a packet header.
 */
interface AbstractIpcProtcolHeaderReader {

  /**
   * Reads the header of a packet.
   *
   * @param dataSize  the number of bytes sent with this packet.
   */
  void readHeader(int dataSize) throws IOException;
}
