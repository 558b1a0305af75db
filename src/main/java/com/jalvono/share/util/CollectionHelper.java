package com.jalvono.share.util;

import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.lang.NumberHelper;
import com.jalvono.share.lang.ObjectHelper;
import com.jalvono.share.lang.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A collection of helping methods for Collections.
 */

public final class CollectionHelper
{
    /**
     * Disable standard constructor.
     */
    private CollectionHelper()
    {
    }

    /**
     * Returns the class of the collection's entries. <br>
     * 
     * @param collection
     *            A collection of entries
     * @return The class of the collection's entries
     */
    public static Class getCollectionClass(Collection collection)
    {
        // Only the first element is inspected, so a mixed collection reports the class of whatever
        // its iterator yields first. A null or empty collection yields null.
        if (isEmpty(collection))
            return null;

        Iterator it = collection.iterator();
        Object obj = it.next();
            
        // A null first element also yields null, even when later elements are non-null.
        if (null == obj)
            return null;
            
        return obj.getClass();
    }

    /**
     * Returns the name of the classes of the collection's entries. <br>
     * 
     * @param collection
     *            A collection of entries
     * @return The name of the classes of the collection's entries
     */
    public static String getCollectionClassName(Collection collection)
    {
        Class clazz = getCollectionClass(collection);

        // Every null result from getCollectionClass becomes the empty string, so this method never
        // returns null.
        if (null == clazz)
            return "";

        return clazz.getName();
    }

    /**
     * Converts a String array to a Collection. <br>
     * 
     * @param array
     *            An array containing strings
     * @return A collection object containing all elements of the array passed
     *         as parameter
     * @see ArrayList
     */
    public static Collection stringArrayToCollection(String[] array)
    {
        // convert array to collection

        Collection result = new ArrayList();

        // The array must not be null. Order is kept and null entries are added as they are.
        for (int i = 0; i < array.length; i++)
            result.add(array[i]);

        return result;
    }

    /**
     * Removes all entries from the map passed as parameter. <br>
     * 
     * @param map
     *            The map to remove all entries from
     */
    public static void removeAll(Map map)
    {
        // get a copy of the key set

        Set keySet = new HashSet(map.keySet());
        // Iterates over a copy of the keys, because removing entries while iterating the map's
        // live key set would break that iterator.
        Iterator it = keySet.iterator();

        while (it.hasNext())
        {
            Object key = it.next();
            map.remove(key);
        }

        // Clears only the copied key set; the map is already empty at this point.
        removeAll(keySet);
    }

    /**
     * Removes all entries from the collection. <br>
     * 
     * @param col
     *            The collection to remove the values from
     */
    public static void removeAll(Collection col)
    {
        // Null and empty collections are skipped, so null is accepted here.
        if (! isEmpty(col))
            col.clear();
    }

    /**
     * Puts all values from the collection passed as parameter into the map,
     * using the given method for keys. <br>
     * 
     * @param map
     *            The map to write the values and keys to
     * @param col
     *            The collection to write to the map
     * @param keyMethodName
     *            The name of the key method to call on the object
     * @see ClassHelper#callMethod(Object,String)
     */
    public static void putAll(Map map, Collection col, String keyMethodName)
    {
        Iterator it = col.iterator();

        while (it.hasNext())
        {
            Object value = it.next();
            // The key comes from calling the named method on each element. Elements with equal
            // keys overwrite each other, so the last one in iteration order stays in the map.
            Object key = ClassHelper.callMethod(value, keyMethodName);

            map.put(key, value);
        }
    }

    /**
     * Puts all values from the collection passed as parameter into a map,
     * using the given method for keys. The type of the returned map depends
     * on the type of the collection. <br>
     * 
     * @param col
     *            The collection to write to the map
     * @param keyMethodName
     *            The name of the key method to call on the object
     * @see ClassHelper#callMethod(Object,String)
     * @see #getMapByCollection(Collection)
     */
    public static Map putAll(Collection col, String keyMethodName)
    {
        // Null input gives null, not an empty map.
        if (null == col)
            return null;

        // add all values from the collection to the map using the given method to get the key

        Map map = getMapByCollection(col);

        // The map type follows getMapByCollection. An ArrayList keeps its order in a
        // LinkedHashMap, while a LinkedList ends up in a Hashtable, which rejects null keys and
        // values.
        putAll(map, col, keyMethodName);

        return map;
    }

