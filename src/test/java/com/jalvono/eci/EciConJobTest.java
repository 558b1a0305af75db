/*
 * Starts one EciServer on a free loopback port, with a ServerCallable registered for eci_echo,
 * eci_fail and eci_mes_wri, and drives EciCon clients against it. The tests cover values
 * round-tripping with and without compression, server errors arriving as CallException,
 * asynchronous execute, pooling of connection clones, and a callback in which the server calls a
 * function back on the client. The server's callback listener stores each connection it reports in
 * the static callback reference, and ServerCallable reads it from there, so eci_mes_wri depends on
 * a connection having been reported first.
 */
package com.jalvono.eci;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.share.callable.CallableException;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** EciCon against an EciServer with registered callables, on loopback. */
class EciConJobTest {

    private static EciServer server;
    private static String port;
    private static final AtomicReference<EciConnection> callback = new AtomicReference<>();

    /** Answers eci_echo with its parameter, eci_fail with an error, eci_mes_wri by calling mes_wri back. */
    static class ServerCallable extends AbstractEciCallable {
        /**
         * Any registered function other than eci_fail and eci_mes_wri echoes its parameter
         * unchanged; eci_fail throws with a message, details and code 42, which the error test
         * checks field by field.
         */
        public EciPar callEci(EciServerConnection con, String function, EciPar par) throws CallException {
            if (function.equals("eci_fail"))
                throw new CallException("Bad input", "row 2", 42);
            if (function.equals("eci_mes_wri"))
                return callback.get().call("mes_wri", par);
            return par;
        }

        public String getName() {
            return "ServerCallable";
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        // The socket only finds a free port and is closed again before the server starts, so that
        // the server can bind the same port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = Integer.toString(s.getLocalPort());
        }
        DefaultEciCallableManager callMan = new DefaultEciCallableManager();
        for (String fn : new String[] {"eci_echo", "eci_fail", "eci_mes_wri"})
            callMan.register(fn, new ServerCallable());
        // The same port goes into the server's parameters here and, through params(), into every
        // client's.
        EciConParams params = new EciConParams(ConTypeEnum.TCPIP, "localhost", port, "<client>", "EciServer");
        params.setEncoding("UTF-8");
        server = new EciServer(params, callMan);
        // Each connection reported to the listener replaces the previous one in callback, so
        // eci_mes_wri calls back over the most recently reported connection.
        server.setCallbackListener(callback::set);
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.terminate();
    }

    private static EciConParams params() throws Exception {
        return new EciConParams(ConTypeEnum.TCPIP, "localhost", port, "eci", "EciConJobTest", null, null, "UTF-8");
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void rowsNewlinesAndBinaryValuesRoundTripInProtocolV1AndV2(boolean compression) throws Exception {
        EciConParams params = params();
        // With compression requested, the handshake ends on protocol version 2, and without it on
        // version 1, as the assertion after the call expects.
        if (compression)
            params.setCompression("BEST_COMPRESSION", 100);
        EciCon con = new EciCon(params);
        try {
            byte[] blob = {0, 10, (byte) 0xff, 'a', 0};
            // 3000 repeats of three characters give 9000 characters including a non-ASCII letter,
            // so multi-byte UTF-8 is carried across several packets.
            String big = "\u00e4bc".repeat(3000); // several packets
            // The buffer holds two rows: the first end() closes a row of two strings, the second a
            // row of the blob and the long string.
            EciParBuffer buf = new EciParBuffer();
            buf.add("first");
            buf.add("line 1\nline 2 \u00fc");
            buf.end();
            buf.add(blob);
            buf.add(big);
            buf.end();
            EciPar ret = con.call("eci_echo", buf);

            assertEquals(compression ? 2 : 1, con.getHandlerProtocolParameters().getVersion());
            // get(1) reads the first value and each bare get() the value after the last one read,
            // so the bare get() that follows getBlob(2) yields the long string.
            assertEquals(2, ret.getParNum());
            assertEquals("first", ret.get(1));
            assertEquals("line 1\nline 2 \u00fc", ret.get());
            assertArrayEquals(blob, ret.getBlob(2));
            // assertTrue on equals keeps the two 9000-character strings out of a failure message.
            assertTrue(big.equals(ret.get()), "long value");
            // the negotiated protocol stays in use
            assertEquals("again", con.call("eci_echo", "again").get(1));
        } finally {
            con.close();
        }
    }

    @Test
    void errorsOfTheServerComeBackAsCallExceptions() throws Exception {
        EciCon con = new EciCon(params());
        try {
            CallException e = assertThrows(CallException.class, () -> con.call("eci_fail"));
            assertEquals("Bad input", e.getMessage());
            assertEquals("row 2", e.getDetails());
            assertEquals(42, e.getRC());
            // An unregistered function fails with code 100 and a "No such callable" message, and
            // the next call shows the connection is still usable.
            e = assertThrows(CallException.class, () -> con.call("eci_unknown"));
            assertEquals("No such callable: eci_unknown", e.getMessage());
            assertEquals(100, e.getRC());
            assertEquals("still", con.call("eci_echo", "still").get(1));
        } finally {
            con.close();
        }
    }

    @Test
    void plainColumnsNeedNoLanguageAndAFailedConnectLeavesNoConnection() throws Exception {
        EciCon con = new EciCon(params());
        try {
            // decodeValue returns the DESCRIPTION value as given, with no language set on the
            // connection.
            assertEquals("plain", con.decodeValue("DESCRIPTION", "plain"));
        } finally {
            con.close();
        }
        EciConParams closed;
        // The socket bound here is closed before connecting, so nothing listens on that port and
        // connect has to fail.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = new EciConParams(ConTypeEnum.TCPIP, "localhost", Integer.toString(s.getLocalPort()), "eci", "EciConJobTest");
        }
        EciCon failed = new EciCon();
        assertThrows(ConnectionException.class, () -> failed.connect(closed));
        assertFalse(failed.isConnected());
    }

