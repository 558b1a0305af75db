package com.jalvono.share.resource;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Caches icons under keys of the form "type/name", or under IconOwner objects. Failed lookups are
 * remembered so the same source is not searched again until clear(). One shared instance is kept
 * by getInstance.
 */
public class IconManager
{
   private static Logger          log              = Trace.getLogger(IconManager.class);

   private Icon                   theUnknownIcon;

   private Cache<Object, Icon>    theCache;

   private Hashtable<IconEnum, PlafIcon> thePlafTable;

   /**
    * Entries are the cache key plus ":" and the context class name. A name that failed with one
    * context can still be tried with another.
    */
   private Set<String>                   theFailedKeys;

   private Class<?>               defaultContext;  // context for loading icons

   /**
    * Once set, every local file load is skipped, absolute paths included, until setImageDir is
    * called again.
    */
   private boolean                theFileAccessDeniedFlag = false;

   /**
    * Once set, keys relative to the image root are no longer tried until setImageRoot is called
    * again. Keys that are full URLs still are.
    */
   private boolean                theURLAccessDeniedFlag  = false;

   private String                 theImageDir;

   private URL                    theImageRoot;

   /**
    * Always ends with '/' when not null, so keys can be appended directly.
    */
   private String                 theImageRootExternalForm;    // cached from
                                                                // URL

   private StringList             theExtensions;              // file extensions

   /**
    * While true, getInstance throws. A non-null setIconMan resets it.
    */
   private static boolean         theNotAvailableFlag     = false;

   private static final String    PROP_UIMANAGER_LF       = "lookAndFeel";

   //-----------------------------------------------------
   // Standard icon types
   // The string is used as a directory key when looking for icons
   //
   public static final IconTypeEnum TYPE_TINY   = IconTypeEnum.TINY;

   public static final IconTypeEnum TYPE_SMALL  = IconTypeEnum.SMALL;

   public static final IconTypeEnum TYPE_IMAGE  = IconTypeEnum.IMAGE;


   /**
    * Re-reads the PLAF icons whenever the look and feel changes. This keeps the wrappers and the
    * unknown icon in step with the new look and feel.
    */
   private class UIManagerListener implements PropertyChangeListener
   {
      
      public void propertyChange( PropertyChangeEvent e )
      {
         if( e.getPropertyName().equals(PROP_UIMANAGER_LF) )
            setPlafIcons();
      }
   }

   /**
    * A stable wrapper kept in the PLAF table; setIcon swaps the delegate behind it. Before setIcon
    * runs, or when UIManager has no icon for the key, it paints nothing and reports 0x0.
    */
   protected class PlafIcon implements Icon
   {
      private Icon   theIcon = null;
      
      private IconEnum theId;
      
      public PlafIcon( IconEnum id )
      {
         theId = id;
      }

      public void setIcon()
      {
         // The key is the enum's string, e.g. "OptionPane.errorIcon" for GenIconEnum.ERROR.
         theIcon = UIManager.getIcon( theId.getString() );
      }

      public void paintIcon( Component c, Graphics g, int x, int y )
      {
         if( theIcon != null )
            theIcon.paintIcon(c, g, x, y);
      }

      public int getIconWidth()
      {
         return theIcon == null ? 0 : theIcon.getIconWidth();
      }

      public int getIconHeight()
      {
         return theIcon == null ? 0 : theIcon.getIconHeight();
      }
   }

   public IconManager() throws IllegalStateException
   {
      this( Cache.DEFAULT_SIZE );
   }

