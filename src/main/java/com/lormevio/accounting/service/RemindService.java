/*
 * Declares how one reminder of a user is switched on or off, with the outcome delivered through an
 * RxJava Single.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import io.reactivex.Single;

public interface RemindService {

    /** Turns the reminder on (state 1) or off (0); emits the rows changed. */
    Single<Integer> updateRemindStatus(Context context, String userId, String remindId, boolean isOpen);
}
