/*
 * Listens on an administration port and hands each accepted connection to its own thread running
 * EciDaemonThread, so the accept loop never waits on a client. The loop lasts as long as
 * EciDaemon.isRunning() reports true, and on exit the server socket is closed. Failures in accept
 * or in starting a worker are logged, and the loop then tries again.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class AdminThread extends Thread {

  private EciDaemon theDaemon;
  private ServerSocket theServerSocket;

  /** Backlog of pending connections for the server socket */
  protected static final int BACKLOG_DEPTH = 100;

  AdminThread(EciDaemon daemon, int port) throws IOException {
    theDaemon = daemon;
    setName("AdminThread");
    // Marked as a daemon thread so it does not keep the JVM alive once the other threads finish.
    setDaemon(true);
    // The port is bound in the constructor, so a port already in use surfaces as an IOException to
    // the creator before the thread starts. Up to BACKLOG_DEPTH connections can queue while the
    // loop is busy.
    theServerSocket = new ServerSocket(port, BACKLOG_DEPTH);
  }

  //
  //  The function is executed during thread activity.
  //  It accepts client connections and runs an EciDaemonThread
  //  for each, which handles the client communication.
  //  Errors are logged and the loop goes on while the daemon
  //  is running; afterwards the server socket is closed.
  //
  public void run() {
    infoMsg("Waiting for requests\n");
    // The running flag is read again only after accept returns or fails, since no socket timeout
    // is set here.
    while (theDaemon.isRunning()) {
      try {
        Socket clientSocket;
        try {
          clientSocket = theServerSocket.accept();
        } catch (IOException ioe) {
          errMsg("Socket.accept failed: " + ioe + "\n");
          Trace.printStackTrace(this, ioe);
          // Rethrown so the spawn step is skipped; the outer catch logs it once more and the loop
          // continues.
          throw ioe;
        } catch (Throwable t) {
          errMsg("Socket.accept failed: " + t + "\n");
          Trace.printStackTrace(this, t);
          throw t;
        }
        try {
          // Each client gets a fresh thread of its own, so a slow client does not hold up further
          // accepts.
          new Thread(new EciDaemonThread(theDaemon, clientSocket, true)).start();
        } catch (Throwable t) {
          errMsg("Unable to spawn request thread: " + t);
          Trace.printStackTrace(this, t);
        }
      } catch (Throwable t) {
        errMsg("AdminThread main loop caught " + t + "\n");
        Trace.printStackTrace(this, t);
      }
    }
    // Errors on close are ignored because the thread is ending anyway.
    try {
      theServerSocket.close();
    } catch (Throwable t) {
    }

    trcMsg("Stopped waiting for clients\n");
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: AdminThread.java,v 34.7 2007/03/05 16:25:13 devuser Exp $";
  }

  protected void fatalMsg(String msg) {
    Trace.fatalMsg(this, msg);
  }

  protected void errMsg(String msg) {
    Trace.errMsg(this, msg);
  }

  protected void warnMsg(String msg) {
    Trace.warnMsg(this, msg);
  }

  protected void infoMsg(String msg) {
    Trace.infoMsg(this, msg);
  }

  protected void trcMsg(String msg) {
    Trace.trcMsg(this, msg);
  }

  protected void dbgMsg(String msg) {
    Trace.dbgMsg(this, msg);
  }

  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }

  protected void leave(String method, String msg) {
    Trace.leave(this, method, msg);
  }

  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }

  protected boolean isTraced() {
    return Trace.isTraced(this);
  }

  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }
}
