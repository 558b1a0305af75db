package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.er.Repository;
import com.jalvono.er.axalant.AxalantWidget;
import com.jalvono.er.axalant.WidgetManager;

/**
 * This abstract eci callable stores the widget id as a field.
 * Use {@link #getWidget(com.jalvono.er.Repository, java.lang.String)} for
 * getting the axalant widget object and {@link
 * #getGuiObject(com.jalvono.er.Repository, java.lang.String)} for getting the GUI
 * object to which the widget corresponds.
 */
public abstract class AbstractWidgetCallback extends AbstractEciCallable {

    /** Widget ID, retrieved with {@link #getWidgetId()}. */
    private String theWidgetId;

    //=========================================================================
    //  Public methods
    //=========================================================================

    /** Store the widget ID. */
    protected void setWidgetId(String widgetId) {
        // The field is overwritten by every call, so it holds only the ID from the most recent
        // callEci on this instance. It is null until a subclass stores one.
        theWidgetId = widgetId;
    }

    /** Return the widget ID stored last. */
    public String getWidgetId() {
        return theWidgetId;
    }

    /** Get the axalant widget for the current ID from getWidgetId(). */
    public AxalantWidget getWidget(Repository rep) {
        // Uses whatever ID was stored last. If none was stored yet, a null ID is passed on to the
        // lookup.
        return getWidget(rep, getWidgetId());
    }

    /** Get the axalant widget for the widget ID. */
    public AxalantWidget getWidget(Repository rep, String widgetId) {
        // Every call goes through WidgetManager, and nothing is cached here. A widget that has
        // since gone away is looked up afresh each time.
        return WidgetManager.findWidget(rep, widgetId);
    }

    /** Get the GUI object for the current widget ID from getWidgetId(). */
    public Object getGuiObject(Repository rep) {
        return getGuiObject(rep, getWidgetId());
    }

    /** Get the GUI object for the passed widget ID. */
    public Object getGuiObject(Repository rep, String widgetId) {
        AxalantWidget wdg = getWidget(rep, widgetId);
        // An unknown ID yields null here rather than an exception, so callers must check for null.
        return wdg == null ? null : wdg.getGuiObject();
    }

    //=========================================================================
    //  Other standard methods
    //=========================================================================

    /** Returns the same as {@link #getClassRCSId()}. */
    public String getRCSId() {
        return getClassRCSId();
    }

    /** Returns the class RCS ID. */
    public static String getClassRCSId() {
        return "$Id: AbstractWidgetCallback.java,v 34.3 2007/08/23 13:01:37 jdoe Exp $";
    }

} // end of public class AbstractWidgetCallback
