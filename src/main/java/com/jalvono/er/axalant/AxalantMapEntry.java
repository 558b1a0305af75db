/*
 * Abstract base for entries that belong to an AxalantRepository. Constructors hand the repository
 * and an id to MapEntry; the local variant uses a fixed marker id instead of a server id. Each
 * callEci overload forwards a server function call, with no parameter, a string, an EciPar or an
 * EciParBuffer, to the owning repository, unchanged.
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.MapEntry;
import com.jalvono.er.MapException;

/**
 * Baseclass for all objects associated with an AxalantRepository.
 */
public abstract class AxalantMapEntry
    extends MapEntry
{
    /** Initialises this map entry. */
    protected AxalantMapEntry(AxalantRepository anAxalantRepository, String anId)
        throws MapException
    {
        super(anAxalantRepository, anId);
    }

    /** Initialises this local map entry. */
    protected AxalantMapEntry(AxalantRepository anAxalantRepository)
        throws MapException
    {
        // Local entries have no server id yet, so all of them share the fixed id ":local:".
        super(anAxalantRepository, ":local:");
    }

    protected AxalantMapEntry()
    {
    }

    public AxalantRepository getAxalantRepository()
    {
        // The cast holds for entries built through the constructors above, since they only accept
        // an AxalantRepository.
        return (AxalantRepository) getRepository();
    }

    protected EciPar callEci(String function)
        throws ConnectionException, CallException
    {
        return getAxalantRepository().callEci(function);
    }

    protected EciPar callEci(String function, String param)
        throws ConnectionException, CallException
    {
        return getAxalantRepository().callEci(function, param);
    }

    protected EciPar callEci(String function, EciPar par)
        throws ConnectionException, CallException
    {
        return getAxalantRepository().callEci(function, par);
    }

    protected EciPar callEci(String function, EciParBuffer par)
        throws ConnectionException, CallException
    {
        return getAxalantRepository().callEci(function, par);
    }

    public String getRCSId()
    {
        return getClassRCSId();
    }

    public static String getClassRCSId()
    {
        return "$Id: AxalantMapEntry.java,v 34.3 2007/02/20 14:15:46 devuser Exp $";
    }

}
