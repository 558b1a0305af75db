package com.jalvono.er.axalant;

import com.jalvono.share.callable.CallableLoader;

/**
 * This class represents a class loader for UsxCallable classes.
 * These classes represent the user exit classes that can be instantiated
 * and executed.
 *
 * The default usx prefix is "Usx_"
 *
 * @see UsxCallable
 */

public class UsxLoader extends CallableLoader<Integer> {

   /** the prefix for UserExit classes by default */
   public static final String DEFAULT_USX_PREFIX = "Usx_";

   /**
    * Returns the RCS Id of the class and allows traceability.
    */
   public String getRCSId() { return getClassRCSId(); }

   /**
    * Static form of getRCSId, so the RCS keyword string is readable without an instance. It is
    * returned as is and never parsed.
    */
   public static String getClassRCSId() { return "$Id: UsxLoader.java,v 34.3 2007/02/05 09:53:34 devuser Exp $"; }

   /**
    * Default Constructor.
    * Creates a UsxLoader with "Usx_" prefix and no package set.
    */
   public UsxLoader() { this(null, DEFAULT_USX_PREFIX); }

   /**
    * Creates a UsxLoader with "Usx_" prefix and the given package set.
    */
   public UsxLoader(String sPackage) { this(sPackage, DEFAULT_USX_PREFIX); }

   /**
    * Creates a UsxLoader with the given package set.
    */
   public UsxLoader(String sPackage, String sClassPrefix) {
      // Both values are passed to CallableLoader as given; the shorter constructors pass a null
      // package and "Usx_" as prefix.
      super(sPackage, sClassPrefix);
   }

   /**
    * Returns the name of the loader.
    */
   public String getName() { return "UsxLoader"; }

}
