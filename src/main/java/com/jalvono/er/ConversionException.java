/*
 * Reports that a value could not be converted for an attribute, keeping both for whoever handles
 * it.
 */
package com.jalvono.er;

public class ConversionException extends RepositoryException {


    /**
     * Example: an Integer for attribute price gives "Cannot convert java.lang.Integer to attribute
     * price"; attrib must not be null.
     */
    public ConversionException(Attribute attrib, Object value) {
        super("Cannot convert " +
              (value != null ? value.getClass().getName() : "<null>") +
              " to attribute " + attrib.getName());

        theAttrib = attrib;
        theValue = value;
    }

    /**
     * Takes a caller-supplied message instead of the built one.
     */
    public ConversionException (Attribute oAttrib, Object oValue,
                                String locMessage) {
        super(locMessage);
        theAttrib = oAttrib;
        theValue = oValue;
    }

    public Attribute getAttribute() {
        return theAttrib;
    }

    public Object getValue() {
        return theValue;
    }

    private Attribute theAttrib;
    private Object theValue;

}
