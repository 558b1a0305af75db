package com.jalvono.eci;

import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableResult;
import com.jalvono.share.callable.CallableResultListener;
import com.jalvono.share.lang.AbstractDetailedRuntimeException;
import com.jalvono.share.lang.InterruptableThread;
import com.jalvono.share.trace.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Stack;
import java.util.Vector;

/**
 * This class creates a Runnable for a socket that has been connected via the
 * IPC protocol. This server class is responsible for instantiating IPC
 * packet handler, if required, and dispatching calls to other threads'
 * asynchronous call handlers.
 **/

public class IpcServerRunnable implements EciServerConnection, CallableResultListener<EciPar>, Runnable
{
	/**
	 * This class implements a stack element that saves the result for a
	 * single call & function.<p>
	 *
	 * This class is stored in a stack so pending results can be sent back
	 * to the client once they are ready.
	 *
	 **/

	protected class CallStackElement
	{
		/**
		 * Null until setResult. isReady, getPar and toString need it set. execute sets it before
		 * the push, so every element on the stack has a result.
		 */
		private CallableResult<EciPar> theResult;
		private String theFunction;

		protected CallStackElement(String sFunction)
		{
			theFunction = sFunction;
			return;
		}

		public void setResult(CallableResult<EciPar> result)
		{
			theResult = result;
			return;
		}

		public CallableResult<EciPar> getCallableResult() { return theResult; }

		public boolean isReady() { return theResult.isReady(); }

		public EciPar getPar() throws Throwable { return theResult.getResult(); }

		public String getFunction() { return theFunction; }

		public String toString()
		{
			return new StringBuffer().append(theFunction).append(isReady() ? "[ready]" : "[waiting]").toString();
		}
	}


	/**
	 * The thread associated with this Runnable.
	 **/
	private Thread theThread;

	/**
	 * The reader for the channel received from the socket.
	 **/
	private IpcPacketReader theReader;

	/**
	 * The writer for the channel sent to the socket.
	 **/
	private IpcPacketWriter theWriter;

	/**
	 * The socket connected to the client.
	 **/
	private Socket theSocket;

	/**
	 * The call manager that executes calls.
	 **/
	private EciCallableManager theCallManager;

	/**
	 * The current packet read from the socket.
	 **/
	private EciPacket thePacket;

	/**
	 * Flag indicating that a user is authenticated on this socket.
	 **/
	private boolean theAuthenticatedFlag = false;

	/**
	 * Identifies the connection. This is used when associating several
	 * connections, e.g. for callback connections.
	 **/
	private String theId;

	/**
	 * The remote host that was set at creation time.
	 **/
	private String theRemoteHost;

	/**
	 * The object associated with this server connection.
	 **/
	private Object theContext;

	/**
	 * A stack of pending call results.
	 **/
	private Stack<CallStackElement> theResultStack;

	/**
	 * The encoding to use for I/O.
	 **/
	private String theEncoding;

	/**
	 * A lock to prevent parallel receiving of packets at the same time.
	 **/
	private final Object theRecvLock = new Object();

	/**
	 * A lock to prevent parallel sending of packets at the same time.
	 **/
	private final Object theSendLock = new Object();

	/**
	 * A lock that is used to terminate the server connection serially. Must
	 * not be acquired while theSendLock or theRecvLock is locked.
	 **/
	private final Object theConnLock = new Object();

	/**
	 * Listener that is notified whenever connection events occur.
	 **/
	private Vector<EciServerConListener> theConListeners = new Vector<EciServerConListener>();

	/**
	 * The parameters that created this Runnable. This is needed in order to
	 * spawn callbacks.
	 **/
	private EciConParams theParams;

	/**
	 * The listener that is notified when this connection has received an
	 * <code>eci_set_con_mode</code> (set connection mode) command.<p>
	 *
	 * The connection mode is used to create an callback to the client using
	 * the active connection.
	 **/

