package com.jalvono.share.lang;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.CollectionHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class for class operations 
 * Helper methods for various class operations such as loading classes and running methods
 * on a class.
 */
public final class ClassHelper {
    
    private static final transient Logger LOGGER = Trace.getLogger(ClassHelper.class); 

    // Next set of fields are used for debugging purposes.
    /** Set to enable debugging exceptions to the logger */
    private static boolean sDumpExceptions = false; 
    
    /**
     * The reason for the last exception
     */
    private static String sMessage = null;
    
    /**
     * The last exception caught when using forName
     */
    private static Throwable sThrowable = null;


  /** A helper class field for string array */
	static Class stringArrayClass;
  /** A helper class field for this class */
	static Class classHelperClass;

/////////////////////////////////////////////////////////////////////
// Constructor
/////////////////////////////////////////////////////////////////////

  /**
   * This should never be instantiated.
   */
  private ClassHelper() 
  {
      
    }

/////////////////////////////////////////////////////////////////////
// Basic static methods for classes 
/////////////////////////////////////////////////////////////////////

  /**
   * Check if a class can be loaded via Class.forName.
   * @param parClassname the class name.
   */
  public static boolean canLoadClass( String parClassname ) 
  {
    // Class.forName uses the loader of ClassHelper and also initialises the class, so its static
    // initialisers run. Only ClassNotFoundException is caught: a null name or an error raised
    // while linking or initialising goes to the caller.
    boolean result = true;
    
    try 
    {
      Class.forName(parClassname);
    }
    catch (ClassNotFoundException cnfe) 
    {
      result = false;
    }
    
    return( result );
    }

  /**
   * Replacement for Class.forName(name) that works in more circumstances.
   * @param name The name of the class to find
   * @return <code>Class</code> the class file
   */
  public static Class<?> forName(String name) throws ClassNotFoundException 
  {
    if (classHelperClass == null)
    {
      // Gets ClassHelper.class as the component type of an empty array and caches it in an
      // unsynchronised static. A concurrent first call just computes the same Class again.
      classHelperClass = new ClassHelper[0].getClass().getComponentType();
    }
    return( forName(name, classHelperClass) );
    }
  
  /**
   * Replacement for Class.forName(name) that works in more circumstances.
   * Passing in a suitable context (meaning one that better reference resolution from the call). A null
   * value is acceptable.
   * @param name The name of the class to find
   * @param context an object whose class is used to resolve a reference
   * @return <code>Class</code> the class file
   */
  public static Class<?> forName(String name, Object context) throws ClassNotFoundException 
  {
    // A null context skips the first step and falls through to the thread context loader and then
    // Class.forName.
    return( forName(name, (context != null ? context.getClass() : null)) );
    }
  
  
  /**
   * Replacement for Class.forName(name) that works in more circumstances.
   * Passing in a suitable context class from which resolutions are done. A null
   * value is acceptable. 
   * @param name The name of the class to find
   * @param context the context from which to resolve a reference
   * @return <code>Class</code> the class file
   */
  public static Class<?> forName(String name, Class<?> context) 
    throws ClassNotFoundException 
  {
	  LOGGER.enter("forName", "name=" + name + ", context=" + context);
    
	  Class<?> result = null;
    
    // If the context is not null then load the class with the context loader
    if (context != null) 
    {
    	LOGGER.debug("Trying with context class loader");
    	// Loaders are tried in order: the context class's own loader, then the thread context
    	// loader, then Class.forName. A class from the bootstrap loader has a null getClassLoader,
    	// which loadClass skips. Failures here are swallowed and recorded in the shared exception
    	// slot.
    	result = loadClass(name, context.getClassLoader());
    }

    // If we have not found the class yet then try the thread context class loader
    if (result == null) 
    {
    	LOGGER.debug("Trying with thread class loader");
      result = loadClass(name, Thread.currentThread().getContextClassLoader());
    }

    // If we have not found the class then try with the system class loader
    if (result == null) 
    {
    	LOGGER.debug("Trying with system class loader");
    	// This last attempt uses the loader of ClassHelper and throws ClassNotFoundException
    	// itself when the class is not found.
    	result = Class.forName(name);
    }
    
    if (result == null) 
    {
      ClassNotFoundException e = new ClassNotFoundException();
      throw e;
    }
    
    return result;
  }

