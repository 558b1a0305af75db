package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * <p>A cache for read functions</p>
 * <p>Stores:
 * <ul>
 *   <li><code>eci_rea_mas_def</code>: result, key &lt;function name&gt;.&lt;area&gt;.&lt;masterdata name&gt;
 *   <li><code>eci_rea_men</code>: result, key &lt;function name&gt;.&lt;area&gt; 
 *   <li><code>eci_rea_but</code>: result, key &lt;function name&gt;.&lt;area&gt; 
 *   <li><code>eci_dbi_get_ent_dat</code>: result, key &lt;function name&gt;.&lt;path&gt; 
 *   <li><code>eci_dbi_get_rel</code>: result, key &lt;function name&gt;.&lt;path&gt; 
 *   <li><code>eci_dbi_get_typ</code>: result, key &lt;function name&gt;.&lt;path&gt; 
 * </ul>
 * </p>
 */
public class EciCache
	implements java.io.Serializable {

  /**
   * Only traces construction; the map and the dirty flag start empty and false from their field
   * initialisers.
   */
  public EciCache() {
    enter(null, "");
    leave(null, "");
  }

  /**
   * Put some data in the cache.
   */
  public void put(String sFunc, EciPar oInPar, EciPar oRetPar) {
    enter("put", "func="+sFunc);
    // A null key means the function is not one of the six cached ones, so nothing is stored and
    // the dirty flag stays as it was.
    String sKey = getKey(sFunc, oInPar);
    if (sKey==null) {
      trcMsg("Unsupported function "+sFunc+"\n");
    } else {
      trcMsg("Adding result of function "+sFunc+" with key "+sKey+"\n");
      theMap.put(sKey, oRetPar);
      // Any stored result marks the cache dirty, even one replacing an equal value; only
      // setDirty(false) clears the flag.
      theDirtyFlag = true;
    }
    leave("put", "");
  }

  /**
   * <p>Get some data from cache.      </p>
   * @return <code>null</code> if nothing found or function not supported.
   */
  public EciPar get(String sFunc, EciPar oPar) {
    EciPar retPar = null;

    enter("get", "func="+sFunc);
    String sKey = getKey(sFunc, oPar);
    if (sKey==null) {
      // Unsupported function
      trcMsg("Unsupported function "+sFunc+"\n");
    } else {
      trcMsg("Looking for key "+sKey+"\n");
      retPar = theMap.get(sKey);
    }
    // Skips building the trace text, which would render retPar, when tracing is off.
    if (isTraced())
      leave("get", "retPar="+retPar);

    return retPar;
  }


  public boolean isDirty() {
    return theDirtyFlag;
  }

  public void setDirty(boolean bDirty) {
    theDirtyFlag = bDirty;
  }

  public int size() {
    return theMap.size();
  }
  
  public void clear() {
	  // Leaves the dirty flag unchanged.
	  theMap.clear();
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: EciCache.java,v 34.6 2007/02/23 14:46:56 dev Exp $";
  }

  /**
   * Create an identifier for a function and parameters.
   * @return <code>null</code> if function not supported.
   */
  protected String getKey(String sFunc, EciPar oPar) {
    String sKey = null;

    // The function name leads every key, so two functions given the same parameters never share an
    // entry. For example, eci_rea_mas_def with values A and B at 1 and 2 gives
    // "eci_rea_mas_def.A.B".
    if (sFunc.equals("eci_rea_mas_def")) {
      // area (j), component master data name (k)
      sKey = sFunc + "." + oPar.get(1) + "." + oPar.get(2);
    } else if (sFunc.equals("eci_rea_men")) {
      // Menu
      sKey = sFunc + "." + oPar.get(1);
    } else if (sFunc.equals("eci_rea_but")) {
      // Button array
      sKey = sFunc + "." + oPar.get(1);
    } else if (sFunc.equals("eci_dbi_get_ent_dat")) {
      // Entity description
      sKey = sFunc + "." + oPar.get(1);
    } else if (sFunc.equals("eci_dbi_get_rel")) {
      // Relationship description
      sKey = sFunc + "." + oPar.get(1);
    } else if (sFunc.equals("eci_dbi_get_typ")) {
      // Type description
      sKey = sFunc + "." + oPar.get(1);
    }

    return sKey;
  }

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
  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }
  protected void leave(String method, String msg) {
    Trace.leave(this, method, msg);
  }
  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }
  protected boolean isTraced() {
    return Trace.isTraced(this);
  }
  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }

  /**
   * Hashtable rejects null values, so put with a null oRetPar throws NullPointerException after
   * the key has been traced.
   */
  private Hashtable<String,EciPar> theMap = new Hashtable<String,EciPar>();
  private boolean theDirtyFlag = false;

  /**
   * Changing this makes instances serialized earlier unreadable.
   */
  private static final long serialVersionUID  = 19990517;

}
