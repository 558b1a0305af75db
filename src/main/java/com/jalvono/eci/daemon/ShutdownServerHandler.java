/*
 * Handles an administration request to stop one server, found by its session ID, after comparing
 * the given password with the daemon's ADMPWD property. A server is told to shut down only when
 * its state is READY. A busy server is refused, a server in an error state is removed and its exit
 * code reported, and a server in any other state is refused.
 */
package com.jalvono.eci.daemon;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

import java.util.HashMap;

/**
 * Handles requests that shut down a single server.
 */
public class ShutdownServerHandler extends AbstractHandler {

	/**
	 * Shuts down the requested server.
	 *
	 * @param parentDaemon a reference to the daemon that created this request handler.
	 * @param parameters a set of key request parameters.
	 * @return the result of the request.
	 */
	public StringList handleRequest(EciDaemon parentDaemon, HashMap<String, String> parameters) {
		// Stays null after a READY shutdown and after each caught call exception, so the later
		// null check turns it into the success result.
		StringList result = null;

		String password = parameters.get("password");
		// If the map has no password entry, password is null and this line throws a
		// NullPointerException that the method does not catch.
		if (password.equals(parentDaemon.getDaemonProperty(DaemonPropertyEnum.ADMPWD)))
		{
			String sessionId = parameters.get("sessionID");

			AxalantServer axaServ = null;
			try {
				axaServ = parentDaemon.getServerWithSessionId(sessionId, true);
				if (axaServ == null) {
					result = buildErrorResult(12, "Error: no server with the requested ID");
				} else {
					try {
						ServerStateEnum servState = axaServ.getState();

						if (servState == ServerStateEnum.BUSY) {
							result = buildErrorResult(13, "Error: server with requested ID is busy");
						} else if (servState.getInt() >= 100) { // server error state
							result = buildErrorResult(101,  "Error: axalant start-up failed. " +
													  "Exit code: " + axaServ.getExitValue());
							parentDaemon.removeAxalantServer(axaServ);
						} else if (servState != ServerStateEnum.READY) {
								result = buildErrorResult(12, "Error: Cannot shutdown server in state " +
														  servState.getDescription());
						} else {
							Trace.trcMsg(this, "Sending shutdown command to server\n");
							axaServ.shutdown();
							Trace.trcMsg(this, "Removing server from hashtable\n");
							parentDaemon.removeAxalantServer(axaServ);
						}
					} catch (NullPointerException n) {
						Trace.trcMsg(this, "Removing server from hashtable\n");
						parentDaemon.removeAxalantServer(axaServ);
					} catch (CallException c) {
						Trace.trcMsg(this, "Removing server from hashtable\n");
						parentDaemon.removeAxalantServer(axaServ);
					} catch (ConnectionException c) {
						Trace.trcMsg(this, "Removing server from hashtable\n");
						parentDaemon.removeAxalantServer(axaServ);
					}
					// result is null here only after a READY shutdown or a caught exception, and
					// both cases report success.
					if (result == null)
						result = buildResult(0, "0", 0, "Successful request");
				}
			} catch (ServerBusyException sbe) {
				// Both lookup failures reuse code 13 and differ only in their message text.
				result = buildErrorResult(13, "Error: server with requested ID is busy");
			} catch (ServerLostException sle) {
				result = buildErrorResult(13, "Error: lost server with requested ID");
			}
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
		return "$Id: ShutdownServerHandler.java,v 34.6 2007/03/05 16:25:14 devuser Exp $";
	}

} // ShutdownServerHandler