  /**
   * Load a class with Class.forName and catch exceptions. The exception cause
   * is stored internally
   * @param name The name of the class to find
   * @return <code>Class</code> the class file
   */
  public static Class<?> loadClass(String name) 
  {
    Class<?> result = null;
    
    try 
    {
      // On failure null is returned and the cause is recorded. sMessage is cleared so getException
      // wraps the throwable alone. A null name or a linkage error is not caught here.
      result = Class.forName(name);
    }
    catch (ClassNotFoundException cnfe) 
    {
      sMessage = null;
      sThrowable = cnfe;
      
      result = (Class<?>)null;
    }
    return result;
  }
  
  

  /**
   * Safely load the class using the provided loader (catches any exceptions).
   * 
   * @param name the name of the class to load
   * @param loader the classloader to use
   * @return <code>Class</code> the class file
   */
  private static Class<?> loadClass(String name, ClassLoader loader) 
  {
    LOGGER.enter("loadClass", "name=" + name + ", loader=" + loader);
    Class<?> result = null;
    // A null loader is skipped without recording anything. This covers a bootstrap class's loader
    // or an unset thread context loader.
    if (loader != null) 
    {
      try 
      {
        // ClassLoader.loadClass does not initialise the class. Every Throwable, errors included,
        // ends as a null result with the cause recorded.
        result = loader.loadClass(name);
      }
      catch (Throwable t) 
      {
        sMessage = null;
        sThrowable = t;
        
        result = (Class<?>)null;
      }
    }
    LOGGER.leave("loadClass", "result=" + ((result == null) ? null : result.getName()));
    return result;
  }
  
  
  /**
   * Check if the given classes are associated either by being assignable or the
   * same.
   * 
   * Returns <code>false</code> for subClass or superClass being null.
   * <p>
   * <pre>
   *   ClassHelper.instanceOf (String, Object) = true;
   *   ClassHelper.instanceOf (Object, Object) = true;
   *   ClassHelper.instanceOf (String, Boolean) = false;
   *   ClassHelper.instanceOf (Boolean, Object) = true;
   * </pre>
   * 
   * @param subClass The class to be tested if it is a subclass
   * @param superClass The class to be tested as the superclass
   * @return <code>boolean</code> the boolean indicating true or false
   */
  public static boolean instanceOf(Class<?> subClass, Class<?> superClass) 
  {
      boolean result = true;

      try 
    {
      result = isAssignableFrom(subClass, superClass);
      }
    catch (NullPointerException npe) 
    {
      result = false;
      }

      return( result );
      }


  /**
   * Check if the given class is associated with the specified class type.
   * 
   * Returns <code>false</code> for subClass or superClass being null or where the
   * superClass cannot be loaded.
   * <p>
   * <pre>
   *   ClassHelper.instanceOf (String, Object) = true;
   *   ClassHelper.instanceOf (Object, Object) = true;
   *   ClassHelper.instanceOf (String, Boolean) = false;
   *   ClassHelper.instanceOf (Boolean, Object) = true;
   * </pre>
   * 
   * @param subClass The class to be tested if it is a subclass
   * @param superType The class to be tested as the superclass
   * @return <code>boolean</code> the boolean indicating true or false
   */
  public static boolean instanceOf(Class<?> subClass, String superType) 
  {
      boolean result = true;

      try 
    {
      // An unknown name gives null and therefore false. This also replaces whatever exception was
      // stored before. A null name raises NullPointerException, which the catch turns into false.
      Class<?> clazz = loadClass(superType);
      result = isAssignableFrom(subClass, clazz);
      }
    catch (NullPointerException npe) 
    {
      result = false;
      }

      return( result );
      }


  /**
   * Check if the given type is associated with the specified class.
   * 
   * Returns <code>false</code> for subClass or superClass being null or where the
   * superClass cannot be loaded.
   * <p>
   * <pre>
   *   ClassHelper.instanceOf (String, Object) = true;
   *   ClassHelper.instanceOf (Object, Object) = true;
   *   ClassHelper.instanceOf (String, Boolean) = false;
   *   ClassHelper.instanceOf (Boolean, Object) = true;
   * </pre>
   * 
   * @param subType The class to be tested if it is a subclass
   * @param superType The class to be tested as the superclass
   * @return <code>boolean</code> the boolean indicating true or false
   */
  public static boolean instanceOf(Object subType, String superType) 
  {
      boolean result = true;

      try 
    {
      Class<?> clazz = loadClass(superType);
      // A null subType raises NullPointerException here, which the catch turns into false. Both
      // arguments are typed Class, so the Class-to-Class overload is chosen.
      result = isAssignableFrom(subType.getClass(), clazz);
      }
    catch (NullPointerException npe) 
    {
      result = false;
      }

      return( result );
      }


