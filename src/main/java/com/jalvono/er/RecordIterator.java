package com.jalvono.er;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator for {@link Record} objects.
 */

public interface RecordIterator extends Iterator<Record>
{
	/**
	 * Returns the next element in the iteration.
	 *
	 * @return the next {@link Record} in the iteration.
	 * @exception NoSuchElementException iteration has no more elements.
	 */
	Record nextRecord() throws NoSuchElementException;
}
