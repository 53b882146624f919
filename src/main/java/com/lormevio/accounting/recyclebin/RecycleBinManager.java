/*
 * Keeps a per-user recycle bin of deleted charges, fund accounts and books on top of the ORMLite
 * DAOs from DBHelper. Each bin row has a type (0 charge, 1 account, 2 books, as set by the
 * toRecycleBin overloads) and an operation type that moves from 0 (listed) to 1 when restored or 2
 * when dismissed. Every such change is stamped with the version source's data version plus one, so
 * listRawSince and mergeRecords can exchange changed rows. Restoring finds the bin's rows in each
 * restorable table by matching their write date against the bin's add date, so write dates are
 * what tie a bin to its data. Writes hold DBHelper's write lock, and the reactive methods do their
 * work only when the returned Single is subscribed.
 */
package com.lormevio.accounting.recyclebin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import com.lormevio.accounting.R;
import com.lormevio.accounting.service.RecycleBinService;
import com.lormevio.accounting.service.VersionSource;
import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.AutoConfig;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.CreditExtra;
import com.lormevio.accounting.db.CreditRepayment;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.ExpenseCharge;
import com.lormevio.accounting.db.ExpenseProject;
import com.lormevio.accounting.db.FixedFinanceProduct;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.FundBillType;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.Member;
import com.lormevio.accounting.db.MemberCharge;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.db.ShareBooks;
import com.lormevio.accounting.db.TransferCycle;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserImages;
import com.lormevio.accounting.db.Wish;
import com.lormevio.accounting.db.WishCharge;
import com.lormevio.accounting.db.ormlite.JZDao;
import com.lormevio.accounting.db.ormlite.JZFastQuery;
import com.lormevio.accounting.db.ormlite.JZWhere;
import com.lormevio.accounting.utils.AppLogger;
import com.lormevio.accounting.utils.DateFormats;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class RecycleBinManager implements RecycleBinService {

    /**
     * Used only for debug logging of failures and counts.
     */
    private AppLogger logger = new AppLogger();

    /**
     * Supplies the user's current data version; each write here stores that value plus one, so the
     * changed rows sort after everything already synced.
     */
    private VersionSource versionSource;

    public RecycleBinManager(VersionSource versionSource) {
        this.versionSource = versionSource;
    }

    /**
     * Builds the bin once per user from existing deleted data; it returns false without changes
     * when the user already has any bin row, and also returns false when any step throws.
     */
    @Deprecated
    @Override
    public boolean generateDefaultData(Context context, String userId) {
        try {
            if (DBHelper.getInstance(context).getRecycleBinDao().queryBuilder().
                    where().eq("cuserid", userId).countOf() > 0) {
                return false;
            }
            // Runs before the deleted rows are collected, so the timestamps read below are the
            // ones fixRecycleBinOldTime has just rewritten.
            fixRecycleBinOldTime(context, userId, versionSource.getDataVersion(context, userId));
            List<RecycleBin> recycleBins = new ArrayList<>();
            QueryBuilder<BooksType, String> bQueryBuilder = DBHelper.getInstance(context)
                    .getBooksTypeDao().queryBuilder();
            // Two eq clauses joined by and(2): rows of this user whose operatortype is 2.
            bQueryBuilder.where().eq("cuserid", userId).
                    eq("operatortype", 2).and(2);
            for (BooksType booksType : bQueryBuilder.query()) {
                recycleBins.add(toRecycleBin(booksType));
            }

            QueryBuilder<FundAccount, String> fQueryBuilder = DBHelper.getInstance(context)
                    .getFundAccountDao().queryBuilder();
            fQueryBuilder.where().eq("cuserid", userId).
                    eq("operatortype", 2).and(2);
            for (FundAccount account : fQueryBuilder.query()) {
                recycleBins.add(toRecycleBin(account));
            }

            // The ids come from a SQL string resource; column 0 of each result row is taken as a
            // charge id and loaded in full.
            String sql = context.getString(R.string.recycleBinJustChargeDeleteIds);
            List<String[]> values = DBHelper.getInstance(context).getUserChargeDao().queryRaw(sql, userId).getResults();
            Dao<UserCharge, String> userChargeDao = DBHelper.getInstance(context).getUserChargeDao();
            for (String[] rawRow : values) {
                recycleBins.add(toRecycleBin(userChargeDao.queryForId(rawRow[0])));
            }
            // Sorts ascending by update time in milliseconds, so a bin stamped at 1000 ms is
            // inserted before one stamped at 2000 ms.
            Collections.sort(recycleBins, new Comparator<RecycleBin>() {

                @Override
                public int compare(RecycleBin lhs, RecycleBin rhs) {
                    return compareByUpdateTime(lhs, rhs);
                }

                public int compareByUpdateTime(RecycleBin lhs, RecycleBin rhs) {
                    return Long.valueOf(lhs.getUpdateTime().getTime()).compareTo(rhs.getUpdateTime().getTime());
                }

            });
            // The whole list goes in with one bulk create call.
            DBHelper.getInstance(context).getRecycleBinDao().create(recycleBins);
            return true;
        } catch (Exception e) {
            logger.d("generateDefaultDataForUser failed!", e);
            return false;
        }
    }

    /**
     * Rewrites cwritedate and iversion on related rows named by several SQL string resources and
     * returns the total number of rows changed. Each result row gives the target id in column 0
     * and the new write date in column 1; every update stores dataVersion + 1 as a string, so 41
     * becomes "42". Any exception ends the pass and returns 0, even after some updates have
     * already run.
     */
    private int fixRecycleBinOldTime(Context ctx, String userId, long dataVersion) {
        int effectCount = 0;
        DBHelper helper = DBHelper.getInstance(ctx);
        // The write lock is released in the finally block whatever the outcome.
        helper.getWriteLock().lock();
        try {
            // This DAO only carries raw statements here; several of them update tables other than
            // bk_user_charge.
            Dao<UserCharge, String> uDao = helper.getUserChargeDao();
            String version = String.valueOf(dataVersion + 1);

            String sql = ctx.getString(R.string.recycleBinDateTimeFixer_FA_UserCharge);
            List<String[]> arrays = helper.getFundAccountDao().queryRaw(sql, userId).getResults();
            for (String[] items : arrays) {
                effectCount += uDao.updateRaw("update bk_user_charge set cwritedate = ?, iversion=?  where ichargeid = ? ",
                        items[1], version, items[0]);
            }

            sql = ctx.getString(R.string.recycleBinDateTimeFixer_FA_CreditExtra);
            String remindSQL = ctx.getString(R.string.recycleBinDateTimeFixer_FA_Remind);
            arrays = helper.getCreditDao().queryRaw(sql, userId).getResults();
            for (String[] items : arrays) {
                effectCount += uDao.updateRaw("update bk_user_charge set cwritedate = ?, iversion=?  where ccardid = ? ",
                        items[1], version, items[0]);
                // Column 2 is optional; the remind statement runs only when it is non-empty, with
                // the arguments bound in the order date, version, column 2, column 0, column 0.
                if (!TextUtils.isEmpty(items[2])) {
                    effectCount += helper.getRemindDao().updateRaw(remindSQL,
                            items[1], version, items[2], items[0], items[0]);
                }
            }

            sql = ctx.getString(R.string.recycleBinDateTimeFixer_FA_LoanOwed);
            arrays = helper.getFundAccountDao().queryRaw(sql, userId).getResults();
            for (String[] items : arrays) {
                effectCount += uDao.updateRaw("update bk_loan set cwritedate = ?, iversion=?  where loanid = ? ",
                        items[1], version, items[0]);
                if (!TextUtils.isEmpty(items[2])) {
                    effectCount += helper.getRemindDao().updateRaw(remindSQL,
                            items[1], version, items[2], items[0], items[0]);
                }
            }

            sql = ctx.getString(R.string.recycleBinDateTimeFixer_FA_AutoConfig);
            arrays = helper.getFundAccountDao().queryRaw(sql, userId).getResults();
            for (String[] items : arrays) {
                effectCount += uDao.updateRaw("update bk_charge_period_config set cwritedate = ?, iversion=?  where iconfig = ? ",
                        items[1], version, items[0]);
            }

            sql = ctx.getString(R.string.recycleBinDateTimeFixer_FA_TransferCycle);
            arrays = helper.getFundAccountDao().queryRaw(sql, userId).getResults();
            for (String[] items : arrays) {
                effectCount += uDao.updateRaw("update bk_transfer_cycle set cwritedate = ?, iversion=?  where icycleid = ? ",
                        items[1], version, items[0]);
            }

            sql = ctx.getString(R.string.recycleBinDateTimeFixer_BK_UserCharge);
            arrays = helper.getFundAccountDao().queryRaw(sql, userId).getResults();
            for (String[] items : arrays) {
                effectCount += uDao.updateRaw("update bk_user_charge set cwritedate = ?, iversion=?  where ichargeid = ? ",
                        items[1], version, items[0]);
            }

            sql = ctx.getString(R.string.recycleBinDateTimeFixer_BK_AutoConfig);
            arrays = helper.getFundAccountDao().queryRaw(sql, userId).getResults();
            for (String[] items : arrays) {
                effectCount += uDao.updateRaw("update bk_charge_period_config set cwritedate = ?, iversion=?  where iconfig = ? ",
                        items[1], version, items[0]);
            }

            // Logs only when something changed; a pass that matches nothing stays silent.
            if (effectCount > 0) {
                logger.d("fixRecycleBinOldTime count=%d", effectCount);
            }
        } catch (Exception e) {
            logger.d("fixRecycleBinOldTime failed!", e);
            return 0;
        } finally {
            helper.getWriteLock().unlock();
        }
        return effectCount;
    }

    //region generateDefaultData
    private static RecycleBin toRecycleBin(UserCharge rData) {
        // Charges become type 0 bins with operation type 0; add date and update time both take the
        // charge's update time, and the charge's own version is kept.
        RecycleBin recycleBin = new RecycleBin(rData.getUserId(), 0, rData.getChargeId());
        recycleBin.setAddDate(rData.getUpdateTime());
        recycleBin.setUpdateTime(rData.getUpdateTime());
        recycleBin.setOperationType(0);
        recycleBin.setVersion(rData.getVersion());
        return recycleBin;
    }

    private static RecycleBin toRecycleBin(FundAccount rData) {
        // Fund accounts become type 1 bins, stamped the same way as charges.
        RecycleBin recycleBin = new RecycleBin(rData.getUserId(), 1, rData.getFundId());
        recycleBin.setAddDate(rData.getUpdateTime());
        recycleBin.setUpdateTime(rData.getUpdateTime());
        recycleBin.setOperationType(0);
        recycleBin.setVersion(rData.getVersion());
        return recycleBin;
    }

    private static RecycleBin toRecycleBin(BooksType rData) {
        // Books become type 2 bins, stamped the same way as charges.
        RecycleBin recycleBin = new RecycleBin(rData.getUserId(), 2, rData.getBooksId());
        recycleBin.setAddDate(rData.getUpdateTime());
        recycleBin.setUpdateTime(rData.getUpdateTime());
        recycleBin.setOperationType(0);
        recycleBin.setVersion(rData.getVersion());
        return recycleBin;
    }

    //endregion

    static int saveChargeBin(DBHelper helper, UserCharge charge) throws SQLException {
        // Charges whose bill id is shorter than four characters get no bin and report 0 changed
        // rows.
        if (charge.getBillId().length() < 4) return 0;
        // createOrUpdate lets a repeated deletion of the same charge overwrite its existing bin
        // row instead of failing; the return is the number of rows written.
        return helper.getRecycleBinDao().createOrUpdate(toRecycleBin(charge)).getNumLinesChanged();
    }

    static int saveAccountBin(DBHelper helper, FundAccount account) throws SQLException {
        return helper.getRecycleBinDao().createOrUpdate(toRecycleBin(account)).getNumLinesChanged();
    }

    static int saveBooksBin(DBHelper helper, BooksType booksType) throws SQLException {
        return helper.getRecycleBinDao().createOrUpdate(toRecycleBin(booksType)).getNumLinesChanged();
    }

    /**
     * Removes every bin row of the user regardless of operation type and returns how many were
     * deleted.
     */
    @Override
    public int deleteRecycleBins(Context context, String userId) throws SQLException {
        DeleteBuilder<RecycleBin, String> rbQuery = DBHelper.getInstance(context).getRecycleBinDao().deleteBuilder();
        rbQuery.where().eq("cuserid", userId);
        return rbQuery.delete();

    }

    /**
     * Returns this user's raw bin rows with iversion strictly greater than the given version, so a
     * row stamped exactly at that version is not returned.
     */
    @Override
    public List<RecycleBin.Raw> listRawSince(Context context, String userId, long version) throws SQLException {
        return DBHelper.getInstance(context)
                .getRawDao(RecycleBin.Raw.class)
                .queryBuilder()
                .where().eq("cuserid", userId)
                .gt("iversion", version).and(2).query();
    }

    /**
     * Applies incoming bin rows inside one transaction while holding the write lock. It returns
     * true only when the transaction completes; a SQLException is logged and yields false.
     */
    @Override
    public boolean mergeRecords(final Context context, final Iterator<RecycleBin.Raw> records,
                                final long sinceVersion, final long newVersion) {
        final DBHelper helper = DBHelper.getInstance(context.getApplicationContext());
        helper.getWriteLock().lock();
        try {
            return TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    JZDao<RecycleBin.Raw, ?> rawDao = helper.getRawDao(RecycleBin.Raw.class);
                    UpdateBuilder<RecycleBin.Raw, ?> updater = rawDao.updateBuilder();
                    // Before merging, every local row newer than sinceVersion is moved to
                    // newVersion + 1 across all users, so with sinceVersion 10 and newVersion 20 a
                    // local row at 12 becomes 21.
                    updater.updateColumnValue("iversion", newVersion + 1);
                    updater.where().gt("iversion", sinceVersion);
                    updater.update();

                    // Built once and rebound per record; it looks rows up by cid and type
                    // together, so the same cid under two types stays two separate rows.
                    JZFastQuery<RecycleBin.Raw> finder = rawDao.fastQuery().
                            selectColumns("rid").selectColumns("cwritedate"
                            ).where().eq("cid", JZWhere.ARG).eq("itype", JZWhere.ARG).and(2).build();
                    while (records.hasNext()) {
                        RecycleBin.Raw record = records.next();
                        RecycleBin.Raw existRecord = finder
                                .bindArgs(record.cid, String.valueOf(record.type))
                                .queryForFirst();
                        // A missing row is inserted; an existing one is replaced only when its
                        // update time is strictly earlier than the incoming one, so equal or newer
                        // local rows win.
                        if (existRecord == null) {
                            rawDao.create(record);
                        } else if (existRecord.updateTime.compareTo(record.updateTime) < 0) {
                            rawDao.update(record);
                        }
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            logger.d("mergeRecords failed", e);
        } finally {
            helper.getWriteLock().unlock();
        }
        return false;
    }

    @Override
    public Single<Integer> restoreRecycleBin(Context context, final String binId) {
        // Holds the application context so the subscription does not keep the caller's context.
        final Context appContext = context.getApplicationContext();
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> e) {
                // The lock is taken inside subscribe, so nothing is locked until a subscriber
                // arrives, and it is released in finally on every path.
                final DBHelper helper = DBHelper.getInstance(appContext);
                helper.getWriteLock().lock();
                try {
                    final RecycleBin bin = DBHelper.getInstance(appContext).getRecycleBinDao().queryForId(binId);
                    // A missing bin or a type above 2 emits 0 and touches no data.
                    if (bin == null || bin.getType() > 2) {
                        e.onSuccess(0);
                        return;
                    }
                    // Row restoring and the bin's own update share one transaction, so a failure
                    // leaves both unchanged and is passed on through onError.
                    e.onSuccess(TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            int result = 0;
                            long dataVersion = versionSource.getDataVersion(appContext, bin.getUserId());
                            // The same timestamp goes to the restored rows and to the bin.
                            Date writeDate = new Date();
                            // The result is the rows restored across all tables plus the one
                            // updated bin row.
                            result += restoreRows(helper, bin, writeDate, dataVersion);
                            // Operation type 1 keeps the bin out of listRecycleBinItems, which
                            // only lists operation type 0.
                            bin.setOperationType(1);
                            bin.setVersion(dataVersion + 1);
                            bin.setUpdateTime(writeDate);
                            result += helper.getRecycleBinDao().update(bin);
                            return result;
                        }
                    }));
                } catch (Exception ex) {
                    e.onError(ex);
                } finally {
                    helper.getWriteLock().unlock();
                }
            }
        });
    }

    /**
     * Every table restoreRows scans; a class without a DatabaseTable annotation is logged and
     * skipped.
     */
    private Class<?>[] getRestorableTables() {
        return new Class<?>[]{
                AutoConfig.class,
                BooksType.class,
                Budget.class,
                CreditExtra.class,
                CreditRepayment.class,
                ExpenseCharge.class,
                ExpenseProject.class,
                FixedFinanceProduct.class,
                FundAccount.class,
                FundBillType.class,
                LoanOwed.class,
                Member.class,
                MemberCharge.class,
                Remind.class,
                TransferCycle.class,
                UserBillType.class,
                UserCharge.class,
                UserImages.class,
                Wish.class,
                WishCharge.class
        };
    }

    /**
     * Sets operatortype 1, the new version and the new write date on every row of each restorable
     * table that has operatortype 2 and a cwritedate string equal to the bin's add date. The match
     * is exact text, so rows only come back when their write date was stored in the same
     * writeDateFormat form as the add date is formatted here.
     */
    private int restoreRows(DBHelper helper, RecycleBin bin, Date writeDate, long dataVersion) throws Exception {
        String addDate = DateFormats.writeDateFormat().format(bin.getAddDate());
        String writeDateStr = DateFormats.writeDateFormat().format(writeDate);
        Class<?>[] restorableTables = getRestorableTables();
        int result = 0;
        // With a data version of 41, every restored row gets iversion 42.
        long newVersion = dataVersion + 1;
        for (Class<?> tableClass : restorableTables) {
            DatabaseTable tableInfo = tableClass.getAnnotation(DatabaseTable.class);
            if (tableInfo == null) {
                Log.e("---", String.format("Restorable table %s does not have DatabaseTable annotation!!! Ignore restore",
                        tableClass.getName()));
                continue;
            }
            try {
                // The bk_fund_info statement also matches rows with idisplay 0 and sets idisplay
                // back to 1.
                String updateSql = "bk_fund_info".equals(tableInfo.tableName()) ?
                        "update " + tableInfo.tableName() + " set operatortype = ?, iversion = ?, cwritedate= ?, idisplay = 1 "
                                + "where (operatortype = 2 or idisplay = 0) and cwritedate = ? and cuserid = ?" :
                        "update " + tableInfo.tableName() + " set operatortype = ?, iversion = ?, cwritedate= ? "
                                + "where operatortype = 2 and cwritedate = ? and cuserid = ?";
                // The user-charge DAO is only the channel for these raw statements on each table.
                result += helper.getUserChargeDao().updateRaw(updateSql, String.valueOf(1),
                        String.valueOf(newVersion), writeDateStr, addDate, bin.getUserId());
            } catch (Exception e) {
                // When the user-filtered statement fails, the table is retried without the cuserid
                // condition, which matches those rows for every user.
                String updateSql = "update " + tableInfo.tableName() + " set operatortype = ?, iversion = ?, "
                        + "cwritedate= ? where operatortype = 2 and cwritedate = ?";
                result += helper.getUserChargeDao().updateRaw(updateSql, String.valueOf(1),
                        String.valueOf(newVersion), writeDateStr, addDate);
            }
        }
        return result;
    }

    /**
     * Emits the user's bins with operation type 0, newest add date first, each turned into a
     * display item.
     */
    @Override
    public Single<List<RecycleBinItem>> listRecycleBinItems(Context context, final String userId) {
        final Context appContext = context.getApplicationContext();
        return Single.create(new SingleOnSubscribe<List<RecycleBinItem>>() {

            @Override
            public void subscribe(SingleEmitter<List<RecycleBinItem>> e) {
                DBHelper helper = DBHelper.getInstance(appContext);
                try {
                    QueryBuilder<RecycleBin, String> rbQuery = helper.getRecycleBinDao().queryBuilder();
                    rbQuery.where().eq("operatortype", 0)
                            .eq("cuserid", userId).and(2);
                    rbQuery.orderBy("clientadddate", false);
                    List<RecycleBin> bins = rbQuery.query();
                    List<RecycleBinItem> items = new ArrayList<>(bins.size());
                    //加入家庭账本不可恢复
                    List<String[]> sharedBooks = helper.getShareBooksDao().queryRaw("select cbooksid from bk_share_books_member where istate != 0 and cmemberid = ?", userId).getResults();
                    Set<String> booksTag = new HashSet<>(sharedBooks.size());
                    for (String[] book : sharedBooks) {
                        booksTag.add(book[0]);
                    }
                    // Add dates are shown as year-month-day in the device's default locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    for (RecycleBin bin : bins) {
                        try {
                            //加入到家庭账本的账单不显示
                            if (bin.getType() == 0) {
                                UserCharge charge = helper.getUserChargeDao().queryForId(bin.getCid());
                                // A charge bin is skipped when its charge row no longer exists or
                                // its books id is in the shared set.
                                if (charge == null || booksTag.contains(charge.getBooksId())) {
                                    //账单不存在或已加入到家庭账本，不显示
                                    continue;
                                }
                            }
                            RecycleBinItem item = buildItem(appContext, bin);
                            item.setAddDateText(formatter.format(item.getRecycleBin().getAddDate()));
                            items.add(item);
                        } catch (Exception ex) {
                            logger.d("read recycleBin detail data failed!->rb=" + bin);
                        }
                    }
                    e.onSuccess(items);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }


    /**
     * Loads the deleted entity named by the bin and fills the counts and names shown for it.
     * Unknown types return an item holding only the bin.
     */
    private RecycleBinItem buildItem(Context context, RecycleBin bin) throws SQLException {
        RecycleBinItem item = new RecycleBinItem(bin);
        DBHelper helper = DBHelper.getInstance(context);
        switch (bin.getType()) {
            case 0:
                UserCharge charge = helper.getUserChargeDao().queryForId(bin.getCid());
                // The bill type is loaded through a separate query keyed by the charge id.
                charge.setUserBillType(UserBillTypeQuery.getBillTypeOfCharge(context, bin.getCid()));
                item.setUserCharge(charge);
                if (!TextUtils.isEmpty(charge.getBooksId())) {
                    BooksType booksType = helper.getBooksTypeDao().queryForId(charge.getBooksId());
                    // A books id that matches a regular books row gives that name and the member
                    // names; otherwise the id is looked up as shared books and the item is flagged
                    // as shared.
                    if (booksType != null) {
                        item.setBooksName(booksType.getName());
                        item.setSharedBooks(false);

                        String sql = "select bm.cname from bk_member_charge mc "
                                + "inner join bk_member bm on mc.cmemberid = bm.cmemberid "
                                + "where mc.ichargeid = ? ";
                        List<String[]> names = helper.getMemberChargeDao()
                                .queryRaw(sql, charge.getChargeId()).getResults();
                        // Names are joined with commas and the trailing comma removed, so members
                        // A and B give "A,B,", then "A,B".
                        StringBuilder sb = new StringBuilder();
                        for (String[] name : names) {
                            sb.append(name[0]).append(",");
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        item.setMemberNames(sb.toString());
                    } else {
                        ShareBooks sBooks = helper.getShareBooksDao().queryForId(charge.getBooksId());
                        item.setBooksName(sBooks.getName());
                        item.setSharedBooks(true);
                    }
                }
                // A charge with no member names, including shared or book-less charges, falls back
                // to a fixed label.
                if (TextUtils.isEmpty(item.getMemberNames())) {
                    item.setMemberNames("我");
                }
                break;
            case 1:
                FundAccount fundAccount = helper.getFundAccountDao().queryForId(bin.getCid());
                item.setFundAccount(fundAccount);
                // Credit-type accounts count reminds of this user with operatortype 2 that join on
                // cremindid to credit extras of this fund with operatortype 2.
                if (FundAccount.isCreditTypeAccount(fundAccount.getParent().getFundId())) {
                    QueryBuilder<CreditExtra, Long> exQueryBuilder = helper.getCreditDao().queryBuilder();
                    exQueryBuilder.where().eq("cfundid", fundAccount.getFundId())
                            .eq("operatortype", 2).and(2);
                    QueryBuilder<Remind, String> remindQueryBuilder = helper.getRemindDao().queryBuilder();
                    remindQueryBuilder.where().eq("cuserid", fundAccount.getUserId())
                            .eq("operatortype", 2).and(2);
                    remindQueryBuilder.join("cremindid", "cremindid", exQueryBuilder);
                    item.setRemindCount(remindQueryBuilder.countOf());
                } else if ("10".equals(fundAccount.getParent().getFundId()) ||
                        "11".equals(fundAccount.getParent().getFundId())) {
                    QueryBuilder<LoanOwed, String> loanQueryBuilder = helper.getLoanOwedDao().queryBuilder();
                    // or(3) joins the last three clauses, so the count is user AND operatortype 2
                    // AND cwritedate equals the add date AND (cetarget OR ctargetfundid OR
                    // cthefundid is this fund).
                    loanQueryBuilder.where().eq("cuserid", fundAccount.getUserId())
                            .eq("operatortype", 2).eq("cwritedate", bin.getAddDate())
                            .eq("cetarget", fundAccount.getFundId()).eq("ctargetfundid", fundAccount.getFundId())
                            .eq("cthefundid", fundAccount.getFundId()).or(3).and(4);
                    item.setLoanCount(loanQueryBuilder.countOf());
                    QueryBuilder<Remind, String> remindQueryBuilder = helper.getRemindDao().queryBuilder();
                    remindQueryBuilder.where().eq("operatortype", 2).eq("cuserid", fundAccount.getUserId()).and(2);
                    remindQueryBuilder.join("cremindid", "cremindid", loanQueryBuilder);
                    item.setRemindCount(remindQueryBuilder.countOf());
                }
                // Each count only takes rows deleted together with the account, found by a
                // cwritedate equal to the bin's add date.
                item.setChargeCount(helper.getUserChargeDao().queryBuilder().
                        where().eq("cuserid", fundAccount.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", bin.getAddDate())
                        .eq("ifunsid", fundAccount.getFundId()).and(4).countOf());
                item.setAutoConfigCount(helper.getAutoConfigDao().queryBuilder()
                        .where().eq("cuserid", fundAccount.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", bin.getAddDate())
                        .eq("ifunsid", fundAccount.getFundId()).and(4).countOf());
                // Here or(2) merges the transfer-out and transfer-in clauses, giving user AND (out
                // OR in) AND operatortype 2 AND cwritedate.
                item.setTransferCycleCount(helper.getTransferCycleDao().queryBuilder()
                        .where().eq("cuserid", fundAccount.getUserId())
                        .eq("ctransferoutaccountid", fundAccount.getFundId())
                        .eq("ctransferinaccountid", fundAccount.getFundId()).or(2)
                        .eq("operatortype", 2)
                        .eq("cwritedate", bin.getAddDate()).and(4).countOf());
                break;
            case 2:
                BooksType booksType = helper.getBooksTypeDao().queryForId(bin.getCid());
                item.setBooksType(booksType);
                item.setChargeCount(helper.getUserChargeDao().queryBuilder().where()
                        .eq("cuserid", booksType.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", bin.getAddDate())
                        .eq("cbooksid", booksType.getBooksId()).and(4).countOf());
                item.setAutoConfigCount(helper.getAutoConfigDao().queryBuilder()
                        .where().eq("cuserid", booksType.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", bin.getAddDate())
                        .eq("cbooksid", booksType.getBooksId()).and(4).countOf());
                // Unlike the other counts, budgets are counted when operatortype is not 2, with no
                // write date condition.
                item.setBudgetCount(helper.getBudgetDao().queryBuilder().where()
                        .eq("cbooksid", booksType.getBooksId())
                        .eq("cuserid", booksType.getUserId())
                        .ne("operatortype", 2).and(3).countOf());
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * Dismisses bins so they no longer show in the list, and emits the number of bin rows updated.
     */
    @Override
    public Single<Integer> markDeleted(Context context, final String userId, final String... cids) {
        final Context appContext = context.getApplicationContext();
        return Single.create(new SingleOnSubscribe<Integer>() {

            @Override
            public void subscribe(SingleEmitter<Integer> e) {
                DBHelper helper = DBHelper.getInstance(appContext);
                helper.getWriteLock().lock();
                try {
                    // Read once, so every bin updated in this call gets the same version and
                    // timestamp.
                    long dataVersion = versionSource.getDataVersion(appContext, userId);
                    Dao<RecycleBin, String> rbQ = DBHelper.getInstance(appContext).getRecycleBinDao();
                    int result = 0;
                    Date writeDate = new Date();
                    for (String cid : cids) {
                        RecycleBin bin = rbQ.queryForId(cid);
                        // Missing ids and bins whose operation type is not 0 are skipped; a cid
                        // passed twice is updated only once, because the first pass already set
                        // the type to 2.
                        if (bin != null && bin.getOperationType() == 0) {
                            //mark as delete operation so not show anymore.
                            bin.setOperationType(2);
                            bin.setUpdateTime(writeDate);
                            bin.setVersion(dataVersion + 1);
                            result += rbQ.update(bin);
                        }
                    }
                    e.onSuccess(result);
                } catch (Exception ex) {
                    // An error part-way leaves earlier bins updated, since this loop runs outside
                    // a transaction.
                    e.onError(ex);
                } finally {
                    helper.getWriteLock().unlock();
                }
            }
        });

    }

}
