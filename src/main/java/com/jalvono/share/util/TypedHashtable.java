package com.jalvono.share.util;

import java.util.Hashtable;

/**
 * Hashtable with type constraints on keys and values objects.
 */
public class TypedHashtable extends Hashtable {

    /** Key type */
    protected Class keyType;

    /** Value type */
    protected Class valueType;

    /**
     * @exception IllegalArgumentException when aKeyType or aValueType is null.
     */
    public TypedHashtable(Class aKeyType, Class aValueType, int initialCapacity, float loadFactor) {
        // Hashtable checks capacity and load factor first, so a bad size is reported before a null
        // type.
        super(initialCapacity, loadFactor);
        if ((null != aKeyType) && (null != aValueType)) {
            keyType = aKeyType;
            valueType = aValueType;
        }
        else
            throw new IllegalArgumentException(" type definitions must not be null!");
    }

    public TypedHashtable(Class aKeyType, Class aValueType, int initialCapacity) {
        this(aKeyType, aValueType, initialCapacity, /* loadFactor */0.75f);
    }

    public TypedHashtable(Class aKeyType, Class aValueType) {
        // These are Hashtable's own default capacity and load factor.
        this(aKeyType, aValueType, 11 /* initialCapacity */, 0.75f /* loadFactor */);
    }

    public Class getKeyType() {
        return keyType;
    }

    public Class getValueType() {
        return valueType;
    }

    /* Accessor methods below */

    /**
     * @param value the given value
     * @return true when this TypedHashtable contains the given value.
     * @exception IllegalArgumentException when "value" does not satisfy the value constraints of the TypedHashtable.
     */
    public synchronized boolean contains(Object value) throws IllegalArgumentException {
        // A value of the wrong type throws here rather than answering false.
        checkType(value, getValueType());
        return super.contains(value);
    }

    /**
     * @param value the given value
     * @return true when this TypedHashtable contains the given value.
     * @exception IllegalArgumentException when "value" does not satisfy the value constraints of the TypedHashtable.
     */
    public boolean containsValue(Object value) throws IllegalArgumentException {
        checkType(value, getValueType());
        return super.containsValue(value);
    }

    /**
     * @param value the given key
     * @return true when this TypedHashtable contains the given key.
     * @exception IllegalArgumentException when "value" does not satisfy the key constraints of the TypedHashtable.
     */
    public boolean containsKey(Object value) throws IllegalArgumentException {
        checkType(value, getKeyType());
        return super.containsKey(value);
    }

    /**
     * @param key the given key
     * @return The value to which the key is mapped in this hashtable; null if the key is not mapped to any value in this hashtable.
     * @exception IllegalArgumentException when "key" does not satisfy the key constraints of the TypedHashtable.
     */
    public synchronized Object get(Object key) throws IllegalArgumentException {
        checkType(key, getKeyType());
        return super.get(key);
    }

    /* Mutator methods below */

    /**
     * @param key the given key - must not be null.
     * @param value the given value
     * @return the previous value of the specified key in this hashtable, or null if it did not have one.
     * @exception IllegalArgumentException when "key" and/or "value" does not satisfy the constraints of the TypedHashtable.
     */
    public synchronized Object put(Object key, Object value) throws IllegalArgumentException {
        // The key is checked first, so when both are wrong the message names the key and nothing
        // is stored.
        checkType(key, getKeyType());
        checkType(value, getValueType());
        return super.put(key, value);
    }

    /**
     * @param key the given key
     * @return the previous value of the specified key in this hashtable, or null if it did not have one.
     * @exception IllegalArgumentException when "key" does not satisfy the key constraints of the TypedHashtable.
     */
    public synchronized Object remove(Object key) throws IllegalArgumentException {
        // A key of the wrong type throws instead of returning null as an absent key would.
        checkType(key, getKeyType());
        return super.remove(key);
    }

    /* Protected instance methods */

    protected void checkType(Object anObject, Class aType) throws IllegalArgumentException {
        // A null argument throws NullPointerException here rather than IllegalArgumentException,
        // so no lookup or put with null reaches the table.
        Class objectClass = anObject.getClass();
        // Subtypes pass: with keyType Number, an Integer key is accepted while a String key is
        // rejected.
        if (!aType.isAssignableFrom(objectClass))
            throw new IllegalArgumentException(new StringBuffer().append(" argument: ").append(anObject).append(" has a wrong type").toString());
    }
}
// vim: ts=4 sw=4 et
