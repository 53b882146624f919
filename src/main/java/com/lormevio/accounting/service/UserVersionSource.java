/*
 * Stores one data version per user in a private preferences file, keyed by user id; a user never
 * stored reads as 0.
 */
package com.lormevio.accounting.service;

import android.content.Context;

/**
 * Keeps each user's data version in preferences.
 */
public class UserVersionSource implements VersionSource {
    private static final String PREFS = "data_version";

    @Override
    public long getDataVersion(Context context, String userId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(userId, 0);
    }

    public void setDataVersion(Context context, String userId, long version) {
        // apply() commits to disk in the background, but a following getDataVersion already sees
        // the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(userId, version).apply();
    }
}
