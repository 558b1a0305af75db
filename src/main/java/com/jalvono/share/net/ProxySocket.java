package com.jalvono.share.net;

import com.jalvono.share.trace.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

/**
 * The ProxySocket is very much like a normal socket except that, when a proxy
 * has been set with one of the <code>setProxy()</code> methods, it connects to
 * that HTTP proxy and asks it to open a tunnel to the remote host using the
 * HTTP proxy CONNECT command. Without a proxy it connects directly to the
 * remote host.
 */
public class ProxySocket extends Socket
{
   /**
    * The class used for static tracing.
    */
   private static Class ProxySocketClass;

   /**
    * The CONNECT command.
    */
   public static final String CONNECT = "CONNECT";

   /**
    * The connected proxy host.
    */
   private static String SProxyHost;

   /**
    * The connected proxy port.
    */
   private static int IProxyPort;

   /**
    * The connected remote host.
    */
   private String SHost;

   /**
    * The connected remote port.
    */
   private int IPort;

   /**
    * Opens the socket to the proxy, if one is set, and tunnels to the remote
    * host; otherwise opens the socket directly to the remote host.
    * 
    * @param host
    *           The host to connect to, ultimately
    * @param port
    *           The port to use for the connection, ultimately
    * @throws IOException
    *            if unable to connect
    * @throws SecurityException
    *            if the proxy refuses the CONNECT command
    */
   public ProxySocket(String host, int port) throws IOException,
         SecurityException
   {
      // The proxy setting is static and shared by every instance. super connects to the proxy when
      // one is set, else straight to host and port.
      super(getProxyHost(host), getProxyPort(port));
      enter(null, "host=" + host + ", port=" + port);

      // Must run before connect, which sends SHost and IPort in the CONNECT line.
      init(host, port);

      // Same test as the fallbacks in the super call, since setProxy sets or clears host and port
      // together.
      if ((SProxyHost != null) && (IProxyPort != 0))
      {
         connect();
      }

      leave(null, "");
   }

   /**
    * This constructor is used by subclasses and creates an unconnected socket.
    */
   protected ProxySocket()
   {
   }

   /**
    * This method initializes the remote host information.
    * 
    * @param host
    *           The host to connect to, ultimately
    * @param port
    *           The port to use for the connection, ultimately
    */
   protected void init(String host, int port)
   {
      enter("init", "host=" + host + ", port=" + port);
      SHost = host;
      IPort = port;

      leave("init", "");
   }

   /**
    * This method sends the CONNECT command to the proxy based upon the
    * initialized values.
    * 
    * @throws IOException
    *            if unable to talk to the proxy
    * @throws SecurityException
    *            if the proxy does not allow or support the CONNECT command
    */
   protected void connect() throws IOException, SecurityException
   {
      enter("connect", "");
      boolean bConnected = false;
      // Raw socket streams. The PrintStream is never closed, as closing it would close the
      // socket's output.
      InputStream in = getInputStream();
      PrintStream out = new PrintStream(getOutputStream());
      String reply;

      trcMsg("Sending CONNECT command to proxy " + getInetAddress() + "/"
            + getPort() + "\n");
      // For example "CONNECT h:443 HTTP/1.0" followed by an empty line, which ends the request
      // headers.
      out.print(CONNECT + " " + SHost + ":" + IPort + " HTTP/1.0\r\n\r\n");
      out.flush();

      trcMsg("Waiting for response from proxy\n");

      // Reads the status line and headers up to the empty line that ends them, so the stream next
      // yields tunnelled data. A 200 status on any line read counts, and end of stream also ends
      // the loop.
      while ((reply = readLine(in)) != null)
      {
         trcMsg("   " + reply + "\n");
         if (reply.startsWith("HTTP/1.0 200") || reply.startsWith("HTTP/1.1 200"))
         {
            bConnected = true;
         }
         if (reply.length() == 0)
         {
            break;
         }
      }

      if (!bConnected)
      {
         SecurityException se = new SecurityException(
               "Proxy does not allow or support the CONNECT command");

         leave("connect", se);
         throw se;
      }

      trcMsg("Connected to port " + IPort + " on host " + SHost
            + " via proxy " + getInetAddress() + "\n");

      leave("connect", "");
   }

   /**
    * Reads one line from the stream a byte at a time, so that no bytes past
    * the end of the line are consumed.
    */
   private static String readLine(InputStream in) throws IOException
   {
      // Reads byte by byte so nothing past the line end is buffered away from the tunnelled data.
      // Each byte maps to one char, as in ISO-8859-1.
      StringBuffer sb = new StringBuffer();
      int c;
      while ((c = in.read()) != -1)
      {
         if (c == '\n')
         {
            break;
         }
         if (c != '\r')
         {
            sb.append((char) c);
         }
      }
      // Returns null only at end of stream with nothing read. A final line without a newline is
      // still returned, and \r is dropped wherever it appears.
      if ((c == -1) && (sb.length() == 0))
      {
         return null;
      }
      return sb.toString();
   }

