/*
 * Reads the MyDraftListRequest answer on MeActivity. It shows the header of the draft section when
 * the total is above zero and hides it otherwise.
 */
package com.duowan.bi.square;

import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.entity.DraftListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.request.MyDraftListRequest;

/**
 * The number of the user's drafts: the header of the draft list shows while there is one.
 */
class DraftCountCallback extends WeakHolder<MeActivity> implements ProtoCallback2 {

    DraftCountCallback(MeActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(ProtoResponse response) {
        MeActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        DraftListRsp rsp = response.getResponse(MyDraftListRequest.class);
        // After a failed request the header stays as it was. For example, a total of 3 shows the
        // header and a total of 0 hides it.
        if (rsp != null) {
            activity.findViewById(R.id.layout_draft_top).setVisibility(rsp.total > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
