package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Handles one request sent to the daemon: reads the request line, hands its
 * parameters to the handler that {@link JDPRequests} names and writes the
 * handler's answer back, one line per element.
 * <p>
 * A request is <code>JDP/1.0 &lt;code&gt; &lt;body&gt;</code> or
 * <code>JDP/1.1 &lt;encoding&gt; &lt;base64 of "&lt;code&gt; &lt;body&gt;"&gt;</code>.
 * The body consists of URL-encoded tokens separated by <code>&amp;</code>
 * or blanks. An unknown protocol is answered with error code 3, a request
 * that cannot be decoded with error code 4.
 */
class EciDaemonThread implements Runnable {

	/** Set while the daemon shuts down: no new servers are assigned. */
	private static volatile boolean theShuttingDownFlag = false;

	private EciDaemon theDaemon;
	private Socket theSocket;
	/** Requests come from the admin port: only admin requests are allowed. */
	private boolean theAdminFlag;
	/** If set, the only request allowed. */
	private JDPRequests theAllowedRequest;

	EciDaemonThread(EciDaemon daemon, Socket clientSocket) {
		this(daemon, clientSocket, false);
	}

	EciDaemonThread(EciDaemon daemon, Socket clientSocket, boolean admin) {
		theDaemon = daemon;
		theSocket = clientSocket;
		theAdminFlag = admin;
	}

	static void setDaemonShuttingDown(boolean shuttingDown) {
		theShuttingDownFlag = shuttingDown;
	}

	/**
	 * Restricts this thread to one kind of request.
	 */
	void allowRequest(JDPRequests request) {
		theAllowedRequest = request;
	}

