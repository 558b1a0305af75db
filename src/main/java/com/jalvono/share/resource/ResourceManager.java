/*
 * Resolves and caches resource bundles for classes of resource constants, with one manager per
 * locale kept in a static table that getManager fills lazily. The static loadResource helpers pick
 * a manager, by default the one for the default locale, and delegate to getResource. getResource
 * maps a class name such as GenMsgEnum to a bundle name and caches the result per class. Menu and
 * message resources other than the generic ones get the GenMenuEnum or GenMsgEnum resource
 * attached as their default. clear and clearManagers empty these caches so the next lookup
 * reloads.
 */
package com.jalvono.share.resource;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * Manages one or more resource bundles (including fallbacks and default resources)
 * 
 * Keeps one manager per locale
 *
 * @see BundleResource
 */
public class ResourceManager
{
	private static Logger	log	= Trace.getLogger(ResourceManager.class);

	private Locale					theLocale;
	private Hashtable<Class<?>,Resource>	classTable;
	private static Hashtable<Locale,ResourceManager> managerTable;

	public ResourceManager(Locale locale)
	{
		log.enter(null, "locale=" + locale);

		theLocale = locale;

		classTable = new Hashtable<Class<?>,Resource>();

		log.leave(null, "");
	}

	/**
	 * Synchronized, as is clearManagers, so two threads cannot create separate managers for the
	 * same locale; a null locale fails in Hashtable.get.
	 */
	public synchronized static ResourceManager getManager(Locale locale)
	{
		if (managerTable == null)
		{
			managerTable = new Hashtable<Locale,ResourceManager>();
		}

		ResourceManager resMan = managerTable.get(locale);

		if (resMan ==null)
		{
			resMan = new ResourceManager(locale);
			managerTable.put(locale, resMan);
		}

		return resMan;
	}

	public static ResourceManager getInstance()
	{
		return getManager(Locale.getDefault());
	}

	public static Resource loadResource(Class<?> clazz)
	{
		return getInstance().getResource(clazz);
	}

	public static Resource loadResource(Class<?> clazz, Locale locale)
	{
		return getManager(locale).getResource(clazz);
	}

	public static Resource loadResource(Class<?> clazz, boolean bCatchException)
			throws MissingResourceException
	{
		return getInstance().getResource(clazz, bCatchException);
	}

	public static Resource loadResource(Class<?> clazz, Locale locale, boolean bCatchException)
		throws MissingResourceException
	{
		return getManager(locale).getResource(clazz, bCatchException);
	}
	
	public static Locale parseLocale(String localeDefinition)
	{
		// Splits on underscores into at most language, country and variant, with missing parts
		// left empty, e.g. "de_DE" gives de, DE and "". StringTokenizer merges adjacent
		// underscores, so "de__X" yields country X. An empty string or a fourth token returns
		// null.
		String[] localeArgs = new String[] {"", "", ""};
				
		Locale result = null;
		
		StringTokenizer st = new StringTokenizer(localeDefinition, "_");
		
		if (st.hasMoreTokens())
		{
			for (int i=0; st.hasMoreTokens() && (i < localeArgs.length); i++)
			{
				localeArgs[i] = st.nextToken();
			}
			
			if (!st.hasMoreTokens())
			{
				result = new Locale(localeArgs[0], localeArgs[1], localeArgs[2]);
			}
		}
		
		return result;
	}

	public Locale getLocale()
	{
		return theLocale;
	}

	public void clear()
	{
		classTable.clear();
	}

	public synchronized static void clearManagers()
	{
		if (managerTable != null)
		{
			// Each manager's cache is emptied before the table is dropped, so managers still held
			// elsewhere also reload on their next use.
			Enumeration<ResourceManager> it = managerTable.elements();
			
			while (it.hasMoreElements())
			{
				ResourceManager man = it.nextElement();
				man.clear();
			}
			
			managerTable.clear();
		}
	}

	/**
	 * Obtain resource bundle for AppMessages
	 */
	public Resource getResource()
	{
		return getResource(ResourceTypeEnum.MESSAGE);
	}

