package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.event.DraftPublishEvent;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.request.SubmitDraftRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.Draft;

import org.greenrobot.eventbus.EventBus;

/**
 * The answer to a draft submission: the stored draft goes to the draft lists (DraftPublishEvent)
 * and the screen closes; otherwise the server's message is shown and the user may tap again.
 */
class SubmissionResultListener extends WeakHolder<SubmissionActivity> implements ProtoCallback2 {

    SubmissionResultListener(SubmissionActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(ProtoResponse response) {
        SubmissionActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.dismissLoading();
        Draft draft = response.getResponse(SubmitDraftRequest.class);
        if (response.resultCode >= 0 && draft != null) {
            ToastUtils.show("投稿成功");
            EventBus.getDefault().post(new DraftPublishEvent(draft));
            activity.finish();
        } else {
            activity.submitBtn.setClickable(true);
            ToastUtils.show(response.message != null ? response.message : "投稿失败");
        }
    }
}
