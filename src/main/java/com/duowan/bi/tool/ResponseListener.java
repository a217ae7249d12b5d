package com.duowan.bi.tool;

import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.view.ToastUtils;

/**
 * Contribution: the answer to the contribution sent. Done, the screen closes; otherwise the user
 * may send again (the picture stays uploaded).
 */
class ResponseListener implements ProtoCallback2 {
    private final ContributeActivity activity;

    ResponseListener(ContributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.dismissLoading();
        activity.submitButton.setClickable(true);
        if (response != null && response.resultCode == ResponseCode2.SUCCESS) {
            ToastUtils.show("投稿成功，感谢你的分享~");
            activity.finish();
        } else {
            ToastUtils.show("提交失败，请稍后再试");
        }
    }
}
