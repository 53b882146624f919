/*
 * Returns true only for a non-null string of at least one character, so a string of spaces counts
 * as text.
 */
package com.lormevio.accounting.utils;

public class StringUtil {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
