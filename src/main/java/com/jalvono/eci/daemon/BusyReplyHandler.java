/*
 * Answers a client with a fixed "daemon busy" result instead of serving it. It drains whatever the
 * client sends, then writes a four-line reply in the same port, session, code, message layout as
 * AbstractHandler.buildResult, using code 200. The socket is closed in the finally block on every
 * path.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

class BusyReplyHandler implements Runnable {

  private EciDaemon theDaemon;
  private Socket theSocket;

  BusyReplyHandler(EciDaemon daemon, Socket clientSocket) {
    theDaemon = daemon;
    theSocket = clientSocket;
  }

  //
  //  The procedure gets a connection to the client and tries to
  //  read the command string from the client. The command string
  //  should be ignored, since it will not be used for anything.
  //  After reading attempt a busy response is written to the
  //  client and the connection is closed.
  //
  public void run() {
    Thread.currentThread().setName("BusyReplyHandler");
    BufferedReader inReader;
    PrintWriter outWriter;

    inReader = null;
    outWriter = null;
    try {
      try {
        inReader = new BufferedReader(new InputStreamReader(
            theSocket.getInputStream(), "ASCII"));
        // With linger off, close returns at once instead of blocking on unsent data.
        theSocket.setSoLinger(false, 0);
        // The timeout bounds the drain. A client that keeps the connection open without sending
        // ends the loop with a SocketTimeoutException, which is logged, and the reply is still
        // written.
        theSocket.setSoTimeout(1000);	// 1 second timeout should be enough
        // Reading stops at end of stream (-1), at a NUL character (0), or when the timeout fires.
        while (inReader.read() > 0) {
        }
      } catch (Throwable t) {
        errMsg("Error reading from client socket: " + t.getMessage());
      }
      // Autoflush is on, so each println is sent immediately.
      outWriter = new PrintWriter(new OutputStreamWriter(
          theSocket.getOutputStream(), "ASCII"), true);
      trcMsg("Read command string from client, printing busy message to client\n");
      try {
        outWriter.println("0");
        outWriter.println("0");
        outWriter.println("200");
        outWriter.println("Daemon busy, try again later");
        // Closing the writer closes the socket's output stream, and closing a socket stream closes
        // the socket itself.
        outWriter.close();
      } catch (Exception e2) {
        errMsg("Could not send back busy message to client\n");
      }
      inReader.close();
    } catch (IOException ie) {
      errMsg("Bad communication with client\n");
    } finally {
      try {
        // Runs on every path, so the connection is released even when both reading and writing
        // fail.
        theSocket.close();
      } catch (Throwable t) {
        errMsg("Unable to close client connection: " + t.getMessage() + "\n");
      }
    }
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: BusyReplyHandler.java,v 34.4 2007/03/05 16:25:13 devuser Exp $";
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
