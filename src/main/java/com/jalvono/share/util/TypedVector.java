package com.jalvono.share.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A Vector that is guaranteed to only contain specific type.
 * Only assignable to Object or <code>valueType</code> classes
 * are allowed as elements.
 * <p/>
 * <p>Extends java.util.Vector</p>
 *
 */


public class TypedVector extends Vector
{
    /**
     * a class type variable
     *
     * @see #getValueType
     */
    protected Class valueType;

    /**
     * Constructs an empty vector with the specified initial capacity and
     * capacity increment, and specified type argument.
     *
     * @param aValueType         the type of objects that this vector may contain - must
     *                            not be null
     * @param initialCapacity    the initial capacity of the vector
     * @param capacityIncrement the amount by which the capacity is
     *                            increased when the vector overflows
     */
    public TypedVector(Class aValueType, int initialCapacity, int capacityIncrement) throws IllegalArgumentException
    {
        super(initialCapacity, capacityIncrement);
        // checkType dereferences valueType for every non-null element, so a null type has to be
        // rejected when the vector is built.
        if (aValueType == null)
            throw new IllegalArgumentException(" type definitions must not be null!");
        valueType = aValueType;
    }

    /**
     * Constructs an empty vector with the specified initial capacity and
     * with its capacity increment equal to zero.
     *
     * @param aValueType         the type of objects this vector may contain - must
     *                            not be null
     * @param initialCapacity the initial capacity of the vector
     */
    public TypedVector(Class aValueType, int initialCapacity)
    {
        this(aValueType, initialCapacity, 0);
    }


    /**
     * Constructs an empty vector so that its internal data array
     * has size <CODE>10</CODE> and its standard capacity increment is
     * zero.
     *
     * @param aValueType the type of objects this vector may contain - must
     *                    not be null
     */
    public TypedVector(Class aValueType)
    {
        this(aValueType, 10);
    }

    /**
     * Constructs a vector containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * iterator.  The vector is created with an initial capacity of
     * 110 percent of the size of the specified collection.
     *
     * @param aValueType the type of objects this vector may contain - must
     *                    not be null
     * @param c           the collection whose elements are to be placed into this
     *                    vector.
     * @throws NullPointerException if the specified collection is null.
     */
    public TypedVector(Class aValueType, Collection c) throws IllegalArgumentException
    {
        // Vector's collection constructor is not used, so the type check can run before any
        // storage is filled.
        if (aValueType == null)
            throw new IllegalArgumentException(" type definitions must not be null!");

        valueType = aValueType;
        // Every element is checked before elementCount and elementData are set, so a wrongly typed
        // element throws before a partly filled vector exists.
        checkType(c.iterator());
        // elementCount has to equal the number of elements toArray writes below.
        elementCount = c.size();
        // Capacity is 110 percent with integer division: 20 elements give 22 slots, 5 give 5, and
        // an empty collection gives a zero-length array. For any nonempty size the array is at
        // least as long as the collection, so toArray fills it in place.
        elementData = new Object[(elementCount * 110) / 100];
        c.toArray(elementData);
    }


    /**
     * Gets the historyValue type class object associated with this object
     *
     * @return the historyValue type class objetc associated with this object
     */
    public Class getValueType()
    {
        return valueType;
    }

    /**
     * Copies the components of this vector into the specified array.
     * The array must be big enough to hold all the objects in this vector,
     * else an IndexOutOfBoundsException is thrown.
     *
     * @param anArray the array into which the components get copied.
     * @throws NullPointerException      if the given array is null.
     * @throws IndexOutOfBoundsException if the specified array is not large
     *                                   enough to hold all the components of this vector.
     * @throws ArrayStoreException       if a component of this vector is not of
     *                                   a runtime type that is a subclass of the runtime type of the
     *                                   destination array.
     * @throws IllegalArgumentException  if the <code>anArray</code> contains objects whose type is not valid for the
     *                                   <code>valueType</code>
     * @see Vector#copyInto
     */
    public synchronized void copyInto(Object anArray[]) throws IllegalArgumentException
    {
        for (int i = 0; i < anArray.length; i++)
            checkType(anArray[i]);
        super.copyInto(anArray);
    }

    /**
     * Sets the component at the specified <code>index</code> of this
     * array to be the specified object. The previous component at that
     * position is discarded.
     *
     * @param  obj the object to be stored.
     * @param  index the index of the historyValue to replace.
     * @throws ArrayIndexOutOfBoundsException  if the index was invalid.
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @see    #size
     * @see Vector#setElementAt
     */
    public synchronized void setElementAt(Object obj, int index) throws IllegalArgumentException
    {
        // Each mutator checks the element before delegating, so a rejected element leaves the
        // vector unchanged.
        checkType(obj);
        super.setElementAt(obj, index);
    }

    /**
     * Inserts the specified object as a component in this vector at the
     * specified <code>index</code>. Each component in this vector with
     * an index greater or equal to the specified <code>index</code> is
     * shifted upward to have an index one greater than the value it had
     * previously.
     *
     * @param  index the index at which the object is to be inserted.
     * @param  obj the component to insert.
     * @throws ArrayIndexOutOfBoundsException  if the index was invalid.
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @see    #size
     * @see Vector#insertElementAt
     */
    public synchronized void insertElementAt(Object obj, int index) throws IllegalArgumentException
    {
        checkType(obj);
        super.insertElementAt(obj, index);
    }

