/*
 * Lets services read a user's data version without depending on where it is stored.
 */
package com.lormevio.accounting.service;

import android.content.Context;

/**
 * The user's data version: the last version synced with the server.
 */
public interface VersionSource {
    long getDataVersion(Context context, String userId);
}
