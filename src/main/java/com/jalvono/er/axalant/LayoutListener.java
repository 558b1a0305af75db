package com.jalvono.er.axalant;

import java.util.EventListener;

/**
 * The layout listener.
 */
public interface LayoutListener extends EventListener {
    /**
     * Notifies all listeners that have registered when a field is added to a mask.
     * @param mask The mask on which the field is being added
     * @param field The field being added.
     */
    public void fieldAdded (MetaMask mask, MetaField field);

    /**
     * Notifies all listeners that have registered when a field is removed from a mask.
     * @param mask The mask on which the field is being removed
     * @param field The field being removed.
     */
    public void fieldRemoved (MetaMask mask, MetaField field);

    /**
     * Notifies all listeners that have registered when a field is moved/resized/modified.
     * @param mask The mask on which the field is being modified
     * @param currentField The current (old) field state
     * @param modifiedField The Modified (new) field state
     */
    public void fieldModified (MetaMask mask, MetaField currentField, MetaField modifiedField);

    /**
     * Notifies all listeners that have registered when a field has focus.
     * @param mask The mask on which the field is has had focus
     * @param focusField field which has focus
     */
    public void fieldFocus (MetaMask mask, MetaField focusField);

    /**
     * Notifies all listeners that have registered when a menu is added to a mask.
     * @param mask The mask on which the menu is being added
     * @param menu The menu being added.
     * @param type Type of menu being added
     */
    public void menuAdded (MetaMask mask, MetaMenu menu, MenuTypeEnum type);

    /**
     * Notifies all listeners that have registered when a menu is removed from a mask.
     * @param mask The mask on which the menu is being removed
     * @param menu The menu being removed.
     * @param type Type of menu being removed
     */
    public void menuRemoved (MetaMask mask, MetaMenu menu, MenuTypeEnum type);

    /**
     * Notifies all listeners that have registered when a menu is moved/resized/modified.
     * @param mask The mask on which the menu is being modified
     * @param currentMenu The current (old) menu state
     * @param modifiedMenu The Modified (new) menu state
     * @param type Type of menu being modified
     */
    public void menuModified (MetaMask mask, MetaMenu currentMenu, MetaMenu modifiedMenu,
                              MenuTypeEnum type);

    /**
     * Notifies all listeners that have registered when a mask title is modified.
     * @param mask     The mask whose title is modified
     * @param title    The new window title.
     */
    public void maskTitleModified (MetaMask mask, String title);

    /**
     * Notifies all listeners that have registered when a submask is added to a mask.
     * @param mask     The mask on which the submask is being added
     * @param subMask The submask being added.
     */
    public void subMaskAdded (MetaMask mask, SubMask subMask);

    /**
     * Notifies all listeners that have registered when a submask is removed from a mask.
     * @param mask    The mask on which the submask is being removed
     * @param subMask The submask being removed.
     */
    public void subMaskRemoved (MetaMask mask, SubMask subMask);

    /**
     * Notifies all listeners that have registered when a mask is modified or Saved.
     * @param mask    The mask which is being modified
     */
    public void maskModified (MetaMask mask);
}
