package com.jalvono.share.resource;

import com.jalvono.share.trace.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Maintains an item referencing an {@link RAction}.
 * 
 * Updates changes to relevant properties in item from action.
 * 
 * Only a small subset of action properties is attached to the item. If more
 * is needed, create a special subclass to this class.
 *
 */
public class RActionUpdater implements PropertyChangeListener
{
  // The action associated with the item
  private RAction theAction;

  // The item to update
  private AbstractButton theItem;
  
  // The (icon) property to update item from
  private String theIconProperty;

  /**
   * Create attachment of action to item.
   * 
   * Icon is attached to action's TinyIcon property by default.
   *
   * @param oItem item to update
   * @param oAction action to attach
   */
  public RActionUpdater(AbstractButton oItem, RAction oAction)
  {
    // "TinyIcon" matches the key RAction.setValues stores the tiny icon under.
    this(oItem, oAction, "TinyIcon");
  }

  /**
   * Create attachment of action to item.
   *
   * @param oItem item to update
   * @param oAction action to attach
   * @param sIconProperty name of property that holds icon to show
   */
  public RActionUpdater(AbstractButton oItem, RAction oAction, String sIconProperty)
  {
    enter(null, "item=" + oItem + ", action=" + oAction + ", iconProp=" + sIconProperty);
    theAction = oAction;
    theItem = oItem;
    theIconProperty = sIconProperty;

    // Current values are copied now because the listener only sees later changes. Name and enabled
    // state are not copied, so they stay as they are until the action changes them.
    oItem.setToolTipText((String)oAction.getValue(AbstractAction.SHORT_DESCRIPTION));
    oItem.setIcon((Icon)oAction.getValue(theIconProperty));
    // The action holds this updater until dispose is called, and through it the item as well.
    oAction.addPropertyChangeListener(this);
    leave(null, "");
  }

  /**
   * Update item from changes in action.
   * To update more properties, subtype or edit this method.
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    // The check skips building the message string when debugging is off.
    if (isDebugged()) {
      dbgMsg("Property changed: " + e.getPropertyName() + " " + e.getOldValue() + "->" + e.getNewValue() + "\n");
    }
    // The property name is dereferenced below, so an event with a null name throws
    // NullPointerException.
    String sName = e.getPropertyName();

    if (sName.equals(AbstractAction.SHORT_DESCRIPTION)) {
      theItem.setToolTipText((String)e.getNewValue());
    }
    else if (sName.equals(theIconProperty)) {
      theItem.setIcon((Icon)e.getNewValue());
    }
    else if (sName.equals(Action.NAME)) {
      theItem.setText((String)e.getNewValue());
    }
    else if (sName.equals("enabled")) {
      // The "enabled" event carries a Boolean, which is unboxed here.
      theItem.setEnabled(((Boolean)e.getNewValue()).booleanValue());
    }
  }
  
  
  /**
   * Get action attached to updater.
   * 
   * @return attached action
   */
  public RAction getAction() { return theAction; }
 
  /**
   * Get item attached to updater.
   * 
   * @return updated item
   */
  public AbstractButton getItem() { return theItem; }
  
  /**
   * Detaches this updater from its action and releases action and item.
   */
  public void dispose()
  {
    enter("dispose", "");
    trcMsg("Disposing updater for action " + theAction + "\n");
    // A second call to dispose throws NullPointerException because theAction is already null.
    theAction.removePropertyChangeListener(this);
    theAction = null;
    theItem = null;
    leave("dispose", "");
  }
  
  /**
   * Get RCS identification of object.
   */
  public String getRCSId() { return getClassRCSId(); }
  
  /**
   * Get RCS identification of class.
   */
  public static String getClassRCSId() 
  { return "$Id: RActionUpdater.java,v 34.2 2007/03/05 16:00:45 brg Exp $"; }

  /**
   * Issue a fatal message.
   *
   * @param aMessage message string
   */
  protected void fatalMsg(String aMessage)
  {
    // These helpers pass this updater to Trace as the message source.
    Trace.fatalMsg(this, aMessage);
  }

  /**
   * Issue an error message.
   *
   * @param aMessage message string
   */
  protected void errMsg(String aMessage)
  {
    Trace.errMsg(this, aMessage);
  }


  /**
   * Issue a warning message.
   *
   * @param aMessage message string
   */
  protected void warnMsg(String aMessage)
  {
    Trace.warnMsg(this, aMessage);
  }


  /**
   * Issue an informative message.
   *
   * @param aMessage message string
   */
  protected void infoMsg(String aMessage)
  {
    Trace.infoMsg(this, aMessage);
  }


  /**
   * Issue a trace message.
   *
   * @param aMessage message string
   */
  protected void trcMsg(String aMessage)
  {
    Trace.trcMsg(this, aMessage);
  }


  /**
   * Issue a debug trace message.
   *
   * @param aMessage message string
   */
  protected void dbgMsg(String aMessage)
  {
    Trace.dbgMsg(this, aMessage);
  }


  /**
   * Note enter into method in trace log or debug trace log.
   *
   *
   * @param aMethod method name
   * @param anArguments arguments string
   */
  protected void enter(String aMethod, String anArguments)
  {
    Trace.enter(this, aMethod, anArguments);
  }


  /**
   * Note leave from method in trace log or debug trace log.
   *
   *
   * @param aMethod method name
   * @param aMessage string message, optional
   */
  protected void leave(String aMethod, String aMessage)
  {
    Trace.leave(this, aMethod, aMessage);
  }

  /**
   * Note leave from method due to exception in trace log or debug trace log.
   *
   *
   * @param aMethod method name
   * @param e exception causing leave
   */
  protected void leave(String aMethod, Exception e)
  {
    Trace.leave(this, aMethod, e);
  }

  /**
   * Check if object is traced.
   */
  protected boolean isTraced()
  {
    return Trace.isTraced(this);
  }
  
  /**
   * Check if object is debugged.
   */
  protected boolean isDebugged()
  {
    return Trace.isDebugged(this);
  }
  
}
