/*
 * Handles the server's answer to a like or dislike. A non-negative result code leaves everything
 * as it is. Otherwise, the matching count on the held draft is lowered by one and its operate flag
 * is reset to 0. The live activity then redraws the draft and toasts a failure.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.net.request.DraftOperateRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.Draft;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

/**
 * The answer to a like (0) or dislike (1): the count was raised before asking; a refusal takes it
 * back.
 */
class OperateDraftCallback extends WeakHolder<DraftDetailActivity> implements ProtoCallback {
    private final int operate;
    private final Draft draft;

    OperateDraftCallback(DraftDetailActivity activity, int operate, Draft draft) {
        super(activity);
        this.operate = operate;
        this.draft = draft;
    }

    @Override
    public void onResponse(WupResponse response) {
        if (response.getResultCode(DraftOperateRequest.class) >= 0) {
            return;
        }
        if (operate == 0) {
            draft.iLikeNum--;
        } else {
            draft.iDislikeNum--;
        }
        draft.iOperate = 0;
        // The draft is rolled back even when the activity is gone; only the redraw and toast need
        // it.
        DraftDetailActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            activity.showDraft(draft);
            ToastUtils.show("操作失败");
        }
    }
}
