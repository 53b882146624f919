/*
 * Stores the preview user and runs the optional rows, builds the named activity and replays the
 * clicks one by one. It then prints the visible texts of the top screen and writes a PNG of it.
 * After every click it lets the main looper run, and it follows any activity the click started so
 * that later clicks target that screen.
 */
package com.lormevio.accounting.preview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lormevio.accounting.TestData;
import com.lormevio.accounting.Views;
import com.lormevio.accounting.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Not a test: starts the app in Robolectric for a person, as user "me". Run with
 * mvn -q test -Ppreview -Dpreview.activity=com.lormevio.accounting.jz.MainActivity
 * [-Dpreview.sql=file] [-Dpreview.click="text,text"]: the SQL file's statements (one a line) are
 * run first; each click taps the view showing that text (or its clickable parent), on the screen or in the dialog on top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class Preview {
    @Test
    public void show() throws Exception {
        // The user id is stored before any activity is built, so the app starts with "me" as its
        // user.
        SpUtil.putString(RuntimeEnvironment.getApplication(), "SP_USER_ID", "me");
        String sql = System.getProperty("preview.sql", "");
        if (!sql.isEmpty()) {
            for (String line : Files.readAllLines(new File(sql).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    TestData.sql(line);
                }
            }
        }
        // preview.activity has no default, and the class it names must be an Activity subclass.
        Class<? extends Activity> cls = Class.forName(System.getProperty("preview.activity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        settle();
        // An empty property splits into one empty string, which is skipped, so no clicks happen.
        for (String text : System.getProperty("preview.click", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that is still showing takes the click; otherwise the activity's window
            // does.
            View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            System.out.println("== click: " + text);
            View view = Views.withText(top, text);
            // Climbs to the nearest clickable ancestor, since the matched text view often sits
            // inside a clickable row.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            settle();
            // Robolectric records a started activity but does not launch it, so the next screen is
            // built here from its intent and becomes the target of later clicks.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        for (String t : Views.visibleTexts(decor)) {
            System.out.println("  text: " + t);
        }
        // The screenshot goes to target/preview.png unless preview.out names another path.
        File png = new File(System.getProperty("preview.out", "target/preview.png"));
        Views.writePng(decor, png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms of looper time plus 20 ms of real sleep, about one second each
        // way, give background threads time to post their results to the main thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