   /**
    * Throws IllegalStateException when UIManager setup fails.
    */
   public IconManager( int size ) throws IllegalStateException
   {
      theCache       = new Cache<Object, Icon>(size);
      theFailedKeys  = new TreeSet<String>();
      thePlafTable   = new Hashtable<IconEnum, PlafIcon>();
      theExtensions  = new StringArray();
      // Order matters: loaders walk this list in insertion order, so .png is tried before .gif.
      addExtension( DEFAULT_EXTENSION1 );
      addExtension( DEFAULT_EXTENSION2 );

      try
      {
         //-------------------------------------
         // Set up the PLAF table
         //
         thePlafTable.put( GenIconEnum.ERROR, new PlafIcon(GenIconEnum.ERROR) );
         thePlafTable.put( GenIconEnum.QUESTION, new PlafIcon(GenIconEnum.QUESTION) );
         thePlafTable.put( GenIconEnum.INFORMATION, new PlafIcon(GenIconEnum.INFORMATION) );
         thePlafTable.put( GenIconEnum.WARNING, new PlafIcon(GenIconEnum.WARNING) );

         // Must run after the table is filled. It also chooses theUnknownIcon through
         // get(GenIconEnum.QUESTION), which reads this table.
         setPlafIcons();
         
         UIManager.addPropertyChangeListener( new UIManagerListener() );
      }
      catch(Throwable t)
      {
         //-----------------------------------------
         // Something's wrong with the UIManager, so this class can't be used
         //
         log.error("Unable to initialize UIManager: "+t.getMessage()+"\n");
         // Any failure here, including errors, ends as IllegalStateException, so a half-built
         // instance is never returned.
         throw new IllegalStateException("No UIManager available");
      }
   }

   //-------------------------------------------------
   // Adds a file extension to the list used by loadFromURL and loadFromFile
   // If extension doesn't begin with a '.' it is added.
   // Returns true if extension was added (wasn't already in list)
   //
   public boolean addExtension( String extension )
   {
      log.enter( "addExtension", "extension="+extension );

      boolean added = false;
      // A null or empty extension throws here.
      if( extension.charAt(0) != '.' )
         extension = "."+extension;

      // The assignment in the condition is the result. A duplicate is not added again, so each
      // extension is tried only once.
      if( added = !theExtensions.contains(extension) )
         theExtensions.add(extension);  // end of list

      log.leave( "addExtension", "added="+added );
      return added;
   }

   //-------------------------------------------------
   // Remove a file extension from the list used by loadFromURL and loadFromFile
   // If extension doesn't begin with a '.' it is added.
   // Returns true if extension was removed (was in list)
   //
   public boolean removeExtension( String extension )
   {
      log.enter( "removeExtension", "extension="+extension );

      boolean removed = false;
      if( extension.charAt(0) != '.' )
         extension = "."+extension;

      if( removed = theExtensions.contains(extension) )
         theExtensions.remove(extension);

      log.leave( "removeExtension", "removed="+removed );
      return removed;
   }

   //-------------------------------------------------
   // Return an Iterator to the extension list
   //
   public StringIterator extensions()
   {
      return theExtensions.stringIterator();
   }

   //-------------------------------------------------
   // Set the directory for file icons.
   // The path should refer to a directory which is known to the UI
   // process.  (Note, if you're running a WebStart application,
   // your local directory is NOT known.)
   //
   public synchronized void setImageDir( String sImageDir )
   {
      log.enter( "setImageDir", "dir="+sImageDir );

      // Cleared so a new directory gets a fresh attempt. It is set again if the path is not a
      // directory, which then blocks all file loading.
      theFileAccessDeniedFlag = false;

      if( sImageDir != null )
      {
         try
         {
            File dir = new File( sImageDir );
            if( !dir.isDirectory() )
            {
               log.error("Not a directory: "+sImageDir+"\n");
               theFileAccessDeniedFlag = true;
            }
         }
         catch( AccessControlException e ) // We're in a WebStart situation
         {
            log.error("Access to directory denied\n");
            theFileAccessDeniedFlag = true;
         }

         // Make sure the path ends with '/' so we can append file names
         if( !sImageDir.endsWith("/") )
            sImageDir += "/";
      }

      // Null clears the directory. Relative keys are then not loaded from files.
      theImageDir = sImageDir;
      log.leave( "setImageDir", "" );
   }

   public String getImageDir()
   {
      return theImageDir;
   }

   //-------------------------------------------------
   // Set the URL from which to load images
   // The URL will be treated as a root directory.
   //
   public synchronized void setImageRoot( URL root )
   {
      log.enter( "setImageRoot", "root="+root );

      theImageRoot = root;
      // Null root leaves this null. Only keys that are URLs themselves can then be loaded by URL.
      theImageRootExternalForm = null;
      theURLAccessDeniedFlag = false;

      if( theImageRoot != null )
      {
         theImageRootExternalForm = theImageRoot.toExternalForm();
         // Make sure the path ends with '/' so we can append file names
         if( !theImageRootExternalForm.endsWith("/") )
            theImageRootExternalForm += "/";
      }

      log.leave( "setImageRoot", "" );
   }

