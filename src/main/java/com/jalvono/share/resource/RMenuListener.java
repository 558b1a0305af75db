/*
 * Callback receiving the triggering event and the selected component's id.
 */
package com.jalvono.share.resource;

import java.awt.event.ActionEvent;

public interface RMenuListener
{

    public void itemSelected(ActionEvent oEvent, com.jalvono.share.enums.Enum oId);

}
