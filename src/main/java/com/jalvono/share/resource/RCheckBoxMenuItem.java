/*
 * A JCheckBoxMenuItem that records a text id and an icon id and lets a Resource fill in its
 * properties. The constructor loads the Resource for the id's class, and setId or setIconId
 * reapply the stored Resource whenever their value changes.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import javax.swing.JCheckBoxMenuItem;

/**
* This class is a specialized JCheckBoxMenuItem that automatically interfaces
* to the ResourceManager.
*/
public class RCheckBoxMenuItem extends JCheckBoxMenuItem
	implements ResourceItem
{
	private StringEnum theId;
	private IconEnum theIconId;
	private Resource theResource;


	public RCheckBoxMenuItem(IconEnum iconId)
	{
		this(null, iconId);
	}


	public RCheckBoxMenuItem(StringEnum id)
	{
		this(id, null);
	}


	public RCheckBoxMenuItem(StringEnum id, IconEnum iconId)
	{
		this(id, iconId, false);
	}


	public RCheckBoxMenuItem(StringEnum id, IconEnum iconId, boolean bArg)
	{
		// Label and icon start as null with the given checked state; the Resource supplies them
		// afterwards.
		super(null, null, bArg);
		theId = id;
		theIconId = iconId;
		// With only an icon id no Resource is loaded, so update does nothing until setResource
		// receives one.
		if (id != null)
			setResource(ResourceManager.loadResource(id.getClass()));
	}


	public void update()
	{
		setResource(null);
	}


	public void setResource(Resource res)
	{
		// Null keeps the previous Resource and simply reapplies it, which is how update works.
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
		// Compared by identity; passing the same instance does not reapply the Resource.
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
}
