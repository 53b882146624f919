/*
 * Opens the app's single SQLite database through OrmLite and hands out DAOs for its tables.
 * getInstance builds one helper for the process from the application context, and onCreate builds
 * every table when the database file is first created. The typed getters return OrmLite's own
 * DAOs, while getRawDao returns JZDao instances that add prepared fast queries. A ReentrantLock is
 * kept alongside for callers that need to serialize writes.
 */
package com.lormevio.accounting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lormevio.accounting.db.ormlite.JZDao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's database: one table a class in db, plus bk_share_books_member, which only raw
 * queries read.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * onCreate creates one table per class in this order, so a mapped class left out of the list
     * gets no table. RecycleBin.Raw is not listed: it maps bk_recycle_bin, which RecycleBin
     * already creates, and creating that table a second time would fail.
     */
    private static final Class<?>[] TABLES = {RecycleBin.class, UserCharge.class, FundAccount.class,
            BooksType.class, ShareBooks.class, UserBillType.class, LoanOwed.class, CreditExtra.class,
            Remind.class, AutoConfig.class, TransferCycle.class, Budget.class, Member.class,
            MemberCharge.class, CreditRepayment.class, ExpenseCharge.class, ExpenseProject.class,
            FixedFinanceProduct.class, FundBillType.class, UserImages.class, Wish.class, WishCharge.class};

    private static DBHelper instance;

    /**
     * One lock per helper, and so one for the process; it is only handed out here and never taken
     * inside this class.
     */
    private final Lock writeLock = new ReentrantLock();
    private final Map<Class<?>, JZDao<?, ?>> rawDaos = new HashMap<>();

    private DBHelper(Context context) {
        // Database file jz.db at schema version 1, with the default cursor factory (null).
        super(context, "jz.db", null, 1);
    }

    /**
     * synchronized so two threads calling at once cannot build two helpers; the application
     * context is kept, so the singleton holds no activity, and later calls ignore the context they
     * pass.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Any failing createTable ends onCreate with an IllegalStateException, so the later tables
        // and the raw member table are not created.
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // Built with plain SQL because no mapped class describes bk_share_books_member; the table
        // has no primary key.
        database.execSQL("create table bk_share_books_member (cbooksid text, cmemberid text, istate integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Lock getWriteLock() {
        return writeLock;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> JZDao<T, ?> getRawDao(Class<T> clazz) throws SQLException {
        JZDao<T, ?> dao = (JZDao<T, ?>) rawDaos.get(clazz);
        if (dao == null) {
            dao = new JZDao<>(getConnectionSource(), clazz);
            rawDaos.put(clazz, dao);
        }
        return dao;
    }

    /**
     * The typed getters go through OrmLite's getDao, whose DAO cache is separate from rawDaos.
     */
    public Dao<RecycleBin, String> getRecycleBinDao() throws SQLException {
        return getDao(RecycleBin.class);
    }

    public Dao<UserCharge, String> getUserChargeDao() throws SQLException {
        return getDao(UserCharge.class);
    }

    public Dao<FundAccount, String> getFundAccountDao() throws SQLException {
        return getDao(FundAccount.class);
    }

    public Dao<BooksType, String> getBooksTypeDao() throws SQLException {
        return getDao(BooksType.class);
    }

    public Dao<ShareBooks, String> getShareBooksDao() throws SQLException {
        return getDao(ShareBooks.class);
    }

    public Dao<UserBillType, String> getUserBillTypeDao() throws SQLException {
        return getDao(UserBillType.class);
    }

    public Dao<LoanOwed, String> getLoanOwedDao() throws SQLException {
        return getDao(LoanOwed.class);
    }

    public Dao<CreditExtra, Long> getCreditDao() throws SQLException {
        return getDao(CreditExtra.class);
    }

    public Dao<Remind, String> getRemindDao() throws SQLException {
        return getDao(Remind.class);
    }

    public Dao<AutoConfig, String> getAutoConfigDao() throws SQLException {
        return getDao(AutoConfig.class);
    }

    public Dao<TransferCycle, String> getTransferCycleDao() throws SQLException {
        return getDao(TransferCycle.class);
    }

    public Dao<Budget, String> getBudgetDao() throws SQLException {
        return getDao(Budget.class);
    }

    public Dao<MemberCharge, String> getMemberChargeDao() throws SQLException {
        return getDao(MemberCharge.class);
    }
}
