/*
 * Opens a native connection directly through EciCon, taking the connection type number, host and
 * resource from the command line. It calls one function and prints the returned user. Options are
 * parsed by CallableParam, and the connection is closed in a finally block before the JVM exits.
 */
package com.jalvono.eci;

import com.jalvono.share.callable.CallableParam;
import com.jalvono.share.trace.Trace;

public final class TestNative {
    private TestNative() {
    } // TestNative()

    //=========================================================================
    public static void main(String[] args) {
        EciCon connection = null;

        CallableParam par = new CallableParam(args);
        if (null != par.getOption("trace"))
            Trace.addMask(1);
        if (null != par.getOption("debug"))
            Trace.addMask(2);
        // Options are not counted as arguments; exactly protocol, host and resource are required.
        if (par.getArgNum() != 3) {
            System.err.println("Usage: TestNative [-trace][-debug] protocol host resource");
            return;
        }

        try {
            // The first argument is a number turned into a connection type; a non-numeric value
            // throws NumberFormatException, which the catch below prints.
            EciConParams params =new EciConParams(ConTypeEnum.fromInt(Integer.parseInt(par.getArg(0))),
                                               par.getArg(1), par.getArg(2), "axalant", "TestNative");
            params.setEncoding("ISO8859-1");
            System.out.println("Opening connection to "+params);

            connection      = new EciCon(params);
            EciPar retPar   = connection.call("eci_rea_edb_usr");
            System.out.println("I am "+retPar.get(1)+"/"+retPar.get(2));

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
        // Ends the JVM explicitly after the connection has been closed.
        System.exit(0);
    } // main()
} // public final class TestNative
