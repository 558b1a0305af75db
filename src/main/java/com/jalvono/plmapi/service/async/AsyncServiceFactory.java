/*
 * Creates the async service implementation by reflection, building the class name from Config as
 * package, then a dot, then class. The no-argument form reads the plain keys. The connector form
 * appends a dot and the connector key to both keys, so connector "x" reads "async.impl.package.x"
 * and "async.impl.service.x". Each call makes a new instance and stores it in the shared static
 * field before returning it.
 */
package com.jalvono.plmapi.service.async;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory that will return async service.  At runtime decides
 * which class to instantiate.
 */

public final class AsyncServiceFactory {
	private static final Log LOG =  LogFactory.getLog(AsyncServiceFactory.class);

	/**
	 * Holds the last instance either method created. A failed lookup does not reset it, so a
	 * failure returns whatever an earlier call stored, or null if no call has succeeded.
	 */
	private static AsyncService impl = null;

	private AsyncServiceFactory() {
	}


	// Get the async service implementation from property and
	// instantiate it via reflection.
	public static AsyncService getAsyncService() {
		String className = "";
		try {			
			className = Config.getConfig().getProperty(Config.IMPL_PACKAGE);
			className = className + "."
					+ Config.getConfig().getProperty(Config.ASYNC_SERVICE);
			
			impl = (AsyncService)Class.forName(className).newInstance();

		} catch (InstantiationException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ className, exc);
		} catch (IllegalAccessException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ className, exc);
		} catch (ClassNotFoundException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ className, exc);
		}

		return impl;
	}

	// Get the connector-specific async service implementation from property and
	// instantiate it via reflection.
	public static AsyncService getAsyncService(String connectorKey) {
		String className = "";
		try {			
			className = Config.getConfig().getProperty(Config.IMPL_PACKAGE+ "." + connectorKey);
			
			className = className + "."
					+ Config.getConfig().getProperty(Config.ASYNC_SERVICE+ "." + connectorKey);
			
			impl = (AsyncService)Class.forName(className).newInstance();

		} catch (InstantiationException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ className, exc);
		} catch (IllegalAccessException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ className, exc);
		} catch (ClassNotFoundException exc) {
			LOG.error("Exception occured getting action instance for class name "
					+ className, exc);
		}

		return impl;
	}
}
