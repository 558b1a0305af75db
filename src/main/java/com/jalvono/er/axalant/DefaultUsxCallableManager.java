package com.jalvono.er.axalant;

import com.jalvono.share.callable.Callable;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableResult;
import com.jalvono.share.callable.CallableTypeEnum;
import com.jalvono.share.callable.DefaultCallableManager;
import com.jalvono.share.swing.SwingControl;
import com.jalvono.share.trace.Trace;

import java.util.concurrent.Executor;

/**
 * Default implementation of the {@link UsxCallableManager} interface.
 * Callbacks registered through method {@link #lookup lookup} are matched
 * to function calls to a particular standard userexit.
 *
 * @see DefaultCallableManager
 */
public class DefaultUsxCallableManager extends DefaultCallableManager<Integer>
implements UsxCallableManager {

    // Member variables ----------------------------------------

    private ServerUsxCallable theServerCallable = new ServerUsxCallable();

    // Construction --------------------------------------------

    public DefaultUsxCallableManager() {
    }

    /**
     * The executor is handed to DefaultCallableManager, which uses it for the asynchronous execute
     * path.
     */
    public DefaultUsxCallableManager(Executor executor) {
        super(executor);
    }

    // Public instance -----------------------------------------

    /**
     * Look up a registered callback. Method defines what function
     * from the standard client userexit was called. If registered
     * method name starts with :server: then the call is a forward
     * to the server.
     *
     * @param method Name of the registered USX call.
     * @param useDefault Propagate the call to the server if no client
     * callable is found.
     */
    public synchronized Callable<Integer> lookup(String method,
                                    CallableTypeEnum type, Class<? extends Callable<Integer>> clazz, boolean useDefault) {
        UsxCallable call = null;
        // If call is asking for the server just get it
        if (method.startsWith(":server:")) {
            call = theServerCallable;
        } else {
            // Every callable registered with this manager must be a UsxCallable; any other type
            // makes this cast throw ClassCastException.
            call = (UsxCallable) super.lookup(method, type, clazz, useDefault);
            // With useDefault false and nothing registered, null is returned and the caller must
            // handle it.
            if (call == null && useDefault) {
                trcMsg("No client callable found, propagating call to server\n");
                call = theServerCallable;
            }
        }
        return call;
    }

    /** Sugar for {@link #callUsx(UsxContext,String,UsxParam)}. */
    public Integer callUsx(UsxContext context, UsxCall call)
    throws CallableException {
        return callUsx(context, call.getName(), call);
    }

    /**
     * Calls a registered java client usx.
     *
     * @param name The name of the owning usx method
     * @return An integer control value
     * @throws CallableException if the method name is invalid or no usx can be found
     */
    public Integer callUsx(UsxContext context, String name, UsxParam par)
    throws CallableException {
        enter("callUsx", "context=" + context + ", name=" + name + ", par=" + par);
        // The name is checked before any lookup; an invalid name fails with error code 100.
        if (!isValidMethod(name)) {
            CallableException ce =
                new CallableException(
                    null,
                    "Invalid method name: '"+name+"'",
                    100);
            leave("callUsx", ce);
            throw ce;
        }
        Integer result = null;
        UsxCallable call = (UsxCallable)
            lookup(name, UsxCallable.class);
        if (call == null) {
            trcMsg("Userexit " + name + " not found\n");
            throw new CallableException(null, "No such userexit: " + name);
        }
        // A callable that needs the GUI is routed through callGuiUsx whenever
        // SwingControl.isSwing() is false. Every other callable runs on the calling thread.
        if (call.needsGui() && !SwingControl.isSwing())
            result = callGuiUsx(call, context, name, par);
        else
            result = call.call(context, name, par);
        leave("callUsx", "result="+result);
        return result;
    }


    /**
     * Utility method that executes the usx on the GUI thread and waits
     * for its result.
     *
     * @param call The UsxCallable to execute
     * @param name Usx name
     * @param par The set of argument parameters
     */
    protected Integer callGuiUsx(UsxCallable call, UsxContext context, String name, UsxParam par)
    throws CallableException {
        enter("callGuiUsx", "call=" + call + ", context=" + context + ", name=" + name + ", par=" + par);
        // The callable is converted and handed to SwingControl.executeLater; the result holder is
        // where this thread gets the outcome.
        CallableResult<Integer> cr =
            SwingControl.executeLater(call.convert(context, name, par));
        Integer result = null;
        try {
            result = cr.getResult();
        } catch (CallableException e) {
            leave("callGuiUsx", e);
            throw e;
        } catch (Throwable t) {
            Trace.printStackTrace(DefaultUsxCallableManager.class, t);
            CallableException e =
                new CallableException(call, "Caught " + t.getMessage());
            leave("callGuiUsx", e);
            throw e;
        }
        leave("callGuiUsx", "result="+result);
        return result;
    }

    // Overrides for DefaultCallableManager

    public final Integer call(Object context, String method, Object arg)
    throws CallableException {
        // The context must be a UsxContext and arg a UsxParam, otherwise these casts throw
        // ClassCastException. The method is final, so generic calls always go through callUsx.
        return callUsx((UsxContext) context, method, (UsxParam) arg);
    }

    public final CallableResult<Integer> execute(Object context, String method, Object arg) {
        return executeUsx((UsxContext) context, method, (UsxParam) arg);
    }

    /**
     * Calls a registered java client usx asynchronously
     *
     * @param context A {@link UsxContext} to use.
     * @param call The usx call, whose name is the owning usx method
     */
    public UsxCallableResult executeUsx(UsxContext context, UsxCall call) {
        return executeUsx(context, call.getName(), call);
    }

    /** Variant of execute that returns a usx callable result type.
     *
     * @param context Usx context
     * @param sMethod Name of usx call
     * @param arg Usx parameters
     */
    public UsxCallableResult executeUsx(UsxContext context, String sMethod, UsxParam arg) {
        // A fresh UsxCallableResult is passed to the parent so that the returned result can be
        // cast back to that type.
        return (UsxCallableResult) super.execute(context, sMethod, arg,
            new UsxCallableResult());
    }

    /** Always returns false. Which implies that a usx always runs on the client VM.
     */
    public boolean runsOnServer() {
        return false;
    }

    // ResourceIdentifiable overrides --------------------------------------

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DefaultUsxCallableManager.java,v 34.8 2007/02/22 17:43:43 dev Exp $"; //$NON-NLS-1$
    }

}