   //-------------------------------------------------
   // Get the URL root from which we are loading images
   //
   public URL getImageRoot()
   {
      return theImageRoot;
   }
   
   protected String getImageRootAsString()
   {
      return theImageRootExternalForm;
   }

   //-------------------------------------------------
   // Set the default context for loading icons
   //
   public void setDefaultContext( Class<?> context )
   {
      // The context must not be null, because getName is called for logging.
      log.enter( "setDefaultContext", "context="+context.getName()+"\n" );
      defaultContext = context;
      log.leave( "setDefaultContext", "" );
   }

   //-------------------------------------------------
   // Get the default context for loading icons
   //
   public Class<?> getDefaultContext()
   {
      return defaultContext;
   }

   //-------------------------------------------------
   // Puts the specified icon in the cache with the specified key
   //
   protected Object put( Object key, Icon icon )
   {
      log.enter( "put", "key="+key+", icon="+icon );
      Object result = null;

      // A null key or icon is ignored and null is returned.
      if( key != null && icon != null )
      {
         result = theCache.put( key, icon );
      }

      log.leave( "put", "result="+result );
      return result;
   }

   //-------------------------------------------------
   // Removes the specified key from the cache
   //
   public Object remove( Object key )
   {
      log.enter( "remove", "key="+key );
      Object result = null;

      if( key != null )
      {
         result = theCache.remove(key);
      }

      log.leave( "remove", "result="+result );
      return result;
   }

   //-------------------------------------------------
   // Puts the icon with the specified name in the cache for the specified
   // icon type
   //
   protected Icon put( String sName, IconTypeEnum type )
   {
      return put( sName, type, defaultContext );
   }

   //-------------------------------------------------
   // Puts the icon with the specified name in the cache for the specified
   // icon type
   //
   protected Icon put( String sName, IconTypeEnum type, Class<?> context )
   {
      log.enter( "put", "name="+sName+", type="+type.getString()+", context="+(context==null?"null":context.getName()) );

      ImageIcon oIcon   = null;
      String   sKey     = makeKey( sName, type );
      // E.g. key "small/stop" with context C gives failed key "small/stop:C". Without a context
      // the plain key is used.
      String   failedKey = sKey;
      if( context != null )
         failedKey += ":"+context.getName();

      if( theFailedKeys.contains(failedKey) )
      {
         log.trace( "Key "+failedKey+" already failed\n" );
      }
      else  // Find icon
      {
         oIcon = loadIcon( sKey, sName, context );
      }

      // -----------------------------------------
      // If icon wasn't found then add key to failed cache
      // If icon was found then add it to image cache
      //
      if( oIcon == null )
      {
         theFailedKeys.add(failedKey);
      }
      else
      {
         log.trace( "Storing icon "+sName+" with key "+sKey+"\n" );
         // Stored without the context part, so later lookups with any context find it in the
         // cache.
         theCache.put( sKey, oIcon );
      }

      log.leave( "put", "icon="+oIcon );
      return oIcon;
   }

   //-------------------------------------------------
   // Puts the icon corresponding to the specified name and type in the cache
   //
   protected Icon put( String sName, IconTypeEnum type, Icon oIcon )
   {
      String   sKey     = makeKey( sName, type );
      log.trace( "Storing icon "+sName+" with key "+sKey+"\n" );

      // Does not touch theFailedKeys. get finds the icon anyway because it checks the cache first.
      return theCache.put( sKey, oIcon );
   }

   //-------------------------------------------------
   // Puts the icon of the specified owner in the cache
   //
   public void put( IconOwner owner )
   {
      // Keyed by the owner object, not by a name. An owner without an icon is not stored.
      Icon icon = owner.getIcon();
      if( icon != null )
         theCache.put(owner, icon);
   }

