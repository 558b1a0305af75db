package com.jalvono.er;

import java.util.NoSuchElementException;

/**
 * An enumerated type for
 * {@link Relation relation types}.<p>
 * The {@link #getDescription()} method returns a human readable description of this value.<p>
 * The {@link #toString()} method also returns a human readable description.<p>
 */
public enum RelationTypeEnum
{
	/**
	 * Represents a Refine relation (<i>REFINE</i> = <i>REF</i>).<p>
	 */
	REFINE ("REF","Refine relation"),

	/**
	 * Represents an Aggregate relation (<i>AGGREGATE</i> = <i>AGG</i>).<p>
	 */
	AGGREGATE ("AGG","Aggregate relation"),

	/**
	 * Represents a Type relation (<i>TYPE</i> = <i>TYP</i>).<p>
	 */
	TYPE ("TYP","Type relation"),

	/**
	 * Represents a Constraint relation (<i>CONSTRAINT</i> = <i>CNS</i>).<p>
	 */
	CONSTRAINT ("CNS","Constraint relation"),
	/**
	 * This semicolon ends the constant list. New constants go above it, each with a short code and
	 * a description.
	 */
	;

	private String theValue;
	private String theDescription;

	/**
	 * Private constructor enforces use of enumerated values.
	 * @param aValue
	 * @param aDescription
	 */
	private RelationTypeEnum(String aValue, String aDescription)
	{
		theValue = aValue;
		theDescription = aDescription;
	}

	/**
	 * Get an {@link RelationTypeEnum enumeration value} by value.
	 * @param aValue
	 * @return RelationTypeEnum
	 */
	public static RelationTypeEnum fromValue(String aValue)
	{
		// Only the short code matches. "AGG" yields AGGREGATE, but "AGGREGATE", "Aggregate
		// relation" or null throw NoSuchElementException.
		for (RelationTypeEnum en : values())
			if (en.theValue.equals(aValue))
				return (en);
		throw (new NoSuchElementException("No RelationTypeEnum for value " + aValue));
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return theDescription;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue()
	{
		return theValue;
	}

	/**
	 * Returns the string value of this enum, same as {@link #getValue()}.
	 */
	public String getString()
	{
		return (theValue);
	}

	/**
	 * The default string representation is the description.
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// String concatenation therefore shows "Refine relation", not "REF". Use getValue or
		// getString for the code that fromValue accepts.
		return (getDescription());
	}
}