    /**
     * Converts a Collection to a String, using the separator passed as
     * parameter. <br>
     * 
     * @param list
     *            A collection of strings
     * @param separator
     *            The separator String for dividing the strings from each other
     * @return A String containing all entries from the collection passed as
     *         parameter with interspersed separator strings
     * @see Collection
     */
    public static String getAsString(Collection list, String separator)
    {
        // append all values while injecting separator where necessary

        StringBuffer result = new StringBuffer();
        int i = 0;

        Iterator it = list.iterator();

        while (it.hasNext())
        {
            Object obj = it.next();
            String token = null;

            try
            {
                // Strings are used as they are and anything else goes through toString(). A null
                // element passes the cast and is appended as "null", e.g. ["a", 1, null] with ", "
                // gives "a, 1, null".
                token = (String) obj;
            }
            catch (ClassCastException cce)
            {
                token = obj.toString();
            }

            // The separator goes before every element except the first. An empty collection gives
            // "", and a single element gives no separator.
            if (0 < i)
                result.append(separator);

            result.append(token);

            i++;
        }

        return result.toString();
    }

    /**
     * Returns a String containing the keys and values of the collections
     * passed as parameter, combined to key-values and separated by the
     * separators passed as parameter. <br>
     * 
     * @param keys
     *            The collection of keys
     * @param values
     *            The corresponding values for the keys, has to have the same
     *            number of elements as keys
     * @param keyValueSeparator
     *            The String to separate the values from the keys
     * @param separator
     *            The String to separate the key-values from each other
     * @return A String containing the keys and values of the collections
     *         passed as parameter
     */
    public static String getAsString(Collection keys, Collection values, String keyValueSeparator, String separator)
    {
        // Keys and values are paired by position while both iterators advance together, so the
        // sizes must match.
        if (keys.size() != values.size())
            throw new IllegalArgumentException("Keys and values must " + "have the same number of entries");

        // make a map of the key-value lists and call the corresponding method

        Map map = new LinkedHashMap(keys.size());
        Iterator itKeys = keys.iterator();
        Iterator itValues = values.iterator();

        while (itKeys.hasNext())
        {
            Object key = itKeys.next();
            Object value = itValues.next();

            // The LinkedHashMap keeps key order, but duplicate keys collapse. Keys [a, b, a] with
            // values [1, 2, 3], "=" and ";" give "a=3;b=2".
            map.put(key, value);
        }
            
        return getAsString(map, keyValueSeparator, separator);
    }

    /**
     * Dumps keys or values of the map to a string, all elements
     * separated by the passed separator. <br>
     * 
     * @param map
     *            The map with the values
     * @param useKeys
     *            Flag if the keys of the map shall be dumped, rather than its
     *            values
     * @param separator
     *            The separator for the collection elements
     * @return A String made of the keys or values of the map, separated by the
     *         String passed as parameter
     */
    public static String getAsString(Map map, boolean useKeys, String separator)
    {
        // Delegates to the collection variant, so element formatting and null handling are the
        // same.
        if (useKeys)
            return getAsString(map.keySet(), separator);

        return getAsString(map.values(), separator);
    }

    /**
     * Returns a String containing the contents of the map passed as parameter,
     * with keys and values with the separator passed. <br>
     * 
     * @param map
     *            The map with the values
     * @param keyValueSeparator
     *            The separator to put between the key and the value
     * @param separator
     *            The separator for the collection elements
     * @return A String containing the contents of the map passed as parameter
     */
    public static String getAsString(Map map, String keyValueSeparator, String separator)
    {
        // append all values while injecting separator where necessary

        StringBuffer result = new StringBuffer();
        int i = 0;

        Iterator keys = map.keySet().iterator();

        while (keys.hasNext())
        {
            Object objKey = keys.next();
            String key = null;

            try
            {
                key = (String) objKey;
            }
            catch (ClassCastException cce)
            {
                key = objKey.toString();
            }

            // Each value is looked up by its key. For {x=1, y=2} with ":" and "," the result is
            // "x:1,y:2".
            Object objValue = map.get(objKey);
            String value = null;

            try
            {
                // As with keys, a null value passes the cast and is appended as "null".
                value = (String) objValue;
            }
            catch (ClassCastException cce)
            {
                value = objValue.toString();
            }

            if (0 < i)
                result.append(separator);

            result.append(key).append(keyValueSeparator).append(value);

            i++;
        }

        return result.toString();
    }

