package com.jalvono.share.fsm;

import com.jalvono.share.lang.AbstractDetailedRuntimeException;

/**
 * This class represents invalid transition detecting exception.
 *
 * Returned value is "state name" - "transition name" pair.
 */
public class InvalidTransitionException extends
                                     AbstractDetailedRuntimeException
{
    /** Default reason */
    private static final String REASON = "invalid transition";

    /** State and transition names */
    private String state = "";
    private String transition = "";

    /**
     * Constructs transition exception object with default reason.
     */
    public InvalidTransitionException()
    {
        super( REASON );
    }

    /**
     * Constructs transition exception object with specified reason.
     * @param reason exception reason string
     */
    public InvalidTransitionException( String reason )
    {
        super( reason );
    }

    /**
     * Constructs transition exception object with specified reason stating the
     * name of the transition
     * @param reason exception reason string
     * @param transition transitions name
     */
    public InvalidTransitionException( String reason, String transition )
    {
        super( reason );
        // State stays "", so toString yields " - " plus the transition, e.g. " - create".
        this.transition = transition;
    }

    /**
     * Constructs transition exception object with specified reason stating the
     * names of the state and the transition
     * @param reason exception reason string
     * @param state state part of the transition (name of the state)
     * @param transition transitions name
     */
    public InvalidTransitionException( String reason, String state, String transition )
    {
        super( reason );
        this.state = state;
        this.transition = transition;
    }

    /**
     * Overrides the default (exception's message) string representation.
     *
     * @return String representing invalid transition
     */
    public String toString()
    {

        // It falls back to the exception's own text only when both names are empty.
        if ( state.equals( "" ) && transition.equals( "" ) )
        {
            return super.toString();
        }
        else
        {
            // For example, state "opened.running" and transition "create" give "opened.running -
            // create". The reason text is not included.
            return state + " - " + transition;
        }
    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        return "$Id: InvalidTransitionException.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }
}
