/*
 * Tests DefaultCallableManager with the nested Echo callable. It covers registration by instance,
 * by class and through a CallableLoader as the default, and lookups filtered by name, class, type
 * and use of the default. It also covers synchronous and executor-run execution with
 * CallableResult listeners, and how errors reach the caller through call compared with execute.
 */
package com.jalvono.share.callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.jalvono.share.concurrent.SimpleCallable;
import com.jalvono.share.lang.AbstractDetailedRuntimeException;

import org.junit.jupiter.api.Test;

class CallableJobTest {

    /** Answers "context:method:arg"; the args "fail" and "refuse" make it throw. */
    public static class Echo implements Callable<String> {
        public String getName() { return "Echo"; }
        public CallableTypeEnum getType() { return CallableTypeEnum.ANY; }
        public boolean needsGui() { return false; }
        public boolean isAsynchronous() { return false; }
        public String call(Object context, String method, Object arg) {
            if ("fail".equals(arg)) {
                throw new IllegalStateException("broken");
            }
            if ("refuse".equals(arg)) {
                throw new CallableException(this, "refused", "no way", 7);
            }
            return context + ":" + method + ":" + arg;
        }
        /**
         * Wraps call in a standard Callable without running it.
         */
        public java.util.concurrent.Callable<String> convert(Object context, String method, Object arg) {
            return () -> call(context, method, arg);
        }
    }

    public static class NoArgs extends Echo {
        /**
         * ARGS_NONE instead of ANY, so a lookup that asks for type ANY does not return it.
         */
        public CallableTypeEnum getType() { return CallableTypeEnum.ARGS_NONE; }
    }

    public static class NoDefaultConstructor extends Echo {
        /**
         * Lacks a no-argument constructor, so registering the class throws
         * IllegalArgumentException.
         */
        public NoDefaultConstructor(String s) { }
    }

    @Test
    void registersAndLooksUpByNameClassLoaderAndDefault() {
        DefaultCallableManager<String> mgr = new DefaultCallableManager<>();
        Echo echo = new Echo();
        // Registering a name that was not registered before returns null.
        assertNull(mgr.register("echo", echo));
        mgr.register("noargs", NoArgs.class);
        assertThrows(IllegalArgumentException.class, () -> mgr.register("bad", NoDefaultConstructor.class));
        assertSame(echo, mgr.lookup("echo"));
        assertInstanceOf(NoArgs.class, mgr.lookup("noargs"));
        // A class registration gives a new instance on every lookup, while an instance
        // registration gives back the same object.
        assertNotSame(mgr.lookup("noargs"), mgr.lookup("noargs"));
        assertSame(echo, mgr.lookup("echo", Echo.class));
        // Filtering by class: the Echo instance is not a NoArgs, so the lookup returns null.
        assertNull(mgr.lookup("echo", NoArgs.class));
        assertNull(mgr.lookup("noargs", CallableTypeEnum.ANY));
        // Names are case-sensitive, and no default is registered yet, so "Echo" finds nothing.
        assertNull(mgr.lookup("Echo"));

        // a loader as the default callable loads <package>.<prefix><method> once
        CallableLoader<String> loader = new CallableLoader<>("com.jalvono.share.callable", "CallableJobTest$");
        // The loader above builds package + "." + prefix + method, so "Echo" becomes
        // com.jalvono.share.callable.CallableJobTest$Echo, the binary name of the nested class.
        mgr.register(null, loader);
        Callable<String> loaded = mgr.lookup("Echo");
        assertInstanceOf(Echo.class, loaded);
        // The loader keeps the instance it loaded, so a second lookup returns the same one.
        assertSame(loaded, mgr.lookup("Echo"));
        assertNull(mgr.lookup("Missing"));
        // With no prefix the name resolves to this test class, which is not a Callable, so the
        // lookup returns null.
        assertNull(new CallableLoader<String>("com.jalvono.share.callable", null).lookup("CallableJobTest"));

        // a plain default callable answers every unknown method, unless useDefault is false
        mgr.register(null, echo);
        assertSame(echo, mgr.lookup("anything"));
        assertNull(mgr.lookup("anything", false));

        // a manager's own loader
        DefaultCallableManager<String> other = new DefaultCallableManager<>();
        other.setCallableLoader(loader);
        // Same object as before, because the shared loader kept it.
        assertSame(loaded, other.lookup("Echo"));
    }

