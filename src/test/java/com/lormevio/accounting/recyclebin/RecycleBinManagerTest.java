/*
 * Tests RecycleBinService and RecycleBinManager on a fresh database, mostly over rows from
 * TestData.seedBin: account fa1 with its charges, books bk1, lone charges such as c4, and bin
 * entries rb-fa, rb-bk and rb-c. Each test covers one operation: listing, restoring, hiding, sync
 * records and merging, emptying the bin, building entries for earlier deletions, and saving single
 * entries. In the assertions, operation type 0 is an entry in the bin, 1 is restored and 2 is
 * hidden.
 */
package com.lormevio.accounting.recyclebin;

import static com.lormevio.accounting.TestData.D1;
import static com.lormevio.accounting.TestData.D2;
import static com.lormevio.accounting.TestData.D3;
import static com.lormevio.accounting.TestData.USER;
import static com.lormevio.accounting.TestData.count;
import static com.lormevio.accounting.TestData.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormevio.accounting.TestData;
import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.service.RecycleBinService;
import com.lormevio.accounting.service.ServiceFactory;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinManagerTest {
    private Context context;
    private RecycleBinService service;
    private DBHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test starts on an empty database; the returned helper gives the DAOs used for
        // checks.
        helper = TestData.freshDb();
        service = ServiceFactory.getInstance().getRecycleBinService();
    }

    @Test
    public void listsAllThreeTypesNewestFirstWithoutSharedBooks() throws Exception {
        TestData.seedBin();
        // Expected newest first: c4 (2026-03-01), then bk1, then fa1.
        List<RecycleBinItem> items = service.listRecycleBinItems(context, USER).blockingGet();
        assertEquals(3, items.size());
        assertEquals("c4", items.get(0).getRecycleBin().getCid());
        assertEquals("2026-03-01", items.get(0).getDate());
        assertEquals("日常", items.get(0).getBooksName());
        assertEquals("餐饮", items.get(0).getCharge().getUserBillType().getName());
        assertEquals("bk1", items.get(1).getRecycleBin().getCid());
        // Charge counts are those deleted with the entry: 1 for bk1; 2 for fa1, plus one period
        // config.
        assertEquals(1, items.get(1).getChargeCount());
        assertEquals("fa1", items.get(2).getRecycleBin().getCid());
        assertEquals(2, items.get(2).getChargeCount());
        assertEquals(1, items.get(2).getPeriodCount());
    }

    @Test
    public void restoreBringsBackOnlyRowsDeletedWithTheEntry() throws Exception {
        TestData.seedBin();
        // c6 belongs to fa1 but was deleted at D3, a different time, so the restore must leave it
        // at operatortype 2.
        TestData.charge("c6", "fa1", "bk0", 2, D3);
        int changed = service.restoreRecycleBin(context, "rb-fa").blockingGet();
        // the account, its two charges, its auto config and the bin entry
        assertEquals(5, changed);
        assertEquals(0, count("select count(*) from bk_user_charge where ichargeid in ('c1','c2') and operatortype != 1"));
        assertEquals(1, count("select idisplay from bk_fund_info where cfundid = 'fa1' and operatortype = 1"));
        assertEquals(2, count("select operatortype from bk_user_charge where ichargeid = 'c6'"));
        assertEquals(1, helper.getRecycleBinDao().queryForId("rb-fa").getOperationType());
        // Restore is expected to leave the charge's iversion at 1.
        assertEquals(1, count("select iversion from bk_user_charge where ichargeid = 'c1'"));

        List<Throwable> errors = new ArrayList<>();
        // Collects any error sent to RxJavaPlugins. An unknown rid must give 0 and no error, and
        // reset comes before the assertion so the global handler never outlives the test.
        RxJavaPlugins.setErrorHandler(errors::add);
        int missing = service.restoreRecycleBin(context, "none").blockingGet();
        RxJavaPlugins.reset();
        assertEquals("0 []", missing + " " + errors);
    }

    @Test
    public void markDeletedHidesEntries() throws Exception {
        TestData.seedBin();
        // Both entries are hidden in one call, so the count is 2.
        assertEquals(2, (int) service.markDeleted(context, USER, "rb-fa", "rb-bk").blockingGet());
        List<RecycleBinItem> items = service.listRecycleBinItems(context, USER).blockingGet();
        assertEquals(1, items.size());
        assertEquals(2, helper.getRecycleBinDao().queryForId("rb-fa").getOperationType());
        // an entry already hidden is not counted again
        assertEquals(0, (int) service.markDeleted(context, USER, "rb-fa").blockingGet());
    }

    @Test
    public void rawRecordsFollowVersionAndConflictRules() throws Exception {
        TestData.seedBin();
        sql("update bk_recycle_bin set iversion = 5 where rid = 'rb-c'");
        // Only records with a version above 1 are returned; rb-c, raised to 5, is the only one.
        List<RecycleBin.Raw> since = service.listRawSince(context, USER, 1);
        assertEquals(1, since.size());
        assertEquals("rb-c", since.get(0).rid);

        // Every raw record has version 6 and an update time equal to its add date. rb-fa's server
        // update time is later than the local one, so it becomes 1. rb-bk's is older, so the local
        // 0 stays.
        RecycleBin.Raw newer = raw("rb-fa", "fa1", 1, "2026-05-01 00:00:00.000", 1);
        RecycleBin.Raw older = raw("rb-bk", "bk1", 2, "2025-01-01 00:00:00.000", 1);
        RecycleBin.Raw same = raw("rb-c", "c4", 0, D3, 2);
        RecycleBin.Raw added = raw("rb-new", "c1", 0, "2026-06-01 00:00:00.000", 2);
        // Arguments 1 and 7 are the last synced and the new server version. rb-c changed locally
        // at 5, above 1, so it keeps 0 and gets 7 + 1 = 8.
        assertTrue(service.mergeRecords(context, Arrays.asList(newer, older, same, added).iterator(), 1, 7));

        assertEquals(1, helper.getRecycleBinDao().queryForId("rb-fa").getOperationType());
        assertEquals(0, helper.getRecycleBinDao().queryForId("rb-bk").getOperationType());
        assertEquals(0, helper.getRecycleBinDao().queryForId("rb-c").getOperationType());
        // the local change made after the last sync moves above the server's version
        assertEquals(8, helper.getRecycleBinDao().queryForId("rb-c").getVersion());
        // A rid unknown locally is inserted as sent.
        assertEquals(2, helper.getRecycleBinDao().queryForId("rb-new").getOperationType());
    }

    @Test
    public void deleteRecycleBinsEmptiesOnlyThatUsersBin() throws Exception {
        TestData.seedBin();
        sql("insert into bk_recycle_bin (rid, cuserid, cid, itype, operatortype, iversion) values ('x', 'u2', 'c1', 0, 0, 1)");
        // 4 is one more than the three items listed above, so seedBin holds a fourth bin row for
        // the user that the listing leaves out. u2's row is kept.
        assertEquals(4, service.deleteRecycleBins(context, USER));
        assertEquals(1, count("select count(*) from bk_recycle_bin"));
    }

    @Test
    public void generateDefaultDataFixesDatesAndRunsOnce() throws Exception {
        TestData.seedBin();
        sql("delete from bk_recycle_bin");
        // a charge of the deleted account, deleted at another time
        TestData.charge("c7", "fa1", "bk0", 2, D2);
        // Builds bin entries from deleted rows when the bin is empty; c7's write date is expected
        // to become D1.
        assertTrue(service.generateDefaultData(context, USER));
        assertEquals(D1, helper.getUserChargeDao().queryRaw("select cwritedate from bk_user_charge where ichargeid = 'c7'").getFirstResult()[0]);
        // the account, the books and the two lone charges (c4 and c5), oldest first
        List<RecycleBin> bins = helper.getRecycleBinDao().queryForAll();
        assertEquals(4, bins.size());
        assertEquals(4, count("select count(*) from bk_recycle_bin where operatortype = 0"));
        // Charges of fa1, including c7, get no entry of their own; they are covered by the
        // account's entry.
        assertEquals(0, count("select count(*) from bk_recycle_bin where itype = 0 and cid in ('c1','c2','c3','c7')"));
        // A second call returns false and adds nothing.
        assertFalse(service.generateDefaultData(context, USER));
    }

    @Test
    public void saveChargeBinSkipsShortBillIds() throws Exception {
        TestData.seedBin();
        sql("delete from bk_recycle_bin");
        UserCharge charge = helper.getUserChargeDao().queryForId("c1");
        assertEquals(1, RecycleBinManager.saveChargeBin(helper, charge));
        sql("update bk_user_charge set ibillid = '3' where ichargeid = 'c2'");
        // A bill id of '3' counts as short, so c2 gets no entry and 0 is returned.
        assertEquals(0, RecycleBinManager.saveChargeBin(helper, helper.getUserChargeDao().queryForId("c2")));
        assertEquals(1, RecycleBinManager.saveAccountBin(helper, helper.getFundAccountDao().queryForId("fa1")));
        // One row for c1 and one for fa1.
        assertEquals(2, count("select count(*) from bk_recycle_bin"));
    }

    private static RecycleBin.Raw raw(String rid, String cid, int type, String date, int op) {
        RecycleBin.Raw raw = new RecycleBin.Raw();
        raw.rid = rid;
        raw.userId = USER;
        raw.cid = cid;
        raw.type = type;
        raw.addDate = date;
        raw.updateTime = date;
        raw.operationType = op;
        raw.version = 6;
        return raw;
    }
}
