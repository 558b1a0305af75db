package com.jalvono.er.axalant;

import com.jalvono.er.Record;
import com.jalvono.er.util.RepositoryClassNameFilter;

/**
 * A predicate which checks whether a given record is of a specified entity or type.
 * This predicate can be used for example to separate the entity and all types of the 
 * entity.
 */
public class AxalantTypeFilter extends RepositoryClassNameFilter {
    
    /**
     * The base filter compares class names only. This reference is kept to compare it with a
     * record's master entity as well.
     */
    private AxalantClass theClass;

    /**
     * Constructor
     * @param aClass the entity (or type) to filter by
     */
    public AxalantTypeFilter(AxalantClass aClass) {
        super(aClass);
        theClass = aClass;
    }
    
    /**
     * Checks whether the passed record is of the entity passed to the constructor.
     * @param rec the record to check
     */
    public boolean accepts(Record rec) {
        // A record rejected by the name check is still accepted if it is an AxalantEntityRecord
        // whose master entity has the filter's name. A filter on a master entity therefore also
        // accepts records of its types. Other record classes rely only on the base result.
        boolean result = super.accepts(rec);
        if (   !result
            && rec instanceof AxalantEntityRecord) {
            result = theClass.getName().equals(((AxalantEntityRecord)rec).getAxalantMasterEntity().getName());
        }
        return result;
    }


    /* --------------------------------------------------------------------------------
       Class stuff
       -------------------------------------------------------------------------------- */

    /** get revision string */
    public String getRCSId() {
        return getClassRCSId();
    }
    
    /** get class revision string */
    public static String getClassRCSId() {
        return("$Id: AxalantTypeFilter.java,v 34.2 2007/02/22 17:43:43 brg Exp $");
    }

}
