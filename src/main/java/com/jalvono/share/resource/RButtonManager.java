/*
 * Keeps a registry of JButtons keyed by StringEnum id, wrapping each in an Entry that attaches its
 * listener or Action, a hover-border mouse listener and the current ButtonGroup. Groups form a
 * chain that only points backward: endGroup closes the current group and starts a new one that
 * links to it, so setEnabled and dispose walk from the newest group back through getPrevGroup.
 * When a button is added with an Action, the Action's icon, tooltip, name and enabled changes
 * reach the button through Entry.propertyChange. Text is shown only when the show-text flag is on
 * or the button has no icon. After dispose the map and current group are null, so adding or
 * looking up buttons then throws NullPointerException.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
* This class maintains a set of buttons from the RButton class,
* groups them in a sequence, and keeps them synchronized.
*/
public class RButtonManager
{
	private static Logger log = Trace.getLogger(RButtonManager.class);
	public static final int EOL = -1;

	/// True if we should display the text along with the icon
	/// for the set of managed buttons
	private boolean theShowTextFlag = false;

	/// The name of the bean property to use for fetching the icon
	private String theIconProperty = "SmallIcon";
	/**
	 * Holds the same choice as theIconProperty in enum form; setIconType always updates the two
	 * together.
	 */
	private IconTypeEnum iconType = IconTypeEnum.SMALL;

	/// True if all buttons should be enabled
	private boolean theEnabledFlag = true;
	
	/**
	 * Keyed by Entry.getId(); adding a button whose id is already present replaces the map slot,
	 * but the replaced Entry is not cleaned up.
	 */
	private HashMap<StringEnum, Entry> theButtons = null;
	/**
	 * Newest group in the chain; every Entry built joins whichever group is current at that
	 * moment.
	 */
	private ButtonGroup theCurrentGroup;


	/**
	*  Creates a managed button explicitly
	*
	* @param showText True if text in addition to icon should be shown for
	*				the next RButton created after this call
	*/
	public RButtonManager(boolean showText)
	{
		log.enter(null, "showText=" + showText);
		theButtons = new HashMap<StringEnum, Entry>(10);
		theShowTextFlag = showText;
		// The first group has no predecessor, so its null link ends every backward walk over the
		// chain.
		theCurrentGroup = new ButtonGroup(null);
		log.leave(null, "");
	}

	/**
	* Sets the enabled state of the buttons being maintained.
	*/
	public void setEnabled(boolean bArg)
	{
		// The flag is stored first because each ButtonGroup constructor reads it, so groups
		// started later by endGroup begin with this state.
		theEnabledFlag = bArg;

		// Yes, we can do this here because prevGroup never loops back.
		ButtonGroup group = theCurrentGroup;
		while (group != null) {
			group.setEnabledOverride(bArg);
			group = group.getPrevGroup();
		}
	}


	/**
	* Gets the enabled state.
	*/
	public boolean isEnabled()
	{
		return(theEnabledFlag);
	}

	/**
	 * Entry fixes the vertical text position at BOTTOM, so HORIZONTAL centres the text under the
	 * icon and VERTICAL puts it beside the icon; any other value changes nothing.
	 */
	public void setOrientation(int orientation)
	{
		JButton button;
		if (orientation == SwingConstants.HORIZONTAL) {
			for (Entry entry : theButtons.values()) {
				button = entry.getButton();
				button.setHorizontalTextPosition(SwingConstants.CENTER);
			}
		}
		else if (orientation == SwingConstants.VERTICAL) {
			for (Entry entry : theButtons.values()) {
				button = entry.getButton();
				button.setHorizontalTextPosition(SwingConstants.TRAILING);
			}
		}
	}


	/**
	* Changes the actual ShowText property for all buttons
	* in the set
	*/
	public synchronized void setShowText(boolean showTxt)
	{
		// Returns at once when the flag is unchanged, so repeated calls do not rewrite every
		// button's text.
		if (theShowTextFlag != showTxt)
		{
			theShowTextFlag = showTxt;

			for (Entry entry : theButtons.values())
			{
				JButton item = entry.getButton();


                // Text comes from the Entry's remembered text, not the button's, because a hidden
                // label was cleared to null; buttons without an icon always keep text, and
                // "Open..." is shown as "Open".
                item.setText((showTxt || item.getIcon() == null) ? trimText(entry.getText()) : null);
			}
		}
	}


