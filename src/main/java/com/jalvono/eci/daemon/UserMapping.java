package com.jalvono.eci.daemon;

/**
 * Maps the properties of a server request before the daemon looks for or
 * starts a server. The class is named by the daemon property
 * <code>Mapping</code>; it needs a public default constructor.
 *
 * @see DefaultMapping
 */
public interface UserMapping {

	/**
	 * Adapts the properties of a server request.
	 *
	 * @param oSp the properties; may be changed in place.
	 * @throws ServerPropertiesException if the request must be refused.
	 */
	void map(ServerProperties oSp) throws ServerPropertiesException;
}
