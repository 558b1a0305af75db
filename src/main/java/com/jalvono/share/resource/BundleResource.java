package com.jalvono.share.resource;

import com.jalvono.share.trace.Trace;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A Resource that is loaded from a named properties file.
 *
 * <p>This allows default procedures
 * to be implemented for reading in the resources. The objects that can 
 * be used as resources are only restricted by imposing a limitation
 * on the class of object that can be imported into the bundle.
 * 
 * <p>The locale uses the native Java name as its basis.  For instance,
 * to access the properties with the name <code>ATMMsg</code> and locale
 * <code>en_US</code> the file should be called <code>ATMMsg_en_US.properties</code>.
 * 
 * @see ResourceBundle
 * @see ListResourceBundle
 *
 */
public class BundleResource 
 extends AbstractResource { 

	/** Constructor that uses default locale. 
	 * <p>See {@link java.util.ResourceBundle#getBundle(String)}
	 * @param oLoader	Loads files from a jar.
	 * @param sBundle	Name of resource bundle to load.
	 */
	public BundleResource(ClassLoader oLoader, String sBundle ) throws MissingResourceException{
		
		this(oLoader, sBundle, Locale.getDefault());
	}

	/** Constructor without a parent resource. 
	 * <p>See {@link java.util.ResourceBundle#getBundle(String,Locale)}
	 * @param oLoader	Loads files from a jar.
	 * @param sBundle	Name of resource bundle to load.
	 * @param oLocale	Language to use in reading resource.
	 */
	public BundleResource(ClassLoader oLoader, String sBundle, Locale oLocale ) throws MissingResourceException{
		
		this(oLoader, sBundle, oLocale, null);
	}
	
	/** Constructor that uses default locale.
	 * <p>See {@link java.util.ResourceBundle#getBundle(String)}
	 * @param oLoader	Loads files from a jar.
	 * @param sBundle	Name of resource bundle to load.
	 * @param oResource	Resource to use as parent.
	 */
	public BundleResource(ClassLoader oLoader, String sBundle, Resource oResource) throws MissingResourceException{
		
		this(oLoader, sBundle, Locale.getDefault(), oResource);
	}

	/** Constructor.
	 * <p>See {@link java.util.ResourceBundle#getBundle(String,Locale)}
	 * @param oLoader	Loads files from a jar.
	 * @param sBundle	Name of resource bundle to load.
	 * @param oLocale	Language to use in reading resource.
	 * @param oResource	Resource to use as parent.
	 */
	public BundleResource(ClassLoader oLoader, String sBundle, Locale oLocale, Resource oResource) throws MissingResourceException{
			

		// The bundle is loaded in a static helper because the delegating constructor call has to
		// come first. A missing bundle throws MissingResourceException out of here before the name
		// or locale is set.
		this( getBundleForLocale(oLoader, sBundle, oLocale), oResource);
		trcMsg("Resource for bundle " + sBundle + " with desired locale " +
				oLocale + " created" );
		// The name is set only on this path. Bundles passed in directly keep a null name, and
		// toString falls back to the bundle itself.
		theName = sBundle;
		// Replaces the default locale that the two-argument constructor gave to the superclass.
		setLocale(oLocale);
	}
	
	/** Constructor that uses default locale.
	 * @param oBundle	ResourceBundle from which to get the resources.
	 */
	public BundleResource( ResourceBundle oBundle) {
		
		this(oBundle, null);
	}

	/** Constructor.
	 *
	 * <p>This sets the bundle and uses the default
	 * locale.
	 *
	 * @param oBundle	ResourceBundle from which to get the resources.
	 * @param oResource	Resource to use as parent.
	 */
	public BundleResource( ResourceBundle oBundle, Resource oResource) {
		
		super(Locale.getDefault(), oResource);
		theBundle= oBundle;
		enter( null, "bundle=" + oBundle + ", default=" + oResource);
		trcMsg( "BundleResource for bundle " + oBundle +
			" with locale " + getLocale() + " created"); 
		leave( null, "");
	}

	/** Get an object from the ResourceBundle matching key and class.
	 *
	 * <p>If the value of the key is not found, then the value
	 * in the default is used.
	 *
	 * @param sKey		Name of key to match.
	 * @param oClass	Name of class that object must be an instance of
	 * @return Object	Found object with given key and class.
	 *		<code>null</code> if no match.
	 */
	public Object getObject(String sKey, Class<?> oClass) {
		enter("getObject", "key=" + sKey +
			", class=" + ( oClass == null ? "" : oClass.getName()));
		Object oValue = null;
		// A null key skips both lookups, so the default resource is never consulted for it.
		// ResourceBundle.getObject would throw NullPointerException on a null key.
		if (sKey != null)  {
			try {
				// A missing key throws MissingResourceException, which is swallowed below so the
				// lookup falls through to the default resource.
				oValue = theBundle.getObject(sKey);
				/* Ensure matching class */
				if (null != oClass && !oClass.isInstance(oValue)){
					oValue = null; // Set to be null if not same kind
				}
			} catch ( MissingResourceException oException) {
			}

			if ( oValue == null) {
				trcMsg( "Value for key " + sKey + " not found\n");
				if (getDefault() != null) {
					trcMsg( "Reverting to default resource " + getDefault() +
						"\n");
					/* Revert to default for continuity */
					oValue = getDefault().getObject(sKey, oClass);
				}
			}
		}
		leave( "getObject", "value=" + oValue);
		return oValue;
	}

	/** Returns the locale of this bundle.
	 *
	 * <p>This is useful to verify that the language was properly
	 * specified in the file name.
	 *
	 * @return Locale of this bundle.
	 */
	public Locale getBundleLocale() {
		return theBundle.getLocale();
	}

	/* ************************************************************************
	 *** Object methods
	 ***********************************************************************/

	/** Get a String representation of this object. 
		 * Return the bundle name, or the bundle itself if no name is known.
	 */
	public String toString() {
		return (null == theName) ? theBundle.toString() : theName;
	}

	///////////////////////////////////////////////////////////////////////

	/** Get the revision ID for this file. */
	public String getRCSId() {

		return getClassRCSId();
	}

	/** Get the revision ID for this file. */
	public static String getClassRCSId() {

		return "$Id: BundleResource.java,v 34.3 2007/03/05 16:00:44 devuser Exp $";
	}

	///////////////////////////////////////////////////////////////////////

	/** Load the bundle for a locale, using the given class loader if any. */
	private static ResourceBundle getBundleForLocale(ClassLoader oLoader, String sBundle, Locale oLocale ) throws MissingResourceException{
		// Lazily caches the Class object used for tracing. The component type of a BundleResource
		// array is BundleResource.class, so a race only stores the same value twice.
		Class c = bundleResourceClass;
		if( c == null){
			c = (new BundleResource[0]).getClass().getComponentType();
			bundleResourceClass = c;
		}
		Trace.enter(c, "getBundleForLocale",
				"loader=" + oLoader
				+ ", baseName=" + sBundle
				+ ", locale=" + oLocale);
		ResourceBundle oBundle = null;

		// Without a loader, ResourceBundle uses the caller's class loader. A null name or locale
		// throws NullPointerException.
		if ( oLoader == null) oBundle = ResourceBundle.getBundle( sBundle, oLocale);
		else 				oBundle = ResourceBundle.getBundle( sBundle, oLocale, oLoader);
		Class c1 = bundleResourceClass;
		if( c1 == null){
			c1 = (new BundleResource[0]).getClass().getComponentType();
			bundleResourceClass = c1;
		}
		Trace.trcMsg( c1, "Found bundle with locale " + oBundle.getLocale());
		// Only languages are compared. A request for en_US served by an en bundle passes quietly,
		// while one served by the base bundle (empty language) is traced as a warning. The bundle
		// is used either way.
		if ( !oLocale.getLanguage().equals( oBundle.getLocale().getLanguage())) {
			Class c2 = bundleResourceClass;
			if( c2 == null){
				c2 = (new BundleResource[0]).getClass().getComponentType();
				bundleResourceClass = c2;
			}
			Trace.trcMsg( c2, "Warning: Locale languages do not match");
		}
		return oBundle;
	}	
	
	///////////////////////////////////////////////////////////////////////

	/** Return the bundle associated with this object.
	 *
	 * <P>Clients should use <code>getString</code> methods directly.
	 */
	protected ResourceBundle getBundle() {
		return theBundle;
	}

	static Class bundleResourceClass;

	/* ************************************************************************
	 *** Instance variables
	 ***********************************************************************/

	// name of the ResourceBundle
	private String theName;

	// the ResourceBundle
	private ResourceBundle theBundle;


}