  /**
   * Method to determine if the given types are associated in the same way 
   * the <code>isAssignableFrom</code> method works for two Classes. 
   * 
   * Will return <code>false</code> if any of the parameters are <code>null</code>.
   */
  public static boolean isAssignableFrom(Object subType, Object superType) 
  {
    if ((null != subType) && (null != superType)) 
    {
      // This overload compares the runtime classes of the two objects. If two Class objects are
      // passed with static type Object, it compares Class with Class and is always true. Keep them
      // typed as Class so the overload below is chosen.
      return (superType.getClass().isAssignableFrom( subType.getClass() ));
    }
    return( false );
  }

  /**
   * Method to determine if the given types are associated in the same way 
   * the <code>isAssignableFrom</code> method works for two Classes. 
   * 
   * Will return <code>false</code> if any of the parameters are <code>null</code>.
   */
  public static boolean isAssignableFrom(Object subType, Class<?> superType) 
  {
    if ((null != subType) && (null != superType)) 
    {
      // Tests the instance's runtime class. For example ("abc", CharSequence.class) gives true.
      return (superType.isAssignableFrom( subType.getClass() ));
    }
    return( false );
  }

     
  /**
   * Wrapper to the Class.isAssignableFrom(Class c2)
   * 
   * Will return <code>false</code> if any of the parameters are <code>null</code>.
   */
  public static boolean isAssignableFrom(Class<?> subClass, Class<?> superClass) 
  {
    if ((null != subClass) && (null != superClass)) 
    {
      // The argument order is the reverse of Class.isAssignableFrom. For example
      // isAssignableFrom(String.class, Object.class) is true.
      return (superClass.isAssignableFrom( subClass ));
    }
    return( false );
  }
     
  


/////////////////////////////////////////////////////////////////////
// Exception handling  
/////////////////////////////////////////////////////////////////////

  /**
   * Get any exception caught when trying out some reflection related operation.
   */
  public static ClassHelperException getException() 
  {
    // The two-argument form is used only when a message was recorded. Failures from loadClass
    // clear sMessage, so they take the throwable-only form.
    if( hasException() && !StringHelper.isEmpty(sMessage)) 
    {
      return( new ClassHelperException( sMessage, sThrowable) );
    }
    if( hasException()) 
    {
      return( new ClassHelperException( sThrowable) );
    }
    return( (ClassHelperException)null );
    }
  
  
  /**
   * Returns true if an exception was caught during the method invocation.
   */
  public static boolean hasException() 
  {
    // This is one static slot shared by every caller and thread. Any later call that resets or
    // fails replaces it, so read it straight after the call it belongs to.
    return( (null != sThrowable) );
    }
  
  
  /**
   * Logs the exception caught, if any, to the logger.
   */
  public static void dumpException() 
  {
    if( hasException() )
    {
      // sMessage is null for failures recorded by loadClass.
      LOGGER.error(sMessage, sThrowable);
    }
  }
  

  /**
   * Sets the stored internal exception details from the current invocation and
   * logs them if dumping of exceptions is enabled (disabled by default).
   */
  private static void dumpException(String msg, Throwable t) 
  {
    sMessage = msg;
    sThrowable = t;
    
    // The details are always stored. Logging happens only when dumping is switched on.
    if ((null != sThrowable) && (sDumpExceptions )) 
    {
    	dumpException();
    }
  }
      

