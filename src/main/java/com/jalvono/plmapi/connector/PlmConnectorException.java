/*
 * Checked exception for connector connect, disconnect and configuration failures.
 */
package com.jalvono.plmapi.connector;

import com.jalvono.plmapi.api.PlmException;

public class PlmConnectorException extends Exception {
	private static final long serialVersionUID = 7261929152191944342L;

	public PlmConnectorException(String msg) {
		super(msg);
	}

	public PlmConnectorException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Copies the PlmException's message and cause, leaving the PlmException itself out of the
	 * cause chain.
	 */
	public PlmConnectorException(PlmException e) {
		super(e.getMessage(), e.getCause());
	}
}
