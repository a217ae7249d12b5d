/*
 * Handles the server's answer to a draft deletion for a DraftDetailActivity. On success it shows a
 * toast, posts a DraftRefreshEvent on the default EventBus and finishes the activity; on failure
 * it shows the server message or a fallback text.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.event.DraftRefreshEvent;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.view.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The answer to a deletion: the draft lists reload (DraftRefreshEvent) and the detail closes.
 */
class DeleteDraftCallback extends WeakHolder<DraftDetailActivity> implements ProtoCallback2 {

    DeleteDraftCallback(DraftDetailActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(ProtoResponse response) {
        DraftDetailActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Zero counts as success; only negative codes mean failure.
        if (response.resultCode >= 0) {
            ToastUtils.show("删除成功");
            EventBus.getDefault().post(new DraftRefreshEvent());
            activity.finish();
        } else {
            ToastUtils.show(response.message != null ? response.message : "删除失败");
        }
    }
}
