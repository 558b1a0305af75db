/*
 * Menu bar that passes its Resource, one listener and an icon type to each RMenu as the menu is
 * added, then adds the menu to the bar. The values are copied at add time, so setResource,
 * addMenuListener or setIconType called later do not reach menus already on the bar. The trailing
 * helpers forward trace and log messages to Trace with this bar as the source.
 */
package com.jalvono.share.resource;

import com.jalvono.share.trace.Trace;

import java.util.Vector;

import javax.swing.JMenuBar;

public class RMenuBar extends JMenuBar {
    /**
     * add hands only the last element to a new menu: after adding A then B, new menus get B, and A
     * stays stored but is not passed on.
     */
    private Vector<RMenuListener> theListeners = new Vector<RMenuListener>();

    private Resource theResource;

    /**
     * Stays null until setIconType receives a non-null value; null arguments are ignored, so the
     * value can never be reset to null.
     */
    private String theIconProperty = null;

    public RMenuBar() {
        this(null, null);
    }

    public RMenuBar(Resource oResource) {
        this(oResource, null);
    }

    public RMenuBar(Resource oResource, RMenuListener oListener) {
        setResource(oResource);
        addMenuListener(oListener);
    }

    public void setResource(Resource oResource) {
        theResource = oResource;
    }

    public Resource getResource() {
        return theResource;
    }

    /**
     * Null is skipped, which lets the constructors pass a null listener.
     */
    public void addMenuListener(RMenuListener oListener) {
        if (oListener != null) {
            theListeners.addElement(oListener);
        }
    }

    public void removeMenuListener(RMenuListener oListener) {
        // Removing the last listener makes the one before it the listener that later menus
        // receive.
        theListeners.removeElement(oListener);
    }

    public void add(RMenu oMenu) {
        oMenu.setResource(theResource);
        if (theListeners.size() > 0) {
            oMenu.addListener((RMenuListener) theListeners
                    .elementAt(theListeners.size() - 1));
        }
        oMenu.setIconType(theIconProperty);
        super.add(oMenu);
    }

    public void setIconType(String oProperty) {
        if (oProperty != null) {
            theIconProperty = oProperty;
        }
    }

    public String getIconType() {
        return theIconProperty;
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: RMenuBar.java,v 34.3 2007/03/05 16:00:45 devuser Exp $";
    }

    protected void fatalMsg(String sMsg) {
        Trace.fatalMsg(this, sMsg);
    }

    protected void errMsg(String sMsg) {
        Trace.errMsg(this, sMsg);
    }

    protected void warnMsg(String sMsg) {
        Trace.warnMsg(this, sMsg);
    }

    protected void infoMsg(String sMsg) {
        Trace.infoMsg(this, sMsg);
    }

    protected void trcMsg(String sMsg) {
        Trace.trcMsg(this, sMsg);
    }

    protected void dbgMsg(String sMsg) {
        Trace.dbgMsg(this, sMsg);
    }

    protected void enter(String sMethod, String sMsg) {
        Trace.enter(this, sMethod, sMsg);
    }

    protected void leave(String sMethod, String sMsg) {
        Trace.leave(this, sMethod, sMsg);
    }

    protected void leave(String sMethod, Exception eExc) {
        Trace.leave(this, sMethod, eExc);
    }

    protected boolean isTraced() {
        return Trace.isTraced(this);
    }

    protected boolean isDebugged() {
        return Trace.isDebugged(this);
    }

}
