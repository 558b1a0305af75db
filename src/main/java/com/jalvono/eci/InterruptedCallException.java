/*
 * Exception for an interrupted call, a CallException carrying an optional reason and a fixed
 * identifier string.
 */
package com.jalvono.eci;

public class InterruptedCallException
	extends CallException
{
	public InterruptedCallException()
	{
		super();
	}

	public InterruptedCallException(String sReason)
	{
		super(sReason);
	}

	/**
	 * Delegates to the static method, so instances and callers without an instance get the same
	 * identifier.
	 */
	public String getRCSId()
	{
		return getClassRCSId();
	}

	public static String getClassRCSId()
	{
		return "$Id: InterruptedCallException.java,v 34.3 2007/02/05 09:52:26 devuser Exp $";
	}
}
