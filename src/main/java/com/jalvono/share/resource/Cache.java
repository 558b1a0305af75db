package com.jalvono.share.resource;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.HashMap;
import java.util.Vector;

/**
 *  A cache backed by a HashMap that drops the least recently used keys.
 *
 *
 */
class Cache<K, V> {

	///////////////////////////////////////////////////////////////////////

	/** Logger. */
	private static Logger log;
	static Class cacheClass;

	static {
		Class c = cacheClass;
		if (c == null) {
			c = (new Cache[0]).getClass().getComponentType();
			cacheClass = c;
		}
		log = Trace.getLogger(c);
	}

	/** Default map size. */
	public final static int DEFAULT_SIZE = 511;

	/** Default load factor. */
	public final static float DEFAULT_LOAD = 0.75f;

	///////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 * <p> Invokes {@link #Cache(int,float)}.
	 *
	 */
	public Cache() {
		this(DEFAULT_SIZE, DEFAULT_LOAD);
	}

	/**
	 * Constructor.
	 * <p> Invokes {@link #Cache(int,float)}.
	 *
	 *  @param theSize size of cache initially.
	 */
	public Cache(int theSize) {
		this(theSize, DEFAULT_LOAD);
	}

	/**
	 * Constructor.
	 *
	 *  @param theSize size of cache initially.
	 *  @param theLoadFactor load factor when expanding.
	 *
	 *  @see HashMap#HashMap(int,float)
	 */
	public Cache(int theSize, float theLoadFactor) {

		theMap = new HashMap<K, V>(theSize, theLoadFactor);
		log.enter(null, "size=" + theSize + ", load=" + theLoadFactor);
		// Culling starts once the map holds as many entries as the initial capacity. With the
		// defaults, reaching 511 entries triggers cleanup, which removes 127 and leaves 384.
		theThreshold = theSize;
		theData = new Vector<K>(theThreshold);
		log.leave(null, "");
	}



	///////////////////////////////////////////////////////////////////////

	/**
	 * Put a value in the cache.
	 *
	 * <p>If the maximum number of elements in the map is reached,
	 * 25% of the oldest elements are deleted.
	 *
	 * <p> If the key is already in the cache, then the value associated
	 * with it is replaced with this new value.
	 *
	 *  @param key key to look up in cache.
	 *  @param value value to set matching key.
	 *	@return previous value held for this key.
	 *		A null value is returned if the key was not found.
	 */
	public synchronized V put(K key, V value) {
		log.enter("put", "key=" + key + ", value=" + value);
		// Calling get also moves an existing key to the end. A replaced value therefore only
		// refreshes its position, and the key is not added to the order list twice.
		if (null == get(key)) {
			// Culling happens before the new key is added, so the map never grows past the
			// threshold.
			if (theMap.size() >= theThreshold) {
				cleanup();
			}
			theData.addElement(key);
		}
		value = theMap.put(key, value);
		log.leave("put", "size=" + theMap.size()
				+ ", last value=" + value);
		return value;
	}

	/**
	 *  Get the value cached for this key.
	 *
	 * <p>A found key is marked as the most recently used one.
	 *
	 * <p>Note that synchronization here is limited to the
	 * cache and does not extend to the objects.  This lets
	 * cached items be retrieved simultaneously by different
	 * threads.  If multiple threads want to use the items in
	 * the cache, some method of synchronization is required to control access.
	 *
	 *  @param key key to look up in cache.
	 *	@return value of the cache held for this key.
	 *		A null value is returned if the key is not found.
	 */
	public synchronized V get(K key) {
		log.enter("get", "key=" + key);
		V oValue = theMap.get(key);
		if (oValue != null) {
			// lastElement throws NoSuchElementException on an empty Vector, hence the size check.
			// removeElement scans the whole list, so each hit costs time linear in the cache size.
			if ((theData.size() > 0)
					&& !theData.lastElement().equals(key)) {
				/* Move to last position if not there */
				theData.removeElement(key);
				theData.addElement(key);
			}
		}
		log.leave("get", "value=" + oValue);
		return oValue;
	}

	/**
	 * Remove the oldest 25% of the elements in the cache.
	 *
	 * <p>The removal is based upon the age of the last time
	 * the data was last accessed through the <code>get</code> method.
	 *
	 * @see #get(Object)
	 */
	public synchronized void cleanup() {
		log.enter("cleanup", "");
		// This is integer division, so with fewer than four entries nothing is removed.
		int depth = theMap.size() / 4;
		log.trace("Removing " + depth + " elements\n");
		while (depth-- > 0) {
			// Index 0 holds the least recently used key. This relies on theData and theMap holding
			// the same keys.
			K k = theData.elementAt(0);
			log.debug("Removing element " + k + "\n");
			theMap.remove(k);
			theData.removeElementAt(0);
		}
		log.leave("cleanup", "size=" + theMap.size());
	}


	/**
	 * Clear the cache.
	 *
	 * <p>All of the cached values are detached from
	 * the <code>Cache</code>.
	 */
	public synchronized void clear() {
		log.enter("clear", "");
		theMap.clear();
		theData.clear();
		log.leave("clear", "");
	}

	/**
	 * Remove a key from the cache.
	 *
	 * <p>The key is removed and the value that was associated with it
	 * is detached.
	 *
	 * <p>If the key is not in the cache, then a null is returned.
	 *
	 *  @param key key to remove in cache.
	 *	@return last value associated with key removed.  A null is
	 *		returned if none was removed.
	 */
	public synchronized V remove(K key) {
		log.enter("remove", "key=" + key);
		V removed = theMap.remove(key);
		if (removed != null) {
			// Keeps the order list in step with the map, so cleanup never tries to evict a key
			// that is already gone.
			theData.removeElement(key);
		}
		log.leave("remove", "size=" + theMap.size()
				+ ", value=" + removed);
		return removed;
	}

	/* ************************************************************************
	 *** Object methods
	 ***********************************************************************/

	///////////////////////////////////////////////////////////////////////

	/** Get the revision ID for this file. */
	public String getRCSId() {

		return getClassRCSId();
	}

	/** Get the revision ID for this file. */
	public static String getClassRCSId() {

		return "$Id: Cache.java,v 34.3 2007/03/05 16:00:44 devuser Exp $";
	}

	///////////////////////////////////////////////////////////////////////

	/* ************************************************************************
	 *** Instance variables
	 ***********************************************************************/

	/** Number of entries at which to cull cache. */
	private int theThreshold;

	/** Ordered list of keys. Latest element is the last element. */
	private Vector<K> theData;

	/**  Map of keys to their values. */
	private HashMap<K, V> theMap;
}
