package com.jalvono.share.fsm;

/**
 * This class represents end states of the FSM.  Transition to a state of this
 * type or deriving from this type in FSM results in closure of the FSM.
 *
 * Note that there can be more than one end state in FSM.
 */
public class EndState extends State
{
    /**
     * Initializes the new state.
     *
     * @param      stateName   The name of the new state.
     */
    public EndState( String stateName )
    {
        // Only the subclass type marks a state as an end state; the name is handled exactly as in
        // State.
        super( stateName );
    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        // This string follows the revision control $Id$ keyword format, so it is not meant to be
        // edited by hand.
        return "$Id: EndState.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }
}
