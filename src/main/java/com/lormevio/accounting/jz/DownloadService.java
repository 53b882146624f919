/*
 * Runs each download on the io scheduler and writes the body to a temporary sibling file, which is
 * checked and renamed into place. Only then does it hand the outcome to the main thread.
 * DownloadRequest is a fluent builder whose fields the worker reads once. The validator and the
 * callback are the only points where callers join the flow.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.widget.Toast;

import com.lormevio.accounting.utils.AppLogger;
import com.lormevio.accounting.utils.ToastUtil;
import com.lormevio.accounting.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a file into a folder off the main thread. An existing file is kept unless overwrite;
 * a file the validator refuses is dropped; the callback runs on the main thread on success; a
 * visible download shows its title when it ends.
 */
public class DownloadService {
    private static final AppLogger LOG = new AppLogger("DownloadService");

    public static String getFileName(String url) {
        // Keeps everything after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // url is the name, e.g. "a/b/skin.zip" gives "skin.zip".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static void startDownload(Context context, final DownloadRequest request) {
        // Keeps only the application context, so the toast shown after a long download does not
        // hold on to a caller activity that may be gone.
        final Context appContext = context.getApplicationContext();
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                final File file = new File(request.saveDir, getFileName(request.url));
                // ok starts true only when the file already exists and overwrite is off; then no
                // network call is made and the callback gets the existing file.
                boolean ok = file.isFile() && !request.overwrite;
                if (!ok) {
                    // The ".download" sibling keeps a partial or refused body from ever having the
                    // final name; finally deletes it in every case, and after a successful rename
                    // nothing is left under that name.
                    File temp = new File(request.saveDir, file.getName() + ".download");
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new URL(request.url).openStream();
                        out = new FileOutputStream(temp);
                        // Reads the whole body into memory, then writes it in one call.
                        out.write(Utility.readStream(in));
                        out.close();
                        // Success needs the validator's approval, or no validator, and then a
                        // successful rename; because of the &&, a refused file is never renamed
                        // and finally deletes it.
                        ok = (request.validator == null || request.validator.isValid(temp)) && temp.renameTo(file);
                    } catch (Exception e) {
                        // Any exception leaves ok false, so the main-thread step reports failure
                        // and skips the callback.
                        LOG.error("download " + request.url + " failed!", e);
                    } finally {
                        Utility.closeQuietly(in);
                        Utility.closeQuietly(out);
                        temp.delete();
                    }
                }
                // Copies ok into a final local so the inner Runnable can capture it.
                final boolean success = ok;
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        // A request built with visible false or with no title ends without a
                        // toast.
                        if (request.visible && request.title != null) {
                            ToastUtil.makeText(appContext, request.title + (success ? "下载完成" : "下载失败"), Toast.LENGTH_SHORT).show();
                        }
                        if (success && request.callback != null) {
                            request.callback.onSuccess(file);
                        }
                    }
                });
            }
        });
    }

    public interface DownloadCallback {
        void onSuccess(File file);
    }

    public interface FileValidator {
        boolean isValid(File file);
    }

    /**
     * url and visible are fixed by the constructor; the rest default to null or false until set.
     */
    public static class DownloadRequest {
        final String url;
        final boolean visible;
        File saveDir;
        boolean overwrite;
        String title;
        DownloadCallback callback;
        FileValidator validator;

        /**
         * Downloads made this way are visible by default.
         */
        public DownloadRequest(String url) {
            this(url, true);
        }

        public DownloadRequest(String url, boolean visible) {
            this.url = url;
            this.visible = visible;
        }

        public DownloadRequest setSaveDir(File saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        public DownloadRequest setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        public DownloadRequest setTitle(String title) {
            this.title = title;
            return this;
        }

        public DownloadRequest setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public DownloadRequest setValidator(FileValidator validator) {
            this.validator = validator;
            return this;
        }
    }
}