	private EciCallbackListener theCallbackListener;

	/**
	 * Leaves every field unset. One of the init methods must run before use; otherwise
	 * theResultStack stays null.
	 */
	protected IpcServerRunnable() { return; }

	IpcServerRunnable(EciConParams params, Socket socket, EciCallableManager callManager)
		throws IOException, SecurityException
	{
		init(params, socket, callManager);
		return;
	}

	/**
	 * This method is used to initialize this server runnable from an existing
	 * connection. It will set up the input/output streams and generate an ID
	 * for the server runnable.
	 *
	 **/

	protected void init(EciCon connection, Socket socket, EciCallableManager callManager)
		throws IOException, SecurityException
	{
		init(connection.getParams(), socket, callManager);
		// The call above creates reader and writer in server mode. Both then take over the
		// parameters already negotiated on the existing connection.
		theReader.init(connection.getHandlerProtocolParameters());
		theWriter.init(connection.getHandlerProtocolParameters());
		leave("init", "");
		return;
	}

	protected void init(EciConParams params, Socket socket, EciCallableManager callManager)
		throws IOException, SecurityException
	{
		enter("init", new StringBuffer().append("params=").
			  append(params).
			  append(", socket=").
			  append(socket).
			  append(", callMan=").
			  append(callManager).
			  toString());
		theSocket = socket;
		theParams = params;
		theCallManager = callManager;
		theResultStack = new Stack<CallStackElement>();

		theRemoteHost = socket.getInetAddress().getHostAddress();
		// getPort is the remote port. With local address A, remote address B and remote port
		// 50123, theId is "A:50123" and the partner ID is "B:50123".
		theId = new StringBuffer().append(socket.getLocalAddress().getHostAddress()).
				append(":").
				append(getPort()).
				toString();
		String sPartnerId = new StringBuffer().append(socket.getInetAddress().getHostAddress()).
							append(":").
							append(getPort()).
							toString();
		trcMsg(new StringBuffer().append("Using ").append(theId).append(" as ECI connection ID\n").toString());

		// Set socket to blocking mode
		// Disable read timeout

		theSocket.setSoTimeout(0);
		theSocket.setSoLinger(false, 0);
		theSocket.setTcpNoDelay(false);

		theEncoding = params.getEncoding();
		theReader = new IpcBytePacketReader(params.theNode, sPartnerId, theId, getEncoding(), new BufferedInputStream(theSocket.getInputStream(), 4096));
		// Parameters start in client mode; each side must be switched to server mode.
		theReader.getConnectionParameters().setServerMode();
		theWriter = new IpcBytePacketWriter(params.theNode, sPartnerId, theId, getEncoding(), new BufferedOutputStream(theSocket.getOutputStream(), 4096));
		theWriter.getConnectionParameters().setServerMode();
		leave("init", "");
		return;
	}

	protected void init(EciCallableManager callManager)
	{
		enter("init", new StringBuffer().append("callMan=").append(callManager).toString());
		theCallManager = callManager;
		theResultStack = new Stack<CallStackElement>();
		leave("init", "");
		return;
	}

	public String getConnectionId() { return theId; }

	public boolean isAuthenticated() { return theAuthenticatedFlag; }

	public void setAuthenticated(boolean bFlag)
	{
		enter("setAuthenticated", new StringBuffer().append("authencitated=").append(bFlag).toString());
		theAuthenticatedFlag = bFlag;
		leave("setAuthenticated", "");
		return;
	}

	/**
	 * Checks if the receiver has been started. This method returns false if
	 * the receiver has not been started.
	 *
	 **/
	public boolean isStarted() { return theThread != null; }

	/**
	 * Checks if the receiver if connected to the remote system. If the receiver
	 * has not been started or its thread has been interrupted, then this
	 * method returns false, otherwise there is a connection to the remote
	 * process.
	 *
	 * @see #getRemoteHost()
	 **/
	public boolean isConnected() { return !isInterrupted(); }

