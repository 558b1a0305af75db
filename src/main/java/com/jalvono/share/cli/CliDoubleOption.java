package com.jalvono.share.cli;

import java.util.Locale;

/**
 * Use to define options within a program that take a double value.
 */
public class CliDoubleOption extends CliOption {
    
    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   shortForm   short form of the command; ie, v in --v|verbose.
     * @param   longForm    long form of the command; ie, verbose in --v|verbose.
     * @param   description description to show to user when help is requested.
     * @param   required    true if this is a required option.
     */
    public CliDoubleOption(
        String      shortForm,
        String      longForm,
        String      description, 
        boolean     required
    ) {
        // An omitted option defaults to 0.0.
        this(shortForm, longForm, description, new Double(0.0), required);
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
    public CliDoubleOption(
        String      shortForm,
        String      longForm,
        String      description, 
        Double      defaultValue,
        boolean     required
    ) {
        // wantsValue is true, so the base class rejects a null argument before parseValue runs.
        // The argument name defaults to the long form.
        super(true, shortForm, longForm, description, defaultValue, required);
    }


    //------------------------------------------------------------------------
    /**
     * Parses a double value from some string.
     *
     * @param   arg the input string value, or null.
     * @param   locale locale, or null.
     */
    protected Object parseValue(String arg, Locale locale) 
        throws CliIllegalOptionValueException {

        Double d = null;

        try {
            // Accepts forms such as "2.5" -> 2.5, "1e3" -> 1000.0 and " 7 " -> 7.0, since
            // surrounding whitespace is trimmed. Text like "abc" throws NumberFormatException.
            d = new Double(arg);
        }
        catch (NumberFormatException nfe) {
            // Wraps the failure so callers get both the option and the raw text.
            throw new CliIllegalOptionValueException(this, arg);
        }

        return d;
    }
}
