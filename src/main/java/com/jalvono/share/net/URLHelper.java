package com.jalvono.share.net;

import com.jalvono.share.io.FileHelper;
import com.jalvono.share.io.StreamHelper;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that turn a name into a URL through a fixed chain of strategies. Resolvers
 * registered here are shared by every caller in the process.
 */
public final class URLHelper
{
   /**
    * The list of resolver classes with initial entry for default URL
    * resolution.
    */
   private static Map sResolvers = new LinkedHashMap();

   /**
    * HTTP response codes from this value on are treated as the URL not being
    * found.
    */
   private static final int HTTP_RES_NOT_FOUND = 400;

   /**
    * Static file prefix to check URLs.
    */
   public static final String FILE_PREFIX = "file:";

   /**
    * Static file prefix to check URLs.
    */
   public static final String FILE_PREFIX_URL = FILE_PREFIX + "/";

   /**
    * The Web Start codebase; when set, names are first resolved against it.
    */
   private static URL sWebStartCodeBase = null;

   /**
    * The classloader in effect: a loader over the Web Start codebase, or the
    * context classloader when not running in Web Start.
    */
   private static ClassLoader sClassLoader = null;

   /**
    * Static to define the current class.
    */
   private static Class URLHelperClass;

   /**
    * Static to define the String class.
    */
   static Class StringClass;

   /**
    * The logger for this class.
    */
   private final static Logger LOGGER = Trace
         .getLogger(URLHelperClass != null ? URLHelperClass
               : (URLHelperClass = new URLHelper[0].getClass()
                     .getComponentType()));

   /**
    * sResolvers and LOGGER are initialized before this block runs, so URLHelperClass is already
    * set and the default resolver can be stored.
    */
   static
   {
      // adds the default resolver.
      addResolverClass(URLHelperClass != null ? URLHelperClass
            : (URLHelperClass = new URLHelper[0].getClass()
                  .getComponentType()));

      // Any exception in this block falls to the catch below and leaves the context class loader
      // in effect. This includes the one thrown on purpose when the Web Start API is absent.
      try
      {
         // try to load the Web Start API.
         Class serviceManagerClass = ClassHelper
               .loadClass("javax.jnlp.ServiceManager");

         if (null == serviceManagerClass)
         {
            throw new RuntimeException("No running in WebStart: "
                  + ClassHelper.getException().getMessage());
         }
         else
         {
            // StringClass caches the String class, which is the parameter type of
            // ServiceManager.lookup.
            Object basicService = ClassHelper.callStaticMethod(
                  "javax.jnlp.ServiceManager", "lookup", new Class[]
                  {
                     StringClass != null ? StringClass
                           : (StringClass = new String[0].getClass()
                                 .getComponentType())
                  }, new Object[]
                  {
                     "javax.jnlp.BasicService"
                  });

            if (null != ClassHelper.getTargetException())
            {
               LOGGER.trace("Unable to get BasicService", ClassHelper
                     .getTargetException());
            }

            // A failed lookup or getCodeBase is only logged, so sWebStartCodeBase can stay null
            // and the codebase step of search is then skipped.
            sWebStartCodeBase = (java.net.URL) ClassHelper.callMethod(
                  basicService, "getCodeBase");

            if (null != ClassHelper.getTargetException())
            {
               LOGGER.error("Unable to get BasicService", ClassHelper
                     .getTargetException());
            }

            // set the classloader if Web Start override being used.
            sClassLoader = new URLClassLoader(new URL[]
            {
               sWebStartCodeBase
            });

            LOGGER.info("WebStart Codebase: " + sWebStartCodeBase);
         }
      }
      catch (Exception e) // not running in Web Start
      {
         // Read once here; later changes to a thread's context loader do not update sClassLoader.
         sClassLoader = Thread.currentThread().getContextClassLoader();
      }
   }

   /**
    * Hide the constructor.
    */
   private URLHelper()
   {
   }

   /**
    * Returns the classloader in effect.
    */
   public static ClassLoader getClassLoader()
   {
      return sClassLoader;
   }

   /**
    * Returns the collection of resolvers.
    */
   public static Collection getResolverClasses()
   {
      return sResolvers.keySet();
   }

   /**
    * Adds a new resolver class. Default is "" as a resource.
    */
   public static void addResolverClass(Class newResolver)
   {
      addResolverClass(newResolver, null);
   }

   /**
    * Adds a new resolver class and resource to resolve.
    */
   public static void addResolverClass(Class newResolver, String newRes)
   {
      // The null resolver is added first, and LinkedHashMap keeps it first. It looks names up
      // through the context loader, then through this class.
      if (0 == sResolvers.size())
      {
         sResolvers.put(null, new ResourceMap(null));
      }

      // Adding a class that is already present keeps its single entry and only appends the path.
      ResourceMap resources = (ResourceMap) sResolvers.get(newResolver);
      if (null == resources)
      {
         resources = new ResourceMap(newResolver);
         sResolvers.put(newResolver, resources);
      }

      // Null or empty paths are skipped because every ResourceMap already holds "".
      if (!StringHelper.isEmpty(newRes))
      {
         resources.addResource(newRes);
      }
   }

