/*
 * Gives each test its own database by clearing the DBHelper singleton, then writes rows with raw
 * SQL whose ? placeholders take the given values as strings. seedBin builds one bin scenario
 * covering the entry kinds, charge and bin add single rows, count reads one value back, and await
 * drives the main looper while the app works on other threads.
 */
package com.lormevio.accounting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormevio.accounting.db.DBHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Test helpers: a fresh database, rows written with SQL, and waiting for the main thread. */
public final class TestData {
    public static final String USER = "u1";
    /** Write dates of three deletions: an account, books, a lone charge. */
    public static final String D1 = "2026-01-01 10:00:00.000";
    public static final String D2 = "2026-02-01 10:00:00.000";
    public static final String D3 = "2026-03-01 10:00:00.000";

    private TestData() {
    }

    public static DBHelper freshDb() throws Exception {
        // Clearing the private static instance makes the next getInstance build a helper on the
        // current test's application instead of reusing one from an earlier test.
        Field f = DBHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void sql(String sql, Object... args) throws Exception {
        // The user charge DAO only serves as a way to run raw SQL, and the statement may touch any
        // table.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getUserChargeDao().executeRaw(sql, strings(args));
    }

    public static long count(String sql, Object... args) throws Exception {
        // Returns the first column of the first row as a long, so it also reads single values such
        // as an operatortype.
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getUserChargeDao().queryRawValue(sql, strings(args));
    }

    private static String[] strings(Object[] args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each argument is bound as text; a null becomes the string "null".
            values[i] = String.valueOf(args[i]);
        }
        return values;
    }

    /**
     * An account (deleted at D1 with two charges and an auto config), books (deleted at D2 with a
     * charge), a lone charge deleted at D3 in kept books, and a charge of shared books; each with
     * its bin entry (rids rb-fa, rb-bk, rb-c, rb-sh).
     */
    public static void seedBin() throws Exception {
        // Fund '1' is the parent of fa1, the binned account with operatortype 2, and of fa0, kept
        // with 0.
        sql("insert into bk_fund_info (cfundid, cuserid, cacctname, cicoin, cparent, idisplay, operatortype, cwritedate, iversion) values ('1', ?, '现金', 'ft_cash', null, 1, 0, ?, 1)", USER, D1);
        sql("insert into bk_fund_info (cfundid, cuserid, cacctname, cicoin, cparent, idisplay, operatortype, cwritedate, iversion) values ('fa1', ?, '钱包', 'ft_cash', '1', 1, 2, ?, 1)", USER, D1);
        sql("insert into bk_fund_info (cfundid, cuserid, cacctname, cicoin, cparent, idisplay, operatortype, cwritedate, iversion) values ('fa0', ?, '银行卡', 'ft_cash', '1', 1, 0, ?, 1)", USER, D1);
        sql("insert into bk_books_type (cbooksid, cuserid, cbooksname, cbookscolor, iparenttype, operatortype, cwritedate, iversion) values ('bk0', ?, '日常', '#ff0000', 0, 0, ?, 1)", USER, D1);
        // bk1 is the binned books with operatortype 2, and its colour field holds two
        // comma-separated colours.
        sql("insert into bk_books_type (cbooksid, cuserid, cbooksname, cbookscolor, iparenttype, operatortype, cwritedate, iversion) values ('bk1', ?, '旅行', '#00aa00,#ffffff', 1, 2, ?, 1)", USER, D2);
        // sh1 exists only as shared books, with USER as a member in state 1; it has no
        // bk_books_type row.
        sql("insert into bk_share_books (cbooksid, cbooksname) values ('sh1', '家庭')");
        sql("insert into bk_share_books_member (cbooksid, cmemberid, istate) values ('sh1', ?, 1)", USER);
        sql("insert into bk_user_bill_type (cbillid, cuserid, cname, ccoin, ccolor, operatortype, cwritedate, iversion) values ('1001', ?, '餐饮', 'bt_canyin', '#ff8800', 0, ?, 1)", USER, D1);
        // All five charges carry operatortype 2: c1 and c2 belong to fa1, c3 to bk1, and c4 and c5
        // stand alone in bk0 and sh1.
        charge("c1", "fa1", "bk0", 2, D1);
        charge("c2", "fa1", "bk0", 2, D1);
        charge("c3", "fa0", "bk1", 2, D2);
        charge("c4", "fa0", "bk0", 2, D3);
        charge("c5", "fa0", "sh1", 2, D3);
        sql("insert into bk_charge_period_config (iconfig, ifunsid, cbooksid, cuserid, operatortype, cwritedate, iversion) values ('ac1', 'fa1', 'bk0', ?, 2, ?, 1)", USER, D1);
        // itype 1 marks an account entry, 2 a books entry and 0 a single charge.
        bin("rb-fa", 1, "fa1", D1);
        bin("rb-bk", 2, "bk1", D2);
        bin("rb-c", 0, "c4", D3);
        bin("rb-sh", 0, "c5", D3);
    }

    public static void charge(String id, String fund, String books, int op, String date) throws Exception {
        // Every charge has bill 1001, amount 12.5 and the same memo, so rows differ only by books,
        // fund and date.
        sql("insert into bk_user_charge (ichargeid, cuserid, ibillid, imoney, cmemo, cbooksid, ifunsid, operatortype, cwritedate, iversion) values (?, ?, '1001', 12.5, '午饭', ?, ?, ?, ?, 1)",
                id, USER, books, fund, op, date);
    }

    public static void bin(String rid, int type, String cid, String date) throws Exception {
        // An entry's add date equals its write date, and it starts with operatortype 0; the tests
        // expect a delete from the bin to set it to 2.
        sql("insert into bk_recycle_bin (rid, cuserid, cid, itype, clientadddate, cwritedate, operatortype, iversion) values (?, ?, ?, ?, ?, ?, 0, 1)",
                rid, USER, cid, type, date, date);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The test fails once the deadline passes with the condition still false; each round
            // moves the looper 20 ms and sleeps 20 ms of real time so other threads progress.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
