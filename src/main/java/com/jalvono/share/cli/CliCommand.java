package com.jalvono.share.cli;

/**
 * A command given on the command line, e.g. "start" or "stop". Commands are
 * collected in mutually exclusive CliCommandGroups.
 */
public class CliCommand {

    //------------------------------------------------------------------------
    /** the command as typed on the command line. */
    private String mCommand;

    /** description of the command shown in the help. */
    private String mDescription;


    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   command     the command as typed on the command line.
     * @param   description description to show to user when help is requested.
     */
    public CliCommand(String command, String description) {
        // Stored as given. CliParser matches it against an argument with case-sensitive equals,
        // and the usage text pads commands to the longest one.
        mCommand = command;
        mDescription = description;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the command as typed on the command line.
     */
    public String getCommand() {
        return mCommand;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the description of the command.
     */
    public String getDescription() {
        return mDescription;
    }
}
