package com.jalvono.eci;

import com.jalvono.share.concurrent.QueuedExecutor;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;

/**
 * An Agile connection.
 */
public class EciCon implements EciConnection {

	/**
	 * Convenience constructor for creating a connection with a connection
	 * timeout of 60000 milliseconds and no call timeout.
	 * 
	 * @param conType
	 *            The connection type
	 * @param node
	 *            The hostname of the Agile server
	 * @param resource
	 *            The resource to connect to
	 * @param partner
	 *            The partner id
	 * @param id
	 *            The connection id
	 * @exception ConnectionException
	 *                If the connection could not be established for some reason
	 */
	public EciCon(ConTypeEnum conType, String node, String resource,
			String partner, String id) throws ConnectionException {
		// Connection timeout 60000 ms, call timeout 0.
		this(new EciConParams(conType, node, resource, partner, id), 60000, 0);
	}

	/**
	 * The default constructor
	 */
	public EciCon() {
	}

	/**
	 * Creates a new connection
	 * 
	 * @param conParams
	 *            An EciConParams holding the connection parameters
	 * @exception ConnectionException
	 *                If the connection could not be established for some reason
	 */
	public EciCon(EciConParams conParams) throws ConnectionException {
		connect(conParams);
	}

	/**
	 * Creates a new connection, allows custom connection/call timeout
	 * specifications. The timeouts are as described in
	 * {@link EciConParams#getConnTimeout} and
	 * {@link EciConParams#getCallTimeout()}.
	 * 
	 * @param conParams
	 *            The connection parameters, see {@link EciConParams}
	 * @param timeoutConn
	 *            The connection timeout to override the settings specified in
	 *            params
	 * @param timeoutCall
	 *            The call timeout to override the value in params
	 * @exception ConnectionException
	 *                If the connection could not be established for some reason
	 */
	public EciCon(EciConParams conParams, int timeoutConn, int timeoutCall)
			throws ConnectionException {
		// The caller's params object is changed. init then works on its own copy.
		conParams.setConnTimeout(timeoutConn);
		conParams.setCallTimeout(timeoutCall);
		connect(conParams);
	}

	/**
	 * Clones a connection
	 * 
	 * @param conSource
	 *            Another (open) connection of the same class
	 * @exception ConnectionException
	 *                If the connection could not be established for some reason
	 */
	public EciCon(EciCon conSource) throws ConnectionException {
		connect(conSource);
	}

	/**
	 * Creates a connection that uses an already existing protocol handler.
	 * 
	 * @param conParams
	 *            The connection parameters to use
	 * @param cloneHandler
	 *            The protocol handler making the link/connection
	 */
	public EciCon(EciConParams conParams, EciProtocolHandler cloneHandler) {
		init(conParams, cloneHandler);
	}

	/**
	 * Connects to a server; this method can be called exactly once for a new
	 * instance
	 * 
	 * @param conParams
	 *            The connection parameters, see {@link EciConParams}
	 * @throws ConnectionException
	 *             If there can not a connection established for some reason
	 */
	public void connect(EciConParams conParams) throws ConnectionException {
		// Only an instance whose theValidFlag is false can connect, that is a new one or a closed
		// one.
		if (isConnected())
			throw new ConnectionException("Already connected");
		init(conParams);
	}

	/**
	 * Connects to a server using the parameters of another connection; this
	 * method can be called exactly once for a new instance
	 * 
	 * @param conSource
	 *            An open connection to take the parameters from
	 * @throws ConnectionException
	 *             If there can not a connection established for some reason
	 */
	public void connect(EciConnection conSource) throws ConnectionException {
		if (isConnected())
			throw new ConnectionException("Already connected");
		if (conSource == this)
			throw new ConnectionException(
					"Source connection is the same instance");
		if (!conSource.isConnected())
			throw new ConnectionException("Source connection no longer valid");

		// getParams returns a copy, so changing the timeouts below leaves the source untouched.
		EciConParams conParams = conSource.getParams();
		// The clone connects with timeout 0 and then uses the source's current call timeout.
		conParams.setConnTimeout(0);
		conParams.setCallTimeout(conSource.getTimeout());

		init(conParams);
		// Runs only after init succeeded. A failed clone notifies nobody.
		fireCloned(conSource);
	}

	/**
	 * Returns the default string followed by the user tag in brackets
	 * 
	 * @return The string representation
	 * @see #getUserTag
	 */
	public String toString() {
		return super.toString() + "[" + getUserTag() + "]";

	}

	/**
	 * Sets the timeout of this connection and passes it on to the protocol
	 * handler, if any.
	 * 
	 * @param timeout
	 *            the network timeout in millliseconds
	 * @see #getTimeout
	 */
	public void setTimeout(int timeout) {
		enter("setTimeout", "timeout=" + timeout);
		theTimeout = timeout;
		if (eciHandler != null)
			eciHandler.setTimeout(timeout);
		leave("setTimeout", "");
	}

	/**
	 * Returns the default timeout as set with setTimeout(int) or constructor.
	 * 
	 * @return the default timeout
	 */
	public int getTimeout() {
		return theTimeout;
	}

	/**
	 * Sets the default encoding for communication with the server. The
	 * default is taken from the system default file.encoding
	 * setting. Doing so may result in an unexpected exception if the
	 * encoding is not supported.
	 *
	 * @param enc
	 *	the identifier of the java encoding (ISO8859_1 etc...)
	 * @exception UnsupportedEncodingException
	 *	if the new encoding is unsupported
	 */
	public static void setDefaultEncoding (String enc) 
		throws UnsupportedEncodingException {
		Trace.enter(EciCon.class, "setDefaultEncoding", "enc=" + enc);
		// null and "Default", in any case, both select the file.encoding system property.
		if ((enc == null) || enc.equalsIgnoreCase(DEFAULT_ENCODING)) {
			enc = getDefaultSystemEncoding();
		}
		
		// Check the new encoding
		EciEncode.eci_uuencode("test", enc);

		// Reached only when the test encoding did not throw. On failure, the previous default
		// stays.
		theDefaultEncoding = enc;
		Trace.leave(EciCon.class, "setDefaultEncoding", "enc=" + theDefaultEncoding);
	}
	
	/**
	 * Returns the default encoding.
	 *
	 * @return the default encoding
	 */
	public static String getDefaultEncoding() {
		return theDefaultEncoding;
	}

	/**
	 * Returns the system default encoding as returned by the
	 * 'file.encoding' system property.
	 *
	 * @return the system default encoding 
	 */
	public static String getDefaultSystemEncoding() {
		return System.getProperty(PROP_DEFAULT_FILEENCODING);
	}

	/**
	 * Sets the encoding for communication with the server and 
	 * notifies the server-side.
	 * 
	 * @param enc the identifier of java encoding (ISO8859_1 etc...)
	 * @exception UnsupportedEncodingException  Thrown if not supported
	 * @exception ConnectionException  Thrown if unable to notify the server-side
	 * @see #getEncoding
	 */
	public void setEncoding(String enc) throws UnsupportedEncodingException  {
		setEncoding(enc, true);
	}

	/**
	 * Sets the encoding for communication with the server.
	 * 
	 * @param enc
	 *            the identifier of java encoding (ISO8859_1 etc...)
	 * @param onServer
	 *            Specifies if the server-side should be notified or not
	 * @exception UnsupportedEncodingException  Thrown if not supported
	 * @exception ConnectionException  Thrown if unable to notify the server-side
	 * @see #getEncoding
	 */
	protected void setEncoding(String enc, boolean onServer) 
		throws UnsupportedEncodingException {
		
		enter("setEncoding", "enc=" + enc);
		// null selects the current static default encoding.
		if (enc == null)
			enc = getDefaultEncoding();
		if (!EciEncode.isValidEncoding(enc))
			throw new UnsupportedEncodingException(
					"Unsupported encoding " + enc);

		theEncoding = enc;
		theParams.setEncoding(theEncoding);
		if (eciHandler != null) {
			// On first connect eciHandler is still null. The encoding is then only recorded here
			// and sent to the server later by init.
			if (onServer)
				setServerEncoding(theEncoding);
			eciHandler.setEncoding(theEncoding);
		}
		leave("setEncoding", "enc=" + theEncoding);
	}

	/**
	 * Returns the currently selected encoding for communication with the
	 * server.
	 * 
	 * @return the encoding used for this connection
	 * @see #setEncoding
	 */
	public String getEncoding() {
		// A connection without its own encoding follows the static default, including later
		// changes made through setDefaultEncoding.
		return theEncoding != null ? theEncoding : theDefaultEncoding;
	}

	/**
	 * Returns a message without replacing any %s.
	 * 
	 * @param sMessageName
	 *            The message number to get, e.g., ECI-100
	 * @return The message string
	 * @exception ConnectionException
	 *                Thrown if the connection is not up
	 */
	public String getMessage(String sMessageName) throws ConnectionException {
		// The single empty argument removes the first %s, if there is one.
		return getMessage(sMessageName, "");
	}

	/**
	 * A simple find and replace, replacing all %s in the messages with the
	 * arguments
	 * 
	 * @param sMessageName
	 *            The message number to get, e.g., ECI-100
	 * @param arg
	 *            The argument to insert into the message for each %s
	 * @return The message string
	 * @exception ConnectionException
	 *                Thrown if the connection is not up
	 * @see #getMessage(String)
	 */
	public String getMessage(String sMessageName, String arg)
			throws ConnectionException {
		return getMessage(sMessageName, new StringArray(arg));
	}

