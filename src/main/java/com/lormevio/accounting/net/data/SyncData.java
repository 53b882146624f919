/*
 * Filled by Gson from the sync endpoint; JZApp.syncRecycleBin merges records and stores version
 * only if the merge succeeds.
 */
package com.lormevio.accounting.net.data;

import com.lormevio.accounting.db.RecycleBin;

import java.util.List;

/** A sync round's answer: the server's new version and the records changed since the client's. */
public class SyncData {
    public long version;
    public List<RecycleBin.Raw> records;
}
