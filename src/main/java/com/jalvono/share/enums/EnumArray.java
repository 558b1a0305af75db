package com.jalvono.share.enums;

/** Array wrapper for enum instances.
 * 
 */
public class EnumArray
{

    public EnumArray()
    {
        // Nothing to do
    }

    /** Adds <tt>oEnum</tt> to this array. */
    /* package */ void addElement( AbstractEnum oEnum )
    {
        // Expand array, if all entries are used.
        if ( mCount >= mEnums.length )
        {
            // Capacity doubles from 10 to 20, 40 and so on. Existing entries are copied in order,
            // so indexes stay stable.
            AbstractEnum[] oaNew = new AbstractEnum[mEnums.length * 2];
            System.arraycopy( mEnums, 0, oaNew, 0, mEnums.length );
            mEnums = oaNew;
        }

        mEnums[mCount++] = oEnum;
    }

    /** Answers the element at index <tt>index</tt>. */
    /* package */ AbstractEnum getEnum( int index )
    { return mEnums[index]; }

    /** Answers number of elements. */
    /* package */ int getCount()
    { return mCount; }

	// ============================================================ Private Data

    private AbstractEnum[] mEnums = new AbstractEnum[DEFAULT_SIZE];

    private int mCount = 0;

    /**
     * This must stay above zero, or doubling an empty array would never grow it and the store
     * would overflow.
     */
    private static final int DEFAULT_SIZE = 10;
}