	/**
	 * A simple find and replace, replacing all %s in the messages with the sub
	 * list of arguments, in order.
	 * 
	 * @param sMessageName
	 *            The message number to get, e.g., ECI-100
	 * @param args
	 *            The arguments to insert into the message for each %s
	 * @return The message string
	 * @exception ConnectionException
	 *                Thrown if the connection is not up
	 * @see #getMessage(String)
	 */
	public String getMessage(String sMessageName, StringList args)
			throws ConnectionException {
		String sMsg = null;

		// Look it up
		synchronized (theMessages) {
			sMsg = theMessages.get(sMessageName);
		}
		// A miss is fetched from the server. A failed fetch caches the empty string, so it is not
		// retried until clearMessageCache.
		if (sMsg == null) {
			// Look at the server
			try {
				EciParBuffer oPar = new EciParBuffer();
				oPar.addNew("bat");
				oPar.addNew(sMessageName);
				oPar.addNew("");
				sMsg = call("eci_get_mes", new EciPar(oPar)).get(1);
			} catch (CallException e) {
				sMsg = "";
			}
			synchronized (theMessages) {
				theMessages.put(sMessageName, sMsg);
			}
		}

		// Replace args
		StringBuffer sb = new StringBuffer(200);
		StringIterator iter = args.stringIterator();
		int iPos = 0;
		// Each %s takes the next argument in order. Surplus arguments are ignored and surplus %s
		// stay in the text. Example: "%s not in %s" with ["a"] gives "a not in %s".
		while (iter.hasNext() && (-1 != (iPos = sMsg.indexOf("%s")))) {
			sb.append(sMsg.substring(0, iPos));
			sb.append(iter.nextString());
			sMsg = sMsg.substring(iPos + 2);
		}
		sb.append(sMsg);

		// Done
		sMsg = sb.toString();
		return sMsg;
	}

	/**
	 * Returns a message text for an error code, caching error messages locally.
	 * 
	 * @param iErr
	 *            An error code from ECI
	 * @return An error message or an empty string if there is none
	 */
	public String getMessage(int iErr) {
		return getMessage(getErrorMessageName(iErr));
	}

	/**
	 * Get the error message name for a given error number
	 */
	public static String getErrorMessageName(int errorNumber) {
		// generate the message name from the error number
		String number = null;
		// Pads to three digits: 7 gives "ECI-007", 42 gives "ECI-042", 1234 gives "ECI-1234".
		// Negative numbers are also padded, -5 gives "ECI-00-5".
		if (errorNumber < 10) {
			number = "00" + errorNumber;
		} else if (errorNumber < 100) {
			number = "0" + String.valueOf(errorNumber);
		} else {
			number = String.valueOf(errorNumber);
		}
		return "ECI-" + number;
	}

	/**
	 * Returns a message text for an error code
	 * 
	 * @param errCode
	 *            the error code
	 * @return the error message
	 */
	public EciPar getErrorMessage(String errCode) {
		EciParBuffer oPar = new EciParBuffer();
		oPar.addNew("bat");
		oPar.addNew("ECI-");
		oPar.addNew(errCode);
		return call("eci_get_mes", new EciPar(oPar));
	}

	/**
	 * Returns a message text for an error code
	 * 
	 * @param errCode
	 *            the numeric error code
	 * @return the error message
	 */
	public EciPar getErrorMessage(int errCode) {
		EciPar oRetPar = null;
		// Same padding as getErrorMessageName, but prefix and number go to the server as separate
		// parameters.
		if (errCode < 10) {
			oRetPar = getErrorMessage("00" + errCode);
		} else if (errCode < 100) {
			oRetPar = getErrorMessage("0" + errCode);
		} else {
			oRetPar = getErrorMessage("" + errCode);
		}
		return oRetPar;
	}

	/**
	 * Clears all cached messages, forcing them to be read from the server the
	 * next time they are accessed.
	 * 
	 * @see #getMessage
	 */
	public void clearMessageCache() {
		if (theMessages != null)
			theMessages.clear();
	}

	/**
	 * Clears all cached defaults, forcing them to be re-read
	 */
	public void clearDefaultsCache() {
		if (theDefaults != null) {
			theDefaults.clear();
		}
	}

	/**
	 * Returns a copy of the underlying connection parameters
	 * 
	 * @return The connection parameters
	 */
	public EciConParams getParams() {
		return (EciConParams) theParams.clone();
	}

	/**
	 * Returns the user name
	 */
	public String getUser() {
		return theUser;
	}

	/**
	 * Returns the user id
	 */
	public String getUserId() {
		return theUserId;
	}

	/**
	 * Returns the user's group
	 */
	public String getGroup() {
		return theGroup;
	}

	/**
	 * Returns the user's group id
	 */
	public String getGroupId() {
		return theGroupId;
	}

	/**
	 * Returns true if the current user is a manager
	 */
	public boolean isManagerUser() {
		return theManagerFlag;
	}

	/**
	 * Checks the connection, may throw an exception
	 */
	public void check() throws ConnectionException {
		enter("check", "");
		// Tests the connection - throw on problems
		try {
			// Any failure other than a ConnectionException, including a CallException, is reported
			// as a dead connection. The connection itself is not closed here.
			getUserInfo();
		} catch (ConnectionException ce) {
			throw ce;
		} catch (Exception e) {
			errMsg("Connection check failed: " + e + "\n");
			Trace.printStackTrace(this, e);
			throw new ConnectionException("Connection died", e);
		}
		leave("check", "");
	}

	/**
	 * Closes the connection, shutting down the server if and only if
	 * <code>getShutdownFlag()</code> returns true.
	 * 
	 * @exception ConnectionException
	 *                If something about the connection is amiss, e.g. the
	 *                server could not be shut down
	 */
	public void close() throws ConnectionException {
		close(false);
	}

	/**
	 * Returns the last window command sent on this connection.
	 */
	public int getLastWinCmd() {
		return theLastWinCmd;
	}

	/**
	 * Assigns a new cache to the connection
	 * 
	 * @param oCache
	 *            The new cache to use; the current cache is cleared if it is
	 *            different from the new one
	 */
	public void setCache(EciCache oCache) {
		// Replacing the cache clears the old one. Setting the same cache again keeps its contents,
		// and setCache(null) clears the current one.
		if (theCache != oCache && theCache != null)
			theCache.clear();
		theCache = oCache;
	}

	/** Returns the cache associated with this connection, might be null */
	public EciCache getCache() {
		return theCache;
	}

	/**
	 * Returns the name/address of the server for this connection
	 */
	public String getTag() {
		return theParams.getNode();
	}

	/**
	 * Returns the unique node/user used by this connection
	 */
	public String getUserTag() {
		return theParams.getNode() + "/" + theParams.getUser();
	}

	/**
	 * Sends a window command, changing the size and position of this user's
	 * windows.
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if the command is unknown
	 */
	public int winCmd(int iCmd) throws IllegalArgumentException {
		String sCommand = null;
		int iRc = 0;
		switch (iCmd) {
		case 0:
			sCommand = "POP";
			break;
		case 1:
			sCommand = "ICO";
			break;
		case 2:
			sCommand = "RST";
			break;
		case 3:
			sCommand = "MAX";
			break;
		case 4:
			sCommand = "MIN";
			break;
		case 5:
			sCommand = "LOW";
			break;
		default:
			throw new IllegalArgumentException("Unknown window command");
		}
		dbgMsg("Sending window command '" + sCommand + "'\n");
		iRc = eciHandler.eciWin(sCommand);

		// Recorded only after the handler call returned without throwing.
		theLastWinCmd = iCmd;
		return iRc;
	}

	/**
	 * Convenience function, identical to call(sFuncName, new EciPar())
	 * 
	 * @exception CallException
	 *                Thrown if the function could not be executed, check the
	 *                exception detail
	 * @exception InterruptedCallException
	 *                 Thrown if the call has been interrupted
	 * @exception ConnectionException
	 *                Thrown if the connection died because of some exception
	 * @see #call(String, EciPar)
	 */
	public EciPar call(String sFuncName) throws CallException,
			InterruptedCallException, ConnectionException {
		return call(sFuncName, new EciPar());
	}

	/**
	 * Convenience function, calls the function with the single argument sArg
	 * 
	 * @exception CallException
	 *                Thrown if the function could not be executed, check the
	 *                exception detail
	 * @exception InterruptedCallException
	 *                 Thrown if the call has been interrupted
	 * @exception ConnectionException
	 *                Thrown if the connection died because of some exception
	 * @see #call(String, EciPar)
	 */
	public EciPar call(String sFuncName, String sArg) throws CallException,
			InterruptedCallException, ConnectionException {
		EciParBuffer oInPar = new EciParBuffer();
		oInPar.add(sArg);
		oInPar.end();
		return call(sFuncName, new EciPar(oInPar));
	}

	/**
	 * Convenience function, identical to call(sFuncName, new
	 * EciPar(oInParBuffer))
	 * 
	 * @exception CallException
	 *                Thrown if the function could not be executed, check the
	 *                exception detail
	 * @exception InterruptedCallException
	 *                 Thrown if the call has been interrupted
	 * @exception ConnectionException
	 *                Thrown if the connection died because of some exception
	 * @see #call(String, EciPar)
	 */
	public EciPar call(String sFuncName, EciParBuffer oInParBuffer)
			throws CallException, InterruptedCallException,
			ConnectionException {
		return call(sFuncName, new EciPar(oInParBuffer));
	}

	/**
	 * Calls an ECI function on the server.
	 * 
	 * @param sFuncName
	 *            The ECI function, e.g., eci_get_wcd
	 * @param oInPar
	 *            The input parameter to pass to the ECI function
	 * @return The return value
	 * @exception CallException
	 *                Thrown if the function could not be executed, check the
	 *                exception detail
	 * @exception InterruptedCallException
	 *                 Thrown if the call was interrupted
	 * @exception ConnectionException
	 *                Thrown if the connection died because of some exception
	 * @see EciServerConListener
	 */
	public EciPar call(String sFuncName, EciPar oInPar) throws CallException,
			InterruptedCallException, ConnectionException {
		return callServer(sFuncName, oInPar);
	}