   /**
    * Returns the URL of the specified resource, trying every resolver class
    * with each of its resource paths until one is found.
    */
   public static URL getResource(String resource)
   {
      URL url = null;
      // Resolvers are tried in insertion order, and each one's paths in the order they were added,
      // with "" first. The first hit wins.
      Iterator resIter = sResolvers.values().iterator();

      while (resIter.hasNext())
      {
         ResourceMap resources = (ResourceMap) resIter.next();
         Class resolverClass = resources.getResolverClass();

         Collection path = resources.getResources();
         Iterator iter = path.iterator();
         while (iter.hasNext())
         {
            String prefix = (String) iter.next();

            url = getResource(resource, resolverClass, prefix);
            if (null != url)
            {
               break;
            }
         }

         if (null != url)
         {
            break;
         }
      }

      return url;
   }

   /**
    * Returns the URL of the specified resource from the resolver class using
    * the specified resource path.
    */
   public static URL getResource(String resource, Class resourceClass,
         String path)
   {
      String srcRes = resource;

      if (!StringHelper.isEmpty(path))
      {
         srcRes = FileHelper.appendPath(path, resource);
      }

      // Class.getResource resolves a relative name against the class's package, and a leading "/"
      // makes it absolute.
      if (null != resourceClass)
      {
         return resourceClass.getResource(srcRes);
      }

      // A class loader takes names without a leading "/", so such names usually only succeed in
      // the fallback below.
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      URL url = loader.getResource(srcRes);

      if (null == url) // fall back to this class's loader
      {
         url = (URLHelperClass != null ? URLHelperClass
               : (URLHelperClass = new URLHelper[0].getClass()
                     .getComponentType())).getResource(srcRes);
      }

      return url;
   }

   /**
    * Finds and returns a URL using all resolvers.
    * 
    * @throws URLNotFoundException
    *            if the URL cannot be resolved
    */
   public static URL find(String sName) throws URLNotFoundException
   {
      URL url = null;
      // The keys include the null resolver. Each key is already in the map, so the
      // addResolverClass call inside search adds nothing and the iteration is not disturbed.
      Iterator iter = URLHelper.getResolverClasses().iterator();

      while (iter.hasNext())
      {
         Class resourceClass = (Class) iter.next();
         url = search(resourceClass, sName);
         if (null != url)
         {
            break;
         }
      }

      if (null == url)
      {
         throw new URLNotFoundException(sName);
      }

      return url;
   }

   /**
    * Finds and returns a URL using the given resolver class.
    * 
    * @throws URLNotFoundException
    *            if the URL cannot be resolved
    */
   public static URL find(Class resourceClass, String sName)
         throws URLNotFoundException
   {
      URL url = search(null, resourceClass, sName);

      if (null == url)
      {
         throw new URLNotFoundException(sName);
      }

      return url;
   }

   /**
    * Finds and returns a URL using the given parent URL and resolver class.
    * 
    * @throws URLNotFoundException
    *            if the URL cannot be resolved
    */
   public static URL find(URL parentURL, Class resourceClass, String sName)
         throws URLNotFoundException
   {
      URL url = search(parentURL, resourceClass, sName);

      if (null == url)
      {
         throw new URLNotFoundException(sName);
      }

      return url;
   }

   /**
    * Returns the URL of the specified resource using a very complex search
    * algorithm on all resolvers.
    * 
    * @throws URLNotFoundException
    *            if the URL cannot be resolved
    */
   public static URL find(URL parentURL, String sName)
         throws URLNotFoundException
   {
      URL url = null;
      Iterator iter = URLHelper.getResolverClasses().iterator();

      while (iter.hasNext())
      {
         Class resourceClass = (Class) iter.next();
         url = search(parentURL, resourceClass, sName);
         if (null != url)
         {
            break;
         }
      }

      if (null == url)
      {
         throw new URLNotFoundException(sName);
      }

      return url;
   }

   /**
    * Returns the URL of the specified resource using a very complex search
    * algorithm on all resolvers.
    */
   public static URL search(String sName)
   {
      URL url = null;
      Iterator iter = URLHelper.getResolverClasses().iterator();

      while (iter.hasNext())
      {
         Class resourceClass = (Class) iter.next();
         url = search(null, resourceClass, sName);
         if (null != url)
         {
            break;
         }
      }

      return url;
   }

