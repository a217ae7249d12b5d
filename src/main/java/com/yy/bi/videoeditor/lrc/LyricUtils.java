/*
 * Downloads a lyric file from a URL into the lyric cache folder and passes the local path to a
 * listener. One shared instance is used. An empty URL or a failed download gives the listener an
 * empty string. A file already cached under the URL's last path segment is returned at once, with
 * no download.
 */
package com.yy.bi.videoeditor.lrc;

import android.net.Uri;
import android.text.TextUtils;

import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.FileCallback;
import com.dralavo.storage.downloader.FileDownloader;
import com.yy.bi.videoeditor.services.VeServices;

import java.io.File;

import tv.athena.klog.api.KLog;

public class LyricUtils {
    private static LyricUtils instance = new LyricUtils();

    public static LyricUtils getInstance() {
        return instance;
    }

    public interface DownloadLyricListener {
        /**
         * Gets the local lyric file path, or an empty string when there was no URL or the download
         * failed.
         */
        void onComplate(String tempLyricPath);//原lyric解析的路径
    }

    public void download(String lyricUrl, DownloadLyricListener listener) {
        if (TextUtils.isEmpty(lyricUrl)) {
            KLog.info("LyricUtils", "LyricUrl empty");
            listener.onComplate("");
            return;
        }
        Uri uri = Uri.parse(lyricUrl);

        // The cache key is only the URL's last path segment, so two URLs that end in the same file
        // name share one cached file.
        File file = new File(VeServices.getInstance().getCacheSrv().getLyricDownloadCacheDir(), uri.getLastPathSegment());
        if (file.exists()) {
            KLog.info("LyricUtils", "download Lyric back : " + file.getAbsolutePath());
            listener.onComplate(file.getAbsolutePath());
            return;
        }
        // The first argument is this singleton's hashCode, so every download started here passes
        // the same value.
        FileDownloader.download(this.hashCode(), uri.toString(), file.getAbsolutePath(), new FileCallback<DownloadResult>() {
            @Override
            public void onFailure(Object o, DownloadResult out) {
                // Logs the error, or an empty string when the result has none, and still completes
                // the listener with an empty path.
                KLog.error("LyricUtils", "download Lyric fail", out.error == null ? "" : out.error);
                listener.onComplate("");
            }

            @Override
            public void onSuccess(Object o, DownloadResult out) {
                KLog.info("LyricUtils", "download Lyric success : " + out.path);
                listener.onComplate(out.path);
            }
        });
    }
}
