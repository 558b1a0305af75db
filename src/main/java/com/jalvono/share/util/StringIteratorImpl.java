package com.jalvono.share.util;

import java.util.Iterator;

/**
 * This class implements the StringIterator interface, providing string specific methods. This is a common, lightweight means of adapting components to this class.
 */
public class StringIteratorImpl implements StringIterator {

    /**
     * Build the refined iterator
     * 
     * @param oIter The underlying iterator
     */
    public StringIteratorImpl(Iterator<String> oIter) {
        super();
        // The wrapped iterator is held, not copied, so advancing or removing through this object
        // moves the same underlying iterator.
        theIter = oIter;
    }

    /**
     * This method returns true if the iteration has more items.
     */
    public boolean hasNext() {
        return theIter.hasNext();
    }

    /**
     * This method returns the next component specified by this iterator.
     */
    public String next() {
        return theIter.next();
    }

    /**
     * This method returns the next component specified by this iterator.
     */
    public String nextString() {
        // Shares one position with next(); mixing both calls consumes items from the same
        // sequence.
        return theIter.next();
    }

    /**
     * This method removes the last component returned from the underlying collection.
     */
    public void remove() {
        theIter.remove();
    }

    private Iterator<String> theIter = null;
}
