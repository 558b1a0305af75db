package com.jalvono.share.lang;

/**
 * The character encoding used by default for text written by the library
 * (XML documents, generated resource files).
 */
public final class Encoding {

    /** The default encoding. */
    private static final String DEFAULT_ENCODING = "UTF-8";

    /** The single instance. */
    private static final Encoding sInstance = new Encoding(DEFAULT_ENCODING);

    /** The name of the encoding. */
    private final String mEncoding;

    /**
     * The only instance is sInstance, always named UTF-8. Callers share it, and the name never
     * changes.
     */
    private Encoding(String encoding) {
        mEncoding = encoding;
    }

    /**
     * Answers the default encoding.
     */
    public static Encoding getInstance() {
        return( sInstance );
    }

    /**
     * Answers the name of the encoding, as used by the Java charsets.
     */
    public String getEncoding() {
        return( mEncoding );
    }
}