	/**
	* Reports the ShowText setting which will be used
	* for newly created buttons
	*/
	public boolean getShowText()
	{
		return(theShowTextFlag);
	}


	/**
	 * Returns the finished group and starts a new one linked back to it, so buttons added
	 * afterwards join the new group.
	 */
	public ButtonGroup endGroup()
	{
		ButtonGroup grp = theCurrentGroup;

		theCurrentGroup = new ButtonGroup(theCurrentGroup);

		return(grp);
	}

	public ButtonGroup getGroup()
	{
		return(theCurrentGroup);
	}

	public void setIconType(IconTypeEnum type)
	{
		// Only SMALL and TINY are accepted; any other type is logged and the previous setting
		// stays. Existing icons do not change here, since the property is read only by later
		// property events and prepareButton calls.
		if (type == IconTypeEnum.SMALL) {
			theIconProperty = "SmallIcon";
			iconType = type;
		} else if (type == IconTypeEnum.TINY) {
			theIconProperty = "TinyIcon";
			iconType = type;
		} else {
			log.trace("Ignoring icon type " + type + "\n");
		}
		return;
	}

	public IconTypeEnum getIconType()
	{
		return(iconType);
	}

	public String getIconProperty()
	{
		return(theIconProperty);
	}


	public synchronized void dispose()
	{
		// Each Entry first detaches its listener and its Action subscription and leaves its group;
		// the group walk below then empties every group still in the chain.
		if (theButtons != null) {
			for (Entry entry : theButtons.values()) {
				entry.cleanup();
			}
			theButtons.clear();
		}

		ButtonGroup group = theCurrentGroup;
		while (group != null) {
			group.removeAllElements();
			group = group.getPrevGroup();
		}
		theCurrentGroup = null;
		theButtons = null;
	}

	public String getRCSId()
	{
		return(getClassRCSId());
	}

	public static String getClassRCSId()
	{
		return("$Id: RButtonManager.java,v 34.5 2007/03/05 16:00:45 devuser Exp $");
	}



	/**************************************************************
	** Direct interface with buttons
	**************************************************************/

	public void addButton(JButton btn, Action action)
	{
		addEntry(new Entry(btn, action));
	}

	public void addButton(JButton btn, ActionListener listener)
	{
		// An Entry built this way has no Action, so it receives no property events, and
		// idForAction(null) can return its id.
		addEntry(new Entry(btn, listener));
	}

	protected void addEntry(Entry entry)
	{
		theButtons.put(entry.getId(), entry);
	}

	public JButton getButton(StringEnum id)
	{
		Entry entry = theButtons.get(id);
		// Returns null for an unknown id; a ButtonIdEnum key matches only the same instance,
		// because it keeps Object's identity equality.
		return((entry != null? entry.getButton(): null));
	}

	public void removeButton(StringEnum id)
	{
		// cleanup runs before the map removal so the button stops calling the listener; an unknown
		// id does nothing.
		Entry oEntry = theButtons.get(id);
		if (oEntry != null)
		{
			oEntry.cleanup();
			theButtons.remove(id);
		}
	}


	public StringEnum idForButton(JButton btn)
	{
		// Linear scan comparing by identity; returns the first match in HashMap iteration order,
		// or null when the button is not registered.
		for (StringEnum id : theButtons.keySet()) {
			JButton entryBtn = theButtons.get(id).getButton();
			if (entryBtn == btn) {
				return(id);
			}
		}
		return(null);
	}


	public StringEnum idForAction(Action action)
	{
		for (StringEnum id : theButtons.keySet()) {
			Action entryAction = theButtons.get(id).getAction();
			if (entryAction == action) {
				return(id);
			}
		}
		return(null);
	}


