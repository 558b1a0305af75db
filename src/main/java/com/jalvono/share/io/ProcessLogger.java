package com.jalvono.share.io;

import com.jalvono.share.trace.Trace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class ProcessLogger
	extends Thread
	{
	public static final String DEFAULT_LOGDIR = "log";

	public static final int DEFAULT_INTERVAL = 1000;

	public ProcessLogger()
		{
		this(DEFAULT_INTERVAL, null);
		}

	/**
	 * The files have the names <b>id</b>.out or <b>id</b>.err.
	 *
	 * @params iInterval time between processing the list of processes.
	 * @params sLogDir if not <b>null</b>, the directory where output files go.
	 *    Logging is immediately active.
	 *    Use setLogging(false) to stop output to the log directory.
	 * @see #setLogging(boolean)
	 */
	public ProcessLogger(int iInterval, String sLogDir)
		{
		enter(null, "interval=" + iInterval + ", logDir=" + sLogDir);
		theInterval = iInterval;
		// Logging starts on only when a directory is given. setLogDir may still reset the
		// directory to null, which leaves the flag on but creates no files.
		theLogFlag = sLogDir != null;
		setName("ProcessLogger");
		// Daemon, so a running logger does not keep the JVM alive.
		setDaemon(true);
		setLogDir(sLogDir);
		}

	/**
	 * @lock theProcesses
	 * Adds a new process to the list of processes.
	 * @param p a process.
	 */
	public void addProcess(Process p)
		{
		// The process's toString() becomes its id and its log file name.
		addProcess(p, p.toString(), null);
		}

	/**
	 * @lock theProcesses
	 * Adds a new process to the list of processes.
	 * @param p a process.
	 * @param sId name of the process
	 */
	public void addProcess(Process p, String sId, ProcessListener listener)
		{
		enter("addProcess", "process=" + p);
		try
			{
			// If the log files cannot be created, the entry constructor throws, the process is not
			// added, and the failure is only logged.
			synchronized (theProcesses)
				{
				theProcesses.addElement(new ProcessEntry(p, sId, listener));
				// Wakes run(), which waits on this monitor while the list is empty.
				theProcesses.notifyAll();
				}

			}
		catch (IOException e)
			{
			errMsg("Could not add process: " + e + "\n");
			}

		leave("addProcess", "");
		}

	/**
	 * @lock theProcesses
	 */
	public void removeProcess(Process p)
		{
		synchronized (theProcesses)
			{
			// Iterates a copy so entries can be removed from the live list during the loop. Every
			// entry holding p is closed.
			Vector<ProcessEntry> v = (Vector<ProcessEntry>) theProcesses.clone();
			for (ProcessEntry entry : v)
				{
				if ( entry.getProcess() == p )
					{
					entry.close();
					theProcesses.removeElement(entry);
					}
				}
			}
		}

	/**
	 * Sets the target directory for the log files.
	 *
	 * @param dir if <b>null</b> no logs will be written.
	 */
	public void setLogDir(String dir)
		{
		enter("setLogDir", "dir=" + dir);
		// An empty name, or a path that is not an existing directory, disables file output.
		if ( dir != null && (dir.length() == 0 || !new File(dir).isDirectory()) )
			{
			trcMsg("Directory '" + dir + "' does not exist\n");
			dir = null;
			}

		theLogDir = dir;
		leave("setLogDir", "");
		}

	/**
	 * Turns logging on or off.  Does not change the target log directory.
	 * By default no logging is done.
	 * @see #setLogDir(String)
	 *
	 * @param log if <b>true</b>, output will also be written to the log files
	 */
	public void setLogging(boolean log)
		{
		enter("setLogging", "log=" + log);
		// Affects only processes added later, because log files are opened when an entry is
		// created.
		theLogFlag = log;
		leave("setLogging", "");
		}

	public boolean isLogging()
		{
		return theLogFlag;
		}

	public void run()
		{
		// Replaces the thread name "ProcessLogger" that the constructor set.
		setName("Slurper");
		trcMsg("ProgressLogger running\n");
		while ( ! interrupted() )
			{
			Vector<ProcessEntry> v = null;  // clone
			synchronized (theProcesses)
				{
				if ( theProcesses.size() == 0 )
					{
					trcMsg("Sleeping..\n");
					try
						{
						theProcesses.wait();
						}
					catch (InterruptedException e)
						{
						trcMsg("Interrupted while waiting for the VProcesses monitor\n");
						}

					trcMsg("Awake...\n");
					}

				// The copy is slurped outside the lock, so addProcess and removeProcess are not
				// held up while streams are read.
				v = (Vector<ProcessEntry>) theProcesses.clone();
				}

			for (ProcessEntry entry : v)
				{
				// After an exit, check() still returns true once and closes the entry. The next
				// pass sees the null process, gets false and drops the entry.
				if ( entry.check() )
					entry.slurp();
				else
					theProcesses.removeElement(entry);

				}

			if ( ! interrupted() )
				{
				try
					{
					sleep(theInterval);
					}
				catch (InterruptedException e)
					{
					}
				}
			}
		}

	/**
	 * Used to list the processes that are slurped.
	 *
	 */
	private class ProcessEntry
		{
		public ProcessEntry(Process p, String sId, ProcessListener l)
			throws IOException
			{
			super();
			theId = sId;
			theProcess = p;
			theListener = l;
			rOut = new InputStreamReader(p.getInputStream());
			rErr = new InputStreamReader(p.getErrorStream());
			// The flag and directory are read only here, so later changes do not affect an
			// existing entry. Existing .out and .err files are overwritten.
			if ( theLogFlag && theLogDir != null )
				{
				String sOut = theLogDir + File.separator + sId + ".out";
				String sErr = theLogDir + File.separator + sId + ".err";
				try
					{
					trcMsg("Logging process " + sId + " to\n   " + sOut + " and\n   " + sErr + "\n");
					fOut = new FileWriter(sOut);
					fErr = new FileWriter(sErr);
					}
				catch (IOException e)
					{
					errMsg("Unable to create process log file: " + e + "\n");
					throw e;
					}
				}
			}

		public synchronized boolean check()
			{
			boolean ok = theProcess != null;
			if ( ok )
				{
				try
					{
					// exitValue throws IllegalThreadStateException while the process is still
					// running; that is how a live process is recognised.
					int iRC = theProcess.exitValue();
					trcMsg("Process " + theProcess + " exited with RC=" + iRC + "\n");
					try
						{
						// Listener failures are only logged, so a failing listener cannot stop the
						// slurping thread.
						if ( theListener != null )
							theListener.processTerminated(theProcess, iRC);

						}
					catch (Throwable t)
						{
						errMsg("Caught " + t + " while notifying process listener\n");
						Trace.printStackTrace(this, t);
						}

					// Drains what the process wrote before exiting, then releases the readers and
					// files.
					slurp();
					close();
					}
				catch (IllegalThreadStateException e)
					{
					ok = true;
					}
				}

			return ok;
			}

		/**
		 * Called by check after process is done, or by removeProcess.
		 */
		public synchronized void close()
			{
			trcMsg("Closing process '" + theId + "'\n");
			try
				{
				if ( fOut != null )
					{
					fOut.flush();
					fOut.close();
					fOut = null;
					}

				if ( fErr != null )
					{
					fErr.flush();
					fErr.close();
					fErr = null;
					}

				rOut.close();
				rErr.close();
				}
			catch (Exception e)
				{
				errMsg("Caught " + e + " while closing process '" + theId + "'\n");
				}

			// Fields are cleared even when a close fails, so later calls to check and slurp treat
			// the entry as finished.
			fOut = null;
			fErr = null;
			rOut = null;
			rErr = null;
			theProcess = null;
			theListener = null;
			}

		public synchronized boolean slurp()
			{
			boolean bEOF = false;
			if ( theProcess != null )
				{
				dbgMsg("Slurping output from process " + theId + "\n");
				try
					{
					// The inner slurp never reports EOF, so this returns true only after an
					// IOException.
					bEOF = slurp(rOut, fOut);
					bEOF |= slurp(rErr, fErr);
					}
				catch (IOException e)
					{
					errMsg("Caught exception " + e + "for process " + theId + "\n");
					bEOF = true;
					}
				}

			return bEOF;
			}

		public synchronized Process getProcess()
			{
			return theProcess;
			}

		public synchronized String getId()
			{
			return theId;
			}

		private boolean slurp(InputStreamReader r, FileWriter f)
			throws IOException
			{
			boolean bEOF = false;
			dbgMsg("Reading from stream\n");
			// Reads only while ready(), so the thread never blocks on a quiet process. Output is
			// read and discarded even without a log file, which keeps the child's pipe buffers
			// drained.
			while ( r.ready() )
				{
				// Reads up to BUF_SIZE (512) chars per call; a -1 result is only logged.
				int n = r.read(caBuf, 0, caBuf.length);
				if ( n == -1 )
					{
					dbgMsg("Process " + theId + ": Stream EOF reached\n");
					}
				else if ( f != null )
					{
					f.write(caBuf, 0, n);
					f.flush();
					}
				}

			return bEOF;
			}

		private String theId;

		private Process theProcess;

		private InputStreamReader rOut;

		private InputStreamReader rErr;

		private FileWriter fOut;

		private FileWriter fErr;

		private char[] caBuf = new char[BUF_SIZE];

		private ProcessListener theListener;

		private static final int BUF_SIZE = 512;

		}  // class ProcessEntry

	/**
	 * The list of processes.  A process is a maximum 4 tuple (p, id, out, err):<br>
	 * id - arbitrary identification string of the process<br>
	 * p - process object<br>
	 * out - file for the output stream<br>
	 * err - file for the error stream<br>
	 * @type Component[ProcessEntry]
	 * @semantic Maintains the list of processes that are slurped.
	 */
	private Vector<ProcessEntry> theProcesses = new Vector<ProcessEntry>();

	/**
	 * @semantic Interval between the slurping of the output and error streams.
	 */
	private int theInterval;

	/**
	 * @semantic Name of the directory where the files are written.
	 */
	private String theLogDir;

	/**
	 * @semantic If <b>true</b> then output to the log files is written.
	 *  If <b>false</b> then no log files are created for newly added processes.
	 */
	private boolean theLogFlag;

	/**
	 * Returns the RCS ID of the current class.
	 */
	public String getRCSId()
	{
return getClassRCSId();
	}

	/**
	 * Returns the RCS ID of the current class.
	 */
	public static String getClassRCSId()
	{
return "$Id: ProcessLogger.java,v 34.4 2007/02/20 14:16:50 devuser Exp $";
	}

/* === Trace and debug ========================================================================== */


	protected void fatalMsg(String msg)
		{
		Trace.fatalMsg(this, msg);
		}

	protected void errMsg(String msg)
		{
		Trace.errMsg(this, msg);
		}

	protected void warnMsg(String msg)
		{
		Trace.warnMsg(this, msg);
		}

	protected void infoMsg(String msg)
		{
		Trace.infoMsg(this, msg);
		}

	protected void trcMsg(String msg)
		{
		Trace.trcMsg(this, msg);
		}

	protected void dbgMsg(String msg)
		{
		Trace.dbgMsg(this, msg);
		}

	protected void enter(String method, String params)
		{
		Trace.enter(this, method, params);
		}

	protected void leave(String method, String msg)
		{
		Trace.leave(this, method, msg);
		}

	protected void leave(String method, Exception e)
		{
		Trace.leave(this, method, e);
		}

	protected boolean isTraced()
		{
		return Trace.isTraced(this);
		}

	protected boolean isDebugged()
		{
		return Trace.isDebugged(this);
		}

	}  // class ProcessLogger
