/*
 * Decides whether a given menu selection is accepted.
 */
package com.jalvono.er.axalant;

public interface SelectionFilter {
    public boolean accepts(MetaMenuSelection oSel);
}
