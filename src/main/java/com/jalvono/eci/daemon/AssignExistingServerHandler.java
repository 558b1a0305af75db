/*
 * Looks up a running server by the "sessionID" request parameter and returns its port, or else an
 * error result. The codes are 11 when the parameter is absent, 12 when no server matches, and 13
 * when the server is busy or lost.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.util.StringList;

import java.util.HashMap;

public class AssignExistingServerHandler extends AbstractHandler {

  public StringList handleRequest(EciDaemon parentDaemon, HashMap<String, String> hash) {
    StringList result = null;
    String sessionID = hash.get("sessionID");
    String errMessage = null;
    int errCode = 0;
    if (sessionID != null) {
      try {
        AxalantServer axaServer = parentDaemon.getServerWithSessionId(sessionID, false);
        if (axaServer == null) {
          errMessage = "Error: no server with the requested ID";
          errCode = 12;
        } else {
          int port = axaServer.getPortNo();
          result = buildResult(port, sessionID, 0, "Successful request");
        }
      } catch (ServerBusyException e) {
        errMessage = "Error: server with requested ID is busy";
        errCode = 13;
      } catch (ServerLostException e) {
        errMessage = "Error: lost server with requested ID";
        errCode = 13;
      }
    } else {
      errMessage = "Error: no sessionID given";
      errCode = 11;
    }
    // Ensures that any error result carries a nonzero code. For example, a missing sessionID
    // yields the lines "0", "0", "11", "Error: no sessionID given".
    if (result == null) {
      if (errCode == 0) {
        errCode = 1;
      }
      result = buildErrorResult(errCode, errMessage);
    }
    return result;
  }

  public static String getClassRCSId() {
    return "$Id: AssignExistingServerHandler.java,v 34.6 2007/03/05 16:25:13 devuser Exp $";
  }

}
