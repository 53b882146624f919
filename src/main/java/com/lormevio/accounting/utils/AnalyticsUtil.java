/*
 * Sends each event to the Android log at info level as its id followed by its label; the context
 * is unused.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.util.Log;

/** Analytics: events are only logged. */
public class AnalyticsUtil {

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("Analytics", eventId + " " + label);
    }
}
