// Stand-in for the PLM server SDK (com.jalvono.api): an iterator over table rows.
package com.jalvono.api;

import java.util.Iterator;

public interface ITwoWayIterator extends Iterator {
}
