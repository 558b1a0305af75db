/*
 * Identifies a party that can own locks, by a string ID.
 */
package com.jalvono.er;

public interface Actor {
    public String getId();
}
