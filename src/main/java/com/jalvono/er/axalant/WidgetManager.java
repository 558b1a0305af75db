package com.jalvono.er.axalant;

import com.jalvono.er.Repository;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.trace.Trace;

import java.util.Hashtable;

/**
 * The WidgetManager is a repository property that manages a hashtable of
 * widgets by ID.
 */
public class WidgetManager
{
/**
 * The class name is the key, so each repository holds at most one manager under it.
 */
private static final String PROP_KEY = WidgetManager.class.getName();

private Hashtable theHashtable = new Hashtable();

/**
 * Default constructor.
 */
protected WidgetManager()
{
}

/**
 * Get the widgetManager for the given repository. If no manager is found, one
 * is created.
 */
public synchronized static WidgetManager getWidgetManager(Repository repository)
{
    // Synchronized on the class, so two callers cannot both miss the property and install separate
    // managers for one repository.
    WidgetManager widgetMan = (WidgetManager)repository.getProperty(PROP_KEY);
    if (null == widgetMan)
    {
	widgetMan = new WidgetManager();
	repository.putProperty(PROP_KEY, widgetMan);
    }
    return widgetMan;
} // getWidgetManager

/**
 * Register a widget with this widget manager.
 */
public static void addWidget(Repository rep, AxalantWidget widget)
    throws RepositoryException
{
    // The static forms do nothing unless the repository is a connected AxalantRepository. A null
    // repository also fails the instanceof test.
    if (isConnected(rep))
	getWidgetManager(rep).addWidget(widget);
} // addWidget

/**
 * Register a widget with this widget manager.
 */
public synchronized void addWidget(AxalantWidget widget)
    throws RepositoryException
{
    enter("addWidget", "widget=" + widget);
    // Unbound widgets are rejected before their ID is read.
    if (!widget.isBound())
	throw new RepositoryException("Widget is invalid");
    String id = widget.getWidgetId();
    // A widget with an ID already present replaces the old one, which is dropped with only a
    // warning. Hashtable rejects a null ID with a NullPointerException.
    AxalantWidget oldWidget = (AxalantWidget)theHashtable.put(id, widget);
    if (null != oldWidget)
	warnMsg("Strange: Replaced widget " + oldWidget + " with " +
		"widget " + widget + "\n");
    leave("addWidget", "");
} // addWidget

/**
 * Find a widget by ID.
 */
public static AxalantWidget findWidget(Repository rep, String id)
{
    AxalantWidget wdg = null;
    // Returns null both when nothing is registered under the ID and when the repository is not
    // connected.
    if (isConnected(rep))
	wdg = getWidgetManager(rep).findWidget(id);
    return wdg;
} // findWidget

/**
 * Find a widget by ID.
 */
public AxalantWidget findWidget(String id)
{
    enter("findWidget", "id=" + id);
    AxalantWidget wdg = (AxalantWidget)theHashtable.get(id);
    leave("findWidget", "wdg=" + wdg);
    return wdg;
} // findWidget

/**
 * Removes a widget from the manager.
 */
public static void removeWidget(Repository rep, AxalantWidget wdg)
    throws RepositoryException
{
    if (isConnected(rep))
	getWidgetManager(rep).removeWidget(wdg);
} // removeWidget

/**
 * Removes a widget from the manager.
 */
public void removeWidget(AxalantWidget widget)
    throws RepositoryException
{
    enter("removeWidget", "widget=" + widget);
    if (!widget.isBound())
	throw new RepositoryException("Widget is invalid");
    // A missing ID is logged as an error but not thrown.
    if (null == theHashtable.remove(widget.getWidgetId()))
	errMsg("Strange: Widget with ID "+widget.getWidgetId()+
	       " not in the hashtable\n");
    leave("removeWidget", "");
} // removeWidget

private static boolean isConnected(Repository rep)
{
    return rep instanceof AxalantRepository && ((AxalantRepository)rep).isConnected();
} // isConnected

/**
 * Returns this class' RCS Id string.
 * @return This class' RCS Id string.
 */
public String getRCSId()
{
    return getClassRCSId();
} // getRCSId

    //
    // Retrieves this class' RCS Id string.
    // @return This class' RCS Id string.
    //
public static String getClassRCSId()
{
    return "$Id: WidgetManager.java,v 34.6 2007/02/22 17:43:43 jsmith Exp $";
} // getClassRCSId

protected void fatalMsg(String msg) { Trace.fatalMsg(this, msg);};
protected void errMsg(String msg) { Trace.errMsg(this, msg);};
protected void warnMsg(String msg) { Trace.warnMsg(this, msg);};
protected void infoMsg(String msg) { Trace.infoMsg(this, msg);};
protected void trcMsg(String msg) { Trace.trcMsg(this, msg);};
protected void dbgMsg(String msg) { Trace.dbgMsg(this, msg);};
protected void enter(String meth, String msg) { Trace.enter(this, meth, msg);};
protected void leave(String meth, String msg) { Trace.leave(this, meth, msg);};
protected void leave(String meth, Exception e) { Trace.leave(this, meth, e);};
protected boolean isTraced() {return Trace.isTraced(this);};
protected boolean isDebugged() {return Trace.isDebugged(this);};

} // WidgetManager