   /**
    * Parses the proxyString parameter ("host:port") and then calls the
    * internal setProxy() method.
    * 
    * @throws IllegalArgumentException
    *            if the passed in proxy string is invalid.
    */
   public static void setProxy(String proxyString)
         throws IllegalArgumentException
   {
      // The component type of a ProxySocket array is ProxySocket's Class, computed once and cached
      // in ProxySocketClass for static tracing.
      Trace.enter(ProxySocketClass != null
            ? ProxySocketClass
            : (ProxySocketClass = new ProxySocket[0].getClass()
                  .getComponentType()), "setProxy", "proxy=" + proxyString);
      String proxyHost = null;
      String proxyPortString = null;
      int proxyPort = 0;

      // A blank string is treated as null and clears the proxy.
      if ((proxyString != null) && (proxyString.trim().length() == 0))
      {
         proxyString = null;
      }

      if (proxyString != null)
      {
         // Splits at the first colon, so "proxy:8080" gives host "proxy" and port 8080. An empty
         // or non-numeric port throws, and the port range is checked by setProxy(host, port).
         int iPos = proxyString.indexOf(':');

         if (iPos == -1)
         {
            throw new IllegalArgumentException("Syntax error: " + proxyString);
         }
         else
         {
            proxyHost = proxyString.substring(0, iPos);
            proxyPortString = proxyString.substring(iPos + 1,
                  proxyString.length());
            try
            {
               proxyPort = Integer.parseInt(proxyPortString);
            }
            catch (NumberFormatException e)
            {
               throw new IllegalArgumentException("Invalid port number: "
                     + proxyPortString);
            }
         }
      }

      setProxy(proxyHost, proxyPort);
      Trace
            .leave(ProxySocketClass != null
                  ? ProxySocketClass
                  : (ProxySocketClass = new ProxySocket[0].getClass()
                        .getComponentType()), "setProxy", "");
   }

   /**
    * Sets the proxy information for this class. A null for the host or a port
    * of 1024 or less will remove the proxy.
    */
   public static void setProxy(String host, int port)
   {
      Trace.enter(ProxySocketClass != null ? ProxySocketClass
            : (ProxySocketClass = new ProxySocket[0].getClass()
                  .getComponentType()), "setProxy", "host=" + host + ", port="
            + port);
      SProxyHost = host;
      IProxyPort = port;

      // Ports of 1024 and below, e.g. 80, clear the proxy just like a null host, so host and port
      // are always set or cleared together.
      if ((host == null) || (port <= 1024))
      {
         SProxyHost = null;
         IProxyPort = 0;
      }
      Trace.leave(ProxySocketClass != null ? ProxySocketClass
            : (ProxySocketClass = new ProxySocket[0].getClass()
                  .getComponentType()), "setProxy", "");
   }

   /**
    * Returns the host this Socket is paired with.
    * 
    * @see java.net.Socket#getInetAddress()
    */
   public String getRemoteHost()
   {
      // The tunnel target, whereas getInetAddress and getPort give the proxy when one is used.
      return SHost;
   }

   /**
    * Returns the port this Socket is paired with.
    * 
    * @see java.net.Socket#getPort()
    */
   public int getRemotePort()
   {
      return IPort;
   }

   /**
    * Returns, if any, the host name of the proxy server.
    * 
    * @return The host name, or null if none.
    */
   public static String getProxyHost()
   {
      return SProxyHost;
   }

   /**
    * Returns, if any, the host name of the proxy server, otherwise the passed
    * in host.
    * 
    * @param host
    *           the host to use if the proxy is not defined.
    * @return The host name.
    */
   public static String getProxyHost(String host)
   {
      // A null proxy host means no proxy, so the given host is used.
      return (SProxyHost != null) ? SProxyHost : host;
   }

   /**
    * Returns, if any, the port of the proxy server.
    * 
    * @return The port, or 0 if none.
    */
   public static int getProxyPort()
   {
      return IProxyPort;
   }

   /**
    * Returns, if any, the port of the proxy server, otherwise the passed in
    * port.
    * 
    * @param port
    *           the port to use if the proxy is not defined.
    * @return The port.
    */
   public static int getProxyPort(int port)
   {
      // A proxy port of 0 means no proxy, so the given port is used.
      return (IProxyPort != 0) ? IProxyPort : port;
   }

   /**
    * Logs an error message. These should be used for errors and reporting an
    * unknown or unexpected condition.
    * 
    * @param msg
    *           the message to display
    */
   protected void errMsg(String msg)
   {
      Trace.errMsg(this, msg);
   }

   /**
    * Logs a debugging message. These messages should be used to help pin point
    * problems, such as the value of a variable.
    * 
    * @param msg
    *           the message to display
    */
   protected void dbgMsg(String msg)
   {
      Trace.dbgMsg(this, msg);
   }

   /**
    * Logs a trace message. This is used to trace normal code operations which
    * represent a significant milestone in the processing of a method.
    * 
    * @param msg
    *           the message to display
    */
   protected void trcMsg(String msg)
   {
      Trace.trcMsg(this, msg);
   }

   /**
    * Logs a message on entering the method. The parameters should include any
    * parameters passed into the method, if applicable.
    * 
    * @param method
    *           the method which is being processed
    * @param parms
    *           the values of any parameters
    */
   protected void enter(String method, String parms)
   {
      // Instance tracing passes this, while the static setProxy methods trace with the class.
      Trace.enter(this, method, parms);
   }

   /**
    * Logs a message on exiting the method.
    * 
    * @param method
    *           the method which is being processed
    * @param parm
    *           the exit message
    */
   protected void leave(String method, String parm)
   {
      Trace.leave(this, method, parm);
   }

   /**
    * Logs a message on exiting the method caused by an exception.
    * 
    * @param method
    *           the method which is being processed
    * @param e
    *           the exception thrown
    */
   protected void leave(String method, Exception e)
   {
      Trace.leave(this, method, e);
   }
}
