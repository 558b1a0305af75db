package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciCallbackServer;
import com.jalvono.eci.EciCon;
import com.jalvono.eci.EciConPool;
import com.jalvono.eci.EciConnection;
import com.jalvono.eci.EciConnectionFactory;
import com.jalvono.eci.EciDefault;
import com.jalvono.eci.EciLoader;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.eci.EciServerConAdapter;
import com.jalvono.eci.EciServerConListener;
import com.jalvono.eci.EciServerConnection;
import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.InfoPropertyManager;
import com.jalvono.er.MapEntry;
import com.jalvono.er.Mappable;
import com.jalvono.er.QueryEvaluator;
import com.jalvono.er.QueryResult;
import com.jalvono.er.QuerySelection;
import com.jalvono.er.Record;
import com.jalvono.er.RecordList;
import com.jalvono.er.RecordMap;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationRecord;
import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.Repository;
import com.jalvono.er.RepositoryClass;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.RepositoryFactory;
import com.jalvono.er.RepositoryMap;
import com.jalvono.er.query.QueuedQueryEvaluator;
import com.jalvono.er.util.WeakRecordHashMap;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableManager;
import com.jalvono.share.callable.CallableResult;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.GenericVersion;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringEnumeration;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;
import com.jalvono.share.util.TypedProperties;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class implements an object-relational model on top of an EDB
 * server.
 */
public class AxalantRepository implements Repository, QueryEvaluator
{
    private static final String C_EDB_CONFIG = "EDB-CONFIG";
    private static final String A_CFG_EDB_ID = "T_CFG_DAT.EDB_ID";
    private static final String A_CFG_EDB_ID2 = "T_CFG_DAT.EDB_ID2";
    private static final String A_CFG_EDB_VALUE = "T_CFG_DAT.EDB_VALUE";
    private static final String KEY_SEPARATOR = ".";
    private static final String PREFIX_METAMASK = "MetaMask" + KEY_SEPARATOR;
    private static final String PREFIX_METAMENU = "MetaMenu" + KEY_SEPARATOR;
    private static final String PREFIX_METAENTITY = "MetaEntity" + KEY_SEPARATOR;
    private static final String PREFIX_ENTITY = "Entity" + KEY_SEPARATOR;
    private static final String PREFIX_RELATION = "Relation" + KEY_SEPARATOR;
    private static final String CFR_SUFFIX = "-CFR";
    private static final int CON_POOL_SIZE = 3;
    
    private LanguageManager theLanguageMan;
    
    private InfoPropertyManager<EciPar> theInfoPropMan;

	private DateFormat theDatabaseDateFormat;

    private static final String PROP_FAILED = "_Failed_";
    
    /** Counter for repository instances */
    private static int theIdCounter = 1;

    /** This instance's identification number */
    private int theId;

    /** The EDB server connection. */
    private EciCon theConnection;

    private EciConPool theConPool;
    
    private VersionViewEnum theVersionView;

    /** The version production date. */
    private String theProdDate;

    /** The EDB's maximum BLOB size. */
    private int theMaxBlobSize = AxalantRepositoryConstants.MAX_BLOB_SIZE;

    private String[] theEntities;
    
    private boolean theRecordLimit = true;

    private boolean theIconSupportFlag = false;

    private AxalantTrashcan theTrashcan;
    
    private PropertyChangeSupport thePropSupport;
    private VetoableChangeSupport theVetoSupport;
    
    private RepositoryMap theMap;
    private RecordMap<Object> theRecMap;
    private HashMap<String, Boolean> theCapabilityMap;
    
    private EciCallbackServer theCallbackServer;
    
    private String theCallablePackage;
    private boolean theGuiFlag;
    
    private Hashtable<Object, Object> theClassProperties = new Hashtable<Object, Object>();

    private HashMap<String,String> theEntityTitles = new HashMap<String,String>();
    
    /**
     * Shared by all instances and keyed by connection. It holds a repository only between the end
     * of its constructor and its dispose.
     */
    private static Hashtable<EciCon,Repository> theConnectionMap = new Hashtable<EciCon,Repository>(10);
    
    private UsxCallableManager theCallMan;

	private QueuedQueryEvaluator theQueryEvaluator;
    
	private TypedProperties thePropMan;

    private SelectionFilter theSelectionFilter;

	private boolean serverControlledEncoding;
    
    /**
     * Creates a new instance for an EDB connection.
     * @param con The EDB connection instance
     * @exception RepositoryException The repository could not be created
     * @exception ConnectionException The provided connection is not valid
     * @exception CallException Indicates an unexpected failure of an
     * ECI function call
     */
    public AxalantRepository (EciCon con)
        throws RepositoryException, ConnectionException, CallException
    {
        enter (null, "con=" + con);

        if (con == null || !con.isConnected ())
            throw new ConnectionException ("Connection invalid");
        
        // theConnectionMap is static and shared by all instances, so each connection can back only
        // one repository. The entry is added at the end of the constructor and removed in dispose.
        if (theConnectionMap.containsKey (con))
            throw new ConnectionException ("Connection already registered");
        
        theId = theIdCounter++;
        theConnection = con;
	    theDatabaseDateFormat =
	        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    trcMsg("Using database date format yyyy-MM-dd HH:mm:ss : " + theDatabaseDateFormat.format(new Date()));

        // create internal structures
        thePropSupport = new PropertyChangeSupport (this);
        theVetoSupport = new VetoableChangeSupport (this);
        theMap = new RepositoryMap ();
        theRecMap = new WeakRecordHashMap ();
        theCapabilityMap = new HashMap<String, Boolean> ();
        
        // The server is set up before the listener is added and before the connection is put in
        // the map. If setup throws, the connection is left unregistered and can be used again.
        initServer (theConnection);

        // register listener for future connection events
        theConnection.addListener (new ConAdapter ());
        
        // add this repository to the map
        theConnectionMap.put (theConnection, this);

        leave (null, "");
    }
    
    /**
     * Runs from the constructor and again from ConAdapter.reconnected for the same connection.
     * Every run builds a new pool and new language and info-property managers. Settings the user
     * chose earlier, such as the version view, the production date and a running callback server,
     * are pushed back to the server instead of being read from it.
     */
    protected void initServer (EciCon con)
        throws RepositoryException, ConnectionException, CallException
    {
    	// The pool must exist before anything below runs. callEci goes only through theConPool,
    	// and initEncoding reads its config parameter through an entity query and sets the
    	// encoding on this pool.
    	theConPool = new EciConPool(con, CON_POOL_SIZE);
    	
    	theLanguageMan = new LanguageManager (this);
    	theLanguageMan.init ();
    	
    	theInfoPropMan = new DefaultInfoPropertyManager(this);
    	
    	initEncoding ();// config param EDB-CHR-ENC-JVM
    	
        // theVersionView is null only on the first run, so the server's current view is adopted.
        // On a reconnect the view and date that were in use are sent back with eci_set_vie.
        if (theVersionView == null) {
            // get version view
            EciPar par = con.call ("eci_ret_vie");
            theVersionView = VersionViewEnum.fromInt (par.getInt (1));
            
            // The server's date is kept only for the PRODUCTION view. Every other view stores the
            // "@NOW" marker as its production date.
            if (theVersionView == VersionViewEnum.PRODUCTION)
                theProdDate = par.get ();
            else
                theProdDate = "@NOW";
        } else {
            // reset version view
            setVersionViewAndDate (theVersionView, theProdDate);
        }
        
        trcMsg ("Version view is " + theVersionView + "/" + theProdDate);

        // get maximum blob size
        try {
            // The BLOB size is parameter 2 of the reply. On any failure the current value is kept:
            // MAX_BLOB_SIZE on the first run, or the size read before on a reconnect.
            theMaxBlobSize =
                con.call ("eci_dbi_get_blb_siz").getInt (2);
        } catch (Throwable t) {
            warnMsg ("Unable to get BLOB size, using " + theMaxBlobSize);
        }            
        
        // (re-)open callback connection
        if (null != theCallbackServer) {
        	// close old callback server
        	stopCallbackServer();
        	//create a new callback server
        	startCallbackServer(theCallablePackage,theGuiFlag);
        }
    	
    }

