package com.jalvono.er;

/**
 * Some definitions typically used by several classes of the repository.<br>
 */
public class RepositoryConstants
{
    /**
	 * The data universe this {@code Repository} is working on.
	 * <p>
     */
    public static final String PROP_CONTEXT = "Context";

    /**
     * The {@link com.jalvono.er.axalant.SessionRecordBus} used to process record
     * information
     */
    public static final String PROP_RECORDBUS = "RecordBus";

	/**
	 * Platform of this application.
	 */
	public static final String PROP_PLATFORM  = "Platform";

    /**
     * Prefixes for local and foreign ids.
     */
    public static final String LOCAL_ID    = ":local:";
    public static final String FOREIGN_ID  = ":foreign:";

	/**
	 * Do not allow for instantiation of RepositoryConstants.
	 */
    protected RepositoryConstants()
    {
		// The constructor is protected so subclasses compile, but it always throws, so no
		// instance, not even of a subclass, can exist.
		throw(new IllegalStateException("Cannot instantiate a RepositoryConstants object"));
	}
}
