/*
 * Radio-button menu item carrying a StringEnum id and an IconEnum icon id; a Resource applies
 * itself through setResources(this), again whenever the resource, id or icon id changes. Id-based
 * constructors load that resource from ResourceManager by the id's enum class.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import javax.swing.JRadioButtonMenuItem;

public class RRadioButtonMenuItem extends JRadioButtonMenuItem implements
        ResourceItem {
    private Resource theResource;

    private StringEnum theId;

    private IconEnum theIconId;
 
    /**
     * The id stays null, so no resource is loaded and nothing is applied until setResource
     * receives one.
     */
    public RRadioButtonMenuItem(IconEnum oIconId) {
        this(null, oIconId, false);
    }

    public RRadioButtonMenuItem(StringEnum oId) {
        this(oId, (IconEnum) null, false);
    }

    public RRadioButtonMenuItem(StringEnum oId, IconEnum oIconId) {
        this(oId, oIconId, false);
    }

    public RRadioButtonMenuItem(StringEnum oId, IconEnum oIconId, boolean bSelected) {
        // Passes null text, a null icon and the initial selection state to JRadioButtonMenuItem.
        super(null, null, bSelected);
        theId = oId;
        theIconId = oIconId;
        if (oId != null) {
            setResource(ResourceManager.loadResource(oId.getClass()));
        }
    }

    public void update() {
        setResource(null);
    }

    public void setResource(Resource oResource) {
        // Null keeps the stored resource and only reapplies it, which is what update relies on.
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
        // Reference comparison: the same id again skips the reapply.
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
