package com.jalvono.share.fsm;

/**
 *  Represents a state transition of the FSM.  Each of the state machines
 *  transitions must have unique names for a single outgoing state.  The same
 *  transition name can be used on different outgoing states, but such
 *  situation should be prevented when developing reusable FSM components.
 */
public class Transition
{
    /** Stores the name of the transition */
    private String name = "";

    /** Stores source state */
    private State sourceState = null;

    /** Stores destination state */
    private State destinationState = null;

    /**
     * Initializes the new transition.
     *
     * @param      transitionName   The name of the new transition.
     * @param      source           The source state of the transition.
     * @param      destination      The destination state of the transition.
     */
    public Transition(
                        String transitionName,
                        State source,
                        State destination
                     )
    {

        // No checks are made here: null names or states are stored as given, and name uniqueness
        // per source state is not enforced by this class.
        name = transitionName;
        sourceState = source;
        destinationState = destination;

    }

    /**
     * Gets the name of the transition.
     *
     * @return     The String name of the transition.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the source state of the transition.
     *
     * @return     The State type source state for the transition.
     */
    public State getSourceState()
    {
        return sourceState;
    }

    /**
     * Gets the destination state of the transition.
     *
     * @return     The State type destination state for the transition.
     */
    public State getDestinationState()
    {
        return destinationState;
    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        return "$Id: Transition.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }
}