	/**
	 * Returns true if the receiver has not been started or its thread has
	 * been interrupted.
	 **/
	public boolean isInterrupted()
	{
		// Also true before run has started, as theThread is set only in run.
		return theThread == null || theThread.isInterrupted();
	}

	public String getRemoteHost() { return theRemoteHost; }

	public String getRemoteId()
	{
		IpcPacketReader r = theReader;
		String sId = null;
		if (r != null) {
			sId = r.getClientId();
		}
		return sId == null ? "unknown" : sId;
	}

	/**
	 * Adds a listener for connection and call events. Whenever new
	 * connections are established or calls are made, the listener managed
	 * here will informed.<p>
	 *
	 * If a listener has been registered already, it will be added as another
	 * listener, so calling this method more than once will result in the
	 * listener added more than once.
	 **/

	public void addListener(EciServerConListener listn) { theConListeners.add(listn); }

	public void removeListener(EciServerConListener listn) { theConListeners.remove(listn); }

	public void setContext(Object o) { theContext = o; }

	public Object getContext() { return theContext; }

	public String getEncoding() { return theEncoding; }

	public void setEncoding(String sEncoding) throws UnsupportedEncodingException
	{
		// Checked before either side changes, so an invalid name leaves reader, writer and
		// theEncoding unchanged. After close or disable, theReader is null and this throws
		// NullPointerException.
		if (!EciEncode.isValidEncoding(sEncoding)) {
			throw new UnsupportedEncodingException(new StringBuffer().append("Illegal encoding ").append(sEncoding).toString());
		}
		theReader.setEncoding(sEncoding);
		theWriter.setEncoding(sEncoding);
		theEncoding = sEncoding;
		return;
	}

	/**
	 * Implements the CallableResultListener method to indicate that the
	 * execution has been finished.
	 *
	 **/

	public void finished(CallableResult<EciPar> result)
	{
		// Results leave strictly from the top of the stack. A top call that is not ready blocks
		// the ready calls below it until it finishes and finished runs again.
		enter("finished", new StringBuffer().append("result=").append(result).toString());
		synchronized (theResultStack) {
			for (; !theThread.isInterrupted() && !theResultStack.isEmpty(); ) {
				CallStackElement top = theResultStack.peek();
				if (!top.isReady()) {
					trcMsg("Waiting for last call to return\n");
					break;
				}
				// Popped before sending, so a failed send is not retried for the same element.
				theResultStack.pop();
				String f = top.getFunction();
				try {
					// send(CallStackElement) turns call failures into error packets itself. Only
					// socket I/O errors reach the outer catch.
					send(top);
					try {
						// Reads the result again, only to report the outcome to the listeners. A
						// failed call reaches endCall as an exception.
						EciPar p = top.getPar();
						fireEndCall(f, p);
					} catch (Exception e) {
						fireEndCall(f, e);
					} catch (Throwable t) {
						Trace.printStackTrace(t);
						fireEndCall(f, new Exception(t.getMessage()));
					}
				} catch (IOException e) {
					errMsg(new StringBuffer().append("Unable to send result to client: ").append(e.getMessage()).toString());
					fireEndCall(f, e);
				}
			}
		}
		leave("finished", "");
		return;
	}

	/**
	 * This method sets the listener that is notified when the client has
	 * configured this connection for a callback using the eci_set_con_mode()
	 * method.
	 **/

	public void setCallbackListener(EciCallbackListener listener) { theCallbackListener = listener; }

	/**
	 * This method returns the current listener that is registered for receiving
	 * callback connections.<p>
	 *
	 * This listener is notified when the client configures this connection as
	 * a callback connection.
	 **/

	public EciCallbackListener getCallbackListener() { return theCallbackListener; }

	/**
	 * This method represents the body of this thread. There is a thread for
	 * each server socket connection.
	 *
	 **/

