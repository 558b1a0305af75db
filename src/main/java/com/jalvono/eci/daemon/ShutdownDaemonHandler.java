package com.jalvono.eci.daemon;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Handles requests that shut down the daemon.
 */
public class ShutdownDaemonHandler extends AbstractHandler {

	/**
	 * Shuts down the target daemon.
	 *
	 * @param parentDaemon a reference to the daemon that created this request handler.
	 * @param parameters a set of key request parameters.
	 * @return the result of the request.
	 */
	public StringList handleRequest(EciDaemon parentDaemon, HashMap<String, String> parameters) {
		StringList result;
		String password = parameters.get("password");

		// Same ADMPWD check as the other admin handlers. On a mismatch nothing is stopped and the
		// reply is error 900.
		if (password.equals(parentDaemon.getDaemonProperty(DaemonPropertyEnum.ADMPWD))) {
			// The whole shutdown holds the daemon's monitor, so code synchronized on the daemon
			// waits until servers are removed and the running flag is cleared.
			synchronized (parentDaemon) {
				EciDaemonThread.setDaemonShuttingDown(true);
				String cadimCmd = parameters.get("cadimcmd");

				// Only "AXALANTShutdown" also stops the servers; any other value stops just the
				// daemon. The request must carry "cadimcmd".
				if (cadimCmd.equals("AXALANTShutdown")) {
					Trace.trcMsg(this, "Daemon AND axalant servers will be shut down!\n");

					// kill axalant servers regardless of their activity
					Enumeration<AxalantServer> servers = parentDaemon.servers();
					AxalantServer axaServer = null;

					while (servers.hasMoreElements()) {
						axaServer = servers.nextElement();
						// A server is removed whether its shutdown succeeds or throws
						// NullPointerException, CallException or ConnectionException, so one
						// failing server does not end the loop.
						try {
							Trace.trcMsg(this, "Sending shutdown command to server\n");
							axaServer.shutdown();
							Trace.trcMsg(this, "Removing server from hashtable\n");
							parentDaemon.removeAxalantServer(axaServer);
						} catch (NullPointerException n) {
							Trace.trcMsg(this, "Removing server from hashtable\n");
							parentDaemon.removeAxalantServer(axaServer);
						} catch (CallException c) {
							Trace.trcMsg(this, "Removing server from hashtable\n");
							parentDaemon.removeAxalantServer(axaServer);
						} catch (ConnectionException c) {
							Trace.trcMsg(this, "Removing server from hashtable\n");
							parentDaemon.removeAxalantServer(axaServer);
						}
					}
				}

				// Must be cleared before the wake-up request below, or the daemon would serve that
				// request and keep running.
				parentDaemon.setRunning(false);
				// a fake request is made to the daemon so that the
				// daemon will check isRunning and exit regularly
				String message;

				// Connects to the daemon's own PORT on the local host. A failure here is only
				// traced.
				try {
					Socket s = new Socket(InetAddress.getLocalHost(),
						Integer.parseInt(parentDaemon.getDaemonProperty(DaemonPropertyEnum.PORT)));
					s.setSoTimeout(60000);
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "8859_1"));
						PrintWriter out = new PrintWriter
								   (
										new OutputStreamWriter(s.getOutputStream(), "8859_1"), true
									);
						// One line: protocol version string, request code 992, then the
						// URL-encoded admin password.
						message = DaemonVerEnum.JDP1_0.getString() + " 992 ";
						message += URLEncoder.encode(password);
						out.println(message);
						out.flush();
						try {in.close();} catch (Throwable t) {}
						try {out.close();} catch (Throwable t) {}
					} catch (Exception e) {
						Trace.errMsg(this, "Could not communicate with daemon, " + e.getMessage() +
									 "\n");
					} finally {
						try {s.close();} catch (Throwable t) {}
					}
				} catch (Exception e) {
					Trace.errMsg(this, "Could not connect to daemon, " + e.getMessage() + "\n");
				}

			}
			// Reported as success even when the wake-up request could not be sent.
			result = buildResult(0, "0", 0, "Daemon shutdown regularly");
		}
		else
			result = buildErrorResult(900, "Error: Wrong administration password");

		return result;
	}

	/**
	 *  The <code>getRCSId</code> returns a String that identifies the
	 *  version of this class file.
	 */
	public static String getClassRCSId() {
		return "$Id: ShutdownDaemonHandler.java,v 34.6 2007/03/05 16:25:14 devuser Exp $";
	}

} // ShutdownDaemonHandler
