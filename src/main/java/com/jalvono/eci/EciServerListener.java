package com.jalvono.eci;

import java.util.EventListener;

/**
 * Listener for the connections an {@link EciServer} accepts.
 */
public interface EciServerListener extends EventListener {

  /** A client connection has been accepted. */
  void attached(EciServerConnection con);

  /** A client connection has been closed. */
  void detached(EciServerConnection con);
}