	/**
	 * Actually calls the server.
	 */
	synchronized protected EciPar callServer(String sFuncName, EciPar oInPar)
			throws CallException, InterruptedCallException, ConnectionException {
		if (isTraced()) {
			if (oInPar.getParNum() == 0)
				enter("call", sFuncName);
			else
				enter("call", sFuncName + "\n" + oInPar);
		} else
			infoMsg("Entering " + sFuncName);
		// From here every path ends in fireEndCall, either directly or through throwException.
		// That is what clears theInCallFlag again, even when the checks below reject the call.
		fireBeginCall(sFuncName, oInPar);

		String sRetFunc = null;
		EciPar oRet = null;
		EciPacket oRet2 = null;

		// Safety first
		checkCallThread(sFuncName);
		// A closed or never opened connection fails here. The close(true) inside throwException
		// then only traces, because theValidFlag is already false.
		if (!theValidFlag)
			throwException(sFuncName, new ConnectionException("Connection died"));
		if (oInPar == null)
			throwException(sFuncName, new CallException("Input parameter is null"));

		// Try the cache first
		boolean bCached = false;
		// A cache hit skips the server completely. The result is still checked for eci_error and
		// rewound below like a live reply.
		if (theCache != null) {
			oRet = theCache.get(sFuncName, oInPar);
			if (oRet != null) {
				sRetFunc = sFuncName;
				bCached = true;
			}
		}

		if (!bCached) {
			boolean bCall = false;
			boolean bReconnect = false;
			// The loop repeats only after a late reply was dropped or a reconnect succeeded. Every
			// other outcome returns or throws from inside the loop.
			do {
				try {
					oRet2 = eciHandler.call(sFuncName, oInPar);
					if (isDebugged())
						dbgMsg("Socket call returned with " + oRet2);
					sRetFunc = oRet2.getFunction();
					oRet = oRet2.getPar();

					// Did we timeout a previous call?
					if (bCall = (theInterruptedCalls > 0)) {
						// The server still owes replies for calls that timed out earlier, so this
						// reply belongs to one of them. It is dropped, the count goes down by one,
						// and the loop calls again until the reply for this request arrives.
						trcMsg("Ignoring result from interrupted call\n");
						theInterruptedCalls--;
					}
				} catch (InterruptedIOException ioe) {
					// A timed-out call leaves its reply pending on the link. The count lets later
					// calls recognise and skip those late replies.
					theInterruptedCalls++;
					trcMsg("Call interrupted, pending calls are now "
							+ theInterruptedCalls + "\n");
					Trace.printStackTrace(this, ioe);
					throwException(sFuncName, new InterruptedCallException(
							"Call timed out"));
				} catch (UTFDataFormatException fe) {
					warnMsg("Caught " + fe + " while waiting for answer\n");
					throwException(sFuncName, new ConnectionException(
							"Call failed", fe));
				} catch (UnsupportedEncodingException ue) {
					warnMsg("Caught " + ue + " while waiting for answer\n");
					throwException(sFuncName, new ConnectionException(
							"Call failed", ue));
				} catch (IOException oException) {
					// The socket died on us

					warnMsg("Caught " + oException + " while waiting for answer\n");
					Trace.printStackTrace(this, oException);
					// A reconnect is tried only once per failure. Inside close or an ongoing
					// reconnect, an IOException ends the call instead of recursing into reconnect.
					if (!isClosing() && !isReconnecting()) {
						// While this flag is set, fireBeginCall and fireEndCall skip listeners, so
						// calls made by reconnect() are not reported to them.
						theReconnectingFlag = true;
						bReconnect = true;
						bCall = reconnect(oException);
						if (bCall) {
							// Replies owed for calls on the old link will never arrive on the new
							// one, so the pending count starts again at zero.
							theInterruptedCalls = 0;
							fireReconnected();
						}
						theReconnectingFlag = false;
						bReconnect = false;
					} else
						bCall = false;

					// Reaching this means reconnect() returned false or was not attempted. The
					// ConnectionException path closes the connection.
					if (!bCall)
						throwException(sFuncName, new ConnectionException(
								"Call failed", oException));
				} catch (CallException e) {
					throwException(sFuncName, e);
				} catch (Exception e) {
					Trace.printStackTrace(this, e);
					throwException(sFuncName, new ConnectionException(
							"Call failed", e));
				}
			} while (bCall);

			if (bReconnect)
				theReconnectingFlag = false;
			// Only replies whose function matches the request are cached, so eci_error replies are
			// never stored.
			if (theCache != null && sRetFunc.equals(sFuncName))
				theCache.put(sFuncName, oInPar, oRet);
		}

		// Now look at the return values
		if (sRetFunc.equals("eci_error")) {
			// The first parameter is read only to place the read position. Reason and return code
			// are the parameters that follow it, read in sequence.
			oRet.get(1);
			String reason = oRet.get();
			String rc = oRet.get();
			String detail = reason;
			if (oRet.getParNum() >= 2) {
				String msg = oRet.get(2);
				if (msg != null && msg.length() > 0)
					detail = msg;
			}
			// Integer.parseInt runs while the exception is built, so this catch sees only a return
			// code that is not a number. That code is reported as Integer.MIN_VALUE.
			try {
				throwException(sFuncName,
						new CallException(reason, detail, Integer.parseInt(rc)));
			} catch (NumberFormatException e) {
				throwException(sFuncName, new CallException(reason, detail,
						Integer.MIN_VALUE));
			}
		}

		fireEndCall(sRetFunc, oRet);
		if (isTraced())
			leave("call to " + sFuncName, "with\n" + oRet);
		else
			infoMsg("Leaving call to " + sFuncName);
		// Rewinds to the first parameter so callers can read the result with get() in sequence, as
		// getDefault does.
		oRet.set(1);
		return oRet;
	}

	/**
	 * Executes an ECI function asynchronously using an internally allocated
	 * thread.
	 * 
	 * @param sFunc
	 *            The ECI function to execute
	 * @param oPar
	 *            The parameters to pass to the function
	 * @return An {@link EciCallableResult} result holder that gets automatically
	 *         set and notified
	 * @see #call(String,EciPar)
	 */
	public EciCallableResult execute(String sFunc, EciPar oPar) {
		return execute(sFunc, oPar, new ServerEciCallable());
	}

	/**
	 * Executes an ECI function asynchronously using an internally allocated
	 * thread.
	 * 
	 * @param sFunc
	 *            The ECI function to execute
	 * @param oPar
	 *            The parameters to pass to the function
	 * @param oCall
	 *            The real call to make, used for call forwarding
	 * @return An {@link EciCallableResult} result holder that gets automatically
	 *         set and notified, or null if the execution failed
	 * @see #call(String,EciPar)
	 */
	public EciCallableResult execute(String sFunc, EciPar oPar, EciCallable oCall) {
		final boolean bTrace = Trace.isTraced(this);
		if (bTrace)
			enter("execute", "function=" + sFunc + ", par=\n" + oPar);

		// Create the executor lazily
		if (theExecutor == null)
			theExecutor = new QueuedExecutor();
		// The result holder is filled in later by the executor thread. Callers must wait on it and
		// not read it at once.
		EciCallableResult oResult = new EciCallableResult();
		Runnable r = oResult.setter(oCall, this, sFunc, oPar);
		trcMsg("Executing " + r + "\n");
		try {
			theExecutor.execute(r);
		} catch (Throwable t) {
			errMsg("Caught " + t + " while executing " + r + "\n");
			Trace.printStackTrace(this, t);
			// A result of null means the call was never queued.
			oResult = null;
		}

		if (bTrace)
			leave("execute", "result=" + oResult);
		return oResult;
	}

	/**
	 * Adds a new connection listener.
	 * 
	 * @param el
	 *            An EciServerConListener to receive events
	 * @exception IllegalStateException
	 *                Thrown if the connection is not in a valid state for this
	 *                operation
	 * @see EciServerConListener
	 * @see #removeListener
	 */
	public void addListener(EciServerConListener el)
			throws IllegalArgumentException, IllegalStateException {
		// Fails after dispose(), which sets the listener vector to null.
		if (theListeners != null)
			theListeners.add(el);
		else
			throw new IllegalStateException("Connection invalid\n");
	}

	/**
	 * Removes an already registered connection listener.
	 * 
	 * @param el
	 *            An EciServerConListener already previously registered
	 * @see EciServerConListener
	 * @see #addListener
	 */
	public void removeListener(EciServerConListener el)
			throws IllegalArgumentException {
		if (theListeners != null)
			theListeners.remove(el);
	}

	/**
	 * Closes the connection and releases all resources held by the local/client
	 * machine.
	 */
	public void dispose() {
		try {
			// close(true) calls dispose() again while the closing flag is set, which lands in the
			// branch below and frees the caches and listeners.
			if (isConnected() && !isClosing())
				close(true);
			else {
				setCache(null);
				clearMessageCache();
				clearDefaultsCache();

				// Clear listener vector
				if (theListeners != null) {
					// After this, addListener throws IllegalStateException until init creates a
					// new listener vector.
					theListeners.clear();
					theListeners = null;
				}
			}
		} catch (ConnectionException ce) {
			trcMsg(ce.toString());
		}
	}

	/**
	 * Returns the thread bound to this connection. Only connections with a
	 * non thread-safe protocol handler are bound to a single thread.
	 * 
	 * @return The bound thread or null.
	 */
	public Thread getThread() {
		return ourThread;
	}

	/**
	 * Get the value of the passed default name as string.
	 * 
	 * @param sName
	 *            The default name to get
	 * @return The value of the default
	 * @exception CallException
	 *                Thrown if the default value could not be read
	 */
	public String getDefaultAsString(String sName, boolean bCache)
			throws CallException {
		return getDefault(sName, bCache).getValue();
	}
	
	/**
	 * Get the value of the passed default as string. If the value could not be
	 * read, the given value is returned.
	 * 
	 * @param name
	 *            The default name to get
	 * @return The value of the default, or the given value, if an error
	 *         occurs.
	 */
	public String getDefaultAsString(String name, String ret, boolean bCache) {
		String result = ret;
		try {
			result = getDefaultAsString(name, bCache);
		} catch (CallException e) {
			trcMsg("Default " + name + " not found, defaulting to '" + ret
					+ "'\n");
		}
		return result;
	}	

	/**
	 * Creates the map on first use. Every put into theDefaults happens after this has run, because
	 * those puts are guarded by the same bCache flag.
	 */
	private synchronized EciDefault getCachedDefault(String sName) {
		if (theDefaults == null)
			theDefaults = new HashMap<>();

		Object oRet = theDefaults.get(sName);
		// A failed read is cached as its exception and rethrown without asking the server again,
		// until clearDefaultsCache.
		if (oRet instanceof CallException) {
			CallException ce = (CallException) oRet;
			trcMsg("Could not read default " + sName + ": " + ce + "\n");
			throw ce;
		}

		return (EciDefault) oRet;
	}