	public void run()
	{
		enter("run", "");
		String sFunction;
		// isStarted, isConnected and finished depend on theThread, which is set only here.
		theThread = Thread.currentThread();
		String orgName = theThread.getName();
		theThread.setName(new StringBuffer().append(orgName).append(" - IpcServerRunnable").toString());

		try {
			initConnection();
		} catch (Throwable t) {
			errMsg(new StringBuffer().append("Could not initialize communication: ").append(t).toString());
			Trace.printStackTrace(this, t);
			// The interrupt flag ends the loop before any packet is read. The socket is then
			// closed below.
			theThread.interrupt();
		}

		EciPacket p;
		while (!(theThread.isInterrupted())) {
			try {
				sFunction = null;
				p = receive();
				// Null also comes back after close or disable, when receive no longer has a
				// reader.
				if (p == null) {
					trcMsg("Connection lost (packet is null)\n");
					theThread.interrupt();
				} else {
					if (Trace.isTraced(this)) {
						trcMsg(new StringBuffer().append("Received packet ").append(p).toString());
					} else {
						infoMsg(new StringBuffer().append("Entering function ").append(p.getFunction()).toString());
					}

					sFunction = p.getFunction();
					if (sFunction.equals("ende"))
					{
						trcMsg("Received terminating call\n");
						theThread.interrupt();
					} else if (sFunction.equals("eci_set_con_mode")) {
						// Only the argument "client" is accepted. The confirmation must be sent
						// before disable, because send drops packets once theWriter is null.
						// disable keeps the socket open for the callback connection built on the
						// same reader, writer and socket.
						if (!"client".equals(p.getPar().get())) {
							errMsg(new StringBuffer().append("Illegal argument for eci_set_con_mode: ").append(p.getPar()).toString());
							send(createErrorPacket(p.getFunction(), new CallException("Illegal arguments", 100)));
						} else {
							trcMsg("Received connection mode request");
							if (getCallbackListener() == null) {
								send(createErrorPacket(p.getFunction(), new CallException("No callback listener", 100)));
							} else {
								try {
									IpcClient ipcClient = new IpcClient(theParams, theReader, theWriter, theSocket);
									EciCon con = new EciCon(theParams, ipcClient);
									getCallbackListener().callbackActivated(con);
									send(new EciPacket("eci_set_con_mode"));
									disable();
								} catch (Throwable t) {
									errMsg(new StringBuffer().append("Unable to activate callback: ").append(t).toString());
									send(createErrorPacket(p.getFunction(), new CallException(new StringBuffer().append("Callback listener failed: ").append(t.getMessage()).toString(), 100)));
								}
							}
						}
					}
				}
				// eci_set_con_mode is answered above and never executed. An interrupted thread
				// executes nothing, "ende" included.
				if (!(theThread.isInterrupted()) && !"eci_set_con_mode".equals(sFunction)) {
					try {
						// The flag is cleared when a password check starts. It is set again only
						// when the check's result is sent without an error.
						if (sFunction.equals("eci_chk_pwd")) {
							theAuthenticatedFlag = false;
						}
						// execute only starts the call and stacks its element. The answer goes out
						// from finished once the result is ready.
						execute(sFunction, p.getPar(), createCallStackElement(sFunction));
					} catch (AbstractDetailedRuntimeException e) {
						trcMsg(new StringBuffer().append("Call to function ").append(p.getFunction()).append(" failed: ").append(e).toString());
						send(createErrorPacket(p.getFunction(), e));
					} catch (Throwable t) {
						errMsg(new StringBuffer().append("Caught exception ").append(t).append(" while executing function ").append(p.getFunction()).toString());
						Trace.printStackTrace(this, t);
						send(createErrorPacket(p.getFunction(), new CallException(t.getMessage(), 100)));
					}
				}
			} catch (IOException e) {
				trcMsg(new StringBuffer().append("Caught I/O exception: ").append(e).toString());
				theThread.interrupt();
			} catch (Throwable t) {
				errMsg(new StringBuffer().append("Caught exception: ").append(t).toString());
				Trace.printStackTrace(this, t);
				theThread.interrupt();
			}
			theThread.setName(orgName);
		}
		// Taken while neither theSendLock nor theRecvLock is held. close then reaches theSendLock
		// through clearStack.
		synchronized (theConnLock) {
			// theSocket is null after disable or an earlier close. In that case the socket is not
			// closed here.
			if (theSocket != null) {
				trcMsg(new StringBuffer().append("Terminating thread for client ").append(theSocket).toString());
				try {
					close();
				} catch (Throwable t) {
					// Ignore
				}
			} else {
				trcMsg("Terminating thread [client connection lost]\n");
			}
		}
		leave("run", "");
		return;
	}