    /**
     * Returns an empty map whose type depends on the collection passed. <br>
     * 
     * @param col
     *            The collection to get the map for
     * @return An empty map object
     */
    public static Map getMapByCollection(Collection col)
    {
        if (null == col)
            return null;

        int size = col.size();
        Map map = null;

        // Order matters for subclasses: a LinkedHashSet counts as a HashSet and gets a HashMap.
        // The TreeMap uses natural key order, not the set's comparator. Every other collection,
        // including LinkedList and Vector, gets a Hashtable, which throws on null keys or values.
        if (col instanceof HashSet)
            map = new HashMap(size);
        else if (col instanceof TreeSet)
            map = new TreeMap();
        else if (col instanceof ArrayList)
            map = new LinkedHashMap(size);
        else
            map = new Hashtable(size);

        return map;
    }

    /**
     * Returns an empty collection whose type depends on the map passed. <br>
     * 
     * @param map
     *            The map to get the collection for
     * @return An empty collection object
     */
    public static Collection getCollectionByMap(Map map)
    {
        if (null == map)
            return null;

        int size = map.size();
        Collection col = null;

        // LinkedHashMap must be tested before HashMap because it is a subclass; otherwise it would
        // get an unordered HashSet. Unlisted maps, including Hashtable, get a Vector.
        if (map instanceof LinkedHashMap)
            col = new ArrayList(size);
        else if (map instanceof HashMap)
            col = new HashSet(size);
        else if (map instanceof TreeMap)
            col = new TreeSet();
        else
            col = new Vector(size);

        return col;
    }

    /**
     * Returns a collection of the keys of the map. <br>
     * 
     * @param map
     *            The map to get the keys from
     * @return The collection of map's keys
     */
    public static Collection getKeyCollection(Map map)
    {
        Collection col = getCollectionByMap(map);

        // The map must not be null, since getCollectionByMap returns null for it. Keys are unique,
        // so a Set result loses nothing.
        col.addAll(map.keySet());

        return col;
    }

    /**
     * Returns a collection of the values of the map. <br>
     * 
     * @param map
     *            The map to get the values from
     * @return The collection of map's values
     */
    public static Collection getValueCollection(Map map)
    {
        Collection col = getCollectionByMap(map);

        // Values may repeat, and a Set would drop the duplicates, so an ArrayList is used instead.
        // For example, {a=1, b=1} gives [1, 1].
        if (col instanceof Set)
            col = new ArrayList(map.size());

        col.addAll(map.values());

        return col;
    }

    /**
     * Returns an iterable list of the keys of the map. <br>
     * 
     * @param map
     *            The map to get the keys from
     * @return The list of map's keys
     */
    public static List getKeyList(Map map)
    {
        // Unlike getKeyCollection, this accepts a null map and always returns an ArrayList.
        if (null == map)
            return null;

        List result = new ArrayList();

        result.addAll(map.keySet());

        return result;
    }

    /**
     * Returns an iterable list of the values of the map. <br>
     * 
     * @param map
     *            The map to get the values from
     * @return The list of map's values
     */
    public static List getValueList(Map map)
    {
        if (null == map)
            return null;

        List result = new ArrayList();

        // Duplicate values are kept, in the map's iteration order.
        result.addAll(map.values());

        return result;
    }

    /**
     * Returns a String of the array's elements, using the Arrays.asList
     * syntax. <br>
     * 
     * @param array
     *            The array to get the values from
     * @return A String of the array's elements
     */
    public static String arrayToString(Object[] array)
    {
        // A null array yields the text "null", not a null reference.
        if (null == array)
            return "null";

        // Produces the bracketed list form, e.g. {"a", "b"} gives "[a, b]".
        return Arrays.asList(array).toString();
    }

    /**
     * Returns a String of the array's elements, using the string representation
     * of the elements. <br>
     * 
     * @param array
     *            The array to get the values from
     * @param separator
     *            The separator String for the array's values
     * @return A String of the array's elements
     */
    public static String arrayToString(Object[] array, String separator)
    {
        if (null == array)
            return "null";

        String result = "";
        List list = Arrays.asList(array);
        Iterator it = list.iterator();
        
        while (it.hasNext())
        {
            Object obj = it.next();
            
            String str = ObjectHelper.toString(obj);
            result = StringHelper.append(result, separator, str);
        }
        
        return result;
    }