	/**
	 * Get the value of the passed default as type sType (java.language type).
	 * The method currently supports types S (String), I (Integer) and F
	 * (Double). Every other type throws an IllegalArgumentException.
	 * 
	 * @param sName
	 *            The default name to get
	 * @param sType
	 *            The type to get the default for
	 * @return The value of the default as the requested type
	 * @exception CallException
	 *                Thrown if the default value could not be read
	 * @exception IllegalArgumentException
	 *                Thrown if the type is unknown
	 */
	public Object getDefault(String sName, String sType, boolean bCache)
			throws CallException, IllegalArgumentException {
		EciDefault oDefault = null;
		String sVal = null;

		// Lookup cache if possible
		if (bCache) {
			oDefault = getCachedDefault(sName);
		}

		// Read if necessary
		if (oDefault == null) {
			EciParBuffer oPar = new EciParBuffer();
			oPar.add(sName);
			oPar.addNew(sType);
			oPar.end();
			try {
				EciPar oRet = call("eci_rea_dfv", oPar);
				sVal = oRet.get(1);
				// Only the first character of sType is kept and used for conversion. An unknown
				// type still reaches the server before the IllegalArgumentException below.
				oDefault = new EciDefault(sName, sVal, sType.charAt(0));
				// Cache if necessary
				if (bCache)
					theDefaults.put(sName, oDefault);
			} catch (CallException ce) {
				trcMsg("Could not read default " + sName + "/" + sType + ": "
						+ ce + "\n");
				if (bCache)
					theDefaults.put(sName, ce);
				throw ce;
			}
		}
		sVal = oDefault.getValue();

		// Now convert depending on asked type
		Object oRetVal = null;
		try {
			switch (sType.charAt(0)) {
			case ('I'):
				oRetVal = Integer.valueOf(sVal);
				break;
			case ('F'):
				oRetVal = Double.valueOf(sVal);
				break;
			case ('S'):
				oRetVal = sVal;
				break;
			default:
				throw new IllegalArgumentException("Unknown default type "
						+ sType);
			}
		} catch (NumberFormatException nfe) {
			errMsg("Unable to parse default value " + sVal + " as type "
					+ sType + "\n");
			// A value that does not parse as the requested type gives null and is not thrown.
			oRetVal = null;
		}

		return oRetVal;
	}

	public void setDefault(EciDefault ecidefault) throws ConnectionException,
			CallException {

		enter("setDefault", "default=" + ecidefault.toString());
		try {
			EciParBuffer oPar = new EciParBuffer();
			oPar.addNew(ecidefault.getName());
			oPar.addNew(ecidefault.getType());
			oPar.addNew(ecidefault.getValue());
			call("eci_add_dfv", oPar);
		} catch (CallException ce) {
			errMsg("Could not add default " + ecidefault + ": " + ce);
			leave("setDefault", ce);
			throw ce;
		}
		leave("setDefault", "");

	}

	/**
	 * Get the value of the passed default as EciDefault object.
	 * 
	 * @param sName
	 *            The default name to get
	 * @return The value of the default as an EciDefault
	 * @exception ConnectionException
	 *                Thrown if the default value could not be read due to a
	 *                connection issue
	 * @exception CallException
	 *                Thrown if the default could not be read
	 */
	public EciDefault getDefault(String sName, boolean bCache)
			throws ConnectionException, CallException {
		EciDefault oDefault = null;
		String sVal = null;

		// Look at cache if possible
		if (bCache)
			oDefault = getCachedDefault(sName);

		// Read value from server
		if (oDefault == null) {
			EciParBuffer oPar = new EciParBuffer();
			oPar.add(sName);
			oPar.end();
			try {
				EciPar oRet = call("eci_get_dfv", oPar);
				sVal = oRet.get();
				String sType = oRet.get();
				// The server supplies the type here. Its first character is stored with the value.
				oDefault = new EciDefault(sName, sVal, sType.charAt(0));

				// Cache if necessary
				if (bCache)
					theDefaults.put(sName, oDefault);
			} catch (CallException ce) {
				trcMsg("Could not read default " + sName + ": " + ce);
				if (bCache)
					theDefaults.put(sName, ce);
				throw ce;
			}
		}

		return oDefault;
	}

	/**
	 * Returns the first entry of the given Agile language default.
	 * 
	 * @param defId
	 *            Agile default-variable name. e.g. <em>LANGUAGE_USERDATA</em>
	 * @return The short-cut or null.
	 */
	protected String getLanguageDefault(String defId) {
		String language = null;

		try {
			language = (String) getDefault(defId, "S", true);
			// Only the first comma-separated entry is used, trimmed: "DEU, ENG" gives "DEU". A
			// value without a comma is returned untrimmed.
			int idx = language.indexOf(',');
			if (idx != -1)
				language = language.substring(0, idx).trim();
		} catch (CallException e) {
			trcMsg("Language default " + defId + " not found\n");
		}
		return language;
	}

	/**
	 * Returns the first element of the default "LANGUAGE". If it is not set,
	 * the system language is returned.
	 * 
	 * @return The short-cut of the first element in "LANGUAGE" or the system
	 *         language. Returns null if neither of the defaults can be
	 *         resolved.
	 */
	public String getLanguage() {
		// Get LANGUAGE; fallback to system settings, if not available
		String sLanguage = getLanguageDefault("LANGUAGE");
		if (sLanguage == null)
			sLanguage = getSystemLanguage();
		return sLanguage;
	}

	/**
	 * Returns the first element of "LANGUAGE_USERDATA". If it is not set,
	 * {@link #getLanguage()} is returned.
	 * 
	 * @return the short-cut, or null if not available
	 */
	public String getUserLanguage() {
		// Get LANGUAGE_USERDATA; fallback on LANGUAGE
		String language = getLanguageDefault("LANGUAGE_USERDATA");
		if (language == null)
			language = getLanguage();
		return language;
	}

	/**
	 * Returns the system language setting.
	 * 
	 * @return The short-cut of the default "LANGUAGE_SYSTEM", or null if not
	 *         available.
	 */
	public String getSystemLanguage() {
		return getLanguageDefault("LANGUAGE_SYSTEM");
	}

	/**
	 * It returns the default language setting.
	 * 
	 * @return The short-cut of the default "LANGUAGE_DEFAULT", or null if not
	 *         available.
	 */
	public String getDefaultLanguage() {
		return getLanguageDefault("LANGUAGE_DEFAULT");
	}

	/**
	 * Get the user's dateformat setting
	 * 
	 * @return The Agile default DATEFORMAT_LNG for the user's language
	 */
	public String getDateFormat() {
		// Falls back from the user language to ENG, then to "D.M.Y H:M:S" if no DATEFORMAT default
		// is found.
		String sLng = getUserLanguage();
		if (sLng == null)
			sLng = "ENG";
		String format = getDateFormat(sLng);
		if (format == null)
			format = "D.M.Y H:M:S";
		return format;
	}

	/**
	 * It returns the value of the default 'DATEFORMAT_&lt;LNG&gt;'.
	 * 
	 * @param lng
	 *            The string version of any language, e.g. ENG, DEU, etc.
	 * 
	 * @return The dateformat pattern, or null if not found
	 */
	public String getDateFormat(String lng) {
		String result = null;
		String defaultName = "DATEFORMAT_" + lng;

		try {
			result = (String) getDefault(defaultName, "S", true);
		} catch (CallException e) {
			trcMsg("DateFormat default " + defaultName + " not found\n");
		}

		return result;
	}

	/**
	 * Returns <code>true</code> if the given language entry needs an
	 * encoding, <code>false</code> otherwise.
	 * 
	 * @param lngShortcut
	 *            One of ENG, DEU, ITA, JPN, etc. Must not be null.
	 * 
	 * @return Returns true if the language has an encoding.
	 * @throws IllegalArgumentException
	 *             If an unknown language string is passed.
	 */
	public boolean isEncodedLanguage(String lngShortcut)
	  throws IllegalArgumentException {
		return getLanguageEncoding(lngShortcut) != null;
	}
	  
    /**
     * It returns <code>null</code> if no special encoding for the given
     * language is needed, and the used encoding otherwise.
     * 
	 * @param lngShortcut
	 *            One of ENG, DEU, ITA, JPN, etc. Must not be null.
     * 
     * @return the encoding of the language, or null.
     * @throws IllegalArgumentException
     *             If an unknown language string is passed.
     */
    protected String getLanguageEncoding(String lngShortcut)
    	throws IllegalArgumentException {
    	DtvLanguageManager.LanguageDesc ld = getLanguageMan().getLanguageDesc(lngShortcut);
    	if (ld == null)
    		throw new IllegalArgumentException("Unknown language " + lngShortcut);
    	return ld.getEncoding() ;
    }
    
	/**
	 * Returns <code>true</code> if the given column(name) is encoded,
	 * <code>false</code> otherwise.
	 * 
	 * @return Returns true if the given field must be encoded.
	 */
	protected boolean isEncodedField(String fieldName) {
    	return getFieldEncoding(fieldName) != null; 
    }

	/**
     * It returns <code>null</code> if no special encoding is needed, and the
     * used encoding if the column must be considered as encoded.
     * 
     * @return the encoding of the field, or null.
     * @throws IllegalArgumentException
     *             If an unknown language string is passed.
	 */
    protected String getFieldEncoding(String fieldName)
    	throws IllegalArgumentException {

    	// Only a name with an underscore fourth from the end counts. "TEXT_DEU" gives "DEU", while
    	// "_DEU" is too short and gets no encoding. An unknown suffix throws
    	// IllegalArgumentException.
    	String enc = null;
    		
    	// The language shortcut is assumed to be the last three characters
    	// of the column name
    	if (fieldName.length() > 4 && fieldName.charAt(fieldName.length() - 4) == '_') {
   			enc = getLanguageEncoding(fieldName.substring(fieldName.length() - 3));
    	}
    	
    	return enc;
    }
    
	/**
	 * Decodes the given value for the multi-lingual column, if the given field
	 * is encoded. Only UTF-8 encoded fields are supported.
	 * 
	 * The value is decoded into the connection encoding
	 * (see {@link #getEncoding()}).
	 * 
	 * @param multiLanguageField
	 *            The multi-lingual field to check if encoding is required.
	 * @param fieldValue
	 *            The value of the encoded column.
	 * @return The decoded value.
	 */
	public String decodeValue(String multiLanguageField, String fieldValue) {
		String result = fieldValue;
		String lngEnc = getFieldEncoding(multiLanguageField);

		if (lngEnc != null) {
			// Fields without a language suffix pass through unchanged. Any encoding other than
			// UTF8 or UTF-8 throws UnsupportedOperationException.
			if (lngEnc.equals(LNG_ENC_UTF8) || lngEnc.equals(LNG_ENC_UTF_8))
				result = EciEncode.decodeUTF(fieldValue, getEncoding());
			else
				throw new UnsupportedOperationException(lngEnc + " not yet supported");
		}

		return result;
	}
	
