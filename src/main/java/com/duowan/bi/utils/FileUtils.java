/*
 * Copies and deletes files, downloads them over HTTP with progress and cancel, and saves pictures
 * into the public DOUTU album folder, followed by a media-store scan. A download is a
 * DownloadCanceller built by createDownloadTask or download: execute runs it on the caller's
 * thread, start hands execute to TaskExecutor, and cancel may come from any thread. Each album
 * save copies with copyFile on a background task, scans the copy when that worked, then reports on
 * the main thread. Many public methods only forward to one implementation, such as
 * notifyMediaScan, saveImage or saveToAlbum.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.duowan.bi.entity.DownloadResult;
import com.duowan.bi.net.ResultCallBack;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Copies files, downloads them (with progress, cancellable), and puts pictures and videos into
 * the user's albums.
 */
public class FileUtils {
    /**
     * A default client with no interceptors; every DownloadCanceller shares it and its connection
     * pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Hears a download: start, progress in percent, the finished file or the failure.
     */
    public interface FileLoadListener {
        void loadStart(String url);

        void loadProgress(int progress);

        void loadComplete(String filePath);

        void loadFailed(String errMsg);
    }

    /**
     * A download that has not started yet (start) or may be stopped (cancel).
     */
    public static class DownloadCanceller {
        private final String url;
        private final String destPath;
        private final FileLoadListener listener;
        /**
         * Volatile because cancel runs on another thread than execute; it stays null until execute
         * has built the request.
         */
        private volatile Call call;
        private volatile boolean cancelled;

        /**
         * Only the factory methods build one, and nothing runs until execute or start is called.
         */
        DownloadCanceller(String url, String destPath, FileLoadListener listener) {
            this.url = url;
            this.destPath = destPath;
            this.listener = listener;
        }