   //-------------------------------------------------
   // Loads an icon based upon the specified context and name.
   // If the name is a URL, then we simple load the URL.
   // Otherwise, we try several different ways to load the icon,
   // depending on the availability of the icon and the previous
   // success of the various ways.
   //
   protected ImageIcon loadIcon( String key, String name, Class<?> context )
   {
      log.enter( "loadIcon", "key="+key+", name="+name+", context="+(context==null?"null":context.getName()) );
      //-------------------------------------------------
      // See if we can load an icon directly from a URL
      //
      ImageIcon oIcon   = null;

      // makeKey leaves URL names unprefixed, so such a key is loaded exactly as given.
      if( isURL(key) )
      {
         oIcon = loadFromURL( key );
      }
      else // is not a URL, so try other methods
      {
         // Order: resource of the given context, then a file under the image dir, then the default
         // context's resource, then relative to the image root URL.
         if( context != null )
            oIcon = loadFromContext( key, context );

         if( oIcon == null )
            oIcon = loadFromFile( key );

         // With a non-null context, loadFromContext has already fallen back to defaultContext.
         // This step mainly covers a null context.
         if( oIcon == null )
            oIcon = loadFromContext( key, defaultContext );  // try to load from default context

         if( oIcon == null )
            oIcon = loadFromURL( key ); // Assume relative to URL given to setImageRoot()
      }

      log.leave( "loadIcon", "icon="+oIcon );
      return oIcon;
   }

   //-------------------------------------------------
   // Get the icon corresponding to the specified owner
   //
   public Icon get( IconOwner owner )
   {
      return theCache.get(owner);
   }

   //---------------------------------------------
   // Return the 'image' size icon
   //
   public Icon get( String sName )
   {
      // Currently, get( name ) is implemented by using image icons
      //
      Icon icon = get( sName, TYPE_IMAGE );
      // get(name, type) returns null for a null or empty name. The placeholder is substituted
      // here, so this never hands out null for that case.
      if( isEmpty(icon) )
         icon = theUnknownIcon;
      return icon;
   }

   //---------------------------------------------
   // Return the specified icon type
   //
   public Icon get( String sName, IconTypeEnum type )
   {
      // Null or empty names return null even for non-TINY types.
      if( sName == null || sName.length() == 0 )
         return null;

      String   sKey     = makeKey( sName, type );
      log.trace( "Looking for icon "+sName+" with key "+sKey+"\n" );
      Icon     oIcon    = theCache.get( sKey );

      // The placeholder counts as a miss, so loading is retried. theFailedKeys keeps a repeat
      // failure cheap.
      if( isEmpty(oIcon) ) // Not in cache
      {
         oIcon = put( sName, type ); // Add it to the cache
      }

      if( isEmpty(oIcon) )
      {
         log.trace( "Icon "+sName+" with key "+sKey+" not found\n" );
         // For TINY type, we return without the "default"
         oIcon = (type==TYPE_TINY) ? null : theUnknownIcon;
      }

      return oIcon;
   }

   //---------------------------------------------
   // Return the specified icon type, using the specified context for loading
   // the icon, if necessary
   //
   public Icon get( String name, IconTypeEnum type, Class<?> context )
   {
      // This lookup uses defaultContext. On a miss, the given context is tried next under its own
      // failed key.
      Icon oIcon = get( name, type );  // use already cached version
      if( isEmpty(oIcon) )
      {
         oIcon = put( name, type, context ); // Add it to the cache
         if( isEmpty(oIcon) )
            oIcon = (type==TYPE_TINY) ? null : theUnknownIcon;
      }
      return oIcon;
   }

   //----------------------------------------------
   // Return the specified icon at the specified size
   //
   public Icon get( IconEnum id, IconTypeEnum type )
   {
      if( id == null )
         return null;

      Icon oIcon = null;
      
      // A null type defers to get(id), which picks the preferred type or falls back through PLAF
      // and sizes.
      if( type == null )
      {
         return get(id);
      }
      else
      {
         String sName = id.getString();
         String sKey    = makeKey( sName, type );
         log.trace( "Looking for icon "+sName+" with key "+sKey+"\n" );
         
         oIcon = theCache.get(sKey);
         if( isEmpty(oIcon) )
         {
            oIcon = put( sName, type, id.getContext() );
         }
         if( isEmpty(oIcon) )
         {
            log.trace( "Icon "+sName+" with key "+sKey+" not found\n" );
            oIcon = (type==TYPE_TINY) ? null : theUnknownIcon;
         }
      }
      return oIcon;
   }

