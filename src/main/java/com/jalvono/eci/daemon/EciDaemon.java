package com.jalvono.eci.daemon;

import com.jalvono.share.callable.CallableParam;
import com.jalvono.share.callable.DefaultCallableManager;
import com.jalvono.share.io.LogFilePrinter;
import com.jalvono.share.io.ProcessLogger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;
import com.jalvono.share.util.TypedProperties;
import com.jalvono.share.util.TypedSysProperties;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The ECI daemon ("JDP"): hands out PLM servers to clients.
 * <p>
 * <code>EciDaemon [-i=&lt;iniFile&gt;]</code> reads its properties
 * ({@link DaemonPropertyEnum}) from the ini file, listens for clients on
 * <code>Port</code>, for administrators on <code>AdminPort</code> and for
 * servers that register themselves on <code>RegistrationPort</code>, and
 * checks its servers every <code>ControlFreq</code> ms. Each request is
 * answered by the handler class that {@link JDPRequests} names. When
 * <code>MaxThreads</code> requests run and <code>MaxRequests</code> wait,
 * further clients get "Daemon busy".
 */
public class EciDaemon {

	/** Defaults for the properties of a server request. */
	private static final Properties theServerDefaults = new Properties();

	private TypedProperties theProps;
	private ServerHashtable theServerTable = new ServerHashtable();
	private DefaultCallableManager<StringList> theHandlers = new DefaultCallableManager<StringList>();
	private UserMapping theMapping;
	private ProcessLogger theProcessLogger;
	private volatile boolean theRunningFlag = true;
	private volatile boolean theActiveFlag = true;
	private ServerSocket theServerSocket;
	private ThreadPoolExecutor theExecutor;
	private ControlThread theControlThread;
	private AdminThread theAdminThread;
	private RegistrationThread theRegistrationThread;

