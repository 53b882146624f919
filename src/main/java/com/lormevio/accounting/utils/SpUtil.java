/*
 * Reads and writes string settings in one private preferences file. A key never written reads as
 * null, and a write is applied in the background but is visible at once.
 */
package com.lormevio.accounting.utils;

import android.content.Context;

/** The app's settings, kept in preferences. */
public class SpUtil {
    private static final String PREFS = "jz";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