  private static void dumpException(Throwable t, String className, 
                                    Object[] argTypes, String context) 
  {
    // The message is chosen by exception type. An InvocationTargetException means the invoked
    // constructor or method itself threw; getTargetException unwraps it. The context names the
    // member, giving messages such as "No constructor with arguments: ...".
    if (t instanceof SecurityException) 
    {
      dumpException("Not allowed to access: " + className, t);
    }
    else if (t instanceof IllegalArgumentException) 
    {
      dumpException("Illegal arguments: " + CollectionHelper.arrayToString(argTypes), t);
    }
    else if (t instanceof NoSuchMethodException) 
    {
      dumpException("No " + context + " with arguments: " + CollectionHelper.arrayToString(argTypes), t);
    }
    else if (t instanceof NoSuchFieldException) 
    {
      dumpException("No field: " + context, t);
    }
    else if (t instanceof InstantiationException) 
    {
      dumpException("Unable to instantiate: " + className, t);
    }
    else if (t instanceof IllegalAccessException) 
    {
      dumpException("Illegal access to class: " + className, t);
    }
    else if (t instanceof InvocationTargetException) 
    {
      dumpException("Error calling " + context, t);
    }
    else if (t instanceof NullPointerException) 
    {
      dumpException("Null pointer", t);
    }
    else if (t instanceof ClassCastException) 
    {
      dumpException("Error casting class: " + className + " -> " + context, t);
    }
    else if (t instanceof ClassNotFoundException) 
    {
      dumpException("Unable to load class: " + className, t);
    }
    else 
    {
      dumpException("Unknown exception: " + t.getClass().toString(), t);
    }
  }
  

  private static void resetException() 
  {
    // Only the throwable is cleared, and hasException looks at that alone. sMessage keeps its old
    // value until the next failure overwrites it.
    sThrowable = null;
  }

 
/////////////////////////////////////////////////////////////////////
// Creation and dynamic execution  
/////////////////////////////////////////////////////////////////////
  

  /**
   * Create a new class instance with no parameters.
   * <pre>
   *   ClassHelper.newInstance("com.foo.bar")
   * </pre>
   * @param className the name of the class to instantiate
   * @return <code>Object</code> the created object
   * 
   */
  public static Object newInstance(String className) 
  {
    return( newInstance(className, new Class[0], new Object[0]) );
  }

/**
 * Create a new class instance with no parameters.
 * <pre>
 *   ClassHelper.newInstance(Bar.class)
 * </pre>
 * @param clazz the <code>Class</code> to instantiate
 * @return <code>Object</code> the created object
 *
 */
public static Object newInstance(Class<?> clazz) 
{
  return( newInstance(clazz, new Class[0], new Object[0]) );
}

  /**
   * Create a new class instance passing in a list of constructor arguments
   * and types.
   * <pre>
   *   ClassHelper.newInstance("com.foo.bar", 
   *     new Class[] {Boolean.class,String.class}, 
   *     new Object[] {new Boolean(false), "Hello World"});
   * </pre>
   * @param className the class to instantiate
   * @param argTypes an array of formal types for the object
   * @param argValues an array of values for the corresponding types
   * @return <code>Object</code> the created object
   * 
   */
  public static Object newInstance(String className, Class<?>[] argTypes, Object[] argValues) 
  {
    // Resetting first stops a stale exception from an earlier call being reported for this one.
    resetException();

	Object result = null;
	// When loading fails, clazz is null and the overload below reports that as a RuntimeException.
	// The catch here records it, so this method returns null instead of throwing.
	Class<?> clazz = loadClass(className);
	try 
	{
	  result = newInstance(clazz, argTypes, argValues);
	}
	catch (Exception e) 
	{
      dumpException(e, className, argTypes, "constructor");
	}
	return( result );
  }
  

  /**
   * Create a new class instance passing in a list of constructor arguments
   * and types.
   * <pre>
   *   ClassHelper.newInstance(Bar.class, 
   *     new Class[] {Boolean.class,String.class}, 
   *     new Object[] {new Boolean(false), "Hello World"});
   * </pre>
   * @param clazz the class to instantiate
   * @param argTypes an array of formal types for the object
   * @param argValues an array of values for the corresponding types
   * @return <code>Object</code> the created object
   * 
   */
  public static <T> T newInstance(Class<T> clazz, Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();

    T result = null;
    
    try 
    {
      // getConstructor matches public constructors only, with exact parameter types. There is no
      // widening or boxing, so an int parameter needs int.class rather than Integer.class.
      Constructor<T> constr = clazz.getConstructor(argTypes);
      result = constr.newInstance(argValues);
    }
    catch (Exception e) 
    {
      // A null class shows up as NullPointerException and is rethrown unchecked. Every other
      // failure is recorded and null is returned.
      if( e instanceof NullPointerException )
      {
        throw new RuntimeException("Invalid class", e);
      }
      dumpException(e, clazz.getName(), argTypes, "constructor");
    }
    return( result );
    }


