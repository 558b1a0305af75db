package com.jalvono.share.util;

import java.util.TimeZone;

/**
 * ISO based time and date format constants.
 * <ul>
 * <li>Date: <code>yyyy-MM-dd</code>
 * <li>Time: <code>HH:mm:ss.SSS</code>
 * <li>Date and time: <code>yyyy-MM-dd HH:mm:ss.SSS z</code>
 * </ul>
 * 
 * The ISO time zone is <code>UTC</code>.
 *
 */
public final class Standards {

public static final char ISO_FULL_SEPARATOR = ' ';
/**
 * Matches the quoted literal 'T' in ISO_XML_FORMAT.
 */
public static final char ISO_XML_SEPARATOR = 'T';
public static final char ISO_DATE_SEPARATOR = '-';
public static final char ISO_TIME_SEPARATOR = ':';
public static final char ISO_MSEC_SEPARATOR = '.';
public static final String ISO_DATE_FORMAT = "yyyy-MM-dd";
public static final String ISO_TIME_FORMAT_SHORT = "HH:mm:ss";
public static final String ISO_TIME_FORMAT = "HH:mm:ss.SSS";
/**
 * 'z' prints the formatter's zone, so output shows UTC only if ISO_TIME_ZONE is set on the
 * formatter.
 */
public static final String ISO_FULL_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS z";
public static final String ISO_SHORT_FORMAT = "yyyy-MM-dd HH:mm:ss z";
public static final String SQL_DATE_FORMAT = "yyyy/dd/MM";
public static final String ISO_SQL_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
public static final String ISO_XML_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
public static final String ISO_TIME_ZONE_STR = "UTC";
public static final TimeZone ISO_TIME_ZONE = TimeZone.getTimeZone(ISO_TIME_ZONE_STR);
/**
 * Captured once at class load; a later TimeZone.setDefault is not reflected here.
 */
public static final TimeZone LOCAL_TIME_ZONE = TimeZone.getDefault();

/**
 * pattern for ISO 8601 date and time values
 */
public static final String REGEX_ISO8601_STD =
    "([0-9]{4,4})-([0-9]{1,2})-([0-9]{1,2})[T ]([0-9]{1,2}):([0-9]{1,2}):([0-9]{1,2})([\\.,]([0-9]{1,3}))?(Z|[+-][0-9]{1,4})?";
/**
 * pattern for ISO 8601 durations
 */
public static final String REGEX_ISO8601_EXT ="([-+])?P(([0-9]+)Y)?(([0-9]+)M)?(([0-9]+)D)?(T(([0-9]+)H)?(([0-9]+)M)?(([0-9]+)((\\.)([0-9]{1,3})?)?S)?)?";

}
