/*
 * Tests the asynchronous request path: an init request marked as result-asynch-request is queued
 * by the connector, run by the service's worker pool, and its result is then either fetched by
 * polling with the job id or posted to a notify URL. The tests read queue state straight from the
 * ASYNC_MSG_QUEUE table through the local ConnectionFactory, and awaitRow polls STATUS and RETRY
 * until they match or WAIT_MS runs out. The connector, its login and the worker pool are set up
 * once in connect and shared by all tests under SESSION.
 */
package com.jalvono.plmapi.service.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmRequestHelper;
import com.jalvono.plmapi.api.impl.PlmResponseHelper;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorFactory;
import com.jalvono.plmapi.connector.impl.ConnectParametersImpl;
import com.jalvono.plmapi.service.async.sdk.Bootstrap;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.util.sql.ConnectionFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The asynchronous request jobs through the SDK connector and the service's worker pool. Needs the
 * PostgreSQL queue that .ci/run sets up (system properties jalvono.db.url, jalvono.db.user,
 * jalvono.db.password).
 */
class AsyncServiceJobTest {

    /**
     * Put into the header of every request, so queued jobs and polls belong to the same session.
     */
    private static final String SESSION = "async-job-test";
    /**
     * Upper bound for each polling loop and for the wait on the notify post.
     */
    private static final long WAIT_MS = 40000;

    private static PlmConnector sConnector;

    @BeforeAll
    static void connect() throws Exception {
        // Looks the connector up by its configured name and this session id.
        sConnector = PlmConnectorFactory.getInstance().getConnector("agile.plmapi.sdk", SESSION);
        // the SDK stand-in's login, for a JVM where another test has switched the connector to remote login
        sConnector.connect(new ConnectParametersImpl("http://localhost:7001/plm", "admin", "admin123"));
        // creating the connector inside the server launched the worker pool; with remote login it didn't
        Bootstrap.launch();
    }

    /** an init request of the test's session with the given header parameters (name, value, ...) */
    private static PlmRequest request(String... parameters) throws Exception {
        // Header parameters come in as name/value pairs, so an odd count leaves the last name
        // without a value and throws on parameters[i + 1].
        PlmRequest request = PlmRequestHelper.unmarshal(new XmlDocument(
            "<plm:request xmlns:plm=\"urn:jalvono:plmapi:2.0\" format=\"plmapi_xml_2.0\">"
            + "<plm:header operation=\"init\" session-id=\"" + SESSION + "\"/><plm:data/></plm:request>"));
        for (int i = 0; i < parameters.length; i += 2) {
            request.getHeader().setParameter(parameters[i], parameters[i + 1]);
        }
        return request;
    }

    /** queues an asynchronous request and returns its job id */
    private static String enqueue(String... notify) throws Exception {
        PlmRequest request = request(notify);
        // Marks the request as asynchronous; the immediate answer must then be polling-later and
        // carry the job id.
        request.getHeader().setParameter("request-type", "result-asynch-request");
        PlmResponse response = sConnector.execute(request);
        assertEquals("result-polling-later-response", response.getHeader().getParameterValue("response-type"));
        return response.getHeader().getParameterValue("job-id");
    }

