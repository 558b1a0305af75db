package com.jalvono.er;

import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableManager;
import com.jalvono.share.callable.CallableResult;
import com.jalvono.share.util.StringEnumeration;
import com.jalvono.share.util.StringList;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.io.UnsupportedEncodingException;

/**
 * The interface of a repository.
 *
 * The repository models a data universe. The universe is managed by a data model. All data objects and
 * communication objects are part of this data model or
 * serve an interim purpose. The data universe is always represented in a repository.<p>
 * The context of a repository identifies the data universe.<p>
 */


public interface Repository
{

    /**
     * RepositoryFactory uses this object as the table key, and removeRepository(Repository)
     * removes by it. It must be the object passed to createRepository, or one equal to it with the
     * same hash, or the entry is never removed.
     */
    public Object getContext();

    /**
     * Returns an enumeration of the names of all entities in this
     * {@code Repository}.
     */
    public StringEnumeration entities();

    /**
     * Returns an array of all names of entities in this {@code Repository}.
     */
    public String[] getEntityNames();

    /**
     * Adds a PropertyChangeListener to the listener list.
     */
    public void addPropertyChangeListener(PropertyChangeListener aListener);
    /**
     * Removes a PropertyChangeListener from the listener list.
     */
    public void removePropertyChangeListener(PropertyChangeListener aListener);

	/**
	 * Add a vetoable change listener.
	 * @param aListener a vetoable change listener
	 * @@undocumented
	 */
	public void addVetoableChangeListener(VetoableChangeListener aListener);
	/**
	 * Remove a vetoable change listener.
	 * @param aListener a vetoable change listener
	 * @@undocumented
	 */
	public void removeVetoableChangeListener(VetoableChangeListener aListener);

    /**
     * Returns the {@link InfoPropertyManager} for this {@code Repository}.
     */
    public InfoPropertyManager<?> getInfoPropMan();

    /**
     * Returns the {@link CallableManager} for this {@code Repository}.
     */
    public CallableManager<?> getCallableManager();

    /**
     * Invokes a Java method that has been registered as a Callable in the
     * repository. The {@code Callable}s of the repository are managed
     * by a {@link CallableManager}.<p>
     * Throws a {@link CallableException} if a {@code Callable} could not be
     * instantiated or executed.<p>
     */
    public Object call(Object aParticipant, String aParams, Object aTicket)
               throws CallableException;

    /**
     * Executes a Java method that has been registered as a Callable in the
     * {@code Repository}. The {@code Callable}s of the repository are
     * managed by a {@link CallableManager}.
     *
     * @param aParticipant
     * @param aParams
     * @param aTicket
     * @return CallableResult the result of the execution
     */
    public CallableResult<?> execute(Object aParticipant, String aParams, Object aTicket);


    /**
     * Returns an {@link Entity} of this {@code Repository} for the given name.<p>
     *
     * @param aName the name of the entity.
     * @throws RepositoryException if the entity could not be created.
     */
    public Entity createEntity(String aName) throws RepositoryException;

    /**
     * Creates all {@link Entity} classes for names given in {@code aNameList}.<p>
     */
    public void createEntities(StringList aNameList);

    /**
     * Returns the {@link Record} of {@link RepositoryClass} aClass with unique
     * id value aId.
     *
     * @param aClass the repository class of the record.
     * @param aId the unique ID of the record.
     * @throws RepositoryException if the record could not be retrieved.
     */
    public Record getRecord(RepositoryClass aClass, String aId)
		   throws RepositoryException;

    /**
     * Store a repository specific property.
     */
    public void putProperty(Object aKey, Object aProperty);

    /**
     * Get a repository specific property.
     */
    public Object getProperty(Object aKey);

    /**
     * Set the character encoding used by this repository.
	 * @throws IllegalStateException if the encoding can no longer be changed.
     * @throws UnsupportedEncodingException if the encoding is not supported.
	 *
     * @undocumented
     */
    public void setEncoding(String aCharset)
		   throws UnsupportedEncodingException, IllegalStateException;
}