	/**
	 * Id given to plain JButtons, built from the button's toString text. It keeps Object's equals
	 * and hashCode, so a lookup needs the same instance, for example one returned by idForButton.
	 */
	protected class ButtonIdEnum implements StringEnum
	{
		private String theValue;
		public ButtonIdEnum(String txt)
		{
			theValue = txt;
		}

		public String getString()
		{
			return(theValue);
		}

		public Object getValue()
		{
			return(getString());
		}


		public String getDescription() {
			return "<anonymous>";
		}
	}


	/**
	 * Binds one button to its listener, optional Action and group; as a PropertyChangeListener it
	 * copies Action changes onto the button.
	 */
	public class Entry implements PropertyChangeListener
	{
		private StringEnum theId;
		private String theText;
		private JButton theButton;
		private ActionListener theListener;
		private Action theAction;
		private ButtonGroup theGroup;

		public Entry(JButton btn, ActionListener listener)
		{
			theButton = btn;
			theListener = listener;
			// The starting text is kept because setShowText and propertyChange may clear the
			// button's own text and later need it back.
			theText = theButton.getText();
			if (btn instanceof RButton)
				theId = ((RButton)btn).getId();
			else
				theId = new ButtonIdEnum(btn.toString());

			// Text sits below and after the icon, and any mnemonic is cleared.
			btn.setHorizontalTextPosition(SwingConstants.TRAILING);
			btn.setVerticalTextPosition(SwingConstants.BOTTOM);
			btn.setMnemonic(0);
			btn.addActionListener(listener);
			btn.addMouseListener(new MouseEventListener(btn));
			// Group membership depends on how many endGroup calls came before this Entry was
			// built; addEntry may disable the button right away.
			theGroup = theCurrentGroup;
			theGroup.addEntry(this);
		}

		public Entry(JButton btn, Action action)
		{
			// theAction is set only after the delegated constructor, so while the group adds this
			// Entry, getAction() still returns null.
			this(btn, (ActionListener)action);
			action.addPropertyChangeListener(this);
			theAction = action;
		}

		/**
		 * Each reference is nulled once detached, so calling cleanup a second time does nothing.
		 */
		public void cleanup()
		{
			if (theListener != null)
			{
				theButton.removeActionListener(theListener);
				theListener = null;
			}
			if (theAction != null)
			{
				theAction.removePropertyChangeListener(this);
				theAction = null;
			}
			if (theGroup != null)
			{
				theGroup.removeElement(this);
				theGroup = null;
			}
		}



		public void propertyChange(PropertyChangeEvent e)
		{
			String prop_name = e.getPropertyName();
			log.trace("PropChange for ID(" + getId().getString() + "): " +
				prop_name + " " + e.getOldValue() +
				"->" + e.getNewValue());
			// we have found a resource that changed: need to update
			if (prop_name.equals(theIconProperty))
			{
				// The icon key is the manager's current theIconProperty, so events for the other
				// icon size are ignored.
				theButton.setIcon((Icon)e.getNewValue());
			}
			else if (prop_name.equals("ShortDescription"))
			{
				theButton.setToolTipText((String)e.getNewValue());
			}
			else if (prop_name.equals("Name"))
			{
				// Text is remembered even when it is not displayed, so a later setShowText(true)
				// can show it.
				theText = (String)e.getNewValue();
				// set the text
				if ((theShowTextFlag == true) || (theButton.getIcon() == null))
					theButton.setText(trimText(theText));
			}
			else if (prop_name.equals("enabled"))
			{
				// Both must hold: an Action that turns enabled still leaves the button disabled
				// while its group is disabled.
				theButton.setEnabled(((Boolean)e.getNewValue()).booleanValue() && theGroup.isEnabled());
			}
		}

		public StringEnum getId()
		{
			return(theId);
		}


		public JButton getButton()
		{
			return(theButton);
		}



		public Action getAction()
		{
			return(theAction);
		}

		public String getText()
		{
			return(theText);
		}
	}


