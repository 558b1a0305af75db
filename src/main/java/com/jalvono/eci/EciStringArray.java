package com.jalvono.eci;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringEnumeration;
import com.jalvono.share.util.StringIterator;

import java.util.ArrayList;

/**
 * <p>Title: EciStringArray</p>
 * <p>Description: Use for storing both byte[] and String equivalents.
 *                 Decodes uuencoded string or converts byte[] to strings.
 *
 *                 The byte[] "set" and "add" methods store the bytes in a separate
 *                 array, and replace the string at that index with a magic value
 *                 indicating that byte[] exists and needs to be converted to string
 *                 the first time the caller retrieves a string for that arg.  After
 *                 that, the string is stored in the array in place of the magic value.</p>
 */

class EciStringArray extends StringArray
{
    public static final int DEFAULT_CAPACITY = 10;

    // This is the magic value indicating that the real String needs to be converted out bytes
    private static final String IS_BYTE_ARRAY = "byte[]";

    private String theEncoding;

    // Raw bytes of elements not yet converted to String, null otherwise:
    private ArrayList<byte []> theBytes;

    public EciStringArray(String encoding)
    {
        this(encoding, DEFAULT_CAPACITY);
    }

    public EciStringArray(String encoding, int capacity)
    {
        super(capacity);
        init(encoding, capacity);
    }

    public EciStringArray(String encoding, StringEnumeration it)
    {
        super(it);
        init(encoding, DEFAULT_CAPACITY);
    }

    public EciStringArray(String encoding, StringIterator it)
    {
        super(it);
        init(encoding, DEFAULT_CAPACITY);
    }

    public EciStringArray(String encoding, String[] values)
    {
        super(values);
        init(encoding, DEFAULT_CAPACITY);
    }

    public EciStringArray(String encoding, String value)
    {
        super(value);
        init(encoding, DEFAULT_CAPACITY);
    }

    protected void init(String encoding, int capacity)
    {
        // theBytes may already exist here. The StringArray constructors call add(String), which
        // creates it, and that list already holds one null per element.
        if( theBytes == null )
            theBytes = new ArrayList<byte []>(capacity);
        setEncoding(encoding);
    }

    public Object clone()
    {
        EciStringArray clone = (EciStringArray)super.clone();
        // The clone needs its own list so that adding to or removing from it keeps only its own
        // indexes in step. The byte arrays themselves stay shared.
        clone.theBytes = (ArrayList)theBytes.clone();
        return clone;
    }

    protected final void setEncoding(String encoding)
        throws IllegalArgumentException
    {
        if( encoding == null )
            throw new IllegalArgumentException("encoding is <null>");
        theEncoding = encoding;
    }

    public final String getEncoding()
    {
        return  theEncoding;
    }

    /**
     *  @return true if we were constructed with an encoding
     */
    final boolean hasEncoding()
    {
        // This is false only while a StringArray constructor is still running, because setEncoding
        // rejects null.
        return theEncoding != null;
    }

    public void ensureCapacity(int minCapacity)
    {
        // Both lists grow together, so index i always refers to the same element in each.
        theBytes.ensureCapacity(minCapacity);
        super.ensureCapacity(minCapacity);
    }

    public final String set(int index, String element)
        throws java.lang.IndexOutOfBoundsException, java.lang.IllegalArgumentException
    {
        // If decoding fails, IllegalArgumentException is thrown and the slot keeps its old value
        // and bytes.
        if( EciEncode.isEncodedText(element) ) {

            trcMsg("Decoding '" + element + "'\n");
            try {
                element = EciEncode.eci_uudecToString(element, getEncoding());
            } catch( Exception e ) {
                errMsg("Unable to decode " + element + ": " + e + "\n");
                Trace.printStackTrace(this, e);
                throw new IllegalArgumentException("ECI decoding failed: " + e.getMessage());
            }
        }
        // theBytes is updated first, so an out-of-range index throws before the string list is
        // touched.
        theBytes.set(index, null);  // Might have encoded type that is now not
        return super.set(index, element);
    }

    public final Object set(int index, byte[] element)
        throws java.lang.IndexOutOfBoundsException, java.lang.IllegalArgumentException
    {
        // If the slot held bytes, the caller gets back the old byte[] rather than the marker.
        // Otherwise the caller gets the old String.
        Object result = super.set(index, IS_BYTE_ARRAY);
        Object oldBytes = theBytes.set(index, element);
        // Previous element was a byte[] too, so return its bytes
        if( result == IS_BYTE_ARRAY )
            result = oldBytes;
        return result;
    }