    /**
     * Compares two maps, which both must have keys implementing interface
     * Comparable. The result of the keys has priority over the result of the
     * values. <br>
     * If keys are different, the key comparison is returned. If all keys are
     * equal but the values are different, the result of the value comparison is
     * returned. If both keys and values are equal, zero is returned. <br>
     * 
     * @param one
     *            A map to compare to the map passed as second parameter
     * @param two
     *            A map to compare to the map passed as first parameter
     * @return An int showing the result of the compare operation.
     */
    public static int compareTo(Map one, Map two)
    {
        // compare sizes of maps

        if (one.size() != two.size())
            return NumberHelper.compareTo(one.size(), two.size());

        // iterate over all entries and compare key, then value

        Iterator it1 = one.keySet().iterator();
        // Keys are paired by position in each map's iteration order. Two maps with equal contents
        // but different orders, such as a HashMap and a TreeMap, can therefore compare as
        // non-zero.
        Iterator it2 = two.keySet().iterator();
        
        while (it1.hasNext() && it2.hasNext())
        {
            Object key1 = it1.next();
            Object key2 = it2.next();

            // This throws only when neither key is Comparable. Otherwise key1 is cast and compared
            // against key2 as it is.
            if (!(key1 instanceof Comparable) && !(key2 instanceof Comparable))
                throw new IllegalArgumentException("Key must implement interface Comparable");
            
            // Keys must be non-null, since equals is called on them. compareTo runs only for an
            // unequal pair, and the first such pair decides the result.
            if (!key1.equals(key2))
                return ((Comparable)key1).compareTo(key2);

            Object value1 = one.get(key1);
            // Uses key1 for both lookups, which is fine because key1 equals key2 at this point.
            Object value2 = two.get(key1);

            if (!(value1 instanceof Comparable) && !(value2 instanceof Comparable))
                throw new IllegalArgumentException("Value must implement interface Comparable");
            
            // Values must be non-null, since equals is called on them.
            if (!value1.equals(value2))
                return ((Comparable)value1).compareTo(value2);
        }

        // Reached only when the sizes match and every key and value pair is equal.
        return 0;
    }

    /**
     * Compares two collections, both collections must have elements
     * implementing interface Comparable. The result of the collection elements
     * comparison is returned. If all elements are equal, zero is returned. <br>
     * 
     * @param one
     *            A collection to compare to the collection passed as second parameter
     * @param two
     *            A collection to compare to the collection passed as first parameter
     * @return An int showing the result of the compare operation.
     */
    public static int compareTo(Collection one, Collection two)
    {
        // compare sizes of collections

        if (one.size() != two.size())
            return NumberHelper.compareTo(one.size(), two.size());

        // iterate over all elements and compare them

        Iterator it1 = one.iterator();
        // Elements are paired by iteration position, so order matters: [1, 2] and [2, 1] compare
        // as non-zero.
        Iterator it2 = two.iterator();
        
        while (it1.hasNext() && it2.hasNext())
        {
            Object value1 = it1.next();
            Object value2 = it2.next();

            if (!(value1 instanceof Comparable) && !(value2 instanceof Comparable))
                throw new IllegalArgumentException("Value must implement interface Comparable");
            
            // Elements must be non-null. The first unequal pair decides the result.
            if (!value1.equals(value2))
                return ((Comparable)value1).compareTo(value2);
        }

        return 0;
    }

