/*
 * Runs the ECI connector through SdkConnectorExample.main, which prints one XML response per
 * request file, and parses that printed output back into responses. Before all tests, a PLM server
 * listens on a free port, and an ECI daemon runs in a background thread with its own free ports
 * and a start command that launches the same server class. After all tests, the daemon is told
 * over its admin port to shut down, and its thread is joined. One test connects straight to the
 * server, one goes through the daemon with callbacks on, and one drives EciConnector by hand to
 * check error and polling answers.
 */
package com.jalvono.plmapi.connector.eci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.eci.daemon.DaemonConnector;
import com.jalvono.eci.daemon.EciDaemon;
import com.jalvono.eci.EciPar;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmArrayObject;
import com.jalvono.plmapi.api.impl.PlmEciHelper;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.example.SdkConnectorExample;
import com.jalvono.plmapi.connector.impl.ConnectParametersImpl;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.stubs.plmserver.PlmData;
import com.jalvono.stubs.plmserver.PlmServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ECI connector's jobs through the example start and the example requests: directly
 * against the PLM server stand-in, and through the daemon with the callback server.
 */
class EciConnectorTest {

    private static final String PWD = "secret";
    /**
     * These ports are chosen once in startServers and shared by all tests; the daemon thread is
     * kept so stopDaemon can wait for it.
     */
    private static int serverPort;
    private static int daemonPort;
    private static int adminPort;
    private static Thread daemonThread;

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed again and only the number
        // is kept.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeAll
    static void startServers() throws Exception {
        serverPort = freePort();
        // The server is started in-process on serverPort for the direct connection, and reads the
        // same data file the daemon's start command passes.
        new PlmServer(new PlmData(new File(PlmServer.DATA_FILE)), serverPort).start();
        daemonPort = freePort();
        adminPort = freePort();
        int first = freePort();
        Properties p = new Properties();
        p.setProperty("Port", Integer.toString(daemonPort));
        p.setProperty("AdminPort", Integer.toString(adminPort));
        p.setProperty("RegistrationPort", Integer.toString(freePort()));
        // The range runs from first to first+10, eleven ports in all.
        p.setProperty("PortRange", first + "-" + (first + 10));
        p.setProperty("AdminPwd", PWD);
        p.setProperty("ControlFreq", "200");
        // The start command runs java from this JVM's home, with the classpath entry that holds
        // EciDaemon, the server class and the data file's absolute path.
        p.setProperty("StartCmd", String.join(" ", System.getProperty("java.home") + "/bin/java", "-cp",
            new File(EciDaemon.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            PlmServer.class.getName(), new File(PlmServer.DATA_FILE).getAbsolutePath()));
        // The daemon runs on its own thread, so startServers can return while it keeps serving.
        daemonThread = new Thread(new EciDaemon(p)::run);
        daemonThread.start();
    }

    @AfterAll
    static void stopDaemon() throws Exception {
        // Asks the daemon over the admin port to stop, then waits at most 30 seconds for its
        // thread to end.
        new DaemonConnector("localhost", adminPort, PWD).shutdownDaemon("AXALANTShutdown");
        daemonThread.join(30000);
    }

    /** Runs the example start on the example requests and returns the responses it prints. */
    private static List<PlmResponse> example(String... args) throws Exception {
        // -c picks the connector by name. Arguments ending in .xml are looked up under
        // examples/plmapi/, and all others pass unchanged.
        List<String> all = new ArrayList<>(Arrays.asList("-c", "agile.plmapi.eci"));
        for (String arg : args) {
            all.add(arg.endsWith(".xml") ? "examples/plmapi/" + arg : arg);
        }
        // System.out is swapped for a UTF-8 buffer while main runs and is restored in finally,
        // even if main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            SdkConnectorExample.main(all.toArray(new String[0]));
        } finally {
            System.setOut(stdout);
        }
        List<PlmResponse> responses = new ArrayList<>();
        // The lookahead splits before each XML declaration without dropping it, so each piece is
        // one whole response document, in request order.
        for (String xml : printed.toString("UTF-8").split("(?=<\\?xml)")) {
            responses.add(PlmResponseHelper.unmarshal(new XmlDocument(xml)));
        }
        return responses;
    }

    private static PlmObject object(PlmResponse response) {
        // Fails with the marshalled response as its message unless the status is success, then
        // returns the first object.
        assertTrue(response.getStatus().isSuccess(), () -> PlmResponseHelper.marshal(response).toString());
        return (PlmObject) response.getData().getObjects().iterator().next();
    }

    /** The first value of each parameter of an ECI result. */
    private static List<String> rows(PlmResponse response) {
        List<String> values = new ArrayList<>();
        for (String[] row : ((PlmArrayObject) object(response)).getEciPar().toVector()) {
            // A parameter with no values still gives an entry, an empty string, so the list stays
            // one-to-one with the parameters.
            values.add(row.length > 0 ? row[0] : "");
        }
        return values;
    }

