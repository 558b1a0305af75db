/*
 * Checks that a DefaultEciCallableManager given an EciLoader for the package of MesWriCallback
 * resolves a called function name to a class of that package. After mes_wri runs, the manager
 * returns that MesWriCallback instance from lookup, and a name with no class there fails with
 * return code 100.
 */
package com.jalvono.eci.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalvono.eci.CallException;
import com.jalvono.eci.DefaultEciCallableManager;
import com.jalvono.eci.EciLoader;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.axalant.server.MesWriCallback;

import org.junit.jupiter.api.Test;

class EciLoaderTest {

    @Test
    void callbackServerManagerLoadsTheCallbackClassForAFunction() {
        // as AxalantRepository.startCallbackServer registers it
        DefaultEciCallableManager manager = new DefaultEciCallableManager();
        manager.register(null, new EciLoader(MesWriCallback.class.getPackage().getName()));
        EciParBuffer buf = new EciParBuffer();
        // The first parameter reaches the callback as its type character and the new one as the
        // text, which MesWriCallback joins as type:message.
        buf.add("W");
        buf.addNew("disk full");
        manager.callEci(null, "mes_wri", new EciPar(buf));
        assertEquals("W:disk full", MesWriCallback.last);
        assertInstanceOf(MesWriCallback.class, manager.lookup("mes_wri"));
        assertEquals(100, assertThrows(CallException.class,
            () -> manager.callEci(null, "iwf_exi_edt", new EciPar(buf))).getRC());
    }
}
