/*
 * A Swing toolbar that builds buttons from string ids with icons, from actions or from ready-made
 * buttons, and inserts each at a given index or at the end. Every button is first registered with
 * a shared RButtonManager, which holds the enabled state, the text display setting, the icon type
 * and the button groups. Clicks on RButtons whose listener is this toolbar reach actionPerformed,
 * which forwards them with the button's id to an optional RMenuListener. Removal finds a button's
 * id through the manager and takes the button off both the manager and the toolbar.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class RToolBar extends JToolBar implements ActionListener {

    /**
     * Passed as the index to Container.add, where -1 appends the button after all existing
     * components.
     */
    public static final int EOL = -1;

    /**
     * May be null, as the no-argument constructor shows; actionPerformed then ignores all clicks.
     */
    private RMenuListener theListener;

    private Resource theResource;

    private RButtonManager theButtons;

    public RToolBar() {
        this(null, null, false);
    }

    public RToolBar(Resource oResource, RMenuListener oListener) {
        this(oResource, oListener, false);
    }

    /**
     * The resource and listener may both be null; the manager is created here, so every other
     * method relies on the constructor having run.
     */
    public RToolBar(Resource oResource, RMenuListener oListener,
            boolean bShowText) {
        enter(null, "resoure=" + oResource + ", listener=" + oListener
                + ", showText=" + bShowText);
        theResource = oResource;
        theListener = oListener;
        theButtons = new RButtonManager(bShowText);
        leave(null, "");
    }

    public JButton addTool(StringEnum oId, IconEnum oIconId) {
        return addTool(oId, oIconId, EOL);
    }

    public JButton addTool(StringEnum oId, IconEnum oIconId, int iIndex) {
        // Pairs the icon id with the manager's current icon property before the RButton is built
        // from it.
        oIconId = new TypedIconEnum(oIconId, theButtons.getIconProperty());
        return addTool(new RButton(theResource, oId, oIconId), iIndex);
    }

    public JButton addTool(JButton oButton) {
        return addTool(oButton, EOL);
    }

    public JButton addTool(JButton oButton, int iIndex) {
        enter("addTool", "button=" + oButton + ", index=" + iIndex);
        // The toolbar itself becomes the button's listener, so its clicks reach actionPerformed.
        addButton(oButton, this, iIndex);
        // The text is cleared only when text is hidden and an icon exists, so a button without an
        // icon keeps its label.
        if (!theButtons.getShowText() && (oButton.getIcon() != null)) {
            oButton.setText(null); // Don't show text if not wanted
        }
        leave("addTool", "");
        return oButton;
    }

    public JButton addTool(RAction oAction) {
        return addTool(oAction, EOL);
    }

    public JButton addTool(RAction oAction, int iIndex) {
        enter("addTool", "action=" + oAction + ", index=" + iIndex);
        // The RButton takes its id, icon and transfer handler from the action, and prepareButton
        // runs before the button is registered and added.
        RButton oButton = new RButton(theResource, oAction.getId(),
                new TypedIconEnum(oAction.getIconId(), theButtons.getIconProperty()),
                oAction.getTransferHandler());
        theButtons.prepareButton(oButton, oAction);
        addButton(oButton, oAction, iIndex);
        leave("addTool", "");
        return oButton;
    }

    /**
     * Overrides JToolBar.add(Action), so plain Swing callers also get a button that the manager
     * tracks.
     */
    public JButton add(Action oAction) {
        return addTool(oAction);
    }

    public JButton addTool(Action oAction) {
        // RActions take the RButton path; any other Action gets a plain JButton.
        if (oAction instanceof RAction) {
            return addTool((RAction) oAction);
        } else {
            return addTool(oAction, EOL);
        }
    }

    public JButton addTool(Action oAction, int iIndex) {
        if (oAction instanceof RAction) {
            return addTool((RAction) oAction, iIndex);
        } else {
            enter("addTool", "action=" + oAction + ", index=" + iIndex);
            trcMsg("action.isEnabled=" + oAction.isEnabled() + "\n");
            JButton oButton = new JButton();
            theButtons.prepareButton(oButton, oAction);
            addButton(oButton, oAction, iIndex);
            leave("addTool", "");
            return oButton;
        }
    }

    public void removeTool(RAction oAction) {
        removeTool(oAction.getId());
    }

    public void removeTool(RButton oButton) {
        removeTool(oButton.getId());
    }

    public void removeTool(JButton oButton) {
        removeTool(theButtons.idForButton(oButton));
    }

    public void removeTool(Action oAction) {
        removeTool(theButtons.idForAction(oAction));
    }

    public void removeTool(StringEnum oId) {
        enter("removeTool", "id=" + oId);
        removeButton(oId);
        leave("removeTool", "");
    }

    public void setEnabled(boolean bEnabled) {
        // Both the component and the manager are updated, but isEnabled reports only the manager's
        // state.
        super.setEnabled(bEnabled);
        theButtons.setEnabled(bEnabled);
    }

    public boolean isEnabled() {
        return theButtons.isEnabled();
    }

    public synchronized void setShowText(boolean bShowText) {
        theButtons.setShowText(bShowText);
    }

    public RButtonManager.ButtonGroup endGroup() {
        return endGroup(true);
    }

    public RButtonManager.ButtonGroup endGroup(boolean bDivider) {
        // The separator is added before the group is closed, so it follows the group's last
        // button.
        if (bDivider) {
            addSeparator();
        }
        return theButtons.endGroup();
    }

    public RButtonManager.ButtonGroup getGroup() {
        return theButtons.getGroup();
    }

    public void actionPerformed(ActionEvent oEvent) {
        // Only RButtons carry an id, so clicks from other sources are not forwarded.
        if ((theListener != null) && (oEvent.getSource() instanceof RButton)) {
            RButton oButton = (RButton) oEvent.getSource();
            theListener.itemSelected(oEvent, oButton.getId());
        }
    }

    public void setIconType(IconTypeEnum oType) {
        theButtons.setIconType(oType);
    }

    public IconTypeEnum getIconType() {
        return theButtons.getIconType();
    }

    public void dispose() {
        // The toolbar is hidden and emptied before the manager is disposed; its references are
        // then cleared, so it should not be used afterwards.
        setVisible(false);
        removeAll();
        theButtons.dispose();
        theListener = null;
        theResource = null;
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: RToolBar.java,v 34.4 2007/03/05 16:00:45 devuser Exp $";
    }

    /**
     * Registers the button with the manager under its action, then inserts it at iIndex, where EOL
     * means the end.
     */
    protected void addButton(JButton oButton, Action oAction, int iIndex) {
        theButtons.addButton(oButton, oAction);
        add(oButton, iIndex);
    }

    /**
     * Same as the Action form, but the manager records a plain listener, which for
     * addTool(JButton) is this toolbar.
     */
    protected void addButton(JButton oButton, ActionListener oListener,
            int iIndex) {
        theButtons.addButton(oButton, oListener);
        add(oButton, iIndex);
    }

    protected void removeButton(StringEnum oId) {
        // An unknown id gives no button and the call does nothing; otherwise the component is
        // removed before the manager drops its entry.
        JButton oButton = theButtons.getButton(oId);
        if (oButton != null) {
            super.remove(oButton);
            theButtons.removeButton(oId);
        }
    }

    /**
     * These helpers pass this toolbar as the source to the matching Trace method.
     */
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
