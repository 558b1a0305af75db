package com.jalvono.share.io;

import com.jalvono.share.trace.TerminalPrinter;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFilePrinter
	implements TerminalPrinter
	{
	/**
	 * 1048576 bytes is 1024 * 1024, one MiB.
	 */
	public static final long MAX_FILE_SIZE = 1048576L;

	public LogFilePrinter(String sFileName)
		throws IOException
		{
		this(new File(sFileName));
		}

	public LogFilePrinter(File f)
		throws IOException
		{
		super();
		theFile = f;
		theFormat = new SimpleDateFormat(".yyMMdd-HHmmss");
		// Opening in the constructor rotates any existing file at once, so every new printer
		// starts with an empty log.
		openLogFile();
		}

	/**
	 * Sets the maximum size of the log file.  Once the size has been reached,
	 * the file is closed, renamed with a timestamp suffix and a new log file
	 * is opened under the original name.
	 *
	 * @param size maximum size of the log-file in bytes.
	 */
	public void setMaxFileSize(long size)
		{
		maxFileSize = size;
		}

	/**
	 * Returns the maximum file-size.
	 */
	public long getMaxFileSize(long size)
		{
		// The argument is ignored; this returns the same value as getMaxFileSize().
		return maxFileSize;
		}

	/**
	 * Returns the maximum file-size.
	 */
	public long getMaxFileSize()
		{
		return maxFileSize;
		}

	/**
	 * Returns the name of the current log-file.
	 */
	public String getFilename()
		{
		return theFile.getAbsolutePath();
		}

	/**
	 * @lock this
	 * If a file already exists then the file will be renamed adding the string formatted
	 * <code>theFormat</code>.
	 */
	protected synchronized void openLogFile()
		throws IOException
		{
		String fileName = getFilename();
		if ( theFile.exists() )
			{
			// The backup name is the absolute path plus the timestamp, e.g.
			// "trace.log.070220-141650". A failed rename is only reported, and the FileWriter
			// below then overwrites the old content.
			File backup = new File(fileName + theFormat.format(new Date()));
			if ( !theFile.renameTo(backup) )
				System.err.println("Could not rename log-file");

			}

		// Rebuilt from the absolute path so that after renameTo, theFile still refers to the
		// original name.
		theFile = new File(fileName);
		theWriter = new FileWriter(theFile);
		}

	/**
	 * Writes the given text to the log file.
	 *
	 * @if not log-file open, tries to open one
	 */
	public synchronized void print(String sMessage)
		{
		if ( theWriter == null )
			{
			try
				{
				openLogFile();
				}
			catch (IOException e)
				{
				System.err.println("Could not open log-file: " + e.getMessage());
				}
			}

		if ( theWriter != null )
			{
			try
				{
				theWriter.write(sMessage, 0, sMessage.length());
				theWriter.flush();
				}
			catch (IOException e)
				{
				System.err.println("Could not write trace output to the log-file: " + e.getMessage());
				}

			// The size is checked after writing, so a file may exceed the limit by up to one
			// message before it is rotated. A new limit takes effect at the next print.
			if ( theFile.length() >= maxFileSize )
				{
				try
					{
					theWriter.close();
					theWriter = null;
					openLogFile();
					}
				catch (IOException e)
					{
					System.err.println("Could not switch log-file: " + e.getMessage());
					}
				}
			}
		}

	public void print(String message, Color c)
		{
		print(message);
		}

	/**
	 * Returns the RCS ID of the current class.
	 */
	public String getRCSId ()
		{
		return getClassRCSId();
		}

	/**
	 * Returns the RCS ID of the current class.
	 */
	public static String getClassRCSId ()
		{
		return "$Id: LogFilePrinter.java,v 34.3 2007/02/20 14:16:50 devuser Exp $";
		}

	private long maxFileSize = MAX_FILE_SIZE;
	private FileWriter theWriter;
	private File theFile;
	private DateFormat theFormat;
	}
