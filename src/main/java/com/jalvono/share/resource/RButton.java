package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import javax.swing.JButton;
import javax.swing.TransferHandler;

/**
 * Java button for use with a {@link Resource}.
 *
 * This button ensures that the Resource is set correctly at creation so
 * setResources upon setId or setIconId also update the button from an attached resource.
 *
 * To use a Resource from a Menu or Toolbar, use RAction instead.
 *
 * @see Resource
 * @see ResourceManager
 */
// @question should this one have Resource set automatically or not?
public class RButton extends JButton implements ResourceItem
{
	// Label and icon IDs
  private StringEnum theId;
  private IconEnum theIconId;
  
	// Related resource 
	private Resource theResource;

  /**
   * Creates sub-classable instance.
   */
  protected RButton() {
    super();
  }
  
  /**
	 * Creates JAVA button for the given id.
	 *
	 * @param anId button ID
	 */
 // @ requires anId != null
  public RButton(StringEnum anId)
  {
    this(null, anId, null);
  }
  
  /**
	 * Creates JAVA button for the given id.
	 *
	 * @param anId button ID
	 * @param aIconId icon ID
	 */
 // @ requires anId != null
  public RButton(StringEnum anId, IconEnum aIconId)
  {
    this(null, anId, aIconId);
  }
  
	/**
	 * Creates JAVA button for the given id.
	 * Field values for the button are looked up in the resource.
	 *
	 * @param aResource resource to look up values in
	 * @param anId button ID
	 */
  // @ requires anId != null
  public RButton(Resource aResource, StringEnum anId)
  {
    this(aResource, anId, null);
  }
  
	/**
	 * Creates JAVA button for the given id.
	 * Field values for the button are looked up in the resource.
	 *
	 * @param aResource resource to look up values in
	 * @param anId button ID
	 * @param aIconId icon ID
	 */
  public RButton(Resource aResource, StringEnum anId, IconEnum aIconId)
  {
    this(aResource, anId, aIconId, null);
  }
  
	/**
	 * Creates JAVA button for the given id.
	 * Field values for the button are looked up in the resource.
	 *
	 * @param aResource resource to look up values in, or null to load it for the ID
	 * @param anId button ID
	 * @param aIconId icon ID
   * @param aTransferHandler transfer handler to use
	 */
  public RButton(Resource aResource, StringEnum anId, IconEnum aIconId, TransferHandler aTransferHandler)
  {
    // The IDs are stored before setResource, so they are in place when the resource applies values
    // to this button.
    theId = anId;
    theIconId = aIconId;
    
		// A null ID with a null resource leaves the button without a resource instead of throwing,
		// unlike RAction.
		if (aResource == null && anId != null) {
			aResource = ResourceManager.loadResource(anId.getClass());
    }	
    // Overridden getId and getIconId run here before any subclass fields are initialized.
    setResource(aResource);
    
    setTransferHandler(aTransferHandler);
	}
  
  /**
   * Update button from changes in attached resource.
   */
	public void update() { setResource(null); }

  // @see ResourceItem.setResource 
	public void setResource(Resource aResource)
	{
		// Null keeps the current resource, which is what lets update re-apply values.
		if (aResource != null) {
			theResource = aResource;
    }
		// Nothing is applied until some resource has been set.
		if (theResource != null) {
		  theResource.setResources(this);
    }
	}
  
	// @see ResourceItem.getResource 
	public Resource getResource() { return theResource; }
  
  /**
   * Set button ID.
   * 
   * @param anId new ID
   */
	public void setId(StringEnum anId) 
  { 
    // Setting the same ID again skips re-applying the resource.
    if (theId != anId) {
      theId = anId;
      update();
    }
  }

  /**
   * Get button ID.
   * 
   * @return button ID
   */
  public StringEnum getId() { return theId; }

  /**
   * Set button icon ID.
   * 
   * @param anIconId new icon ID
   */
  public void setIconId(IconEnum anIconId)
  {
    if (theIconId != anIconId) {
      theIconId = anIconId;
      // update re-applies every resource value to the button, not just the icon.
      update();
    }
  }

  /**
   * Get button icon ID.
   * 
   * @return button's icon ID
   */
  public IconEnum getIconId() { return theIconId; }
   
  
}
