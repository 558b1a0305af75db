package com.jalvono.share.cli;

import java.util.Locale;

/**
 * Use to define the String Options within a program. StringOptions are
 * those that do need a parameter, and will return whatever value is held.
 */
public class CliStringOption extends CliOption {
    
    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   shortForm   short form of the command; ie, v in --v|verbose.
     * @param   longForm    long form of the command; ie, verbose in --v|verbose.
     * @param   description description to show to user when help is requested.
     * @param   required    true if this is a required option.
     */
    public CliStringOption(
        String      shortForm,
        String      longForm,
        String      description, 
        boolean     required
    ) {
        // An omitted option defaults to the empty string.
        this(shortForm, longForm, description, "", required);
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
    public CliStringOption(
        String      shortForm,
        String      longForm,
        String      description, 
        String      defaultValue,
        boolean     required
    ) {
        // wantsValue is true, so a null argument is rejected by the base class before parseValue
        // runs.
        super(true, shortForm, longForm, description, defaultValue, required);
    }


    //------------------------------------------------------------------------
    /**
     * what is the string associated with arg?
     */
    protected Object parseValue(String arg, Locale locale) 
        throws CliIllegalOptionValueException {

        // Returned verbatim, including "" or text that starts with "-".
        if (null != arg) {
            return arg;
        }

        // Through CliOption.getValue(String, Locale) the argument is never null. A direct call
        // gets the current value, which is null if none was set.
        return getValue();
    }
}