    /**
     * Returns an iterator out of an enumeration. <br>
     * 
     * @param enumeration
     *            The enumeration to get the iterator for
     * @return An iterator for the enumeration
     * @see java.util.Collections#enumeration(java.util.Collection)
     */
    public static Iterator iterator(Enumeration enumeration)
    {
        // The iterator is read-only. Each next() consumes an element of the enumeration, so the
        // same enumeration should not be read elsewhere at the same time.
        return new Iterator()
        {
            public boolean hasNext()
            {
                return enumeration.hasMoreElements();
            }

            public Object next()
            {
                return enumeration.nextElement();
            }

            public void remove()
            {
                // Enumeration offers no removal, so remove() is unsupported.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Tests if the collection passed is <code>null</code> or empty. <br>
     * 
     * @param collection
     *            The collection to check
     * @return Returns <code>true</code> if the collection is <code>null</code>
     *         or empty, otherwise <code>false</code>
     */
    public static boolean isEmpty(Collection collection)
    {
        return (null == collection) || collection.isEmpty();
    }

    /**
     * Tests if the map passed is <code>null</code> or empty. <br>
     * 
     * @param map
     *            The map to check
     * @return Returns <code>true</code> if the map is <code>null</code> or
     *         empty, otherwise <code>false</code>
     */
    public static boolean isEmpty(Map map)
    {
        return (null == map) || map.isEmpty();
    }

    /**
     * Returns an array of String that contains the contents of the passed
     * collection or <code>null</code> if the collection passed was <code>null</code>
     * or empty. <br>
     * 
     * @param collection
     *            a Collection that contains the elements that shall be stored
     *            in the returned array
     * @return An array of String with the contents of passed collection or
     *         <code>null</code> if the collection was <code>null</code> or
     *         empty
     */
    public static String[] collectionToStringArray(Collection collection)
    {
        // Null or empty input gives null rather than an empty array, so callers must check for
        // null.
        if (isEmpty(collection))
            return null;

        // The array is sized before iterating, so the collection must not change while this runs.
        String[] result = new String[collection.size()];
        int count = 0;

        Iterator it = collection.iterator();

        while (it.hasNext())
        {
            Object value = it.next();

            result[count] = ObjectHelper.toString(value);

            count++;
        }

        return result;
    }

    /**
     * Returns a new empty Collection that is of the same kind as the
     * passed Collection. <br>
     * This method tests the passed Collection for its type and returns a new
     * object of corresponding type, or <code>null</code> for other types.
     * 
     * @param collection
     *            the collection to create an empty collection of type like this
     * @return A new Collection object of the same kind as the passed Collection
     *         object
     * @see #createMapFromCollection(Collection, boolean)
     */
    public static Collection createCollection(Collection collection)
    {
        Collection result = null;

        if (null == collection)
            return null;

        // The HashSet case only assigns and does not return, so later checks still run. A
        // LinkedHashSet ends up with a plain HashSet, a Stack gets a Vector, and unlisted types
        // give null.
        if (collection instanceof HashSet)
            result = new HashSet();
        if (collection instanceof TreeSet)
            return new TreeSet();
        if (collection instanceof LinkedList)
            return new LinkedList();
        if (collection instanceof Vector)
            return new Vector();
        if (collection instanceof ArrayList)
            return new ArrayList();

        return result;
    }

    /**
     * Returns a new empty Map that is of the same kind as the passed
     * map. <br>
     * This method tests the passed Map for its type and returns a new object of
     * corresponding type, or <code>null</code> for other types.
     * 
     * @param map
     *            the map to create an empty map of type like this
     * @return A new Map object of the same kind as the passed Map object
     * @see #createCollection(Collection)
     */
    public static Map createMap(Map map)
    {
        Map result = null;

        if (null == map)
            return null;

        // The HashMap case only assigns and does not return, so a LinkedHashMap still reaches its
        // own check and gets a LinkedHashMap. Unlisted map types give null.
        if (map instanceof HashMap)
            result = new HashMap();
        if (map instanceof TreeMap)
            return new TreeMap();
        if (map instanceof Hashtable)
            return new Hashtable();
        if (map instanceof LinkedHashMap)
            return new LinkedHashMap();

        return result;
    }

    /**
     * Returns an array of Objects that contains the contents of the passed
     * collection or <code>null</code> if the collection passed was <code>null</code>
     * or empty. <br>
     * 
     * @param collection
     *            a Collection that contains the elements that shall be stored
     *            in the returned array
     * @return An array of Objects with the contents of passed collection or
     *         <code>null</code> if the collection was <code>null</code> or
     *         empty
     */
    public static Object[] collectionToArray(Collection collection)
    {
        // Null or empty input gives null rather than an empty array.
        if (isEmpty(collection))
            return null;

        Object[] result = new Object[collection.size()];
        int count = 0;

        Iterator it = collection.iterator();

        while (it.hasNext())
        {
            Object value = it.next();

            result[count] = value;

            count++;
        }

        return result;
    }

    /**
     * Creates a Map of the passed Collection object using the elements of the
     * passed collection as keys. <br>
     * This method provides the possibility to let the key of the map be
     * identical to the values. Thus, method
     * <code>Map.containsKey(Object)</code> can be used.
     * 
     * @param col
     *            the Collection object to copy the values from
     * @param withValues
     *            flag if the collections values shall be used for the map's
     *            values, too (or if a dummy value shall be used)
     * @return The new map with keys and, depending on the parameter values, its
     *         values or dummy values
     * @see #createCollection(Collection)
     */
    public static Map createMapFromCollection(Collection col, boolean withValues)
    {
        // The collection must not be null. The map type follows getMapByCollection, so duplicate
        // elements collapse into one key, and a collection that maps to a Hashtable must not hold
        // null.
        Map result = getMapByCollection(col);

        Iterator it = col.iterator();

        while (it.hasNext())
        {
            Object entry = it.next();

            // Without values, every key maps to the same ObjectHelper.DUMMY, which is enough for
            // containsKey lookups.
            if (withValues)
                result.put(entry, entry);
            else
                result.put(entry, ObjectHelper.DUMMY);
        }

        return result;
    }

}