	/**
	 * Obtain resource for a specific resource type
	 */
	public Resource getResource(ResourceTypeEnum type)
	{
		Resource rsc = null;
		
		// DIALOG falls through and returns null.
		if (type == ResourceTypeEnum.MESSAGE)
		{
			rsc = getResource(GenMsgEnum.class);
		}
		else if (type == ResourceTypeEnum.MENU)
		{
			rsc = getResource(GenMenuEnum.class);
		}
		
		return rsc;
	}

	/**
	 * Obtain a resource defined by a class that specifies resource constants
	 */
	public Resource getResource(Class<?> clazz)
	{
		return getResource(clazz, true);
	}

	/**
	 * Obtain a resource defined by a class that specifies resource constants
	 * @throws MissingResourceException
	 */
	public Resource getResource(Class<?> clazz, boolean bCatchException) throws MissingResourceException
	{
		Trace.enter(ResourceManager.class, "getResource", "class=" + clazz.getName());

		// A cache hit skips loading; classes that fail to load or don't match the naming pattern
		// are never cached, so they are retried on every call.
		Resource resource = classTable.get(clazz);

		if (resource == null)
		{
			try
			{
				String sName = clazz.getName();
				
				ResourceTypeEnum type = null;
				
				// MENU is tested before MESSAGE, so a class name containing both Menu and Msg
				// counts as a menu.
				if (-1 != sName.indexOf(ResourceTypeEnum.MENU.getString()))
				{
					type = ResourceTypeEnum.MENU;
				}
				else if (-1 != sName.indexOf(ResourceTypeEnum.MESSAGE.getString()))
				{
					type = ResourceTypeEnum.MESSAGE;
				}
				else if (-1 != sName.indexOf(ResourceTypeEnum.DIALOG.getString()))
				{
					type = ResourceTypeEnum.DIALOG;
				}
				
				// Cuts at the first "Enum" anywhere in the fully qualified name, e.g.
				// com.x.GenMsgEnum becomes bundle com.x.GenMsgResources; a name lacking Enum or
				// any type marker is only logged and yields null.
				int iPos = sName.indexOf("Enum");
				
				if ((iPos != -1) && (type != null))
				{
					sName = sName.substring(0, iPos) + "Resources";
	
					try
					{
						// First tries a null loader, then retries with the class's own loader; a
						// second failure goes to the outer catch, leaving nothing cached.
						resource = new BundleResource(null, sName, getLocale(), null);
					}
					catch (MissingResourceException e)
					{
						resource = new BundleResource(clazz.getClassLoader(), sName, getLocale(), null);
					}
	
					classTable.put(clazz, resource);
	
					// The clazz checks keep the generic classes from taking themselves as their
					// default; DIALOG resources get no default.
					if ((type == ResourceTypeEnum.MENU) && (clazz != GenMenuEnum.class))
					{
						resource.setDefault(getResource(GenMenuEnum.class));
					}
					else if ((type == ResourceTypeEnum.MESSAGE) && (clazz != GenMsgEnum.class))
					{
						resource.setDefault(getResource(GenMsgEnum.class));
					}
				}
				else
				{
					log.error("Class name " + sName + " does not comply to naming pattern\n");
				}
			} catch (MissingResourceException e)
			{
				log.error("Unable to load resource for class " + clazz.getName() + ": " + e);
				
				// With bCatchException true the error is swallowed and null is returned; the
				// one-argument getResource and the loadResource overloads without the flag all
				// take this path.
				if (!bCatchException)
				{
					log.leave("loadResource", e);
					throw e;
				}
			}
		}
		
		log.leave("getResource", "resource=" + resource);

		return resource;
	}

	public static void
			main(String args[])
	{
		Trace.addMask(Trace.MASK_ALL);

		Resource engRes = loadResource(GenMsgEnum.class, Locale.ENGLISH);
		System.out.println("English APPLY message is: "
				+ engRes.getMsg(GenMsgEnum.APPLY));

		Resource gerRes = loadResource(GenMsgEnum.class, Locale.GERMAN);
		System.out.println("German APPLY message is: "
				+ gerRes.getMsg(GenMsgEnum.APPLY));

		System.exit(0);
	}

	public String getRCSId() { return getClassRCSId(); }

	public static String getClassRCSId()
	{
		return "$Id: ResourceManager.java,v 34.2 2007/03/05 16:00:45 otheruser Exp $";
	}
}