	/**
	 * A Vector of entries with two flags; the group counts as enabled only when its own flag and
	 * the manager-driven override are both true.
	 */
	public class ButtonGroup extends Vector<Entry>
	{
		private boolean enabledFlag;
		private boolean theOverrideFlag;
		private ButtonGroup thePrevGroup;

		ButtonGroup(ButtonGroup prevGroup)
		{
			super();
			thePrevGroup = prevGroup;
			// Both flags start from the manager's enabled state at the time the group is created.
			theOverrideFlag = enabledFlag = RButtonManager.this.isEnabled();
		}

		void addEntry(Entry entry)
		{
			super.addElement(entry);
			JButton btn = entry.getButton();
			// Only narrows the state: a button that is already disabled stays disabled, and an
			// enabled one is disabled if the group is.
			if (btn.isEnabled())
				btn.setEnabled(isEnabled());
		}

		public boolean isEnabled()
		{
			return(enabledFlag && theOverrideFlag);
		}


		public ButtonGroup getPrevGroup()
		{
			return(thePrevGroup);
		}


		void setEnabledOverride(boolean bArg)
		{
			// Acts only on a real change, so syncEnabled does not touch buttons needlessly.
			if (bArg != theOverrideFlag)
			{
				theOverrideFlag = bArg;
				syncEnabled();
			}
		}


		public void setEnabled(boolean bArg)
		{
			if (enabledFlag != bArg)
			{
				enabledFlag = bArg;
				syncEnabled();
			}
		}


		private void syncEnabled()
		{
			setEnabledDirect(isEnabled());
		}


		/**
		 * Enabling leaves buttons whose Action is disabled as they are, so a disabled Action is
		 * never overridden; disabling applies to every button.
		 */
		private void setEnabledDirect(boolean enabled)
		{
			for (Entry entry : this)
			{
				JButton btn = entry.getButton();
				Action action = entry.getAction();

				if (enabled && action != null)
				{
					if (action.isEnabled())
						btn.setEnabled(true);
				}
				else
					btn.setEnabled(enabled);
			}
		}
	}


	/**
	* This class implements an MouseListener.
	*/
	protected class MouseEventListener implements MouseListener
	{
		private JButton theButton;

		/**
		 * The border is hidden at first and painted only while the pointer is over the button.
		 */
		MouseEventListener(JButton btn)
		{
			theButton = btn;
			// get rid of the border
			btn.setBorderPainted(false);
		}

		public void mouseClicked(MouseEvent evt)
		{
		}

		public void mouseEntered(MouseEvent evt)
		{
			theButton.setBorderPainted(true);
		}

		public void mouseExited(MouseEvent evt)
		{
			theButton.setBorderPainted(false);
		}

		public void mousePressed(MouseEvent evt)
		{
		}

		public void mouseReleased(MouseEvent evt)
		{
		}

	}


	/**
	 * Copies the Action's icon, tooltip, enabled state and name onto a button without registering
	 * it; the icon key follows the current icon property.
	 */
	public void prepareButton(JButton item, Action a)
	{
		Icon icon = (Icon)a.getValue(theIconProperty);
		String text = (String)a.getValue("Name");

		item.setIcon(icon);
		item.setToolTipText((String)a.getValue("ShortDescription"));
		item.setEnabled(a.isEnabled());

		// An existing component name is kept; only an unnamed button takes the Action's name.
		if (item.getName() == null) {
			item.setName(text);
		}

		// Text appears only when non-null and either show-text is on or there is no icon, so
		// "Save..." becomes "Save"; otherwise the text is cleared to null.
		if ((text != null) && ((theShowTextFlag == true) || (icon == null)))
			text = trimText(text);
		else
			text = null;
		item.setText(text);
	}



	/**
	 * Trims whitespace, removes a single trailing "..." and trims again: "  Print... " becomes
	 * "Print", "a......" becomes "a...", and null is returned unchanged.
	 */
	protected String trimText(String text)
	{
		if (text != null)
		{
			text = text.trim();
			if (text.endsWith("..."))
				text = text.substring(0, text.length()-3).trim();
		}
		return(text);
	}
}
