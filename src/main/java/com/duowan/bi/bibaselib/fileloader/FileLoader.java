/*
 * Single-instance enum that validates upload and download requests and builds DownloadTask or
 * UploadTask objects. It hands these to a LoadingEngine, which also answers progress, in-progress
 * and cancel queries keyed by URL. initHandler() must run first, because it creates the engine and
 * the shared OkHttpClient that every later call reads. Results reach a FileLoadListener either
 * posted to the stored Handler or invoked on the calling thread, chosen per call by
 * isLoadInMainThread.
 */
package com.duowan.bi.bibaselib.fileloader;

import android.os.Handler;
import android.text.TextUtils;

import com.duowan.bi.bibaselib.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 文件加载类
 */
public enum FileLoader {

    instance;

    public static final String FILE_LOADER_TAG = "FileLoader";
    private LoadingEngine mLoadingEngine;
    private Handler mHandler;
    private OkHttpClient mHttpClient;

    public void initHandler(Handler handler) {
        this.mHandler = handler;
        this.mLoadingEngine = new LoadingEngine(mHandler);

        // One client is shared by all tasks. It uses 60-second connect, write and read timeouts
        // and retries on connection failure. Its dispatcher runs at most 10 concurrent requests
        // per host and queues any further ones.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        mHttpClient = builder.build();
        mHttpClient.dispatcher().setMaxRequestsPerHost(10);
    }

    /**
     * 下载文件
     */
    public void downloadFile(final String filePath, final String url, final FileLoadListener listener) {
        // Defaults: always download even if the file exists, and deliver callbacks through the
        // Handler.
        this.downloadFile(filePath, url, false, true, listener);
    }

    /**
     * 下载文件，若returnIfExist为true且文件存在直接回调已下载
     */
    public void downloadFile(final String filePath, final String url, boolean returnIfExist, boolean isLoadInMainThread, final FileLoadListener listener) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || TextUtils.isEmpty(filePath)) {
            // The failure callback's first argument here is the URL, not filePath.
            loadFailed(url, "路径有误！", isLoadInMainThread, listener);
            return;
        }

        if (returnIfExist) {
            File file = new File(filePath);
            if (file.exists()) {
                if (listener != null) {
                    // Callbacks are posted only when main-thread delivery is requested and a
                    // Handler exists; otherwise they run synchronously before this method returns.
                    if (isLoadInMainThread && mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadSuccess(url, filePath);
                            }
                        });
                    } else {
                        listener.onLoadSuccess(url, filePath);
                    }
                }
                return;
            }
        }

        DownloadTask task = new DownloadTask(mHttpClient, mLoadingEngine, mHandler, filePath, url, isLoadInMainThread, listener);
        mLoadingEngine.addTask(task);
    }

    /**
     * 上传文件
     */
    public void uploadFile(final String filePath, final String url, boolean isLoadInMainThread, final FileLoadListener listener) {
        uploadFile(filePath, url, null, isLoadInMainThread, listener);
    }

    /**
     * 上传文件
     *
     * @param externParams 除了文件之外还需要上传的其它参数
     */
    public void uploadFile(final String filePath, final String url, HashMap<String, String> externParams, boolean isLoadInMainThread, final FileLoadListener listener) {
        // Any URL starting with "http" passes, so both http and https are accepted.
        // Unlike downloads, the failure callback receives filePath.
        if (TextUtils.isEmpty(url) || filePath == null || filePath.trim().equals("") || !url.startsWith("http")) {
            loadFailed(filePath, "路径有误！", isLoadInMainThread, listener);
            return;
        }

        // Only existence is checked; no task is queued for a missing file.
        File file = new File(filePath);
        if (!file.exists()) {
            loadFailed(filePath, "文件不存在", isLoadInMainThread, listener);
            return;
        }

        UploadTask task = new UploadTask(mHttpClient, mLoadingEngine, mHandler, filePath, url, externParams, isLoadInMainThread, listener);
        mLoadingEngine.addTask(task);
    }

    /**
     * Uses the same dispatch rule as the existing-file shortcut; a null listener makes the failure
     * a silent no-op on either path.
     */
    private void loadFailed(final String filePath, final String msg, boolean isLoadInMainThread, final FileLoadListener listener) {
        if (isLoadInMainThread && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadFailed(filePath, msg);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onLoadFailed(filePath, msg);
            }
        }
    }

    /**
     * 上传/下载进度
     */
    public int getCurrentProg(String url) {
        // Delegates to the engine; calling this before initHandler() throws NullPointerException
        // because mLoadingEngine is still null.
        return mLoadingEngine.getProgress(url);
    }

    /**
     * 是否在上传/下载中
     */
    public boolean isLoading(String url) {
        return mLoadingEngine.isLoading(url);
    }

    /**
     * 取消上传/下载
     */
    public void cancel(String strUrl) {
        mLoadingEngine.cancel(strUrl);
    }


    public static void log(Object msg) {
        LogUtil.log(FILE_LOADER_TAG, msg);
    }

    public static void error(Object msg) {
        LogUtil.error(FILE_LOADER_TAG, msg);
    }
}
