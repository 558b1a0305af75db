package com.jalvono.plmapi.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Compresses strings for the transport ("gzip", "zip" or "deflate", then
 * Base64) and back.
 */
public final class CompressionHelper {

    /** The text encoding used when none is given. */
    public static final String DEFAULT_ENCODING = "UTF-8";

    private static final String TYPE_GZIP = "gzip";
    private static final String TYPE_ZIP = "zip";
    private static final String TYPE_DEFLATE = "deflate";

    /** The name of the single entry of a "zip" compressed string. */
    private static final String ZIP_ENTRY = "content";

    private CompressionHelper() {
    }

    /**
     * Encodes a string, compresses it and encodes the result in Base64.
     *
     * @param str the string
     * @param encoding the text encoding
     * @param type "gzip", "zip" or "deflate"
     * @param level the <code>Deflater</code> level
     * @param strategy the <code>Deflater</code> strategy
     * @return the Base64 text
     * @throws IOException the encoding or type is unknown
     */
    public static String getCompressedBase64EncodedStr(String str, String encoding, String type,
            int level, int strategy) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // nowrap is true only for gzip: GZIPOutputStream writes its own header and trailer and
        // needs raw deflate data. Deflate keeps the zlib header that InflaterInputStream expects
        // when decoding. Zip does not use this deflater.
        final Deflater deflater = new Deflater(level, !TYPE_DEFLATE.equalsIgnoreCase(type) && !TYPE_ZIP.equalsIgnoreCase(type));
        // The strategy takes effect for gzip and deflate only; zip gets the level alone.
        deflater.setStrategy(strategy);
        OutputStream out;
        if (TYPE_GZIP.equalsIgnoreCase(type)) {
            out = new GZIPOutputStream(bytes) {
                {
                    // Runs after the GZIPOutputStream constructor has written the header. It ends
                    // the built-in deflater to free its native memory and puts in the one with the
                    // chosen level and strategy.
                    def.end();
                    def = deflater;
                }
            };
        } else if (TYPE_ZIP.equalsIgnoreCase(type)) {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.setLevel(level);
            // Single entry named ZIP_ENTRY; decoding reads only the first entry.
            zip.putNextEntry(new ZipEntry(ZIP_ENTRY));
            out = zip;
        } else if (TYPE_DEFLATE.equalsIgnoreCase(type)) {
            out = new DeflaterOutputStream(bytes, deflater);
        } else {
            throw new IOException("Unknown compression type: " + type);
        }
        try {
            // A null str throws a NullPointerException; an unknown encoding throws
            // UnsupportedEncodingException, which is an IOException.
            out.write(str.getBytes(encoding));
        } finally {
            // Closing finishes the stream, writing the gzip trailer or zip directory. It must
            // happen before the bytes are read at the end, or the data is cut short.
            out.close();
            // Frees the native memory of the deflater for every type, including zip, which never
            // used it.
            deflater.end();
        }
        // Base64 gives 4 characters per 3 bytes, rounded up: 20 compressed bytes become 28
        // characters.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Decodes Base64 text, uncompresses it and decodes the string.
     *
     * @param str the Base64 text
     * @param encoding the text encoding
     * @param type "gzip", "zip" or "deflate"
     * @return the string
     * @throws IOException the text is not compressed that way
     */
    public static String getUnCompressedStrFromBase64EncodedStr(String str, String encoding, String type)
            throws IOException {
        byte[] data;
        try {
            // The basic decoder rejects line breaks and any character outside the Base64 alphabet.
            data = Base64.getDecoder().decode(str);
        } catch (IllegalArgumentException e) {
            // Rethrown as IOException so callers catch a single exception type.
            throw new IOException("Not Base64 encoded", e);
        }
        InputStream in = new ByteArrayInputStream(data);
        // GZIPInputStream reads the header in its constructor, so non-gzip data fails here with an
        // IOException.
        if (TYPE_GZIP.equalsIgnoreCase(type)) {
            in = new GZIPInputStream(in);
        } else if (TYPE_ZIP.equalsIgnoreCase(type)) {
            ZipInputStream zip = new ZipInputStream(in);
            // Only the first entry is read; an archive with no entries is rejected.
            if (null == zip.getNextEntry()) {
                throw new IOException("Empty zip data");
            }
            in = zip;
        } else if (TYPE_DEFLATE.equalsIgnoreCase(type)) {
            in = new InflaterInputStream(in);
        } else {
            // An unknown type is rejected before anything is read.
            throw new IOException("Unknown compression type: " + type);
        }
        try {
            // Decodes with the given charset; an unknown name throws UnsupportedEncodingException.
            return new String(in.readAllBytes(), encoding);
        } finally {
            in.close();
        }
    }

    /**
     * @param level a number 0-9 or "best-compression", "best-speed",
     * "no-compression"; null or anything else gives the default level
     * @return the <code>Deflater</code> level
     */
    public static int getCompressionLevel(String level) {
        if (null == level) {
            return Deflater.DEFAULT_COMPRESSION;
        }
        // Makes names case-insensitive and lets underscores stand for dashes: " BEST_SPEED"
        // becomes "best-speed".
        String name = level.trim().toLowerCase().replace('_', '-');
        if ("best-compression".equals(name)) {
            return Deflater.BEST_COMPRESSION;
        }
        if ("best-speed".equals(name)) {
            return Deflater.BEST_SPEED;
        }
        if ("no-compression".equals(name)) {
            return Deflater.NO_COMPRESSION;
        }
        try {
            // "5" gives 5; "10" and "-1" fall outside 0 to 9 and give DEFAULT_COMPRESSION; "fast"
            // is not a number and also gives the default.
            int value = Integer.parseInt(name);
            return (value >= Deflater.NO_COMPRESSION && value <= Deflater.BEST_COMPRESSION)
                    ? value : Deflater.DEFAULT_COMPRESSION;
        } catch (NumberFormatException e) {
            return Deflater.DEFAULT_COMPRESSION;
        }
    }
}