  /**
   * Calls a static method passing in a list of method arguments
   * and types. If any exception occurs then null value is returned. This 
   * method is a general one which should be used depending on the return 
   * type. A String or boolean is returned as an object and must be cast to 
   * the correct type.
   * <pre>
   *   ClassHelper.callStaticMethod("com.foo.bar", "doWork",
   *     new Class[] {Boolean.class,String.class}, 
   *     new Object[] {new Boolean(false), "Hello World"});
   * </pre>
   * @param className the class to instantiate
   * @param methodName the name of the method
   * @param argTypes an array of formal types for the method
   * @param argValues an array of values for the corresponding types
   * @return <code>Object</code> the return type of the method after invocation
   */
  public static Object callStaticMethod(String className, String methodName, 
                                        Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();

    Object result = null;
    try 
    {
      // Uses the loader of ClassHelper only, not the fallback chain in forName.
      Class<?> clazz = Class.forName(className);
      // getMethod finds public methods, inherited ones included, with exact parameter types. It
      // throws rather than returning null.
      Method method = clazz.getMethod(methodName, argTypes);
      // Method.invoke ignores the receiver for a static method. For an instance method, passing
      // the Class object fails with IllegalArgumentException, which is recorded.
      result = method.invoke(clazz, argValues);
      }
    catch (Exception e) 
    {
      dumpException(e, className, argTypes, methodName);
      }
    return( result );
    }

  /**
   * Check whether a class has a public method with the given name and argument types.
   * @param className the class to check
   * @param methodName the name of the method
   * @param argTypes an array of formal types for the method
   * @return <code>boolean</code> <code>true</code> if the method exists and <code>false</code> if not
   * 
   */
  public static boolean checkStaticMethod(String className, String methodName, Class<?>[] argTypes) 
  {
    resetException();

    boolean result = false;
    
    try 
    {
      Class<?> clazz = Class.forName(className);
      Method method = clazz.getMethod(methodName, argTypes);
      // Success only shows that a public method with these exact types exists.
      result = null != method;
      }
    catch (Exception e) 
    {
      dumpException(e, className, argTypes, methodName);
      }
    return( result );
    }
  
/////////////////////////////////////////////////////////////////////
// Call a Main Method 
/////////////////////////////////////////////////////////////////////
  
    /**
     * Calls the static Main method on a class. The class must have been compiled and in the classpath
     * for the invocation to work.
     * @param className the name of the class to call the main method
     * @param args a list of string arguments to pass to the main 
     */
    public static void callMainMethod(String className, String[] args) 
    {
    	resetException();
    	try 
    	{
    	  if (stringArrayClass == null)
    	  {
    	    // String[].class is cached in an unsynchronised static. A concurrent first call only
    	    // recomputes the same Class.
    	    stringArrayClass = new String[0].getClass();
    	  }
	      // args is wrapped in an Object array so invoke receives the String array as the single
	      // main parameter instead of spreading it as varargs. A failure inside callStaticMethod
	      // is recorded there and is not rethrown.
	      callStaticMethod(className,"main", new Class[] {stringArrayClass}, new Object[]{args});
    	}
    	catch (Exception e) 
    	{
    		dumpException(e, className, null, "main");
    	}
    }
    
    /**
     * Ensures that the class provided can be used to call a main class. 
     * @param className the name of the class to call the main method
     * @return <code>true</code> if the class can be executed, and <code>false</code> otherwise. 
     */
   public static boolean checkMainMethod(String className) 
   {
       resetException();
       try 
       {
         if (stringArrayClass == null)
         {
           stringArrayClass = new String[0].getClass();
         }
 	      return( checkStaticMethod(className,"main", new Class[] {stringArrayClass}) );
       }
       catch (Exception e) 
       {
          dumpException(e, className, null, "main");
          return( false );
   	   }
   }
   
/////////////////////////////////////////////////////////////////////
// Call static methods 
/////////////////////////////////////////////////////////////////////
   
  /**
   * Calls a static method on a class. The class must have been compiled and in the classpath
   * for the invocation to work. This varient is for methods that return a boolean value.  
   * <pre>
   *   ClassHelper.callStaticBoolMethod("com.foo.bar","trueOrFalse"))
   * </pre>
   * 
   * @param className the class name
   * @param methodName the method name
   * @return <code>boolean</code> the return from the method
   */
  public static boolean callStaticBoolMethod(String className, String methodName) 
  {
    resetException();
    return( callStaticBoolMethod(className, methodName, new Class[0], new Object[0]) );
  }
  
