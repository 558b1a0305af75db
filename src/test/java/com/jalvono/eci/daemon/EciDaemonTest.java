/*
 * Runs one EciDaemon in its own thread on free ports with a small configuration, then checks in a
 * fixed order: client programs in their own JVMs, raw request lines on the daemon port,
 * administration through DaemonConnector and DaemonConsole, the busy limit, and finally shutdown.
 * All tests share that daemon, and state carries over between them: the third changes StartCmd and
 * the last stops the daemon, so the @Order values must be kept. StartCmd launches PlmServer on its
 * data file in a new JVM, so each server the daemon assigns is a real process with a PID.
 */
package com.jalvono.eci.daemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.DefaultEciCallableManager;
import com.jalvono.eci.EciCallableManager;
import com.jalvono.eci.EciClient;
import com.jalvono.eci.EciClientParams;
import com.jalvono.eci.EciConnection;
import com.jalvono.eci.EciConnectionFactory;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.TestCallback;
import com.jalvono.share.util.StringList;
import com.jalvono.stubs.plmserver.PlmServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The daemon and the programs that go through it, against one daemon on free
 * ports whose StartCmd runs the PLM server stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EciDaemonTest {

    /**
     * The admin password is given to the daemon as AdminPwd and used by admin(), the shutdown
     * calls and the console run.
     */
    private static final String PWD = "secret";
    private static int port;
    private static int adminPort;
    private static Thread daemonThread;

    /**
     * Port 0 asks the system for a free port; the socket is closed on return so that the daemon
     * can bind that port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The command line that starts a main class of the built classes in a new JVM. */
    private static List<String> java(String... args) throws Exception {
        // The command is the running JVM's java binary, then -cp with the location EciDaemon was
        // loaded from, then the arguments; for StartCmd the list is joined with spaces, so these
        // paths must not contain any.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
            new File(EciDaemon.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    /** Runs a program with the given input and returns its output. */
    private static String run(String input, String... args) throws Exception {
        // The input is written and the stream closed before waiting, so a program reading stdin
        // sees its end; the program must exit within 60 seconds.
        Process p = new ProcessBuilder(java(args)).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.ISO_8859_1));
        p.getOutputStream().close();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "program does not end");
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** Sends a raw request to the daemon's port and returns the answer lines. */
    private static List<String> request(String line) throws Exception {
        return request(new Socket("localhost", port), line);
    }

    /** Sends a raw request on a socket connected to the daemon's port and returns the answer lines. */
    private static List<String> request(Socket socket, String line) throws Exception {
        // The socket is closed on return, whether this method or the caller opened it.
        try (Socket s = socket) {
            s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
            // shutdownOutput marks the end of the request, and the answer is read line by line
            // until the daemon closes its side.
            s.shutdownOutput();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            List<String> lines = new ArrayList<>();
            for (String l; (l = in.readLine()) != null;) {
                lines.add(l);
            }
            return lines;
        }
    }

    private static DaemonConnector admin() throws Exception {
        return new DaemonConnector("localhost", adminPort, PWD);
    }

    /**
     * Polls the condition every 100 ms and fails with the given message after 200 tries, about 20
     * seconds.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue(i < 200, what);
            Thread.sleep(100);
        }
    }

    @BeforeAll
    static void startDaemon() throws Exception {
        port = freePort();
        adminPort = freePort();
        int first = freePort();
        Properties p = new Properties();
        // Every port comes from freePort; PortRange is written as first-(first+30), so with a
        // first port of 40000 it reads 40000-40030.
        p.setProperty("Port", Integer.toString(port));
        p.setProperty("AdminPort", Integer.toString(adminPort));
        p.setProperty("RegistrationPort", Integer.toString(freePort()));
        p.setProperty("PortRange", first + "-" + (first + 30));
        p.setProperty("AdminPwd", PWD);
        // ControlFreq 200 is read back in the admin test; MaxThreads 2 and MaxRequests 2 give the
        // burst of four that the busy test depends on.
        p.setProperty("ControlFreq", "200");
        p.setProperty("MaxThreads", "2");
        p.setProperty("MaxRequests", "2");
        p.setProperty("StartCmd", String.join(" ",
            java(PlmServer.class.getName(), new File(PlmServer.DATA_FILE).getAbsolutePath())));
        EciDaemon daemon = new EciDaemon(p);
        // run is called on a plain thread so that the tests can join it after shutdown.
        daemonThread = new Thread(daemon::run);
        daemonThread.start();
    }

    @AfterAll
    static void stopDaemon() throws Exception {
        // The last test normally stops the daemon already; only if the thread is still alive is a
        // shutdown sent here.
        if (daemonThread.isAlive()) {
            admin().shutdownDaemon("AXALANTShutdown");
            daemonThread.join(30000);
        }
    }

    @Test
    @Order(1)
    void clientProgramsGetServersThroughTheDaemon() throws Exception {
        // TestConnection runs in its own JVM; its output must contain each marker below and no
        // Exception anywhere.
        String out = run("", "com.jalvono.eci.TestConnection", "localhost", Integer.toString(port), "app1");
        for (String s : new String[] {"I am DEMOEP/USERS", "EDB-CHR-ENC-JVM = ISO8859-1", "EDB-NLS-LNG = JPN",
                "Language ENG is not encoded!", "Decoded values: [", "This is the END"}) {
            assertTrue(out.contains(s), out);
        }
        assertFalse(out.contains("Exception"), out);

        out = run("", "com.jalvono.eci.MultiConnectionTest", "2", "localhost", Integer.toString(port), "app2");
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // counts the greetings: two connections give 2.
        assertEquals(2, out.split("I am DEMOEP/USERS", -1).length - 1, out);
        // The servers started for app2 have to leave the daemon's list once MultiConnectionTest
        // has closed its connections.
        await("private servers are shut down on close", () -> !admin().getListServers().toString().contains("app2"));

        // TestCallback's steps (its main names port 20001)
        EciCallableManager callMan = new DefaultEciCallableManager();
        // A private-scope connection through the daemon gets a callback server for mes_wri, and
        // TestCallback.TestCallable shows what it receives on System.out.
        callMan.register("mes_wri", TestCallback.TestCallable.class);
        EciClientParams params = new EciClientParams("localhost", Integer.toString(port), "DEMOEP", "DEMOEP", "app3");
        params.setEncoding("ISO8859-1");
        params.addOptions("SCOPE=PRIVATE");
        EciConnection con = EciConnectionFactory.connect(params);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            EciConnectionFactory.createCallbackServer(con, callMan).start();
            EciParBuffer par = new EciParBuffer();
            par.add("MESSAGE");
            par.addNew("Just a message");
            par.end();
            // System.out is captured only around the call, the time in which the callable prints,
            // and is restored in finally before the connection closes.
            System.setOut(new PrintStream(printed, true));
            con.call("eci_mes_wri", par);
        } finally {
            System.setOut(stdout);
            con.close();
        }
        assertTrue(printed.toString().contains("function = mes_wri"), printed.toString());
        assertTrue(printed.toString().contains("'Just a message'"), printed.toString());
    }

    @Test
    @Order(2)
    void daemonReconnectsShutsIdleServersDownAndRefuses() throws Exception {
        // The second client reuses the first one's session id and must get the same resource, so
        // both use one server; the first asked for TIMEOUT=0.01, so the server must leave the list
        // soon after both close.
        EciClient first = new EciClient(
            new EciClientParams("localhost", Integer.toString(port), "DEMOEP", "DEMOEP", "app4", "TIMEOUT=0.01"));
        EciClientParams again = new EciClientParams("localhost", Integer.toString(port), "DEMOEP", "DEMOEP", "app4");
        again.setSessionId(first.getSessionId());
        EciClient second = new EciClient(again);
        assertEquals(first.getParams().getResource(), second.getParams().getResource());
        assertEquals("DEMOEP", second.call("eci_rea_edb_usr").get(1));
        first.close();
        second.close();
        await("idle server is shut down after its timeout",
            () -> !admin().getListServers().toString().contains(first.getSessionId()));

        // A wrong password fails with error code 104, message Error and details "wrong password".
        ConnectionException e = assertThrows(ConnectionException.class, () -> new EciClient(
            new EciClientParams("localhost", Integer.toString(port), "DEMOEP", "wrong", "app5", "SCOPE=PRIVATE")));
        assertEquals(104, e.getErrCode());
        assertEquals("Error", e.getMessage());
        assertEquals("wrong password", e.getDetails());
        // Raw requests: an unknown server ID gets code 12 with its message, and the JDP/2.0 and
        // JDP/1.1 lines get codes 3 and 4 in the third answer line.
        assertEquals(Arrays.asList("0", "0", "12", "Error: no server with the requested ID"), request("JDP/1.0 2 none"));
        assertEquals("3", request("JDP/2.0 1 x").get(2));
        assertEquals("4", request("JDP/1.1 UTF-8 %%%").get(2));
    }

    @Test
    @Order(3)
    void adminCallsAndConsole() throws Exception {
        // An admin connection that sends nothing is held open while another admin call has to
        // finish within 10 seconds.
        try (Socket idle = new Socket("localhost", adminPort)) {
            // an admin client that sends nothing holds no other up
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> admin().getListServers());
        }
        DaemonConnector dc = admin();
        assertEquals("200", dc.getDaemonProperties().getProperty("ControlFreq"));
        // the client below gets a server started by this command
        String startCmd = String.join(" ",
            java("-Xmx64m", PlmServer.class.getName(), new File(PlmServer.DATA_FILE).getAbsolutePath()));
        // Setting StartCmd answers 0 and reads back unchanged, while an unknown property answers
        // 901.
        assertEquals("0", dc.setDaemonProperty("StartCmd", startCmd).get(2));
        assertEquals(startCmd, dc.getDaemonProperties().getProperty("StartCmd"));
        assertEquals("901", dc.setDaemonProperty("NoSuchProperty", "1").get(2));

        String assign = "JDP/1.0 1 EDB_ENV=app6&USERNAME=DEMOEP&PASSWORD=DEMOEP";
        // While disabled, the daemon answers an assign request with code 300; once enabled, the
        // same request gets code 0 and a session id as its second answer line.
        assertEquals("0", dc.disableDaemon().get(2));
        assertEquals(Arrays.asList("0", "0", "300", "Sorry, daemon not active"), request(assign));
        assertEquals("0", dc.enableDaemon().get(2));
        List<String> answer = request(assign);
        String sessionId = answer.get(1);
        assertEquals("0", answer.get(2));
        // The server list starts with the active state, shows the new session id and leaves out
        // the PASSWORD given in the request.
        String list = dc.getListServers().toString();
        assertTrue(list.startsWith("[active, ") && list.contains("SessionId=" + sessionId), list);
        assertFalse(list.contains("PASSWORD"), list);
        assertTrue(dc.getServerInfo(sessionId).contains("ServerState=8"));
        // After shutdownServer, getServerInfo for that session answers code 12, as for an unknown
        // ID.
        assertEquals("0", dc.shutdownServer(sessionId).get(2));
        assertEquals("12", dc.getServerInfo(sessionId).get(2));
        // A wrong admin password already fails in the DaemonConnector constructor.
        assertThrows(Exception.class, () -> new DaemonConnector("localhost", adminPort, "wrong"));

        // The console reads the password from stdin: with the right one it prints the prompt, a
        // list starting with *****, 200 and a success line; with a wrong one, the 900 answer.
        String out = run(PWD + "\n", DaemonConsole.class.getName(), "localhost", Integer.toString(adminPort));
        assertTrue(out.contains("Daemon password:") && out.contains("*****, 200, ") && out.contains("Successful request"), out);
        out = run("wrong\n", DaemonConsole.class.getName(), "localhost", Integer.toString(adminPort));
        assertTrue(out.contains("[0, 0, 900, Error: Wrong administration password]"), out);
    }

    @Test
    @Order(4)
    void burstOfMaxThreadsPlusMaxRequestsIsServedAndOneMoreIsBusy() throws Exception {
        // the idle daemon gets 2 + 2 connections at once; each holds its thread or waits until it sends its request
        List<Socket> burst = new ArrayList<>();
        // Four sockets that send nothing use up MaxThreads plus MaxRequests, so the fifth request
        // is answered busy with code 200; each held socket still gets code 12 once it sends.
        for (int i = 0; i < 4; i++) {
            burst.add(new Socket("localhost", port));
        }
        assertEquals(Arrays.asList("0", "0", "200", "Daemon busy, try again later"), request("JDP/1.0 2 none"));
        for (Socket s : burst) {
            assertEquals("12", request(s, "JDP/1.0 2 none").get(2));
        }
    }

    @Test
    @Order(5)
    void shutdownIsAnsweredBeforeTheDaemonAndItsServersStop() throws Exception {
        // The assign request starts a server process, whose PID is taken from the first PID= entry
        // of the server list up to the next comma.
        List<String> answer = request("JDP/1.0 1 EDB_ENV=app7&USERNAME=DEMOEP&PASSWORD=DEMOEP");
        String list = admin().getListServers().toString();
        int pos = list.indexOf("PID=") + 4;
        ProcessHandle server = ProcessHandle.of(Long.parseLong(list.substring(pos, list.indexOf(',', pos)))).get();
        assertTrue(server.isAlive(), answer.toString());

        // The shutdown goes to the client port rather than the admin port, and it has to be
        // answered with code 0 before the daemon thread ends and the server process is gone.
        StringList result = new DaemonConnector("localhost", port, PWD).shutdownDaemon("AXALANTShutdown");
        assertEquals(Arrays.asList("0", "0", "0", "Daemon shutdown regularly"), result);
        daemonThread.join(30000);
        assertFalse(daemonThread.isAlive());
        assertFalse(server.isAlive());
    }
}
