package com.jalvono.share.cli;

/**
 * Thrown when attempting to parse a command line and an unknown argument is
 * specified.
 */
public class CliUnknownOptionException extends CliException {

    //------------------------------------------------------------------------
    /** name of the unknown option. */
    private String mOptionName = null;
    

    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   optionName  the option that is unknown.
     */
    public CliUnknownOptionException(String optionName) {

        // For example, "x" gives "Unknown option 'x'". The raw name is kept for getOptionName.
        super(new StringBuffer()
            .append("Unknown option '")
            .append(optionName)
            .append("'").
        toString());

        mOptionName = optionName;
    }


    //------------------------------------------------------------------------
    /**
     * Returns name of the unknown option.
     */
    public String getOptionName() {
        return mOptionName;
    }
}
