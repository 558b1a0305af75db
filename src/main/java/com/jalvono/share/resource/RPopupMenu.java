/*
 * Popup menu that gives its Resource to resource-aware items as they are added, listens to them
 * itself and forwards each selection to a single RMenuListener with the item's id. Each item add
 * path except add(RMenu) ends in addItem, which records the JMenuItem so dispose can detach this
 * menu from it; actions also get an RActionUpdater, kept so dispose can remove and dispose it. An
 * optional StringEnum id makes update set the popup's label from the resource.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RPopupMenu extends JPopupMenu implements ActionListener {
    /**
     * One updater per action added through add(RAction), created with the icon property current at
     * that moment.
     */
    private Vector<RActionUpdater> theUpdaters = new Vector<RActionUpdater>();

    private Vector<JMenuItem> theItems = new Vector<JMenuItem>();

    private Resource theResource;

    private RMenuListener theListener;

    private StringEnum theId;
    
    /**
     * Default icon property; setIconType affects only actions added afterwards, since each updater
     * receives the value when created, and null is ignored.
     */
    private String theIconProperty = "TinyIcon";

    public RPopupMenu() {
        this(null);
    }

    public RPopupMenu(RMenuListener oListener) {
        this(null, oListener, null);
    }

    public RPopupMenu(Resource oResource, RMenuListener oListener) {
        this(oResource, oListener, null);
    }

    public RPopupMenu(Resource oResource, RMenuListener oListener, StringEnum oId) {
        theListener = oListener;
        theId = oId;
        // With a non-null id the resource must also be non-null, because update reads
        // theResource.getLabel without a check.
        update(oResource);
    }

    public Resource getResource() {
        return theResource;
    }

    public JMenuItem add(StringEnum oId) {
        return add(new RMenuItem(oId));
    }

    public JMenuItem add(StringEnum oId, IconEnum oIconId) {
        return add(new RMenuItem(oId, oIconId));
    }

    public JMenuItem add(RMenuItem oItem) {
        // super.add runs first, so the item is already in the popup when addItem gives it a
        // resource and this listener.
        return addItem(oItem, super.add(oItem));
    }

    public JMenuItem add(RCheckBoxMenuItem oItem) {
        return addItem(oItem, super.add(oItem));
    }

    public JMenuItem add(RRadioButtonMenuItem oItem) {
        return addItem(oItem, super.add(oItem));
    }

    public void add(RMenu oMenu) {
        enter("add", "menu=" + oMenu);
        // The menu gets the popup's resource and listener now; it is not recorded in theItems, so
        // dispose leaves it alone.
        oMenu.setResource(theResource);
        if (theListener != null) {
            oMenu.addListener(theListener);
        }
        super.add(oMenu);
        leave("add", "");
    }

    public JMenuItem add(RAction oAction) {
        enter("add", "action=" + oAction);
        // addItem checks the RAction, not the created item, for a missing resource.
        JMenuItem oItem = addItem(oAction, super.add(oAction));
        theUpdaters.addElement(new RActionUpdater(oItem, oAction, theIconProperty));
        leave("add", "item=" + oItem.getClass().getName());
        return oItem;
    }

    public void actionPerformed(ActionEvent oEvent) {
        // Ignored unless the source implements ResourceItem and a listener is set.
        if (oEvent.getSource() instanceof ResourceItem) {
            ResourceItem oItem = (ResourceItem) oEvent.getSource();
            if (theListener != null) {
                trcMsg("itemSelected(" + oItem.getId() + ")\n");
                theListener.itemSelected(oEvent, oItem.getId());
            }
        }
    }

    public void update(Resource oResource) {
        enter("update", "resource=" + oResource);
        // Null keeps the current resource, so update(null) only refreshes the label.
        if (oResource != null) {
            theResource = oResource;
        }
        if (theId != null) {
            setLabel(theResource.getLabel(theId));
        }
        leave("update", "");
    }

    public synchronized void setListener(RMenuListener oListener)
            throws TooManyListenersException {
        // A listener passed to the constructor counts too, so this then throws; after dispose
        // clears the field a new one can be set.
        if (theListener != null) {
            throw new TooManyListenersException("Only one listener allowed");
        }
        theListener = oListener;
    }

    public StringEnum getId() {
        return theId;
    }

    /**
     * Set the icon property
     * @param oProperty name of the icon property
     * 
     */
    public void setIconType(String oProperty) {
        if (oProperty != null) {
            theIconProperty = oProperty;
        }
    }
    
    public String getIconType() {
        return theIconProperty;
    }

    public void dispose() {
        enter("dispose", "");
        for (RActionUpdater oUpdater : theUpdaters) {
            oUpdater.getItem().removeActionListener(this);
            // Any Throwable from Swing's remove is caught and traced so the remaining updaters are
            // still disposed.
            try {
                remove(oUpdater.getItem());
            } catch (Throwable oThr) {
                trcMsg("Unable to remove menu item due to Swing bug: " + oThr
                        + "\n");
            }
            oUpdater.dispose();
        }
        theUpdaters.removeAllElements();
        // This pass also covers items added without an updater, such as RMenuItem or
        // RCheckBoxMenuItem.
        for (JMenuItem oItem : theItems) {
            oItem.removeActionListener(this);
        }
        theItems.removeAllElements();
        theListener = null;
        theResource = null;
        leave("dispose", "");
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: RPopupMenu.java,v 34.4 2007/03/05 16:00:45 devuser Exp $";
    }

    protected synchronized JMenuItem addItem(ResourceItem oResItem,
            JMenuItem oMenuItem) {
        if (theResource != null) {
            // An item that already has a resource keeps it; nothing is assigned while the popup
            // has none.
            if (oResItem.getResource() == null) {
                oResItem.setResource(theResource);
            }
        }
        // Only ResourceItems get this menu as listener, since actionPerformed needs getId from the
        // source.
        if (oMenuItem instanceof ResourceItem) {
            oMenuItem.addActionListener(this);
        }
        theItems.addElement(oMenuItem);
        return oMenuItem;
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
