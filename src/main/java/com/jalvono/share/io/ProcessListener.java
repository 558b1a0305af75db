package com.jalvono.share.io;

import java.util.EventListener;

/**
 * Receives termination notices for processes it watches, as an EventListener.
 */
public interface ProcessListener
	extends EventListener
	{
	/**
	 * Called when a watched process has terminated.
	 */
	public void processTerminated(Process p, int iRC);
	}
