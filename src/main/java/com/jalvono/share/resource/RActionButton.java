package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Java Swing button for use with a Resource and (strongly) related RAction.
 *
 * @see Resource
 * @see RAction
 * @see ResourceManager
 */
// @todo revise to work better with/without action, add interface for actions to build button
public class RActionButton extends RButton implements PropertyChangeListener
{
	// Attached action 
  private RAction theAction;

  /**
   * Creates sub-classable instance.
   */
  protected RActionButton() {
    super();
  }
  
	/**
	 * Creates JAVA button for the given action.
	 *
	 * @param anAction action to attach
	 */
  // @ requires anAction != null
  public RActionButton(RAction anAction)
  {
    // The superclass constructor applies resource values while theAction is still null. During
    // that call, getId and getIconId fall back to the button's own fields.
    super(null, anAction.getId(), anAction.getIconId());
    setRAction(anAction);
    
	}
  
  /**
   * Attach an RAction to a button.
   * 
   * @param anAction new action to use with button
   */
   public void setRAction(RAction anAction)
   {
     // Attaching the same action again does nothing, which keeps listeners from being registered
     // twice.
     if (anAction != theAction) {
       if (theAction != null) {
         // The old action is detached in both directions first, so it no longer fires on clicks or
         // updates this button.
         this.removeActionListener(theAction);
         theAction.removePropertyChangeListener(this);
       }
       if (anAction != null) {
         this.setResource(anAction.getResource());
         // Only the tooltip is copied now. Name, icon and enabled state change only through later
         // events from the action.
         this.setToolTipText((String)anAction.getValue(AbstractAction.SHORT_DESCRIPTION));
         anAction.addPropertyChangeListener(this);
         this.addActionListener(anAction);
       }
       theAction = anAction;
    }
  }
  
  /**
   * Get RAction attached to button.
   * 
   * @return attached action, or null if no action attached to button
   */
  public RAction getRAction()
  {
    return theAction;
  }
  
  /**
   * Set ID of button.
   * 
   * @param anId button ID
   */
	public void setId(StringEnum anId) 
  { 
    // Without an attached action, the ID change is dropped and the button's own field stays as it
    // was.
    if (theAction != null) {
      theAction.setId(anId);
    }
  }
  
  public StringEnum getId() 
  { 
    StringEnum result = null;
    
    if (theAction != null) {
      result = theAction.getId();
    }
    else {
      result = super.getId();
    }
    return result;
  }
  
	public void setIconId(IconEnum anIconId) 
  { 
    if (theAction != null) {
      theAction.setIconId(anIconId);
    }
  }
  public IconEnum getIconId() 
  { 
    IconEnum result = null;
    
    if (theAction != null) {
      result = theAction.getIconId();
    }
    else {
      result = super.getIconId();
    }
    return result;
  }
    
  public void propertyChange(PropertyChangeEvent evt)
  {
    String sName = evt.getPropertyName();

    // These literals equal Action.SHORT_DESCRIPTION and Action.SMALL_ICON. The action's "TinyIcon"
    // is not followed here.
    if (sName.equals("ShortDescription"))  {
      setToolTipText((String)evt.getNewValue());
    }
    else if (sName.equals("SmallIcon")) {
      setIcon((Icon)evt.getNewValue());
    }
    else if (sName.equals(Action.NAME)) {
      setText((String)evt.getNewValue());
    }
    else if (sName.equals("enabled")) {
      // The "enabled" event carries a Boolean, which is unboxed here.
      setEnabled(((Boolean)evt.getNewValue()).booleanValue());
    }
  }
  
}