  /**
   * Calls a static method on a class. The class must have been compiled and in the classpath
   * for the invocation to work.
   * <pre>
   *   ClassHelper.callStaticBoolMethod("com.foo.bar","trueOrFalse", new Class[]{String.class}, new Object[]{"aString"}))
   * </pre>
   * 
   * @param className the class name
   * @param methodName the method name
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   * @return <code>boolean</code> the return from the method
   */
  public static boolean callStaticBoolMethod(String className, String methodName, 
                                             Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();
    boolean result = false;
    try 
    {
 	  Object res = callStaticMethod(className, methodName, argTypes, argValues);
 	  // A null result, from a failed call or a method returning null, ends in the catch below and
 	  // gives false. The recorded exception is then the NullPointerException. A non-Boolean result
 	  // records a ClassCastException.
 	  Boolean boolRes = (Boolean)res;
 	  result = boolRes.booleanValue();
    }
    catch (Exception e) 
    {
      // The context text appears in cast failures as "Error casting class: <className> ->
      // Boolean".
      dumpException(e, className, null, "Boolean");
    }
    return( result );
  }
  

   /**
     * Calls a static method on a class. The class must have been compiled and in the classpath
     * for the invocation to work.
     * 
     * <pre>
     * ClassHelper.callStaticStringMethod(&quot;com.foo.bar&quot;, &quot;getText&quot;))
     * </pre>
     * 
     * @param className the class name
     * @param methodName the method name
     * @return <code>String</code> the return from the method
     */
    public static String callStaticStringMethod(String className, String methodName) 
    {
      resetException();
      return( callStaticStringMethod(className, methodName, new Class[0], new Object[0]) );
    }
  
  /**
   * Calls a static method on a class. The class must have been compiled and in the classpath
   * for the invocation to work.
   * <pre>
   *   ClassHelper.callStaticStringMethod("com.foo.bar","getText", new Class[]{String.class}, new Object[]{"aString"}))
   * </pre>
   * 
   * @param className the class name
   * @param methodName the method name
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   * @return <code>String</code> the return from the method
   */
  public static String callStaticStringMethod(String className, String methodName, 
                                             Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();
    String result = null;
    try 
    {
 	  Object res = callStaticMethod(className, methodName, argTypes, argValues);
 	  // A null result passes the cast, so a failed call returns null and keeps the cause recorded
 	  // by callStaticMethod. A non-String result records a ClassCastException.
 	  result = (String)res;
    }
    catch (Exception e) 
    {
      dumpException(e, className, null, "Boolean");
    }
    return( result );
  }

    /**
     * Calls a static method that doesn't return a value and doesn't accept any
     * arguments.
     * 
     * <pre>
     *   ClassHelper.callStaticVoidMethod(&quot;com.foo.bar&quot;,&quot;doWork&quot;))
     * </pre>
     * 
     * @param className the class name
     * @param methodName the method name
     */
    public static void callStaticVoidMethod(String className, String methodName) 
    {
      callStaticVoidMethod(className, methodName, new Class[0], new Object[0]);
    }
  
  /**
   * Calls a static method that doesn't return a value and methods that accepts
   * arguments.
   * <pre>
   *   ClassHelper.callStaticVoidMethod("com.foo.bar","doWork", new Class[]{String.class}, new Object[]{"aString"}))
   * </pre>
   * @param className the class name
   * @param methodName the method name
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   */
  public static void callStaticVoidMethod(String className, String methodName, 
                                          Class<?>[] argTypes, Object[] argValues) 
  {
      // Any return value is discarded. Failures are visible only through hasException and
      // getException.
      callStaticMethod(className, methodName, argTypes, argValues);
	 }
   


  /**
   * Call a method on an object instance with no parameters.
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @return <code>Object</code> the type as an Object
   * 
   */
  public static Object callMethod(Object object, String methodName) 
  {
    return( callMethod(object, methodName, new Class[0], new Object[0]) );
  }