        /**
         * Downloads on the calling thread; the listener hears on it too.
         */
        public DownloadResult execute() {
            File dest = new File(destPath);
            if (listener != null) {
                listener.loadStart(url);
            }
            try {
                // The call is stored before the flag is read, and cancel sets the flag before it
                // reads the call; with both fields volatile, a cancel on either side of this point
                // still stops the request.
                call = client.newCall(new Request.Builder().url(url).build());
                if (cancelled) {
                    call.cancel();
                }
                // Try-with-resources closes the response on every path, including the failures
                // thrown inside.
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body becomes a failure; for example, a 404
                    // reaches loadFailed as "HTTP 404".
                    if (!response.isSuccessful() || body == null) {
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    File parent = dest.getParentFile();
                    // Missing folders are made first, or opening the output stream would fail.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // Bytes go to "<dest>.part" and are renamed only once complete, so destPath
                    // never holds a half-written file.
                    File part = new File(destPath + ".part");
                    // This is -1 when the server sends no length; progress then stays 0.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // The long arithmetic keeps done * 100 from overflowing on large
                            // files; for example, 16384 of 1,000,000 bytes gives 1638400 / 1000000
                            // = 1 percent.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // The percent never goes down, so each value is reported at most once
                            // rather than once per 8 KB buffer.
                            if (percent != lastPercent && listener != null) {
                                lastPercent = percent;
                                listener.loadProgress(percent);
                            }
                        }
                    }
                    // A failed rename goes through the catch, so the listener hears loadFailed
                    // rather than loadComplete.
                    if (!part.renameTo(dest)) {
                        throw new java.io.IOException("cannot write " + destPath);
                    }
                }
                // Completion is reported only after both streams and the response are closed.
                if (listener != null) {
                    listener.loadComplete(destPath);
                }
                return new DownloadResult(true, dest, null);
            } catch (Exception e) {
                // After cancel, whatever exception the cancelled call threw is reported as
                // "cancelled"; otherwise a null message becomes the text "null".
                String message = cancelled ? "cancelled" : String.valueOf(e.getMessage());
                if (listener != null) {
                    listener.loadFailed(message);
                }
                // The result carries the destination file even when the download failed.
                return new DownloadResult(false, dest, message);
            }
        }

        /**
         * Downloads on a background thread.
         */
        public void start() {
            // The DownloadResult is dropped here, so only the listener learns the outcome, on the
            // executor's thread.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            });
        }

        /**
         * It may be called before start; the flag makes execute cancel the call as soon as it
         * exists.
         */
        public void cancel() {
            cancelled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }
    }

    /**
     * Only builds the task; the caller must still call start or execute.
     */
    public static DownloadCanceller createDownloadTask(Context context, String url, String destPath, FileLoadListener listener) {
        return new DownloadCanceller(url, destPath, listener);
    }

    /**
     * Returns an unstarted task exactly like createDownloadTask; the caller must still call start
     * or execute.
     */
    public static DownloadCanceller download(Context context, String url, String destPath, FileLoadListener listener) {
        return new DownloadCanceller(url, destPath, listener);
    }

    // ---- files ----

    public static boolean copyFile(File source, File target) {
        // Returns false for a null argument or a missing source without touching the target.
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // If closing the output stream throws, the catch turns this result into false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies on a background thread; the callback hears the result on the main thread.
     */
    public static void copyFileAsync(final File source, final File target, final TaskExecutor.Callback<Boolean> callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskExecutor.notifyCallback(callback, copyFile(source, target));
            }
        });
    }

    public static void copyFile(File source, File target, TaskExecutor.Callback<Boolean> callback) {
        copyFileAsync(source, target, callback);
    }

    /**
     * Children are deleted first, because File.delete removes only empty folders; the result
     * reflects only the top file, so a child that stays makes it false.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static long getAvailableSizeMb() {
        return CommonUtils.getAvailableSpaceMb();
    }

    public static File getCachedFile(String url) {
        return CommonUtils.getCachedFile(url);
    }

    public static Uri getFileUri(Context context, String path) {
        return FileUriHelper.getUriForFile(context, new File(path));
    }

    /**
     * A uri to share: a web url as it is, a local file through the file provider.
     */
    public static Uri getShareUri(Context context, String pathOrUrl) {
        // A null or empty string gives null.
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        // Web urls and content uris pass through unchanged, since they need no file provider.
        if (UrlStringUtils.isUrl(pathOrUrl) || pathOrUrl.startsWith("content://")) {
            return Uri.parse(pathOrUrl);
        }
        return getFileUri(context, pathOrUrl.startsWith("file://") ? Uri.parse(pathOrUrl).getPath() : pathOrUrl);
    }

    // ---- albums ----

    /**
     * Tells the media store about a new file so that albums show it.
     */
    public static void notifyMediaScan(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        // The application context is passed so the scan does not keep an activity alive; the older
        // scan broadcast below is sent as well.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static void notifyMediaScanner(Context context, File file) {
        notifyMediaScan(context, file);
    }

    public static void notifyFileSaved(Context context, File file) {
        notifyMediaScan(context, file);
    }

    public static void scanFile(Context context, File file) {
        notifyMediaScan(context, file);
    }

    /**
     * A null array or a null entry is skipped, and each path is scanned on its own.
     */
    public static void scanMediaFiles(Context context, String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    notifyMediaScan(context, new File(path));
                }
            }
        }
    }

    /**
     * The millisecond time makes the name new on each save; for name "cat" with gif true the file
     * is "cat_<millis>.gif", and an empty name gives "<millis>.jpg".
     */
    private static File albumFile(String name, boolean gif) {
        String fileName = TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name + "_" + System.currentTimeMillis();
        return new File(CommonUtils.getPublicDirectory(CommonUtils.CacheFileType.DOUTU), fileName + (gif ? ".gif" : ".jpg"));
    }

    /**
     * Copies a picture into the album; true when it was saved.
     */
    public static boolean saveImage(Context context, File file) {
        if (file == null) {
            return false;
        }
        File target = new File(CommonUtils.getPublicDirectory(CommonUtils.CacheFileType.DOUTU), file.getName());
        // When the file already sits in the album folder nothing is copied and success only means
        // it exists; otherwise it is copied under its own name, over any album file of that name.
        boolean saved = target.getAbsoluteFile().equals(file.getAbsoluteFile()) ? file.exists() : copyFile(file, target);
        if (saved) {
            notifyMediaScan(context, target);
        }
        return saved;
    }

    public static boolean saveToGallery(Context context, File file) {
        return saveImage(context, file);
    }

    /**
     * Copies a picture into the album under name on a background thread; the callback hears 1 and
     * "" on success, 0 and the reason otherwise, on the main thread.
     */
    public static void saveImageToGallery(final Context context, final File file, final String name, final ResultCallBack callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The name is used exactly as given, with no extension added; a null source makes
                // copyFile return false, so the callback hears 0.
                File target = new File(CommonUtils.getPublicDirectory(CommonUtils.CacheFileType.DOUTU), name);
                final boolean saved = copyFile(file, target);
                if (saved) {
                    notifyMediaScan(context, target);
                }
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(saved ? 1 : 0, saved ? "" : "保存失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies a made picture into the album on a background thread; the callback hears whether it
     * was saved, a code (1 saved, 0 not) and the saved path or the reason, on the main thread.
     */
    public static void saveToAlbum(final File file, final String name, final boolean gif, final String url,
                                   final TaskExecutor.Callback3<Boolean, Integer, String> callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // albumFile gives a fresh timestamped name, so an earlier save is not overwritten;
                // the scan uses the application context because no context is passed in.
                final File target = albumFile(name, gif);
                final boolean saved = copyFile(file, target);
                if (saved) {
                    notifyMediaScan(AppContextHolder.getContext(), target);
                }
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCallback(saved, saved ? 1 : 0, saved ? target.getAbsolutePath() : "保存失败");
                        }
                    }
                });
            }
        });
    }

    public static void saveToGallery(File file, String name, boolean gif, String url,
                                     TaskExecutor.Callback3<Boolean, Integer, String> callback) {
        saveToAlbum(file, name, gif, url, callback);
    }
}