	/**
	 * Decodes the given values for the multi-lingual columns.
	 * 
	 * @param names
	 *            The multi-lingual field names to check if encoding is
	 *            required.
	 * @param values
	 *            The value of the encoded column for the corresponding field
	 *            in names.
	 * @return Returns the decoded values.
	 * @see #decodeValue(String, String)
	 */	
	public final StringList decodeValues(String[] names, String[] values) {
		return decodeValues(new StringArray(names), new StringArray(values));
	}

	/**
	 * @see #decodeValues(String[], String[])
	 */
	public StringList decodeValues(StringList names, StringList values) {
		StringArray result = new StringArray(values.size());

		// Iterates over names, so values needs at least as many entries as names.
		for (int i = 0; i < names.size(); ++i) {
			result.add(decodeValue(names.getString(i), values.getString(i)));
		}

		return result;
	}
	
	/**
	 * Encodes the given value for the multi-lingual column, if the given field
	 * is encoded. Only UTF-8 encoded fields are supported.
	 * 
	 * The value is encoded from the connection encoding
	 * (see {@link #getEncoding()}).
	 * 
	 * @param multiLanguageField
	 *            The multi-lingual field to check if encoding is required.
	 * @param fieldValue
	 *            The value of the column.
	 * @return The encoded value.
	 */
    public String encodeValue(String multiLanguageField, String fieldValue) {
    	String result = fieldValue;
    	String lngEnc = getFieldEncoding(multiLanguageField);
    	
    	if (lngEnc != null) {
    		if (lngEnc.equals(LNG_ENC_UTF8) || lngEnc.equals(LNG_ENC_UTF_8)) {
				result = EciEncode.encodeUTF(fieldValue, getEncoding());
    		} else {
    			throw new UnsupportedOperationException(lngEnc + " not yet supported");
    		}
    	}
    	
    	return result;
	}

	/**
	 * Encodes the given values for the multi-lingual columns.
	 * 
	 * @param names
	 *            The multi-lingual field names to check if encoding is
	 *            required.
	 * @param values
	 *            The value of the column for the corresponding field
	 *            in names.
	 * @return Returns the encoded values.
	 * @see #encodeValue(String, String)
	 */
	public final StringList encodeValues(String[] names, String[] values) {
		return encodeValues(new StringArray(names), new StringArray(values));
	}

	/**
	 * @see #encodeValues(String[], String[])
	 */
	public StringList encodeValues(StringList names, StringList values) {
		StringArray result = new StringArray(values.size());

		for (int i = 0; i < names.size(); ++i) {
			result.add(encodeValue(names.getString(i), values.getString(i)));
		}

		return result;
	}
	
	/**
	 * It is the same as <code>getConfigParam(name, "")</code>.
	 * 
	 * @see #getConfigParam(String, String)
	 */
	public String getConfigParam(String name) throws ConnectionException {
		return getConfigParam(name, "");
	}
	
	/**
	 * Returns the config parameters of the EDB-CONFIG table for the given
	 * language.
	 *   
	 * @param name
	 *            Name of the config parameter
	 * @param language
	 *            One of ENG, DEU, JPN, etc. 
	 * 
	 * @return The value of the edb configuration parameter <em>name</em> for
	 *         the given language, null if not existent.
	 *         
	 * @throws ConnectionException
	 *             If something goes wrong.
	 */
	public String getConfigParam(String name, String language)
		throws ConnectionException {

		enter("getConfigParam", "name=" + name + ", lng=" + language);

		String result = null;

		// IDs and values are matched by position: EDB_ID takes the name and EDB_ID2 the language,
		// which is empty in the one-argument form.
		String[] names = new String[] {A_CFG_EDB_ID, A_CFG_EDB_ID2};
		String[] values = new String[] {name, language};

		String[] retNames = new String[] {A_CFG_EDB_VALUE};
		
        try {
			EciResultSet rs = readEntity(C_EDB_CONFIG, names, values, retNames);
			// Only the first matching row is used. A CallException yields null.
			if (rs.size() > 0)
				result = rs.getString(0, A_CFG_EDB_VALUE);
        } catch (CallException ce) {
			trcMsg("Unable to read config parameter: " + ce);
        }
        
        leave("getConfigParam", "value=" + result);
        
		return result;
	}	
	
	/**
	 * Convenience wrapper for <code>readEntityData(String,
	 * StringList, StringList, StringList)</code>.
	 * 
	 * @see EciServerConnection#readEntityData(String, StringList, StringList,
	 *      StringList)
	 */
	public final StringList readEntityData(String entityName, String[] names,
			String[] values, String[] returnNames) throws ConnectionException,
			CallException {
		return readEntityData(entityName, new StringArray(names),
				new StringArray(values), new StringArray(returnNames));
	}

	/**
	 * Reads the data of an entity by calling eci_rea_ent.
	 * 
	 * @see EciServerConnection#readEntityData(String, StringList, StringList,
	 *      StringList)
	 */
	public StringList readEntityData(String entityName, StringList names,
			StringList values, StringList returnNames)
			throws ConnectionException, CallException {

		boolean isTraced = isTraced();
		if (isTraced)
			enter("readEntityData", "names=" + names + ", values=" + values
					+ ", retNames=" + returnNames);

		StringList result = null;

		// The server reads these parameters by position, so their order must stay as it is.
		EciParBuffer par = new EciParBuffer();
		par.add(entityName);
		par.addNew("");
		par.addNew("off");
		par.addNew("list");
		par.addNew("bat");
		par.addNew(names);
		par.addNew(values);
		par.addNew(returnNames);

		EciPar retPar = call("eci_rea_ent", par);
		result = retPar.getList(1);

		if (isTraced)
			leave("readEntityData", "values=" + result);

		return result;
	}

	/**
	 * @see EciServerConnection#readEntity(String, StringList, StringList,
	 *      StringList)
	 */
	public final EciResultSet readEntity(String entityName, String[] names,
			String[] values, String[] returnNames)
			throws ConnectionException, CallException {
		return readEntity(entityName, new StringArray(names), new StringArray(
				values), new StringArray(returnNames));
	}

	/**
	 * Reads an entity by calling eci_mul_sel.
	 * 
	 * @see EciServerConnection#readEntity(String, StringList, StringList,
	 *      StringList)
	 */
	public EciResultSet readEntity(String entityName, StringList names,
			StringList values, StringList returnNames)
			throws ConnectionException, CallException {

		boolean isTraced = isTraced();
		if (isTraced)
			enter("readEntityData", "names=" + names + ", values=" + values
					+ ", retNames=" + returnNames);

		EciResultSet result = null;

		EciParBuffer par = new EciParBuffer();
		par.add(entityName);
		par.addNew("");
		par.addNew("");
		par.addNew("off");
		par.addNew("list");
		par.addNew("bat");
		par.addNew("on");
		par.addNew("off");
		par.addNew(names);
		par.addNew(values);
		par.addNew("");
		par.addNew("");
		par.addNew("off");
		par.addNew("off");
		par.addNew(returnNames);

		EciPar retPar = call("eci_mul_sel", par);
		// The value of parameter 1 and the offset 2 are handed to the result set together with the
		// return names.
		result = new EciResultSetImpl(retPar, returnNames, 2, retPar.getInt(1));

		if (isTraced)
			leave("readEntity", "result=" + result);
		return result;
	}

	/**
	 * Returns the host connected to this connection
	 */
	public String getRemoteHost() {
		return theParams.getNode();
	}

	/**
	 * Returns the connection-id of of this connection as per
	 * {@link EciConParams#getId()}
	 * 
	 * @see EciConParams
	 * @see EciConParams#getId
	 */
	public String getConnectionId() {
		return theParams.getId();
	}

	/**
	 * Returns true if the connection has not been closed for some reason by the
	 * client or the server.
	 */
	public boolean isConnected() {
		return theValidFlag;
	}

	/**
	 * Returns true if the connection is closing, for example at the beginning
	 * of the close operation
	 */
	public boolean isClosing() {
		return theClosingFlag;
	}

	/**
	 * Returns true if the connection is currently attempting to reconnect the
	 * connection to the server.
	 */
	public boolean isReconnecting() {
		return theReconnectingFlag;
	}

	/**
	 * The partner ID for this connection
	 * 
	 * @see EciConParams#getPartnerId()
	 * @see EciConParams
	 */
	public String getRemoteId() {
		return theParams.getPartnerId();
	}

	/**
	 * <b>Deprecated:</b><i>Simply returns true for compatibility</i>
	 */
	public boolean isAuthenticated() {
		return true;
	}

	/** Is a call currently being processed? */
	public boolean isInCall() {
		return theInCallFlag;
	}

	/**
	 * <b>Deprecated:</b><i>Does nothing for compatibility</i>
	 */
	public void setAuthenticated(boolean bAuthenticated) {
	}

	/** <b>Deprecated:</b><i>Return null for compatibility</i> */
	public Object getContext() {
		return null;
	}

	/**
	 * Returns whether the server shall be shut down on close; always false
	 * here.
	 */
	public boolean getShutdownFlag() {
		return false;
	}

	/**
	 * Returns the Id of this class used by the RCS system
	 * 
	 * @return The RCS Id
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	/**
	 * Returns the Id of this class used by the RCS system
	 * 
	 * @return The RCS Id
	 */
	public static String getClassRCSId() {
		return "$Id: EciCon.java,v 34.36 2007/10/02 09:43:27 devuser Exp $";
	}

	/******************************************************************************
	 * Private methods
	 ******************************************************************************/

	private void throwException(String sFuncName, CallException ce)
			throws CallException, InterruptedCallException {
		fireEndCall(sFuncName, ce);
		leave("call to " + sFuncName, ce);
		throw ce;
	}