	public void run() {
		// The answer encoding defaults to ISO-8859-1. A JDP/1.1 request replaces it with the
		// encoding it names, so the answer goes back in the client's encoding.
		String enc = theDaemon.getDaemonProperty(DaemonPropertyEnum.ENCODING, "ISO-8859-1");
		StringList result;
		try {
			// The timeout is the TOUT_DC property in milliseconds, 60000 by default. A client that
			// sends no line in time makes readLine throw, and it still gets an error answer.
			theSocket.setSoTimeout(Integer.parseInt(
					theDaemon.getDaemonProperty(DaemonPropertyEnum.TOUT_DC, "60000")));
			BufferedReader in = new BufferedReader(
					new InputStreamReader(theSocket.getInputStream(), "ISO-8859-1"));
			String line = in.readLine();
			// A connection closed before any line gives an empty protocol, which is answered as
			// unknown protocol with code 3.
			StringTokenizer st = new StringTokenizer(line == null ? "" : line.trim(), " ");
			String protocol = st.hasMoreTokens() ? st.nextToken() : "";
			String request = null;
			if (protocol.equals(DaemonVerEnum.JDP1_0.getString())) {
				// Passing an empty delimiter set makes the rest of the line one token, so the body
				// keeps its blanks.
				request = st.hasMoreTokens() ? st.nextToken("") : "";
			} else if (protocol.equals(DaemonVerEnum.JDP1_1.getString()) && st.countTokens() == 2) {
				try {
					String enc11 = st.nextToken();
					request = new String(Base64.getDecoder().decode(st.nextToken()), enc11);
					// enc changes only after decoding worked, so a bad encoding name leaves
					// ISO-8859-1 for the error answer.
					enc = enc11;
				} catch (Exception e) {
					trcMsg("Cannot decode request: " + e + "\n");
				}
			}
			if (request != null) {
				result = handle(request, enc);
			} else if (protocol.equals(DaemonVerEnum.JDP1_1.getString())) {
				result = AbstractHandler.buildErrorResult(4, "Error: cannot decode request");
			} else {
				result = AbstractHandler.buildErrorResult(3, "Error: unknown protocol " + protocol);
			}
		} catch (Throwable t) {
			errMsg("Request failed: " + t + "\n");
			Trace.printStackTrace(this, t);
			// Every failure, the socket timeout included, still produces an answer that the block
			// below sends.
			result = AbstractHandler.buildErrorResult("Error: request failed: " + t.getMessage());
		}
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(theSocket.getOutputStream(), enc));
			for (String s : result) {
				out.println(s);
			}
			out.flush();
		} catch (Throwable t) {
			errMsg("Could not send answer: " + t + "\n");
		} finally {
			try {
				// The socket is closed in every case, whether or not the answer was sent.
				theSocket.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Parses the request code and body and calls the handler.
	 *
	 * @param enc the encoding of the URL-encoded tokens.
	 */
	private StringList handle(String request, String enc) throws Exception {
		StringTokenizer st = new StringTokenizer(request, "& ");
		JDPRequests req;
		try {
			// The first token is the numeric request code. A missing or non-numeric code gives
			// error code 2.
			req = JDPRequests.fromInt(Integer.parseInt(st.nextToken()));
		} catch (NoSuchElementException | NumberFormatException e) {
			return AbstractHandler.buildErrorResult(2, "Error: unknown request");
		}
		trcMsg("Request " + req + "\n");
		// Restricted or admin-port threads refuse other requests before any parameter is decoded.
		if ((theAllowedRequest != null && req != theAllowedRequest)
				|| (theAdminFlag && !req.isAdminRequest())) {
			return AbstractHandler.buildErrorResult(2, "Error: request not allowed on this port");
		}
		// A new-server request during shutdown, or while the daemon is inactive, is handled as
		// REQ_INTERN1 instead, so no server is assigned.
		if (req == JDPRequests.REQ_ASSIGN_NEW && (theShuttingDownFlag || !theDaemon.isActive())) {
			req = JDPRequests.REQ_INTERN1;
		}
		String[] names;
		// These are positional names: the i-th token of the body gets the i-th name. Surplus
		// tokens are dropped, except a KEY=VALUE token of REQ_SET_PROP.
		switch (req) {
		case REQ_ASSIGN_NEW:
			names = new String[0];
			break;
		case REQ_ASSIGN_EX:
			names = new String[] { "sessionID" };
			break;
		case REQ_SHUT_DEM:
			names = new String[] { "password", "cadimcmd" };
			break;
		case REQ_SHUT_SERV:
		case REQ_GET_INFO:
			names = new String[] { "password", "sessionID" };
			break;
		case REQ_REGISTER:
			names = new String[] { "sessionID", "port" };
			break;
		default:
			names = new String[] { "password" };
		}
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; st.hasMoreTokens(); i++) {
			// Tokens are split before they are decoded, so an encoded '&' or blank stays inside
			// its token. For example "a%26b" becomes "a&b".
			String token = URLDecoder.decode(st.nextToken(), enc);
			int pos = token.indexOf('=');
			// Each token is stored whole under its upper-cased key, e.g. "host=x" becomes HOST ->
			// "host=x".
			if (req == JDPRequests.REQ_ASSIGN_NEW) {
				// ServerProperties parses KEY=VALUE; the last value of a key wins
				params.put(pos == -1 ? token.toUpperCase() : token.substring(0, pos).toUpperCase(), token);
			} else if (i < names.length) {
				params.put(names[i], token);
			} else if (req == JDPRequests.REQ_SET_PROP && pos != -1) {
				params.put("key", token.substring(0, pos));
				// DaemonConnector sends the blanks of a value as '&'
				params.put("value", token.substring(pos + 1).replace('&', ' '));
			}
		}
		// All other requests get every name, as "" when absent, so handlers can call get without a
		// null check. REQ_ASSIGN_NEW keeps only its KEY entries.
		for (String name : new String[] { "password", "sessionID", "cadimcmd", "key", "value", "port" }) {
			if (!params.containsKey(name) && req != JDPRequests.REQ_ASSIGN_NEW) {
				params.put(name, "");
			}
		}
		// The handler is looked up by the request's description.
		return theDaemon.getHandlers().call(theDaemon, req.getDescription(), params);
	}

	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id$";
	}

	protected void errMsg(String msg) {
		Trace.errMsg(this, msg);
	}

	protected void trcMsg(String msg) {
		Trace.trcMsg(this, msg);
	}
}
