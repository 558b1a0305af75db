/*
 * Assigns a server to a client by reusing a matching running server or starting a new one, then
 * returns its port and session ID through buildResult. The request parameters become
 * ServerProperties, which the daemon's mapping may adjust before the SCOPE property decides
 * whether reuse is allowed. Lookup and creation run under the server table lock, while waiting for
 * readiness and init() run outside it.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringList;

import java.util.HashMap;
import java.util.Vector;

public class AssignNewServerHandler extends AbstractHandler {

  public StringList handleRequest(EciDaemon parentDaemon, HashMap<String, String> hash) {

    StringList result = null;
    AxalantServer axaServer = null;
    int errCode = 0;
    String errMessage = null;

    // Only the parameter values are used, not their keys; ServerProperties parses them.
    Vector<String> v = new Vector<String>(hash.values());
    ServerProperties serverProp = null;

    try {
      // The default timeout comes from the daemon's TOUT_SD property, with 0 as the fallback.
      float defTimeout = Float.parseFloat(
          parentDaemon.getDaemonProperty(DaemonPropertyEnum.TOUT_SD, "0"));
      serverProp = new ServerProperties(v, defTimeout);
      parentDaemon.getMapping().map(serverProp);

      // A PRIVATE scope always forces a fresh server; any other scope may share an existing one.
      boolean newServerRequired = AxalantPropTypeEnum.SCOPE_PRIVATE
          .equals(serverProp.get(AxalantPropTypeEnum.SCOPE));

      // Holding the table lock makes lookup and creation one step for any other code that locks
      // the same table, so concurrent requests of that kind cannot both miss and each create a
      // server.
      synchronized (parentDaemon.getServerTable()) {
        if (!newServerRequired) {
          axaServer = parentDaemon.getAxalantServer(serverProp);
        }
        if (axaServer == null) {
          axaServer = new AxalantServer(
              parentDaemon, ServerTypeEnum.NON_PRESTART, serverProp);
          newServerRequired = true;
        }
      }
      if (newServerRequired == false) {
        ServerStateEnum servState = axaServer.getState();
        // Polls every 500 ms until the reused server reaches READY; an interrupt only shortens one
        // sleep.
        while (servState.getInt() < ServerStateEnum.READY.getInt()) {
          try {
            Thread.sleep(500);
          } catch (InterruptedException ignore) {
          }
          servState = axaServer.getState();
          // A state value of 100 or more ends the wait as a failure, with the code taken from the
          // exit value: 84 gives 104, 62 gives 103, and anything else gives 102.
          if (servState.getInt() >= 100) {
            if (axaServer.getExitValue() == 84) {
              errMessage = "Error: wrong password";
              errCode = 104;
            } else if (axaServer.getExitValue() == 62) {
              errMessage = "Error: unknown user";
              errCode = 103;
            } else {
              errMessage = "Error: server terminated with exit code: " +
                  axaServer.getExitValue();
              errCode = 102;
            }
            break;
          }
        }
        if (servState.getInt() < 100) {
          result = buildResult(
              axaServer.getPortNo(), axaServer.getSessionId(), 0,
              "Successful request");
        }

      } else {
        axaServer.init();

        result = buildResult(
            axaServer.getPortNo(), axaServer.getSessionId(), 0,
            "Successful request");
      }
    } catch (ServerPropertiesException spe) {
      result = buildErrorResult(spe.getErrorCode(), spe.getMessage());
    } catch (ServerStartUpException sue) {
      // A server whose process was never created is removed from the daemon; one that has a
      // process is left in place.
      if (axaServer != null) {
        if (axaServer.getProcess() == null) {
          parentDaemon.removeAxalantServer(axaServer);
        }
      }
      String err = sue.getMessage();
      if (sue.hasDetails()) {
        err += ": " + sue.getDetails();
      }
      result = buildErrorResult(sue.getErrorCode(), err);
    }

    // Reached after a failed wait. For example, exit value 84 yields "0", "0", "104", "Error:
    // wrong password".
    if (result == null) {
      if (errCode == 0) {
        errCode = 1;
      }
      result = buildErrorResult(errCode, errMessage);
    }

    return result;
  }

  public static String getClassRCSId() {
    return "$Id: AssignNewServerHandler.java,v 34.5 2007/03/05 16:25:13 devuser Exp $";
  }
}
