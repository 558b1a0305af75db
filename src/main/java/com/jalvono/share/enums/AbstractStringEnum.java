package com.jalvono.share.enums;

import java.util.NoSuchElementException;

/**
 * Class for enumerations with String values.
 */
public abstract class AbstractStringEnum extends AbstractEnum
                                         implements StringEnum
{
    /**
     * Constructs a new String enum with the String value <tt>sValue</tt>.
     *
     * @param sValue The String value for the enum.
     */
    protected AbstractStringEnum( String sValue )
                                    throws IllegalArgumentException
    {
        // A null sValue is rejected by the base constructor with IllegalArgumentException.
        this( sValue, null );
    }

    /**
     * Constructs a new String enum with the String value <tt>sValue</tt> and
     * optional qualifying string <tt>sQualificationString</tt>.
     *
     * @param sValue The String value for the enum.
     * @param sQualificationString The optional qualifying string.
     */
    protected AbstractStringEnum( String sValue, String sQualificationString )
                                    throws IllegalArgumentException
    {
        // The qualifying string becomes the description, so toString shows it as "qualifier:
        // value".
        super( sValue, sQualificationString );
    }

    /**
     * Answers string value for enum.
     */
    public String getString()
    {
        // This cast always holds, because the constructors only pass String values to the base
        // class.
        return ( String ) getValue();
    }

    // ======================================================== Protected Methods

    /**
     * Will find String enum for enum class <tt>oEnumClass</tt> with String value
     * <tt>sValue</tt>.  If not found, then exception is thrown.
     */
    protected static AbstractStringEnum findString( Class<? extends Enum> oEnumClass, String sValue )
                                                                throws NoSuchElementException
    {
        // Allow base finder to find our enum for us.  We don't need any special
        // processing from that finder.  Our initial cast ensures enum is of
        // this derived class and not some other type.  Let exception bubble up.
        return ( AbstractStringEnum ) findValue( oEnumClass, sValue );
    }
}
