/*
 * Null-safe emptiness test for text; a string of spaces is not empty.
 */
package com.helpshift.common;

public final class TextUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
