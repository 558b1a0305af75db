package com.jalvono.er;

import com.jalvono.share.lang.DetailedException;
import com.jalvono.share.trace.Trace;

/**
 * This exception is thrown by a {@link Repository repository} if it has
 * been violated in some way.<br>
 * These exceptions can be used by a repository implementation to signal that an
 * error occurred.<p>
 */
public class RepositoryException extends RuntimeException
{
    // ------------
    // Constructors
    // ------------

    /**
     * Create an exception with no details.
     */
    public RepositoryException()
    {
		this(null,null);
	}

    /**
     * Create an exception with given message aReason.
     */
    public RepositoryException(String aReason)
    {
		this(aReason,null);
	}

    /**
     * Create an exception with aReason and original (wrapped) exception
     * aException.
     */
    public RepositoryException(String aReason, Throwable aException)
    {
        // At debug level every construction prints a stack trace, even for exceptions that are
        // later caught or never thrown.
        super(aReason);
		// Trace information if we are in debug mode
		if (Trace.isDebugged(RepositoryException.class)) {
			Trace.printStackTrace(this,this);
		}
		if (aException != null) {
			// The cause is kept in this class's own field, not passed to super, so getCause()
			// returns null. Read it through getOrgException.
			theCause = aException;
			// Print original exception if debug enabled
			if (Trace.isDebugged(RepositoryException.class)) {
				Trace.printStackTrace(this,aException);
			}
		}
	}

    // -------------------
    // Exception interface
    // -------------------

    public Throwable getOrgException()
    {
		return(theCause);
    }

	public String toString()
	{
		return(hasDetails()?
			super.toString()+": "+theCause+"[detail: "+getDetails()+"]" :
			super.toString());
	}

	public String getDetails()
	{
		return(hasDetails()? ((DetailedException)theCause).getDetails() : "");
	}

	public String getLocalizedMessage()
	{
		// Order: details of a DetailedException cause, then this message, then the cause's
		// message. new RepositoryException(null, e) reports e's message.
		String nls = hasDetails()? getDetails() : super.getLocalizedMessage();
		if ((nls==null || nls.length()==0) && theCause != null) {
			nls = theCause.getLocalizedMessage();
		}
		return(nls);
	}

    protected boolean hasDetails()
    {
		return(theCause != null && (theCause instanceof DetailedException));
	}

    private Throwable theCause;
}
