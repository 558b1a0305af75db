package com.jalvono.share.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class implements the StringList interface, an extension of Vector storing only Strings.
 */
public class StringVector extends Vector<String> implements StringList, Cloneable, Serializable {

    /**
     * Constructor - use default array initializer.
     */
    public StringVector() {
        super();
    }

    /**
     * Constructor - utilize preset or dynamic array size
     * 
     * @param initialCapacity Preset array size
     */
    public StringVector(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Constructor - utilize preset or dynamic array size
     * 
     * @param initialCapacity Preset array size
     * @param capacityIncrement Value to increase the array when filled
     */
    public StringVector(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    /**
     * Create a StringVector and copy the given String items.
     * 
     * @param anEnum any StringEnumeration
     */
    public StringVector(StringEnumeration anEnum) {
        super();
        // Items pass through addElement, so null entries are stored as empty strings.
        while (anEnum.hasMoreElements())
            this.addElement(anEnum.nextString());
    }

    /**
     * Create a StringVector and copy the given String items.
     * 
     * @param anIterator any StringIterator
     */
    public StringVector(StringIterator anIterator) {
        super();
        // Items pass through addElement, so null entries are stored as empty strings.
        while (anIterator.hasNext())
            this.addElement(anIterator.nextString());
    }

    /**
     * Construct a StringVector and load the ordered collection of strings.
     * 
     * @param anArray Any array of Strings
     */
    public StringVector(String[] anArray) {
        super();
        // A null array throws NullPointerException; null entries become empty strings.
        for (int index = 0; index < anArray.length; index++)
            this.addElement(anArray[index]);
    }

    /**
     * Construct a StringVector and load the ordered collection of strings.
     * 
     * @param sValue Any String to be added to the list
     */
    public StringVector(String sValue) {
        super();
        // A null value gives a one-element list holding an empty string.
        this.addElement(sValue);
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: StringVector.java,v 34.3 2007/02/05 09:49:57 jdoe Exp $";
    }

    /**
     * Support method to synchronize the cursor of a new or repopulated list
     */
    public void reset() {
        // Clearing or refilling the list does not move the cursor; call this afterwards or the
        // cursor may point past the new end.
        theCursor = 0;
    }

    /**
     * This method adds the specified component to this list at the specified index.
     * <p>
     * <b>Note:</b> It is proper to add <code>null</code> elements e.g. one returned by {@link #elementAt(int index) elementAt(int)}, quietly replacing such nulls with empty strings.
     * 
     * @param s Any string, including the value <code>null</code>
     * @param index Position in the list where the specified component must be placed
     * @throws ArrayIndexOutOfBoundsException If the given index exceeds the list size or index is negative.
     */
    public void insertElementAt(String s, int index) {
        // Nulls become empty strings here, but add(), set() and addAll() inherited from Vector are
        // not overridden and store null as given.
        super.insertElementAt(s == null ? "" : s, index);
    }

    /**
     * This method adds the specified component to this list.
     * <p>
     * <b>Note:</b> When used along with {@link #elementAt(int index) elementAt(int)} to reorder an existing list by removing, manipulating, and adding elements, one must make sure that the Strings are not in fact nulls (this generally happens when the position specified in <code>elementAt(int index)</code> is beyond the bounds of the
     * list). It is then proper to silently replace such nulls with empty strings.
     * 
     * @param s Any string, including the value <code>null</code>
     */
    public void addElement(String s) {
        super.addElement(s == null ? "" : s);
    }

    /**
     * This method replaces the component at the specified index in this list with the specified element.
     * <p>
     * <b>Note:</b> Nulls are silently replaced with empty strings.
     * 
     * @param s Any string, including the value <code>null</code>
     * @param index The position in the list where the given component will be placed.
     */
    public void setElementAt(String s, int index) {
        super.setElementAt(s == null ? "" : s, index);
    }

    /**
     * This method adds the specified component to this list.
     * <p>
     * <b>Note:</b> Null elements are silently replaced with empty strings like in {@link #addElement(java.lang.String a String) addElement(String)}.
     * 
     * @param s Any string, including the value <code>null</code>
     */
    public void append(String s) {
        addElement(s);
    }

    /**
     * This method adds Strings, including nulls, from the given StringEnumeration to this list.
     * 
     * @param anEnum Given StringEnumeration
     */
    public void append(StringEnumeration anEnum) {
        // Items pass through addElement, so nulls from the enumeration arrive as empty strings.
        while (anEnum.hasMoreElements())
            addElement(anEnum.nextString());
    }

    /**
     * Get the first element in the list. This resets the cursor to the beginning of the List.
     * 
     * @return The first element in the List or null if the List is empty.
     */
    public String getFirst() {
        // On an empty list the cursor stays 0 and null is returned.
        theCursor = 0;
        return this.getNext();
    }

    /**
     * Get the last element in the list. This resets the cursor to the end of the List.
     * 
     * @return The last element in the List or null if the List is empty.
     */
    public String getLast() {
        // On a list of 3 this sets the cursor to 2, returns element 2 and leaves the cursor at 1;
        // on an empty list it sets -1 and returns null.
        theCursor = this.size() - 1;
        return this.getPrev();
    }

    /**
     * Returns the next element and advances the internal cursor of the list. The underlying implementation may use any order that it wishes to insert or delete elements.
     * 
     * @return The element in the list or null if there are no more elements.
     */
    public String getNext() {
        String s = this.getCurrent();
        // The cursor advances only while it rests on an element, so it halts at size() and further
        // calls keep returning null.
        if (this.hasMoreElements())
            this.theCursor++;
        return s;
    }

    /**
     * Returns the previous element and decrements the internal cursor of the list. The underlying implementation may use any order that it wishes to insert or delete elements.
     * 
     * @return The element in the list or null if there are no more elements.
     */
    public String getPrev() {
        String s = this.getCurrent();
        // The bounds test runs before the step, so from index 0 the cursor moves to -1 and stops
        // there; later calls return null without moving.
        if (this.hasMoreElements())
            this.theCursor--;
        return s;
    }

    /**
     * Get the String at position 'iIndex' when 0 is the first Array element.
     * 
     * @param iIndex the index of the Array element to return.
     * @return The Array element specified by 'iIndex'.
     * @throws ArrayIndexOutOfBoundsException if 'iIndex' is out of range.
     */
    public String getString(int iIndex) throws ArrayIndexOutOfBoundsException {
        return this.elementAt(iIndex);
    }

    /**
     * Returns the element at the current position of the cursor.
     * 
     * @return The element in the list or null if there are no more elements.
     */
    public String getCurrent() {
        // Any cursor outside 0 to size() - 1 yields null instead of an exception.
        return theCursor >= 0 && theCursor < this.size()
            ? this.elementAt(theCursor) : null;
    }

    /**
     * Returns true if the list has more elements from the current position.
     * 
     * @return true if and only if the StringList has more elements after the current position of its internal pointer/cursor; false otherwise.
     */
    public boolean hasMoreElements() {
        return theCursor >= 0 && theCursor < this.size();
    }

    /**
     * Inserts an element into the list at the current position. The cursor then points at it so that a sequential access traversal will return it next.
     */
    public void insert(String s) {
        // Cursor at or past the end: append and move the cursor onto the new last element, e.g.
        // size 3 and cursor 5 end with size 4 and cursor 3.
        if (theCursor >= this.size()) {
            this.addElement(s);
            theCursor = this.size() - 1;
        }
        else {
            // A cursor of -1, left by getPrev running off the front, is clamped so the value goes
            // in at the head.
            if (theCursor < 0)
                theCursor = 0;
            // The cursor is not moved, so it now rests on the inserted value and the element it
            // displaced follows it.
            insertElementAt(s, theCursor);
        }
    }

    /**
     * This method returns an enumeration of the components of this list.
     * 
     * @return An enumeration of the components of this list
     */
    public StringEnumeration strings() {
        return new StringEnumerationImpl(elements());
    }

    /**
     * This method returns a StringIterator over the components of this list.
     * 
     * @return A StringIterator over the components of this list
     */
    public StringIterator stringIterator() {
        // Vector's iterator is fail-fast: changing the list other than through this iterator's
        // remove makes later calls throw ConcurrentModificationException.
        return new StringIteratorImpl(this.iterator());
    }

    /**
     * This method compares the specified object with this list for equality. Two lists are defined to be equal if they contain the same elements in the same order.
     * 
     * @param aList Any StringList object
     * @return true if the specified object is equal to this object; otherwise false
     */
    public boolean equals(StringList aList) {
        // This overloads rather than overrides equals(Object), so calls through an Object or List
        // reference use Vector's element comparison with no offset.
        return this.equals(aList, 0);
    }

    /**
     * This method compares the specified object with this list for equality. Two lists are defined to be equal if they contain the same elements in the same order.
     * <p>
     * The intended use of this method is to compare the sub-list of this list and <i>aList</i> defined by <b><i>nOffset</b></i> and <b><i>aList.length - nOffset</b></i>, where the list may contain leading indexing or a previous row.
     * 
     * @param aList Any StringList object
     * @return true if the specified object is equal to this object; otherwise false
     */
    public boolean equals(StringList aList, int nOffset) {
        boolean bEqual = true;
        if (this != aList) {
            // Only the part of aList after its first nOffset items is compared, so this [b, c] and
            // aList [a, b, c] with nOffset 1 match.
            if (this.size() != (aList.size() - nOffset))
                bEqual = false;
            else {
                StringEnumeration it1 = this.strings();
                StringEnumeration it2 = aList.strings();
                // With the sizes equal, aList holds at least nOffset items, so these skips stay in
                // range.
                for (; nOffset > 0; nOffset--)
                    it2.nextElement();
                try {
                    while (bEqual && it1.hasMoreElements())
                        bEqual = it1.nextString().equals(it2.nextString());
                    if (bEqual && it2.hasMoreElements())
                        bEqual = false;
                }
                catch (NoSuchElementException e) {
                    // A list that runs out during the walk counts as unequal instead of passing
                    // the exception on.
                    bEqual = false;
                }
            }
        }
        return bEqual;
    }

    /**
     * Build a string representation of the list. Limits the string items printed to strings of up to seventy-five characters.
     * 
     * @return The masked string representation of the list
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(128);
        String val = null;
        Iterator<String> e = this.iterator();
        buf.append("[");
        int maxIndex = this.size() - 1;
        for (int i = 0; i <= maxIndex; i++) {
            // String.valueOf prints a null stored through the inherited add() as "null".
            val = String.valueOf(e.next()); // Null-safe
            // Items over 75 characters print as their first 75 plus "...", so a 100-character item
            // shows as 78 characters.
            if (val.length() > 75)
                buf.append(new StringBuffer().append(val.substring(0, 75)).append("...").toString());
            else
                buf.append(val);
            // The separator goes only between items; an empty list prints "[]".
            if (i < maxIndex)
                buf.append(", ");
        }
        buf.append("]");
        return buf.toString();
    }

    /* Internal elements */

    private int theCursor = 0;

    /**
     * Changing this value makes previously serialized StringVector instances fail to deserialize.
     */
    private static final long serialVersionUID = 20021028L;
}
