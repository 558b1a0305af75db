package com.jalvono.share.fsm;

/**
 * This class represents start state of the FSM.  The method or class creating
 * the FSM includes starting state definition as the first step of creating FSM.
 *
 * Note that start state is actually treated just as an ordinarry normal State,
 * hence each operation valid for State, is valid also for this class.
 */
public class StartState extends State
{
    /**
     * Initializes the new state.
     *
     * @param      stateName   The name of the new state.
     */
    public StartState( String stateName )
    {
        // A start state carries no extra data; the FSM treats it like any other State.
        super( stateName );
    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        return "$Id: StartState.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }
}
