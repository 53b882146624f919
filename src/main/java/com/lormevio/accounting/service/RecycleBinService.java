/*
 * Declares the recycle-bin operations. JZApp.syncRecycleBin uses listRawSince and mergeRecords,
 * and mergeRecords' boolean decides whether the new version is stored. RecycleBinActivity uses
 * listRecycleBinItems and markDeleted, and ignores the count markDeleted returns.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.RecycleBin;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;

public interface RecycleBinService {

    @Deprecated
    boolean generateDefaultData(Context context, String userId);

    int deleteRecycleBins(Context context, String userId) throws SQLException;

    List<RecycleBin.Raw> listRawSince(Context context, String userId, long version) throws SQLException;

    boolean mergeRecords(Context context, Iterator<RecycleBin.Raw> records, long sinceVersion, long newVersion);

    Single<Integer> restoreRecycleBin(Context context, String binId);

    Single<List<RecycleBinItem>> listRecycleBinItems(Context context, String userId);

    /**
     * Takes the ids as varargs; RecycleBinActivity passes its selection as an array.
     */
    Single<Integer> markDeleted(Context context, String userId, String... cids);
}
