package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Trace;

import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Use this to abstract the data source of the resource.
 * For instance, the resource could be read from a ResourceBundle,
 * and the subclasses would operate only at the AbstractResource level.
 */
public abstract class AbstractResource implements Resource {

	// the default Resource for this Resource.
	private Resource theDefault;

	// the Locale of this Resource.
	private Locale theLocale;

	// an IconManager.
	private IconManager theIconMan;


	/** Constructor for subclasses that set their locale and load themselves. Uses the system default Locale. */
	protected AbstractResource() {

		this(null, null);
	}

	/** Constructor for subclasses that set their locale and load themselves.
			 * @param sLocale a Locale with descriptive language characteristics.
			 */
	protected AbstractResource(Locale sLocale) {

		this(sLocale, null);
	}

	/** Constructor for subclasses that set their locale and load themselves.
			 * @param sLocale a Locale with descriptive language characteristics.
			 * @param oDefault a Resource to act as the default resource for this one.
			 */
	protected AbstractResource(Locale sLocale, Resource oDefault) {

		// A null locale takes the JVM default at construction time.
		theLocale = (sLocale == null) ? Locale.getDefault() : sLocale;
		theDefault = oDefault;
	}

	/** Return this Resource's Locale.
			 */
	public Locale getLocale() {

		return theLocale;
	}

	/** Set the resource that acts as the default to this one.
	 *
	 * <p>A resource that already has this one in its defaults chain
	 * is rejected to avoid recursion.
	 *
	 * @param rBundle	Resource to use as the next default.
	 */
	public synchronized void setDefault(Resource rBundle) throws IllegalArgumentException {
		enter("setDefault", "default=" + rBundle);
		/* Ensure no recursions */
		if (rBundle != null && rBundle.hasDefault(this)) {
			throw new IllegalArgumentException("Recursion in resource default list");
		}
		theDefault = rBundle;
		leave("setDefault", "");
	}

	/** Set the resource that acts as the default to this one.
			 * @param oClass Class that uniquely qualifies the Resource.
			 */
	public synchronized void setDefault(Class<?> oClass) throws IllegalArgumentException {
		// oClass must not be null, since its name is read first. The loaded resource goes through
		// the same recursion check.
		enter("setDefault", "class=" + oClass.getName());
		setDefault(ResourceManager.loadResource(oClass));
		leave("setDefault", "");
	}

	/** Return the default resource.
	 *
	 * <p>The default is the thing that resources fall back
	 * on if they cannot find an object with a specific key.
	 *
	 * @return default resource of this resource.
	 */
	public synchronized Resource getDefault() {
		return theDefault;
	}

	/** Whether the given Resource exists in the defaults chain of this Resource.
	 *
	 * @param rResource Resource to check the existence of default.
	 * @return true if rResource is found in the defaults chain of this Resource.
	 */
	public boolean hasDefault(Resource rResource) {
		// Recurses once per link, so stack depth grows with chain length. References are compared
		// by identity, not equals.
		boolean bExists = false;
		if (theDefault != null) {
			bExists = (theDefault == rResource) ? true : theDefault.hasDefault(rResource);
		}
		return bExists;
	}

	/* ******************************************************************
	 ***  Get String methods
	 ****************************************************************** */

	/** Get a String of a given logical name.  Uses the StringEnum
			 * getString() method to get the name of this key.
			 */
	public String getString(StringEnum e) {
		return getString((e == null) ? (String) null : e.getString());
	}

	static Class stringArrayClass;
	static Class stringClass;

	/** Get a String object from this Resource.
			 * <p>If the value of the key is not found, then the key itself is returned. */
	public String getString(String sName) {
		// String.class is obtained through an array type and cached. Concurrent first calls only
		// compute the same Class twice.
		Class c = stringClass;
		if (c == null) {
			c = (new String[0]).getClass().getComponentType();
			stringClass = c;
		}
		String sValue = (String) getObject(sName, c);
		// A missing key returns sName itself, the same reference, which getTip relies on.
		return (sValue != null) ? sValue : sName;
	}

