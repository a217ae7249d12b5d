/*
 * Turns a resource upload into a published moment. The inherited upload logic uploads each
 * selected picture or video first. onUploadFinished then gathers the uploaded content items in the
 * order of the resource list and sends them with the text through ShareMessageProto. Each callback
 * this class sends goes through callbackHandler when one is set; otherwise it runs on whichever
 * thread triggered it. A successful post also sends a CommunityRefreshEvent on the default
 * EventBus and reports a statistics event labelled with the task's tag.
 */
package com.duowan.bi.utils.social;

import android.os.Handler;
import android.text.TextUtils;

import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.ebevent.CommunityRefreshEvent;
import com.duowan.bi.proto.request.ShareMessageProto;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.PostMomentRsp;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;

public class MomentPostTask extends ResourceUploadTask {

    /**
     * Callbacks for one task; taskId lets a listener that drives several tasks tell them apart.
     */
    public interface OnMomentPostListener {

        /**
         * Called only when every resource uploaded, and before the moment itself is sent.
         */
        void uploadComplete(long taskId, boolean success);

        /**
         * path is the resource's original mPath; 100 is reported as soon as an upload response
         * arrives, before it is parsed.
         */
        void resUploadProg(long taskId, String path, int progress);

        /**
         * code is one of the SocialUtil result codes; when SocialUtil finds no network, task and
         * both tables are null.
         */
        void momentPost(boolean isSuccess, MomentPostTask task, int code,
                        String msg, Hashtable<String, ContentItem> uploadedItems,
                        Hashtable<String, PostSelectedResourceBean> failedResources);
    }

    /**
     * Used unchanged as the label of the success statistics report.
     */
    private String tag;

    private int userId;

    private OnMomentPostListener listener;

    /**
     * Sent with the moment together with actionUrl; the shorter constructor leaves them at 0 and
     * null.
     */
    private int category;

    private String actionUrl;

    private int sourceType;

    /**
     * Two tasks are equal when they share taskId, which the base class takes from the clock at
     * construction.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof MomentPostTask) && ((MomentPostTask) (obj)).taskId == taskId;
    }

    private MomentPostTask(Handler callbackHandler, int userId, final String tag, String text,
                           ArrayList<PostSelectedResourceBean> resources, int sourceType, OnMomentPostListener listener) {
        this(callbackHandler, userId, tag, text, resources, 0, null, sourceType, listener);
    }

    private MomentPostTask(Handler callbackHandler, int userId, final String tag, String text,
                           ArrayList<PostSelectedResourceBean> resources, int category,
                           String actionUrl, int sourceType, OnMomentPostListener listener) {
        super(callbackHandler, text, resources);
        this.userId = userId;
        this.tag = tag;
        this.listener = listener;
        this.category = category;
        this.actionUrl = actionUrl;
        this.sourceType = sourceType;
    }

    /**
     * With a handler set, the listener runs on that handler's thread; without one it runs on the
     * thread that reported the progress.
     */
    private void notifyProgress(final String path, final int progress) {
        if (listener != null) {
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.resUploadProg(taskId, path, progress);
                    }
                });
            } else {
                listener.resUploadProg(taskId, path, progress);
            }
        }
    }

    /**
     * Plain moment with no category or action URL.
     */
    public static MomentPostTask create(Handler callbackHandler, int userId, String tag, String text,
                                        ArrayList<PostSelectedResourceBean> resources, int sourceType, OnMomentPostListener listener) {
        return new MomentPostTask(callbackHandler, userId, tag, text, resources, sourceType, listener);
    }

    public static MomentPostTask createWithUrl(Handler callbackHandler, int userId, String tag, String text,
                                               ArrayList<PostSelectedResourceBean> resources, int category,
                                               String actionUrl, int sourceType, OnMomentPostListener listener) {
        return new MomentPostTask(callbackHandler, userId, tag, text, resources, category, actionUrl, sourceType, listener);
    }

    @Override
    protected void onUploadProgress(String path, int progress) {
        notifyProgress(path, progress);
    }

    /**
     * Runs once every resource has either uploaded or failed, or directly from run() when there is
     * nothing to upload or no cache directory.
     */
    @Override
    protected void onUploadFinished(final boolean success,
                                    final Hashtable<String, ContentItem> uploadedItems,
                                    final Hashtable<String, PostSelectedResourceBean> failedResources) {
        if (success) {
            if (listener != null) {
                if (callbackHandler != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.uploadComplete(taskId, success);
                        }
                    });
                } else {
                    listener.uploadComplete(taskId, success);
                }
            }
            // Items come back in the order of the resources list, not in the table's order.
            ArrayList<ContentItem> contentItems = collectItems(uploadedItems);
            // A moment needs text or at least one item. For example, an empty resource list with
            // empty text arrives here as success, yet fails with CODE_POST_FAILED without any
            // network call.
            if (TextUtils.isEmpty(text) && contentItems.size() == 0) {
                notifyMomentPost(false, SocialUtil.CODE_POST_FAILED, "动态发布失败", uploadedItems, failedResources);
            } else {
                ShareMessageProto.send(userId, text, contentItems, category, actionUrl,
                        new ProtoCallback() {

                            @Override
                            public void onResponse(WupResponse response) {
                                // The post counts as successful only with a non-negative result
                                // code and a decoded response. Otherwise the server's sMsg, when
                                // non-empty, replaces the default failure text.
                                int reqId = response.getResultCode(ShareMessageProto.class);
                                PostMomentRsp rsp = response.getResponse(ShareMessageProto.class);
                                if (reqId > -1 && rsp != null) {
                                    notifyMomentPost(true, SocialUtil.CODE_POST_SUCCESS, "", uploadedItems, failedResources);
                                    // Carries the returned moment, the poster's id and the source
                                    // type to EventBus subscribers.
                                    EventBus.getDefault().post(new CommunityRefreshEvent(rsp.tMoment, userId, sourceType));
                                    StatisticsUtil2.report("MomentPostSuccessEvent", tag);
                                } else {
                                    String msg = "动态发布失败";
                                    if (rsp != null && !TextUtils.isEmpty(rsp.sMsg)) {
                                        msg = rsp.sMsg;
                                    }
                                    notifyMomentPost(false, SocialUtil.CODE_POST_FAILED, msg, uploadedItems, failedResources);
                                }
                            }
                        });
            }
        } else {
            // Any failed resource ends here with CODE_UPLOAD_FAILED, and uploadComplete is not
            // called. The two tables let the listener see which paths succeeded and which failed.
            notifyMomentPost(false, SocialUtil.CODE_UPLOAD_FAILED, "上传失败", uploadedItems, failedResources);
        }
    }

    /**
     * Uses the same handler-or-direct dispatch as notifyProgress, and passes this task so the
     * listener can match it against the one it started.
     */
    private void notifyMomentPost(final boolean isSuccess, final int code, final String msg,
                                  final Hashtable<String, ContentItem> uploadedItems,
                                  final Hashtable<String, PostSelectedResourceBean> failedResources) {
        if (listener != null) {
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.momentPost(isSuccess, MomentPostTask.this, code, msg, uploadedItems, failedResources);
                    }
                });
            } else {
                listener.momentPost(isSuccess, MomentPostTask.this, code, msg, uploadedItems, failedResources);
            }
        }
    }
}
