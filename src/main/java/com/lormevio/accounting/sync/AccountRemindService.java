/*
 * Handles each start as one command and then stops itself. A start without a remind id rescans the
 * current user's reminders. A start that carries an id comes from a fired alarm: it shows that
 * reminder and rescans, which arms the reminder's next day. Failures are only logged.
 */
package com.lormevio.accounting.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.utils.AppLogger;

/**
 * Sets an alarm for each of the user's reminders that is on, at its next time (daily from its
 * start), and cancels the others; a fired alarm comes back here and shows the reminder.
 */
public class AccountRemindService extends Service {
    private static final String EXTRA_REMIND_ID = "remindId";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static void start(Context context) {
        context.startService(new Intent(context, AccountRemindService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String remindId = intent == null ? null : intent.getStringExtra(EXTRA_REMIND_ID);
            if (remindId != null) {
                show(DBHelper.getInstance(this).getRemindDao().queryForId(remindId));
            } else {
                schedule();
            }
        } catch (Exception e) {
            new AppLogger().error("AccountRemindService failed!", e);
        }
        // stopSelf(startId) stops the service only if no newer start has arrived; START_NOT_STICKY
        // keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void schedule() throws Exception {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (Remind remind : DBHelper.getInstance(this).getRemindDao().queryBuilder().where()
                .eq("cuserid", JZApp.getCurrentUser().getUserId()).query()) {
            // Request code and extra both derive from the remind id, so each reminder maps to one
            // PendingIntent; cancel can find it, and a new set replaces the earlier alarm rather
            // than adding one.
            PendingIntent alarm = PendingIntent.getService(this, remind.getRemindId().hashCode(),
                    new Intent(this, AccountRemindService.class).putExtra(EXTRA_REMIND_ID, remind.getRemindId()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A reminder is armed only with state 1, an operation type other than 2 and a time;
            // for any other reminder, an earlier alarm is cancelled.
            if (remind.getState() == 1 && remind.getOperationType() != 2 && remind.getTime() != null) {
                long time = remind.getTime().getTime();
                long now = System.currentTimeMillis();
                // Moves a past start forward by whole days to the first time after now: a start
                // 2.5 days ago adds (2 + 1) days and lands half a day ahead, and a start exactly
                // now adds one day.
                if (time <= now) {
                    time += ((now - time) / DAY + 1) * DAY;
                }
                alarms.set(AlarmManager.RTC_WAKEUP, time, alarm);
            } else {
                alarms.cancel(alarm);
            }
        }
    }

    private void show(Remind remind) throws Exception {
        // A missing or switched-off reminder shows nothing and, by returning here, also skips the
        // rescan.
        if (remind == null || remind.getState() != 1) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("remind", "提醒", NotificationManager.IMPORTANCE_DEFAULT));
        // Because the notification id is the remind id's hash, a new firing replaces this
        // reminder's earlier notification.
        manager.notify(remind.getRemindId().hashCode(), new Notification.Builder(this, "remind")
                .setSmallIcon(R.drawable.ic_tixing)
                .setContentTitle(remind.getName())
                .setContentText(remind.getMemo())
                .build());
        schedule();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
