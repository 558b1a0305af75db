package com.jalvono.share.trace;

import com.jalvono.share.lang.StringHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PackageHashMap implements Cloneable
{
	// regMap is the registered packages' Integer map.
	private Map regMap;
	
	// tmpMap is a cache to hold the full package name and it mask found from regMap.
	// We use this to find mask of a certain package faster.
	private Map tmpMap;
	
	PackageHashMap(int size)
	{
		regMap = new HashMap(size);
		// The cache holds every name looked up, not only the registered ones.
		tmpMap = new HashMap(size * 2);
	}
	
	public Object clone()
	{
		PackageHashMap clone = null;
		try
		{
			// super.clone can't throw here because the class implements Cloneable. The maps are
			// copied so the clone's puts don't reach this map.
			clone = (PackageHashMap) super.clone();
		}
		catch (CloneNotSupportedException e) {}
			
		clone.regMap = (HashMap) ((HashMap) regMap).clone();
		clone.tmpMap = (HashMap) ((HashMap) tmpMap).clone();
		return clone;
	}
	
	void clear()
	{
		regMap.clear();
		tmpMap.clear();
	}

	Set keySet()
	{
		return regMap.keySet();
	}

	/**
	  * Set the mask to the packageName, overwrite old mask
	  */
	Integer put(String packageName, Integer newMask)
	{
		Integer oldMask = (Integer) regMap.put(packageName, newMask);
		// Every cached result derives from regMap, so any change of value drops the whole cache. A
		// new zero entry changes no result and keeps it.
		if ( ((oldMask == null) && (newMask.intValue() != 0)) ||                 // Assign a new nonzero mask
	  		 ((oldMask != null) && (oldMask.intValue() != newMask.intValue())) ) // Modify the old mask
		{
			tmpMap.clear();
		}
		return oldMask;
	}
	
	Integer get(String packageName)
	{
		return get(packageName, true);
	}
		
	/**
	  * Return the mask specified to a particular packageName
	  * If there is no explicitly assigned mask, return the mask assigned for more
	  * generic package, assign that mask to the full packageName first, then return
	  * the mask.
	  */
	Integer get(String packageName, boolean recursive)
	{
		Integer mask = null;

		// Only do registry lookup
		if (!recursive)
			return (Integer) regMap.get(packageName);

		// An empty name returns null and ends the upward search.
		if (packageName.length() > 0)
		{
			// Try cache first
			mask = (Integer) tmpMap.get(packageName);
			if (mask == null)
			{
				// Not found in cache, try registry
				mask = (Integer) regMap.get(packageName);
				// A registered mask that is the TraceConstants.ZERO instance counts as none, so
				// the parent package is searched as for an unregistered name.
				if ((mask == null || mask == TraceConstants.ZERO) && recursive)
				{
					// Not found in registry, try generic mask
					mask = get(StringHelper.getPackageName(packageName));
					// The first lookup of a name with no mask anywhere returns null, but later
					// ones return the cached zero, so callers must treat null and zero alike.
					if (mask == null)
					{// Cache ZERO to mark that no mask was found.
						tmpMap.put(packageName, TraceConstants.ZERO);
					}
					else
					{
						// Put the mask found in cache for later lookup
						tmpMap.put(packageName, mask);
					}
				}
			}
		}
		return mask;
	}
	
		
}