    @Test
    void directConnectionCallsFunctionsAndAnswersFromTheSession() throws Exception {
        String url = "tcp://localhost:" + serverPort + "/plm";
        // Responses follow the arguments' file order: 0 init, 1 call, 2 async call, 3 poll of that
        // job, 4 server data, 5 user data, 6 clone, 7 call on the clone.
        List<PlmResponse> r = example(url, "DEMOEP", "DEMOEP", "init.xml", "eci-call.xml", "eci-call-async.xml",
            "eci-poll.xml", "eci-serverdata.xml", "eci-userdata.xml", "eci-clone.xml", "eci-call-clone.xml");
        assertTrue(r.get(0).getStatus().isSuccess());
        assertEquals(Arrays.asList("ENG,DEU"), rows(r.get(1)));
        assertEquals("job-1", r.get(2).getHeader().getParameterValue("job-id"));
        assertEquals(Arrays.asList("ENG"), rows(r.get(3)));
        assertEquals("e6", object(r.get(4)).getAttributeValue("server-version"));
        assertEquals("en", object(r.get(5)).getAttributeValue("language"));
        // The clone gets a connection ID other than "0", and the call made on the clone reports
        // that same ID.
        String clone = r.get(6).getHeader().getParameterValue("ConnectionID");
        assertNotEquals("0", clone);
        assertEquals(clone, r.get(7).getHeader().getParameterValue("ConnectionID"));
        assertEquals(Arrays.asList("DEMOEP", "USERS", "1001", "100", "n"), rows(r.get(7)));

        // A wrong password makes connect throw, rather than giving back an error response.
        assertThrows(PlmConnectorException.class,
            () -> new EciConnector().connect(new ConnectParametersImpl(url, "DEMOEP", "wrong")));
    }

    @Test
    void callbackConnectionCreatesRecordsAndPassesServerCallsToTheClient() throws Exception {
        // The -p parameter turns on the callback start, and the URL points at the daemon's plmeci
        // path instead of the server.
        List<PlmResponse> r = example("-p", "plm-connect-start-callback=true",
            "tcp://localhost:" + daemonPort + "/plmeci", "DEMOEP", "DEMOEP", "eci-document-count.xml",
            "eci-document-create.xml", "eci-document-count.xml", "eci-project-create.xml", "eci-message-async.xml",
            "eci-callback-poll.xml", "eci-callback-result.xml", "eci-poll.xml");
        // Counting documents before and after the create gives 0, then 1.
        assertEquals(Arrays.asList("0"), rows(r.get(0)));
        PlmObject document = object(r.get(1));
        assertEquals("D-400", document.getAttributeValue("number"));
        assertEquals("Pump drawing", document.getAttributeValue("description"));
        assertEquals("5", document.getAttributeValue("cid"));
        assertEquals(Arrays.asList("1"), rows(r.get(2)));
        assertEquals("Valve", object(r.get(3)).getAttributeValue("name"));

        // the server's mes_wri reaches the client by polling, the client's answer is eci_mes_wri's result
        String job = r.get(5).getHeader().getParameterValue("job-id");
        // The callback poll hands the server's message to the client as rows, and the callback
        // result that follows must carry the same job id.
        assertEquals("result-callback-poll-result-response", r.get(5).getHeader().getParameterValue("response-type"));
        assertEquals(Arrays.asList("I", "Hello from the server", "function=mes_wri"), rows(r.get(5)));
        assertEquals(job, r.get(6).getHeader().getParameterValue("job-id"));
        assertEquals(Arrays.asList("OK"), rows(r.get(7)));

        // disconnected: the daemon's private server has ended
        for (int i = 0; new DaemonConnector("localhost", adminPort, PWD).getListServers().toString().contains("plmeci");
             i++) {
            // Asks the daemon for its server list up to 100 times, 100 ms apart, until no entry
            // mentions plmeci.
            assertTrue(i < 100, "private server still running");
            Thread.sleep(100);
        }
    }

    @Test
    void failedCallsComeBackAsErrorsAndUnfinishedJobsAsLater() throws Exception {
        EciConnector connector = new EciConnector();
        connector.connect(new ConnectParametersImpl("tcp://localhost:" + serverPort + "/plm", "DEMOEP", "DEMOEP"));
        try {
            // An unknown ECI function, an unknown entity and an operation with no dot in it must
            // each come back as an error status, not as an exception.
            for (String operation : new String[] { "eci.eci_no_such_function", "gizmo.create", "eci" }) {
                PlmRequest request = PlmImplHelper.createRequest();
                request.getHeader().setOperationName(operation);
                request.getData().addObject(PlmEciHelper.createObjectEci(new EciPar()));
                PlmResponse response = connector.execute(request);
                assertTrue(response.getStatus().isError(), operation);
            }
            PlmRequest request = PlmImplHelper.createRequest();
            request.getHeader().setOperationName("serverdata.getdata"); // no object: an empty answer
            // An operation with no object still answers, and its marshalled status shows type S.
            assertTrue(PlmResponseHelper.marshal(connector.execute(request)).toString().contains("type=\"S\""));
            request = PlmImplHelper.createRequest();
            request.getHeader().setOperationName("eci.poll");
            request.getHeader().setParameter("request-type", "result-polling-request");
            request.getHeader().setParameter("job-id", "no-such-job");
            // Polling a job id the connector doesn't know answers "later" rather than failing, and
            // echoes the id back.
            PlmResponse response = connector.execute(request);
            assertEquals("result-polling-later-response", response.getHeader().getParameterValue("response-type"));
            assertEquals("no-such-job", response.getHeader().getParameterValue("job-id"));
        } finally {
            // Disconnects in finally, so a failed assertion doesn't leave the session open for
            // later tests.
            connector.disconnect();
        }
    }
}
