/*
 * Keeps downloaded skin archives in step with the server's skin list. A version marker in
 * preferences gates checkSkinUpdate: when the marker differs, it reads the cached list JSON, maps
 * archives already in the save directory to skin ids, wipes the directory, records the marker, and
 * re-downloads those ids. observeSkinList emits the cached list and then the network list,
 * refreshing the cache file. autoCheckAndUpdateDownloadedSkins runs off the main thread on Wi-Fi
 * and re-downloads every listed skin whose file already exists, accepting only files that parse as
 * package archives.
 */
package com.lormevio.accounting.jz.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.lormevio.accounting.data.SkinDetailData;
import com.lormevio.accounting.jz.ApkSkinHelper;
import com.lormevio.accounting.jz.DownloadService;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.NetResponse;
import com.lormevio.accounting.net.data.SkinListData;
import com.lormevio.accounting.utils.AppLogger;
import com.lormevio.accounting.utils.SpUtil;
import com.lormevio.accounting.utils.Utility;
import com.h.a.d_2;
import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.jsoniter.spi.TypeLiteral;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SkinManageHelper {

    private static AppLogger LOG = new AppLogger("SkinManageHelper");

    /**
     * Name of the list cache file. Every reader and writer here places it under the context's
     * cache directory.
     */
    public static final String SKIN_LIST_FILE_NAME = "skinList.json";

    /**
     * Preference key for the marker that resetSkins writes and checkSkinUpdate compares.
     */
    private static final String VERSION_KEY    = "SKIN_VERSION";
    /**
     * Preference key holding the absolute path last resolved by getSkinSaveDir.
     */
    private static final String SAVE_DIR_KEY   = "SP_SKIN_SAVE_DIR";

    /**
     * Yields null when PackageManager cannot parse the file. checkSkinUpdate relies on this, so
     * unparseable files never match currentSkinPackage.
     */
    private static String getApkPackageName(Context context, File file) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        return info != null ? info.packageName : null;
    }

    /**
     * The stored path is reused only while it is still an existing directory. Otherwise the
     * "skins" folder under external files is tried and created if needed. Whatever is chosen is
     * written back to preferences, so later calls return the same directory.
     */
    public static File getSkinSaveDir(Context context) {
        final String saveDir = SpUtil.getString(context, SAVE_DIR_KEY);
        if (!TextUtils.isEmpty(saveDir)) {
            File dir = new File(saveDir);
            if (dir.isDirectory() && dir.exists()) {
                return dir;
            }
        }

        File dir = new File(context.getExternalFilesDir(null), "skins");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // If creation failed or access is lacking, the cache directory is used. Callers therefore
        // always receive a directory path.
        if (!dir.canRead() || !dir.canWrite()) {
            dir = context.getCacheDir();
        }
        SpUtil.putString(context, SAVE_DIR_KEY, dir.getAbsolutePath());
        return dir;
    }

    /**
     * 检查皮肤的更新情况：版本变更了就重新下载皮肤
     */
    public static void checkSkinUpdate() {
        Context context = JZApp.getAppContext();

        String version = SpUtil.getString(context, VERSION_KEY);
        // The same literal is written by resetSkins, which both the success and error paths call.
        // After one run, later calls stop here. Both literals must change together to trigger
        // another refresh.
        if ("2.5.0".equals(version)) {
            return;
        }

        Log.e("---", "skin version changed, try update them");
        // Read before d_2.a().c() is called. The map step compares it with package names parsed
        // from saved archives.
        final String currentSkinPackage = d_2.a().g();
        d_2.a().c();
        // Written in the map step on an io thread and read in the success consumer. It stays -1
        // when no archive's package name equals currentSkinPackage.
        final AtomicInteger defaultSkinId = new AtomicInteger(-1);

        Observable.create(new ObservableOnSubscribe<NetResponse<SkinListData>>() {
            @Override
            public void subscribe(ObservableEmitter<NetResponse<SkinListData>> emitter) throws Exception {
                // Runs on the io scheduler before the cached list is read.
                if (ApkSkinHelper.isApkSkin(currentSkinPackage)) {
                    ApkSkinHelper.updateApkSkin(context, currentSkinPackage);
                }
                // Only the cached list is consulted here, never the network. A missing or
                // resultless cache goes to onError, whose consumer still resets the skins.
                File file = new File(context.getCacheDir(), SKIN_LIST_FILE_NAME);
                try {
                    NetResponse<SkinListData> response = readSkinListFile(file);
                    if (response != null && response.getResult() != null) {
                        emitter.onNext(response);
                    } else {
                        emitter.onError(new RuntimeException("no cache skin find.."));
                    }
                } catch (Exception e) {
                    LOG.error("checkApkSkinUpdate failed!", e);
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        }).map(new Function<NetResponse<SkinListData>, List<Integer>>() {
            @Override
            public List<Integer> apply(NetResponse<SkinListData> response) throws Exception {
                if (response == null) {
                    return null;
                }
                // Keys are file names derived from skin URLs, so directory entries can be matched
                // by name. If two URLs give the same name, the later skin's id wins.
                HashMap<String, Integer> fileId = new HashMap<>();
                for (SkinDetailData skin : response.getResult().getSkinList()) {
                    fileId.put(DownloadService.getFileName(skin.getSkinUrl()), skin.getSkinId());
                }

                boolean wifi = Utility.isWifiConnected(context);
                String sync = SpUtil.getString(JZApp.getAppContext(), "SP_KEY_SYNC_ALL_NET");
                // Example: on mobile data with the preference absent or "true", forbid is true.
                // With "false" it is false, and on Wi-Fi it is always false. When forbid is true,
                // only the archive matching currentSkinPackage is kept.
                boolean forbid = !wifi && (sync == null || "true".equals(sync));
                File dir = getSkinSaveDir(JZApp.getAppContext());
                if (dir != null && dir.exists() && dir.isDirectory()) {
                    List<Integer> downloadedSkin = new ArrayList<>(fileId.size());
                    for (File file : dir.listFiles()) {
                        if (fileId.containsKey(file.getName())) {
                            if (!TextUtils.isEmpty(currentSkinPackage) && currentSkinPackage.equals(getApkPackageName(context, file))) {
                                // Trace: a.apk (id 3, package equals currentSkinPackage) and b.apk
                                // (id 5) give [3, 5] with defaultSkinId 3. If forbid is true, the
                                // result is [3].
                                downloadedSkin.add(0, fileId.get(file.getName()));
                                defaultSkinId.set(fileId.get(file.getName()));
                            } else if (!forbid){
                                downloadedSkin.add(fileId.get(file.getName()));
                            }
                        }
                    }
                    return downloadedSkin;
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Integer>>() {
            @Override
            public void accept(List<Integer> skinIds) throws Exception {
                // The ids were collected in the map step because this call deletes every file in
                // the save directory. The re-downloads then write into the emptied directory.
                resetSkins(context);
                if (skinIds != null && skinIds.size() > 0) {
                    reDownloadAllSkins(JZApp.getAppContext(), skinIds, defaultSkinId.get());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                new AppLogger().error("checkSkinUpdate failed!", throwable);
                // The error path also records the marker, so a failed check is not repeated on
                // later calls.
                resetSkins(context);
            }
        });
    }

    /**
     * Removes every file in the save directory, then stores the marker that makes checkSkinUpdate
     * return early.
     */
    private static void resetSkins(Context context) {
        // 先删除旧皮肤包
        File dir = getSkinSaveDir(JZApp.getAppContext());
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        // 记录最新的版本
        SpUtil.putString(context, VERSION_KEY, "2.5.0");
    }

    /**
     * Fetches a fresh list from the network and rewrites the cache. It then starts overwriting
     * downloads for each listed skin whose id is in skinIds. Offline, loadSkinList returns null
     * and nothing is downloaded. The skin whose id equals currentSkinId gets a callback that
     * passes the saved file's path to d_2.a().a.
     */
    private static void reDownloadAllSkins(Context context, List<Integer> skinIds, int currentSkinId) {
        if (skinIds == null) {
            return;
        }
        LOG.debug("reDownloadAllSkins， 默认皮肤Id=%d, 已下载皮肤Ids=%s", currentSkinId, Arrays.toString(skinIds.toArray()));
        try {
            NetResponse<SkinListData> response = loadSkinList(context);
            if (response == null) {
                return;
            }
            File cacheFile = new File(context.getCacheDir(), SKIN_LIST_FILE_NAME);
            try {
                // A failed cache write is only logged and does not stop the downloads.
                cacheSkinList(cacheFile, response);
            } catch (Exception e) {
                LOG.error("cacheSkinList failed!", e);
            }

            List<SkinDetailData> skinList = response.getResult().getSkinList();
            // Checked after caching, so the cache is refreshed even when no ids were collected.
            if (skinIds.size() <= 0) {
                return;
            }
            File saveDir = getSkinSaveDir(context);
            // Recreates the directory in case it is missing.
            saveDir.mkdirs();
            for(SkinDetailData detailData : skinList) {
                if (skinIds.contains(detailData.getSkinId())) {
                    // 皮肤在之前已经下载过，重新下载
                    DownloadService.DownloadRequest request = new DownloadService.DownloadRequest(detailData.getSkinUrl())
                            .setSaveDir(saveDir)
                            .setOverwrite(true)
                            .setTitle(detailData.getSkinName() + "皮肤");
                    if (detailData.getSkinId() == currentSkinId) {
                        // 这个是当前应用着的皮肤，下载完成后直接应用
                        request.setCallback(new DownloadService.DownloadCallback() {
                            @Override
                            public void onSuccess(File file) {
                                d_2.a().a(file.getAbsolutePath(), null);
                            }
                        });
                    }
                    DownloadService.startDownload(context, request);
                }
            }
        } catch (Exception e) {
            LOG.error("reDownloadOldSkins failed!", e);
        }
    }

    /**
     * Emits up to two responses: the cached list when it parses, then the network list. A network
     * exception or a code other than 1 ends the stream with onError after any cached emission, and
     * the cache file is left untouched. A null response (offline) completes with only the cached
     * value. Only the application context is captured by the deferred subscription.
     */
    static Observable<NetResponse<SkinListData>> observeSkinList(final Context context) {
        final Context appContext = context.getApplicationContext();
        return Observable.create(new ObservableOnSubscribe<NetResponse<SkinListData>>() {
            @Override
            public void subscribe(ObservableEmitter<NetResponse<SkinListData>> emitter) throws Exception {
                File cacheFile = new File(appContext.getCacheDir(), SKIN_LIST_FILE_NAME);

                NetResponse<SkinListData> cacheResponse = null;
                try {
                    cacheResponse = readSkinListFile(cacheFile);
                } catch (Exception e) {
                    LOG.error("readSkinListFromCache failed!", e);
                }
                if (cacheResponse != null) {
                    emitter.onNext(cacheResponse);
                }

                NetResponse<SkinListData> response = null;
                try {
                    response = loadSkinList(appContext);
                } catch (Exception e) {
                    emitter.onError(e);
                    return;
                }

                if (response != null) {
                    if (response.getCode() != 1) {
                        emitter.onError(new RuntimeException("loadSkinList failed! code=" + response.getCode() + "; desc=" + response.getDesc()));
                        return;
                    } else {
                        emitter.onNext(response);
                    }
                    try {
                        cacheSkinList(cacheFile, response);
                    } catch (Exception e) {
                        LOG.error("cacheSkinList failed!", e);
                    }
                }

                emitter.onComplete();
            }
        });
    }

    /**
     * Returns null when the file is absent. Read and parse exceptions propagate, and the stream is
     * closed in the finally block either way.
     */
    private static NetResponse<SkinListData> readSkinListFile(File file) throws Exception {
        if (file.exists() && file.isFile()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                TypeLiteral<NetResponse<SkinListData>> type = new TypeLiteral<NetResponse<SkinListData>>(){};
                return JsonIterator.deserialize(JZApp.getJsoniterConfig(), Utility.readStream(stream), type);
            } finally {
                Utility.closeQuietly(stream);
            }
        }
        return null;
    }

    /**
     * Opens with append false, so the previous cache content is replaced by the serialized
     * response.
     */
    private static void cacheSkinList(File cacheFile, NetResponse<SkinListData> response) throws Exception {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(cacheFile, false);
            JsonStream.serialize(response, stream);
        } finally {
            Utility.closeQuietly(stream);
        }
    }

    /**
     * Returns null without network. Otherwise execute() performs the request synchronously on the
     * calling thread.
     */
    private static NetResponse<SkinListData> loadSkinList(Context context) throws Exception {
        if (!Utility.isNetConnected(context)) {
            return null;
        }
        return JZApp.getJzNetApi().getSkinList("3.8.0").execute().body();
    }


    /**
     * loadSkinList blocks, so calling this on the main looper throws immediately. Off Wi-Fi it
     * returns without doing anything.
     */
    public static void autoCheckAndUpdateDownloadedSkins() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("不能在UI线程调用此方法");
        }

        if (!Utility.isWifiConnected(JZApp.getAppContext())) {
            return;
        }

        try {
            // 作为指标，如果发起一次请求需要花超过3秒钟，则认为网络状况很差
            long startTime = System.currentTimeMillis();
            // Only this call is timed. Example: 3200 ms logs and returns without downloads, while
            // 2999 ms proceeds.
            NetResponse<SkinListData> response = loadSkinList(JZApp.getAppContext());
            if (response == null || response.getResult() == null) {
                return;
            }
            long endTime = System.currentTimeMillis();
            if (endTime - startTime >= 3000) {
                LOG.error("网络状态不佳，取消更新皮肤文件->获取皮肤列表耗时%dms", endTime - startTime);
                return;
            }

            List<SkinDetailData> skinList = response.getResult().getSkinList();
            // A download counts as valid only when it is an existing regular file that
            // PackageManager parses with a non-empty package name. Any exception during the check
            // counts as invalid.
            DownloadService.FileValidator validator = new DownloadService.FileValidator() {

                @Override
                public boolean isValid(File file) {
                    if (file == null || !file.isFile() || !file.exists()) {
                        return false;
                    }
                    try {
                        PackageInfo info = JZApp.getAppContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        if (info == null || TextUtils.isEmpty(info.packageName)) {
                            info = null;
                        }
                        return info != null;
                    } catch (Exception e) {
                        LOG.error("check file failed!", e);
                        return false;
                    }

                }
            };


            for(SkinDetailData skin : skinList) {
                String filename = DownloadService.getFileName(skin.getSkinUrl());
                // Resolved per skin, but getSkinSaveDir persists its choice, so each iteration
                // gets the same directory.
                File savePath = getSkinSaveDir(JZApp.getAppContext());

                File file = new File(savePath, filename);
                // Only skins already present on disk are refreshed. Skins in the list without a
                // saved file are skipped.
                if (file.exists() || file.isFile()) {
                    // 皮肤之前已经下载了，自动检查更新
                    DownloadService.DownloadRequest request = new DownloadService.DownloadRequest(skin.getSkinUrl(), false)
                            .setSaveDir(getSkinSaveDir(JZApp.getAppContext()))
                            .setTitle(skin.getSkinName() + "皮肤")
                            .setOverwrite(true)
                            .setValidator(validator);
                    DownloadService.startDownload(JZApp.getAppContext(), request);
                }
            }
        } catch (Exception e) {
            LOG.error("autoCheckAndUpdateDownloadedSkins readSkinListFromNet failed!", e);
        }
    }
}
