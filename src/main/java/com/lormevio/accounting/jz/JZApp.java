/*
 * Keeps app-wide statics that onCreate must set up first, because they all read appContext. They
 * hold the current user's id, a Retrofit API cached until the stored server address changes, and
 * the pending-sync flag. The thread helpers run a Single's work on a worker scheduler and deliver
 * its result on the main thread. doDelaySync leads to syncRecycleBin, which exchanges the
 * recycle-bin rows changed since the user's data version and stores the new version only after a
 * successful merge.
 */
package com.lormevio.accounting.jz;

import android.app.Application;
import android.content.Context;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.User;
import com.lormevio.accounting.jz.skin.SkinManageHelper;
import com.lormevio.accounting.net.JzNetApi;
import com.lormevio.accounting.net.NetResponse;
import com.lormevio.accounting.net.data.SyncData;
import com.lormevio.accounting.service.RecycleBinService;
import com.lormevio.accounting.service.ServiceFactory;
import com.lormevio.accounting.service.UserVersionSource;
import com.lormevio.accounting.utils.AppLogger;
import com.lormevio.accounting.utils.SpUtil;

import com.jsoniter.spi.Config;
import com.jsoniter.spi.DecodingMode;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class JZApp extends Application {
    private static final String USER_KEY = "SP_USER_ID";
    /** The server's base address; unset, it is R.string.server_url. */
    public static final String SERVER_KEY = "SP_SERVER_URL";
    private static Context appContext;
    private static JzNetApi netApi;
    private static String netApiUrl;
    /**
     * True from when a round is scheduled until it starts running; compareAndSet on it lets only
     * one round be pending at a time.
     */
    private static final AtomicBoolean syncScheduled = new AtomicBoolean();
    private static final Config JSONITER_CONFIG = new Config.Builder().decodingMode(DecodingMode.REFLECTION_MODE).build();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Runs on the main thread during startup; the check of downloaded skins goes to the io
        // scheduler instead.
        SkinManageHelper.checkSkinUpdate();
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                SkinManageHelper.autoCheckAndUpdateDownloadedSkins();
            }
        });
    }

    public static Config getJsoniterConfig() {
        return JSONITER_CONFIG;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static EventBus getEBus() {
        return EventBus.getDefault();
    }

    /** The signed-in user: a local user whose id is kept in preferences. */
    public static User getCurrentUser() {
        String userId = SpUtil.getString(appContext, USER_KEY);
        // The first call stores a random UUID, so later calls and later launches get the same id;
        // each call still returns a new User object.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            SpUtil.putString(appContext, USER_KEY, userId);
        }
        return new User(userId);
    }

    /**
     * Synchronized so two threads cannot rebuild at once; the cache key is the url string, so a
     * new SERVER_KEY value takes effect on the next call, and the same url returns the cached
     * instance.
     */
    public static synchronized JzNetApi getJzNetApi() {
        String url = SpUtil.getString(appContext, SERVER_KEY);
        if (url == null) {
            url = appContext.getString(R.string.server_url);
        }
        if (!url.equals(netApiUrl)) {
            netApi = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(JzNetApi.class);
            netApiUrl = url;
        }
        return netApi;
    }

    /** Work on a worker thread, the result on the main thread. */
    public static <T> SingleTransformer<T, T> workerSThreadChange() {
        return threadChange(Schedulers.computation());
    }

    /** As workerSThreadChange, for network calls: the work on the io scheduler. */
    public static <T> SingleTransformer<T, T> workerSIOThreadChange() {
        return threadChange(Schedulers.io());
    }

    private static <T> SingleTransformer<T, T> threadChange(final Scheduler scheduler) {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> upstream) {
                // subscribeOn sets where the upstream work runs; observeOn moves the result and
                // any error to the main thread, so subscribers may touch views.
                return upstream.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /** Schedules one sync round a few seconds later; calls before it starts join that round. */
    public static void doDelaySync() {
        // Example: calls at 0s and at 2s produce one round at about 3s, because the second
        // compareAndSet fails while the flag is still true.
        if (syncScheduled.compareAndSet(false, true)) {
            Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag before syncing rather than after lets a call made during
                    // this round schedule another round, so changes made mid-sync get a later
                    // round.
                    syncScheduled.set(false);
                    syncRecycleBin();
                }
            }, 3, TimeUnit.SECONDS);
        }
    }

    /** Sends the bin records changed since the data version, merges the server's, stores its version. */
    private static void syncRecycleBin() {
        try {
            String userId = getCurrentUser().getUserId();
            UserVersionSource versions = ServiceFactory.getInstance().getVersionSource();
            RecycleBinService service = ServiceFactory.getInstance().getRecycleBinService();
            // Rows written since this version are the ones sent; the server answers with its own
            // changed rows and a new version.
            long version = versions.getDataVersion(appContext, userId);
            // blockingGet is fine here because this already runs on an io thread; a network error
            // throws, is logged below, and leaves the stored version unchanged.
            NetResponse<SyncData> response = getJzNetApi().syncRecycleBin(userId, version,
                    service.listRawSince(appContext, userId, version)).blockingGet();
            // The version moves forward only when the server reports success and the merge returns
            // true, so a failed merge makes the next round resend from the old version.
            if (response.isSuccess() && service.mergeRecords(appContext, response.getResult().records.iterator(),
                    version, response.getResult().version)) {
                versions.setDataVersion(appContext, userId, response.getResult().version);
            }
        } catch (Exception e) {
            new AppLogger().error("sync failed!", e);
        }
    }
}
