// Replacement for the YY mobile download manager (not served), written from its callers: downloads over the shared OkHttp client.
package com.yy.mobile.http.download;

import com.yy.mobile.http.OkhttpClientMgr;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a path on an IO thread: the body goes to "path.tmp", which becomes the file
 * once complete. Disposing cancels the call. Each request is tagged with its URL, so
 * RequestManager's cancelAll(url) stops it too.
 */
public final class DownloadMgr {
    private static final String TAG = "DownloadMgr";
    private static final DownloadMgr INSTANCE = new DownloadMgr();

    private DownloadMgr() {
    }

    public static DownloadMgr getIns() {
        return INSTANCE;
    }

    /** Emits the file once downloaded. */
    public Observable<File> download(String url, String path) {
        return downloadWithProgress(url, path).filter(info -> info.mIsDone).map(info -> info.mFile);
    }

    /** Emits a FileInfo at each new percent while downloading, then one with mIsDone and the file. */
    public Observable<FileInfo> downloadWithProgress(String url, String path) {
        return Observable.<FileInfo>create(emitter -> {
            File target = new File(path);
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File temp = new File(path + ".tmp");
            Call call = OkhttpClientMgr.getIns().getOkHttpClient()
                    .newCall(new Request.Builder().url(url).tag(url).build());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                long total = body.contentLength();
                long done = 0;
                int percent = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        int now = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                        if (now > percent) {
                            percent = now;
                            emitter.onNext(new FileInfo(url, null, percent, false));
                        }
                    }
                }
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("can't move " + temp + " to " + target);
                }
            } catch (Throwable t) {
                temp.delete();
                if (!emitter.isDisposed()) {
                    MLog.error(TAG, "download %s failed", t, url);
                    emitter.tryOnError(t);
                }
                return;
            }
            emitter.onNext(new FileInfo(url, target, 100, true));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }
}