    @Test
    void callsAndExecutesWithCallableResult() throws Throwable {
        DefaultCallableManager<String> mgr = new DefaultCallableManager<>();
        mgr.register("echo", new Echo());
        assertEquals("ctx:echo:a", mgr.call("ctx", "echo", "a"));

        CallableResult<String> direct = mgr.execute("ctx", "echo", "b");
        // With no executor set, execute runs at once and the result is ready on return.
        assertTrue(direct.isReady());
        assertEquals("ctx:echo:b", direct.getResult());
        assertEquals("ctx:echo:d", mgr.execute(mgr.convert("ctx", "echo", "d")).getResult());
        assertEquals("simple", mgr.execute((SimpleCallable<String>) () -> "simple").getResult());

        List<String> heard = new ArrayList<>();
        // The listener runs as soon as it is set on a result that is already done, which puts
        // "direct" first in heard.
        direct.setListener(r -> heard.add("direct"));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mgr.setExecutor(executor);
        CallableResult<String> queued = new CallableResult<>();
        queued.setListener(r -> heard.add("queued"));
        // With an executor set, this runs on the executor thread and fills the given result;
        // getResult yields its value.
        mgr.execute("ctx", "echo", "c", queued);
        assertEquals("ctx:echo:c", queued.getResult());
        assertSame(mgr.lookup("echo"), queued.getCallable());
        mgr.shutdown(5, TimeUnit.SECONDS);
        assertTrue(executor.isTerminated());
        assertEquals(List.of("direct", "queued"), heard);
        // After shutdown the manager holds no methods.
        assertTrue(mgr.methodSet().isEmpty());
    }

    @Test
    void reportsCallableExceptions() {
        DefaultCallableManager<String> mgr = new DefaultCallableManager<>();
        mgr.register("echo", new Echo());

        // A blank method name fails with return code 100.
        CallableException e = assertThrows(CallableException.class, () -> mgr.call(null, " ", null));
        assertEquals(100, e.getRC());
        assertInstanceOf(AbstractDetailedRuntimeException.class, e);
        e = assertThrows(CallableException.class, () -> mgr.call(null, "nothing", null));
        assertEquals("No such method: nothing", e.getMessage());
        // A runtime exception from the callable comes back wrapped in a CallableException that
        // carries its message.
        e = assertThrows(CallableException.class, () -> mgr.call(null, "echo", "fail"));
        assertTrue(e.getMessage().contains("broken"));
        // A CallableException thrown by the callable keeps its return code and message.
        e = assertThrows(CallableException.class, () -> mgr.call(null, "echo", "refuse"));
        assertEquals(7, e.getRC());
        assertEquals("no way", e.getLocalizedMessage());

        // An empty name fails in execute itself, while the cases below fail only when getResult is
        // called.
        assertThrows(CallableException.class, () -> mgr.execute(null, "", null));
        e = assertThrows(CallableException.class, () -> mgr.execute(null, "nothing", null).getResult());
        assertEquals("No such callable: nothing", e.getMessage());
        e = assertThrows(CallableException.class, () -> mgr.execute(null, "echo", "refuse").getResult());
        assertEquals("no way", e.getDetails());
        // Unlike call, the execute path rethrows the callable's IllegalStateException unwrapped.
        assertThrows(IllegalStateException.class, () -> mgr.execute(null, "echo", "fail").getResult());
    }
}
