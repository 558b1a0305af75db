package com.jalvono.er.axalant;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Adapts MetaField enumeration that may throw a NoSuchElementException.    Well designed
 * classes that implement this enumeration throw it with a detailed message.
 */
public interface FieldEnumeration extends Enumeration<MetaField> {
    /**
     * @return typed enumeration object.
     * @throws NoSuchElementException.
     */
    public MetaField nextField() throws NoSuchElementException;
}