    /** STATUS and RETRY of the job's queue row */
    private static int[] row(String jobId) throws Exception {
        // The job id must be numeric, because it is parsed into the ID column's int; a missing row
        // fails the assertion with the job id in the message.
        try (Connection conn = ConnectionFactory.getLocalFactory().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT STATUS, RETRY FROM ASYNC_MSG_QUEUE WHERE ID = ?")) {
            ps.setInt(1, Integer.parseInt(jobId));
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next(), "row of job " + jobId);
                return new int[] {rs.getInt(1), rs.getInt(2)};
            }
        }
    }

    /** waits until the job's row has the status and retry count */
    private static void awaitRow(String jobId, int status, int retry) throws Exception {
        // The row is read once before the loop, so a row that already matches returns at once;
        // after the deadline the final assertEquals reports the last values seen as status/retry.
        long end = System.currentTimeMillis() + WAIT_MS;
        int[] row = row(jobId);
        while ((row[0] != status || row[1] != retry) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            row = row(jobId);
        }
        assertEquals(status + "/" + retry, row[0] + "/" + row[1], "status/retry of job " + jobId);
    }

    /**
     * Returns the first object's server-version attribute that is not null, or null when no object
     * has one.
     */
    private static String serverVersion(PlmResponse response) throws Exception {
        for (Object child : response.getData().getObjects()) {
            String version = ((PlmChild) child).getAttributeValue("server-version");
            if (version != null) {
                return version;
            }
        }
        return null;
    }

    @Test
    void queuedRequestRunsInTheWorkerPoolAndIsFetchedByItsJobId() throws Exception {
        String jobId = enqueue();
        PlmResponse response;
        long end = System.currentTimeMillis() + WAIT_MS;
        // Sleeps before each poll and keeps polling while the answer is still polling-later,
        // stopping at the deadline.
        do {
            Thread.sleep(200);
            response = sConnector.execute(request("request-type", "result-polling-request", "job-id", jobId));
        } while ("result-polling-later-response".equals(response.getHeader().getParameterValue("response-type"))
                 && System.currentTimeMillis() < end);
        assertEquals(jobId, response.getHeader().getParameterValue("job-id"));
        assertTrue(response.getStatus().isSuccess(), response.getStatus().getType());
        // The queued run must give the same server version as a direct synchronous init in this
        // session.
        assertEquals(serverVersion(sConnector.execute(request())), serverVersion(response));
        assertNotNull(serverVersion(response));
    }

    @Test
    void responseIsPostedToTheNotifyUrlAndTheMessageMarkedReplied() throws Exception {
        // Holds up to four posted bodies; add throws once it is full.
        BlockingQueue<String> posted = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, which is then read back for the notify URL.
        HttpServer listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        listener.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        listener.start();
        try {
            String jobId = enqueue("attrib-asynch-request-notify", "true", "attrib-asynch-request-notify-url",
                                   "http://localhost:" + listener.getAddress().getPort() + "/plm");
            // Gives null if nothing arrives within WAIT_MS.
            String body = posted.poll(WAIT_MS, TimeUnit.MILLISECONDS);
            assertNotNull(body, "nothing posted");
            PlmResponse response = PlmResponseHelper.unmarshal(new XmlDocument(body));
            assertEquals(jobId, response.getHeader().getParameterValue("job-id"));
            assertNotNull(serverVersion(response));
            // One successful run leaves the row in REPLIED with a retry count of 1.
            awaitRow(jobId, Message.STATUS_REPLIED, 1);
        } finally {
            // Stopped in finally so that the port is released even when an assertion fails.
            listener.stop(0);
        }
    }

    @Test
    void failingRequestIsRetriedUpToTheRetryCountThenLeftFailed() throws Exception {
        // a notify URL that drops each connection unanswered, so every post fails
        try (ServerSocket dropping = new ServerSocket(0)) {
            // Accepts each connection and closes it at once; when the server socket is closed at
            // the end of the try block, accept throws and the thread returns.
            Thread dropper = new Thread(() -> {
                while (true) {
                    try (Socket connection = dropping.accept()) {
                        // closed unanswered
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            // Daemon, so the thread cannot keep the JVM alive.
            dropper.setDaemon(true);
            dropper.start();
            String jobId = enqueue("attrib-asynch-request-notify", "true", "attrib-asynch-request-notify-url",
                                   "http://localhost:" + dropping.getLocalPort() + "/plm");
            // each run counts one; the first run and message.retry.count retries
            int runs = Config.getConfig().getPropertyInt(Config.MESSAGE_RETRY_COUNT) + 1;
            awaitRow(jobId, Message.STATUS_FAILED, runs);
            // Waits three wakeup intervals at 3000 ms per unit and checks the row again, so a
            // failed message must not be run any more.
            Thread.sleep(3000L * Config.getConfig().getPropertyInt(Config.THREAD_WAKEUP_INTERVAL));
            awaitRow(jobId, Message.STATUS_FAILED, runs);
        }
    }

    @Test
    void twoWorkersWithTheSameKeyLockTheMessageOnce() throws Exception {
        // a processed row, which the worker pool leaves alone
        MessageKey key;
        // Inserts a PROCESSED row with a new empty large object as request data, and RETURNING ID
        // gives its key without a second query.
        try (Connection conn = ConnectionFactory.getLocalFactory().getConnection();
             ResultSet rs = conn.createStatement().executeQuery("INSERT INTO ASYNC_MSG_QUEUE (TYPE, VERSION, STATUS, RETRY,"
                 + " REQ_DATA) VALUES (0, 0, " + Message.STATUS_PROCESSED + ", 0, lo_create(0)) RETURNING ID")) {
            rs.next();
            key = new MessageKey(rs.getInt(1), 0, 0);
        }
        AsyncService service = AsyncServiceFactory.getAsyncService();
        // The first lock succeeds; a second lock on the same key must throw AsyncException.
        service.lockMessage(key);
        assertThrows(AsyncException.class, () -> service.lockMessage(key));
    }
}
