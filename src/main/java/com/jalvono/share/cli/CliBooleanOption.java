package com.jalvono.share.cli;

import java.util.Locale;

/**
 * Use to define the BooleanOptions within a program. BooleanOptions are
 * those that do not need a parameter, but only need to be present to
 * take effect.
 *
 * For example: command.exe --enabled or command.exe --a
 */
public class CliBooleanOption extends CliOption {

    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   shortForm   short form of the command; ie, v in --v|verbose.
     * @param   longForm    long form of the command; ie, verbose in --v|verbose.
     * @param   description description to show to user when help is requested.
     * @param   required    true if this is a required option.
     */
    public CliBooleanOption(
        String      shortForm,
        String      longForm,
        String      description, 
        boolean     required
    ) {
        // An omitted flag defaults to Boolean.FALSE rather than null, so a default read by the
        // caller can be unboxed.
        this(shortForm, longForm, description, Boolean.FALSE, required);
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
    public CliBooleanOption(
        String      shortForm,
        String      longForm,
        String      description, 
        Boolean     defaultValue,
        boolean     required
    ) {
        // wantsValue is false, so CliOption.getValue(String, Locale) returns Boolean.TRUE without
        // calling parseValue. No argument name is set, so getKey shows no "<...>" part.
        super(false, shortForm, longForm, description, defaultValue, required);
    }


    //------------------------------------------------------------------------
    /**
     * Boolean options take no value; the presence of the option is handled by
     * the base class, so this always returns null.
     *
     * @param   arg     string value from the command line, or null.
     * @param   locale  locale, if any.
     */
    protected Object parseValue(String arg, Locale locale) 
        throws CliIllegalOptionValueException {
        // Not reached through CliOption.getValue(String, Locale), because wantsValue is false. A
        // null here would otherwise mean "use the default".
        return null;
    }
}
