/*
 * Drives the recycle bin screen end to end in Robolectric. Each test seeds a fresh database, opens
 * the main screen, taps its recycle bin entry, follows the started intent into RecycleBinActivity
 * and waits for the list. Tests expand rows by tapping them, press their restore or delete
 * buttons, and check both the shown rows and the stored operatortype values.
 */
package com.lormevio.accounting.jz;

import static com.lormevio.accounting.TestData.USER;
import static com.lormevio.accounting.TestData.await;
import static com.lormevio.accounting.TestData.count;
import static com.lormevio.accounting.Views.visibleTexts;
import static com.lormevio.accounting.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.TestData;
import com.lormevio.accounting.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The tall h1500dp screen keeps all four rows laid out, so list children line up with list
 * positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class RecycleBinScreenTest {
    private Activity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestData.freshDb();
        SpUtil.putString(RuntimeEnvironment.getApplication(), "SP_USER_ID", USER);
        TestData.seedBin();
        // A charge written at 09:00 today puts a today header at the top of the list, whatever day
        // the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 09:00:00.000";
        TestData.charge("c8", "fa0", "bk0", 2, today);
        TestData.bin("rb-today", 0, "c8", today);
        activity = open(MainActivity.class, null);
        withText(activity.getWindow().getDecorView(), "回收站").performClick();
        // The click only records the started intent; open checks that it targets
        // RecycleBinActivity and then builds that screen.
        activity = open(RecycleBinActivity.class, shadowOf(activity).getNextStartedActivity());
        list = find(activity.getWindow().getDecorView());
        // Four rows are expected, newest first: rb-today, rb-c, rb-bk and rb-fa; the shared-books
        // entry rb-sh is not listed.
        await(() -> list.getChildCount() == 4);
    }

    @Test
    public void listsEntriesUnderDateHeaders() {
        String texts = visibleTexts(list).toString();
        // Each row's texts include its date header, so the today header opens the list and the
        // next date header follows within the same joined text.
        assertTrue(texts, texts.startsWith("[今天, 餐饮-12.50, 日常(个人)  |  银行卡  |  我  |  \"午饭\", ▼, 2026-03-01"));
        assertTrue(texts, texts.contains("旅行, 生意账本  |  1条流水"));
        assertTrue(texts, texts.contains("2026-01-01, 钱包, 2条流水  |  周期记账"));
    }

    @Test
    public void restoreRemovesTheRowAndOffersSupportOnce() throws Exception {
        // Tapping a row expands it, and idle lets that happen before the restore button is
        // pressed; row 3 is account fa1.
        row(3).performClick();
        idle();
        row(3).findViewById(R.id.recycle_restore).performClick();
        await(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 3);
        // count reads the fund's operatortype, which is expected back at 1, and none of fa1's
        // charges may still carry 2.
        assertEquals(1, count("select operatortype from bk_fund_info where cfundid = 'fa1'"));
        assertEquals(0, count("select count(*) from bk_user_charge where ifunsid = 'fa1' and operatortype = 2"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first restore opens a support dialog whose reward button starts SupportUsActivity.
        dialog.findViewById(R.id.reward).performClick();
        assertEquals(SupportUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(0).performClick();
        idle();
        row(0).findViewById(R.id.recycle_restore).performClick();
        await(() -> list.getChildCount() == 2);
        // The latest dialog is still the first one, so the second restore offered no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deleteAsksForTheCode() throws Exception {
        row(1).performClick();
        idle();
        row(1).findViewById(R.id.recycle_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The regex keeps the digits after "验证码：" in the dialog's joined texts.
        String code = visibleTexts(root).toString().replaceAll(".*验证码：(\\d+).*", "$1");
        EditText input = find(root);
        // The wrong code always differs from the real one: a shown 0000 leads to 1111, and any
        // other code leads to 0000.
        input.setText(code.equals("0000") ? "1111" : "0000");
        withText(root, "删除").performClick();
        // A wrong code shows an error text and leaves the dialog open.
        assertTrue(visibleTexts(root).contains("验证码错误"));
        assertTrue(dialog.isShowing());
        input.setText(code);
        withText(root, "删除").performClick();
        await(() -> list.getChildCount() == 3);
        assertFalse(dialog.isShowing());
        // Deleting rb-c sets its bin operatortype to 2.
        assertEquals(2, count("select operatortype from bk_recycle_bin where rid = 'rb-c'"));
    }

    @Test
    public void manageModeDeletesTheSelectedRows() throws Exception {
        View decor = activity.getWindow().getDecorView();
        withText(decor, "管理").performClick();
        idle();
        row(0).performClick();
        // Selecting rows 0 and 2 (rb-today and rb-bk) puts the count of selected rows into the
        // delete button's label.
        row(2).performClick();
        idle();
        View delete = withText(decor, "删除(2)");
        delete.performClick();
        await(() -> list.getChildCount() == 2);
        // Exactly the two selected entries, and no others, end up with operatortype 2.
        assertEquals(2, count("select count(*) from bk_recycle_bin where rid in ('rb-today', 'rb-bk') and operatortype = 2"));
        assertEquals(0, count("select count(*) from bk_recycle_bin where rid not in ('rb-today', 'rb-bk') and operatortype = 2"));
    }

    /**
     * A null intent builds the screen as if launched directly; setup runs it through create, start
     * and resume.
     */
    static Activity open(Class<? extends Activity> screen, Intent intent) {
        if (intent != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root) {
        if (root instanceof ListView || root instanceof EditText || root.getClass().getSimpleName().equals("RecyclerView")) {
            return (T) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i));
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    private View row(int position) {
        // getChildAt counts visible children, which match list positions only while nothing is
        // scrolled away.
        return list.getChildAt(position);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
