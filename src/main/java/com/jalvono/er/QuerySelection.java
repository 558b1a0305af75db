/*
 * Query criteria, of which only emptiness can be asked here.
 */
package com.jalvono.er;

public interface QuerySelection {
    boolean isEmpty();
}