	/** Return a String array from a logical name
	 * @param e	Key that is a StringEnum.
	 */
	public String[] getStringArray(StringEnum e) {
		// e must not be null here, unlike in getString(StringEnum).
		String sName = e.getString();
		Class c = stringArrayClass;
		if (c == null) {
			c = (new String[0]).getClass();
			stringArrayClass = c;
		}
		return (String[]) getObject(sName, c);
	}

	/* ******************************************************************
	 ***  Get Object methods
	 ****************************************************************** */

	/** Get an Object from a given logical name.
			 * @param e Key that is a StringEnum type.
			 */
	public Object getObject(StringEnum e) {
		return (e == null) ? (Object) null : getObject(e.getString(), null);
	}

	/** Get an Object from a given string name..
			 * @param sName Key that is a String type.
			 */
	public Object getObject(String sName) {
		// A null name returns null without a lookup.
		return (sName == null) ? (Object) null : getObject(sName, null);
	}


	/* ******************************************************************
	 ***  Get GUI attribute methods
	 ****************************************************************** */

	/** Return the label String from a logical name.
	 * <p>The first underscore, which marks the mnemonic, is removed.
	 */
	public String getLabel(StringEnum e) {
		String sLabel = getString(e);
		int iIndex;
		// Removes only the first underscore, which marks the mnemonic: "Save _As" gives "Save As",
		// and "a_b_c" gives "ab_c".
		if (sLabel != null && -1 != (iIndex = sLabel.indexOf('_'))) {
			/* Try to remove underscore */
			try {
				StringBuffer s = new StringBuffer(sLabel);
				s.deleteCharAt(iIndex);
				sLabel = new String(s);
			} catch (StringIndexOutOfBoundsException oException) {
				/* Ignore */
			}
		}
		return sLabel;
	}

	/** Look up the icon of an IconEnum. */
	public Icon getIcon(IconEnum id) {
		return getIconMan().get(id);
	}

	/** Look up the icon of an IconEnum, with a given IconType. */
	public Icon getIcon(IconEnum id, IconTypeEnum oType) {
		return getIconMan().get(id, oType);
	}

	/** Return the tool tip String from a logical name.
	 * <p>If no tip exists, with the id name plus ".Tip"
	 * then a null is returned.
	 */
	public String getTip(StringEnum e) {
		String sTip = null;
		if (e != null) {
			// For example, key "file.save" looks up "file.save.Tip".
			String sKey = e.getString() + ".Tip";
			sTip = getString(sKey);
			// Compares identity, not equals: getString returns the very reference passed in when
			// the key is missing, so only that case yields null.
			sTip = (sTip != sKey) ? sTip : null;
		}
		return sTip;
	}

	/** Return the mnemonic character from a logical name.
		 *
		 * <p>The mnemonic is the character following the first underscore
		 * in the string; a blank is returned if there is no underscore.
		 */
	public char getMnemonic(StringEnum e) {
		// The blank doubles as "no mnemonic", which setMnemonic tests for; "Save _As" gives 'A'.
		char cMnemonic = ' ';
		enter("getMnemonic", "id=" + e);
		if (e != null) {
			int iIndex;
			String sLabel = getString(e);
			if (-1 != (iIndex = sLabel.indexOf('_'))) {
				/* Leave as blank if no match */
				cMnemonic = (sLabel.charAt(iIndex + 1));
			}
		}
		leave("getMnemonic", "mnemonic=" + cMnemonic);
		return cMnemonic;
	}


	/* ******************************************************************
	 ***  methods
	 ****************************************************************** */

