package com.jalvono.plmapi.connector.sdk;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalvono.api.IAgileSession;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmMetaDataEntryImpl;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.api.impl.PlmStatusEventImpl;
import com.jalvono.plmapi.api.impl.PlmStatusImpl;
import com.jalvono.plmapi.connector.PlmApiConnectorUtil;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorFactory;
import com.jalvono.plmapi.connector.impl.ConnectParametersImpl;
import com.jalvono.plmapi.session.adapter.PlmApiServerSessionAdapter;
import com.jalvono.share.xml.XmlDocument;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A user's SDK connector of the job tests, connected and called the way SdkConnectorExample does it,
 * with the request builders the tests share.
 */
public class SdkJobSupport {

    static final String URL = "http://localhost:7001/plm";
    static final PlmApiServerSessionAdapter sAdapter = new PlmApiServerSessionAdapter();

    private final String mSessionId;
    private final PlmConnector mConnector;

    static {
        // Set in the static initializer so the property is in place before any instance connects;
        // it is JVM-wide and never cleared here.
        System.setProperty(SdkConnector.SYSPROP_SDK_REMOTE_LOGIN, "true");
    }

    /** connects the user and puts the connector into the session */
    public SdkJobSupport(String sessionId, String user, String password) throws Exception {
        mSessionId = sessionId;
        mConnector = PlmConnectorFactory.getInstance().getConnector("agile.plmapi.sdk", sessionId);
        mConnector.connect(new ConnectParametersImpl(URL, user, password));
        // The connector is stored in the adapter shared by all instances, under this session id
        // and its connection id. disconnect() passes the same pair, so connect() must run first to
        // give a connection id.
        PlmApiConnectorUtil.setSessionAttribute(sAdapter, sessionId, mConnector.getConnectionID(), mConnector);
    }

    public PlmConnector getConnector() {
        return mConnector;
    }

    public IAgileSession sdk() {
        // Throws ClassCastException unless the connector's context is an SdkConnectorContext.
        return ((SdkConnectorContext) mConnector.getContext()).getSdkSession();
    }

    public void disconnect() throws Exception {
        PlmApiConnectorUtil.disconnect(sAdapter, mSessionId, mConnector.getConnectionID(), true);
    }

    /** the response of the request, sent in this session instead of example-session */
    public PlmResponse execute(String xml) throws Exception {
        Vector<String[]> in = new Vector<String[]>();
        // Every occurrence of example-session is replaced, not only the header's session-id, so
        // the literal text anywhere in the request changes too.
        in.add(new String[] {xml.replace("example-session", mSessionId)});
        // The operation executed is read back from the parsed header, so it always matches the XML
        // being sent.
        String function = PlmApiConnectorUtil.extractRequest(in).getHeader().getOperationName();
        // Only the first string of the first returned row is unmarshalled; any further rows are
        // dropped.
        return PlmResponseHelper.unmarshal(new XmlDocument(PlmApiConnectorUtil.execute(sAdapter, function, in, mConnector).get(0)[0]));
    }

    /** the response of examples/plmapi/file */
    public PlmResponse example(String file) throws Exception {
        // The path is relative to the working directory, and the file is decoded as UTF-8.
        return execute(new String(Files.readAllBytes(Paths.get("examples/plmapi", file)), "UTF-8"));
    }

    public String request(String operation, String parameters, String data) {
        // Operation, parameters and data go in unescaped: parameters and data must already be plm
        // XML fragments, and quotes in the operation break the header.
        return "<plm:request xmlns:plm=\"urn:jalvono:plmapi:2.0\"><plm:header operation=\"" + operation + "\" session-id=\""
            + mSessionId + "\">" + parameters + "</plm:header><plm:data>" + data + "</plm:data></plm:request>";
    }

    /** the response of the request with this operation, header parameters and data objects */
    public PlmResponse call(String operation, String parameters, String data) throws Exception {
        return execute(request(operation, parameters, data));
    }

    /** a named element: parameter, attribute or option */
    public static String tag(String kind, String name, String value) {
        // Name and value are not escaped; a value holding < or & must come escaped from the
        // caller.
        return "<plm:" + kind + " name=\"" + name + "\">" + value + "</plm:" + kind + ">";
    }

    public static String attr(String name, String value) {
        return tag("attribute", name, value);
    }

    public static String param(String name, String value) {
        return tag("parameter", name, value);
    }

    /** the first object of the response, which is no error */
    public static PlmObject first(PlmResponse response) {
        // An error response fails here with its own message rather than on the cast or index
        // below; data without objects still throws IndexOutOfBoundsException.
        assertFalse(response.getStatus().isError(), () -> message(response));
        return (PlmObject) response.getData().getObjects().get(0);
    }

    public static PlmStatusEventImpl event(PlmResponse response) {
        // Throws IndexOutOfBoundsException when the status has no events; message() checks for
        // that first.
        return (PlmStatusEventImpl) ((PlmStatusImpl) response.getStatus()).getEvents().get(0);
    }

    /** the first event's message, or the status type if there is none */
    public static String message(PlmResponse response) {
        List events = ((PlmStatusImpl) response.getStatus()).getEvents();
        return events.isEmpty() ? response.getStatus().getType() : event(response).getMessage();
    }

    /** name=value of the entry and all entries below it */
    public static String entries(PlmMetaDataEntryImpl entry) {
        // Depth first, parent before children, each as "name=value " with a trailing space. An
        // entry A=1 with child B and no value gives "A=1 B=null ".
        StringBuffer result = new StringBuffer(entry.getName()).append('=').append(entry.getValue()).append(' ');
        for (Iterator it = entry.getChildren().iterator(); it.hasNext();) {
            result.append(entries((PlmMetaDataEntryImpl) it.next()));
        }
        return result.toString();
    }
}