  /**
   * Call a method on an object instance.
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   * @return <code>Object</code> the type as an Object
   * 
   */
  public static Object callMethod(Object object, String methodName, 
                                  Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();
    Object result = null;
    
    try 
    {
      // object must not be null. A null object makes the catch block below throw
      // NullPointerException to the caller.
      Class<?> clazz = object.getClass();
      // Public methods only, inherited ones included, with exact parameter types. A primitive
      // parameter needs int.class and not Integer.class.
      Method method = clazz.getMethod(methodName, argTypes);
      result = method.invoke(object, argValues);
      }
    catch (Exception e) 
    {
      dumpException(e, object.getClass().getName(), argTypes, methodName);
      }
    
    return( result );
    }

    
  /**
   * Call a method on an object instance which returns a boolean value.
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @return <code>boolean</code>
   * 
   */
  public static boolean callBooleanMethod(Object object, String methodName) 
  {
    return( callBooleanMethod(object, methodName, new Class[0], new Object[0]) );
  }


  /**
   * Call a method on an object instance which returns a boolean value.
   * 
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   * @return <code>boolean</code>
   * 
   */
  public static boolean callBooleanMethod(Object object, String methodName,
                                          Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();
    boolean result = false;
    
    try 
    {
      Object objResult = callMethod(object, methodName, argTypes, argValues);
      // A null result, from a failed call or a method returning null, unboxes to
      // NullPointerException. It is recorded and false is returned.
      Boolean boolResult = (Boolean)objResult;
      result =  boolResult.booleanValue();
      }
    catch (Exception e) 
    {
      dumpException(e, object.getClass().getName(), argTypes, methodName);
      }
    
    return( result );
    }

    
  /**
   * Call a method on an object instance which returns a integer.
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @return <code>int</code> the integer value returned
   * 
   */
  public static int callIntMethod(Object object, String methodName) 
  {
    return( callIntMethod(object, methodName, new Class[0], new Object[0]) );
    }

  
  /**
   * Call a method on an object instance which returns a integer.
   * 
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   * @return <code>int</code> the integer value returned
   * 
   */
  public static int callIntMethod(Object object, String methodName,
                                   Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();
    
    int result = 0;
    
    try 
    {
      Object objResult = callMethod(object, methodName, argTypes, argValues);
      // Only an Integer result works. A method returning long or short fails the cast. A result of
      // 0 cannot be told apart from a failure without checking hasException.
      Integer intResult = (Integer)objResult;
      result = intResult.intValue();
      }
    catch (Exception e) 
    {
      dumpException(e, object.getClass().getName(), argTypes, methodName);
      }
    
    return result;
    }
  

  /**
   * Call a method on a object instance witch returns a double.
   * 
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @return <code>double</code> the double value
   * 
   */
  public static double callDoubleMethod(Object object, String methodName) 
  {
    return( callDoubleMethod(object, methodName, new Class[0], new Object[0]) );
    }

  
  /**
   * Call a method on a object instance witch returns a double.
   * 
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   * @return <code>double</code> the double value
   * 
   */
  public static double callDoubleMethod(Object object, String methodName,
                                   Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();
    
    double result = 0;
    
    try 
    {
      Object objResult = callMethod(object, methodName, argTypes, argValues);
      // Only a Double result works. A float method returns a Float, fails the cast, and gives 0.
      Double doubleResult = (Double)objResult;
      result = doubleResult.doubleValue();
      }
    catch (Exception e) 
    {
      dumpException(e, object.getClass().getName(), argTypes, methodName);
      }
    
    return result;
    }
  
  /**
   * Call a method on an object witch returns a string.
   * 
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @return <code>String</code> the string value returned
   * 
   */
  public static String callStringMethod(Object object, String methodName) 
  {
    return( callStringMethod(object, methodName, new Class[0], new Object[0]) );
    }
  
  /**
   * Call a method on an object witch returns a string.
   * 
   * @param object The object to call the method on
   * @param methodName the name of the method
   * @param argTypes an array of formal parameters to pass to the method
   * @param argValues an array of values
   * @return <code>String</code> the string value returned
   * 
   */
  public static String callStringMethod(Object object, String methodName,
                                   Class<?>[] argTypes, Object[] argValues) 
  {
    resetException();
    
    String result = null;
    
    try 
    {
      Object objResult = callMethod(object, methodName, argTypes, argValues);
      // A null result passes the cast, so a failure inside callMethod stays the recorded cause.
      result = (String)objResult;
      }
    catch (Exception e) 
    {
      dumpException(e, object.getClass().getName(), argTypes, methodName);
      }
    
    return( result );
    }



/////////////////////////////////////////////////////////////////////
// Create and return fields from a structure 
/////////////////////////////////////////////////////////////////////

