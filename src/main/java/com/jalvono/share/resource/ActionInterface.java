package com.jalvono.share.resource;

import javax.swing.Action;

/**
 * Extends the Action interface with additional keys.
*/
public interface ActionInterface extends Action {



	/**
	 * Key used for the tiny icon of an Action.
	 */
	public final static String TINY_ICON = "TinyIcon";
}
