package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

/**
 * Java Swing action for use with a {@link Resource}.
 *
 * When used with a button or menu item, they can be set to update themselves
 * should a change occur in the attached resource.
 *
 * @see Resource
 * @see ResourceManager
 */
public abstract class RAction extends AbstractAction implements  ActionInterface, ResourceItem
{
	// Label and icon IDs
	private StringEnum theId;
  private IconEnum theIconId;
  
	// Related resource 
	private Resource theResource;
  
  private TransferHandler theTransferHandler;
  
  /**
	 * Creates JAVA actions for the given id.
	 * Field values for the action are looked up in the resource.
	 *
	 * @param anId controller ID
	 */
  // @ requires anId != null
  public RAction(StringEnum anId)
  {
    this(anId, null);
  }
  
	/**
	 * Creates JAVA actions for the given id.
	 * Field values for the action are looked up in the resource.
	 *
	 * @param anId controller ID
	 * @param aIcon icon ID
	 */
  // @ requires anId != null
  public RAction(StringEnum anId, IconEnum aIcon)
  {
    this(null, anId, aIcon);
    
	}
  
	/**
	 * Creates JAVA actions for the given id.
	 * Field values for the action are looked up in the resource.
	 *
	 * @param aResource resource to look up values in, or null to load it for the ID
	 * @param anId controller ID
	 * @param aIcon icon ID
	 */
  // @ requires anId != null
  public RAction(Resource aResource, StringEnum anId, IconEnum aIcon)
  {
    theId = anId;
    theIconId = aIcon;
    
		if (aResource == null) {
			// The resource is found by the ID's enum class, so a null anId throws
			// NullPointerException here.
			aResource = ResourceManager.loadResource(anId.getClass());
    }	
    // setResource also applies the label, icon and tip through setValues.
    setResource(aResource);
	}

  // @see ActionInterface.update 
	public void update() { setResource(null); }

  // @see ActionInterface.setResource 
	public void setResource(Resource aResource)
	{
		// A null argument never clears the resource.
		if (aResource != null) {
			theResource = aResource;
    }
		setValues(theId, theIconId);
	  	}


	// @see ActionInterface.getResource 
	public Resource getResource() { return theResource; }
  
  /**
   * Set {@link javax.swing.TransferHandler} for this action.
   * 
   * @param oTransferHandler transfer handler to attach
   * 
   * @see javax.swing.TransferHandler
   * @see javax.swing.DragSource
   * @see java.awt.dnd.DropTarget
   */
  public void setTransferHandler(TransferHandler oTransferHandler)
  {
    theTransferHandler = oTransferHandler;
  }
  
  /**
   * Get {@link javax.swing.TransferHandler} for this action.
   * 
   * @return attached transfer handler
   * 
   * @see javax.swing.TransferHandler
   * @see javax.swing.DragSource
   * @see java.awt.dnd.DropTarget
   */
  public TransferHandler getTransferHandler()
  {
    return theTransferHandler;
  }
	
	/**
	 * Set string and icon resources.
	 *
	 * Only parameters != null are used in the setting.
	 *
	 * @param anId icon and string ID
	 */
	public void setValues(StringEnum anId)
	{
		setValues(anId, null);
	}

	/**
	 * Set string and icon resources.
	 *
	 * Only parameters != null are used in the setting.
	 *
	 * @param anId string ID
	 * @param aIconId icon ID
	 */
	public void setValues(StringEnum anId, IconEnum aIconId)
	{
    // The existing tip is kept unless the resource has a tip for this ID.
    String sTip = (String)getValue(AbstractAction.SHORT_DESCRIPTION);

		if (anId != null && theResource != null) {
      String sTmpTip = theResource.getTip(anId);
      if (sTmpTip != null) {
        sTip = sTmpTip;
      }
    }
    
		setValues(anId, aIconId, sTip);
	}

	/**
	 * Set string and icon resources.
	 *
	 * Only ID parameters != null are used in the setting; the tip is
	 * always applied.
	 *
	 * @param anId string ID
	 * @param aIconId icon ID
	 * @param aTip tooltip text
	 */
	public void setValues(StringEnum anId, IconEnum aIconId, String aTip)
	{
    // Only the identical object skips the put. A null tip clears the stored description.
    if (aTip != getValue(AbstractAction.SHORT_DESCRIPTION)) {
      putValue(AbstractAction.SHORT_DESCRIPTION, aTip);
    }
    
		// The ID is kept even without a resource, so a later setResource fills in the label.
		if (anId != null) {
      if (theResource != null) {
        putValue(AbstractAction.NAME, theResource.getLabel(anId));
      }
			theId = anId;
		}
		if (aIconId != null) {
      if (theResource != null) {
        putValue(AbstractAction.SMALL_ICON, theResource.getIcon(aIconId));
        // "TinyIcon" is the key RActionUpdater reads by default.
        putValue("TinyIcon", theResource.getIcon(aIconId, IconTypeEnum.TINY));
      }
			theIconId = aIconId;
		}
	}

  // @see ActionInterface.setId 
	public void setId(StringEnum anId)
	{
		setValues(anId);
	}

  // @see ActionInterface.getId 
  public StringEnum getId() { return theId; }

  
  // @see ActionInterface.setIconId 
 	public void setIconId(IconEnum aIconId)
	{
		// A null ID leaves the label and the tip unchanged, so only the icon is refreshed.
		setValues(null, aIconId);
	}

  // @see ActionInterface.getIconId 
  public IconEnum getIconId() { return theIconId; }

  public String toString()
  {
    return "RAction[id=" + theId + ", iconId=" + theIconId + ", resource=" + theResource + "]";
  }
}