	/**
	 * Checks whether this class' thread is alive.
	 **/

	public boolean isAlive() { return theThread != null && theThread.isAlive(); }

	/**
	 * Interrupts this thread by signaling an interrupt to the underlying thread.
	 * If this class' thread is not alive at that time, this method will be a
	 * noop.
	 *
	 **/

	public void interrupt() { if (isAlive()) { theThread.interrupt(); } }

	/**
	 * This method should creates a new Thread for this Runnable. The new thread
	 * must not be started yet.
	 *
	 **/

	public synchronized Thread createThread() throws IllegalThreadStateException
	{
		// theThread is set by run, not here, so this check sees a thread only once run has begun.
		if (theThread != null) {
			throw new IllegalThreadStateException("Already running");
		}
		Thread newThread = new InterruptableThread(this);
		// A daemon thread, so open connections do not keep the JVM running.
		newThread.setDaemon(true);
		return newThread;
	}

	/**
	 * Starts the receiver by launching the receiver's thread by calling
	 * the <code>Thread.start</code> method.
	 *
	 * @exception java.lang.IllegalThreadStateException
	 *   If the connection has already
	 *   been started and it is available a new Thread, e.g. after using <code>
	 *   interrupt()</code>, this exception will be thrown.
	 *
	 **/

	public synchronized void start()
	{
		Thread newThread = createThread();
		newThread.start();
		return;
	}

	/**
	 * Drops the references without closing anything, so socket and streams live on elsewhere. The
	 * interrupt ends run, whose final close is then skipped.
	 */
	protected void disable()
	{
		enter("disable", "");
		theSocket = null;
		theReader = null;
		theWriter = null;
		interrupt();
		leave("disable", "");
		return;
	}

	public CallableResult<EciPar> execute(String sFunction, EciPar inPar, CallStackElement elem)
		throws CallException
	{
		CallableResult<EciPar> result = null;
		// Start and push happen under the lock that finished holds, so the stack order is the call
		// order, and finished cannot run through the stack in between.
		synchronized (theResultStack) {
			fireBeginCall(sFunction, inPar);
			result = theCallManager.execute(this, sFunction, inPar);
			elem.setResult(result);
			theResultStack.push(elem);
		}

		// Register this as a listener for asynchronous calls
		result.setListener(this);
		return result;
	}

	protected CallStackElement createCallStackElement(String sFunction)
	{
		return new CallStackElement(sFunction);
	}

