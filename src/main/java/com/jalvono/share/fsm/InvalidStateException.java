package com.jalvono.share.fsm;

import com.jalvono.share.lang.AbstractDetailedRuntimeException;

/**
 * This class represents invalid state detecting exception.
 *
 * Returned value is state name.
 */
public class InvalidStateException extends
                                   AbstractDetailedRuntimeException
{
    /** Default reason */
    private static final String REASON = "invalid state";

    /** State for which the exception ocurres */
    private String state = "";

    /**
     * Construct state exception object with default reason.
     */
    public InvalidStateException()
    {
        super( REASON );
    }

    /**
     * Construct state exception object with specified reason.
     * @param reason exception reason string
     */
    public InvalidStateException( String reason )
    {
        super( reason );
    }

    /**
     * Construct state exception object with specified reason stating the name
     * of the state
     * @param reason exception reason string
     * @param state Name of the state
     */
    public InvalidStateException( String reason, String state )
    {
        super( reason );
        // The state is stored as given. Passing "" gives the same toString output as the other
        // constructors.
        this.state = state;
    }

    /**
     * Returns the state name instead of the exception message.
     */
    public String toString()
    {
        // An empty state means none was given, so the normal exception text is used; otherwise
        // only the state name is returned and the reason is left out.
        if ( state.equals( "" ) )
        {
            return super.toString();
        }
        else
        {
            return state;
        }
    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        return "$Id: InvalidStateException.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }
}
