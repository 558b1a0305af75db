package com.jalvono.er;

import com.jalvono.share.trace.Trace;

import java.util.Hashtable;

/**
 * A convenience class: A {@link java.util.Hashtable} of {@link Mappable}
 * values with default size set.<p>
 */
public class RepositoryMap extends Hashtable
{
	// The default size of this hashtable.
	final static public int DEFAULT_SIZE  = 1000;
	// The default load of this hashtable.
	final static public float DEFAULT_LOAD  = (float)0.75;

	/**
	 * Instantiate a {@link RepositoryMap} of default size.
	 * @see #DEFAULT_SIZE
	 */
    public RepositoryMap()
    {
		// With capacity 1000 and load 0.75, the first rehash happens once the map holds more than
		// 750 entries.
		super(DEFAULT_SIZE,DEFAULT_LOAD);
	}

	/**
	 * Return a String describing this object.
	 */
	public String toString()
	{
		return("RepositoryMap ["+super.toString()+"]");
	}


	/**
	 * Empty the hashtable.
	 */
	public void clear()
	{
		trcMsg("RepositoryMap cleared\n");
		super.clear();
	}

	/**
	 * Add a Mappable-Value
	 * @see java.util.Hashtable#put(Object, Object)
	 */
	public Mappable put(Object oKey, Mappable oValue)
	{
		dbgMsg("Adding "+oKey+"\n");
		// The cast assumes the previous value is Mappable. A non-Mappable value stored by another
		// route makes this throw ClassCastException, after the new value is already in place.
		return (Mappable) super.put(oKey,oValue);
	}

	/**
	 * Remove a Mappable from the Table.
	 * @see java.util.Hashtable#remove(Object)
	 */
	public Mappable remove(Object key)
	{
		dbgMsg("Removing "+key);
		return (Mappable) super.remove(key);
	}

	/**
	 * Get the Mappable with given Key.
	 * @see java.util.Hashtable#get(Object)
	 */
	public Mappable get(Object key)
	{
		Mappable value = (Mappable) super.get(key);
		// Checking debug first avoids building the message strings on every lookup. put and remove
		// build theirs unconditionally.
		if (Trace.isDebugged(RepositoryMap.class))
			if (value == null)
				dbgMsg(key+" not in the map");
			else
				dbgMsg("Returning "+key);
		return value;
	}

	/**
	 * Helper methods for diagnostics.
	 */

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
		return  Trace.isDebugged(this);
	}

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
		return(rcsidstr);
	}

	/**
	 * Values put through the generic Hashtable interface must be Mappables.
	 */
	public Object put(Object aKey, Object aValue)
	{
		// Calls with an Object-typed value land here, and the cast rejects non-Mappable values
		// with ClassCastException before anything is stored.
		return put(aKey, (Mappable) aValue);
	}

	/******************************************************************
	* Fields
	******************************************************************/
	private static final String rcsidstr = "$Id: RepositoryMap.java,v 34.5 2007/02/20 14:15:34 devel Exp $";
}
