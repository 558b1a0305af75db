package com.jalvono.er.axalant.server;

import com.jalvono.eci.EciServerConnection;

/** A client's mes_wri callback, which the repository's callback server (and EciLoaderTest) loads: it keeps the last message. */
public class MesWriCallback extends com.jalvono.er.axalant.callbacks.MesWriCallback {

    /**
     * Volatile because the callback stores the message on its own thread and a test reads it on
     * another.
     */
    public static volatile String last;

    protected void showMessage(EciServerConnection con, char type, String message) {
        last = type + ":" + message;
    }
}
