package com.jalvono.plmapi.service.async;

import java.security.PrivilegedAction;

/**
 * Implementations are created by reflection in AsyncActionFactory, and setMessage is called before
 * run.
 */
public interface PrivilegedActionInterface extends PrivilegedAction { 
	/**
	 * Pass in the message to the run method.
	 * @param reqMessage Message reqMessage
	 */
	public void setMessage(Message reqMessage);
}
