package com.jalvono.er.query;

import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.QueryEvaluator;
import com.jalvono.er.QueryException;
import com.jalvono.er.QueryResult;
import com.jalvono.er.QuerySelection;
import com.jalvono.er.RecordList;
import com.jalvono.er.Relation;
import com.jalvono.share.concurrent.QueuedExecutor;
import com.jalvono.share.concurrent.SimpleCallable;
import com.jalvono.share.trace.Trace;

/**
 * This is a queued query executor.
 */
public class QueuedQueryEvaluator
    extends QueuedExecutor
    implements QueryEvaluator {

  public QueryResult evaluate(QuerySelection aSelection)
      throws QueryException {
    enter("evaluate", "sel=" + aSelection);

    QueryResult result = null;

    // The structure test must come before the entity test, because EntityStructureQuerySelection
    // is a subclass. Swapping them would send structure selections down the parentless path.
    if (aSelection instanceof EntityStructureQuerySelection) {
      EntityStructureQuerySelection sel = (EntityStructureQuerySelection)
          aSelection;
      result = executeQuery(sel.getEntity(), sel.getParent(), sel);
    }
    else if (aSelection instanceof EntityQuerySelection) {
      EntityQuerySelection sel = (EntityQuerySelection) aSelection;
      result = executeQuery(sel.getEntity(), sel);
    }
    else if (aSelection instanceof RelationQuerySelection) {
      RelationQuerySelection sel = (RelationQuerySelection) aSelection;
      result = executeQuery(sel.getRelation(), sel.getParent(), sel);
    }
    else {
      // No match, throw exception
      throw new QueryException(
          "Unsupported QuerySelection " + aSelection);
    }

    leave("evaluate", "result=" + result);
    return result;
  }

  public QueryResult executeQuery(final Entity entity,
                                  final QuerySelection aSelection)
      throws QueryException {
    enter("executeQuery", "entity=" + entity.getName() + ", sel=" + aSelection);

    QueryResult result = new QueryResult();
    // The query runs inside the queued command, not here. The result object is returned before the
    // record list is fetched.
    Runnable command = result.setter(new SimpleCallable<RecordList>() {

      public RecordList call() {
        return entity.getRecordList(aSelection);
      }
    });
    execute(command);

    // The result is logged as it stands, which may be before the query has run.
    leave("executeQuery", "result=" + result);
    return result;
  }

  public QueryResult executeQuery(final Entity entity,
                                  final EntityRecord parent,
                                  final QuerySelection aSelection)
      throws QueryException {
    enter("executeQuery",
          "entity=" + entity.getName() +
          ", parent=" + parent +
          ", sel=" + aSelection);

    QueryResult result = new QueryResult();
    Runnable command = result.setter(new SimpleCallable<RecordList>() {
      public RecordList call() {
        // The parent is not passed on. The structure selection itself carries it.
        return entity.getRecordList(aSelection);
      }
    });
    execute(command);

    leave("executeQuery", "result=" + result);
    return result;
  }

  public QueryResult executeQuery(final Relation relation,
                                  final EntityRecord parent,
                                  final QuerySelection aSelection)
      throws QueryException {
    enter("executeQuery",
          "relation=" + relation.getName() +
          ", parent=" + parent +
          ", sel=" + aSelection);

    QueryResult result = new QueryResult();
    Runnable command = result.setter(new SimpleCallable<RecordList>() {
      public RecordList call() {
        // Relation queries need the parent explicitly, unlike entity queries.
        return relation.getRecordList(parent, aSelection);
      }
    });
    execute(command);

    leave("executeQuery", "result=" + result);
    return result;
  }

  // QueuedExecutor implementation

  public void execute(Runnable command)
      throws QueryException {
    try {
      super.execute(command);
    }
    catch (InterruptedException e) {
      errMsg("Caught " + e + " while queueing " + command + "\n");
      throw new QueryException("Unable to queue query", e);
    }
  }

  public void dispose() {
    try {
      Thread t = getThread();
      // There is nothing to interrupt when no thread is set.
      if (t != null) {
        t.interrupt();
        clearThread();
      }
    }
    catch (Throwable t) {
      errMsg("Unable to interrupt thread: " + t + "\n");
    }
  }

  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: QueuedQueryEvaluator.java,v 34.6 2007/02/20 14:16:22 jdoe Exp $";
  }
  
  // **************************************************************************
  
  // Trace messages utilities
  /**
   * Display fatal error message.
   * @param msg message to display
   */
  protected void fatalMsg(String msg) {
    Trace.fatalMsg(this, msg);
  }
  /**
   * Display error message.
   * @param msg message to display
   */
  protected void errMsg(String msg) {
    Trace.errMsg(this, msg);
  }
  /**
   * Display warning message.
   * @param msg message to display
   */
  protected void warnMsg(String msg) {
    Trace.warnMsg(this, msg);
  }
  /**
   * Display info message.
   * @param msg message to display
   */
  protected void infoMsg(String msg) {
    Trace.infoMsg(this, msg);
  }
  /**
   * Display trace message.
   * @param msg message to display
   */
  protected void trcMsg(String msg) {
    Trace.trcMsg(this, msg);
  }
  /**
   * Display debug message.
   * @param msg message to display
   */
  protected void dbgMsg(String msg) {
    Trace.dbgMsg(this, msg);
  }
  /**
   * Display enter method message and increase indentation.
   * @param method method name to enter
   * @param params method params
   */
  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }
  /**
   * Display leave method message and decrease indentation.
   * @param method method name to leave
   * @param msg message to display
   */
  protected void leave(String method, String msg) {
    Trace.leave(this, method, msg);
  }
  /**
   * Display leave method message and decrease indentation.
   * @param method method name to leave
   * @param e exception thrown
   */
  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }
  /**
   * Test if classr is traced
   *
   * @return true if class is traced
   */
  protected boolean isTraced() {
    return Trace.isTraced(this);
  }
  /**
   * Test if classr is debugged
   *
   * @return true if class is debugged
   */
  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }

}
