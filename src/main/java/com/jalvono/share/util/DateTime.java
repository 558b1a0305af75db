package com.jalvono.share.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time, e.g. a time stamp or the date of a build.
 */
public class DateTime {

    /** The format of <code>formatDateTime()</code> (read back by <code>BuildVersion</code>). */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS z";

    /** The milliseconds since the epoch. */
    private final long mTime;

    /**
     * Creates the current point in time.
     */
    public DateTime() {
        mTime = System.currentTimeMillis();
    }

    /**
     * Answers date and time as "yyyy-MM-dd HH:mm:ss.SSS z".
     */
    public String formatDateTime() {
        // A new SimpleDateFormat is created per call because instances are not thread-safe. The
        // default time zone applies, and "z" names it.
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date(mTime));
    }
}
