/*
 * Uploads a list of picture paths in parallel through the shared FileLoader and collects a map
 * from each path to its uploaded url. start clears the cancelled flag, drops duplicate paths and
 * starts one upload per distinct path. Each completion adds to the shared result map, and the
 * callback gets onSuccess once the map holds every distinct path. fail and cancel share the
 * cancelled flag, so after the first failure or a cancel no further success or error reaches the
 * callback.
 */
package com.duowan.bi.utils.uploader;

import android.text.TextUtils;

import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.entity.ImageUploadResult;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.UploadResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Uploads several pictures; the callback hears (on the main thread) the url of each path, or the
 * first failure.
 */
public class MultiPicUploadTask {

    /**
     * The server the pictures go to (both are the app's upload server here).
     */
    public enum PicServer {
        NORMAL, CDN
    }

    public interface MultiUICallBack<T> {
        void onSuccess(HashMap<String, String> result);

        void onError(T result);
    }

    private final PicServer server;
    private final List<String> paths = new ArrayList<>();
    /**
     * Set by the first failure or by cancel, cleared by start; it gates both callback paths.
     */
    private boolean cancelled;

    public MultiPicUploadTask(PicServer server) {
        this.server = server;
    }

    /**
     * The paths are copied into this task's own list, so later changes to the caller's list have
     * no effect; null just empties it.
     */
    public void setPicPaths(List<String> paths) {
        this.paths.clear();
        if (paths != null) {
            this.paths.addAll(paths);
        }
    }

    public void setImagePaths(List<String> paths) {
        setPicPaths(paths);
    }

    public void start(final MultiUICallBack<ImageUploadResult> callback) {
        cancelled = false;
        final HashMap<String, String> result = new HashMap<>();
        // With no paths the callback hears success at once with an empty map, and no upload
        // starts.
        if (paths.isEmpty()) {
            callback.onSuccess(result);
            return;
        }
        // Duplicates collapse here, keeping first-seen order; e.g. paths [a, b, a] start two
        // uploads, and success fires when the map holds 2 entries, not 3.
        final Set<String> distinct = new LinkedHashSet<>(paths);
        for (final String path : distinct) {
            FileLoader.INSTANCE.uploadFile(path, UploadResourceUtil.getPictureUploadUrl(), UploadResourceUtil.getUploadHeaders(), true,
                    new IDownloadListener() {
                        @Override
                        public void onLoadingStarted(String url) {
                        }

                        @Override
                        public void onLoadingProgressUpdate(String url, int progress) {
                        }

                        @Override
                        public void onLoadingComplete(String url, String answer) {
                            String uploaded = CommonUtils.parseUploadResult(answer);
                            if (TextUtils.isEmpty(uploaded)) {
                                // An answer with no parsed url is reported like a transfer
                                // failure, with a fixed message.
                                fail(callback, "上传图片失败");
                                return;
                            }
                            result.put(path, uploaded);
                            // Keys are paths, so the size reaches distinct.size() only once every
                            // distinct path has answered; an answer arriving after a failure or
                            // cancel is still stored but not reported.
                            if (!cancelled && result.size() == distinct.size()) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String url, String failMsg) {
                            fail(callback, failMsg);
                        }
                    });
        }
    }

    /**
     * Only the first failure is reported, and setting cancelled here also stops a later completion
     * from reporting success.
     */
    private void fail(MultiUICallBack<ImageUploadResult> callback, String message) {
        if (cancelled) {
            return;
        }
        cancelled = true;
        ImageUploadResult error = new ImageUploadResult();
        error.res = false;
        error.msg = message;
        callback.onError(error);
    }

    public void upload(MultiUICallBack<ImageUploadResult> callback) {
        start(callback);
    }

    /**
     * Stops telling the callback; uploads under way finish unheard.
     */
    public void cancel() {
        // The flag is set before the uploads are cancelled by path, so any answer still arriving
        // stays unreported.
        cancelled = true;
        for (String path : paths) {
            FileLoader.INSTANCE.cancel(path);
        }
    }
}