	/**
	 * The element is stacked like a client call while this method waits for the result.
	 */
	public EciPar call(String sFunction, EciPar inPar) throws CallException
	{
		enter("call", new StringBuffer().append("function=").append(sFunction).append(", inPar=\n").append(inPar).toString());
		CallableResult<EciPar> result = execute(sFunction, inPar, createCallStackElement(sFunction));
		EciPar par = null;
		try {
			par = result.getResult();
		} catch (CallException e) {
			errMsg(new StringBuffer().append("Caught ").append(e).append(" while waiting for function ").append(sFunction).toString());
			throw e;
		} catch (CallableException e) {
			errMsg(new StringBuffer().append("Caught ").append(e).append(" while waiting for function ").append(sFunction).toString());
			throw new CallException(e);
		} catch (Throwable t) {
			String sErr = new StringBuffer().append("Caught ").append(t).append(" while waiting for function ").append(sFunction).toString();
			errMsg(sErr);
			Trace.printStackTrace(this, t);
			throw new CallException(sErr);
		}
		leave("call", new StringBuffer().append("with\n").append(par).toString());
		return par;
	}

	/**
	 * Retrieves the port for this socket connection as reported by the
	 * connected socket.
	 **/

	public int getPort()
	{
		// Local copy, because close or disable can set theSocket to null meanwhile. Returns 0
		// without a socket.
		Socket s = theSocket;
		return (s != null) ? s.getPort() : 0;
	}

	/**
	 * Retrieves the local port for this socket connection as reported by the
	 * connected socket.
	 **/

	public int getLocalPort()
	{
		Socket s = theSocket;
		return (s != null) ? s.getLocalPort() : 0;
	}

	public String toString()
	{
		EciPacket p = thePacket;
		Socket soc = theSocket;
		StringBuffer s = new StringBuffer(200);
		s.append(new StringBuffer().append("IpcServerRunnable[host=").append(theRemoteHost).append(", ").toString());
		if (theReader != null)
		{
			s.append(new StringBuffer().append("IPC protocol=").append(theReader.getVersion()).append(", ").toString());
		}
		if (soc != null)
		{
			s.append(new StringBuffer().append("localPort=").append(soc.getLocalPort()).append(", remotePort=").append(soc.getPort()).toString());
			if (theThread == null) {
				s.append(", not running");
			} else if (!(theThread.isAlive())) {
				s.append(", closed");
			} else if (theThread.isInterrupted()) {
				s.append(", interrupted");
			} else {
				s.append(new StringBuffer().append(", encoding=").append(getEncoding()).toString());
				s.append(new StringBuffer().append(", ").append((isAuthenticated()) ? "authenticated" : "connected").append(", ").append((p != null) ? new StringBuffer().append("executing ").append(p.getFunction()).toString() : "waiting for request").toString());
			}
		}
		s.append("]");
		return new String(s);
	}

	protected void clearStack()
	{
		synchronized (theResultStack) {
			CallStackElement elem;
			while (!theResultStack.isEmpty()) {
				elem = theResultStack.pop();
				try {
					send(elem);

				} catch (Throwable t) {
					errMsg(new StringBuffer().append("Unable to send result to client: ").append(t.getMessage()).toString());
				}
			}
		}
	}

