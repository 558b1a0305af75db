/*
 * Tests server-to-client callbacks: it registers a handler class for "mes_wri" with a callable
 * manager, connects to a server on localhost port 20001, and starts a callback server on that
 * connection. It then calls eci_mes_wri while the callback server runs. TestCallable only prints
 * the connection, function name and parameters it receives and returns null. The connection is
 * closed in a finally block, and System.exit then ends the JVM along with any threads still
 * running.
 */
package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

public final class TestCallback {
    private TestCallback() {
    } // TestCallback()

    //=========================================================================
    public static class TestCallable extends AbstractEciCallable {
        /**
         * Prints the incoming call between separator lines and returns null as its result.
         */
        public EciPar callEci(
            EciServerConnection con,
            String              function,
            EciPar              par
        ) throws CallException {
            System.out.println("--------------------------------------------------");
            System.out.println(
                "TestCallable: con=" + con + ", function = " + function + 
                ", par=\n" + par
            );
            System.out.println("--------------------------------------------------");
            return null;
        } // callEci()

        public String getName() { return "TestCallable"; }
    } // static class TestCallable extends AbstractEciCallable {

    //=========================================================================
    public static void main(String[] args) {
        EciConnection connection = null;

        // Only the trace options are read; the connection target is fixed below.
        for (int i=0; i<args.length; i++) {
            if ("-trace".equals(args[i])) {
                Trace.addMask(1);
            }
            else if ("-debug".equals(args[i])) {
                Trace.addMask(2);
            }
        }

        try {
            EciCallableManager callMan = new DefaultEciCallableManager();
            // Registered before the callback server is built from this manager.
            callMan.register("mes_wri", TestCallable.class);
            EciClientParams params = new EciClientParams("localhost", "20001", "DEMOEP", "DEMOEP", "yin");
            params.setEncoding("ISO8859-1");
            params.addOptions("SCOPE=PRIVATE");
            System.out.println("Opening connection to "+params);

            connection      = EciConnectionFactory.connect(params);
            EciPar retPar   = connection.call("eci_rea_edb_usr");
            System.out.println("I am "+retPar.get(1)+"/"+retPar.get(2));
            // Built from the already open connection and the manager that holds the registration.
            EciCallbackServer theServer = 
                EciConnectionFactory.createCallbackServer(connection, callMan);
            theServer.start();
            // end() finishes the buffer before it is passed to call().
            EciParBuffer par = new EciParBuffer();
            par.add("MESSAGE");
            par.addNew("Just a message");
            par.end();

            System.out.println("Calling eci_mes_wri on the server");
            connection.call("eci_mes_wri", par);
            System.out.println("Back from eci_mes_wri");

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        System.out.print("\nThis is the END");
        // Exits explicitly instead of returning, so threads started by the callback server cannot
        // keep the JVM alive.
        System.exit(0);
    } // main()
} // public final class TestCallback {