    /**
     * Shuts down after the main connection has closed. The "Context" change is fired while
     * theConnection still holds the old connection, so listeners get it as the old value. Each
     * outside step that can fail is wrapped and only logged, so the cleanup after it still runs.
     * Afterwards theConnection and theConPool are null, so isConnected() returns false and callEci
     * and getEciConnection throw ConnectionException.
     */
    protected void dispose ()
    {
        enter ("dispose", "");
        
        trcMsg ("Connection has been closed\n");
        
        try {
            thePropSupport.firePropertyChange ("Context", theConnection, null);
        } catch (Exception e) {
            errMsg ("PropertyChange caught exception " + e);
        }

        try {
            RepositoryFactory.getInstance().removeRepository (theConnection);
        } catch (Throwable t) {
            errMsg ("Unable to deregister from repository factory: " + t);
            Trace.printStackTrace (this, t);
        }
        
        // close callback server
        try {
            stopCallbackServer ();
        } catch (Throwable t) {
            errMsg ("Could not stop callback server: " + t);
            Trace.printStackTrace (this, t);
        }
        
        if (theInfoPropMan instanceof DefaultInfoPropertyManager) {
        	((DefaultInfoPropertyManager)theInfoPropMan).dispose ();
        }
        
        // clean up
        theRecMap.clear ();
        theMap.clear ();
        theCapabilityMap.clear ();
        
        // remove this repository from the map
        theConnectionMap.remove (theConnection);
        
        // remove all props
        theClassProperties.clear ();
        
        // The connection's cache is cleared before the reference is dropped.
        theConnection.setCache (null);
        theConnection = null;
        
        thePropSupport = null;
        theVetoSupport = null;
        theMap = null;
        theRecMap = null;
        theCapabilityMap = null;
        theEntities = null;
        
        if (theTrashcan != null) {
            theTrashcan.dispose ();
            theTrashcan = null;
        }
        
        if (theEntityTitles != null) {
            theEntityTitles.clear ();
            theEntityTitles = null;
        }
        
        if (theCallMan != null) {
            try {
                // Waits up to 10 seconds for running callables. An interrupt is only logged, and
                // the manager is dropped anyway.
                theCallMan.shutdown(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                warnMsg ("Unable to shutdown callable manager: " + e);
            }
            theCallMan = null;
        }
        
        if (theQueryEvaluator != null) {
            theQueryEvaluator.dispose ();
            theQueryEvaluator = null;
        }

        if (theConPool != null) {
            theConPool = null;
        }
        
        leave ("dispose", "");
    }
    
	/**
     * Creates a new <code>AxalantRepository</code> instance and
     * registers it for the connection. Throws
     * <code>RepositoryException</code> if the same connection has been
     * used already (i.e. is already registered).
     * @param con The connection instance
     * @return The new repository instance
	 */
	public static AxalantRepository createRepository (EciCon con)
        throws RepositoryException
    {
        // the cast selects the EciConnection overload
		return createRepository((EciConnection)con);
	}

	/**
     * Creates a new <code>AxalantRepository</code> instance and
     * registers it for the connection. Throws
     * <code>RepositoryException</code> if the same connection has been
     * used to create another repository already (i.e. is already
     * registered).
     * @param oCon The connection instance
     * @return The new repository instance
	 */
	public static AxalantRepository createRepository (EciConnection oCon)
        throws RepositoryException
    {
		return (AxalantRepository)RepositoryFactory.getInstance().createRepository(oCon);
	}

    /**
     * Gets the EDB connection for the current connection context. This
     * is the <code>EciCon</code> instance provided to the constructor.
     * @return The EDB connection instance
     */
    public Object getContext ()
	{
        return getEciConnection ();
	}

    private String[] getEntityNameArray ()
    {
        // The entity list is loaded once. The titles used by getEntityTitle are filled in by the
        // same call.
        if (theEntities == null) {
            // get localized entity titles too
            parseEntities (callEci ("eci_dbi_get_ent"));
        }

        return theEntities;
    }
    
	/**
	 * Gets an enumeration of all entities in the EDB repository.
     * @return An <code>Enumeration</code> instance
     * <code>Strings</code> representing entity names
     * @exception ConnectionException The operation failed
	 */
	public StringEnumeration entities ()
    {
        return new EntityEnumeration ();
	}

	/**
	 * Gets an array of <code>String</code> objects representing
     * all entities in the EDB specification.
     */
	public String[] getEntityNames ()
    {
        // The cached array is cloned so callers cannot change it. EntityEnumeration reads the same
        // array directly.
        return getEntityNameArray().clone ();
	}

    /**
     * Gets the entity title for an entity name
     * @param entity Qualified entity name
     * @return Entity title, or the entity name if there is no title
     */
    public String getEntityTitle (String entity)
    {
        String title = null;
        
        // make sure the entity titles have been read
        getEntityNameArray ();
        
        if (theEntityTitles != null)
            title = theEntityTitles.get (entity);
        
        return title != null ? title : entity;
    }

	/**
     * Gets the entity used for an attribute.
     */
	public String getEntityForField (String field) throws RepositoryException
    {
        // A field must have a table part before its first dot, so pos < 1 rejects names with no
        // dot or with a leading dot. "ART.NAME" maps to table "ART".
        int pos = field.indexOf ('.');
        
        if (pos < 1)
            throw new RepositoryException ("Not a field name: " + field);
        
        return getEntityForTable (field.substring (0, pos));
	}

	/**
     * Gets the entity used for a table.
     */
	public String getEntityForTable (String table) throws RepositoryException
    {
        String entity = null;
        
        try {
            EciPar par = callEci ("eci_dbi_get_tab_inf", table);
            String typ = par.get (2);

            // Only the entity type 'E' is accepted. An empty type makes charAt throw, and that
            // error is wrapped below as a RepositoryException.
            switch (typ.charAt (0)) {
            case 'E': entity = par.get (); break;
            default: 
                throw new RepositoryException ("Cannot handle object type "
                                               + typ);
            }

        } catch (RepositoryException e) {
            throw e;
        } catch (Exception e) {
            throw new RepositoryException
                ("Unable to read table information: ", e);
        }
        
        return entity;        
	}

	/**
     * Causes <code>MetaEntity</code> descriptions to be read from the
     * server for the entities named in a list. This method does not
     * pause execution to wait for the evaluation result.
     * @param entities A <code>StringList</code> instance
     * containing the entity names for which descriptions should be
     * read
     */
	public void createEntities (final StringList entities)
    {
        enter ("createEntities", "entities=" + entities);
        
        if (entities != null && entities.size () > 0) {
            // The work runs on its own thread, so the caller gets no result and no exception. A
            // failed entity is logged and the loop goes on with the next name. Entities that
            // succeed end up in the repository map through createAxalantEntity.
            Thread worker = new Thread () {
                public void run () {
                    setName ("RepositoryWorker");
                    try {
                        StringIterator i = entities.stringIterator ();
                        while (i.hasNext ()) {
                            String name = i.nextString ();
                            try {
                                createAxalantEntity (name);
                            } catch (RepositoryException e) {
                                errMsg ("Unable to create entity " + name);
                            }
                        }
                    } catch (Throwable t) {
                        errMsg ("Unable to read entities: " + t);
                        Trace.printStackTrace (this, t);
                    }
                }
            };
            
            trcMsg ("Starting worker\n");
            worker.start ();
        }
        
        leave ("createEntities", "");
	}
	
	/**
     * Creates an <code>Entity</code> instance for an entity name or
     * qualified type name.
     * @param name The entity name (MASTER.TYPE for EDB types, e.g.
     * "ART.CUR")
     */
	public Entity createEntity (String name) throws RepositoryException
    {
        return createAxalantEntity (name);
    }
	
	/**
     * Creates an instance of <code>Entity</code> for a
     * <code>MetaEntity</code> instance.
     */
	public Entity createEntity (MetaEntity meta) throws RepositoryException
    {
        return createAxalantEntity (meta);
    }

	/**
     * Creates an instance of <code>Entity</code> for a
     * <code>MetaEntity</code> instance and type name.
     */
	public Entity createEntity (MetaEntity meta, String sType) throws RepositoryException
    {
        return createAxalantType (meta, sType, null);
    }

	/**
     * Creates an instance of <code>Relation</code> for a
     * <code>MetaRelation</code> description.
     */
	public Relation createRelation (AxalantEntity oEnt, MetaRelation meta)
        throws RepositoryException
    {
        return createAxalantRelation (oEnt, meta);
    }

	/**
     * Creates an instance of <code>Relation</code> for a
     * <code>MetaRelation</code> description.
     */
	public Relation createRelation (AxalantEntity parent,
                                    AxalantEntity oChild, MetaRelation meta)
        throws RepositoryException
    {
        return createAxalantRelation (parent, oChild, meta);
    }

    Record createRecord (RepositoryClass oClass, EciResultSet resultSet) {
        return createEntityRecord ((Entity) oClass, resultSet);
    }

    /**
     * Adds a <code>PropertyChangeListener</code> instance that will be
     * notified of connection state changes.
     * @see java.beans.PropertyChangeListener
     */
	public void addPropertyChangeListener (PropertyChangeListener oListener)
	{
		if (thePropSupport != null)
			thePropSupport.addPropertyChangeListener (oListener);
	}

	/**
     * Removes a <code>PropertyChangeListener</code> instance.
     * @see java.beans.PropertyChangeListener
     */
	public void removePropertyChangeListener (PropertyChangeListener oListener)
	{
		if (thePropSupport != null)
			thePropSupport.removePropertyChangeListener (oListener);
	}
	
	public Record getRecord (RepositoryClass oClass, String id)
    {
		return getRecordEntry ((AxalantClass)oClass, id);
	}
	
	/**
     * Sets the property manager for this instance.
     * @param propMan The <code>TypedProperties</code> instance
	 */
	public void setPropertyManager (TypedProperties propMan)
    {
		thePropMan = propMan;
	}
	
	/**
     * Gets the property manager for this instance.
	 */
	public TypedProperties getPropertyManager ()
    {
		return thePropMan;
	}
	
	/**
     * Gets the instance of this <code>Repository</code> implementation's
     * <code>CallableManager</code> implementation.
	 */
	public synchronized CallableManager<Integer> getCallableManager ()
    {
        // Built lazily on first use. The cached pool is given two core threads, which stay once
        // started. Threads above the core end after 60 seconds idle, and the maximum stays
        // unbounded.
        if (theCallMan == null) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor)
                Executors.newCachedThreadPool ();
            pool.setCorePoolSize (2);
            pool.setKeepAliveTime (60, TimeUnit.SECONDS);
            DefaultUsxCallableManager callMan = new DefaultUsxCallableManager (pool);
            callMan.setCallableLoader (new UsxLoader ());
            theCallMan = callMan;
        }
		return theCallMan;
	}

    /**
     * Gets the repository's trashcan object.
     * @return An <code>AxalantTrashcan</code> instance or
     * <code>null</code> if the feature has not been enabled yet
     */
    public AxalantTrashcan getTrashcan ()
    {
        return theTrashcan;
    }
	
    /**
     * Sets whether the repository's trashcan shall be enabled or
     * disabled. The trashcan is disabled by default.
     * @param bEnabled <b>true</b> to enable the trashcan,
     * <b>false</b> to disable it
     * @exception RepositoryException The trashcan could not be enabled
     */
	public synchronized void setTrashcanEnabled (boolean bEnabled)
        throws RepositoryException, PropertyVetoException
    {
        enter ("setTrashcanEnabled", "enabled=" + bEnabled);
        
        if (bEnabled && !hasTrashcan ()) 
            enableTrashcan ();
        else if (!bEnabled && hasTrashcan ())
            disableTrashcan ();
        
        leave ("setTrashcanEnabled", "");
	}
	
    protected synchronized void enableTrashcan ()
        throws RepositoryException, PropertyVetoException
    {
        enter ("enableTrashcan", "");
        
        AxalantTrashcan t = AxalantTrashcan.getInstance (this);
        // The veto is fired before the change event and before the field is set, so a veto leaves
        // the trashcan disabled. The new trashcan has already been obtained by then.
        theVetoSupport.fireVetoableChange ("Trashcan", theTrashcan, t);
        thePropSupport.firePropertyChange ("Trashcan", theTrashcan, t);
        theTrashcan = t;
            
        leave ("enableTrashcan", "");
    }
    
    protected synchronized void disableTrashcan ()
        throws PropertyVetoException
    {
        enter ("disableTrashcan", "");

        // After the veto check, the trashcan is dropped in the finally block even if clear()
        // fails.
        theVetoSupport.fireVetoableChange ("Trashcan", theTrashcan, null);
        thePropSupport.firePropertyChange ("Trashcan", theTrashcan, null);
        try {
            theTrashcan.clear ();
        } catch (Throwable t) {
            errMsg ("Could not clear trashcan: " + t.getMessage ());
            Trace.printStackTrace (this, t);
        } finally {
            theTrashcan = null;
        }

        leave ("disableTrashcan", "");
    }

    /**
     * Checks if the trashcan is enabled.
     * @return <b>true</b> if the trashcan is enabled, <b>false</b>
     * otherwise
     */
    public boolean hasTrashcan ()
    {
        return theTrashcan != null;
    }
	
    /**
     * Sets the flag controlling whether record values shall be limited.
     * @param bEnabled <b>true</b> to enable record size limitation,
     * <b>false</b> to disable it
	 */
	public synchronized void setRecordLimitEnabled (boolean bEnabled)
        throws PropertyVetoException
    {
        enter ("setRecordLimitEnabled", "enabled=" + bEnabled);
        theVetoSupport.fireVetoableChange
            ("RecordLimit", theRecordLimit, bEnabled);
        thePropSupport.firePropertyChange
            ("RecordLimit", theRecordLimit, bEnabled);
        
        theRecordLimit = bEnabled;
        leave ("setRecordLimitEnabled", "");
	}
	
    public boolean isRecordLimitEnabled ()
    {
        return theRecordLimit;
    }
	
    public char getSingleWildcard ()
    {
        return theConnection.getSingleWildcard ();
    }
    
    public char getMultiWildcard ()
    {
        return theConnection.getMultiWildcard ();
    }

    /**
     * Sets whether the repository is initialized to support icons.
     * @param bEnabled <b>true</b> to enable icon support, <b>false</b>
     * otherwise
     */
    public synchronized void setIconSupportEnabled (boolean bEnabled) {
        enter ("setIconSupportEnabled", "enabled=" + bEnabled);
        theIconSupportFlag = bEnabled;
        leave ("setIconSupportEnabled", "");
    }

    /**
     * Checks if the repository is initialized to support icons.
     * @return <b>true</b> if icon support has been enabled, <b>false</b>
     * otherwise
     */
    public boolean isIconSupportEnabled ()
    {
        return theIconSupportFlag;
    }
    
	public UsxCallableManager getUsxCallableManager () {
		return (UsxCallableManager) getCallableManager ();
	}

    /**
     * The default filter is built once. A property manager set later does not affect a filter that
     * already exists.
     */
    public SelectionFilter getSelectionFilter () {
        if (theSelectionFilter == null)
            theSelectionFilter = (thePropMan != null)
                ? new DefaultSelectionFilter (thePropMan) : new DefaultSelectionFilter ();
        
        return theSelectionFilter;
    }

    public void setSelectionFilter (SelectionFilter filter) {
        trcMsg ("Using selection filter " + filter);
        
        theSelectionFilter = filter;
    }

	/**
     * Performs a call through the callable manager.
     * @param context An arbitrary object or <b>null</b>
     * @param sName The USX call name
     * @param oPar The USX call argument
     * @return The USX function call result
     */
	public Integer call (Object context, String sName, Object oPar) {
		return (Integer) getCallableManager ().call (context, sName, oPar);
	}

	public CallableResult<Integer> execute (Object context, String sMethod, Object arg) {
		return getCallableManager ().execute (context, sMethod, arg);
	}
    
    /**
     * 
     * @see com.jalvono.share.callable.CallableManager#call(java.lang.Object, java.lang.String, java.lang.Object)
     */
	public Integer callUsx (UsxContext context, String sName, UsxParam oPar)
        throws CallableException
    {
		return getUsxCallableManager ().callUsx (context, sName, oPar);
	}

    public Integer callUsx (UsxContext context, UsxCall call)
        throws CallableException
    {
		return getUsxCallableManager ().callUsx (context, call);
	}

    /**
     * Gets the result of a USX call.
     * @param call The USX call descriptor object
     * @return The USX function call result
     * @exception CallableException The USX function call failed
     */
	public Integer callUsx (UsxCall call) throws CallableException {
		return getUsxCallableManager ().callUsx
            (new DefaultUsxContext (this), call);
	}

    /**
     * Gets the result of a USX call in the default context and waits
     * until the call is over.
     * @param method The USX method name
     * @param arg The argument for the USX call
     * @return The USX call result
     * @exception CallableException The USX call could not be completed
     * @see #executeUsx(String, UsxParam)
     */
	public Integer callUsx (String method, UsxParam arg)
        throws CallableException
    {
		return callUsx (new DefaultUsxContext (this), method, arg);
	}

    /**
     * Starts execution of an USX callable in the default context.
     * @param name The USX method to be executed
     * @param arg The argument for the USX call
     * @return A <code>UsxCallableResult</code> instance which allows to
     * wait for the result or for an exception to be thrown
     */
    public UsxCallableResult executeUsx (String name, UsxParam arg) {
        return executeUsx (new DefaultUsxContext (this), name, arg);
    }

    /**
     * Starts execution of an USX callable in a specific context.
     * @param context An arbitrary object (typically an instance of
     * <code>UsxContext</code>) which can be inspected by an
     * <code>UsxCallListener</code> instance
     * @param method The USX method to be executed
     * @param arg The argument for the USX call
     * @return A <code>UsxCallableResult</code> instance which allows to
     * wait for the result or for an exception to be thrown
     */
    public UsxCallableResult executeUsx
            (UsxContext context, String method, UsxParam arg)
    {
        return getUsxCallableManager ().executeUsx (context, method, arg);
    }

    /**
     * Starts execution of an USX callable in a specific context
     * @param context An arbitrary object (typically an instance of
     * <code>UsxContext</code>) which can be inspected by an
     * <code>UsxCallListener</code> instance
     * @see #executeUsx(UsxContext,String,UsxParam)
     */
    public UsxCallableResult executeUsx (UsxContext context, UsxCall call) {
        return getUsxCallableManager ().executeUsx (context, call);
    }

    /**
     * Starts execution of an USX callable in the default context
     * @param call A <code>UsxCall</code> instance containing method and
     * argument data
     * @see #executeUsx(String, UsxParam)
     */
    public UsxCallableResult executeUsx (UsxCall call) {
        return getUsxCallableManager ().executeUsx
            (new DefaultUsxContext (this), call);
    }

    /**
     * Registers a <code>UsxCallable</code> instance under a given
     * method name.
     * @param method The USX method name under which the USX object
     * shall be accessible
     * @param usx A <code>UsxCallable</code> instance
     * @return The previous value registered under the method name, or
     * <b>null</b> if not such method exists
     */
    public Object registerUsx (String method, UsxCallable usx) {
        enter ("registerUsx", "name=" + method + ", usx=" + usx);
        Object oldUsx = getUsxCallableManager ().register (method, usx);
        leave ("registerUsx", "oldUsx=" + oldUsx);
        return oldUsx;
    }

    /**
     * Registers a <code>UsxCallable</code> implementation under a given
     * method name
     * @param method The USX method name under which the USX object
     * shall be accessible
     * @param usxClass The <code>UsxCallable</code>'s implementing class
     * @return The previous value registered under the method name, or
     * <b>null</b> if not such method exists
     */
    public Object registerUsx
            (String method, Class<? extends UsxCallable> usxClass)
    {
        enter ("registerUsx", "name=" + method + ", usxClass=" + usxClass);
        Object oldUsx = getUsxCallableManager ().register (method, usxClass);
        leave ("registerUsx", "oldUsx=" + oldUsx);
        return oldUsx;
    }

    /**
     * Unregisters a USX callable implementation object or class
     * previously registered with <code>registerUsx</code>.
     * @param method The USX method name
     * @return The deregistered object, or <b>null</b> if no such method
     * is registered
     * @see #registerUsx(String,UsxCallable)
     * @see #registerUsx(String,Class)
     */
    public Object deregisterUsx (String method) {
        enter ("registerUsx", "name=" + method);
        Object usx = getUsxCallableManager ().deregister (method);
        leave ("registerUsx", "usx=" + usx);
        return usx;
    }
    
	public QueryResult evaluate (QuerySelection aSelection)
    {
		if (theQueryEvaluator == null)
            theQueryEvaluator = new QueuedQueryEvaluator ();
        
		return theQueryEvaluator.evaluate (aSelection);
	}
	
	/**
	 * theClassProperties is a Hashtable, so a null key or value throws NullPointerException.
	 */
	public void putProperty (Object key, Object oValue)
	{
		theClassProperties.put (key, oValue);
	}

	public Object getProperty (Object key)
	{
		return theClassProperties.get (key);
	}

	/**
	 * Always returns <b>true</b>; nothing is saved.
	 */
	public boolean saveState (File oDir)
    {
		return true;
	}

	/**
	 * Always returns <b>true</b>; nothing is loaded.
	 */
	public boolean loadState (File oDir)
    {
		return true;
	}
	
	public void addVetoableChangeListener (VetoableChangeListener oListener)
	{
		if (theVetoSupport != null)
            theVetoSupport.addVetoableChangeListener (oListener);
	}
	
	public void removeVetoableChangeListener (VetoableChangeListener oListener)
	{
		if (theVetoSupport != null)
            theVetoSupport.removeVetoableChangeListener (oListener);
	}
    
	public int getMapSize ()
    {
        return theMap.size ();
    }

    public Enumeration<?> getMapEntries ()
    {
        return theMap.keys ();
    }

	public int getRecordMapSize ()
    {
        return theRecMap.size ();
    }

    public Set<Map.Entry<Object,Record>> getRecordMapEntries ()
    {
        return theRecMap.entrySet ();
    }

	public void setEncoding (String sEncoding)
        throws UnsupportedEncodingException, IllegalStateException
    {
    	// Once the EDB-CHR-ENC-JVM config parameter has set the encoding, callers can no longer
    	// change it. If there is no pool, the call does nothing.
    	if (serverControlledEncoding)
    		throw new IllegalStateException("Cannot override enoding specified by the server");
    	
    	EciConPool pool = theConPool;
        if (pool != null)
            pool.setEncoding (sEncoding);
    }

	public String getEncoding () throws ConnectionException
    {
        return getEciConnection ().getEncoding ();
    }

	public final boolean isInMap (Object key)
    {
		return theMap.containsKey (key);
	}

	public synchronized void clearMap ()
    {
        enter ("clearMap", "");
        
        clearRecordMap ();
        
        // The map is copied first because removeFromMap deletes from theMap while the keys are
        // being walked. The records are cleared before the mapped objects are removed.
        RepositoryMap oMapCopy = (RepositoryMap)theMap.clone ();
        Iterator i = oMapCopy.keySet ().iterator ();
        
        while (i.hasNext ()) {
            Object key = i.next ();
            removeFromMap (key);
        }

        leave ("clearMap", "");
    }

    public void clearRecordMap ()
    {
        clearRecordMap ((AxalantClass)null);
    }

    public synchronized void clearRecordMap (AxalantClass clazz)
    {
        enter ("clearRecordMap", "clazz=" + clazz);
        
        RecordMap<?> map = getRecordMap (clazz);
        // The iterator must come from this map's keySet. removeFromRecordMap removes through
        // it.remove(), which is the only way to delete while walking.
        removeFromRecordMap (map, map.keySet ().iterator ());

        leave ("clearRecordMap", "");
    }

	public final Mappable readFromMap (Object key)
    {
		return theMap.get (key);
	}
	
	final synchronized void writeToMap (Object key, Mappable value)
    {
        boolean isTraced = isTraced ();
        
        if (isTraced)
            enter ("writeToMap", "key=" + key + ", value=" +
                   (value != null ? value.toString () : "<null>"));
        
        // A different instance under the same key replaces the old one. The old object gets
        // removed() before the new one gets added(). When the same instance is written again,
        // nothing is added or removed.
        Mappable oldValue = theMap.get (key);
		
        if (value == oldValue) {
            if (value != null && !value.equals (oldValue)) {
				value.modified ();
			}
		} else {
			theMap.put (key, value);
			if (oldValue != null) oldValue.removed ();
			value.added ();
		}
        
        leave ("writeToMap", "");
	}
	
	final synchronized void removeFromMap (Object key)
    {
		Mappable value = theMap.get (key);
		
		if (value == null)
        {
			warnMsg ("Object " + key + " not in the map\n");
		}
        else
        {
			dbgMsg ("Removing " + key + " from the map\n");
			theMap.remove (key);
			value.removed ();
		}
	}
	
	final synchronized void modifiedInMap (Object key)
    {
        enter ("modifiedInMap", "key=" + key);
        Mappable value = theMap.get (key);

		if (value != null)
			value.modified ();
        leave ("modifiedInMap", "");
	}

    RecordMap<Object> getRecordMap (AxalantRecord record)
    {
        return getRecordMap (record.getAxalantClass ());
    }
    
    RecordMap<Object> getRecordMap (AxalantClass clazz)
    {
        RecordMap<Object> map = null;
        
        // A class that keeps its own record map wins. A null class, or a class without its own
        // map, falls back to the shared weak map created in the constructor.
        if (clazz != null)
            map = clazz.getRecordMap ();
        if (map == null)
            map = theRecMap;
        
        return map;
    }
    
	public final Record readFromRecordMap (Object key)
    {
        return readFromRecordMap ((AxalantClass)null, key);
    }

    public final Record readFromRecordMap (AxalantClass clazz, Object key)
    {
		return getRecordMap (clazz).get (key);
	}
    
    final synchronized void writeToRecordMap (AxalantRecord record)
    {
        Object key = getRecordKey (record);
        
        boolean isTraced = isTraced ();
        
        if (isTraced)
            enter ("writeToRecordMap", "key=" + key + ", record=" +
                   (record != null ? record.toString () : "<null>"));
        
        RecordMap<Object> map = getRecordMap (record);
        Record oldRecord = map.get (key);
        
        if (record == oldRecord) {
            if (record != null && !record.equals (oldRecord)) {
                record.modified ();
            }
        } else {
            map.put (key, record);
            if (oldRecord != null) oldRecord.removed ();
            record.added ();
        }

        if (isTraced)
            leave ("writeToRecordMap", "with " + map.size () + " entries");
    }
	
	final void removeFromRecordMap (AxalantRecord record)
    {
        removeFromRecordMap (getRecordMap (record), getRecordKey (record));
    }

	final synchronized void removeFromRecordMap (RecordMap<?> map, Object key)
    {
		Record record = map.get (key);
		
		if (record == null)
        {
			warnMsg ("Object " + key + " not in the map\n");
		}
        else
        {
			dbgMsg ("Removing " + key + " from the map\n");
			map.remove (key);
			record.removed ();
		}
	}
	
	final synchronized void removeFromRecordMap
        (RecordMap<?> map, Iterator<?> it)
    {
      while (it.hasNext ()) {
        Object key = it.next ();
		Record record = map.get (key);
		
		if (record == null)
        {
			warnMsg ("Object " + key + " not in the map\n");
		}
        else
        {
			dbgMsg ("Removing " + key + " from the map\n");
			it.remove ();
			record.removed ();
		}
      }
	}

	public MetaEntity createMetaEntity (String name)
        throws RepositoryException
    {
		return createMetaEntity (name, (String)null);
	}

	MetaClass createMetaClass (MetaMask mask) throws RepositoryException
    {
		MetaClass meta = null;
		String parentName = mask.getParentEntity ();
		String childName = mask.getChildEntity ();
		String viewName = mask.getViewName ();
		
		// Widget types other than REF, AGG, TYP and ENT return null.
		if (mask.getWidgetTypeEnum () == WidgetTypeEnum.REF) {
			MetaEntity parent = createMetaEntity (parentName);
			meta = parent.getMetaRelation
                (childName, RelationTypeEnum.REFINE, viewName);
		} else if (mask.getWidgetTypeEnum () == WidgetTypeEnum.AGG) {
			MetaEntity parent = createMetaEntity (parentName);
			meta = parent.getMetaRelation
                (childName, RelationTypeEnum.AGGREGATE, viewName);
		} else if (mask.getWidgetTypeEnum () == WidgetTypeEnum.TYP) {
			// A TYP mask names its type in the view name. The type is looked up as "parent.view".
			if (viewName == null || viewName.trim ().length () == 0)
				throw new RepositoryException ("No type name for type mask " + mask.getName ());
			meta = createMetaType (parentName + "." + viewName, mask.getName());
		} else if (mask.getWidgetTypeEnum () == WidgetTypeEnum.ENT) {
			meta = createMetaEntity (parentName, mask.getName ());
		}

		trcMsg ("MetaClass for mask " + mask.getName ()
                + " is " + meta);
		return meta;             
	}
    
	public MetaEntity createMetaEntity (String name, String maskName)
        throws RepositoryException
    {
		
		MetaEntity meta = null;
		// "TRASH" is handled separately and needs the trashcan to be enabled. Otherwise this
		// throws even if a real entity of that name exists.
		if (name.equals ("TRASH")) {
			if (!hasTrashcan ()) {
				throw new RepositoryException ("Trashcan support disabled");
			}
            
			meta = getTrashcan ().getMetaEntity ();
		} else if (getTypeName(name).length() > 0) {
            meta = createMetaType (name, maskName);
        } else {
			meta = (MetaEntity)getEntry
                (PREFIX_METAENTITY, MetaEntity.getMapId (name, maskName)) ;
            
			if (meta == null) {
				addEntry (PREFIX_METAENTITY, 
                          meta = new MetaEntity (this, name, maskName)) ;
			}
		}      
        
		return meta;             
	}
	
	public MetaType createMetaType (String name, String maskName)
        throws RepositoryException
    {
		MetaType metaType = null;
		String sMasterName = getMasterName (name);
		String sTypeName = getTypeName (name);
		MetaEntity meta = createMetaEntity (sMasterName);
		
		if (meta == null) {
			throw new RepositoryException ("Entity " + sMasterName 
                                           + " has no type " + sTypeName);
		}
       
		metaType = meta.getMetaType (sTypeName);

        metaType.setMask (maskName);
       	return metaType;             
	}

	public AxalantEntity createAxalantEntity (String name)
        throws RepositoryException
    {
		return createAxalantEntity (name, (String)null);
	}

	public AxalantEntity createAxalantEntity (String name, MetaMask mask)
        throws RepositoryException
    {
		return createAxalantEntity (createMetaEntity (name).clone (mask));
	}

	public AxalantEntity createAxalantEntity (String name, String maskName)
        throws RepositoryException
    {
		return createAxalantEntity (createMetaEntity (name, maskName));
	}

	public AxalantEntity createAxalantEntity (MetaEntity meta)
        throws RepositoryException
    {
		AxalantEntity entity =
            (AxalantEntity)getEntry (PREFIX_ENTITY, AxalantEntity.getMapId (meta));

		if (entity == null) {
            // A MetaType is built with a null mask name, so createAxalantType keeps the mask
            // already set on the type.
            if (meta instanceof MetaType) {
                entity = (AxalantEntity)createAxalantType ((MetaType)meta, null);
            } else {
                String entityImpl = meta.getEntityImpl ();
                // The array expression yields AxalantEntity.class, stored in a static field. Every
                // caller stores the same Class object.
                Class c = axalantEntityClass;
                if (c == null) {
                	c = new AxalantEntity [0].getClass().getComponentType();
                	axalantEntityClass = c;
                }
                // The class named by entityImpl must be AxalantEntity or a subclass of it and have
                // a public no-argument constructor. Otherwise newInstance throws
                // RepositoryException.
                entity = (AxalantEntity) newInstance (entityImpl, c);
                // The entity is stored only after init succeeds. If init throws, nothing is cached
                // and the next call builds it again.
                entity.init (meta);
                addEntry (PREFIX_ENTITY, entity);
            }
		}

		return entity;
	}

	public AxalantType createAxalantType (MetaEntity meta, String name, String maskName)
	    throws RepositoryException
    {
        MetaType metaType = meta.getMetaType (name);
        
        if (metaType == null) {
            throw new RepositoryException
                ("Entity " + meta.getName () + " has no type " + name);
        }

        return createAxalantType (metaType, maskName);
	}
	
	public AxalantType createAxalantType (MetaType meta, String maskName)
    	    throws RepositoryException
	{
	    // A null maskName keeps the type's current mask. Otherwise the mask is set on meta before
	    // the map id is computed from meta.
	    if (maskName == null) {
	        maskName = meta.getMask ();
	    } else {
	        if (!meta.getMask ().equals (maskName)) {
	            meta.setMask (maskName);
	        }
	    }

		AxalantType type =
            (AxalantType)getEntry (PREFIX_ENTITY, AxalantType.getMapId (meta));

		if (type == null) {
            String entityImpl = meta.getEntityImpl ();
            Class c = axalantTypeClass;
            if (c == null) {
            	c = new AxalantType [0].getClass().getComponentType();
            	axalantTypeClass = c;
            }
            type = (AxalantType) newInstance (entityImpl, c);
       
			type.init (meta);
			addEntry (PREFIX_ENTITY, type);            
		}

		return type;
	}

	public AxalantRelation createAxalantRelation (AxalantEntity entity,
                                                  MetaRelation meta)
        throws RepositoryException
    {
		// Relations are looked up by the MetaRelation's map id alone. The entity argument is used
		// only when a new relation is built, so a cached relation is returned whatever entity is
		// passed.
		AxalantRelation relation =
            (AxalantRelation)getEntry (PREFIX_RELATION, AxalantRelation.getMapId (meta));
        
		if (relation == null) {
            String relationImpl = meta.getRelationImpl ();
            Class c = axalantRelationClass;
            if (c == null) {
            	c = new AxalantRelation [0].getClass().getComponentType();
            	axalantRelationClass = c;
            }
            relation = (AxalantRelation) newInstance (relationImpl, c);
			relation.init (this, entity, meta);
			addEntry (PREFIX_RELATION, relation);            
		}
		
		return relation;
	}
	
	public AxalantRelation createAxalantRelation (AxalantEntity parent,
                                                  AxalantEntity child,
                                                  MetaRelation meta)
        throws RepositoryException
    {
		AxalantRelation relation =
            (AxalantRelation)getEntry (PREFIX_RELATION, AxalantRelation.getMapId (meta));

		if (relation == null) {
            String relationImpl = meta.getRelationImpl ();
            Class c = axalantRelationClass;
            if (c == null) {
            	c = new AxalantRelation [0].getClass().getComponentType();
            	axalantRelationClass = c;
            }
            relation = (AxalantRelation) newInstance (relationImpl, c);
			relation.init (this, parent, child, meta);
			addEntry (PREFIX_RELATION, relation);            
		}

		return relation;
	}
    
	/**
     * For an '-SFR' mask name, tries the combined '-CFR' mask first and
     * falls back to the plain mask if that cannot be loaded. Failures
     * are remembered so the combined mask is not tried again.
     */
	public MetaMask createCombinedMetaMask (String name, String entityName)
        throws RepositoryException
    {
        // For a name ending in "-SFR", the combined name swaps that suffix for "-CFR", e.g.
        // "ORDER-SFR" becomes "ORDER-CFR". A failed load is stored as a property so that later
        // calls go straight to the plain mask. PREFIX_METAMASK already ends with a dot, so the key
        // has a double dot, e.g. "_Failed_.MetaMask..ORDER-CFR.ART". These markers are cleared
        // only by dispose.
        name = trimArgument ("mask", name);
        entityName = trimArgument ("entity", entityName);
        MetaMask mask = null;

        if (name.endsWith ("-SFR")) {
            String sCombiName =
                name.substring (0, name.length () - 4) + CFR_SUFFIX;
            String sProp = PROP_FAILED + "." + PREFIX_METAMASK + "."
                + sCombiName + "." + entityName;
            // Any other name, or a combined mask that has failed before, goes straight to
            // createMetaMask(name, entityName). An exception from that call is passed on to the
            // caller.
            if (null == getProperty (sProp)) {
                try {
                    mask = createMetaMask (sCombiName, entityName);
                } catch (RepositoryException e) {
                    dbgMsg ("Caught '" + e
                            + "' while loading combined form " + sCombiName);
                    warnMsg ("Could not load CFR mask"
                             + ", now trying SFR mask\n");
					putProperty (sProp, e);
                }
            }
        }

        return 
            mask != null
                ? mask
                : createMetaMask (name, entityName);
    }

	/**
	 * Creates a mask for an entity.
     *
	 * @param name The mask name
	 * @param entityName The entity name
	 * @return A single mask.
	 *  
	 * @throws RepositoryException
	 */
	public MetaMask createMetaMask (String name, String entityName)
        throws RepositoryException
    {
        name = trimArgument ("mask", name);
        entityName = trimArgument ("entity", entityName);
        // The id is "name.entity", e.g. mask "ORDER" for "ART" is stored under
        // "MetaMask.ORDER.ART". The other overloads add more parts, so their ids differ in shape.
        String id = name + "." + entityName;
        MetaMask mask = (MetaMask)getEntry (PREFIX_METAMASK, id);
        
		if (mask == null) {
			addEntry (PREFIX_METAMASK, 
                      mask = new MetaMask (this, id, name, entityName));
		}
        
		return mask;
	}

	public MetaMask createMetaMask (String name, String entityName, String entityType)
	throws RepositoryException {
        name = trimArgument ("mask", name);
        entityName = trimArgument ("entity", entityName);
        String id = name + "." + entityName + "." + entityType;
        MetaMask mask = (MetaMask) getEntry (PREFIX_METAMASK, id);
        
		if (mask == null) {
			addEntry (PREFIX_METAMASK, mask = new MetaMask (this, id, name, entityName, entityType));
		}
        
		return mask;
	}

    public MetaMask createMetaMask
            (String name, MaskTypeEnum type, String entityName)
        throws RepositoryException
    {
        name = trimArgument ("mask", name);
        entityName = trimArgument ("entity", entityName);
        String id = name + "." + type.getString () + "." + entityName;
        MetaMask mask = (MetaMask)getEntry (PREFIX_METAMASK, id);

		if (mask == null) {
			addEntry (PREFIX_METAMASK, mask = new MetaMask (this, id,  name,  type, entityName));
		}
        
		return mask;
	}

	public MetaMask createMetaMask (Entity entity, MetaRelation metaRelation) throws RepositoryException {
        
    	return createMetaMask (metaRelation.getMask (), 
    						   AxalantRelation.getMaskTypeEnum (metaRelation.getTypeEnum ()),
    						   entity.getName (),
    						   metaRelation.getChild (),
				               metaRelation.getView ());
	}

	public MetaMask createMetaMask (String name, String type, String parent, String child, String view) 
	throws RepositoryException {
		return createMetaMask (name, MaskTypeEnum.fromValue (type), parent, child, view);
	}
 
    /**
     * Creates a MetaMask object for a parent/child relation.
     */
    public MetaMask createMetaMask
            (String name, MaskTypeEnum type,
             String parent, String child, ViewTypeEnum view)
        throws RepositoryException
    {
		return
            createMetaMask (name, type, parent, child, view.getString ());
	}

    /**
     * Creates a MetaMask object for a parent/child relation.
     */
    public MetaMask createMetaMask
            (String name, MaskTypeEnum type,
             String parent, String child, String view)
        throws RepositoryException
    {
        name = trimArgument ("mask", name);
        parent = trimArgument ("parentEntity", parent);
        child = trimArgument ("childEntity", child);
        
        // A null view becomes the text "null" in the id.
        String id = name + "." + type.getString () + "." + parent + "." + child + "." + view; 
        MetaMask mask = (MetaMask)getEntry (PREFIX_METAMASK, id);
        
		if (mask == null) {
			
            addEntry (PREFIX_METAMASK, 
                      mask =
                          new MetaMask (this, id, name, type, parent, child, view));
		}
        
		return mask;
	}
    
    public MetaMask createMetaMask (String usxName, String usxPar, boolean callPreMaskUsx, boolean allFields) {
        return createMetaMask (usxName, usxPar, callPreMaskUsx, allFields ? "on" : "off");
    }

    public MetaMask createMetaMask (String usxName,
                                    String usxPar,
                                    boolean callPreMaskUsx,
                                    String allFields)
    {
        // These arguments are not trimmed. For example, ("u", "p", true, "on") gives the id
        // "u.p.true.on".
        String id = usxName + "." + usxPar + "." + callPreMaskUsx
            + "." + allFields;

        MetaMask mask = (MetaMask)getEntry (PREFIX_METAMASK, id);
        
        if (mask == null) {
            addEntry (PREFIX_METAMASK, 
                      mask = new MetaMask
                          (this, id, usxName, usxPar, callPreMaskUsx, allFields));
        }
        
		return mask;
    }
    
	public MetaMenu createMetaMenu (String name)
        throws RepositoryException
    {
		name = trimArgument ("menu", name);
        
        // The menu is only read from the map here. If it is not found, a new MetaMenu is built and
        // is not stored by this method.
        MetaMenu menu = (MetaMenu)getEntry (PREFIX_METAMENU, name);
        
        if (menu == null) {
			menu = new MetaMenu (this, name);
        }

		return menu;
	}
    
    public MetaMenu createMetaMenu (String name, MenuTypeEnum type)
        throws RepositoryException
    {
        name = trimArgument ("menu", name);
        MetaMenu menu = (MetaMenu)getEntry (PREFIX_METAMENU, name);

		if (menu == null) {
			menu = new MetaMenu (this, name, type);
		}

		return menu;
	}

    public MetaMenu createMetaMenu (String name,
                                    MenuTypeEnum type, boolean button)
        throws RepositoryException
    {
		MetaMenu menu = null;
        name = trimArgument ("menu", name);
        // An empty name, after trimming, returns null from this overload.
        if (name.length() > 0) { 
			menu = (MetaMenu)getEntry (PREFIX_METAMENU, name);

			if (menu == null) {
				menu = new MetaMenu (this, name, type, button);
			}
        }

		return menu;
    }
    
    MetaField createMetaField (StringList list) {
        return new MetaField (this, list);
    }
    
    EntityRecord createEntityRecord (Entity entity, EciResultSet resultSet) {
        AxalantEntity oAxalantEntity = (AxalantEntity)entity;
        AxalantEntityRecord record = null;
        Record entry = null;
        
        // Foreign entities are not looked up, and addRecordEntry does not store their records
        // either, so each result set builds a new record.
        if (!entity.isForeign ()) {
            entry = getRecordEntry
                (oAxalantEntity, resultSet.getString (entity.getIdAttributeName ()));
        }
        
        if (entry == null) {
            record = (AxalantEntityRecord)oAxalantEntity.createEntityRecord (resultSet);
            addRecordEntry (record);
        } else if (!(entry instanceof EntityRecord)) {
            throw new RepositoryException ("object " + entry.getId ()
                                         + " is not an entity record");
        } else {
            record = (AxalantEntityRecord)entry;
            // A record already cached is updated in place and gets modified() only when its values
            // differ from the result set. Callers keep the same instance.
            if (!record.equals (resultSet)) {
                record.setValues (resultSet);
                record.modified ();
            }
        }
		
        return record;
    }
    
    Record createRecord (Relation relation, EntityRecord parent,
                         EciResultSet resultSet)
    {
        AxalantRelation axalantRelation = (AxalantRelation)relation;
        AxalantRelationRecord record = null;
        Record entry = null;

        if (!axalantRelation.isForeign ()) {
            entry = getRecordEntry
                (axalantRelation, resultSet.getString (relation.getIdAttributeName ()));
        }
        
        if (entry == null) {
            record = (AxalantRelationRecord)axalantRelation.createRecord (parent, resultSet);
            addRecordEntry (record);
        } else if (!(entry instanceof RelationRecord)) {
            throw new RepositoryException ("object " + entry.getId ()
                                         + " is not a relation record");
        } else {
            record = (AxalantRelationRecord)entry;
            if (!record.equals (resultSet)) {
                record.setValues (resultSet);
                record.modified ();
            }
        }
        
        return record;
    }

    AxalantWidgetRecord createWidgetRecord
            (AxalantWidget wdg, EciResultSet resultSet)
    {
        return createWidgetRecord (wdg, resultSet, null);
    }

    AxalantWidgetRecord createWidgetRecord
            (AxalantWidget wdg, EciResultSet resultSet,
             BooleanHolder modifiedHolder)
    {
        return createWidgetRecord (wdg, resultSet, modifiedHolder, null);
    }

    AxalantWidgetRecord createWidgetRecord (AxalantWidget wdg,
                                            EciResultSet resultSet,
                                            BooleanHolder modifiedHolder,
                                            BooleanHolder rowUpdatedHolder)
    {
        AxalantWidgetRecord rec = null;
        Record entry = null;

        // The defaults are modified=true and rowUpdated=false. Only a cached record whose values
        // are unchanged sets modified to false and reports whether updateRow changed the row.
        if (modifiedHolder != null)
            modifiedHolder.value = true;
        if (rowUpdatedHolder != null)
            rowUpdatedHolder.value = false;

        entry = getRecordEntry
            (wdg, resultSet.getString (wdg.getIdAttribute ().getName ()));

        if (entry == null) {
            rec = wdg.createWidgetRecord (resultSet);
            addRecordEntry (rec);
        } else if (!(entry instanceof AxalantWidgetRecord)) {
            throw new RepositoryException ("object " + entry.getId ()
                                         + " is not a widget record");
        } else {
            rec = (AxalantWidgetRecord)entry;
            if (!rec.isEqual (resultSet, false)) {
                rec.setValues (resultSet);
                rec.modified ();

            } else {
                boolean rowChanged = rec.updateRow (resultSet);
                if (modifiedHolder != null)
                    modifiedHolder.value = false;
                if (rowUpdatedHolder != null)
                    rowUpdatedHolder.value = rowChanged;
            }
        }

        return rec;
    }
    
	/**
	 * Gets the associated EDB connection. This is equivalent to the
	 * value provided to the constructor. Throws
     * <code>ConnectionException</code> if the connection has not been
     * established yet or has already been closed.
     * @see com.jalvono.eci.EciCon
	 */
	public EciCon getConnection () throws ConnectionException
    {
        EciConnection con = getEciConnection ();
        return con instanceof EciCon ? (EciCon)con : null;
	}

    public EciConnection getEciConnection () throws ConnectionException {
        enter ("getConnection", "");
        
        // Throws once dispose has run or the connection is no longer connected.
        if (!isConnected ()) {
            ConnectionException e = new ConnectionException ("Not connected");
            leave ("getConnection", e);
            throw e;
        }

        leave ("getConnection", "");
        return theConnection;
    }

    /**
     * Returns boolean value indicating a connected EDB connection.
     * @return <b>true</b> if a connection has been initialized, 
     * <b>false</b> otherwise
     */
    public boolean isConnected ()
    {
        return theConnection != null && theConnection.isConnected ();
    }
    
    public EciConPool getConnectionPool () {
    	return theConPool;
	}  

	/**
     * Performs an ECI function call without arguments.
     * @param function The function name
     * @return An <code>EciPar</code> instance containing result
     * parameters
     * @exception ConnectionException The connection is invalid
     * @exception CallException The function call failed
     * @see com.jalvono.eci.EciCon
     */
    public EciPar callEci (String function)
        throws ConnectionException, CallException {
        return callEci (function, new EciPar ());
    }

    /**
     * Performs an ECI function call with a single string argument.
     * @param function The function name
     * @param argument The argument string
     * @return An <code>EciPar</code> instance containing result
     * parameters
     * @exception ConnectionException The connection is invalid
     * @exception CallException The function call failed
     * @see com.jalvono.eci.EciCon
     */
    public EciPar callEci (String function, String argument)
        throws ConnectionException, CallException
    {
        EciParBuffer par = new EciParBuffer ();
        par.add (argument);
        // The buffer is closed with end() before it is wrapped into an EciPar.
        par.end ();

        return callEci (function, new EciPar (par));
    }

    /**
     * Performs an ECI function call with a function call argument
     * buffer.
     * @param function The function name
     * @param par The function call argument buffer
     * @return An <code>EciPar</code> instance containing result
     * parameters
     * @exception ConnectionException The connection is invalid
     * @exception CallException The function call failed
     * @see com.jalvono.eci.EciCon
     */
    public EciPar callEci (String function, EciParBuffer par)
        throws ConnectionException, CallException {
        return callEci (function, new EciPar (par));
    }

    /**
     * Performs an ECI function call with an argument stored in an
     * <code>EciPar</code> instance.
     * @param function The function name
     * @param par The function call argument
     * @return An <code>EciPar</code> instance containing result
     * parameters
     * @exception ConnectionException The connection is invalid
     * @exception CallException The function call failed
     * @see com.jalvono.eci.EciCon
     */
    public EciPar callEci (String function, EciPar par)
        throws ConnectionException, CallException
    {
        // The pool is copied to a local first, because dispose can null the field while a call is
        // under way. A missing or invalid pool is reported as ConnectionException.
        EciConPool pool = theConPool;

        if (pool == null || !pool.isValid ())
            throw new ConnectionException ("Not connected");

        return pool.call (function, par);
    }

    //----------------------------------------------------------------------
    //  CALLBACK SESSIONS
    //----------------------------------------------------------------------

    /**
     * Creates and opens a callback connection (server).
     * @param packageName the package that shall be used.
     * @return The result of switching UI mode
     */
    public UsxCallableResult startCallbackServer (String packageName) {
        return startCallbackServer (packageName, true);
    }

    /**
     * Creates and opens a callback connection (server).
     * @param packageName the package that shall be used.
     * @return The result of switching UI mode
     */
    public UsxCallableResult startCallbackServer
            (String packageName, boolean guiFlag)
    {
    	return startCallbackServer (null, packageName, guiFlag);
    }

    /**
     * Creates and opens a callback connection (server).
     * @param packageName the package that shall be used.
     * @return The result of switching UI mode
     */
    public synchronized UsxCallableResult startCallbackServer
            (Object context, String packageName, boolean guiFlag)
    {
        enter ("startCallbackServer", "context=" + context
            + ", packageName=" + packageName + ", guiMode=" + guiFlag);

        UsxCallableResult result = null;

        // Does nothing and returns null when a callback server already exists. The package and GUI
        // flag are remembered here for the restart in initServer.
        if (theCallbackServer == null) {
            theCallablePackage = packageName;
            theGuiFlag = guiFlag;

            try {
                theCallbackServer =
                    EciConnectionFactory.createCallbackServer
                        (getEciConnection (), null);
                theCallbackServer.getCallableManager ()
                    .register (null, new EciLoader (packageName));
                theCallbackServer.addListener (new CallbackServerListener ());
                theCallbackServer.setContext (context);
                theCallbackServer.start ();
                
                // With the GUI flag, the server session is switched by the edb_mod_graph USX, and
                // that call's result is returned. Without it, a result that always yields 0 is
                // returned.
                if (guiFlag) {
                    trcMsg ("Switching server session type\n");
                    result = executeUsx ("edb_mod_graph", new UsxParam (""));
                } else {
                    result = new UsxCallableResult () {
                        public Integer getResult () {
                            return 0;
                        }
                    };
                }

                // Listeners that addListenerForCallbackServer buffered before the server existed
                // are attached only now that it has started.
                addEarlyListeners ();
            } catch (Throwable t) {
                errMsg ("Unable to open callback connection: " + t);
                Trace.printStackTrace (this, t);
                // On any failure the field is reset so a later call can try again. The result
                // stays null, and listeners still buffered stay in bufferListeners.
                theCallbackServer = null;
            }

        }

        leave ("startCallbackServer", "result=" + result);
        return result;
    }

    public synchronized void stopCallbackServer ()
    {
        enter ("stopCallbackServer", "");
        if (theCallbackServer != null) {
            // Listeners added to this server are dropped with it. Only those still in
            // bufferListeners reach a server started later.
            theCallbackServer.interrupt ();
            theCallbackServer.setContext (null);
            theCallbackServer = null;
        }

        leave ("stopCallbackServer", "");
    }

    /**
     * Returns <b>true</b> if a callback server has been started for
     * this instance and is still alive.
     */
    public boolean hasCallbackServer ()
    {
        return theCallbackServer != null && theCallbackServer.isAlive ();
    }

    public MaskDateFormat getMaskDateFormat () {
        return theLanguageMan.getMaskDateFormat ();
    }

	public DateFormat getDatabaseDateFormat () {
		return theDatabaseDateFormat;
	}

    /**
     * Parses a date String in the current user language/user locale
     */
    public Date parseDate (String sDate) {
        Date date = getMaskDateFormat ().parseDate (sDate);
        
        // If parsing fails and the connection's date format differs from mask pattern 2, the
        // language manager is reinitialised and parsing is tried once more. A null input is not
        // retried.
        if (date == null && sDate != null) {
            // try with connection date format
            String dateFormat = getConnection ().getDateFormat ();
            if (!getMaskDateFormat ().getPattern (2)
                    .equals (dateFormat))
            {
                // this reinits the connection date format
                theLanguageMan.reinit ();
                date = getMaskDateFormat ().parseDate (sDate);
            }
        }
        
        return date;
    }
    
    /**
     * Formats a date in the current user language/user locale
     */
    public String formatDate (Date date) {
        return formatDate (date, 2);
    }
    
    /**
     * Formats a date in the current user language/user locale
     */
    public String formatDate (Date date, int iType) {
        return getMaskDateFormat ().format (date, iType);
    }

    public String getUserLanguage () {
        return theLanguageMan.getUserLanguage ();
    }

    public Locale getUserLocale () {
        return theLanguageMan.getUserLocale ();
    }

    public String getSystemLanguage () {
        return theLanguageMan.getSystemLanguage ();
    }

    public Locale getSystemLocale () {
        return theLanguageMan.getSystemLocale ();
    }

    public Enumeration<String> languages () {
        return theLanguageMan.languages ();
    }

    public StringIterator languageShortcuts () {
        return theLanguageMan.languageShortcuts ();
    }
    
    public String getLanguageName (String lngShortcut) {
        return theLanguageMan.getLanguageName (lngShortcut);
    }

    public String getLanguageShortcut (String lngName) {
        return theLanguageMan.getLanguageShortcut (lngName);
    }

    public boolean isEncodedLanguage (String lngShortcut) {
        return theLanguageMan.getLanguageDesc (lngShortcut).isEncoded ();
    }

    public String getDefaultAsString (String sName) throws RepositoryException {
        return (String)getDefault (sName, "S", false);
    }

    public String getDefaultAsString (String sName, boolean cacheIt)
        throws RepositoryException
    {
        return (String)getDefault (sName, "S", cacheIt);
    }

    public String getDefaultAsString
            (String sName, String sValue)
    {
        return getEciConnection ().getDefaultAsString (sName, sValue, false);
    }

    public String getDefaultAsString
            (String sName, String sValue, boolean cacheIt)
    {
        return getEciConnection ().getDefaultAsString (sName, sValue, cacheIt);
    }

    public Object getDefault (String sName, String sType)
        throws RepositoryException, IllegalArgumentException
    {
        return getDefault (sName, sType, false);
    }

    public Object getDefault
            (String sName, String sType, boolean cacheIt)
        throws RepositoryException, IllegalArgumentException
    {
        Object oDefault = null;
        
        try {
            // Defaults are read from the main connection, not the pool. A CallException is wrapped
            // with the name and type.
            oDefault = theConnection.getDefault (sName, sType, cacheIt);
        } catch (CallException e) {
            throw new RepositoryException ("Default " + sName + "/" + sType + " not found", e);
        }
        
        return oDefault;
    }
    
    public EciDefault getDefault (String sName, boolean cacheIt)
        throws RepositoryException
    {
        EciDefault result = null;
        
        try {
            result = theConnection.getDefault (sName, cacheIt);
        } catch (CallException e) {
            throw new RepositoryException ("Default " + sName + " not found", e);
        }
        
        return result;
    }

    public String getMessage (String sName)
        throws ConnectionException
    {
        return getEciConnection ().getMessage (sName);
    }

    public String getMessage (String sName, String sArg)
        throws ConnectionException
    {
        return getEciConnection ().getMessage (sName, sArg);
    }

    public String getMessage (String sName, StringList args)
        throws ConnectionException
    {
        return getEciConnection ().getMessage (sName, args);
    }

    public String getMessage (int eciErrCode)
        throws ConnectionException
    {
        return getEciConnection ().getMessage (eciErrCode);
    }

    public String getConfigParam (String sName) throws ConnectionException
    {
        // The empty string selects the entry stored without a language.
        return getConfigParam (sName, "");
    }
    
    public String getConfigParam (String sName, String sLanguage)
        throws ConnectionException
    {
        enter ("getConfigParam", "name=" + sName + ", lng=" + sLanguage);
        
        String result = null;

        try {
            AxalantEntity edbCfg = createAxalantEntity (C_EDB_CONFIG);
            String[] names =
                {A_CFG_EDB_ID, A_CFG_EDB_ID2 };
            String[] values =
                {sName, sLanguage };
            RecordList recs = edbCfg.getRecordList (names, values);
            
            // The value is used only when exactly one record matches both id and language. No
            // match or several matches give null.
            if (recs.size () == 1)
                result =
                    recs.get (0).getString (A_CFG_EDB_VALUE);
            else if (recs.size () > 1)
                trcMsg ("More than one config param found: " + recs);
            else
                trcMsg ("No encoding config param found\n");
        } catch (ConnectionException e) {
            // Connection failures are passed on to the caller. Any other failure is logged and
            // returns null, which initEncoding treats as "no parameter".
            throw e;
        } catch (Throwable t) {
            trcMsg ("Unable to read encoding config param: " + t.getMessage ());
            Trace.printStackTrace (this, t);
        }

        leave ("getConfigParam", "value=" + result);
        
        return result;
    }


	protected void initEncoding() 
	{
		// The flag is reset before setEncoding is called. Without this, a reconnect after the
		// server had set the encoding would make setEncoding throw IllegalStateException.
		serverControlledEncoding = false;
		String enc = getConfigParam ("EDB-CHR-ENC-JVM");
        if (enc != null) {
            try {
                trcMsg ("Setting encoding to " + enc);
                setEncoding (enc);
                serverControlledEncoding = true;
            } catch (UnsupportedEncodingException e) {
                errMsg ("Config param EDB-CHR-ENC-JVM contains " +
                        "unsupported encoding '" + enc + "'\n");
            }
        } else {
            trcMsg ("No encoding config param found\n");
        }
	}


    public synchronized void setCallableManager (UsxCallableManager callMan) {
        enter ("setCallableManager", "callMan=" + callMan);
        
        if (callMan == null)
            throw new NullPointerException ("CallableManager must no be null");
        
        theCallMan = callMan;
        
        leave ("setCallableManager", "");
    }

    /**
     * @throws RepositoryException The user language could not be set on
     * the server
     */
    public synchronized void setUserLanguage (String lng)
        throws RepositoryException
    {
        enter ("setUserLanguage", "lng=" + lng);
        theLanguageMan.setUserLanguage (setLanguageOnServer (lng, "lng_set_act_usr"));
        leave ("setUserLanguage", "");
    }

    /**
     * @throws RepositoryException The system language could not be set
     * on the server
     */
    public synchronized void setSystemLanguage (String lng)
        throws RepositoryException
    {
        enter ("setSystemLanguage", "lng=" + lng);
        theLanguageMan.setSystemLanguage (setLanguageOnServer (lng, "lng_set_act_sys"));
        leave ("setSystemLanguage", "");
    }

    protected synchronized String setLanguageOnServer (String lng, String usx) throws RepositoryException {
        enter ("setLanguageOnServer", "lng=" + lng);
        RepositoryException re = null;
        String shortcut = null, lngName = null;
        
        // lng may be a language shortcut or a language name. The server USX receives the name, and
        // the language manager is given the returned shortcut.
        if (null != (lngName = getLanguageName (lng))) {
            shortcut = lng;
        } else if (null != (shortcut = getLanguageShortcut (lng))) {
            lngName = lng;
        } else {
            re = new RepositoryException ("Illegal language argument " + lng);
            leave ("setLanguageOnServer", re);
            throw re;
        }

        try {
            // A non-zero return code counts as failure, just like a CallableException. Either way
            // the language on the client is left unchanged.
            int rc = callUsx (":server:" + usx, new UsxParam (lngName));
            if (rc != 0) {
                re = new RepositoryException
                    ("Call to " + usx + " failed, rc=" + rc);
                leave ("setLanguageOnServer", re);
                throw re;
            }
        } catch (CallableException e) {
            errMsg ("Unable to set user language: " + e.getMessage ());
            re = new RepositoryException ("Unable to set language", e);
            leave ("setLanguageOnServer", re);
            throw re;
        }
        
        leave ("setLanguageOnServer", "shortcut=" + shortcut);
        return shortcut;
    }

    /**
     * Sets a different user group for this instance's connection.
     * @throws RepositoryException The user group could not be set
     */
    public synchronized void setGroup (String groupName)
        throws RepositoryException
    {
        enter ("setGroup", "");
        
        try {
            int rc = callUsx (":server:prt_mod_grp", new UsxParam (groupName));
            if (rc == 0) {
                // After a successful group change, the pool's user information is read again.
                theConPool.getUserInfo ();
            } else {
                RepositoryException re = new RepositoryException
                    ("Call to prt_mod_grp failed, rc=" + rc);
                leave ("setGroup", re);
                throw re;
            }
        } catch (CallableException e) {
            errMsg ("Unable to set group: " + e.getMessage ());
            throw new RepositoryException ("Unable to set group", e);
        }
        
        leave ("setGroup", "");
    }
    
    /**
     * @throws RepositoryException The user's password could not be set
     */
    public final synchronized void setPassword
            (String currentPwd, String newPwd)
        throws RepositoryException
    {
        enter ("setPassword", "");
        
        if (theConnection != null) {
            try {
                theConnection.setPassword (currentPwd, newPwd);
            } catch (CallException e) {
                String err = "Unable to set the password: " + e.getMessage ();
                errMsg (err);
                throw new RepositoryException (err, e);
            }
            // The pool's adoptAuth runs only after the main connection has accepted the new
            // password.
            theConPool.adoptAuth ();
        }

        leave ("setPassword", "");
    }

    /**
     * Sets the version view to be used.
     * @param view The version view
     * @throws RepositoryException The version view could not be set on
     * the server
     */
    public synchronized void setVersionView (VersionViewEnum view)
        throws RepositoryException, PropertyVetoException
    {
        enter ("setVersionView", "view=" + view);
        if (theVersionView != view) {
            // The order is veto, then the server call, then the change event, then the field. A
            // veto or a failed server call leaves theVersionView and the property listeners
            // unchanged.
            theVetoSupport.fireVetoableChange
                ("VersionView", theVersionView, view);
            setVersionViewAndDate (view, theProdDate);
            thePropSupport.firePropertyChange
                ("VersionView", theVersionView, view);
            theVersionView = view;
        }
        leave ("setVersionView", "");
    }

    /**
     * Sets the version view's production date.
     * @param date The current version production date for this
     * instance
     * @throws RepositoryException The version view could not be set on
     * the server
     * @see #setVersionView(VersionViewEnum)
     */
    public synchronized void setProductionDate (String date)
        throws RepositoryException, PropertyVetoException
    {
        enter ("setProductionDate", "date=" + date);
        
        // theProdDate is set by initServer, to "@NOW" for views other than PRODUCTION. The server
        // is told about a new date only in the PRODUCTION view. In other views the date is just
        // stored and is sent by the next setVersionViewAndDate.
        if (!theProdDate.equals (date)) {
            theVetoSupport.fireVetoableChange ("ProductionDate", theProdDate, date);
            if (theVersionView == VersionViewEnum.PRODUCTION)
                setVersionViewAndDate (theVersionView, date);
            thePropSupport.firePropertyChange ("ProductionDate", theProdDate, date);
            theProdDate = date;
        }

        leave ("setProductionDate", "");
    }

    /**
     * Get the current versionview mode
     * @return current mode
     */
    public VersionViewEnum getVersionView () {
        return theVersionView;
    }

    /**
     * Get the title for the current versionview mode (language dependent)
     * @return the title string
     */
    public String getVersionViewTitle () throws RepositoryException {
        // The title is the text of the EDB_DFV_CRM_VIE menu entry whose parameter equals the view
        // number as a string. If no entry matches, the result is "".
        int viewNo = getVersionView().getInt();
        String view = String.valueOf (viewNo);
        MetaMenu m = createMetaMenu
            ("EDB_DFV_CRM_VIE", MenuTypeEnum.MEN_NOS);
        MetaMenu.SelectionEnumeration it = m.selections ();
        String viewTitle = "";

        while (it.hasMoreElements ()) {
            MetaMenuSelection msel = it.nextElement ();
            if (msel.getParam ().equals (view)) {
                viewTitle = msel.getText ();
                break;
            }
        }
        
        return viewTitle;
    }

    /**
     * Get the current production date
     * @return Current production date
     */
    public String getProductionDate () {
        return theProdDate;
    }

    /**
     * Gets the EDB's maximum BLOB size.
     */
    public int getMaxBlobSize () {
        return theMaxBlobSize;
    }
    
    /**
     * Gets the EDB version number as retrieved from the 
	 * <code>EDB-VERSION</code> default.
     */
    public String getEdbDumpVersion () {
        return getDefaultAsString ("EDB-VERSION", "<unknown>", true);
    }
    
    /**
     * Returns a list of EDB modules including capabilities for each of
     * them.
     */
    public Map<String,StringList> getEdbModuleInfo () 
        throws CallException, ConnectionException 
    {
        EciPar par = callEci ("eci_get_mod_inf");
        LinkedHashMap<String,StringList> map =
            new LinkedHashMap<String,StringList> (par.getParNum ());
        
        // Each result parameter i holds the module name, a value that is skipped, and an optional
        // module id. Its list holds the capabilities. The LinkedHashMap keeps the server's order,
        // and a repeated id replaces the earlier entry.
        for (int i = 1; i <= par.getParNum (); i++) {
            String moduleName = par.get (i);
            // skip the next value
            par.get ();
            String moduleId = par.get ();
            if (moduleId == null)
                moduleId = moduleName;

            StringList sl = new StringArray ();
            for (String s : par.getList (i))
                sl.add (s);
            
            map.put (moduleId, sl);
        }
        
        return map;
    }

    /**
     * Get the EDB entity name from an EDB type name.
     */
    public static String getMasterName (String name) {
        if (null != name) {
            int pos = name.indexOf ('.');
            // "ART.CUR" gives "ART", and "ART" stays "ART". A null name is returned unchanged.
            name = pos == -1 ? name : name.substring (0, pos);
        }
        return name;
    }

    /**
     * Get the EDB type name from qualified EDB type name.
     */
    public static String getTypeName (String name) {
        if (null != name) {
            int pos = name.indexOf ('.');
            // The text after the first dot: "ART.CUR" gives "CUR", "A.B.C" gives "B.C", and a name
            // without a dot gives "". A null name returns null.
            name = pos == -1 ? "" : name.substring (pos +1, name.length ());
        }
        return name;
    }

    public InfoPropertyManager<EciPar> getInfoPropMan () {
    	return theInfoPropMan;
    }

    public void setInfoPropMan (InfoPropertyManager<EciPar> infoPropMan) {
    	theInfoPropMan = infoPropMan;
    }

    /**
     * Sets a capability via <code>eci_use_cap</code>. The result is
     * cached internally so that a subsequent call of
     * {@link #hasCapability(String, String)} returns the same result.
     *
     *  @return <b>true</b> if the server confirms the activation,
     *  <b>false</b> in all other cases.
     */
    public boolean useCapability (String modId, String capability, boolean useIt) {
        String eciUseCap = "eci_use_cap";
        String mapKey = modId + ":" + capability;
        boolean result = false;

        // theCapabilityMap holds both per-capability results, keyed "modId:capability", and a
        // FALSE marker keyed by the function name once the server has answered rc 100 for it. With
        // the marker set, this returns false without calling the server.
        if (theCapabilityMap.get (eciUseCap) == Boolean.FALSE) {
            trcMsg ("Could not set " + modId + " capability " + capability
                + ", function " + eciUseCap + " not available");
            return result;
        }
        try {
            EciParBuffer par = new EciParBuffer ();
            par.add (modId);
            par.addNew (capability);
            String useItPar = useIt ? "on" : "off";
            par.addNew (useItPar);
            EciPar retPar = callEci (eciUseCap, par);
            String capState = retPar.get (1);
            if (useItPar.equals (capState)) {
                trcMsg (modId + " capability "
                        + capability + " turned " + retPar.get (1));
                result = useIt;
            } else if ("n/a".equals (capState)) {
                warnMsg (modId + " capability "
                        + capability + " not available");
            } else {
                warnMsg ("Server could not activate " + modId + " capability "
                        + capability);
            }
            // Every cached entry is dropped here, including an "eci_has_cap" unavailable marker.
            // Only the confirmed state of this capability is kept: true only if the server echoed
            // "on". A later hasCapability for it therefore returns this result without a server
            // call.
            synchronized (theCapabilityMap) {
                // get rid of all!
                theCapabilityMap.clear ();
                // cache just this one
                theCapabilityMap.put (mapKey, result);
            }
        } catch (CallException e) {
            // Only rc 100 marks the function as unavailable. Any other CallException is swallowed,
            // returns false and caches nothing, so the next call tries the server again.
            if (e.getRC () == 100) {
                warnMsg ("Could not activate " + modId + " capability "
                    + capability + ", function " + eciUseCap + " not available");
                theCapabilityMap.put (eciUseCap, Boolean.FALSE);
            }
        }
        return result;
    }

    /**
     * Checks a capability via <code>eci_has_cap</code>. Returns
     * <b>false</b> if the function is not available instead of throwing
     * an exception. Results are cached internally.
     */
    public boolean hasCapability (String modId, String capability) {
        String eciHasCap = "eci_has_cap";
        String mapKey = modId + ":" + capability;
        boolean result = false;
        Boolean mapEntry = null;

        if (theCapabilityMap.get (eciHasCap) == Boolean.FALSE) {
            trcMsg ("Could not check " + modId + " capability "
                    + capability + ", function " + eciHasCap + " not available");
        } else if (null != (mapEntry = theCapabilityMap.get (mapKey))) {
            // return cached result (normal case)
            result = mapEntry;
        } else {
            try {
                EciParBuffer par = new EciParBuffer ();
                par.add (modId);
                par.addNew (capability);
                EciPar retPar = callEci (eciHasCap, par);
                String capState = retPar.get (1);
                // Only the reply "y" counts as available. Any other reply is cached as false until
                // useCapability clears the cache.
                result = "y".equals (capState);
                theCapabilityMap.put (mapKey, result);
            } catch (CallException e) {
                if (e.getRC () == 100) {
                    warnMsg ("Could not check " + modId + " capability "
                             + capability + ", function "
                             + eciHasCap + " not available");
                    theCapabilityMap.put (eciHasCap, Boolean.FALSE);
                }
            }
        }
        
        return result;
    }

    public String toString () {
        return "AxalantRepository#" + theId + "["
            + (theConnection != null ? theConnection.toString () : "Not connected")
            + "]";
    }
    
    public String getRCSId () {
        return getClassRCSId ();
    }

    public static String getClassRCSId () {
        return "$Id: AxalantRepository.java,v 34.25 2007/09/05 13:25:37 devuser Exp $";
    }
    
    /*********************************************************************
     *   PACKAGE METHODS
    **********************************************************************/

	synchronized void addRecord (AxalantRecord record) {
		// Foreign records are never registered. Registering the same class and id twice throws.
		if (!record.isForeign()) { 
			if (null != getRecord (record.getAxalantClass (), record.getId ())) {
				throw new RepositoryException ("Record "
											   + record.getId ()
											   + " already registered");
			}
			addRecordEntry (record);		
		}
	}
	
    synchronized void removeRecord (AxalantRecord record) {
        if (!record.isForeign()) 
        	if (null != getRecord(record.getAxalantClass(), record.getId())) {
        		removeRecordEntry(record);
        	}	
	}

    MapEntry getEntry (String prefix, String id) {
    	// An empty or null id is rejected before the lookup. The map key is the prefix followed by
    	// the id.
    	if (id == null || id.length() == 0) {
			throw new RepositoryException("Empty ID");
    	}	
        return (MapEntry)readFromMap (prefix + id);
    }

    void addEntry (String prefix, Mappable entry) {
        // Local entries are rejected. Foreign entries are skipped without error and never cached.
        if (entry.isLocal ())
            throw new RepositoryException ("Cannot store local entry " + entry);
        if (!entry.isForeign()) { 
        	String id = entry.getId();
        	if (id == null || id.length() == 0) {
    			throw new RepositoryException("Empty ID");
        	}	
            writeToMap (prefix + entry.getId (), entry);
        } 
    }

    void removeEntry (String prefix, Mappable entry) {
        if (!entry.isForeign()) { 
        	String id = entry.getId();
        	if (id == null || id.length() == 0) {
    			throw new RepositoryException("Empty ID");
        	}	
            removeFromMap (prefix + entry.getId ());
        }
    }

    AxalantRecord getRecordEntry (AxalantClass clazz, String id) {
		AxalantRecord rec = null;
	    
		if (id != null && id.length () > 0) {
			rec = (AxalantRecord)readFromRecordMap
                (clazz, getRecordKey (clazz, id));
		}
        
		return rec;
    }
    
    final Object getRecordKey (AxalantRecord rec) {
        return getRecordKey (rec.getAxalantClass (), rec.getId ());
    }

    final Object getRecordKey (AxalantClass clazz, String id) {
        // The record key joins the class prefix and the id with a dot, e.g. prefix "P" and id
        // "123" give "P.123".
        return clazz.getPrefix () + "." + id;
    }

    void addRecordEntry (AxalantRecord record) {
        // Widget records are the only local records that may be stored.
        if (record.isLocal () && !(record instanceof AxalantWidgetRecord)) {
            throw new RepositoryException
                ("Cannot store local record " + record);
        }
        if (!record.isForeign()) { 
        	String id = record.getId();
        	if (id == null || id.length() == 0) {
    			throw new RepositoryException("Empty ID");
        	}	
			writeToRecordMap (record);
        }
    }

    void removeRecordEntry (AxalantRecord record) {
        if (!record.isForeign()) { 
        	String id = record.getId();
        	if (id == null || id.length() == 0) {
    			throw new RepositoryException("Empty ID");
        	}	
            removeFromRecordMap (record);
        }    
    }

    Constructor<?> checkClassImpl (Class<?> clazz, Class<?> superClass)
        throws RepositoryException
    {
        Constructor<?> constr = null;
		
		// Only the superclass chain is walked, so an interface passed as superClass never matches.
		// The class itself counts, e.g. AxalantEntity passes for AxalantEntity.
		if (!hasSuperClass(clazz, superClass)) {
			errMsg ("Need a " + superClass.getName() + " subclass, got " + clazz.getName());
            throw new RepositoryException ("Need a " + superClass.getName () + " subclass");
        }
        
		try {
            constr = clazz.getConstructor();
        } catch (Exception e) {
			errMsg ("Invalid implementation: " + e + "\nNeed a public default constructor\n");
            throw new RepositoryException
				("Invalid implementation", e);
		}

		return constr;
    }
	
	boolean hasSuperClass(Class<?> subClass, Class<?> superClass){
    	boolean bOk = false;
    	
    	// For example, with a subclass of AxalantType and AxalantEntity as superClass, the loop
    	// climbs one level per pass and stops on a match or after Object, when getSuperclass
    	// returns null.
    	do {
    		bOk = (subClass == superClass);
    		if(!bOk){
    			subClass = subClass.getSuperclass();		
    		}
    	} 
		while (!bOk && subClass != null);
			
		return bOk;
	}
	
    private void parseEntities (EciPar par) {
        int iCount = par.getParNum ();

        // The reply comes in two shapes. With exactly two parameters, they are read as parallel
        // lists of names and titles. Any other count means one entity name per parameter, with no
        // titles. In the list shape, the shorter list sets the count, and empty titles are not
        // stored, so getEntityTitle falls back to the name.
        if (iCount != 2) {
            trcMsg ("There are " + iCount + " entities\n");
            theEntities = new String [iCount];
            for (int i = 0; i < iCount; i++) {
                theEntities[i] = par.get (i + 1);
            }
        } else {
            StringList nameList = par.getList (1);
            StringList titleList = par.getList (2);
            iCount = Math.min (nameList.size (), titleList.size ());
            trcMsg ("There are " + iCount + " entities\n");
            theEntities = new String [iCount];
            for (int i = 0; i < iCount; i++) {
                theEntities[i] = nameList.getString (i);
                String sTitle = titleList.getString (i);
                if (sTitle.length () != 0)
                    theEntityTitles.put (theEntities[i], sTitle);
            }
        }
    }

	protected AxalantClass newInstance (String axalantClassName, Class<?> defaultClass)
        throws RepositoryException
    {
		Class<?> clazz = null;

		try {
			// A name that cannot be loaded throws right away and does not fall back to the default
			// class. Only a null result from ClassHelper.forName selects defaultClass.
			clazz = ClassHelper.forName(axalantClassName);
		} catch (Throwable t) {
			errMsg("Class<?> " + axalantClassName + " not found\n");
			Trace.printStackTrace(this, t);
			throw new RepositoryException("Class<?> " + axalantClassName + " not found");
		}			

		if (clazz == null) 
			clazz = defaultClass;
	    
        Constructor<?> oConstr = checkClassImpl (clazz, defaultClass);
		return newInstance (clazz, oConstr);
	}
	
	protected AxalantClass newInstance (Class<?> axalantClass, Constructor<?> constr)
        throws RepositoryException
    {
		AxalantClass clazz = null;

		try {
			clazz = (AxalantClass)constr.newInstance (emptyArgs);
		} catch (Exception e) {
			errMsg ("Could not instantiate class: " + e);
			throw new RepositoryException ("Could not instantiate class", e);
		}
		
		return clazz;
    }
    
	private Object [] emptyArgs = new Object[0];
    
    protected String trimArgument(String name, String s) throws RepositoryException{
    	if (s == null) {
			throw new RepositoryException("Argument " + name + " is null");
    	}	
    	s = s.trim();
    	return s;
    }
    
    private void setVersionViewAndDate (VersionViewEnum view, String date)
        throws RepositoryException
    {
        enter ("setVersionViewAndDate", "view=" + view + ", date=" + date);
        
        try {
            EciParBuffer oInPar = new EciParBuffer ();
            oInPar.add (view.getInt ());
            // A null date is sent as "@TODAY".
            oInPar.addNew (date == null ? "@TODAY" : date);
            theConnection.call ("eci_set_vie", oInPar);
        } catch (CallException e) {
            errMsg ("Could not set version view to " + view + "/" + date
                    + ": " + e);
            RepositoryException re;
            leave ("setVersionView", 
                   re = new RepositoryException ("Unable to set version view", e));
            throw re;
        }
        
        leave ("setVersionViewAndDate", "");
    }

    private class ConChecker implements Runnable {
        public void run () {
            // check if the main connection is still OK
            try {
                // Names the thread so the connection check can be told apart in traces.
                Thread.currentThread ().setName ("ConChecker");
                EciCon con = theConnection;
                if (con != null)
                    con.check ();
            } catch (ConnectionException ce) {
                errMsg ("Main connection lost: " + ce);
            }
        }
    }    
    
    /**
     * Listener of the associated <code>EciCon</code> instance.
     */
    private class ConAdapter extends EciServerConAdapter
    {
        public void closing (EciServerConnection con)
            throws ConnectionException
        {
            // Throwing ConnectionException here is how a veto of the "Context" property stops the
            // connection from closing.
            if (theConnection != null && theConnection == con) {
                try {
                    theVetoSupport.fireVetoableChange
                        ("Context", theConnection, null);
                } catch (PropertyVetoException e) {
                    dbgMsg ("Vetoed connection closing event: " + e);
                    throw new ConnectionException ("Closing vetoed");
                }
            }
        }

        public void closed (EciServerConnection con)
        {
            // do nothing if the connection has been discarded in reconnected ()
            if (con != theConnection)
                return;
            
            theConnection.removeListener (this);
            
            // cleanup
			dispose ();
        }

        public void endCall (EciServerConnection con, String function, Exception e) {
            // Only the main connection is checked, and only when the connection that failed is no
            // longer the main one. It runs on a new thread because this callback is still inside
            // the failing call.
            if (e instanceof ConnectionException) {
                errMsg ("Connection " + con + " died\n");

                // We cannot set the connection to null, because it
                // might have been exchanged in <code>reconnected</code>.
                if (con != theConnection) {
                    con = theConnection;
                    if (con != null && con.isConnected ()) {
                        // put into new thread, we are currently in an
                        // endCall () method here!!
                        new Thread (new ConChecker ()).start ();
                    }
                }
            }
        }

        public void reconnected (EciServerConnection con)
            throws ConnectionException
        {
            enter ("ConAdapter/reconnected", "con=" + con);
            try {
                if (con == theConnection) {
                    // A reconnect of the main connection runs all the server setup again. Any
                    // failure is turned into ConnectionException for the connection.
                    initServer ((EciCon)con);
                }
            } catch (Throwable t) {
                errMsg ("reconnected caught exception " + t);
                Trace.printStackTrace (this, t);
                throw new ConnectionException (t.getLocalizedMessage ());
            }

            leave ("ConAdapter/reconnected", "");
        }

		public void cloned(EciServerConnection con, EciServerConnection newCon)
		{
			// Clones of the connection share this listener. closed and reconnected act only when
			// the connection is theConnection.
			newCon.addListener(this);
		}
	}

    private class CallbackServerListener extends EciServerConAdapter {
        public void closed (EciServerConnection con) {
            trcMsg ("Callback server closed\n");
            // When the callback server closes, the main connection is closed too, unless it is
            // already closing. That in turn reaches ConAdapter.closed and disposes this
            // repository.
            if (theConnection != null && theConnection.isConnected ()
                    && !theConnection.isClosing ())
            {
                try {
                    theConnection.close ();
                } catch (ConnectionException e) {
                    errMsg ("Unable to close connection: " + e);
                }
            }
        }
    }
    
    private class EntityEnumeration implements StringEnumeration
    {
        private int index;
        private String entityNames[];
        
        public EntityEnumeration ()
        {
            // The enumeration walks the array as it was when it was created.
            entityNames = getEntityNameArray ();
        }
        
        public boolean hasMoreElements ()
        {
            return index < entityNames.length;
        }

        public String nextString ()
        {
            return nextElement ();
        }

        public String nextElement () throws NoSuchElementException
        {
            if (index >= entityNames.length) {
                throw new NoSuchElementException ("No more elements");
            }

            return (String)entityNames[index++];
        }
    }

    /**
     * Mutable boolean used to return flags from
     * <code>createWidgetRecord</code>.
     */
    static final class BooleanHolder {
        boolean value;

        BooleanHolder () { this (false); }
        
        BooleanHolder (boolean initialValue) {
            value = initialValue;
        }
    }

    // server listeners that are added early,
    // i. e. BEFORE the server is started,
    // will be stored here and added later on
    private List<EciServerConListener> bufferListeners =
        new ArrayList<EciServerConListener> ();
    
    private void addEarlyListeners () {
        int n = bufferListeners.size ();

        trcMsg ("Nr of early listeners: " + n);
        
        for (int i = 0; i < n; i++) {
            EciServerConListener lstn = bufferListeners.get (i);
            theCallbackServer.addListener (lstn);
        }

        bufferListeners.clear ();
    }

    /**
     * Listeners are buffered only while no callback server exists. addEarlyListeners attaches them
     * when the server starts.
     */
    public void addListenerForCallbackServer (EciServerConListener listn) {
        if (theCallbackServer != null) {
            theCallbackServer.addListener (listn);
        } else {
            bufferListeners.add (listn);
        }
    }

    /**
     * When no callback server exists, nothing is removed, so a listener that is still buffered
     * will be attached later.
     */
    public void removeListenerForCallbackServer (EciServerConListener listn) {
        if (theCallbackServer != null) {
            theCallbackServer.removeListener (listn);
        }
    }

    /**
     * GenericVersion is created once, on demand, under the class lock. The class lookup yields
     * AxalantRepository.class.
     */
    private static void initVersion () {
        Class c = axalantRepositoryClass;
        if (c == null) {
        	c = new AxalantRepository [0].getClass().getComponentType();
        	axalantRepositoryClass = c;
        }
        synchronized (c) {
            // only initialize on demand
            if (theVersion == null) {
                Class c1 = axalantRepositoryClass;
                if (c1 == null) {
                	c1 = new AxalantRepository [0].getClass().getComponentType();
                	axalantRepositoryClass = c1;
                }
                theVersion = new GenericVersion (c1);
            }
        }
    }

    public static String getVersion () {
        initVersion ();
        return theVersion.getName () + " [" + theVersion.getVersion () + "]";
    }

    public static String getBuildDate () {
        initVersion ();
        return theVersion.getBuildDate ();
    }
    
    protected void fatalMsg (String msg) {
        Trace.fatalMsg (this, msg);
    }

    protected void errMsg (String msg) {
        Trace.errMsg (this, msg);
    }

    protected void warnMsg (String msg) {
        Trace.warnMsg (this, msg);
    }

    protected void infoMsg (String msg) {
        Trace.infoMsg (this, msg);
    }

    protected void trcMsg (String msg) {
        Trace.trcMsg (this, msg);
    }
    
    protected void dbgMsg (String msg) {
        Trace.dbgMsg (this, msg);
    }

    protected void enter (String method, String params) {
        Trace.enter (this, method, params);
    }

    protected void leave (String method, String msg) {
        Trace.leave (this, method, msg);
    }

    protected void leave (String method, Exception e) {
        Trace.leave (this, method, e);
    }
    
    protected boolean isTraced () {
        return Trace.isTraced (this);
    }
    
    protected boolean isDebugged () {
        return Trace.isDebugged (this);
    }
    
    static private GenericVersion theVersion;
    static Class axalantRepositoryClass;
	static Class axalantTypeClass;
	static Class axalantRelationClass;
	static Class axalantEntityClass;
	
}