	private void throwException(String sFuncName, ConnectionException ce)
			throws ConnectionException {
		fireEndCall(sFuncName, ce);
		try {
			close(true);
		} catch (Throwable t) {
			// Don't want two exceptions here
		}
		leave("call to " + sFuncName, ce);
		throw ce;
	}

	private void throwException(InterruptedCallException oException)
			throws ConnectionException {
		close(true);
		ConnectionException ce = new ConnectionException(
				oException.getMessage(), oException);
		leave(null, ce);
		throw ce;
	}

	/**
	 * Sets the timeouts in the connection parameters and initializes the
	 * connection with them.
	 * 
	 * @param oConParams
	 *            The connection parameters
	 * @param iConTimeout
	 *            The connection timeout in milliseconds
	 * @param iCallTimeout
	 *            The call timeout in milliseconds
	 * @see EciConParams#getConnTimeout
	 * @see EciConParams#getCallTimeout
	 */
	protected void init(EciConParams oConParams, int iConTimeout,
			int iCallTimeout) throws ConnectionException {
		// Adjust the timeouts for this call
		oConParams.setConnTimeout(iConTimeout);
		oConParams.setCallTimeout(iCallTimeout);
		init(oConParams);
	}

	/**
	 * Initializes at connection opening time
	 */
	protected void init(EciConParams oConParams) throws ConnectionException {
		enter(null, "Params[" + oConParams + "]");

		// Copy params
		theParams = (EciConParams) oConParams.clone();
		// theParams must be assigned first, because setEncoding inside initOptions writes into it.
		initOptions(oConParams);
		theTimeout = theParams.getConnTimeout();

		// Initstuff
		try {
			// Get the protocol handler
			eciHandler = EciProtocolHandlerFactory.getInstance()
					.createHandler(theParams);
			dbgMsg(eciHandler + "\n");
			// A handler that is not thread-safe binds the connection to the thread that opened it.
			// checkCallThread and checkCloseThread reject every other thread.
			if (eciHandler.isThreadSafe()) {
				// Allow anyone to call us
				ourThread = null;
			} else
				ourThread = Thread.currentThread();
			// Must be set before checkPassword, because callServer refuses any call while
			// theValidFlag is false.
			theValidFlag = true;
		} catch (ConnectionException ce) {
			leave(null, ce);
			throw ce;
		} catch (SecurityException se) {
			// A SecurityException while creating the handler is reported as a proxy failure.
			ConnectionException ce = new ConnectionException(
					"Proxy connection failed", se);
			leave(null, ce);
			throw ce;
		} catch (Exception e) {
			ConnectionException ce = new ConnectionException(
					"Connection failed", e);
			leave(null, ce);
			Trace.printStackTrace(this, e);
			throw ce;
		} catch (Throwable t) {
			// Errors and other non-Exception throwables carry only their message and the code
			// Integer.MIN_VALUE.
			ConnectionException ce = new ConnectionException(
					"Connection failed", t.getMessage(), Integer.MIN_VALUE);
			leave(null, ce);
			Trace.printStackTrace(this, t);
			throw ce;
		}

		// Authenticate and configure the connection
		checkPassword();
		// Sent after authentication. Any failure other than an interrupted call only falls back to
		// the encoding the server reports.
		setServerEncoding(getEncoding());
		// From here on, the call timeout applies to every call, and setTimeout passes it on to the
		// handler.
		setTimeout(oConParams.getCallTimeout());
		leave(null, "");
	}

	/**
	 * Initializes with an existing protocol handler
	 */
	protected void init(EciConParams oConParams, EciProtocolHandler cloneHandler) {
		enter("init", "params[" + oConParams + "], handler=" + cloneHandler);

		// Copy params
		theParams = (EciConParams) oConParams.clone();
		// Transmit options, like encoding, timeout, ...
		initOptions(oConParams);
		// The given handler is used as it is. No password check or server encoding call is made,
		// and ourThread stays unchanged.
		eciHandler = cloneHandler;
		theValidFlag = true;

		leave("init", "");
	}	

	/**
	 * Transmits the options set in the {@link EciConParams} to this
	 * instance.
	 *
	 * @param conParams	connection params.
	 */
	protected void initOptions (EciConParams conParams) {
		
		try {
			// On an unsupported encoding the error is only logged, and the previous or default
			// encoding stays in effect.
			setEncoding(conParams.getEncoding());
		} catch (UnsupportedEncodingException e) {
			errMsg(e + "\n");
		}

		// EDB-234 and EDB-235 servers get the password unencoded
		if (ServerVersionEnum.EDB234.equals(conParams.getServerVersionEnum())
				|| ServerVersionEnum.EDB235.equals(conParams.getServerVersionEnum())) {
			// Only ever set to false, so once an instance has seen an EDB-234 or EDB-235 server,
			// it sends user and password unencoded.
			theEncodePasswordFlag = false;
		}
		
		// Create listener vector
		if (theListeners == null)
			theListeners = new Vector<EciServerConListener>();

		// Set timeout
		setTimeout(conParams.getCallTimeout());		
	}
	
	/**
	 * Sends the credentials and reads the user info. A rejected password closes the connection and
	 * becomes a ConnectionException carrying the server details.
	 */
	protected void checkPassword() throws ConnectionException {
		String sUser = theParams.getUser();
		String sPwd = theParams.getPwd();
		try {
			// Check the password
			if (sUser != null) {
				EciParBuffer oPar = new EciParBuffer();

				// User and password are base64-encoded with the charset chosen by server version.
				// A null password is sent as the empty string.
				if (theEncodePasswordFlag) {
					String pwdEnc = getPasswordEncoding();
					try {
						oPar.add(EciEncode.eci_uuencode(sUser, pwdEnc, "begin-base64"));
						// EDB password
						oPar.end();
						oPar.add(EciEncode.eci_uuencode((sPwd == null ? "" : sPwd), pwdEnc, "begin-base64"));
						// Encoding name
						if (isServerVersion(ServerVersionEnum.PLM604)) {
							// Servers at PLM604 or later, or of unknown version, also expect the
							// name of the charset used.
							oPar.addNew(pwdEnc);
						}
					} catch (UnsupportedEncodingException e) {
						errMsg("Unknown encoding " + pwdEnc);
					}
				} else {
					// Unencoded user
					oPar.add(sUser);
					// EDB password
					oPar.addNew((sPwd == null ? "" : sPwd));
				}
				// Mark the end of parameters
				oPar.end();
				call("eci_chk_pwd", oPar);
			}

			// Get user info
			try {
				// Failing to read the user info is not fatal and leaves the user fields as they
				// were. An interrupted read closes the connection.
				getUserInfo();
			} catch (InterruptedCallException ice) {
				throwException(ice);
			} catch (CallException e) {
				trcMsg("Could not read user information: " + e);
				Trace.printStackTrace(this, e);
			}

		} catch (CallException e) {
			// Closes before throwing, so a failed login never leaves a connection that looks
			// valid.
			close(true);
			ConnectionException ce = new ConnectionException(e.getDetails(), e);
			leave(null, ce);
			throw ce;
		}
	}
	
	/**
	 * An UNKNOWN server version counts as new enough for every feature. Otherwise versions compare
	 * by their integer order.
	 */
	public boolean isServerVersion(ServerVersionEnum version) {
		ServerVersionEnum srvVersion = theParams.getServerVersionEnum();
		// Just say yes when the version is unknown
		return (srvVersion == ServerVersionEnum.UNKNOWN)
				|| (version.getInt() <= srvVersion.getInt());
	}

	/**
	 * Servers below PLM604 get windows-1252, all others UTF-8, including servers of unknown
	 * version.
	 */
	protected String getPasswordEncoding() {
		
		String pwdEnc = PASSWORD_ENCODING_OLD;
		if (isServerVersion(ServerVersionEnum.PLM604)) {
			pwdEnc = PASSWORD_ENCODING;
		}
		return pwdEnc;
	}

	/**
	 * Tells the server which encoding the client uses. If the server refuses, the client adopts
	 * the server's encoding instead.
	 */
	protected void setServerEncoding(String enc) throws ConnectionException  {

		// "Default" is matched without case, just as in setDefaultEncoding.
		if (enc.equalsIgnoreCase(DEFAULT_ENCODING))
			enc = System.getProperty(PROP_DEFAULT_FILEENCODING);
		
		try{
			EciParBuffer oPar = new EciParBuffer();
			oPar.add(enc);
			// The second parameter says the encoding name follows Java naming.
			oPar.add(ENCODING_STDNAME_JAVA);			
			call("eci_set_enc", oPar);
		} catch (InterruptedCallException ice) {
			throwException(ice);
		} catch (CallException ce) {
			String err = null;
			switch(ce.getRC()) {
			// Return code 100 means the server lacks eci_set_enc. The local encoding is kept
			// without a fallback.
			case 100:
				// function eci_set_enc not supported ... happily assume a valid encoding
				warnMsg("Unable to set server encoding, function eci_set_enc not supported");
				return;
			case 200:
				err = "Encoding '" + enc + "' not supported by the server";
				// handle below
				break;
			}
			if (err == null)
				err = "Could not set server side encoding to '" + enc + "'";
			warnMsg(err);
			
			// Fall back to the encoding used by the server
			try {
				enc = getServerEncoding();
				// onServer is false here, because notifying the server would lead straight back
				// into this method.
				setEncoding(enc, false);
			} catch (InterruptedCallException ice) {
				throwException(ice);
			} catch (CallException ce2) {
				warnMsg("Could not get encoding from server: " + ce2);
			} catch (java.io.UnsupportedEncodingException uee) {
				warnMsg("Server encoding " + enc + " not supported");
			}
		}
	}

	/**
	 * One returned parameter is taken as the encoding name. Otherwise the entry whose type is
	 * "Java" is searched for. Throws CallException if there is none.
	 */
	protected String getServerEncoding() throws CallException {
		String result = null;
		EciPar oRet = call("eci_get_enc");
		if (oRet.getParNum() == 1) {
			result = oRet.get();
		} else {
			// Search for the entry whose standard name is Java
			for (int i = 1; result == null && i < oRet.getParNum(); ++i) {
				// Entries are checked from parameter 1 onward, each read with the parameter after
				// it as its type.
				String tmp = oRet.get(i);
				String type = oRet.get();
				if (ENCODING_STDNAME_JAVA.equalsIgnoreCase(type))
					result = tmp;
			}
		}
		
		// Does it exist?
		if (result == null)
			throw new CallException("Server did not return " + ENCODING_STDNAME_JAVA
					+ " encoding name");
		
		return result;
	}
	
