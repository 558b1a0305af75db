package com.jalvono.share.cli;

/**
 * Thrown when attempting to parse a command line and a required option is not
 * specified.
 */
public class CliRequiredOptionException extends CliException {

    //------------------------------------------------------------------------
    /** name of the required option. */
    private String mOptionName = null;
    

    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   optionName  the option that is required.
     */
    public CliRequiredOptionException(String optionName) {

        // For example, "count" gives "Required option 'count' not specified". The raw name is kept
        // for getOptionName.
        super(new StringBuffer()
            .append("Required option '")
            .append(optionName)
            .append("' not specified").
        toString());

        mOptionName = optionName;
    }


    //------------------------------------------------------------------------
    /**
     * Returns name of the required option.
     */
    public String getOptionName() {
        return mOptionName;
    }
}
