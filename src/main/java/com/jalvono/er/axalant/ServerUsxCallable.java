/*
 * Dispatches user-exit calls on the server. call casts its arguments and forwards to callUsx, and
 * convert wraps the same call in a Callable. callUsx strips a ":server:" prefix. It sends calls in
 * NOSELECT, SELECT and SELECT_ACTION contexts to the class's callServer, and names containing a
 * slash are redirected to a LogiView runner. Calls in any other context go through callDefaultUsx,
 * which packs an ECI buffer and returns the integer from "eci_usx_cal".
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableTypeEnum;
import com.jalvono.share.trace.Trace;

import java.util.concurrent.Callable;

public class ServerUsxCallable implements UsxCallable {

    public static final String USX_LGV_NOSEL_RUN = "lgv_nosel_run";
    public static final String USX_LGV_SEL_RUN = "lgv_sel_run";

    public CallableTypeEnum getType() {
	return CallableTypeEnum.ANY;
    }

    public UsxCallableTypeEnum getUsxType() {
	return UsxCallableTypeEnum.DEFAULT;
    }

    public String getName() {
	return toString();
    }

    public boolean runsOnServer() {
	return true;
    }

    public String toString() {
        return "ServerUsxCallable";
    }

    /**
     * Tells, if this callable requires a gui.
     */
    public boolean needsGui() {
        return false;
    }

    /**
     * Tells, if the call returns synchronously.
     */
    public boolean isAsynchronous() {
        return false;
    }

    /**
     * Throws ClassCastException if context is not a UsxContext or arg is not a UsxParam.
     */
    final public Integer call(Object context, String sMethod, Object arg) 
	throws CallableException {
	return callUsx((UsxContext) context, sMethod, (UsxParam) arg);
    }

    /**
     * Defers the call; any exception from call propagates out of Callable.call.
     */
    public Callable<Integer> convert(final Object context, 
	final String method, final Object arg) {
        return new Callable<Integer>() {
	    public Integer call() throws Exception {
		return ServerUsxCallable.this.call(context, method, arg);
	    }
	};
    }

    /**
     * Generic user exit dispatcher method.
     * 
     * @param context context this user exit is invoked
     * @param name name of user exit to call
     * @param par call parameter
     * @return returns an integer with error code and maybe additional caller 
     * 		data.
     * @throws CallableException
     */
    public Integer callUsx(UsxContext context, String name, UsxParam par) 
	throws CallableException {
	enter("callUsx", "context=" + context + ", name=" + name + ", par=" + 
	    par);
	Integer result = null;

	// For example, ":server:foo" becomes "foo".
	if (name.startsWith(":server:")) {
	    name = name.substring(":server:".length());
	}
	UsxCallableTypeEnum t = context.getType();

	if (t == UsxCallableTypeEnum.NOSELECT || 
	    t == UsxCallableTypeEnum.SELECT ||
	    t == UsxCallableTypeEnum.SELECT_ACTION) {
	    AxalantClass clazz = context.getAxalantClass();

	    // Example: name "a/b" with param "x" becomes param "a/b x". The name becomes lgv_sel_run
	    // only in a SELECT context on a class that is not an edited widget; otherwise it becomes
	    // lgv_nosel_run.
	    if (name.indexOf('/') != -1) { // adapt LogiView calls
		trcMsg("Adapting userexit call to LogiView\n");
		par = new UsxParam(name + " " + par.getParam());
		if (clazz instanceof AxalantWidget && 
		    ((AxalantWidget) clazz).isEdited()) {
		    name = USX_LGV_NOSEL_RUN;
		} else {
		    name = t == UsxCallableTypeEnum.SELECT ? USX_LGV_SEL_RUN :
			USX_LGV_NOSEL_RUN;
		}
	    }
	    result = clazz.callServer(context, name, par);
	} else {
	    result = callDefaultUsx(context, name, par);
	}
	leave("callUsx", "result=" + result);
	return result;
    }

    public Integer callDefaultUsx(UsxContext context, String name, 
	UsxParam par) throws CallableException {
	enter("callUsx", "context=" + context + ", name=" + name + ", par=" +
	    par);
	int iRc = 0;
	EciParBuffer eciPar;

	if (name.startsWith(":server:")) {
	    name = name.substring(":server:".length());
	}
	if (name.indexOf('/') != -1) { // adapt LogiView calls
	    trcMsg("Adapting userexit call to LogiView\n");
	    par = new UsxParam(name + " " + par.getParam());
	    name = USX_LGV_NOSEL_RUN;
	}
	// Fields are appended in a fixed order: exit name, parameter, "AS", then the menu selection's
	// parent name and row, or two empty strings when there is no selection.
	eciPar = new EciParBuffer();
	eciPar.add(name);
	eciPar.addNew(par.getParam());
	eciPar.addNew("AS");
	if (context.getMenuSelection() != null) {
	    eciPar.addNew(context.getMenuSelection().getParent().getName());
	    eciPar.add(context.getMenuSelection().getRow());
	} else {
	    eciPar.addNew("");
	    eciPar.add("");
	}
	eciPar.end();
	try {
	    // The return code is read from position 1 of the ECI result.
	    iRc = context.getAxalantRepository().callEci("eci_usx_cal", 
		eciPar).getInt(1);
	} catch (CallException e) {
	    // Wraps the failure with its message, details and return code, traces it, then throws it.
	    CallableException ce;

	    leave("callUsx", ce = new CallableException(this, e.getMessage(),
		e.getDetails(), e.getRC()));
	    throw ce;
	}
	leave("callUsx", "rc=" + iRc);
	return new Integer(iRc);
    }

    /**
     * These helpers pass messages to Trace with this object as the source.
     */
    protected void fatalMsg(final String msg) {
        Trace.fatalMsg(this, msg);
    }

    protected void errMsg(final String msg) {
        Trace.errMsg(this, msg);
    }

    protected void warnMsg(final String msg) {
        Trace.warnMsg(this, msg);
    }

    protected void infoMsg(final String msg) {
        Trace.infoMsg(this, msg);
    }

    protected void trcMsg(final String msg) {
        Trace.trcMsg(this, msg);
    }

    protected void dbgMsg(final String msg) {
        Trace.dbgMsg(this, msg);
    }

    protected void enter(final String method, final String params) {
        Trace.enter(this, method, params);
    }

    protected void leave(final String method, final String msg) {
        Trace.leave(this, method, msg);
    }

    protected void leave(final String method, final Exception e) {
        Trace.leave(this, method, e);
    }

    protected boolean isTraced() {
        return Trace.isTraced(this);
    }

    protected boolean isDebugged() {
        return Trace.isDebugged(this);
    }
}