	/**
	 * Runs at most once per connection. Any failure, including an empty reply, falls back to '?'
	 * and '%' and is not retried.
	 */
	protected synchronized void getWildcards() {
		if (haveWildcards)
			return;
		try {
			EciPar oRet = call("eci_get_wcd");
			singleWildcard = oRet.get(1).charAt(0);
			multiWildcard = oRet.get(2).charAt(0);
		} catch (Throwable t) {
			warnMsg("Unable to get wildcard characters: " + t + "\n");
			Trace.printStackTrace(this, t);
			singleWildcard = '?';
			multiWildcard = '%';
		}
		// Also set after a failure, so the defaults are kept instead of asking the server on every
		// access.
		haveWildcards = true;
		trcMsg("Query wildcards are '" + singleWildcard + "' and '"
				+ multiWildcard + "'\n");
	}

	/**
	 * Returns the wildcard character used to signify a single character on this
	 * connection, this is ECI-dependant. Will return '?' as default value.
	 */
	public char getSingleWildcard() {
		if (!haveWildcards)
			getWildcards();
		return singleWildcard;
	}

	/**
	 * Returns the wildcard character used to signify multiple characters on
	 * this connection, this is ECI-dependant. Will return '%' as default value.
	 */
	public char getMultiWildcard() {
		if (!haveWildcards)
			getWildcards();
		return multiWildcard;
	}

	/**
	 * Returns the connection parameters used to connect this connection via a
	 * physical handler. May return null.
	 * 
	 * @return The protocol parameters
	 * @see IpcConParams
	 * @see EciProtocolHandler#getProtocolParameters()
	 */
	public IpcConParams getHandlerProtocolParameters() {
		return eciHandler.getProtocolParameters();
	}

	/**
	 * Tries to set a new password. 
	 *
	 * @param  current The old password.
	 * @param  newPwd The new password.
	 * @throws CallException If the call didn't succeed
	 */
	public final void setPassword(String current, String newPwd)
			throws CallException {
		enter("setPassword", "");

		try {
			String user = theParams.getUser();
			String pwdEnc = getPasswordEncoding();
			EciParBuffer par = new EciParBuffer();

			// User, old and new password are encoded the same way
			par.add(EciEncode.eci_uuencode(user, pwdEnc, "begin-base64"));
			par.addNew(EciEncode.eci_uuencode(current, pwdEnc, "begin-base64"));
			par.addNew(EciEncode.eci_uuencode(newPwd, pwdEnc, "begin-base64"));

			if (isServerVersion(ServerVersionEnum.PLM604))
				par.addNew(pwdEnc);
			
			par.end();

			call("eci_set_pwd", par);
			trcMsg("Password updated\n");
			// Updated only after the server accepted the change, so later clones and adoptAuth use
			// the new password.
			theParams.thePwd = newPwd;
		} catch (UnsupportedEncodingException e) {
			// An encoding failure only logs. The call is not made, and the stored password stays
			// unchanged.
			errMsg("Could not encode password: " + e + "\n");
		}
		
		leave("setPassword", "");
	}

	/**
	 * Uses the password of the given connection.
	 * 
	 * @param con EciConnection
	 * @throws CallException if the other connection has a different user
	 */
	final void adoptAuth(EciConnection con) throws CallException {
		enter("adoptAuth", "otherCon=" + con);
		// Does nothing for the same instance or when either side is closed.
		if (this != con && isConnected() && con.isConnected()) {
			EciConParams p = con.getParams();
			
			// User can not be changed.
			if (!theParams.theUser.equals(p.theUser))
				throw new CallException("Wrong user");
			// Only the password is taken over, and only when the user names are equal.
			theParams.thePwd = p.thePwd;
		}
		leave("adoptAuth", "");
	}


	/**
	 * Gets the users's current settings from the Agile server. The
	 * information is taken from the call eci_rea_edb_usr and placed in the
	 * theXXX members.
	 */
	public  void getUserInfo() throws CallException {
		EciPar oPar = call("eci_rea_edb_usr");
		// Get data
		theUser = oPar.get(1);
		theGroup = oPar.get(2);
		theUserId = oPar.get(3);
		theGroupId = oPar.get(4);
		// The manager flag is read only when a fifth parameter is present, and only an exact "y"
		// sets it.
		if (oPar.getParNum() > 4)
			theManagerFlag = "y".equals(oPar.get(5));

		trcMsg("Connected as " + theUser + "/" + theGroup + " (" + theUserId
				+ "/" + theGroupId + ")\n");
	}

	/**
	 * Common close connection
	 * 
	 * @param bFinal
	 *            if true, we shall nevertheless try to close the connection
	 */
	protected void close(boolean bFinal) throws ConnectionException {
		enter("close", bFinal ? "final" : "");
		// Check connection state
		if (!theValidFlag)
			trcMsg("Not connected\n");
		else if (isClosing())
			trcMsg("Connection is already closing\n");
		else {
			try {
				// The flag stays set until the finally block. While it is set, dispose() below
				// takes its cleanup branch instead of calling close again, and a failing call
				// inside close does not start a reconnect.
				theClosingFlag = true;
				// Safety first (will throw for incorrect thread)
				checkCloseThread();

				// Try nice version first
				if (!bFinal)
					fireClosing();

				// Shutdown the server
				if (!shutdownServer() && !bFinal) {
					// Only a non-final close is aborted when the server will not shut down. The
					// connection then stays valid and can be closed again.
					throw new ConnectionException("Unable to shutdown server");
				}
				// A final close reaches this point whatever shutdownServer returned, and it never
				// asks listeners through fireClosing.
				fireClosed();

				// Now close our side
				synchronized (this) {
					// This block holds the same monitor as callServer, so the handler is not
					// closed while a synchronous call is still running on another thread.
					try {
						eciHandler.close();
					} catch (IOException e) {
						// Probably already closed
						trcMsg("Caught " + e + " while closing socket\n");
					}

					// Close and shutdown queue executor
					if (theExecutor != null) {
						// Interrupting the executor thread stops its queued work. The next
						// execute() creates a fresh executor.
						Thread t = theExecutor.getThread();
						if (t != null)
							t.interrupt();
						theExecutor = null;
					}

					// Dispose
					dispose();
					// Cleared only after dispose(), because dispose() checks isConnected() and the
					// closing flag to choose its branch.
					theValidFlag = false;
				}
			} finally {
				// Reset even when the thread check, a listener veto or the shutdown check throws,
				// so a later close can run.
				theClosingFlag = false;
			}
		}
		leave("close", "");
	}

	/**
	 * Try to shutdown the server if getShutdownFlag() returns true.
	 * 
	 * @return true if the server has been shutdown, false if not
	 */
	protected boolean shutdownServer() {
		// getShutdownFlag() is false in this class, so unless a subclass overrides it, this
		// returns true without contacting the server.
		boolean bIsDown = true;

		enter("shutdownServer", "");
		if (!theValidFlag)
			trcMsg("Not connected\n");
		else if (!getShutdownFlag())
			trcMsg("Shutdown flag not set\n");
		else {
			try {
				try {
					trcMsg("Trying to shutdown the server\n");
					EciPar oRet = callServer("eci_shutdown",
							new EciPar());
					int iRc = oRet.getInt(1);
					trcMsg("eci_shutdown returned " + iRc + "\n");
					// Only a return code of 0 counts as shut down.
					bIsDown = iRc == 0;
				} catch (CallException eShutdown) {
					trcMsg("Server does not support eci_shutdown, trying eci_stp_edb instead\n");
					// The fallback stop command counts as success if it returns without throwing.
					callServer("eci_stp_edb", new EciPar());
				}
			} catch (ConnectionException ce) {
				// The failing call has already closed the connection, and with the closing flag
				// set that close only traced. The server is therefore treated as down.
				trcMsg("Server is already down: " + ce.getMessage() + "\n");
			} catch (Throwable oException) {
				errMsg("Unable to shutdown the server: " + oException + "\n");
				Trace.printStackTrace(this, oException);
			}
		}

		leave("shutdownServer", "isDown=" + bIsDown);
		return bIsDown;
	}

	/*****************************************************************************
	 * Reconnect logic
	 ****************************************************************************/

	/**
	 * Override to implement reconnect logic, should not be called from outside
	 * EciCon unless you know what you are doing.
	 * 
	 * @param oException
	 *            The exception caught while talking to the server
	 * @return true if reconnected (the call will be repeated), false otherwise
	 * @see EciServerConnection#isReconnecting
	 */
	protected boolean reconnect(IOException oException) {
		// Just don't
		return false;
	}

	/**
	 * Disables the given connection and returns the socket of the underlying
	 * TCP/IP handler.
	 * 
	 * @exception IllegalStateException
	 *                Thrown if not connected or no socket is available
	 * @see #enable
	 */
	synchronized protected Socket disable() throws IllegalStateException {
		if (!isConnected())
			throw new IllegalStateException("Not connected");
		// Only TCP/IP handlers can hand over their socket. They are cast to IpcClient.
		if (eciHandler.getConnType() != ConTypeEnum.TCPIP)
			throw new IllegalStateException(
					"Unable to hand over, no socket available");

		return ((IpcClient) eciHandler).disable();
	}

	/**
	 * Enables this connection with the given socket.
	 * 
	 * @param oSocket
	 *            The socket to enable this connection with
	 * @exception IllegalStateException
	 *                If not connected or no socket is available
	 * @see #disable
	 */
	synchronized protected void enable(Socket oSocket)
			throws IllegalArgumentException, IllegalStateException {
		if (!isConnected())
			throw new IllegalStateException("Not connected");
		if (eciHandler.getConnType() != ConTypeEnum.TCPIP)
			throw new IllegalStateException(
					"Unable to hand over, no socket available");

		((IpcClient) eciHandler).enable(oSocket);
	}

	/**
	 * Returns a copy of the listener Vector, so that listeners may be added
	 * or removed while the copy is iterated.
	 * 
	 * @return the new instance of the listener Vector
	 * @see java.util.Vector#clone() 
	 */
	@SuppressWarnings({ "unchecked" })
	private Vector<EciServerConListener> cloneListeners () {
		// Listeners may add or remove listeners while being notified, so each dispatch iterates
		// over a copy.
		return (Vector<EciServerConListener>) theListeners.clone();
	}
	
