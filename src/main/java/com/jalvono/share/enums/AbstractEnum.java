package com.jalvono.share.enums;

import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Base class for enumerations. Holds enum's value and description, and
 * maintains list of enums for class (derived class.)
 */
public abstract class AbstractEnum
                    implements Enum
{

    /**
     * Constructs a new enum with the supplied <tt>value</tt> and an optional
     * description string.  The value must not be <tt>null</tt> and must not be
     * used by another enum in the derived class.
     *
     * @param oValue Identifying value for the enum.
     * @param sDescription Optional free form description of the enum.
     */
    protected AbstractEnum( Object oValue, String sDescription )
                                                throws IllegalArgumentException
    {
        // A null value is rejected because lookups call equals on each stored value, so a stored
        // null would make every later search of this class throw NullPointerException.
        if ( oValue == null )
        {
            throw new IllegalArgumentException( "Value is null" );
        }

        // Look for duplicate value in this class's enums.
        EnumArray oArray = getArray();
        // The duplicate check runs before this enum is registered, so it never matches itself.
        // Duplicates are judged by equals: Integer 1 and Long 1 are both allowed.
        if ( findValue( oValue, false ) != null )
        {
            throw new IllegalArgumentException( "Value is already used" );
        }

        theValue       = oValue;
        theDescription = sDescription;

        // Registration is the last step, so an enum whose constructor throws never joins its class
        // list. The list only grows; enums are never removed.
        oArray.addElement( this );
    }

    /**
     * Accessor to private property:  theValue (Enum)
     */
    public Object getValue()
    {
        return theValue;
    }

    /**
     * Accessor to private property:  theDescription (Enum)
     */
    public String getDescription()
    {
        return theDescription;
    }

    /**
     * Answers String representation:  description and value if a description
     * was supplied, otherwise value string.
     */
    public String toString()
    {
        // For example, description "start state" with value 1 gives "start state: 1"; with no
        // description it gives "1".
        return theDescription == null ? theValue.toString() :
                                      theDescription + ": " + theValue;
    }

    /**
     * Finds enum, if any, for <tt>oValue</tt>.  If not found, a
     * NoSuchElementException is thrown.
     *
     * @param oValue Identifying value to search for.
     */
    public AbstractEnum findValue( Object oValue )
                                                throws NoSuchElementException
    {
        return findValue( oValue, true );
    }

    // ======================================================== Protected Methods

    /**
     * Will answer an enumerator for <tt>oEnumClass</tt>.
     */
    protected static Enumerator enumerator( Class<? extends Enum> oEnumClass )
    {
        // The enumerator fixes its element count when created, so enums registered afterwards are
        // not visited.
        return new Enumerator( getArray( oEnumClass ) );
    }

    /**
     * Will answer count for <tt>oEnumClass</tt>.
     */
    protected static int getCount( Class<? extends Enum> oEnumClass )
    {
        return getArray( oEnumClass ).getCount();
    }

    /**
     * Will answer enum for <tt>oEnumClass</tt> by <tt>index</tt>.
     */
    protected static AbstractEnum getEnum( Class<? extends Enum> oEnumClass, int index )
    {
        return getArray( oEnumClass ).getEnum( index );
    }

    /**
     * Will answer enum for <tt>oEnumClass</tt> with a value of <tt>value</tt>.
     * If not found NoSuchElementException is thrown.
     */
    protected static AbstractEnum findValue( Class<? extends Enum> oEnumClass, Object value )
                                                                                throws NoSuchElementException
    {
        return findValue( oEnumClass, value, true );
    }

    // ============================================================ Private Methods

    /**
     * Finds enum, if any, for <tt>oValue</tt>.  If not found and
     * <tt>bThrow</tt> <tt>true</tt>, a NoSuchElementException is thrown.  If
     * <tt>bThrow</tt> <tt>false</tt> <tt>null</tt> is answered.
     *
     * @param oValue Identifying value to search for.
     * @param bThrow Throw if not found.
     */
    private AbstractEnum findValue( Object oValue, boolean bThrow )
                                                                throws NoSuchElementException
    {
        // getClass() is the runtime class, so a subclass of an enum class gets its own separate
        // list and does not see its parent's values.
        return findValue( getClass(), oValue, bThrow );
    }

    /**
     * Will find enum with <tt>Object</tt> value of <tt>oValue</tt> for enum
     * class <tt>oEnumClass</tt>, if exists.  Otherwise, will throw
     * NoSuchElementException, if <tt>bThrow</tt> or return <tt>null</tt> if not.
     */
    private static AbstractEnum findValue( Class<? extends Enum> oEnumClass, Object oValue, boolean bThrow )
                                                                throws NoSuchElementException
    {
        AbstractEnum oReturn = null;
        EnumArray oArray = getArray( oEnumClass );

        // Search for the enum that has the desired value.
        for ( int i = 0;
            ( oReturn == null ) && ( i < oArray.getCount() );
            i++ )
        {
            AbstractEnum oEnum = oArray.getEnum( i );
            // This is a linear scan in registration order that stops at the first match. A null
            // oValue never matches, because stored values are never null.
            if ( oEnum.theValue.equals( oValue ) )
            {
                oReturn = oEnum;
            }
        }

        // If value not found and caller wants exception on this state, throw.
        if ( bThrow && ( oReturn == null ) )
        {
            throw new NoSuchElementException( "No enum for value " + oValue );
        }

        return oReturn;
    }

    // =========================================== Private Property Access Methods

    /**
     * Will answer EnumArray for our instance class.
     */
    private EnumArray getArray()
    {
        return getArray( getClass() );
    }

    /**
     * Will answer EnumArray for <tt>oEnumClass</tt>.
     */
    private static EnumArray getArray( Class<? extends Enum> oEnumClass )
    {
        // Lists are keyed by class name, not by Class object, so classes with the same name from
        // different class loaders share one list.
        String sClassName = oEnumClass.getName();
        EnumArray oArray = theEnumArrayMap.get( sClassName );
        if ( oArray == null )
        {
            // An unknown class gets an empty list, which is stored. So counts answer 0 and
            // enumerators are empty rather than failing.
            oArray = new EnumArray();
            theEnumArrayMap.put( sClassName, oArray );
        }

        return oArray;
    }

    // ============================================================== Private Data

    private static Hashtable<String,EnumArray> theEnumArrayMap = new Hashtable<String,EnumArray>();

    private Object theValue;

    private String theDescription;
}
