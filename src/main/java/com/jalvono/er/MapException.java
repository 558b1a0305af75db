/*
 * Unchecked exception for mapping failures that can name the entry concerned; getEntry is null
 * unless an entry was given.
 */
package com.jalvono.er;

public class MapException extends RuntimeException {
    public MapException() {
    }

    public MapException(String sReason) {
        super(sReason);
    }

    public MapException(Mappable oEntry, String sReason) {
        super(sReason);
        theEntry = oEntry;
    }

    public Mappable getEntry() {
        return theEntry;
    }

    private Mappable theEntry = null;
}
