/*
 * Entry point for posting moments. Each method checks connectivity, then creates a MomentPostTask
 * bound to the application's main handler and hands it to TaskExecutor. With no network, the
 * listener is told at once with CODE_NET_NULL and null is returned instead of a task.
 */
package com.duowan.bi.utils.social;

import android.os.Handler;

import com.duowan.bi.BiApplication;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;

import java.util.ArrayList;

public enum SocialUtil {
    instance;

    /**
     * Result codes passed to OnMomentPostListener.momentPost; the negative ones mark the stage
     * that failed.
     */
    public static final int CODE_NET_NULL = -1;

    public static final int CODE_UPLOAD_FAILED = -2;

    public static final int CODE_POST_FAILED = -3;

    public static final int CODE_POST_SUCCESS = 1;

    /**
     * The main handler is given to every task, so listener callbacks of started tasks are posted
     * to the main thread.
     */
    private Handler mHandler;

    private SocialUtil() {
        mHandler = BiApplication.getMainHandler();
    }

    public ResourceUploadTask postMaterialMoment(int userId, String tag, String text,
                                                 ArrayList<PostSelectedResourceBean> resources, int category,
                                                 String bid,
                                                 int sourceType, MomentPostTask.OnMomentPostListener listener) {
        ResourceUploadTask task = null;
        NetUtils.NetType netType = NetUtils.getNetType();
        if (netType == NetUtils.NetType.NULL) {
            if (listener != null) {
                // Called synchronously on the caller's thread, with a null task and null tables.
                listener.momentPost(false, null, CODE_NET_NULL, "当前无网络", null, null);
            }
        } else {
            // bid is appended as the last query value of a fixed action address.
            String actionUrl = "http://material.example/unsupport.php?action=domake&bid=" + bid;
            task = MomentPostTask.createWithUrl(mHandler, userId, tag, text, resources, category, actionUrl, sourceType, listener);
            TaskExecutor.execute(task);
        }
        // Returned so the caller can cancel it later; null when there is no network.
        return task;
    }

    public ResourceUploadTask postMoment(int userId, String tag, String text,
                                         ArrayList<PostSelectedResourceBean> resources,
                                         int sourceType, MomentPostTask.OnMomentPostListener listener) {
        ResourceUploadTask task = null;
        NetUtils.NetType netType = NetUtils.getNetType();
        if (netType == NetUtils.NetType.NULL) {
            if (listener != null) {
                listener.momentPost(false, null, CODE_NET_NULL, "当前无网络", null, null);
            }
        } else {
            // Same flow as postMaterialMoment, without a category or action URL.
            task = MomentPostTask.create(mHandler, userId, tag, text, resources, sourceType, listener);
            TaskExecutor.execute(task);
        }
        return task;
    }
}
