/*
 * Connects the PLM API layer to an Agile SDK session and answers mapping lookups from an XML
 * connector configuration. The constructor builds the handler loader. When remote login is off, it
 * also makes sure the in-server bootstrap has been launched. connect opens a session in one of two
 * ways: remotely with user, password and URL, or inside the application server. It then wraps that
 * session in a fresh context and loads the configuration. The configuration sits in a static field
 * shared by every instance and is re-read only when the data model validation flag changes. Every
 * mapping getter delegates to it, so loadConnectorConfig must have run before any of them is
 * called.
 */
package com.jalvono.plmapi.connector.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.AgileSessionFactory;
import com.jalvono.api.IAgileSession;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.ConnectParameters;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.impl.AbstractPlmConnector;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.PlmServerConfig;
import com.jalvono.plmapi.ext.PlmServerConfigFactory;
import com.jalvono.plmapi.ext.PlmServerFile;
import com.jalvono.plmapi.ext.impl.PlmApiHandlerLoader;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.plmapi.service.async.AsyncService;
import com.jalvono.plmapi.service.async.AsyncServiceFactory;
import com.jalvono.plmapi.service.async.sdk.Bootstrap;
import com.jalvono.share.lang.BooleanHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.xml.XmlDocument;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Connector to be used for communication between PLM API Facade and a Agile SDK connector
 * </p>
 *
 */
