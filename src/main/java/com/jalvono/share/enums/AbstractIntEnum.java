package com.jalvono.share.enums;

/**
 * Class for enumerations with integer values.
 */
public abstract class AbstractIntEnum extends AbstractEnum
                                      implements IntEnum
{
    /**
     * Constructs a new int enum with the integer value <tt>iValue</tt>.
     *
     * @param iValue The integer value for the enum.
     */
    protected AbstractIntEnum( int iValue )
                                    throws IllegalArgumentException
    {
        this( iValue, null );
    }

    /**
     * Constructs a new int enum with the integer value <tt>iValue</tt> and
     * String description <tt>sDescription</tt>.
     */
    protected AbstractIntEnum( int iValue, String sDescription )
                                    throws IllegalArgumentException
    {
        // The value is boxed as an Integer, which is what lets getInt cast it. Two enums clash
        // only when their int values are equal.
        super( new Integer( iValue ), sDescription );
    }

    /**
     * Answers integer value for enum cast to int.
     */
    public int getInt()
    {
        return ( ( Integer ) getValue() ).intValue();
    }

    // ======================================================== Protected Methods

    /**
     * Will find int enum for enum class <tt>oEnumClass</tt> with int value
     * <tt>iValue</tt>.  If not found, then null is returned.
     */
    protected static AbstractIntEnum findInt( Class<? extends Enum> oEnumClass, int iValue )
    {
        AbstractIntEnum oReturn = null;

        Enumerator oEnumerator = enumerator( oEnumClass );
        while ( ( oReturn == null ) && oEnumerator.hasNext() )
        {
            // This cast assumes every enum registered under oEnumClass is an AbstractIntEnum; any
            // other type throws ClassCastException.
            AbstractIntEnum oEnum = ( AbstractIntEnum ) oEnumerator.next();
            if ( oEnum.getInt() == iValue )
            {
                oReturn = oEnum;
            }
        }

        // Unlike findValue, a missing value answers null rather than throwing.
        return oReturn;
    }
}
