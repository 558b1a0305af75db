package com.jalvono.er.axalant;

/**
 * Adaptor to filter UsxCall.
 */
public class FilteredUsxCallIterator extends UsxCallIteratorImpl {

    public String getRCSId () {
        return FilteredUsxCallIterator.getClassRCSId();
    }

    public static String getClassRCSId () {
        return "$Id: FilteredUsxCallIterator.java,v 34.3 2007/02/22 17:43:43 jdoe Exp $";
    }
    /** filter. */
    private UsxCallFilter theFilter;

    /** current filtered element.  */
    private UsxCall theCall;




    /**
     * Constructor.
     */
    public FilteredUsxCallIterator (UsxCallIterator it, UsxCallFilter aFilter) {
        super(it);
        theFilter = aFilter;
        // The first accepted element is fetched ahead, so hasNext is correct before any next call.
        // theFilter must already be set at this point.
        fetch();
    }


    /**
     * Returns true if the iterator has more elements.
     */
    public boolean hasNext() {
        return theCall != null;
    }

    /**
     * @return the next element in the iteration.
     */
    public UsxCall next () {
        // After the end this returns null rather than throwing NoSuchElementException.
        UsxCall result = theCall;
        fetch();
        return result;
    }

    /**
     * remove not supported (exception thrown).
     */
    public void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }


    /**
     * Fetches the next element accepted by the filter.
     */
    protected void fetch() {
        theCall = null;
        // Null elements from the underlying iterator are skipped, because a null theCall keeps the
        // loop going. A null element therefore never ends the iteration early.
        while (theCall == null && super.hasNext()) {
            theCall = super.next();
            if (! theFilter.accepts(theCall)) theCall = null;
        }
    }

}