   /**
    * Returns the URL of the specified resource using a very complex search
    * algorithm on the given resolver.
    */
   public static URL search(Class resourceClass, String sName)
   {
      return search(null, resourceClass, sName);
   }

   /**
    * Returns the URL of the specified resource using a very complex search
    * algorithm on all resolvers.
    */
   public static URL search(URL parentURL, String sName)
   {
      URL url = null;
      Iterator iter = URLHelper.getResolverClasses().iterator();

      while (iter.hasNext())
      {
         Class resourceClass = (Class) iter.next();
         url = search(parentURL, resourceClass, sName);
         if (null != url)
         {
            break;
         }
      }

      return url;
   }

   /**
    * Returns the URL of the specified resource using a very complex search
    * algorithm comprised of several substrategies. The search can look in the
    * Web Start codebase, the classpath of the application, relative
    * directories or the web.
    * <p>
    * Basically, try several ways to load the file until something is found or
    * not.
    */
   public static URL search(URL parentURL, Class resourceClass, String sName)
   {
      // Null or empty names give null, and the find methods turn that into URLNotFoundException.
      if (StringHelper.isEmpty(sName))
      {
         return null;
      }

      // store the original input
      String res = sName;
      InputStream is = null;
      URL url = null;

      if (null != sWebStartCodeBase)
      {
         // Strip the leading "/", otherwise new URL(base, "/a.xml") would resolve against the host
         // root and drop the codebase path. Every later step uses the stripped name.
         if (res.startsWith("/"))
         {
            res = res.substring(1);
         }

         // Load relative to the Web Start codebase
         try
         {
            url = new URL(sWebStartCodeBase, res);
            is = url.openStream();
            // Each step opens and closes a stream only to prove the URL exists. Any failure moves
            // on to the next step.
            is.close();

            if (null != url)
            {
               return url;
            }
         }
         catch (java.net.MalformedURLException murle)
         {
         }
         catch (IOException ioe)
         {
         }
         catch (Exception e)
         {
         }
      }

      // Side effect: an unknown resourceClass is registered here for good, and later lookups
      // through all resolvers try it too.
      addResolverClass(resourceClass);

      if (null != resourceClass)
      {
         // getResource returns null when nothing matches. The NullPointerException from openStream
         // is caught, so the next step still runs.
         try
         {
            // Load via normal means
            url = getResource(res, resourceClass, null);
            is = url.openStream();
            is.close();

            if (null != url)
            {
               return url;
            }
         }
         catch (IOException ioe)
         {
         }
         catch (NullPointerException npe)
         {
         }
         catch (Exception e)
         {
         }
      }

      try
      {
         // Load via all resolvers
         url = getResource(res);
         is = url.openStream();
         is.close();

         if (null != url)
         {
            return url;
         }
      }
      catch (IOException ioe)
      {
      }
      catch (NullPointerException npe)
      {
      }
      catch (Exception e)
      {
      }

      // Never null here, because addResolverClass above guarantees an entry for resourceClass.
      ResourceMap resourceMap = (ResourceMap) sResolvers.get(resourceClass);
      try
      {
         Iterator iter = resourceMap.getResources().iterator();
         while (iter.hasNext())
         {
            String prefix = (String) iter.next();

            try
            {
               // Load via the resource paths of the resolver
               url = getResource(res, resourceClass, prefix);
               is = url.openStream();
               is.close();

               if (null != url)
               {
                  return url;
               }
            }
            catch (Exception e2)
            {
            }
         }
      }
      catch (NullPointerException npe)
      {
      }

      // A plain file path is resolved against the current working directory.
      try
      {
         // Load relative to current directory
         File testFile = new File(res);
         if (testFile.exists())
         {
            return testFile.toURL();
         }
      }
      catch (Exception e)
      {
      }

      // try the file
      String sTmpFile = res;
      // A file URL without a slash after the colon gets one, e.g. "file:conf/a.xml" becomes
      // "file:/conf/a.xml". "file:/x" is left unchanged.
      if (sTmpFile.startsWith(FILE_PREFIX) && !sTmpFile.startsWith(FILE_PREFIX_URL))
      {
         sTmpFile = FILE_PREFIX_URL
               + sTmpFile.substring(FILE_PREFIX.length());
      }

      try
      {
         // try from the network, too!
         url = new URL(sTmpFile);
         is = url.openStream();
         is.close();
         // For HTTP this is a second request. A status of 400 or above counts as not found.
         URLConnection connect = url.openConnection();

         if (connect instanceof java.net.HttpURLConnection)
         {
            if (((HttpURLConnection) connect).getResponseCode() >= HTTP_RES_NOT_FOUND)
            {
               url = null;
            }
         }

         if (null != url)
         {
            return url;
         }
      }
      catch (Exception e)
      {
      }

      if (null != parentURL)
      {
         try
         {
            url = new URL(parentURL, res);
            is = url.openStream();
            is.close();
            URLConnection connect = url.openConnection();

            if (connect instanceof java.net.HttpURLConnection)
            {
               if (((HttpURLConnection) connect).getResponseCode() >= HTTP_RES_NOT_FOUND)
               {
                  url = null;
               }
            }

            if (null != url)
            {
               return url;
            }
         }
         catch (Exception e)
         {
         }
      }

      // The name is prefixed with "file:", e.g. "conf/a.xml" becomes "file:conf/a.xml".
      try
      {
         // try as a file URL
         url = new URL(FILE_PREFIX + res);
         is = url.openStream();
         is.close();
         URLConnection connect = url.openConnection();

         if (connect instanceof java.net.HttpURLConnection)
         {
            if (((HttpURLConnection) connect).getResponseCode() >= HTTP_RES_NOT_FOUND)
            {
               url = null;
            }
         }

         if (null != url)
         {
            return url;
         }
      }
      catch (Exception e)
      {
      }

      if (null != parentURL)
      {
         try
         {
            // A name like "file:inc.xml" carries its own protocol, so resolving it against an http
            // parent would ignore the parent. Stripping "file:" lets "inc.xml" resolve relative to
            // the parent.
            if (res.startsWith(FILE_PREFIX))
            {
               res = res.substring(FILE_PREFIX.length());
            }

            url = new URL(parentURL, res);
            is = url.openStream();
            is.close();
            URLConnection connect = url.openConnection();

            if (connect instanceof java.net.HttpURLConnection)
            {
               if (((HttpURLConnection) connect).getResponseCode() >= HTTP_RES_NOT_FOUND)
               {
                  url = null;
               }
            }

            if (null != url)
            {
               return url;
            }
         }
         catch (Exception e)
         {
         }
      }

      return null;
   }