public class SdkConnector
        extends AbstractPlmConnector {
    
    /**
     * resource name of the SDK connector file
     */
    public static final String SDK_FILE =
            "/plm-api-sdk.xml";

    /**
     * system property used to specify whether a remote login
     * should be done or not
     */
    public static final String SYSPROP_SDK_REMOTE_LOGIN =
            "agile.plmapisdk.remote-login";
    
    private final static Logger LOGGER =
            Trace.getLogger(SdkConnector.class);

    /**
     * Session owned by this connector; loginSDK replaces it and disconnect clears it.
     */
    private IAgileSession mSession;
    private String mServerVersion;
    /**
     * Set only by a remote login; after an in-server login it keeps its earlier value, which is
     * null on a new connector.
     */
    private String mServerURL;

    /**
     * Shared by all connector instances and written only under sdkConnectorConfigLock; it stays
     * null until the first loadConnectorConfig.
     */
    private static SdkConnectorConfig mConfig;

    // data model validation flag mConfig was read with
    private static boolean sConfigValidation;

    private static Object sdkConnectorConfigLock =
            new Object();

    /**
     * Rebuilt on every connect and set to null by disconnect, so getContext and getFile see null
     * whenever the connector is not connected.
     */
    private PlmContext mContext = null;

    /**
     * Created on the first getFile call and reused afterwards.
     */
    private FilefolderService mFilefolderService = null;

    private SdkHandlerLoader mLoader;

    /**
     * Fixed once at class load: true makes connect log in with the given user, password and URL;
     * false means the connector runs inside the application server and takes credentials from
     * there.
     */
    private static boolean sAllowRemoteLogin =
            false;

    static {
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case; an absent property or any other value keeps in-server mode.
        sAllowRemoteLogin = Boolean.getBoolean(SYSPROP_SDK_REMOTE_LOGIN);
    }

    public SdkConnector()
            throws PlmConnectorException {
        init();
    }

    public String getName() {
        return "Agile PLM API SDK Connector";
    }

    protected void init() throws PlmConnectorException {
        // Only in-server mode needs the bootstrap, and the isLaunched check stops later instances
        // from launching it again.
        if (!sAllowRemoteLogin) {
            if (!Bootstrap.isLaunched()) {
                Bootstrap.launch();
            }
        }

        // The loader receives this connector so that default handler names can use its
        // entity-class mapping.
        mLoader = new SdkHandlerLoader(this);

    }

    /**
     * Validation is only ever switched on here. An empty option or a value that is not true leaves
     * the global flag as it was, so a later connect cannot turn it off.
     */
    protected void initDataValidation(ConnectParameters params) {

        String optionValue = (String) params
                .getParameterValue("agile.plmapi.datamodel.validation");

        if (!StringHelper.isEmpty(optionValue)) {
            if (BooleanHelper.isTrue(optionValue)) {
                // enable validation
                PlmImplHelper.setDataModelValidation(true);

            }
        }
    }

    public void connect(ConnectParameters params)
            throws PlmConnectorException {
        LOGGER.trace("Entering connect");

        // figure out if already logged in
        // or if need to log in

        try {

            // An open session is reused without a new login, but the context, the configuration
            // check and super.init below still run on every call.
            if (null == mSession || !mSession.isOpen()) {

                // Runs before loadConnectorConfig because the cached configuration is re-read when
                // this flag differs from the one it was read with.
                initDataValidation(params);

                // only do a connect if the session was
                // null (was closed) or is closed

                // the actual connect logic is determined by
                // the system property specifying whether
                // we allow a remote ap-server connection
                // or are we running inside the ap-server
                if (sAllowRemoteLogin) {
                    // remote connection
                    loginSDK(params);
                } else {
                    // run inside the agile plm ap-server

                    // set user name
                    setUserName(params.getUsername());

                    // create session
                    loginSDK(null);
                }
                // Reached only after a fresh login, so reusing an open session keeps the existing
                // connection id.
                setConnectionID();
            }
        } catch (APIException ex) {
            // APIException often wraps the real failure, so the root cause's message is preferred
            // when present.
            String msg = (null != ex.getRootCause()) ? ex.getRootCause()
                    .getMessage() : ex.getMessage();
            throw new PlmConnectorException(
                    "Problem when trying to establish a SDK session. Error message is: "
                            + msg, ex);
    }
        // The context is rebuilt even when the session was reused, so callers holding an older
        // context keep their own reference to it.
        mContext = new SdkConnectorContext(this, mSession, mServerVersion, mServerURL);

        // connector specific configuration

        loadConnectorConfig();

        super.init();


    }

    public void loadConnectorConfig() throws PlmConnectorException {
        PlmServerConfig serverConfig;

        try {

            // configuration is coming from a file
            synchronized (sdkConnectorConfigLock) {

                // Example: the first connect runs with validation off and reads the file with flag
                // false. A later connect passes the option as true, the flags now differ, and the
                // file is read again. A connect with an unchanged flag reuses the cached object.
                if (mConfig == null || sConfigValidation != PlmImplHelper.isDataModelValidation()) {
                    serverConfig = PlmServerConfigFactory.getInstance(this);

                    // get access to the configuration file
                    PlmServerFile connectorConfig = serverConfig.getConnectorConfig();

                    // Replacing the static field switches the configuration for every connector
                    // instance at once.
                    mConfig = new SdkConnectorConfig(connectorConfig.getInputStream());
                    sConfigValidation = PlmImplHelper.isDataModelValidation();
                }
            }

        } catch (PlmException e) {
            throw new PlmConnectorException(e);
        }

    }

    public void disconnect()
            throws PlmConnectorException {
        LOGGER.trace("Entered disconnect");
        // close the session
        try {
            // Any failure here is wrapped as PlmConnectorException, including a call on a
            // connector that has no session. In that case neither mSession nor mContext is
            // cleared.
            mSession.close();
            mSession = null;
        } catch (Exception e) {
            throw new PlmConnectorException(
                    "Problem when trying to disconnect the Agile SDK session",
                    e);
        }
        mContext = null;
    }

    /**
     * Returns null when the session exists and is open. It returns a fatal status when the session
     * is null, when it is closed, or when isOpen itself throws.
     */
    public PlmFatalStatus isConnected() {
        PlmFatalStatus status = null;

        try {
            if (null == mSession) {
                status =
                    PlmSdkStatusHelper
                        .addFatalStatus(
                            LOGGER,
                            null,
                            null,
                            "The session for this connection was found to be null.",
                            getClass().getName(),
                            "Null session",
                            null,
                            null);
            } else {
                if (!mSession.isOpen()) {
                    status =
                        PlmSdkStatusHelper
                            .addFatalStatus(
                                LOGGER,
                                null,
                                null,
                                "The session for this connection was found to be closed.",
                                getClass().getName(),
                                "Closed session",
                                null,
                                null);
                }
            }

        } catch (APIException e) {
            status =
                PlmSdkStatusHelper.addFatalStatus(LOGGER, null, null,
                        "Error while trying to determine status of connection.",
                        null, null, null, e);
        }

        return status;
    }

    /**
     * Looks up the handler class name in the configuration and creates a new instance on every
     * call through the no-argument constructor. Three cases return null: an unknown class, a
     * failed instantiation (handler stays null), or a class that is not a PlmObjectHandler.
     */
    public PlmObjectHandler getActionHandler(String objectName) {
        Object handler = null;

        String handlerClassName = mConfig.getObjectHandlerClass(objectName);
        Class clazz;
        try {
            clazz = Class.forName(handlerClassName);
        } catch (ClassNotFoundException e) {
            LOGGER.error("Could not locate handler class: " + handlerClassName);
            return null;
        }
        try {
            handler = clazz.newInstance();
        } catch (InstantiationException e) {
            LOGGER.error("Could not instantiate object from class: "
                    + handlerClassName);
        } catch (IllegalAccessException e) {
            LOGGER.error("Could not instantiate object from class: "
                    + handlerClassName);
        }


        // Also catches the instantiation failures above, because instanceof is false for null.
        if (!(handler instanceof PlmObjectHandler)) {
            LOGGER.error("Class: " + handlerClassName
                    + " does not implement SdkObjectHandler.");
            return null;
        }

        return (PlmObjectHandler) handler;
    }

    public PlmContext getContext() {
        return mContext;
    }

    public PlmApiHandlerLoader getHandlerLoader() {
        return mLoader;
    }

    /**
     *
     * @param entity
     * @param subclassName name of subclass (can be null)
     * @param sourceAttribute name of attribute in standard data model
     */
    public String getTargetAttribute(String entity,
            String subclassName,
            String sourceAttribute) {
        // When data model validation is on, the configuration resolves the name through its
        // subclass maps before looking up the attribute.
        return mConfig.getTargetAttribute(entity,
                subclassName,
                sourceAttribute);
    }

    public String getSourceAttribute(String entity,
            String subclassName,
            String destinationAttribute) {
        return mConfig.getSourceAttribute(entity,
                subclassName,
                destinationAttribute);
    }

    public String getTable(String subclass, String attribute) {
        // A table lookup is the attribute value stored under the key "table" for this subclass and
        // attribute.
        return mConfig.getTable(subclass, attribute);
    }

    public String getFriendlyName(String subclass, String attribute) {
        // A friendly name is likewise the attribute value stored under the key "friendly-name".
        return mConfig.getFriendlyName(subclass, attribute);
    }

    public Collection getTargetAttributes(String entity) {
        return mConfig.getTargetAttributes(entity);
    }

    public Collection getSourceAttributes(String entity) {
        return mConfig.getSourceAttributes(entity);
    }

    public String getAttributeValueForSource(String object,
            String sourceAttName,
            String attributeName) {

        return mConfig.getAttributeValueForSource(object,
                sourceAttName,
                attributeName);

    }

    public String getAttributeValueForDestination(String object,
            String destinationAttName,
            String attributeName) {

        return mConfig.getAttributeValueForDestination(object,
                destinationAttName,
                attributeName);

    }

    // private *************************************************************

    private void loginSDK(
            ConnectParameters params)
            throws PlmConnectorException {

        // A null params selects in-server login; otherwise the remote URL and credentials come
        // from params.
        try {

            // disconnect any open session found in this facade
            if (null != mSession) {
                // Any previous session is closed first. Close errors are only traced, so a stale
                // session cannot block the new login.
                LOGGER.trace("Attempting to close previous session.");

                try {
                    mSession.close();
                } catch (Exception e) {
                    LOGGER
                            .trace(
                                    "An error was detected while closing the previous session before a new login attempt. Error message is: "
                                            + e.getMessage());
                }

                // Cleared before the login attempt, so a failed login leaves no session behind and
                // the next connect logs in again.
                mSession = null;
            }

            AgileSessionFactory agileSessionFactory = null;

            // determine which mode of execution we are running in:
            // "inside" the Agile PLM application server (service) or
            // from a tool client (remote)
            if (null == params) {
                // called from inside Agile Plm
                agileSessionFactory = AgileSessionFactory.getInstance(null);

                // attempt to create a session
                // the Java API can determine if it
                // runs inside the Agile Application server
                // and use the user name and password
                // values bound to the current thread
                mSession = agileSessionFactory.createSession(null);
                // This branch does not touch mServerURL.
                mServerVersion = agileSessionFactory.getServerVersion();
            } else {
                mServerURL = params.getServerURL();
                // called from tool (remote call to AP server)

                String userName = params.getUsername();
                String password = params.getPassword();

                // The factory takes a raw map keyed by its own USERNAME, PASSWORD and URL
                // constants.
                Map hashMap = new HashMap();
                hashMap.put(AgileSessionFactory.USERNAME, userName);
                hashMap.put(AgileSessionFactory.PASSWORD, password);
                hashMap.put(AgileSessionFactory.URL, mServerURL);

                mSession = AgileSessionFactory.createSessionEx(hashMap);
                // The version is stored as a string because the context exposes it as one.
                mServerVersion = String.valueOf(AgileSessionFactory.getVersionEx(hashMap));
            }
        } catch (APIException e) {
            String msg = (null != e.getRootCause()) ? e.getRootCause()
                    .getMessage() : e.getMessage();

            // doThrow is true, so every login failure is logged and then propagates as
            // PlmConnectorException.
            handleException(
                    "There was a problem when trying to establish a SDK session. Error is: "
                            + msg, e, true);
        }
    }

    private void handleException(
            String message,
            APIException t,
            boolean doThrow)
            throws PlmConnectorException {

        // Unwraps one level, so the log entry and the thrown exception carry the root cause
        // whenever the APIException has one.
        if (null == t.getRootCause()) {
            handleException(message, (Throwable) t, doThrow);
        } else {
            handleException(message, (Throwable) t.getRootCause(), doThrow);
        }
    }

    private void handleException(
            String message,
            Throwable t,
            boolean doThrow)
            throws PlmConnectorException {
        LOGGER.error(message, t);

        // With doThrow false the error is only logged; every call in this class passes true.
        if (doThrow) {
            throw new PlmConnectorException(message, t);
        }
    }

    public String getSubclassForEntity(String entity) {
        return mConfig.getSubclassForEntity(entity);
    }

    public String getEntityForSubclass(String subclass) {
        return mConfig.getEntityForSubclass(subclass);
    }

    public String getClassForEntity(String entity) {
        return mConfig.getClassForEntity(entity);
    }

    /**
     * Package-private so that SdkConnectorContext.getTableMappings can reach the configuration's
     * table relations.
     */
    Map getTableMappings() {
        return mConfig.getTableMappings();
    }

    public XmlDocument getMappingConfig() {
        return mConfig.getMappingConfig();
    }

    public String getRCSId() {
        return SdkConnector.getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: SdkConnector.java,v 34.29 2007/09/25 15:12:24 jdoe Exp $";
    }

    protected StringArray getCallables() {
        return mConfig.getCallables();
    }

    protected StringArray getHandlers() {
        return mConfig.getHandlers();
    }

    protected String getConnectorKey() {
        return "agile.plmapi.sdk";
    }

    protected AsyncService getAsyncService() {
        return AsyncServiceFactory.getAsyncService();
    }

    public PlmServerFile getFile(String ffNumber, String fileName)
            throws PlmException {
        // mContext is passed as it stands, so a call before connect or after disconnect hands the
        // service a null context.
        if (null == mFilefolderService) {
            mFilefolderService = new FilefolderService(getClass());
        }

        return mFilefolderService.getFile(mContext, ffNumber, fileName);
    }

    public String getConnectorId()
    {
        // Returns the same literal as getConnectorKey; keep the two in step.
        return "agile.plmapi.sdk";
    }
}