   //----------------------------------------------
   // Return the specified icon
   //
   public Icon get( IconEnum id )
   {
      Icon oIcon = null;

      // GenIconEnum returns null here, so only other enums reach this branch.
      if( id.getPreferredType() != null )
      {
         oIcon = get( id, id.getPreferredType() );
      }

      // -------------------------------------------------
      // If we haven't found an icon, then get the default
      // icon type, unless the requested icon is THE default
      //
      if( isEmpty(oIcon) )
      {
         oIcon = getPlafIcon(id);   // Try to get PLAF icon
         // Non-PLAF ids come back as the placeholder, which starts the size search. When no
         // QUESTION_MARK image exists, theUnknownIcon is QUESTION's PlafIcon itself. Excluding
         // QUESTION keeps that icon instead of searching files for it.
         if( oIcon == theUnknownIcon && id != GenIconEnum.QUESTION )
         {
            // Searches IMAGE, then SMALL, then TINY. TINY returns null on a miss, so the
            // placeholder is restored afterwards.
            oIcon = get( id, TYPE_IMAGE );
            if( isEmpty(oIcon) )
               oIcon = get( id, TYPE_SMALL );
            if( isEmpty(oIcon) )
               oIcon = get( id, TYPE_TINY );
            if( oIcon == null )
               oIcon = theUnknownIcon;
         }
      }
      return oIcon;

   }

   //----------------------------------------------
   // Return the specified icon at the 'tiny' size
   //
   public Icon getTiny( IconEnum id )
   {
      return get( id, TYPE_TINY );
   }

   //----------------------------------------------
   // Return the specified icon at the 'small' size
   //
   public Icon getSmall( IconEnum id )
   {
      return get( id, TYPE_SMALL );
   }

   //----------------------------------------------
   // Return the specified icon at the 'image' size
   //
   public Icon getImage( IconEnum id )
   {
      return get( id, TYPE_IMAGE );
   }

   //---------------------------------------------
   // Return the specified icon at the 'tiny' size
   //
   public Icon getTiny( String sName )
   {
      return get( sName, TYPE_TINY );
   }

   //---------------------------------------------
   // Return the specified icon at the 'small' size
   //
   public Icon getSmall( String sName )
   {
      return get( sName, TYPE_SMALL );
   }

   //---------------------------------------------
   // Return the specified icon at the 'image' size
   //
   public Icon getImage( String sName )
   {
      return get( sName, TYPE_IMAGE );
   }

   //---------------------------------------------
   // Return the "generic" icon
   //
   public Icon getUnknown()
   {
      return theUnknownIcon;
   }

   /**
    * Compares by identity, so only the exact placeholder object counts as empty.
    */
   public boolean isEmpty( Icon icon )
   {
      return icon == null || icon == theUnknownIcon;
   }

   //---------------------------------------------
   // Returns true if the id is a PLAF icon
   //
   public boolean isPlafIcon( IconEnum id )
   {
      return thePlafTable.containsKey(id);
   }

   //---------------------------------------------
   // Return the specified icon from the current PLAF
   //
   public Icon getPlafIcon( IconEnum id )
   {
      Icon icon = thePlafTable.get(id);
      if( icon != null )
         log.trace( "Found PLAF icon "+id+"\n" );
      // Ids outside the PLAF table yield the placeholder, not null.
      return icon == null ? theUnknownIcon : icon;
   }

   //---------------------------------------------
   // Clear all icons from the cache
   //
   public synchronized void clear()
   {
      // Clearing the failed keys lets missing icons be searched for again. The PLAF table and the
      // placeholder are kept.
      theCache.clear();

      theFailedKeys.clear();
   }

   protected ImageIcon verifyIcon( String sKey, ImageIcon oIcon )
   {
      if( oIcon != null )
      {
         // Icons that are still loading, aborted or complete are kept. Any other status, such as
         // MediaTracker.ERRORED, counts as not found.
         switch( oIcon.getImageLoadStatus() )
         {
            case MediaTracker.LOADING:
            case MediaTracker.COMPLETE:
            case MediaTracker.ABORTED:
               break;

            default:
               log.trace( "Icon with key "+sKey+" not found, load status is "+oIcon.getImageLoadStatus() );
               oIcon = null;
               break;
         }
      }
      return oIcon;
   }

   //-------------------------------------------
   // This method is used to limit the size of a large icon to a reasonable size.
   //
   public static Icon restrictIconSize( Icon icon, IconTypeEnum type )
   {
      // type must not be null. Its UNRESTRICTED sides impose no limit.
      return restrictIconSize( icon, type.width, type.height );
   }

