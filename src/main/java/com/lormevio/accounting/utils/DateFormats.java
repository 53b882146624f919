/*
 * Returns a new formatter on each call because SimpleDateFormat is not thread-safe; Locale.US
 * keeps the digits ASCII.
 */
package com.lormevio.accounting.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /** The format of every cwritedate and clientadddate, e.g. 2026-12-14 18:20:05.123. */
    public static SimpleDateFormat writeDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }
}
