package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import java.util.Locale;
import java.util.Properties;

/**
 * Groups resource strings into resource bundles for
 * international support.
 *
 * Application resources can be loaded into a Resource from
 * ResourceManager which knows when to reload it when the
 * locale changes.
 *
 * @see ResourceManager
 */
public class PropertyResource extends AbstractResource
{
  private Properties theProp;

	/**
	 * Initialize resource in current locale.
	 */
	public PropertyResource()
	{
		this(null, null);
	}

	/**
	 * Initialize resource in current locale from properties.
	 *
	 * @param prop properties to load resource from
	 */
	public PropertyResource(Properties prop)
	{
		this(prop, null);
	}

	/**
	 * Initialize resource in current locale from properties
	 * with default resource.
	 *
	 * @param prop properties to load resource from
	 * @param defaultResource resource to use as default
	 */
	public PropertyResource(Properties prop, Resource defaultResource)
	{
		super(Locale.getDefault(), defaultResource);
		
		// A null argument gets an empty Properties, so theProp is never null and every lookup
		// falls through to the default.
		theProp = (prop != null ? prop : new Properties());
    
    enter(null, "prop=" + prop + ", default=" + defaultResource);
		trcMsg("PropertyResource for bundle " + prop + " with locale " + getLocale() + " created\n");
    leave(null, "");
	}
  
  
  /**
   * Add an ID to the resource, using its string value as object.
   *
   * @param anId message ID
   */
  public void addObject(StringEnum anId) { 
    // The ID's own string is stored as both key and value.
    addObject(anId, anId.getString());
  }

  /**
   * Add an object to the resource under the string value of the ID.
   *
   * @param anId object ID
   * @param oObject object to add
   */
  public void addObject(StringEnum anId, Object oObject) { 
    addObject(anId.getString(), oObject);
  }
  
  /**
   * Add a tip to the resource.
   * This method is equivalent to the <code>addXxxx</code> methods
   * but assumes the new object is a string to be used as tooltip
   * for an object.
   * 
   * @param anId the id to add tip to.
   * @param tip text of added tip.
   */
  public void addTip(StringEnum anId, String tip)
  {
    // The tip is stored under the ID string plus ".Tip", e.g. "Save" becomes "Save.Tip".
    addObject(anId.getString() + ".Tip", tip);
  }

  /**
   * Add an object to the resource under the given key.
   *
   * @param sKey key to store object under
   * @param oObject object to add
   */
  public void addObject(String sKey, Object oObject) { 
    // Properties is a Hashtable, so a null key or null object throws NullPointerException. Adding
    // under an existing key replaces the earlier value.
    theProp.put(sKey, oObject);
  }

	/**
	 * Retrieve object resource.
	 *
	 * @param sKey object key
	 * @param oObjectClass class that object must be instance of
	 * @return found object or null if no object found
	 */
	// @ ensures result != null implies oObjectClass.isInstance(result)
	public Object getObject(String sKey, Class<?> oObjectClass)
	{
    enter("getObject", "key=" + sKey + ", class=" + (oObjectClass == null ? "" : oObjectClass.getName()));
		Object oResult = null;

		// A null key returns null at once, without consulting the default resource.
		if (sKey != null) {
			oResult = theProp.get(sKey);
      
      // A value of the wrong class counts as missing, so the default resource is asked instead. A
      // null class accepts any value.
      if (oObjectClass != null && !oObjectClass.isInstance(oResult)) {
			  oResult = null;
      }

			if (oResult == null) {
        trcMsg("Value for key " + sKey + " not found\n");
				if (getDefault() != null) {
          trcMsg("Reverting to default resource " + getDefault() + "\n");
					// The lookup recurses down the chain of default resources and stops at the
					// first resource with no default.
					oResult = getDefault().getObject(sKey, oObjectClass);
        }
			}
		}
    leave("getObject", "value=" + oResult);

		return oResult;
	}

	// @see Object.toString
	public String toString()
	{
		return "propResource=" + theProp.toString();
	}
  
  /**
   * Get RCS identification of object.
   */
  public String getRCSId() { return getClassRCSId(); }
  
  /**
   * Get RCS identification of class.
   */
  public static String getClassRCSId() 
  { return "$Id: PropertyResource.java,v 34.2 2007/03/05 16:00:45 brg Exp $"; }

	/**
	 * Get properties used for resource.
   *
   * Sub-types can use this to modify properties through intermediary file, e.g.
   * for fixing up date strings that depend on locale, etc.
	 *
	 * @return properties used
	 */
	protected Properties getProperties()
	{
		// This returns the live Properties object, so changes made through it are seen by later
		// lookups.
		return theProp;
	}

}
