package com.jalvono.share.util;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;

/**
 * A history manager interface.
 *
 * @param <E> the type of History elements
 */
public interface History<E>
{
    /**
     * Property name of the PropertyChangeEvents fired whenever the current element changes.
     * Listeners may match on this string, so changing its value breaks them. As an interface field
     * it is implicitly public static final. back() and forward() return the current element when
     * their stack is empty, so callers should test isBackwardEmpty() or isForwardEmpty() to detect
     * the end of the history.
     */
    String PROP_CURRENT_ELEMENT = "currentElement"; //$NON-NLS-1$

    /**
     * Clears the current history.
     */
    void clear();

    /**
     * Adds a new history element to the set of known elements.
     * In case it was the current element before, nothing
     * changes. In case that a different element was the current
     * element before, it is pushed onto the backward elements
     * stack, the forward elements are dropped and the new
     * element becomes the new current.
     *
     * @param oElement the new element to be added and made current
     */
    void add(E oElement);

    /**
     * Removes a history element. Removing the current
     * causes the most recently active backvard or forward
     * element to become current, in that order of preference.
     *
     * @param oElement the element to be removed
     *
     * @throws IllegalArgumentException if it was not in
     * the history
     */
    void remove(E oElement) throws IllegalArgumentException;

    /**
     * Returns the most recently active forward element.
     *
     * @return the most recently active forward element or
     * the current element if the forward history is empty.
     */
    E forward();

    /**
     * Returns the most recently active backward element.
     *
     * @return the most recently active backward element or
     * the current element if the backward history is empty.
     */
    E back();

    /**
     * @return the number of elements in the forward
     * stack.
     */
    int getForwardDepth();

    /**
     * @return the number of elements in the backward
     * stack.
     */
    int getBackwardDepth();

    /**
     * Returns true if, and only if, this history has no
     * current element.
     */
    boolean isEmpty();

    /**
     * Returns true if, and only if, the forward stack contains
     * no entries.
     */
    boolean isForwardEmpty();

    /**
     * Returns true if, and only if, the backward stack contains
     * no entries.
     */
    boolean isBackwardEmpty();

    /**
     * @return the current element or <CODE>null</CODE> if the
     * history is empty.
     */
    E getCurrent();

    /**
     * @return an enumeration of all forward elements.
     */
    Enumeration forwardElements();

    /**
     * @return an enumeration of all backward elements.
     */
    Enumeration backwardElements();

    /**
     * Registers for PropertyChangeEvents of property: <CODE>
     * PROP_CURRENT_ELEMENT </CODE> which are fired whenever
     * the current element has changed.
     */
    void addPropertyChangeListener(PropertyChangeListener oListener);

    /**
     * Unregisters from PropertyChangeEvents.
     */
    void removePropertyChangeListener(PropertyChangeListener oListener);
}
