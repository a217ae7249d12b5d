/*
 * Checks free space, then downloads a material video from its url into a folder through a
 * FileUtils download task, passing each event of the task on to a listener along with that url.
 */
package com.duowan.bi.utils;

import android.content.Context;

import java.io.File;

/**
 * Downloads the video of a dubbing material into its folder.
 */
public class DubbingDownloadUtils {

    /**
     * Every callback carries the url, so one listener can follow several downloads at once.
     */
    public interface OnDownloadResultListener {
        void onStart(FileUtils.DownloadCanceller canceller, String url);

        void onProgress(String url, int percent);

        void onCompleted(String url, String path);

        void onFailed(String url, String reason);
    }

    /**
     * Starts the download; false (and nothing starts) when the device has less free space than
     * twice the material's size.
     */
    public boolean download(Context context, final String url, String dir, double sizeMb, final OnDownloadResultListener listener) {
        // The file needs twice its size free; for example, a 50 MB material needs at least 100 MB
        // available, or nothing is created and the listener hears nothing.
        if (CommonUtils.getAvailableSpaceMb() < sizeMb * 2) {
            return false;
        }
        String path = new File(dir, UrlStringUtils.getUrlName(url)).getAbsolutePath();
        FileUtils.DownloadCanceller canceller = FileUtils.createDownloadTask(context, url, path, new FileUtils.FileLoadListener() {
            // The task's own start signal is dropped, because onStart below has already told the
            // listener.
            @Override
            public void loadStart(String u) {
            }

            @Override
            public void loadProgress(int progress) {
                listener.onProgress(url, progress);
            }

            @Override
            public void loadComplete(String filePath) {
                listener.onCompleted(url, filePath);
            }

            @Override
            public void loadFailed(String errMsg) {
                listener.onFailed(url, errMsg);
            }
        });
        // onStart comes before start, so the listener holds the canceller before any progress can
        // arrive; progress, completion and failure then come from the background thread.
        listener.onStart(canceller, url);
        canceller.start();
        return true;
    }
}
