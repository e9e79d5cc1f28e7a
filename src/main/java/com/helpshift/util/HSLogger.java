/*
 * Prints debug and error lines to standard error as level letter, tag and message, appending the
 * throwable when not null.
 */
package com.helpshift.util;

/** Writes one line per call to standard error. */
public final class HSLogger {
    public static void d(String tag, String msg, Throwable throwable) {
        System.err.println("D/" + tag + ": " + msg + (throwable == null ? "" : ": " + throwable));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        System.err.println("E/" + tag + ": " + msg + (throwable == null ? "" : ": " + throwable));
    }
}
