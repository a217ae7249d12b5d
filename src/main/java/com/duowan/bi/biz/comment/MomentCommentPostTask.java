/*
 * Posts a moment comment once the media upload finishes, adding an extra value to the request.
 * postComment collects the valid uploaded items in list order, refuses to post when there is
 * neither text nor media, and otherwise sends PostCommentExRequest. On success it notifies the
 * listener, broadcasts a CommentPostedEvent and logs statistics by content type; on failure it
 * notifies the listener with the server's message or a default one.
 */
package com.duowan.bi.biz.comment;

import android.text.TextUtils;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.ebevent.CommentPostedEvent;
import com.duowan.bi.proto.request.PostCommentExRequest;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.PostCommentExRsp;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;

public class MomentCommentPostTask extends CommentPostTask {
      /**
       * Passed to PostCommentExRequest unchanged.
       */
      private long extraValue;

    public MomentCommentPostTask(String content, ArrayList<CommentMediaItem> comments, long resId, long resType, long modueId, long owerId, long extraValue, OnCommentPostListener listener) {
        super(-1, content, comments, resId, resType, modueId, owerId, listener);
        this.extraValue = extraValue;
    }

    @Override
    protected void postComment(final Hashtable<String, ContentItem> uploadedItems, final Hashtable<String, CommentMediaItem> finishedComments) {
        ArrayList<ContentItem> items = collectItems(uploadedItems);
        // With no text and no valid media, the post fails with code -3 and no request is sent.
        if (TextUtils.isEmpty(content) && items.size() == 0) {
            notifyCommentPost(false, -3, "动态发布失败", uploadedItems, finishedComments);
            return;
        }

        PostCommentExRequest.send(content, items, topicId, moduleId, resourceId, ownerId, extraValue, new ProtoCallback() {
                    @Override
                    public void onResponse(WupResponse packet) {
                        // Success requires a non-negative result code and a parsed response;
                        // anything else is reported as code -3.
                        int flag = packet.getResultCode(PostCommentExRequest.class);
                        PostCommentExRsp req = packet.getResponse(PostCommentExRequest.class);
                        if (flag > -1 && req != null) {
                            StatisticsUtil2.onEvent("MomentCommentFromTab", "ListType=素材");
                            notifyCommentPost(true, 1, "", uploadedItems, finishedComments);

                            //发布成功
                            EventBus.getDefault().post(new CommentPostedEvent(req.tComment));

                            // An item with a video counts as video and any other item as image, so
                            // a mixed comment logs both events; a comment with no items is logged
                            // as text.
                            if (req.tComment.vItem != null && req.tComment.vItem.size() > 0) {
                                boolean hasImage = false;
                                boolean hasVideo = false;
                                for (ContentItem ci : req.tComment.vItem) {
                                    if (ci.tVideo != null) {
                                        hasVideo = true;
                                    } else {
                                        hasImage = true;
                                    }
                                }
                                if (hasImage) {
                                    StatisticsUtil2.onEvent("MomentCommentType", "图片");
                                }
                                if (hasVideo) {
                                    StatisticsUtil2.onEvent("MomentCommentType", "视频");
                                }
                            } else {
                                StatisticsUtil2.onEvent("MomentCommentType", "文字");
                            }
                        } else {
                            // Falls back to the default message when there is no response or the
                            // server's message is empty.
                            String msg = req == null || TextUtils.isEmpty(req.sMsg) ? "评论发布失败～" : req.sMsg ;
                            notifyCommentPost(false, -3, msg, uploadedItems, finishedComments);
                        }
                    }
                }
        );
    }
}
