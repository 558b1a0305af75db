/*
 * A JMenu whose entries are resource-driven items. Each add or insert of an R item goes through
 * addItem, which gives the item this menu's Resource and, when the Swing item is a ResourceItem,
 * subscribes this menu to its actions. Selections are forwarded with the item's id to registered
 * RMenuListeners; a submenu registers this menu as its listener, so selections bubble up through
 * nested menus. Added RActions also get an RActionUpdater that uses this menu's icon property, and
 * dispose detaches the items and listeners again.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
* This class is a specialized JMenu that automatically interfaces
* to the ResourceManager.
*/
public class RMenu extends JMenu
	implements ActionListener, ResourceItem, RMenuListener
{
	private Vector<RMenuListener> theListeners = new Vector<RMenuListener>();
	/**
	 * Updaters created by add(RAction), kept so dispose can remove their items and release them.
	 */
	private Vector<RActionUpdater> theUpdaters = new Vector<RActionUpdater>();
	/**
	 * Every Swing item passed through addItem, so dispose can remove this menu's action listener
	 * from each.
	 */
	private Vector<JMenuItem> theItems = new Vector<JMenuItem>();
	private Resource	theResource;
	private StringEnum	theId;
	private IconEnum	theIconId;
	/**
	 * The icon key is passed to each updater when it is created, so setIconType affects only
	 * actions added later.
	 */
	private String theIconProperty = "TinyIcon";

	public RMenu()
	{
		this((Resource)null, (StringEnum)null, (IconEnum)null, false);
	}


	public RMenu(StringEnum id)
	{
		this((Resource)null, id, (IconEnum)null, false);
	}

	public RMenu(StringEnum id, IconEnum iconId)
	{
		this((Resource)null, id, iconId, false);
	}

	public RMenu(StringEnum id, IconEnum iconId, boolean bTearOff)
	{
		this((Resource)null, id, iconId, bTearOff);
	}

 	public RMenu(Resource res, StringEnum id)
	{
		this(res, id, (IconEnum)null, false);
	}

	public RMenu(Resource res, StringEnum id, IconEnum iconId)
	{
		this(res, id, iconId, false);
	}

	public RMenu(Resource res, StringEnum id, IconEnum iconId, boolean bTearOff)
	{
		// The label starts empty; setResource fills in the text.
		super("", bTearOff);
		theId = id;
		theIconId = iconId;
		if ((res == null) && (id != null))
		{
			res = ResourceManager.loadResource(id.getClass());
		}
		setResource(res);
	}


	/**
	* This adds an RMenuListener to listen to the menu
	*/
	public synchronized void addListener(RMenuListener listener)
		throws IllegalArgumentException
	{
		// Duplicate listeners are ignored; synchronized together with removeListener and addItem
		// on this menu.
		if (theListeners.contains(listener) == false)
			theListeners.addElement(listener);
	}

	public synchronized void removeListener(RMenuListener listener)
		throws IllegalArgumentException
	{
		if (theListeners.contains(listener) == true)
			theListeners.removeElement(listener);
	}


	public JMenuItem add(StringEnum id)
	{
		return(add(new RMenuItem(id)));
	}

	public JMenuItem add(StringEnum id, IconEnum iconId)
	{
		return(add(new RMenuItem(id, iconId)));
	}


	public JMenuItem add(RMenuItem rmi)
	{
		// super.add places the item in the Swing menu first, then addItem wires the Resource and
		// the listener.
		return(addItem(rmi, super.add(rmi)));
	}


	public JMenuItem add(RCheckBoxMenuItem rmi)
	{
		return(addItem(rmi, super.add(rmi)));
	}


	public JMenuItem add(RRadioButtonMenuItem rmi)
	{
		return(addItem(rmi, super.add(rmi)));
	}


	public JMenuItem add(RMenu rmm)
	{
		// This menu listens to the submenu, so a selection there arrives in itemSelected and is
		// re-sent to this menu's own listeners.
		rmm.addListener(this);
		return(addItem(rmm, super.add(rmm)));
	}


	public JMenuItem add(Action action)
	{
		JMenuItem item;
		// An RAction goes to the RAction overload so it gets an updater; other Actions are only
		// added to the Swing menu and are not tracked.
		if (action instanceof RAction)
			item = add((RAction)action);
		else
			item = super.add(action);
		return(item);
	}

	/**
	* This adds an RAction to the menu
	*/
	public JMenuItem add(RAction action)
	{
		trcMsg("Adding action " + action.getId() + "\n");
		JMenuItem item = addItem(action, super.add(action));
		// Keeping the updater lets dispose later remove the item from the menu and release the
		// updater.
		theUpdaters.addElement(new RActionUpdater(item, action, theIconProperty));
		return(item);
	}


	public JMenuItem insert(StringEnum id, int pos)
	{
		return(insert(new RMenuItem(id), pos));
	}

	public JMenuItem insert(StringEnum id, IconEnum iconId, int pos)
	{
		return(insert(new RMenuItem(id, iconId), pos));
	}


	public JMenuItem insert(RMenuItem rmi, int pos)
	{
		return(addItem(rmi, super.insert(rmi, pos)));
	}


	public JMenuItem insert(RCheckBoxMenuItem rmi, int pos)
	{
		return(addItem(rmi, super.insert(rmi, pos)));
	}


	public JMenuItem insert(RRadioButtonMenuItem rmi, int pos)
	{
		return(addItem(rmi, super.insert(rmi, pos)));
	}


	public JMenuItem insert(RMenu rmm, int pos)
	{
		rmm.addListener(this);
		return(addItem(rmm, super.insert(rmm, pos)));
	}


	/**
	* This inserts an RAction into the menu
	*/
	public JMenuItem insert(RAction action, int pos)
	{
		trcMsg("Adding action " + action.getId() + " at position " + pos + "\n");
		JMenuItem item = addItem(action, super.insert(action, pos));
		new RActionUpdater(item, action, theIconProperty);
		return(item);
	}




	// Note: This works for items added at any time
	public void actionPerformed(ActionEvent evt)
	{
		// Events from sources that are not ResourceItems are ignored.
		if (evt.getSource() instanceof ResourceItem) {
			ResourceItem item = (ResourceItem)evt.getSource();
			Vector<RMenuListener> listeners;

			// Dispatch runs over a copy, so a listener may add or remove listeners without
			// disturbing the loop.
			listeners = (Vector<RMenuListener>)theListeners.clone();
			for (RMenuListener l : listeners) {
				trcMsg("itemSelected(" + item.getId() + ")\n");
				l.itemSelected(evt, item.getId());
			}
		}
	}

	/**
	 * The enum argument is ignored; the id is read again from the event's source item.
	 */
	public void itemSelected(ActionEvent oEvent, com.jalvono.share.enums.Enum oEnum) {
		actionPerformed(oEvent);
	}


	public void update()
	{
		setResource(null);
	}


	public void setResource(Resource res)
	{
		// Null keeps the current Resource and just reapplies it, which is what update relies on.
		if (res != null)
			theResource = res;
		if (theResource != null)
			theResource.setResources(this);
	}


	public Resource getResource()
	{
		return(theResource);
	}


	public void setId(StringEnum id)
	{
		if (theId != id)
		{
			theId = id;
			update();
		}
	}


	public StringEnum getId()
	{
		return(theId);
	}


	public void setIconId(IconEnum iconId)
	{
		if (theIconId != iconId)
		{
			theIconId = iconId;
			update();
		}
	}


	public IconEnum getIconId()
	{
		return(theIconId);
	}


	public void setIconType(String property)
	{
		// null values are ignored
		if (property != null)
		{
			theIconProperty = property;
		}
	}

	public String getIconType()
	{
		return(theIconProperty);
	}



	public String toString()
	{
		String str;
		// Falls back to "<unknown>" so a menu without an id can still be printed.
		if (theId == null)
			str = "<unknown>";
		else
			str = theId.toString();
		return(str);
	}


	public void dispose()
	{
		enter("dispose", "");
		// Items that came from RActions are also removed from the Swing menu; other items stay in
		// it and only lose this menu as their listener.
		for (RActionUpdater u : theUpdaters)
		{
			u.getItem().removeActionListener(this);
			remove(u.getItem());
			u.dispose();
		}
		theUpdaters.removeAllElements();
		for (JMenuItem item : theItems)
		{
			item.removeActionListener(this);
		}
		theItems.removeAllElements();
		theListeners.removeAllElements();

		// now clean up the references
		theResource = null;
		leave("dispose", "");
	}


	public String getRCSId()
	{
		return(getClassRCSId());
	}


	public static String getClassRCSId()
	{
		return("$Id: RMenu.java,v 34.4 2007/03/05 16:00:45 devuser Exp $");
	}


	/*======================================================================
	** Internal Utilities
	**======================================================================*/

    synchronized protected
    JMenuItem addItem(ResourceItem item, JMenuItem menuItem)
    {
		trcMsg("Adding item " + item.getId() + " and icon " + item.getIconId() + "\n");
		// Without a Resource yet, the item keeps the one it loaded for itself.
		if (theResource != null) {
			item.setResource(theResource);
		}
		// The check is on the Swing item, not the ResourceItem passed in, so a plain item built
		// from an Action gets no forwarding.
		if (menuItem instanceof ResourceItem) {
			menuItem.addActionListener(this);
		}
		theItems.addElement(menuItem);
		return(menuItem);
    }


	/**
	 * These helpers pass this menu as the source to the shared Trace facility.
	 */
	protected void fatalMsg(String msg)
	{
		Trace.fatalMsg(this, msg);
	}


	protected void errMsg(String msg)
	{
		Trace.errMsg(this, msg);
	}


	protected void warnMsg(String msg)
	{
		Trace.warnMsg(this, msg);
	}


	protected void infoMsg(String msg)
	{
		Trace.infoMsg(this, msg);
	}


	protected void trcMsg(String msg)
	{
		Trace.trcMsg(this, msg);
	}


	protected void dbgMsg(String msg)
	{
		Trace.dbgMsg(this, msg);
	}


	protected void enter(String method, String params)
	{
		Trace.enter(this, method, params);
	}


	protected void leave(String method, String returns)
	{
		Trace.leave(this, method, returns);
	}


	protected void leave(String method, Exception returns)
	{
		Trace.leave(this, method, returns);
	}


	protected boolean isTraced()
	{
		return(Trace.isTraced(this));
	}


	protected boolean isDebugged()
	{
		return(Trace.isDebugged(this));
	}
}