   /**
    * Checks if the path specified is a directory.
    */
   public static URL searchDir(String dir)
   {
      // A null or empty name, a missing path or a plain file all give null.
      File testDir = null;

      try
      {
         testDir = new File(dir);
         if (!testDir.exists())
         {
            return null;
         }

         if (!testDir.isDirectory())
         {
            return null;
         }

         return testDir.toURL();
      }
      catch (Exception e)
      {
      }

      return null;
   }

   /**
    * Searches for the directory.
    */
   public static String searchDirAsString(String dir)
   {
      URL url = searchDir(dir);
      // File.toURL ends a directory URL with "/", so the returned path ends with "/" as well.
      return (null == url) ? null : url.getPath();
   }

   /**
    * Returns a URL, or a null. Does not perform any complex searching on the
    * file system.
    */
   public static URL getURL(String sName)
   {
      URL retVal = null;

      try
      {
         // Only absolute URLs with a known protocol parse. A bare path such as "conf/a.xml" gives
         // null.
         retVal = new URL(sName);
      }
      catch (MalformedURLException mure)
      { // do nothing, keep it simple
      }

      return retVal;
   }

   /**
    * Copies the contents of the specified URL to the file.
    */
   public static void copyUrlToFile(URL url, File fout) throws IOException
   {
      // The URL is opened before the file is touched, so an unreachable URL leaves fout as it was.
      // createNewFile fails with IOException when the parent directory is missing.
      InputStream is = url.openStream();

      // Create the new file if it does not exist.
      if (!fout.exists())
      {
         fout.createNewFile();
      }

      // Opened without append, so any existing content of fout is replaced.
      OutputStream out = new FileOutputStream(fout);
      StreamHelper.copy(is, out);
   }

   /**
    * Copies the contents of the specified URL to the file.
    */
   public static void copyToFile(URL url, File fout) throws IOException
   {
      // Same behaviour as copyUrlToFile: the URL is opened first, and existing content is
      // replaced.
      InputStream is = url.openStream();

      // Create the new file if it does not exist.
      if (!fout.exists())
      {
         fout.createNewFile();
      }

      OutputStream out = new FileOutputStream(fout);
      StreamHelper.copy(is, out);
   }

   /**
    * This class maps a resolver class to a list of resources to attempt to
    * resolve a name against.
    */
   private static class ResourceMap
   {
      /**
       * The resolver class.
       */
      private Class clazz;

      /**
       * The list of resources to match against a class for resolution.
       */
      private List resources = new ArrayList();

      /**
       * Construct added resolver list with "" identified as the default URL
       * resolution.
       */
      public ResourceMap(Class resolver)
      {
         clazz = resolver;
         // Every resolver starts with "", which looks the name up unchanged before any added path.
         addResource(new String(""));
      }

      public void addResource(String path)
      {
         // Duplicates are not checked, so a path added twice is tried twice.
         resources.add(path);
      }

      public Collection getResources()
      {
         return resources;
      }

      public Class getResolverClass()
      {
         return clazz;
      }
   }
}
