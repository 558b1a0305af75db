package com.jalvono.share.cli;

import java.util.Map;
import java.util.TreeMap;

/**
 * A Group of mutually exclusive CliCommands.
 */
public class CliCommandGroup {

    //------------------------------------------------------------------------
    /**
     * name of the CliCommandGroup. This is also the id to use when looking for
     * a reference to a CliCommandGroup.
     */
    private String mName;

    /** the commands in the group. */
    private Map mCommands = new TreeMap();

    /** the active command in this group. */
    private CliCommand mActiveCmd = null;


    //------------------------------------------------------------------------
    /**
     * Constructor
     */
    public CliCommandGroup(String name, CliCommand[] commands) {

        // The name is also the id used to look this group up.
        mName = name;

        // A null array gives an empty group instead of failing.
        if (null != commands) {
            for (int i = 0; i < commands.length; i++) {
                add(commands[i]);
            }
        }
    }


    //------------------------------------------------------------------------
    /**
     * Adds a command to the group, keyed by its command name.
     */
    public void add(CliCommand command) {
        // Keyed by command name, so a second command with the same name replaces the first. The
        // TreeMap keeps commands sorted by name, and with natural ordering a null name throws
        // NullPointerException.
        mCommands.put(command.getCommand(), command);
    }


    //------------------------------------------------------------------------
    /**
     * Returns a map of the commands.
     */
    public Map getCommands() {
        // This is the live map, so changes made by the caller change the group.
        return mCommands;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the active command.
     */
    public CliCommand getActive() {
        return mActiveCmd;
    }

    //------------------------------------------------------------------------
    /**
     * Sets the active command.
     */
    public void setActive(CliCommand cmd) {
        // Only one command is held as active. Setting another replaces it; the command is not
        // checked against the group's map.
        mActiveCmd = cmd;
    }

    //------------------------------------------------------------------------
    /**
     * Returns the name of the command group.
     */
    public String getName() {
        return mName;
    }


    //------------------------------------------------------------------------
    /**
     * Sets the name of the command group.
     */
    public void setName(String string) {
        mName = string;
    }

}
