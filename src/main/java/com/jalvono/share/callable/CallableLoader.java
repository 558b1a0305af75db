package com.jalvono.share.callable;

import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.Trace;

/**
 * A CallableLoader is a CallableManager that loads its Callables by class
 * name: the Callable for a method is the class
 * <code>&lt;package&gt;.&lt;prefix&gt;&lt;method&gt;</code>. A loaded class must
 * implement {@link Callable} and have a public default constructor; it is
 * instantiated once and the instance is registered for the method.
 * <p>
 * A loader is registered as the default callable of a
 * {@link DefaultCallableManager} (or set as its loader), so that methods
 * without a registered Callable are loaded on demand.
 */

public class CallableLoader<R> extends DefaultCallableManager<R>
{
   private String thePackage;
   private String theClassPrefix;

   /**
    * Creates a loader.
    *
    *@param  sPackage the package of the Callable classes; null or empty for none.
    *@param  sClassPrefix the prefix of the class names; may be null.
    */
   public CallableLoader(String sPackage, String sClassPrefix)
   {
      thePackage = sPackage;
      theClassPrefix = sClassPrefix;
   }

   /**
    * Gets the name of this CallableLoader
    *
    *@return    The name value
    */
   public String getName()
   {
      return "CallableLoader";
   }

   /**
    * Gets the name of the class implementing the Callable for the method.
    *
    *@param  method the method identifier.
    *@return the fully qualified class name.
    */
   protected String getClassName(String method)
   {
      StringBuffer buf = new StringBuffer();
      // An empty package adds no leading dot. Package "a.b", prefix "Cmd" and method "Open" give
      // "a.b.CmdOpen"; a null package and prefix give just "Open".
      if (thePackage != null && thePackage.length() > 0) {
         buf.append(thePackage).append('.');
      }
      if (theClassPrefix != null) {
         buf.append(theClassPrefix);
      }
      return buf.append(method).toString();
   }

   /**
    * Performs a callable look up; a method without a registered Callable
    * is loaded by class name first.
    *
    *@param  method the method identifier.
    *@param  callableType the required callable type.
    *@param  instance if non-null, only Callables that are <code>instanceof</code> this class
    *        will be returned.
    *@param  useDefault if true, try to return a default callable, if there
    *       is no specific callable for this method and type.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public synchronized Callable<R> lookup(String method,
                                          CallableTypeEnum callableType,
                                          Class<? extends Callable<R>> instance,
                                          boolean useDefault)
   {
      // Loading happens only when no Callable is registered under this exact method. A loaded
      // instance is registered, so later look ups reuse it. The method is synchronized, so
      // concurrent look ups load a class at most once. A failed load is not remembered and is
      // tried again on every look up.
      if (isValidMethod(method) && getCallable(method) == null) {
         Callable<R> call = load(method);
         if (call != null) {
            register(method, call);
         }
      }
      return super.lookup(method, callableType, instance, useDefault);
   }

   /**
    * Loads and instantiates the Callable class for the method.
    *
    *@param  method the method identifier.
    *@return the new Callable, or null if there is no usable class.
    */
   protected Callable<R> load(String method)
   {
      String className = getClassName(method);
      enter("load", "class=" + className);
      Class<?> clazz = null;
      try {
         // Any Throwable, including linkage errors, counts as "no class". This is silent, and the
         // look up falls through to the superclass.
         clazz = ClassHelper.forName(className, this);
      }
      catch (Throwable t) {
         leave("load", "no class " + className);
         return null;
      }
      // Checked before instantiating, so a class that is not a Callable is never constructed.
      if (!Callable.class.isAssignableFrom(clazz)) {
         errMsg("Class " + className + " does not implement the Callable interface\n");
         leave("load", "not a Callable");
         return null;
      }
      Callable<R> call = null;
      try {
         // Needs a public no-argument constructor. The cast cannot check R, so a wrong result type
         // only shows at the caller.
         call = (Callable<R>) clazz.getConstructor().newInstance();
      }
      catch (Throwable t) {
         // Unlike a missing class, a failed instantiation is reported. It still returns null.
         errMsg("Unable to instantiate " + className + ": " + t + "\n");
         Trace.printStackTrace(this, t);
      }
      leave("load", "callable=" + call);
      return call;
   }

   /**
    * Gets the RCS Id
    */
   public String getRCSId()
   {
      return getClassRCSId();
   }

   /**
    * Gets the RCS Id of this class
    */
   public static String getClassRCSId()
   {
      return "$Id: CallableLoader.java $";
   }
}
