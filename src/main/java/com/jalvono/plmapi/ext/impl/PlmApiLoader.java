package com.jalvono.plmapi.ext.impl;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.ext.PlmApiExtensionException;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringEnumeration;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads physical classes based on their interface. Allows <code>PlmCallables<code>
 * and <code>PlmHandlers</code> to be registered. This class is generic in both
 * mechanics and does not manage the details of what is being loaded. Subclasses
 * implement the specialized behaviors.
 */
public abstract class PlmApiLoader<R> {

    private Logger mLogger = null;
    private StringArray mPackages = new StringArray();
    /**
     * Keyed by extension name. Only specifically named extensions are stored; defaults never enter
     * the cache.
     */
    private Map<String, R> mCache = new HashMap<String, R>();
    /**
     * One lock covers the cache check, class search and instantiation. Concurrent lookups are
     * serialized, and each name yields at most one cached instance.
     */
    private Object mCacheLock = new Object();

    /**
     * Creates a loader that can be configured based on the interface or
     * abstract class for which it should be loading data.
     */
    public PlmApiLoader(String loggerCategory) {
        mLogger = Trace.getLogger(loggerCategory);
    }
    
	/**
	 * Locates an extension for the entity and operation. Specifically named
	 * extensions are cached based on the extension name; default extensions
	 * are instantiated on each lookup.
	 */
	public R lookup(PlmEntity entity, String operation)
			throws PlmApiExtensionException {
		// Try to load the specifically named extension to perform the
		// function.
		String extName = getExtensionName(entity, operation);

		// Prepare the method result to return.
		R result = null;

		// Guard the cache while resolving the extension.
		synchronized (mCacheLock) {
			// If found then we have nothing more to do.
			if (null != (result = mCache.get(extName))) {
				// Every caller of the same extension name gets this same instance.
				return result;
			}

			// The packages are searched in registration order, and the first package holding a
			// matching class wins.
			Class<?> extClass = lookup(extName);

			// If a class was located then instantiate it.
			if (null != extClass) {
				// A null result from newInstance is treated as a failed instantiation.
				result = (R) ClassHelper.newInstance(extClass);
				if (null == result) {
					throw new PlmApiExtensionException(new StringBuffer()
							.append("Extension could not be instantiated: ")
							.append(extClass.getName()).toString());
				}
				// The instance is cached only after it has been created successfully. A failed
				// attempt leaves nothing cached, so the next lookup tries again.
				mCache.put(extName, result);
			} else {
				// Try to locate a default that can accept arguments.
				String defaultExtName = getDefaultExtensionName(entity,
						operation);

				Class<?> defaultExtClass = lookup(defaultExtName);

				if (null == defaultExtClass) {
					// The message names the specific extension, not the default that was also
					// missing.
					throw new PlmApiExtensionException(new StringBuffer()
							.append("Could not locate an extension named: ")
							.append(extName).toString());
				}
				// Instantiate the default extension to be called.
				result = (R) ClassHelper.newInstance(defaultExtClass);
				// Defaults are never cached, so each lookup that falls through to a default
				// creates a new instance.
				if (null == result) {
					throw new PlmApiExtensionException(new StringBuffer()
							.append("Extension could not be instantiated: ")
							.append(defaultExtClass.getName()).toString());
				}
			}

		}
		return result;
	}

	private Class<?> lookup(String extName) throws PlmApiExtensionException {
		Class<?> extClass = null;
		// A null name finds nothing. For a specific name, this makes the lookup fall through to
		// the default.
		if (null == extName) {
			return extClass;
		}
		StringEnumeration it = mPackages.strings();
		while (it.hasMoreElements()) {
			String pkg = it.nextElement();

			// Prepare the fully qualified extension class-name.
			String className = new StringBuffer().append(pkg).append(".")
					.append(extName).toString();

			mLogger.debug("Trying to load extension: " + className);

			// Attempt to locate the class definition.
			try {
				// If checkClass throws, the search stops at this package. Later packages are not
				// tried for a class of the right type.
				if ((extClass = ClassHelper.forName(className)) != null) {
					// Found a class instance then check it and exit the loop.
					checkClass(extClass, className);
					break;
				}
			} catch (ClassNotFoundException e) {
				// A class missing from one package is only logged at debug, and the loop moves on
				// to the next package.
				mLogger.debug("Skipping class: " + className);
			}

		}
		return extClass;
	}

    /**
     * Registers an individual package
     *
     * @param pkg the package to register
     */
    public void register(String pkg) {
        // Packages added after a name has been cached do not change the cached instance for that
        // name.
        mPackages.add(pkg);
    }

    /**
     * Registers multiple packages
     *
     * @param pkgs the packages to register
     */
    public void register(StringArray pkgs) {
        mPackages.addAll(pkgs);
    }

    /**
     * Defined by the concrete classes.
     */
    protected abstract String getClassName();

    /**
     * This method is invoked to check the loaded Java class against the
     * interface used to invoke it.
     *
     * @param clazz to use when instantiating the extension
     * @param className the name of the class to add the extension
     * @exception PlmApiExtensionException an error occurred applying the extension
     */
    protected abstract void checkClass(Class<?> clazz, String className) throws PlmApiExtensionException;

    /**
     * Determines the name of the extension class for the entity and operation.
     *
     * @param entity the entity to apply the extension for
     * @param operation the operation to perform on the extension
     * @return the physical extension name as a String
     */
    protected abstract String getExtensionName(PlmEntity entity, String operation);
    	
    /**
	 * Determines the name of the default extension class used when no
	 * specifically named extension is found.
	 * @param entity the entity to apply the extension for
	 * @param operation the operation to perform on the extension
	 * @return the physical default extension name as a String
	 */
    protected abstract String getDefaultExtensionName(PlmEntity entity, String operation);

}
