/*
 * Turns a moment-detail response into state on the attached activity and rebuilds its comment
 * list. On success it stores the moment and favors, then builds the list: hot comments under a
 * header, a second header, then regular comments. Each page's comments are appended to the
 * existing list, and the next-page cursor is saved. A result code of -600 posts a deletion event;
 * other failures show a toast or a retry prompt. Every path except a network failure ends by
 * asking the activity's handler to refresh the comments.
 */
package com.duowan.bi.doutu;

import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.ebevent.MomentDeleteEvent;
import com.duowan.bi.proto.request.MomentDetailRequest;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.MomentDetailRsp;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Every path dereferences activity, so it must be assigned before any response is delivered.
 */
class MomentDetailCallback implements ProtoCallback {
    EmoticonDetailActivity activity;

    @Override
    public void onResponse(WupResponse response) {
        activity.pullRefreshLayout.refreshComplete();
        // This early return also skips the needRefresh flag and the refresh message at the end.
        if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
            ToastUtils.showError("网络不给力~");
            activity.updateFooter(0);
            return;
        }
        int code = response.getResultCode(MomentDetailRequest.class);
        MomentDetailRsp rsp = (MomentDetailRsp) response.getResponse(MomentDetailRequest.class);
        if (code > -1 && rsp != null) {
            // A cursor of 0 marks the first page, so the list is rebuilt; later pages only append.
            if (activity.nextBeginId == 0) {
                activity.allComments.clear();
            }
            activity.initAdapter();
            activity.moment = rsp.tMoment;
            activity.adapter.setMoment(rsp.tMoment);
            activity.adapter.setFavors(rsp.vFavor);
            activity.momentId = rsp.tMoment.lMomId;
            // Hot comments get their header, showing the moment's total comment count, only on the
            // first page and only when there are any.
            ArrayList<MaterialListComment> commentHeaders = MaterialListComment.fromComments(rsp.vHotComment, 1);
            if (commentHeaders != null && commentHeaders.size() > 0
                    && activity.nextBeginId == 0) {
                MaterialListComment commentHeader = new MaterialListComment(0,
                        "评论",
                        null);
                if (rsp.tMoment != null) {
                    commentHeader.setCount(rsp.tMoment.iCommentNum);
                }
                activity.allComments.add(commentHeader);
                activity.allComments.addAll(commentHeaders);
            }
            // Because this header is always added on the first page, a first page with no comments
            // has size 1, which gives footer 0 below; size 2 or more gives footer 2.
            if (activity.nextBeginId == 0) {
                MaterialListComment commentHeader = new MaterialListComment(1,
                        "最新评论",
                        null);
                activity.allComments.add(commentHeader);

            }
            ArrayList<MaterialListComment> comments = MaterialListComment.fromComments(rsp.vComment, 0);
            if (comments != null && comments.size() > 0) {
                activity.allComments.addAll(comments);
            }
            if (activity.allComments.size() > 1) {
                activity.updateFooter(2);
            } else {
                activity.updateFooter(0);
            }
            activity.emptyText.setVisibility(View.GONE);
            activity.nextBeginId = rsp.lNextBeginId;
            if (activity.nextBeginId > 0) {
                if (activity.allComments.size() == 0) {
					activity.listView.loadFailed("加载失败，点击重试");
                } else {
                    activity.listView.loadComplete();
                }
            }
        } else if (-600 == code) {
            EventBus.getDefault().post(new MomentDeleteEvent(activity.momentId));
            ToastUtils.showError(rsp == null || rsp.sMsg == null ? "表情包被删除" : rsp.sMsg);
        } else {
            if (activity.nextBeginId == 0) {
                ToastUtils.showError((rsp != null && !TextUtils.isEmpty(rsp.sMsg)) ? rsp.sMsg
                        : "加载失败");
                activity.updateFooter(0);
            } else {
				activity.listView.loadFailed("加载失败，点击重试");
            }
        }
        // Reached after success, deletion or a failed result.
        activity.needRefresh = true;
        activity.handler.sendEmptyMessage(EmoticonDetailActivity.REFRESH_COMMENTS);
    }
}