	/**
	 * Map the id of an item to the labels in this Resource and set the
	 * semantic-related attributes of the item.
		 */
	public void setResources(ResourceItem item) {
		trcMsg("Setting resources for item " + item + "\n");
		// Only ResourceItems that are also JComponents get resources; others are only traced.
		if (item instanceof JComponent) setResources((JComponent) item, item);
		/* Only JComponents are supported */
		else trcMsg("Cannot handle item " + item + "\n");
	}

	/** Set the resources of a JComponent. Place the JComponent inside a ResourceItem
			 * so that the id and icon properties can be extracted.
			 */
	public void setResources(JComponent oComponent, ResourceItem item) {
		trcMsg("Setting resources for item with ID [" + item.getId() + "] and icon [" + item.getIconId() + "]\n");

		/* Set the resources for the component */
		StringEnum id = item.getId();
		// Without an icon id the icon is set to null, clearing any icon the component had.
		Icon theIcon = (item.getIconId() != null) ? item.getIconId().getIcon() : null;

		// AbstractButton is tested before the label type, and other components get only a tool
		// tip.
		if (oComponent instanceof AbstractButton) {
			AbstractButton button;
			setResources(button = (AbstractButton) oComponent, id);
			button.setIcon(theIcon);
		} else if (oComponent instanceof RLabel) {
			JLabel theLabel;
			setResources(theLabel = (JLabel) oComponent, id);
			theLabel.setIcon(theIcon);
		} else if (oComponent != null) {
			setResources(oComponent, id);
		} else {
			errMsg("Cannot handle component " + oComponent + "\n");
		}
	}

	/** Set the resources of an AbstractButton for this Resource.
			 * @param oComponent Component to set this Resource to.
			 * @param id StringEnum for the Resource to be assigned to this component.
			 */
	public void setResources(AbstractButton oComponent, StringEnum id) {
		setMnemonic(oComponent, id);
		oComponent.setText(getLabel(id));
		String sTip = getTip(id);
		// A missing tip leaves the existing tool tip in place.
		if (sTip != null) oComponent.setToolTipText(sTip);
	}

	/** Set the resources of a RLabel for this Resource.
			 * @param oComponent Component to set this Resource to.
			 * @param id StringEnum for the Resource to be assigned to this component.
			 */
	public void setResources(JLabel oComponent, StringEnum id) {
		if (id != null) {
			oComponent.setText(getLabel(id));
			String sTip = getTip(id);
			if (sTip != null) oComponent.setToolTipText(sTip);
		}
	}

	/** Set the resources of a JComponent for this Resource.
			 * @param oComponent Component to set this Resource to.
			 * @param id StringEnum for the Resource to be assigned to this component.
			 */
	public void setResources(JComponent oComponent, StringEnum id) {
		if (id != null) {
			String sTip = getTip(id);
			if (sTip != null) oComponent.setToolTipText(sTip);
		}
	}

	/** Assign mnemonics to the buttons.
			 * @param oComponent Component to set this Resource to.
			 * @param id StringEnum for the Resource to be assigned to this component.
			 */
	public void setMnemonic(AbstractButton oComponent, StringEnum id) {
		if (id != null) {
			// A blank mnemonic, as for a label without an underscore, leaves the button's mnemonic
			// unchanged.
			char cMnem = AbstractResource.this.getMnemonic(id);
			if (cMnem != ' ') {
				trcMsg("Mnemonic for " + id + " is " + cMnem + "\n");
				oComponent.setMnemonic(cMnem);
			}
		}
	}


	/* ******************************************************************
	 ***  Message methods
	 ****************************************************************** */

	/** Get an information set. */
	public Info getInfo(StringEnum e) {
		return new Info(e);
	}

	/** An information set with the label, text, tip and mnemonic of a key in this Resource. */
	public class Info {
		/**
		 * Values are read once here, so later changes to the resource or its defaults are not
		 * reflected.
		 */
		public Info(StringEnum e) {
			label = AbstractResource.this.getLabel(e);
			text = AbstractResource.this.getString(e);
			tip = AbstractResource.this.getTip(e);
			mnemonic = AbstractResource.this.getMnemonic(e);
		}

