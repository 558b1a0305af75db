/*
 * A combo box that lists the display strings for a set of StringEnum values. It keeps the enums
 * and their texts in two parallel arrays, so a selection can be mapped between the text shown and
 * its enum. The texts come from the given Resource or from one loaded for the first value's class.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.Enumerator;
import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class RComboBox extends JComboBox
{
	private static Logger log = Trace.getLogger(RComboBox.class);

	private StringEnum[] theEnums;
	private String[] theTexts;

	public RComboBox(StringEnum[] oaEnum)
	{
		this((Resource)null, oaEnum);
	}

	public RComboBox(Enumerator it)
	{
		this((Resource)null, it);
	}

	/**
	 * A null Resource is loaded once, from the first element's class, and reused for the rest; an
	 * empty array builds an empty model and loads nothing.
	 */
	public RComboBox(Resource res, StringEnum[] oaEnum)
	{
		theEnums = oaEnum;
		theTexts = new String[oaEnum.length];

		for (int i=0; i<oaEnum.length; i++)
		{
			if (res == null)
			{
				res = ResourceManager.loadResource(oaEnum[i].getClass());
			}
			theTexts[i] = res.getString(oaEnum[i]);
		}

		setModel(new DefaultComboBoxModel<Object>(theTexts));
	}

	public RComboBox(Resource res, Enumerator it)
	{
		log.trace("Creating RComboBox for enumerator " + it + "\n");
		// Arrays are sized from getCount before iterating, so the iterator must yield exactly that
		// many items: more overflow the arrays, fewer leave null slots.
		theEnums = new StringEnum[it.getCount()];
		theTexts = new String[theEnums.length];

		log.trace("Creating RComboBox for enumerator " + it +
			" with " + theEnums.length + " elements\n");
		int i = 0;
		while (it.hasNext())
		{
			theEnums[i] = (StringEnum)it.next();
			if (res == null)
			{
				res = ResourceManager.loadResource(theEnums[i].getClass());
			}
			theTexts[i] = res.getString(theEnums[i]);
			log.trace("RComboBox entry " + i + " is: " + theEnums[i] +
				", " + theTexts[i] + "\n");
			i++;
		}

		setModel(new DefaultComboBoxModel<Object>(theTexts));
	}

	public StringEnum getSelectedEnum()
	{
		StringEnum en = null;
		Object oItem = getSelectedItem();

		if (oItem != null)
		{
			for (int i=0; i<theTexts.length; i++)
			{
				// Compares by identity, which works because the model holds these same String
				// objects; with no break, the later index wins if one instance appears twice.
				if (oItem == theTexts[i])
				{
					en = theEnums[i];
				}
			}
		}
		return(en);
	}


	public void setSelectedEnum(StringEnum en)
	{
		for (int i=0; i<theEnums.length; i++)
		{
			// Identity match on the first equal enum; an unknown or null enum leaves the selection
			// unchanged.
			if (en == theEnums[i])
			{
				setSelectedIndex(i);
				break;
			}
		}
	}
}