   //-------------------------------------------
   // This method is used to limit the size of a large icon to a reasonable size.
   // A size of -1 means no limit in that direction.
   //
   public static Icon restrictIconSize( Icon icon, int width, int height )
   {
      Trace.enter( IconManager.class, "restrictIconSize", "icon="+icon+", width="+width+", height="+height );
      if( icon instanceof ImageIcon )
      {
         // Scales only when a limited side is exceeded, e.g. a 64x64 icon with limit 16x16 becomes
         // a new 16x16 ImageIcon. Non-ImageIcons and null come back unchanged.
         if( (width != IconTypeEnum.UNRESTRICTED && width < icon.getIconWidth()) || 
             (height != IconTypeEnum.UNRESTRICTED && height < icon.getIconHeight()) )
         {
            Trace.trcMsg( IconManager.class, "Restricting icon size to "+width+","+height+"\n" );
            Image img = ((ImageIcon)icon).getImage().getScaledInstance( width, height, Image.SCALE_SMOOTH );
            icon = new ImageIcon(img);
         }
      }
      else
      {
         Trace.trcMsg( IconManager.class, "Not an ImageIcon: "+icon+"\n" );
      }
      Trace.leave( IconManager.class, "restrictIconSize", "icon="+icon );
      return icon;
   }

   //-----------------------------------------------
   // Generate an map key String based on the specified name and type.
   //
   protected String makeKey( String name, IconTypeEnum type )
   {
      // E.g. "dir\\stop.bmp" with type string "small" becomes "small/dir/stop". Dropping ".bmp"
      // lets loaders try the extension list instead. Types with an empty string and URL names get
      // no prefix.
      char sep = '/';  // separator char for dirs

      // If the name ends with .bmp, then strip off the extension
      //
      if( name.endsWith(".bmp") )
      {
         name = name.substring( 0, name.length()-4 );
      }

      name = name.replace('\\',sep);

      // Prepend the type if the name is not a URL
      //
      if( !isURL(name) )
      {
         if( type.getString().length() > 0 )
         {
            name = type.getString()+sep+name;
         }
      }

      return name;
   }

   //---------------------------------------------------------------------
   // Return the file extension for the specified name.
   //
   protected static String getExtension( String name )
   {
      String extension = null;
      char   sep = '/';  // separator char for dirs

      name = name.replace('\\',sep);
      // The result includes the dot, e.g. "small/stop.png" gives ".png". Both "stop" and
      // "a.b/stop" give null.
      int dot = name.lastIndexOf('.');

      // -----------------------------------
      // If the name doesn't contain '.', then it has no extension
      // If the last '/' is after the last '.', then it has no extension
      //
      if( dot != -1 && dot < name.lastIndexOf(sep) )
         dot = -1;

      if( dot != -1 )
         extension = name.substring(dot);

      return extension;
   }

   //---------------------------------------------------------------------
   // Set the file extension for the specified name.  Any prior extension
   // is deleted.
   // The extension string should include the '.', if the extension is not
   // null.
   //
   protected static String setExtension( String oldName, String newExtension )
   {
      // A null extension returns the name unchanged, backslashes included. E.g. ("small/stop.gif",
      // ".png") gives "small/stop.png", and ("a.b/stop", ".png") gives "a.b/stop.png".
      String name = oldName;

      if( newExtension != null )
      {
         char sep = '/';  // separator char for dirs

         name = name.replace('\\',sep);
         int dot = name.lastIndexOf('.');

         if( dot != -1 )
         {
            // Remove extension, if there was one.
            // If the last '/' is after the last '.', then the extension
            // is really a directory name.
            //
            if( dot < name.lastIndexOf(sep) )
               dot = -1;
            else
               name = name.substring(0, dot);
         }
         name += newExtension;

      }

      return name;
   }

   //---------------------------------------------------------------------
   // Reload the PLAF icons and choose the icon used for unknown icons
   //
   protected void setPlafIcons()
   {
      // Wrappers are refreshed first, because the placeholder chosen below may be one of them.
      Enumeration<PlafIcon> it = thePlafTable.elements();
      while( it.hasMoreElements() )
      {
         it.nextElement().setIcon();
      }

      // Starts from QUESTION's PlafIcon and prefers the TINY QUESTION_MARK image when it can be
      // loaded.
      theUnknownIcon = get(GenIconEnum.QUESTION);
      Icon prettyQuestionMark = getTiny(GenIconEnum.QUESTION_MARK);
      if( !isEmpty(prettyQuestionMark) )
         theUnknownIcon = prettyQuestionMark;
   }
   //------------------------------------------
   // Return true if the specified name is a URL
   //
   protected boolean isURL( String name )
   {
      // Only these three prefixes count as URLs. Names such as "jar:" or "https:" are treated as
      // relative names.
      return( name != null &&
              (name.startsWith("http:") || name.startsWith("file:") || name.startsWith("ftp:")) );
   }

