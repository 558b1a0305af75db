package com.jalvono.share.util;

/**
 * Helper methods for dates, times and durations.
 */
public final class DateTimeHelper {

    private DateTimeHelper() {
        // not instantiable
    }

    /**
     * Formats a duration as "H:mm:ss.SSS", e.g. "0:01:05.250" for 65250 ms.
     *
     * @param millis the duration in milliseconds
     * @return the formatted duration
     */
    public static String format(long millis) {
        String sign = (millis < 0) ? "-" : "";
        long ms = Math.abs(millis);
        // Hours do not wrap at 24, e.g. 90000000 ms gives "25:00:00.000". A negative duration gets
        // a leading "-", e.g. -65250 gives "-0:01:05.250".
        return String.format("%s%d:%02d:%02d.%03d", sign, ms / 3600000L,
            (ms / 60000L) % 60L, (ms / 1000L) % 60L, ms % 1000L);
    }
}
