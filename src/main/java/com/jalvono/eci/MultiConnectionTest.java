/*
 * Starts a requested number of threads at once, and each opens its own client connection to the
 * same host, port and app, calls one server function and prints which user it is connected as.
 * main reads the thread count, drops it from the argument list and gives each thread its own
 * clone, so each run() can strip trace flags from its copy. The two static counters are shared by
 * all threads and only label the printed lines. Each thread closes its connection in a finally
 * block, whether or not the call succeeded.
 */
package com.jalvono.eci;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

public final class MultiConnectionTest implements Runnable {
    /**
     * Counts connections whose first call returned; it is used only to number the printed output.
     */
    private static int connectionCount = 0;
    /**
     * Raised once at the start of each run() to give that thread its label number.
     */
    private static int threadCount     = 0;

    //=========================================================================
    private StringList args;

    //=========================================================================
    public MultiConnectionTest(StringList someArgs) {
        this.args = someArgs;
    } // MultiConnectionTest()

    //=========================================================================
    /** Format a number as a string with length >= len, adding leading zeroes
     * if necessary.
    **/
    //=========================================================================
    private static String fmtNum(int num, int len) {
        // For example fmtNum(7, 2) gives "07", while fmtNum(123, 2) stays "123", because padding
        // only ever adds digits.
        StringBuffer buf = new StringBuffer();
        buf.append(String.valueOf(num));
        while (buf.length() < len)
            buf.insert(0, "0");
        return buf.toString();
    } // fmtNum()

    //=========================================================================
    private static void usage() {
        // Exits the whole JVM, so reaching this from run() in one thread also ends every other
        // thread.
        System.err.println("Usage: MultiConnectionTest <threadNum> " +
            "[-trace][-debug] <host> <port> <app>");
        System.err.println("       This will start <threadNum> PLM servers " + 
            "on the specified host.");
        System.exit(0);
    } // usage()

    //=========================================================================
    @Override
    public void run() {
        EciClient connection = null;
        int    threadId      = ++threadCount;

        // Removing the recognised flags through the iterator leaves only the positional host, port
        // and app, which the size check below expects.
        StringIterator it = args.stringIterator();
        while (it.hasNext()) {
            String s = it.nextString();
            if (s.equals("-trace")) {
                // Trace masks are set through static calls, so each thread that parses the same
                // flag adds the same bit again.
                Trace.addMask(1);
                it.remove();
            }
            else if (s.equals("-debug")) {
                Trace.addMask(2);
                it.remove();
            }
        }
        if (args.size() != 3)
            usage();

        try {
            // Host, port and app come from the three remaining arguments; the fixed strings and
            // the scope option are the same for every thread.
            EciClientParams params = new EciClientParams(
                args.getString(0), 
                args.getString(1),
                "DEMOEP", "DEMOEP", args.getString(2), 
                "SCOPE=PRIVATE"
            );
            params.setEncoding("ISO8859-1");
            System.out.println("Opening connection to "+params);

            // connection is assigned only if construction succeeds, so when the constructor
            // throws, the finally block sees null and skips close().
            connection = new EciClient(params, 0, 0);
            EciPar    retPar = connection.call("eci_rea_edb_usr");
            // The connection number is taken only after the call returns, so a thread that failed
            // to connect or call gets no number.
            int       id     = ++connectionCount;
            System.out.println(
                "Thread #"     + fmtNum(threadId, 2) +
                ", connection #"+ fmtNum(id,       2) +
                ": I am "       + retPar.get(1)   +
                "/"             + retPar.get(2)
            );
        }
        catch (ConnectionException e) {
            System.out.println(
                "Thread #" + fmtNum(threadId, 2) + " failed:\n" +
                e + "\n"
            );
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            try {
                if (connection != null)
                    connection.close();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    } // run()

    //=========================================================================
    public static void main(String[] args) {
        // Fewer than four arguments means the thread count, host, port or app is missing; "-h"
        // first also shows usage, which exits.
        if (args.length < 4 || "-h".equals(args[0])) {
            usage();
        }
        // A non-numeric thread count throws NumberFormatException here, before any thread starts.
        int        threadNum = Integer.parseInt(args[0]);
        StringList argList   = new StringArray(args);
        argList.remove(0);
        System.out.println("--- Starting "+threadNum+" threads simultaneously");

        for (int i=0; i<threadNum; i++) {
            // Each thread gets a clone, so removing trace flags in one run() does not change the
            // list another thread is reading.
            new Thread(new MultiConnectionTest((StringList)argList.clone())).start();
        }
        // main returns right after starting the threads; the JVM keeps running until they finish,
        // since threads created from main are not daemons.
        System.out.println("--- End of main ---");
    } // main()
}  // public final class MultiConnectionTest implements Runnable {
