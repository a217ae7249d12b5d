/*
 * Single shared downloader that validates a request, optionally reports success at once when the
 * target file already exists, and otherwise hands a DownloadTask to a LoadingEngine that tracks
 * progress, loading state and cancellation per URL. initClient must run before downloads, since
 * the error text comes from the stored context and each task gets the stored OkHttpClient.
 * Callbacks issued here go through a main-looper Handler when mustPostOnMainThread is set,
 * otherwise they run on the calling thread.
 */
package com.yy.bimodule.music.fileloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.duowan.bi.bibaselib.fileloader.DownloadTask;
import com.duowan.bi.bibaselib.fileloader.FileLoadListener;
import com.duowan.bi.bibaselib.fileloader.LoadingEngine;
import com.yy.bimodule.music.R;

import java.io.File;

import okhttp3.OkHttpClient;

public enum  MusicFileLoader {

    /**
     * Enum singleton: the handler, client and engine are shared by every caller in the process.
     */
    INSTANCE;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    private OkHttpClient mHttpClient;

    /**
     * The engine is given the same main-thread handler used for callbacks here.
     */
    private LoadingEngine mLoadingEngine = new LoadingEngine(mHandler);
    public void initClient(Context context, OkHttpClient client) {
        // Keeps the application context so the singleton does not hold on to a short-lived
        // activity.
        mContext = context.getApplicationContext();
        mHttpClient = client;
    }

    public Context getContext() {
        return mContext;
    }

    public void downloadFile(final String filePath, final String url, final FileLoadListener callback) {
        //默认都是去主线程执行回调
        downloadFile(filePath, url, false, true, callback);
    }

    /**
     * @param filePath 文件存放路径
     * @param url 文件的下载地址
     * @param checkFileExist 是否检测文件存在,存在则不下载
     * @param mustPostOnMainThread 不管在哪个线程执行,回调都放在主线程执行
     * @param callback 回调函数
     */
    public void downloadFile(final String filePath, final String url, boolean checkFileExist, boolean mustPostOnMainThread, final FileLoadListener callback) {

        // Rejects an empty path or a URL without an http prefix (https passes the check too); the
        // failure goes to the callback instead of being thrown.
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || TextUtils.isEmpty(filePath)) {
            loadFailed(url, mContext.getString(R.string.ms_str_error_for_file_path), mustPostOnMainThread, callback);
            return;
        }

        // Only when checkFileExist is set; any existing file at the path counts as complete,
        // whatever its size.
        if (checkFileExist && new File(filePath).exists()) {
            //如果要下载的文件存在,直接回调加载成功
            if (callback != null) {
                if (mustPostOnMainThread && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadSuccess(url, filePath);
                        }
                    });
                } else {
                    callback.onLoadSuccess(url, filePath);
                }
            }
            return;
        }
        // From here the task delivers the result, with mustPostOnMainThread passed on to it.
        mLoadingEngine.addTask(new DownloadTask(mHttpClient, mLoadingEngine, mHandler, filePath, url, mustPostOnMainThread, callback));
    }

    private void loadFailed(final String url, final String errorMessage, boolean mustPostOnMainThread, final FileLoadListener callback) {
        if (mustPostOnMainThread && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoadFailed(url, errorMessage);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onLoadFailed(url, errorMessage);
            }
        }
    }


    /**
     * 获取当前数率下载的进度
     */
    public int getCurrentProg(String url) {
        // Keyed by URL, so queries must use the same URL given to downloadFile.
        return mLoadingEngine.getProgress(url);
    }

    /**
     * 当前任务是否正在下载
     */
    public boolean isLoading(String url) {
        return mLoadingEngine.isLoading(url);
    }

    /**
     * 取消下载
     */
    public void cancel(String url) {
        mLoadingEngine.cancel(url);
    }
}