    @Test
    void executeAnswersThroughAnEciCallableResult() throws Throwable {
        EciCon con = new EciCon(params());
        try {
            // execute answers with an EciCallableResult: getResult gives the echoed parameter, or
            // for eci_fail throws a CallableException that keeps the server's code 42.
            EciCallableResult result = con.execute("eci_echo", new EciPacket("x", "async").getPar());
            assertEquals("async", result.getResult().get(1));
            CallableException e = assertThrows(CallableException.class, con.execute("eci_fail", new EciPar())::getResult);
            assertEquals(42, e.getRC());
        } finally {
            con.close();
        }
    }

    @Test
    void poolHandsOutClonesAndTakesThemBack() throws Exception {
        EciCon parent = new EciCon(params());
        try {
            // The first two requests give two distinct connections other than the parent, and the
            // third gives the parent itself.
            EciConPool pool = new EciConPool(parent, 1, 2);
            EciConnection first = pool.getConnection();
            EciConnection second = pool.getConnection();
            assertNotSame(parent, first);
            assertNotSame(first, second);
            assertSame(parent, pool.getConnection());
            assertEquals("pooled", first.call("eci_echo", "pooled").get(1));

            // A freed connection is the next one handed out; closing the other clone directly
            // leaves the pool with a size of 1.
            pool.freeConnection(first);
            assertSame(first, pool.getConnection());
            ((EciCon) second).close();
            assertEquals(1, pool.getSize());
        } finally {
            parent.close();
        }
    }

    @Test
    void callbackServerRunsTheCallableTheServerCallsBack() throws Exception {
        EciCon con = new EciCon(params());
        List<String> calls = new CopyOnWriteArrayList<>();
        DefaultEciCallableManager callMan = new DefaultEciCallableManager();
        callMan.register("mes_wri", new AbstractEciCallable() {
            public EciPar callEci(EciServerConnection c, String function, EciPar par) {
                calls.add(function + ": " + par.get(1));
                return new EciPacket(function, "shown").getPar();
            }

            public String getName() {
                return "MesWri";
            }
        });
        // The callback server pairs the client connection with a manager holding mes_wri; the
        // server's eci_mes_wri calls mes_wri back, and the callback's answer becomes the result of
        // the original call.
        EciCallbackServer callbackServer = EciConnectionFactory.createCallbackServer(con, callMan);
        try {
            callbackServer.start();
            assertEquals("shown", con.call("eci_mes_wri", "Just a message").get(1));
            assertEquals(List.of("mes_wri: Just a message"), calls);
        } finally {
            // The callback server is closed before the connection it serves.
            callbackServer.close();
            con.close();
        }
    }
}
