package com.jalvono.eci.daemon;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConTypeEnum;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciCon;
import com.jalvono.eci.EciConParams;
import com.jalvono.eci.EciPar;
import com.jalvono.share.io.ProcessListener;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.UUID;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * One PLM server process that the daemon started for its clients.
 * <p>
 * {@link #init()} picks a free port of the daemon's <code>PortRange</code>,
 * starts the server with <code>StartCmd</code> (or <code>AccountStartCmd</code>
 * for requests with an account) and the port as its last argument, and waits
 * until the server accepts a connection with the client's user and password.
 * The server properties are handed to the process as environment variables
 * (<code>EDB_ENV</code>, <code>USERNAME</code>, <code>PASSWORD</code>, ...).
 * The daemon keeps that connection to ask the server how many other
 * connections it has (<code>eci_cnt_con</code>) and to shut it down.
 */
public class AxalantServer implements ProcessListener {

	private EciDaemon theDaemon;
	private ServerTypeEnum theServerType;
	private ServerProperties theProps;
	private String theSessionId;
	private volatile ServerStateEnum theState = ServerStateEnum.BEGIN;
	private int thePortNo;
	private Process theProcess;
	private volatile int theExitValue = -1;
	private EciCon theConn;
	private int theAssignNo;
	private int theLastNumberOfConn;
	private long theTimeWithoutConn = -1;

	/**
	 * Creates the server and puts it into the daemon's server table under a
	 * new session ID.
	 */
	AxalantServer(EciDaemon daemon, ServerTypeEnum type, ServerProperties props) {
		theDaemon = daemon;
		theServerType = type;
		theProps = props;
		theSessionId = UUID.getString();
		// Stored in the properties too, so the process gets it as the SESSION_ID environment
		// variable.
		props.set(AxalantPropTypeEnum.SESSION_ID, theSessionId);
		daemon.getServerTable().putServer(this);
	}

	/**
	 * Starts the server process and tests the connection to it.
	 *
	 * @throws ServerStartUpException if the server could not be started or
	 *         does not answer.
	 */
	void init() throws ServerStartUpException {
		enter("init", "sessionId=" + theSessionId);
		String range = theDaemon.getDaemonProperty(DaemonPropertyEnum.PORT_RANGE, "");
		// findFreePort skips ports of the daemon's servers. Holding the table lock keeps two
		// starts that also take the lock from choosing the same port.
		synchronized (theDaemon.getServerTable()) {
			theState = ServerStateEnum.FREEPORT;
			thePortNo = findFreePort(range);
		}
		// fail always throws, so the code below runs only with a port.
		if (thePortNo == 0) {
			fail(ServerStateEnum.ERR_PORT, "no free port in PortRange " + range);
		}

		theState = ServerStateEnum.START;
		String cmd = theDaemon.getDaemonProperty(DaemonPropertyEnum.ACCOUNT_START_CMD, "");
		// AccountStartCmd applies only when the request has an account and the command is not
		// blank. Otherwise StartCmd is used.
		if (theProps.get(AxalantPropTypeEnum.ACCOUNT).length() == 0 || cmd.trim().length() == 0) {
			cmd = theDaemon.getDaemonProperty(DaemonPropertyEnum.START_CMD, "");
		}
		List<String> command = new ArrayList<String>();
		// Split on whitespace, so no single argument can contain a space.
		for (StringTokenizer st = new StringTokenizer(cmd); st.hasMoreTokens();) {
			command.add(st.nextToken());
		}
		if (command.isEmpty()) {
			fail(ServerStateEnum.ERR_START, "no StartCmd");
		}
		// The port goes last. For example, StartCmd "srv -x" on port 5001 runs [srv, -x, 5001].
		command.add(String.valueOf(thePortNo));
		ProcessBuilder pb = new ProcessBuilder(command);
		// Every property, the password included, reaches the process as an environment variable
		// named by its key.
		for (String key : theProps.stringPropertyNames()) {
			pb.environment().put(key, theProps.getProperty(key));
		}
		trcMsg("Starting " + command + "\n");
		try {
			theProcess = pb.start();
		} catch (IOException e) {
			fail(ServerStateEnum.ERR_START, e.getMessage());
		}
		theProps.set(AxalantPropTypeEnum.PID, String.valueOf(theProcess.pid()));
		theProps.set(AxalantPropTypeEnum.START_DATE, new Date().toString());
		theDaemon.getProcessLogger().addProcess(theProcess, theSessionId, this);

		theState = ServerStateEnum.TESTCON;
		// Startup deadline: TOUT_STARTUP ms from now, 60000 if unset.
		long end = System.currentTimeMillis()
				+ Long.parseLong(theDaemon.getDaemonProperty(DaemonPropertyEnum.TOUT_STARTUP, "60000"));
		while (theConn == null) {
			try {
				theConn = connect();
			} catch (ConnectionException e) {
				trcMsg("No connection yet: " + e + "\n");
				// Checked before the deadline, so a process that exited gets its own error. For
				// example, exit 84 gives code 104.
				if (!theProcess.isAlive()) {
					try {
						theExitValue = theProcess.waitFor();
					} catch (InterruptedException ie) {
					}
					theState = ServerStateEnum.ERR_START;
					leave("init", "exit value " + theExitValue);
					throw new ServerStartUpException(exitMessage(theExitValue), null, exitCode(theExitValue));
				}
				// A CallException cause ends the retries at once. Only other connection failures
				// are retried every 200 ms until the deadline.
				if (e.getCause() instanceof CallException || System.currentTimeMillis() > end) {
					theProcess.destroy();
					fail(ServerStateEnum.ERR_CON, e.getMessage());
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
				}
			}
		}
		theState = ServerStateEnum.READY;
		leave("init", "port=" + thePortNo);
	}

	/**
	 * The error message for an exit value of the server process.
	 */
	static String exitMessage(int exitValue) {
		return exitValue == 84 ? "Error: wrong password"
				: exitValue == 62 ? "Error: unknown user"
				: "Error: server terminated with exit code: " + exitValue;
	}

	/**
	 * The error code for an exit value of the server process.
	 */
	static int exitCode(int exitValue) {
		// 84 maps to 104 and 62 to 103; anything else maps to 102. fail uses 101 for failures that
		// have no exit value.
		return exitValue == 84 ? 104 : exitValue == 62 ? 103 : 102;
	}

	private void fail(ServerStateEnum state, String details) throws ServerStartUpException {
		theState = state;
		ServerStartUpException e = new ServerStartUpException("Error: axalant start-up failed", details, 101);
		leave("init", e);
		throw e;
	}

	/**
	 * Returns the first port of the range that no other server uses and that
	 * is free on this host, or 0.
	 */
	private int findFreePort(String range) {
		int port = 0;
		try {
			// Format "first-last", e.g. "5000-5009". A missing dash or a non-number is logged and
			// gives 0, as does last < first.
			int pos = range.indexOf('-');
			int first = Integer.parseInt(range.substring(0, pos).trim());
			int last = Integer.parseInt(range.substring(pos + 1).trim());
			// Stops at the first port that is free.
			for (int p = first; port == 0 && p <= last; p++) {
				boolean used = false;
				for (Enumeration<AxalantServer> e = theDaemon.servers(); e.hasMoreElements();) {
					used |= e.nextElement().getPortNo() == p;
				}
				if (!used) {
					try {
						// Binding and closing a probe socket shows that the port is free on this
						// host.
						new ServerSocket(p).close();
						port = p;
					} catch (IOException e) {
						dbgMsg("Port " + p + " in use\n");
					}
				}
			}
		} catch (RuntimeException e) {
			errMsg("Illegal PortRange " + range + "\n");
		}
		return port;
	}

	/**
	 * Opens a connection to the server with the user and password of the request.
	 */
	private EciCon connect() throws ConnectionException {
		EciConParams params = new EciConParams(ConTypeEnum.TCPIP, "localhost", String.valueOf(thePortNo),
				"axalant", "EciDaemon", theProps.get(AxalantPropTypeEnum.USERNAME),
				theProps.get(AxalantPropTypeEnum.PASSWORD));
		String version = theDaemon.getDaemonProperty(DaemonPropertyEnum.SERVER_VERSION, "");
		if (version.length() > 0) {
			params.setServerVersion(version);
		}
		int timeout = Integer.parseInt(theDaemon.getDaemonProperty(DaemonPropertyEnum.TOUT_CALL, "60000"));
		return new EciCon(params, timeout, timeout);
	}

	private void closeConn() {
		// The field is cleared before closing, so a second call finds null and does nothing.
		EciCon con = theConn;
		theConn = null;
		if (con != null) {
			try {
				con.close();
			} catch (Throwable t) {
				trcMsg("Caught " + t + " while closing the connection\n");
			}
		}
	}

	/**
	 * Shuts the server down (<code>eci_shutdown</code>, else <code>eci_stp_edb</code>),
	 * waits <code>Timeout_Terminate</code> ms for the process to end, then
	 * kills it, and removes the server from the daemon's table.
	 */
	public synchronized void shutdown() throws CallException, ConnectionException {
		enter("shutdown", "sessionId=" + theSessionId);
		try {
			// eci_shutdown is tried first. A CallException falls back to eci_stp_edb, and a
			// failure of that call propagates after the cleanup in finally.
			if (theConn != null) {
				try {
					theConn.call("eci_shutdown", new EciPar());
				} catch (CallException e) {
					theConn.call("eci_stp_edb", new EciPar());
				}
			}
		} finally {
			closeConn();
			if (theProcess != null) {
				try {
					// Waits TOUT_TERMINATE ms, 10000 if unset. destroy runs on timeout or on
					// interrupt.
					if (!theProcess.waitFor(Long.parseLong(theDaemon.getDaemonProperty(
							DaemonPropertyEnum.TOUT_TERMINATE, "10000")), TimeUnit.MILLISECONDS)) {
						trcMsg("Killing the server process\n");
						theProcess.destroy();
					}
				} catch (InterruptedException e) {
					theProcess.destroy();
				}
			}
			theDaemon.removeAxalantServer(this);
			leave("shutdown", "");
		}
	}

	/**
	 * Called by the daemon's process logger when the server process has ended.
	 * A server that ended while in use is removed from the daemon's table.
	 */
	public void processTerminated(Process p, int iRC) {
		trcMsg("Server " + theSessionId + " ended with exit code " + iRC + "\n");
		theExitValue = iRC;
		// Only a ready or busy server counts as lost. During startup, init sees the ended process
		// itself.
		if (theState == ServerStateEnum.READY || theState == ServerStateEnum.BUSY) {
			theState = ServerStateEnum.ERR_LOST;
			closeConn();
			theDaemon.removeAxalantServer(this);
		}
	}

	/**
	 * Takes the port a started server reports, and tests the connection to it.
	 *
	 * @return whether the server answers on that port.
	 */
	public synchronized boolean register(int port) {
		enter("register", "port=" + port);
		boolean ok = false;
		// A port of 0 or less leaves the old port and connection untouched and returns false.
		if (port > 0) {
			thePortNo = port;
			// The old connection is closed first. If the new one fails, no connection remains and
			// the state is ERR_CON.
			closeConn();
			try {
				theConn = connect();
				theState = ServerStateEnum.READY;
				ok = true;
			} catch (ConnectionException e) {
				theState = ServerStateEnum.ERR_CON;
			}
		}
		leave("register", "ok=" + ok);
		return ok;
	}

	/**
	 * Asks the server for the number of its client connections.
	 *
	 * @throws ServerLostException if the server does not answer.
	 */
	public synchronized int getNumberOfConn() throws ServerLostException {
		try {
			// A dead process or any runtime exception from the call, including a null connection,
			// becomes ServerLostException with state ERR_LOST.
			if (!theProcess.isAlive()) {
				throw new IllegalStateException("Process ended");
			}
			theLastNumberOfConn = theConn.call("eci_cnt_con").getInt(1);
		} catch (RuntimeException e) {
			trcMsg("Server lost: " + e + "\n");
			theState = ServerStateEnum.ERR_LOST;
			throw new ServerLostException();
		}
		return theLastNumberOfConn;
	}

	/**
	 * @return the number of client connections found by the last {@link #getNumberOfConn()}.
	 */
	public int getLastNumberOfConn() {
		return theLastNumberOfConn;
	}

	/**
	 * @return the milliseconds left until an idle server is shut down:
	 *         its TIMEOUT less the time it has been without connections.
	 */
	public long getTimeUntilShutdown() {
		long timeout = 0;
		try {
			// Parsed as a float and truncated, e.g. "1.5E5" gives 150000. An unparsable TIMEOUT
			// gives 0.
			timeout = (long) Float.parseFloat(theProps.get(AxalantPropTypeEnum.TIMEOUT));
		} catch (NumberFormatException e) {
		}
		// -1 means no idle start is set, so the full timeout remains. For example, with timeout
		// 60000 and idle for 45000 ms, 15000 is left. The result goes negative once overdue.
		return theTimeWithoutConn == -1 ? timeout : timeout - (System.currentTimeMillis() - theTimeWithoutConn);
	}

	public long getTimeWithoutConn() {
		return theTimeWithoutConn;
	}

	public void setTimeWithoutConn(long time) {
		theTimeWithoutConn = time;
	}

	/**
	 * @return the server properties without the password.
	 */
	public Properties getProp() {
		Properties p = new Properties();
		for (String key : theProps.stringPropertyNames()) {
			// The password is left out, so the copy can be passed on without it.
			if (!key.equals(AxalantPropTypeEnum.PASSWORD.getString())) {
				p.setProperty(key, theProps.getProperty(key));
			}
		}
		return p;
	}

	ServerProperties getServerProperties() {
		return theProps;
	}

	public EciCon getConnToServer() {
		return theConn;
	}

	public int getPortNo() {
		return thePortNo;
	}

	public String getSessionId() {
		return theSessionId;
	}

	public ServerStateEnum getState() {
		return theState;
	}

	public ServerTypeEnum getServerType() {
		return theServerType;
	}

	public int getExitValue() {
		return theExitValue;
	}

	public Process getProcess() {
		return theProcess;
	}

	public int getAssignNo() {
		return theAssignNo;
	}

	public void setAssignNo(int assignNo) {
		theAssignNo = assignNo;
	}

	public String toString() {
		return "AxalantServer[" + theSessionId + ", port=" + thePortNo + ", " + theState.getDescription() + "]";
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
}
