// Stand-in for the PLM server SDK (com.jalvono.api): opens sessions on the stand-in server.
package com.jalvono.api;

import java.util.Map;

public class AgileSessionFactory {
    public static final Integer USERNAME = Integer.valueOf(1);
    public static final Integer PASSWORD = Integer.valueOf(2);
    public static final Integer URL = Integer.valueOf(3);

    private AgileSessionFactory() {
    }

    /** a factory for the server at url; null is the server this code runs in */
    public static AgileSessionFactory getInstance(String url) throws APIException {
        if (url != null) {
            Server.get().checkUrl(url);
        }
        return new AgileSessionFactory();
    }

    /** null: a session for the user the server has bound to this thread; else USERNAME and PASSWORD */
    public IAgileSession createSession(Map params) throws APIException {
        Server server = Server.get();
        if (params == null) {
            return new Session(server, server.boundUser());
        }
        return new Session(server, server.login((String) params.get(USERNAME), (String) params.get(PASSWORD)));
    }

    public String getServerVersion() throws APIException {
        return Server.get().mVersion;
    }

    /** a session from USERNAME, PASSWORD and URL */
    public static IAgileSession createSessionEx(Map params) throws APIException {
        Server server = Server.get();
        server.checkUrl((String) params.get(URL));
        return new Session(server, server.login((String) params.get(USERNAME), (String) params.get(PASSWORD)));
    }

    public static Object getVersionEx(Map params) throws APIException {
        Server server = Server.get();
        server.checkUrl((String) params.get(URL));
        return server.mVersion;
    }
}
