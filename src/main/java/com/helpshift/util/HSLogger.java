package com.helpshift.util;

import com.helpshift.logger.model.LogDetail;

/** Writes one line per call to standard error. */
public final class HSLogger {
    public static void d(String tag, String msg, Throwable throwable, LogDetail... details) {
        System.err.println("D/" + tag + ": " + msg + (throwable == null ? "" : ": " + throwable));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        System.err.println("E/" + tag + ": " + msg + (throwable == null ? "" : ": " + throwable));
    }
}