   //------------------------------------------------
   // Try to load the icon corresponding to the specified name.
   // The name should be a fully exploded URL
   // Returns null if unsuccessful
   //
   protected ImageIcon loadFromURL( String key )
   {
      ImageIcon icon = null;

      // Without an extension, each registered extension is tried in order, and the first success
      // wins.
      if( getExtension(key) == null )
      {
         Iterator i = theExtensions.iterator();
         while( i.hasNext() )
         {
            String extension = (String)i.next();
            icon = loadFromURL(key,extension);
            if( icon != null )
               break;
         }
      }
      else // was extension on name
      {
         icon = loadFromURL(key,null);
      }

      return icon;
   }

   //------------------------------------------------
   // Try to load the icon corresponding to the specified name.
   // Returns null if unsuccessful
   //
   protected ImageIcon loadFromURL( String key, String extension )
   {
      boolean keyIsURL = isURL(key);

      ImageIcon icon = null;
      URL   url = null;

      try
      {
         key = setExtension(key,extension);
         if( keyIsURL )
         {
            url = new URL(key);
         }
         else if( !theURLAccessDeniedFlag &&    // was able to do so in past
                   getImageRoot() != null )     // we have a URL root
         {
            // Relative keys are appended to the root, whose string form always ends with '/'.
            url = new URL(getImageRootAsString()+key);
         }

         if( url == null )
         {
            log.trace( "No URL for key "+key );
         }
         else
         {
            log.trace( "Trying to load from URL "+url.toExternalForm()+"\n" );
            icon = verifyIcon(key,new ImageIcon( url ));
         }
      }
      catch( MalformedURLException e )
      {
         log.error( "Malformed URL: "+e.getMessage()+"\n" );
         // Only failures on relative keys disable root-URL loading. A bad full-URL key affects
         // just itself.
         if( !keyIsURL )
            theURLAccessDeniedFlag = true;
      }
      catch( AccessControlException e )
      {
         log.error( "No access to URL: "+url.toExternalForm()+"\n" );
         if( !keyIsURL )
            theURLAccessDeniedFlag = true;
      }
      catch( Throwable t )
      {
         log.error( "Unable to load icon from "+url+": "+t+"\n" );
         Trace.printStackTrace( this, t );
         if( !keyIsURL )
            theURLAccessDeniedFlag = true;
      }

      return icon;
   }

   //------------------------------------
   // Attempt to get the icon as a local file
   // Returns null if unsuccessful
   //
   protected ImageIcon loadFromFile( String key )
   {
      ImageIcon icon = null;

      if( getExtension(key) == null )  // try multiple extensions
      {
         Iterator i = theExtensions.iterator();
         while( i.hasNext() )
         {
            String extension = (String)i.next();
            icon = loadFromFile(key,extension);
            if( icon != null )
               break;
         }
      }
      else
      {
         // else try with single extension
         icon = loadFromFile(key,null);
      }

      return icon;
   }

   //------------------------------------
   // Attempt to get the icon as a local file
   // Returns null if unsuccessful
   //
   protected ImageIcon loadFromFile( String key, String extension )
   {
      ImageIcon oIcon   = null;

      if( !theFileAccessDeniedFlag && !isURL(key) )
      {
         try
         {
            String sFile = setExtension( key, extension );
            File f = new File( sFile );
            // Relative paths are resolved against the image dir. With none set, file loading is
            // skipped for them. Absolute paths are used as given.
            if( !f.isAbsolute() )
            {
               if( getImageDir() == null )
               {
                  f = null;
               }
               else
               {
                  sFile = getImageDir() + sFile;
                  // Converts the '/' separators from makeKey to the platform separator.
                  f = new File(sFile.replace('/', File.separatorChar));
               }
            }

            if( f != null )
            {
               log.trace( "Trying to load local file '"+f.getPath()+"'\n" );

               // Missing or unreadable files are skipped without logging an error.
               if( f.canRead() )
               {
                  oIcon = verifyIcon( key, new ImageIcon( f.getPath()) );
               }
            }
         }
         catch( AccessControlException e )    // we're in a WebStart situation
         {
            log.trace( "Access to local file denied: "+e+"\n" );
            // A permission denial disables all file loading until setImageDir.
            theFileAccessDeniedFlag = true;  // don't try again
         }
         catch( Throwable t )
         {
            // Other errors leave file loading enabled for later keys.
            log.error( "Error reading local file: "+t+"\n" );
         }
      }

      return oIcon;
   }