		/** Label. */
		public final String label;
		/** Text. */
		public final String text;
		/** Tool tip. */
		public final String tip;
		/** Mnemonic. */
		public final char mnemonic;
	}

	/** Return the message string of a logical name.
		 */
	public String getMsg(StringEnum oKey) {
		return getString(oKey);
	}

	/** Return a formatted message with appropriate substitutions.
		 */
	public String getMsg(StringEnum oKey, Object[] oFields) {
		enter("getMsg", "id=" + oKey);
		Message msg = new Message(this, oKey);

		String sMsg = msg.format(oFields);
		leave("getMsg", "msg=" + sMsg);
		return sMsg;
	}

	/** Get a localized JLabel object that can be used for any GUI
		 * element given a logical name.
		 */
	public JLabel getMsgLabel(StringEnum id) {
		// getMsg(id) goes through getString, so a missing key shows the key text itself.
		return new JLabel(getMsg(id));
	}

	/** Get a localized JLabel object that can be used for any GUI
		 * element given a logical name.
		 * @param id id StringEnum for the Resource to be read
		 * @param oFields additional details to place in localized message
		 */
	public JLabel getMsgLabel(StringEnum id, Object[] oFields) {
		return new JLabel(getMsg(id, oFields));
	}


	/* ******************************************************************
	 ***  RObject interface methods
	 ****************************************************************** */

	/**
	 * Get installed iconManager.  If no manager is explicitly set,
	 * the shared IconManager instance is used.
	 * @see #setIconMan(IconManager)
	 */
	public IconManager getIconMan() {
		// Falls back lazily to the shared instance, so setIconMan(null) restores it on the next
		// call.
		if (theIconMan == null) theIconMan = IconManager.getInstance();
		return theIconMan;
	}

	/** Set IconManager, to look up resources of RIcon.
			 * A value of null makes getIconMan fall back to the shared instance.
			 *   @see #getIconMan
			 */
	public void setIconMan(IconManager oIconMan) {
		theIconMan = oIconMan;
	}

	/** Set the locale of this Resource. This lets subclasses change the locale of the backing data source. */
	protected void setLocale(Locale oLocale) {

		// Unlike the constructors, this stores null as is instead of replacing it with the default
		// locale.
		theLocale = oLocale;
	}

	///////////////////////////////////////////////////////////////////////

	/** Get the revision ID for this file. */
	public String getRCSId() {

		return getClassRCSId();
	}

	/** Get the revision ID for this file. */
	public static String getClassRCSId() {

		return "$Id: AbstractResource.java,v 34.4 2007/03/05 16:00:44 devuser Exp $";
	}

	protected void fatalMsg(String sMsg) {
		Trace.fatalMsg(this, sMsg);
	}

	protected void errMsg(String sMsg) {
		Trace.errMsg(this, sMsg);
	}

	protected void warnMsg(String sMsg) {
		Trace.warnMsg(this, sMsg);
	}

	protected void infoMsg(String sMsg) {
		Trace.infoMsg(this, sMsg);
	}

	protected void trcMsg(String sMsg) {
		Trace.trcMsg(this, sMsg);
	}

	protected void dbgMsg(String sMsg) {
		Trace.dbgMsg(this, sMsg);
	}

	protected void enter(String sMethod, String sMsg) {
		Trace.enter(this, sMethod, sMsg);
	}

	protected void leave(String sMethod, String sMsg) {
		Trace.leave(this, sMethod, sMsg);
	}

	protected void leave(String sMethod, Exception oException) {
		Trace.leave(this, sMethod, oException);
	}

	protected boolean isTraced() {
		return Trace.isTraced(this);
	}

	protected boolean isDebugged() {
		return Trace.isDebugged(this);
	}	
}
