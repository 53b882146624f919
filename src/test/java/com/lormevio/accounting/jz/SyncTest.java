/*
 * Checks one recycle-bin sync round against the StubServer: a local restore must reach
 * records.json on the server, and a newer record from another device must merge into the local
 * table. The server version starts at 1. The stub raises it once for any non-empty upload, so the
 * test waits for 2 locally and then finds 2 in version.txt.
 */
package com.lormevio.accounting.jz;

import static com.lormevio.accounting.TestData.USER;
import static com.lormevio.accounting.TestData.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lormevio.accounting.TestData;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.service.ServiceFactory;
import com.lormevio.accounting.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void restoreReachesTheServerAndOtherDevicesRecordsMerge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBHelper helper = TestData.freshDb();
        SpUtil.putString(app, "SP_USER_ID", USER);
        TestData.seedBin();
        // another device of the same user hid the books entry later
        write("records.json", "[{\"rid\":\"rb-bk\",\"userId\":\"u1\",\"cid\":\"bk1\",\"type\":2,\"addDate\":\"" + TestData.D2
                + "\",\"updateTime\":\"2026-06-01 00:00:00.000\",\"operationType\":2,\"version\":1}]");
        // Written before the server starts; the stub reads both files on every sync request.
        write("version.txt", "1");
        HttpServer server = StubServer.start(folder.getRoot(), 0);
        SpUtil.putString(app, JZApp.SERVER_KEY, "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            // Restoring rb-fa is expected to set its operation type to 1 locally, the change the
            // sync must upload.
            ServiceFactory.getInstance().getRecycleBinService().restoreRecycleBin(app, "rb-fa").blockingGet();
            JZApp.doDelaySync();
            JZApp.doDelaySync();
            // Sync runs asynchronously, so the test polls the local data version rather than
            // relying on either call having finished.
            await(() -> ServiceFactory.getInstance().getVersionSource().getDataVersion(app, USER) == 2);
        } finally {
            server.stop(0);
        }
        String records = new String(Files.readAllBytes(new File(folder.getRoot(), "records.json").toPath()), StandardCharsets.UTF_8);
        // [^}]* keeps the match inside one record. rb-fa was not on the server, so the stub
        // appends it.
        assertTrue(records, records.matches(".*\"rid\":\"rb-fa\",[^}]*\"operationType\":1,.*"));
        // The server's rb-bk record has operation type 2 and a later update time, so the local row
        // takes it.
        assertEquals(2, helper.getRecycleBinDao().queryForId("rb-bk").getOperationType());
        assertEquals("2", new String(Files.readAllBytes(new File(folder.getRoot(), "version.txt").toPath()), StandardCharsets.UTF_8));
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
