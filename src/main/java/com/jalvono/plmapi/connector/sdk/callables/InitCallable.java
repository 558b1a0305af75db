/*
 * Answers an init request with the current user's settings and the server version, after
 * optionally switching data-model validation. When an SDK session is found, a header parameter can
 * turn validation on or off, and only a real change of state sets the new flag and reloads the
 * connector configuration. The user preferences and file server URL, then the server version, are
 * each added as separate objects to one shared response. Each failure becomes a status on that
 * response rather than an exception, so the later steps still run.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.api.APIException;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.INode;
import com.jalvono.api.IProperty;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.NodeConstants;
import com.jalvono.api.PropertyConstants;
import com.jalvono.api.UserConstants;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;
import com.jalvono.share.lang.BooleanHelper;
import com.jalvono.share.lang.StringHelper;

import java.util.TimeZone;

public class InitCallable extends SdkCallable {

    public InitCallable() {
        super(InitCallable.class);
    }

    @Override
    public PlmResponse call(PlmApiHandlerManager requestHandlerManager,
                            PlmContext plmContext,
                            String operation,
                            PlmRequest request) {
        PlmInternalResponse response = null;

        // One response is created up front and passed to both data-gathering helpers, which add
        // their objects and statuses to it.
        response = PlmImplHelper.createResponse(request, false);

        IAgileSession sdkSession = this.getSession(plmContext);
        if (null != sdkSession) {
            // check DataModelValidation parameter at header level, if it changes reload configuration
            String sDataModelValidation = request.getHeader().getParameterValue("agile.plmapi.datamodel.validation");
            // An empty or absent parameter leaves validation as it is. The value false only takes
            // effect when validation is currently on, so a request that changes nothing does not
            // reload the configuration.
            if (!StringHelper.isEmpty(sDataModelValidation) && BooleanHelper.isFalse(sDataModelValidation)) {
                if (PlmImplHelper.isDataModelValidation() == true) {
                    // The flag changes before the reload. If the reload fails, a fatal status is
                    // added, the flag stays changed, and the user and server data below are still
                    // gathered.
                    try {
                        PlmImplHelper.setDataModelValidation(false);    // reload the configuration without data model validation
                        plmContext.loadConnectorConfig();
                    } catch (PlmConnectorException pe) {
                        PlmSdkStatusHelper.addFatalStatus(
                                this.getLogger(),
                                response,
                                null,
                                "The LocadConnectorConfig has failed",
                                "initCallable.call",
                                pe.getClass().getName(),
                                "-1",
                                pe);
                    }
                }
            } else if (!StringHelper.isEmpty(sDataModelValidation) && BooleanHelper.isTrue(sDataModelValidation)
                    && PlmImplHelper.isDataModelValidation() == false) {
                try {
                    PlmImplHelper.setDataModelValidation(true);
                    plmContext.loadConnectorConfig();
                } catch (PlmConnectorException pe) {
                    PlmSdkStatusHelper.addFatalStatus(
                            this.getLogger(),
                            response,
                            null,
                            "The LocadConnectorConfig has failed",
                            "initCallable.call",
                            pe.getClass().getName(),
                            "-1",
                            pe);
                }
            }
            // Both helpers return the same response object they were given, so their return values
            // are not needed here.
            getUserData(sdkSession, response);
            getServerData(plmContext, sdkSession, response);
        } else {
            // Without a session nothing is gathered, and the response carries only this fatal
            // status naming the connector id.
            String msg = "Could not locate valid SDK session in context to execute 'userdata.ifsurl'";
            String sdkFetchCtx = "Connector id=" + plmContext.getConnector().getConnectorId();
            PlmSdkStatusHelper.addFatalStatus(
                    this.getLogger(),
                    response,
                    null,
                    msg,
                    sdkFetchCtx,
                    PlmException.class.getName(),
                    null,
                    null);

        }

        return response;
    }

    /**
     * Builds a userdata object from the first row of the user's preferences table plus the default
     * time zone id of the JVM running this code, and adds it to the response. An SDK or PLM error
     * raised before the object is added leaves it out and becomes an error status instead.
     */
    private PlmResponse getUserData(IAgileSession session, PlmInternalResponse response) {
        try {
            // get ifs url
            IUser agileUser = session.getCurrentUser();
            ITable prefTbl = agileUser.getTable(UserConstants.TABLE_PREFERENCES);
            // Only the first preferences row is read.
            IRow prefRow = (IRow) prefTbl.iterator().next();
            String ifsURL = null;
            Object prefIFS = prefRow.getValue(UserConstants.ATT_PREFERENCES_PREFERRED_FILE_SERVER);

            Object lang = prefRow.getValue(UserConstants.ATT_PREFERENCES_LANGUAGE);
            // Concatenating with an empty string turns a null language into the text null rather
            // than failing.
            String language = ("") + lang;

            Object time = prefRow.getValue(UserConstants.ATT_PREFERENCES_TIME_ZONE);
            String timezone = ("") + time;
            // Any value containing null becomes empty, for example a missing preference that the
            // concatenation above turned into the text null.
            if (timezone.indexOf("null") != -1) {
                timezone = ""; //default timezone
            }

            // This zone belongs to the JVM, not the user, and is reported separately as
            // proxy-timezone-id.
            TimeZone tZ = TimeZone.getDefault();

            String localTZID = tZ.getID();


            // The file server URL is found by walking the admin tree: the server-location node,
            // then its child named by the preferred file server, then that node's internal locator
            // property. If any step is missing, fs-url stays null.
            if (prefIFS != null) {
                String preferredIFS = prefIFS.toString();
                IAdmin adminInstance = session.getAdminInstance();
                INode serverNode = adminInstance.getNode(NodeConstants.NODE_SERVER_LOCATION);
                if (serverNode != null) {
                    INode ifsNode = (INode) serverNode.getChildNode(preferredIFS);
                    if (ifsNode != null) {
                        IProperty ifsURLProp = ifsNode.getProperty(PropertyConstants.PROP_FILE_SERVER_INTERNAL_LOCATOR);
                        if (ifsURLProp != null) {
                            ifsURL = (String) ifsURLProp.getValue();
                        }
                    }
                }
            }

            PlmData data = response.getData();

            PlmObject userData = PlmFactory.createObject("userdata");
            userData.setAttributeValue("fs-url", ifsURL);
            userData.setAttributeValue("language", language);
            userData.setAttributeValue("timezone", timezone);
            userData.setAttributeValue("proxy-timezone-id", localTZID);
            data.addObject(userData);


        } catch (APIException apie) {
            PlmSdkStatusHelper.addErrorStatus(this.getLogger(), response, null, null, null, null, null, apie);
        } catch (PlmException e) {
            PlmSdkStatusHelper.addErrorStatus(this.getLogger(), response, null, null, null, null, null, e);
        }

        return response;
    }

    /**
     * Adds a serverdata object holding the version returned by getServerVersion. A PlmException
     * becomes an error status, and the object is then not added.
     */
    private PlmResponse getServerData(PlmContext plmContext, IAgileSession session, PlmInternalResponse response) {
        try {
            PlmObject serverdata = PlmFactory.createObject("serverdata");
            String version = getServerVersion(plmContext);
            serverdata.setAttributeValue("server-version", version);
            PlmData data = response.getData();
            data.addObject(serverdata);

        } catch (PlmException e) {
            PlmSdkStatusHelper.addErrorStatus(this.getLogger(), response, null, null, null, null, null, e);
        }

        return response;
    }

}
