package com.jalvono.er;

import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.Trace;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * The repository factory maintains a per context {@link Repository repository} container.<p>
 * Repository implementations can be registered per context class (see {@link #addImpl(String,Class) addImpl()}),
 * repositories can be obtained by context (see {@link #createRepository(Object context) createRepository()}),
 * and can be removed by context or an actual
 * reference (see {@link #removeRepository(Repository) removeRepository()}).<p>
 */

public class RepositoryFactory
{
	/**
	 * Repositories are keyed by the context object itself through equals and hashCode.
	 * Implementations are keyed by the exact context Class and stored as a class name.
	 */
	private Hashtable<Object,Repository> repositoryTable;
	private Hashtable<Class<?>,String> implTable;

	// The factory is a real singleton
	private static RepositoryFactory theFactory = new RepositoryFactory();

	/**
	 * Get the factory instance (a singleton instance).
	 */
	public static RepositoryFactory getInstance()
	{
		return(theFactory);
	}

    /**
     * Create a factory instance. Initialise an empty {@link Repository
	 * repository} table.
     */
    protected RepositoryFactory()
    {
		trcMsg("RepositoryFactory created\n");

		implTable = new Hashtable<>();
		repositoryTable = new Hashtable<>();

		// Add the default implementation
		try {
			trcMsg("Adding default repository\n");
			// The argument order is implementation class name first, then context class. If the
			// context class cannot be loaded, the error is only traced, the factory still starts,
			// and that context later gets "No repository".
			addImpl(
				"com.jalvono.er.axalant.AxalantRepository",
				ClassHelper.forName("com.jalvono.eci.EciCon"));
		} catch (Throwable t) {
			errMsg("Unable to add default repository\n");
			Trace.printStackTrace(this,t);
		}
    }

	/**
     * Create a new {@link Repository} from the implementation for
	 * aContext.<p>
	 * A repository already created for {@code aContext} is returned
	 * unchanged.<p>
     *
     * @param aContext the execution environment of the expected
	 * {@link Repository}.
     * @return Repository a new repository if one was provided by the
	 * factory or was already registered with the factory that matches
	 * the execution environment.
     * @throws RepositoryException
	 * if no matching class could be instantiated to process records in
	 * the execution environment.
     */
    public synchronized Repository createRepository(Object aContext)
	       throws RepositoryException
    {
		// The method is synchronized so two threads with the same context cannot both build and
		// register a repository.
		enter("createRepository","context="+aContext);

		// See if we got a previously initialised
		RepositoryException re = null;
		// Any later call with an equal context returns this cached instance until removeRepository
		// drops it.
		Repository repository = (Repository)repositoryTable.get(aContext);
		if (repository == null) {
			String className = null;
			// Look for a class for aContext class or superclasses
			Class contextClass = aContext.getClass();
			do {
				className = (String)implTable.get(contextClass);
				if (className == null) {
					contextClass = contextClass.getSuperclass();
				}
			} while (className == null && contextClass!=null);
			// Look for an interface class if no class
			if (className == null) {
				// Only interfaces declared directly by the concrete context class are tried, not
				// those of its superclasses or superinterfaces.
				Class[] interfaces = aContext.getClass().getInterfaces();
				for (int i = 0; className == null && i < interfaces.length; i++) {
					className = (String)implTable.get(contextClass = interfaces[i]);
				}
			}
			// If class not found, generate an exception
			if (className == null) {
				re = new RepositoryException(
					"No repository for context class "+
					aContext.getClass().getName());
			} else {
				try {
					Class cClass = ClassHelper.forName(className);
					// contextClass is the registered class that matched, and getConstructor needs
					// a public constructor taking exactly that type. A context registered by
					// interface needs a constructor taking the interface.
					Class paramTypes[] = { contextClass };
					Object params[] = { aContext };
					Constructor constr = cClass.getConstructor(paramTypes);
					repository = (Repository)constr.newInstance(params);
					// Only successful creations are cached, so a failed context is retried in full
					// on the next call.
					repositoryTable.put(aContext,repository);
				} catch (ClassNotFoundException e) {
					re = new RepositoryException(
								"Class "+className+" not found",
								e);
				} catch (ClassCastException cce) {
					re = new RepositoryException(
								"Class "+className+" does not implement Repository",
								cce);
				} catch (NoSuchMethodException nsme) {
					re = new RepositoryException(
								"No matching constructor in "+className+" found",
								nsme);
				} catch (InvocationTargetException ite) {
					// The constructor's own exception becomes the cause. A thrown Error stays
					// wrapped in the InvocationTargetException.
					Exception eOrg = ite;
					Throwable t = ite.getTargetException();
					if (t instanceof Exception) {
						eOrg = (Exception)t;
					}
					Trace.printStackTrace(this,t);
					re = new RepositoryException(
								"Could not instantiate repository",
								eOrg);
				} catch (Exception e) {
					re = new RepositoryException(
								"Access to class information denied",
								e);
				}
			}
		}
		if (repository == null && re == null) {
			re = new RepositoryException("Unable to create repository");
		}
		if (re != null) {
			leave("createRepository",re);
			throw re;
		} else {
			leave("createRepository","repository="+repository);
		}
		return(repository);
	}

    /**
     * Removes a {@link Repository}.
	 * If it was in the factory's registry, it is removed.
     *
     * @param aRepository the {@link Repository} to remove.
     */
    synchronized public void removeRepository(Repository aRepository)
    {
		removeRepository(aRepository.getContext());
	}

    /**
     * Removes a {@link Repository}.
	 * If it was in the factory's registry, it is removed.
     *
     * @param aContext the context of the {@link Repository}.
     */
    synchronized public void removeRepository(Object aContext)
    {
		// This only drops the table entry. The repository object itself is not told.
		repositoryTable.remove(aContext);
	}

	// RepositoryFactory management
	// ----------------------------

    /**
     * Registers a {@link Repository} implementation class name for a context
	 * class. If the context class is already registered, the existing
	 * registration is kept and the conflict is traced.<p>
     *
     * @param aClassName the class name of the {@link Repository}
	 * implementation.
     * @param aName the context class of the {@link Repository} implementation.
     */
    synchronized public void addImpl(String aClassName, Class aName)
	       throws RepositoryException
    {
		// A null context class throws NullPointerException here.
		enter("addImpl","class="+aClassName+", context="+aName.getName());
		// See if the context class is already registered
		String className = (String)implTable.get(aName);
		// On a duplicate, the first registration is kept. The exception is only traced, never
		// thrown, so the caller cannot tell.
		if (className != null) {
			RepositoryException re = new RepositoryException(
								"Context class "+aName.getName()+
								" already used");
			leave("addImpl", re);
		} else {
			implTable.put(aName, aClassName);
		}
		leave("addImpl","");
	}

	/**
	 * Returns the registered implementation class for a context class.
	 * @param aContextClass
	 * @return the implementation class
	 */
	public String getImpl(Class aContextClass)
	{
		// This is an exact-class lookup, with no superclass or interface search as in
		// createRepository. It returns null when nothing is registered.
		return (String)implTable.get(aContextClass);
	}

	// Scaffolding stuff follows
	// =========================

    /**
     * Return the RCS Id Name.
     */
    public String getRCSId()
    {
		return(getClassRCSId());
    }

    /**
     * Return the RCS Id Name.
     */
    public static String getClassRCSId()
    {
		return(rcsid);
    }

	protected void fatalMsg(String msg)
	{
		Trace.fatalMsg(this,msg);
	}

    protected void errMsg(String msg)
    {
		Trace.errMsg(this,msg);
	}

    protected void warnMsg(String msg)
    {
		Trace.warnMsg(this,msg);
	}

    protected void infoMsg(String msg)
    {
		Trace.infoMsg(this,msg);
	}

    protected void trcMsg(String msg)
    {
		Trace.trcMsg(this,msg);
	}

    protected void dbgMsg(String msg)
    {
		Trace.dbgMsg(this,msg);
	}

    protected void enter(String aMethod, String someParameters)
    {
		Trace.enter(this,aMethod,someParameters);
	}

    protected void leave(String aMethod, String aMsg)
    {
		Trace.leave(this,aMethod,aMsg);
	}

    protected void leave(String aMethod, Exception e)
    {
		Trace.leave(this,aMethod,e);
	}

    protected boolean isTraced()
    {
		return Trace.isTraced(this);
	}

    protected boolean isDebugged()
    {
		return Trace.isDebugged(this);
	}

	// Fields
	// ======
	private static final String rcsid = "$Id: RepositoryFactory.java,v 34.6 2007/02/20 14:15:34 devel Exp $";
}
