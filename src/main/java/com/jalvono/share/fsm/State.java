package com.jalvono.share.fsm;

/**
 * State class represents the basic level of the State construction.  In order
 * to be useful, the state needs to be added to the FSM with relationships
 * defining behavior of the FSM as a state machine.
 */
public class State
{
    /** Stores state's name */
    private String name = "";

    /**
     * Initializes the new state.
     *
     * @param      stateName   The name of the new state.
     */
    public State( String stateName ){

        // The name is stored unchecked, so a null name is kept and later returned by getName.
        name = stateName;

    }

    /**
     * Gets the String-type name of the state.
     *
     * @return     String-type name of the state.
     */
    public String getName(){

        return name;

    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        return "$Id: State.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }
}
