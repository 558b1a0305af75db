/*
 * Builds the action job for one request message by reading a package name and a class name from
 * Config, joining them with a dot, loading that class by reflection and handing it the message
 * before returning it. Each call makes a new instance. If the class cannot be found, created or
 * accessed, the error is logged and null is returned.
 */
package com.jalvono.plmapi.service.async;

import java.security.PrivilegedAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory that will return privileged action job.  At runtime decides
 * which class to instantiate.
 */
public final class AsyncActionFactory {
	private static final Log LOG =  LogFactory.getLog(AsyncActionFactory.class);

	private PrivilegedAction actionImpl;

	private AsyncActionFactory() {
	}

	// Get the async action implementation from property and
	// instantiate it via reflection.
	public static PrivilegedAction getAsyncAction(Message reqMessage) {
		String actionClassName = "";
		PrivilegedActionInterface action = null;
		try {			
			actionClassName = Config.getConfig().getProperty(
					Config.IMPL_PACKAGE);
			actionClassName = actionClassName + "."		
				+ Config.getConfig().getProperty(Config.ASYNC_ACTION);
			// The class needs a public no-argument constructor and must implement
			// PrivilegedActionInterface so that setMessage can be called.
			action =  (PrivilegedActionInterface)Class.forName(actionClassName).newInstance();
			action.setMessage(reqMessage);
			

		} catch (InstantiationException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ actionClassName, exc);
		} catch (IllegalAccessException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ actionClassName, exc);
		} catch (ClassNotFoundException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ actionClassName, exc);
		}

		return action;
	}
}
