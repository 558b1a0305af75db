package com.jalvono.share.util;

import java.util.Enumeration;

/**
 * This class implements the StringEnumeration interface, providing string specific methods. This is a common, lightweight means of adapting components to this class.
 */
public class StringEnumerationImpl implements StringEnumeration {

    /**
     * Build the refined enumeration
     * 
     * @param oEnum The underlying enumeration
     */
    public StringEnumerationImpl(Enumeration<String> oEnum) {
        // Keeps the given enumeration itself, so elements taken here are also consumed from it,
        // and a null argument fails only on the first call.
        super();
        theEnum = oEnum;
    }

    /**
     * This method returns true if the enumeration has more items.
     */
    public boolean hasMoreElements() {
        return theEnum.hasMoreElements();
    }

    /**
     * This method returns the next component specified by this enumeration.
     */
    public String nextElement() {
        return theEnum.nextElement();
    }

    /**
     * This method returns the next component specified by this enumeration.
     */
    public String nextString() {
        // Same as nextElement; both advance one shared position in the underlying enumeration.
        return theEnum.nextElement();
    }

    private Enumeration<String> theEnum = null;
}
// To emacs: Local Variables: *
// To emacs: mode:java *
// To emacs: c-basic-offset:4 *
// To emacs: tab-width:4 *
// To emacs: indent-tabs-mode: nil *
// To emacs: End: *
