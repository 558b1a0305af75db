package com.jalvono.share.cli;

import java.util.Locale;

/**
 * Use to define options within a program that take an integer value.
 */
public class CliIntegerOption extends CliOption {
    
    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   shortForm   short form of the command; ie, v in --v|verbose.
     * @param   longForm    long form of the command; ie, verbose in --v|verbose.
     * @param   description description to show to user when help is requested.
     * @param   required    true if this is a required option.
     */
    public CliIntegerOption(
        String      shortForm,
        String      longForm,
        String      description, 
        boolean     required
    ) {
        // An omitted option defaults to 0.
        this(shortForm, longForm, description, new Integer(0), required);
    }


    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   shortForm   short form of the command; ie, v in --v|verbose.
     * @param   longForm    long form of the command; ie, verbose in --v|verbose.
     * @param   description description to show to user when help is requested.
     * @param   defaultValue default value if option is not specified.
     * @param   required    true if this is a required option.
     */
    public CliIntegerOption(
        String      shortForm,
        String      longForm,
        String      description, 
        Integer     defaultValue,
        boolean     required
    ) {
        // wantsValue is true, so a null argument is rejected by the base class and the argument
        // name defaults to the long form.
        super(true, shortForm, longForm, description, defaultValue, required);
    }


    //------------------------------------------------------------------------
    /**
     * Parses an integer value from some string.
     */
    protected Object parseValue(String arg, Locale locale) 
        throws CliIllegalOptionValueException {

        Integer i = null;

        try {
            // Decimal only: "42" -> 42 and "-7" -> -7. "0x10", "4.0" and "2147483648" (above the
            // int range) all throw NumberFormatException.
            i = new Integer(arg);
        }
        catch (NumberFormatException nfe) {
            throw new CliIllegalOptionValueException(this, arg);
        }

        return i;
    }
}
