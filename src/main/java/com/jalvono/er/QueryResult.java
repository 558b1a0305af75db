/*
 * Future holding a query's RecordList, plus trace helpers. getRecordList reads the value through
 * get and replaces a null result with a new RecordArray. Each failure of get is logged and turned
 * into a QueryException, whether it comes from a wrong result type, an interruption, or an
 * exception thrown by the query itself.
 */
package com.jalvono.er;

import com.jalvono.er.util.RecordArray;
import com.jalvono.share.concurrent.FutureResult;
import com.jalvono.share.trace.Trace;

import java.lang.reflect.InvocationTargetException;

public class QueryResult extends FutureResult<RecordList> {
    
    /**
     * Callers never get null from here, because a null value becomes a new RecordArray.
     */
    public RecordList getRecordList() throws QueryException {
        RecordList result = null;
        try {
            result = get();
            if (result == null) {
              result = new RecordArray();
            }
            return result;
        }  catch (ClassCastException e) {
            errMsg("Caught " + e + " while executing query\n");
            Trace.printStackTrace(this, e);
            throw new QueryException("Query returned illegal result", e);
        } catch (InterruptedException e) {
            errMsg("Caught " + e + " while executing query\n");
            Trace.printStackTrace(this, e);
            throw new QueryException("Query interrupted", e);
        } catch (InvocationTargetException e) {
            errMsg("Caught " + e.getTargetException() + " while executing query\n");
            Trace.printStackTrace(e);
            throw new QueryException("Query failed", e.getTargetException());
        }
        
        
    }

	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: QueryResult.java,v 34.5 2007/02/19 18:12:00 builder Exp $";
	}

    /**
     * Trace helpers pass this result as the source of each message.
     */
    protected void fatalMsg(String msg) {
        Trace.fatalMsg(this, msg);
    }

    protected void errMsg(String msg) {
        Trace.errMsg(this, msg);
    }

    protected void warnMsg(String msg) {
        Trace.warnMsg(this, msg);
    }

    protected void infoMsg(String msg) {
        Trace.infoMsg(this, msg);
    }

    protected void trcMsg(String msg) {
        Trace.trcMsg(this, msg);
    }

    protected void dbgMsg(String msg) {
        Trace.dbgMsg(this, msg);
    }

    protected void enter(String meth, String msg) {
        Trace.enter(this, meth, msg);
    }

    protected void leave(String meth, String msg) {
        Trace.leave(this, meth, msg);
    }

    protected void leave(String meth, Exception ex) {
        Trace.leave(this, meth, ex);
    }
}
