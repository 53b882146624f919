/*
 * Updates a reminder's status inside a deferred Single: nothing touches the database until
 * something subscribes, and the work runs on whatever scheduler the caller picks. The version
 * source gives the data version that each change is stamped above.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.utils.DateFormats;

import java.util.Date;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class RemindManager implements RemindService {
    private final VersionSource versionSource;

    public RemindManager(VersionSource versionSource) {
        this.versionSource = versionSource;
    }

    @Override
    public Single<Integer> updateRemindStatus(Context context, final String userId, final String remindId, final boolean isOpen) {
        // Captures the application context so the deferred work does not keep the caller's
        // activity.
        final Context appContext = context.getApplicationContext();
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> e) throws Exception {
                DBHelper helper = DBHelper.getInstance(appContext);
                // The write lock covers the version read and the update together; finally releases
                // it even when the update throws, and the exception then reaches the subscriber as
                // an error.
                helper.getWriteLock().lock();
                try {
                    // A change: operation type 1, a new write date and one version above the data version.
                    long version = versionSource.getDataVersion(appContext, userId) + 1;
                    // Emits the number of rows updated, 0 when no reminder with that id belongs to
                    // the user; isOpen is stored as the text 1 or 0, e.g. data version 41 gives
                    // iversion 42.
                    e.onSuccess(helper.getRemindDao().updateRaw("update bk_remind set istate = ?, operatortype = 1, cwritedate = ?, iversion = ? where cremindid = ? and cuserid = ?",
                            isOpen ? "1" : "0", DateFormats.writeDateFormat().format(new Date()), String.valueOf(version), remindId, userId));
                } finally {
                    helper.getWriteLock().unlock();
                }
            }
        });
    }
}
