package com.jalvono.er;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration for {@link Record} objects.
 */

public interface RecordEnumeration extends Enumeration<Record>
{
	/**
	 * Return the next <tt>Record</tt> object in this enumeration.
	 *
	 * @return    the next <tt>Record</tt> in this enumeration.
	 * @exception NoSuchElementException if this enumeration has no more
	 *                                   elements.
	 */
	Record nextRecord() throws NoSuchElementException;
}
