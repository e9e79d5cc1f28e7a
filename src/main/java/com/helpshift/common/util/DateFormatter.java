/*
 * Converts epoch milliseconds to and from UTC text in one fixed pattern with milliseconds, sharing
 * a single formatter under a lock.
 */
package com.helpshift.common.util;

import com.helpshift.common.platform.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Message times as UTC text with milliseconds. */
public final class DateFormatter {
    /**
     * SimpleDateFormat keeps mutable state, so every use below locks on this shared instance.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** The device's current time. */
    public static String format(Device device) {
        return format(System.currentTimeMillis());
    }

    public static String format(long time) {
        synchronized (formatter) {
            return formatter.format(new Date(time));
        }
    }

    public static long parse(String text) {
        try {
            synchronized (formatter) {
                return formatter.parse(text).getTime();
            }
        } catch (ParseException e) {
            // Text that does not match the pattern becomes an unchecked IllegalArgumentException,
            // which Message construction passes on to its caller.
            throw new IllegalArgumentException(e);
        }
    }
}
