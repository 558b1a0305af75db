/*
 * Runs EciServer and TestNative as separate JVM processes on the built classes, the server on a
 * free port and the client against it, then checks the client's output for a failed call to an
 * unknown function and for its closing line. It also checks that an EciCon for connection type 57
 * fails with a ConnectionException saying the native ECI library could not be loaded.
 */
package com.jalvono.eci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The programs EciServer and TestNative, each in a JVM of its own as README starts them. */
class EciServerJobTest {

    /** Starts a main class of the built classes in a new JVM. */
    private static ProcessBuilder java(String... args) throws Exception {
        // The command is the running JVM's java binary, then -cp with the location EciServer was
        // loaded from, then the class name and arguments; stderr is merged into stdout.
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = new File(EciServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        System.arraycopy(args, 0, cmd, 3, args.length);
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    @Test
    void testNativeTalksToEciServer() throws Exception {
        String port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = Integer.toString(s.getLocalPort());
        }
        // The server's output is discarded, so no unread pipe is left behind; the loop then probes
        // the port every 100 ms and fails after 100 tries, about ten seconds, before the client is
        // started.
        Process server = java("com.jalvono.eci.EciServer", port).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            for (int i = 0; ; i++) {
                try (Socket probe = new Socket("localhost", Integer.parseInt(port))) {
                    break;
                } catch (java.io.IOException e) {
                    assertTrue(i < 100, "EciServer does not listen");
                    Thread.sleep(100);
                }
            }
            Process client = java("com.jalvono.eci.TestNative", "1", "localhost", port).start();
            assertTrue(client.waitFor(30, TimeUnit.SECONDS));
            // ISO-8859-1 maps every byte to a character, so decoding never fails, whatever the
            // client printed.
            String out = new String(client.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(out.contains("com.jalvono.eci.CallException: No such callable: eci_rea_edb_usr [err=100]"), out);
            assertTrue(out.endsWith("This is the END"), out);
        } finally {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void protocol57NeedsTheNativeLibrary() {
        ConnectionException e = assertThrows(ConnectionException.class,
            () -> new EciCon(new EciConParams(ConTypeEnum.fromInt(57), "localhost", "1", "axalant", "TestNative")));
        assertEquals("Could not load native ECI library", e.getMessage());
    }
}
