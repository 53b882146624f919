/*
 * Checks the remind screen against rows put straight into bk_remind. It covers which reminders are
 * listed, how their switches start, and what a toggle does to the table and to AlarmManager. It
 * also checks the notification shown when AccountRemindService runs for one reminder. The app only
 * records a start request for the service, so runService takes that request and runs the service
 * by hand after each toggle.
 */
package com.lormevio.accounting.jz;

import static com.lormevio.accounting.TestData.USER;
import static com.lormevio.accounting.TestData.await;
import static com.lormevio.accounting.TestData.count;
import static com.lormevio.accounting.TestData.sql;
import static com.lormevio.accounting.Views.visibleTexts;
import static com.lormevio.accounting.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.lormevio.accounting.R;
import com.lormevio.accounting.TestData;
import com.lormevio.accounting.sync.AccountRemindService;
import com.lormevio.accounting.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemindScreenTest {

    @Test
    public void switchChangesStateAndAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestData.freshDb();
        SpUtil.putString(app, "SP_USER_ID", USER);
        // r1 is on (istate 1) at 21:00 and r2 is off. r3 has operatortype 2 and must be left out
        // of the list.
        sql("insert into bk_remind (cremindid, cuserid, cremindname, cmemo, itype, istate, cstartdate, operatortype, cwritedate, iversion) values ('r1', ?, '记账提醒', '每天记一笔', 1, 1, '2026-01-01 21:00:00.000', 0, ?, 1)", USER, TestData.D1);
        sql("insert into bk_remind (cremindid, cuserid, cremindname, cmemo, itype, istate, cstartdate, operatortype, cwritedate, iversion) values ('r2', ?, '信用卡还款', '', 2, 0, '2026-01-05 09:00:00.000', 0, ?, 1)", USER, TestData.D1);
        sql("insert into bk_remind (cremindid, cuserid, cremindname, cmemo, itype, istate, operatortype, cwritedate, iversion) values ('r3', ?, '已删除', '', 1, 1, 2, ?, 1)", USER, TestData.D1);
        Activity main = RecycleBinScreenTest.open(MainActivity.class, null);
        withText(main.getWindow().getDecorView(), "提醒").performClick();
        Activity activity = RecycleBinScreenTest.open(RemindActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = RecycleBinScreenTest.find(activity.getWindow().getDecorView());
        // Only r1 and r2 are expected as rows; r3 does not appear.
        assertEquals("[记账提醒, 每天记一笔, , 信用卡还款, , 打开提醒，到时间会通知你]", visibleTexts(list).toString());
        Switch first = list.getChildAt(0).findViewById(R.id.remind_switch);
        assertTrue(first.isChecked());
        assertFalse(((Switch) list.getChildAt(1).findViewById(R.id.remind_switch)).isChecked());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unchecking is expected to start AccountRemindService; the table and alarms are checked
        // only after that service has run.
        first.setChecked(false);
        runService(app, null);
        assertEquals(0, count("select istate from bk_remind where cremindid = 'r1'"));
        // No alarm remains, since r1 was the only reminder switched on.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // The toggle is expected to leave iversion at 1.
        assertEquals(1, count("select iversion from bk_remind where cremindid = 'r1'"));

        first.setChecked(true);
        runService(app, null);
        assertEquals(1, count("select istate from bk_remind where cremindid = 'r1'"));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        long next = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
        // The next trigger must be strictly in the future and at most 24 hours away (86,400,000
        // ms).
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 24 * 3600 * 1000L);

        // Runs the service with a remindId extra, not a recorded request; the test expects a
        // notification titled with r1's name.
        runService(app, new Intent(app, AccountRemindService.class).putExtra("remindId", "r1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("记账提醒", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }

    /**
     * With a null intent, it waits for the app's next service start, checks the target class, and
     * runs create and onStartCommand (flags 0, startId 1). getNextStartedService consumes the
     * request, so each call needs a new start.
     */
    private static void runService(Application app, Intent intent) throws Exception {
        if (intent == null) {
            // Polled because the start request may be recorded only after the switch listener's
            // work finishes.
            await(() -> shadowOf(app).peekNextStartedService() != null);
            intent = shadowOf(app).getNextStartedService();
            assertEquals(AccountRemindService.class.getName(), intent.getComponent().getClassName());
        }
        Robolectric.buildService(AccountRemindService.class, intent).create().startCommand(0, 1);
    }
}