    /**
     * Adds the specified component to the end of this vector,
     * increasing its size by one. The capacity of this vector is
     * increased if its size becomes greater than its capacity.
     *
     * @param obj the component to be added.
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @see Vector#addElement
     */
    public synchronized void addElement(Object obj) throws IllegalArgumentException
    {
        checkType(obj);
        super.addElement(obj);
    }

    /**
     * Replaces the element at the specified position in this Vector with the
     * specified element.
     *
     * @param index   index of historyValue to replace.
     * @param element element to be stored at the specified position.
     * @return the historyValue previously at the specified position.
     * @throws ArrayIndexOutOfBoundsException if index out of range
     *                                        <tt>(index < 0 || index >= size())</tt>.
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @see Vector#set
     */
    public synchronized Object set(int index, Object element) throws IllegalArgumentException
    {
        checkType(element);
        return super.set(index, element);
    }

    /**
     * Appends the specified elemnt to the end of this Vector.
     *
     * @param o element to be appended to this vector.
     * @return <tt>true</tt> (as per the general contract of Collection.add).
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @see Vector#add
     */
    public synchronized boolean add(Object o) throws IllegalArgumentException
    {
        // This override also covers the add path, which does not go through addElement here, so
        // the check is repeated.
        checkType(o);
        return super.add(o);
    }

    /**
     * Inserts the specified element at the specified position in this
     * Vector.  Shifts the element currently at that position (if any) and
     * any subsequent elements to the right (adds one to their indices).
     *
     * @param index   index at which the specified element is to be inserted.
     * @param element element to be inserted.
     * @throws ArrayIndexOutOfBoundsException if index is out of range
     *                                        <tt>(index < 0 || index > size())</tt>.
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @see Vector#add
     */
    public void add(int index, Object element) throws IllegalArgumentException
    {
        checkType(element);
        super.add(index, element);
    }

    /**
     * Appends all of the elements in the specified Collection to the end of
     * this Vector, in the order that they are returned by the
     * specified Collection's iterator.
     *
     * @param c elements to be inserted into this vector.
     * @return <tt>true</tt> if this vector changed as a result of the call.
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @see Vector#addAll
     */
    public synchronized boolean addAll(Collection c) throws IllegalArgumentException
    {
        // The whole collection is checked before super.addAll copies anything, so one bad element
        // rejects the entire batch and the vector stays unchanged. The collection is iterated
        // twice: once here and once by Vector.
        checkType(c.iterator());
        return super.addAll(c);
    }

    /**
     * Inserts all of the elements in the specified Collection into this
     * Vector,  at the specified position.  Shifts the element
     * currently at that position (if any) and any subsequent elements to
     * the right (increases their indices).  The new elements will appear
     * in the Vector in the order that they are returned by the
     * specified Collection's iterator.
     *
     * @param index index at which to insert first element
     *              from the specified collection.
     * @param c     elements to be inserted into this vector.
     * @return <tt>true</tt> if this Vector changed as a result of the call.
     * @throws IllegalArgumentException if the <code>obj</code>  is not valid for the <code>valueType</code>
     * @throws ArrayIndexOutOfBoundsException if index out of range <tt>(index
     *                                        < 0 || index > size())</tt>.
     * @see Vector#addAll
     */
    public synchronized boolean addAll(int index, Collection c) throws IllegalArgumentException
    {
        // As with addAll(Collection), the check runs on all elements before any are inserted at
        // index.
        checkType(c.iterator());
        return super.addAll(index, c);
    }

    /**
     * Checks if the specified historyValue is suitable for addition to this <code>TypedVector</code>
     * Must be called before each addition to the vector - otherwise the hole idea of this class will fail
     *
     * @param anObject The historyValue to check
     * @throws IllegalArgumentException if the <code>anObject</code>  is not valid for the <code>valueType</code>
     */
    protected void checkType(Object anObject) throws IllegalArgumentException
    {
        // Null is always accepted. A non-null element must be an instance of valueType or of a
        // class assignable to it, such as a subclass or an implementing class.
        if (anObject != null)
            if (!getValueType().isAssignableFrom(anObject.getClass()))
                throw new IllegalArgumentException(" argument: " + anObject + " has a wrong type");
    }

    /**
     * Checks if the specified historyValue is suitable for addition to this <code>TypedVector</code>
     * Must be called before each addition to the vector - otherwise the hole idea of this class will fail
     *
     * @param anIterator The historyValue to check - each element of the iterator is checked
     * @throws IllegalArgumentException if any element of the <code>anIterator</code> is not  valid for the <code>valueType</code>
     */
    protected void checkType(Iterator anIterator) throws IllegalArgumentException
    {
        // The check stops at the first element that fails, and the remaining elements are not
        // examined.
        while (anIterator.hasNext())
            checkType(anIterator.next());
    }

}
