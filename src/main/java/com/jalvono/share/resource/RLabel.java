/*
 * A JLabel that records a text id and an icon id and takes its text and icon from a Resource. The
 * shorter constructors funnel into the four-argument one with LEFT alignment and null defaults,
 * and setId or setIconId reapply the stored Resource when their value changes.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class RLabel extends JLabel
	implements ResourceItem
{
	private StringEnum theId;
	private IconEnum theIconId;
	private Resource theResource;

	/**
	 * Leaves the id, icon id and Resource null, so update does nothing until setResource provides
	 * a Resource.
	 */
	public RLabel()
	{
	}

	public RLabel(StringEnum id)
	{
		this(id, SwingConstants.LEFT);
	}

	public RLabel(StringEnum id, IconEnum iconId)
	{
		this(id, iconId, SwingConstants.LEFT);
	}

	public RLabel(StringEnum id, int horizAlignment)
	{
		this(id, null, horizAlignment);
	}

	public RLabel(StringEnum id, IconEnum iconId, int horizAlignment)
	{
		this(null, id, iconId, horizAlignment);
	}


	public RLabel(Resource res, StringEnum id,
			IconEnum iconId, int horizAlignment)
	{
		super((String)null, horizAlignment);
		theId = id;
		theIconId = iconId;
		// An explicit Resource wins; otherwise one is loaded for the id's class, and with no id
		// the label stays without a Resource.
		if ((res == null) && (id != null))
		{
			res = ResourceManager.loadResource(id.getClass());
		}
		setResource(res);
	}


	public void update()
	{
		setResource(null);
	}


	public void setResource(Resource res)
	{
		// Null keeps the current Resource and only reapplies it; update relies on this.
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
}
