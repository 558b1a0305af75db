package com.jalvono.share.util;

import java.util.Enumeration;
import java.util.List;

/**
 * This interface operates on a list which is guaranteed to contain only Strings.
 */
public interface StringList extends List<String> {

    /**
     * Support method to synchronize the cursor of a new or repopulated list
     */
    void reset();

    /**
     * This method adds the specified component to this list at the specified index.
     * <p>
     * <b>Note:</b> It is proper to add <code>null</code> elements such as one returned by {@link #elementAt(int index) elementAt(int)}, quietly replacing such nulls with empty strings.
     * 
     * @param s Any string, including the value <code>null</code>
     * @param index Position in the list where the specified component must be placed
     * @throws ArrayIndexOutOfBoundsException If the given index exceeds the list size or index is negative.
     */
    void insertElementAt(String s, int index);

    /**
     * This method adds the specified component to this list.
     * <p>
     * <b>Note:</b> When used along with {@link #elementAt(int index) elementAt(int)} to reorder an existing list by removing, manipulating, and adding elements, one must make sure that the Strings are not in fact nulls (this generally happens when the position specified in <code>elementAt(int index)</code> is beyond the bounds of the
     * list). It is then proper to silently replace such nulls with empty strings.
     * 
     * @param s Any string, including the value <code>null</code>
     */
    void addElement(String s);

    /**
     * This method replaces the component at the specified index in this list with the specified element.
     * <p>
     * <b>Note:</b> Nulls should be replaced with empty strings before passing them in.
     * 
     * @param s Any string, including the value <code>null</code>
     * @param index The position in the list where the given component will be placed.
     */
    void setElementAt(String s, int index);

    /**
     * Support method to return the element at a specific location.
     * <p>
     * <b>Note:</b> It is risky to return Strings beyond the bounds of the list, causing the the assignment/use of nulls when reordering or otherwise preparing the list. The problem is nulls can't be directly added e.g. using {@link #addElement(java.lang.String a String) addElement(String)}, without becoming empty strings instead.
     * 
     * @param index Position in the list
     */
    Object elementAt(int index);

    /**
     * This method adds the specified component to this list.
     * <p>
     * <b>Note:</b> Null elements should be silently replaced with empty strings like in {@link #addElement(java.lang.String a String) addElement(String)}.
     * 
     * @param s Any string, including the value <code>null</code>
     */
    void append(String s);

    /**
     * This method adds Strings, including nulls, from the given StringEnumeration to this list.
     * 
     * @param anEnum Given StringEnumeration
     */
    void append(StringEnumeration anEnum);

    /**
     * Get the first element in the list. This resets the cursor to the beginning of the List.
     * 
     * @return The first element in the List or null if the List is empty.
     */
    String getFirst();

    /**
     * Get the last element in the list. This resets the cursor to the end of the List.
     * 
     * @return The last element in the List or null if the List is empty.
     */
    String getLast();

    /**
     * Returns the next element and advances the internal cursor of the list. The underlying implementation may use any order that it wishes to insert or delete elements.
     * 
     * @return The element in the list or null if there are no more elements.
     */
    String getNext();

    /**
     * Returns the previous element and decrements the internal cursor of the list. The underlying implementation may use any order that it wishes to insert or delete elements.
     * 
     * @return The element in the list or null if there are no more elements.
     */
    String getPrev();

    /**
     * Get the String at position 'iIndex' when 0 is the first Array element.
     * 
     * @param iIndex the index of the Array element to return.
     * @return The Array element specified by 'iIndex'.
     * @throws ArrayIndexOutOfBoundsException if 'iIndex' is out of range.
     */
    String getString(int iIndex) throws ArrayIndexOutOfBoundsException;

    /**
     * Returns the element at the current position of the cursor.
     * 
     * @return The element in the list or null if there are no more elements.
     */
    String getCurrent();

    /**
     * Returns true if the list has more elements from the current position.
     * 
     * @return true if and only if the StringList has more elements after the current position of its internal pointer/cursor; false otherwise.
     */
    boolean hasMoreElements();

    /**
     * This method returns an enumeration of the components of this list.
     * 
     * @return An enumeration of the components of this list
     */
    Enumeration<String> elements();

    /**
     * Inserts an element into the list at the current position. The cursor then points at it so that a sequential access traversal will return it next.
     * 
     * @param s The String to insert
     */
    void insert(String s);

    /**
     * This method returns an enumeration of the components of this list.
     * 
     * @return An enumeration of the components of this list
     */
    StringEnumeration strings();

    /**
     * This method returns a StringIterator over the components of this list.
     * 
     * @return A StringIterator over the components of this list
     */
    StringIterator stringIterator();

    /**
     * This method compares the specified object with this list for equality. Two lists are defined to be equal if they contain the same elements in the same order.
     * 
     * @param aList Any StringList object
     * @return true if the specified object is equal to this object; otherwise false
     */
    boolean equals(StringList aList);

    /**
     * This method compares the specified object with this list for equality. Two lists are defined to be equal if they contain the same elements in the same order.
     * <p>
     * The intended use of this method is to compare the sub-list of this list and <i>aList</i> defined by <b><i>nOffset</b></i> and <b><i>aList.length - nOffset</b></i>, where the list may contain leading indexing or a previous row.
     * 
     * @param aList Any StringList object
     * @return true if the specified object is equal to this object; otherwise false
     */
    boolean equals(StringList aList, int nOffset);

    /**
     * Print out the string representation of the list. Limits the string items printed to strings of up to seventy-five characters.
     * 
     * @return The masked string representation of the list
     */
    String toString();

    /**
     * This method returns a shallow copy of this list.
     * 
     * @return A shallow copy of this list
     */
    Object clone();

    /**
     * This method copies the components of this list into the array. The item at index 0 in this list is copied into item 0 of the array, etc.
     * 
     * @param anArray The array into which the components get copied
     * @throws IndexOutOfBoundsException If the array is too small to hold all of the components of this list.
     */
    void copyInto(Object[] anArray) throws IndexOutOfBoundsException;

}
