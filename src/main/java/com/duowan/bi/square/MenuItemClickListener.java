/*
 * Handles the confirm sheet for reporting a draft. On a confirmed action it sends a report request
 * for the shown draft's id over the network and toasts the outcome.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.proto.request.ComplainDraftProto;
import com.duowan.bi.view.ActionSheetDialog;
import com.duowan.bi.view.ToastUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;

/**
 * 举报: on confirm the draft is reported.
 */
class MenuItemClickListener extends WeakHolder<DraftDetailActivity> implements ActionSheetDialog.OnActionClickListener {

    MenuItemClickListener(DraftDetailActivity activity) {
        super(activity);
    }

    @Override
    public void onActionClick(ActionSheetDialog dialog, boolean confirmed) {
        DraftDetailActivity activity = get();
        // A cancel, a gone activity or a draft not yet loaded sends nothing.
        if (!confirmed || activity == null || activity.draft == null) {
            return;
        }
        WupMaster.create(activity.hashCode(), new ComplainDraftProto(activity.draft.lDraftId))
                .execute(CachePolicy.ONLY_NET, new ProtoCallback() {
                    @Override
                    public void onResponse(WupResponse response) {
                        // A result code of 0 or above counts as success; a negative one counts as
                        // failure.
                        ToastUtils.show(response.getResultCode(ComplainDraftProto.class) >= 0 ? "举报成功" : "举报失败");
                    }
                });
    }
}
