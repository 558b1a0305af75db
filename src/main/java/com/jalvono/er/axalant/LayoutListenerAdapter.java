/*
 * Implements every LayoutListener callback as an empty method, so a subclass can override just the
 * field, menu, submask or mask events it needs and get no-ops for the rest.
 */
package com.jalvono.er.axalant;

/**
 * A layout listener adapter.
 */
public class LayoutListenerAdapter implements LayoutListener {

    public LayoutListenerAdapter () {
    }

    public void fieldAdded (MetaMask mask, MetaField field) {
    }

    public void fieldRemoved (MetaMask mask, MetaField field) {
    }

    public void fieldModified (MetaMask mask, MetaField currentField, MetaField modifiedField) {
    }

    public void fieldFocus (MetaMask mask, MetaField focusField) {
    }

    public void menuAdded (MetaMask mask, MetaMenu menu, MenuTypeEnum type) {
    }

    public void menuRemoved (MetaMask mask, MetaMenu menu, MenuTypeEnum type) {
    }

    /**
     * Empty, so menu moves, resizes and other changes are ignored unless a subclass overrides
     * this; the old and new menu states arrive as separate arguments.
     */
    public void menuModified (MetaMask mask, MetaMenu currentMenu, MetaMenu modifiedMenu,
                              MenuTypeEnum type) {
    }

    public void subMaskAdded (MetaMask mask, SubMask subMask) {
    }

    public void subMaskRemoved (MetaMask mask, SubMask subMask) {
    }

    public void maskTitleModified (MetaMask mask, String title) {
    }

    public void maskModified (MetaMask mask) {
    }
   
}
