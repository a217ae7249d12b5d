/*
 * Posts a comment after its attached media finish uploading, and reports each stage to an
 * OnCommentPostListener. Upload progress and the upload result come in through the onProgress and
 * onAllDone overrides, and are forwarded with the task's createTime so the listener can tell tasks
 * apart. A failed upload ends with error -2 and sends no comment request. A successful upload
 * first calls uploadComplete and then postComment, which sends the text and the uploaded items in
 * one PostCommentExMomSrcRequest. On success the listener gets code 1, a CommentPostedEvent is
 * posted on EventBus, and statistics events record the media types; any rejection is reported as
 * -3.
 */
package com.duowan.bi.biz.comment;

import android.text.TextUtils;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.ebevent.CommentPostedEvent;
import com.duowan.bi.proto.request.PostCommentExMomSrcRequest;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.PostCommentExRsp;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论发布工具类
 *
 */

public class CommentPostTask extends CommentUploadTask {

    /**
     * Every callback runs on the listener set in the constructor; nothing is reported when that
     * listener is null.
     */
    public interface OnCommentPostListener {
        void resUploadProg(long createTime, String fileName, int progress);

        void uploadComplete(long createTime, boolean success);

        void commentPost(boolean isSuccess, CommentPostTask commentPostTask, int errCode, String errMsg,
                         Hashtable<String, ContentItem> resItems,
                         Hashtable<String, CommentMediaItem> commentMediaItems);
    }

    protected int listType;
    protected String content;
    protected long topicId;
    protected long moduleId;
    protected long resourceId;
    protected long ownerId;
    protected int sourceType;
    private OnCommentPostListener listener;

    public CommentPostTask(int listType, String content, ArrayList<CommentMediaItem> commentMediaItems, long topicId, long moduleId, long resourceId, long ownerId,
                           OnCommentPostListener listener) {
        // Convenience form that fixes sourceType at 0.
        this(listType, content, commentMediaItems, topicId, moduleId, resourceId, ownerId, 0, listener);
    }

    public CommentPostTask(int listType, String content, ArrayList<CommentMediaItem> commentMediaItems, long topicId, long moduleId, long resourceId, long ownerId,
                           int sourceType, OnCommentPostListener listener) {
        super(commentMediaItems);
        this.content = content;
        this.listType = listType;
        this.topicId = topicId;
        this.moduleId = moduleId;
        this.resourceId = resourceId;
        this.ownerId = ownerId;
        this.listener = listener;
        this.sourceType = sourceType;
    }

    /**
     * 上传完成
     *
     * @param isSuccess
     */
    @Override
    protected void onAllDone(boolean isSuccess, Hashtable<String, ContentItem> resItems, Hashtable<String, CommentMediaItem> commentMediaItems) {
        // uploadComplete is reported before the comment request is sent, so the listener sees it
        // even if the post later fails.
        if (isSuccess) {
            if (null != listener) {
                listener.uploadComplete(createTime, isSuccess);
            }

            postComment(resItems, commentMediaItems);
        }
        else {
            // The comment is not sent at all when any upload failed; the listener receives code -2
            // with the upload-failure message.
            notifyCommentPost(false, -2, "资源上传失败", resItems, commentMediaItems);
        }
    }

    private void notifyResUploadProg(String fileName, int progress) {
        if (null != listener) {
            listener.resUploadProg(createTime, fileName, progress);
        }
    }

    @Override
    protected void onProgress(String fileName, int progress) {
        notifyResUploadProg(fileName, progress);
    }

    /**
     * Sends the comment built from content plus the items that collectItems gathers from the
     * upload results, and reports the outcome through notifyCommentPost.
     */
    protected void postComment(final Hashtable<String, ContentItem> resItems, final Hashtable<String, CommentMediaItem> commentMediaItems) {
        ArrayList<ContentItem> contentItems = collectItems(resItems);
        // A comment needs text or at least one item: for example, empty content with no uploaded
        // items ends here with code -3 and no network call.
        if (TextUtils.isEmpty(content) && contentItems.size() == 0) {
            notifyCommentPost(false, -3, "动态发布失败", resItems, commentMediaItems);
            return;
        }

        PostCommentExMomSrcRequest.send(content, contentItems, topicId, moduleId, resourceId, ownerId, sourceType, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                int resultCode = wupResponse.getResultCode(PostCommentExMomSrcRequest.class);
                PostCommentExRsp data = wupResponse.getResponse(PostCommentExMomSrcRequest.class);
                // Success needs all three: a non-negative result code, a parsed response and a
                // returned comment; anything else takes the -3 branch below.
                if (resultCode > -1 && null != data && null != data.tComment) {
                    // The listener is notified before the EventBus event and the statistics, so
                    // its callback runs first on this thread.
                    notifyCommentPost(true, 1, "", resItems, commentMediaItems);
                    EventBus.getDefault().post(new CommentPostedEvent(data.tComment));

                    StatisticsUtil2.onEvent("MomentCommentFromTab", "ListType=" + listType);
                    ArrayList<ContentItem> vItems = data.tComment.vItem;
                    if (vItems != null && vItems.size() > 0) {
                        // Each returned item with a non-empty video URL counts as video and any
                        // other item counts as a picture; two images and one video fire both type
                        // events.
                        boolean isPicHas = false, isVideoHas = false;
                        for (ContentItem item : data.tComment.vItem) {
                            if (item.tVideo != null && !TextUtils.isEmpty(item.tVideo.sVideoUrl)) {
                                isVideoHas = true;
                            } else {
                                isPicHas = true;
                            }
                        }

                        if (isPicHas) {
                            StatisticsUtil2.onEvent("MomentCommentType", "图片");
                        }

                        if (isVideoHas) {
                            StatisticsUtil2.onEvent("MomentCommentType", "视频");
                        }

                        if (isPicHas || isVideoHas) {
                            // listType 10 and -2 each get their own label and every other value
                            // gets the third, and this runs only when some item was returned.
                            switch (listType) {
                                case 10:
                                    StatisticsUtil2.onEvent("CommentWithPicEvent", "表情包");
                                    break;
                                case -2:
                                    StatisticsUtil2.onEvent("CommentWithPicEvent", "其他");
                                    break;
                                default:
                                    StatisticsUtil2.onEvent("CommentWithPicEvent", "社区");
                            }
                        }
                    } else {
                        // A returned comment with no items is counted as text only.
                        StatisticsUtil2.onEvent("MomentCommentType", "文字");
                    }
                } else {
                    // The default failure message is replaced by the server's sMsg whenever the
                    // response carries a non-empty one.
                    String errMsg = "评论发布失败～";
                    if (null != data && !TextUtils.isEmpty(data.sMsg)) {
                        errMsg = data.sMsg;
                    }

                    notifyCommentPost(false, -3, errMsg, resItems, commentMediaItems);
                }
            }
        });
    }

    protected void notifyCommentPost(boolean isSuccess, int errCode, String errMsg, Hashtable<String, ContentItem> resItems,
                                     Hashtable<String, CommentMediaItem> commentMediaItems) {
        if (null != listener) {
            // The task passes itself, so a listener shared by several tasks can tell which one
            // finished.
            listener.commentPost(isSuccess, this, errCode, errMsg, resItems, commentMediaItems);
        }
    }
}