	/**
	 * Call all listeners for a call
	 */
	private void fireBeginCall(String sFuncName, EciPar oInPar) {
		// Say that we're in a call
		theInCallFlag = true;

		// theInCallFlag is set even when no listener is registered or a reconnect is running.
		if (theListeners == null || isReconnecting())
			return;

		Vector<EciServerConListener> lstn = cloneListeners();
		for (EciServerConListener el : lstn) {
			try {
				el.beginCall(this, sFuncName, oInPar);
			} catch (Throwable t) {
				errMsg("fireBeginCall caught " + t + "\n");
				Trace.printStackTrace(this, t);
			}
		}
	}

	/**
	 * Call all listeners for a return call
	 */
	private void fireEndCall(String sReturnCode, EciPar oRetPar) {
		if (theListeners != null && !isReconnecting()) {
			Vector<EciServerConListener> lstn = cloneListeners();
			for (EciServerConListener el : lstn) {
				try {
					el.endCall(this, sReturnCode, oRetPar);
				} catch (Throwable t) {
					errMsg("fireEndCall caught " + t + "\n");
					Trace.printStackTrace(this, t);
				}
			}
		}

		// The call is over
		theInCallFlag = false;
	}

	/**
	 * Call all listeners to notify them of an exception return
	 */
	private void fireEndCall(String function, Exception exception) {
		if (theListeners != null && !isReconnecting()) {
			Vector<EciServerConListener> lstn = cloneListeners();
			for (EciServerConListener el : lstn) {
				try {
					el.endCall(this, function, exception);
				} catch (Throwable t) {
					errMsg("fireEndCall caught " + t + "\n");
					Trace.printStackTrace(this, t);
				}
			}
		}

		// The call is over
		theInCallFlag = false;
	}

	/**
	 * Call all listeners that we are closing
	 */
	private void fireClosing() throws ConnectionException {
		if (theListeners == null)
			return;

		Vector<EciServerConListener> lstn = cloneListeners();
		for (EciServerConListener el : lstn) {
			try {
				el.closing(this);
			} catch (com.jalvono.eci.ConnectionException ce) {
				// A ConnectionException from a listener vetoes a non-final close. Any other
				// throwable is only logged.
				throw ce;
			} catch (Throwable t) {
				errMsg("fireClosing caught " + t + "\n");
				Trace.printStackTrace(this, t);
			}
		}
	}

	/**
	 * Call all listeners that we are closed
	 */
	private void fireClosed() {
		if (theListeners == null)
			return;

		Vector<EciServerConListener> lstn = cloneListeners();
		for (EciServerConListener el : lstn) {
			try {
				el.closed(this);
			} catch (Throwable t) {
				errMsg("fireClosed caught " + t + "\n");
				Trace.printStackTrace(this, t);
			}
		}
	}

	/**
	 * Call all listeners to notify them of a successful reconnection
	 */
	private void fireReconnected() throws ConnectionException {
		if (theListeners == null)
			return;

		Vector<EciServerConListener> lstn = cloneListeners();
		for (EciServerConListener el : lstn) {
			try {
				el.reconnected(this);
			} catch (Throwable t) {
				errMsg("fireReconnected caught " + t + "\n");
				Trace.printStackTrace(this, t);
			}
		}
	}

	/**
	 * Call all listeners to notify them a connection has been created as a
	 * clone of the listed one
	 */
	protected void fireCloned(EciServerConnection src) {
		// The source must be an EciCon, or the cast throws ClassCastException. Only the source's
		// listeners are notified, not this connection's.
		Vector<EciServerConListener> vSrcs = ((EciCon) src).theListeners;
		if (vSrcs == null)
			return;

		Vector<EciServerConListener> vLstn = ((EciCon) src).cloneListeners();
		for (EciServerConListener el : vLstn) {
			try {
				el.cloned(src, this);
			} catch (Throwable t) {
				errMsg("fireCloned caught " + t + "\n");
				Trace.printStackTrace(this, t);
			}
		}
	}

	/**
	 * Throw if we're not on the right thread
	 */
	private void checkCallThread(String sFuncName) throws CallException {
		// ourThread is the thread that ran init. With a handler that is not thread-safe, calls
		// from any other thread, including the executor thread used by execute(), fail here.
		if (!eciHandler.isThreadSafe() && ourThread != Thread.currentThread()) {
			CallException oException = new CallException("Illegal thread");
			throwException(sFuncName, oException);
		}
	}

	/**
	 * Throw if we're not on the right thread
	 */
	private void checkCloseThread() throws ConnectionException {
		if (!eciHandler.isThreadSafe() && ourThread != Thread.currentThread()) {
			ConnectionException ce = new ConnectionException("Illegal thread");
			leave("close", ce);
			throw ce;
		}
	}

	/**
	 * Returns the language manager of this connection, creating and
	 * initializing it on first use.
	 */
	public synchronized DtvLanguageManager getLanguageMan() {
		// Created and initialized on first use, under this connection's monitor.
		if (theLanguageMan == null) {
			theLanguageMan = new DtvLanguageManager((EciConnection) this);
			theLanguageMan.init();
		}
		return theLanguageMan;
	}

	/** The time out in milliseconds, default is 60000 */
	private int theTimeout = 60000;

	/** Number of interrupted calls pending */
	private int theInterruptedCalls = 0;

	/** Bound protocol handler */
	private EciProtocolHandler eciHandler = null;

	/** The listeners of this connection */
	private Vector<EciServerConListener> theListeners = null;

	/** The thread from which this connection is being used */
	private Thread ourThread = null;

	/** External state information (window cmd to use) */
	private int theLastWinCmd = 0;

	/** Are we still ok? */
	private boolean theValidFlag = false;

	/** Are we closing? */
	private boolean theClosingFlag = false;

	/** Are we reconnecting? */
	private boolean theReconnectingFlag = false;

	/** The default encoding */
	private static String theDefaultEncoding = getDefaultSystemEncoding();
	
	/** The encoding for this connection */
	private String theEncoding;

	/** The read only cache which we use to speed up replies */
	private EciCache theCache = null;

	/** Are we in a call? */
	private boolean theInCallFlag = false;

	/** Local message cache for this connection */
	private HashMap<String, String> theMessages = new HashMap<>(MESSAGE_MAPSIZE);

	/** Local default cache for this connection */
	private HashMap<String, Object> theDefaults;

	/** User session data as read by getUserInfo() */
	private String theUser;
	private String theGroup;
	private String theUserId;
	private String theGroupId;
	private boolean theManagerFlag = false;

	/** Executor for asynchronous calls */
	private QueuedExecutor theExecutor;
	
	/** The connection parameters (cached) */
	private EciConParams theParams;

	/**
	 * True as long as an encoding of the user and password is required.
	 * For EDB-234 and EDB-235 it is set to false.
	 */
	private boolean theEncodePasswordFlag = true;

	/* Query wildcards */
	private char singleWildcard = '?';
	private char multiWildcard = '%';
	private boolean haveWildcards = false;
	private DtvLanguageManager theLanguageMan;
	
	/** Name of the edb-config table. */
	private static final String C_EDB_CONFIG       = "EDB-CONFIG";
	private static final String A_CFG_EDB_ID = "T_CFG_DAT.EDB_ID";
	private static final String A_CFG_EDB_ID2 = "T_CFG_DAT.EDB_ID2";	
	private static final String A_CFG_EDB_VALUE      = "T_CFG_DAT.EDB_VALUE";
	/** Name of the UTF-8 language encoding. */
	private static final String LNG_ENC_UTF_8 = "UTF-8";
	/** Name of the UTF8 language encoding. */
	private static final String LNG_ENC_UTF8 = "UTF8";
	/** Name of the "file.encoding" system property. */
	private static final String PROP_DEFAULT_FILEENCODING = "file.encoding";
	/** Encoding name standing for the system default encoding */
	private static final String DEFAULT_ENCODING = "Default";
	/** The encoding name as used on the java client-side */
	private static final String ENCODING_STDNAME_JAVA = "Java";

	/** The password encoding to use for servers older than PLM604. */
	private static final String PASSWORD_ENCODING_OLD = "windows-1252";
	/** The password encoding to use. */
	private static final String PASSWORD_ENCODING = "UTF-8";
	
	/** The size of the message hashmap. */
	private static final int MESSAGE_MAPSIZE = 101;

	protected void fatalMsg(String sMessage) {
		Trace.fatalMsg(this, sMessage);
	}

	protected void errMsg(String sMessage) {
		Trace.errMsg(this, sMessage);
	}

	protected void warnMsg(String sMessage) {
		Trace.warnMsg(this, sMessage);
	}

	protected void infoMsg(String sMessage) {
		Trace.infoMsg(this, sMessage);
	}

	protected void trcMsg(String sMessage) {
		Trace.trcMsg(this, sMessage);
	}

	protected void dbgMsg(String sMessage) {
		Trace.dbgMsg(this, sMessage);
	}

	protected void enter(String sMethod, String sMessage) {
		Trace.enter(this, sMethod, sMessage);
	}

	protected void leave(String sMethod, String sMessage) {
		Trace.leave(this, sMethod, sMessage);
	}

	protected void leave(String sMethod, Exception e) {
		Trace.leave(this, sMethod, e);
	}

	protected boolean isTraced() {
		return Trace.isTraced(this);
	}

	protected boolean isDebugged() {
		return Trace.isDebugged(this);
	}

	/**
	 * The underlying protocol handler.
	 *
	 * @return the handler
	 */
	protected EciProtocolHandler getProtocolHandler() {
		return eciHandler;
	}

	/**
	 * A simple class to perform call forwarding
	 */
	public static class ServerEciCallable extends AbstractEciCallable {
		/**
		 * Implement abstract callEci, calls the associated server
		 */
		public EciPar callEci(EciServerConnection con, String sCall, EciPar oPar)
				throws CallException {
			return con.call(sCall, oPar);
		}

		/**
		 * Returns "ServerEciCallable"
		 */
		public String getName() {
			return "ServerEciCallable";
		}
	}
}
