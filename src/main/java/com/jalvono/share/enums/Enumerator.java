package com.jalvono.share.enums;

import java.util.NoSuchElementException;

/** Enumeration enumerator. Provides enumeration of all elements of an enum
 *	derived class.
 * 
 */
public class Enumerator
{
    /**
     * Constructs a new enumerator for enum array <tt>oArray</tt>.
     *
     * @param oArray Array to enumerate over.
     */
    public Enumerator( EnumArray oArray )
    {
        mArray = oArray;
        // A null array is treated as empty. The count is a snapshot, while getCount reports the
        // live size.
        mUsed  = ( mArray == null ) ? 0 : oArray.getCount();
    }

    /** Answers the next enum. */
    public Enum next()
        throws NoSuchElementException
    {
        // Reading past the snapshot count throws even if more enums were added since construction.
        if ( ( mArray == null ) || ( mIndex >= mUsed ) )
        {
            // No more elements or no source.
            throw new NoSuchElementException(
                "No enum with index " + mIndex );
        }

        // Return the element and advance the index.  We've checked that the
        // array is valid in the if-check above.
        return mArray.getEnum( mIndex++ );
    }

    /** Will answer true if another element is available. */
    public boolean hasNext()
    { return ( mArray != null ) && ( mIndex < mUsed ); }

    /** Answers the number of elements in the underlying array. */
    public int getCount()
    { return ( mArray == null ) ? 0 : mArray.getCount(); }

    // ============================================================== Private Data

    private int mIndex = 0;

    private EnumArray mArray;

    private int mUsed;
}
