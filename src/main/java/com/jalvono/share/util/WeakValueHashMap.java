package com.jalvono.share.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A hash map holding its values by weak references: an entry disappears once
 * its value is no longer referenced elsewhere and has been garbage collected.
 * Null values are not held.
 */
public class WeakValueHashMap<K, V> extends AbstractMap<K, V>
{
    /** The entries; values wrapped in weak references. */
    private final Map<K, ValueRef<K, V>> mMap;

    /** Queue of references whose values were collected. */
    private final ReferenceQueue<V> mQueue = new ReferenceQueue<V>();

    public WeakValueHashMap()
    {
        mMap = new HashMap<K, ValueRef<K, V>>();
    }

    public WeakValueHashMap( int initialCapacity )
    {
        mMap = new HashMap<K, ValueRef<K, V>>( initialCapacity );
    }

    public WeakValueHashMap( int initialCapacity, float loadFactor )
    {
        mMap = new HashMap<K, ValueRef<K, V>>( initialCapacity, loadFactor );
    }

    /** A weak reference to a value that remembers its key. */
    private static final class ValueRef<K, V> extends WeakReference<V>
    {
        private final K mKey;

        ValueRef( K key, V value, ReferenceQueue<V> queue )
        {
            super( value, queue );
            // The key is kept so purge can find and remove the entry once the value is gone.
            mKey = key;
        }
    }

    /** Removes the entries whose values have been collected. */
    @SuppressWarnings( "unchecked" )
    private void purge()
    {
        ValueRef<K, V> ref;
        while ( ( ref = ( ValueRef<K, V> ) mQueue.poll() ) != null )
        {
            // Only drop the entry if it still maps to this reference; a later put may have
            // replaced it with a live value under the same key.
            if ( mMap.get( ref.mKey ) == ref )
            {
                mMap.remove( ref.mKey );
            }
        }
    }

    private static <V> V deref( ValueRef<?, V> ref )
    {
        return ( ref == null ) ? null : ref.get();
    }

    public V get( Object key )
    {
        purge();
        return deref( mMap.get( key ) );
    }

    public boolean containsKey( Object key )
    {
        // A key counts as present only while its value is still alive.
        return get( key ) != null;
    }

    public V put( K key, V value )
    {
        purge();
        // Null values are never stored; putting null removes the mapping and returns the old live
        // value, if any.
        if ( value == null )
        {
            return deref( mMap.remove( key ) );
        }
        return deref( mMap.put( key, new ValueRef<K, V>( key, value, mQueue ) ) );
    }

    public V remove( Object key )
    {
        purge();
        return deref( mMap.remove( key ) );
    }

    public void clear()
    {
        mMap.clear();
        // Queued references from before the clear are discarded so purge has nothing left to
        // process for them.
        while ( mQueue.poll() != null )
        {
            // drop the stale references
        }
    }

    public int size()
    {
        purge();
        return mMap.size();
    }

    /**
     * A view of the entries whose values are still alive. Its iterator runs
     * over a snapshot that holds the values strongly; removing through it
     * removes from the map.
     */
    public Set<Map.Entry<K, V>> entrySet()
    {
        return new AbstractSet<Map.Entry<K, V>>()
        {
            public int size()
            {
                return WeakValueHashMap.this.size();
            }

            public Iterator<Map.Entry<K, V>> iterator()
            {
                purge();
                // The snapshot holds each value strongly, so no entry can vanish mid-iteration;
                // entries already collected are left out.
                List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>( mMap.size() );
                for ( Map.Entry<K, ValueRef<K, V>> e : mMap.entrySet() )
                {
                    V value = e.getValue().get();
                    if ( value != null )
                    {
                        entries.add( new SimpleImmutableEntry<K, V>( e.getKey(), value ) );
                    }
                }
                final Iterator<Map.Entry<K, V>> it = entries.iterator();
                return new Iterator<Map.Entry<K, V>>()
                {
                    private Map.Entry<K, V> mLast = null;

                    public boolean hasNext()
                    {
                        return it.hasNext();
                    }

                    public Map.Entry<K, V> next()
                    {
                        mLast = it.next();
                        return mLast;
                    }

                    public void remove()
                    {
                        it.remove();
                        // Removes by key from the live map; it.remove() fails first if next() was
                        // not called, so mLast is set here.
                        mMap.remove( mLast.getKey() );
                    }
                };
            }
        };
    }
}
