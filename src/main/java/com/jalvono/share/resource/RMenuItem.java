/*
 * Menu item identified by a StringEnum and an optional IconEnum, which lets a Resource apply
 * itself through setResources(this). Id-based constructors load that resource from ResourceManager
 * by the id's enum class; the action-based ones copy the id and icon id from the RAction and give
 * the item to an RActionUpdater. Changing the id or icon id reapplies the current resource.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import javax.swing.JMenuItem;

public class RMenuItem extends JMenuItem implements ResourceItem {
    private StringEnum theId;

    private IconEnum theIconId;

    private Resource theResource;

    public RMenuItem(StringEnum oId) {
        this(oId, (IconEnum) null);
    }

    public RMenuItem(StringEnum oId, int iMnemonic) {
        this(oId, (IconEnum) null);
        setMnemonic(iMnemonic);
    }

    public RMenuItem(StringEnum oId, IconEnum oIconId) {
        theId = oId;
        theIconId = oIconId;
        if (oId != null) {
            setResource(ResourceManager.loadResource(oId.getClass()));
        }
    }

    public RMenuItem(RAction oAction) {
        this(oAction, (String) null);
    }

    public RMenuItem(RAction oAction, String oProperty) {
        theId = oAction.getId();
        theIconId = oAction.getIconId();
        new RActionUpdater(this, oAction, oProperty);
    }

    public void update() {
        setResource(null);
    }

    /**
     * A null argument keeps the stored resource and only reapplies it, which is how update works;
     * with no resource stored nothing happens.
     */
    public void setResource(Resource oResource) {
        if (oResource != null) {
            theResource = oResource;
        }
        if (theResource != null) {
            theResource.setResources(this);
        }
    }

    public Resource getResource() {
        return theResource;
    }

    public void setId(StringEnum oId) {
        // Reference comparison: setting the same id again skips the reapply.
        if (theId != oId) {
            theId = oId;
            update();
        }
    }

    public StringEnum getId() {
        return theId;
    }

    public void setIconId(IconEnum oIconId) {
        if (theIconId != oIconId) {
            theIconId = oIconId;
            update();
        }
    }

    public IconEnum getIconId() {
        return theIconId;
    }

}
