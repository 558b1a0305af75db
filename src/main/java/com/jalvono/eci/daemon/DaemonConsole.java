package com.jalvono.eci.daemon;

import com.jalvono.share.callable.CallableParam;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;
import com.jalvono.share.util.TypedProperties;
import com.jalvono.share.util.TypedSysProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;

/**
 * A command-line console that asks for the daemon password and sends one fixed request code in the
 * 1.0 format, tracing the reply.
 */
public class DaemonConsole
{
    private static boolean theMainFlag = false;
    // Host where Eci Daemon is listening
    private String theHost = "";
    // Port where Eci Daemon is listening
    private String thePort = "";
    // Password to connect to Eci Daeon
    private transient String thePassword = "";
    // Manages the Eci Daemon parameters
    private TypedProperties thePropMan;


    /**
     *  Creates a simple console for the Agile EciDaemon
     *
     *@param  prop  the daemon properties.
     */
    public DaemonConsole(TypedProperties prop)
    {
        enter("DaemonConsole", "prop=" + prop);
        thePropMan = prop;

        if(theMainFlag)
            Trace.loadState(thePropMan);
    }


    /**
     * Set Host where Eci Daemon is running
     *
     * @param  sHost  Host name
     */
    private void setHost(String sHost)
    {
        theHost = sHost;
    }


    /**
     * Get Host where Eci Daemon is running
     *
     *@return Host name 
     */
    private String getHost()
    {
        return theHost;
    }


    /**
     * Port where Eci Daemon is listening
     *
     * @param  sPort  Port number
     */
    private void setPort(String sPort)
    {
        thePort = sPort;
    }


    /**
     *  Get Port where Eci Daemon is listening
     *
     * @return Port number
     */
    private String getPort()
    {
        return thePort;
    }


    /**
     *  Runs the console.
     *
     * @param  args  a list of String arguments. 
     */
    public static void main(String[] args)
    {
        Trace.addMask(DaemonConsole.class, 1);
        CallableParam par = new CallableParam(args);
        Trace.trcMsg(DaemonConsole.class, "Command line: " + par + "\n");
        // Printing the usage does not stop the run; host and port are still taken from the first
        // two arguments.
        if(par.getOption("h") != null || null != par.getOption("?"))
        {
            System.err.println("Usage: DaemonConsole [-h|-i=<iniFile>] host port");
        }

        try
        {
            DaemonConsole console = null;
            String iniFile = par.getOption("i");
            if(iniFile != null)
            {
                console = new DaemonConsole(new TypedSysProperties(new File(iniFile)));
            }
            else
            {
                console = new DaemonConsole(new TypedSysProperties());
            }

            console.setHost(par.getArg(0));
            console.setPort(par.getArg(1));
            
            System.exit(console.run(par));
        }
        catch(Throwable t)
        {
            Trace.errMsg("Could not initialize: " + t + "\n");
            Trace.printStackTrace(t);
            System.exit(1);
        }
    }

    /**
     * Execute a Eci Daemon request 
     *
     *@param  request  Request code for Eci Daemon
     *@param  args  optional arguments for request 
     *@return  result string list
     */
    private StringList execRequest(int request, String args)
    {
        StringList result = new StringArray();

        try
        {
            
            // A non-numeric port throws NumberFormatException inside this try, so it is only
            // logged and an empty result is returned.
            Socket sock = new Socket(getHost(), Integer.parseInt(getPort()));
            sock.setSoTimeout(60000);
            BufferedReader inStream = 
                new BufferedReader(new InputStreamReader(sock.getInputStream(), "8859_1"));
            PrintWriter outStream = 
                new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), "8859_1"));
                
            // Unlike DaemonConnector.buildRequest10, password and args are separated by a blank. A
            // non-null empty args still appends a trailing blank.
            String sMessage = DaemonVerEnum.JDP1_0.getString() + " " + request;
            sMessage += " " + URLEncoder.encode(thePassword);
            if(args != null)
                sMessage += " " + URLEncoder.encode(args);
            // the message contains the password, so only the request code is traced
            trcMsg("Sending request '" + request + "'\n");
            outStream.println(sMessage);
            outStream.flush();

            String s;

            try
            {
                // Reading stops when the daemon closes the connection. A timeout or read error
                // also ends the loop and keeps the lines read so far.
                while(null != (s = inStream.readLine()))
                {
                    result.add(s);
                }
            }
            catch(IOException e)
            {
            }

          
            inStream.close();
            outStream.close();

            sock.close();
        }
        catch(Throwable t)
        {
            // Errors are logged only. The caller gets an empty or partial list, never an
            // exception.
            String sError = "Could not communicate with daemon";
            errMsg(sError + " " + t.getMessage() + "\n");
            Trace.printStackTrace(this, t);
        }
    
        return result;
    }


    /**
     *  Run the daemon console.
     */
    public int run(CallableParam args) throws IOException
    {
        int rc = 0;
        
        // First get the password
        java.io.Console console = System.console();
        // System.console() is null when input or output is redirected. The password is then read
        // from standard input without masking.
        if(console != null)
            thePassword = new String(console.readPassword("Daemon password:"));
        else
        {
            System.out.print("Daemon password:");
            System.out.flush();
            thePassword = new BufferedReader(new InputStreamReader(System.in)).readLine();
        }

        trcMsg("Daemon answer is " + execRequest(998, ""));
        
        // run always returns 0, so the process exits with 0 even when the daemon gave no answer.
        return rc;
    }

    /** /!\ don't modify. RCS Id
     */
    public String getRCSId()
    {
        return getClassRCSId();
    }
    /**get RCS id */
    public static String getClassRCSId()
    {
        return "$Id: DaemonConsole.java,v 34.6 2007/03/05 16:25:14 brg Exp $";
    }
  // Start of the various tracing functions
    protected void fatalMsg(String msg) {Trace.fatalMsg(this, msg);}
    protected void errMsg(String msg) {Trace.errMsg(this, msg);}
    protected void warnMsg(String msg) {Trace.warnMsg(this, msg);}
    protected void infoMsg(String msg) {Trace.infoMsg(this, msg);}
    protected void trcMsg(String msg) {Trace.trcMsg(this, msg);}
    protected void dbgMsg(String msg) {Trace.dbgMsg(this, msg);}

    protected void enter(String method, String params) {Trace.enter(this, method, params);}
    protected void leave(String method, String msg) {Trace.leave(this, method, msg);}
    protected void leave(String method, Exception e) {Trace.leave(this, method, e);}

    protected boolean isTraced() {return Trace.isTraced(this);}
    protected boolean isDebugged() {return Trace.isDebugged(this);}
  // End of the various tracing functions
}