   //------------------------------------
   // Attempt to get the icon as a resource from the specified class
   // Returns null if unsuccessful
   //
   protected ImageIcon loadFromContext( String key, Class<?> context )
   {
      ImageIcon icon = null;
      if( getExtension(key) == null )  // try multiple extensions
      {
         Iterator i = theExtensions.iterator();
         while( i.hasNext() )
         {
            String extension = (String)i.next();
            icon = loadFromContext( key, context, extension );
            if( icon != null )
               break;
         }
      }
      else
      {
         // else try with single extension
         icon = loadFromContext( key, context, null );
      }

      return icon;
   }

   //------------------------------------
   // Attempt to get the icon as a resource from the specified class
   // Returns null if unsuccessful
   //
   protected ImageIcon loadFromContext( String key, Class<?> context, String extension )
   {
      ImageIcon oIcon = null;

      try
      {
         String sFile = setExtension( key, extension );
         // ---------------------------------------
         // Prepend the resource directory if there wasn't enough qualification
         //
         if( sFile.indexOf("/") == -1 ||
             sFile.startsWith(IconTypeEnum.TINY.getString()+"/") ||
             sFile.startsWith(IconTypeEnum.SMALL.getString()+"/") )
         {
            sFile = DEFAULT_IMAGEDIR + sFile;
         }

         // ---------------------------------------
         // Load resources based upon class
         // Try each of the possible contexts until successful
         //
         log.trace( "Trying to load '"+sFile+"' via classloader\n" );
         // First try with the context class
         URL   u = null;
         if( context != null )
         {
            log.trace( "Trying with getResource() from context class "+context.getName()+"\n" );
            u = context.getResource( sFile );
         }
         // Next, try with the default context (if it's not the same class)
         if( u == null && defaultContext != null && defaultContext != context )
         {
            log.trace( "Trying with getResource() from context class "+defaultContext.getName()+"\n" );
            u = defaultContext.getResource( sFile );
         }

         if( u != null )
         {
            oIcon = verifyIcon( sFile, new ImageIcon( u ) );
         }
      }
      catch( Throwable t )
      {
         log.trace( "Loading via classloader failed: "+t+"\n" );
         Trace.printStackTrace( this, t );
      }

      return oIcon;
   }

   public String getRCSId()
   {
      return getClassRCSId();
   }

   public static String getClassRCSId()
   {
      return "$Id: IconManager.java,v 34.10 2007/10/01 08:20:16 jdoe Exp $";
   }
   
   /**
    * The constructor registers EXTENSION1 first, so this one is tried second.
    */
   public static final String DEFAULT_EXTENSION2 = ".gif";


   public static final String DEFAULT_EXTENSION1 = ".png";


   /**
    * A relative resource path, resolved against the context class's package.
    */
   public static final String DEFAULT_IMAGEDIR  = "images/";


   private static IconManager theIconMan;


   /**
    * Replaces the shared instance. Null makes the next getInstance build a new one.
    */
   public static void setIconMan( IconManager oIconMan )
   {
      theIconMan = oIconMan;
      if( oIconMan != null )
         theNotAvailableFlag = false;
   }

   public static IconManager getIconMan() throws IllegalStateException
   {
      return getInstance();
   }
   
   public static IconManager getInstance() throws IllegalStateException
   {
      if( theNotAvailableFlag )
         throw new IllegalStateException("No UIManager available");

      // The instance is created lazily under the class lock, so concurrent first calls construct
      // only one. The constructor may throw IllegalStateException.
      synchronized( IconManager.class )
      {
         if( theIconMan == null )
            theIconMan = new IconManager();
      }
      return theIconMan;
   }
}
