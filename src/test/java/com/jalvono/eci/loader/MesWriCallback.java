package com.jalvono.eci.loader;

import com.jalvono.eci.EciServerConnection;

/** A client's mes_wri callback, loaded by EciLoaderTest: it keeps the last message. */
public class MesWriCallback extends com.jalvono.er.axalant.callbacks.MesWriCallback {

    static String last;

    protected void showMessage(EciServerConnection con, char type, String message) {
        last = type + ":" + message;
    }
}
