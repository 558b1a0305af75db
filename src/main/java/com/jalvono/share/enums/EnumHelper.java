package com.jalvono.share.enums;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Generic enum functions.
 * 
 */
public final class EnumHelper
{
	/** Not instantiable. */
	private EnumHelper() {}
	
	/** Answers an enumeration value when given a value.
	 * @throws NoSuchElementException If not found.
	 */
	public static <T extends java.lang.Enum<?> & Enum> T fromValue( T[] enums, Object aValue )
		throws NoSuchElementException
	{
	    T result = findValue( enums, aValue );
		if ( result == null )
			throw new NoSuchElementException( "No enum for value " + aValue );
		return result;
	}

	/** Answers an enumeration value when given a value, null if not found. */
	public static <T extends java.lang.Enum<?> & Enum> T findValue( T[] enums, Object aValue )
	{
        T result = null;
        for ( T anEnum : enums )
        {
            // The first match in array order wins. A null aValue never matches, because
            // equals(null) is false, so the result is null.
            if ( anEnum.getValue().equals( aValue ) )
            {
                result = anEnum;
                break;
            }
        }

	    return result;
	}
	
	/** Creates an iterator on a set of enumerations. */
	public static <T extends java.lang.Enum<?> & Enum> Iterator<T> iterator( T[] enums )
	{
	    // The iterator runs over a copy, so its remove affects only the list and never the array.
	    ArrayList<T> list = new ArrayList<T>();
        for ( T en : enums )
        {
            list.add( en );
        }
	    return list.iterator();
	}

	/** Answers the revision control version string. */
	public String getRCSId()
	{ return getClassRCSId(); }
	
	/** Answers the revision control version string. */
	public static String getClassRCSId()
	{ return "$Id: EnumHelper.java,v 1.4 2007/03/05 16:04:02 devuser Exp $"; }
}