    public final boolean add(byte [] element)
        throws java.lang.IndexOutOfBoundsException, java.lang.IllegalArgumentException
    {
        // The marker and the bytes are appended together, keeping both lists the same length.
        super.add(IS_BYTE_ARRAY);
        theBytes.add(element);
        return true;
    }

    public final boolean add(String element)
    {
        super.add(element);
        if( theBytes == null )  // called from the StringArray constructors
            theBytes = new ArrayList<byte []>(DEFAULT_CAPACITY);
        // Every String slot gets a null bytes entry, so both lists stay aligned.
        theBytes.add(null);
        return true;
    }

    public final void add(int index, String element)
    {
        super.add(index, element);
        theBytes.add(index, null);
    }

    public String remove(int index)
    {
        // The element is removed from both lists, so later indexes shift alike in each.
        theBytes.remove(index);
        return super.remove(index);
    }

    public boolean remove(Object o)
    {
        // This is refused so that no removal can bypass theBytes and leave the two lists out of
        // step.
        throw new UnsupportedOperationException("remove(Object) not supported by EciStringArray");
    }

    public final synchronized void append(byte[] bytes)
    {
        add(bytes);
    }

    public final String get(int index)
        throws java.lang.IndexOutOfBoundsException, java.lang.IllegalArgumentException
    {
        String s = (String)super.get(index);
        // The marker is recognised by identity. The first check is unlocked and repeated under the
        // lock, so the conversion runs at most once per slot. Null bytes become a null string.
        // Storing through set() also clears the bytes and runs the encoded-text check on the
        // converted string.
        if( IS_BYTE_ARRAY == s ) {
            // Not the real String yet, so convert it
            // Use a "synchronized" to ensure it only happens once
            // for this bucket.
            synchronized(this) {
                if( IS_BYTE_ARRAY == (String)super.get(index) ) {
                byte [] value = theBytes.get(index);
                if( null == value )
                    s = null;
                else
                    s = EciParBuffer.convertBytes(value, getEncoding());
                // Put the converted string into the container
                set(index, s);
                }
                // The slot is read again so that a thread that lost the race returns the string
                // the winner stored.
                s = (String)super.get(index);
            }
        }
        return s;
    }

    private boolean isString(int index)
    {
        return ((String)super.get(index)) != IS_BYTE_ARRAY;
    }

    /**
     * Converts this array to a string for logging purposes.  It will _not_
     * convert byte[] to Strings.  It will output a tag showing that there was a byte[] in
     * the array.  Long values are truncated.
     */
    public synchronized String toString()
    {
       StringBuffer buf = new StringBuffer(128);
       int index;
       // Longer values are cut to 75 characters plus "...". For example, a 100-character value
       // prints as 78 characters. A null value prints as "null".
       final int len=75;
       String val = null;

       buf.append("[");
       final int maxIndex = size()-1;
       for( index=0 ; index <= maxIndex ; index++ )
       {
           // Byte slots are tagged rather than converted, so logging never triggers a conversion.
           if( isString(index) )
               val = get(index);
           else
               val = "<byte[]>";

           if( val != null && val.length() > len )
           {
               buf.append(val.substring(0,len) + "...");
           }
           else
           {
               buf.append(val);
           }
           if( index < maxIndex )
           {
               buf.append(", "); // Separator
           }
       }
       buf.append("]");
       return buf.toString();
    }

    protected void fatalMsg(String msg) { Trace.fatalMsg(this, msg); }
    protected void errMsg(String msg)   { Trace.errMsg(this, msg); }
    protected void warnMsg(String msg)  { Trace.warnMsg(this, msg); }
    protected void  infoMsg(String msg) { Trace.infoMsg(this, msg); }
    protected void  trcMsg(String msg)  { Trace.trcMsg(this, msg); }
    protected void  dbgMsg(String msg)  { Trace.dbgMsg(this, msg); }

    protected void enter(String method, String params) { Trace.enter(this, method, params); }
    protected void leave(String method, String results) { Trace.leave(this, method, results); }
    protected void leave(String method, Exception e)    { Trace.leave(this, method, e); }

    protected boolean isTraced() { return Trace.isTraced(this); }

    protected boolean isDebugged() { return Trace.isDebugged(this); }
}