	/**
	 * Creates the daemon and opens its ports; {@link #run()} starts it.
	 *
	 * @param props the daemon properties; unset ones take their defaults.
	 * @throws IOException if a port cannot be opened.
	 */
	public EciDaemon(Properties props) throws IOException {
		// Each key of props is set on top of these defaults, so ini-file keys must use exactly
		// these names.
		Properties defaults = new Properties();
		String[][] values = { { "Mapping", DefaultMapping.class.getName() }, { "MaxThreads", "10" },
				{ "MaxRequests", "50" }, { "ThreadDelay", "0" }, { "Port", "20001" }, { "PortRange", "20100-20199" },
				{ "AdminPort", "20002" }, { "RegistrationPort", "20003" }, { "Timeout_SD", "10" },
				{ "Timeout_Call", "60000" }, { "Timeout_DC", "60000" }, { "Timeout_Startup", "60000" },
				{ "Timeout_Terminate", "10000" }, { "Timeout_Busy", "10000" }, { "ControlFreq", "60000" },
				{ "LogFile", "" }, { "ProcessLogDir", "" }, { "Encoding", "ISO-8859-1" },
				{ "Version", DaemonConstants.DAEMON_PROTOCOL }, { "StartCmd", "" }, { "AccountStartCmd", "" },
				{ "ServerVersion", "" } };
		for (String[] v : values) {
			defaults.setProperty(v[0], v[1]);
		}
		theProps = new TypedSysProperties(defaults);
		for (String key : props.stringPropertyNames()) {
			theProps.setProperty(key, props.getProperty(key));
		}
		// Trace settings come from the merged properties and are loaded before the log file is
		// chosen.
		Trace.loadState(theProps);
		String logFile = getDaemonProperty(DaemonPropertyEnum.LOGFILE, "");
		if (logFile.length() > 0) {
			Trace.setTerm(new LogFilePrinter(logFile));
		}
		// The shutdown flag is static. It is reset so that a daemon created after an earlier one
		// in the same JVM does not start as shutting down.
		EciDaemonThread.setDaemonShuttingDown(false);
		setServerTimeout(getDaemonProperty(DaemonPropertyEnum.TOUT_SD));
		theServerDefaults.setProperty(AxalantPropTypeEnum.SCOPE.getString(), AxalantPropTypeEnum.SCOPE_PUBLIC);

		// A handler class is the request description taken as a class name in this package. A
		// missing class is only logged, and that request then has no handler.
		for (JDPRequests req : JDPRequests.values()) {
			try {
				theHandlers.register(req.getDescription(), Class.forName(
						getClass().getPackage().getName() + "." + req.getDescription()).asSubclass(AbstractHandler.class));
			} catch (ClassNotFoundException e) {
				errMsg("No handler for request " + req + ": " + e + "\n");
			}
		}

		int maxThreads = getIntProperty(DaemonPropertyEnum.MAX_THR);
		int maxRequests = getIntProperty(DaemonPropertyEnum.MAX_REQ);
		// requests that run or wait; the queue also holds those that idle threads are about to take
		final Semaphore requests = new Semaphore(maxThreads + maxRequests);
		// Core and maximum size are both maxThreads, and the queue is unbounded. The semaphore is
		// therefore the only limit on waiting requests.
		theExecutor = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>()) {
			// A permit is taken before queuing and released after each task ends. With the
			// defaults 10 + 50, a 61st concurrent request is rejected, and run answers it as busy.
			public void execute(Runnable command) {
				if (!requests.tryAcquire()) {
					throw new RejectedExecutionException();
				}
				super.execute(command);
			}

			protected void afterExecute(Runnable r, Throwable t) {
				requests.release();
			}
		};
		theServerSocket = new ServerSocket(getIntProperty(DaemonPropertyEnum.PORT), AdminThread.BACKLOG_DEPTH);
		theAdminThread = new AdminThread(this, getIntProperty(DaemonPropertyEnum.ADMPORT));
		theRegistrationThread = new RegistrationThread(this, getIntProperty(DaemonPropertyEnum.REGPORT), theExecutor);
		theControlThread = new ControlThread(this, true);
		theProcessLogger = new ProcessLogger(ProcessLogger.DEFAULT_INTERVAL,
				getDaemonProperty(DaemonPropertyEnum.LOGDIR, ""));
	}

	/**
	 * Starts the daemon threads and accepts clients until the daemon is shut
	 * down; then waits for the running requests and the admin and registration
	 * threads to end.
	 */
	public void run() {
		theProcessLogger.start();
		theControlThread.start();
		theAdminThread.start();
		theRegistrationThread.start();
		infoMsg("Listening on port " + theServerSocket.getLocalPort() + "\n");
		while (isRunning()) {
			try {
				// accept blocks, so a cleared running flag is noticed only when the next
				// connection arrives. That connection is then closed unanswered.
				Socket clientSocket = theServerSocket.accept();
				if (!isRunning()) {
					clientSocket.close();
				} else {
					try {
						theExecutor.execute(new EciDaemonThread(this, clientSocket));
					} catch (RejectedExecutionException e) {
						// Busy replies run on their own thread outside the pool and its limit, so
						// accepting continues.
						new Thread(new BusyReplyHandler(this, clientSocket)).start();
					}
				}
			} catch (IOException e) {
				errMsg("Socket.accept failed: " + e + "\n");
			}
		}
		try {
			theServerSocket.close();
		} catch (IOException e) {
		}
		// wake up the admin and registration threads so that they end
		wakeUp(DaemonPropertyEnum.ADMPORT);
		wakeUp(DaemonPropertyEnum.REGPORT);
		// Timeout_Terminate (ms) bounds each of the three waits separately. With the default
		// 10000, shutdown can take up to 30 s.
		long timeout = getIntProperty(DaemonPropertyEnum.TOUT_TERMINATE);
		try {
			theAdminThread.join(timeout);
			theRegistrationThread.join(timeout);
			theExecutor.shutdown();
			theExecutor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		// The control thread and process logger are stopped last, after requests have ended or the
		// wait has run out.
		theControlThread.setRunning(false);
		theControlThread.interrupt();
		theProcessLogger.interrupt();
		infoMsg("Daemon stopped\n");
	}

	/**
	 * This connects over loopback and sends an internal 1.0 request so that a thread blocked in
	 * accept on that port returns. A failed connection is only traced.
	 */
	private void wakeUp(DaemonPropertyEnum port) {
		try {
			Socket s = new Socket(InetAddress.getLoopbackAddress(), getIntProperty(port));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1"));
			out.println(DaemonVerEnum.JDP1_0.getString() + " " + JDPRequests.REQ_INTERN2.getInt());
			out.flush();
			s.close();
		} catch (IOException e) {
			trcMsg("Could not wake up " + port.getString() + ": " + e + "\n");
		}
	}

	/**
	 * Runs the daemon: <code>EciDaemon [-i=&lt;iniFile&gt;]</code>.
	 */
	public static void main(String[] args) {
		CallableParam par = new CallableParam(args);
		try {
			Properties props = new Properties();
			String iniFile = par.getOption("i");
			if (iniFile != null) {
				TypedProperties.loadProperties(props, new File(iniFile), true);
			}
			new EciDaemon(props).run();
			System.exit(0);
		} catch (Throwable t) {
			Trace.errMsg("Could not run the daemon: " + t + "\n");
			Trace.printStackTrace(t);
			System.exit(1);
		}
	}

	/**
	 * @return the defaults for the properties of a server request:
	 *         SCOPE=PUBLIC and the TIMEOUT (ms) from <code>Timeout_SD</code> (minutes).
	 */
	public static Properties getServerDefaults() {
		return theServerDefaults;
	}

	/**
	 * Timeout_SD is in minutes. Example: "10" is stored as "600000.0" and "0.5" as "30000.0".
	 */
	private static void setServerTimeout(String minutes) {
		theServerDefaults.setProperty(AxalantPropTypeEnum.TIMEOUT.getString(),
				Float.toString(Float.parseFloat(minutes) * 60000));
	}

	public boolean isRunning() {
		return theRunningFlag;
	}

	public void setRunning(boolean running) {
		theRunningFlag = running;
	}

	/**
	 * @return whether the daemon starts servers for new clients.
	 */
	public boolean isActive() {
		return theActiveFlag;
	}

	public void setActive(boolean active) {
		theActiveFlag = active;
	}

	public String getDaemonProperty(DaemonPropertyEnum prop) {
		return theProps.getProperty(prop.getString());
	}

	public String getDaemonProperty(DaemonPropertyEnum prop, String defaultValue) {
		return theProps.getProperty(prop.getString(), defaultValue);
	}

	private int getIntProperty(DaemonPropertyEnum prop) {
		return Integer.parseInt(getDaemonProperty(prop).trim());
	}

	/**
	 * Changes a daemon property. Ports and thread limits take effect at the
	 * next start.
	 *
	 * @throws RuntimeException if the property is unknown (<code>null</code>)
	 *         or its value is not valid.
	 */
	public void setDaemonProperty(DaemonPropertyEnum prop, String value) {
		// Timeout_SD is parsed before it is stored, so an invalid number throws and leaves the
		// property unchanged.
		if (prop == DaemonPropertyEnum.TOUT_SD) {
			setServerTimeout(value);
		}
		theProps.setProperty(prop.getString(), value);
		if (prop == DaemonPropertyEnum.MAPPING) {
			// Clearing the cache makes getMapping create the newly named class on its next call.
			theMapping = null;
		}
	}

	/**
	 * @return an instance of the class that the property <code>Mapping</code> names.
	 * @throws ServerPropertiesException if that class cannot be instantiated.
	 */
	public synchronized UserMapping getMapping() throws ServerPropertiesException {
		// The mapping is created lazily and cached. Synchronization makes concurrent callers share
		// one instance.
		if (theMapping == null) {
			String name = getDaemonProperty(DaemonPropertyEnum.MAPPING);
			try {
				theMapping = (UserMapping) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				errMsg("Cannot create mapping " + name + ": " + e + "\n");
				throw new ServerPropertiesException("Error: cannot create mapping " + name, 1);
			}
		}
		return theMapping;
	}

	ServerHashtable getServerTable() {
		return theServerTable;
	}

	DefaultCallableManager<StringList> getHandlers() {
		return theHandlers;
	}

	ProcessLogger getProcessLogger() {
		return theProcessLogger;
	}

	public Enumeration<AxalantServer> servers() {
		return theServerTable.servers();
	}

	/**
	 * Looks for a running server whose properties match the request.
	 *
	 * @return the server, or <code>null</code>.
	 * @throws ServerPropertiesException if a matching server has another password.
	 */
	public AxalantServer getAxalantServer(ServerProperties props) throws ServerPropertiesException {
		// The first match is returned, and each hand-out increments that server's assignment
		// count.
		for (Enumeration<AxalantServer> e = servers(); e.hasMoreElements();) {
			AxalantServer server = e.nextElement();
			if (server.getState().getInt() < 100 && server.getServerProperties().matches(props)) {
				server.setAssignNo(server.getAssignNo() + 1);
				return server;
			}
		}
		return null;
	}

	/**
	 * Looks up a server by its session ID.
	 *
	 * @param ignoreBusy if <code>false</code>, a busy server is refused and
	 *        the lookup counts as an assignment.
	 * @return the server, or <code>null</code>.
	 */
	public AxalantServer getServerWithSessionId(String id, boolean ignoreBusy)
			throws ServerBusyException, ServerLostException {
		AxalantServer server = theServerTable.getServer(id);
		if (server != null) {
			ServerStateEnum state = server.getState();
			// The lost check comes before the busy check, so a lost server throws
			// ServerLostException even when ignoreBusy is true.
			if (state == ServerStateEnum.ERR_LOST
					|| (state == ServerStateEnum.READY && server.getProcess() != null && !server.getProcess().isAlive())) {
				throw new ServerLostException();
			}
			if (!ignoreBusy) {
				if (state == ServerStateEnum.BUSY) {
					throw new ServerBusyException();
				}
				// The assignment count is incremented only for lookups that do not ignore busy
				// servers.
				server.setAssignNo(server.getAssignNo() + 1);
			}
		}
		return server;
	}

	public void removeAxalantServer(AxalantServer server) {
		theServerTable.removeServer(server);
	}

	public void removeAxalantServer(String id) {
		theServerTable.removeServer(id);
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

	protected void infoMsg(String msg) {
		Trace.infoMsg(this, msg);
	}

	protected void trcMsg(String msg) {
		Trace.trcMsg(this, msg);
	}
}
