package com.jalvono.share.cli;

/**
 * Thrown during parsing of a command line option when the value of the option
 * cannot be interpreted.
 */
public class CliIllegalOptionValueException extends CliException {

    //------------------------------------------------------------------------
    /** the option. */
    private CliOption mOption;

    /** value of the option. */
    private String mValue;

    
    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   opt the option.
     * @param   value the string being parsed.
     */
    public CliIllegalOptionValueException(CliOption opt, String value) {

        // For example, option c/count with value "x" gives: illegal value 'x' for option
        // -c/--count. opt must be non-null.
        super(new StringBuffer()
            .append("illegal value '")
            .append(value)
            .append("' for option -")
            .append(opt.getShortForm())
            .append("/--")
            .append(opt.getLongForm()).
        toString());

        mOption = opt;
        // This is the raw text as given. It is "" when the base class found the value missing.
        mValue = value;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the option.
     */
    public CliOption getOption() {
        return mOption;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the string value being parsed.
     */
    public String getValue() {
        return mValue;
    }
}