	protected EciPacket createErrorPacket(String sFunction, AbstractDetailedRuntimeException e)
	{
		int iRc = e.getRC();
		// Integer.MIN_VALUE counts as "no code" and becomes 100.
		if (iRc == Integer.MIN_VALUE) {
			iRc = 100;
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(sFunction);
		buf.add(e.getMessage());
		StringBuffer s = new StringBuffer(10);
		// Positive codes are padded to three digits: 7 gives "007", 42 gives "042" and 100 stays
		// "100". Zero and negative codes are not padded, e.g. -5 gives "-5".
		if (iRc > 0) {
			if (iRc < 10) {
				s.append("00");
			} else if (iRc < 100) {
				s.append("0");
			}
		}
		s.append(Integer.toString(iRc));
		buf.add(s.toString());
		buf.addNew(e.getDetails());
		buf.end();
		return new EciPacket("eci_error", new EciPar(buf));
	}

	/**
	 * Initializes the receiver's connection by reading the header and the
	 * initial data sent by the client. If the connection could not be
	 * established, an exception will be thrown.
	 *
	 * @exception java.io.IOException If communication initialization could not
	 * be done, it is assumed that the connection is faulty.
	 **/

	protected void initConnection() throws IOException
	{
		// The reads follow the connection request: header, packet size, init data. The writer
		// receives the handshake parameters the client asked for, which send applies after the
		// first answer.
		synchronized (theConnLock) {
			// Read non-db-specific header
			theReader.readHeader();
			// Read <protocol> (packet size) & <client-id>
			int iPacketSize = theReader.readNumber();
			theReader.readInitData(iPacketSize);
			String sRemoteId = theReader.getClientId();

			// Gain access to the Reader's ConnectionParameters
			theWriter.setHandshakeParameters(theReader.getHandshakeParameters());

			// Update connection parameters
			theWriter.setServerId(theId);
			theWriter.setClientId(sRemoteId);

			trcMsg(new StringBuffer().append("Client with ID ").append(sRemoteId).append(" requests packet size ").append(iPacketSize).toString());
		}
	}

	protected void send(CallStackElement elem) throws IOException
	{
		enter("send", new StringBuffer().append("elem=").append(elem).toString());

		try {
			if (!elem.isReady()) {
				// An element still waiting, e.g. when clearStack drains the stack on close, goes
				// out as an error packet.
				throw new CallException("Call interrupted", "Thread stopped");
			}

			EciPar par = elem.getPar();
			// Set only after getPar returned without an exception, so a failed password check
			// leaves the flag false.
			if (elem.getFunction().equals("eci_chk_pwd")) {
				theAuthenticatedFlag = true;
			}
			trcMsg(new StringBuffer().append("Sending answer for call to ").append(elem.getFunction()).toString());
			send(new EciPacket(elem.getFunction(), par));

		} catch (AbstractDetailedRuntimeException e) {
			trcMsg(new StringBuffer().append("Call to function ").append(elem.getFunction()).append(" failed: ").append(e).toString());
			send(createErrorPacket(elem.getFunction(), e));

		} catch (Throwable t) {
			errMsg(new StringBuffer().append("Caught exception ").append(t).append(" while executing function ").append(elem.getFunction()).toString());
			Trace.printStackTrace(this, t);
			send(createErrorPacket(elem.getFunction(), new CallException(t.getMessage(), 100)));
		}

		leave("send", "");
	}

	protected void send(EciPacket p) throws IOException
	{

		// After close or disable, theWriter is null and the packet is dropped without an error.
		synchronized (theSendLock) {
			if (theWriter != null) {
				if (Trace.isTraced(this)) {
					trcMsg(new StringBuffer().append("Sending packet ").append(p).toString());
				} else {
					infoMsg(new StringBuffer().append("Leaving function ").append(p == null ? "<null>" : p.getFunction()).toString());
				}

				theWriter.writePacket(p);
				
				// The switch must follow writePacket. The first answer is written with the old
				// parameters, and only then do both sides take over the handshake parameters.
				if (! theReader.getConnectionParameters().isHandshakeComplete()) {
					theWriter.upgrade(theReader);
					theReader.upgrade();
				}
			}
		}
	}

	protected EciPacket receive() throws IOException
	{
		// The lock is held during the blocking read.
		synchronized (theRecvLock) {
			thePacket = null;
			if (theReader != null) {
				trcMsg("Waiting for request from client\n");
				thePacket = theReader.readPacket();
			}
		}
		return thePacket;
	}

	/**
	 * Closes the socket connection. The listeners are notified, the current
	 * thread is interrupted, pending results are sent and the streams and
	 * the socket are closed.
	 *
	 **/

	public synchronized void close() throws IOException
	{
		// Listeners hear of the close first. The calling thread is interrupted, and pending
		// results are sent while the writer is still open; elements not yet ready go out as
		// errors. Only then are streams and socket closed. A second call does nothing, since
		// theSocket is null.
		enter("close", "");
		if (theSocket != null) {
			trcMsg(new StringBuffer().append("Closing ").append(this).toString());
			fireClosing();
			try {
				Thread.currentThread().interrupt();
				clearStack();
			} catch (Throwable t) {
				trcMsg(new StringBuffer().append("Could not interrupt my thread: ").append(t).toString());
				Trace.printStackTrace(this, t);
			}
			
			theWriter.close();
			theReader.close();
			theSocket.close();

			theSocket = null;
			theReader = null;
			theWriter = null;
			thePacket = null;

			fireClosed();
		}
		leave("close", "");
		return;
	}

	private void fireBeginCall(String sFunction, EciPar inPar)
	{
		// Listeners are copied first, so adding or removing one during notification does not
		// affect this round. A failing listener is logged, and the rest are still notified.
		Object[] lst = theConListeners.toArray();
		for (int i = 0; i < lst.length; i++) {
			try {
				((EciServerConListener)lst[i]).beginCall(this, sFunction, inPar);
			} catch (Throwable t) {
				errMsg(new StringBuffer().append("Caught ").append(t).append(" while fireing beginCall\n").toString());
				Trace.printStackTrace(this, t);
			}
		}
		return;
	}

	private void fireEndCall(String sFunction, EciPar outPar)
	{
		Object[] lst = theConListeners.toArray();
		for (int i = 0; i < lst.length; i++) {
			try {
				((EciServerConListener)lst[i]).endCall(this, sFunction, outPar);
			} catch (Throwable t) {
				errMsg(new StringBuffer().append("Caught ").append(t).append(" while fireing endCall\n").toString());
				Trace.printStackTrace(this, t);
			}
		}
		return;
	}

	protected void fireEndCall(String sFunction, Exception e)
	{
		Object[] lst = theConListeners.toArray();
		for (int i = 0; i < lst.length; i++) {
			try {
				((EciServerConListener)lst[i]).endCall(this, sFunction, e);
			} catch (Throwable t) {
				errMsg(new StringBuffer().append("Caught ").append(t).append(" while fireing endCall\n").toString());
				Trace.printStackTrace(this, t);
			}
		}
		return;
	}

	private void fireClosing()
	{
		Object[] lst = theConListeners.toArray();
		for (int i = 0; i < lst.length; i++) {
			try {
				((EciServerConListener)lst[i]).closing(this);
			} catch (Throwable t) {
				errMsg(new StringBuffer().append("Caught ").append(t).append(" while fireing closing\n").toString());
				Trace.printStackTrace(this, t);
			}
		}
		return;
	}

	protected void fireClosed()
	{
		Object[] lst = theConListeners.toArray();
		for (int i = 0; i < lst.length; i++) {
			try {
				((EciServerConListener)lst[i]).closed(this);
			} catch (Throwable t) {
				errMsg(new StringBuffer().append("Caught ").append(t).append(" while fireing closed\n").toString());
				Trace.printStackTrace(this, t);
			}
		}
		return;
	}

	protected void setThread(Thread thread)
	{
		theThread = thread;
		return;
	}

	public String getRCSId() { return getClassRCSId(); }

	public static String getClassRCSId() { return "$Id: IpcServerRunnable.java,v 34.13 2007/10/02 09:39:20 devuser Exp $"; }

	protected void errMsg(String sMsg) { Trace.errMsg(this, sMsg); return; }

	protected void dbgMsg(String sMsg) { Trace.dbgMsg(this, sMsg); return; }

	protected void trcMsg(String sMsg) { Trace.trcMsg(this, sMsg); return; }

	protected void infoMsg(String sMsg) { Trace.infoMsg(this, sMsg); return; }

	protected void enter(String sMethod, String sParams) { Trace.enter(this, sMethod, sParams); return; }

	protected void leave(String sMethod, String sMsg) { Trace.leave(this, sMethod, sMsg); return; }

	protected void leave(String sMethod, Exception e) { Trace.leave(this, sMethod, e); return; }

}