  /**
   * Get a static field from a class.
   * 
   * @param className the name of the class
   * @param fieldName the name of the static field
   */
  public static Object getStaticField(String className, String fieldName) 
  {
    resetException();
    Object result = null;
    try 
    {
      Class<?> clazz = Class.forName(className);
      // getField finds public fields only, inherited ones included.
      Field field = clazz.getField(fieldName);
      // The argument is ignored for a static field. Primitive values come back boxed, for example
      // an int field as Integer. An instance field fails with IllegalArgumentException.
      result = field.get(clazz);
    }
    catch (Exception e) 
    {
      dumpException(e, className, null, fieldName);
      }
    return( result );  
    }

  /**
   * Get a static String field from a class.
   * 
   * @param className The name of the class
   * @param fieldName  The of the static field
   */
  public static String getStaticStringField(String className, String fieldName) 
  {
    resetException();
    
    String result = null;
    
    try 
    {
      Object obj = getStaticField(className, fieldName);
      // A failed lookup returns null, which passes the cast, so the cause recorded by
      // getStaticField is kept.
      result = (String)obj;
      }
    catch (Exception e) 
    {
      dumpException(e, className, null, fieldName);
      }
    return( result );
    }

  /**
   * Get a static integer field from a class.
   * 
   * @param className 		The name of the class
   * @param fieldName 		The of the static field
   */
  public static int getStaticIntField(String className, String fieldName) 
  {
	    resetException();
	    
	    int result = 0;
	    
	    try 
	    {
	      Object obj = getStaticField(className, fieldName);
	      // Works only for int fields, which box to Integer. A long field fails the cast and gives
	      // 0.
	      Integer intRes = (Integer)obj;
	      result = intRes.intValue();
	      }
	    catch (Exception e) 
	    {
		      dumpException(e, className, null, fieldName);
	      }
		    return( result );
	  }

  /**
   * Get an instance field from an object.
   * 
   * @param object The object instance
   * @param fieldName the name of the field
   */
  public static Object getField(Object object, String fieldName) 
  {
    resetException();
    Object result = null;
    try 
    {
      // object must not be null. A null object makes the catch below throw NullPointerException.
      Field field = object.getClass().getField(fieldName);
      result = field.get(object);
      }
    catch (Exception e) 
    {
      // Class.toString yields "class com.foo.Bar" here, whereas the other callers pass getName
      // without that prefix.
      dumpException(e, (object.getClass().toString()), null, fieldName);
      }
    return( result );
    }

 
    
/////////////////////////////////////////////////////////////////////
// Utilities 
/////////////////////////////////////////////////////////////////////

  /**
   * Gets the target of the last exception caught during a method invocation.
   * 
   *<br><br>
   *<b>Note:</b> Only one level of invocation target exception is unwrapped;
   * nested causes are not inspected.
   * 
   * @return the target exception, or the caught throwable itself if it is not an
   *         invocation target exception (null if none was caught).
   */

  public static Throwable getTargetException() 
  {
        // Reads the shared static slot, so it reflects the most recent failure from any caller.
        return getTargetException(sThrowable);
  }


  /**
   * Gets the target of the given exception if it is an invocation target exception.
   * 
   *<br><br>
   *<b>Note:</b> Only one level of invocation target exception is unwrapped;
   * nested causes are not inspected.
   * 
   * @param t the throwable
   * @return the target exception, or the throwable itself if it is not an
   *         invocation target exception.
   */
  public static Throwable getTargetException(Throwable t) 
  {
    if( t instanceof InvocationTargetException ) 
    {
      // Only reflective invocation wraps failures this way. Any other throwable is returned as it
      // is.
      return ((InvocationTargetException)t).getTargetException();
      }
    return( t );
    }
    
    /**
     * @return Returns the sDumpExceptions.
     */
    public static boolean isDumpExceptions() 
    {
        return sDumpExceptions;
    }
    
    /**
     * @param dumpExceptions the sDumpExceptions to set.
     */
    public static void setDumpExceptions(boolean dumpExceptions) 
    {
        // This is static, so it affects all callers, and only failures recorded afterwards are
        // logged.
        sDumpExceptions = dumpExceptions;
    }
  }
