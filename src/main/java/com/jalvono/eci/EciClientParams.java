package com.jalvono.eci;

import com.jalvono.eci.daemon.AxalantPropTypeEnum;

/**
 * Connection parameters for {@link EciClient EciClient}.
 */
public class EciClientParams
  extends EciConParams
  {

	/**
	 * Create a connection parameters object. By default,
	 * partner ID and ID are preset to <code>axalant</code>
	 * and <code>JavaECI</code>.
	 * @param node      typically the host name or the IP address. 
	 * @param resource typically the daemon's port number.
	 * @param user    user name.
	 * @param pwd     password.
	 * @param application Name of the targeted application.
	 */
  public EciClientParams(
      String node, String resource, String user, String pwd, String application) {
    // Delegates with partner ID "axalant" and ID "JavaECI"; the next constructor then passes empty
    // options, which count as none.
    this(node, resource, "axalant", "JavaECI", user, pwd, application);
  }

  /**
   * Create a connection parameters object without options.
   * @param node      typically the host name or the IP address. 
   * @param resource typically the daemon's port number.
   * @param partnerId partner ID.
   * @param id      partner client key.
   * @param user    user name.
   * @param pwd     password.
   * @param application Name of the targeted application.
   */
  public EciClientParams(
      String node,
      String resource,
      String partnerId,
      String id,
      String user,
      String pwd,
      String application) {
	  // An empty options string means no options are added.
	  this(node, resource, partnerId, id, user, pwd, application, "");
  }

  /**
   * Create a connection parameters object. By default,
   * partner ID and ID are preset to <code>axalant</code>
   * and <code>JavaECI</code>.
   * @param node      typically the host name or the IP address. 
   * @param resource typically the daemon's port number.
   * @param user    user name.
   * @param pwd     password.
   * @param application Name of the targeted application.
   * @param options Connection options.
   */
  public EciClientParams(
      String node, String resource, String user, String pwd, String application, String options) {
    this(node, resource, "axalant", "JavaECI", user, pwd, application, options);
  }

  /**
   * Create a connection parameters object.
   * @param node      typically the host name or the IP address. 
   * @param resource typically the daemon's port number.
   * @param partnerId partner ID.
   * @param id      partner client key.
   * @param user    user name.
   * @param pwd     password.
   * @param application Name of the targeted application.
   * @param options Connection options; ignored if <code>null</code> or empty.
   */
  public EciClientParams(
          String node,
          String resource,
          String partnerId,
          String id,
          String user,
          String pwd,
          String application,
          String options) {
      // Client parameters always use the TCPIP connection type.
      super(ConTypeEnum.TCPIP, node, resource, partnerId, id, user, pwd);
      theApplication = application;
      // A null or empty options string skips addOptions entirely, so no option is added.
      if (options != null && options.length() > 0) 
        addOptions(options);
  }

  /**
   * Call by value equality.
   */
  public boolean equals(Object o) {
    boolean isEqual = o instanceof EciClientParams;

    if (isEqual) {
      EciClientParams par = (EciClientParams)o;
      // Both the base connection fields and the application name must match for two objects to be
      // equal.
      isEqual = super.equals(par);
      isEqual = isEqual && theApplication.equals(par.theApplication);
    }
    return isEqual;
  }

  public int hashCode() {
    // Combines the same two parts as equals, so equal objects get equal hash codes.
    return super.hashCode()+theApplication.hashCode();
  }

  /**
   * Get the session ID to connect to.
   * @return <code>null</code> if no session is to be connected to.
   */
  public String getSessionId() {
    // Returns whatever is stored under the session ID key, which setSessionId may have set to
    // null.
    return getOption(AxalantPropTypeEnum.SESSION_ID);
  }

  /**
   * Provide the session ID when connecting for the second time to the same
   * agent. A non-<code>null</code> session ID also sets the scope to
   * <code>PUBLIC</code>.
   * @param sessionId the session to connect to.
   * <code>null</code> if no such session has to be looked for.
   */
  public void setSessionId(String sessionId) {
    // The session ID is stored even when null, but only a non-null ID forces the scope to PUBLIC;
    // a null ID leaves any scope set earlier unchanged.
    getOptionParam().setOption(AxalantPropTypeEnum.SESSION_ID, sessionId);
    if (null != sessionId)
      getOptionParam().setOption(AxalantPropTypeEnum.SCOPE, "PUBLIC");
  }

  public String toString() {
    return super.toString()+", application="+theApplication;
  }

  /**
   * Test method. Used to find out
   * if object is completely filled.
   * @return <code>true</code> if yes.
   */
  public boolean check() {
    // The password may be empty but not null, whereas user and application must both be non-empty;
    // the base check runs first.
    return
      super.check()
        && getUser() != null
        && getUser().length() > 0
        && theApplication != null
        && theApplication.length() > 0
        && getPwd() != null;
  }

  /**
   * <p>Return the application name what was specified when creating this
   * connection parameters object.</p>
   */
  public String getApplication() {
    return theApplication;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: EciClientParams.java,v 34.8 2007/08/14 13:48:24 dev Exp $";
  }

  private String theApplication;

}
