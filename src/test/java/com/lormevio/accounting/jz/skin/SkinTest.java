/*
 * Exercises listing, downloading, applying and updating skins through SkinActivity and
 * SkinManageHelper. The stub serves the skin list and files from a skins folder holding only
 * blue.apk. d_2.a() is one shared instance whose g() gives the applied skin's package, so tests
 * wait for BLUE there. setUp calls c() so no skin carries over between tests, and fakes Wi-Fi,
 * which the automatic check is expected to need.
 */
package com.lormevio.accounting.jz.skin;

import static com.lormevio.accounting.TestData.await;
import static com.lormevio.accounting.Views.visibleTexts;
import static com.lormevio.accounting.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import com.h.a.d_2;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.MainActivity;
import com.lormevio.accounting.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    /**
     * The package the test expects inside src/test/skins/blue.apk.
     */
    private static final String BLUE = "com.lormevio.skin.blue";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new File(folder.getRoot(), "skins").mkdirs();
        // The stub lists skins/ sorted and names each entry by file name without extension, so
        // this one file becomes the single entry blue at /files/skins/blue.apk.
        Files.copy(Paths.get("src/test/skins/blue.apk"), folder.getRoot().toPath().resolve("skins/blue.apk"));
        server = StubServer.start(folder.getRoot(), 0);
        SpUtil.putString(app, JZApp.SERVER_KEY, "http://localhost:" + server.getAddress().getPort() + "/");
        network(ConnectivityManager.TYPE_WIFI);
        d_2.a().c();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void listsDownloadsAndAppliesSkins() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        withText(main.getWindow().getDecorView(), "皮肤").performClick();
        Activity activity = Robolectric.buildActivity(SkinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The list fills after an asynchronous /skin/list fetch.
        await(() -> list.getChildCount() == 1);
        assertEquals("[blue]", visibleTexts(list).toString());
        // Clicking the row is expected to download the file into the save dir and apply it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(() -> BLUE.equals(d_2.a().g()));
        assertTrue(new File(SkinManageHelper.getSkinSaveDir(app), "blue.apk").isFile());

        // With the server stopped, a new screen must still show one row, so the list is expected
        // to come from what the first fetch left behind.
        server.stop(0);
        ListView again = (ListView) ((ViewGroup) Robolectric.buildActivity(SkinActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        await(() -> again.getChildCount() == 1);
    }

    @Test
    public void versionChangeDownloadsAgainAndAutoCheckNeedsWifi() throws Exception {
        File dir = SkinManageHelper.getSkinSaveDir(app);
        // blockingLast waits until the list stream completes, so the first fetch has finished
        // before the local files are prepared.
        SkinManageHelper.observeSkinList(app).blockingLast();
        File skin = new File(dir, "blue.apk");
        Files.copy(Paths.get("src/test/skins/blue.apk"), skin.toPath());
        File old = new File(dir, "old.apk");
        assertTrue(old.createNewFile());
        d_2.a().a(skin.getPath(), null);
        // An older stored version than the 2.5.0 expected afterwards. Together with lastModified
        // 0, a fresh download shows as a later timestamp.
        SpUtil.putString(app, "SKIN_VERSION", "2.4.0");
        skin.setLastModified(0);

        SkinManageHelper.checkSkinUpdate();
        await(() -> skin.lastModified() > 0 && BLUE.equals(d_2.a().g()));
        // old.apk is not in the server's list and is expected to be removed by the update.
        assertFalse(old.exists());
        assertEquals("2.5.0", SpUtil.getString(app, "SKIN_VERSION"));

        skin.setLastModified(0);
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network the automatic check must leave the file untouched; join guarantees
        // the check has ended before the assertion.
        runOffMain();
        assertEquals(0, skin.lastModified());
        network(ConnectivityManager.TYPE_WIFI);
        runOffMain();
        // On Wi-Fi the check is expected to download the skin again, asynchronously, so the test
        // polls.
        await(() -> skin.lastModified() > 0);
    }

    @Test
    public void failedListKeepsTheCache() throws Exception {
        // Code 0 is the failure code the stub itself uses, so the app should treat this reply as
        // an error.
        byte[] failed = "{\"code\":0,\"desc\":\"busy\"}".getBytes();
        SkinManageHelper.observeSkinList(app).blockingLast();
        // A context for /skin/list takes precedence over the stub's "/" handler for that path
        // only.
        server.createContext("/skin/list", exchange -> {
            exchange.sendResponseHeaders(200, failed.length);
            exchange.getResponseBody().write(failed);
            exchange.close();
        });
        for (int i = 0; i < 2; i++) {
            // materialize turns items and the error into notifications, so toList completes
            // instead of throwing. Two rounds check that a failure neither clears the cached list
            // nor stops it being emitted first.
            var events = SkinManageHelper.observeSkinList(app).materialize().toList().blockingGet();
            assertEquals("blue", events.get(0).getValue().getResult().getSkinList().get(0).getSkinName());
            assertTrue(events.get(1).isOnError());
        }
    }

    private static void runOffMain() throws InterruptedException {
        // join makes the check finish before the caller asserts.
        Thread thread = new Thread(SkinManageHelper::autoCheckAndUpdateDownloadedSkins);
        thread.start();
        thread.join();
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected and available, of the given type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
